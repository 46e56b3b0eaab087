/*
 * Shows a full-window list of daily tasks with a close icon, built entirely in the Context
 * constructor. The adapter receives this dialog as its reward callback, and onTaskRewardClick
 * passes each task's action string on to the OnTaskClickListener set from outside. The close icon
 * only dismisses the dialog.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.DailyTaskAdapter;
import com.obdavex.haokanlive.model.DailyTask;

import java.util.List;

public class DailyTaskDialog extends Dialog implements View.OnClickListener, DailyTaskAdapter.DailyTaskRewardListener {
    private ImageView closeButton;
    private DailyTaskAdapter adapter;
    private OnTaskClickListener listener;

    public interface OnTaskClickListener {
        void onTaskClick(String action);
    }


    protected DailyTaskDialog() {
        super(null);
    }

    public DailyTaskDialog(Context context) {
        super(context, R.style.JingYu_Theme_ScreenDialog);
        setContentView(R.layout.layout_daily_task_dialog);
        closeButton = (ImageView) findViewById(R.id.iv_daily_task_close);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_daily_task);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Passing this makes the adapter call onTaskRewardClick, which is how a reward click
        // inside a row reaches the outside listener.
        adapter = new DailyTaskAdapter(context, this);
        list.setAdapter(adapter);
        closeButton.setOnClickListener(this);
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        }
    }


    /**
     * Relies on adapter having been assigned, which only the Context constructor does.
     */
    public void setTasks(List<DailyTask> tasks) {
        adapter.updateData(tasks, true);
    }

    /**
     * Called by the adapter; if no listener has been set, the action is dropped silently.
     */
    @Override
    public void onTaskRewardClick(String action) {
        if(listener != null) {
            listener.onTaskClick(action);
        }
    }

}
