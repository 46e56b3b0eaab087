/*
 * Keeps a list of one-to-one IM conversations in step with the presenter and the API. The
 * presenter delivers the whole list through onConversationListLoaded and single messages through
 * onMessageReceived. Both keep only C2C conversations, attach a cached or newly requested peer
 * profile, then sort the list newest first and push it to the adapter. Peer profiles are requested
 * once per peer through profileRequests and cached in profiles, and each answer updates every row
 * of that peer. refresh needs the view and presenter made in onViewCreated, and onDestroyView
 * detaches the presenter from the IM events and cancels pending profile requests.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.accountim.ImLoginManager;
import com.obdavex.haokanlive.activity.ChatActivity;
import com.obdavex.haokanlive.activity.SystemMessageActivity;
import com.obdavex.haokanlive.adapter.ConversationAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.im.event.FriendshipEvent;
import com.obdavex.haokanlive.im.event.GroupEvent;
import com.obdavex.haokanlive.im.event.MessageEvent;
import com.obdavex.haokanlive.im.event.RefreshEvent;
import com.obdavex.haokanlive.im.model.Conversation;
import com.obdavex.haokanlive.im.presenter.ConversationPresenter;
import com.obdavex.haokanlive.im.viewfeatures.ConversationView;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 私信会话列表
 *
 * The user's one-to-one chats, newest first, under a fixed row that opens the system messages.
 * Each row shows the peer's name and avatar (from the API), the newest message, its time and the
 * unread count. Tapping a chat opens it; a long press deletes it.
 */
public class ConversationFragment extends HkFragment implements ConversationView,
        ConversationAdapter.ConversationActionListener, View.OnClickListener {

    public static final String TAG = ConversationFragment.class.getSimpleName();

    private View backView;
    private RecyclerView listView;
    private ProgressBar loadingView;

    private ConversationAdapter adapter;
    private ConversationPresenter presenter;
    /**
     * The rows in the order the adapter gets them. A full load replaces them; new messages add
     * rows and deletions remove them in place.
     */
    private final List<Conversation> conversations = new ArrayList<>();

    // Peers whose name and avatar were asked for, so each is asked once.
    private final Map<String, Request> profileRequests = new HashMap<>();
    /**
     * Profiles the API returned, keyed by peer identifier. onDestroyView does not clear this map,
     * so it lasts as long as the fragment and a later view reuses it without asking again.
     */
    private final Map<String, UserInfo> profiles = new HashMap<>();

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backView = findViewByIdCompat(R.id.rl_head_back);
        ((TextView) findViewByIdCompat(R.id.tv_head_title)).setText("私信");
        listView = findViewByIdCompat(R.id.rv_conversations);
        loadingView = findViewByIdCompat(R.id.pb_loading);
        backView.setOnClickListener(this);
        listView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        adapter = new ConversationAdapter(getHostActivityContext(), null);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        presenter = new ConversationPresenter(this);
    }

    /**
     * Reads the conversations again (also each time the screen comes back, since the unread counts
     * change in the chats). Called before the view exists it waits for onResume.
     */
    public void refresh() {
        // presenter is created in onViewCreated and set to null in onDestroyView, so calls made
        // while no view is attached do nothing. loadingView would not be set yet either.
        if (presenter == null || getView() == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The conversations belong to the IM user, so the user logs into IM first if needed.
        ImLoginManager.getInstance().login(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (presenter != null) {
                    presenter.loadConversations();
                }
            }

            @Override
            public void onSuccess() {
                if (presenter != null) {
                    presenter.loadConversations();
                }
            }
        });
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // The presenter watches the IM events from its creation on; it has to stop with the view.
            MessageEvent.getInstance().deleteObserver(presenter);
            RefreshEvent.getInstance().deleteObserver(presenter);
            FriendshipEvent.getInstance().deleteObserver(presenter);
            GroupEvent.getInstance().deleteObserver(presenter);
            presenter = null;
        }
        // Pending requests are cancelled. Entries whose answer already came hold null and are
        // skipped. Clearing the map lets the next view ask again for peers whose profile never
        // arrived.
        for (Request request : profileRequests.values()) {
            if (request != null) {
                request.cancel();
            }
        }
        profileRequests.clear();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            handleActivityBack();
        }
    }

    @Override
    public void onConversationListLoaded(List<TIMConversation> conversationList) {
        loadingView.setVisibility(View.GONE);
        // A full load replaces the list. Cached profiles are applied at once, and the rest are
        // requested.
        conversations.clear();
        for (TIMConversation item : conversationList) {
            // The list is for private chats; the live rooms' groups are not shown.
            if (item.getType() == TIMConversationType.C2C) {
                Conversation conversation = new Conversation(item);
                applyProfile(conversation);
                conversations.add(conversation);
            }
        }
        showConversations();
    }

    /**
     * The newest message of a chat, a message that just arrived, or null after the user sent one.
     */
    @Override
    public void onMessageReceived(TIMMessage message) {
        // A null message, or one outside a C2C conversation, changes no row, but the list is still
        // sorted again and handed to the adapter below.
        if (message != null && message.getConversation() != null
                && message.getConversation().getType() == TIMConversationType.C2C) {
            Conversation target = null;
            // The first row whose contains reports the message gets it. If no row does, a new row
            // is made for the message's conversation, so a chat that was not listed before now
            // appears.
            for (Conversation conversation : conversations) {
                if (conversation.contains(message)) {
                    target = conversation;
                    break;
                }
            }
            if (target == null) {
                target = new Conversation(message.getConversation());
                applyProfile(target);
                conversations.add(target);
            }
            // The message becomes the row's newest message before the list is sorted again.
            target.setLastMessage(message);
        }
        showConversations();
    }

    /**
     * Group chats are not listed, so their information is not needed.
     */
    @Override
    public void onGroupCacheInfoLoaded(TIMGroupCacheInfo groupCacheInfo) {
    }

    /**
     * The IM data was refreshed: the list is read again, with the spinner showing meanwhile.
     */
    @Override
    public void showLoading() {
        refresh();
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        if (getHostActivityContext() != null) {
            CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
        }
    }

    private void showConversations() {
        // Newest first, because b is compared before a: rows with times 300 and 200 come out as
        // 300, then 200. The adapter gets the same list object each time.
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        if (adapter != null) {
            adapter.updateData(conversations, true);
        }
    }

    /**
     * Shows the peer's name and avatar once known; the first time a peer is seen they are asked
     * of the API.
     */
    private void applyProfile(Conversation conversation) {
        // A cached profile is applied at once. Any key in profileRequests, whether the request is
        // pending or answered (null), means the peer was already asked, so each peer is requested
        // at most once while the map lasts.
        final String peer = conversation.getIdentify();
        UserInfo info = profiles.get(peer);
        if (info != null) {
            conversation.setProfile(info.nickname, info.avatar);
            return;
        }
        if (profileRequests.containsKey(peer)) {
            return;
        }
        Request request = ApiClient.getInstance().userInfo(HkApplication.getInstance().getCurrentUserId(), peer,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        // Stays asked: the row keeps showing the identifier.
                        profileRequests.put(peer, null);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The entry stays, with a null value, so the peer still counts as asked
                        // and onDestroyView skips it when cancelling.
                        profileRequests.put(peer, null);
                        // Only state 0 with a data object that parses gives a profile. In every
                        // other case the rows keep showing the identifier.
                        if (response.optInt("state") != 0) {
                            return;
                        }
                        UserInfo info = AppUtils.fromJson(response.optString("data"), UserInfo.class);
                        if (info == null) {
                            return;
                        }
                        profiles.put(peer, info);
                        // Every row of this peer is updated, since rows for the peer may have been
                        // created while the request was pending.
                        for (Conversation conversation : conversations) {
                            if (peer.equals(conversation.getIdentify())) {
                                conversation.setProfile(info.nickname, info.avatar);
                            }
                        }
                        showConversations();
                    }
                });
        // The request is recorded before it is queued, so a row for the same peer made before the
        // answer arrives finds the key and does not ask again.
        profileRequests.put(peer, request);
        ApiClient.addRequest(request);
    }

    @Override
    public void onSystemMessageClick() {
        startActivity(new Intent(getHostActivityContext(), SystemMessageActivity.class));
    }

    @Override
    public void onConversationClick(Conversation conversation) {
        // The conversation type is sent as its ordinal, so the receiving side has to read it with
        // the same enum order.
        ChatActivity.startChat(getHostActivityContext(), conversation.getIdentify(),
                conversation.getType().ordinal(), conversation.getName(), conversation.getAvatar());
    }

    @Override
    public void onConversationLongClick(final Conversation conversation) {
        final SweetAlertDialog dialog = new SweetAlertDialog(getHostActivityContext(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("删除该会话？")
                .setCancelText("取消")
                .setConfirmText("删除");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                // The row leaves the list only when the presenter reports that the deletion
                // succeeded. On false the list stays as it was.
                if (presenter != null && presenter.deleteConversation(conversation.getType(), conversation.getIdentify())) {
                    conversations.remove(conversation);
                    showConversations();
                }
            }
        });
        dialog.show();
    }
}
