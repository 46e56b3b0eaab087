/*
 * Shows a single fixed row of up to six recommended host avatars plus a "more" control.
 * onBindViewHolder fills each avatar slot from the user at the same index when that many users
 * exist, and clears unused slots. An avatar tap calls dispatchUserClick with that user's uid, and
 * a tap on the concern text calls onMoreClick. Both go to the optional OnHostClickListener and do
 * nothing when none is set. updateData appends to or replaces the user list and rebinds the one
 * row.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐主播
 */
public class RecommendHostAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Only the first six entries are ever shown; any further users are kept but not displayed.
     */
    private List<User> users = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnHostClickListener listener;

    public RecommendHostAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends, or replaces when isClear is true, then rebinds the single row.
     */
    public void updateData(List<User> users, boolean isClear) {
        if (isClear) {
            this.users.clear();
        }
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_reco_host, parent, false);
        return new RecommendHostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendHostViewHolder vh = (RecommendHostViewHolder) holder;
        // Each slot is filled only when enough users exist. An empty slot has its image and
        // listener cleared.
        if (users.size() > 0) {
            // Each slot's avatar URL is built through ApiClient.avatarUrl from the user at the
            // slot's fixed index, 0 for avatar1 through 5 for avatar6.
            vh.avatar1.setImageURI(ApiClient.avatarUrl(users.get(0).avatar));
            vh.avatar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user is looked up when the tap happens, not when the row is bound, so it
                    // reflects the list at click time.
                    dispatchUserClick(users.get(0).uid);
                }
            });
        } else {
            // The cast picks the Uri overload of setImageURI, since a bare null would match more
            // than one overload. Clearing both image and listener keeps a slot from showing or
            // opening a user who is no longer in the list.
            vh.avatar1.setImageURI((Uri) null);
            vh.avatar1.setOnClickListener(null);
        }
        if (users.size() > 1) {
            vh.avatar2.setImageURI(ApiClient.avatarUrl(users.get(1).avatar));
            vh.avatar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchUserClick(users.get(1).uid);
                }
            });
        } else {
            vh.avatar2.setImageURI((Uri) null);
            vh.avatar2.setOnClickListener(null);
        }
        if (users.size() > 2) {
            vh.avatar3.setImageURI(ApiClient.avatarUrl(users.get(2).avatar));
            vh.avatar3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchUserClick(users.get(2).uid);
                }
            });
        } else {
            vh.avatar3.setImageURI((Uri) null);
            vh.avatar3.setOnClickListener(null);
        }
        if (users.size() > 3) {
            vh.avatar4.setImageURI(ApiClient.avatarUrl(users.get(3).avatar));
            vh.avatar4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchUserClick(users.get(3).uid);
                }
            });
        } else {
            vh.avatar4.setImageURI((Uri) null);
            vh.avatar4.setOnClickListener(null);
        }
        if (users.size() > 4) {
            vh.avatar5.setImageURI(ApiClient.avatarUrl(users.get(4).avatar));
            vh.avatar5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchUserClick(users.get(4).uid);
                }
            });
        } else {
            vh.avatar5.setImageURI((Uri) null);
            vh.avatar5.setOnClickListener(null);
        }
        if (users.size() > 5) {
            vh.avatar6.setImageURI(ApiClient.avatarUrl(users.get(5).avatar));
            vh.avatar6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchUserClick(users.get(5).uid);
                }
            });
        } else {
            vh.avatar6.setImageURI((Uri) null);
            vh.avatar6.setOnClickListener(null);
        }
        // The adapter itself handles the concern text tap, and its onClick always means "more".
        vh.concernText.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // The row is always present, even with no users, in which case all six slots are cleared.
        return 1;
    }

    /**
     * Registered only on the concern text, so every call here is a "more" request.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onMoreClick();
        }
    }

    /**
     * Forwards a uid to the listener, or does nothing when no listener is set.
     */
    public void dispatchUserClick(String uid) {
        if (listener != null) {
            listener.onUserClick(uid);
        }
    }

    class RecommendHostViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar1;
        public SimpleDraweeView avatar2;
        public SimpleDraweeView avatar3;
        public SimpleDraweeView avatar4;
        public SimpleDraweeView avatar5;
        public SimpleDraweeView avatar6;
        public TextView concernText;

        public RecommendHostViewHolder(View itemView) {
            super(itemView);
            avatar1 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_1);
            avatar2 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_2);
            avatar3 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_3);
            avatar4 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_4);
            avatar5 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_5);
            avatar6 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_6);
            concernText = (TextView) itemView.findViewById(R.id.tv_concern);
        }
    }

    public void setOnHostClickListener(OnHostClickListener listener) {
        this.listener = listener;
    }

    public interface OnHostClickListener {
        void onMoreClick();
        void onUserClick(String uid);
    }
}
