/*
 * Stand-in for MZBannerView's holder.MZViewHolder (com.zhouwei.mzbanner): makes the view of one
 * banner page and shows a data item in it.
 */
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {

    /** Makes the page view. */
    View createView(Context context);

    /** Shows the item at the given position in the page view made by createView. */
    void onBind(Context context, int position, T data);
}
