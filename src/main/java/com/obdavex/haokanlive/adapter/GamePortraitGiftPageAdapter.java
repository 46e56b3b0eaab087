/*
 * Serves pages from pageViews and lets gift grids report item clicks to onItemClick, which tracks
 * one selected Gift and highlights its cell. The selection spans every grid that uses this
 * listener.
 */
package com.obdavex.haokanlive.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obdavex.haokanlive.model.Gift;

import java.util.ArrayList;
import java.util.List;

public class GamePortraitGiftPageAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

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
        // Removes the view found at position in pageViews, not the object passed in, so the list
        // must not shift while that page is attached.
        container.removeView(pageViews.get(position));
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

	@Override
	public int getItemPosition(Object object) {
		// The default keeps pages at their current positions whenever notifyDataSetChanged runs.
		return super.getItemPosition(object);
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return "";
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cleared before the lookup: a failed getItem or a non-Gift item leaves selectedGift null
        // and returns without changing the highlight.
        selectedGift = null;
        try {
            selectedGift = (Gift) parent.getAdapter().getItem(position);
        } catch (Exception e) {
        }
        if (selectedGift == null) {
            return;
        }
        // Unmarks the previous cell so that selected and activated state stay on the newest
        // clicked cell only.
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.setActivated(false);
        }
        selectedView = view;
        selectedView.setSelected(true);
        selectedView.setActivated(true);
    }
}
