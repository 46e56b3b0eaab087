/*
 * Plays a car mount entrance. An inflated layout holds an ImageView that shows a frame-by-frame
 * AnimationDrawable, while one AnimatorSet moves that ImageView across the screen in four phases.
 * setFrameAnimation is the entry point: it cancels any run in progress, installs the new drawable
 * and starts both animations. The view listens to its own AnimatorSet to keep the animating flag
 * and to tell the end listener once, whether the run finishes or is cancelled. On detach the set
 * is cancelled and the frame bitmaps are recycled.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.utils.AppUtils;

/**
 * 坐骑动画
 */
public class MountCarView extends RelativeLayout implements Animator.AnimatorListener {

    /**
     * Root of the inflated car layout; initViews sets its height to the screen width.
     */
    private View carView;
    private ImageView carImageView;
    /**
     * Screen width in pixels, read once at construction; every horizontal offset in buildAnimators
     * is derived from it.
     */
    private int screenWidth;

    private final String tag = MountCarView.class.getSimpleName();


    private Context context;

    /**
     * 坐骑帧动画
     */
    private AnimationDrawable frameAnimation;

    private AnimatorSet moveAnimatorSet;

    /**
     * Phase durations in ms; one run lasts 400 + 1500 + 150 + 750 = 2800 ms.
     */
    private final int firstDuration = 400;  // 汽车进屏时间
    private final int holdDuration = 1500;   // 汽车停驻时间
    private final int bounceDuration = 150;  // 汽车震动停驻的时间
    private final int finalDuration = 750;  // 汽车离开时间

    private boolean animating = false; // 标识动画状态
    private boolean cancelled = false; // 动画被取消，其后的结束回调不再通知

    public MountCarView(Context context) {
        this(context, null);
    }

    public MountCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    private void initViews() {
        screenWidth = AppUtils.getScreenWidth(context);

        // 汽车坐骑容器视图
        carView = LayoutInflater.from(context).inflate(R.layout.car_animation_1, null);
        // The inflate call passes no parent, so the layout's own root params are dropped and these
        // params decide the size: full width, a square area as tall as the screen is wide, pinned
        // to the top.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth);
        params.addRule(ALIGN_PARENT_TOP);
        addView(carView, params);
        // 汽车坐骑
        carImageView = (ImageView) findViewById(R.id.iv_car_animation);
        // The ImageView lookup has to come after addView, because until then the inflated layout
        // is not a child of this view.
        buildAnimators(carImageView);
    }


    /**
     * 构建坐骑位移动画
     */
    private void buildAnimators(View carView) {
        // Offsets are raw pixels. On a 1080 px screen the car enters from -1080 to 216 while
        // dropping from 0 to 200, holds at 216 for 1500 ms, jolts back to 116 and up to 180, then
        // accelerates out to 1440 and down to 400. The exit value is 1080 / 3 * 4, with the
        // integer division done first.
        moveAnimatorSet = new AnimatorSet();
        // 汽车进入
        ObjectAnimator firstHorizontal = ObjectAnimator.ofFloat(carView, "translationX", -screenWidth,
                screenWidth / 5);
        firstHorizontal.setDuration(firstDuration);

        ObjectAnimator firstVertical = ObjectAnimator.ofFloat(carView, "translationY", 0, 200);
        firstVertical.setDuration(firstDuration);

        // 汽车停住
        ObjectAnimator holdHorizontal = ObjectAnimator.ofFloat(carView, "translationX", screenWidth / 5,
                screenWidth / 5);
        holdHorizontal.setDuration(holdDuration);

        // 汽车停住后颤抖一下
        ObjectAnimator bounceHorizontal = ObjectAnimator.ofFloat(carView, "translationX", screenWidth / 5,
                screenWidth / 5 - 100);
        bounceHorizontal.setDuration(bounceDuration);

        // 汽车停住后颤抖一下
        ObjectAnimator bounceVertical = ObjectAnimator.ofFloat(carView, "translationY", 200, 180);
        bounceVertical.setDuration(bounceDuration);

        // 汽车向右下角离开
        ObjectAnimator finalHorizontal = ObjectAnimator.ofFloat(carView, "translationX", screenWidth / 5 - 100,
                screenWidth / 3 * 4);
        finalHorizontal.setDuration(finalDuration);
        finalHorizontal.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator finalVertical = ObjectAnimator.ofFloat(carView, "translationY", 180, 200 * 2);
        finalVertical.setDuration(finalDuration);
        finalVertical.setInterpolator(new AccelerateInterpolator());

        // 进入
        moveAnimatorSet.play(firstHorizontal).with(firstVertical).before(holdHorizontal);

        // 颤抖一下
        moveAnimatorSet.play(bounceHorizontal).after(holdHorizontal).with(bounceVertical).before(finalHorizontal);

        // 离开
        moveAnimatorSet.play(finalHorizontal).with(finalVertical);

        // The play, with and before chains above fix four strict phases: entry pair, hold, bounce
        // pair, exit pair. Registering this view as listener drives the animating and cancelled
        // flags.
        moveAnimatorSet.addListener(this);
    }

    /**
     * 设置帧动画并播放坐骑动画
     */
    public void setFrameAnimation(AnimationDrawable animationDrawable, boolean successful) {
        // Cancelling first runs onAnimationCancel, which stops and drops the old frameAnimation
        // and resets animating. If it ran after the assignment below, it would null the new
        // drawable instead.
        if (isAnimating()) {
            moveAnimatorSet.cancel();
        }

        // A null drawable is only logged. The ImageView is then cleared, and startAnimations
        // returns early because nothing is shown.
        if (!successful && animationDrawable == null) {
            Logger.error(tag, "本地获取animarionDrawable失败");
        }

        if (carImageView != null) {
            carImageView.setImageDrawable(animationDrawable);
            frameAnimation = animationDrawable;
            startAnimations();
        }
    }

    /**
     * 坐骑动画是否正在运行
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * 开始坐骑动画
     */
    private void startAnimations() {
        // Skips when a run is already active or no drawable is shown, so an empty view is never
        // moved.
        if (isAnimating() || carImageView.getDrawable() == null) {
            return;
        }

        if (frameAnimation != null) {
            // The frames and the movement start together; the frames run until onAnimationEnd or
            // onAnimationCancel stops them.
            frameAnimation.start();
        }
        moveAnimatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 中断动画，解绑动画内部的view
        moveAnimatorSet.cancel();
        // Clearing the drawable detaches the frames from the ImageView before their bitmaps are
        // recycled.
        carImageView.setImageDrawable(null);
        recycleFrames(frameAnimation);
    }

    private void recycleFrames(AnimationDrawable animationDrawable) {
        // Stops the drawable, then for each frame recycles its bitmap if it is a BitmapDrawable
        // and clears its callback. A RuntimeException on one frame is printed and the loop moves
        // on to the next frame.
        if (animationDrawable != null) {
            animationDrawable.stop();
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                Drawable frame = animationDrawable.getFrame(i);
                try {
                    if (frame instanceof BitmapDrawable) {
                        ((BitmapDrawable) frame).getBitmap().recycle();
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                frame.setCallback(null);
            }

            // With the callbacks cleared, the drawables keep no reference back to a view.
            animationDrawable.setCallback(null);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Set when the set starts; startAnimations and setFrameAnimation read it through
        // isAnimating.
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android ends a cancelled set too; the cancel has already cleaned up and told the
        // listener, so that end is skipped and the listener fires once on either path.
        if (cancelled) {
            cancelled = false;
            return;
        }
        animating = false;

        if (endListener != null) {
            endListener.onMountAnimEnd();
        }

        // The frame animation is stopped and its reference dropped, so the next setFrameAnimation
        // starts from the drawable it is given.
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // The end callback that follows clears this flag again, so the next run starts unflagged.
        cancelled = true;
        animating = false;

        if (endListener != null) {
            endListener.onMountAnimEnd();
        }

        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }


    /**
     * 坐骑动画播完
     */
    public interface MountAnimEndListener {
        void onMountAnimEnd();
    }

    private MountAnimEndListener endListener;

    /**
     * Only one listener is held: a new call replaces it, and null stops notifications.
     */
    public void setonMountAnimEndListener(MountAnimEndListener listener) {
        endListener = listener;
    }
}
