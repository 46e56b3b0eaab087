/*
 * Builds a toast view from haokan_toast and shows it as its own window through the system
 * WindowManager. show() only prepares the window layout parameters and hands the toast to the
 * ToastManager singleton. ToastManager adds the view, removes it after its duration and then
 * checks its queue again.
 */
package com.obdavex.haokanlive.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

/**
 * 自定义Toast
 *
 */
public class CustomToast {

    /**
     * Display time in milliseconds, 2000 by default. setDuration caps it at 4500.
     */
    private int duration, xOffset, yOffset;

    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private WindowManager.LayoutParams params;
    private Context context;

    private LinearLayout rootLayout;
    private TextView messageView;
    private View view;
    private WindowManager windowManager;

    public CustomToast(Context context) {
        // A null context fails here because both the inflater and the WindowManager are looked up
        // from it.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        this.duration = 2000;
        this.xOffset = 0;
        this.yOffset = 0;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.haokan_toast, null);
        windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);

        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);

        messageView = (TextView) view.findViewById(R.id.message_textview);
    }


    public void show() {
        // Parameters are built fresh on each show, so getLayoutParams returns null before the
        // first call. The window takes no touches or focus and sits bottom-centre, raised 200
        // pixels beyond yOffset.
        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.JingYu_Widget_Toast;
        params.gravity = gravity;
        params.x = xOffset;
        params.y = yOffset+200;

        ToastManager.getInstance().enqueue(this);
    }

    public void setDuration(int duration) {
        // Example: 6000 is stored as 4500, while 2000 is kept. Values below the cap, including
        // zero or negative ones, pass unchanged.
        if (duration > 4500) {
            this.duration = 4500;
        } else
            this.duration = duration;
    }


    public int getDuration() {
        return (duration);
    }



    public void setText(CharSequence s) {
        messageView.setText(s);
    }

    public View getView() {
        return (view);
    }

    /**
     * Reports whether the view is currently shown in a visible window. ToastManager uses this to
     * decide between showing the toast and waiting.
     */
    public boolean isShowing() {
        return (view != null && view.isShown());
    }

    public WindowManager getWindowManager() {
        return (windowManager);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return (params);
    }



    public static CustomToast makeText(Context context, CharSequence text,
                                              int duration) {
        CustomToast toast = new CustomToast(context);
        toast.setText(text);
        toast.setDuration(duration);
        return (toast);
    }

    public static void cancelAll() {
        ToastManager.getInstance().cancelAll();
    }


}
