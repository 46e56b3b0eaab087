/*
 * Shows the signed-in user's followed-video feed in a pull-to-refresh list, and shows a list of
 * recommended hosts when the first page comes back empty. Resuming or pulling down resets page to
 * 1 and calls loadFeed; pulling up calls loadFeed with the page number the server last returned.
 * Each of the three Volley requests is held in a field, cancelled before it is replaced, and
 * cancelled again in onDestroy. Following the recommended hosts as a batch starts a new feed load,
 * which replaces the host list once videos exist. Video taps open LivePlayActivity, preview taps
 * open UserDetailsActivity and topic links open TopicVideoActivity.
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
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.HotVideoAdapter2;
import com.obdavex.haokanlive.adapter.RecommendHostAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResHotVideo;
import com.obdavex.haokanlive.model.ResUser;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowVideoFragment extends HkFragment implements
        HotVideoAdapter2.OnHotVideoClickListener,
        BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener{
    /**
     * Set in onAttach from the host context.
     */
    private FollowVideoListener callback;
    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private BaseFooterView footerView;
    private RecyclerView recyclerView;

    /**
     * Handles of in-flight requests, kept so a newer call can cancel the older one and onDestroy
     * can cancel all of them.
     */
    private Request recommendRequest, followRequest, feedRequest;
    /**
     * Page number sent with the next feed request; reset to 1 by resume and refresh, and
     * overwritten by the server's next_page after each non-empty result.
     */
    private int page = 1;

    /**
     * Recreated by setupRecyclerView on every first-page video result.
     */
    private HotVideoAdapter2 adapter;

    /**
     * Has no methods; a host must implement it for onAttach to succeed.
     */
    public interface FollowVideoListener {

    }

    public static FollowVideoFragment newInstance() {
        FollowVideoFragment fragment = new FollowVideoFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FollowVideoListener makes onAttach throw
        // IllegalArgumentException, so attaching fails at once.
        if (context instanceof FollowVideoListener) {
            callback = (FollowVideoListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.pull_recycler_view);

        // Routes pull-down gestures to onRefresh and pull-up gestures to onLoad.
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);

        // The loading state lasts until a feed or recommendation callback switches it; the first
        // request is started by onResumeState, not here.
        rootLayout.showLoading();
    }

    /**
     * Installs a fresh layout manager and an empty adapter, so a first page replaces whatever was
     * shown before, whether an older video list or the recommended host list.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HotVideoAdapter2(getActivity(), null);
        adapter.setOnHotVideoClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // Every resume reloads from the first page.
        refreshFeed();
    }

    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    private void loadFeed(final String uid) {
        // Only the newest feed request stays active; Volley does not deliver responses for
        // cancelled requests, so an older page cannot overwrite the adapter or page.
        if (feedRequest != null) {
            feedRequest.cancel();
        }
        feedRequest = ApiClient.getInstance().followVideoList(uid, page, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A state of 0 means success; any other value is turned into a message by
                // ErrorMessages.
                int state = response.optInt("state");
                if (state == 0) {
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    JSONObject object = response.optJSONObject("data");
                    ResHotVideo resHotVideo = new ResHotVideo(object);

                    // An empty first page shows recommended hosts instead
                    if (page == 1 && (resHotVideo == null || resHotVideo.video_list == null || resHotVideo.video_list.size() == 0)) {
                        // page is not changed on this path, so a later loadFeed, such as the one
                        // after a batch follow, asks for the first page again.
                        loadRecommendations();
                    } else {
                        rootLayout.showContent();
                        // A page below 1, which can come from an earlier next_page, is treated as
                        // the first page here, so the result rebuilds the list instead of being
                        // appended.
                        if (page < 1) {
                            page = 1;
                        }
                        // The first page goes into a new adapter with true; later pages go into
                        // the existing adapter with false.
                        if (page == 1) {
                            setupRecyclerView();
                            adapter.setData(resHotVideo.video_list, true);
                        } else {
                            adapter.setData(resHotVideo.video_list, false);
                        }
                        // Example: a request for page 1 that returns next_page 2 makes the next
                        // onLoad request page 2.
                        page = resHotVideo.next_page;
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    // Reuses onFailure for cleanup; passing null skips showNetworkError because
                    // the toast above already reported the error.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // Clears the loading state and stops both pull indicators so a failed load does
                // not leave them spinning.
                rootLayout.showContent();

                headerView.stopRefresh();
                footerView.stopLoad();

                if (feedRequest != null) {
                    feedRequest.cancel();
                    feedRequest = null;
                }

                if (volleyError != null) {
                    showNetworkError(volleyError);
                }
            }
        });
        ApiClient.addRequest(feedRequest);
    }

    private void loadRecommendations() {
        // Uses the current user id from HkApplication rather than the uid passed to loadFeed.
        String uid = HkApplication.getInstance().getCurrentUserId();
        fetchRecommendUsers(uid);
    }

    private void fetchRecommendUsers(String userId) {
        // Only the newest recommendation request stays active.
        if (recommendRequest != null) {
            recommendRequest.cancel();
        }

        recommendRequest = ApiClient.getInstance().recommendAnchors(userId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError volleyError) {
                rootLayout.showContent();

                headerView.stopRefresh();
                footerView.stopLoad();

                if (recommendRequest != null) {
                    recommendRequest.cancel();
                    recommendRequest = null;
                }

                if (volleyError != null) {
                    showNetworkError(volleyError);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.e("FollowVideoFragment", "recommend host===" + response.toString());
                int state = response.optInt("state");
                if (state == 0) {
                    headerView.stopRefresh();
                    footerView.stopLoad();
                    // The data field is parsed by AppUtils.fromJson; a null result or an empty
                    // user_list shows the empty state instead of a list.
                    ResUser resUser = (ResUser) AppUtils.fromJson(response.optString("data"), ResUser.class);
                    if (resUser == null || resUser.user_list == null || resUser.user_list.size() == 0) {
                        rootLayout.showEmpty();
                    } else {
                        rootLayout.showContent();
                        showRecommendUsers(resUser);
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    // Same cleanup as the failure path; null skips the network-error display.
                    onFailure(null);
                }
            }
        });

        ApiClient.addRequest(recommendRequest);
    }

    /**
     * Puts a RecommendHostAdapter on the same RecyclerView. The local adapter shadows the field,
     * so the field still refers to the last HotVideoAdapter2.
     */
    private void showRecommendUsers(final ResUser user) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        RecommendHostAdapter adapter = new RecommendHostAdapter(getContext());
        adapter.updateData(user.user_list, true);
        adapter.setOnHostClickListener(new RecommendHostAdapter.OnHostClickListener() {
            @Override
            public void onUserClick(String uid) {
                // Same target-building pattern as onHotVideoPreviewClick: auth "1" plus the tapped
                // uid, passed as the "User_Detail" extra.
                UserSimpleInfo target = new UserSimpleInfo();
                target.auth = "1";
                target.uid = uid;
                Intent detailIntent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
                detailIntent.putExtra("User_Detail", target);
                startActivity(detailIntent);
            }

            @Override
            public void onMoreClick() {
                // Follows every listed host at once: it collects their uids in list order,
                // serialises the list with AppUtils.toJson, and passes it to followUser.
                List<User> users = user.user_list;
                ArrayList<String> uids = new ArrayList<>();
                for (int i = 0; i < users.size(); i++) {
                    uids.add(users.get(i).uid);
                }
                String batchUids = AppUtils.toJson(uids);
                followUser(batchUids);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing when no user is signed in, which leaves the loading state set in onViewCreated.
     */
    private void refreshFeed() {
        HkApplication hkApplication = HkApplication.getInstance();
        if (hkApplication.getCurrentUser() != null) {
            page = 1;
            loadFeed(hkApplication.getCurrentUser().uid);
        }
    }

    @Override
    public void onLoad(BaseFooterView pullFooterView) {
        HkApplication hkApplication = HkApplication.getInstance();
        if (hkApplication.getCurrentUser() != null) {
            loadFeed(hkApplication.getCurrentUser().uid);
        }
    }

    @Override
    public void onRefresh(BaseHeaderView pullHeaderView) {
        HkApplication hkApplication = HkApplication.getInstance();
        if (hkApplication.getCurrentUser() != null) {
            // Refresh restarts from the first page, like refreshFeed.
            page = 1;
            loadFeed(hkApplication.getCurrentUser().uid);
        }
    }

    @Override
    public void onHotVideoClick(View view, int position, HotVideo data) {
        String type = data.type;
        // For type "0", an item with category "11" only gets fromList set to "1"; any other
        // category opens LivePlayActivity with the item.
        if ("0".equals(type)) {
            if ("11".equals(data.category)) {
                data.fromList = "1";
            } else {
                Intent intent = new Intent();
                intent.setClass(getHostActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", data);
                startActivity(intent);
            }
        } else {
            // Other types need at least one video_url entry; a null or empty list shows a toast
            // instead of opening the player.
            if (data.video_url == null || data.video_url.size() == 0) {
                CustomToast.makeText(getHostActivityContext(), "主播直播已经结束", 2000).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getHostActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", data);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onHotVideoPreviewClick(View view, int position, HotVideo data) {
        // Opens the details screen for the uid of the video's owner.
        UserSimpleInfo target = new UserSimpleInfo();
        target.auth = "1";
        target.uid = data.uid;
        Intent detailIntent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        detailIntent.putExtra("User_Detail", target);
        startActivity(detailIntent);
    }

    @Override
    public void onSuperLinkClick(View view, String topic) {
        //话题点击处理
        Intent intent = new Intent();
        // The topic string is passed as the "topic" extra.
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }

    /**
     * batch follow
     */
    private void followUser(String uids) {
        HkApplication application = HkApplication.getInstance();
        followRequest = ApiClient.getInstance().batchFollow(application.getCurrentUserId(), uids, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    CustomToast.makeText(getHostActivityContext(), "关注成功！", 2000).show();
                    loadFeed(HkApplication.getInstance().getCurrentUserId());
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                // Only clears the request; the list UI needs no state reset because nothing was
                // set to loading.
                if (followRequest != null) {
                    followRequest.cancel();
                    followRequest = null;
                }
                if (volleyError != null) {

                    showNetworkError(volleyError);
                }
            }
        });

        ApiClient.addRequest(followRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels all three requests so none of their callbacks run after the fragment is
        // destroyed.
        if (recommendRequest != null) {
            recommendRequest.cancel();
            recommendRequest = null;
        }

        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }

        if (feedRequest != null) {
            feedRequest.cancel();
            feedRequest = null;
        }
    }
}
