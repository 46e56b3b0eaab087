/*
 * Shows followed games in a RecyclerView, one row per game with its name and an icon loaded from
 * the item's avatar URI. The adapter keeps its own list, filled by the constructor and by setData,
 * which can append or replace before redrawing every row. Each bound row carries its GameFollow as
 * the view tag and the adapter as its click handler. onClick reads that tag back and passes the
 * item, with the position value stored on it, to the listener registered through
 * setOnGameFollowClickListener.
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
import com.obdavex.haokanlive.model.RoomGameFollow;

import java.util.ArrayList;
import java.util.List;

public class GameFollowAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * List owned by the adapter; callers' lists are copied in with addAll, so later changes to a
     * caller's list show only after setData is called again.
     */
    private List<RoomGameFollow.GameFollow> items = new ArrayList<>();
    /**
     * onClick calls this without a null check, so it has to be set before any row can be tapped.
     */
    private OnGameFollowClickListener listener;

    public GameFollowAdapter(Context context, List<RoomGameFollow.GameFollow> games) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items.clear();

        if (games != null) {
            items.addAll(games);
        }
    }

    /**
     * With isClear true the contents are replaced, otherwise appended; a null list adds nothing
     * but still redraws. Example: with 3 items held, setData(two, false) gives 5 rows and
     * setData(two, true) gives 2.
     */
    public void setData(List<RoomGameFollow.GameFollow> items, boolean isClear) {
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
        View view = inflater.inflate(R.layout.layout_item_game_follow, parent, false);
        GameFollowViewHolder holder = new GameFollowViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomGameFollow.GameFollow gameFollow = items.get(position);
        GameFollowViewHolder gameFollowViewHolder = (GameFollowViewHolder) holder;
        gameFollowViewHolder.name.setText(gameFollow.game_name);
        gameFollowViewHolder.icon.setImageURI(gameFollow.avatar);
        // The tag is rewritten on every bind, so a recycled row always reports the item it
        // currently shows.
        gameFollowViewHolder.itemView.setTag(gameFollow);
        // One adapter instance serves as the click handler for all rows.
        gameFollowViewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Rows bound by onBindViewHolder always carry a GameFollow tag; a view without a tag is
        // ignored.
        Object obj = v.getTag();

        if (obj != null) {
            RoomGameFollow.GameFollow gameFollow = (RoomGameFollow.GameFollow) obj;
            // The position passed on is the value stored in the item, not the row's adapter
            // position.
            listener.onGameFollowClick(v, gameFollow.position, gameFollow);
        }
    }

    /**
     * Looks up a row's views once when it is inflated, so binding does not repeat findViewById.
     */
    class GameFollowViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public SimpleDraweeView icon;
        public TextView name;

        public GameFollowViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.icon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_room_icon);
            this.name = (TextView) itemView.findViewById(R.id.tv_game_type_name);
        }
    }

    public interface OnGameFollowClickListener {

        public void onGameFollowClick(View view, int position, RoomGameFollow.GameFollow gameFollow);
    }

    public void setOnGameFollowClickListener(OnGameFollowClickListener listener) {
        this.listener = listener;
    }
}
