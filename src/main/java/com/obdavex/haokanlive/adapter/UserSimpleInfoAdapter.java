/*
 * Lists UserSimpleInfo entries in a RecyclerView with avatar, nickname, gender icon, age, a level
 * badge and a follow button. Each row and its follow button share this adapter as click handler.
 * Binding tags both views with the user and stores the row position on the user, and onClick tells
 * row taps from follow taps by the clicked view's class. Several fields arrive as strings and are
 * parsed while binding, so bad values throw there. Rows are the adapter's own copy, filled by the
 * constructor and replaceData and emptied by clear.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserSimpleInfoAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private List<UserSimpleInfo> users = new ArrayList<>();
    private OnUserSimpleInfoClickListener listener;

    public UserSimpleInfoAdapter(Context context, List<UserSimpleInfo> users) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
    }

    /**
     * isReplace true clears first; false appends. A null list adds nothing but still refreshes.
     */
    public void replaceData(List<UserSimpleInfo> users, boolean isReplace) {
        if (isReplace) {
            this.users.clear();
        }

        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the rows and redraws; same effect as replaceData(null, true).
     */
    public void clear() {
        if (users != null) {
            users.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_user_simple_info, parent, false);
        // Row taps go through this adapter from creation; the follow button is wired in
        // onBindViewHolder instead.
        view.setOnClickListener(this);
        return new UserSimpleInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserSimpleInfo user = getItem(position);
        UserSimpleInfoViewHolder userSimpleInfoViewHolder = (UserSimpleInfoViewHolder) holder;

        // The stored avatar value is turned into a loadable URL by ApiClient.avatarUrl before it
        // is set.
        userSimpleInfoViewHolder.avatarView.setImageURI(ApiClient.avatarUrl(user.avatar));
        userSimpleInfoViewHolder.nameView.setText(user.nickname);
        userSimpleInfoViewHolder.genderView.setImageResource(AppUtils.getGenderIcon(user.sex));

        // user.age holds a timestamp, not an age: its year is taken and subtracted from the
        // current year. For example, a timestamp in 1995 read in 2024 shows 29. An empty or null
        // value leaves the age blank; any other non-numeric value throws NumberFormatException.
        if (user.age != null && !user.age.isEmpty()) {
            String year = AppUtils.formatTime("yyyy", Long.parseLong(user.age));
            int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
            userSimpleInfoViewHolder.ageView.setText("" + age);
        } else {
            userSimpleInfoViewHolder.ageView.setText("");
        }

        // level must be a decimal integer string. The first band it fits picks the badge: 15 gets
        // bg_level_10_20, 45 gets bg_level_40_60, and anything above 60 gets bg_level_60_80; zero
        // and negatives fall into the first band. The number itself is shown in every case.
        int level = Integer.parseInt(user.level);
        if (level <= 10) {
            userSimpleInfoViewHolder.levelView.setBackgroundResource(R.drawable.bg_level_1_10);
            userSimpleInfoViewHolder.levelView.setText(level + "");
        } else if (level <= 20) {
            userSimpleInfoViewHolder.levelView.setBackgroundResource(R.drawable.bg_level_10_20);
            userSimpleInfoViewHolder.levelView.setText(level + "");
        } else if (level <= 40) {
            userSimpleInfoViewHolder.levelView.setBackgroundResource(R.drawable.bg_level_20_40);
            userSimpleInfoViewHolder.levelView.setText(level + "");
        } else if (level <= 60) {
            userSimpleInfoViewHolder.levelView.setBackgroundResource(R.drawable.bg_level_40_60);
            userSimpleInfoViewHolder.levelView.setText(level + "");
        } else {
            userSimpleInfoViewHolder.levelView.setBackgroundResource(R.drawable.bg_level_60_80);
            userSimpleInfoViewHolder.levelView.setText(level + "");
        }

        // 0 shows ic_follow and 1 shows ic_followed; any other number leaves the image from the
        // layout or from the row's previous bind.
        int isFollow = Integer.parseInt(user.is_follow);
        if (isFollow == 0)
            userSimpleInfoViewHolder.followView.setImageResource(R.drawable.ic_follow);
        else if (isFollow == 1)
            userSimpleInfoViewHolder.followView.setImageResource(R.drawable.ic_followed);
        // Wired on each bind, with the user in the tag, so onClick knows which user's follow
        // button was pressed.
        userSimpleInfoViewHolder.followView.setOnClickListener(this);
        userSimpleInfoViewHolder.followView.setTag(user);
        // This stored position is what both listener callbacks receive; it is refreshed on every
        // bind.
        user.position = position;

        userSimpleInfoViewHolder.itemView.setTag(user);
    }

    private UserSimpleInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A LinearLayout with a user tag counts as a row tap, so the row's root view must be a
        // LinearLayout for row taps to be reported.
        if (((v instanceof LinearLayout) && tag instanceof UserSimpleInfo) && listener != null) {
            UserSimpleInfo user = (UserSimpleInfo) tag;
            listener.onItemClick(context, v, user.position, user);
        }

        // An ImageView with a user tag counts as a follow tap; the two checks cannot both match
        // one view.
        if ((v instanceof ImageView) && tag instanceof UserSimpleInfo) {
            if (listener != null) {
                UserSimpleInfo user = (UserSimpleInfo) tag;
                listener.onFollowClick(v, user.position, user);
            }
        }
    }

    public void setListener(OnUserSimpleInfoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for a row tap, which also receives the adapter's Context, and for a tap on the
     * follow button.
     */
    public interface OnUserSimpleInfoClickListener {
        void onItemClick(Context context, View view, int position, UserSimpleInfo user);

        void onFollowClick(View view, int position, UserSimpleInfo user);
    }

    /**
     * Looks up each row's views once per inflated layout so each bind only sets their content.
     */
    class UserSimpleInfoViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public ImageView genderView;
        public TextView ageView;

        public TextView levelView;
        public ImageView priorityView;

        public ImageView followView;

        public UserSimpleInfoViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_simple_info_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_simple_info_name);
            genderView = (ImageView) itemView.findViewById(R.id.iv_user_simple_info_gender);
            ageView = (TextView) itemView.findViewById(R.id.tv_user_simple_age);

            levelView = (TextView) itemView.findViewById(R.id.tv_user_simple_info_level);
            priorityView = (ImageView) itemView.findViewById(R.id.iv_user_simple_info_priority);

            followView = (ImageView) itemView.findViewById(R.id.iv_user_simple_info_follow);
        }
    }
}
