/*
 * Shows a paged video feed with a banner carousel above it, and routes taps on videos, uploader
 * previews, topic links and banners to other screens. onViewCreated builds the video and banner
 * adapters, but the banner adapter is handed to the video adapter only after a banner response
 * with state 0. onResumeState and pull-to-refresh load the banner and restart the feed at page 1,
 * while the footer's load-more asks for the page the last response named. The banner, feed and
 * video-detail requests each live in one field, so a new request of a kind cancels the previous
 * one, and all three are cancelled in onPauseCleanup and onDestroyView. Banner taps either fetch a
 * video by id and open it through the same checks as a feed tap, or open a link in
 * BrowserActivity.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.BannerAdapter;
import com.obdavex.haokanlive.adapter.HotVideoAdapter2;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.Banner;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResBanner;
import com.obdavex.haokanlive.model.ResHotVideo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 推荐的Fragment
 */
public class RecomVideoFragment extends HkFragment implements BannerAdapter.BannerItemListener, HotVideoAdapter2.OnHotVideoClickListener, BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {
	/**
	 * Only a type check: the interface declares no methods and the stored reference is never
	 * called.
	 */
	private RecomVideoCallback callback;
	private Request videoRequest;
	private HotVideoAdapter2 videoAdapter;
	private Request bannerRequest;
	private BannerAdapter bannerAdapter;
	/**
	 * Read once when the view is created; while null, loadBanner returns without sending a request
	 * and no banner is attached.
	 */
	private User user;
	private Request videoDetailRequest;
	private ContainerLayout rootLayout;
	private BaseHeaderView headerView;
	private BaseFooterView footerView;
	private RecyclerView recyclerView;
	/**
	 * Page sent with the next feed request; 1 replaces the adapter data, any other value appends.
	 */
	private int page =1;

	public interface RecomVideoCallback {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof RecomVideoCallback) {
			callback = (RecomVideoCallback) context;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recommend_video, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		user = HkApplication.getInstance().getCurrentUser();
		rootLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
		headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
		footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);
		recyclerView = (RecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Starts with null data; setData fills it once a feed response arrives.
		videoAdapter = new HotVideoAdapter2(getActivity(), null);
		videoAdapter.setOnHotVideoClickListener(this);
		recyclerView.setAdapter(videoAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		headerView.setOnRefreshListener(this);
		footerView.setOnLoadListener(this);

		// Built here but only handed to videoAdapter inside loadBanner's success branch.
		bannerAdapter = new BannerAdapter(getActivity(),null);
		bannerAdapter.setOnBannerClickListener(this);
	}

	private void loadBanner() {
		// The earlier request is cancelled before the user check, so it stops even when no new
		// request is sent.
		if (bannerRequest != null) {
			bannerRequest.cancel();
		}
		if(user ==null){
			return;
		}
		bannerRequest =ApiClient.getInstance().revolveList(user.uid,"2", new ApiCallback<JSONObject>() {
			@Override
			public void onFailure(VolleyError error) {
				if (bannerRequest != null) {
					bannerRequest.cancel();
					bannerRequest = null;
				}
				if(error != null){
					showNetworkError(error);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("state");
				if(code == 0){
					ResBanner banner = (ResBanner) AppUtils.fromJson(response.optString("data"),ResBanner.class);
					// With a missing or empty banner list, five default Banner objects are used,
					// so setData always gets five items in that case.
					if(banner.revolve_list ==null || banner.revolve_list.size()==0){
						banner.revolve_list = new ArrayList<Banner>();
						banner.revolve_list.add(new Banner());
						banner.revolve_list.add(new Banner());
						banner.revolve_list.add(new Banner());
						banner.revolve_list.add(new Banner());
						banner.revolve_list.add(new Banner());
					}
					bannerAdapter.setData(banner.revolve_list,true);
					// Attaching the banner adapter is what puts the carousel into the feed; it is
					// done again on every successful banner load.
					videoAdapter.setBannerAdapter(bannerAdapter);
				} else {
					String msg = ErrorMessages.getErrorMessage(code,getAppContext());
					CustomToast.makeText(getHostActivityContext(),msg, 2000).show();
					onFailure((VolleyError) null);
				}
			}
		});
		ApiClient.addRequest(bannerRequest);
	}

	@Override
	public void onResumeState() {
		super.onResumeState();
		// Banner and feed load at the same time; reloadVideos shows the loading view and restarts
		// at page 1.
		loadBanner();
		reloadVideos();
	}

	@Override
	public void onPauseCleanup() {
		super.onPauseCleanup();
		// Cancelling here means no response is applied while paused; onResumeState sends fresh
		// requests.
		if (videoRequest != null) {
			videoRequest.cancel();
			videoRequest = null;
		}
		if (bannerRequest != null) {
			bannerRequest.cancel();
			bannerRequest = null;
		}
		if (videoDetailRequest != null) {
			videoDetailRequest.cancel();
			videoDetailRequest = null;
		}
	}

	@Override
	public boolean handleBackPressed() {
		// Always consumes the back press, passing it on to the activity's back handling.
		super.handleActivityBack();
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (bannerRequest != null) {
			bannerRequest.cancel();
			bannerRequest = null;
		}
		if (videoRequest != null) {
			videoRequest.cancel();
			videoRequest = null;
		}
		if (videoDetailRequest != null) {
			videoDetailRequest.cancel();
			videoDetailRequest = null;
		}
	}

	/**
	 * Cancels any pending feed request and asks for the current page. On state 0 the indicators
	 * stop, the data replaces or extends the list depending on page, and page becomes next_page;
	 * any other state shows the mapped error text and goes through onFailure with a null error.
	 */
	private void loadVideos() {
		if (videoRequest != null) {
			videoRequest.cancel();
		}
		videoRequest =ApiClient.getInstance().categoryVideoList(page,"2", new ApiCallback<JSONObject>() {
			@Override
			public void onFailure(VolleyError error) {
				// Failure shows content rather than an error view, so items already loaded stay
				// visible while both indicators stop.
				rootLayout.showContent();
				headerView.stopRefresh();
				footerView.stopLoad();
				if (videoRequest != null) {
					videoRequest.cancel();
					videoRequest = null;
				}
				if(error != null){
					showNetworkError(error);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("state");
				if(code == 0){
					rootLayout.showContent();
					headerView.stopRefresh();
					footerView.stopLoad();
					ResHotVideo video = new ResHotVideo(response.optJSONObject("data"));
					if (video != null) {
						if (page == 1 && video == null) {
							rootLayout.showEmpty();
						} else {
							rootLayout.showContent();
							if(page < 1) {
								page = 1;
							}

							// Example: on resume page is 1, so the list is replaced; with
							// next_page 2, the next footer load appends page 2.
							if(page ==1){
								videoAdapter.setData(video.video_list,true);
							} else {
								videoAdapter.setData(video.video_list,false);
							}
							page = video.next_page;

						}
					}
				} else {
					String msg = ErrorMessages.getErrorMessage(code,getAppContext());
					CustomToast.makeText(getHostActivityContext(),msg, 2000).show();
					onFailure((VolleyError) null);
				}
			}
		});
		ApiClient.addRequest(videoRequest);
	}

	private void reloadVideos() {
		rootLayout.showLoading();
		page = 1;
		loadVideos();
	}

	@Override
	public void onLoad(BaseFooterView footer) {
		loadVideos();
	}

	@Override
	public void onRefresh(BaseHeaderView header){
		// Refresh restarts the feed at page 1 and reloads the banner, but does not show the
		// loading view as resume does.
		page = 1;
		loadBanner();
		loadVideos();
	}

	@Override
	public void onHotVideoClick(View itemView, int position, HotVideo video) {
		openVideo(video);
	}

	/**
	 * Type "0" opens LivePlayActivity at once; any other type opens it only when video_url has at
	 * least one entry, and otherwise shows a toast. Both paths pass the video under "hotvideo".
	 */
	private void openVideo(HotVideo video) {
		if ("0".equals(video.type)) {
			Intent intent = new Intent();
			intent.setClass(getHostActivityContext(), LivePlayActivity.class);
			intent.putExtra("hotvideo",video);
			startActivity(intent);
		} else {
			if (video.video_url == null || video.video_url.size() == 0) {
				CustomToast.makeText(getHostActivityContext(), "主播直播已经结束",2000).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(getHostActivityContext(), LivePlayActivity.class);
				intent.putExtra("hotvideo",video);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onHotVideoPreviewClick(View itemView, int position, HotVideo video) {
		// Opens the uploader's details with only uid and auth set, as the artist list does.
		UserSimpleInfo info = new UserSimpleInfo();
		info.auth = "1";
		info.uid = video.uid;
		Intent intent = new Intent(getHostActivityContext(),UserDetailsActivity.class);
		intent.putExtra("User_Detail",info);
		startActivity(intent);
	}

	@Override
	public void onSuperLinkClick(View view, String name) {
		// Passes the tapped name under "topic" to TopicVideoActivity.
		Intent intent = new Intent();
		intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
		intent.putExtra("topic", name);
		startActivity(intent);
	}

	@Override
	public void onBannerClick(View view, int position, Banner banner) {
		// Types "0", "1" and "2" all fetch the video by vid and open it; "3" opens data.link_url
		// in BrowserActivity with an empty title and the banner's inner flag; "4" and any other
		// type do nothing.
		if("0".equals(banner.type)){
			loadVideoById(banner.data.vid);
		} else if("1".equals(banner.type)){
			loadVideoById(banner.data.vid);
		} else if("2".equals(banner.type)){
			loadVideoById(banner.data.vid);
		} else if("3".equals(banner.type)){
			Intent intent = new Intent(getContext()
					, BrowserActivity.class);
			intent.putExtra("extra-args-title", "");
			intent.putExtra("extra-args-url", banner.data.link_url);
			intent.putExtra("is-inner-link", banner.inner);
			startActivity(intent);
		} else if("4".equals(banner.type)){

		}
	}

	/**
	 * Fetches one video by id and sends it through openVideo, so the same type and video_url rules
	 * apply as for a feed tap; a newer banner tap cancels a pending fetch.
	 */
	private void loadVideoById(String vid){
		if (videoDetailRequest != null) {
			videoDetailRequest.cancel();
		}
		videoDetailRequest = ApiClient.getInstance().videoInfo(vid, new ApiCallback<JSONObject>() {
			@Override
			public void onFailure(VolleyError error) {
				// Shows content so a failed lookup leaves the feed on screen; a null error (from a
				// nonzero state) skips the network message.
				rootLayout.showContent();
				if (videoDetailRequest != null) {
					videoDetailRequest.cancel();
					videoDetailRequest = null;
				}
				if(error != null){
					showNetworkError(error);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("state");
				if(code == 0){
					HotVideo video = new HotVideo(response.optJSONObject("data"));
					if (video != null) {
						openVideo(video);
					}
				} else {
					String msg = ErrorMessages.getErrorMessage(code,getAppContext());
					CustomToast.makeText(getHostActivityContext(),msg, 2000).show();
					onFailure((VolleyError) null);
				}
			}
		});
		ApiClient.addRequest(videoDetailRequest);
	}
}
