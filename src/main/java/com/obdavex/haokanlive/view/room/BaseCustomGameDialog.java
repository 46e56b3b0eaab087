/*
 * Hosts subclass content inside a shared dialog frame that uses a full-screen style and has a
 * close button. onCreateView inflates the frame and places the layout from getContentLayoutId into
 * its fl_container. onResume shifts the window sideways by dpToPx(13), and onViewCreated turns off
 * cancelling and wires the close button to dismiss.
 */
package com.obdavex.haokanlive.view.room;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.utils.AppUtils;

public abstract class BaseCustomGameDialog extends DialogFragment {

    private ImageView closeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the horizontal offset is applied again each time the
        // dialog comes back.
        final Window window = getDialog().getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.x = AppUtils.dpToPx(getContext(), 13);
            window.setAttributes(attributes);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_base_custom_game, container, false);
        final ViewGroup contentContainer = (ViewGroup) rootView.findViewById(R.id.fl_container);
        // Clears any children already in the container so the subclass view is its only content.
        contentContainer.removeAllViews();

        final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int margins = AppUtils.dpToPx(getContext(), 5);
        layoutParams.setMargins(margins, margins, margins, margins);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Inflated with attachToRoot false and then added with the params built above. Their full
        // width, wrapped height, margins and horizontal centring replace the root layout params of
        // the content layout.
        final View contentView = inflater.inflate(getContentLayoutId(), contentContainer, false);
        contentContainer.addView(contentView, layoutParams);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //不可点击外侧消失
        getDialog().setCancelable(false);
        // With cancelling off, the back key also does nothing, so this button is the built-in way
        // to close the dialog. dismissAllowingStateLoss avoids the exception a plain dismiss
        // throws after state is saved.
        closeButton = (ImageView) view.findViewById(R.id.iv_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    public abstract int getContentLayoutId();
}
