/*
 * Shows the signed-in user's push messages in a list, combining messages cached in a local
 * database with new ones fetched from the server. When the view is created, a background query
 * fills allMessages from the MessageDAO, then a UI-handler message with id 1 starts the network
 * request, which passes the last stored message id. A non-empty fetched batch is appended to
 * allMessages, written to the database on a background task, and the id of its last message is
 * saved; the whole list is then shown in reverse order. Tapping a message opens a video or a
 * browser page depending on its type, and a long press offers to delete it.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.LivePlayActivity;
import com.obdavex.haokanlive.activity.MessageActivity;
import com.obdavex.haokanlive.adapter.MessageAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.Message;
import com.obdavex.haokanlive.model.ResMessage;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.provider.MessageDAO;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.tencent.open.utils.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageFragment extends HkFragment implements View.OnClickListener, MessageAdapter.OnMessageItemListener {
    public static final String TAG = MessageFragment.class.getSimpleName();

    // 最后消息Id序号
    public static String PREFS_NAME = "MESSAGE";
    /**
     * Key under which saveLastMessageId writes the id of the last fetched message in the
     * PREFS_NAME preferences; getLastMessageId reads through the MessageActivity constants
     * instead.
     */
    public static String MESSAGE_ID_KEY = "message_id";

    private RelativeLayout headBack;
    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Only one insert task is kept: saveMessages cancels the previous one before starting another.
     */
    private InsertMessagesTask insertTask;
    /**
     * Handle to the in-flight message request; each load cancels the previous one, and both the
     * error callback and onDestroyView clear it.
     */
    private Request messageRequest;
    private Request videoRequest;

    private User user;

    private MessageAdapter adapter;
    /**
     * The last batch returned by the server; it supplies the id to store and the rows to insert
     * into the database.
     */
    private ArrayList<Message> messageList;
    /**
     * Every message the fragment knows: local ones first, then each fetched batch appended.
     * showMessages renders this list reversed.
     */
    private ArrayList<Message> allMessages = new ArrayList<>();

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once per view; if it is null, loadMessages sends no request.
        user = HkApplication.getInstance().getCurrentUser();

        recyclerView = findViewByIdCompat(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));

        // Created without a list; rows arrive later through updateMessages in showMessages.
        adapter = new MessageAdapter(getHostActivityContext(), null);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // 先看有没有本地消息
       loadLocalMessages();

        initViews();
    }

    /**
     * Cancels any earlier request so only one callback appends to allMessages, then asks the
     * server for messages with the last stored id ("0" when none is stored).
     */
    private void loadMessages() {
        if (messageRequest != null) {
            messageRequest.cancel();
        }
        if (user != null) {
            String lastId = getLastMessageId();
            ApiClient.addRequest(messageRequest = ApiClient.getInstance()
                    .pushMessageList(user.uid, lastId, new ApiCallback<JSONObject>() {
                        @Override
                        public void onError(VolleyError error) {
                            // Clears the request handle. onSuccess also calls this method with
                            // null when state is non-zero; in that case no network error is shown,
                            // because a toast has already been shown.
                            if (messageRequest != null) {
                                messageRequest.cancel();
                                messageRequest = null;
                            }

                            if (error != null) {
                                showNetworkError(error);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject resObject) {
                            Log.e(TAG, resObject.toString());

                            // State 0 means success; any other value is turned into a user-facing
                            // text by ErrorMessages.
                            int state = resObject.optInt("state");
                            if (state == 0) {
                                ResMessage message = AppUtils.fromJson(resObject.optString("data"), ResMessage.class);
                                if (message != null && message.message_list != null) {
                                    int size = message.message_list.size();
                                    if (size > 0) {
                                        // A non-empty batch is appended to allMessages, its last
                                        // element's id is stored, and the batch is written to the
                                        // database. An empty or missing list changes nothing.
                                        messageList = message.message_list;
                                        allMessages.addAll(messageList);

                                        // 保存最后一个消息的Id
                                        Message msg = messageList.get(messageList.size() - 1);
                                        saveLastMessageId(msg);

                                        saveMessages(messageList);
                                    }
                                }
                            } else {
                                String message = ErrorMessages.getErrorMessage(state, getAppContext());
                                CustomToast.makeText(getHostActivityContext(), message, 2000).show();

                                onError(null);
                            }

                           // Runs after both success and error states, so the list is redrawn from
                           // allMessages, local messages included, whenever the server replies.
                           showMessages();
                        }
                    }));
        }
    }

    /**
     * Fetches the full details of one video by id and opens it; used when a message of type 2 or 3
     * is tapped.
     */
    private void loadHotVideo(String videoId) {
        if (videoRequest != null) {
            videoRequest.cancel();
        }

        ApiClient.addRequest(videoRequest = ApiClient.getInstance().videoInfo(videoId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (videoRequest != null) {
                    videoRequest.cancel();
                    videoRequest = null;
                }

                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject resObject) {
                int state = resObject.optInt("state");
                if (state == 0) {
                    HotVideo video = new HotVideo(resObject.optJSONObject("data"));
                    if (video != null) {
                        openVideo(video);
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();

                    onError(null);
                }
            }
        }));
    }

    /**
     * Type "0" opens the player directly. Any other type needs at least one entry in video_url;
     * otherwise a toast says the host's live stream has ended.
     */
    private void openVideo(HotVideo video) {
        String videoType = video.type;
        if ("0".equals(videoType)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", video);
            startActivity(intent);
        } else {
            if (video.video_url == null || video.video_url.size() == 0) {
                CustomToast.makeText(getHostActivityContext(), "主播直播已经结束", 2000).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getHostActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", video);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds a new list by inserting each element at index 0, which reverses allMessages: for [a,
     * b, c] the adapter receives [c, b, a].
     */
    private void showMessages() {
        ArrayList<Message> messages = new ArrayList<>();
        int size = allMessages.size();

        for (int i = 0; i < size; i++) {
            Message message = allMessages.get(i);
            messages.add(0, message);
        }

        adapter.updateMessages(messages, false);
    }

    /**
     * Returns "0" when no id has been stored yet, for example before the first successful fetch.
     */
    private String getLastMessageId() {
        return getHostActivityContext().getSharedPreferences(MessageActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(MessageActivity.KEY_MESSAGE_ID, "0");
    }

    /**
     * Deletes the message from the database on a background thread; the caller updates the visible
     * list separately.
     */
    private void deleteMessage(Message message) {
        new AsyncTask<Message, Void, Void>() {

            @Override
            protected Void doInBackground(Message... params) {
                Message message = params[0];

                new MessageDAO(getHostActivityContext()).delete(message);

                return null;
            }
        }.execute(message);
    }

    /**
     * Ignores a null or empty list. Otherwise it cancels any pending insert and starts a new one
     * with this batch.
     */
    private void saveMessages(List<Message> messageList) {
        if (messageList != null && messageList.size() > 0) {
            if (insertTask != null) {
                insertTask.cancel(true);
            }

            insertTask = new InsertMessagesTask();
            insertTask.execute(messageList);
        }
    }

    @Override
    public void onMessageClick(View view, int position, Message message) {
        // Types "2" and "3" both load the video named by data.vid. Type "4" opens data.link_url in
        // BrowserActivity with the inner flag. Type "5" and any other type do nothing.
        String type = message.type;
        if ("2".equals(type)) {
            loadHotVideo(message.data.vid);
        } else if ("3".equals(type)) {
            loadHotVideo(message.data.vid);
        } else if ("4".equals(type)) {
            Intent intent = new Intent(getHostActivityContext(), BrowserActivity.class);
            intent.putExtra("extra-args-url", message.data.link_url);
            intent.putExtra("is-inner-link", message.inner);
            startActivity(intent);
        } else if ("5".equals(type)) {
        }
    }

    @Override
    public void onMessageLongClick(View view, final int position, final Message message) {
        SweetAlertDialog dialog = new SweetAlertDialog(getHostActivityContext(), SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText("删除该消息？");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetDialog) {
                adapter.messages.remove(position);
                adapter.notifyDataSetChanged();
                dialog.dismissWithAnimation();
                deleteMessage(message);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view == headBack) {
            getActivity().finish();
        }
    }

    /**
     * Queries the MessageDAO off the main thread, then replaces allMessages with the result in
     * onPostExecute on the main thread. It then posts message id 1, so the network load starts
     * only after the local messages are in place.
     */
    private void loadLocalMessages() {
        new AsyncTask<Void, Void, List<Message>>() {

            @Override
            protected List<Message> doInBackground(Void... unused) {
                return new MessageDAO(getHostActivityContext()).query();
            }

            @Override
            protected void onPostExecute(List<Message> messageList) {
                deliver(messageList);
            }

            protected void deliver(List<Message> messageList) {
                allMessages.clear();
                allMessages.addAll(messageList);
                // Posting id 1 instead of calling loadMessages directly routes the network load
                // through the fragment's UI handler; handleUiMessage maps id 1 to loadMessages.
                uiHandler.sendEmptyMessage(1);
            }
        }.execute();
    }

    private void initViews() {
        headBack = findViewByIdCompat(R.id.rl_head_back);
        titleView = findViewByIdCompat(R.id.tv_head_title);
        titleView.setText("消息");

        headBack.setOnClickListener(this);
    }

    @Override
    public boolean handleUiMessage(android.os.Message message, int msgId, boolean refreshFlag) {

        // Id 1 comes from loadLocalMessages; every id, handled or not, is still passed on to the
        // base class.
        switch (msgId) {
            case 1:
                loadMessages();
                break;
        }

        return super.handleUiMessage(message, msgId, refreshFlag);
    }

    /**
     * Stores the id in Global's shared preferences under PREFS_NAME and MESSAGE_ID_KEY; commit
     * writes synchronously. Nothing is saved when Global returns null.
     */
    private void saveLastMessageId(Message message) {
        SharedPreferences settings = Global.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(MESSAGE_ID_KEY, message.message_id);
            editor.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (messageRequest != null) {
            messageRequest.cancel();
            messageRequest = null;
        }

        if (videoRequest != null) {
            videoRequest.cancel();
            videoRequest = null;
        }
    }

    /**
     * Writes one batch to the database off the main thread; only the first argument is used.
     */
    class InsertMessagesTask extends AsyncTask<List<Message>, Void, Void> {
        @Override
        protected Void doInBackground(List<Message>... list) {
            List<Message> messages = list[0];

            new MessageDAO(getHostActivityContext()).insert(messages);

            return null;
        }
    }
}
