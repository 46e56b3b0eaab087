/*
 * Shows the signed-in user's mounts in a two-column grid and lets the user buy one through a
 * dialog or set one as the displayed mount. onCreate reads the user, builds the grid and starts
 * loadMountList. The adapter calls back into onItemClick and onCarClick, which lead to
 * purchaseMount and setMount. Each of the three server calls keeps its pending request in its own
 * field and cancels an earlier one of the same kind before starting. A reply whose "state" is 0
 * counts as success, and any other state goes to that call's own onError with a null error. A
 * successful purchase or set reloads the list, and onDestroy cancels whatever is still pending.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.MountAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.MountObject;
import com.obdavex.haokanlive.model.MyMountList;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.utils.GridSpacingDecoration;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.MountBuyDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MountHasActivity extends HkActivity implements View.OnClickListener, MountAdapter.MountListener {

    /**
     * Read once in onCreate; every request method returns without calling the server when this is
     * null or its uid is empty.
     */
    private UserInfo userInfo;

    private RelativeLayout headBack;
    private TextView titleView;

    private RecyclerView mountList;
    private List<HashMap<String, Object>> mountItems;
    private MountAdapter mountAdapter;

    private MountBuyDialog purchaseDialog;

    /**
     * Each request kind has its own field, so a new call cancels only the earlier call of that
     * same kind. Each field is reset to null on error and in onDestroy.
     */
    private Request purchaseRequest;
    private Request setRequest;
    private Request loadRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mount_has);

        // Requires a Bundle extra named "user_info" that itself holds the serialized UserInfo
        // under the same key; without that Bundle this line throws.
        userInfo = (UserInfo) getIntent().getBundleExtra("user_info").getSerializable("user_info");

        initViews();
        loadMountList();
    }

    private void initViews() {
        headBack = (RelativeLayout) findViewById(R.id.rl_head_back);
        titleView = (TextView) findViewById(R.id.tv_head_title);

        mountList = (RecyclerView) findViewById(R.id.rc_mount_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        GridSpacingDecoration decoration = new GridSpacingDecoration(5);
        mountList.setLayoutManager(layoutManager);
        mountList.addItemDecoration(decoration);
        // The adapter reports taps through MountListener, so registering this activity is what
        // makes onItemClick and onCarClick fire.
        mountAdapter = new MountAdapter(getActivityContext(), 1);
        mountAdapter.setListener(this);
        mountList.setAdapter(mountAdapter);

        titleView.setText("已购买");
        headBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == headBack) {
            finish();
        }
    }

    /**
     * 加载坐骑
     */
    private void loadMountList() {
        if (userInfo == null || StringUtils.isEmpty(userInfo.uid)) {
            return;
        }
        // Cancelling the pending load means only the newest reply reaches showMountList, for
        // example when a purchase and a set both finish and each starts a reload.
        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }
        loadRequest = ApiClient.getInstance().myCarList(userInfo.uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (loadRequest != null) {
                    loadRequest.cancel();
                    loadRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                // optInt yields 0 when "state" is missing, so a reply without that key is handled
                // as success.
                int state = json.optInt("state");
                if (state == 0) {
                    Gson gson = new GsonBuilder().create();
                    // "data" is a JSON string that Gson parses into MyMountList; optString falls
                    // back to "" when the key is absent.
                    MyMountList list = gson.fromJson(json.optString("data", ""), MyMountList.class);
                    showMountList(list);
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(loadRequest);
    }

    private void showMountList(MyMountList list) {
        mountItems = new MountObject(list).item_list;
        // A null or empty item list leaves the adapter untouched, so whatever was shown before
        // stays on screen.
        if (mountItems != null && mountItems.size() != 0) {
            mountAdapter.loadItems(mountItems, true);
            mountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(final HashMap item) {
        purchaseDialog = new MountBuyDialog(getActivityContext(), item);
        purchaseDialog.setListener(new MountBuyDialog.OnBuyClickListener() {
            @Override
            public void onBuy(String price, String time) {
                // String.valueOf turns a missing id into the text "null" rather than throwing.
                String id = String.valueOf(item.get("id"));
                // The dialog's price and time are passed on positionally as the type and score
                // arguments of purchaseMount.
                purchaseMount(id, price, time);
            }
        });
        purchaseDialog.show();
    }

    @Override
    public void onCarClick(String id) {
        setMount(id);
    }

    /**
     * 购买坐骑
     */
    private void purchaseMount(String id, String type, String score) {
        if (userInfo == null || StringUtils.isEmpty(userInfo.uid)) {
            return;
        }
        if (purchaseRequest != null) {
            purchaseRequest.cancel();
            purchaseRequest = null;
        }
        purchaseRequest = ApiClient.getInstance().buyCar(userInfo.uid, id, type, score, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(MountHasActivity.this, "购买失败", Toast.LENGTH_SHORT).show();

                if (purchaseRequest != null) {
                    purchaseRequest.cancel();
                    purchaseRequest = null;
                }
                // onItemClick sets purchaseDialog and is the only caller of purchaseMount, so the
                // dialog is present here.
                purchaseDialog.dismiss();
            }

            @Override
            public void onSuccess(JSONObject json) {
                int state = json.optInt("state");
                if (state == 0) {
                    Toast.makeText(MountHasActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                    // The reload replaces the grid with the server's current list, and the dialog
                    // is closed afterwards.
                    loadMountList();
                    purchaseDialog.dismiss();
                } else {
                    Toast.makeText(MountHasActivity.this, "购买失败，请重试", Toast.LENGTH_SHORT).show();
                    purchaseDialog.dismiss();
                    // Goes through the error path to clear purchaseRequest. That path also shows
                    // the general failure toast and dismisses the dialog a second time.
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(purchaseRequest);
    }

    /**
     * 设置坐骑
     */
    private void setMount(String id) {
        if (userInfo == null || StringUtils.isEmpty(userInfo.uid)) {
            return;
        }
        if (setRequest != null) {
            setRequest.cancel();
            setRequest = null;
        }
        setRequest = ApiClient.getInstance().setShowCar(userInfo.uid, id, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(MountHasActivity.this, "设置失败", Toast.LENGTH_SHORT).show();

                if (setRequest != null) {
                    setRequest.cancel();
                    setRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                int state = json.optInt("state");
                if (state == 0) {
                    Toast.makeText(MountHasActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    loadMountList();
                } else {
                    Toast.makeText(MountHasActivity.this, "设置失败，请重试", Toast.LENGTH_SHORT).show();
                    // Clears setRequest through the error path, which adds its own failure toast
                    // after the one above.
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(setRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        // Cancelling the requests below stops Volley from delivering replies to views that are
        // gone.
        if (purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }
        if (purchaseRequest != null) {
            purchaseRequest.cancel();
            purchaseRequest = null;
        }
        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }
        if (setRequest != null) {
            setRequest.cancel();
            setRequest = null;
        }
    }
}
