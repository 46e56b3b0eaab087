/*
 * Shows a flat list of messages, one row each with a formatted time and text, and reports taps and
 * long presses to an OnMessageItemListener. Each row view is wired to the adapter's handlers when
 * created. Binding stores the message, with its position, as the row tag so the handlers can
 * recover it.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.Message;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Public and mutable; outside changes appear only after a notify call such as the one in
     * updateMessages.
     */
    public List<Message> messages = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnMessageItemListener listener;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages.clear();
        if (messages != null) this.messages.addAll(messages);
    }

    /**
     * Appends unless clear is set; clear with a null list empties the list.
     */
    public void updateMessages(List messages, boolean clear) {
        if (clear) this.messages.clear();
        if (messages != null) this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_message_content, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = messages.get(position);
        MessageHolder messageHolder = (MessageHolder) holder;
        // message.time must be a decimal number string, otherwise Long.parseLong throws during
        // binding.
        String time = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss",
                Long.parseLong(message.time));
        messageHolder.timeView.setText(time);
        messageHolder.contentView.setText(message.data.text);
        // Saved so the click handlers can report the row's position taken from the tag.
        message.position = position;
        messageHolder.itemView.setTag(message);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object instanceof Message) {
            if (listener != null) {
                Message message = (Message) object;
                listener.onMessageClick(v, message.position, message);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object object = v.getTag();
        if (object instanceof Message) {
            if (listener != null) {
                Message message = (Message) object;
                listener.onMessageLongClick(v, message.position, message);
            }
        }
        // Always reports the long press as consumed, even with no listener, so no ordinary click
        // follows it.
        return true;
    }

    public void setListener(OnMessageItemListener listener) {
        this.listener = listener;
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView contentView;

        public MessageHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_message_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_message_content);
        }
    }

    public interface OnMessageItemListener {
        void onMessageClick(View view, int position, Message message);

        void onMessageLongClick(View view, int position, Message message);
    }
}
