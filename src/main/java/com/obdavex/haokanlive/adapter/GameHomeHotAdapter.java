/*
 * Shows game rooms as list rows with a cover, host avatar, name, viewer count, VIP ring and level
 * badge, and routes taps to a GameHotClickListener. Each bind stores the GameCommon item as the
 * tag of both the avatar and the root layout. The shared onClick reads that tag back and picks the
 * callback by the clicked view's class. Link clicks arrive through the OnLinkClickListener
 * interface and pass straight through. The position reported to the listener is the item's own
 * position field, not the adapter position.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.RoomGameCommon;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.superlink.LinkClickableSpan.OnLinkClickListener;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;

import java.util.ArrayList;
import java.util.List;

public class GameHomeHotAdapter extends RecyclerView.Adapter implements View.OnClickListener,
    OnLinkClickListener {

    private Context context;
    private LayoutInflater inflater;
    private GameHotClickListener listener;
    private List<RoomGameCommon.GameCommon> games = new ArrayList<>();

    /**
     * Copies the initial items; a null list starts empty.
     */
    public GameHomeHotAdapter(Context context, List data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        games.clear();
        if (data != null) {
            games.addAll(data);
        }
    }

    public void updateData(List data, boolean cleanExist) {
        if (cleanExist) games.clear();
        if (data != null) {
            games.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.listitem_game_home_hot, parent, false);
        // The item view also routes to onClick, but onClick only acts on views that carry a
        // GameCommon tag and are a LinearLayout or a SimpleDraweeView.
        view.setOnClickListener(this);
        return new GameHotViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomGameCommon.GameCommon common = getItem(position);
        GameHotViewHolder viewHolder = (GameHotViewHolder) holder;
        // Both views carry the item, and onClick tells them apart by view class; the avatar gets
        // its own click listener here so its taps are delivered too.
        viewHolder.avatar.setTag(common);
        viewHolder.avatar.setOnClickListener(this);
        viewHolder.rootLayout.setTag(common);
        viewHolder.avatar.setImageURI(common.avatar);
        viewHolder.preview.setImageURI(common.cover_url);
        viewHolder.anchorName.setText(common.nickname);
        // The location line shows the fixed text 正在游戏 for every row.
        viewHolder.locationText.setText("正在游戏");
        viewHolder.onlineCountText.setText(common.current_viewer);


        // A vip value that is not a number is logged and skipped, leaving the ring image
        // unchanged.
        try {
            int anchorVip = Integer.parseInt(common.vip);
            viewHolder.vipCircle.setImageResource(AppUtils.getCircleVipIcon(anchorVip));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // An empty or null level falls back to level 0 for the badge background. E.g. level "12"
        // picks the background for 12 and shows "12".
        int levelNum = 0;
        if (!TextUtils.isEmpty(common.level))
            levelNum = Integer.parseInt(common.level);
        int background = AppUtils.getLevelBackground(levelNum);
        viewHolder.levelText.setBackgroundResource(background);
        viewHolder.levelText.setText(common.level);
        // Both are made visible on every bind so a row recycled from an admin row shows them
        // again.
        viewHolder.vipCircle.setVisibility(View.VISIBLE);
        viewHolder.levelText.setVisibility(View.VISIBLE);
        // admin 没等级与VIP表示
        if(common.uid.equals("admin")){
            viewHolder.vipCircle.setVisibility(View.GONE);
            viewHolder.levelText.setVisibility(View.GONE);
        }
    }

    @Override public long getItemId(int position) {
        // Returns the base adapter's value, NO_ID, so items have no stable ids.
        return super.getItemId(position);
    }

    @Override public int getItemCount() {
        return games.size();
    }

    public RoomGameCommon.GameCommon getItem(int position) {
        return games.get(position);
    }

    class GameHotViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout;
        public ImageView gameIcon;
        public SimpleDraweeView avatar;
        public TextView anchorName;
        public TextView locationText;
        public TextView onlineCountText;
        public TextView countTypeText;
        public SimpleDraweeView preview;
        public SuperLinkTextView roomName;
        public ImageView playingIcon;
        public TextView levelText;
        public ImageView vipCircle;

        public GameHotViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            gameIcon = (ImageView) itemView.findViewById(R.id.iv_game_identify);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_anchor_avatar);
            anchorName = (TextView) itemView.findViewById(R.id.tv_anchor_name);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            onlineCountText = (TextView) itemView.findViewById(R.id.tv_online_count);
            countTypeText = (TextView) itemView.findViewById(R.id.tv_count_type);
            preview = (SimpleDraweeView) itemView.findViewById(R.id.sdv_room_preview);
            roomName = (SuperLinkTextView) itemView.findViewById(R.id.sltv_room_name);
            playingIcon = (ImageView) itemView.findViewById(R.id.iv_playing);
            levelText = (TextView) itemView.findViewById(R.id.tv_anchor_level);
            vipCircle = (ImageView) itemView.findViewById(R.id.iv_self_circle_vip);
        }
    }

    @Override public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof RoomGameCommon.GameCommon
            && v instanceof LinearLayout) {
            if (listener != null) {
                RoomGameCommon.GameCommon common = (RoomGameCommon.GameCommon) tag;
                // common.position comes from the model, so the listener gets whatever position the
                // data carries.
                listener.onGameItemClick(v, common.position, common);
            }
        } else if (tag instanceof RoomGameCommon.GameCommon
            && v instanceof SimpleDraweeView) {
            if (listener != null) {
                RoomGameCommon.GameCommon common = (RoomGameCommon.GameCommon) tag;
                listener.onAnchorAvatarClick(v, common.position, common);
            }
        }
    }

    public interface GameHotClickListener {
        void onGameItemClick(View v, int position, RoomGameCommon.GameCommon common);

        /**
         * Fed only through this adapter's own onLinkClick.
         */
        void onLinkClick(View v, String value);

        void onAnchorAvatarClick(View v, int position, RoomGameCommon.GameCommon common);
    }

    public void setListener(GameHotClickListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards to the listener unchanged; nothing happens when no listener is set.
     */
    @Override public void onLinkClick(View v, String value) {
        if (listener != null) {
            listener.onLinkClick(v, value);
        }
    }
}
