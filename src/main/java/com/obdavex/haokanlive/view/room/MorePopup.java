/*
 * A small popup menu with flashlight, camera and mirror items that opens above an anchor view with
 * a scale-and-fade entrance. Item clicks go to a Listener. For the flashlight, the Listener's
 * answer decides the item's selected state. The mirror state lives in a static flag shared by
 * every instance. Opening and closing both call the Listener's onPopupShown without a null check,
 * so setListener must come before showAbove or dismiss.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;

public class MorePopup extends PopupWindow implements View.OnClickListener {
    private Context context;

    private LinearLayout rootView;
    private LinearLayout contentLayout;
    private RelativeLayout flashlightItem;
    private RelativeLayout cameraItem;
    private RelativeLayout mirrorItem;

    private SimpleDraweeView cameraIcon;

    /**
     * This is the natural content size, measured once at the end of initViews and used by
     * showAbove to place the popup.
     */
    private int popupWidth;
    private int popupHeight;

    private Listener listener;

    public static MorePopup create(Context context) {
        return new MorePopup(context);
    }

    private MorePopup(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_room_operate, null);
        setContentView(rootView);
        setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(context.getResources().getDrawable(R.color.background_popu_window));
        setOutsideTouchable(true);
        setFocusable(true);

        // A click on the content outside the three items falls through to the root and dismisses
        // the popup.
        rootView.setOnClickListener(this);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_operate);
        // This is the window-level enter and exit animation. The content layout's own entrance
        // runs inside it from playEntranceAnimation.
        setAnimationStyle(R.style.HoKan_Thmeme_PopuWindow);

        flashlightItem = (RelativeLayout) rootView.findViewById(R.id.rl_flashlight);
        cameraItem = (RelativeLayout) rootView.findViewById(R.id.rl_camera);
        mirrorItem = (RelativeLayout) rootView.findViewById(R.id.rl_mirror);
        cameraIcon = (SimpleDraweeView) rootView.findViewById(R.id.sdv_camera);
        flashlightItem.setSelected(false);
        cameraItem.setSelected(false);
        // Selection starts from the static mirrorOn, so a new popup shows the last mirror state
        // chosen in any earlier popup during the process.
        mirrorItem.setSelected(mirrorOn);
        flashlightItem.setOnClickListener(this);
        cameraItem.setOnClickListener(this);
        mirrorItem.setOnClickListener(this);
        measurePopup();
    }

    private void measurePopup() {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWidth = getContentView().getMeasuredWidth();
        popupHeight = getContentView().getMeasuredHeight();
    }

    /**
     * It is static, so it outlives each popup. It starts true and only onClick flips it.
     */
    private static boolean mirrorOn = true;

    /**
     * Notifies the listener first, then queues the window dismissal on the root view's message
     * queue instead of running it at once.
     */
    public void hide() {
        listener.onPopupShown(false);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                MorePopup.super.dismiss();
            }
        });

    }
    public MorePopup showAbove(View anchor) {
        // Hiding the content first makes playEntranceAnimation find it not visible, which is the
        // condition for starting the entrance.
        contentLayout.setVisibility(View.GONE);
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);
        // x shifts right by half the popup width and y rises by four fifths of its height. With
        // the anchor at (100, 1500) and a 300 by 400 popup, the popup goes to (250, 1180), so its
        // lower fifth covers the anchor's top 80 pixels.
        showAtLocation(anchor, Gravity.NO_GRAVITY, locations[0] + popupWidth/2, locations[1] - popupHeight*4/5);
        playEntranceAnimation(contentLayout);
        listener.onPopupShown(true);
        return this;
    }

    /**
     * Does nothing while an animation on the target is still running, or when the target is
     * already visible. Otherwise it makes the target visible and plays a fade and a scale
     * together.
     */
    private void playEntranceAnimation(View target) {
        Animation currAnim = target.getAnimation();
        if (currAnim == null || !currAnim.hasStarted() || currAnim.hasEnded()) {
            target.setAnimation(null);
            if (target.getVisibility() != View.VISIBLE) {
                target.setVisibility(View.VISIBLE);
                final View parent = target;

                Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.scale_in_right_bottom);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removes the finished set from the view and keeps the view visible.
                        parent.clearAnimation();
                        parent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
                // false lets each child animation keep the interpolator from its own resource.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(alphaAnim);
                animationSet.addAnimation(scaleAnim);
                parent.startAnimation(animationSet); //启动动画
            }
        }
    }

    public MorePopup setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == rootView) {
            dismiss();

        } else if (v == flashlightItem && listener != null) {
            // The listener's return value decides the selected state, so a listener that returns
            // false leaves the item unselected.
            if (listener.onFlashlightClick(v)) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        } else if (v == cameraItem && listener != null) {
            // Each click turns the icon from 0 to 180 degrees about its vertical axis over one
            // second, starting again from 0 every time.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(cameraIcon, "rotationY", 0f, 180f);
            objectAnimator.setDuration(1000);
            objectAnimator.start();
            listener.onCameraClick(v);
        } else if (v == mirrorItem && listener != null) {
            // Flips the shared flag and the item's selection together before telling the listener,
            // so the listener sees the new state.
            if (mirrorOn) {
                mirrorOn = false;
                v.setSelected(false);
            } else {
                mirrorOn = true;
                v.setSelected(true);
            }
            listener.onMirrorClick(v);
        }
    }

    @Override
    public void dismiss() {
        hide();
        super.dismiss();
    }

    public interface Listener {
        boolean onFlashlightClick(View view);
        int onCameraClick(View view);
        int onMirrorClick(View view);
        /**
         * onPopupShown receives true from showAbove and false from hide. Of the return values,
         * only onFlashlightClick's is read.
         */
        boolean onPopupShown(boolean shown);
    }
}
