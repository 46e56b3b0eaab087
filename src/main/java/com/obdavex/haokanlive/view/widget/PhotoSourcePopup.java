package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom popup asking where a photo comes from: 拍照 (camera), 从相册选择 (gallery) or 取消.
 * The choice is passed to the {@link PhotoSourceListener}; the popup stays open until the listener
 * (or a tap outside it) dismisses it.
 */
public class PhotoSourcePopup extends PopupWindow implements View.OnClickListener {

    private final TextView cameraText;
    private final TextView galleryText;
    private final TextView cancelText;
    private PhotoSourceListener listener;

    public PhotoSourcePopup(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        cameraText = addItem(context, root, "拍照", 0);
        galleryText = addItem(context, root, "从相册选择", 1);
        cancelText = addItem(context, root, "取消", 8);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView addItem(Context context, LinearLayout root, String label, int topMarginDp) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView item = new TextView(context);
        item.setText(label);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setBackgroundColor(Color.WHITE);
        item.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(50 * density));
        params.topMargin = Math.round(topMarginDp * density);
        root.addView(item, params);
        return item;
    }

    public void setListener(PhotoSourceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        if (v == cameraText) {
            listener.onCameraClick();
        } else if (v == galleryText) {
            listener.onGalleryClick();
        } else if (v == cancelText) {
            listener.onCancelClick();
        }
    }

    public interface PhotoSourceListener {
        void onCameraClick();

        void onGalleryClick();

        void onCancelClick();
    }
}
