/*
 * A centered dialog fragment that prompts the user to recharge when a chat message fails. In
 * `onResume` it sizes its window to 80% of the screen width, and a tap on its confirm view is
 * forwarded to the listener given through `setConfirmListener`.
 */
package com.obdavex.haokanlive.fragment;

import android.app.ActionBar;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

/**
 * 发消息, 钻石不足, 提示充值Dialog
 */
public class ChatRechargeDialog extends DialogFragment {

    /**
     * Package-private callback. `ChatDetailFragment` implements it and also passes an anonymous
     * instance from `showRechargeDialog`.
     */
    interface ConfirmListener{
        void onConfirm();
    }

    /**
     * A plain field that is not saved with instance state; while it is null, confirm taps do
     * nothing.
     */
    private ConfirmListener listener;
    private TextView confirmView;

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();

        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // The width is 80% of the display width, so a 1080-pixel screen gives 864. The dialog
        // window exists by `onResume`, so the sizing is done here.
        int width = (int) (size.x * 0.8f);
        window.setLayout(width, ActionBar.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onConfirm();
                }
            }
        });
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
