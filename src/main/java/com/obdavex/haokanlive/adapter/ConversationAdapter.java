/*
 * Lists a fixed system-message row followed by one row per Conversation, and forwards taps to a
 * ConversationActionListener. Adapter position 0 always maps to view type 1 and the system-message
 * holder. Every later position maps to type 2 and to conversations at index position minus one,
 * which is why getItemCount adds one. Both holders inflate the same item layout; the system holder
 * hides the last-message line and centers the name in its constructor. The system row's unread
 * badge comes from unreadCount, which is set from outside, while each conversation row uses its
 * own unread count.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.im.model.Conversation;
import com.obdavex.haokanlive.im.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter {

    private static final String TAG = ConversationAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    private ConversationActionListener listener;
    /**
     * Badge value for the system row only. Setting it does not notify the adapter, so the new
     * value appears once position 0 is rebound.
     */
    private int unreadCount;

    private List<Conversation> conversations = new ArrayList<>();

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not reflected until updateData.
     */
    public ConversationAdapter(Context context, List data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (data != null) {
            conversations.clear();
            conversations.addAll(data);
        }
    }

    /**
     * With cleanExist false, new items are appended after the existing ones. A null list with
     * cleanExist true empties the adapter down to the system row.
     */
    public void updateData(List data, boolean cleanExist) {
        if (cleanExist) conversations.clear();
        if (data != null) conversations.addAll(data);
        notifyDataSetChanged();
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Left null for any view type other than 1 or 2, but getItemViewType only returns those
        // two.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_conversation, parent, false);
            viewHolder = new SystemMessageViewHolder(view);
        }

        if (viewType == 2) {
            view = inflater.inflate(R.layout.item_conversation, parent, false);
            viewHolder = new ConversationViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SystemMessageViewHolder) {
            SystemMessageViewHolder messageViewHolder = (SystemMessageViewHolder) holder;
            if (unreadCount > 0) {
                messageViewHolder.unreadText.setVisibility(View.VISIBLE);
                messageViewHolder.unreadText.setText("" + unreadCount);
            } else {
                messageViewHolder.unreadText.setVisibility(View.INVISIBLE);
                // The badge is hidden and also reset to "0", so a rebind never shows a stale
                // count.
                messageViewHolder.unreadText.setText("0");
            }
            messageViewHolder.nameText.setText("系统消息");
            messageViewHolder.avatar.setImageResource(R.drawable.ic_message);
            // The system row shows no time.
            messageViewHolder.timeText.setText("");

            messageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSystemMessageClick();
                    }
                }
            });
        }

        if (holder instanceof ConversationViewHolder) {
            ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
            // Offset by one because position 0 is the system row; e.g. with three conversations,
            // position 3 reads conversations.get(2).
            final Conversation conversation = conversations.get(position - 1);

            conversationViewHolder.avatar.setImageURI(ApiClient.avatarUrl(conversation.getAvatar()));
            conversationViewHolder.nameText.setText(conversation.getName());
            conversationViewHolder.lastMessageText.setText(conversation.getLastMessage());
            conversationViewHolder.timeText.setText(TimeUtil.formatTime(conversation.getTime()));

            if (conversation.getUnreadCount() > 0) {
                conversationViewHolder.unreadText.setVisibility(View.VISIBLE);
                // Counts above 99 show the time_more string instead of the number; 99 itself still
                // shows "99".
                if (conversation.getUnreadCount() > 99) {
                    conversationViewHolder.unreadText.setText(context.getString(R.string.time_more));
                } else {
                    conversationViewHolder.unreadText.setText(String.valueOf(conversation.getUnreadCount()));
                }
            } else {
                // Unlike the system row, a hidden conversation badge keeps its old text.
                conversationViewHolder.unreadText.setVisibility(View.INVISIBLE);
            }

            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            conversationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onConversationClick(conversation);
                    }
                }
            });

            conversationViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onConversationLongClick(conversation);
                    }
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView nameText;
        public TextView lastMessageText;
        public TextView timeText;
        public TextView unreadText;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.name);
            lastMessageText = (TextView) itemView.findViewById(R.id.last_message);
            timeText = (TextView) itemView.findViewById(R.id.message_time);
            unreadText = (TextView) itemView.findViewById(R.id.unread_num);
        }
    }

    class SystemMessageViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView nameText;
        public TextView lastMessageText;
        public TextView timeText;
        public TextView unreadText;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.name);
            lastMessageText = (TextView) itemView.findViewById(R.id.last_message);
            timeText = (TextView) itemView.findViewById(R.id.message_time);
            unreadText = (TextView) itemView.findViewById(R.id.unread_num);

            lastMessageText.setVisibility(View.GONE);
            // Replacing the inflated layout params drops any rules from the layout file; only
            // vertical centering at wrap_content size remains.
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            nameText.setLayoutParams(params);
        }
    }

    public void setListener(ConversationActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three row gestures. The system row only reports a plain click.
     */
    public interface ConversationActionListener {

        void onSystemMessageClick();

        void onConversationClick(Conversation conversation);

        void onConversationLongClick(Conversation conversation);
    }
}
