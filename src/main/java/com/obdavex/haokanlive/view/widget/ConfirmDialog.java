/*
 * Shows a two-button confirmation dialog whose title, message and button labels are kept in fields
 * by the setters and copied into the views once, in onCreate. Views exist only after onCreate, so
 * the texts must be set before the first show. Each button forwards its click to an optional
 * listener and does not dismiss the dialog itself, so closing it is the listener's job.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

public class ConfirmDialog extends Dialog
{
    private String title;
    private String content;
    private String denyText;
    private String confirmText;

    private TextView titleText;
    private TextView contentText;
    private Button denyButton;
    private Button confirmButton;
    private OnDenyClickListener denyListener;
    private OnConfirmClickListener confirmListener;

    public ConfirmDialog(Context context)
    {
        super(context, R.style.JingYu_Theme_LiveDialog);
    }

    /**
     * Runs on the first show, not at construction, so anything passed to the setters before that
     * point is what gets displayed; views must be found before texts and clicks are bound, since
     * both use the found views.
     */
    @Override
    protected void onCreate(Bundle bundle )
    {
        super.onCreate(bundle );
        setContentView(R.layout.layout_live_dialog);
        findViews();
        bindTexts();
        bindClicks();
    }

    private void bindClicks()
    {
        // The listener field is read on every click rather than captured here, so setDenyAction or
        // setConfirmAction can replace the callback even after the dialog is shown.
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(denyListener != null)
                {
                    denyListener.onDeny();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmListener != null)
                {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * Empty or null strings leave the layout's default text in place, e.g. setDenyAction("", l)
     * keeps the layout's own deny label.
     */
    private void bindTexts()
    {
        if(!TextUtils.isEmpty(title))
        {
            titleText.setText(title);
        }

        if(!TextUtils.isEmpty(content))
        {
            contentText.setText(content);
        }

        if(!TextUtils.isEmpty(denyText))
        {
            denyButton.setText(denyText);
        }

        if(!TextUtils.isEmpty(confirmText))
        {
            confirmButton.setText(confirmText);
        }
    }

    private void findViews()
    {
        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        denyButton = (Button) findViewById(R.id.btn_deny);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Overloads Dialog.setTitle with a String parameter and only stores the value; a call after
     * the first show changes nothing on screen.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Sets the label and the callback together; only the label is limited to calls made before
     * onCreate, while the callback may be set at any time.
     */
    public void setDenyAction(String text, OnDenyClickListener listener)
    {
        this.denyText = text;
        this.denyListener = listener;
    }

    public void setConfirmAction(String text, OnConfirmClickListener listener)
    {
        this.confirmText = text;
        this.confirmListener = listener;
    }

    public interface OnDenyClickListener
    {
        void onDeny();
    }

    public interface OnConfirmClickListener
    {
        void onConfirm();
    }
}
