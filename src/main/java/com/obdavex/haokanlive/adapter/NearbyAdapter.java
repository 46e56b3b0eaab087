/*
 * Shows a list of nearby users, one row per NearbyEntity, with avatar, nickname, auth icon, level
 * icon and distance. The adapter keeps its own list, which the constructor seeds and updateData
 * appends to or replaces before a full refresh. Each row binds through NearbyViewHolder.bind,
 * which wires a row click to the optional OnItemClickListener with the bound entity. The listener
 * field is read only when a row is tapped, so it can be set before or after data arrives.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.NearbyEntity;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends RecyclerView.Adapter {

    public static final String TAG = NearbyAdapter.class.getSimpleName();

    /**
     * Adapter-owned list: callers' lists are copied in with addAll, so later changes to a caller's
     * list are not seen until updateData is called again.
     */
    private List<NearbyEntity> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public NearbyAdapter(Context context, List<NearbyEntity> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Appends items, or replaces the list when isClear is true; with isClear true and items null
     * the list ends up empty. Every call triggers a full notifyDataSetChanged rebind.
     */
    public void updateData(List<NearbyEntity> items, boolean isClear) {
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
        View view = inflater.inflate(R.layout.layout_item_nearby, parent, false);
        NearbyViewHolder holder = new NearbyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NearbyViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class NearbyViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private ImageView identifyIcon;
        private ImageView levelIcon;
        private TextView nameText;
        private TextView distanceText;

        public NearbyViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            identifyIcon = (ImageView) itemView.findViewById(R.id.iv_identify);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
        }

        public void bind(final NearbyEntity entity) {
            // A new click listener is set on every bind so that a recycled row reports the entity
            // it currently shows, not the one it was first bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, entity);
                    }
                }
            });
            nameText.setText(entity.nickname);
            identifyIcon.setImageResource(AppUtils.getAuthIcon(entity.auth));
            avatar.setImageURI(ApiClient.avatarUrl(entity.avatar));
            // The distance is formatted to one decimal with a unit, e.g. 1.26 becomes "1.3 Km".
            distanceText.setText(String.format("%.1f Km", Double.valueOf(entity.distance)));
            // The level icon is always reset, either to the found resource or to nothing, so a
            // recycled row never keeps the previous user's icon.
            int vip = Integer.valueOf(entity.vip);
            int res = AppUtils.getLevelIconRes(vip);
            // When no icon is found the image is cleared.
            if (res != -1) {
                levelIcon.setImageResource(res);
            } else {
                levelIcon.setImageDrawable(null);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, NearbyEntity entity);
    }
}
