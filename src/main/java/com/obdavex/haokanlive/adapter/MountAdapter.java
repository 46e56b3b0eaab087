/*
 * Shows mount items in a RecyclerView, in one of two layouts fixed at construction. Type 0 lists
 * mounts for sale with category flags, a daily price and a buy or renew button; type 1 lists owned
 * mounts with a renew button and a selected state. Each item is a string-keyed map that the caller
 * supplies through loadItems. onBindViewHolder reads fixed keys from that map and casts them, so a
 * missing key or a wrong value type fails at bind time. Clicks go out through the optional
 * MountListener, which gets either the whole map or the car id.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.view.widget.CountDownText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * Chooses the layout and bind path for every row. In onCreateViewHolder, 0 picks the for-sale
     * layout and any other value the owned layout, while onBindViewHolder binds only 0 and 1.
     */
    private int type;
    private MountListener listener;

    public MountAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Appends the given maps, clearing the current ones first when isRefresh is true. No notify
     * method is called here, so the caller must tell the RecyclerView that the data changed.
     */
    public void loadItems(List<HashMap<String, Object>> items, boolean isRefresh) {
        if (isRefresh) {
            this.items.clear();
        }
        // The passed list must not be null, since addAll is called on it without a check.
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. The adapter-wide type decides which holder class every row gets,
        // and the casts in onBindViewHolder rely on that.
        if (type == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_mount_item, null);
            return new MountViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_mounthas_item, null);
            return new MountHasViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (type == 0) {
            MountViewHolder viewHolder = (MountViewHolder) holder;
            // An id of "-1" hides the row, but the view keeps its space. Recycled rows are made
            // visible again when bound to a normal item.
            if (((String) items.get(position).get("id")).equals("-1")) {
                viewHolder.itemView.setVisibility(View.GONE);
            } else {
                viewHolder.itemView.setVisibility(View.VISIBLE);
                viewHolder.category.setText((String) items.get(position).get("category"));
                // A category_visible of 0 shows the category flag. Any other value makes it
                // INVISIBLE, so it still takes up its space in the row.
                viewHolder.categoryFlag.setVisibility(((int) items.get(position).get("category_visible")) == 0 ? View.VISIBLE : View.INVISIBLE);
                // A mount_has_buy of 0 makes the button read 续费 (renew); anything else makes it
                // read 购买 (buy).
                viewHolder.buyText.setText(((int) items.get(position).get("mount_has_buy")) == 0 ? "续费" : "购买");
                // The orange background is chosen by reading back the text just set, so it is
                // applied only in the renew case.
                if (viewHolder.buyText.getText().toString().trim().equals("续费")) {
                    viewHolder.buyText.setBackground(context.getResources().getDrawable(R.drawable.bg_mall_mount_btn_orange));
                }
                // left_time goes through String.valueOf, so it may be stored as a number or as a
                // numeric string. A non-numeric or missing value throws NumberFormatException.
                long lefttime = Long.parseLong(String.valueOf(items.get(position).get("left_time")));
                // A positive remaining time starts the countdown with a 1000 step and the adapter
                // type. A value of exactly 0 neither starts it nor sets the expired text.
                if (lefttime > 0) {
                    viewHolder.countDown.startCountDown(lefttime, 1000, type);
                    viewHolder.countDown.restart();
                }
                if (lefttime < 0) {
                    viewHolder.countDown.setText("已过期");
                }
                viewHolder.countDown.setVisibility(((int) items.get(position).get("left_time_visible")) == 0 ? View.VISIBLE : View.INVISIBLE);
                viewHolder.name.setText((String) items.get(position).get("name"));
                viewHolder.image.setImageURI(String.valueOf(items.get(position).get("url")));
                viewHolder.singlePrice.setText(items.get(position).get("day_price") + "");
                // The listener is read at click time, so setListener may be called after binding.
                // The callback gets the map at the position captured when the row was bound.
                viewHolder.buyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(items.get(position));
                        }
                    }
                });
            }
        }
        // Owned-mount rows always show the renew text and the orange background, whatever the item
        // holds.
        if (type == 1) {
            MountHasViewHolder viewHolder = (MountHasViewHolder) holder;
            viewHolder.buyText.setText("续费");
            viewHolder.buyText.setBackground(context.getResources().getDrawable(R.drawable.bg_mall_mount_btn_orange));
            viewHolder.name.setText((String) items.get(position).get("name"));
            long lefttime = Long.parseLong(String.valueOf(items.get(position).get("left_time")));
            if (lefttime > 0) {
                viewHolder.countDown.startCountDown(lefttime, 1000, type);
                viewHolder.countDown.restart();
            }
            if (lefttime < 0) {
                viewHolder.countDown.setText("已过期");
            }
            // is_show is compared as a string, so both the number 1 and the string "1" mark the
            // row as selected.
            if (String.valueOf(items.get(position).get("is_show")).equals("1")) {
                viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_car_selected);
            } else {
                viewHolder.rootLayout.setBackgroundColor(Color.WHITE);
            }
            viewHolder.image.setImageURI(String.valueOf(items.get(position).get("url")));
            viewHolder.buyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                }
            });
            // Tapping anywhere on the row reports user_car_id as a string. A missing key becomes
            // the text "null" through String.valueOf.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCarClick(String.valueOf(items.get(position).get("user_car_id")));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(MountListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick comes from the buy or renew button in both layouts. onCarClick comes only from
     * the whole row in the owned layout.
     */
    public interface MountListener {
        void onItemClick(HashMap<String, Object> item);
        void onCarClick(String carId);
    }

    /**
     * Looks up the views of a for-sale row once, so binding does not search the view tree again.
     */
    class MountViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout categoryFlag;
        public TextView category;
        public TextView name;
        public SimpleDraweeView image;
        public TextView singlePrice;
        public TextView singleUnit;
        public TextView buyText;
        public CountDownText countDown;

        public MountViewHolder(View itemView) {
            super(itemView);
            categoryFlag = (LinearLayout) itemView.findViewById(R.id.ll_category_flag);
            category = (TextView) itemView.findViewById(R.id.tv_category);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            image = (SimpleDraweeView) itemView.findViewById(R.id.sd_mount);
            singlePrice = (TextView) itemView.findViewById(R.id.tv_singleprice);
            singleUnit = (TextView) itemView.findViewById(R.id.tv_singleunit);
            buyText = (TextView) itemView.findViewById(R.id.tv_buy);
            countDown = (CountDownText) itemView.findViewById(R.id.tv_lefttime);
        }
    }

    /**
     * Looks up the views of an owned-mount row once. rootLayout serves as both the selection
     * background and the row click target.
     */
    class MountHasViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public SimpleDraweeView image;
        public TextView buyText;
        public CountDownText countDown;
        public LinearLayout rootLayout;

        public MountHasViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            image = (SimpleDraweeView) itemView.findViewById(R.id.sd_mount);
            buyText = (TextView) itemView.findViewById(R.id.tv_buy);
            countDown = (CountDownText) itemView.findViewById(R.id.tv_lefttime);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
        }
    }
}
