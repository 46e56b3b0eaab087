/*
 * Shows a contribution ranking for the id passed as ticket_contributor, made up of a total ticket
 * count and a list of contributors. onCreate sets up the RecyclerView with an adapter created with
 * null data and starts one sendRanking request. A successful reply fills in the total and replaces
 * the adapter's rows. Tapping a contributor opens UserDetailsActivity with a UserSimpleInfo
 * holding that contributor's uid and auth. The pending request is kept in a field so it can be
 * cancelled on error and on destroy.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.TicketAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.ResTicketContributor;
import com.obdavex.haokanlive.model.TicketContributor;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import org.json.JSONObject;

/**
 *贡献榜
 */
public class TicketContributorActivity extends HkActivity implements View.OnClickListener {

  public static final String TAG = TicketContributorActivity.class.getSimpleName();
  private RelativeLayout headBackLayout;
  private TextView titleText;
  private TextViewWithFont totalTicketText;
  private RecyclerView ticketList;
  private TicketAdapter contributorAdapter;
  private String ticketContributorId;
  private User user;
  private Request ticketRequest;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ticket_contributor);
    findViews();
    // Null when the extra is missing; it is passed unchanged to sendRanking.
    ticketContributorId = getIntent().getStringExtra("ticket_contributor");
    loadCurrentUser();
    headBackLayout.setOnClickListener(this);
    ticketList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
    contributorAdapter = new TicketAdapter(getActivityContext(), null);
    contributorAdapter.setClickListener(new TicketAdapter.TicketClickListener() {
      @Override
      public void onContributorClick(View view, int position, TicketContributor contributor) {
        // UserDetailsActivity picks the detail fragment from auth: "0" opens audience details, "1"
        // host details, and any other value closes that screen.
        String auth = contributor.auth;
        UserSimpleInfo info = new UserSimpleInfo();
        info.auth = auth;
        info.uid = contributor.uid;
        Intent intent = new Intent(getActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", info);
        startActivity(intent);
      }
    });
    ticketList.setAdapter(contributorAdapter);

    loadContributors();
  }

  /**
   * Cancels any earlier request first. A reply with state 0 fills the views; any other state
   * toasts the mapped error and uses onError(null) to drop the request reference without a Volley
   * error report.
   */
  private void loadContributors() {
    if (ticketRequest != null) {
      ticketRequest.cancel();
    }
    ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {
      @Override public void onError(VolleyError response) {
        if (ticketRequest != null) {
          ticketRequest.cancel();
          ticketRequest = null;
        }
        if (response != null) {
          dealWithVolleyError(response);
        }
      }

      @Override public void onResponse(JSONObject response) {
        int state = response.optInt("state");
        if (state == 0) {
          ResTicketContributor contributor =
              (ResTicketContributor) AppUtils.parseJson(response.optString("data"),
                  ResTicketContributor.class);
          // A missing user_list leaves both the total and the list untouched, even when
          // total_ticket is present.
          if (contributor != null && contributor.user_list != null) {
            totalTicketText.setText(contributor.total_ticket);
            contributorAdapter.replaceContributors(contributor.user_list, false);
          }
        } else {
          String msg = ErrorMessages.getErrorMessage(state, getApplicationContext());
          CustomToast.makeText(getActivityContext(), msg, 2000).show();
          onError(null);
        }
      }
    };
    // The assignment inside the call keeps the request so the callbacks and onDestroy can cancel
    // it.
    ApiClient.addRequest(ticketRequest = ApiClient.getInstance().sendRanking(ticketContributorId, callback));
  }

  private void loadCurrentUser() {
    user = HkApplication.getInstance().getCurrentUser();
  }

  private void findViews() {
    headBackLayout = (RelativeLayout) findView(R.id.rl_head_back);
    titleText = (TextView) findView(R.id.tv_head_title);
    totalTicketText = (TextViewWithFont) findView(R.id.tv_total_ticket_number);
    ticketList = (RecyclerView) findView(R.id.rv_ticket_list);

    titleText.setText("糖果贡献榜");
  }

  @Override public void onClick(View v) {
    if (v == headBackLayout) {
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cancelling keeps Volley from delivering the reply after the activity is gone.
    if (ticketRequest != null) {
      ticketRequest.cancel();
      ticketRequest = null;
    }
  }
}
