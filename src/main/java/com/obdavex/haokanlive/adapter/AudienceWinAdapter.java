/*
 * Binds AudienceWinModel items through BaseQuickAdapter, showing each winner's nickname, reward
 * with a "+" prefix and avatar image, and shows no more than eight rows.
 */
package com.obdavex.haokanlive.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.AudienceWinModel;

import java.util.List;

public class AudienceWinAdapter extends BaseQuickAdapter<AudienceWinModel, BaseViewHolder> {
    private List<AudienceWinModel> audiences;

    public AudienceWinAdapter(@LayoutRes int layoutResId, @Nullable List<AudienceWinModel> data) {
        super(layoutResId, data);
        // getItemCount reads this reference rather than the base adapter's data, so the row limit
        // follows whatever this list holds.
        audiences = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, AudienceWinModel item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, AudienceWinModel item) {
        helper.setText(R.id.tv_name, item.getUserInfo().nickname);
        // Example: a reward of 50 is shown as "+50".
        helper.setText(R.id.tv_diamonds, "+" + item.getReward());
        SimpleDraweeView avatar = helper.getView(R.id.sdv_avatar);
        avatar.setImageURI(item.getUserInfo().avatar);
    }

    @Override
    public int getItemCount() {
        // Caps the rows at eight: 12 items give 8 rows, 5 items give 5.
        return audiences.size() <= 8? audiences.size():8;
    }
}
