/*
 * Shows a floating window holding a TxVideoViewPreview that takes over an existing
 * CommonVideoPreview, sized 160x90 dp in video mode and 0x0 otherwise. The window closes in three
 * cases: the preview reports exit, an "exit_float_window" broadcast arrives, or the user
 * single-taps, which also reopens MVDetailActivity with the MV and progress. The broadcast
 * receiver is registered in the constructor and unregistered when the view detaches.
 */
package com.obdavex.haokanlive.view.mvcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.obdavex.haokanlive.activity.MVDetailActivity;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.room.BaseFloatingView;

/**
 * 悬浮视频播放窗口
 */

public class FloatingVideoWindow extends BaseFloatingView
{
    private TxVideoViewPreview videoPreview;
    private RecommendMV mv;

    public FloatingVideoWindow(Context context, int customViewId)
    {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_float_window");
        // Paired with the unregisterReceiver call in onDetachedFromWindow.
        context.registerReceiver(exitReceiver, filter);
    }

    public boolean show(int progress, String url,
                         RecommendMV mv, boolean showVideo, CommonVideoPreview player)
    {
        this.mv = mv;
        //初始化内容
        videoPreview = new TxVideoViewPreview(context.getApplicationContext());
        videoPreview.setStateListener(new TxVideoViewPreview.StateListener()
        {
            @Override
            public void onExit()
            {
                exit();
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (showVideo)
        {
            params.width = AppUtils.dpToPx(context, 160.0F);
            params.height = AppUtils.dpToPx(context, 90.0F);
        }
        else
        {
            // 0 dp gives a window with no visible area; bindPreview still moves the player into
            // it.
            params.width = AppUtils.dpToPx(context, 0.0F);
            params.height = AppUtils.dpToPx(context, 0.0F);
        }
        addView(videoPreview, params);
        super.addToWindow(this);
        // Bound after the window is added, so the player is moved into a preview that is already
        // in the window.
        videoPreview.bindPreview(url, progress,
                showVideo, this.mv, player);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev)
    {
        // getProgress returns the value passed to bindPreview, not the live position; it is read
        // before exit() and sent as "progress" along with the MV as "mv_args".
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context.
        int oldProgress = videoPreview.getProgress();
        exit();
        Toast.makeText(getContext().getApplicationContext(), "正在返回MV...", Toast.LENGTH_SHORT)
                .show();
        Intent intent = new Intent(getContext().getApplicationContext(), MVDetailActivity.class);
        intent.putExtra("progress", oldProgress);
        intent.putExtra("mv_args", this.mv);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().getApplicationContext().startActivity(intent);
        return super.onSingleTapUp(ev);
    }

    public void exit()
    {
        super.removeFromWindow();
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("exit_float_window"))
            {
                exit();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        context.unregisterReceiver(exitReceiver);
    }
}
