/*
 * Drives one chat screen for a single peer conversation of the instant messaging SDK. start
 * subscribes to message and refresh events, loads the newest page of history and restores any
 * draft, and stop removes both subscriptions. Sending first asks the app's server whether the peer
 * has blocked the current user, and the message goes through the conversation only when the answer
 * is "0". Incoming messages for this peer and type reach the view and mark the conversation read.
 * A refresh clears the view and reloads history.
 */
package com.obdavex.haokanlive.im.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.im.event.MessageEvent;
import com.obdavex.haokanlive.im.event.RefreshEvent;
import com.obdavex.haokanlive.im.viewfeatures.ChatView;
import com.obdavex.haokanlive.toast.CustomToast;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMValueCallBack;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话页面逻辑
 */
public class ChatPresenter  implements Observer {
    private ChatView view;
    private TIMConversation conversation;
    private boolean loadingHistory = false;
    private String peerId;

    private Context context;
    private  Request pendingRequest;

    /**
     * Number of messages fetched per history page.
     */
    final private int pageSize = 20;

    public ChatPresenter(ChatView view, String peerId, TIMConversationType type, Context context){
        this.view = view;
        // The SDK conversation is bound once here, and every send, read mark, draft and history
        // call goes through it.
        this.conversation = TIMManager.getInstance().getConversation(type, peerId);
        this.peerId = peerId;
        this.context = context;
    }

    /**
     * 开始
     */
    public void start(){
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        loadMessages(null);
        // The draft reaches the view without waiting for the history load started above.
        if (conversation.hasDraft()) view.onDraftLoaded(conversation.getDraft());
    }

    /**
     * 停止
     */
    public void stop(){
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    /**
     * 添加发送项
     * @param message
     */
    public void sendMessage(final TIMMessage message){
        // Each send runs its own check, so an earlier message is still dispatched when a new
        // send starts.
        if(null != pendingRequest){
            pendingRequest = null;
        }

        // The result is discarded; the id is read again where the request is built below.
        HkApplication.getInstance().getCurrentUserId();
        ApiCallback callback = new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError e) {

                if (pendingRequest != null){
                    pendingRequest = null;
                }

                if (e != null) {
                    Logger.error("ChatPresenter", e.getMessage());
                    // The check did not answer, so the message was not sent.
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {

                String data = "";
                int code = response.optInt("state");


            // A state of 0 means the server answered the check. Any other state is shown as a
            // mapped error message and then routed to onError with null, which clears the pending
            // request but skips logging and the network toast.
            if (code ==0){
                try {
                    JSONObject ret = new JSONObject(response.optString("data"));
                    data = ret.optString("is_black");

                    // Only "0" sends and "1" shows the blocked notice. Any other value sends and
                    // shows nothing, and a parse failure only prints its stack trace.
                    if (data.equals("0")){
                        dispatchMessage(message);
                    }
                    if (data.equals("1")){
                        Toast.makeText(context,"您已被对方拉黑，消息发送失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                String msg = ErrorMessages.getErrorMessage(code,context);
                CustomToast.makeText(context,msg,2000).show();
                onError(null);
            }
            }
        };

        pendingRequest = ApiClient.getInstance().isBlack(HkApplication.getInstance().getCurrentUserId(),peerId, callback);
        ApiClient.addRequest(pendingRequest);

    }

    public void dispatchMessage(final TIMMessage message){
        conversation.sendMessage(message, new TIMValueCallBack() {//发送消息回调
            @Override
            public void onError(int code, String desc) {
                view.onMessageSendError(code, desc, message);
            }

            @Override
            public void onSuccess(Object arg0) {
                onMessageSent((TIMMessage)arg0);
            }

            /**
             * 消息发送成功
             * @param msg
             */
            public void onMessageSent(TIMMessage msg){
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
        // The message is posted to the event bus right after the SDK send starts, so the view
        // shows it before delivery is confirmed. Success later posts null, and failure is reported
        // to the view with this same message object.
        MessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * 页面刷新
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent){//消息事件
            TIMMessage msg = (TIMMessage) data;
            // A null message always passes this filter, which is how the post-send signal reaches
            // the view. Otherwise both peer and conversation type must match this conversation.
            if (msg == null || (msg.getConversation().getPeer().equals(conversation.getPeer()) && msg.getConversation().getType() == conversation.getType())){//来自回话消息
                view.onNewMessage(msg);
                markRead();
            }
        } else if (observable instanceof RefreshEvent){//刷新事件
            view.clearMessages();
            loadMessages(null);
        }
    }

    /**
     * 获取消息
     * @param message 当前上下文
     */
    public void loadMessages(@Nullable TIMMessage message){
        // Only one history request may be in flight. The flag is cleared on both success and
        // error, so a failed load does not block later ones.
        if (loadingHistory) return;
        loadingHistory = true;

        // A null message asks for the newest page, while passing a message pages backwards from
        // it.
        conversation.getMessage(pageSize, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                loadingHistory = false;
                Log.e("ChatPresenter","get message error" + s);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                onMessagesLoaded(timMessages);
            }

            public void onMessagesLoaded(List<TIMMessage> timMessages) {
                loadingHistory = false;
                view.onHistoryMessages(timMessages);
            }
        });
    }

    /**
     * 设置当前回话已读
     */
    public void markRead(){
        conversation.setReadMessage();
    }

    /**
     * 保存草稿
     * @param draft
     */
    public void saveDraft(TIMMessage draft){
        // The old draft is cleared first, so saving a null or empty message leaves the
        // conversation with no draft.
        conversation.setDraft(null);
        if (draft == null || draft.getElementCount() <= 0) return;
        TIMMessageDraft draftMessage = new TIMMessageDraft();
        for (int i = 0; i < draft.getElementCount(); ++i){
            draftMessage.addElem(draft.getElement(i));
        }
        conversation.setDraft(draftMessage);
    }
}
