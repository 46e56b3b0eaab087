/*
 * Shows three buttons, take photo, pick photo and cancel, and forwards each click to an
 * OnCoverSelectListener. getLayoutId names the layout, and initViews looks up the buttons in it
 * and registers this view as their shared click handler.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.obdavex.haokanlive.R;

public class SelectCoverView extends BaseLinearLayout implements View.OnClickListener {


    private Button takePhotoButton;
    private Button pickPhotoButton;
    private Button cancelButton;
    private OnCoverSelectListener listener;

    public SelectCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCoverView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        takePhotoButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_select_cover;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the stored references; the listener is called
        // without a null check, so setListener must come before any tap.
        if (v == takePhotoButton) {
            listener.onTakePhoto();
        }
        if (v == pickPhotoButton) {
            listener.onPickPhoto();
        }
        if (v == cancelButton) {
            listener.onCancel();
        }
    }

    public void setListener(OnCoverSelectListener listener) {
        this.listener = listener;
    }

    public interface OnCoverSelectListener {
        void onTakePhoto();

        void onPickPhoto();

        void onCancel();
    }
}
