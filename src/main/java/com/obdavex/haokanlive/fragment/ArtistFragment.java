/*
 * Shows a pull-to-refresh, paged list of videos fetched by ApiClient.categoryVideoList, and opens
 * playback, user detail or topic pages from clicks in the list. The page field holds the page to
 * request next. Resume, header pull and a tap on the container layout reset it to 1, footer loads
 * reuse it, and each successful response replaces it with next_page from the server. Only one list
 * request runs at a time: a new load cancels the previous one, and pause and destroy cancel it
 * too. The host activity must implement ArtistHost, or attaching throws.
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

public class ArtistFragment extends HkFragment implements HotVideoAdapter.HotVideoClickListener, BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {
    public static final String TAG = ArtistFragment.class.getSimpleName();

    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private PullableRecyclerView recyclerView;
    private HotVideoAdapter adapter;

    /**
     * The page to request next. It starts at 1 on every refresh and afterwards comes from the
     * server's next_page.
     */
    private int page;
    private Request request;

    public interface ArtistHost {
    }

    public ArtistHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement ArtistHost makes attaching fail with
        // IllegalArgumentException.
        if (context instanceof ArtistHost) {
            host = (ArtistHost) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_artist_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        rootLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
        recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);

        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);
        // The adapter starts with a null list; rows appear only after the first successful load.
        adapter = new HotVideoAdapter(getHostActivityContext(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(this);

        // A tap on the container layout, for example on its error view, reloads from the first
        // page.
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
        // Every resume reloads page 1, so the list is replaced rather than kept from before the
        // pause.
        refresh();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    private void refresh() {
        page = 1;
        loadPage();
    }

    private void loadPage() {
        // Cancelling the earlier request keeps a slow old response from overwriting the page being
        // loaded now.
        if (request != null) {
            request.cancel();
        }
        request = ApiClient.getInstance().categoryVideoList(page, "5", new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Both indicators are stopped because the failed request may have come from either
                // the header pull or the footer load.
                rootLayout.showError();
                headerView.stopRefresh();
                footerView.stopLoad();
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.e(TAG, "Artist_VIDEO====" + response.toString());
                int state = response.optInt("state");
                if (state == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    ResHotVideo resHotVideo = new ResHotVideo(response.optJSONObject("data"));
                    // An empty first page shows the empty view. An empty later page falls through,
                    // adds no rows, and still advances page.
                    if (page == 1 && resHotVideo.video_list.size() == 0) {
                        rootLayout.showEmpty();
                    } else {
                        rootLayout.showContent();
                        if (page < 1) {
                            page = 1;
                        }
                        // The first page and later pages pass different flags to replaceVideos, so
                        // a refresh is told apart from a footer load.
                        if (page == 1) {
                            adapter.replaceVideos(resHotVideo.video_list, true);
                        } else {
                            adapter.replaceVideos(resHotVideo.video_list, false);
                        }
                        // For example, a request for page 1 that returns next_page 2 makes the
                        // next footer load ask for page 2.
                        page = resHotVideo.next_page;
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2_000).show();
                    // A nonzero state shows a 2000 ms toast, then reuses onError to show the error
                    // view and stop both indicators.
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onRefresh(BaseHeaderView headerView) {
        page = 1;
        loadPage();
    }

    @Override
    public void onLoad(BaseFooterView footerView) {
        // Unlike a refresh, a footer load keeps the current page, which the last response set.
        loadPage();
    }


    /**
     * 热门列表条目点击监听，type为"0"时为直播
     */
    @Override
    public void onRoomClick(View v, int pos, HotVideo hotVideo) {
        openVideo(hotVideo);
    }

    /**
     * 打开直播播放页，无视频地址时提示直播已结束
     */
    private void openVideo(HotVideo hotVideo) {
        // Type "0" opens the player without checking video_url. Other types need a non-empty
        // video_url. Both paths pass the item under the "hotvideo" extra.
        if ("0".equals(hotVideo.type)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", hotVideo);
            startActivity(intent);
        } else {
            if (hotVideo.video_url == null || hotVideo.video_url.size() == 0) {
                CustomToast.makeText(getHostActivityContext(), "主播直播已经结束", 2_000).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getHostActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", hotVideo);
                startActivity(intent);
            }
        }
    }

    /**
     * 头像点击监听器
     */
    @Override
    public void onAvatarClick(View v, int pos, HotVideo hotVideo) {
        // Only uid and an auth value of "1" are filled in before the user detail page is opened
        // with the "User_Detail" extra.
        UserSimpleInfo user = new UserSimpleInfo();
        user.auth = "1";
        user.uid = hotVideo.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", user);
        startActivity(intent);
    }

    /**
     * 话题链接点击监听器
     */
    @Override
    public void onLinkClick(View v, String topic) {
        // The topic text is passed unchanged under the "topic" extra.
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }
}
