/*
 * Shows a paged list of users from the current user's follow list, then lets the user open a
 * profile or follow and unfollow from each row. The list type comes from the "follower_display"
 * intent extra. loadFollowers runs once from onCreate, then again whenever the scroll state
 * changes while the last item is fully visible. Each call sends the current nextPage, and a page
 * with users moves nextPage to the server's next_page and passes the users to the adapter. Both
 * requests are kept in fields, so a newer call cancels the older one and onDestroy cancels
 * whatever is still pending.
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
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.ResUserSimpleInfo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class FollowerDisplayActivity extends HkActivity implements View.OnClickListener, UserSimpleInfoAdapter.OnUserSimpleInfoClickListener {

    public static final String TAG = FollowerDisplayActivity.class.getSimpleName();

    private RelativeLayout headBackLayout;
    private TextView headTitle;
    private RecyclerView userList;
    private TextView emptyView;

    /**
     * Taken from the application singleton in loadCurrentUser; when it is null or has no uid,
     * loadFollowers sends nothing.
     */
    private User user;
    private String followerDisplay;
    private UserSimpleInfoAdapter adapter;
    /**
     * Page sent with the next list request. Starting at 1 is what lets the first response decide
     * whether the empty view appears. It only advances on a page that has users, so an empty later
     * page leaves it as is and the next scroll asks for the same page again.
     */
    private int nextPage = 1;
    /**
     * In-flight handles, kept so a newer call or onDestroy can cancel them.
     */
    private Request followersRequest;
    private Request followRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_user_display);

        // Must run before loadFollowers at the end of onCreate, which reads user.uid.
        loadCurrentUser();
        findViews();
        // If the extra is absent this stays null and loadFollowers returns early on every call.
        followerDisplay = getIntent().getStringExtra("follower_display");
        userList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        adapter = new UserSimpleInfoAdapter(getActivityContext(), null);
        adapter.setListener(this);
        userList.setAdapter(adapter);

        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // RecyclerView reports NO_POSITION (-1) when nothing is fully visible, so an empty
                // list (count 0, so 0 - 1 = -1) also matches and triggers a load. With 20 rows, it
                // matches once position 19 is fully on screen.
                if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                    //滑到底部
                    loadFollowers();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        headBackLayout.setOnClickListener(this);

        loadFollowers();
    }

    private void loadCurrentUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    private void loadFollowers() {
        // The cancel comes before the guards, so a pending request is dropped even when this call
        // ends up sending nothing.
        if (followersRequest != null) {
            followersRequest.cancel();
        }
        if (followerDisplay == null) return;
        if (user == null || user.uid == null) return;

        followersRequest = ApiClient.getInstance().followList(user.uid, followerDisplay, nextPage, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Clearing the field means onDestroy and the next load have nothing stale to
                // cancel.
                if (followersRequest != null) {
                    followersRequest.cancel();
                    followersRequest = null;
                }
                // A null error comes from the server-state branch below, which has already shown
                // its own toast.
                if (error != null) dealWithVolleyError(error);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // State 0 is the success branch; any other value is turned into a message by
                // ErrorMessages.
                int state = object.optInt("state");
                if (state == 0) {
                    ResUserSimpleInfo result = (ResUserSimpleInfo) AppUtils.parseObject(object.optString("data"), ResUserSimpleInfo.class);
                    if (result != null) {
                        // The empty view is shown only when the very first page has no users.
                        if (nextPage == 1 && (result.user_list == null || result.user_list.size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (result.user_list != null && result.user_list.size() > 0) {
                            // Example: a request for page 1 returns 20 users and next_page 2, so
                            // the next scroll to the bottom asks for page 2.
                            nextPage = result.next_page;
                            adapter.replaceData(result.user_list, false);
                        }
                    }
                } else {
                    String errorMsg = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), errorMsg, 2000).show();
                    // Reuses the error path only to reset followersRequest; passing null avoids a
                    // second toast.
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(followersRequest);
    }

    private void findViews() {
        headBackLayout = (RelativeLayout) findView(R.id.rl_head_back);
        headTitle = (TextView) findView(R.id.tv_head_title);
        userList = (RecyclerView) findView(R.id.rv_user_display);
        emptyView = (TextView) findView(R.id.tv_user_display_nobody);

        headTitle.setText("");
    }

    @Override
    public void onItemClick(Context context, View itemView, int position, UserSimpleInfo info) {
        Intent intent = new Intent(FollowerDisplayActivity.this, UserDetailsActivity.class);
        // The tapped row's UserSimpleInfo travels to the details screen under "User_Detail".
        intent.putExtra("User_Detail", info);
        startActivity(intent);
    }

    @Override
    public void onFollowClick(View view, int position, UserSimpleInfo info) {
        toggleFollow(position, info);
    }

    /**
     * Any pending follow request is cancelled first, so a quick second tap replaces the first one.
     * The local flag flips only after the server answers with state 0.
     */
    private void toggleFollow(final int position, final UserSimpleInfo info) {
        if (followRequest != null) {
            followRequest.cancel();
        }
        followRequest = ApiClient.getInstance().follow(user.uid, info.uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (followRequest != null) {
                    followRequest.cancel();
                    followRequest = null;
                }
                if (error != null) dealWithVolleyError(error);
            }

            @Override
            public void onSuccess(JSONObject object) {
                int state = object.optInt("state");
                if (state == 0) {
                    // "0" becomes "1"; any other value, null included, becomes "0".
                    if ("0".equals(info.is_follow)) info.is_follow = "1";
                    else info.is_follow = "0";
                    // The whole list is redrawn because position is not used to target a single
                    // row.
                    adapter.notifyDataSetChanged();
                } else {
                    String errorMsg = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), errorMsg, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(followRequest);
    }

    @Override
    public void onClick(View view) {
        if (view == headBackLayout) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here keeps the callbacks from touching emptyView or the adapter after the
        // activity is destroyed.
        if (followersRequest != null) {
            followersRequest.cancel();
            followersRequest = null;
        }

        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }
}
