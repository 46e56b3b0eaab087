/*
 * Shows music entries in a RecyclerView, each row with a title, artist, duration and a select
 * button, and lets one entry be selected at a time. The selection is kept in two places: the
 * selected flag on each MediaEntity, which onBindViewHolder turns into the button label, and
 * selectedItem and selectedPosition, which the click handler uses to clear the previous choice.
 * Taps do nothing until an OnMusicSelectListener is set.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.MediaEntity;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter {

    /**
     * When the constructor receives a list, this field is that same list object, so setData and
     * any changes from outside act on the caller's list.
     */
    public List<MediaEntity> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnMusicSelectListener listener;
    private MediaEntity selectedItem;
    /**
     * Row index of selectedItem; it means something only while selectedItem is non-null.
     */
    private int selectedPosition;

    public MusicListAdapter(Context context, List<MediaEntity> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (items != null) {
            this.items = items;
        }
    }

    /**
     * refresh empties items but leaves selectedItem and selectedPosition unchanged.
     */
    public void setData(List<MediaEntity> items, boolean refresh) {
        if (refresh) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_itme_music, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MediaEntity entity = items.get(position);
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        viewHolder.titleView.setText(entity.title);
        viewHolder.singerView.setText(entity.artist);
        viewHolder.timeView.setText(entity.durationStr);
        // The label comes from the entity's flag on every bind, so recycled rows always show their
        // own entity's state.
        if (entity.selected) {
            viewHolder.selectButton.setText("已选择");
        } else {
            viewHolder.selectButton.setText("选择");
        }
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Example: with row 2 selected, tapping row 5 clears row 2's flag and redraws
                    // it, flags row 5, stores 5 as the position, redraws row 5 and then reports
                    // the entity.
                    if (selectedItem != null) {
                        selectedItem.selected = false;
                        notifyItemChanged(selectedPosition);
                    }
                    entity.selected = true;
                    selectedItem = entity;
                    // Uses the position captured at bind time in the final parameter.
                    selectedPosition = position;
                    notifyItemChanged(position);
                    listener.onMusicSelected(entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView singerView;
        public TextView selectButton;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            singerView = (TextView) itemView.findViewById(R.id.tv_singer);
            selectButton = (TextView) itemView.findViewById(R.id.iv_btn_bg);
        }
    }

    public interface OnMusicSelectListener {
        public void onMusicSelected(MediaEntity selectMusic);
    }

    public void setOnMusicSelectListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }
}
