/*
 * Shows TopicInfo items in a RecyclerView as a title and living_count per row. The one adapter
 * instance is the click handler for every row view: binding puts the TopicInfo into the row's tag,
 * and onClick passes that tag to the registered listener. Rows are kept in the adapter's own list,
 * filled by the constructor and replaceData.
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

public class SimpleTopicAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private List<TopicInfo> topics = new ArrayList<>();
    private OnSimpleTopicClickListener listener;

    public SimpleTopicAdapter(Context context, List<TopicInfo> topics) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_topic_info, parent, false);
        // The same handler serves every row; it tells rows apart by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new SimpleTopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicInfo topic = getItem(position);
        SimpleTopicViewHolder topicViewHolder = (SimpleTopicViewHolder) holder;
        // The tag is reset on every bind because recycled row views would otherwise still carry
        // the topic they showed before.
        topicViewHolder.itemView.setTag(topic);
        topicViewHolder.titleView.setText(topic.topic);
        topicViewHolder.countView.setText(topic.living_count);
    }

    /**
     * Public lookup by position; ArrayList.get throws IndexOutOfBoundsException outside 0..size-1.
     */
    public TopicInfo getItem(int index) {
        return topics.get(index);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is cast without a check, so any view reaching this handler must carry a
        // TopicInfo tag or none.
        TopicInfo topic = (TopicInfo) v.getTag();
        if (listener != null)
            listener.onItemClick(topic);
    }

    public void setListener(OnSimpleTopicClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a row tap, receiving the topic bound to that row.
     */
    public interface OnSimpleTopicClickListener {
        void onItemClick(TopicInfo topic);
    }

    private class SimpleTopicViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;

        public SimpleTopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_topic);
            countView = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
