/*
 * An ImageView that holds a checked flag and exposes it as state_checked in its drawable state, so
 * state-list drawables follow it. Changes go through setChecked, which tells an optional listener
 * and refreshes the drawable state.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * 类型: CheckedImageView <br>
 */
public class CheckedImageView extends ImageView implements Checkable {

  /**
   * The single extra state merged in while checked.
   */
  private static final int[] CHECKED_STATE_SET = {
      android.R.attr.state_checked
  };

  /**
   * Starts false; the constructors read no checked attribute from XML.
   */
  private boolean checked;
  private OnCheckableChangedListener onCheckedChangeListener;

  public CheckedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved because mergeDrawableStates needs free room in the array for
    // state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (this.isChecked()) {
      mergeDrawableStates(drawableState, CheckedImageView.CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void toggle() {
    this.setChecked(!checked);
  }

  @Override
  public void setChecked(boolean checked) {
    // Setting the current value does nothing, so the listener fires only on a real change.
    if (this.checked != checked) {
      this.checked = checked;
      if (onCheckedChangeListener != null) {
        // Called before refreshDrawableState, so during the callback the drawable still shows the
        // old state.
        onCheckedChangeListener.onCheckableChanged(this, checked);
      }
      this.refreshDrawableState();
    }
  }

  public OnCheckableChangedListener getOnCheckedChangeListener() {
    return onCheckedChangeListener;
  }

  public void setOnCheckedChangeListener(final OnCheckableChangedListener onCheckableChangedListener) {
    this.onCheckedChangeListener = onCheckableChangedListener;
  }


}
