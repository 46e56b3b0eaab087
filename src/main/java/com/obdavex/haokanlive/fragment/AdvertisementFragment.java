/*
 * Shows a splash advertisement image supplied by the AdvertisementListener host. The screen leaves
 * after three seconds, on the skip button, or when the image is tapped. If the application has a
 * current user, leaving opens MainActivity and finishes the host, passing the ad link when the
 * image was tapped. Without a current user, the host is told through onAdFinished instead. The
 * timer is posted on resume and removed on pause, so it runs only while the fragment is resumed.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.model.AdInfo;

public class AdvertisementFragment extends HkFragment implements View.OnClickListener {

    public static interface AdvertisementListener {

        AdInfo getAdInfo();

        void onAdFinished(AdvertisementFragment fragment);
    }

    /**
     * Shared by the timer and the skip path. The same instance is posted and removed, so only the
     * pending auto-skip is cancelled.
     */
    private final Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };

    private SimpleDraweeView adView;
    private TextView skipButton;

    private AdvertisementListener listener;

    private AdInfo adInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AdvertisementListener == false) {
            throw new IllegalArgumentException();
        }
        listener = (AdvertisementListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advertisement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adView = (SimpleDraweeView) findViewByIdCompat(R.id.sdv_advertisement);
        skipButton = (TextView) findViewByIdCompat(R.id.tv_ad_jump);

        adView.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        adInfo = listener.getAdInfo();

        // With no ad, or with an empty image or link URL, the screen is skipped at once without
        // showing an image.
        if ( adInfo == null || "".equals(adInfo.cover_url) || "".equals(adInfo.link_url)) {
            goToMain();
        } else {
            adView.setImageURI(adInfo.cover_url);
        }
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // A 3000 ms auto-skip, posted again on each resume, so a pause followed by a resume
        // restarts the full delay.
        uiHelper.postDelayed(skipRunnable, 3000);
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        uiHelper.removeCallbacks(skipRunnable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdv_advertisement) {
            // The timer is removed before leaving so it cannot trigger a second navigation
            // afterwards.
            uiHelper.removeCallbacks(skipRunnable);
            openAdLink(adInfo.link_url, adInfo.inner);
        }
        if (v.getId() == R.id.tv_ad_jump) {
            uiHelper.removeCallbacks(skipRunnable);
            goToMain();
        }
    }

    private void goToMain() {
        HkApplication app = HkApplication.getInstance();
        if (app != null && app.getCurrentUser() != null) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), MainActivity.class);
            startActivity(intent);
            getBaseActivity().finish();
        } else {
            listener.onAdFinished(this);
        }
    }

    /**
     * Works like goToMain but puts the ad URL and inner value into the AdUrl and inner extras of
     * the MainActivity intent.
     */
    private void openAdLink(String url, String inner) {
        HkApplication app = HkApplication.getInstance();
        if (app != null && app.getCurrentUser() != null) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), MainActivity.class);
            intent.putExtra("AdUrl", url);
            intent.putExtra("inner", inner);
            startActivity(intent);
            getBaseActivity().finish();
        } else {
            listener.onAdFinished(this);
        }
    }

}
