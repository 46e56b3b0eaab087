/*
 * Searches users or topics as the user types. A radio group sets searchType to 0 for users or 1
 * for topics, clears the input and swaps the RecyclerView between the two adapters. Each non-empty
 * text change clears both adapters and calls searchUsers or searchTopics, and each cancels its
 * previous request so only the newest keyword's reply arrives. Clicking a result opens a user
 * detail or topic video screen, and the follow button in a user row goes through toggleFollow.
 * onDestroy cancels all three request fields.
 */
package com.obdavex.haokanlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.TopicAdapter;
import com.obdavex.haokanlive.adapter.UserSimpleInfoAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.ResTopicInfo;
import com.obdavex.haokanlive.model.ResUserSimpleInfo;
import com.obdavex.haokanlive.model.TopicInfo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends HkActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TopicAdapter.OnTopicClickListener, UserSimpleInfoAdapter.OnUserSimpleInfoClickListener {

    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * 输入
     */
    private EditText searchInput;
    /**
     * 搜索类型
     */
    private RadioGroup searchTypeGroup;
    /**
     * 用户
     */
    private RadioButton userRadio;
    /**
     * 话题
     */
    private RadioButton topicRadio;
    /**
     * 取消
     */
    private TextViewWithFont cancelView;
    /**
     * 搜索结果数据空
     */
    private TextView emptyView;
    /**
     * 当前用户
     */
    private User currentUser;
    /**
     * Pending follow toggle. toggleFollow replaces it on each call, and onDestroy cancels it.
     */
    private Request followRequest;
    /**
     * 搜索类型
     */
    private int searchType;
    /**
     * 搜索结果布局
     */
    private RecyclerView resultList;
    /**
     * 昵称适配器
     */
    private UserSimpleInfoAdapter userAdapter;
    /**
     * 话题适配器
     */
    private TopicAdapter topicAdapter;
    /**
     * 昵称查询请求
     */
    private Request userSearchRequest;
    /**
     * 话题查询请求
     */
    private Request topicSearchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initViews runs before the watcher is added because the watcher uses both adapters.
        // loadCurrentUser fills the user that searchUsers needs.
        initViews();
        loadCurrentUser();
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher reads the EditText rather than the Editable argument. Both hold the
                // same text here.
                String keyword = searchInput.getText().toString();
                // Empty text, including the empty text set when the search type changes, sends no
                // request and leaves the adapters as they are.
                if (keyword != null && keyword.length() > 0) {
                    // Both adapters are emptied before the request, so the list is blank until the
                    // reply fills the active one.
                    userAdapter.clear();
                    topicAdapter.clear();
                    if (searchType == 0) {
                        searchUsers(keyword);
                    }
                    if (searchType == 1) {
                        searchTopics(keyword);
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void loadCurrentUser() {
        // If no current user is set, this stays null and user searches send nothing.
        currentUser = HkApplication.getInstance().getCurrentUser();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        searchInput = (EditText) findView(R.id.et_search);
        cancelView = (TextViewWithFont) findView(R.id.tv_search_cancel);
        searchTypeGroup = (RadioGroup) findView(R.id.rg_search);
        userRadio = (RadioButton) findView(R.id.rb_search_user);
        topicRadio = (RadioButton) findView(R.id.rb_search_topic);
        emptyView = (TextView) findView(R.id.tv_no_content);
        resultList = (RecyclerView) findView(R.id.rv_result);

        // The user radio is checked before the listener is attached at the end of initViews, so
        // setup does not run onCheckedChanged. The default searchType of 0 already matches.
        userRadio.setChecked(true);

        resultList.setLayoutManager(new LinearLayoutManager(getActivityContext()));

        // Both adapters start with null data and are filled only by search replies.
        userAdapter = new UserSimpleInfoAdapter(getActivityContext(), null);
        userAdapter.setListener(this);
        topicAdapter = new TopicAdapter(getActivityContext(), null);
        topicAdapter.setListener(this);

        // The empty view stays hidden until a search returns no items.
        emptyView.setVisibility(View.GONE);

        searchTypeGroup.setOnCheckedChangeListener(this);
        resultList.setAdapter(userAdapter);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The cancel text is the only view this activity registers for clicks.
        if (view == cancelView) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three request kinds are cancelled so no reply updates adapters or views after
        // destroy.
        if (userSearchRequest != null) {
            userSearchRequest.cancel();
            userSearchRequest = null;
        }
        if (topicSearchRequest != null) {
            topicSearchRequest.cancel();
            topicSearchRequest = null;
        }
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }

    /**
     * 查询用户
     *
     * @param keyword 关键字
     */
    private void searchUsers(final String keyword) {
        // Without a current user no request is sent, and the list stays cleared by the watcher.
        if (currentUser != null) {
            if (userSearchRequest != null) {
                userSearchRequest.cancel();
            }
            // Sends the current user's uid with the keyword. The request is stored so the next
            // keystroke or onDestroy can cancel it.
            ApiClient.addRequest(userSearchRequest = ApiClient.getInstance().searchUser(currentUser.uid, keyword, new ApiCallback<JSONObject>() {
                @Override
                public void onFailure(VolleyError error) {
                    if (userSearchRequest != null) {
                        userSearchRequest.cancel();
                        userSearchRequest = null;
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
                        ResUserSimpleInfo info = (ResUserSimpleInfo) AppUtils.fromJson(result.optString("data"), ResUserSimpleInfo.class);
                        // A non-empty user_list replaces the adapter data and hides the empty
                        // view. A null info, a null list or an empty list shows the empty view
                        // instead.
                        if (info != null && info.user_list != null && info.user_list.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            userAdapter.replaceData(info.user_list, true);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // 加载失败
                        String message = ErrorMessages.getErrorMessage(code,
                                getApplicationContext());
                        CustomToast
                                .makeText(getActivityContext(), message,
                                        2 * 1000).show();
                        // Calling onFailure(null) clears userSearchRequest after the toast and
                        // skips dealWithVolleyError because the error is null.
                        onFailure(null);
                    }
                }
            }));
        }
    }

    /**
     * 查询话题
     *
     * @param keyword 关键字
     */
    private void searchTopics(final String keyword) {
        // Unlike user search, topic search sends only the keyword and needs no current user.
        if (topicSearchRequest != null) {
            topicSearchRequest.cancel();
        }
        ApiClient.addRequest(topicSearchRequest = ApiClient.getInstance().searchTopic(keyword, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError error) {
                if (topicSearchRequest != null) {
                    topicSearchRequest.cancel();
                    topicSearchRequest = null;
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
                    ResTopicInfo info = (ResTopicInfo) AppUtils.fromJson(result.optString("data"), ResTopicInfo.class);
                    // Same rule as for users: only a non-empty topic_list fills the adapter, and
                    // otherwise the empty view is shown.
                    if (info != null && info.topic_list != null && info.topic_list.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        topicAdapter.replaceData(info.topic_list, true);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 加载失败
                    String message = ErrorMessages.getErrorMessage(code, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), message, 2 * 1000).show();
                    onFailure(null);
                }
            }
        }));
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int id) {
        searchInput.getText().toString();
        // Switching type clears the input, which sends no search, and swaps adapters without
        // clearing them, so a tab shows its earlier results until new text is typed.
        if (id == R.id.rb_search_user) {
            searchType = 0;
            searchInput.setText("");
            searchInput.setHint("");
            resultList.setAdapter(userAdapter);
        }
        if (id == R.id.rb_search_topic) {
            searchType = 1;
            searchInput.setText("");
            searchInput.setHint("\u8f93\u5165\u60a8\u60f3\u8981\u7684\u8bdd\u9898");
            resultList.setAdapter(topicAdapter);
        }
    }

    /**
     * 搜索结果item点击事件
     *
     * @param context 上下文
     * @param view    点击的view
     * @param viewId  布局view id
     * @param user    对象
     */
    @Override
    public void onItemClick(Context context, View view, int viewId, UserSimpleInfo user) {
        // The clicked UserSimpleInfo goes to UserDetailsActivity under the key "User_Detail".
        // putExtra with an object accepts it only as Serializable or Parcelable.
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("User_Detail",user);
        startActivity(intent);
    }

    /**
     * 关注点击
     *
     * @param view 当前的view
     * @param pos  当前点击的item
     * @param user 当前操作的对象
     */
    @Override
    public void onFollowClick(View view, int pos, UserSimpleInfo user) {
        // The follow button in a user row forwards to toggleFollow with the row position and its
        // object.
        toggleFollow(pos, user);
    }


    /**
     * 话题列表 点击事件回调
     *
     * @param context   上下文
     * @param topicInfo 话题对象
     */
    @Override
    public void onItemClick(final Context context, TopicInfo topicInfo) {
        Intent intent = new Intent();
        // Opens TopicVideoActivity with flag 1 and the topic string of the clicked item.
        intent.setClass(context, TopicVideoActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("topic", topicInfo.topic);
        startActivity(intent);
    }

    /**
     * 切换关注状态
     *
     * @param pos  当前操作 的位置
     * @param user 当前操作的对象
     */
    private void toggleFollow(final int pos, final UserSimpleInfo user) {
        // Cancelling the earlier follow request drops its callback, so a second quick tap on
        // another row leaves the first row's local is_follow unchanged.
        if (followRequest != null) {
            followRequest.cancel();
        }
        // The uid comes from HkApplication at call time, not from the currentUser field.
        ApiClient.addRequest(followRequest = ApiClient.getInstance().follow(HkApplication.getInstance().getCurrentUser().uid, user.uid,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        if (followRequest != null) {
                            followRequest.cancel();
                            followRequest = null;
                        }
                        if (error != null) {
                            dealWithVolleyError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        int state = result.optInt("state");
                        // On success is_follow flips locally: "0" becomes "1", and any other value
                        // becomes "0". The whole list is redrawn rather than one row.
                        if (state == 0) {
                            if ("0".equals(user.is_follow)) {
                                user.is_follow = "1";
                            } else {
                                user.is_follow = "0";
                            }
                            userAdapter.notifyDataSetChanged();
                        } else {
                            String message = ErrorMessages.getErrorMessage(state, getApplicationContext());
                            CustomToast.makeText(getActivityContext(), message, 2 * 1000).show();
                            // As in the searches, onFailure(null) clears followRequest after the
                            // toast and skips dealWithVolleyError.
                            onFailure(null);
                        }
                    }
                }));
    }
}
