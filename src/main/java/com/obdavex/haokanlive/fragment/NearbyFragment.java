/*
 * Shows users near the device in a three-column grid, narrowed by a user type picked from a bottom
 * dialog. The host activity supplies the location through LocationProvider: each onResume reads it
 * and either requests nearby users with its longitude, latitude and the current userType, or shows
 * the error layout. Choosing a filter sets userType and reloads with the last location read, and
 * tapping a grid item opens that user's details. Only one nearby request is held at a time;
 * starting one cancels the previous, and onDestroy cancels any still open.
 */
package com.obdavex.haokanlive.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.NearbyAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.NearbyEntity;
import com.obdavex.haokanlive.model.ResNearbyEntity;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;

import org.json.JSONObject;

/**
 * 附近页面
 */
public class NearbyFragment extends HkFragment implements View.OnClickListener, NearbyAdapter.OnItemClickListener {
    public static final String TAG = NearbyFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private NearbyAdapter userAdapter;
    private ContainerLayout containerLayout;
    private Request nearbyRequest;
    /**
     * The host activity, required at attach time; asked for a location on every resume.
     */
    private LocationProvider locationProvider;
    /**
     * The location read in the latest onResume; filter reloads reuse it, so picking a filter
     * before any location is known changes userType but loads nothing.
     */
    private Location lastLocation;
    private ImageView filterIcon;// 筛选
    /**
     * A new dialog is built each time the filter icon is tapped; the filter listener dismisses the
     * latest one.
     */
    private AlertDialog filterDialog;

    /**
     * Sent unchanged as the user-type argument of nearbyUsers and kept across reloads until
     * another filter is chosen.
     */
    private String userType = "";// 默认全部, "1" 主播, "2" 观众

    /*** Nearby中activity的接口 */
    public interface LocationProvider {
        /**
         * May return null, in which case onResume shows the error layout instead of loading.
         */
        Location getLocation();
    }

    /**
     * The host activity must implement LocationProvider; any other host causes
     * IllegalArgumentException at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LocationProvider) {
            locationProvider = (LocationProvider) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterIcon = findViewByIdCompat(R.id.iv_filter);
        containerLayout = findViewByIdCompat(R.id.root_layout);
        recyclerView = findViewByIdCompat(R.id.pull_recycler_view);
        filterIcon.setOnClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivityContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with no data; layout_no_position is set as the error view shown by
        // showError, and the loading state stays until the first reply or error.
        userAdapter = new NearbyAdapter(getHostActivityContext(), null);
        userAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(userAdapter);
        containerLayout.setErrorView(R.layout.layout_no_position);
        containerLayout.showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reads the location again and refetches, so returning to the page after the
        // permission is granted or the position changes loads fresh results.
        lastLocation = locationProvider.getLocation();
        if (lastLocation != null) {
            loadNearbyUsers(lastLocation.getLongitude(), lastLocation.getLatitude());
        } else {
            containerLayout.showError();
        }
    }

    /** Opening the page asks for the location permission; once it is granted, onResume reads the place. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The permission request is made only when the page becomes visible, the fragment is added
        // (so a context exists), and coarse location is not yet granted; it uses request code 1.
        if (isVisibleToUser && isAdded() && ContextCompat.checkSelfPermission(getHostActivityContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a reply that arrives after destruction from touching the container
        // or adapter.
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
            nearbyRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Passes the key to the host activity's back handling and reports it consumed.
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == filterIcon) {
            showFilterDialog();
        }
    }

    /***
     *  显示筛选项目
     */
    private void showFilterDialog() {
        // The dialog is shown before its window is set up, so the custom view placed on the window
        // replaces the dialog's own content; the window then spans the full width, wraps its
        // height, sits at the bottom and has a white background.
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_filter_dialog, null);
        filterDialog = new AlertDialog.Builder(getActivity()).create();
        filterDialog.show();
        Window window = filterDialog.getWindow();
        if (window != null) {
            window.setContentView(view);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.white);
            window.setAttributes(layoutParams);
        }

        // All three options share filterClickListener, which tells them apart by view id.
        View tvAll = view.findViewById(R.id.tv_all);
        View tvAnchor = view.findViewById(R.id.tv_anchor);
        View tvAudience = view.findViewById(R.id.tv_audience);

        tvAll.setOnClickListener(filterClickListener);
        tvAnchor.setOnClickListener(filterClickListener);
        tvAudience.setOnClickListener(filterClickListener);
    }

    /***
     * 点击筛选后处理重新加载、显示数据
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        // Maps the chosen option to userType: tv_all gives "", tv_anchor gives "1", tv_audience
        // gives "2". It then reloads with lastLocation when one exists and closes the dialog;
        // nothing happens while userAdapter is still null.
        @Override
        public void onClick(View v) {
            if (userAdapter != null) {
                switch (v.getId()) {
                    case R.id.tv_all:
                        CustomToast.makeText(getHostActivityContext(), "", 2000).show();
                        userType = "";
                        break;
                    case R.id.tv_anchor:
                        CustomToast.makeText(getHostActivityContext(), "", 2000).show();
                        userType = "1";
                        break;
                    case R.id.tv_audience:
                        CustomToast.makeText(getHostActivityContext(), "", 2000).show();
                        userType = "2";
                        break;
                }

                if (lastLocation != null) {
                    loadNearbyUsers(lastLocation.getLongitude(), lastLocation.getLatitude());
                }
                filterDialog.dismiss();
            }
        }
    };

    @Override
    public void onItemClick(View view, NearbyEntity entity) {

        // The details screen receives a UserSimpleInfo holding only the tapped user's auth and
        // uid, under "User_Detail".
        UserSimpleInfo info = new UserSimpleInfo();
        info.auth = entity.auth;
        info.uid = entity.uid;

        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", info);
        startActivity(intent);
    }


    /***
     * 获取附近的人员信息
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    private void loadNearbyUsers(double longitude, double latitude) {
        // Cancelling the earlier request means that a reply for an old filter cannot replace the
        // results of a newer one, for example after switching from all users to "1" while the
        // first load is still running.
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
            nearbyRequest = null;
        }
        nearbyRequest = ApiClient.getInstance().nearbyUsers(
                HkApplication.getInstance().getCurrentUserId(),
                longitude,
                latitude,
                userType,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            // The data object is wrapped in ResNearbyEntity; a non-empty user_list
                            // is passed to the adapter with true and shown, while a null or empty
                            // list shows the empty state.
                            ResNearbyEntity data = new ResNearbyEntity(response.optJSONObject("data"));
                            if (data.user_list != null && data.user_list.size() > 0) {
                                containerLayout.showContent();
                                userAdapter.updateData(data.user_list, true);
                            } else {
                                containerLayout.showEmpty();
                            }
                        } else {
                            // A non-zero state shows the error layout and the mapped message as a
                            // toast, then reuses onFailure with a null error to clear the request
                            // without a second message.
                            containerLayout.showError();
                            String errorInfo = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), errorInfo, 2000).show();
                            onFailure((VolleyError) null);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // Clearing the field on failure means a later load or onDestroy will not
                        // cancel a request that has already ended.
                        containerLayout.showError();
                        if (nearbyRequest != null) {
                            nearbyRequest.cancel();
                            nearbyRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }
                });
        ApiClient.addRequest(nearbyRequest);
    }
}
