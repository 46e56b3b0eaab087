package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Transparent touch layer over a live/replay room. A tap is a normal click (the rooms send a
 * heart). A drag is reported to the {@link SwipeStateListener}:
 * <ul>
 * <li>{@code onSwipeStart} when the finger has moved past the touch slop, {@code onSwipeMove} for
 * every move after that, {@code onSwipeEnd} when the finger lifts;</li>
 * <li>a horizontal drag longer than {@link #SWIPE_DISTANCE_DP} dp is a completed swipe: on lifting
 * the finger {@code onSwipe}, {@code onSwipeUp} and {@code onSwipeOpen} are called (the rooms use
 * it to hide/show their overlays); a shorter horizontal drag calls {@code onSwipeClose} (the
 * swipe springs back);</li>
 * <li>a vertical drag longer than the same distance calls {@code onPanelClose} when downwards and
 * {@code onPanelOpen} when upwards (the bottom game panel).</li>
 * </ul>
 */
public class SwipeReceiveView extends View {

    /**
     * The threshold is converted to pixels once, in the constructor. For example, at density 3 the
     * 60 dp threshold is 180 px.
     */
    public static final int SWIPE_DISTANCE_DP = 60;

    private final int touchSlop;
    private final float swipeDistance;
    private float downX;
    private float downY;
    private boolean dragging;
    private SwipeStateListener listener;

    public SwipeReceiveView(Context context) {
        this(context, null);
    }

    public SwipeReceiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's scaled touch slop. Movement below it still counts as a tap, so small jitter
        // never starts a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeDistance = SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void setSwipeStateListener(SwipeStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // Returning true on DOWN is what makes the view receive the MOVE and UP events of
                // this gesture.
                return true;

            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Uses straight-line distance, so diagonal movement counts. For example, dx 6 and
                // dy 8 give 10 px.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (listener != null) {
                        listener.onSwipeStart();
                    }
                }
                // This also fires on the move that crosses the slop, right after onSwipeStart.
                if (dragging && listener != null) {
                    listener.onSwipeMove();
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (!dragging) {
                    // The finger never passed the slop, so this is a tap and no swipe callback is
                    // made.
                    performClick();
                    return true;
                }
                dragging = false;
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (listener != null) {
                    // A drag with equal dx and dy counts as horizontal. A vertical drag shorter
                    // than swipeDistance only gets onSwipeEnd.
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        if (Math.abs(dx) > swipeDistance) {
                            listener.onSwipe();
                            listener.onSwipeUp();
                            listener.onSwipeOpen();
                        } else {
                            listener.onSwipeClose();
                        }
                    } else if (Math.abs(dy) > swipeDistance) {
                        // View y grows downwards, so a positive dy is a downward drag.
                        if (dy > 0) {
                            listener.onPanelClose();
                        } else {
                            listener.onPanelOpen();
                        }
                    }
                    // onSwipeEnd always comes last, after the outcome callbacks.
                    listener.onSwipeEnd();
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag is reported like a short horizontal one. A cancel before the
                // slop was passed reports nothing and makes no click.
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onSwipeClose();
                        listener.onSwipeEnd();
                    }
                }
                return true;

            default:
                // Other actions, such as a second pointer, are left to the default View handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Swipe callbacks; all have empty defaults so a listener overrides only what it needs (see the
     * class comment for when each one is called).
     */
    public interface SwipeStateListener {
        default void onSwipeStart() {
        }

        default void onSwipeMove() {
        }

        default void onSwipeEnd() {
        }

        /** A completed horizontal swipe. */
        default void onSwipe() {
        }

        /** A completed horizontal swipe, called when the finger lifts (right after onSwipe). */
        default void onSwipeUp() {
        }

        /** A completed horizontal swipe (right after onSwipeUp). */
        default void onSwipeOpen() {
        }

        /** A horizontal drag that was too short, or was cancelled: nothing changes. */
        default void onSwipeClose() {
        }

        /** A vertical swipe downwards. */
        default void onPanelClose() {
        }

        /** A vertical swipe upwards. */
        default void onPanelOpen() {
        }
    }
}
