package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.view.bottomsheet.BottomSheetLayout;

/**
 * Share sheet with the five share targets (Weibo, WeChat, WeChat Moments, QQ, QZone) and a
 * cancel row. A tap closes the BottomSheetLayout the sheet is shown in, then reports the chosen
 * target to the ShareListener.
 */
public class RoomShareSheetView extends LinearLayout implements View.OnClickListener {

    private static final int TARGET_WEIBO = 0;
    private static final int TARGET_WECHAT = 1;
    private static final int TARGET_MOMENTS = 2;
    private static final int TARGET_QQ = 3;
    private static final int TARGET_QZONE = 4;

    private static final String[] LABELS = {"微博", "微信", "朋友圈", "QQ", "QQ空间"};
    private static final String[] MARKS = {"微", "信", "圈", "Q", "空"};
    private static final int[] COLORS = {0xFFE6162D, 0xFF2DC100, 0xFF51C332, 0xFF12B7F5, 0xFFFECE00};

    private TextView cancelView;
    private ShareListener listener;

    public RoomShareSheetView(Context context) {
        this(context, null);
    }

    public RoomShareSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getContext());
        title.setText("分享到");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#999999"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(44)));

        LinearLayout targets = new LinearLayout(getContext());
        targets.setOrientation(HORIZONTAL);
        targets.setPadding(0, DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(16));
        for (int i = 0; i < LABELS.length; i++) {
            View target = createTarget(i);
            target.setTag(i);
            target.setOnClickListener(this);
            targets.addView(target, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(targets, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        cancelView = new TextView(getContext());
        cancelView.setText("取消");
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextColor(Color.parseColor("#333333"));
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelView.setOnClickListener(this);
        addView(cancelView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(50)));
    }

    private View createTarget(int index) {
        LinearLayout target = new LinearLayout(getContext());
        target.setOrientation(VERTICAL);
        target.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView icon = new TextView(getContext());
        icon.setText(MARKS[index]);
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(COLORS[index]);
        icon.setBackground(circle);
        target.addView(icon, new LayoutParams(DensityUtils.dpToPx(48), DensityUtils.dpToPx(48)));

        TextView label = new TextView(getContext());
        label.setText(LABELS[index]);
        label.setTextColor(Color.parseColor("#666666"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setPadding(0, DensityUtils.dpToPx(6), 0, 0);
        target.addView(label);
        return target;
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Same as {@link #setShareListener(ShareListener)}.
     */
    public void setListener(ShareListener listener) {
        setShareListener(listener);
    }

    @Override
    public void onClick(View v) {
        dismissSheet();
        if (v == cancelView || listener == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        switch ((Integer) v.getTag()) {
            case TARGET_WEIBO:
                listener.onWeibo();
                break;
            case TARGET_WECHAT:
                listener.onWeChat();
                break;
            case TARGET_MOMENTS:
                listener.onFriendCircle();
                break;
            case TARGET_QQ:
                listener.onQq();
                break;
            case TARGET_QZONE:
                listener.onSpace();
                break;
            default:
                break;
        }
    }

    private void dismissSheet() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof BottomSheetLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((BottomSheetLayout) parent).dismissSheet();
        }
    }

    public interface ShareListener {
        void onWeibo();

        void onWeChat();

        void onFriendCircle();

        void onQq();

        void onSpace();
    }
}
