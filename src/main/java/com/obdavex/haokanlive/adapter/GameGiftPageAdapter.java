/*
 * Serves pages from pageViews and keeps a single highlighted gift cell across every grid that
 * reports its item clicks to onItemClick. The clicked Gift is stored in selectedGift, and the
 * highlighted cell in selectedView.
 */
package com.obdavex.haokanlive.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obdavex.haokanlive.model.Gift;

import java.util.ArrayList;
import java.util.List;

public class GameGiftPageAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private List<View> pageViews = new ArrayList<>();
    private View selectedView;
    private Gift selectedGift;

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes pageViews.get(position) rather than the object passed in, so position must still
        // point at the same view as when it was instantiated.
        container.removeView(pageViews.get(position));
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

	@Override
	public int getItemPosition(Object object) {
		// The PagerAdapter default returns POSITION_UNCHANGED, so existing pages are kept when the
		// data set changes.
		return super.getItemPosition(object);
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return "";
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The previous gift is cleared first. If getItem throws or its item is not a Gift, the
        // exception is swallowed and the method returns with no gift while the old cell stays
        // highlighted.
        selectedGift = null;
        try {
            selectedGift = (Gift) parent.getAdapter().getItem(position);
        } catch (Exception e) {
        }
        if (selectedGift == null) {
            return;
        }
        // Only one cell is highlighted at a time: the old one loses its selected and activated
        // state before the clicked cell gains them.
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.setActivated(false);
        }
        selectedView = view;
        selectedView.setSelected(true);
        selectedView.setActivated(true);
    }
}
