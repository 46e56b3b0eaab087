/*
 * Shows TopicInfo items in a RecyclerView as a title and living_count per row and reports taps to
 * a listener together with the adapter's Context. Binding stores each topic in its row's tag, and
 * the single click handler, shared by all rows, reads it back. Rows live in the adapter's own
 * list, filled by the constructor and replaceData and emptied by clear.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<TopicInfo> topics = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private OnTopicClickListener listener;

    public TopicAdapter(Context context, List<TopicInfo> topics) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.topics.clear();
        if (topics != null) {
            this.topics.addAll(topics);
        }
    }

    /**
     * isReplace true clears first; false appends. A null list adds nothing but still refreshes.
     */
    public void replaceData(List<TopicInfo> topics, boolean isReplace) {
        if (isReplace) {
            this.topics.clear();
        }
        if (topics != null) {
            this.topics.addAll(topics);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the rows and redraws; same effect as replaceData(null, true).
     */
    public void clear() {
        if (topics != null) {
            topics.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_topic_info, parent, false);
        view.setOnClickListener(this);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicInfo topic = getItem(position);
        TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
        // Reset on every bind so recycled rows never report the topic they showed before.
        topicViewHolder.itemView.setTag(topic);
        topicViewHolder.titleView.setText(topic.topic);
        topicViewHolder.countView.setText(topic.living_count);
    }

    private TopicInfo getItem(int position) {
        return topics.get(position);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is cast without a check, so only views tagged with a TopicInfo, or untagged, may
        // use this handler.
        TopicInfo topic = (TopicInfo) v.getTag();
        if (listener != null) {
            // Passes the Context given to the constructor, so the listener gets it without holding
            // its own.
            listener.onItemClick(context, topic);
        }
    }

    public void setListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    public interface OnTopicClickListener {
        void onItemClick(Context context, TopicInfo item);
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_topic);
            countView = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
