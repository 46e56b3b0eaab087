/*
 * Base for RelativeLayout panels, laid out like the LinearLayout base: the constructors inflate
 * the subclass layout into this view and call initViews inside the super constructor, before the
 * subclass's own fields and constructor body are set up. show and hide change visibility at once
 * or through optional animations whose start and end go to the listener set by
 * setOnVisibilityChangeListener. open just calls show. It also offers a Handler for subclasses and
 * empty lifecycle hooks for them to override.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obdavex.haokanlive.view.room.LiveRoomActionCallback;
import com.obdavex.haokanlive.view.room.RoomViewListener;

public abstract class BaseRelativeLayout extends RelativeLayout implements LiveRoomActionCallback {

  /**
   * Set through setOnVisibilityChangeListener; null means no callbacks.
   */
  protected RoomViewListener visibilityListener;
  protected LayoutInflater inflater;
  protected Animation hideAnimation, showAnimation;
  /**
   * Bound to the Looper of the thread that builds the view, so construction must happen on a
   * thread that has one, or the Handler constructor throws.
   */
  protected Handler handler = new Handler();
  protected Context context;

  /**
   * Runs once, after inflation, before the subclass constructor body; fields it assigns must have
   * no initializer or they are overwritten.
   */
  protected abstract void initViews();

  /**
   * Returning -1 skips inflation and initViews.
   */
  protected abstract int getLayoutId();

  public BaseRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    inflater = LayoutInflater.from(context);

    // On OutOfMemoryError the view stays empty and initViews is skipped, leaving subclass view
    // fields null.
    try {
      if (this.getLayoutId() != -1) {
        inflater.inflate(this.getLayoutId(), this, true);
        this.initViews();
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
  }

  public BaseRelativeLayout(Context context) {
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

  /**
   * Empty hook for subclasses.
   */
  public void onReset() {

  }

  /*
   * Lifecycle hooks, called by the room that holds the view; subclasses override what they need.
   */
  public void onShow() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void refresh() {
  }

  public void loadData() {
  }

  /**
   * Goes through show, so any show animation and listener callbacks apply.
   */
  public void open() {
    show();
  }

  /*
   * Gets and Sets
   */
  public void setOnVisibilityChangeListener(RoomViewListener listener) {
    this.visibilityListener = listener;
  }

  /*
   * Action open or close
   */
  public void show() {

    // Does nothing when already visible.
    if (getVisibility() != View.VISIBLE) {

      if (showAnimation != null) {

        // Cancelled before restarting so it plays from the start.
        if (!showAnimation.hasEnded()) {
          showAnimation.cancel();
        }

        this.startAnimation(showAnimation);
      } else {


        this.setVisibility(View.VISIBLE);
      }

    }

  }

  public void hide() {

    // Does nothing unless currently visible.
    if (getVisibility() == View.VISIBLE) {

      if (hideAnimation != null) {

        if (!hideAnimation.hasEnded()) {
          hideAnimation.cancel();
        }

        this.startAnimation(hideAnimation);
      } else {
        // GONE removes the view from layout, not just from drawing.
        this.setVisibility(View.GONE);
      }

    }

  }

  /**
   * Replaces any earlier show animation and its listener; start reports onShowStart, end reports
   * onShown.
   */
  public void setShowAnimation(int animationId) {
    showAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
    showAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation arg0) {

        if (visibilityListener != null) {
          visibilityListener.onShowStart(BaseRelativeLayout.this);
        }

      }

      @Override
      public void onAnimationRepeat(Animation arg0) {

      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        // Visibility changes only when the animation ends; until then getVisibility still shows
        // the old value.
        BaseRelativeLayout.this.setVisibility(VISIBLE);

        if (visibilityListener != null) {
          visibilityListener.onShown(BaseRelativeLayout.this);
        }

      }

    });
  }

  /**
   * Replaces any earlier hide animation; start reports onHideStart, end reports onHidden.
   */
  public void setHideAnimation(int animationId) {
    hideAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation arg0) {

        if (visibilityListener != null) {
          visibilityListener.onHideStart(BaseRelativeLayout.this);
        }

      }

      @Override
      public void onAnimationRepeat(Animation arg0) {

      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        // Set only at the end, so the view stays visible while the hide animation runs.
        BaseRelativeLayout.this.setVisibility(GONE);

        if (visibilityListener != null) {
          visibilityListener.onHidden(BaseRelativeLayout.this);
        }

      }

    });
  }

  /**
   * Does nothing here; subclasses add their own cleanup.
   */
  @Override
  public void release() {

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
