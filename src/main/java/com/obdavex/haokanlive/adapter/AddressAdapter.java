/*
 * Shows HKAddress rows in a RecyclerView and marks the row whose is_default is "1" with a selected
 * icon and a colored label ahead of its address text. The adapter keeps its own list, filled by
 * the constructor and replaceData. A tap on a row is first reported to the registered listener;
 * then the last remembered default gets "0", the tapped row gets "1", and a full rebind redraws
 * every row. selectedAddress changes only during binding, so it holds the last bound row that had
 * is_default "1".
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.HKAddress;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list: callers' lists are copied into it, so later edits to those lists do
     * not show here until replaceData is called.
     */
    private List<HKAddress> addresses = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private OnAddressClickListener listener;
    /**
     * Last bound row whose is_default was "1"; the click handler reads it to clear the old default
     * before marking the new one.
     */
    private HKAddress selectedAddress;
    /**
     * Prefixed to the default row's address; its six characters are exactly the 0..6 range colored
     * in onBindViewHolder.
     */
    private String defaultLabel = "[默认地址]";

    public AddressAdapter(Context context, List addresses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addresses.clear();
        if (addresses != null) {
            this.addresses.addAll(addresses);
        }
    }

    /**
     * isReplace true clears before appending; false appends after the current rows. A null list
     * appends nothing but still triggers a refresh.
     */
    public void replaceData(List addresses, boolean isReplace) {
        if (isReplace) {
            this.addresses.clear();
        }
        if (addresses != null) {
            this.addresses.addAll(addresses);
        }

        notifyDataSetChanged();
    }

    /**
     * position must lie inside the list, or ArrayList.remove throws IndexOutOfBoundsException; the
     * whole list is redrawn afterwards.
     */
    public void removeAt(int position) {
        if (addresses != null) {
            addresses.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HKAddress address = addresses.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击设为默认地址
                if (listener != null) {
                    // The listener is called before the flags change, so it still sees the old
                    // is_default values; with no listener set, no flags change at all.
                    listener.onItemClick(address, position);
                    if (selectedAddress != null) {
                        selectedAddress.is_default = "0";
                        selectedAddress.address.replaceFirst(defaultLabel, "");
                    }
                    // Setting "1" and rebinding everything gives this row the selected icon and
                    // label, and the rebind makes it the new selectedAddress.
                    address.is_default = "1";
                    notifyDataSetChanged();
                }

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(address, position);
                }
                // Returning true consumes the long press even when no listener is set, so a long
                // press never also fires the click handler.
                return true;
            }
        });
        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
        addressViewHolder.nameView.setText(address.receiver);
        addressViewHolder.numberView.setText(address.phone);


        // Only the exact string "1" marks the default; null or any other value takes the plain
        // branch with the unselected icon.
        if ("1".equals(address.is_default)) {
            selectedAddress = address;
            addressViewHolder.selectionView.setBackgroundResource(R.drawable.ic_address_selected);
            String text = address.address;
            // Example: label (6 chars) + address gives a string whose span 0..6 colors just the
            // label, leaving the address text in the default color.
            SpannableString fontSpannableString = new SpannableString(defaultLabel + text);
            fontSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff00d0ae")), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            addressViewHolder.addressView.setText(fontSpannableString);
        } else {
            addressViewHolder.addressView.setText(address.address);
            addressViewHolder.selectionView.setBackgroundResource(R.drawable.ic_address_no);
        }

    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void setListener(OnAddressClickListener listener) {
        this.listener = listener;
    }

    public interface OnAddressClickListener {
        void onItemClick(HKAddress address, int position);

        void onItemLongClick(HKAddress address, int position);
    }

    /**
     * Looks up the four row views once per inflated layout so each bind only sets their content.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {

        public ImageView selectionView;
        public TextView nameView;
        public TextView numberView;
        public TextView addressView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            selectionView = (ImageView) itemView.findViewById(R.id.iv_selection);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }
}
