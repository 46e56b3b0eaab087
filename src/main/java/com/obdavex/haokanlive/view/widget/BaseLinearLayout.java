/*
 * Base for LinearLayout panels: each constructor inflates the layout that getLayoutId names into
 * this view and then calls initViews. Because both run inside the super constructor, a subclass's
 * field initializers and constructor body run afterwards, so initViews must not rely on them, and
 * any field it assigns must have no initializer. show and hide switch visibility either at once or
 * through optional animations, whose listeners report start and end to visibilityListener. The
 * remaining lifecycle and release hooks do nothing here.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.obdavex.haokanlive.view.room.LiveRoomActionCallback;
import com.obdavex.haokanlive.view.room.RoomViewListener;

public abstract class BaseLinearLayout extends LinearLayout implements LiveRoomActionCallback {

  /**
   * May be null, in which case no visibility callbacks are made.
   */
  protected RoomViewListener visibilityListener;
  protected LayoutInflater inflater;
  protected Animation hideAnimation, showAnimation;
  protected Context context;

  /**
   * Called once, after inflation, and only when getLayoutId is not -1.
   */
  protected abstract void initViews();

  /**
   * Returning -1 skips both inflation and initViews.
   */
  protected abstract int getLayoutId();

  public BaseLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    inflater = LayoutInflater.from(context);

    // On OutOfMemoryError the view is left empty and initViews does not run, so subclass view
    // fields stay null.
    try {
      if (this.getLayoutId() != -1) {
        // attachToRoot is true, so the inflated views become children of this layout.
        inflater.inflate(this.getLayoutId(), this, true);
        this.initViews();
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }

  public BaseLinearLayout(Context context) {
    super(context);

    this.context = context;
    this.inflater = LayoutInflater.from(context);

    try {
      if (this.getLayoutId() != -1) {
        inflater.inflate(this.getLayoutId(), this, true);
        this.initViews();
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }

  /*
   * Action open or close
   */
  public void show() {

    // Calling it while already visible does nothing.
    if (getVisibility() != View.VISIBLE) {

      if (showAnimation != null) {

        // Cancelled first so startAnimation replays it from the beginning.
        if (!showAnimation.hasEnded()) {
          showAnimation.cancel();
        }

        this.startAnimation(showAnimation);
      } else {


        // Without an animation no callbacks reach the listener.
        this.setVisibility(View.VISIBLE);
      }

    }

  }

  public void hide() {

    // Acts only when currently visible; an invisible view is treated as already hidden.
    if (getVisibility() == View.VISIBLE) {

      if (hideAnimation != null) {

        if (!hideAnimation.hasEnded()) {
          hideAnimation.cancel();
        }

        // The view stays visible until the animation's end callback sets GONE.
        this.startAnimation(hideAnimation);
      } else {
        // GONE rather than INVISIBLE, so the space is released from layout.
        this.setVisibility(View.GONE);
      }

    }

  }

  /**
   * Replaces any earlier show animation and its listener.
   */
  public void setShowAnimation(int animationId) {
    showAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
    // Start and end of showing are reported as onShowStart and onShown; hiding uses
    // onHideStart and onHidden.
    showAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation arg0) {

        if (visibilityListener != null) {
          visibilityListener.onShowStart(BaseLinearLayout.this);
        }

      }

      @Override
      public void onAnimationRepeat(Animation arg0) {

      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        // Visibility changes only here, so during the animation getVisibility still reports the
        // old value and another show call restarts it.
        BaseLinearLayout.this.setVisibility(VISIBLE);

        if (visibilityListener != null) {
          visibilityListener.onShown(BaseLinearLayout.this);
        }

      }

    });
  }

  public void setHideAnimation(int animationId) {
    hideAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation arg0) {

        if (visibilityListener != null) {
          visibilityListener.onHideStart(BaseLinearLayout.this);
        }

      }

      @Override
      public void onAnimationRepeat(Animation arg0) {

      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        // Hidden only once the animation finishes; until then hide sees VISIBLE and would restart
        // it.
        BaseLinearLayout.this.setVisibility(GONE);

        if (visibilityListener != null) {
          visibilityListener.onHidden(BaseLinearLayout.this);
        }

      }

    });
  }

  @Override
  public void release() {

  }

  /*
   * Lifecycle hooks, called by the screen that holds the view; subclasses override what they need.
   */
  public void onPause() {
  }

  public void onDestroy() {
  }

  /**
   * Stops both animations; visibility is not set here directly.
   */
  public void cancelAnimations() {
    if (hideAnimation != null) {
      hideAnimation.cancel();
    }

    if (showAnimation != null) {
      showAnimation.cancel();
    }
  }


}
