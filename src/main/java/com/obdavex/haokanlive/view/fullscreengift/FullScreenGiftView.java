/*
 * Plays big-gift and rank-entrance effects one at a time, from a capped FIFO queue. Entry points
 * add to the queue and call playNext, which starts an effect only while the playing flag is clear.
 * Each effect adds its own child views, and either an Animator or a Lottie view drives it. When it
 * ends, onEffectFinished removes those views, clears the flag and starts the next item. Callbacks
 * compare the current Lottie view with the lottieView field so that a stale load or end does
 * nothing. Detaching drops the queue and stops the current effect.
 */
package com.obdavex.haokanlive.view.fullscreengift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.view.gift.GiftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.LinkedList;

/**
 * Full-screen layer of the live room for big gifts and for the entrance of the top three
 * spenders. Effects play one after another in arrival order.
 *
 * A gift whose animation is a Lottie file plays it from the unzipped gift folder; when the folder
 * is not there yet its download is started and the gift shows as a large flying image instead,
 * like the plane, ship and car gifts.
 */
public class FullScreenGiftView extends FrameLayout {

    /**
     * When 30 items are waiting, the next arrival removes the oldest waiting item; the effect on
     * screen is not affected.
     */
    private static final int MAX_PENDING = 30;
    private static final String LOTTIE_JSON = "data.json";

    /**
     * Holds either a RoomGift or an Integer rank; playNext tells them apart by type.
     */
    private final LinkedList<Object> pending = new LinkedList<>();
    /**
     * Set from the start of an effect until onEffectFinished or detach, so effects never overlap.
     */
    private boolean playing;
    /**
     * Set only for image and rank effects; a Lottie effect ends through its own listener.
     */
    private Animator currentAnimator;
    /**
     * Identifies the current Lottie effect. Async callbacks compare their captured view with this
     * field and return when they differ.
     */
    private LottieAnimationView lottieView;

    public FullScreenGiftView(Context context) {
        super(context);
    }

    public FullScreenGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showGift(RoomGift roomGift) {
        // Both playGift and createCaption dereference roomGift.gift, so a gift-less entry is never
        // queued.
        if (roomGift == null || roomGift.gift == null) {
            return;
        }
        enqueue(roomGift);
    }

    /**
     * Shows the entrance banner of a billboard rank, 1 to 3. Other values are ignored.
     */
    public void showRank(int rank) {
        if (rank < 1 || rank > 3) {
            return;
        }
        enqueue(rank);
    }

    private void enqueue(Object item) {
        if (pending.size() >= MAX_PENDING) {
            pending.removeFirst();
        }
        pending.add(item);
        playNext();
    }

    private void playNext() {
        // While an effect plays, the new item just waits; onEffectFinished calls this again when
        // the effect ends.
        if (playing || pending.isEmpty()) {
            return;
        }
        playing = true;
        Object item = pending.removeFirst();
        if (item instanceof RoomGift) {
            playGift((RoomGift) item);
        } else {
            // Anything that is not a RoomGift came from showRank, which already limited it to 1–3.
            playRank((Integer) item);
        }
    }

    private void onEffectFinished() {
        currentAnimator = null;
        // The layer holds only the current effect's views (effect plus caption), so removing every
        // child clears it.
        removeAllViews();
        lottieView = null;
        // The flag must be cleared before playNext, or that call would return at once.
        playing = false;
        playNext();
    }

    private void playGift(final RoomGift roomGift) {
        Gift gift = roomGift.gift;
        if (gift.animation_id == Gift.GIFT_ANIM_TYPE_JSON && gift.resource != null
                && !TextUtils.isEmpty(gift.resource.zip_name)) {
            String dir = GiftUtil.getGiftZipDir(gift.resource.zip_name);
            File json = new File(dir, LOTTIE_JSON);
            // The presence of data.json is taken as the sign that the gift folder is unpacked.
            if (json.exists()) {
                playLottie(roomGift, dir, json);
                return;
            }
            if (!TextUtils.isEmpty(gift.resource.zip)) {
                // This gift does not wait for the download; it falls through to the image effect
                // below.
                GiftUtil.downloadGiftZip(ApiClient.giftImageUrl(gift.resource.zip), gift.resource.zip_name);
            }
        }
        playImage(roomGift);
    }

    private void playLottie(final RoomGift roomGift, final String dir, File json) {
        lottieView = new LottieAnimationView(getContext());
        lottieView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                // Image assets are read from an images subfolder, with the path built by plain
                // concatenation onto dir.
                return BitmapFactory.decodeFile(dir + "images/" + asset.getFileName());
            }
        });
        addView(lottieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(createCaption(roomGift), captionParams());
        // A final copy is captured by the callbacks so they can check later whether it is still
        // the current effect.
        final LottieAnimationView view = lottieView;
        try {
            LottieComposition.Factory.fromInputStream(getContext(), new FileInputStream(json),
                    new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(LottieComposition composition) {
                            // The view may have been cleared while the file was loading.
                            if (view != lottieView) {
                                return;
                            }
                            // A failed parse falls back to the image effect. The Lottie view and
                            // caption are removed first so the image does not appear next to them.
                            // playing stays set.
                            if (composition == null) {
                                removeAllViews();
                                lottieView = null;
                                playImage(roomGift);
                                return;
                            }
                            view.setComposition(composition);
                            // No looping, so the end listener fires once and the queue moves on.
                            view.loop(false);
                            view.addAnimatorListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (view == lottieView) {
                                        onEffectFinished();
                                    }
                                }
                            });
                            view.playAnimation();
                        }
                    });
        } catch (FileNotFoundException e) {
            // The file can vanish between exists() and opening it; the same image fallback is
            // used.
            removeAllViews();
            lottieView = null;
            playImage(roomGift);
        }
    }

    /**
     * The gift image crosses the screen in a way that suits its kind: the plane flies in from the
     * top right and out at the bottom left, the ship sails from left to right, the car drives in,
     * stops and drives off; any other gift grows in the middle and fades.
     */
    private void playImage(RoomGift roomGift) {
        Gift gift = roomGift.gift;
        String image = gift.icon;
        // Falls back to the plain icon when the kind-specific image is missing; a car uses only
        // the first of its images.
        if (gift.resource != null) {
            if (gift.animation_id == Gift.GIFT_ANIM_TYPE_PLANE && !TextUtils.isEmpty(gift.resource.airCraft_image)) {
                image = gift.resource.airCraft_image;
            } else if (gift.animation_id == Gift.GIFT_ANIM_TYPE_SHIP && !TextUtils.isEmpty(gift.resource.ship_image)) {
                image = gift.resource.ship_image;
            } else if (gift.animation_id == Gift.GIFT_ANIM_TYPE_CAR && gift.resource.car_images != null
                    && !gift.resource.car_images.isEmpty()) {
                image = gift.resource.car_images.get(0);
            }
        }
        // On a 720px-wide screen at density 3, 280dp is 840px, so the image is 720px square.
        int size = Math.min(screenWidth(), DensityUtils.dpToPx(280));
        SimpleDraweeView imageView = new SimpleDraweeView(getContext());
        if (!TextUtils.isEmpty(image)) {
            imageView.setImageURI(ApiClient.giftImageUrl(image));
        }
        addView(imageView, new LayoutParams(size, size, Gravity.CENTER));
        addView(createCaption(roomGift), captionParams());

        // Translations are relative to the centred position, so an offset of ±w puts the image
        // fully off screen.
        float w = screenWidth();
        Animator enter;
        Animator exit;
        switch (gift.animation_id) {
            case Gift.GIFT_ANIM_TYPE_PLANE:
                // With w = 1080, the plane goes from (1080, −540) to the centre, then on to
                // (−1080, 540).
                enter = move(imageView, w, -w / 2, 0, 0, 1200);
                exit = move(imageView, 0, 0, -w, w / 2, 1200);
                break;
            case Gift.GIFT_ANIM_TYPE_SHIP:
                enter = move(imageView, -w, 0, 0, 0, 1500);
                exit = move(imageView, 0, 0, w, 0, 1500);
                break;
            case Gift.GIFT_ANIM_TYPE_CAR:
                enter = move(imageView, -w, w / 4, 0, 0, 800);
                exit = move(imageView, 0, 0, w, w / 4, 800);
                break;
            default:
                AnimatorSet grow = new AnimatorSet();
                // Scaling 0 → 1.2 → 1 overshoots a little before settling.
                grow.playTogether(ObjectAnimator.ofFloat(imageView, SCALE_X, 0f, 1.2f, 1f),
                        ObjectAnimator.ofFloat(imageView, SCALE_Y, 0f, 1.2f, 1f));
                grow.setDuration(800);
                enter = grow;
                exit = ObjectAnimator.ofFloat(imageView, ALPHA, 1f, 0f).setDuration(600);
                break;
        }
        // Going from alpha 1 to 1 changes nothing; this animator only keeps the image still for
        // 1.5 s between enter and exit.
        Animator hold = ObjectAnimator.ofFloat(imageView, ALPHA, 1f, 1f).setDuration(1500);
        AnimatorSet set = new AnimatorSet();
        // For example, a plane takes 1200 + 1500 + 1200 = 3900 ms in total.
        set.playSequentially(enter, hold, exit);
        runEffect(set);
    }

    private void playRank(int rank) {
        // Indexed by rank − 1, so rank 2 uses entry 1 of both arrays.
        String[] names = {"榜一", "榜二", "榜三"};
        int[][] colors = {
                {0xFFFFB300, 0xFFFF6F00},
                {0xFFB0BEC5, 0xFF607D8B},
                {0xFFD7A26A, 0xFF8D5524}
        };
        TextView banner = new TextView(getContext());
        banner.setText("恭迎" + names[rank - 1] + "大佬进入直播间");
        banner.setTextColor(Color.WHITE);
        banner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(DensityUtils.dpToPx(24), DensityUtils.dpToPx(10), DensityUtils.dpToPx(24), DensityUtils.dpToPx(10));
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors[rank - 1]);
        background.setCornerRadius(DensityUtils.dpToPx(24));
        banner.setBackground(background);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = DensityUtils.dpToPx(160);
        addView(banner, params);

        float w = screenWidth();
        AnimatorSet set = new AnimatorSet();
        // Slides in from the right, holds for 2 s and leaves to the left: 3200 ms in all.
        set.playSequentially(move(banner, w, 0, 0, 0, 600),
                ObjectAnimator.ofFloat(banner, ALPHA, 1f, 1f).setDuration(2000),
                move(banner, 0, 0, -w, 0, 600));
        runEffect(set);
    }

    private void runEffect(Animator animator) {
        // Kept so onDetachedFromWindow can cancel it.
        currentAnimator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            // Cancelling an Animator calls onAnimationCancel and then onAnimationEnd; this flag
            // keeps a cancelled effect from counting as finished and starting the next one.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onEffectFinished();
                }
            }
        });
        animator.start();
    }

    /**
     * Both axes run together over the same duration, as offsets from the view's laid-out position.
     */
    private static Animator move(View view, float fromX, float fromY, float toX, float toY, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, TRANSLATION_X, fromX, toX),
                ObjectAnimator.ofFloat(view, TRANSLATION_Y, fromY, toY));
        set.setDuration(duration);
        return set;
    }

    private TextView createCaption(RoomGift roomGift) {
        TextView caption = new TextView(getContext());
        // A null user or gift title is replaced with empty text before concatenation.
        String name = roomGift.user != null ? roomGift.user.nickname : "";
        String title = roomGift.gift.title == null ? "" : roomGift.gift.title;
        caption.setText(name + " 送出 " + title);
        caption.setTextColor(Color.parseColor("#FFE15A"));
        caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        caption.setShadowLayer(DensityUtils.dpToPx(2), 0, 0, Color.BLACK);
        return caption;
    }

    private LayoutParams captionParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // Every effect puts its caption at the same 120dp from the top.
        params.topMargin = DensityUtils.dpToPx(120);
        return params;
    }

    private int screenWidth() {
        // Before the first layout the width is 0, so the display width is used instead.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Waiting effects are dropped, not kept for a later reattach.
        pending.clear();
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
        // Cleared before cancelling, so the cancelled animation's end callback does not count as a
        // finished effect.
        LottieAnimationView view = lottieView;
        lottieView = null;
        if (view != null) {
            view.cancelAnimation();
        }
        removeAllViews();
        // Cleared so that a showGift after reattaching starts playing at once.
        playing = false;
    }
}
