/*
 * Lists a user's recorded videos and lets the viewer re-sort, play or delete them, and hands its
 * RecyclerView to the base class as the scrollable view. The host must implement UserIdProvider;
 * its uid is read in onViewCreated and used for every list request, while deletion sends the
 * application's current user id instead. Each network call keeps its handle in a field, so a new
 * list or detail call cancels the previous one of its kind and onDestroyView cancels all pending
 * ones. Tapping a row first fetches that video's details and only then opens the player; a long
 * press asks for confirmation before deleting.
 */
package com.obdavex.haokanlive.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.adapter.AnchorVideoAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.AnchorVideo;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.ResAnchorVideo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.JsonUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.util.List;

import org.json.JSONObject;

public class ProfileVideoFragment extends HeaderViewPagerFragment
        implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        AnchorVideoAdapter.OnAnchorVideoClickListener,
        AnchorVideoAdapter.OnAnchorVideoLongClickListener {
    public static String TAG = ProfileVideoFragment.class.getSimpleName();
    private String userId;
    private RelativeLayout headBackLayout;
    private TextView headTitle;
    private RadioGroup orderGroup;
    private RadioButton hotOrderButton;
    private RadioButton newOrderButton;
    private RecyclerView videoList;
    private AnchorVideoAdapter adapter;
    /**
     * Handles of the in-flight list, detail and delete requests; each is set to null when its
     * request fails or the view is destroyed.
     */
    private Request videoListRequest;
    private Request hotVideoRequest;
    private Request deleteRequest;
    /**
     * Set in onAttach. openPlayer also casts it to Activity, so the host must be an Activity as
     * well as a UserIdProvider.
     */
    private UserIdProvider host;
    private TextViewWithFont videoNumberText;
    public static ProfileVideoFragment newInstance() {

        return new ProfileVideoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that is not a UserIdProvider throws, so a host that lacks
        // getUid fails at once rather than later on a null host.
        if (context instanceof UserIdProvider) {
            host = (UserIdProvider) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_anchor_broadcast, container, false);
        headBackLayout = (RelativeLayout) view.findViewById(R.id.rl_head_back);
        headTitle = (TextView) view.findViewById(R.id.tv_head_title);
        videoNumberText = (TextViewWithFont) view.findViewById(R.id.tv_video_number);
        orderGroup = (RadioGroup) view.findViewById(R.id.rg_order);
        hotOrderButton = (RadioButton) view.findViewById(R.id.rb_order_hot);
        newOrderButton = (RadioButton) view.findViewById(R.id.rb_order_new);
        videoList = (RecyclerView) view.findViewById(R.id.rv_video);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The uid is read once per view creation, so a later change in the host is not seen until
        // the view is built again.
        userId = host.getUid();
        headTitle.setText("视频回放");
        headBackLayout.setOnClickListener(this);
        videoList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; showVideos fills it once the first list response
        // arrives.
        adapter = new AnchorVideoAdapter(getContext(), null);
        videoList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        orderGroup.setOnCheckedChangeListener(this);
        // The first load uses the same order code as the new-order button, whatever the radio
        // group shows.
        loadVideos("0");
    }

    private void loadVideos(String order) {
        // Cancelling the older list request means a slow response for a previous sort order cannot
        // overwrite the list for the newer one.
        if (videoListRequest != null) {
            videoListRequest.cancel();
        }

        videoListRequest = ApiClient.getInstance().videoList(userId, order, new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                // This also runs from onSuccess with a null error when the state is non-zero, so
                // it must not read error.
                if (videoListRequest != null) {
                    videoListRequest.cancel();
                    videoListRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    ResAnchorVideo result = (ResAnchorVideo) JsonUtils.fromJson(response
                            .optString("data"), ResAnchorVideo.class);
                    // A missing or empty list leaves the videos and count already on screen
                    // unchanged.
                    if (result != null && result.video_list != null && result.video_list.size() > 0) {
                        showVideos(result.video_list);
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, null);
                    CustomToast.makeText(getContext(), message, 2000).show();
                    onError(null);
                }
            }

        });
        ApiClient.addRequest(videoListRequest);
    }

    public void showVideos(List<AnchorVideo> videos) {
        // The count is the size of the list received; for example 3 videos show "3".
        videoNumberText.setText(videos.size()+"");
        adapter.replaceData(videos, true);
    }

    @Override
    public View getScrollableView() {
        return videoList;
    }

    @Override
    public void onItemClick(View view, int position, AnchorVideo item) {
        Log.e(TAG, "onItemClick: " );
        // A row does not hold everything the player needs, so a detail request by vid is made and
        // the player opens from its response.
        loadHotVideo(item.vid);
    }

    @Override
    public void onItemLongClick(View view, final int position, final AnchorVideo item) {
        final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 0);
        dialog.setTitleText("删除该消息？");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The position is captured when the dialog opens, and the row at that index is
                // removed only once the server confirms.
                deleteVideo(position, item);
                dialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    private void deleteVideo(final int position, final AnchorVideo item) {
        // The handle is replaced rather than cancelled, so an earlier delete still in flight keeps
        // running.
        deleteRequest = ApiClient.getInstance().deleteLive(
                HkApplication.getInstance().getCurrentUserId(), item.vid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (deleteRequest != null) {
                            deleteRequest.cancel();
                            deleteRequest = null;
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            Log.d(TAG, "record delete success:");
                            // After removal the count is taken from the adapter, so 5 rows become
                            // "4".
                            adapter.removeAt(position);
                            videoNumberText.setText(String.valueOf(adapter.getItemCount()));
                        } else {
                            Log.d(TAG, "record delete failed:");
                            onError(null);
                        }
                    }
                });
        ApiClient.addRequest(deleteRequest);
    }

    private void loadHotVideo(String vid) {
        if (hotVideoRequest != null) {
            hotVideoRequest.cancel();
        }

        // The previous detail request is cancelled first, so rapid taps open the player only for
        // the last tapped video.
        hotVideoRequest = ApiClient.getInstance().videoInfo(vid, new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                if (hotVideoRequest != null) {
                    hotVideoRequest.cancel();
                    hotVideoRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");

                if (state == 0) {
                    JSONObject data = response.optJSONObject("data");
                    HotVideo result = new HotVideo(data);

                    if (result != null) {
                        openPlayer(result);
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, null);
                    CustomToast.makeText(getContext(), message, 2000).show();
                    onError(null);
                }
            }
        });

        ApiClient.addRequest(hotVideoRequest);
    }

    private void openPlayer(HotVideo item) {
        Intent intent = new Intent();
        // The host is used as the Activity context for the explicit intent to the player.
        intent.setClass((Activity) host, LivePlayActivity.class);
        // The HotVideo goes in as an extra under "hotvideo", so it must be Serializable or
        // Parcelable for this putExtra overload.
        intent.putExtra("hotvideo", item);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }
        if (videoListRequest != null) {
            videoListRequest.cancel();
            videoListRequest = null;
        }
        if (hotVideoRequest != null) {
            hotVideoRequest.cancel();
            hotVideoRequest = null;
        }
    }

    /**
     * Runs on each check change in the order group; an id that matches neither button starts no
     * load.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // "0" sorts by newest, "1" by hottest
        if (checkedId == newOrderButton.getId()) {
            loadVideos("0");
        } else if (checkedId == hotOrderButton.getId()) {
            loadVideos("1");
        }
    }

    @Override
    public void onClick(View v) {
        // The back area finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Implemented by the host activity to supply the uid whose videos are listed.
     */
    public interface UserIdProvider {
        String getUid();
    }
}
