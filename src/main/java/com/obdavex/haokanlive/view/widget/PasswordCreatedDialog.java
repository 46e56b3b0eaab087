/*
 * Shows a newly created room password in a dialog and routes its taps. onViewCreated fills the
 * password text from the params array and wires three taps. The share area and the underlined
 * enter text forward to the ActionListener. Tapping the password copies an invitation message
 * containing it to the system clipboard and shows a toast. setParams must run before onViewCreated
 * for the password to appear, while the listener is read only at tap time, so it may be set later.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.view.room.BaseCustomGameDialog;

public class PasswordCreatedDialog extends BaseCustomGameDialog {

    private FrameLayout shareLayout;
    private TextView passwordText;
    private TextView enterText;
    private ActionListener listener;
    private String[] params;

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_password_create;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareLayout = (FrameLayout) view.findViewById(R.id.fl_share);
        passwordText = (TextView) view.findViewById(R.id.tv_password);
        enterText = (TextView) view.findViewById(R.id.tv_enter);
        // The array must hold exactly three entries and the password is the middle one; for null
        // or any other length the text keeps its layout default.
        if (null != params && params.length == 3) {
            String password = params[1];
            passwordText.setText(password);
        }
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the share area does nothing.
                if (null != listener) {
                    listener.onShare();
                }
            }
        });
        passwordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the password as currently shown, wrapped in a fixed
                // invitation sentence and labelled as plain text.
                ClipData clip = new ClipData("text", new String[]{"text/plain"}, new ClipData.Item
                        ("示例应用游戏间邀请码：" + passwordText.getText().toString() + ",速度来战！"));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), "邀请码已复制到粘贴板", Toast.LENGTH_LONG).show();
            }
        });
        enterText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        enterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onEnter();
                }
            }
        });
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onShare();

        void onEnter();
    }
}
