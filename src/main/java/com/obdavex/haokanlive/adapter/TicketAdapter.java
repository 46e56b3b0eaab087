/*
 * Shows ticket contributors as a ranked RecyclerView list. Ranks one, two and three each have
 * their own layout, and every later rank shares one layout with a "TOP n" badge. getItemViewType
 * maps a position to one of four type codes, and onCreateViewHolder picks the layout and holder
 * class from that code. onBindViewHolder fills whichever holder it receives with avatar, name,
 * gender icon, level badge and ticket count. It also tags the row with its contributor, so onClick
 * can pass that contributor to the TicketClickListener.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.TicketContributor;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<TicketContributor> contributors = new ArrayList<>();
    private TicketClickListener clickListener;

    /**
     * View type codes; RecyclerView needs only that they differ from one another.
     */
    private int firstType = 1, secondType = 2, thirdType = 3, otherType = 4;

    /**
     * Elements are copied into the adapter's own list; a null list leaves it empty.
     */
    public TicketAdapter(Context context, List<TicketContributor> contributorList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        contributors.clear();
        if (contributorList != null) {
            contributors.addAll(contributorList);
        }
    }

    /**
     * 加入新的观众列表
     */
    public void replaceContributors(List newContributors, boolean isFirst) {
        if (isFirst) {
            contributors.clear();
        }
        if (newContributors != null) {
            contributors.addAll(newContributors);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        View view;
        // The three top types share TicketViewHolder and differ only in layout. Any other code
        // falls through to the shared layout and OtherTicketViewHolder.
        if (i == firstType) {
            view = inflater.inflate(R.layout.layout_ticket_first, viewGroup, false);
            view.setOnClickListener(this);
            holder = new TicketViewHolder(view);
        } else if (i == secondType) {
            view = inflater.inflate(R.layout.layout_ticket_second, viewGroup, false);
            view.setOnClickListener(this);
            holder = new TicketViewHolder(view);
        } else if (i == thirdType) {
            view = inflater.inflate(R.layout.layout_ticket_third, viewGroup, false);
            view.setOnClickListener(this);
            holder = new TicketViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.layout_ticket_other, viewGroup, false);
            view.setOnClickListener(this);
            holder = new OtherTicketViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The two holder classes are unrelated types, so each needs its own branch, even though
        // both do the same work apart from the badge.
        if (viewHolder instanceof TicketViewHolder) {
            TicketViewHolder holder = (TicketViewHolder) viewHolder;
            TicketContributor contributor = contributors.get(i);
            holder.avatarView.setImageURI(ApiClient.avatarUrl(contributor.avatar));
            holder.nameText.setText(contributor.nickname);
            holder.genderIcon.setImageResource(AppUtils.getGenderIcon(contributor.sex));
            // The level arrives as a string. parseInt throws NumberFormatException on null, "" or
            // anything that is not a plain integer.
            int level = Integer.parseInt(contributor.level);
            // Upper bounds are inclusive. Levels 10 and below, including 0 and negatives, get the
            // 1_10 background; 11 to 20 get 10_20; 21 to 40 get 20_40; 41 to 60 get 40_60; and 61
            // and above all get 60_80.
            if (level <= 10) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_1_10);
                holder.levelText.setText(contributor.level);
            } else if (level <= 20) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_10_20);
                holder.levelText.setText(contributor.level);
            } else if (level <= 40) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_20_40);
                holder.levelText.setText(contributor.level);
            } else if (level <= 60) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_40_60);
                holder.levelText.setText(contributor.level);
            } else {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_60_80);
                holder.levelText.setText(contributor.level);
            }
            holder.numberText.setText(contributor.ticket);
            // The bind-time position is stored on the model, so onClick can report it from the
            // tag.
            contributor.position = i;
            holder.itemView.setTag(contributor);
        }

        if (viewHolder instanceof OtherTicketViewHolder) {
            OtherTicketViewHolder holder = (OtherTicketViewHolder) viewHolder;
            TicketContributor contributor = contributors.get(i);
            // Positions are zero-based, so position 3 shows "TOP 4".
            holder.badgeText.setText("TOP " + (i + 1));
            holder.avatarView.setImageURI(ApiClient.avatarUrl(contributor.avatar));
            holder.nameText.setText(contributor.nickname);
            holder.genderIcon.setImageResource(AppUtils.getGenderIcon(contributor.sex));
            int level = Integer.parseInt(contributor.level);
            if (level <= 10) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_1_10);
                holder.levelText.setText(contributor.level);
            } else if (level <= 20) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_10_20);
                holder.levelText.setText(contributor.level);
            } else if (level <= 40) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_20_40);
                holder.levelText.setText(contributor.level);
            } else if (level <= 60) {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_40_60);
                holder.levelText.setText(contributor.level);
            } else {
                holder.levelText.setBackgroundResource(R.drawable.bg_level_60_80);
                holder.levelText.setText(contributor.level);
            }
            holder.numberText.setText(contributor.ticket);
            contributor.position = i;
            holder.itemView.setTag(contributor);
        }
    }

    @Override
    public int getItemCount() {
        return contributors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 get the first, second and third types, and every later position
        // gets otherType. For example, position 5 maps to 4.
        return position == 0 ? this.firstType :
                position == 1 ? this.secondType :
                        position == 2 ? this.thirdType : this.otherType;
    }

    @Override
    public void onClick(View view) {
        Object obj = view.getTag();
        // The tag is checked but clickListener is not, so setClickListener must be called before
        // any row can be tapped.
        if (obj instanceof TicketContributor && obj != null) {
            TicketContributor contributor = (TicketContributor) obj;
            clickListener.onContributorClick(view, contributor.position, contributor);
        }
    }

    class TicketViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextViewWithFont nameText, numberText;
        public ImageView genderIcon;
        public TextView levelText;

        public TicketViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ticket_head);
            nameText = (TextViewWithFont) itemView.findViewById(R.id.tv_ticket_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_ticket_gender);
            levelText = (TextView) itemView.findViewById(R.id.tv_ticket_level);
            numberText = (TextViewWithFont) itemView.findViewById(R.id.tv_ticket_number);
        }
    }

    class OtherTicketViewHolder extends RecyclerView.ViewHolder {
        public TextViewWithFont badgeText, nameText, numberText;
        public SimpleDraweeView avatarView;
        public ImageView genderIcon;
        public TextView levelText;

        public OtherTicketViewHolder(View itemView) {
            super(itemView);
            badgeText = (TextViewWithFont) itemView.findViewById(R.id.tv_ticket_badge);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ticket_head);
            nameText = (TextViewWithFont) itemView.findViewById(R.id.tv_ticket_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_ticket_gender);
            levelText = (TextView) itemView.findViewById(R.id.tv_ticket_level);
            numberText = (TextViewWithFont) itemView.findViewById(R.id.tv_ticket_number);
        }
    }

    public void setClickListener(TicketClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface TicketClickListener {
        public void onContributorClick(View v, int position, TicketContributor ticket);
    }
}
