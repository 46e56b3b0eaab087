/*
 * Lists the current user's push messages. onCreate first loads stored rows from MessageDAO on a
 * background thread; when they arrive, it posts message 1 so that handleUiMessage fetches newer
 * messages from the server, starting after the last saved message id. Each new batch is appended
 * to the in-memory list, written to the database, and its last id saved in preferences, and the
 * list is then shown newest first. Tapping a message opens a video or a browser page depending on
 * its type, and a confirmed long press removes it from the adapter and the database.
 */
package com.obdavex.haokanlive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends HkActivity implements View.OnClickListener, MessageAdapter.OnMessageItemListener {


    public static String TAG = MessageActivity.class.getSimpleName();
    /**
     * Preference file and key that hold the id of the last fetched message; a missing key reads as
     * "0".
     */
    public static String PREFS_NAME = "MESSAGE";
    public static String KEY_MESSAGE_ID = "message_id";

    private RelativeLayout headBackLayout;
    private TextView titleView;
    private RecyclerView messageList;
    private MessageAdapter adapter;
    private Request messageRequest;
    private ArrayList<Message> newMessages;
    /**
     * Kept so that a new batch can cancel the previous insert before starting its own.
     */
    private MessageInsertTask insertTask;
    /**
     * Holds the stored rows followed by each server batch in arrival order; refreshAdapter shows
     * it reversed.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * Read once in onCreate; when it is null, no server fetch is made.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_message);

        user = HkApplication.getInstance().getCurrentUser();

        initViews();
        headBackLayout.setOnClickListener(this);
        messageList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        // The adapter starts with no data; refreshAdapter fills it once the messages are in.
        adapter = new MessageAdapter(getActivityContext(), null);
        messageList.setAdapter(adapter);
        adapter.setListener(this);
        // The server fetch waits until the stored rows have been added, so each new batch is
        // appended after them.
        loadLocalMessages();
    }

    private Request videoRequest;

    /**
     * Cancels a pending fetch, then asks the server for messages after the saved id; the list is
     * refreshed after every response.
     */
    private void loadMessages() {
        if (messageRequest != null) {
            messageRequest.cancel();
        }

        if (user != null) {
            // For example, the first run sends "0"; after a batch whose last message has id "57",
            // the next call sends "57".
            String lastId = getLastMessageId();
            ApiClient.getInstance().addRequest(messageRequest = ApiClient.getInstance().pushMessageList(user.uid, lastId, new ApiCallback<JSONObject>() {

                @Override
                public void onError(VolleyError error) {
                    if (messageRequest != null) {
                        messageRequest.cancel();
                        messageRequest = null;
                    }

                    // Only a real network error refreshes the list here; the null-error path from
                    // onResponse refreshes at its own end.
                    if (error != null) {
                        dealWithVolleyError(error);
                        refreshAdapter();
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.e(TAG, response.toString());
                    int state = response.optInt("state");
                    if (state == 0) {
                        ResMessage resMessage = (ResMessage) AppUtils.fromJson(response.optString("data"), ResMessage.class);
                        // A missing or empty list changes nothing, though the adapter is still
                        // refreshed below.
                        if (resMessage == null || resMessage.message_list == null || resMessage.message_list.size() <= 0) {

                        } else {
                            newMessages = resMessage.message_list;
                            messages.addAll(newMessages);

                            // The last element of the batch supplies the id saved for the next
                            // fetch.
                            Message lastMessage = newMessages.get(newMessages.size() - 1);
                            saveLastMessageId(lastMessage);

                            // The batch is written to the database in the background, so the next
                            // local load includes it.
                            saveMessages(newMessages);
                        }
                    } else {
                        String message = ErrorMessages.getErrorMessage(state, getApplicationContext());
                        CustomToast.makeText(getActivityContext(), message, 2000).show();

                        // onError(null) only clears messageRequest; refreshAdapter still runs on
                        // the next line.
                        onError((VolleyError) null);
                    }
                    refreshAdapter();
                }
            }));
        }
    }

    /**
     * Looks up a video by vid, cancelling any earlier lookup, and opens it when the state is 0;
     * other states show the mapped error.
     */
    private void loadVideo(String vid) {
        if (videoRequest != null) {
            videoRequest.cancel();
        }
        ApiClient.getInstance().addRequest(videoRequest = ApiClient.getInstance().videoInfo(vid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (videoRequest != null) {
                    videoRequest.cancel();
                    videoRequest = null;
                }
                if (error != null) {
                    dealWithVolleyError(error);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int state = response.optInt("state");
                if (state == 0) {
                    HotVideo video = new HotVideo(response.optJSONObject("data"));
                    if (video != null) {
                        openLiveVideo(video);
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), message, 2000).show();
                    onError((VolleyError) null);
                }
            }
        }));
    }

    /**
     * Type "0" opens LivePlayActivity at once; any other type needs at least one video URL, and
     * without one a toast says the broadcast has ended.
     */
    private void openLiveVideo(HotVideo item) {
        if ("0".equals(item.type)) {
            Intent intent = new Intent();
            intent.setClass(getActivityContext(), LivePlayActivity.class);
            intent.putExtra("hotvideo", item);
            startActivity(intent);
        } else {
            if (item.video_url == null || item.video_url.size() == 0) {
                CustomToast.makeText(getActivityContext(), "主播直播已经结束", 2000).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivityContext(), LivePlayActivity.class);
                intent.putExtra("hotvideo", item);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds a reversed copy by inserting each item at index 0, so [a, b, c] becomes [c, b, a] and
     * the latest message shows first; the backing list is left as it is.
     */
    private void refreshAdapter() {
        ArrayList<Message> list = new ArrayList<Message>();
        for (int i = 0; i < messages.size(); i++) {
            list.add(0, messages.get(i));
        }
        adapter.updateMessages(list, false);
    }

    private String getLastMessageId() {
        return getActivityContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_MESSAGE_ID, "0");
    }

    /**
     * Removes the row from the database on a background thread, so the UI thread isn't blocked.
     */
    private void deleteMessage(final Message message) {
        new AsyncTask<Message, Void, Void>() {

            @Override
            protected Void doInBackground(Message... messages) {
                Message message = messages[0];
                MessageDAO dao = new MessageDAO(getActivityContext());
                dao.delete(message);
                return null;
            }
        }.execute(message);
    }


    /**
     * Only a non-empty list starts a task, and any earlier insert task is cancelled with
     * interruption first.
     */
    private void saveMessages(List<Message> messages) {
        if (messages != null && messages.size() > 0) {
            if (insertTask != null) {
                insertTask.cancel(true);
            }
            insertTask = new MessageInsertTask();
            insertTask.execute(messages);
        }
    }

    /**
     * commit writes synchronously, so the id is stored before any later fetch reads it.
     */
    private void saveLastMessageId(Message message) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_MESSAGE_ID, message.message_id);
        editor.commit();
    }

    /**
     * Types "2" and "3" both look up the video in data.vid; type "4" opens BrowserActivity with
     * data.link_url and the inner flag; "5" and any other type do nothing.
     */
    @Override
    public void onMessageClick(View view, int position, Message info) {
        final String type = info.type;
        if ("2".equals(type)) {
            String vid = info.data.vid;
            loadVideo(vid);
        } else if ("3".equals(type)) {
            String vid = info.data.vid;
            loadVideo(vid);
        } else if ("4".equals(type)) {
            Intent intent = new Intent(getActivityContext(), BrowserActivity.class);
            intent.putExtra("extra-args-url", info.data.link_url);
            intent.putExtra("is-inner-link", info.inner);
            startActivity(intent);
        } else if ("5".equals(type)) {

        }
    }

    /**
     * On confirm, the row is removed from the adapter's list by position and redrawn first, and
     * only then deleted from the database in the background.
     */
    @Override
    public void onMessageLongClick(View view, final int position, final Message message) {
        final SweetAlertDialog dialog = new SweetAlertDialog(getActivityContext(), 0).setTitleText("删除该消息？");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog kAlertDialog) {
                adapter.messages.remove(position);
                adapter.notifyDataSetChanged();

                dialog.dismissWithAnimation();
                deleteMessage(message);
            }
        });
        dialog.show();
    }


    /**
     * Reads every stored message on a background thread, appends them on the UI thread in
     * onPostExecute, then posts message 1, which starts the server fetch.
     */
    private void loadLocalMessages() {
        new AsyncTask<Void, Void, List<Message>>() {

            @Override
            protected List<Message> doInBackground(Void... params) {
                List<Message> messages = null;

                MessageDAO dao = new MessageDAO(getActivityContext());
                messages = dao.query();
                return messages;
            }

            @Override
            protected void onPostExecute(List<Message> messages) {

                MessageActivity.this.messages.addAll(messages);
                // Message 1 is posted only if the handler exists; without it, no server fetch
                // starts.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.execute();
    }

    private void initViews() {
        headBackLayout = (RelativeLayout) findView(R.id.rl_head_back);
        titleView = (TextView) findView(R.id.tv_head_title);
        messageList = (RecyclerView) findView(R.id.rv_message);

        titleView.setText("消息");
    }

    @Override
    public void onClick(View v) {
        if (v == headBackLayout) {
            finish();
        }
    }

    /**
     * Code 1 is the only one handled here, and it starts loadMessages; every message is still
     * passed to the base class.
     */
    @Override
    public boolean handleUiMessage(android.os.Message message, int what, boolean removed) {
        switch (what) {
            case 1:
                loadMessages();
                break;
        }
        return super.handleUiMessage(message, what, removed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling both requests keeps their responses from being delivered after the activity
        // is destroyed.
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
     * Writes one batch, the first parameter, through a new MessageDAO off the UI thread.
     */
    class MessageInsertTask extends AsyncTask<List<Message>, Void, Void> {

        @Override
        protected Void doInBackground(List<Message>... params) {
            List<Message> messages = params[0];
            MessageDAO dao = new MessageDAO(getActivityContext());
            dao.insert(messages);

            return null;
        }
    }
}
