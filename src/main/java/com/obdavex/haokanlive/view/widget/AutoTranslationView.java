/*
 * Runs an endless horizontal marquee with two inflated rows. The first row slides from its place
 * to one screen width left, while the second slides in from one screen width right to its place,
 * both linearly over the same 6 s, so the second follows the first into the space it leaves.
 * stopScrolling ends both animators, and their end listeners set each row's translation back to 0.
 * The rows are looked up by initViews, which the base class calls during construction.
 */
package com.obdavex.haokanlive.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.utils.AppUtils;

public class AutoTranslationView extends BaseRelativeLayout {

  private LinearLayout firstView;
  private LinearLayout secondView;
  /**
   * Null before startScrolling and after stopScrolling.
   */
  private ObjectAnimator firstAnimator;
  private ObjectAnimator secondAnimator;

  public AutoTranslationView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void initViews() {
    firstView = findViewById(R.id.translation_view_1);
    secondView = findViewById(R.id.translation_view_2);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.layout_auto_translation;
  }


  public void startScrolling() {
    // With a 1080 px screen the first row moves 0 to -1080 and the second 1080 to 0, so they stay
    // exactly 1080 px apart throughout.
    startFirstAnimation(0, -AppUtils.getScreenWidth(getContext()));
    startSecondAnimation(AppUtils.getScreenWidth(getContext()), 0);
  }

  public void stopScrolling() {

    // end() jumps to the final value and fires onAnimationEnd, where the translation is reset to
    // 0.
    if (firstAnimator != null && firstAnimator.isStarted()) {
      firstAnimator.end();
      // Cleared so the next startScrolling builds new animators.
      firstAnimator = null;
    }

    if (secondAnimator != null && secondAnimator.isStarted()) {
      secondAnimator.end();
      secondAnimator = null;
    }

  }


  private void startFirstAnimation(float start, float end) {
    firstAnimator = ObjectAnimator.ofFloat(firstView, TRANSLATION_X, start, end);
    firstAnimator.setDuration(6000);
    // Repeats with the default restart mode, so each cycle jumps back to the start value.
    firstAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    firstAnimator.setInterpolator(new LinearInterpolator());
    firstAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 重置View状态
        firstView.setTranslationX(0);
      }
    });
    firstAnimator.start();
  }

  /**
   * Same settings as the first row; only the range differs.
   */
  private void startSecondAnimation(float start, float end) {
    secondAnimator = ObjectAnimator.ofFloat(secondView, TRANSLATION_X, start, end);
    secondAnimator.setInterpolator(new LinearInterpolator());
    secondAnimator.setDuration(6000);
    secondAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    secondAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 重置View状态
        secondView.setTranslationX(0);
      }
    });
    secondAnimator.start();
  }

}
