/*
 * Shows the current user's settings screen and connects each row to navigation, a dialog or a
 * server call. onCreate reads the user from the application and binds the views. It then fills the
 * phone-binding label and the show-mode toggle from that user and from stored preferences. Each
 * onResume asks the server for setting info, and showSettingInfo copies the ID, security level and
 * message switch into the views. Flipping the message toggle sends a change request whose reply
 * matters only when it fails. Both requests are held in fields so that a newer call, an error or
 * onDestroy can cancel them.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.AppManager;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.SettingInfo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;
import com.obdavex.haokanlive.view.widget.ToggleButton;

import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends HkActivity implements View.OnClickListener {

  public static final String TAG = SettingActivity.class.getSimpleName();
  private RelativeLayout headBackLayout;
  private TextView headTitleText;
  private TextViewWithFont haokanIdText;
  private TextViewWithFont accountSafetyText;
  private ToggleButton messageToggle;
  /**
   * Current user, read once in onCreate. When it is null, the info request, the bind label, the
   * show-mode restore and the account safety row are all skipped.
   */
  private User user;
  private RelativeLayout addressLayout;
  private ToggleButton showModeToggle;
  /**
   * Latest message-switch request, kept so that a repeated toggle cancels the pending one before
   * sending another.
   */
  private Request messageSwitchRequest;
  /**
   * Pending setting-info request; it is cleared on error and cancelled in onDestroy.
   */
  private Request settingInfoRequest;
  private RelativeLayout accountSafetyLayout;
  private RelativeLayout cacheCleanLayout;
  private RelativeLayout feedbackLayout;
  private RelativeLayout aboutUsLayout;
  private TextViewWithFont logoutText;
  private TextView bindStateText;
  private RelativeLayout bindStateLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    // The user must be loaded before findViews, which reads it to fill the bind label and restore
    // the show mode.
    loadCurrentUser();
    findViews();
    headBackLayout.setOnClickListener(this);
    addressLayout.setOnClickListener(this);
    accountSafetyLayout.setOnClickListener(this);
    cacheCleanLayout.setOnClickListener(this);
    // Switching on and switching off send the same change request; the new toggle state is not
    // passed on from here.
    messageToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
      @Override public void onToggle(boolean on) {
        toggleMessageSwitch();
      }
    });
    showModeToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
      @Override public void onToggle(boolean on) {
        // The chosen mode is stored under show_mode, and findViews reads the same key, so the
        // toggle position survives reopening the screen.
        if (on) {
          AppUtils.putString(getApplicationContext(), "show_mode",
              "show_audio");
        } else {
          AppUtils.putString(getApplicationContext(), "show_mode",
              "show_video");
        }
      }
    });
    feedbackLayout.setOnClickListener(this);
    aboutUsLayout.setOnClickListener(this);
    logoutText.setOnClickListener(this);
  }

  /**
   * Cancels any pending switch request, then queues a new one for the user's uid. A reply with
   * state 0 does nothing more. Any other state shows the mapped error as a toast and then goes
   * through onError.
   */
  private void toggleMessageSwitch() {
    if (messageSwitchRequest != null) {
      messageSwitchRequest.cancel();
    }
    ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
      @Override public void onError(VolleyError response) {
        if (messageSwitchRequest != null) {
          messageSwitchRequest.cancel();
          messageSwitchRequest = null;
        }
        if (response != null) {
          dealWithVolleyError(response);
        }
      }

      @Override public void onResponse(JSONObject response) {
        int state = response.optInt("state");
        if (state != 0) {
          String msg = ErrorMessages.getErrorMessage(state, getApplicationContext());
          CustomToast.makeText(getActivityContext(), msg, 2000).show();
          // Passing null reuses the request cleanup but skips dealWithVolleyError, which runs only
          // for a real VolleyError.
          onError(null);
        }
      }
    };

    // The assignment inside the call stores the request before it is queued, so the callbacks and
    // onDestroy can cancel it.
    ApiClient.addRequest(
        messageSwitchRequest = ApiClient.getInstance().changeMessageSwitch(user.uid, callback));
  }

  /**
   * Runs on every onResume, so it first cancels and clears any earlier info request, then returns
   * early when there is no user. State 0 parses the data field as SettingInfo and shows it; any
   * other state toasts the mapped error and clears the request through onError(null).
   */
  private void loadSettingInfo() {
    if (settingInfoRequest != null) {
      settingInfoRequest.cancel();
      settingInfoRequest = null;
    }
    if (user == null) {
      return;
    }
    ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
      @Override public void onError(VolleyError response) {
        if (settingInfoRequest != null) {
          settingInfoRequest.cancel();
          settingInfoRequest = null;
        }
        if (response != null) {
          dealWithVolleyError(response);
        }
      }

      @Override public void onResponse(JSONObject response) {
        int state = response.optInt("state");
        if (state == 0) {
          SettingInfo info =
              (SettingInfo) AppUtils.parseJson(response.optString("data"), SettingInfo.class);
          // A null parse result leaves all the views as they were.
          if (info != null) {
            showSettingInfo(info);
          }
        } else {
          String msg = ErrorMessages.getErrorMessage(state, getApplicationContext());
          CustomToast.makeText(getActivityContext(), msg, 2000).show();
          onError(null);
        }
      }
    };

    ApiClient.addRequest(settingInfoRequest = ApiClient.getInstance().setInfo(user.uid, callback));
  }

  /**
   * security and message_switch are string flags. "0" shows 低 and switches the toggle off, and "1"
   * shows 高 and switches it on. Any other value, including null, leaves that view unchanged.
   */
  private void showSettingInfo(SettingInfo info) {
    haokanIdText.setText(info.haokan_id);
    String security = info.security;
    if ("0".equals(security)) {
      accountSafetyText.setText("低");
    } else if ("1".equals(security)) {
      accountSafetyText.setText("高");
    }

    String messageSwitch = info.message_switch;
    if ("0".equals(messageSwitch)) {
      messageToggle.toggleOff();
    } else if ("1".equals(messageSwitch)) {
      messageToggle.toggleOn();
    }
  }

  /**
   * May leave user null; onResume then skips the setting info request.
   */
  private void loadCurrentUser() {
    user = HkApplication.getInstance().getCurrentUser();
  }

  private void findViews() {
    headBackLayout = (RelativeLayout) findView(R.id.rl_head_back);
    headTitleText = (TextView) findView(R.id.tv_head_title);
    haokanIdText = (TextViewWithFont) findView(R.id.tv_setting_ID);
    addressLayout = (RelativeLayout) findView(R.id.rl_setting_address);
    accountSafetyLayout = (RelativeLayout) findView(R.id.rl_setting_account_safety);
    accountSafetyText = (TextViewWithFont) findView(R.id.tv_setting_account_safety);
    cacheCleanLayout = (RelativeLayout) findView(R.id.rl_setting_cache_clean);
    messageToggle = (ToggleButton) findView(R.id.tg_setting_message);
    showModeToggle = (ToggleButton) findView(R.id.tg_show_mode);
    feedbackLayout = (RelativeLayout) findView(R.id.rl_setting_feedback);
    aboutUsLayout = (RelativeLayout) findView(R.id.rl_setting_about_us);
    logoutText = (TextViewWithFont) findView(R.id.tv_setting_logout);
    bindStateLayout = (RelativeLayout) findView(R.id.rl_account_safety_state);
    // The bind-state row's listener is registered here rather than in onCreate; it opens the
    // phone-binding entry of AccountSafetyActivity.
    bindStateLayout.setOnClickListener(this);
    bindStateText = (TextView) findView(R.id.tv_bind_state);

    headTitleText.setText("设置");

    if (user != null) {

      // A non-empty phone number counts as bound (已绑定); an empty one shows 未绑定.
      if (!StringUtils.isEmpty(user.phone)) {
        bindStateText.setText("已绑定");
      } else {
        bindStateText.setText("未绑定");
      }

      // Any stored value other than show_audio restores the toggle as off; show_video is one such
      // value.
      String showMode =
          AppUtils.getString(getApplicationContext(), "show_mode");
      if (showMode.equals("show_audio")) {
        showModeToggle.setToggleOn(true);
      } else {
        showModeToggle.setToggleOff(true);
      }
    }
  }

  /**
   * Finds the clicked row by comparing the view's identity with each stored view field.
   */
  @Override public void onClick(View v) {
    if (v == headBackLayout) {
      finish();
    } else if (v == addressLayout) {
      startActivity(new Intent(this, AddressActivity.class));
    } else if (v == accountSafetyLayout) {
      if (user != null) {
        Intent intent = new Intent(this, AccountSafetyActivity.class);
        // The fragment_type extra sets this entry (safety) apart from the bind row's entry
        // (bind_phone) to the same activity.
        intent.putExtra("fragment_type", "safety");
        startActivity(intent);
      }
    } else if (v == cacheCleanLayout) {
      // Confirming this dialog only dismisses it; no cache is touched in this code.
      final SweetAlertDialog sweetAlertDialog =
          new SweetAlertDialog(getActivityContext(), 0).setTitleText("清理所有缓存？").setConfirmText("确定").setCancelText("取消");
      sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override public void onClick(SweetAlertDialog dialog) {
          sweetAlertDialog.dismissWithAnimation();
        }
      }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override public void onClick(SweetAlertDialog dialog) {
          sweetAlertDialog.dismissWithAnimation();
        }
      });

      sweetAlertDialog.show();
    } else if (v == feedbackLayout) {
      startActivity(new Intent(this, FeedBackActivity.class));
    } else if (v == aboutUsLayout) {
      startActivity(new Intent(this, AboutUsActivity.class));
    } else if (v == logoutText) {
      final SweetAlertDialog sweetAlertDialog =
          new SweetAlertDialog(getActivityContext(), 3).setTitleText("确定退出？");
      // Context.getColor(int) needs API 23 (M); older versions go through Resources.getColor
      // instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        sweetAlertDialog.getProgressHelper()
            .setBarColor(getActivityContext().getColor(R.color.color_green_primary));
      } else {
        sweetAlertDialog.getProgressHelper().setBarColor(getActivityContext().getResources().getColor(R.color.color_green_primary));
      }

      // Back or a touch outside closes the dialog without logging out.
      sweetAlertDialog.setCancelable(true);
      sweetAlertDialog.setCanceledOnTouchOutside(true);
      sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
          sweetAlertDialog.dismissWithAnimation();
          // Logout deletes the stored user and opens LoginActivity with extra-args-login set to
          // true. It then asks AppManager to finish its tracked activities.
          HkApplication.getInstance().deleteUser();

          Intent intent = new Intent();
          intent.setClass(getActivityContext(), LoginActivity.class);
          intent.putExtra("extra-args-login", true);
          startActivity(intent);
          AppManager.getInstance().finishAllActivities();
        }
      });

      sweetAlertDialog.show();
    } else if (v == bindStateLayout) {
      Intent intent = new Intent(this, AccountSafetyActivity.class);
      intent.putExtra("fragment_type", "bind_phone");
      startActivity(intent);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Loading here rather than in onCreate refreshes the values each time the screen comes back,
    // such as after the account safety page.
    loadSettingInfo();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Cancelling both requests keeps Volley from delivering replies that would update the views of
    // a destroyed activity.
    if (settingInfoRequest != null) {
      settingInfoRequest.cancel();
      settingInfoRequest = null;
    }

    if (messageSwitchRequest != null) {
      messageSwitchRequest.cancel();
      messageSwitchRequest = null;
    }
  }
}
