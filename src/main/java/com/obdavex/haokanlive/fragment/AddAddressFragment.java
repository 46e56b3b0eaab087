/*
 * Collects a recipient name, phone number and street address, checks that none is empty, and
 * uploads them through ApiClient with the current user id and a fixed country while a progress
 * dialog shows. On state 0 a success toast appears, and UI message 1 tells the AddressListener
 * host 1.8 seconds later that the address is saved. Any failure cancels the request, dismisses the
 * dialog and shows a toast. The uploadRequest field holds the in-flight call and is cancelled on a
 * resubmit and in onDestroy.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import org.json.JSONObject;

public class AddAddressFragment extends HkFragment implements View.OnClickListener {

    public static interface AddressListener {
        void onAddressSaved(AddAddressFragment addAddressFragment);
    }

    public static AddAddressFragment newInstance() {
        return new AddAddressFragment();
    }

    /**
     * Set in onAttach. The host must implement AddressListener, or attaching throws
     * IllegalArgumentException.
     */
    private AddressListener listener;

    /**
     * At most one upload is tracked at a time. It is cancelled before a new one starts and when
     * the fragment is destroyed.
     */
    private Request uploadRequest;

    private RelativeLayout backButton;
    private TextView titleView;
    private TextViewWithFont submitButton;

    private EditText nameEdit, numberEdit, addressEdit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AddressListener == false) {
            throw new IllegalArgumentException();
        }
        listener = (AddressListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);

        nameEdit = (EditText) findViewByIdCompat(R.id.ed_name);
        numberEdit = (EditText) findViewByIdCompat(R.id.et_number);
        addressEdit = (EditText) findViewByIdCompat(R.id.et_address);
        submitButton = (TextViewWithFont) findViewByIdCompat(R.id.tv_submit);

        titleView.setText("添加收货地址");

        backButton.setOnClickListener(this);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (uploadRequest != null) {
            uploadRequest.cancel();
            uploadRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Back does not go through handleBackPressed. It hands control to the host through
        // onAddressSaved, the same callback used after a successful upload.
        if (v == backButton && listener != null) {
            listener.onAddressSaved(this);
        }
        if (v == submitButton) {
            String name = nameEdit.getText().toString();
            String number = numberEdit.getText().toString();
            String address = addressEdit.getText().toString();

            // Fields are checked only for exact emptiness, so a field holding just spaces passes
            // and is uploaded.
            if ("".equals(name) || "".equals(number) || "".equals(address)) {
                CustomToast.makeText(getContext(), "请填写完整收货信息哦！", 2000).show();
            } else {
                submitAddress(name, number, address);
            }
        }
    }

    private void submitAddress(String name, String number, String address){

        // Cancelling the earlier call stops a second tap from leaving two uploads whose callbacks
        // would both dismiss the dialog and show a toast.
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }

        showProgress("正在上传", false);

        uploadRequest = ApiClient.getInstance().addAddress(HkApplication.getInstance().getCurrentUserId(),
                name, number, "中国", address,new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (uploadRequest != null) {
                            uploadRequest.cancel();
                            uploadRequest = null;
                        }
                        progressDialog.dismiss();
                        CustomToast.makeText(getHostActivityContext(), "地址上传失败！", 2000)
                                .show();
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        int state = json.optInt("state");
                        // State 0 means success. The host is notified through the UI handler after
                        // 1800 ms, shortly before the 2000 ms toast ends.
                        if (state == 0) {
                            progressDialog.dismiss();
                            CustomToast.makeText(getContext(), "地址上传完成！", 2000)
                                    .show();
                            uiHandler.sendEmptyMessageDelayed(1, 1800);
                        } else {
                            String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), "地址上传失败！", 2000)
                                    .show();
                            // A non-zero state reuses onError for cleanup. Passing null skips
                            // showNetworkError because there is no network error to report.
                            onError((VolleyError) null);
                        }
                    }
                });

        ApiClient.addRequest(uploadRequest);
    }

    @Override
    public boolean handleUiMessage(Message msg, int what, boolean isMsgHandler) {
        switch (what){
            case 1:
                if(listener != null)
                    listener.onAddressSaved(this);
                break;
        }
        return true;
    }
}
