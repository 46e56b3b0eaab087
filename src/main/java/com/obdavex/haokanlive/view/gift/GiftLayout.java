/*
 * Shows room gifts as banner rows in a bottom-left column and forwards animated gifts to the
 * fragment. showRoomGift first fills missing fields from the catalogue that loadCachedGifts
 * builds. It then adds to a visible row for the same sender and gift, opens a new row while fewer
 * than two are up, or queues the gift. Each GiftRow owns its slide-in or fade animator and a leave
 * timer posted on the shared handler. When a fade ends, onRowGone frees the slot and drains the
 * queue. clearRows stops every timer and animation and drops all rows and waiting gifts.
 */
package com.obdavex.haokanlive.view.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.model.ResGiftList;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Gift banners on the left of the room: each gift slides in as a row with the sender, the gift
 * and its count, stays for a few seconds and then fades out. At most two rows show at once;
 * further gifts wait their turn. The same sender sending the same gift again while its row is up
 * adds to the row's count and keeps it up longer.
 *
 * Gifts with a full-screen animation are also handed to the fragment's showFullScreenGift.
 */
public class GiftLayout extends BaseRelativeLayout {

    /**
     * Rows on screen at once, counting a row whose fade is still running.
     */
    private static final int MAX_ROWS = 2;
    /**
     * Cap on waiting gifts; when 50 are waiting, a new one drops the oldest.
     */
    private static final int MAX_PENDING = 50;
    /**
     * Milliseconds a row stays after it starts to enter or after its latest repeat, before it
     * starts to leave.
     */
    private static final long SHOW_TIME = 3000;
    /**
     * Length in ms of the slide-in, the count bounce and the fade-out.
     */
    private static final long ANIM_TIME = 300;

    private LinearLayout rowContainer;
    /**
     * Rows in the order they opened, fading ones included; a row leaves this list only when its
     * fade finishes or in clearRows.
     */
    private final List<GiftRow> rows = new ArrayList<>();
    /**
     * Gifts waiting for a free row, oldest first; repeats are not merged here, only when they are
     * taken out.
     */
    private final LinkedList<RoomGift> pending = new LinkedList<>();
    /**
     * Gift catalogue by gift_id, read from the cached gift list. IM gift messages carry only id,
     * title, icon and price, so the animation type comes from here.
     */
    private final Map<String, Gift> catalogue = new HashMap<>();
    /**
     * Null until setFragment; without it no gift is forwarded for full-screen play, but banners
     * still show.
     */
    private LiveHkFragment fragment;

    public GiftLayout(Context context) {
        super(context);
        init();
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void initViews() {
    }

    private void init() {
        // The column is built in code and pinned to the bottom-left corner; each new row is
        // appended below the earlier ones.
        rowContainer = new LinearLayout(getContext());
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setGravity(Gravity.BOTTOM);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(rowContainer, params);
    }

    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reads the cached gift list into the catalogue. A missing or broken cache leaves the
     * catalogue empty, and gifts then show as plain banners.
     */
    public void loadCachedGifts() {
        String json = GiftUtil.readGiftList(getContext());
        // An empty cache returns before clearing, so the catalogue stays as it was.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            ResGiftList list = new ResGiftList(new JSONObject(json));
            // Cleared only after the JSON has parsed into the list, so a parse failure also leaves
            // the old catalogue in place.
            catalogue.clear();
            if (list.gift_list != null) {
                for (Gift gift : list.gift_list) {
                    // Entries without an id are skipped; a later entry with the same id replaces
                    // an earlier one.
                    if (gift.gift_id != null) {
                        catalogue.put(gift.gift_id, gift);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the banners and reloads the catalogue, for a room coming back on screen.
     */
    public void reset() {
        clearRows();
        loadCachedGifts();
    }

    public void release() {
        cancelAnimations();
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
        clearRows();
    }

    public void showRoomGift(RoomGift roomGift) {
        if (roomGift == null || roomGift.gift == null) {
            return;
        }
        // Completion changes the gift in place and runs before the animation check. A message that
        // arrives as a normal gift can still go full screen from its catalogue entry, and the
        // fragment receives the completed fields.
        completeFromCatalogue(roomGift.gift);
        // Checked before the merge below, so a repeat that only bumps a visible row's count is
        // still forwarded.
        if (roomGift.gift.animation_id != Gift.GIFT_ANIM_TYPE_NORMAL && fragment != null) {
            fragment.showFullScreenGift(roomGift);
        }

        // Only rows not yet leaving match, so a repeat during a fade opens or queues a new row
        // instead.
        GiftRow showing = findRow(keyOf(roomGift));
        if (showing != null) {
            // A count of zero or less still adds one; counts 5 then 3 show x5, then x8.
            showing.addCount(Math.max(roomGift.count, 1));
            return;
        }
        if (rows.size() < MAX_ROWS) {
            addRow(roomGift);
        } else {
            if (pending.size() >= MAX_PENDING) {
                pending.removeFirst();
            }
            pending.add(roomGift);
        }
    }

    private void completeFromCatalogue(Gift gift) {
        // No null key is ever stored, so a gift without an id finds nothing here.
        Gift known = catalogue.get(gift.gift_id);
        if (known == null) {
            return;
        }
        // A message that already names a non-normal animation keeps its own animation and
        // resource; only normal ones take the catalogue's.
        if (gift.animation_id == Gift.GIFT_ANIM_TYPE_NORMAL) {
            gift.animation_id = known.animation_id;
            gift.resource = known.resource;
        }
        if (TextUtils.isEmpty(gift.icon)) {
            gift.icon = known.icon;
        }
        if (TextUtils.isEmpty(gift.title)) {
            gift.title = known.title;
        }
    }

    /**
     * Example: uid "42" and gift_id "7" give "42_7". With no user the uid is empty, so every
     * sender-less message for one gift shares a key.
     */
    private static String keyOf(RoomGift roomGift) {
        String uid = roomGift.user != null ? roomGift.user.uid : "";
        return uid + "_" + roomGift.gift.gift_id;
    }

    private GiftRow findRow(String key) {
        for (GiftRow row : rows) {
            if (row.key.equals(key) && !row.leaving) {
                return row;
            }
        }
        return null;
    }

    private void addRow(RoomGift roomGift) {
        GiftRow row = new GiftRow(roomGift);
        // Listed before the view goes in, so from here on the row counts toward MAX_ROWS.
        rows.add(row);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dpToPx(6);
        rowContainer.addView(row.view, params);
        row.enter();
    }

    /**
     * Reached only from the end of an uncancelled fade.
     */
    private void onRowGone(GiftRow row) {
        rows.remove(row);
        rowContainer.removeView(row.view);
        // A waiting gift may belong to a row still up; it is merged there instead of opening a
        // second row for the same sender and gift.
        while (!pending.isEmpty() && rows.size() < MAX_ROWS) {
            // A merge uses no slot, so the loop keeps draining. With one row left for "u1_g1" and
            // pending ["u1_g1", "u2_g2"], the first merges into that row and the second opens the
            // freed slot.
            RoomGift next = pending.removeFirst();
            GiftRow same = findRow(keyOf(next));
            if (same != null) {
                same.addCount(Math.max(next.count, 1));
            } else {
                addRow(next);
            }
        }
    }

    private void clearRows() {
        // Drops every posted leave timer, along with anything else queued on the shared handler.
        handler.removeCallbacksAndMessages(null);
        for (GiftRow row : new ArrayList<>(rows)) {
            // Cancelling a fading row sets its cancelled flag, so onRowGone does not run and pull
            // waiting gifts into rows that are being cleared.
            row.cancel();
        }
        rows.clear();
        pending.clear();
        rowContainer.removeAllViews();
    }

    /**
     * One banner row and its timers.
     */
    private class GiftRow {
        final String key;
        final LinearLayout view;
        final TextView countView;
        /**
         * Sum of counts, shown as "x" plus the total; it starts at the first message's count, at
         * least 1.
         */
        int total;
        /**
         * Set when the fade starts; findRow ignores the row from then on.
         */
        boolean leaving;
        /**
         * Whichever of the slide-in or the fade started last, so cancel can stop it.
         */
        Animator animator;

        /**
         * One instance per row, so removeCallbacks stops exactly this row's timer.
         */
        final Runnable leaveTask = new Runnable() {
            @Override
            public void run() {
                leave();
            }
        };

        GiftRow(RoomGift roomGift) {
            key = keyOf(roomGift);
            total = Math.max(roomGift.count, 1);

            view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(DensityUtils.dpToPx(3), DensityUtils.dpToPx(3), DensityUtils.dpToPx(12), DensityUtils.dpToPx(3));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#66000000"));
            background.setCornerRadius(DensityUtils.dpToPx(22));
            view.setBackground(background);

            SimpleDraweeView avatar = new SimpleDraweeView(getContext());
            avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            if (roomGift.user != null && !TextUtils.isEmpty(roomGift.user.avatar)) {
                avatar.setImageURI(ApiClient.avatarUrl(roomGift.user.avatar));
            }
            view.addView(avatar, new LinearLayout.LayoutParams(DensityUtils.dpToPx(36), DensityUtils.dpToPx(36)));

            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(DensityUtils.dpToPx(6), 0, DensityUtils.dpToPx(6), 0);
            TextView nameView = new TextView(getContext());
            nameView.setTextColor(Color.WHITE);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setMaxWidth(DensityUtils.dpToPx(110));
            nameView.setText(roomGift.user != null ? roomGift.user.nickname : "");
            TextView giftView = new TextView(getContext());
            giftView.setTextColor(Color.parseColor("#FFE15A"));
            giftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            giftView.setSingleLine(true);
            giftView.setText("送出 " + (roomGift.gift.title == null ? "" : roomGift.gift.title));
            texts.addView(nameView);
            texts.addView(giftView);
            view.addView(texts);

            SimpleDraweeView icon = new SimpleDraweeView(getContext());
            if (!TextUtils.isEmpty(roomGift.gift.icon)) {
                icon.setImageURI(ApiClient.giftImageUrl(roomGift.gift.icon));
            }
            view.addView(icon, new LinearLayout.LayoutParams(DensityUtils.dpToPx(40), DensityUtils.dpToPx(40)));

            countView = new TextView(getContext());
            countView.setTextColor(Color.parseColor("#FFE15A"));
            countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            countView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            countView.setPadding(DensityUtils.dpToPx(6), 0, 0, 0);
            countView.setText("x" + total);
            view.addView(countView);
        }

        void enter() {
            // Starts a full display width to the left and slides to its place.
            float from = -getResources().getDisplayMetrics().widthPixels;
            animator = ObjectAnimator.ofFloat(view, TRANSLATION_X, from, 0f);
            animator.setDuration(ANIM_TIME);
            animator.start();
            // The timer counts from the start of the slide-in, so the row sits fully in place for
            // about 2700 ms before it leaves.
            handler.postDelayed(leaveTask, SHOW_TIME);
        }

        void addCount(int count) {
            total += count;
            countView.setText("x" + total);
            AnimatorSet bounce = new AnimatorSet();
            bounce.playTogether(ObjectAnimator.ofFloat(countView, SCALE_X, 1.6f, 1f),
                    ObjectAnimator.ofFloat(countView, SCALE_Y, 1.6f, 1f));
            bounce.setDuration(ANIM_TIME);
            bounce.start();
            // Restarts the timer: a row that entered at 0 ms and repeats at 2500 ms leaves at 5500
            // ms.
            handler.removeCallbacks(leaveTask);
            handler.postDelayed(leaveTask, SHOW_TIME);
        }

        void leave() {
            leaving = true;
            // A row told to leave during its slide-in stops where it is and fades from there.
            if (animator != null) {
                animator.cancel();
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(view, ALPHA, 1f, 0f),
                    ObjectAnimator.ofFloat(view, TRANSLATION_Y, 0f, -DensityUtils.dpToPx(20)));
            set.setDuration(ANIM_TIME);
            set.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancel from clearRows still reaches onAnimationEnd; the flag keeps it from
                    // removing the row and starting waiting gifts.
                    if (!cancelled) {
                        onRowGone(GiftRow.this);
                    }
                }
            });
            animator = set;
            set.start();
        }

        void cancel() {
            // Leaves the rows list and container alone; clearRows removes those itself.
            handler.removeCallbacks(leaveTask);
            if (animator != null) {
                animator.cancel();
            }
        }
    }
}
