package com.obdavex.haokanlive.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Animations of the card games and the win dialogs. Each view runs at most one of these at a
 * time: starting another on the same view cancels the previous one, and resetAnimation cancels
 * it and puts the view back at its laid-out place, size and opacity.
 */
public class AnimUtils2 {

    /** Time the card flip takes, in ms. */
    public static final long FLIP_DURATION = 400L;
    /** One beat of the figures' pulsing while players bet, in ms. */
    public static final long SCALE_DURATION = 500L;
    /** The unit the game's result sequence is timed in: reveals at 1, 3, 5 steps and so on. */
    public static final long STEP_DELAY = 500L;

    private static final long ENTER_DURATION = 600L;
    private static final long EXIT_DURATION = 800L;
    private static final long SLIDE_DURATION = 1000L;
    private static final long POP_DURATION = 400L;
    /**
     * Gap between the starts of two cards dealt one after another.
     */
    private static final long DEAL_DELAY = 80L;

    /**
     * Keyed weakly, so an entry does not by itself keep a view reachable. Entries stay after their
     * animator ends, and cancelling an animator that has ended does nothing.
     */
    private static final Map<View, Animator> RUNNING = new WeakHashMap<>();

    /** Pulses of the three bet totals, one slot per card view so they never cut each other off. */
    private static final Animator[] SUM_PULSES = new Animator[3];

    private static void run(View view, Animator animator) {
        // The previous animator is cancelled before the new one starts, so two animators never
        // write the same properties of one view at once.
        Animator previous = RUNNING.put(view, animator);
        if (previous != null) {
            previous.cancel();
        }
        animator.start();
    }

    /** Cancels what runs on view and restores its translation, scale, rotation and opacity. */
    public static void resetAnimation(View view) {
        if (view == null) {
            return;
        }
        // The bet-total pulses are kept in SUM_PULSES, not here, so this does not cancel them.
        Animator running = RUNNING.remove(view);
        if (running != null) {
            running.cancel();
        }
        // Also stops a ViewPropertyAnimator or a view Animation started elsewhere. setX and setY
        // work through translation, so zeroing it undoes slideOut and the exit moves too.
        // Visibility is left as it is.
        view.animate().cancel();
        view.clearAnimation();
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
        view.setRotationY(0f);
        view.setAlpha(1f);
    }

    /**
     * Drops view in from above its place with a slight overshoot while it fades in; the view is
     * made visible first.
     */
    public static void playEnterAnimation(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // A third of the screen height above its place, e.g. -640 px on a screen 1920 px tall.
        float from = -view.getResources().getDisplayMetrics().heightPixels / 3f;
        ObjectAnimator drop = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        drop.setDuration(ENTER_DURATION);
        // The overshoot carries the view slightly below its place before it settles at 0.
        drop.setInterpolator(new OvershootInterpolator(1.2f));
        run(view, drop);
    }

    /**
     * Moves view vertically from startY to endY (a short lift), then on to exitY, off screen.
     * Values are translations from the laid-out position.
     */
    public static void playExitAnimation(View view, float startY, float endY, float exitY) {
        if (view == null) {
            return;
        }
        ObjectAnimator lift = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY);
        // The 800 ms are split into 200 ms for the lift and 600 ms for leaving.
        lift.setDuration(EXIT_DURATION / 4);
        lift.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator leave = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, endY, exitY);
        leave.setDuration(EXIT_DURATION * 3 / 4);
        leave.setInterpolator(new AccelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(lift, leave);
        run(view, set);
    }

    /**
     * Slides view in horizontally from startX (usually the screen width), past its rest position
     * to overshootX, and back to restX. Values are horizontal translations.
     */
    public static void playResultAnimation(View view, float restX, float overshootX, float startX) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        ObjectAnimator in = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startX, overshootX);
        // 750 ms to reach overshootX, then 250 ms back to restX.
        in.setDuration(SLIDE_DURATION * 3 / 4);
        in.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator settle = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, overshootX, restX);
        settle.setDuration(SLIDE_DURATION / 4);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(in, settle);
        run(view, set);
    }

    /** Moves view horizontally from x fromX to x toX (screen positions, as View.getX()). */
    public static void slideOut(View view, float fromX, float toX) {
        if (view == null) {
            return;
        }
        // View.X sets translationX to x minus the left position, so resetAnimation returns the
        // view to its laid-out place.
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, View.X, fromX, toX);
        slide.setDuration(SLIDE_DURATION);
        slide.setInterpolator(new AccelerateInterpolator());
        run(view, slide);
    }

    /** Sends the left figure out past the left edge, starting from its position (x, y). */
    public static void exitLeft(View view, float x, float y) {
        if (view == null) {
            return;
        }
        view.setY(y);
        // Ending at minus its width puts its right edge at the parent's left edge. Before layout
        // the width is 0, and it stops at 0.
        ObjectAnimator exit = ObjectAnimator.ofFloat(view, View.X, x, -view.getWidth());
        exit.setDuration(SLIDE_DURATION);
        exit.setInterpolator(new AccelerateInterpolator());
        run(view, exit);
    }

    /** Sends the right figure out past the right edge of its parent, starting from (x, y). */
    public static void exitRight(View view, float x, float y) {
        if (view == null) {
            return;
        }
        view.setY(y);
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // Before the parent is laid out its width is 0, so the screen width is used instead.
        float edge = parent != null && parent.getWidth() > 0
                ? parent.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator exit = ObjectAnimator.ofFloat(view, View.X, x, edge);
        exit.setDuration(SLIDE_DURATION);
        exit.setInterpolator(new AccelerateInterpolator());
        run(view, exit);
    }

    /** Shrinks the middle figure away to nothing while it fades out. */
    public static void exitCenter(View view) {
        if (view == null) {
            return;
        }
        // Starting from the current scale and alpha lets a figure that is mid-pulse shrink without
        // a jump.
        ObjectAnimator exit = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, view.getScaleX(), 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, view.getScaleY(), 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, view.getAlpha(), 0f));
        exit.setDuration(SLIDE_DURATION);
        run(view, exit);
    }

    /** Pops a result in: it grows from nothing, slightly past full size, and settles. */
    public static void showGameResult(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        ObjectAnimator pop = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f, 1f));
        pop.setDuration(POP_DURATION);
        run(view, pop);
    }

    /**
     * Deals the given cards face down: each shows the card back and drops into place, one
     * after another.
     */
    public static void hideCards(ImageView... cards) {
        if (cards == null) {
            return;
        }
        for (int i = 0; i < cards.length; i++) {
            ImageView card = cards[i];
            if (card == null) {
                continue;
            }
            // Clears rotationY, scale and offsets left by an earlier flip or exit, so the back
            // shows flat and in place.
            resetAnimation(card);
            card.setImageResource(R.drawable.ic_card_bg);
            card.setVisibility(View.VISIBLE);
            // 20 dp above its place, e.g. -60 px at density 3.
            float lift = -card.getResources().getDisplayMetrics().density * 20f;
            ObjectAnimator deal = ObjectAnimator.ofPropertyValuesHolder(card,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, lift, 0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
            deal.setDuration(POP_DURATION / 2);
            // Staggered by 80 ms: with three cards, the last starts at 160 ms and is down at 360
            // ms.
            deal.setStartDelay(i * DEAL_DELAY);
            run(card, deal);
        }
    }

    /** Pulses the first card's bet total after it changed. */
    public static void animateSumValue1(TextView view) {
        pulse(0, view);
    }

    /** Pulses the second card's bet total after it changed. */
    public static void animateSumValue2(TextView view) {
        pulse(1, view);
    }

    /** Pulses the third card's bet total after it changed. */
    public static void animateSumValue3(TextView view) {
        pulse(2, view);
    }

    /**
     * slot must be 0 to 2, one for each animateSumValue method.
     */
    private static void pulse(int slot, final View view) {
        if (view == null) {
            return;
        }
        if (SUM_PULSES[slot] != null) {
            // The old pulse's cancel listener resets its view to scale 1, so the new pulse starts
            // from rest.
            SUM_PULSES[slot].cancel();
        }
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f));
        pulse.setDuration(POP_DURATION);
        pulse.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });
        SUM_PULSES[slot] = pulse;
        // Not started through run(), so a pulse neither cancels nor is cancelled by the view's
        // entry in RUNNING.
        pulse.start();
    }
}
