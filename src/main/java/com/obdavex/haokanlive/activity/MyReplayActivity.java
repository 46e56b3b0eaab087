/*
 * Lists the current user's replay videos with pull-to-refresh and pull-up loading, and opens a
 * tapped video in LivePlayActivity. refresh resets page to 1 and then calls loadReplays. A pull-up
 * calls loadReplays directly, so page then holds the next_page value from the previous reply. On
 * each reply the header and footer indicators stop, and the ContainerLayout switches between its
 * content, empty and error views. Tapping its content area retries through refresh.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.HotVideoAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResHotVideo;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.obdavex.haokanlive.view.widget.NormalFooterView;
import com.obdavex.haokanlive.view.widget.NormalHeaderView;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import org.json.JSONObject;

public class MyReplayActivity extends HkActivity implements HotVideoAdapter.HotVideoClickListener,
        BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {

    public static final String TAG = MyReplayActivity.class.getSimpleName();

    private PullableRecyclerView recyclerView;
    private HotVideoAdapter replayAdapter;
    private NormalHeaderView headerView;
    private NormalFooterView footerView;

    private ContainerLayout containerLayout;

    private Request loadRequest;

    /**
     * Used only by the reply handler, where it decides how items are handed to the adapter; it is
     * overwritten with next_page after each non-empty reply.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_myreplay_activity);

        containerLayout = (ContainerLayout) findView(R.id.root_layout);
        headerView = (NormalHeaderView) findView(R.id.header);
        footerView = (NormalFooterView) findView(R.id.footer);
        recyclerView = (PullableRecyclerView) findView(R.id.pull_recycler_view);

        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);

        // The adapter starts with no data; items arrive through replaceVideos once a reply
        // succeeds.
        replayAdapter = new HotVideoAdapter(getActivityContext(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(replayAdapter);
        replayAdapter.setClickListener(this);

        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                refresh();
            }
        });
        refresh();
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        page = 1;
        loadReplays();
    }

    /**
     * 加载数据
     */
    private void loadReplays() {
        String userId = HkApplication.getInstance().getCurrentUserId();
        // Without a current user id the method returns before any request is made, so the views
        // keep their current state.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Cancelling the earlier request keeps a slow reply for an older load from arriving after
        // a newer one.
        if (loadRequest != null) {
            loadRequest.cancel();
        }
        // Sends the user id together with the fixed value "0"; the reply is handled below.
        loadRequest = ApiClient.getInstance().videoList(userId, "0", new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                containerLayout.showError();
                headerView.stopRefresh();
                footerView.stopLoad();

                if (loadRequest != null) {
                    loadRequest.cancel();
                    loadRequest = null;
                }

                // A null error comes from onSuccess when the server reports a non-zero state. That
                // case has already shown its own toast, so only real network errors reach
                // dealWithVolleyError.
                if (error != null) {
                    dealWithVolleyError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.e(TAG, json.toString());

                int state = json.optInt("state");
                if (state == 0) {
                    containerLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();

                    ResHotVideo resHotVideo = new ResHotVideo(json.optJSONObject("data"));

                    // An empty first page shows the empty view, while an empty later page still
                    // goes to the adapter with false.
                    if (page == 1 && resHotVideo.video_list.size() == 0) {//没有数据
                        containerLayout.showEmpty();
                    } else {
                        containerLayout.showContent();
                        // Example: a reply with next_page 0 leaves page at 0. The next pull-up
                        // clamps it to 1 here, so that reply is passed with true, as a first page.
                        if (page < 1) {
                            page = 1;
                        }
                        if (page == 1) {
                            replayAdapter.replaceVideos(resHotVideo.video_list, true);
                        } else {
                            replayAdapter.replaceVideos(resHotVideo.video_list, false);
                        }

                        // Example: refresh sets page to 1, and a reply with next_page 2 is passed
                        // with true and leaves page at 2. The next pull-up then passes its items
                        // with false.
                        page = resHotVideo.next_page;
                    }
                } else {
                    // Maps the numeric state to a message through ErrorMessages before the shared
                    // error handling below.
                    String error = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), error, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(loadRequest);
    }

    @Override
    public void onRefresh(BaseHeaderView headerView) {
        refresh();
    }

    @Override
    public void onLoad(BaseFooterView footerView) {
        loadReplays();
    }

    @Override
    public void onRoomClick(View view, int position, HotVideo video) {
        Intent intent = new Intent();
        intent.setClass(getActivityContext(), LivePlayActivity.class);
        // The chosen HotVideo travels in the intent under the "hotvideo" key.
        intent.putExtra("hotvideo", video);
        startActivity(intent);
    }

    @Override
    public void onAvatarClick(View view, int position, HotVideo user) {

    }

    @Override
    public void onLinkClick(View view, String link) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops Volley from calling back into views of the destroyed activity.
        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }
    }
}
