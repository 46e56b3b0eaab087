package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import java.util.LinkedList;

/**
 * Room notice line, such as "Lv.12 nickname 进入直播间": each message slides in from the right,
 * stays for a moment and fades out. Messages that arrive meanwhile wait in a short queue.
 */
public class RoomSystemView extends BaseRelativeLayout {

    private static final int MAX_PENDING = 20;
    private static final long SHOW_TIME = 2000;
    private static final long ANIM_TIME = 400;

    private TextView noticeView;
    private final LinkedList<RoomSystemMsg> pending = new LinkedList<>();
    private Animator animator;
    private boolean showing;

    public RoomSystemView(Context context) {
        super(context);
        init();
    }

    public RoomSystemView(Context context, AttributeSet attrs) {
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
        float density = getResources().getDisplayMetrics().density;
        noticeView = new TextView(getContext());
        noticeView.setTextColor(Color.WHITE);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        noticeView.setSingleLine(true);
        noticeView.setEllipsize(TextUtils.TruncateAt.END);
        noticeView.setGravity(Gravity.CENTER_VERTICAL);
        int padH = (int) (12 * density);
        int padV = (int) (4 * density);
        noticeView.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xCCFF7E5F, 0x66FF7E5F});
        background.setCornerRadius(14 * density);
        noticeView.setBackground(background);
        noticeView.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(noticeView, params);
    }

    public void addMessage(RoomSystemMsg msg) {
        if (msg == null) {
            return;
        }
        if (pending.size() >= MAX_PENDING) {
            pending.removeFirst();
        }
        pending.add(msg);
        showNext();
    }

    private void showNext() {
        if (showing || pending.isEmpty()) {
            return;
        }
        showing = true;
        noticeView.setText(formatMessage(pending.removeFirst()));
        noticeView.setAlpha(1f);
        noticeView.setVisibility(VISIBLE);

        float from = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator enter = ObjectAnimator.ofFloat(noticeView, TRANSLATION_X, from, 0f);
        enter.setDuration(ANIM_TIME);
        ObjectAnimator hold = ObjectAnimator.ofFloat(noticeView, ALPHA, 1f, 1f);
        hold.setDuration(SHOW_TIME);
        ObjectAnimator fade = ObjectAnimator.ofFloat(noticeView, ALPHA, 1f, 0f);
        fade.setDuration(ANIM_TIME);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(enter, hold, fade);
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                noticeView.setVisibility(INVISIBLE);
                animator = null;
                showing = false;
                if (!cancelled) {
                    showNext();
                }
            }
        });
        animator = set;
        set.start();
    }

    private static String formatMessage(RoomSystemMsg msg) {
        StringBuilder text = new StringBuilder();
        if (msg.user != null) {
            if (!TextUtils.isEmpty(msg.user.level)) {
                text.append("Lv.").append(msg.user.level).append(' ');
            }
            if (msg.user.nickname != null) {
                text.append(msg.user.nickname).append(' ');
            }
        }
        if (msg.getMsg() != null) {
            text.append(msg.getMsg());
        }
        return text.toString();
    }

    /**
     * Drops the notice on screen and the waiting ones.
     */
    public void onPause() {
        pending.clear();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
        onPause();
    }
}
