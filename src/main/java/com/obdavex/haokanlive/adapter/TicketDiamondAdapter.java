/*
 * Lists ticket-to-diamond exchange options and reports a tapped option to a
 * TicketDiamondClickListener. The click listener is attached once per item view when that view is
 * created. Each bind sets the view's tag to the current TicketDiamond, so onClick always reads the
 * item last bound to that row.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.TicketDiamond;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class TicketDiamondAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;

    private TicketDiamondClickListener listener;

    /**
     * Public and read by index in onBindViewHolder. Changing it from outside needs a notify call
     * before the rows follow.
     */
    public List<TicketDiamond> diamonds = new ArrayList<>();

    public TicketDiamondAdapter(Context context, List data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        diamonds.clear();
        if (data != null) {
            diamonds.addAll(data);
        }
    }

    public void updateData(List data, boolean cleanExist) {
        if (cleanExist) diamonds.clear();
        if (data != null) {
            diamonds.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_ticket_diamond, parent, false);
        view.setOnClickListener(this);
        return new TicketDiamondViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketDiamond diamond = diamonds.get(position);
        TicketDiamondViewHolder viewHolder = (TicketDiamondViewHolder) holder;
        viewHolder.diamondText.setText(diamond.diamond);
        // The ticket count gets the suffix 糖果, e.g. ticket "10" shows "10 糖果".
        viewHolder.ticketText.setText(diamond.ticket + " 糖果");
        viewHolder.itemView.setTag(diamond);
    }

    @Override public int getItemCount() {
        return diamonds.size();
    }

    class TicketDiamondViewHolder extends RecyclerView.ViewHolder {

        public TextViewWithFont diamondText;
        public TextViewWithFont ticketText;

        public TicketDiamondViewHolder(View itemView) {
            super(itemView);
            diamondText = (TextViewWithFont) itemView.findViewById(R.id.tv_exchange_diamond);
            ticketText = (TextViewWithFont) itemView.findViewById(R.id.tv_exchange_ticket);
        }
    }

    @Override public void onClick(View v) {
        Object tag = v.getTag();
        // Views whose tag is not a TicketDiamond, such as an item view not yet bound, are ignored.
        if (tag instanceof TicketDiamond) {
            if (listener != null) {
                TicketDiamond showDiamond = (TicketDiamond) tag;
                listener.onTicketDiamondClick(v, showDiamond);
            }
        }
    }

    public void setListener(TicketDiamondClickListener listener) {
        this.listener = listener;
    }

    public interface TicketDiamondClickListener {
        void onTicketDiamondClick(View v, TicketDiamond clickedData);
    }
}
