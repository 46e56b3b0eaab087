/*
 * Shows a user ranking in a RecyclerView, with each user's avatar, a level or manager icon, and a
 * badge for the top three places. The adapter holds the caller's list by reference rather than
 * copying it, and updateRanks swaps in a new list reference. A null list is ignored both in the
 * constructor and in updateRanks. Row taps reach onClick through the row's tag and go to the
 * RankClickListener when one is set.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UserRankAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Public and possibly the same list object the caller passed in. Outside changes to it show on
     * screen only after a notify call.
     */
    public List<UserRank> ranks = new ArrayList<>();

    protected RankClickListener clickListener;

    public UserRankAdapter(Context context, List<UserRank> ranks){
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (ranks != null){
            this.ranks = ranks;
        }
    }

    /**
     * A null list keeps the current one and skips the refresh.
     */
    public void updateRanks(List<UserRank> users){
        if (users != null) {
            this.ranks = users;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.list_item_gift_contributor, viewGroup, false);
        view.setOnClickListener(this);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof RankViewHolder){
            UserRank rank = ranks.get(i);
            RankViewHolder holder = (RankViewHolder) viewHolder;
            holder.avatarView.setImageURI(ApiClient.avatarUrl(rank.avatar));
            // Role 2 shows the manager icon; any other role shows a level icon built from the
            // parsed level.
            if (rank.role == 2) {
                holder.levelView.setImageResource(R.drawable.ic_live_manager);
            } else {
                holder.levelView.setImageURI(AppUtils.getLevelIconUri(context, AppUtils.parseLevel(rank.level)));
            }
            // The bind-time position is kept on the model so onClick can pass it along.
            rank.position = i;
            holder.itemView.setTag(rank);

            // Visibility is reset on every bind because a recycled holder may have been hidden
            // while it showed a lower rank.
            holder.rankBadge.setVisibility(View.VISIBLE);
            // Positions 0 to 2 get the three rank badges. From position 3 on, the badge is
            // INVISIBLE rather than GONE, so it still takes its space in the layout.
            if (i == 0) {
                holder.rankBadge.setImageResource(R.drawable.live_room_rank_1);
            } else if (i == 1) {
                holder.rankBadge.setImageResource(R.drawable.live_room_rank_2);
            } else if (i == 2) {
                holder.rankBadge.setImageResource(R.drawable.live_room_rank_3);
            } else {
                holder.rankBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }

    @Override
    public void onClick(View view) {
        // Views without a UserRank tag, or taps while no listener is set, are ignored.
        Object obj = view.getTag();
        if (obj != null && obj instanceof UserRank){
            UserRank user = (UserRank) obj;
            if(clickListener != null){
                clickListener.onRankClick(view, user, user.position);
            }
        }
    }

    class RankViewHolder extends RecyclerView.ViewHolder{

        public SimpleDraweeView avatarView, levelView;
        public ImageView rankBadge;

        public RankViewHolder(View view) {
            super(view);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
            levelView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_level);
            rankBadge = (ImageView) view.findViewById(R.id.iv_rank_bg);
        }
    }

    public void setClickListener(RankClickListener clickListener){
        this.clickListener = clickListener;
    }

    public static interface RankClickListener{
        public void onRankClick(View view, UserRank rank, int position);
    }
}
