/*
 * Shows recommended artists, one row each with avatar, nickname, description and a follow button
 * labelled from the artist's follow flag. Both a row tap and a follow tap go to the optional
 * OnArtistClickListener. A follow tap also flips the button text at once, when a listener is set.
 * The list starts empty, and updateData appends to or replaces it before a full refresh.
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
import com.obdavex.haokanlive.model.RecommendArtist;

import java.util.ArrayList;
import java.util.List;

public class RecommendArtistAdapter extends RecyclerView.Adapter {

    /**
     * Public and modified in place by updateData; callers that change it directly must notify the
     * adapter themselves.
     */
    public List<RecommendArtist> artists = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnArtistClickListener listener;

    public RecommendArtistAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void updateData(List<RecommendArtist> artists, boolean isClear) {
        if (isClear) {
            this.artists.clear();
        }
        if (artists != null) {
            this.artists.addAll(artists);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_recommend_artist, parent, false);
        return new RecommendArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecommendArtistViewHolder vh = (RecommendArtistViewHolder) holder;
        final RecommendArtist artist = artists.get(position);
        // The click listeners are rebuilt on each bind so they capture the artist now shown in
        // this recycled row.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArtistClick(artist);
                }
            }
        });
        vh.avatar.setImageURI(artist.avatar);
        vh.nameText.setText(artist.nickname);
        vh.introText.setText(artist.desc);
        vh.concernText.setText(getFollowText(artist.follow));
        vh.concernText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollowClick(artist);
                    // Flips only the shown text between the two labels; artist.follow is not
                    // changed here, so a later rebind shows the label derived from the model
                    // again.
                    String text = vh.concernText.getText().toString();
                    vh.concernText.setText(text.equals("关注") ? "已关注":"关注");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    class RecommendArtistViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView nameText;
        public TextView introText;
        public TextView concernText;

        public RecommendArtistViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            introText = (TextView) itemView.findViewById(R.id.tv_introduce);
            concernText = (TextView) itemView.findViewById(R.id.tv_concern);
        }
    }

    /**
     * Only the exact string "0" counts as not followed; any other value, including null, gives the
     * followed label.
     */
    public String getFollowText(String follow) {
        return "0".equals(follow) ? "关注" : "已关注";
    }

    public void setOnArtistClickListener(OnArtistClickListener listener) {
        this.listener = listener;
    }

    public interface OnArtistClickListener {
        void onArtistClick(RecommendArtist artist);
        void onFollowClick(RecommendArtist artist);
    }
}
