/*
 * Shows Banner records as ViewPager pages. Each page is an inflated item_banner view whose image
 * comes from ApiClient.bannerUrl applied to the banner's cover_url. The constructor and setData
 * copy the records into banners, then call createBannerViews, which inflates views only for
 * records that have none yet, so banners and bannerViews share indexes. A tap on any page reaches
 * onClick, which reads the Banner stored as that view's tag and passes it to the
 * BannerItemListener set through setOnBannerClickListener.
 */
package com.obdavex.haokanlive.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are built once per data change, one inflated view per banner, and reused; getCount
 * and instantiateItem index bannerViews by page position.
 */
public class BannerAdapter extends PagerAdapter implements View.OnClickListener {

    private List<Banner> banners = new ArrayList<>();
    private List<View> bannerViews = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private BannerItemListener clickListener;

    public BannerAdapter(Context context, List banners) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.banners.clear();
        this.bannerViews.clear();
        if (banners != null) {
            this.banners.addAll(banners);
            createBannerViews();
        }
    }

    /**
     * With refresh false, the new records are appended and only they get views: 3 existing banners
     * plus 2 new ones builds views 3 and 4, for a count of 5. With refresh true, both lists are
     * emptied first, so every record gets a new view. A null list adds nothing, but the pager is
     * still notified.
     */
    public void setData(List banners, boolean refresh) {
        if (refresh) {
            this.banners.clear();
            bannerViews.clear();
        }
        if (banners != null) {
            this.banners.addAll(banners);
            createBannerViews();
        }
        notifyDataSetChanged();
    }

    private void createBannerViews() {
        if (context == null || inflater == null) {
            return;
        }
        // Starting at bannerViews.size() keeps the views already built. If context or inflater is
        // null, no views are made and getCount reports fewer pages than banners holds.
        for (int i = bannerViews.size(); i < banners.size(); i++) {
            Banner banner = banners.get(i);
            // Inflated without a parent; instantiateItem attaches it to the pager later.
            View view = inflater.inflate(R.layout.item_banner, null);
            SimpleDraweeView sdv_banner = (SimpleDraweeView) view.findViewById(R.id.sdv_banner);
            sdv_banner.setImageURI(ApiClient.bannerUrl(banner.cover_url));
            view.setOnClickListener(this);
            // The page index is written into the Banner object itself, so onClick can report it
            // from the tag alone.
            banner.position = i;
            view.setTag(banner);
            bannerViews.add(view);
        }
    }
	
	@Override
	public int getCount() {
		// Counts built views, not records, so a page exists only once its view has been created.
		return bannerViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view but keeps it in bannerViews, so the same instance is reattached when
        // the page returns.
        container.removeView((View) object);
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cached view is both attached and returned as the page key, which isViewFromObject
        // matches by identity.
        container.addView(bannerViews.get(position));
        return bannerViews.get(position);
    }

	@Override
	public int getItemPosition(Object object) {
		// Pages still in bannerViews keep their index; pages dropped by a refresh are removed.
		int index = bannerViews.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return "";
	}

    @Override
    public void onClick(View v) {
        // The cast relies on the Banner tag set in createBannerViews.
        Banner banner = (Banner) v.getTag();
        if (clickListener != null) {
            clickListener.onBannerClick(v, banner.position, banner);
        }
    }

    public interface BannerItemListener {
        public void onBannerClick(View view, int position, Banner banner);
    }

    public void setOnBannerClickListener(BannerItemListener clickListener) {
        this.clickListener = clickListener;
    }
}
