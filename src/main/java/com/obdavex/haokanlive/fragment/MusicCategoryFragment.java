/*
 * Shows a pull-to-refresh, paged list of videos for one music category taken from the fragment
 * arguments. Each resume, pull-down or content click on the container resets to page 1 and
 * reloads; pulling up loads the page number the server returned last time. All loads share one
 * request field, so starting a load cancels the previous one, and pausing or destroying the view
 * cancels it too. Tapping a row opens the player, tapping the avatar opens the uploader's profile,
 * and tapping a topic link opens that topic's video list.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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

/**
 *
 * 音乐分类
 */
public class MusicCategoryFragment extends HkFragment
        implements
        HotVideoAdapter.HotVideoClickListener,
        BaseFooterView.OnLoadListener,
        BaseHeaderView.OnRefreshListener{
    public static final String TAG = MusicCategoryFragment.class.getSimpleName();

    private ContainerLayout container;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private PullableRecyclerView recyclerView;

    private HotVideoAdapter adapter;

    /**
     * The one in-flight list request, shared by refresh, load-more and lifecycle cleanup.
     */
    private Request request;

    /**
     * Page to request next: set to 1 on refresh and to next_page after each successful non-empty
     * response.
     */
    private int page;
    /**
     * Category name sent with every request.
     */
    private String category;

    public static MusicCategoryFragment newInstance(){
        return new MusicCategoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_show_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments containing "music_category"; getArguments() returns null if none were
        // set.
        category = getArguments().getString("music_category");
        initViews();
    }

    private void initViews(){
        container = findViewByIdCompat(R.id.root_layout);
        headerView = findViewByIdCompat(R.id.header);
        footerView = findViewByIdCompat(R.id.footer);
        recyclerView = findViewByIdCompat(R.id.pull_recycler_view);

        // 添加下拉刷新控件监听
        headerView.setOnRefreshListener(this);
        // 添加上拉加载控件监听
        footerView.setOnLoadListener(this);
        // 设置列表布局管理器 - 垂直列表
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        // 设置列表条目动画效果
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new HotVideoAdapter(getAppContext(), null);
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(this);

        // A content click on the container reloads from page 1.
        container.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                refresh();
            }
        });
    }

    @Override
    public void onResumeState() {
        super.onResumeState();

        // Every return to the resumed state reloads page 1, so a load cancelled by onPauseCleanup
        // is redone.
        refresh();
    }

    private void refresh() {
        page = 1;
        loadVideos();
    }

    private void loadVideos() {
        if (request != null) {
            request.cancel();
        }

        // Uses the current page value; the response decides whether the list is replaced or
        // extended.
        ApiClient.addRequest(request = ApiClient.getInstance().categoryVideoList(page, category, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Stops both the header and footer animations, whichever one started the load.
                container.showError();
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
            public void onSuccess(JSONObject resObject) {
                int state = resObject.optInt("state");
                if (state == 0) {
                    container.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();

                    ResHotVideo resHotVideo = new ResHotVideo(resObject.optJSONObject("data"));
                    // An empty first page shows the empty view and leaves page at 1. An empty
                    // later page still goes to the else branch and takes next_page.
                    if (page == 1 && resHotVideo.video_list.size() == 0) {
                        container.showEmpty();
                    } else {
                        container.showContent();
                        // Keeps page at 1 or above. If the server's next_page was 0, the next
                        // load-more asks for page 0; this sets page to 1, and the result replaces
                        // the list as a first page.
                        if (page < 1) {
                            page = 1;
                        }

                        // Page 1 is passed to replaceVideos with true, later pages with false.
                        if (page == 1) {
                            adapter.replaceVideos(resHotVideo.video_list, true);
                        } else {
                            adapter.replaceVideos(resHotVideo.video_list, false);
                        }

                        // The server's next_page drives the following onLoad.
                        page = resHotVideo.next_page;
                    }

                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();

                    onError(null);
                }
            }
        }));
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
    public void onDestroyView() {
        super.onDestroyView();

        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onRefresh(BaseHeaderView headerView) {
        page = 1;
        loadVideos();
    }

    /**
     * Leaves page unchanged, so it fetches whatever page the last successful response named.
     */
    @Override
    public void onLoad(BaseFooterView footerView) {
        // 上拉加载更多
        loadVideos();
    }

    ////////////////////////////////////////////
    /// adapter
    ////////////////////////////////////////////
    @Override
    public void onRoomClick(View view, int position, HotVideo video) {
        openVideo(video);
    }

    /**
     * Type "0" always opens LivePlayActivity. Other types need a non-empty video_url, or a toast
     * says the live stream has ended.
     */
    private void openVideo(HotVideo video) {
        String videoType = video.type;
        if ("0".equals(videoType)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", video);
            startActivity(intent);
        } else {
            if (video.video_url == null || video.video_url.size() == 0) {
                CustomToast.makeText(getHostActivityContext(), "主播直播已经结束", 2000).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getHostActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", video);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAvatarClick(View view, int position, HotVideo video) {
        // Builds a minimal profile for UserDetailsActivity with only uid set and auth set to "1".
        UserSimpleInfo simpleInfo = new UserSimpleInfo();
        simpleInfo.auth = "1";
        simpleInfo.uid = video.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", simpleInfo);
        startActivity(intent);
    }

    @Override
    public void onLinkClick(View view, String topic) {
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }
}
