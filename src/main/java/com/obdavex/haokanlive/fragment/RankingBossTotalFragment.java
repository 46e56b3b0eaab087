/*
 * Shows a pull-to-refresh list of ranking rows fetched through ApiClient.totalCharge for the
 * current user, and opens a user's details page when a row is tapped. Three triggers lead into
 * loadRanking: every onResume, a pull on the header, and a content click reported by the container
 * layout. loadRanking cancels the request held in rankingRequest before sending a new one, so only
 * the newest request can reach the views. Its callback switches rootLayout between content, empty
 * and error states, and each callback path stops the header's refresh animation.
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

public class RankingBossTotalFragment extends HkFragment implements RankingDayAdapter.OnRankingClickListener,
        BaseHeaderView.OnRefreshListener {
    public static final String TAG = RankingBossTotalFragment.class.getSimpleName();

    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private PullableRecyclerView recyclerView;
    private RankingDayAdapter adapter;
    /**
     * Last request sent by loadRanking; kept so the next load can cancel it, and cleared by the
     * failure callback.
     */
    private Request rankingRequest;

    public static RankingBossTotalFragment newInstance() {
        return new RankingBossTotalFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_total_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // A content click on rootLayout reloads the list exactly as onResume does.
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
        // The second argument is null here; rows are supplied later through setUser and updateData
        // in the success callback.
        adapter = new RankingDayAdapter(getHostActivityContext(), null, "钻石：");
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnRankingClickListener(this);
    }

    private void refresh() {
        loadRanking();
    }

    /**
     * 加载排行
     */
    private void loadRanking() {
        // Cancelling stops a slower earlier response from overwriting the list after a newer load;
        // the cancelled reference stays in the field until it is reassigned below.
        if (rankingRequest != null) {
            rankingRequest.cancel();
        }
        String userId = HkApplication.getInstance().getCurrentUserId();
        // Without a current user id nothing is sent, and the views and header keep whatever state
        // they had.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        rankingRequest = ApiClient.getInstance().totalCharge(userId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError error) {
                rootLayout.showError();
                headerView.stopRefresh();
                // Clearing the field means the next loadRanking has nothing left to cancel.
                if (rankingRequest != null) {
                    rankingRequest.cancel();
                    rankingRequest = null;
                }
                // Only a non-null VolleyError is passed on to showNetworkError.
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optInt returns 0 when "state" is missing or not numeric, so a response without
                // it counts as success.
                int code = response.optInt("state");
                // Any state other than 0 shows the error view and stops the pull header.
                if (code == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();

                    ResRankingDayInfo resRanking = new ResRankingDayInfo(response.optJSONObject("data"));
                    // The adapter is only updated when the list has at least one entry; an empty
                    // or absent list shows the empty view and leaves the adapter's earlier rows
                    // untouched.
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
        // The field is assigned before the request is queued, so the callbacks can read and clear
        // it.
        ApiClient.addRequest(rankingRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, not only when it is first created.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh(BaseHeaderView view) {
        loadRanking();
    }

    @Override
    public void onRankingClick(View view, int index, RankingDayInfo info) {
        UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
        // Any auth value other than "1" is normalized to "0"; for example "2" becomes "0".
        if (info.auth.equals("1")) {
            userSimpleInfo.auth = "1";
        } else {
            userSimpleInfo.auth = "0";
        }
        userSimpleInfo.uid = info.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        // Only uid and auth are set on the passed UserSimpleInfo; its other fields keep their
        // defaults.
        intent.putExtra("User_Detail", userSimpleInfo);
        startActivity(intent);
    }
}
