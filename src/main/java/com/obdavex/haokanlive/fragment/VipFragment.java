/*
 * Shows the current user's VIP status and starts a paid recharge through a bottom-sheet payment
 * chooser. onStart fetches VIP info, and renderVipInfo fills the header views when the response
 * state is 0. A recharge click stores an amount in selectedAmount and opens
 * VipRechargeDialogFragment. Its onPayTypeSelected callback saves the pay type and extra, locks
 * the recharge buttons and calls createOrder. createOrder requests a token and passes a
 * comma-joined order string to HeepayPlugin.pay. onActivityResult then unlocks the buttons and
 * shows toasts based on the returned intent's respCode and respMessage.
 */
package com.obdavex.haokanlive.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.adapter.VipPrivilegeAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.PayResult;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserVipInfoModel;
import com.obdavex.haokanlive.model.VipPrivilegeModel;
import com.obdavex.haokanlive.utils.AppUtils;
import com.google.gson.Gson;
import com.heepay.plugin.api.HeepayPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipFragment extends HkFragment implements View.OnClickListener, VipRechargeDialogFragment.OnPayTypeListener {
    private final String TAG = VipFragment.class.getSimpleName();

    /**
     * Read once in onCreate. loadVipInfo uses its uid, and renderVipInfo uses its nickname and
     * avatar, so it must be set before onStart runs.
     */
    private User user;
    private RelativeLayout toolbar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView questionIcon;
    private RecyclerView privilegeList;
    private TextView nicknameView;
    private TextView expireTimeView;
    private ProgressBar progressBar;
    private SimpleDraweeView avatarView;
    private ImageView levelIconView;
    private TextView growthValueView;
    private TextView vipProgressView;
    private TextView percentView;
    private CardView growthCard;

    private TextView recharge30View;
    private TextView recharge160View;
    private TextView recharge280View;

    /**
     * Parallel to privilegeTitles. onViewCreated pairs index i of both arrays into one
     * VipPrivilegeModel, and it loops over this array's length, so both arrays must keep the same
     * length (seven each).
     */
    private int[] privilegeIcons = new int[]{
            R.drawable.ic_privilege_1,
            R.drawable.ic_privilege_2,
            R.drawable.ic_privilege_3,
            R.drawable.ic_privilege_4,
            R.drawable.ic_privilege_5,
            R.drawable.ic_privilege_6,
            R.drawable.ic_privilege_7,
    };

    private String[] privilegeTitles = new String[]{
            "",
            "",
            "",
            "",
            "",
            "",
            "",
    };


    private Request userInfoRequest;
    /**
     * Kept from onAttach so the payment plugin and the result toasts can use the host activity
     * directly.
     */
    private Activity activity;
    /**
     * Both fields are written by onPayTypeSelected just before createOrder runs. payType goes into
     * the token request, and payExtra becomes the last field of the order string.
     */
    private String payType;
    private String payExtra;
    /**
     * Set by the last recharge click and read later, when the dialog reports a pay type. It
     * carries the chosen amount across the dialog round trip.
     */
    private String selectedAmount;
    /**
     * Holds the pending token request so a new order, an error or onDestroyView can cancel it.
     */
    private Request orderRequest;

    /**
     * Backing list handed to VipPrivilegeAdapter. It is filled from the two parallel arrays in
     * onViewCreated.
     */
    private List<VipPrivilegeModel> privileges = new ArrayList<>();

    /**
     * Uses an empty argument bundle; the fragment reads everything it needs from HkApplication at
     * runtime.
     */
    public static VipFragment newInstance() {

        Bundle args = new Bundle();
        VipFragment fragment = new VipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = HkApplication.getInstance().getCurrentUser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        toolbar = (RelativeLayout) view.findViewById(R.id.default_toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        backButton = (ImageView) view.findViewById(R.id.iv_head_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_center);
        titleView.setText("VIP");
        questionIcon = (ImageView) view.findViewById(R.id.iv_progress_question);

        for (int i = 0; i < privilegeIcons.length; i++) {
            privileges.add(new VipPrivilegeModel(privilegeTitles[i], privilegeIcons[i]));
        }

        privilegeList = (RecyclerView) view.findViewById(R.id.rv_vip);
        privilegeList.setItemAnimator(new DefaultItemAnimator());
        privilegeList.setHasFixedSize(true);
        // Four columns, so the seven privileges fill one row of four and one row of three.
        privilegeList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        privilegeList.setAdapter(new VipPrivilegeAdapter(privileges));

        nicknameView = (TextView) view.findViewById(R.id.tv_head_name);
        expireTimeView = (TextView) view.findViewById(R.id.tv_vip_time);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_vip);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar);
        levelIconView = (ImageView) view.findViewById(R.id.iv_level_circle);
        growthValueView = (TextView) view.findViewById(R.id.tv_growth_value);
        vipProgressView = (TextView) view.findViewById(R.id.tv_vip_progress);
        percentView = (TextView) view.findViewById(R.id.tv_percent_value);

        recharge30View = (TextView) view.findViewById(R.id.tv_recharge_30);
        recharge30View.setOnClickListener(this);
        recharge160View = (TextView) view.findViewById(R.id.tv_recharge_160);
        recharge160View.setOnClickListener(this);
        recharge280View = (TextView) view.findViewById(R.id.tv_recharge_280);
        recharge280View.setOnClickListener(this);
        growthCard = findViewByIdCompat(R.id.card_growth);
        growthCard.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so VIP info is fetched again whenever the fragment becomes visible
        // after being stopped.
        loadVipInfo();
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            getActivity().finish();
        }

        if (growthCard == v) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            // BrowserActivity reads the page to load from this extra key.
            intent.putExtra("extra-args-url", ApiClient.WEB_MEMBER_URL);
            startActivity(intent);
        }

        if (recharge30View == v) {
            selectedAmount = "288";
            showRechargeDialog();
        }

        if (recharge160View == v) {
            selectedAmount = "1288";
            showRechargeDialog();
        }

        if (recharge280View == v) {
            selectedAmount = "1988";
            showRechargeDialog();
        }
    }

    private void showRechargeDialog() {
        // This fragment registers itself as the listener before showing the dialog, so the chosen
        // pay type comes back through onPayTypeSelected.
        VipRechargeDialogFragment f = VipRechargeDialogFragment.newInstance();
        f.setListener(this);
        f.show(getActivity().getSupportFragmentManager(), VipRechargeDialogFragment.class.getSimpleName());
    }


    private void loadVipInfo() {
        // The request is kept in userInfoRequest so onDestroyView can cancel it while it is still
        // pending.
        ApiClient.addRequest(userInfoRequest = ApiClient.getInstance().vipInfo(user.uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (userInfoRequest != null) {
                    userInfoRequest.cancel();
                    userInfoRequest = null;
                }

                if (error != null) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                // Only state 0 is parsed. The "data" value is read as a string and mapped by Gson.
                // Any other state goes to onError(null), which clears the request and skips
                // logging because the error is null.
                if (state == 0) {
                    Gson gson = new Gson();
                    UserVipInfoModel userVipInfoModel = gson.fromJson(response.optString("data"), UserVipInfoModel.class);
                    renderVipInfo(userVipInfoModel);
                } else {
                    onError(null);
                }
            }
        }));
    }

    private void renderVipInfo(UserVipInfoModel vipInfo) {
        // The response can arrive after the fragment is detached, when getResources would throw.
        // In that case the update is dropped.
        if (!isAdded()) {
            return;
        }
        nicknameView.setText(user.getNickname());
        // The level string is parsed as an int. A return of -1 from getVipLogoRes means no logo,
        // and the nickname then keeps no trailing drawable.
        int vipLogoRes = AppUtils.getVipLogoRes(Integer.parseInt(vipInfo.getLevel()));
        if (vipLogoRes != -1) {
            Bitmap bd = BitmapFactory.decodeResource(getResources(), vipLogoRes);
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), bd), null);
        }

        // -1 is a sentinel that stays in place when the expiry string does not parse. 0 and -1
        // each get their own fixed text. Any other value is treated as seconds and multiplied by
        // 1000 before formatting, e.g. 1700000000 becomes 1700000000000.
        long expireTime = -1;
        try {
            expireTime = Long.parseLong(vipInfo.getExpire_time());
        } catch (NumberFormatException e) {
            CustomToast.makeText(getHostActivityContext(), "", 2000).show();
        }

        if (expireTime == 0) {
            expireTimeView.setText("");
        } else if (expireTime == -1) {
            expireTimeView.setText("");
        } else {
            expireTimeView.setText(AppUtils.formatDate(expireTime * 1000) + "");
        }

        // The percent arrives as a fraction string and is scaled by 100 and truncated. For
        // example, "0.425" becomes 42.5, which sets progress 42.
        float percent = Float.parseFloat(vipInfo.getPercent());
        progressBar.setProgress((int) (percent * 100));

        avatarView.setImageURI(user.avatar);

        int levelIconRes = AppUtils.getLevelIconRes(Integer.parseInt(vipInfo.getLevel()));
        if (levelIconRes != -1) {
            levelIconView.setImageResource(levelIconRes);
        }
        growthValueView.setText(vipInfo.getExp());

        vipProgressView.setText(getResources().getString(R.string.string_vip_level, vipInfo.getLevel()));

        // The ratio is also a fraction: "0.15" is passed as 15.0 to the format string, and "%" is
        // appended after formatting.
        percentView.setText(getResources().getString(R.string.string_vip_ratio, Float.parseFloat(vipInfo.getRatio()) * 100) + "%");
    }


    /**
     * Only clickability is toggled, and only on the three recharge views; the back button and
     * growth card stay active.
     */
    private void setRechargeEnabled(Boolean enabled) {
        recharge30View.setClickable(enabled);
        recharge160View.setClickable(enabled);
        recharge280View.setClickable(enabled);
    }

    /**
     * Any earlier order request is cancelled first, so only the latest order can reach the payment
     * plugin. The user id, amount and payType are sent with two fixed arguments.
     */
    private void createOrder(final String amount) {
        if (orderRequest != null) {
            orderRequest.cancel();
        }
        ApiClient.addRequest(orderRequest = ApiClient.getInstance().heePayTokenId(HkApplication.getInstance().getCurrentUserId(), amount, payType, "", "1", new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // The buttons are restored before anything else, so every failure path releases
                // the locked UI.
                restoreRechargeButtons();

                if (orderRequest != null) {
                    orderRequest.cancel();
                    orderRequest = null;
                }

                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    JSONObject jData = response.optJSONObject("data");
                    String token_id = jData.optString("token_id");
                    String order_no = jData.optString("order_no");
                    String agent_id = jData.optString("agent_id");
                    Log.e(TAG, "order_no:" + order_no);
                    // Both token_id and order_no must be non-empty; agent_id may be empty and
                    // still joins the string.
                    if (!TextUtils.isEmpty(token_id) && !TextUtils.isEmpty(order_no)) {
                        try {
                            // The fields are joined in the order token, agent, order number,
                            // extra. For example, "t1", "a9", "o5" and "30" give "t1,a9,o5,30".
                            String infoOrder = token_id + "," + agent_id + "," + order_no + "," + payExtra;
                            HeepayPlugin.pay(activity, infoOrder);
                        } catch (NumberFormatException e) {
                            restoreRechargeButtons();
                            e.printStackTrace();
                            CustomToast.makeText(getHostActivityContext(), token_id, 2000).show();
                        }
                    } else {

                        restoreRechargeButtons();

                        CustomToast.makeText(getHostActivityContext(), "",
                                2000).show();
                    }
                } else {
                    restoreRechargeButtons();
                    // The numeric state is mapped to a message for the toast. onError(null) then
                    // clears orderRequest and restores the buttons again without a network-error
                    // toast.
                    String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), msg, 2000).show();
                    onError(null);
                }
            }
        }));
    }

    /**
     * Closes the progress dialog opened in onPayTypeSelected and makes the recharge views
     * clickable again.
     */
    private void restoreRechargeButtons() {
        cancelDialog(progressDialog);
        setRechargeEnabled(true);
    }

    @Override
    public void onPayTypeSelected(String payType, String payExtra) {

        // Both fields must be set before createOrder, which reads them while building the request
        // and the order string.
        this.payType = payType;
        this.payExtra = payExtra;

        // The buttons are locked before the order starts, so another tap cannot open a second
        // chooser while a token request is pending.
        setRechargeEnabled(false);
        showProgress("", true);
        createOrder(selectedAmount);
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled so their callbacks do not run against views that no
        // longer exist.
        super.onDestroyView();
        if (orderRequest != null) {
            orderRequest.cancel();
            orderRequest = null;
        }

        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The buttons are restored for any request code. The respCode and respMessage checks run
        // independently, so one result can produce two toasts.
        restoreRechargeButtons();
        if (data != null) {
            String respCode = data.getExtras().getString("respCode");
            String respMessage = data.getExtras().getString("respMessage");
            if (!TextUtils.isEmpty(respCode)) {
                if ("01".equals(respCode)) {
                    Toast.makeText(getAppContext(), "", Toast.LENGTH_SHORT).show();
                }
                if ("00".equals(respCode)) {
                    Toast.makeText(getAppContext(), "", Toast.LENGTH_SHORT).show();
                }

                if ("-1".equals(respCode)) {
                    Toast.makeText(getAppContext(), "", Toast.LENGTH_SHORT).show();
                }

            }
            if (!TextUtils.isEmpty(respMessage)) {
                // PayResult parses respMessage, and getResultStatus is read after getResult.
                // "9000" and "8000" each get their own toast, and every other status falls to the
                // last branch.
                PayResult payResult = new PayResult(respMessage);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
