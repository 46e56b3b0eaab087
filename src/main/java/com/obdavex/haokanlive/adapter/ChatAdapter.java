/*
 * Shows a newest-first chat list in a RecyclerView, turning each ChatEntity into one styled line
 * of text. addMessage inserts at the head and drops the tail once 20 entries are held, so the list
 * never grows past 20. onBindViewHolder builds the text through buildMessageText and tags the row
 * view with its entity. It also routes clicks and long clicks back through this adapter to the
 * ChatItemListener given to setClickListener. Taps do nothing until a listener is set.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.DrawableSpan;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    public static interface ChatItemListener{
        public void onItemClick(View view, ChatEntity entity, int position);
        public void onItemLongClick(View view, ChatEntity entity, int position);
    }

    /**
     * Ordered newest first: index 0 is the latest message and the last index is the oldest still
     * kept.
     */
    protected List<ChatEntity> messages = new ArrayList<>();
    protected LayoutInflater inflater;
    protected Context context;
    protected ChatItemListener clickListener;

    public ChatAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps at most 20 messages. With 20 held, the oldest at index 19 is removed and announced as
     * removed at 19. The new message then goes in at 0, so the list again holds 20.
     */
    public void addMessage(ChatEntity message){
        if (messages.size() >= 20){
            messages.remove(messages.size()-1);
            notifyItemRemoved(messages.size());
        }

        // After inserting at the head, every row is marked changed, so rows already bound are
        // bound again at their shifted positions.
        messages.add(0,message);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, messages.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.list_item_room_chat, viewGroup, false);
        ChatViewHolder viewHolder = new ChatViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ChatViewHolder) {
            ChatEntity chat = messages.get(i);
            ((ChatViewHolder) viewHolder).contentText.setText(buildMessageText(chat));
            // The tag carries the entity to onClick and onLongClick, and one adapter-wide listener
            // serves every row.
            viewHolder.itemView.setTag(chat);
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id belongs to a slot in the list and not to a
        // message.
        return position;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Whatever value the caller passes, stable ids are switched on.
        super.setHasStableIds(true);
    }

    @Override
    public void onClick(View view) {

        // Reads the entity back from the row's tag. Views without a ChatEntity tag, or taps with
        // no listener set, are ignored.
        Object obj = view.getTag();
        if (obj != null && obj instanceof ChatEntity && clickListener != null){
            ChatEntity chat = (ChatEntity) obj;
            clickListener.onItemClick(view, chat, 0);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Object obj = view.getTag();
        if (obj != null && obj instanceof ChatEntity && clickListener != null){
            ChatEntity chat = (ChatEntity) obj;
            clickListener.onItemLongClick(view, chat, 0);
         }

        // Returns true whether or not a listener was called, so the long press always counts as
        // consumed and no plain click follows it.
        return true;
    }

    class ChatViewHolder extends RecyclerView.ViewHolder{

        public TextView contentText;


        public ChatViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.txt_chat_content);
        }
    }

    /**
     * Builds " name:message", whose leading space is the slot for a badge drawable. For sender
     * "abc" and content "hi", name is "abc:" (4 chars) and the text " abc:hi" has length 7. The
     * name style then covers [1,5) and the content color covers [5,7).
     */
    private SpannableString buildMessageText(ChatEntity chat){
        String name = chat.getSenderName()  + ":";
        // Concatenating with "" means a null content shows as the text "null" instead of failing.
        String message = ""+chat.getContent();
        SpannableString str = new SpannableString(" " + name + message);
        // This pixel size becomes the text size of the name span below.
        int descent = context.getResources().getDimensionPixelSize(R.dimen.text_size_room_chat_user_name);
        int color;
        int contentColor;
        Drawable levelDrawable = null;

        // Type 1 gets its own colors and a fixed badge. Type 2 gets its own colors and no badge.
        // Type 1001 and every other type pick the name color from whether gender is "1", and take
        // the badge from the sender's level.
        if (chat.type == 1) {
            color = context.getResources().getColor(R.color.color_room_chat_username_official);
            contentColor = context.getResources().getColor(R.color.color_room_chat_content_official);
            levelDrawable = context.getResources().getDrawable(R.drawable.ic_offical_msg);
            // A drawable's bounds start empty; this gives it its intrinsic width and height, so
            // the span has a size to draw.
            levelDrawable.setBounds(0, 0, levelDrawable.getIntrinsicWidth(), levelDrawable.getIntrinsicHeight());
        } else if (chat.type == 2) {
            color = context.getResources().getColor(R.color.color_room_chat_username_system);
            contentColor = context.getResources().getColor(R.color.color_room_chat_content_system);
        }else if(chat.type == 1001){
            //用户送礼物
            color = "1".equals(chat.gender) ? context.getResources().getColor(R.color.color_room_chat_username_official) : context.getResources().getColor(R.color.color_room_chat_username_gift);
            contentColor = context.getResources().getColor(R.color.color_room_chat_content_gift);
            levelDrawable = AppUtils.getLevelDrawable(context, chat.level);
        }else {
            color = "1".equals(chat.gender) ? context.getResources().getColor(R.color.color_room_chat_username_official) : context.getResources().getColor(R.color.color_room_chat_username_normal);
            contentColor = context.getResources().getColor(R.color.color_room_chat_content_normal);
            levelDrawable = AppUtils.getLevelDrawable(context, chat.level);
        }

        // The content color starts right after the colon and runs to the end. Both spans start at
        // 1, so the badge slot at 0 gets neither style.
        str.setSpan(new ForegroundColorSpan(contentColor), 1 +name.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new TextAppearanceSpan("monospace", Typeface.NORMAL, descent, ColorStateList.valueOf(color), ColorStateList.valueOf(color)), 1, name.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // When no drawable was set, as always for type 2, the leading space stays in the text as a
        // plain space.
        if (levelDrawable != null) {
            // Badge drawn in place of the leading space
            str.setSpan(new DrawableSpan(levelDrawable), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return str;
    }

    /**
     * The listener may be replaced at any time; null turns click forwarding off.
     */
    public void setClickListener(ChatItemListener clickListener){
        this.clickListener = clickListener;
    }
}
