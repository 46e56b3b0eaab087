/*
 * Shows a ranking list with each user's avatar, nickname, gender icon, ticket count and, when
 * present, a mentor avatar and mentor name. The adapter itself is the click handler for both
 * avatars. While binding it stores the row index on the RankingInfo, tags each avatar with that
 * object and gives the avatar a fixed view id. onClick then reads the tag and id back to call
 * OnRankingClickListener.onSelfAvatarClick or onTeacherAvatarClick with the index and item.
 * updateData appends to or replaces the owned list before a full refresh.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.RankingInfo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared listener serves every row; the row's data travels on the clicked view's tag instead
 * of being captured per row.
 */
public class RankingAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    private List<RankingInfo> items = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    /**
     * Read on every avatar click without a null check, so it is expected to be set before users
     * can tap.
     */
    private OnRankingClickListener listener;


    /**
     * Copies the given items into the owned list; null leaves it empty.
     */
    public RankingAdapter(Context context, List<RankingInfo> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Appends, or replaces when isClear is true, then rebinds everything.
     */
    public void updateData(List<RankingInfo> items, boolean isClear) {
        if (isClear) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_ranking_item, parent, false);
        RankingViewHolder holder = new RankingViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RankingInfo rankingInfo = items.get(position);
        // The adapter position is written into the model so onClick, which receives only the view,
        // can report which row was tapped.
        rankingInfo.position = position;
        RankingViewHolder rankingViewHolder = (RankingViewHolder) holder;
        rankingViewHolder.avatar.setImageURI(ApiClient.avatarUrl(rankingInfo.avatar));
        rankingViewHolder.nameText.setText(rankingInfo.nickname);
        rankingViewHolder.genderIcon.setImageResource(AppUtils.getGenderIcon(rankingInfo.sex));
        rankingViewHolder.loveNumberText.setText(rankingInfo.ticket);
        // Each optional mentor view is shown or hidden on every bind, so a recycled row never
        // shows the previous user's mentor.
        if (!TextUtils.isEmpty(rankingInfo.mentor_avatar)) {
            rankingViewHolder.teacherAvatar.setVisibility(View.VISIBLE);
            rankingViewHolder.teacherAvatar.setImageURI(ApiClient.avatarUrl(rankingInfo.mentor_avatar));
            rankingViewHolder.teacherAvatar.setTag(rankingInfo);
            // The view id is overwritten here so onClick can tell the mentor avatar from the self
            // avatar. The holder already holds the view reference, so the changed id does not
            // affect later binds.
            rankingViewHolder.teacherAvatar.setId(R.id.sdv_teacher);
            rankingViewHolder.teacherAvatar.setOnClickListener(this);
        } else {
            rankingViewHolder.teacherAvatar.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rankingInfo.mentor_nickname)) {
            rankingViewHolder.teacherNameText.setVisibility(View.VISIBLE);
            rankingViewHolder.teacherNameText.setText(rankingInfo.mentor_nickname);
        } else {
            rankingViewHolder.teacherNameText.setVisibility(View.GONE);
        }
        // Tag and id go on the self avatar on every bind, so the tag always points at the row's
        // current RankingInfo.
        rankingViewHolder.avatar.setTag(rankingInfo);
        rankingViewHolder.avatar.setId(R.id.sdv_self_avatar);
        rankingViewHolder.avatar.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Decides which callback to fire from the clicked view's id, which bind set to sdv_self_avatar
     * or sdv_teacher, and takes the item and its stored position from the tag.
     */
    @Override
    public void onClick(View v) {
        RankingInfo rankingInfo = (RankingInfo) v.getTag();
        int id = v.getId();
        if (id == R.id.sdv_self_avatar) {
            listener.onSelfAvatarClick(v, rankingInfo.position, rankingInfo);
        }
        if (id == R.id.sdv_teacher) {
            listener.onTeacherAvatarClick(v, rankingInfo.position, rankingInfo);
        }
    }

    public void setOnRankingClickListener(OnRankingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views once per inflated row, so binding does not repeat findViewById.
     */
    private class RankingViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public SimpleDraweeView teacherAvatar;
        public TextView teacherNameText;
        public TextViewWithFont nameText;
        public ImageView genderIcon;
        public TextViewWithFont loveNumberText;
        public TextViewWithFont scoreText;


        public RankingViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_self_avatar);
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_teacher_avatar);
            nameText = (TextViewWithFont) itemView.findViewById(R.id.tv_self_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            teacherNameText = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            loveNumberText = (TextViewWithFont) itemView.findViewById(R.id.tv_love_number);
            scoreText = (TextViewWithFont) itemView.findViewById(R.id.tv_score);
        }
    }

    public interface OnRankingClickListener {
        void onSelfAvatarClick(View v, int position, RankingInfo rankingInfo);
        void onTeacherAvatarClick(View v, int position, RankingInfo rankingInfo);
    }
}
