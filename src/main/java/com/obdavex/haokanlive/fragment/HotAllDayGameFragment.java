/*
 * Shows mini-game feed items in a paged RecyclerView, where the page field carries paging state
 * between calls: reload and onRefresh set it to 1, and each successful list response replaces it
 * with the server's next_page, which the next load-more then requests. Only the newest request of
 * each kind can report back, because every loader cancels the previous request stored in its field
 * before starting a new one. Item taps open either a game screen or a live-play screen, depending
 * on the item's type. Banner taps of some types first fetch the video details through
 * openVideoById and then take the same path. The hosting activity must implement AllDayGameHost,
 * or attaching fails.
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
import com.obdavex.haokanlive.activity.AllDayGameActivity;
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
import com.obdavex.haokanlive.model.ResHotVideo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONObject;

/**
 * Feed list of mini-game items with pull-to-refresh and load-more; the list loads when the view
 * is created, and a load cut off by a pause is made again on resume.
 */
public class HotAllDayGameFragment extends HkFragment implements BannerAdapter.BannerItemListener, HotVideoAdapter2.OnHotVideoClickListener,
        BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {

    /**
     * Marker type the hosting activity has to implement; it declares no methods, so it only serves
     * the check in onAttach.
     */
    public interface AllDayGameHost {
    }

    /**
     * Holds the attached context, stored only after onAttach has confirmed its type.
     */
    private AllDayGameHost host;
    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated with this fragment as its click listener, so banner taps arrive in
     * onBannerClick.
     */
    private BannerAdapter bannerAdapter;
    private HotVideoAdapter2 videoAdapter;

    /**
     * Snapshot of the current user, taken once when the view is created.
     */
    private User user;
    /**
     * The running list request, or null when none is running; onError, onPauseCleanup and
     * onDestroyView set it back to null.
     */
    private Request listRequest;
    private Request extraRequest;
    /**
     * The running video-details request started by openVideoById.
     */
    private Request detailRequest;
    /**
     * Page number that the next loadList sends. It is reset to 1 for a full reload and otherwise
     * taken from the last response's next_page.
     */
    private int page = 1;
    /**
     * Set by onPauseCleanup only when it cancelled an unfinished list load; onResumeState reads it
     * and clears it.
     */
    private boolean listPending;

    /**
     * Throws IllegalArgumentException when the context does not implement AllDayGameHost, so host
     * can only ever hold that type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof AllDayGameHost)) {
            throw new IllegalArgumentException();
        }
        host = (AllDayGameHost) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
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
        // A LinearLayoutManager with no orientation argument lays the list out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts without data; its first items come from loadList's response.
        videoAdapter = new HotVideoAdapter2(getActivity(), null);
        videoAdapter.setOnHotVideoClickListener(this);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);

        bannerAdapter = new BannerAdapter(getActivity(), null);
        bannerAdapter.setOnBannerClickListener(this);

        // The loading state stays on screen until a loadList callback switches to the content or
        // empty state.
        rootLayout.showLoading();
        reload();

    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // page is left untouched, so a cut-off load-more resumes at the same page rather than
        // starting over.
        if (listPending) {
            listPending = false;
            loadList();
        }
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // Each request is cancelled and cleared so a late callback cannot touch views after
        // pausing; a list load interrupted by the pause is reissued on resume.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
            listPending = true;
        }
        if (extraRequest != null) {
            extraRequest.cancel();
            extraRequest = null;
        }
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same cancellation runs when the view is torn down, so a late callback cannot reach
        // views that no longer exist. Unlike a pause, listPending is not set here.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
        if (extraRequest != null) {
            extraRequest.cancel();
            extraRequest = null;
        }
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Hands the press to the base activity handling and returns true, so the press counts as
        // consumed.
        super.handleActivityBack();
        return true;
    }


    private void loadUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }


    private void loadList() {
        // Cancels any earlier list request so that only the newest one reports back; for example,
        // a refresh that starts during a load-more drops the load-more.
        if (listRequest != null) {
            listRequest.cancel();
        }
        listRequest = ApiClient.getInstance().miniGameList(page, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Ends the loading state and both pull animations, so the list does not stay stuck
                // on a spinner after a failure.
                rootLayout.showContent();
                headerView.stopRefresh();
                footerView.stopLoad();
                // Clearing the field means a later pause does not see a finished request and mark
                // it as pending.
                if (listRequest != null) {
                    listRequest.cancel();
                    listRequest = null;
                }
                // A null error comes from onResponse's non-zero-state branch, which has already
                // shown a toast, so no network error is shown on top of it.
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.e("HotAllDayGameFragment", "onResponse: " + response);
                // optInt returns 0 when "state" is missing, so a response without that key takes
                // the success branch.
                int state = response.optInt("state");
                if (state == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    // The data object is read with optJSONObject, which gives null when "data" is
                    // absent; that null goes into the ResHotVideo constructor.
                    ResHotVideo resp = new ResHotVideo(response.optJSONObject("data"));
                    if (page == 1 && resp == null) {
                        rootLayout.showEmpty();
                    } else {
                        rootLayout.showContent();
                        // The callback reads page at response time. Example: if an earlier
                        // next_page was 0, the next load-more requests page 0, this guard raises
                        // page to 1, and the list is replaced rather than appended.
                        if (page < 1) {
                            page = 1;
                        }
                        // For page 1 the list is replaced (true); for any later page the items are
                        // appended (false).
                        if (page == 1) {
                            videoAdapter.setData(resp.video_list, true);
                        } else {
                            videoAdapter.setData(resp.video_list, false);
                        }
                        // The server's next_page becomes the page that the next onLoad requests.
                        page = resp.next_page;
                    }
                } else {
                    // A non-zero state is turned into a message and shown as a 2000 ms toast.
                    // onError(null) then resets the UI without adding a network-error message.
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(listRequest);
    }

    private void reload() {
        // A full reload always starts from page 1, so its response replaces the list.
        page = 1;
        loadList();
    }


    @Override
    public void onLoad(BaseFooterView view) {
        // page is not reset, so a load-more fetches whatever next_page the last response gave.
        loadList();
    }

    @Override
    public void onRefresh(BaseHeaderView view) {
        // Resetting page to 1 makes the response replace the whole list.
        page = 1;
        loadList();
    }

    @Override
    public void onHotVideoClick(View itemView, int position, HotVideo item) {
        openVideo(item);
    }

    private void openVideo(HotVideo item) {
        // Type "3" opens AllDayGameActivity with the item under the extra key "hot_video". Every
        // other type opens LivePlayActivity under "hotvideo", so the two screens read different
        // keys.
        if ("3".equals(item.type)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), AllDayGameActivity.class);
            intent.putExtra("hot_video", item);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", item);
            startActivity(intent);
        }
    }

    @Override
    public void onHotVideoPreviewClick(View itemView, int position, HotVideo item) {
        // Builds a minimal profile holding only auth "1" and the item's uid, and passes it to the
        // user details screen.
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
        // Types "0", "1" and "2" all fetch the video by id and then route it through openVideo.
        // Type "3" opens the link in BrowserActivity. Any other type does nothing.
        if ("0".equals(item.type)) {
            openVideoById(item.data.vid);
        } else if ("1".equals(item.type)) {
            openVideoById(item.data.vid);
        } else if ("2".equals(item.type)) {
            openVideoById(item.data.vid);
        } else if ("3".equals(item.type)) {
            //H5
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            // The browser is given an empty title, the banner's link URL, and the banner's inner
            // flag.
            intent.putExtra("extra-args-title", "");
            intent.putExtra("extra-args-url", item.data.link_url);
            intent.putExtra("is-inner-link", item.inner);
            startActivity(intent);
        } else if ("4".equals(item.type)) {
        }
    }

    private void openVideoById(String videoId) {
        // Cancels an earlier details request, so after several quick banner taps only the last
        // tapped video opens.
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        detailRequest = ApiClient.getInstance().videoInfo(videoId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Leaves any loading state and clears the request field. A null error comes from
                // the non-zero-state branch, which has already shown a toast.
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
                    // The fetched video goes through the same type-based routing as a list tap.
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

}
