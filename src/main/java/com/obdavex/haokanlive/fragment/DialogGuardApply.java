/*
 * Bottom-sheet dialog offering two guard options, whose taps go to a GuardApplyListener set
 * through setListener; with no listener they do nothing. onViewCreated wires both buttons, then
 * requests the guardian price for the current user, and a successful reply rewrites the buy button
 * as the price, a diamond icon and a label. The pending request is kept in apiRequest so onDestroy
 * or an error can cancel it.
 */
package com.obdavex.haokanlive.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.utils.SpanUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogGuardApply extends BottomSheetDialogFragment {
  private final String TAG = DialogGuardApply.class.getSimpleName();
  private GuardApplyListener listener;
  private TextView buyButton, regularButton;
  /**
   * Holds the in-flight price request; it is nulled after cancelling, so a second cancel is
   * skipped.
   */
  private Request apiRequest;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
  }

  @Override
  public void onResume() {
    super.onResume();
    Window window = getDialog().getWindow();
    if (window != null) {
      // FLAG_FULLSCREEN hides the status bar while this dialog's window is shown.
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_guard_apply, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    buyButton = view.findViewById(R.id.tv_buy);
    buyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) listener.onBuyClick();
      }
    });

    regularButton = view.findViewById(R.id.tv_regular);
    regularButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) listener.onRegularClick();
      }
    });

    // Runs after the buttons are found, because the success path writes into buyButton.
    loadPrice();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels a still-pending price request so its callback is not delivered after the fragment is
    // gone.
    if (apiRequest != null) {
      apiRequest.cancel();
      apiRequest = null;
    }
  }

  private void loadPrice() {
    apiRequest = ApiClient.getInstance()
        .guardianPrice(HkApplication.getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {

      @Override
      public void onError(VolleyError error) {
        if (apiRequest != null) {
          apiRequest.cancel();
          apiRequest = null;
        }
        if (error != null) Log.e(TAG, "onErrorResponse: " + error.getMessage());
      }

      @Override
      public void onResponse(JSONObject response) {
        // Only state 0 counts as success; any other state goes to onError with a null error, which
        // cancels the request and logs nothing.
        int state = response.optInt("state");
        if (state == 0) {
          try {
            // The data field is read as a string and parsed again; if that fails, the exception is
            // printed and the button keeps its layout text.
            JSONObject data = new JSONObject(response.optString("data"));
            String price = data.optString("price");
            // For a price of "30" the label is "30 " in yellow, the diamond image, then " 立即守护" in
            // white.
            SpannableStringBuilder label = new SpanUtils()
                .append(price + " ").setForegroundColor(Color.parseColor("#FFEB3E"))
                .appendImage(R.drawable.ic_my_diamonds_1, 2).append(" 立即守护")
                .setForegroundColor(ContextCompat.getColor(getContext(), R.color.color_white))
                .create();
            buyButton.setText(label);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          onError((VolleyError) null);
        }

      }
    });
    ApiClient.addRequest(apiRequest);
  }

  public void setListener(GuardApplyListener listener) {
    this.listener = listener;
  }

  public interface GuardApplyListener {
    void onBuyClick();
    void onRegularClick();
  }
}
