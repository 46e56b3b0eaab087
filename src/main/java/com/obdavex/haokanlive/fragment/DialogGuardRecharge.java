/*
 * Shows a centred dialog saying the diamond balance is too low, with a button that opens
 * RechargeActivity. When setHostId was given a non-empty id, it is passed to that activity as the
 * "host_id" extra. The window is resized in onResume to three quarters of the screen width.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.utils.SpanUtils;
import com.obdavex.haokanlive.utils.StringUtils;

public class DialogGuardRecharge extends DialogFragment {
    private TextView contentView;
    private TextView rechargeButton;

    /**
     * Defaults to empty, so the extra is left out unless setHostId supplied a non-empty id.
     */
    private String hostId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public void onResume() {
        // The dialog's window exists by onResume, so its size and gravity can be set here, before
        // super.onResume.
        Window window = getDialog().getWindow();
        Point size = new Point();

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Width is 75% of the display width: a 1080-pixel-wide display gives 810 px, while the
        // height wraps the content.
        int width = (int) (size.x * 0.75);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_guard_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view.findViewById(R.id.tv_content);
        // Builds the message as coloured text with the diamond icon inline between the two
        // phrases.
        contentView.setText(new SpanUtils()
                .setForegroundColor(Color.parseColor("#1D324B")).append("您的当前钻石")
                .appendImage(ContextCompat.getDrawable(getContext(), R.drawable.ic_my_diamonds_1))
                .append("余额不足，\n需要立即充值").create());

        rechargeButton = view.findViewById(R.id.tv_recharge);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rechargeIntent = new Intent(getContext(), RechargeActivity.class);
                if (!StringUtils.isEmpty(hostId)) {
                    rechargeIntent.putExtra("host_id", hostId);
                }
                // Launching the recharge screen does not dismiss this dialog.
                getContext().startActivity(rechargeIntent);
            }
        });
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }
}
