/*
 * Shows a pull-to-refresh ranking list loaded through ApiClient.weeklyCharge for the current user,
 * and opens a user's details page when a row is tapped. onResume, a pull on the header and a
 * content click on the container layout all call loadRanking. The single rankingRequest field is
 * shared by loadRanking, its callbacks and onDestroyView: each new load cancels the previous
 * request, and destroying the view cancels and drops the pending one. The callback picks the
 * content, empty or error state of rootLayout and stops the header's refresh animation on every
 * path.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.RankingDayAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.RankingDayInfo;
import com.obdavex.haokanlive.model.ResRankingDayInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import org.json.JSONObject;

public class RankingBossWeekFragment extends HkFragment implements RankingDayAdapter.OnRankingClickListener,
        BaseHeaderView.OnRefreshListener {
    public static final String TAG = RankingBossWeekFragment.class.getSimpleName();

    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private PullableRecyclerView recyclerView;
    private RankingDayAdapter adapter;
    /**
     * Pending or last request; cancelled by the next loadRanking and by onDestroyView, and set to
     * null after a failure or view destruction.
     */
    private Request rankingRequest;

    public static RankingBossWeekFragment newInstance() {
        return new RankingBossWeekFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_week_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // Content clicks reported by rootLayout trigger the same reload as resuming.
        rootLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                refresh();
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews() {
        rootLayout = (ContainerLayout)findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView)findViewByIdCompat(R.id.header);
        recyclerView = (PullableRecyclerView)findViewByIdCompat(R.id.pull_recycler_view);

        headerView.setOnRefreshListener(this);
        // Starts with no rows (null second argument); data arrives in the success callback.
        adapter = new RankingDayAdapter(getHostActivityContext(), null, "钻石：");
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnRankingClickListener(this);
    }

    private void refresh() {
        loadRanking();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here means a response arriving after the view is gone is not delivered to a
        // callback that would call showContent or stopRefresh on the destroyed views.
        if (rankingRequest != null) {
            rankingRequest.cancel();
            rankingRequest = null;
        }
    }

    @Override
    public void onRefresh(BaseHeaderView view) {
        loadRanking();
    }

    /**
     * 加载排行
     */
    private void loadRanking() {
        // Cancel first so only the newest request can update the list; the field is reassigned a
        // few lines below.
        if (rankingRequest != null) {
            rankingRequest.cancel();
        }
        String userId = HkApplication.getInstance().getCurrentUserId();
        // No current user id means no request is sent and the current view state is left as it is.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        rankingRequest = ApiClient.getInstance().weeklyCharge(userId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError error) {
                rootLayout.showError();
                headerView.stopRefresh();
                // Dropping the reference leaves nothing for a later loadRanking or onDestroyView
                // to cancel.
                if (rankingRequest != null) {
                    rankingRequest.cancel();
                    rankingRequest = null;
                }
                // showNetworkError is called only when an error object was actually delivered.
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optInt yields 0 when "state" is absent or not a number, which this check treats
                // as success.
                int code = response.optInt("state");
                // A non-zero state shows the error view and stops the header.
                if (code == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();

                    ResRankingDayInfo resRanking = new ResRankingDayInfo(response.optJSONObject("data"));
                    // At least one entry is needed to refresh the adapter; with none, the empty
                    // view is shown and the previous rows stay in the adapter.
                    if (resRanking != null && resRanking.lists != null && resRanking.lists.size() > 0) {
                        adapter.setUser(resRanking.user);
                        adapter.updateData(resRanking.lists, true);
                    } else {
                        rootLayout.showEmpty();
                    }
                } else {
                    rootLayout.showError();
                    headerView.stopRefresh();
                }
            }
        });
        // Queued only after the field is set, so the callbacks always see this request in
        // rankingRequest.
        ApiClient.addRequest(rankingRequest);
    }

    @Override
    public void onRankingClick(View view, int index, RankingDayInfo info) {
        UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
        // Anything other than "1" becomes "0"; an auth of "2", for example, is passed on as "0".
        if (info.auth.equals("1")) {
            userSimpleInfo.auth = "1";
        } else {
            userSimpleInfo.auth = "0";
        }
        userSimpleInfo.uid = info.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        // The details page receives only the uid and auth fields of this UserSimpleInfo.
        intent.putExtra("User_Detail", userSimpleInfo);
        startActivity(intent);
    }
}
