/*
 * Lists users linked to the current account in a paged RecyclerView, and lets the viewer open a
 * profile or toggle following. The list kind comes from the fans_display extra. loadFans runs once
 * on create and again whenever a scroll state change finds the last item fully visible; it
 * requests the page held in page and advances it to the response's next_page. A follow tap sends a
 * follow request and flips the user's is_follow flag locally on success. Each request kind is held
 * in one field, so a new request cancels the previous one, and onDestroy cancels both.
 */
package com.obdavex.haokanlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.UserSimpleInfoAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.ResUserSimpleInfo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class FansDisplayActivity extends HkActivity
        implements View.OnClickListener, UserSimpleInfoAdapter.OnUserSimpleInfoClickListener {

    public static final String TAG = FansDisplayActivity.class.getSimpleName();

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView nobodyView;

    private RecyclerView fansList;

    private User user;
    private Request listRequest;
    private Request followRequest;
    private String displayType;
    private UserSimpleInfoAdapter adapter;
    /**
     * Starts at 1 and is replaced by next_page after each non-empty page. It stays the same after
     * an empty page, so the same page is asked for again on the next scroll.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_fans_display);

        // Must come before loadFans, which reads user.uid.
        loadUser();
        initViews();

        displayType = getIntent().getStringExtra("fans_display");
        fansList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        // Starts with no data; users arrive only through replaceData in loadFans.
        adapter = new UserSimpleInfoAdapter(getActivityContext(), null);
        adapter.setListener(this);
        fansList.setAdapter(adapter);
        fansList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With 20 items, position 19 fully visible triggers a load. An empty list also
                // matches, because the position is -1 (NO_POSITION) and getItemCount() - 1 is -1.
                if (lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1) {
                    loadFans();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        backLayout.setOnClickListener(this);

        loadFans();
    }

    private void loadFans() {
        // Dropping the earlier request lets only the newest response update the list.
        if (listRequest != null) {
            listRequest.cancel();
        }

        // Without the fans_display extra nothing is requested and the list stays empty.
        if (displayType != null) {
            listRequest = ApiClient.getInstance().fansList(
                    user.uid, displayType, page, new ApiCallback<JSONObject>() {
                        @Override
                        public void onError(VolleyError volleyError) {
                            // Also reached with null from onResponse on a server error, which
                            // clears the field but skips the Volley error handling.
                            if (listRequest != null) {
                                listRequest.cancel();
                                listRequest = null;
                            }

                            if (volleyError != null) {
                                dealWithVolleyError(volleyError);
                            }
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // optInt returns 0 when "state" is missing, so such a response is
                            // treated as success.
                            int errorCode = response.optInt("state");

                            if (errorCode == 0) {
                                String content = response.optString("data");
                                ResUserSimpleInfo userList =
                                        (ResUserSimpleInfo) AppUtils.fromJson(content, ResUserSimpleInfo.class);

                                // The empty message is shown only when the first page has no
                                // users; an empty later page leaves the list untouched.
                                if (page == 1 &&
                                        (userList.user_list == null || userList.user_list.size() == 0)) {
                                    nobodyView.setVisibility(View.VISIBLE);
                                }

                                if (userList.user_list != null && userList.user_list.size() > 0) {
                                    page = userList.next_page;
                                    adapter.replaceData(userList.user_list, false);
                                }

                            } else if (errorCode != 0) {
                                // A non-zero state is mapped to a message and shown with duration
                                // 2000, then onError(null) drops the request reference.
                                String errorMessage = ErrorMessages.getErrorMessage(errorCode, getApplicationContext());
                                CustomToast.makeText(getActivityContext(),
                                        errorMessage, 2000).show();
                                onError(null);
                            }
                        }
                    });
            ApiClient.addRequest(listRequest);
        }
    }

    private void loadUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    private void initViews() {
        backLayout = findView(R.id.rl_head_back);
        titleView = findView(R.id.tv_head_title);
        fansList = findView(R.id.rv_fans_display);
        nobodyView = findView(R.id.tv_fans_display_nobody);

        titleView.setText("");
    }

    @Override
    public void onItemClick(Context context, View v, int position, UserSimpleInfo data) {
        // The clicked item is passed to the profile screen under the User_Detail key.
        Intent request = new Intent(this, UserDetailsActivity.class);
        request.putExtra("User_Detail", data);
        startActivity(request);
    }

    @Override
    public void onFollowClick(View v, int position, UserSimpleInfo data) {
        toggleFollow(position, data);
    }

    private void toggleFollow(final int position, final UserSimpleInfo data) {
        if (followRequest != null) {
            followRequest.cancel();
        }

        // One call serves both follow and unfollow; the new state is inferred by flipping
        // is_follow once the server reports success.
        followRequest = ApiClient.getInstance().follow(
                user.uid, data.uid, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        if (followRequest != null) {
                            followRequest.cancel();
                            followRequest = null;
                        }

                        if (volleyError != null) {
                            dealWithVolleyError(volleyError);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        int errorCode = response.optInt("state");

                        if (errorCode == 0) {
                            // is_follow is a string flag: "0" becomes "1", and any other value,
                            // null included, becomes "0".
                            if ("0".equals(data.is_follow)) {
                                data.is_follow = "1";
                            } else {
                                data.is_follow = "0";
                            }

                            // Only the model object changed, so the whole list is redrawn to pick
                            // up the new flag.
                            adapter.notifyDataSetChanged();

                        } else if (errorCode != 0) {

                            String errorMessage = ErrorMessages.getErrorMessage(errorCode, getApplicationContext());
                            CustomToast.makeText(getActivityContext(),
                                    errorMessage, 2000).show();

                            onError(null);
                        }
                    }
                });

        ApiClient.addRequest(followRequest);
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Volley does not deliver responses for cancelled requests, so no callback runs against
        // this destroyed screen.
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }

        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }

}
