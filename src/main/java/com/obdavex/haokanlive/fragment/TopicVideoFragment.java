/*
 * Lists the videos for one topic, taken from the "topic" argument, in a pull-to-refresh
 * RecyclerView. Pages come from topicVideoList, and taps open live play, user details or another
 * topic screen. Resume calls refresh, which shows the loading view and starts at page 1. A
 * pull-down also restarts at page 1, and a pull-up requests the page number the previous response
 * gave as next_page. The list request is held in videoRequest and is cancelled before each new
 * load, on pause and when the view is destroyed. onDestroyView and onError also cancel
 * pendingRequest when it is set.
 */
package com.obdavex.haokanlive.fragment;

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
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.HotVideoAdapter2;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ReqVideoList;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import org.json.JSONObject;

public class TopicVideoFragment extends HkFragment implements HotVideoAdapter2.OnHotVideoClickListener,BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener{
    private HotVideoAdapter2 adapter;
    /**
     * Topic sent with every list request; empty when the argument has no "topic" key.
     */
    private String topic;
    private Request pendingRequest;
    private Request videoRequest;
    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private RecyclerView recyclerView;
    /**
     * Page number for the next request; refresh and onRefresh reset it to 1, and each successful
     * non-empty response replaces it with next_page.
     */
    private int page = 1;

    public static TopicVideoFragment newInstance() {
        return new TopicVideoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here; the default "" covers only a missing key.
        topic = getArguments().getString("topic", "");
        rootLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.pull_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data; rows arrive through setData in the success callback.
        adapter = new HotVideoAdapter2(getActivity(),null);
        adapter.setOnHotVideoClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // Each resume reloads from page 1 and shows the loading view.
        refresh();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // Only videoRequest is cancelled on pause; pendingRequest is left for onDestroyView.
        if (videoRequest != null) {
            videoRequest.cancel();
            videoRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back goes to the base class's handleActivityBack, and true is returned for every press.
        super.handleActivityBack();
        return  true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both request fields are cancelled and cleared once the view is gone, so neither can
        // deliver into a destroyed view.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        if (videoRequest != null) {
            videoRequest.cancel();
            videoRequest = null;
        }
    }

    private void refresh() {
        // Only this path shows the loading view; pull-down and pull-up keep the current content on
        // screen while they load.
        rootLayout.showLoading();
        page = 1;
        loadVideos();
    }

    private void loadVideos() {
        // A still-running request is cancelled first, so a late response for an older page cannot
        // change page or the adapter after a newer request is sent.
        if(videoRequest != null)
            videoRequest.cancel();
        videoRequest = ApiClient.getInstance().topicVideoList(page, topic , new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("TopicVideoFragment", result.toString() + "///////////");
                int state = result.optInt("state");
                // A nonzero state shows its message and stops both indicators, leaving the current
                // content unchanged.
                if (state == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    ReqVideoList reqVideoList = new ReqVideoList(result.optJSONObject("data"));

                    // An empty or missing list on the first page shows the empty state and leaves
                    // page at 1.
                    if (page == 1 && (reqVideoList == null || reqVideoList.video_list == null || reqVideoList.video_list.size() == 0) ) {
                        rootLayout.showEmpty();
                    } else {
                        rootLayout.showContent();
                        // A page below 1 is handled as the first page. Example: a response gave
                        // next_page 0, so the pull-up sends page 0; on success, page becomes 1 and
                        // setData gets true.
                        if( page < 1){
                            page = 1;
                        }
                        if(page == 1) {
                            // setData receives true only for page 1 and false for every later
                            // page.
                            adapter.setData(reqVideoList.video_list, true);
                        }else{
                            adapter.setData(reqVideoList.video_list, false);
                        }
                        // Example: page 1 answered with next_page 3 sets page to 3 for the next
                        // pull-up.
                        page = reqVideoList.next_page;
                    }
                } else {
                    CustomToast.makeText(getHostActivityContext(), ErrorMessages.getErrorMessage(state, getAppContext()), 2000).show();
                    onError(null);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network failure shows the content view rather than an error view and stops
                // both pull indicators, so the list already on screen stays visible.
                rootLayout.showContent();
                headerView.stopRefresh();
                footerView.stopLoad();
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                    pendingRequest = null;
                }
                // volleyError is null only when this is called from the non-zero state branch,
                // which has already shown its toast.
                if (volleyError != null) {
                    showNetworkError(volleyError);
                }
            }
        });
        ApiClient.addRequest(videoRequest);
    }

    @Override
    public void onHotVideoClick(View itemView, int position, HotVideo hotVideo) {
        openVideo(hotVideo);
    }
    private void openVideo(HotVideo hotVideo) {
        // Items of type "0" open LivePlayActivity directly. Any other type needs at least one
        // entry in video_url; if there is none, a toast is shown and nothing opens. Both launching
        // branches pass the whole HotVideo under "hotvideo".
        if ("0".equals(hotVideo.type)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", hotVideo);
            startActivity(intent);
        } else if (hotVideo.video_url == null || hotVideo.video_url.size() == 0) {
            CustomToast.makeText(getHostActivityContext(), "主播直播已经结束", 2000).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", hotVideo);
            startActivity(intent);
        }
    }

    @Override
    public void onHotVideoPreviewClick(View itemView, int position, HotVideo hotVideo) {
        // Only uid and auth are filled in; the details screen receives this object under
        // "User_Detail".
        UserSimpleInfo userDetail = new UserSimpleInfo();
        userDetail.auth = "1";
        userDetail.uid = hotVideo.uid;

        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", userDetail);
        startActivity(intent);
    }

    @Override
    public void onSuperLinkClick(View itemView, String topic) {
        Intent intent = new Intent();
        // Opens another topic screen with the tapped topic under "topic", the key this fragment
        // reads from its own arguments.
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }

    @Override
    public void onRefresh(BaseHeaderView header) {
        // Pull-down starts again at page 1, as refresh() does, without its loading view.
        page = 1;
        loadVideos();
    }

    @Override
    public void onLoad(BaseFooterView footer) {
        // A pull-up keeps page as the last successful response left it.
        loadVideos();
    }
}
