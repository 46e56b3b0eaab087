/*
 * Queues entrance effects and shows them one at a time on a full-screen layer. playMount appends
 * an id to a capped queue, and playNext takes ids until one starts: an id with a leading '-' goes
 * to playGuard, and any other id goes to playCar, which looks it up in the cached mount JSON and
 * starts the plane or car view. The playing flag is the gate, and it goes false on the car or
 * plane end callbacks, on the banner's uncancelled end, or on detach. onEffectFinished then pulls
 * the next id.
 */
package com.obdavex.haokanlive.view.fullscreengift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdavex.haokanlive.model.MountResourceModel;
import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.utils.MountResourceUtil;
import com.obdavex.haokanlive.view.room.MountCarView;
import com.obdavex.haokanlive.view.room.MountPlaneView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Full-screen layer for entrance effects. A car id plays that mount from the cached mount
 * resources: the plane when the mount has an aircraft image and clouds, otherwise the car frame
 * animation. A negative number ("-3") is a guard of that rank and shows the guard banner.
 * Effects play one at a time in arrival order; a mount with no cached resources is skipped.
 */
public class FullScreenMountView extends FrameLayout implements MountCarView.MountAnimEndListener,
        MountPlaneView.MountAnimEndListener {

    /**
     * Queue cap. When 20 ids are already waiting, a new one pushes out the oldest waiting id,
     * never the effect on screen, which has already left the queue.
     */
    private static final int MAX_PENDING = 20;

    /**
     * Ids in arrival order that have not started yet; the effect on screen is already removed from
     * here.
     */
    private final LinkedList<String> pending = new LinkedList<>();
    /**
     * True while an effect is on screen; playNext starts nothing until it is false again.
     */
    private boolean playing;
    private MountCarView carView;
    private MountPlaneView planeView;
    /**
     * The running guard banner, kept so detaching can cancel it; null when no banner is up.
     */
    private Animator bannerAnimator;

    public FullScreenMountView(Context context) {
        super(context);
    }

    public FullScreenMountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playMount(String mount) {
        // Null or empty ids never reach the queue.
        if (TextUtils.isEmpty(mount)) {
            return;
        }
        if (pending.size() >= MAX_PENDING) {
            pending.removeFirst();
        }
        pending.add(mount);
        playNext();
    }

    private void playNext() {
        // An unplayable car id returns false and leaves playing false, so the loop goes straight
        // on to the next id; a queue of only unplayable ids empties without showing anything.
        while (!playing && !pending.isEmpty()) {
            String mount = pending.removeFirst();
            // "-3" becomes rank "3".
            if (mount.startsWith("-")) {
                playing = playGuard(mount.substring(1));
            } else {
                playing = playCar(mount);
            }
        }
    }

    private void onEffectFinished() {
        playing = false;
        playNext();
    }

    @Override
    public void onMountAnimEnd() {
        // Hidden, not removed; the next car mount reuses this view.
        if (carView != null) {
            carView.setVisibility(GONE);
        }
        onEffectFinished();
    }

    @Override
    public void onPlaneAnimEnd() {
        if (planeView != null) {
            planeView.setVisibility(GONE);
        }
        onEffectFinished();
    }

    /**
     * Returns false when the car id has no usable cached resources.
     */
    private boolean playCar(String carId) {
        // Null means the cache has nothing for this id, and the id is skipped.
        MountResourceModel.CarListBean.ResourceBean resource = findResource(carId);
        if (resource == null) {
            return false;
        }
        List<String> clouds = resource.getCloud_images();
        String aircraft = resource.getAirCraft_image();
        // The plane path needs an aircraft image and at least two clouds; only the first two cloud
        // entries are used.
        if (!TextUtils.isEmpty(aircraft) && clouds != null && clouds.size() >= 2) {
            String dir = MountResourceUtil.getMountCacheDir();
            // A missing aircraft file makes the mount unplayable; it does not fall back to the car
            // animation.
            if (!new File(dir + aircraft).exists()) {
                return false;
            }
            // Created and added once; later plane mounts reuse it.
            if (planeView == null) {
                planeView = new MountPlaneView(getContext());
                planeView.setonMountAnimEndListener(this);
                addView(planeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            planeView.setVisibility(VISIBLE);
            // loadImages takes the left cloud, the plane and the right cloud, in that order.
            planeView.loadImages(dir + clouds.get(0), dir + aircraft, dir + clouds.get(1));
            return true;
        }
        AnimationDrawable frames = MountResourceUtil.buildCarAnimation(resource);
        // A frame animation with no frames counts as unplayable, the same as missing resources.
        if (frames == null || frames.getNumberOfFrames() == 0) {
            return false;
        }
        if (carView == null) {
            carView = new MountCarView(getContext());
            carView.setonMountAnimEndListener(this);
            addView(carView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        carView.setVisibility(VISIBLE);
        carView.setFrameAnimation(frames, true);
        return true;
    }

    /**
     * Looks the car up in the cached mount list by "carid" (or "id"). Null when the cache is empty
     * or has no such car.
     */
    private MountResourceModel.CarListBean.ResourceBean findResource(String carId) {
        // The cache is read and parsed again on every lookup.
        String json = MountResourceUtil.readMountJson();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray cars = new JSONObject(json).optJSONArray("car_list");
            if (cars == null) {
                return null;
            }
            for (int i = 0; i < cars.length(); i++) {
                JSONObject car = cars.optJSONObject(i);
                if (car == null) {
                    continue;
                }
                // A present "carid" key wins even when its value is empty; "id" is read only when
                // "carid" is absent.
                String id = car.has("carid") ? car.optString("carid") : car.optString("id");
                // The first matching car ends the search; if it has no "resource" object, the
                // result is null and later entries are not checked.
                if (carId.equals(id)) {
                    JSONObject resource = car.optJSONObject("resource");
                    return resource == null ? null : new Gson().fromJson(resource.toString(),
                            MountResourceModel.CarListBean.ResourceBean.class);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and treated as no match.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Slides a guard banner across the top part of the screen.
     */
    private boolean playGuard(String rank) {
        final TextView banner = new TextView(getContext());
        // A bare "-" id gives an empty rank and the text without a level.
        banner.setText(TextUtils.isEmpty(rank) ? "守护驾到" : "守护 Lv." + rank + " 驾到");
        banner.setTextColor(Color.WHITE);
        banner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(DensityUtils.dpToPx(24), DensityUtils.dpToPx(10), DensityUtils.dpToPx(24), DensityUtils.dpToPx(10));
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF9C27B0, 0xFFE040FB});
        background.setCornerRadius(DensityUtils.dpToPx(24));
        banner.setBackground(background);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = DensityUtils.dpToPx(200);
        addView(banner, params);

        // Before the first layout getWidth() is 0, so the screen width serves as the slide
        // distance.
        float w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        AnimatorSet set = new AnimatorSet();
        // In, hold, out: 600 ms from the right edge to its place, then a 2000 ms animator that
        // changes nothing and only keeps the banner still, then 600 ms off to the left, 3200 ms in
        // all.
        set.playSequentially(ObjectAnimator.ofFloat(banner, TRANSLATION_X, w, 0f).setDuration(600),
                ObjectAnimator.ofFloat(banner, ALPHA, 1f, 1f).setDuration(2000),
                ObjectAnimator.ofFloat(banner, TRANSLATION_X, 0f, -w).setDuration(600));
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also ends the animator, so the banner is removed either way; only a
                // natural finish moves the queue on, which keeps a detach from starting the next
                // effect.
                removeView(banner);
                bannerAnimator = null;
                if (!cancelled) {
                    onEffectFinished();
                }
            }
        });
        bannerAnimator = set;
        set.start();
        // A banner always starts, so the queue waits for its end.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Waiting ids are thrown away rather than kept for a later attach.
        pending.clear();
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }
        super.onDetachedFromWindow();
        // The mount views drop their images when detached and cannot play again, so they are
        // rebuilt on the next mount.
        removeAllViews();
        carView = null;
        planeView = null;
        // Reset last so the next playMount starts at once, even if a car or plane never reported
        // its end.
        playing = false;
    }
}
