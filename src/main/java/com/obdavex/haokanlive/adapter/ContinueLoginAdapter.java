/*
 * Shows one cell per daily login prize in a RecyclerView, filled from the ContinueLoginInfo passed
 * to updateLoginInfo. prizeList sets both the item count and the view type: the last index uses
 * the large layout and every earlier index uses the normal one. A normal cell shows its prize text
 * and a day label, then reads the matching receiveList status to show a reward mark, a rotating
 * hint or neither. A large cell only gets the day label. The animator started for a status "2"
 * cell is stored on its holder so a later bind can cancel it.
 */
package com.obdavex.haokanlive.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.ContinueLoginInfo;

import java.util.List;

public class ContinueLoginAdapter extends RecyclerView.Adapter {

    public static int TYPE_LARGE = 1;
    public static int TYPE_NORMAL = 2;

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Null until updateLoginInfo runs. getItemCount and getItemViewType read it directly, so data
     * must be set before the list lays out.
     */
    private List<String> prizeList;
    private List<String> receiveList;

    public ContinueLoginAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * prizeList and receiveList are used by index together; a day past the end of receiveList
     * has status "0". loginInfo must not be null.
     */
    public void updateLoginInfo(ContinueLoginInfo loginInfo) {
        prizeList = loginInfo.prize_list;
        receiveList = loginInfo.receive_list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants.
        RecyclerView.ViewHolder vh = null;
        View view;

        if (viewType == TYPE_NORMAL) {
            view = inflater.inflate(R.layout.layout_continue_normal, parent, false);
            vh = new NormalViewHolder(view);
        } else if (viewType == TYPE_LARGE) {
            view = inflater.inflate(R.layout.layout_continue_large, parent, false);
            vh = new LargeViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalViewHolder) {
            NormalViewHolder nh = (NormalViewHolder) holder;
            String diamond = prizeList.get(position);
            nh.diamondText.setText(diamond);
            // Day labels are 1-based: position 0 reads 第1天 and position 6 reads 第7天.
            nh.dayText.setText("第" + (position + 1) + "天");

            // Example: with receiveList ["1", "2"] and seven prizes, positions 0 and 1 get "1" and
            // "2", and positions 2 to 6 fall back to "0".
            String currentStatus = position < receiveList.size() ? receiveList.get(position) : "0";

            // Restore the inflated state first, so a recycled holder keeps nothing from an earlier
            // position.
            if (nh.hintAnim != null) {
                nh.hintAnim.cancel();
                nh.hintAnim = null;
            }
            nh.rewardIcon.setVisibility(nh.defaultRewardVisibility);
            nh.hintIcon.setVisibility(nh.defaultHintVisibility);
            nh.background.setBackgroundDrawable(nh.defaultBackground);

            if ("1".equals(currentStatus)) {
                nh.rewardIcon.setVisibility(View.VISIBLE);
            }

            if ("2".equals(currentStatus)) {
                nh.hintIcon.setVisibility(View.VISIBLE);
                // One full turn every 8000 ms at constant speed, repeated until a rebind cancels
                // it.
                ObjectAnimator anim = ObjectAnimator.ofFloat(nh.hintIcon, "rotation", 0.0f, 360.0f);
                anim.setDuration(8000);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.start();
                nh.hintAnim = anim;
                nh.background.setBackgroundResource(R.drawable.bg_continue_login_itme_hint);
            }

            // Status "0" and any unrecognised status keep the defaults restored above.
            if ("0".equals(currentStatus)) {
                // do nothing....
            }

        }

        if (holder instanceof LargeViewHolder) {
            LargeViewHolder lh = (LargeViewHolder) holder;
            // Large cells get no prize text, only the day number, e.g. 第7天 for the last of seven
            // prizes.
            lh.dayText.setText("第" + (position + 1) + "天");
        }
    }

    @Override
    public int getItemCount() {
        return prizeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last prize gets the large layout. With a single prize, position 0 is both first and
        // last, so it is large.
        if (position == prizeList.size() - 1) {
            return TYPE_LARGE;
        }
        return TYPE_NORMAL;
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {

        public ImageView rewardIcon;
        public ImageView background;
        public ImageView hintIcon;
        public TextView dayText;
        public TextView diamondText;
        private ObjectAnimator hintAnim;
        /**
         * Captured from the freshly inflated views so onBindViewHolder can undo status changes
         * left by a previous binding.
         */
        private final int defaultRewardVisibility;
        private final int defaultHintVisibility;
        private final Drawable defaultBackground;

        public NormalViewHolder(View itemView) {
            super(itemView);
            rewardIcon = (ImageView) itemView.findViewById(R.id.iv_get);
            background = (ImageView) itemView.findViewById(R.id.iv_item_bg);
            hintIcon = (ImageView) itemView.findViewById(R.id.iv_item_hint);
            dayText = (TextView) itemView.findViewById(R.id.tv_login_day);
            diamondText = (TextView) itemView.findViewById(R.id.tv_diamond);
            defaultRewardVisibility = rewardIcon.getVisibility();
            defaultHintVisibility = hintIcon.getVisibility();
            defaultBackground = background.getBackground();
        }
    }

    class LargeViewHolder extends RecyclerView.ViewHolder {

        public ImageView background;
        public TextView dayText;

        public LargeViewHolder(View itemView) {
            super(itemView);

            background = (ImageView) itemView.findViewById(R.id.iv_item_bg);
            dayText = (TextView) itemView.findViewById(R.id.tv_login_day);
        }
    }
}
