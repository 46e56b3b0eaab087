/*
 * Shows a full-window list of past game results with a close icon. The constructor creates the
 * list, starting the adapter with null data, so setHistory may be called before or after the
 * dialog is shown. Both the close icon and the back key end in dismiss.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.GameHistoryAdapter;

import java.util.List;

public class GameHistoryDialog extends Dialog implements View.OnClickListener {
    private RecyclerView historyList;
    private GameHistoryAdapter adapter;
    private ImageView closeButton;

    public GameHistoryDialog(Context context) {
        this(context, R.style.JingYu_Theme_FullScreenDialog);
    }

    public GameHistoryDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_game_history_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        historyList = (RecyclerView) findViewById(R.id.rl_history);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        historyList.setLayoutManager(layoutManager);
        // Starts with no data; rows appear only after setHistory passes a list to the adapter.
        adapter = new GameHistoryAdapter(getContext(), null);
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setAdapter(adapter);
    }

    /**
     * The default handling cancels only a cancelable dialog; the explicit dismiss afterwards
     * closes it either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * The raw List is passed through unchecked, so its elements must be of the type
     * GameHistoryAdapter expects.
     */
    public void setHistory(List history) {
        adapter.setData(history, true);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        }
    }
}
