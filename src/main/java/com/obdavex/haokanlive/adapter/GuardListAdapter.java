/*
 * Binds guardian entries in a BaseQuickAdapter list, showing rank marker, avatar, nickname, level
 * badge and remaining time. The untyped convert casts every item to GuardiansBean and hands it to
 * convertGuard. AppUtils.rankBackgroundRes gives some ranks a background image, and the rest show
 * their one-based number.
 */
package com.obdavex.haokanlive.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.GuardListModel;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.utils.TimeFormatter;

import java.util.List;

public class GuardListAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Every item in the list has to be a GuardiansBean; any other type throws
        // ClassCastException here.
        GuardListModel.GuardiansBean guard = (GuardListModel.GuardiansBean) item;
        convertGuard(holder, guard);
    }

    public GuardListAdapter(@LayoutRes int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void convertGuard(BaseViewHolder helper, GuardListModel.GuardiansBean guard) {
        // A return of -1 means this position has no rank image, so the number is shown instead.
        int rankBackgroundRes = AppUtils.rankBackgroundRes(helper.getAdapterPosition());

        if (rankBackgroundRes != -1) {
            helper.setBackgroundRes(R.id.iv_rank, rankBackgroundRes);
            helper.setVisible(R.id.iv_guard_sign, true);
            // Text is cleared so a recycled row that showed a number now shows only the image.
            helper.setText(R.id.iv_rank, "");
        } else {
            // Example: adapter position 5 shows "6"; the background is removed so a rank image
            // left by recycling does not stay.
            helper.setText(R.id.iv_rank, String.valueOf(helper.getAdapterPosition() + 1));
            helper.getView(R.id.iv_rank).setBackground(null);
        }

        ((SimpleDraweeView) helper.getView(R.id.sdv_avatar)).setImageURI(guard.getAvatar());
        helper.setText(R.id.tv_name, guard.getNickname());
        try {
            // A level that is not an integer is caught, and neither the badge nor the level text
            // is updated on that bind.
            helper.setBackgroundRes(R.id.iv_level, AppUtils.levelBadgeRes(Integer.parseInt(guard.getLevel())));
            helper.setText(R.id.iv_level, guard.getLevel());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // expire_time is parsed as a whole number, multiplied by 1000 and added to the current
        // time in milliseconds before formatting.
        long endTime = Long.parseLong(guard.getExpire_time()) * 1000 + System.currentTimeMillis();
        String time = TimeFormatter.formatDuration(endTime, 2);

        // The label is 剩余 followed by the formatted time, or by 1小时 when the formatter returns an
        // empty string.
        helper.setText(R.id.tv_left, "剩余" + (StringUtils.isEmpty(time) ? "1小时" : time));
    }
}
