/*
 * Lists AnchorVideo items in a RecyclerView with each one's title, a yyyy-MM-dd date built from
 * its time field, and its viewer count. Each row view gets this adapter as its click and
 * long-click handler when it is created. Binding stores the video in the view's tag and writes the
 * row position into the video; the handlers read both back to tell the matching listener which
 * item was hit. Rows are a copy of the lists passed to the constructor and replaceData.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.AnchorVideo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class AnchorVideoAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Public, so callers can read or edit the rows directly; edits made that way need a notify
     * call to show.
     */
    public List<AnchorVideo> videos = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private OnAnchorVideoClickListener listener;
    private OnAnchorVideoLongClickListener longClickListener;

    public AnchorVideoAdapter(Context context, List<AnchorVideo> videos) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
    }

    /**
     * isReplace true clears first; false appends. A null list adds nothing but the list is still
     * redrawn.
     */
    public void replaceData(List<AnchorVideo> videos, boolean isReplace) {
        if (isReplace) {
            this.videos.clear();
        }
        if (videos != null) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_anchor_video, parent, false);
        // One shared handler serves every row: onClick and onLongClick recover the item from the
        // tag set in onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new AnchorVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnchorVideo video = videos.get(position);
        AnchorVideoViewHolder videoViewHolder = (AnchorVideoViewHolder) holder;
        videoViewHolder.titleView.setText(video.title);
        // time and total_viewer must be decimal integer strings; Integer.parseInt throws
        // NumberFormatException on null, empty or non-numeric text, which aborts the bind.
        int time = Integer.parseInt(video.time);
        videoViewHolder.dateView.setText(AppUtils.formatTime("yyyy-MM-dd", time));
        int watchedNumber = Integer.parseInt(video.total_viewer);
        // The raw string is shown, so the count appears exactly as it arrived.
        videoViewHolder.watchedView.setText(video.total_viewer);
        // The position written into the model is what the listeners receive; it is rewritten on
        // every bind, so after a full refresh it matches the current layout.
        video.position = holder.getAdapterPosition();
        videoViewHolder.itemView.setTag(video);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onClick(View v) {
        // Views without an AnchorVideo tag are ignored, as is a click with no listener set.
        Object tag = v.getTag();
        if (tag instanceof AnchorVideo) {
            if (listener != null) {
                AnchorVideo anchorVideo = (AnchorVideo) tag;
                listener.onItemClick(v, anchorVideo.position, anchorVideo);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof AnchorVideo) {
            if (longClickListener != null) {
                AnchorVideo anchorVideo = (AnchorVideo) tag;
                longClickListener.onItemLongClick(v, anchorVideo.position, anchorVideo);
            }
        }
        // Returns true whether or not a listener exists, so a long press never also triggers
        // onClick.
        return true;
    }

    public void setOnItemClickListener(OnAnchorVideoClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnAnchorVideoLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface OnAnchorVideoClickListener {
        void onItemClick(View v, int position, AnchorVideo video);
    }

    public interface OnAnchorVideoLongClickListener {
        void onItemLongClick(View v, int position, AnchorVideo video);
    }

    class AnchorVideoViewHolder extends RecyclerView.ViewHolder {

        public TextViewWithFont titleView;
        public TextViewWithFont dateView;
        public TextViewWithFont watchedView;

        public AnchorVideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextViewWithFont) itemView.findViewById(R.id.tv_anchor_title);
            dateView = (TextViewWithFont) itemView.findViewById(R.id.tv_anchor_date);
            watchedView = (TextViewWithFont) itemView.findViewById(R.id.tv_watched_number);
        }
    }

    public void removeAt(int position) {
        // Only positions below the current size are removed and refreshed; larger ones are ignored
        // with no redraw.
        if (videos != null && videos.size() > position) {
            videos.remove(position);
            notifyDataSetChanged();
        }
    }
}
