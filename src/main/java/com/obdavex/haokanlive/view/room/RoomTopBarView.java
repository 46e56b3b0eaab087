/*
 * Top bar of a live room. It shows the host avatar, follow button, live type, watch count, ticket
 * count and a horizontal list of room members, and gives the room dialog methods to update them.
 * onShow loads the member list from the chat-room API into roomList, which backs the adapter. Add,
 * remove, role and spending updates change that same list in place and do nothing until it has
 * loaded. The member and follow requests are kept in fields so that a newer call, or
 * cancelAnimations, can cancel the one still running.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.TicketContributorActivity;
import com.obdavex.haokanlive.adapter.UserRankAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.ResChatRoomList;
import com.obdavex.haokanlive.model.UserRank;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import java.util.List;

import org.json.JSONObject;

public class RoomTopBarView extends BaseRelativeLayout implements View.OnClickListener, UserRankAdapter.RankClickListener {
    private ImageView exit;
    private SimpleDraweeView hostAvatar;
    private SimpleDraweeView hostLevel;
    private TextView follow;
    private TextView liveType;
    private TextView watchCount;

    private RecyclerView rankRecyclerView;
    private TextView kanpiaoCount;
    private View kanpiaoLayout;

    private LiveHkFragment fragment;
    private UserRankAdapter rankAdapter;
    private Request rankRequest;
    private Request followRequest;
    /**
     * Latest member list from getGiftRank; it is null until the first successful response and
     * replaced on each later one.
     */
    private ResChatRoomList roomList;
    private final String tag = RoomTopBarView.class.getSimpleName();
    /**
     * Time in ms of the last sortByLevel in addExpenditure; it starts at 0, so the first call
     * sorts.
     */
    private long lastSortTime = 0;

    public RoomTopBarView(Context context) {
        super(context);
    }

    public RoomTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after initViews has bound the views, since it writes kanpiaoCount and the follow
     * button directly. Anchors and managers get no follow button. For others, a follow state of
     * "1" switches the button to the followed background.
     */
    public void setFragment(LiveHkFragment f) {
        this.fragment = f;
        kanpiaoCount.setText(fragment.getAnchorTicket());
        setIsGameLive(fragment.isGameRoom());
        if (!fragment.isLive()){
            liveType.setText("");
        }

        if (fragment.isAnchor() || fragment.isManager()) {
            follow.setVisibility(GONE);
        } else {
            follow.setVisibility(VISIBLE);

            if ("1".equals(fragment.getFollowState())) {
                follow.setBackgroundResource(R.drawable.bg_btn_followed);
                follow.setText("");
            }
        }
    }

    /**
     * 更新观看人数
     * @param count 人数变化量
     */
    public void setWatchCountChanged(int count) {
        // Works on the text shown, which must hold an integer: "120" with count -3 shows "117".
        // The server is not asked.
        int i = Integer.parseInt(watchCount.getText().toString());
        watchCount.setText(i + count +"");
    }

    @Override
    public void onShow() {
        super.onShow();
        // Without a fragment nothing loads. A null anchor avatar becomes an empty string before
        // ApiClient.avatarUrl builds the image URL.
        if (fragment != null) {
            getGiftRank();
            String avatar = fragment.getAnchorAvatar() == null ? "" : fragment.getAnchorAvatar();
            avatar = ApiClient.avatarUrl(avatar);
            hostAvatar.setImageURI(avatar);
        }
    }

    @Override
    public void cancelAnimations() {
        // Cancelling the stored Volley requests stops their responses from being delivered, so no
        // late result writes into the views. The fields are cleared so later code sees no pending
        // request.
        super.cancelAnimations();
        if (rankRequest != null) {
            rankRequest.cancel();
            rankRequest = null;
        }
        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }
    }

    @Override
    protected void initViews() {

        hostAvatar = (SimpleDraweeView) findViewById(R.id.sdv_host_avatar);
        hostLevel = (SimpleDraweeView) findViewById(R.id.sdv_host_level);
        liveType = (TextView) findViewById(R.id.tv_live_type);
        watchCount = (TextView) findViewById(R.id.tv_watch_count);
        follow = (TextView) findViewById(R.id.tv_follow);
        kanpiaoLayout = findViewById(R.id.layout_kanpiao);
        rankRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_rank);
        exit = (ImageView) findViewById(R.id.iv_room_exit);

        // The adapter starts with no data; getGiftRank fills it through updateRanks.
        rankAdapter = new UserRankAdapter(getContext(), null);

        rankRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rankRecyclerView.setAdapter(rankAdapter);
        rankAdapter.setClickListener(this);

        kanpiaoCount = (TextView) findViewById(R.id.tv_kanpiao_count);

        // Show and hide slide the bar in from the top and out through the top.
        setShowAnimation(R.anim.room_slide_in_top);
        setHideAnimation(R.anim.room_slide_out_top);

        hostAvatar.setOnClickListener(this);
        follow.setOnClickListener(this);
        kanpiaoLayout.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_top_bar;
    }

    private void getGiftRank() {
        // Skips the call when the fragment has no user info or uid. An earlier member request is
        // cancelled so only the newest response updates the list. The group id is URI-encoded
        // before it goes into the request.
        if (fragment.getUserInfo() == null || fragment.getUserInfo().uid == null) return;
        if (rankRequest != null) rankRequest.cancel();
        String roomId = fragment.getGroupId();
        roomId = Uri.encode(roomId);

        rankRequest = ApiClient.getInstance().chatRoomMembers(roomId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (rankRequest != null) {
                    rankRequest.cancel();
                    rankRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                // state 0 means success. The data then replaces roomList, the adapter content and
                // the watch count. Any other state goes to onError, which only drops the request
                // reference.
                if (result.optInt("state") == 0) {
                    roomList = new ResChatRoomList(result.optJSONObject("data"));
                    Log.e("TAG", "user_list:" + roomList.user_list);
                    rankAdapter.updateRanks(roomList.user_list);
                    watchCount.setText(roomList.member_num);
                } else {
                    onError(null);
                }

            }
        });
        ApiClient.addRequest(rankRequest);

    }

    /**
     * 更新看票数
     * @param kanpiao 看票变化量
     */
    public void setKanpiao(int kanpiao) {
        if (kanpiaoCount !=null){
            // Casts the text to String, so it must have been set from a String, as this method
            // does: "50" with 5 shows "55". Nothing happens before the view is bound.
            int current = Integer.parseInt((String) kanpiaoCount.getText());
            kanpiaoCount.setText(current+kanpiao+"");
        }

    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs on the clicked view, so only the branch for that view acts.
        // Tapping the host avatar opens the fragment user's info only when the viewer is not the
        // anchor.
        if (v == hostAvatar && fragment != null) {
            if (!fragment.isAnchor()) {
                UserRank rank = new UserRank();
                rank.uid = fragment.getUserInfo().uid;
                fragment.showUserInfo(rank);
            }
        }

        if (v == follow) {
            toggleFollow();
        }

        if (v == kanpiaoLayout) {
            // The ticket contributor screen gets the fragment's user uid when there is a fragment;
            // otherwise it opens with no extra.
            Intent intent = new Intent(getContext(), TicketContributorActivity.class);
            if (fragment!=null){
                intent.putExtra("ticket_contributor",fragment.getUserInfo().uid);
            }
            getContext().startActivity(intent);
        }

        if (v ==exit && fragment != null){
            fragment.handleBackPressed();
        }

    }

    @Override
    public void onRankClick(View view, UserRank rank, int position) {
        if (fragment != null) {
            fragment.showUserInfo(rank);
        }
    }

    private void toggleFollow() {
        // A pending follow request is cancelled first, even without a fragment, so rapid taps send
        // only the last one. On state 0 the button and the fragment's follow state flip: "0"
        // becomes followed and "1", any other value becomes unfollowed and "0". Other states show
        // the server's error message for 2000 ms.
        if (followRequest != null) followRequest.cancel();
        if (fragment == null) return;

        followRequest = ApiClient.getInstance().follow(fragment.getCurrentUser().uid, fragment.getUserInfo().uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (followRequest != null) {
                    followRequest.cancel();
                    followRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                int state = result.optInt("state");
                if (state == 0) {
                    if ("0".equals(fragment.getFollowState())) {
                        follow.setBackgroundResource(R.drawable.bg_btn_followed);
                        follow.setText("");
                        fragment.setFollowState("1");
                    } else {
                        follow.setBackgroundResource(R.drawable.bg_btn_follow);
                        follow.setText("");
                        fragment.setFollowState("0");
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, null);
                    CustomToast.makeText(getContext(), message, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(followRequest);
    }

    /**
     * 添加用户到top rank
     *
     * @param rank 进入房间的用户
     */
    public void addRankUser(UserRank rank) {
        // Dropped until the first member list has loaded; insertData decides where the user goes.
        if (rankAdapter != null && roomList != null) {
            roomList.insertData(rank);
            rankAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用户离开房间的逻辑
     *
     * @param userId 离开的用户id
     */
    public void removeRankUser(String userId) {
        // Does nothing until a member list has loaded; removeData matches on the user id.
        if (roomList == null || roomList.user_list == null) {
            return;
        }
        roomList.removeData(userId);
        rankAdapter.notifyDataSetChanged();
    }

    /**
     * 设置是否为游戏直播，决定退出按钮是否显示
     * @param flag 是否为游戏直播
     */
    public void setIsGameLive(boolean flag) {
        if (flag) {
            exit.setVisibility(View.VISIBLE);
        } else {
            exit.setVisibility(View.GONE);
        }
    }
    /**
     * 获取rankList
     *
     * @return 当前的用户列表，未加载时为null
     */
    public List<UserRank> getUserRankList() {
        return roomList == null ? null : roomList.user_list;
    }

    public void setRoleForUids(List<String> uids) {
        if (roomList == null || roomList.user_list == null) {
            return;
        }
        // Compares every member with every uid, so the cost is members times uids. Matches get
        // role 2, members not listed keep their role, and the adapter refreshes once at the end.
        for (int i = 0; i < roomList.user_list.size(); i++) {
            for (int j = 0; j < uids.size(); j++) {
                if (roomList.user_list.get(i).uid.equals(uids.get(j))) {
                    roomList.user_list.get(i).role = 2;
                }
            }
        }
        rankAdapter.notifyDataSetChanged();
    }

    public void setAdminUser(String uid) {
        if (roomList == null || roomList.user_list == null) {
            return;
        }
        // Each member with this uid gets role 2, with an adapter refresh per match.
        for (int i = 0; i < roomList.user_list.size(); i++) {
            if (roomList.user_list.get(i).uid.equals(uid)) {
                roomList.user_list.get(i).role = 2;
                rankAdapter.notifyDataSetChanged();
            }
        }
    }

    public void clearAdminUser(String uid) {
        if (roomList == null || roomList.user_list == null) {
            return;
        }
        // Each member with this uid gets role 0, with an adapter refresh per match.
        for (int i = 0; i < roomList.user_list.size(); i++) {
            if (roomList.user_list.get(i).uid.equals(uid)) {
                roomList.user_list.get(i).role = 0;
                rankAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 消耗钻石额增加
     *
     * @param uid 用户id
     * @param price 增加的钻石数
     */
    public void addExpenditure(String uid, int price) {
        if (roomList == null || roomList.user_list == null) {
            return;
        }
        // price is added to every member whose uid matches.
        for (int i = 0; i < roomList.user_list.size(); i++) {
            if (roomList.user_list.get(i).uid.equals(uid)) {
                roomList.user_list.get(i).expenditure_diamond += price;
                Logger.log(tag, roomList.user_list.get(i).nickname +":"+roomList.user_list.get(i).expenditure_diamond);
            }
        }
        // The list is re-sorted and redrawn only if more than 60 ms have passed since the last
        // sort. A call 30 ms after a sort changes the stored amount but not the order or the
        // display until a later call sorts.
        if (System.currentTimeMillis() - lastSortTime > 60) {
            roomList.sortByLevel();
            rankAdapter.notifyDataSetChanged();
            lastSortTime = System.currentTimeMillis();
        }
    }
}
