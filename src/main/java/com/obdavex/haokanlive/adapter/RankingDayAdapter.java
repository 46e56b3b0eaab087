/*
 * Shows a daily ranking as one header row followed by plain rows. The header shows the current
 * user's own rank and amount, when setUser supplied one, and the top three entries. Each plain row
 * shows one entry from the fourth onward. Adapter positions map onto the days list with an offset
 * of two, and getItemCount is computed to match. Tapping a header avatar opens UserDetailsActivity
 * through UserClickListener. Tapping a plain row goes to OnRankingClickListener with the entry
 * tagged on the row.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.RankingDayInfo;
import com.obdavex.haokanlive.model.RankingUser;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingDayAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<RankingDayInfo> days = new ArrayList<>();
    /**
     * Text put in front of every formatted ticket or diamond figure in both the header and the
     * plain rows.
     */
    private String prefix; //前缀

    /**
     * Handles taps on the header entries. It reads the RankingDayInfo from the view's tag, copies
     * only uid and a normalised auth into a UserSimpleInfo, and starts UserDetailsActivity with it
     * under the "User_Detail" extra.
     */
    class UserClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            RankingDayInfo dayInfo = (RankingDayInfo) view.getTag();
            UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
            // A tagged item with a null auth is treated as "0".
            if ("1".equals(dayInfo.auth)) {
                userSimpleInfo.auth = "1";
            } else {
                userSimpleInfo.auth = "0";
            }
            userSimpleInfo.uid = dayInfo.uid;
            // Uses the adapter's stored context, so the activity is started from whatever context
            // built the adapter.
            Intent intent = new Intent(context,UserDetailsActivity.class);
            intent.putExtra("User_Detail",userSimpleInfo);
            context.startActivity(intent);
        }
    }

    private LayoutInflater inflater;
    private Context context;
    private OnRankingClickListener listener;
    /**
     * Ranking data for the current user; when null the "my ranking" part of the header is left as
     * inflated.
     */
    private RankingUser user;

    public RankingDayAdapter(Context context, List<RankingDayInfo> days, String prefix) {
        this.prefix = prefix;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.days.clear();
        if (days != null) {
            this.days.addAll(days);
        }
    }


    public void updateData(List<RankingDayInfo> items, boolean isClear) {
        if (isClear) {
            this.days.clear();
        }
        if (items != null) {
            this.days.addAll(items);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header (type 0); every other position is a plain row (type 1).
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder rankingViewHolder;
        if (viewType == 0) {
            View head = inflater.inflate(R.layout.layout_ranking_day_head, parent, false);
            rankingViewHolder = new RankingHeadViewHolder(head);
        } else {
            View body = inflater.inflate(R.layout.layout_ranking_day_body, parent, false);
            // The click listener is attached once when the row is inflated; the entry it reports
            // comes from the tag set at each bind.
            body.setOnClickListener(this);
            rankingViewHolder = new RankingItemViewHolder(body);
        }
        return rankingViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RankingHeadViewHolder) {

            RankingHeadViewHolder headViewHolder = (RankingHeadViewHolder) holder;

            if (user != null) {
                headViewHolder.myAvatar.setImageURI(user.avatar);

                // If both amounts are positive, the diamond line below runs second and its text is
                // the one shown.
                if (user.ticket > 0) {
                    headViewHolder.myTicketText.setText(prefix + AppUtils.formatNumber(user.ticket));
                }

                if (user.diamond > 0) {
                    headViewHolder.myTicketText.setText(prefix + AppUtils.formatNumber(user.diamond));
                }

                RankingDayInfo userInfo = new RankingDayInfo();//传一个实体类给每个用户头像，用跳转
                if (HkApplication.getInstance().getCurrentUser() != null){
                    userInfo.auth = HkApplication.getInstance().getCurrentUser().auth;
                }
                userInfo.uid = user.uid;
                headViewHolder.myRankingLayout.setTag(userInfo);//传给当前用户
                headViewHolder.myRankingLayout.setOnClickListener(new UserClickListener());


                // Scans the whole list for the user's uid and shows a 1-based rank, e.g. a match
                // at index 4 gives "No.5". If nothing matches, the text is left unchanged.
                for (int i = 0; i < days.size(); i++) {
                    if (days.get(i).uid.equals(user.uid)) {
                        headViewHolder.isRankingText.setText("No." + (i + 1));
                    }
                }

            }

            // The header is bound only at position 0, so position, position + 1 and position + 2
            // are list indices 0, 1 and 2. Each slot is filled only when the list is long enough
            // to have it.
            if (days.size() >= 1) {
                RankingDayInfo info = days.get(position);
                headViewHolder.no1Avatar.setImageURI(info.avatar);
                headViewHolder.no1Avatar.setImageURI(info.avatar);
                headViewHolder.no1NameText.setText(info.nickname);
                // A positive ticket count is shown; otherwise the diamond count is shown, even
                // when that is zero.
                if (info.ticket > 0) {
                    headViewHolder.no1TicketText.setText(prefix + AppUtils.formatNumber(info.ticket));
                } else {
                    headViewHolder.no1TicketText.setText(prefix + AppUtils.formatNumber(info.diamond));
                }
                //给每个用户头像设置一个onClick
                headViewHolder.no1Layout.setTag(info);
                headViewHolder.no1Layout.setOnClickListener(new UserClickListener());
            }

            if (days.size() >= 2) {
                RankingDayInfo info = days.get(position + 1);
                headViewHolder.no2Avatar.setImageURI(info.avatar);
                headViewHolder.no2Avatar.setImageURI(info.avatar);
                headViewHolder.no2NameText.setText(info.nickname);
                if (info.ticket > 0) {
                    headViewHolder.no2TicketText.setText(prefix + AppUtils.formatNumber(info.ticket));
                } else {
                    headViewHolder.no2TicketText.setText(prefix + AppUtils.formatNumber(info.diamond));
                }
                //给每个用户头像设置一个onClick
                headViewHolder.no2Layout.setTag(info);
                headViewHolder.no2Layout.setOnClickListener(new UserClickListener());
            }
            if (days.size() >= 3) {
                RankingDayInfo info = days.get(position + 2);
                headViewHolder.no3Avatar.setImageURI(info.avatar);
                headViewHolder.no3Avatar.setImageURI(info.avatar);
                headViewHolder.no3NameText.setText(info.nickname);
                if (info.ticket > 0) {
                    headViewHolder.no3TicketText.setText(prefix + AppUtils.formatNumber(info.ticket));
                } else {
                    headViewHolder.no3TicketText.setText(prefix + AppUtils.formatNumber(info.diamond));
                }
                //给每个用户头像设置一个onClick
                headViewHolder.no3Layout.setTag(info);
                headViewHolder.no3Layout.setOnClickListener(new UserClickListener());
            }
        }

        if (holder instanceof RankingItemViewHolder) {
            RankingItemViewHolder bodyViewHolder = (RankingItemViewHolder) holder;

            //如果有NO4及以后的排名,就显示数据

            if (days.size() > position + 2) {
                RankingDayInfo info = days.get(position + 2);
                // The stored value is the adapter position, not the list index, so a tap on the
                // first plain row reports 1.
                info.position = position;
                bodyViewHolder.itemView.setTag(info);
                bodyViewHolder.avatar.setImageURI(ApiClient.avatarUrl(info.avatar));
                bodyViewHolder.nameText.setText(info.nickname);
                bodyViewHolder.positionText.setText("NO." + (position + 3));
                bodyViewHolder.ticketsText.setText(prefix + AppUtils.formatNumber(info.ticket > 0 ? info.ticket : info.diamond));
            }

        }

    }

    @Override
    public int getItemCount() {

        // Returns 0 for an empty list and 1 (header only) for up to three entries. Beyond that the
        // three leaders share one row, so 6 entries give 1 + 3 = 4 = 6 - 2 rows.
        if (days == null || days.size() == 0) {
            return 0;

        } else if (days.size() <= 3) {
            return 1;//只显示头布局
        } else if (days.size() > 3) {
            return days.size() - 2;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only the RelativeLayout row roots registered in onCreateViewHolder are handled, and
        // their tag is the bound RankingDayInfo.
        if (v instanceof RelativeLayout) {//底部的排名
            if (listener != null) {
                RankingDayInfo info = (RankingDayInfo) tag;
                listener.onRankingClick(v, info.position, info);
            }
        }

    }


    private class RankingHeadViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout myRankingLayout;
        RelativeLayout no1Layout;
        RelativeLayout no2Layout;
        RelativeLayout no3Layout;

        SimpleDraweeView myAvatar;
        TextView isRankingText;
        TextView myTicketText;

        SimpleDraweeView no1Avatar;
        TextView no1NameText;
        TextView no1TicketText;

        SimpleDraweeView no2Avatar;
        TextView no2NameText;
        TextView no2TicketText;

        SimpleDraweeView no3Avatar;
        TextView no3NameText;
        TextView no3TicketText;

        public RankingHeadViewHolder(View itemView) {
            super(itemView);

            myRankingLayout = (RelativeLayout) itemView.findViewById(R.id.rl_my_ranking);
            no1Layout = (RelativeLayout) itemView.findViewById(R.id.rl_no1_ranking);
            no2Layout = (RelativeLayout) itemView.findViewById(R.id.rl_no2_ranking);
            no3Layout = (RelativeLayout) itemView.findViewById(R.id.rl_no3_ranking);

            myAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_my_protrait);
            isRankingText = (TextView) itemView.findViewById(R.id.tv_is_ranking);
            myTicketText = (TextView) itemView.findViewById(R.id.tv_my_ticket);

            no1Avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_no1_portrait);
            no1NameText = (TextView) itemView.findViewById(R.id.tv_no1_name);
            no1TicketText = (TextView) itemView.findViewById(R.id.tv_no1_ticket);

            no2Avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_no2_portrait);
            no2NameText = (TextView) itemView.findViewById(R.id.tv_no2_name);
            no2TicketText = (TextView) itemView.findViewById(R.id.tv_no2_ticket);

            no3Avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_no3_portrait);
            no3NameText = (TextView) itemView.findViewById(R.id.tv_no3_name);
            no3TicketText = (TextView) itemView.findViewById(R.id.tv_no3_ticket);
        }
    }


    private class RankingItemViewHolder extends RecyclerView.ViewHolder {


        TextView positionText;
        SimpleDraweeView avatar;
        TextView nameText;

        TextView ticketsText;

        public RankingItemViewHolder(View itemView) {
            super(itemView);
            positionText = (TextView) itemView.findViewById(R.id.tv_ranking_position);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_ranking_protrait);
            nameText = (TextView) itemView.findViewById(R.id.tv_ranking_name);

            ticketsText = (TextView) itemView.findViewById(R.id.tv_ranking_tickets);
        }
    }

    /**
     * Does not trigger a refresh; the header shows the new user the next time it is bound.
     */
    public void setUser(RankingUser user) {
        this.user = user;
    }

    public void setOnRankingClickListener(OnRankingClickListener listener) {
        this.listener = listener;
    }

    public interface OnRankingClickListener {
        void onRankingClick(View v, int position, RankingDayInfo info);
    }
}
