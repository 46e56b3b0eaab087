/*
 * Static helpers that each build one or two ObjectAnimator instances on a view property and start
 * them right away. No state is shared between calls, and every method returns void, so callers
 * cannot cancel or chain the animations they start. Methods that take no duration use the
 * framework's default animator duration. The fade helpers force the view VISIBLE first, and
 * moveAndToggleVisibility also sets GONE when its vertical animation ends.
 */
package com.obdavex.haokanlive.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class AnimUtils {
    /**
     * 旋转视图
     */
    public static void rotateView(View view, float to) {
        // Starts from the view's current rotation, so repeated calls continue from wherever the
        // view is: after a call with 180, a call with 0 turns it back.
        ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), to).start();
    }

    /**
     * 渐现
     */
    public static void fadeIn(View view, float from, long duration, long delay) {
        // Made visible first so a fade-in on a GONE or INVISIBLE view can actually be seen.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", from, 1f).setDuration(duration);
        fadeIn.setStartDelay(delay);
        fadeIn.start();
    }

    public static void fadeOut(View view, long duration, long delay) {
        // Visibility is never changed when the fade ends, so the view stays VISIBLE at alpha 0.
        view.setVisibility(View.VISIBLE);
        // Starting from the current alpha lets a fade-out that interrupts a fade-in continue from
        // partial opacity instead of jumping.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f).setDuration(duration);
        fadeOut.setStartDelay(delay);
        fadeOut.start();
    }

    /**
     * Same as fadeOut but with no delay and the default duration.
     */
    public static void fadeOutDefault(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f).start();
    }

    /**
     * 缩放动画
     */
    public static void scaleView(View view, float from, float to, long duration, long delay, Interpolator interpolator) {
        // Two separate animators with identical timing keep X and Y scale in step so the view
        // scales uniformly.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", from, to).setDuration(duration);
        scaleX.setStartDelay(delay);
        scaleX.setInterpolator(interpolator);
        scaleX.start();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", from, to).setDuration(duration);
        scaleY.setStartDelay(delay);
        scaleY.setInterpolator(interpolator);
        scaleY.start();
    }

    /**
     * 从Y轴弹入视图
     */
    public static void slideInFromY(View view, float fromY) {
        // Always ends at translation 0 (the layout position); a positive fromY starts the view
        // below it.
        ObjectAnimator.ofFloat(view, "translationY", fromY, 0).start();
    }

    public static void slideOutToY(View view, float toY) {
        // Starts at 0 rather than the current translation, so a view that is already offset jumps
        // back to its layout position first.
        ObjectAnimator.ofFloat(view, "translationY", 0, toY).start();
    }

    /** 移动并隐藏 **/
    public static void moveAndToggleVisibility(final View view, float fromX,
                                               float toX, float fromY, float toY, long duration, long delay,
                                               Interpolator interpolator) {
        // The X animator has no listener; only the Y animator below controls visibility.
        ObjectAnimator animatorx = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        animatorx.setDuration(duration);
        animatorx.setInterpolator(interpolator);
        animatorx.setStartDelay(delay);
        animatorx.start();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        // The view is shown when the Y animation actually starts, after the delay, and set GONE
        // when it ends. A cancel also triggers onAnimationEnd, so GONE is set on both paths.
        animatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                //动画开始，将视图设置为可见
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //动画结束，将视图设置为不可见
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                //动画被取消，也将视图设置为不可见
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorY.setDuration(duration);
        animatorY.setInterpolator(interpolator);
        animatorY.setStartDelay(delay);
        animatorY.start();
    }

    /**
     * Y轴平移动画
     */
    public static void bounceTranslationY(View view, float from, float to, long duration, long delay, Interpolator interpolator) {
        // Three values (from, to, from) return the view to where it started, e.g. from 0 to -20
        // over 600 ms with a linear interpolator reaches -20 at 300 ms and 0 at 600 ms.
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(view, "translationY", from, to, from);
        bounceAnim.setDuration(duration);
        bounceAnim.setStartDelay(delay);
        bounceAnim.setInterpolator(interpolator);
        bounceAnim.start();
    }

    /**
     * 缩放脉冲动画
     */
    public static void pulseScale(View view, float from, float to, long duration, long delay, Interpolator interpolator) {
        // Same out-and-back keyframes as bounceTranslationY, applied to both scale axes so the
        // view grows and shrinks back.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", from, to, from).setDuration(duration);
        scaleX.setStartDelay(delay);
        scaleX.setInterpolator(interpolator);
        scaleX.start();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", from, to, from).setDuration(duration);
        scaleY.setStartDelay(delay);
        scaleY.setInterpolator(interpolator);
        scaleY.start();
    }
}
