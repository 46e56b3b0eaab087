/*
 * Loads a weekly ranked user list for the signed-in user through weeklyMiniGameWin and shows it in
 * a pull-to-refresh list. onViewCreated binds the views and the retry tap. onResume, pull-down and
 * retry then all lead to loadRanking. loadRanking keeps one outstanding request in a field and, on
 * each reply, switches the ContainerLayout state and ends the header's refresh. A row tap builds a
 * small user model and opens UserDetailsActivity with it.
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

public class RankingHeroWeekFragment extends HkFragment implements RankingDayAdapter.OnRankingClickListener,
        BaseHeaderView.OnRefreshListener {

    public static final String TAG = RankingHeroWeekFragment.class.getSimpleName();

    private ContainerLayout containerLayout;
    private BaseHeaderView headerView;
    private PullableRecyclerView recyclerView;
    private RankingDayAdapter adapter;
    /**
     * The outstanding request, or null. Each new load, each error and view destruction cancel it,
     * so only one reply at a time can touch the list.
     */
    private Request request;

    public static RankingHeroWeekFragment newInstance() {
        return new RankingHeroWeekFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_ranking_week_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are assigned in initViews, so this call has to come before containerLayout is used
        // below.
        initViews();
        // Tapping the container reloads, which lets the user retry from the error or empty state.
        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                refresh();
            }
        });
    }

    private void initViews() {
        containerLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);

        recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
        // This fragment is the header's refresh listener, so a pull-down calls onRefresh below.
        headerView.setOnRefreshListener(this);

        // No initial data is given; rows appear only after updateData runs in a successful reply.
        // The label string is handed to the adapter as is.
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
        // Every resume triggers a reload, including coming back from a user's detail screen.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling here stops a pending reply from calling showError or stopRefresh on views
        // that no longer exist.
        if (request != null) {
            request.cancel();
            request = null;
        }

    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        loadRanking();
    }

    // 获取钻石周榜
    private void loadRanking() {
        // Cancelling the previous request before sending a new one means overlapping loads cannot
        // apply an older reply after a newer one.
        if (request != null) {
            request.cancel();
        }
        String uid = HkApplication.getInstance().getCurrentUserId();

        // An empty or null user id sends nothing, and no view state changes.
        if (!TextUtils.isEmpty(uid)) {
            request = ApiClient.getInstance().weeklyMiniGameWin(uid, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    containerLayout.showError();
                    headerView.stopRefresh();

                    // The failed request is dropped so that the next load starts with no request
                    // to cancel.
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
                    // A missing "state" key reads as 0 through optInt and is handled as success.
                    int state = response.optInt("state");
                    // Any nonzero state shows the error state and ends the refresh.
                    if (state == 0) {
                        containerLayout.showContent();
                        headerView.stopRefresh();

                        ResRankingDayInfo data = new ResRankingDayInfo(response.optJSONObject("data"));
                        // Worked case: five entries set the header user and fill five rows. Zero
                        // entries, or no list at all, switch the container to its empty view after
                        // showContent.
                        if (data != null && data.lists != null && data.lists.size() > 0) {
                            adapter.setUser(data.user);
                            adapter.updateData(data.lists, true);
                        } else {
                            containerLayout.showEmpty();
                        }
                    } else {
                        containerLayout.showError();
                        headerView.stopRefresh();
                    }
                }
            });
            // The request is stored before it is queued, so lifecycle cancels always have a
            // reference to it.
            ApiClient.addRequest(request);
        }
    }

    @Override
    public void onRankingClick(View v, int position, RankingDayInfo item) {
        UserSimpleInfo model = new UserSimpleInfo();
        // Only the exact string "1" keeps auth as "1"; every other value, such as "0" or "2",
        // becomes "0".
        if (item.auth.equals("1")) {
            model.auth = "1";
        } else {
            model.auth = "0";
        }
        model.uid = item.uid;

        Intent i = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        // The model can be put as an extra only because UserSimpleInfo is Parcelable or
        // Serializable; the key is "User_Detail".
        i.putExtra("User_Detail", model);
        startActivity(i);
    }
}
