/*
 * Pages gift grids: each GiftAdapter becomes one inflated page holding a GridView, cached in
 * pageViews at the same index as its adapter in gifts. Every grid reports its clicks to
 * onItemClick, which keeps one highlighted cell across all pages and records its Gift for
 * getSelectedGift. setData either appends pages or, with refresh, rebuilds them, then notifies the
 * pager, which uses getItemPosition to drop views that are no longer cached.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.Gift;

import java.util.ArrayList;
import java.util.List;

public class RoomGiftPageAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    /**
     * Each element is the GiftAdapter behind one page, not a single Gift.
     */
    private List<GiftAdapter> gifts = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private View selectedView;
    private Gift selectedGift;

    /**
     * The raw list must hold GiftAdapter instances; any other element fails with
     * ClassCastException when createPageViews reads it.
     */
    public RoomGiftPageAdapter(Context context, List gifts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.gifts.clear();
        this.pageViews.clear();
        if (gifts != null) {
            this.gifts.addAll(gifts);
            createPageViews();
        }
    }

    /**
     * With refresh false, only new adapters get pages. refresh rebuilds all pages but leaves
     * selectedGift and selectedView as they were.
     */
    public void setData(List gifts, boolean refresh) {
        if (refresh) {
            this.gifts.clear();
            this.pageViews.clear();
        }
        if (gifts != null) {
            this.gifts.addAll(gifts);
            createPageViews();
        }
        notifyDataSetChanged();
    }

    private void createPageViews() {
        if (context == null || inflater == null) {
            return;
        }
        // Starts at the current view count, so cached pages are reused and only new adapters are
        // inflated.
        for (int i = pageViews.size(); i < gifts.size(); i++) {
            GiftAdapter giftAdapter = gifts.get(i);
            View view = inflater.inflate(R.layout.layout_room_gift_page_item, null);
            GridView grid_view = (GridView) view.findViewById(R.id.grid_view);
            grid_view.setAdapter(giftAdapter);
            grid_view.setOnItemClickListener(this);
            pageViews.add(view);
        }
    }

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
        // Detaches the view but keeps it in pageViews so it can be attached again later.
        container.removeView((View) object);
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

	@Override
	public int getItemPosition(Object object) {
		// Example: after a refresh, old page views are no longer in pageViews, so indexOf returns
		// -1 and the pager removes them.
		int index = pageViews.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return "";
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If getItem throws or returns something other than a Gift, selectedGift stays null and
        // the method returns, leaving the previous cell highlighted.
        selectedGift = null;
        try {
            selectedGift = (Gift) parent.getAdapter().getItem(position);
        } catch (Exception e) {
        }
        if (selectedGift == null) {
            return;
        }
        // The old highlight is cleared before the new cell is marked, so one cell at most is
        // selected across all pages.
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.setActivated(false);
        }
        selectedView = view;
        selectedView.setSelected(true);
        selectedView.setActivated(true);
    }

    /**
     * Null until a cell whose item is a Gift is clicked, and null again after any click that
     * yields no Gift.
     */
    public Gift getSelectedGift() {
        return selectedGift;
    }
}
