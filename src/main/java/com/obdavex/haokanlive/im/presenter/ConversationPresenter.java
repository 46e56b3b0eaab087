/*
 * Feeds the conversation list screen from the instant messaging SDK and the app's event buses. The
 * constructor subscribes to message, refresh, friendship and group events at once, and update
 * turns each event into a view call. A new message updates a row, a refresh shows loading, some
 * friendship changes hide it, and group changes pass cache info or an error text.
 * loadConversations builds the visible list and then fills in each row's latest message as the SDK
 * returns it.
 */
package com.obdavex.haokanlive.im.presenter;

import android.util.Log;

import com.obdavex.haokanlive.im.event.FriendshipEvent;
import com.obdavex.haokanlive.im.event.GroupEvent;
import com.obdavex.haokanlive.im.event.MessageEvent;
import com.obdavex.haokanlive.im.event.RefreshEvent;
import com.obdavex.haokanlive.im.viewfeatures.ConversationView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 录播回话列表逻辑
 */

public class ConversationPresenter implements Observer {

    private ConversationView view;

    public ConversationPresenter(ConversationView view){
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        FriendshipEvent.getInstance().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        this.view = view;
    }


    //刷新回话最后一条
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent){//收到新消息
            TIMMessage msg = (TIMMessage) data;
            view.onMessageReceived(msg);
        }else if (observable instanceof FriendshipEvent){//好友关系链变更
            FriendshipEvent.Notification notification = (FriendshipEvent.Notification) data;
            // Only these three friendship notification types hide the loading indicator, and all
            // other types are ignored.
            switch (notification.type){
                case ADD_REQ:
                case READ_MSG:
                case ADD:
                    view.hideLoading();//加载动画
                    break;
            }
        }else if(observable instanceof GroupEvent){//群关系链变更
            GroupEvent.Notification notification = (GroupEvent.Notification) data;
            // ADD and UPDATE carry a TIMGroupCacheInfo in data, while DEL carries a String that is
            // shown as an error.
            switch (notification.type) {
                case UPDATE:
                case ADD:
                    view.onGroupCacheInfoLoaded((TIMGroupCacheInfo) notification.data);
                    break;
                case DEL:
                    view.showErrorMessage((String) notification.data);
                    break;
            }
        }else if (observable instanceof RefreshEvent){
            view.showLoading();
        }
    }

    /**
     * 加载会话
     */

    public void loadConversations(){
        List<TIMConversation> conversionList = TIMManager.getInstance().getConversionList();
        List<TIMConversation> showList = new ArrayList<>();
        for (TIMConversation conversation: conversionList){
            // System conversations are left out of the shown list and get no message request.
            if (conversation.getType() == TIMConversationType.System){
                continue;
            }else {
                showList.add(conversation);
                // Asks for a single message counted from the newest. The reply is asynchronous, so
                // it may reach the view after the list below has already been delivered.
                conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int i, String s) {
                        Log.e("ConversationPresenter", "get message error" + s);
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        onMessagesLoaded(timMessages);
                    }

                    public void onMessagesLoaded(List<TIMMessage> timMessages) {
                        // An empty conversation yields an empty list, and no row update is sent
                        // for it.
                        if(timMessages.size() > 0){
                            view.onMessageReceived(timMessages.get(0));
                        }

                    }
                });

            }
        }
        view.onConversationListLoaded(showList);//刷新界面

    }

    /**
     * 删除会话
     * @param type 会话类型
     * @param peer id
     */
    public boolean deleteConversation(TIMConversationType type, String peer){
        // Removes the conversation together with its locally stored messages and returns the SDK's
        // boolean result unchanged.
        return TIMManager.getInstance().deleteConversationAndLocalMsgs(type, peer);
    }

}
