package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding pager over guideImages. Skip, or the experience button on the last page, ends the
 * guide through the host's GuideListener.
 */
public class GuideFragment extends HkFragment implements View.OnClickListener {

    private int[] guideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};

    private List<ImageView> guideViews;
    private GuideListener listener;
    private TextView skipView, experienceView;
    private GuidePagerAdapter adapter;
    private ViewPager viewPager;

    public interface GuideListener {
        void onGuideFinished(GuideFragment fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement GuideListener; any other host fails on attach.
        if (context instanceof GuideListener) {
            listener = (GuideListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One ImageView per drawable, rebuilt on each view creation. The adapter indexes straight
        // into this list, so list order is page order.
        guideViews = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(getHostActivityContext());
            imageView.setBackgroundResource(guideImages[i]);
            guideViews.add(imageView);
        }

        View view = inflater.inflate(R.layout.fragment_guide, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = findViewByIdCompat(R.id.vp_fragmen_guide);
        skipView = findViewByIdCompat(R.id.tv_pass_guide);
        experienceView = findViewByIdCompat(R.id.tv_experience);

        // Hidden until the pager scrolls onto the last page.
        experienceView.setVisibility(View.GONE);

        skipView.setOnClickListener(this);
        experienceView.setOnClickListener(this);

        adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        if (v == skipView) {
            listener.onGuideFinished(this);
        }

        if (v == experienceView) {
            listener.onGuideFinished(this);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Index 3 is the last of the four guideImages, so this must change if that array
            // changes length. This runs on every scroll frame, so swiping back from the last page
            // hides the button again.
            if (position == 3) {
                experienceView.setVisibility(View.VISIBLE);
            } else {
                experienceView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ImageView itself is returned as the page key, which is what the identity check
            // in isViewFromObject relies on.
            container.addView(guideViews.get(position));
            return guideViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position.
            container.removeView(guideViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
