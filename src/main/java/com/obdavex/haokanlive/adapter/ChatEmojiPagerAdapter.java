/*
 * Pages a set of emoji grids. Each EmojiAdapter passed in becomes one inflated page holding a
 * GridView backed by that adapter. emojiPages and pageViews grow together through createPageViews,
 * which builds views only for adapters added since its last run. Every grid sends its item clicks
 * to this class, which turns a cell position into either an emoji index or a delete action for the
 * OnEmojiClickListener.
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

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private List<EmojiAdapter> emojiPages = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnEmojiClickListener clickListener;

    public ChatEmojiPagerAdapter(Context context, List<EmojiAdapter> pages) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.emojiPages.clear();
        this.pageViews.clear();
        if (pages != null) {
            this.emojiPages.addAll(pages);
            createPageViews();
        }
    }

    /**
     * With refresh false, pages are appended and only the new adapters get views. With refresh
     * true, both lists are emptied and rebuilt. The pager is notified even when pages is null.
     */
    public void setData(List pages, boolean refresh) {
        if (refresh) {
            this.emojiPages.clear();
            this.pageViews.clear();
        }
        if (pages != null) {
            this.emojiPages.addAll(pages);
            createPageViews();
        }
        notifyDataSetChanged();
    }

    private void createPageViews() {
        if (context == null || inflater == null) {
            return;
        }
        // Starts at the current view count, so existing page views are reused and only the missing
        // ones are inflated.
        for (int i = pageViews.size(); i < emojiPages.size(); i++) {
            EmojiAdapter emojiAdapter = emojiPages.get(i);
            View view = inflater.inflate(R.layout.layout_chat_emoji_page_item, null);
            GridView grid_view = (GridView) view.findViewById(R.id.grid_view);
            grid_view.setAdapter(emojiAdapter);
            // A single listener serves all grids, so onItemClick sees only the cell position
            // within its own grid, never the page it came from.
            grid_view.setOnItemClickListener(this);
            pageViews.add(view);
        }
    }
	
	@Override
	public int getCount() {
		// Counts built views, not adapters.
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

	@Override
	public int getItemPosition(Object object) {
		// After a refresh clears pageViews, the old views are no longer found, and POSITION_NONE
		// makes the pager remove them; views still held keep their index.
		int index = pageViews.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return "";
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (clickListener != null) {
            // Cells 0 to 19 report their position as the emoji index, and position 20 or higher
            // calls onDeleteClick. Because positions restart on each grid, every page yields the
            // same range of indexes.
            if (position < 20) {
                clickListener.onEmojiClick(position);
            } else {
                clickListener.onDeleteClick();
            }
        }
    }

    public interface OnEmojiClickListener {
        public void onEmojiClick(int index);
        public void onDeleteClick();
    }

    public void setOnEmojiClickListener(OnEmojiClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
