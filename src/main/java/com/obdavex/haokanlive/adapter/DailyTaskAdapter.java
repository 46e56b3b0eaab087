/*
 * Binds DailyTask items to rows that show an icon, a title, a prize and a status cell. updateData
 * merges new tasks and empties the whole list once every task has completed equal to "1". Each row
 * is in one of three states: received, ready to claim with a clickable status cell, or in progress
 * showing a completion count. Claiming switches the row to the received look at once, before the
 * listener is called. markAsReceived greys out the texts and icon on both received paths.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.DailyTask;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily tasks in a list; a reward tap goes to the DailyTaskRewardListener.
 */
public class DailyTaskAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<DailyTask> tasks;
    private DailyTaskRewardListener listener;

    public DailyTaskAdapter(Context context, DailyTaskRewardListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tasks = new ArrayList<>();
        this.listener = listener;
    }

    public void updateData(List data, boolean cleanExist) {
        if (cleanExist) tasks.clear();
        if (data != null) tasks.addAll(data);

        // Stays true for an empty list, and clearing an empty list changes nothing.
        boolean allReceived = true;

        for (int i = 0; i < tasks.size(); i++) {
            DailyTask task = tasks.get(i);
            if (!task.completed.equals("1")) allReceived = false;
        }
        // The adapter shows no rows once every task is received. E.g. tasks with completed "1",
        // "1", "0" stay listed, while "1", "1", "1" empties the list.
        if (allReceived) tasks.clear();

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_daily_task, parent, false);
        return new DailyTaskViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DailyTask task = tasks.get(position);

        final DailyTaskViewHolder viewHolder = (DailyTaskViewHolder) holder;
        viewHolder.icon.setImageURI(task.img);
        viewHolder.nameText.setText(task.title);

        // The label inserts the prize, e.g. prize "20" gives 奖20钻石.
        if (task.prize != null) {
            viewHolder.diamondText.setText("奖" + task.prize + "钻石");
        }

        // Cleared first so a recycled row keeps no claim handler from a task bound earlier. Only
        // the claimable branch sets a new one.
        viewHolder.statusText.setOnClickListener(null);
        if ("1".equals(task.completed)) {
            viewHolder.statusText.setText("已领取");
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.room_daily_task_text_black));
            viewHolder.statusText.setBackgroundResource(0);
            viewHolder.receivedBg.setVisibility(View.VISIBLE);
            markAsReceived(viewHolder);
        } else {
            // Both fields are numeric strings. E.g. completion "3" of total "5" falls to the
            // progress branch and shows [3]/5, while "5" of "5" or more becomes claimable.
            if (Integer.parseInt(task.completion) >= Integer.parseInt(task.total)) {
                viewHolder.receivedBg.setVisibility(View.INVISIBLE);
                viewHolder.statusText.setText("可领取");
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_white));
                viewHolder.statusText.setBackgroundResource(R.drawable.bg_daily_task_receivebutton);
                viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // With no listener the tap does nothing and the row stays claimable.
                        // Otherwise the row is updated before the listener is told, and the
                        // handler is removed so a second tap cannot claim again.
                        if (listener != null) {
                            viewHolder.statusText.setText("已领取");
                            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.room_daily_task_text_black));
                            viewHolder.statusText.setBackgroundResource(0);
                            viewHolder.receivedBg.setVisibility(View.VISIBLE);
                            viewHolder.statusText.setOnClickListener(null);
                            listener.onTaskRewardClick(task.task_id);
                            markAsReceived(viewHolder);
                        }
                    }
                });
            } else {
                viewHolder.statusText.setText("[" + task.completion + "]/" + task.total);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.room_daily_task_text_black));
                viewHolder.statusText.setBackgroundResource(0);
                viewHolder.receivedBg.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void markAsReceived(DailyTaskViewHolder holder) {
        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.game_gray_color));
        holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.game_gray_color));
        holder.diamondText.setTextColor(ContextCompat.getColor(context, R.color.game_gray_color));
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders the icon in grayscale.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.icon.setColorFilter(filter);
    }

    @Override public int getItemCount() {
        return tasks.size();
    }

    public interface DailyTaskRewardListener {
        void onTaskRewardClick(String taskId);
    }

    class DailyTaskViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView icon;
        public TextView nameText;
        public TextView diamondText;
        public SuperLinkTextView statusText;
        public View receivedBg;

        public DailyTaskViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_task);
            nameText = (TextView) itemView.findViewById(R.id.tv_task_name);
            diamondText = (TextView) itemView.findViewById(R.id.tv_task_diamond);
            statusText = (SuperLinkTextView) itemView.findViewById(R.id.tv_task_status);
            receivedBg = itemView.findViewById(R.id.v_received_bg);
        }
    }

}
