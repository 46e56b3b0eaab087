/*
 * Lists music collections with a cover and name, and reports a tapped row to a
 * MusicCollectClickListener. Each bind stores the item on the root layout's tag, and the shared
 * onClick reads it back. The listener therefore gets the model object itself rather than a
 * position. Data comes from the constructor and from updateData.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.MusicCollect;

import java.util.ArrayList;
import java.util.List;

public class MusicCollectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private MusicCollectClickListener listener;
    private List<MusicCollect.ResMusicCollect> musicCollects = new ArrayList<>();

    public MusicCollectAdapter(Context context, List<MusicCollect.ResMusicCollect> datas) {
        this.context = context;
        musicCollects.clear();
        inflater = LayoutInflater.from(context);
        if (datas != null) {
            musicCollects.addAll(datas);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_choose_music_collet_dialog_item, parent, false);
        return new MusicCollectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MusicCollectViewHolder musicCollectViewHolder = (MusicCollectViewHolder) holder;
        MusicCollect.ResMusicCollect musicCollectData = getItem(position);
        // Writes the adapter position into the model's id on each bind, so id matches the row
        // where that item was last shown; e.g. the third row sets id 2.
        musicCollectData.id = position;
        musicCollectViewHolder.cover.setImageURI(musicCollectData.sheet_cover);
        musicCollectViewHolder.name.setText(musicCollectData.sheet_name);
        musicCollectViewHolder.rootLayout.setTag(musicCollectData);
        // The listener is set on every bind, and onClick relies on the tag set just above.
        musicCollectViewHolder.rootLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return musicCollects.size();
    }

    public MusicCollect.ResMusicCollect getItem(int position) {
        return musicCollects.get(position);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before setListener is called are ignored.
        if (listener != null) {
            MusicCollect.ResMusicCollect musicCollectData = (MusicCollect.ResMusicCollect) v.getTag();
            listener.onMusicCollectClick(musicCollectData);
        }
    }

    /**
     * Appends unless cleanExist is true. A null list with cleanExist true empties the list.
     */
    public void updateData(List data, boolean cleanExist) {
        if (cleanExist) musicCollects.clear();
        if (data != null) musicCollects.addAll(data);
        notifyDataSetChanged();
    }


    class MusicCollectViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout;
        public SimpleDraweeView cover;
        public TextView name;

        public MusicCollectViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_musicc_pic);
            name = (TextView) itemView.findViewById(R.id.tv_musicc_name);
        }
    }

    public void setListener(MusicCollectClickListener listener) {
        this.listener = listener;
    }

    public interface MusicCollectClickListener {
        void onMusicCollectClick(MusicCollect.ResMusicCollect musicCollectData);
    }
}
