/*
 * Binds VipPrivilegeModel items into the item_vip_recycler layout through BaseQuickAdapter,
 * setting each row's name text and icon.
 */
package com.obdavex.haokanlive.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.VipPrivilegeModel;

import java.util.List;

public class VipPrivilegeAdapter extends BaseQuickAdapter<VipPrivilegeModel, BaseViewHolder> {

    public VipPrivilegeAdapter(@Nullable List<VipPrivilegeModel> data) {
        super(R.layout.item_vip_recycler, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipPrivilegeModel item) {
        helper.setText(R.id.tv_item_name, item.getName());
        // getImageId must return a drawable resource id, since setImageResource loads the image by
        // that id.
        helper.setImageResource(R.id.iv_item_icon, item.getImageId());
    }
}
