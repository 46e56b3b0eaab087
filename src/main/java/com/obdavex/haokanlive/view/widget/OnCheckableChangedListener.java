/*
 * Callback reporting a Checkable view's new checked state.
 */
package com.obdavex.haokanlive.view.widget;

import android.widget.Checkable;

public interface OnCheckableChangedListener
{
    void onCheckableChanged(Checkable target, boolean checkState);
}
