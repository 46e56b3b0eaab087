/*
 * Displays received gifts in a RecyclerView, one row each with the gift image, title and amount.
 * The image URI is built by passing the item's icon value to ApiClient.giftImageUrl. The list
 * belongs to the adapter and changes only through the constructor and setData, which can append or
 * replace before a full redraw. Rows have no click handling.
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
import com.obdavex.haokanlive.model.GiftReceived;

import java.util.ArrayList;
import java.util.List;

public class GiftReceivedAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Copied from the caller's list, so outside edits to that list show only after setData.
     */
    private List<GiftReceived> items = new ArrayList<>();

    public GiftReceivedAdapter(Context context, List<GiftReceived> games) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items.clear();

        if (games != null) {
            items.addAll(games);
        }
    }

    /**
     * isClear true replaces the contents and false appends; a null argument leaves the contents as
     * they are but still redraws every row.
     */
    public void setData(List<GiftReceived> items, boolean isClear) {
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
        View view = inflater.inflate(R.layout.layout_gift_display, parent, false);
        GiftReceivedViewHolder holder = new GiftReceivedViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftReceived giftReceived = items.get(position);
        GiftReceivedViewHolder giftReceivedViewHolder = (GiftReceivedViewHolder) holder;

        // The icon field holds a value that ApiClient.giftImageUrl turns into the URI Fresco
        // loads.
        giftReceivedViewHolder.giftImage.setImageURI(ApiClient.giftImageUrl(giftReceived.icon));
        giftReceivedViewHolder.giftName.setText(giftReceived.title);
        giftReceivedViewHolder.giftNumber.setText(giftReceived.amount);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the image, name and amount views of one gift row, found once per inflated layout.
     */
    class GiftReceivedViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView giftImage;
        public TextView giftName;
        public TextView giftNumber;

        public GiftReceivedViewHolder(View itemView) {
            super(itemView);

            giftImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_gift_image);
            giftName = (TextView) itemView.findViewById(R.id.tv_gift_name);
            giftNumber = (TextView) itemView.findViewById(R.id.tv_gift_number);
        }
    }
}
