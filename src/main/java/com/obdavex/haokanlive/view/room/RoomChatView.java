/*
 * Room chat list. enqueueChatEntity queues entries and starts a handler loop that adds one entry
 * every 600 ms to a reversed RecyclerView and scrolls to position 0. Taps on entries of type 1001
 * or 6001 open the sender's user info, and long presses insert an @ mention through the fragment.
 * open and hide replace the base versions with their own switch between animation and direct
 * visibility.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.ChatAdapter;
import com.obdavex.haokanlive.common.FragmentHandlerHelper;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import java.util.LinkedList;

public class RoomChatView extends BaseRelativeLayout implements ChatAdapter.ChatItemListener {

    private ChatAdapter chatAdapter;

    private RecyclerView recyclerView;

    /**
     * Entries waiting to be shown: filled by enqueueChatEntity and polled one at a time by the
     * handler callback.
     */
    private LinkedList<ChatEntity> pendingMessages;

    private FragmentHandlerHelper uiHandler;

    private LiveHkFragment fragment;

    /**
     * Only enqueueChatEntity sets it, and nothing clears it while the loop runs.
     */
    private boolean isPosting = false; // 标识是否在更新数据


    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
    }

    public RoomChatView(Context context) {
        super(context);
    }

    public RoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
    }


    /**
     * 存入消息
     */
    public void enqueueChatEntity(ChatEntity entity) {
        if (entity != null) {
            pendingMessages.offer(entity);
            // Only the first entry after an idle spell sends message 1; later entries just join
            // the queue, where the running loop picks them up.
            if (!isPosting) {
                isPosting = true;
                uiHandler.getHandler().sendEmptyMessage(1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_chat;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_chat);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // reverseLayout is true, so position 0 sits at the bottom and scrolling to it shows the
        // bottom of the list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        chatAdapter = new ChatAdapter(getContext());
        chatAdapter.setClickListener(this);
        recyclerView.setAdapter(chatAdapter);
        setShowAnimation(R.anim.room_slide_in_left);
        setHideAnimation(R.anim.room_slide_out_left);

        pendingMessages = new LinkedList<>();
        uiHandler = new FragmentHandlerHelper(new FragmentHandlerHelper.UiMessageCallback() {
            @Override
            public boolean handleUiMessage(Message msg, int what, boolean ui) {
                // Example: three entries queued at once appear at about 0, 600 and 1200 ms,
                // because each pass adds at most one entry and then reschedules.
                ChatEntity entity = pendingMessages.poll();

                boolean continueLoop = true;
                if (isPosting) {
                    if (entity != null) {
                        chatAdapter.addMessage(entity);
                        recyclerView.scrollToPosition(0);
                    }
                    // The delayed message is sent even when the queue was empty, so the loop keeps
                    // polling every 600 ms while isPosting stays true.
                    uiHandler.getHandler().sendEmptyMessageDelayed(1, 600);
                } else {
                    isPosting = false;
                    continueLoop = false;
                }
                return continueLoop;
            }
        });
    }


    @Override
    public void onItemClick(View v, ChatEntity entity, int position) {
        // Only these two entry types react, and the rank passed on carries only the sender id.
        if (entity.getType() == 1001
                || entity.getType() == 6001) {

            if (fragment != null) {
                String userId = entity.getSendId();
                UserRank rank = new UserRank();
                rank.uid = userId;
                fragment.showUserInfo(rank);
            }
        }
    }

    @Override
    public void onItemLongClick(View v, ChatEntity entity, int position) {
        if (entity.getType() == 1001
                || entity.getType() == 6001) {

            if (fragment != null) {
                sendAtMention(entity.getSenderName());
            }
        }
    }

    private void sendAtMention(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (fragment != null) {
                // The inserted text is "@", the name and a tab; an empty name inserts nothing.
                fragment.insertMention("@" + name + "\t");
            }
        }
    }

    @Override
    public void open() {
        // Acts only when the view is not visible. An unfinished show animation is cancelled and
        // restarted; with no animation the view is shown and made clickable at once.
        if (getVisibility() != VISIBLE) {
            if (showAnimation != null) {
                if (!showAnimation.hasEnded()) {
                    showAnimation.cancel();
                }
                startAnimation(showAnimation);
            } else {
                setVisibility(VISIBLE);
                setClickable(true);
            }
        }
    }

    @Override
    public void hide() {
        if (getVisibility() == VISIBLE) {
            if (hideAnimation != null) {
                if (!hideAnimation.hasEnded()) {
                    hideAnimation.cancel();
                }
                startAnimation(hideAnimation);
            } else {
                // INVISIBLE keeps the view's layout space, and clickable is turned off so the
                // hidden view stops taking touches.
                setVisibility(INVISIBLE);
                setClickable(false);
            }
        }
    }
}
