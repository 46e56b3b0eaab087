/*
 * Plays a plane mount: two cloud images slide apart from the centre while a plane crosses the
 * screen from left to right. initViews looks up the three image views and builds three
 * AnimatorSets without starting them. loadImages sets the images from local files, then
 * startAnimations starts all three sets together. Each set lasts 4000 ms, and only the plane set
 * carries a listener, which keeps the playing flag and tells the end listener. On detach, running
 * sets are ended and the view references dropped.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.utils.ScreenUtils;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import java.io.File;

/**
 * 飞机坐骑动画
 */
public class MountPlaneView extends BaseRelativeLayout {

    private SimpleDraweeView leftCloudView;

    private SimpleDraweeView rightCloudView;

    private SimpleDraweeView planeView;

    /**
     * Built in initViews and started only by startAnimations.
     */
    private AnimatorSet leftCloudAnimator;

    private AnimatorSet rightCloudAnimator;

    private AnimatorSet planeAnimator;

    private final String tag = MountPlaneView.class.getSimpleName();

    /**
     * Set true by the plane set's start callback and false by its end or cancel; the cloud sets
     * never touch it.
     */
    private boolean playing = false;   // 标识动画是否在播放

    public MountPlaneView(Context context) {
        super(context);
    }

    public MountPlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mount_plane;
    }

    @Override
    protected void initViews() {
        leftCloudView = (SimpleDraweeView) findViewById(R.id.iv_left_cloud);
        rightCloudView = (SimpleDraweeView) findViewById(R.id.iv_right_cloud);
        planeView = (SimpleDraweeView) findViewById(R.id.iv_plane);

        // These three calls only build the sets; nothing moves until startAnimations.
        startLeftCloudAnimation();
        startRightCloudAnimation();
        startPlaneAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void startLeftCloudAnimation() {
        leftCloudAnimator = new AnimatorSet();

        // Half the screen width plus half of 200 dp. With a 1080 px screen at density 3 that is
        // 540 + 300 = 840 px.
        float distance = ScreenUtils.getScreenWidth() / 2.0F + DensityUtils.dpToPx(200.0F) / 2.0F;
        // The left cloud moves left in steps of one fifth, three fifths and one fifth of the
        // distance. With 840 px: 0 to -168 in 200 ms accelerating, to -672 in 3600 ms at constant
        // speed, then to -840 in 200 ms accelerating, 4000 ms in all.
        ObjectAnimator out1 = ObjectAnimator.ofFloat(leftCloudView, TRANSLATION_X, 0, -distance / 5);
        out1.setDuration(200);
        out1.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator out2 = ObjectAnimator.ofFloat(leftCloudView, TRANSLATION_X, -distance / 5,
                -distance / 5 * 4);
        out2.setInterpolator(new LinearInterpolator());
        out2.setDuration(3600);

        ObjectAnimator out3 = ObjectAnimator.ofFloat(leftCloudView, TRANSLATION_X, -distance / 5 * 4, -distance);
        out3.setDuration(200);
        out3.setInterpolator(new AccelerateInterpolator());

        leftCloudAnimator.playSequentially(out1, out2, out3);
    }

    private void startRightCloudAnimation() {
        float distance = ScreenUtils.getScreenWidth() / 2.0F + DensityUtils.dpToPx(200.0F) / 2.0F;
        rightCloudAnimator = new AnimatorSet();

        // Mirror of the left cloud with positive offsets, so the two clouds part symmetrically
        // over the same 4000 ms.
        ObjectAnimator in1 = ObjectAnimator.ofFloat(rightCloudView, TRANSLATION_X, 0, distance / 5);
        in1.setDuration(200);
        in1.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator in2 = ObjectAnimator.ofFloat(rightCloudView, TRANSLATION_X, distance / 5,
                distance / 5 * 4);
        in2.setDuration(3600);
        in2.setInterpolator(new LinearInterpolator());

        ObjectAnimator in3 = ObjectAnimator.ofFloat(rightCloudView, TRANSLATION_X, distance / 5 * 4, distance);
        in3.setDuration(200);
        in3.setInterpolator(new AccelerateInterpolator());

        rightCloudAnimator.playSequentially(in1, in2, in3);
    }

    private void startPlaneAnimation() {
        planeAnimator = new AnimatorSet();

        // imageViewWidth / 2 uses integer division. With a 1080 px screen and a 160 dp image at
        // density 3 (480 px), the plane goes from -780 to -540 in 600 ms, to 300 in 2800 ms, then
        // to 780 in 600 ms, 4000 ms in total.
        int imageViewWidth = ScreenUtils.getScreenWidth();
        int imageWidth = DensityUtils.dpToPx(160.0F);

        ObjectAnimator in1 = ObjectAnimator.ofFloat(planeView, TRANSLATION_X, -(imageWidth / 2.0F + imageViewWidth / 2),
                -imageViewWidth / 2);
        in1.setInterpolator(new AccelerateInterpolator());
        in1.setDuration(600);

        // The drop from -30 dp to 0 is not part of the set. in1's start callback starts it, so it
        // runs alongside the 600 ms entry as its own animator.
        final ObjectAnimator in2 = ObjectAnimator.ofFloat(planeView, TRANSLATION_Y, -DensityUtils.dpToPx(30.0F), 0);
        in2.setInterpolator(new AccelerateInterpolator());
        in2.setDuration(600);

        ObjectAnimator in3 = ObjectAnimator.ofFloat(planeView, TRANSLATION_X, -(imageViewWidth / 2),
                imageViewWidth / 2 - imageWidth / 2);
        in3.setDuration(2800);
        in3.setInterpolator(new LinearInterpolator());

        final ObjectAnimator out = ObjectAnimator.ofFloat(planeView, TRANSLATION_X, imageViewWidth / 2 - imageWidth / 2,
               imageViewWidth / 2 + imageWidth / 2);
        out.setInterpolator(new AccelerateInterpolator());
        out.setDuration(600);

        in1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                in2.start();
            }
        });

        // The clouds run the same 4000 ms, so the plane set's end marks the end of the whole
        // mount; this listener is the only place the end listener is called.
        planeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                playing = false;
                if (endListener != null) {
                    endListener.onPlaneAnimEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                playing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playing = false;
                if (endListener != null) {
                    endListener.onPlaneAnimEnd();
                }
            }
        });

        // Plays in1, in3 and out back to back.
        planeAnimator.playSequentially(in1, in3, out);
    }

    /**
     * Path 1 goes to the left cloud, path 3 to the right cloud and path 2 to the plane. If any
     * path is null, nothing is loaded or started and only an error is logged.
     */
    public void loadImages(String imagePath1, String imagePath2, String imagePath3) {
        if (imagePath1 != null && imagePath3 != null && imagePath2 != null) {
            leftCloudView.setImageURI(Uri.fromFile(new File(imagePath1)));
            rightCloudView.setImageURI(Uri.fromFile(new File(imagePath3)));
            planeView.setImageURI(Uri.fromFile(new File(imagePath2)));

            startAnimations();
        } else {
            Logger.error(tag, "本地路径加载Bitmap失败");
        }
    }

    private void endAnimations() {
        // end rather than cancel jumps each running set to its final values and fires its end
        // callbacks, so the plane listener still reports the end.
        if (leftCloudAnimator != null && leftCloudAnimator.isRunning()) {
            leftCloudAnimator.end();
        }

        if (rightCloudAnimator != null && rightCloudAnimator.isRunning()) {
            rightCloudAnimator.end();
        }

        if (planeAnimator != null && planeAnimator.isRunning()) {
            planeAnimator.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 结束动画，解绑动画内部的view
        endAnimations();
        // The views are nulled only after the sets are ended, since ending still writes the final
        // translations into them.
        leftCloudView = null;
        rightCloudView = null;
        planeView = null;
    }

    /**
     * 开始播放动画
     */
    public void startAnimations() {
        // Relies on initViews having built the sets. All three start together, so the clouds and
        // the plane stay in step.
        leftCloudAnimator.start();
        rightCloudAnimator.start();
        planeAnimator.start();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 坐骑动画结束监听
     */
    public interface MountAnimEndListener {
        void onPlaneAnimEnd();
    }

    private MountAnimEndListener endListener;

    /**
     * One listener at a time; it gets onPlaneAnimEnd from the plane set's cancel and end
     * callbacks.
     */
    public void setonMountAnimEndListener(MountAnimEndListener listener) {
        endListener = listener;
    }
}
