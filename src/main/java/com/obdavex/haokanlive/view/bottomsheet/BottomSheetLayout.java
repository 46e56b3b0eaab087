package com.obdavex.haokanlive.view.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Root layout that shows one view at a time as a sheet rising from its bottom edge, over a
 * dimmed copy of its normal content. A tap on the dimmed area closes the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final long ANIM_DURATION = 250;

    private final View dimView;
    private View sheetView;
    private ObjectAnimator sheetAnimator;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dimmed view is reused for every sheet; it is added with each sheet and removed with
        // it.
        dimView = new View(context);
        dimView.setBackgroundColor(Color.parseColor("#66000000"));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
    }

    /**
     * Shows the view as the sheet. A sheet already showing, or still closing, is removed at once.
     * The view is taken out of any parent it has.
     */
    public void showSheet(View view) {
        if (view == null) {
            return;
        }
        // This runs before the new views are added, so its search for the dimmed view finds the
        // old sheet, not the new one.
        finishSheet();
        ViewParent parent = view.getParent();
        // A view that already has a parent cannot be added again, so it is detached first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        sheetView = view;
        // The sheet itself takes taps, so a tap on its empty parts does not close it.
        view.setClickable(true);
        view.setVisibility(VISIBLE);
        // The dimmed view goes in first and the sheet right after it; finishSheet finds the sheet
        // by that order, and the sheet draws above the dimmed view.
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The sheet is not laid out yet; it is measured against this layout's width to know how
        // far below the edge it starts.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        dimView.setAlpha(0f);
        dimView.animate().alpha(1f).setDuration(ANIM_DURATION).start();
        // Starting at its own height puts the bottom-aligned sheet fully below the edge.
        sheetAnimator = ObjectAnimator.ofFloat(view, TRANSLATION_Y, view.getMeasuredHeight(), 0f);
        sheetAnimator.setDuration(ANIM_DURATION);
        sheetAnimator.start();
    }

    /**
     * Same as {@link #showSheet(View)}.
     */
    public void show(View view) {
        showSheet(view);
    }

    /**
     * Same as {@link #showSheet(View)}.
     */
    public void showSheetView(View view) {
        showSheet(view);
    }

    /**
     * Slides the sheet out and removes it. Does nothing when no sheet is showing.
     */
    public void dismissSheet() {
        final View closing = sheetView;
        if (closing == null) {
            return;
        }
        // Cleared first, so a second dismiss during the close does nothing.
        sheetView = null;
        if (sheetAnimator != null) {
            // An opening slide may still be running; the close starts from the current
            // translation, so the sheet does not jump.
            sheetAnimator.cancel();
        }
        dimView.animate().alpha(0f).setDuration(ANIM_DURATION).start();
        sheetAnimator = ObjectAnimator.ofFloat(closing, TRANSLATION_Y, closing.getTranslationY(),
                closing.getHeight() > 0 ? closing.getHeight() : closing.getMeasuredHeight());
        sheetAnimator.setDuration(ANIM_DURATION);
        sheetAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled close was cut short by finishSheet, which already removed the views.
                if (!cancelled) {
                    removeSheetViews(closing);
                }
            }
        });
        sheetAnimator.start();
    }

    /**
     * Ends any running animation and removes whatever sheet is attached, showing or closing.
     */
    private void finishSheet() {
        if (sheetAnimator != null) {
            sheetAnimator.cancel();
            sheetAnimator = null;
        }
        dimView.animate().cancel();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == dimView) {
                // The sheet is always the child right after the dimmed view.
                removeSheetViews(i + 1 < getChildCount() ? getChildAt(i + 1) : null);
                break;
            }
        }
        sheetView = null;
    }

    private void removeSheetViews(View sheet) {
        if (sheet != null) {
            removeView(sheet);
            // Translation is reset so a removed sheet is not left shifted when it is used again.
            sheet.setTranslationY(0f);
        }
        removeView(dimView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window drops the sheet at once, without the closing slide.
        finishSheet();
    }
}
