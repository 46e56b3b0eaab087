/*
 * Shows a paged list of videos for category "1" in a pull-to-refresh RecyclerView and opens the
 * matching screen when an item, avatar or link is tapped. Resume, a tap on the container layout
 * and a pull-down all restart at page 1. A pull-up asks for the page number that the previous
 * response gave as next_page. Every load goes through loadVideos, which cancels any request still
 * held in request before sending a new one, so at most one list request is tracked. Pausing or
 * destroying the view cancels that request.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obdavex.haokanlive.adapter.HotVideoAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResHotVideo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import org.json.JSONObject;

public class StarFragment extends HkFragment implements HotVideoAdapter.HotVideoClickListener,
        BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {
    private HotVideoAdapter adapter;
    private StarCallback listener;

    public static final String TAG = StarFragment.class.getSimpleName();
    private Request request;
    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private PullableRecyclerView recyclerView;
    /**
     * Page number sent with the next request; refresh and onRefresh reset it to 1, and each
     * successful non-empty response replaces it with next_page.
     */
    private int  page;

    public interface StarCallback {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement StarCallback is rejected with IllegalArgumentException.
        if (context instanceof StarCallback) {
            listener = (StarCallback) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_star_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void  initViews(){
        rootLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
        recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);

        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);

        // The adapter starts with no data; rows arrive only through replaceVideos in the success
        // callback.
        adapter = new HotVideoAdapter(getHostActivityContext(),null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(this);
        // A tap on the container layout reloads from page 1.
        rootLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                refresh();
            }
        });
    }


    @Override
    public void onResumeState() {
        super.onResumeState();
        // Each resume reloads from page 1 and replaces whatever the list showed before.
        refresh();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // Cancelling here keeps a response from reaching the callbacks, which touch views, while
        // the fragment is paused; the reload on resume takes its place.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void refresh() {
        page = 1;
        loadVideos();
    }

    private void loadVideos() {
        // A still-running request is cancelled first, so a late response for an older page cannot
        // change page or the adapter after a newer request is sent.
        if(request != null)
            request.cancel();
        request = ApiClient.getInstance().categoryVideoList(page, "1", new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                // Shows the error state, stops both pull indicators and drops the request
                // reference, so the next load starts without a stale request.
                rootLayout.showError();
                headerView.stopRefresh();
                footerView.stopLoad();
                if(null != request){
                    request.cancel();
                        request = null;
                }
                // A null error comes only from the non-zero state branch below, which has already
                // shown a toast, so the network error is shown only for real request failures.
                if(volleyError != null){
                    showNetworkError(volleyError);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG,  "STAR_VIDEO====" + result.toString());
                int state = result.optInt("state");
                if (state == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    ResHotVideo resHotVideo = new ResHotVideo(result.optJSONObject("data"));
                    // An empty first page shows the empty state and leaves page at 1; an empty
                    // later page falls through to the else branch and is passed to the adapter.
                    if (page == 1 && resHotVideo.video_list.size() == 0) {
                        rootLayout.showEmpty();
                    } else {
                        rootLayout.showContent();
                        // A page below 1 is handled as the first page. Example: a response gave
                        // next_page 0, so the pull-up sends page 0; on success, page becomes 1 and
                        // replaceVideos gets true.
                        if( page < 1){
                            page = 1;
                        }
                        if(page == 1) {
                            adapter.replaceVideos(resHotVideo.video_list, true);
                        }else{
                            adapter.replaceVideos(resHotVideo.video_list, false);
                        }
                        // Example: page 1 answered with next_page 2 sets page to 2, so the next
                        // pull-up asks for page 2.
                        page = resHotVideo.next_page;
                    }
                } else {
                    // A non-zero state is mapped to a message and shown as a toast, then handled
                    // like a failure through onError(null).
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(),message,2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(request);
    }

    @Override
    public void onRoomClick(View v, int position, HotVideo hotVideo) {
        openVideo(hotVideo);
    }

    private void openVideo(HotVideo hotVideo) {
         // Items of type "0" open LivePlayActivity directly. Any other type needs at least one
         // entry in video_url; if there is none, a toast is shown and nothing opens. Both
         // launching branches pass the whole HotVideo under "hotvideo".
         if ("0".equals(hotVideo.type)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", hotVideo);
            startActivity(intent);
        } else if (hotVideo.video_url == null || hotVideo.video_url.size() == 0) {
            CustomToast.makeText(getHostActivityContext(),"主播直播已经结束",2000).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", hotVideo);
            startActivity(intent);
        }
    }

    @Override
    public void onAvatarClick(View v, int position, HotVideo hotVideo) {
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
    public void onLinkClick(View v, String link) {
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        // The extra key "topic" is the same key TopicVideoFragment reads from its arguments.
        intent.putExtra("topic", link);
        startActivity(intent);
    }

    @Override
    public void onRefresh(BaseHeaderView header) {
        // Same as refresh(): a pull-down starts again at page 1.
        page = 1;
        loadVideos();
    }

    @Override
    public void onLoad(BaseFooterView footer) {
        // A pull-up keeps the current page, which the last successful response set to its
        // next_page.
        loadVideos();
    }
}
