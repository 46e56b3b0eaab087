/*
 * Stand-in for MZBannerView's holder.MZHolderCreator (com.zhouwei.mzbanner): makes a view holder
 * for each banner page.
 */
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {

    VH createViewHolder();
}
