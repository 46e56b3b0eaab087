/*
 * Binds UserRank rows through BaseQuickAdapter with each rank's index, nickname and avatar. The
 * index is hidden when it equals the previous row's index, so rows that share a rank appear under
 * one number.
 */
package com.obdavex.haokanlive.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.UserRank;

import java.util.ArrayList;
import java.util.List;

public class UserRankAdapter2 extends BaseQuickAdapter<UserRank, BaseViewHolder> {

    private List<UserRank> ranks = new ArrayList<>();

    public UserRankAdapter2(@LayoutRes int layoutResId, @Nullable List<UserRank> data) {
        super(layoutResId, data);
        // ranks holds the list passed in; index lookups by adapter position read the base adapter's
        // current data so they line up with the rows.
        ranks = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserRank item) {
        bindRank(helper, item);
    }

    /**
     * Nothing is bound while the base adapter's data is null or empty.
     */
    protected void bindRank(BaseViewHolder helper, UserRank rank) {
        if(getData() != null && !getData().isEmpty()) {
            //合并相同level显示
            if (helper.getAdapterPosition() != 0 && getData().get(helper.getAdapterPosition() - 1).index.equals(rank.index)) {
                // Both branches set visibility because a recycled row may arrive with the index
                // hidden by an earlier bind.
                helper.setVisible(R.id.tv_index, false);
            } else {
                helper.setVisible(R.id.tv_index, true);
                helper.setText(R.id.tv_index, rank.index);
            }

            helper.setText(R.id.tv_name, rank.nickname);
            // Looked up straight from itemView on every bind instead of through the helper's
            // getView.
            SimpleDraweeView avatarView = (SimpleDraweeView) helper.itemView.findViewById(R.id.iv_avatar);
            avatarView.setImageURI(rank.avatar);
        }
    }
}
