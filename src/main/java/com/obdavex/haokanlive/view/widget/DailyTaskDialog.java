package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.obdavex.haokanlive.adapter.DailyTaskAdapter;
import com.obdavex.haokanlive.model.DailyTask;

import java.util.List;

/**
 * Dialog listing daily tasks; reward taps from the adapter are forwarded to an OnTaskClickListener
 * as an action string.
 */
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

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        }
    }


    /**
     * Relies on adapter having been assigned; the shown constructor does not create it.
     */
    public void setTasks(List<DailyTask> tasks) {
        adapter.updateData(tasks, true);
    }

    /**
     * Does nothing when no listener is set.
     */
    @Override
    public void onTaskRewardClick(String action) {
        if(listener != null) {
            listener.onTaskClick(action);
        }
    }

}
