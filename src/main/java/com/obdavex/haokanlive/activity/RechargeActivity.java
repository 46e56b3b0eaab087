/*
 * Presents a recharge screen where the user picks one of seven fixed packages or types a custom
 * amount, then pays through HeepayPlugin. onCreate wires the views, starts a balance load and
 * reads an optional host id from the intent. A package click stores its price in amount and
 * highlights it through selectAmount, which enables the text input only for the custom option. A
 * payment button click runs submitRecharge, which checks custom input, clears most click
 * listeners, shows a progress dialog and calls createOrder. On success createOrder hands a
 * comma-joined token string to the plugin, and onActivityResult reports the outcome and restores
 * the listeners through dismissProgressDialog.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.Balance;
import com.obdavex.haokanlive.model.PayResult;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.utils.AppUtils;
import com.heepay.plugin.api.HeepayPlugin;

import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends HkActivity implements View.OnClickListener {

	/**
	 * Log tag used by the text watcher and by the order number log in createOrder.
	 */
	public static final String TAG = RechargeActivity.class.getSimpleName();

	/**
	 * 充值数量
	 */
	private TextView countView;
	/**
	 * 返回
	 */
	private RelativeLayout backLayout;
	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 余额
	 */
	private TextView accountLeftView;
	/**
	 * 充钻数量 可输入
	 */
	private EditText amountInput;
	/**
	 * 58
	 */
	private RelativeLayout recharge58Layout;
	/**
	 * 158
	 */
	private RelativeLayout recharge158Layout;
	/**
	 * 298
	 */
	private RelativeLayout recharge298Layout;
	/**
	 * 520
	 */
	private RelativeLayout recharge520Layout;
	/**
	 * 588
	 */
	private RelativeLayout recharge588Layout;
	/**
	 * 1314
	 */
	private RelativeLayout recharge1314Layout;
	/**
	 * 2888
	 */
	private RelativeLayout recharge2888Layout;
	/**
	 * 自定义
	 */
	private RelativeLayout customLayout;
	/**
	 * 充值方式组
	 */
	private RadioGroup rechargeGroup;
	/**
	 * 支付宝
	 */
	private RadioButton alipayButton;
	/**
	 * 微信
	 */
	private RadioButton weixinButton;
	/**
	 * 余额请求
	 */
	private Request balanceRequest;
	/**
	 * 主播id
	 */
	private String hostId = "";
	/**
	 * 支付方式
	 */
	private String payType;
	/**
	 * 订单请求
	 */
	private Request orderRequest;
	/**
	 * 支付参数附加项
	 */
	private String channelExtra;
	/**
	 * 充值数量
	 */
	private String amount = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// initViews must run before bindClickListeners and the text watcher, since both use the
		// fields it assigns.
		initViews();
		bindClickListeners();
		// The watcher mirrors the typed amount times ten into countView, the same ratio as the
		// package labels: typing 58 shows 580, and an empty field shows 0.
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					countView.setText("0");
				} else {
					try {
						countView.setText(String.valueOf(Integer.parseInt(s
								.toString()) * 10));
					} catch (NumberFormatException e) {
						// Text that does not parse as an int, for example a number too large for
						// int, only logs and leaves countView showing its previous value.
						Log.e(TAG, e.getCause() + e.getMessage());
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The balance load starts before the host id is read; the two are independent.
		loadBalance();
		// An extra that StringUtils.isEmpty treats as empty is replaced with an empty string, so
		// createOrder always receives a string for hostId.
		if (getIntent() != null) {
			hostId = getIntent().getStringExtra("host_id");
			if (StringUtils.isEmpty(hostId)) {
				hostId = "";
			}
		}
	}

	/**
	 * This activity handles every click. onClick tells the views apart by reference, so each view
	 * registered here needs a matching branch there.
	 */
	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		recharge58Layout.setOnClickListener(this);
		recharge158Layout.setOnClickListener(this);
		recharge298Layout.setOnClickListener(this);
		recharge520Layout.setOnClickListener(this);
		recharge588Layout.setOnClickListener(this);
		recharge1314Layout.setOnClickListener(this);
		recharge2888Layout.setOnClickListener(this);
		customLayout.setOnClickListener(this);
		alipayButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
	}

	/**
	 * Clears the listeners on the back view, the seven packages and the custom option while an
	 * order is pending. The two payment buttons keep theirs. dismissProgressDialog restores all of
	 * them.
	 */
	private void unbindClickListeners() {
		backLayout.setOnClickListener(null);
		recharge58Layout.setOnClickListener(null);
		recharge158Layout.setOnClickListener(null);
		recharge298Layout.setOnClickListener(null);
		recharge520Layout.setOnClickListener(null);
		recharge588Layout.setOnClickListener(null);
		recharge1314Layout.setOnClickListener(null);
		recharge2888Layout.setOnClickListener(null);
		customLayout.setOnClickListener(null);
	}

	/**
	 * 加载余额
	 */
	private void loadBalance() {
		// Cancelling the previous balance request means only the latest response can update
		// accountLeftView.
		if (balanceRequest != null) {
			balanceRequest.cancel();
		}
		// The request is stored in balanceRequest inside the addRequest call, so the callbacks and
		// onDestroy can cancel it.
		ApiClient.addRequest(balanceRequest = ApiClient.getInstance().accountBalance(HkApplication.getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {
			@Override
			public void onFailure(VolleyError error) {
				// Clearing the field after a failure stops a later loadBalance or onDestroy from
				// cancelling a request that has already finished.
				if (balanceRequest != null) {
					balanceRequest.cancel();
					balanceRequest = null;
				}
				// onSuccess calls onFailure(null) after showing its own toast, so a null error
				// skips dealWithVolleyError.
				if (error != null) {
					dealWithVolleyError(error);
				}
			}

			@Override
			public void onSuccess(JSONObject result) {
				int state;
				// A state of 0 counts as success. optInt also returns 0 when "state" is absent, so
				// such a response takes the success path. Other values are turned into text by
				// ErrorMessages.
				state = result.optInt("state");
				if (state == 0) {
					// The "data" string is parsed into Balance. A null result leaves the balance
					// view unchanged.
					Balance balance = (Balance) AppUtils.fromJson(result.optString("data"), Balance.class);
					if (balance != null) {
						accountLeftView.setText(balance.account);
					}
				} else {
					String message = ErrorMessages.getErrorMessage(state, getApplicationContext());
					CustomToast.makeText(getActivityContext(), message, 2 * 1000).show();
					onFailure(null);
				}
			}
		}));
	}

	private void initViews() {
		countView = (TextView) findView(R.id.tv_recharge_count);
		backLayout = (RelativeLayout) findView(R.id.rl_head_back);
		titleView = (TextView) findView(R.id.tv_head_title);
		accountLeftView = (TextView) findView(R.id.tv_recharge_account_left);
		amountInput = (EditText) findViewById(R.id.et_recharge);

		recharge58Layout = (RelativeLayout) findView(R.id.rl_recharge_58);
		recharge158Layout = (RelativeLayout) findView(R.id.rl_recharge_158);
		recharge298Layout = (RelativeLayout) findView(R.id.rl_recharge_298);
		recharge520Layout = (RelativeLayout) findView(R.id.rl_recharge_520);
		recharge588Layout = (RelativeLayout) findView(R.id.rl_recharge_588);
		recharge1314Layout = (RelativeLayout) findView(R.id.rl_recharge_1314);
		recharge2888Layout = (RelativeLayout) findView(R.id.rl_recharge_2888);
		customLayout = (RelativeLayout) findView(R.id.rl_custom);

		((TextView) recharge58Layout.findViewById(R.id.tv_diamond)).setText("580");
		((TextView) recharge158Layout.findViewById(R.id.tv_diamond)).setText("1580");
		((TextView) recharge298Layout.findViewById(R.id.tv_diamond)).setText("2980");
		((TextView) recharge520Layout.findViewById(R.id.tv_diamond)).setText("5200");
		((TextView) recharge588Layout.findViewById(R.id.tv_diamond)).setText("5880");
		((TextView) recharge1314Layout.findViewById(R.id.tv_diamond)).setText("13140");
		((TextView) recharge2888Layout.findViewById(R.id.tv_diamond)).setText("28880");

		((TextView) recharge58Layout.findViewById(R.id.tv_money)).setText("");
		((TextView) recharge158Layout.findViewById(R.id.tv_money)).setText("");
		((TextView) recharge298Layout.findViewById(R.id.tv_money)).setText("");
		((TextView) recharge520Layout.findViewById(R.id.tv_money)).setText("");
		((TextView) recharge588Layout.findViewById(R.id.tv_money)).setText("");
		((TextView) recharge1314Layout.findViewById(R.id.tv_money)).setText("");
		((TextView) recharge2888Layout.findViewById(R.id.tv_money)).setText("");

		// The radio group holds the two payment buttons. Their clicks, not a checked-change
		// listener, trigger the payment.
		rechargeGroup = (RadioGroup) findView(R.id.rg_recharge);
		alipayButton = (RadioButton) findView(R.id.rb_rg_recharge_zhifubao);
		weixinButton = (RadioButton) findView(R.id.rb_rg_recharge_weixin);
		titleView.setText("");

		// The screen starts with the custom option selected and the input enabled. amount stays
		// "0" until the user types or taps a package.
		selectAmount("8");
	}

	/**
	 * Package clicks set amount to the price and pass selectAmount a position code from "1" to
	 * "7". For example, the 298 package sets amount "298" and code "3". The custom option passes
	 * "8" and leaves amount untouched.
	 */
	@Override
	public void onClick(View clickView) {
		if (clickView == backLayout) {
			finish();
		} else if (clickView == recharge58Layout) {
			amount = "58";
			selectAmount("1");
		} else if (clickView == recharge158Layout) {
			amount = "158";
			selectAmount("2");
		} else if (clickView == recharge298Layout) {
			amount = "298";
			selectAmount("3");
		} else if (clickView == recharge520Layout) {
			amount = "520";
			selectAmount("4");
		} else if (clickView == recharge588Layout) {
			amount = "588";
			selectAmount("5");
		} else if (clickView == recharge1314Layout) {
			amount = "1314";
			selectAmount("6");
		} else if (clickView == recharge2888Layout) {
			amount = "2888";
			selectAmount("7");
		} else if (clickView == customLayout) {
			selectAmount("8");
		} else if (clickView == alipayButton) {
			// payType and channelExtra are set before submitRecharge because createOrder sends
			// payType and its callback appends channelExtra to the payment string.
			payType = "alipay";
			channelExtra = "";
			submitRecharge();
		} else if (clickView == weixinButton) {
			payType = "";
			channelExtra = "";
			submitRecharge();
		}

	}

	private void submitRecharge() {
		// The input is enabled only while the custom option is selected, so a fixed package skips
		// the range check and keeps the amount its click stored.
		if (amountInput.isEnabled()) {
			// Appending an empty string turns the Editable into a String.
			amount = amountInput.getText() + "";
			if (StringUtils.isEmpty(amount)) {
				amount = "0";
			}
			// An amount that is no int counts as out of range.
			int value = 0;
			try {
				value = Integer.parseInt(amount);
			} catch (NumberFormatException e) {
			}
			// Custom amounts must lie between 100 and 3000 inclusive. Typing 50 or 3001 shows a
			// toast and returns without creating an order.
			if (value < 100 || value > 3000) {
				Toast.makeText(this, "", 0).show();
				return;
			}
		}
		// Only a positive amount starts an order. Listeners are cleared first so taps on packages
		// or back do nothing while the request and payment run.
		if (!TextUtils.isEmpty(amount) && Integer.parseInt(amount) > 0) {
			unbindClickListeners();
			showProgressDialog("", true);
			createOrder(amount);
		}

	}

	@Override
	protected void onDestroy() {
		// Both pending requests are cancelled so their callbacks never touch views after the
		// activity is gone.
		super.onDestroy();
		if (balanceRequest != null) {
			balanceRequest.cancel();
			balanceRequest = null;
		}
		if (orderRequest != null) {
			orderRequest.cancel();
			orderRequest = null;
		}
	}

	/*
	 * 重写activity接口
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog is dismissed and listeners rebound for any returning result, whatever the
		// requestCode, and even when data is null.
		dismissProgressDialog();
		if (data != null) {

			// respCode values "01", "00" and "-1" each show a toast. Any other value shows nothing
			// from this block.
			String returnedData = data.getExtras().getString("respCode");
			String result = data.getExtras().getString("respMessage");

			if (!TextUtils.isEmpty(returnedData)) {
				if ("01".equals(returnedData)) {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
				if ("00".equals(returnedData)) {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
				if ("-1".equals(returnedData)) {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
			}

			// 支付结果处理
			if (!TextUtils.isEmpty(result)) {
				// respMessage is parsed by PayResult. Status "9000" and "8000" get their own
				// toasts, and every other status falls to the final branch.
				PayResult payResult = new PayResult(result);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				} else {
					// 8000: 支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(this, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	/**
	 * Every path that ends an order attempt goes through here, so listeners cleared by
	 * submitRecharge are always rebound together with the dialog closing.
	 */
	private void dismissProgressDialog() {
		cancelDialog(mProgressDialog);
		bindClickListeners();
	}

	/**
	 * 获取充值对应的唯一订单号
	 */
	private void createOrder(String amount) {
		// Cancelling the previous order request keeps only one order callback live at a time.
		if (orderRequest != null) {
			orderRequest.cancel();
		}
		// Sends the current user id, amount, payType, hostId and a fixed "0". The request is
		// stored in orderRequest for the callbacks and onDestroy.
		ApiClient.addRequest(orderRequest = ApiClient.getInstance().heePayTokenId(HkApplication.getInstance().getCurrentUserId(), amount, payType, hostId, "0", new ApiCallback<JSONObject>() {

			@Override
			public void onFailure(VolleyError error) {
				// The dialog closes and listeners come back before the error is reported, so the
				// user can retry.
				dismissProgressDialog();
				if (orderRequest != null) {
					orderRequest.cancel();
					orderRequest = null;
				}
				if (error != null) {
					dealWithVolleyError(error);
				}
			}

			@Override
			public void onSuccess(JSONObject result) {
				int code;
				code = result.optInt("state");
				if (code == 0) {
					JSONObject json = result.optJSONObject("data");
					final String tokenId = json.optString("token_id");
					final String orderNo = json.optString("order_no");
					final String agent_id = json.optString("agent_id");
					Log.e(TAG, "order_no:" + orderNo);
					// Both token_id and order_no must be non-empty to pay. agent_id may be empty
					// and is joined as is.
					if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(orderNo)) {
						try {
							// The four fields are joined in the order token, agent, order, channel
							// extra. With tokens t1, a1, o1 and an empty channelExtra the string
							// is "t1,a1,o1,".
							String payRequest = tokenId + "," + agent_id + "," + orderNo + "," + channelExtra;
							// The progress dialog stays up after this call and is closed in
							// onActivityResult when the plugin returns.
							HeepayPlugin.pay(RechargeActivity.this, payRequest);
						} catch (NumberFormatException e) {
							// If the call throws NumberFormatException, the dialog closes and the
							// token id is shown in a toast.
							dismissProgressDialog();
							e.printStackTrace();
							CustomToast.makeText(getActivityContext(), tokenId, 2 * 1000).show();
						}
					} else {
						dismissProgressDialog();
						CustomToast.makeText(getActivityContext(), "", 2 * 1000).show();
					}
				} else {
					// A non-zero state closes the dialog, shows the mapped message, then calls
					// onFailure(null) to clear orderRequest without a second error report.
					dismissProgressDialog();
					String message = ErrorMessages.getErrorMessage(code, getApplicationContext());
					CustomToast.makeText(getActivityContext(), message, 2 * 1000).show();
					onFailure(null);
				}
			}
		}));
	}

	/**
	 * 选择充值数量
	 */
	private void selectAmount(String amount) {
		// The parameter is a position code, not the recharge value. Every background is reset and
		// the input disabled first, then only the matching view is highlighted. Code "8" also
		// re-enables the input, and a code outside "1" to "8" leaves nothing selected.
		recharge58Layout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		recharge158Layout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		recharge298Layout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		recharge520Layout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		recharge588Layout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		recharge1314Layout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		recharge2888Layout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		customLayout.setBackgroundResource(R.drawable.bg_recharge_unselected);
		amountInput.setEnabled(false);
		if (amount.equals("1")) {
			recharge58Layout.setBackgroundResource(R.drawable.bg_recharge_selected);
		}
		if (amount.equals("2")) {
			recharge158Layout.setBackgroundResource(R.drawable.bg_recharge_selected);
		}
		if (amount.equals("3")) {
			recharge298Layout.setBackgroundResource(R.drawable.bg_recharge_selected);
		}
		if (amount.equals("4")) {
			recharge520Layout.setBackgroundResource(R.drawable.bg_recharge_selected);
		}
		if (amount.equals("5")) {
			recharge588Layout.setBackgroundResource(R.drawable.bg_recharge_selected);
		}
		if (amount.equals("6")) {
			recharge1314Layout.setBackgroundResource(R.drawable.bg_recharge_selected);
		}
		if (amount.equals("7")) {
			recharge2888Layout.setBackgroundResource(R.drawable.bg_recharge_selected);
		}
		if (amount.equals("8")) {
			customLayout.setBackgroundResource(R.drawable.bg_recharge_selected);
			amountInput.setEnabled(true);
		}
	}
}
