/*
 * Shows the hot-video feed: a paged RecyclerView of items with pull-to-refresh, load-more and a
 * banner carousel that is handed to the list adapter once banners arrive. Loading does not start
 * when the view is created. Instead, every onResumeState fetches banners and page 1, and every
 * time the fragment becomes visible to the user, page 1 is fetched again. A successful list
 * response stores the server's next_page in page, and load-more then requests that page. Each
 * loader cancels its previous request before starting, pause and destroy cancel all three, and the
 * hosting activity must implement HotVideoHost.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.BannerAdapter;
import com.obdavex.haokanlive.adapter.HotVideoAdapter2;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.Banner;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResBanner;
import com.obdavex.haokanlive.model.ResHotVideo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The class implements the banner, item, footer and header listeners itself, so every tap and pull
 * gesture arrives in this class.
 */
public class HotVideoFragment extends HkFragment implements BannerAdapter.BannerItemListener, HotVideoAdapter2.OnHotVideoClickListener,
        BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {

    /**
     * Marker type with no methods, checked only in onAttach.
     */
    public interface HotVideoHost {
    }

    /**
     * Takes no arguments and sets none, so each instance starts at page 1 with no data.
     */
    public static HotVideoFragment newInstance() {
        return new HotVideoFragment();
    }

    private HotVideoHost host;
    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private RecyclerView recyclerView;
    private BannerAdapter bannerAdapter;
    private HotVideoAdapter2 videoAdapter;

    private User user;
    private Request listRequest;
    /**
     * The running banner request; it is set only when a current user exists.
     */
    private Request bannerRequest;
    private Request detailRequest;
    /**
     * Page number that the next loadList sends. It is reset to 1 by reload and onRefresh, and
     * otherwise taken from the last response's next_page.
     */
    private int page = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws IllegalArgumentException when the activity does not implement HotVideoHost.
        if (!(context instanceof HotVideoHost)) {
            throw new IllegalArgumentException();
        }
        host = (HotVideoHost) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUser();

        rootLayout = ((ContainerLayout) findViewByIdCompat(R.id.root_layout));
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        videoAdapter = new HotVideoAdapter2(getActivity(), null);
        videoAdapter.setOnHotVideoClickListener(this);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);

        bannerAdapter = new BannerAdapter(getActivity(), null);
        bannerAdapter.setOnBannerClickListener(this);

        // No request starts here, so the loading state lasts until the first load triggered from
        // onResumeState or setUserVisibleHint reports back.
        rootLayout.showLoading();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // Every resume reloads banners and page 1, so pages loaded beyond the first are replaced
        // whenever the fragment comes back.
        loadBanners();
        reload();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // A pause cancels without remembering anything, because the next onResumeState reloads
        // everything anyway.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
        if (bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same three requests are cancelled once more when the fragment is destroyed.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
        if (bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }


    private void loadUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    private void loadBanners() {
        // Cancels any earlier banner request before a new one is started.
        if (bannerRequest != null) {
            bannerRequest.cancel();
        }
        // The banner call needs the user's uid, so without a current user no banner request is
        // made.
        if (user != null) {
            bannerRequest = ApiClient.getInstance().revolveList(user.uid, "0", new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    // On failure the field is cleared. A null error means the response branch has
                    // already shown a toast.
                    if (bannerRequest != null) {
                        bannerRequest.cancel();
                        bannerRequest = null;
                    }
                    if (error != null) {
                        showNetworkError(error);
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    int state = response.optInt("state");
                    if (state == 0) {
                        // The "data" field is read as a string and parsed into ResBanner through
                        // AppUtils.
                        ResBanner resBanner = (ResBanner)AppUtils.parseJson(response.optString("data"), ResBanner.class);
                        // Without banners, fill the carousel with five empty placeholders
                        if (resBanner.revolve_list == null || resBanner.revolve_list.size() == 0) {
                            resBanner.revolve_list = new ArrayList<>();
                            resBanner.revolve_list.add(new Banner());
                            resBanner.revolve_list.add(new Banner());
                            resBanner.revolve_list.add(new Banner());
                            resBanner.revolve_list.add(new Banner());
                            resBanner.revolve_list.add(new Banner());
                        }
                        // Replaces the banner data, then hands the banner adapter to the video
                        // adapter so the list can show the carousel.
                        bannerAdapter.setData(resBanner.revolve_list, true);
                        videoAdapter.setBannerAdapter(bannerAdapter);
                    } else {
                        String message = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                        // onError(null) clears bannerRequest without a second message.
                        onError(null);
                    }
                }
            });
            ApiClient.addRequest(bannerRequest);
        }
    }


    private void loadList() {
        // Cancels the previous list request so that only the newest page load reports back.
        if (listRequest != null) {
            listRequest.cancel();
        }
        listRequest = ApiClient.getInstance().hotList(page, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Ends the loading state and both pull animations, then clears listRequest so the
                // next pause finds nothing to cancel.
                rootLayout.showContent();
                headerView.stopRefresh();
                footerView.stopLoad();
                if (listRequest != null) {
                    listRequest.cancel();
                    listRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.e("HotVideoFragment", "onResponse: " + response);
                // optInt gives 0 when "state" is missing, so such a response is handled as a
                // success.
                int state = response.optInt("state");
                if (state == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    ResHotVideo resp = new ResHotVideo(response.optJSONObject("data"));
                    if (page == 1 && resp == null) {
                        rootLayout.showEmpty();
                    } else {
                        rootLayout.showContent();
                        // The callback reads page when the response arrives. If an earlier
                        // next_page was 0, page 0 is requested, page is then raised to 1 here, and
                        // the list is replaced instead of extended.
                        if (page < 1) {
                            page = 1;
                        }
                        // For page 1 the items replace the list; for later pages they are
                        // appended.
                        if (page == 1) {
                            videoAdapter.setData(resp.video_list, true);
                        } else {
                            videoAdapter.setData(resp.video_list, false);
                        }
                        // The server's next_page becomes the page that the next onLoad requests.
                        page = resp.next_page;
                    }
                } else {
                    // A non-zero state is shown as a 2000 ms toast, and onError(null) then resets
                    // the UI with no network message.
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(listRequest);
    }

    private void reload() {
        page = 1;
        loadList();
    }


    @Override
    public void onLoad(BaseFooterView view) {
        // page is not reset, so the next page named by the last response is fetched.
        loadList();
    }

    @Override
    public void onRefresh(BaseHeaderView view) {
        // A pull-down also reloads the banners; resetting page to 1 makes the list response
        // replace the current items.
        page = 1;
        loadBanners();
        loadList();
    }

    @Override
    public void onHotVideoClick(View itemView, int position, HotVideo item) {
        openVideo(item);
    }

    private void openVideo(HotVideo item) {
        // For type "0", category "11" only sets fromList to "1" and opens nothing; any other
        // category opens LivePlayActivity. Any other type needs a non-empty video_url list, and
        // when that list is missing or empty a toast is shown instead.
        if ("0".equals(item.type)) {
            if ("11".equals(item.category)) {
                item.fromList = "1";
            } else {
                Intent intent = new Intent();
                intent.setClass(getHostActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", item);
                startActivity(intent);
            }
        } else {
            if (item.video_url == null
                    || item.video_url.size() == 0) {
                // A 2000 ms toast shown instead of opening the player.
                CustomToast.makeText(getHostActivityContext(), "主播直播已经结束", 2000).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getHostActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", item);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onHotVideoPreviewClick(View itemView, int position, HotVideo item) {
        // Builds a minimal profile holding only auth "1" and the item's uid for the user details
        // screen.
        UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
        userSimpleInfo.auth = "1";
        userSimpleInfo.uid = item.uid;

        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", userSimpleInfo);
        startActivity(intent);
    }

    //superLink onClick: #your topic#
    @Override
    public void onSuperLinkClick(View v, String superLink) {
        // Opens the topic screen with the tapped topic text as the "topic" extra.
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        intent.putExtra("topic", superLink);
        startActivity(intent);
    }

    @Override
    public void onBannerClick(View view, int position, Banner item) {
        // Types "0" to "2" fetch the video by id and route it through openVideo. Type "3" opens
        // the link in BrowserActivity. Other types do nothing.
        if ("0".equals(item.type)) {
            openVideoById(item.data.vid);
        } else if ("1".equals(item.type)) {
            openVideoById(item.data.vid);
        } else if ("2".equals(item.type)) {
            openVideoById(item.data.vid);
        } else if ("3".equals(item.type)) {
            //H5
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            // The browser is given an empty title, the banner's link URL, and its inner flag.
            intent.putExtra("extra-args-title", "");
            intent.putExtra("extra-args-url", item.data.link_url);
            intent.putExtra("is-inner-link", item.inner);
            startActivity(intent);
        } else if ("4".equals(item.type)) {
        }
    }

    private void openVideoById(String videoId) {
        // Cancels an earlier details request, so quick repeated banner taps open only the last
        // video.
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        detailRequest = ApiClient.getInstance().videoInfo(videoId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Leaves any loading state and clears detailRequest. A null error comes from the
                // non-zero-state branch, which has already shown a toast.
                rootLayout.showContent();
                if (detailRequest != null) {
                    detailRequest.cancel();
                    detailRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    // The fetched video is routed by the same type and URL rules as a list tap.
                    HotVideo resp = new HotVideo(response.optJSONObject("data"));
                    if (resp != null) {
                        openVideo(resp);
                    }
                } else {
                    // A non-zero state is shown as a toast, and onError(null) then clears
                    // detailRequest.
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(detailRequest);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible, page 1 is reloaded before the base call. When
        // this happens together with onResumeState, loadList's cancel keeps only the later
        // request.
        if (isVisibleToUser) {
            reload();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
