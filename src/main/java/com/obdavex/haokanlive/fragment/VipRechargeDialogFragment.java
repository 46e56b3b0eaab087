/*
 * A bottom sheet that reports a payment choice to whoever registered with setListener. Tapping
 * either radio button sets a method name and code and notifies the listener at once, with no
 * confirm step. If no listener is set, the choice is silently dropped. The sheet's window is
 * switched to fullscreen on every resume.
 */
package com.obdavex.haokanlive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.obdavex.haokanlive.R;

public class VipRechargeDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {


    private RadioButton zhifubaoButton;
    private RadioButton weixinButton;
    private String payMethod;
    private String payCode;
    private OnPayTypeListener listener;


    public static VipRechargeDialogFragment newInstance() {

        Bundle args = new Bundle();

        VipRechargeDialogFragment fragment = new VipRechargeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();

        // getDialog is used here because onResume runs after the dialog exists. The flag is added
        // on each resume, and a null window is skipped.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        zhifubaoButton = (RadioButton) view.findViewById(R.id.rb_rg_recharge_zhifubao);
        zhifubaoButton.setOnClickListener(this);

        weixinButton = (RadioButton) view.findViewById(R.id.rb_rg_recharge_weixin);
        weixinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (zhifubaoButton == v) {
            // The code is delivered as the second callback argument; VipFragment stores it as
            // payExtra and appends it to the order string.
            payMethod = "alipay";
            payCode = "22";
            notifyListener();
        }

        if (weixinButton == v) {
            payMethod = "";
            payCode = "30";
            notifyListener();
        }
    }


    /**
     * Invoked once per tap, so repeated taps send repeated callbacks to the listener.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onPayTypeSelected(payMethod, payCode);
        }
    }

    public void setListener(OnPayTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it; VipFragment is the one
     * shown.
     */
    interface OnPayTypeListener {

        void onPayTypeSelected(String payMethod, String payCode);
    }
}
