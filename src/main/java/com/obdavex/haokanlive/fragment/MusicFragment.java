/*
 * Shows a paged, pull-to-refresh feed of category "3" videos together with a mentor list, and
 * opens the player, user or topic screens from item taps. refresh() resets to page 1 and starts
 * both the video and mentor requests. Pull-down reloads only the videos, and pull-up fetches the
 * next page, whose number comes from the previous response's next_page. Each request kind keeps
 * its pending Request in a field, so a new call cancels the old one and pause or view teardown
 * cancels both.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.LiveHomeAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResHotVideo;
import com.obdavex.haokanlive.model.ResMentor;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import org.json.JSONObject;

public class MusicFragment extends HkFragment implements LiveHomeAdapter.OnHomeItemListener, BaseFooterView.OnLoadListener,
        BaseHeaderView.OnRefreshListener {
    public static final String TAG = MusicFragment.class.getSimpleName();
    private PullableRecyclerView recyclerView;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private ContainerLayout containerLayout;
    private LiveHomeAdapter adapter;

    /**
     * Page to request next. It is set to 1 on refresh and afterwards to the server's next_page.
     */
    private int page;
    private Request videoRequest;
    private Request mentorRequest;

    /**
     * Throws IllegalArgumentException if the host does not implement MusicFragmentListener. The
     * interface has no methods, so the check only limits which hosts may attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context); //DO NOT REMOVE THIS
        if (context instanceof MusicFragmentListener) {
            listener = (MusicFragmentListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_music_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    private void initViews() {
        containerLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
        recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);

        // The adapter starts empty; the two loaders feed it videos and mentors.
        adapter = new LiveHomeAdapter(getHostActivityContext(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setListener(this);

        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View v) {
                refresh();
            }
        });

    }

    /**
     * Each resume reloads page 1 of the videos and the mentor list.
     */
    @Override
    public void onResumeState() {
        super.onResumeState();
        refresh();
    }

    /**
     * Cancels both pending calls so their callbacks do not run while paused; the next resume
     * starts them again.
     */
    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (videoRequest != null) {
            videoRequest.cancel();
            videoRequest = null;
        }

        if (mentorRequest != null) {
            mentorRequest.cancel();
            mentorRequest = null;
        }

    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoRequest != null) {
            videoRequest.cancel();
            videoRequest = null;
        }

        if (mentorRequest != null) {
            mentorRequest.cancel();
            mentorRequest = null;
        }
    }

    private void refresh() {
        page = 1;
        loadVideos();
        loadMentors();
    }

    /**
     * Cancels any pending video call, builds a request for the current page of category "3", then
     * queues it. Used by refresh, pull-down and pull-up.
     */
    private void loadVideos() {
        if (videoRequest != null) {
            videoRequest.cancel();
        }
        videoRequest = ApiClient.getInstance().categoryVideoList(page, "3", new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Network failures and non-zero states (through onError(null)) both show the error
                // view, stop both pull indicators and drop videoRequest.
                containerLayout.showError();
                headerView.stopRefresh();
                footerView.stopLoad();
                if (videoRequest != null) {
                    videoRequest.cancel();
                    videoRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int result = response.optInt("state");
                if (result == 0) {
                    containerLayout.showContent();
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    ResHotVideo video = new ResHotVideo(response.optJSONObject("data"));

                    // Only an empty first page shows the empty view. Page 1 data goes to
                    // updateVideos with true, and later pages with false.
                    if (page == 1 && video.video_list.size() == 0) {
                        containerLayout.showEmpty();
                    } else {
                        containerLayout.showContent();
                        if (page < 1) {
                            page = 1;
                        }
                        if (page == 1) {
                            adapter.updateVideos(video.video_list, true);
                        } else {
                            adapter.updateVideos(video.video_list, false);
                        }
                        // The next page number comes from the server instead of being counted
                        // here. Example: if page 1's response has next_page 2, the next pull-up
                        // asks for page 2.
                        page = video.next_page;
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(result, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(videoRequest);
    }

    /**
     * Sends a request only when there is a non-empty current user id; otherwise no mentor call is
     * made.
     */
    private void loadMentors() {
        if (mentorRequest != null) {
            mentorRequest.cancel();
        }
        String userId = HkApplication.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            mentorRequest = ApiClient.getInstance().mentorList(userId, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    // A mentor failure also switches the container to its error view, even if the
                    // videos loaded.
                    containerLayout.showError();
                    if (mentorRequest != null) {
                        mentorRequest.cancel();
                        mentorRequest = null;
                    }
                    if (error != null) {
                        showNetworkError(error);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Log.e(TAG, "Mentor===" + response.toString());
                    int result = response.optInt("state");
                    // Non-zero states are ignored without a message. setMentors is called only
                    // when at least one mentor arrives, so an empty result leaves the adapter
                    // untouched.
                    if (result == 0) {
                        ResMentor mentor = new ResMentor(response.optJSONObject("data"));
                        if (mentor != null && mentor.lists != null &&
                                mentor.lists.size() > 0) {
                            adapter.setMentors(mentor.lists);
                        }
                    }

                }
            });
            ApiClient.addRequest(mentorRequest);
        }

    }

    public interface MusicFragmentListener {

    }

    private MusicFragmentListener listener;

    /**
     * Pull-down reloads only the videos from page 1; mentors reload only through refresh().
     */
    @Override
    public void onRefresh(BaseHeaderView view) {
        page = 1;
        loadVideos();
    }

    /**
     * Loads whichever page the last successful response set.
     */
    @Override
    public void onLoad(BaseFooterView view) {
        loadVideos();
    }

    @Override
    public void onHotVideoClick(View v, int position, HotVideo video) {
        playVideo(video);
    }

    /**
     * Type "0", and any video with at least one URL, opens LivePlayActivity with the video under
     * "hotvideo". Anything else only shows a toast.
     */
    private void playVideo(HotVideo video) {
        if ("0".equals(video.type)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", video);
            startActivity(intent);
        } else if (video.video_url != null && video.video_url.size() != 0) {
            //热门视频进入看点直播间
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", video);
            startActivity(intent);
        } else {
            CustomToast.makeText(getHostActivityContext(), "主播直播已经结束", 2000).show();
        }
    }

    @Override
    public void onAvatarClick(View v, int position, HotVideo video) {
        // Builds a minimal user for the detail screen, with auth set to "1" and the video's uid.
        UserSimpleInfo user = new UserSimpleInfo();
        user.auth = "1";
        user.uid = video.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", user);
        startActivity(intent);
    }

    @Override
    public void onSuperLinkClick(View v, String name) {
        // Opens the topic screen for the tapped name, passed under "topic".
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        intent.putExtra("topic", name);
        startActivity(intent);
    }
}
