/*
 * Shows a full-window dialog with a login-reward grid and a claim button that reports the reward
 * string to a listener and then closes. The constructor builds all views and the adapter, so
 * setLoginInfo can be called before the dialog is shown. setLoginInfo stores the reward string
 * that the claim click later hands to OnPrizeListener.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.ContinueLoginAdapter;
import com.obdavex.haokanlive.model.ContinueLoginInfo;

public class ContinueLoginDialog extends Dialog implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView getDiamondText;
    private ContinueLoginAdapter adapter;
    private OnPrizeListener listener;
    /**
     * Holds the reward taken from the last ContinueLoginInfo; while it is null, the claim button
     * closes the dialog without calling the listener.
     */
    private String receivePrize;

    public interface OnPrizeListener {
        void onPrize(String prize);
    }

    public ContinueLoginDialog(Context context) {
        this(context,R.style.JingYu_Theme_ScreenDialog);
    }

    public ContinueLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_continue_login_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        recyclerView = (RecyclerView) findViewById(R.id.rl_continue_login);
        getDiamondText = (TextView) findViewById(R.id.tv_get_diamond);
        // Three columns; getSpanSize gives items of TYPE_LARGE all 3 columns and every other item
        // 1, so a large item fills its own row while ordinary ones sit three to a row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3);
        adapter = new ContinueLoginAdapter(getContext());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == ContinueLoginAdapter.TYPE_LARGE ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        getDiamondText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on every claim click, even when no listener or reward is set.
        if(v == getDiamondText) {
            if(listener != null && receivePrize != null) {
                listener.onPrize(receivePrize);
            }
            dismiss();
        }
    }

    /**
     * A null info is ignored, so the previous reward and grid contents stay as they were.
     */
    public void setLoginInfo(ContinueLoginInfo info) {
        if(adapter != null && info != null) {
            receivePrize = info.receive_prize;
            adapter.updateLoginInfo(info);
        }
    }

    public void setListener(OnPrizeListener listener) {
        this.listener = listener;
    }

}
