/*
 * Lists music collections. Each row shows a cover, a name, an MV count and a collapsible panel of
 * share, delete and edit buttons. Binding tags each tappable layout with an action code in
 * tag_first (0 open, 1 toggle panel, 2 share, 3 delete, 4 edit) and the collection in tag_second,
 * and onClick dispatches on that code. Toggling one row flips its SHRINK_UP flag, then
 * updateSelection collapses every other row through the cached holders. A single Animation field
 * is shared, so starting a new panel animation cancels the previous one.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.MusicCollect;

import java.util.ArrayList;
import java.util.List;

public class MusicCollectAdapter2 extends RecyclerView.Adapter implements
        View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<MusicCollect.ResMusicCollect> collects = new ArrayList<>();
    /**
     * Each bound holder is kept once; rows are matched by the holder's adapter position, not list
     * index. It is reset only by updateCollects with clear.
     */
    private List<MusicCollectHolder> holders = new ArrayList<>();
    private OnMusicCollectListener listener;
    /**
     * The most recently started panel animation, kept so the next start can cancel it.
     */
    private Animation animation;

    /**
     * Copies the given list; null leaves it empty.
     */
    public MusicCollectAdapter2(Context context, List<MusicCollect.ResMusicCollect> collects) {
        this.context = context;
        this.collects.clear();
        inflater = LayoutInflater.from(context);
        if (collects != null) this.collects.addAll(collects);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_music_collet_item, parent, false);
        return new MusicCollectHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicCollectHolder collectHolder = (MusicCollectHolder) holder;
        MusicCollect.ResMusicCollect collect = getCollect(position);
        // Overwrites the model's id with its current position so that onClick can tell
        // updateSelection which row to keep open.
        collect.id = position;
        collectHolder.coverView.setImageURI(collect.sheet_cover);
        collectHolder.nameView.setText(collect.sheet_name);
        // Builds the count line from fixed text around video_num.
        collectHolder.contentView.setText("共" + collect.video_num + "首MV");
        // Preset collections hide more and edit; other rows show them again.
        if (collect.preset != 0) {
            collectHolder.moreLayout.setVisibility(View.GONE);
            collectHolder.editLayout.setVisibility(View.GONE);
        } else {
            collectHolder.moreLayout.setVisibility(View.VISIBLE);
            collectHolder.editLayout.setVisibility(View.VISIBLE);
        }
        collectHolder.rootLayout.setTag(R.id.tag_first, 0);
        collectHolder.rootLayout.setTag(R.id.tag_second, collect);
        collectHolder.rootLayout.setOnClickListener(this);
        collectHolder.moreLayout.setTag(R.id.tag_first, 1);
        collectHolder.moreLayout.setTag(R.id.tag_second, collect);
        // Only the more layout also carries the holder, because action 1 needs it to show or hide
        // that row's panel.
        collectHolder.moreLayout.setTag(R.id.tag_thrid, holder);
        collectHolder.moreLayout.setOnClickListener(this);
        collectHolder.shareLayout.setTag(R.id.tag_first, 2);
        collectHolder.shareLayout.setTag(R.id.tag_second, collect);
        collectHolder.shareLayout.setOnClickListener(this);
        collectHolder.deleteLayout.setTag(R.id.tag_first, 3);
        collectHolder.deleteLayout.setTag(R.id.tag_second, collect);
        collectHolder.deleteLayout.setOnClickListener(this);
        collectHolder.editLayout.setTag(R.id.tag_first, 4);
        collectHolder.editLayout.setTag(R.id.tag_second, collect);
        collectHolder.editLayout.setOnClickListener(this);

        // MusicCollectHolder does not override equals, so contains compares identity and a
        // recycled holder is cached only once.
        if (!holders.contains(collectHolder)) holders.add(collectHolder);
    }

    @Override
    public int getItemCount() {
        return collects.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size-1.
     */
    public MusicCollect.ResMusicCollect getCollect(int index) {
        return collects.get(index);
    }

    /**
     * Linear search over cached holders; returns null when no cached holder currently reports that
     * adapter position.
     */
    private MusicCollectHolder getHolder(int position) {
        for (MusicCollectHolder h : this.holders) {
            if (h.getAdapterPosition() == position) return h;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Without a listener nothing happens, including the panel toggle.
        if (listener != null) {
            // Every view registered with this listener gets both tags in onBindViewHolder.
            int action = (int) v.getTag(R.id.tag_first);
            MusicCollect.ResMusicCollect collect = (MusicCollect.ResMusicCollect) v.getTag(R.id.tag_second);

            // Stays -1 for every action except 1, so a share, delete, edit or row tap collapses
            // all rows.
            int currentSelection = -1;
            switch (action) {
                case 0:
                    listener.onItemClick(collect);
                    break;
                case 1:
                    MusicCollectHolder holder = (MusicCollectHolder) v.getTag(R.id.tag_thrid);
                    // SHRINK_UP true means collapsed; e.g. a collapsed row (true) becomes false,
                    // and its panel is shown with popu_in.
                    collect.SHRINK_UP = !collect.SHRINK_UP;
                    currentSelection = collect.id;
                    if (collect.SHRINK_UP) {
                        holder.editControlLayout.setVisibility(View.GONE);
                        startPopupAnimation(holder.editControlLayout, R.anim.popu_out);
                    } else {
                        holder.editControlLayout.setVisibility(View.VISIBLE);
                        startPopupAnimation(holder.editControlLayout, R.anim.popu_in);
                    }
                    break;
                case 2:
                    listener.onShareClick(collect);
                    break;
                case 3:
                    listener.onDeleteClick(collect);
                    break;
                case 4:
                    listener.onEditClick(collect);
                    break;
            }
            updateSelection(currentSelection);
        }
    }

    /**
     * Marks every row except currentSelection as collapsed and hides the panel of each such row
     * that has a cached holder, animating it out. Returns at once when either list is empty.
     */
    private void updateSelection(int currentSelection) {
        if (collects.size() == 0 || holders.size() == 0) return;
        for (int i = 0; i < collects.size(); i++) {
            if (i != currentSelection) {
                MusicCollect.ResMusicCollect collect = getCollect(i);
                collect.SHRINK_UP = true;
                // Rows without a bound holder are skipped.
                MusicCollectHolder rowHolder = getHolder(i);
                if (rowHolder != null) {
                    rowHolder.editControlLayout.setVisibility(View.GONE);
                    startPopupAnimation(rowHolder.editControlLayout, R.anim.room_slide_out_bottom);
                }
            }
        }
    }

    private void startPopupAnimation(View view, int animId) {
        // Only one animation is tracked; the previous one is cancelled and reset before the new
        // one is loaded and started on this view.
        if (animation != null) {
            animation.cancel();
            animation.reset();
        }

        animation = AnimationUtils.loadAnimation(context, animId);
        view.startAnimation(animation);
    }

    /**
     * Clearing drops cached holders as well as data.
     */
    public void updateCollects(List collects, boolean clear) {
        // Without clear, new collections are appended and cached holders are kept.
        if (clear) {
            this.collects.clear();
            this.holders.clear();
        }
        if (collects != null) this.collects.addAll(collects);
        notifyDataSetChanged();
    }

    public void setListener(OnMusicCollectListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for actions 0, 2, 3 and 4; action 1 is handled inside the adapter.
     */
    public interface OnMusicCollectListener {
        void onItemClick(MusicCollect.ResMusicCollect collect);

        void onShareClick(MusicCollect.ResMusicCollect collect);

        void onDeleteClick(MusicCollect.ResMusicCollect collect);

        void onEditClick(MusicCollect.ResMusicCollect collect);
    }

    /**
     * Holds one row's views; editControlLayout is the panel that the more button shows and hides.
     */
    class MusicCollectHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public SimpleDraweeView coverView;
        public TextView nameView;
        public TextView contentView;
        public LinearLayout moreLayout;
        public LinearLayout editControlLayout;
        public LinearLayout shareLayout;
        public LinearLayout deleteLayout;
        public LinearLayout editLayout;

        public MusicCollectHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_musicc_pic);
            nameView = (TextView) itemView.findViewById(R.id.tv_musicc_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_musicc_content);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_musicc_more);
            editControlLayout = (LinearLayout) itemView.findViewById(R.id.ll_musicc_editcontrol);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_musicc_share);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_musicc_delete);
            editLayout = (LinearLayout) itemView.findViewById(R.id.ll_musicc_edit);
        }
    }
}
