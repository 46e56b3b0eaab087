/*
 * Lists the user's delivery addresses and lets the user make one the default by tapping it, delete
 * a non-default one by long-pressing and confirming, or ask the host to open the add-address flow.
 * The list is fetched again each time onResumeState runs, using the user id read in onViewCreated.
 * Loading, setting the default and deleting each keep their Volley request in a separate field, so
 * repeating an action cancels the earlier call of the same kind and onDestroy cancels all three.
 * The host activity has to implement OnAddressPickListener, or attaching fails.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.AddressAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.HKAddress;
import com.obdavex.haokanlive.model.ResAddress;

import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 选择地址界面
 */
public class ShowAddressFragment extends HkFragment implements View.OnClickListener, AddressAdapter.OnAddressClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;
    private RecyclerView addressList;
    private RelativeLayout newAddressLayout;
    private TextView emptyView;

    /**
     * onAttach either assigns this field or throws, so once attached the fragment always has a
     * host listener.
     */
    private OnAddressPickListener addressListener;

    private AddressAdapter addressAdapter;

    /**
     * Each field is set back to null by its own onError; success leaves it set until the next call
     * or onDestroy.
     */
    private Request loadRequest, setDefaultRequest, deleteRequest;

    /**
     * Read once per view creation and passed to every address call.
     */
    private String userId;

    public static ShowAddressFragment newInstance() {
        ShowAddressFragment fragment = new ShowAddressFragment();
        return fragment;
    }

    public ShowAddressFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAddressPickListener)
            addressListener = (OnAddressPickListener) context;
        else {
            // A host that does not implement the interface fails right away, at attach time,
            // instead of when the new-address row is tapped.
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userId = HkApplication.getInstance().getCurrentUserId();
        backLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        addressList = (RecyclerView) findViewByIdCompat(R.id.rv_address);
        newAddressLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_new_address);
        emptyView = (TextView) findViewByIdCompat(R.id.tv_no_address);

        addressList.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        // The adapter starts with no data; rows appear only after replaceData in the first
        // successful load.
        addressAdapter = new AddressAdapter(getHostActivityContext(), null);
        addressList.setAdapter(addressAdapter);

        // The adapter reports taps to onItemClick and long presses to onItemLongClick.
        addressAdapter.setListener(this);

        titleView.setText("收货地址");

        backLayout.setOnClickListener(this);
        newAddressLayout.setOnClickListener(this);
    }

    private void loadAddressList() {
        if (loadRequest != null) {
            // Loads run on every resume, so cancelling here means a quick pause and resume leaves
            // only one load in flight.
            loadRequest.cancel();
        }
        loadRequest = ApiClient.getInstance().addressList(userId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (loadRequest != null) {
                    loadRequest.cancel();
                    loadRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    ResAddress address = new ResAddress(jsonObject.optJSONObject("data"));
                    // A missing or empty list only shows emptyView; the adapter keeps whatever
                    // rows it already had.
                    if (address == null || address.HKAddressList == null || address.HKAddressList.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE hides the empty message but keeps its layout space.
                        emptyView.setVisibility(View.INVISIBLE);
                        addressAdapter.replaceData(address.HKAddressList, true);
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    // A non-zero state shows the mapped message, then onError(null) clears
                    // loadRequest without a network toast.
                    onError((VolleyError) null);
                }

            }
        });
        ApiClient.addRequest(loadRequest);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // Reloading on every resume makes an address added on another screen show up when the user
        // comes back.
        loadAddressList();
    }

    @Override
    public void onPauseCleanup() {
        // Nothing is cancelled on pause; pending requests are cancelled only in onDestroy.
        super.onPauseCleanup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three kinds of request are cancelled and cleared so that no callback runs for this
        // fragment after it is destroyed.
        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }
        if (setDefaultRequest != null) {
            setDefaultRequest.cancel();
            setDefaultRequest = null;
        }
        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Delegates to the activity's back handling and returns true, so the press counts as
        // handled here.
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            handleBackPressed();
        } else if (v == newAddressLayout) {
            if (addressListener != null) {
                // The fragment passes itself, so the host knows which screen asked for the
                // add-address flow.
                addressListener.onAddAddress(this);
            }
        }
    }

    @Override
    public void onItemClick(final HKAddress address, int position) {
        // A tap sends a set-default request; on success only a toast is shown, and the list
        // changes on its next reload at resume.
        setDefaultAddress(userId, address.address_id);
    }

    @Override
    public void onItemLongClick(final HKAddress address, final int position) {
        // is_default is compared as the string "1", and calling equals on the literal also handles
        // a null field. The default address can never be deleted from here: that branch only shows
        // an informational dialog.
        if ("1".equals(address.is_default)) {
            final SweetAlertDialog dialog = new SweetAlertDialog(getHostActivityContext(), 3);
            dialog.setContentText("默认地址不能被删除哦！");
            dialog.setConfirmText("选择其他默认地址");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    dialog.dismissWithAnimation();
                }
            });
            dialog.show();
        } else {
            final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 3)
                    .setTitleText("确认删除该收货地址？").setCancelText("取消").setConfirmText("确定");
            // Cancelling the dialog (for example with the back key) dismisses it without deleting
            // anything.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog1) {
                    dialog.dismissWithAnimation();
                }
            });
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The dialog is dismissed before the delete starts; position is the row index
                    // captured at long-press time.
                    dialog.dismissWithAnimation();
                    deleteAddress(userId, address.address_id, position);
                }
            });
            dialog.show();
        }
    }

    private void setDefaultAddress(String userId, String addressId) {
        // Cancelling the pending request means that after rapid taps on different rows, only the
        // last tapped address's request is still in flight.
        if (setDefaultRequest != null) {
            setDefaultRequest.cancel();
            setDefaultRequest = null;
        }
        setDefaultRequest = ApiClient.getInstance().setDefaultAddress(userId, addressId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (setDefaultRequest != null) {
                    setDefaultRequest.cancel();
                    setDefaultRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    CustomToast.makeText(getHostActivityContext(), "设置默认地址成功！", 2000).show();
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), "设置默认地址失败！", 2000).show();
                    // onError(null) only clears setDefaultRequest here, because the null error
                    // skips the network toast.
                    onError((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(setDefaultRequest);
    }

    /**
     * The local row is removed only after the server confirms, so a failed delete leaves the list
     * unchanged.
     */
    private void deleteAddress(String userId, String addressId, final int position) {
        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }
        deleteRequest = ApiClient.getInstance().deleteAddress(userId, addressId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (deleteRequest != null) {
                    deleteRequest.cancel();
                    deleteRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    // Removes the row locally without reloading. For example, long-pressing the
                    // third row passes position 2, and on state 0 adapter.removeAt(2) drops it.
                    addressAdapter.removeAt(position);
                    CustomToast.makeText(getHostActivityContext(), "删除地址成功！", 2000).show();
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), "删除地址失败！", 2000).show();
                    onError((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(deleteRequest);
    }

    /**
     * Callback the host implements to open the add-address flow when the new-address row is
     * tapped.
     */
    public interface OnAddressPickListener {
        void onAddAddress(ShowAddressFragment fragment);
    }
}
