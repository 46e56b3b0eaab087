/*
 * A LinearLayout that holds a checked flag, exposes it as state_checked in its drawable state, and
 * copies each change to direct children that implement Checkable.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 类型: CheckedLinearLayout <br>
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable {

  /**
   * The single extra state merged in while checked.
   */
  private static final int[] CHECKED_STATE_SET = {
      android.R.attr.state_checked
  };

  private boolean checked;

  public CheckedLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // The extra slot leaves room for mergeDrawableStates to add state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (this.isChecked()) {
      mergeDrawableStates(drawableState, CheckedLinearLayout.CHECKED_STATE_SET);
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
  public void setChecked(final boolean checked) {
    // Runs only on a change, so a child added later is not synced until the next change.
    if (this.checked != checked) {
      this.checked = checked;
      int childCount = this.getChildCount();
      // Only direct children are reached; deeper views get the state only if a child passes it on,
      // as this class does.
      for (int i = 0; i < childCount; i++) {
        View view = this.getChildAt(i);
        if (view instanceof Checkable) {
          ((Checkable) view).setChecked(checked);
        }
      }

      // Children are updated before this view's own drawable state is refreshed.
      this.refreshDrawableState();
    }
  }
}
