/*
 * Shows the mount shop as a two-column grid of mounts the current user can buy. Loading is
 * chained: the current user's profile is fetched first, and only once it parses is the mount list
 * requested with the profile's uid and the grid set up. Tapping an item opens a purchase dialog;
 * its buy callback sends a purchase request and, on success, reloads the list. A separate text
 * view opens the owned-mounts screen with the loaded profile, and onDestroy closes the dialog and
 * cancels all three requests.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.MountHasActivity;
import com.obdavex.haokanlive.adapter.MountAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.MountCarList;
import com.obdavex.haokanlive.model.MountObject;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.GridSpacingDecoration;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.MountBuyDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 坐骑Fragment
 */
public class MountFragment extends HkFragment implements View.OnClickListener, MountAdapter.MountListener {
    private final String TAG = MountFragment.class.getSimpleName();

    /**
     * Profile of the current user. It is null until the first userInfo request succeeds, and
     * loadMountList and buyMount both require it.
     */
    private UserInfo userInfo;
    /**
     * Rows built by MountObject from the last list response.
     */
    private List<HashMap<String, Object>> items;

    private RecyclerView mountList;
    private RelativeLayout headBack;
    private TextView titleView;
    private TextView hasBuyView;

    /**
     * One handle per request type; each is cancelled before a new request of the same type starts
     * and is cleared in its error path.
     */
    private Request listRequest;
    private Request purchaseRequest;
    private Request userRequest;

    private MountAdapter mountAdapter;
    /**
     * The dialog for the item being bought, kept so the purchase callbacks and onDestroy can
     * dismiss it.
     */
    private MountBuyDialog purchaseDialog;

    public static MountFragment newInstance() {
        return new MountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mount, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化页面
        loadUserInfo();
        // initViews runs right after the user request is queued, and Volley delivers the response
        // later on the main thread, so mountList is already found when initMountList uses it.
        initViews();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Internal Methods

    private void loadUserInfo() {
        if (userRequest != null) {
            userRequest.cancel();
        }

        // Without a signed-in user nothing is requested; the current uid is passed as both
        // arguments of userInfo.
        User user = HkApplication.getInstance().getCurrentUser();
        if (user != null) {
            ApiClient.addRequest(userRequest = ApiClient.getInstance().userInfo(user.uid, user.uid
                    , new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    if (userRequest != null) {
                        userRequest.cancel();
                        userRequest = null;
                    }

                    if (error != null) {
                        showNetworkError(error);
                    }
                }

                @Override
                public void onSuccess(JSONObject resObject) {
                    int state = resObject.optInt("state");
                    if (state == 0) {
                        // 保存用户信息
                        userInfo = AppUtils.fromJson(resObject.optString("data"), UserInfo.class);

                        // Only a parsed profile leads on. loadMountList only queues its request,
                        // and initMountList creates mountAdapter right after, before that response
                        // can arrive.
                        if (userInfo != null) {
                            loadMountList();
                            initMountList();
                        }
                    } else {
                        String message = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), message, 2000).show();

                        // Reused with null to clear userRequest without showing a network error,
                        // since a toast has just been shown.
                        onError(null);
                    }
                }
            }));
        }
    }

    // mount part
    private void initViews() {
        headBack = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        hasBuyView = (TextView) findViewByIdCompat(R.id.tv_hasbuy);
        mountList = (RecyclerView) findViewByIdCompat(R.id.rc_mount_list);

        // headBack is hidden and gets no click listener; only hasBuyView is wired to onClick.
        titleView.setText("商城");
        headBack.setVisibility(View.GONE);
        hasBuyView.setOnClickListener(this);

    }

    private void initMountList() {
        // Two columns, with a GridSpacingDecoration of 5 between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getAppContext(), 2);
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(5);
        mountList.setLayoutManager(gridLayoutManager);
        mountList.addItemDecoration(spacingDecoration);

        mountAdapter = new MountAdapter(getHostActivityContext(), 0);
        mountAdapter.setListener(this);
        mountList.setAdapter(mountAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view == headBack) {

        }

        if (view == hasBuyView) {
            // 跳到已有坐骑界面
            Intent intent = new Intent();
            intent.setClass(getActivity(), MountHasActivity.class);

            // userInfo goes into a Bundle under "user_info", and that Bundle goes into the intent
            // under the same key. If the profile has not loaded yet, the stored value is null.
            Bundle bundle = new Bundle();
            bundle.putSerializable("user_info", userInfo);
            intent.putExtra("user_info", bundle);

            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(final HashMap item) {
        // Each tap creates a new dialog and replaces the previous reference.
        purchaseDialog = new MountBuyDialog(getHostActivityContext(), item);
        purchaseDialog.setListener(new MountBuyDialog.OnBuyClickListener() {
            @Override
            public void onBuy(String day, String price) {
                // The item's "id" value becomes the car id; String.valueOf turns a missing id into
                // the text "null".
                String carId = String.valueOf(item.get("id"));
                buyMount(carId, day, price);
            }
        });
        purchaseDialog.show();
    }

    @Override
    public void onCarClick(String carId) {
    }

    /**
     * Requests the mount list only when userInfo has a non-empty uid; otherwise nothing happens.
     * Errors here only clear listRequest, so a failed load shows no message.
     */
    private void loadMountList() {
        String uid = "";
        if (userInfo != null && !StringUtils.isEmpty(userInfo.uid)) {
            uid = userInfo.uid;
            if (listRequest != null) {
                listRequest.cancel();
                listRequest = null;
            }

            ApiClient.addRequest(listRequest = ApiClient.getInstance()
                    .carList(uid, new ApiCallback<JSONObject>() {
                        @Override
                        public void onError(VolleyError error) {
                            if (listRequest != null) {
                                listRequest.cancel();
                                listRequest = null;
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject resObject) {
                            int state = resObject.optInt("state");
                            if (state == 0) {
                                Gson gson = new GsonBuilder().create();
                                String data = resObject.optString("data", "");
                                // Gson parses the data field; optString gives "" when the field is
                                // absent.
                                MountCarList item = gson.fromJson(data, MountCarList.class);
                                showMountList(item);
                            } else {
                                onError(null);
                            }
                        }
                    }));
        }
    }

    /**
     * Only a non-empty list reaches the adapter, so an empty result leaves the previous items on
     * screen.
     */
    private void showMountList(MountCarList list) {
        MountObject object = new MountObject(list);
        items = object.item_list;
        if (items != null && items.size() != 0) {
            mountAdapter.loadItems(items, true);
            mountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs a loaded profile with a uid. It sends the car id, duration and price chosen in the
     * dialog, and every server reply ends with the dialog dismissed.
     */
    private void buyMount(String carId, String date, String price) {
        String uid = "";
        if (userInfo != null && !StringUtils.isEmpty(userInfo.uid)) {
            uid = userInfo.uid;

            if (purchaseRequest != null) {
                purchaseRequest.cancel();
                purchaseRequest = null;
            }

            ApiClient.addRequest(purchaseRequest = ApiClient.getInstance().buyCar(uid, carId, date, price, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    Toast.makeText(getContext(), "购买失败", Toast.LENGTH_SHORT).show();
                    if (purchaseRequest != null) {
                        purchaseRequest.cancel();
                        purchaseRequest = null;
                    }

                    purchaseDialog.dismiss();
                }

                @Override
                public void onSuccess(JSONObject resObject) {
                    int state = resObject.optInt("state");
                    if (state == 0) {
                        // Toast 购买成功
                        Toast.makeText(getContext(), "购买成功", Toast.LENGTH_SHORT).show();

                        // 重新载入坐骑列表
                        loadMountList();
                        purchaseDialog.dismiss();
                    } else {
                        Toast.makeText(getContext(), "购买失败，请重试", Toast.LENGTH_SHORT).show();
                        purchaseDialog.dismiss();
                        // Also runs onError, which clears purchaseRequest.
                        onError(null);
                    }
                }
            }));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消对话框
        if (purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }

        // All three requests are cancelled so no callback runs against the destroyed fragment.
        if (purchaseRequest != null) {
            purchaseRequest.cancel();
            purchaseRequest = null;
        }

        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }

        if (userRequest != null) {
            userRequest.cancel();
            userRequest = null;
        }
    }
}
