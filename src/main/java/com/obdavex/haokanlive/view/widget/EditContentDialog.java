/*
 * Shows a dialog with an optional title, an optional hint and a text field, and hands the typed
 * text to a confirm listener. The setters only store values; onCreate copies them into the views
 * on the first show. Neither button dismisses the dialog, so the listeners must close it.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

public class EditContentDialog extends Dialog
{
    /**
     * Starts null and is written only by the confirm click, which copies in the field's text when
     * that text is not empty.
     */
    private String content;
    private String title;
    private String hint;
    private String denyText;
    private String confirmText;
    private OnEditConfirmListener confirmListener;
    private OnEditCancelListener cancelListener;
    private RelativeLayout container;
    private TextView titleView;
    private TextView hintView;
    private EditText contentEdit;
    private Button denyButton;
    private Button confirmButton;

    public EditContentDialog(Context context)
    {
        super(context, R.style.JingYu_Theme_LiveDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_content_dialog);
        findViews();
        refreshViews();
        bindListeners();
    }

    private void bindListeners()
    {
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener != null)
                {
                    cancelListener.onCancel();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no confirm listener the typed text is not even read, so content is left
                // unchanged.
                if(confirmListener != null)
                {
                    // 监听器不为空时
                    if(contentEdit != null && contentEdit.getText() != null &&
                            contentEdit.getText().length() != 0)
                    {
                        content = contentEdit.getText().toString();
                    }

                    // An empty field sends the previous value: typing "abc" and confirming sends
                    // "abc", then clearing the field and confirming again sends "abc" once more;
                    // with nothing typed the first time, null is sent.
                    confirmListener.onConfirm(content);
                }
            }
        });
    }

    /**
     * Title and hint are shown only when non-empty, otherwise they keep the visibility the layout
     * gives them; content is written back into the field, for example when the dialog is created
     * again.
     */
    private void refreshViews()
    {
        if(!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(hint))
        {
            hintView.setText(hint);
            hintView.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(denyText))
        {
            denyButton.setText(denyText);
        }

        if(!TextUtils.isEmpty(confirmText))
        {
            confirmButton.setText(confirmText);
        }

        if(!TextUtils.isEmpty(content))
        {
            contentEdit.setText(content);
        }
    }

    private void findViews()
    {
        titleView = (TextView) findViewById(R.id.tv_title);
        hintView = (TextView) findViewById(R.id.tv_content_hint);
        contentEdit = (EditText) findViewById(R.id.et_content);
        container = (RelativeLayout) findViewById(R.id.rl_content);
        denyButton = (Button) findViewById(R.id.btn_deny);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * The container is found only in onCreate, so a call made before the first show does nothing.
     */
    public void hideContainer()
    {
        if(container != null)
        {
            container.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public void setDenyAction(String text, OnEditCancelListener listener)
    {
        this.denyText = text;
        this.cancelListener = listener;
    }

    public void setConfirmAction(String text, OnEditConfirmListener listener)
    {
        this.confirmText = text;
        this.confirmListener = listener;
    }

    public interface OnEditConfirmListener
    {
        void onConfirm(String content);
    }

    public interface OnEditCancelListener
    {
        void onCancel();
    }
}
