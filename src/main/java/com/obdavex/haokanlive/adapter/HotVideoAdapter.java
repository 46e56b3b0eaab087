/*
 * Lists live rooms on the home hot feed in a RecyclerView. Each HotVideo row shows cover, anchor
 * avatar, name, city, viewer count, status, count type and room title. The list starts as a copy
 * of the constructor's list and is then replaced or extended through replaceVideos. Taps on the
 * row and on the avatar both come into onClick, which tells them apart by view class. Links in the
 * title come in through onLinkClick. All three are passed to the HotVideoClickListener once one is
 * set.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.superlink.LinkClickableSpan;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页热门
 */
public class HotVideoAdapter extends RecyclerView.Adapter implements View.OnClickListener, LinkClickableSpan.OnLinkClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<HotVideo> videos = new ArrayList<>();
    private HotVideoClickListener clickListener;

    /**
     * Elements are copied into the adapter's own list, so later changes to videoList do not reach
     * the adapter.
     */
    public HotVideoAdapter(Context context, List videoList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        videos.clear();
        if (videoList != null) {
            videos.addAll(videoList);
        }
    }

    /**
     * 重新添加直播间列表信息
     */
    public void replaceVideos(List newVideos, boolean isFirst) {
        if (isFirst) {
            videos.clear();
        }
        if (newVideos != null) {
            videos.addAll(newVideos);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        View view = inflater.inflate(R.layout.listitem_live_home_hot, viewGroup, false);
        // The row listener is set once per created view, while the avatar listener is set again on
        // every bind.
        view.setOnClickListener(this);
        holder = new HotVideoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HotVideo video = videos.get(i);
        HotVideoViewHolder holder = (HotVideoViewHolder) viewHolder;
        holder.previewImage.setImageURI(ApiClient.coverUrl(video.cover_url));
        holder.nameText.setText(video.nickname);
        holder.locationText.setText(video.city);
        holder.onlineCountText.setText(video.current_viewer);
        holder.avatarView.setImageURI(ApiClient.avatarUrl(video.avatar));
        holder.statusText.setText(AppUtils.getRoomStatusText(context, video.type));
        holder.typeText.setText(AppUtils.getCountTypeText(context, video.type));
        // Only a title that is exactly "" hides the title view; a null title leaves it visible.
        if ("".equals(video.title)) {
            holder.roomNameText.setVisibility(View.GONE);
        } else {
            holder.roomNameText.setVisibility(View.VISIBLE);
        }
        // The filtered title is set whether or not the view was hidden, so the text is current
        // whenever the view shows again.
        String titleFilter = AppUtils.filterTitle(video.title);
        holder.roomNameText.setText(titleFilter);
        holder.roomNameText.setSuperLinkClickListener(this);
        // The bind-time position is stored on the model, so the click handlers can report it
        // straight from the tag.
        video.position = i;
        // The row and the avatar carry the same HotVideo tag, so onClick must use the view's class
        // to tell which one was tapped.
        holder.itemView.setTag(video);
        holder.avatarView.setTag(video);
        holder.avatarView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A tagged view counts as a room tap only when it is a LinearLayout, and as an avatar tap
        // only when it is a SimpleDraweeView. Any other view, a missing tag or a missing listener
        // is ignored.
        if (tag instanceof HotVideo && v instanceof LinearLayout && clickListener != null) {
            HotVideo video = (HotVideo) tag;
            clickListener.onRoomClick(v, video.position, video);
        } else if (tag instanceof HotVideo && v instanceof SimpleDraweeView && clickListener != null) {
            HotVideo video = (HotVideo) tag;
            clickListener.onAvatarClick(v, video.position, video);
        }
    }

    @Override
    public void onLinkClick(View view, String url) {
        if (clickListener != null) {
            clickListener.onLinkClick(view, url);
        }
    }

    private class HotVideoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameText, locationText, onlineCountText, typeText, statusText;
        public SimpleDraweeView previewImage;
        public SuperLinkTextView roomNameText;

        public HotVideoViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_anchor_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_anchor_name);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            onlineCountText = (TextView) itemView.findViewById(R.id.tv_online_count);
            typeText = (TextView) itemView.findViewById(R.id.tv_count_type);
            previewImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_room_preview);
            statusText = (TextView) itemView.findViewById(R.id.tv_room_status);
            roomNameText = (SuperLinkTextView) itemView.findViewById(R.id.sltv_room_name);
        }
    }

    public void setClickListener(HotVideoClickListener listener) {
        this.clickListener = listener;
    }

    public static interface HotVideoClickListener {
        /**
         * 点击item的监听事件
         */
        public void onRoomClick(View view, int position, HotVideo video);

        /**
         * 点击超链接的文字监听事件
         */
        public void onLinkClick(View view, String link);

        /**
         * 点击头像的事件
         */
        public void onAvatarClick(View view, int position, HotVideo video);
    }

}
