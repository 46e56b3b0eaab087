/*
 * Shows a paged list of recommended artists fetched from the network, with pull-to-refresh,
 * load-more, opening an artist's details and following an artist. onViewCreated wires the views
 * and adapter and shows the loading state, but the first request is sent from onResumeState. The
 * shared page field links the calls: resume and refresh reset it to 1 so the list is replaced, and
 * each successful load sets it to the server's next_page so the footer's load-more appends. The
 * list request and the follow request each live in a field, so at most one of each is in flight,
 * and onDestroyView cancels both.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.RecommendArtistAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.RecommendArtist;
import com.obdavex.haokanlive.model.ResRecoArtist;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.obdavex.haokanlive.view.widget.NormalFooterView;
import com.obdavex.haokanlive.view.widget.NormalHeaderView;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import org.json.JSONObject;

/**
 * 推荐主播
 */
public class RecoArtistFragment extends HkFragment
		implements View.OnClickListener, BaseHeaderView.OnRefreshListener, BaseFooterView.OnLoadListener {
	public static final String TAG = RecoArtistFragment.class.getSimpleName();
	/**
	 * Only a type check: RecoArtistCallback declares no methods and the stored reference is never
	 * called.
	 */
	private RecoArtistCallback callback;
	private ContainerLayout rootLayout;
	private NormalHeaderView headerView;
	private NormalFooterView footerView;
	private PullableRecyclerView recyclerView;
	/**
	 * Each request field holds the latest request of its kind; starting a new one cancels the old
	 * one, so only the newest response reaches the adapter.
	 */
	private Request artistRequest;
	private Request followRequest;
	/**
	 * Page sent with the next list request; 1 means the response replaces the list, any other
	 * value means it is appended.
	 */
	public int page = 1;
	private RecommendArtistAdapter artistAdapter;
	private RelativeLayout backLayout;
	private TextView titleView;

	public interface RecoArtistCallback {

	}

	public static RecoArtistFragment newInstance() {
		return new RecoArtistFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement RecoArtistCallback, or attaching throws
		// IllegalArgumentException.
		if (context instanceof RecoArtistCallback) {
			callback = (RecoArtistCallback) context;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recommend_artist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
		titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
		titleView.setText("热门推荐");
		backLayout.setOnClickListener(this);
		rootLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
		headerView = (NormalHeaderView) findViewByIdCompat(R.id.header);
		footerView = (NormalFooterView) findViewByIdCompat(R.id.footer);
		recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		artistAdapter = new RecommendArtistAdapter(getHostActivityContext());
		artistAdapter.setOnArtistClickListener(new RecommendArtistAdapter.OnArtistClickListener() {
			@Override
			public void onArtistClick(RecommendArtist recommendArtist) {
				// Only uid and auth are filled in; UserDetailsActivity receives this object under
				// the "User_Detail" key.
				UserSimpleInfo info = new UserSimpleInfo();
				info.uid =recommendArtist.uid;
				info.auth = "1";
				Intent intent = new Intent(getHostActivityContext(),UserDetailsActivity.class);
				intent.putExtra("User_Detail",info);
				startActivity(intent);
			}

			@Override
			public void onFollowClick(RecommendArtist recommendArtist) {
				followArtist(recommendArtist);
			}
		});
		recyclerView.setAdapter(artistAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		headerView.setOnRefreshListener(this);
		footerView.setOnLoadListener(this);
		// The loading view stays until the first response, which onResumeState requests.
		rootLayout.showLoading();
	}

	@Override
	public void onResumeState() {
		super.onResumeState();
		// Every resume reloads from page 1, so the success branch replaces the list instead of
		// appending.
		page = 1;
		loadArtists();
	}

	@Override
	public void onPauseCleanup() {
		super.onPauseCleanup();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (artistRequest != null) {
			artistRequest.cancel();
			artistRequest = null;
		}
		if (followRequest != null) {
			followRequest.cancel();
			followRequest = null;
		}
	}

	@Override
	public boolean handleBackPressed() {
		return super.handleBackPressed();
	}

	@Override
	public void onRefresh(BaseHeaderView header) {
		// Refresh restarts at page 1 so the response replaces the current list instead of adding
		// to it.
		page = 1;
		loadArtists();
	}

	@Override
	public void onLoad(BaseFooterView footer) {
		// Load-more sends the page that the last successful response set, without resetting it.
		loadArtists();
	}

	/**
	 * Cancels any pending list request, then asks for the current user's recommendations for the
	 * current page; both callbacks stop the header and footer indicators so the user can pull
	 * again.
	 */
	private void loadArtists() {
		if (artistRequest != null) {
			artistRequest.cancel();
		}
		artistRequest = ApiClient.getInstance().recommendSinger(HkApplication.getInstance().getCurrentUserId(),page,new ApiCallback<JSONObject>() {
			@Override
			public void onFailure(VolleyError error) {
				// The error view replaces the list, and a null error (from a nonzero state) skips
				// the network error message.
				rootLayout.showError();
				footerView.stopLoad();
				headerView.stopRefresh();
				if (artistRequest != null) {
					artistRequest.cancel();
					artistRequest = null;
				}
				if(error != null){
					showNetworkError(error);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("state");
				// Runs before the state check, so on a nonzero state the content briefly shows
				// until onFailure switches to the error view.
				hideLoading();
				if(code == 0){
					ResRecoArtist artist = new ResRecoArtist(response.optJSONObject("data"));
					// Example: after a refresh page is 1, so the list is replaced; if
					// data.next_page is 2, the next footer load requests page 2 and appends.
					if(page ==1){
						artistAdapter.updateData(artist.list,true);
					} else {
						artistAdapter.updateData(artist.list,false);
					}
					page = artist.next_page;
				} else {
					String msg = ErrorMessages.getErrorMessage(code,getAppContext());
					CustomToast.makeText(getHostActivityContext(),msg, 2000).show();
					onFailure((VolleyError) null);
				}
			}
		});
		ApiClient.addRequest(artistRequest);
	}

	/**
	 * Sends a follow for the artist's uid on behalf of the current user; a second tap cancels a
	 * still-pending follow. Success with state 0 changes nothing on screen.
	 */
	private void followArtist(RecommendArtist artist){
		if (followRequest != null) {
			followRequest.cancel();
		}
		followRequest = ApiClient.getInstance().singerFollow(artist.uid,HkApplication.getInstance().getCurrentUserId(),new ApiCallback<JSONObject>() {
			@Override
			public void onFailure(VolleyError error) {
				if (followRequest != null) {
					followRequest.cancel();
					followRequest = null;
				}
				if(error != null){
					showNetworkError(error);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("state");
				// A nonzero state shows the mapped error text, then clears the request through
				// onFailure with a null error so no second message appears.
				if(code != 0){
					String msg = ErrorMessages.getErrorMessage(code,getAppContext());
					CustomToast.makeText(getHostActivityContext(),msg, 2000).show();
					onFailure((VolleyError) null);
				}
			}
		});
		ApiClient.addRequest(followRequest);
	}

	/**
	 * Shows the content and stops both pull indicators, used for any response that reached
	 * onSuccess.
	 */
	private void hideLoading() {
		rootLayout.showContent();
		headerView.stopRefresh();
		footerView.stopLoad();
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener.
		if (v == backLayout) {
			handleActivityBack();
		}
	}
}
