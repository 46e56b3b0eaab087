package com.obdavex.haokanlive.fragment;

import android.support.v4.app.Fragment;

import com.lzy.widget.HeaderScrollHelper;

/**
 * Abstract base. Each subclass must implement HeaderScrollHelper.ScrollableContainer itself,
 * because nothing here does.
 */
public abstract class HeaderViewPagerFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer {
}
