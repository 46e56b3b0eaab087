/*
 * Lists gift senders with avatar, nickname and ticket count, and reports taps on a row. The click
 * handler is attached once per inflated row in onCreateViewHolder. onBindViewHolder stamps each
 * GiftSend with its current position and stores it as the row tag. onClick reads the tag back and
 * calls the listener set through setOnGiftSendClickListener, doing nothing while none is set. Data
 * arrives through the constructor or setData, which appends or replaces and then redraws.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.GiftSend;

import java.util.ArrayList;
import java.util.List;

public class GiftSendAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<GiftSend> items = new ArrayList<>();
    private OnGiftSendClickListener listener;

    public GiftSendAdapter(Context context, List<GiftSend> games) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items.clear();

        if (games != null) {
            items.addAll(games);
        }
    }

    /**
     * isClear true replaces the contents and false appends; a null list adds nothing but still
     * causes a full redraw.
     */
    public void setData(List<GiftSend> items, boolean isClear) {
        if (isClear) {
            this.items.clear();
        }

        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_gift_send, parent, false);
        GiftSendViewHolder holder = new GiftSendViewHolder(view);

        // Attached when the row is created rather than on every bind, since the handler is the
        // same for all rows; the item is found later from the tag.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftSendViewHolder sendViewHolder = (GiftSendViewHolder) holder;
        GiftSend giftSend = items.get(position);

        // ApiClient.avatarUrl turns the stored avatar value into the URI that Fresco loads.
        sendViewHolder.avatar.setImageURI(ApiClient.avatarUrl(giftSend.avatar));
        sendViewHolder.nickname.setText(giftSend.nickname);
        // Shown with a leading plus sign; a ticket value of 50 reads "+50".
        sendViewHolder.ticketNumber.setText("+" + giftSend.ticket);
        // The position is stored on the item so onClick can report it from the tag alone; it holds
        // the position of the most recent bind.
        giftSend.position = position;
        sendViewHolder.itemView.setTag(giftSend);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GiftSendViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView nickname;
        public TextView ticketNumber;

        public GiftSendViewHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_gift_send_head);
            nickname = (TextView) itemView.findViewById(R.id.tv_gift_send_name);
            ticketNumber = (TextView) itemView.findViewById(R.id.tv_gift_send_number);
        }
    }

    @Override
    public void onClick(View v) {
        Object objGiftSend = v.getTag();

        // instanceof also rejects a null tag, such as on a row tapped before it was first bound.
        if (objGiftSend instanceof GiftSend) {
            // Taps are dropped while no listener has been set.
            if (listener != null) {
                GiftSend giftSend = (GiftSend) objGiftSend;
                listener.onGiftSendClick(v, giftSend.position, giftSend);
            }
        }
    }

    public interface OnGiftSendClickListener {

        public void onGiftSendClick(View view, int position, GiftSend giftSend);
    }

    public void setOnGiftSendClickListener(OnGiftSendClickListener listener) {
        this.listener = listener;
    }
}
