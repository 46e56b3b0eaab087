/*
 * Shows a ranking list for the logged-in user in a RecyclerView and reloads it every time the
 * fragment resumes. The ContainerLayout switches between content, empty and error views, and a
 * click on it retries the load. A tap on a row's own or mentor avatar opens UserDetailsActivity
 * for that uid.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.RankingAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.RankingInfo;
import com.obdavex.haokanlive.model.ResRankingInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;

import org.json.JSONObject;

public class ChampionFragment extends HkFragment implements RankingAdapter.OnRankingClickListener {
    public static final String TAG = ChampionFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RankingAdapter adapter;

    private Request rankingRequest;

    /**
     * Wraps the list and owns its content/empty/error states; its content click is wired to
     * loadRankings as a retry.
     */
    private ContainerLayout containerLayout;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_champion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        containerLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with no data; rows arrive only through updateData after a successful load.
        adapter = new RankingAdapter(getHostActivityContext(), null);
        recyclerView.setAdapter(adapter);
        adapter.setOnRankingClickListener(this);

        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View clickView) {
                loadRankings();
            }
        });
    }

    /**
     * Reloads on every resume so the list is refreshed whenever the screen comes back.
     */
    @Override
    public void onResumeState() {
        super.onResumeState();
        loadRankings();
    }

    /**
     * Cancels the pending load so its callback cannot update the views while paused.
     */
    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (rankingRequest != null) {
            rankingRequest.cancel();
            rankingRequest = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rankingRequest != null) {
            rankingRequest.cancel();
            rankingRequest = null;
        }
    }

    /**
     * Cancels the earlier request so only the newest callback updates the list. With no current
     * user id no request is sent and the container keeps whatever state it had.
     */
    private void loadRankings() {
        if (rankingRequest != null) {
            rankingRequest.cancel();
        }
        String uid = HkApplication.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(uid)) {
            rankingRequest = ApiClient.getInstance()
              .userRankingList(uid, "3", new ApiCallback<JSONObject>() {
                  @Override
                  public void onError(VolleyError volleyError) {
                      containerLayout.showError();
                      if (rankingRequest != null) {
                          rankingRequest.cancel();
                          rankingRequest = null;
                      }
                      if (volleyError != null) showNetworkError(volleyError);
                  }

                  @Override
                  public void onSuccess(JSONObject response) {
                      Log.e(TAG, response.toString());
                      // Content is shown first, then possibly replaced: an empty or missing list
                      // switches to the empty view, and a non-zero state toasts the server message
                      // and calls onError(null), which switches to the error view without a
                      // network-error toast.
                      containerLayout.showContent();
                      int state = response.optInt("state");
                      if (state == 0) {
                          ResRankingInfo resRankingInfo =
                            new ResRankingInfo(response.optJSONObject("data"));
                          if (resRankingInfo != null
                            && resRankingInfo.lists != null && resRankingInfo.lists.size() > 0) {
                              adapter.updateData(resRankingInfo.lists, true);
                          } else {
                              containerLayout.showEmpty();
                          }
                      } else {
                          String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                          CustomToast.makeText(getHostActivityContext(), msg, 2000).show();
                          onError(null);
                      }
                  }
              });
            ApiClient.addRequest(rankingRequest);
        }
    }

    /**
     * Opens the ranked user's profile; the passed UserSimpleInfo carries only uid and auth "1"
     * under the "User_Detail" extra.
     */
    @Override
    public void onSelfAvatarClick(View view, int position, RankingInfo ranking) {
        UserSimpleInfo info = new UserSimpleInfo();
        info.auth = "1";
        info.uid = ranking.uid;
        final Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", info);
        startActivity(intent);
    }

    /**
     * Same as onSelfAvatarClick but opens the row's mentor, using mentor_uid.
     */
    @Override
    public void onTeacherAvatarClick(View view, int position, RankingInfo ranking) {
        UserSimpleInfo info = new UserSimpleInfo();
        info.auth = "1";
        info.uid = ranking.mentor_uid;
        final Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", info);
        startActivity(intent);
    }
}
