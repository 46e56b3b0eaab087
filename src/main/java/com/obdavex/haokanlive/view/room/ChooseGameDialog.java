/*
 * A dialog that shows the available games in a three-column grid and, on confirm, dismisses itself
 * and passes the chosen id to CustomGameFragment.startCreateRoom. Selection is kept in the
 * GameChooseModel items: a click moves the selected flag and selectedIndex, and the adapter
 * records the id of the selected item while binding. Confirm reads that recorded id, where "0"
 * means no selected item has been bound yet. If setGames is not called before the view is created,
 * a single preselected game "1" is used. setGameFragment must be called before confirm.
 */
package com.obdavex.haokanlive.view.room;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.CustomGameFragment;
import com.obdavex.haokanlive.model.GameChooseModel;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 游戏选择对话窗
 */
public class ChooseGameDialog extends BaseCustomGameDialog implements View.OnClickListener {

    /**
     * The dialog and the adapter share this list, so click positions index the displayed items.
     */
    private List<GameChooseModel> games;
    private GameAdapter gameAdapter;
    /**
     * Starts at 0, which matches the default single item being preselected.
     */
    private int selectedIndex;

    private RecyclerView recyclerView;
    private TextView confirmButton;
    private CustomGameFragment gameFragment;

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_choose_game;
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // A list passed to setGames earlier is kept; otherwise this one-item list is used.
        if (games == null) {
            games = Arrays.asList(new GameChooseModel("1", true));
        }
        gameAdapter = new GameAdapter(R.layout.item_choose_game, games);
        gameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Example: with selectedIndex 0, tapping position 2 unselects item 0 and selects
                // item 2. The full rebind then makes bindGame record item 2's id for confirm.
                games.get(selectedIndex).setSelected(false);
                games.get(position).setSelected(true);
                gameAdapter.notifyDataSetChanged();
                selectedIndex = position;
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_game);
        recyclerView.setHasFixedSize(true);
        // The grid has three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setAdapter(gameAdapter);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 设置列表视图数据
     *
     * @param games 完整数据
     */
    public void setGames(List games) {
        // The field and the adapter are given the same list, so item clicks index what is shown.
        this.games = games;
        if (gameAdapter != null) {
            gameAdapter.setNewData(this.games);
        }
    }


    public void setGameFragment(CustomGameFragment gameFragment) {
        this.gameFragment = gameFragment;
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            String selectedGameId = gameAdapter.getSelectedGameId();
            // "0" is the adapter's starting value and stays until a selected item is bound.
            if (selectedGameId.equals("0")) {
                CustomToast.makeText(getActivity(), "请选择一个游戏", 2000).show();
            } else {
                dismiss();
                // gameFragment must have been set, since it receives the id straight after the
                // dialog closes.
                gameFragment.startCreateRoom(selectedGameId);
            }
        }
    }

    /**
     * 游戏选择列表适配器
     */
    private class GameAdapter extends BaseQuickAdapter<GameChooseModel, BaseViewHolder> {

        /**
         * Changed only when a selected item is bound, so it holds the last selected id the adapter
         * drew.
         */
        private String selectedGameId = "0";

        public GameAdapter(@LayoutRes int layoutResId, @Nullable List<GameChooseModel>
                data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GameChooseModel item) {
            bindGame(helper, item);
        }

        /**
         * Ids "1" to "6" each map to one cover image and one name string; any other id sets
         * neither.
         */
        protected void bindGame(BaseViewHolder helper, GameChooseModel game) {
            if (game.gameId.equals("1")) {
                helper.setImageResource(R.id.iv_game_cover, R.drawable.game_img_1);
                helper.setText(R.id.tv_game_name, R.string.game_name_cattle);
            }
            if (game.gameId.equals("2")) {
                helper.setImageResource(R.id.iv_game_cover, R.drawable.game_img_2);
                helper.setText(R.id.tv_game_name, R.string.game_name_horse);
            }
            if (game.gameId.equals("3")) {
                helper.setImageResource(R.id.iv_game_cover, R.drawable.game_img_3);
                helper.setText(R.id.tv_game_name, R.string.game_name_dice);
            }
            if (game.gameId.equals("4")) {
                helper.setImageResource(R.id.iv_game_cover, R.drawable.game_img_4);
                helper.setText(R.id.tv_game_name, R.string.game_name_disk);
            }
            if (game.gameId.equals("5")) {
                helper.setImageResource(R.id.iv_game_cover, R.drawable.game_img_5);
                helper.setText(R.id.tv_game_name, R.string.game_name_flower);
            }
            if (game.gameId.equals("6")) {
                helper.setImageResource(R.id.iv_game_cover, R.drawable.game_img_6);
                helper.setText(R.id.tv_game_name, R.string.game_name_shark);
            }
            // A selected item is highlighted and its id recorded; an unselected item gets
            // background color 0 (fully transparent) and the normal text color.
            if (game.isSelected()) {
                selectedGameId = game.gameId;
                helper.setBackgroundRes(R.id.iv_game_cover, R.drawable.bg_game_item_selected);
                helper.setTextColor(R.id.tv_game_name, ContextCompat.getColor(ChooseGameDialog.this.getContext(), R
                        .color.color_game_item_selected));
            } else {
                helper.setBackgroundColor(R.id.iv_game_cover, 0);
                helper.setTextColor(R.id.tv_game_name, ContextCompat.getColor(ChooseGameDialog.this.getContext(), R
                        .color.color_game_item_normal));
            }
        }

        @Override
        public void addData(List data) {
            if (data != null && data.size() != 0) {
                games.clear();
                games.addAll(data);
            }
            notifyDataSetChanged();
        }

        public String getSelectedGameId() {
            return selectedGameId;
        }
    }


    /**
     * 列表视图的空间控制
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int horizontalSpace, verticalSpace;

        SpacingDecoration() {
            // 7dp horizontal and 12dp vertical, converted to pixels once at construction.
            horizontalSpace = AppUtils.dpToPx(getContext(), 7.0F);
            verticalSpace = AppUtils.dpToPx(getContext(), 12.0F);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets these offsets on all four sides, so neighbouring items end up 14dp
            // apart horizontally and 24dp apart vertically.
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
            outRect.top = verticalSpace;
            outRect.bottom = verticalSpace;
        }
    }
}
