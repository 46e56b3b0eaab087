package com.obdavex.haokanlive.fragment;

import android.support.v4.app.Fragment;

import com.lzy.widget.a;

public abstract class HeaderViewPagerFragment extends Fragment implements a.a_2 {
}
