/*
 * Shows a full-screen dialog with a host's guardian list, the current user's own guardian row, and
 * a panel for buying a guardian term. Once the view exists it requests the guardian list and the
 * account balance together. Tapping the guard-buy button fetches the guard types, which hides the
 * list and fills four term radio buttons and a price. The buy button compares the cached balance
 * with the selected term's price: it either posts the purchase and reloads the list on success, or
 * dismisses this dialog and opens DialogGuardRecharge. Each request handle is kept in a field, so
 * a repeat call cancels the earlier request and onDestroy cancels any still pending.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.GuardListAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.Balance;
import com.obdavex.haokanlive.model.GuardListModel;
import com.obdavex.haokanlive.model.GuardTypeModel;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.utils.TimeFormatter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DialogGuardFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Argument key that callers use to pass the host id; it is read back in onCreate.
     */
    public static String HOST_ID_KEY = "host_id";
    private final String TAG = DialogGuardFragment.class.getSimpleName();
    private String hostId;
    private RecyclerView guardRecyclerView;
    private TextView noDataView;
    private LinearLayout buyLayout;
    private RadioGroup buyTimeGroup;
    private RadioButton buyTime1Button, buyTime2Button, buyTime3Button, buyTime4Button;
    private TextView buyButton;
    private TextView priceView;
    /**
     * Starts with no data until loadGuardTypes succeeds; showBuyOptions then replaces it with the
     * server's term list, which the price view and buy button read by selectedIndex.
     */
    private GuardTypeModel guardTypeModel = new GuardTypeModel();
    /**
     * Index into guardTypeModel's data for the checked term button: the four buttons map to 0 to
     * 3, and any other checked id sets -1.
     */
    private int selectedIndex = 0;

    // 守护
    private TextView rankView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView stateView;
    private TextView guardBuyButton;

    /**
     * Balance parsed in loadBalance. It stays 0 until that succeeds, so a buy click before then
     * takes the recharge path for any positive price.
     */
    private int balance = 0;

    /**
     * Backing list shared with the adapter; showGuardList clears and refills this same instance so
     * notifyDataSetChanged shows the new rows.
     */
    private List<GuardListModel.GuardiansBean> guardians = new ArrayList<>();

    /**
     * Pending Volley requests, one per kind, so each loader can cancel its previous call and
     * onDestroy can cancel whatever is still in flight.
     */
    private Request guardTypeRequest, guardListRequest, userInfoRequest, balanceRequest, buyRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        if (getArguments() != null) {
            // hostId identifies the host whose guardians are listed and bought; it stays null when
            // no arguments were given.
            hostId = getArguments().getString(HOST_ID_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_guard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        guardRecyclerView = view.findViewById(R.id.rv_guard);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        guardRecyclerView.setLayoutManager(layoutManager);
        guardRecyclerView.setItemAnimator(new DefaultItemAnimator());

        guardRecyclerView.setHasFixedSize(true);
        GuardListAdapter adapter = new GuardListAdapter(R.layout.item_guard_list, guardians);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row fetches that guardian's profile as seen by the current user, then
                // opens UserDetailsActivity once the request returns.
                openUserDetails(HkApplication.getInstance().getCurrentUserId(), guardians.get(position).getUid());
            }
        });
        guardRecyclerView.setAdapter(adapter);

        buyLayout = view.findViewById(R.id.ll_guard_buy);

        buyTimeGroup = view.findViewById(R.id.rg_buy_time);
        buyTimeGroup.setOnCheckedChangeListener(this);

        buyTime1Button = view.findViewById(R.id.rb_buy_time1);
        buyTime2Button = view.findViewById(R.id.rb_buy_time2);
        buyTime3Button = view.findViewById(R.id.rb_buy_time3);
        buyTime4Button = view.findViewById(R.id.rb_buy_time4);

        buyButton = view.findViewById(R.id.tv_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The price string is parsed on every click. With balance 500 and price "300" it
                // buys. With balance 300 and price "300" it goes to recharge, because the
                // comparison is strict.
                int cost = Integer.parseInt(guardTypeModel.getData().get(selectedIndex).getPrice());
                if (balance > cost) {
                    buyGuard();
                } else {
                    // Dismissing first leaves only the recharge dialog on screen; the state-loss
                    // variant does not throw if the activity has already saved its state.
                    dismissAllowingStateLoss();
                    DialogGuardRecharge dialog = new DialogGuardRecharge();
                    if (hostId != null) {
                        dialog.setHostId(hostId);
                    }
                    dialog.show(getActivity().getSupportFragmentManager(), DialogGuardRecharge.class.getSimpleName());
                }
            }
        });

        priceView = view.findViewById(R.id.tv_buy_price);

        rankView = view.findViewById(R.id.tv_rank);
        avatarView = view.findViewById(R.id.sdv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        stateView = view.findViewById(R.id.tv_guard_state);

        guardBuyButton = view.findViewById(R.id.tv_buy_guard);
        // The guard-buy button is made visible and clickable only when the current user is not the
        // host; otherwise it keeps the layout's own settings.
        if (!hostId.equals(HkApplication.getInstance().getCurrentUserId())) {
            guardBuyButton.setVisibility(View.VISIBLE);
            guardBuyButton.setClickable(true);
        }
        guardBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGuardTypes();
            }
        });

        noDataView = view.findViewById(R.id.tv_no_data);

        // Both loads start together; the buy button's balance check uses whatever loadBalance has
        // stored by the time it is tapped.
        loadGuardList();
        loadBalance();
    }

    /**
     * Cancelling a Volley request stops its callbacks from being delivered, so no response later
     * touches the views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (guardTypeRequest != null) {
            guardTypeRequest.cancel();
            guardTypeRequest = null;
        }
        if (guardListRequest != null) {
            guardListRequest.cancel();
            guardListRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        if (balanceRequest != null) {
            balanceRequest.cancel();
            balanceRequest = null;
        }
        if (buyRequest != null) {
            buyRequest.cancel();
            buyRequest = null;
        }
    }

    /**
     * Switches the dialog from list mode to buy mode. Each of the four buttons reads a fixed index
     * from 0 to 3, so the model's data needs at least four entries. The price shown is for the
     * current selectedIndex, which is 0 at first and otherwise the last term checked.
     */
    private void showBuyOptions(GuardTypeModel model) {
        this.guardTypeModel = model;

        guardRecyclerView.setVisibility(View.GONE);
        buyLayout.setVisibility(View.VISIBLE);

        guardBuyButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        buyTime1Button.setText(model.getData().get(0).getTitle());
        buyTime2Button.setText(model.getData().get(1).getTitle());

        buyTime3Button.setText(model.getData().get(2).getTitle());
        buyTime4Button.setText(model.getData().get(3).getTitle());

        priceView.setText(guardTypeModel.getData().get(selectedIndex).getPrice());
    }

    /**
     * Refills the shared list, then shows the list or the no-data view. It then scans for the
     * current user's uid and binds that row with a 1-based rank: a match at index 2 shows rank 3.
     * With no match it binds null with rank 0, so bindGuardian builds the row from the current
     * user's profile.
     */
    private void showGuardList(GuardListModel model) {
        guardians.clear();
        guardians.addAll(model.getGuardians());
        guardRecyclerView.getAdapter().notifyDataSetChanged();

        buyLayout.setVisibility(View.GONE);

        noDataView.setVisibility(View.GONE);

        // Only the no-data view is switched on for an empty list; the recycler view's visibility
        // is left as it was.
        if (model.getGuardians().size() > 0) {
            guardRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        boolean isFind = false;
        for (int i = 0; i < model.getGuardians().size(); i ++) {
            if (model.getGuardians().get(i).getUid().equals(HkApplication.getInstance().getCurrentUserId())) {
                bindGuardian(model.getGuardians().get(i), i + 1);
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            bindGuardian(null, 0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            switch (checkedId) {
                case R.id.rb_buy_time1:
                    selectedIndex = 0;
                    break;
                case R.id.rb_buy_time2:
                    selectedIndex = 1;
                    break;
                case R.id.rb_buy_time3:
                    selectedIndex = 2;
                    break;
                case R.id.rb_buy_time4:
                    selectedIndex = 3;
                    break;
                default:
                    selectedIndex = -1;
                    break;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        priceView.setText(guardTypeModel.getData().get(selectedIndex).getPrice());
        updateTimeColors();
    }

    /**
     * Colours only the button at selectedIndex with the chosen colour; with -1 every button gets
     * the unchosen colour.
     */
    private void updateTimeColors() {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.mall_mount_buy_choose);
        int unselectedColor = ContextCompat.getColor(getContext(), R.color.mall_mount_buy_unchoose);
        buyTime1Button.setTextColor(selectedIndex == 0 ? selectedColor : unselectedColor);
        buyTime2Button.setTextColor(selectedIndex == 1 ? selectedColor : unselectedColor);
        buyTime3Button.setTextColor(selectedIndex == 2 ? selectedColor : unselectedColor);
        buyTime4Button.setTextColor(selectedIndex == 3 ? selectedColor : unselectedColor);
    }

    /**
     * Fills the current user's own row at the top of the dialog. A null guardian is replaced by
     * one built from the current user's profile, with expire_time "0". If there is no current
     * user, the row is left unchanged.
     */
    private void bindGuardian(GuardListModel.GuardiansBean guardian, int order) {
        if (guardian == null) {
            if (HkApplication.getInstance().getCurrentUser() == null) {
                return;
            }
            guardian = new GuardListModel.GuardiansBean();
            guardian.setAvatar(HkApplication.getInstance().getCurrentUser().avatar);
            guardian.setUid(HkApplication.getInstance().getCurrentUser().uid);
            guardian.setNickname(HkApplication.getInstance().getCurrentUser().nickname);
            guardian.setExpire_time("0");
        }

        rankView.setText(String.valueOf(order));
        avatarView.setImageURI(guardian.getAvatar());
        nameView.setText(guardian.getNickname());
        try {
            // An expire_time of "0" means no active guardianship: the host sees an empty state,
            // and other users see the not-guarding label.
            if (guardian.getExpire_time().equals("0")) {
                if (hostId.equals(HkApplication.getInstance().getCurrentUserId())) {
                    stateView.setText("");
                } else {
                    stateView.setText("未守护");
                }
            } else {
                // expire_time is taken as seconds from now. For example, "7200" gives now plus
                // 7,200,000 ms, which TimeFormatter formats with argument 2. An empty result falls
                // back to the one-hour label.
                long time = System.currentTimeMillis() + Long.parseLong(guardian.getExpire_time()) * 1000;
                String timeString = TimeFormatter.formatPowerfulTime(time, 2);
                if (StringUtils.isEmpty(timeString)) {
                    timeString = "1小时";
                }
                stateView.setText(timeString);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a current user id or a host id. Otherwise it cancels any earlier type
     * request before sending a new one.
     */
    private void loadGuardTypes() {
        if (StringUtils.isEmpty(HkApplication.getInstance().getCurrentUserId())) {
            return;
        }
        if (StringUtils.isEmpty(hostId)) {
            return;
        }
        if (guardTypeRequest != null) {
            guardTypeRequest.cancel();
            guardTypeRequest = null;
        }

        guardTypeRequest = ApiClient.getInstance().guardianType(HkApplication.getInstance().getCurrentUserId(), hostId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (guardTypeRequest != null) {
                    guardTypeRequest.cancel();
                    guardTypeRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new GsonBuilder().create();
                GuardTypeModel guardTypeModel = gson.fromJson(response.toString(), GuardTypeModel.class);
                // Here the state is read from the whole response parsed into the model. A non-zero
                // state only goes to onError, which clears the handle and leaves the dialog in its
                // current mode.
                if (Integer.parseInt(guardTypeModel.getState()) == 0) {
                    showBuyOptions(guardTypeModel);
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(guardTypeRequest);
    }

    private void loadGuardList() {
        if (StringUtils.isEmpty(HkApplication.getInstance().getCurrentUserId())) {
            return;
        }
        if (StringUtils.isEmpty(hostId)) {
            return;
        }
        if (guardListRequest != null) {
            guardListRequest.cancel();
            guardListRequest = null;
        }

        // The list request is keyed by hostId alone, though the current user id must also be
        // non-empty to reach it.
        guardListRequest = ApiClient.getInstance().guardians(hostId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (guardListRequest != null) {
                    guardListRequest.cancel();
                    guardListRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    Gson gson = new GsonBuilder().create();
                    // Only the "data" member is parsed into GuardListModel, and only when the
                    // top-level state is 0.
                    GuardListModel guardListModel = gson.fromJson(response.optString("data"), GuardListModel.class);
                    showGuardList(guardListModel);
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(guardListRequest);
    }

    /**
     * userId is the viewer and guestId is the profile to open; either being empty stops the call.
     */
    private void openUserDetails(String userId, String guestId) {
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        if (StringUtils.isEmpty(guestId)) {
            return;
        }

        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
        userInfoRequest = ApiClient.getInstance().userInfo(userId, guestId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (userInfoRequest != null) {
                    userInfoRequest.cancel();
                    userInfoRequest = null;
                }
                if (error != null) {
                    Logger.error(TAG, error.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    // A null parse result is treated like a failed state and only clears the
                    // request handle.
                    UserSimpleInfo userSimpleInfo = AppUtils.fromJson(response.optString("data"), UserSimpleInfo.class);
                    if (userSimpleInfo != null) {
                        Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                        intent.putExtra("User_Detail", userSimpleInfo);
                        startActivity(intent);
                    } else {
                        onError(null);
                    }
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(userInfoRequest);
    }

    private void buyGuard() {
        if (StringUtils.isEmpty(HkApplication.getInstance().getCurrentUserId())) {
            return;
        }
        if (buyRequest != null) {
            buyRequest.cancel();
            buyRequest = null;
        }
        // The purchase sends the selected term's id, not its price; the price was only used for
        // the local balance check.
        buyRequest = ApiClient.getInstance().payGuardians(HkApplication.getInstance().getCurrentUserId(), hostId, guardTypeModel.getData().get(selectedIndex).getId(), new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (buyRequest != null) {
                    buyRequest.cancel();
                    buyRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // Only a "result" of "1" counts as success. Reloading the list then sends the
                    // dialog back to list mode through showGuardList.
                    if (data.optString("result").equals("1")) {
                        Toast.makeText(getContext(), "购买成功", Toast.LENGTH_SHORT).show();
                        loadGuardList();
                    } else {
                        Toast.makeText(getContext(), "购买失败，请重试", Toast.LENGTH_SHORT).show();
                        onError(null);
                    }
                } else {
                    // A non-zero state is turned into a localized message by ErrorMessages before
                    // the handle is cleared.
                    Toast.makeText(getContext(), ErrorMessages.getErrorMessage(state, getContext()), Toast.LENGTH_SHORT).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(buyRequest);
    }

    /**
     * Cancels any earlier balance request and fetches the current user's account.
     */
    private void loadBalance() {
        if (balanceRequest != null) {
            balanceRequest.cancel();
        }
        balanceRequest = ApiClient.getInstance().accountBalance(HkApplication.getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (balanceRequest != null) {
                    balanceRequest.cancel();
                    balanceRequest = null;
                }
                if (error != null) {
                    Logger.error(TAG, error.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    Balance balance = AppUtils.fromJson(response.optString("data"), Balance.class);
                    if (balance != null) {
                        try {
                            // A non-integer account string leaves the earlier balance in place.
                            DialogGuardFragment.this.balance = Integer.parseInt(balance.account);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(balanceRequest);
    }

}
