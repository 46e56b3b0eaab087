/*
 * Lists past game results, each row showing three result icons and a badge. Each entry is a string
 * naming the winning slot: "1", "2" or "3" gives that slot the win image and the other two the
 * lose image, while any other value shows three losses. Only the row at position 0 shows the
 * badge. The list is filled by the constructor or by setData, which appends or replaces and then
 * redraws everything.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;

import java.util.ArrayList;
import java.util.List;

public class GameHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Entries are compared with equals against "1", "2" and "3", so a null entry shows three lose
     * icons instead of throwing.
     */
    private List<String> items = new ArrayList<>();

    public GameHistoryAdapter(Context context, List<String> games) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items.clear();
        if (games != null) {
            this.items.addAll(games);
        }
    }

    /**
     * isClear true replaces the contents and false appends; a null list changes nothing but still
     * triggers a full redraw.
     */
    public void setData(List<String> items, boolean isClear) {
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
        View view = inflater.inflate(R.layout.layout_game_history, parent, false);
        GameHistoryViewHolder holder = new GameHistoryViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String gameHistory = this.items.get(position);
        GameHistoryViewHolder gameHistoryViewHolder = (GameHistoryViewHolder) holder;
        // Every slot is set in both branches because recycled holders keep the images of their
        // previous item. Example: "2" gives lose, win, lose; "0" gives lose, lose, lose.
        if ("1".equals(gameHistory)) {
            gameHistoryViewHolder.result1.setImageResource(R.drawable.ic_game_history_win);
        } else {
            gameHistoryViewHolder.result1.setImageResource(R.drawable.ic_game_history_lose);
        }
        if ("2".equals(gameHistory)) {
            gameHistoryViewHolder.result2.setImageResource(R.drawable.ic_game_history_win);
        } else {
            gameHistoryViewHolder.result2.setImageResource(R.drawable.ic_game_history_lose);
        }
        if ("3".equals(gameHistory)) {
            gameHistoryViewHolder.result3.setImageResource(R.drawable.ic_game_history_win);
        } else {
            gameHistoryViewHolder.result3.setImageResource(R.drawable.ic_game_history_lose);
        }
        // Hidden first so a recycled holder that was once at position 0 does not keep showing the
        // badge.
        gameHistoryViewHolder.newBadge.setVisibility(View.INVISIBLE);
        if (position == 0) {
            gameHistoryViewHolder.newBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Holds the three result slots and the badge for a row, looked up once when the row is
     * inflated.
     */
    class GameHistoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView result1;
        public ImageView result2;
        public ImageView result3;
        public ImageView newBadge;

        public GameHistoryViewHolder(View itemView) {
            super(itemView);

            this.result1 = (ImageView) itemView.findViewById(R.id.iv_result_1);
            this.result2 = (ImageView) itemView.findViewById(R.id.iv_result_2);
            this.result3 = (ImageView) itemView.findViewById(R.id.iv_result_3);
            this.newBadge = (ImageView) itemView.findViewById(R.id.iv_new);

        }
    }
}
