/*
 * Shows a two-column grid of recommended MVs together with a banner and a recommended-artist
 * section, backed by pull-to-refresh and load-more. Creating the view or pulling down resets the
 * page to 1 and fires three independent Volley requests for the MV list, the recommended artists
 * and the banners, while pulling up fetches only the next MV page. The page field is shared state:
 * successful MV responses, except an empty first page, set it to the server's next page, and the
 * artist request reads it too. Adapter callbacks open the MV detail screen, an artist's profile or
 * the full artist list, or follow an artist, and some banner clicks open an in-app browser. Each
 * request is kept in a field so a newer call or onDestroy can cancel it.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.MVDetailActivity;
import com.obdavex.haokanlive.activity.RecoArtistActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.BannerAdapter;
import com.obdavex.haokanlive.adapter.MvListAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.Banner;
import com.obdavex.haokanlive.model.RecommendArtist;
import com.obdavex.haokanlive.model.RecommendMV;
import com.obdavex.haokanlive.model.ResBanner;
import com.obdavex.haokanlive.model.ResRecoArtist;
import com.obdavex.haokanlive.model.ResRecommenMVs;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.PlayProgressStore;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MVFragment extends HkFragment implements BannerAdapter.BannerItemListener, BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {
    public static final String TAG = MVFragment.class.getSimpleName();
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private RecyclerView recyclerView;
    /**
     * The next MV page to request; reset to 1 on refresh and advanced from each response's
     * next_page.
     */
    private int page = 1;
    private MvListAdapter adapter;
    private ContainerLayout rootLayout;
    private HostCallback listener;
    private Request bannerRequest;
    private Request mvRequest;
    /**
     * Shared by the artist-list load and the follow action, so starting either one cancels
     * whichever of the two is still running.
     */
    private Request artistRequest;

    public static MVFragment newInstance() {
        return new MVFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof HostCallback)) {
            throw new IllegalArgumentException();
        }
        this.listener = (HostCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);
        // Two spans per row; with the span lookup below, MV cards pair up side by side.
        final GridLayoutManager layoutManager = new GridLayoutManager(getHostActivityContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no MVs; data arrives later through loadMvs, setArtists and setBannerAdapter.
        adapter = new MvListAdapter(getHostActivityContext(), null);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // MV items take one column, every other item type fills the row
                int type = adapter.getItemViewType(position);
                return type == 0 ? 1 : layoutManager.getSpanCount();
            }
        });

        adapter.setListener(new MvListAdapter.RecommendListener() {
            @Override
            public void onMvClick(View view, int position, RecommendMV mv) {
                // An MV with an empty URL list cannot be played, so it gets a toast instead of
                // opening the detail screen.
                if (mv.video_url.isEmpty()) {
                    CustomToast.makeText(getHostActivityContext(), "该视频暂时无法播放", 2000).show();
                    return;
                }
                // The "exit_float_window" broadcast is sent before the detail screen opens.
                getContext().sendBroadcast(new Intent("exit_float_window"));
                // Saved progress is keyed by the first video URL; an MV without one was stopped
                // above with a toast.
                int stopMs = PlayProgressStore.getInstance().getProgress(mv.video_url.get(0));
                Intent intent = new Intent(getHostActivityContext(), MVDetailActivity.class);
                intent.putExtra("mv_args", mv);
                // The detail screen receives the MV under mv_args and the stored position in
                // milliseconds under progress.
                intent.putExtra("progress", stopMs);
                MVFragment.this.startActivity(intent);
            }

            @Override
            public void onAvatarClick(RecommendArtist artist) {
                // Builds a minimal profile that carries only the uid and an auth value of "1" for
                // the details screen.
                UserSimpleInfo user = new UserSimpleInfo();
                user.uid = artist.uid;
                user.auth = "1";
                Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
                intent.putExtra("User_Detail", user);
                MVFragment.this.startActivity(intent);
            }

            @Override
            public void onConcernClick(RecommendArtist artist) {
                followArtist(artist);
            }

            @Override
            public void onMoreClick() {
                Intent intent = new Intent(getHostActivityContext(), RecoArtistActivity.class);
                MVFragment.this.startActivity(intent);
            }
        });

        // Shows the loading state until the first MV response or failure switches to content or to
        // the empty view.
        rootLayout.showLoading();
        page = 1;
        refreshAll();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public boolean handleBackPressed() {
        // Hands the back press to the base class's activity handling and reports it as consumed.
        handleActivityBack();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
        if (mvRequest != null) {
            mvRequest.cancel();
            mvRequest = null;
        }
        if (artistRequest != null) {
            artistRequest.cancel();
            artistRequest = null;
        }
    }

    @Override
    public void onRefresh(BaseHeaderView header) {
        // Resetting before refreshAll makes both the MV and the artist requests fetch the first
        // page.
        page = 1;
        refreshAll();
    }

    @Override
    public void onLoad(BaseFooterView footer) {
        // Load-more reuses the page left by the last successful response, for example next_page 3
        // after page 2.
        loadMvList();
    }

    /**
     * The three loads run independently, and only the MV list controls the loading, refresh and
     * load-more indicators.
     */
    private void refreshAll() {
        loadMvList();
        loadRecommendArtists();
        loadBanners();
    }

    private void loadMvList() {
        if (mvRequest != null) {
            mvRequest.cancel();
        }
        mvRequest = ApiClient.getInstance().mvChosenList(page, new ApiCallback<JSONObject>() {

            @Override
            public void onFailure(VolleyError error) {
                // Even on failure the loading state ends and both pull indicators stop, so the
                // user can pull again to retry.
                rootLayout.showContent();
                headerView.stopRefresh();
                footerView.stopLoad();
                if (mvRequest != null) {
                    mvRequest.cancel();
                    mvRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    ResRecommenMVs data = new ResRecommenMVs(response.optJSONObject("data"));
                    // Only an empty first page shows the empty view, and it returns before page is
                    // updated, so page stays 1. An empty later page appends nothing and still
                    // moves page on.
                    if (page == 1 && (data.list == null || data.list.size() == 0)) {
                        rootLayout.showEmpty();
                        return;
                    } else {
                        rootLayout.showContent();
                        // Page 1 replaces the adapter's MVs, while later pages append to them.
                        if (page == 1) {
                            adapter.loadMvs(data.list, true);
                        } else {
                            adapter.loadMvs(data.list, false);
                        }
                        // For example, a refresh loads page 1, the server answers next_page 2, and
                        // the next pull-up requests page 2.
                        page = data.next_page;
                    }
                } else {
                    String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                    // Shared failure path with a null error: it stops the indicators and drops the
                    // request without a network-error toast.
                    onFailure((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(mvRequest);
    }

    private void loadRecommendArtists() {
        if (artistRequest != null) {
            artistRequest.cancel();
        }
        artistRequest = ApiClient.getInstance()
                .recommendSinger(HkApplication.getInstance().getCurrentUserId(), page, new ApiCallback<JSONObject>() {

                    @Override
                    public void onFailure(VolleyError error) {
                        if (artistRequest != null) {
                            artistRequest.cancel();
                            artistRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            ResRecoArtist data = new ResRecoArtist(response.optJSONObject("data"));
                            adapter.setArtists(data.list);
                        } else {
                            String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                            onFailure((VolleyError) null);
                        }
                    }
                });
        ApiClient.addRequest(artistRequest);
    }

    /**
     * Follows the artist for the current user. A success leaves the adapter unchanged, and only
     * non-zero states are reported to the user.
     */
    private void followArtist(RecommendArtist artist) {
        if (artistRequest != null) {
            artistRequest.cancel();
        }
        artistRequest = ApiClient.getInstance()
                .singerFollow(artist.uid, HkApplication.getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {

                    @Override
                    public void onFailure(VolleyError error) {
                        if (artistRequest != null) {
                            artistRequest.cancel();
                            artistRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        int state = response.optInt("state");
                        if (state != 0) {
                            String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                            onFailure((VolleyError) null);
                        }
                    }
                });
        ApiClient.addRequest(artistRequest);
    }

    @Override
    public void onBannerClick(View view, int tag, Banner data) {
        // Only banners of type "3" with a non-empty link_url open the browser; clicks on other
        // banners do nothing.
        if ("3".equals(data.type) && !StringUtils.isEmpty(data.data.link_url)) {
            Intent intent = new Intent(MVFragment.this.getContext(), BrowserActivity.class);
            // The title is empty, and data.inner is passed through under is-inner-link.
            intent.putExtra("extra-args-title", "");
            intent.putExtra("extra-args-url", data.data.link_url);
            intent.putExtra("is-inner-link", data.inner);
            MVFragment.this.startActivity(intent);
        }
    }

    private void loadBanners() {
        if (bannerRequest != null) {
            bannerRequest.cancel();
        }
        // Banners are requested only when a current user id exists; otherwise the adapter keeps
        // whatever banner section it already has.
        if (HkApplication.getInstance().getCurrentUserId() != null) {
            bannerRequest = ApiClient.getInstance()
                    .revolveList(HkApplication.getInstance().getCurrentUserId(), "3", new ApiCallback<JSONObject>() {

                        @Override
                        public void onFailure(VolleyError error) {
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
                                ResBanner data = AppUtils.fromJson(response.optString("data"), ResBanner.class);
                                // fall back to five empty placeholder banners
                                if (data == null || data.revolve_list == null || data.revolve_list.size() == 0) {
                                    data = new ResBanner();
                                    data.revolve_list = new ArrayList<>();
                                    data.revolve_list.add(new Banner());
                                    data.revolve_list.add(new Banner());
                                    data.revolve_list.add(new Banner());
                                    data.revolve_list.add(new Banner());
                                    data.revolve_list.add(new Banner());
                                }
                                // The banner adapter needs a context, so nothing is set if the
                                // fragment was detached before the response arrived.
                                if (getContext() != null) {
                                    BannerAdapter adapter = new BannerAdapter(getContext(), data.revolve_list);
                                    adapter.setOnBannerClickListener(MVFragment.this);
                                    MVFragment.this.adapter.setBannerAdapter(adapter);
                                }
                            } else {
                                String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                                CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                                onFailure((VolleyError) null);
                            }
                        }
                    });
            ApiClient.addRequest(bannerRequest);
        }
    }

    /**
     * Has no methods; onAttach only checks that the host implements it.
     */
    public interface HostCallback {

    }
}
