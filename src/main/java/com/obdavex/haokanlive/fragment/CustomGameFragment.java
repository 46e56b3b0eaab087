/*
 * Shows the current user's profile strip (avatar, VIP icons, name, balance), their own game room,
 * a horizontal list of followed users' rooms and a paged public room list, and starts room
 * creation, joining and sharing. refreshData fires four independent Volley loaders; each cancels
 * its previous request, keeps the new one in a field, clears that field and shows a message on
 * failure or a nonzero "state", and writes its result into views or shared fields. loadMyRoom sets
 * hasMyRoom and myselfGame, which the create, enter and share handlers then read. Creating a room
 * runs loadGameChoices, then startCreateRoom joins an IM group, and only a zero result code from
 * onJoinGroupResult lets createGameRoom post the request.
 */
package com.obdavex.haokanlive.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.accountim.ImManager;
import com.obdavex.haokanlive.activity.AllDayGameActivity;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.activity.TopicVideoActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.GameFollowAdapter;
import com.obdavex.haokanlive.adapter.GameHomeHotAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.GameChooseModel;
import com.obdavex.haokanlive.model.HotVideo;
import com.obdavex.haokanlive.model.RoomGameCommon;
import com.obdavex.haokanlive.model.RoomGameFollow;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.room.ChooseGameDialog;
import com.obdavex.haokanlive.view.widget.PasswordCreatedDialog;
import com.obdavex.haokanlive.view.widget.SodukuRecycleView;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance takes every callback the screen needs: view clicks, both adapters' item clicks, IM
 * room events, the created-room dialog's share and enter actions, and the pull-to-refresh header
 * and load-more footer.
 */
public class CustomGameFragment extends HkFragment implements View.OnAttachStateChangeListener, View.OnClickListener,
        GameHomeHotAdapter.GameHotClickListener, GameFollowAdapter.OnGameFollowClickListener, ImManager.RoomEventListener,
        PasswordCreatedDialog.ActionListener, BaseFooterView.OnLoadListener, BaseHeaderView.OnRefreshListener {

    private final String tag = CustomGameFragment.class.getSimpleName();

    /**
     * Pull-to-refresh header and load-more footer; stopRefresh ends both indicators whenever the
     * followed or public list loader finishes.
     */
    private BaseHeaderView headerView;
    private BaseFooterView footerView;

    private SimpleDraweeView selfAvatar;
    private ImageView selfCircleVipIcon;
    private ImageView selfRectangleVipIcon;
    private TextView selfName;
    private TextView diamondsText;
    private TextView rechargeText;

    private LinearLayout createGameLayout;
    private LinearLayout joinGameLayout;

    private TextView centerTitle;
    private ImageView rankButton;
    private RecyclerView followGameList;
    private SodukuRecycleView gameRecycler;

    /**
     * Refresh button and its spin animation; the animator is built lazily and reset to null by
     * hideRefreshRunnable, which handler posts.
     */
    private ImageView refreshView;
    private ObjectAnimator refreshAnimator;
    private Handler handler = new Handler();

    /**
     * One handle per kind of call. Each loader cancels the old handle before issuing a new
     * request, so a stale response of the same kind is not delivered, and onDestroy cancels
     * whatever is left.
     */
    private Request gameChooseRequest;
    private Request createRoomRequest;
    private Request followRequest;
    private Request myRoomRequest;
    private Request joinRoomRequest;
    private Request gameListRequest;
    private Request userInfoRequest;

    /**
     * Page cursors: a value of 1 makes the loader replace the adapter data, any other value
     * appends. After a non-empty page they take the response's "next_page".
     */
    private int followPage = 1;
    private int commonPage = 1;
    /**
     * Filled by loadUserInfo and read only by bindUserInfo.
     */
    private UserInfo userInfo;

    /**
     * Comes back here from sharing or from a launched room, so it consumes the pending-open flag
     * and then reloads everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Closes the progress dialog left open by onShare or by entering a room, both of which
        // only close it here.
        dismissProgress();
        // The flag is cleared before the room is opened so a later resume does not reopen it; when
        // myselfGame is still null nothing is opened.
        if (pendingRoomOpen) {
            pendingRoomOpen = false;
            if (myselfGame != null) {
                openGameActivity(new HotVideo(myselfGame));
            }
        }
        // Every resume reloads user info, own room, followed rooms and the public list from the
        // first page, so the page counters are reset here as well as by the pull-to-refresh
        // header.
        followPage = 1;
        commonPage = 1;
        refreshData();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.e(tag, "onViewAttachedToWindow: fragment add to front!");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.e(tag, "onViewDetachedFromWindow: fragment view detach window!");
    }

    /**
     * Arguments are an empty Bundle; no state is passed in.
     */
    public static CustomGameFragment newInstance() {
        Bundle args = new Bundle();
        CustomGameFragment fragment = new CustomGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_custom_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views must be bound before setupRecyclerViews and refreshData, because the loader
        // callbacks write into them. The later onResume call reissues the same loads and cancels
        // these first requests.
        super.onViewCreated(view, savedInstanceState);
        //bind view
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        footerView = (BaseFooterView) findViewByIdCompat(R.id.footer);

        selfAvatar = (SimpleDraweeView) findViewByIdCompat(R.id.sdv_self_avatar);
        selfCircleVipIcon = (ImageView) findViewByIdCompat(R.id.iv_self_circle_vip);
        selfRectangleVipIcon = (ImageView) findViewByIdCompat(R.id.iv_self_rectangle_vip);
        selfName = (TextView) findViewByIdCompat(R.id.tv_self_name);
        diamondsText = (TextView) findViewByIdCompat(R.id.tv_diamonds);
        rechargeText = (TextView) findViewByIdCompat(R.id.tv_recharge);

        createGameLayout = (LinearLayout) findViewByIdCompat(R.id.ll_create_game);
        joinGameLayout = (LinearLayout) findViewByIdCompat(R.id.ll_join_game);

        centerTitle = (TextView) findViewByIdCompat(R.id.tv_center);
        followGameList = (RecyclerView) findViewByIdCompat(R.id.rv_follow_game);
        gameRecycler = (SodukuRecycleView) findViewByIdCompat(R.id.rv_game);
        refreshView = (ImageView) findViewByIdCompat(R.id.iv_refresh);
        // Its label is switched by loadMyRoom between the create-room and my-room strings.
        createRoomButton = (TextView) findViewByIdCompat(R.id.tv_create_game);

        centerTitle.setText("游戏");
        rankButton = (ImageView) findViewByIdCompat(R.id.iv_head_right);
        rankButton.setImageResource(R.drawable.ic_game_rank);

        //bind event
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);
        createGameLayout.setOnClickListener(this);
        joinGameLayout.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        rankButton.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        //set recyclerView adapter
        setupRecyclerViews();
        //load data
        refreshData();
    }

    /**
     * The four loads are unordered and run in parallel. The list loaders use the current page
     * counters, so callers that want a full reload reset them first.
     */
    private void refreshData() {
        loadUserInfo();
        loadMyRoom();
        loadFollowGames();
        loadGameList();
    }

    /**
     * Both adapters start with null data. The loaders later cast getAdapter() back to
     * GameFollowAdapter and GameHomeHotAdapter, so these exact types must stay in place.
     */
    private void setupRecyclerViews() {
        GameFollowAdapter followAdapter = new GameFollowAdapter(getHostActivityContext(), null);
        followAdapter.setOnGameFollowClickListener(this);
        LinearLayoutManager followLayoutManager = new LinearLayoutManager(getHostActivityContext(),
                LinearLayoutManager.HORIZONTAL, false);
        followGameList.setLayoutManager(followLayoutManager);
        followGameList.setAdapter(followAdapter);
        followGameList.setItemAnimator(new DefaultItemAnimator());

        GameHomeHotAdapter gameAdapter = new GameHomeHotAdapter(getHostActivityContext(), null);
        gameAdapter.setListener(this);
        LinearLayoutManager gameLayoutManager = new LinearLayoutManager(getHostActivityContext());
        gameRecycler.setLayoutManager(gameLayoutManager);
        gameRecycler.setAdapter(gameAdapter);
        gameRecycler.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Goes through openGameActivity, which launches only rooms of type "3".
     */
    @Override
    public void onGameItemClick(View view, int position, RoomGameCommon.GameCommon game) {
        //进入游戏
        openGameActivity(new HotVideo(game));
    }

    /**
     * Opens the room owner's profile: a UserSimpleInfo carrying auth "1" and the room's uid,
     * passed under the "User_Detail" extra.
     */
    @Override
    public void onAnchorAvatarClick(View view, int position, RoomGameCommon.GameCommon game) {
        UserSimpleInfo simpleInfo = new UserSimpleInfo();
        simpleInfo.auth = "1";
        simpleInfo.uid = game.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", simpleInfo);
        startActivity(intent);
    }

    /**
     * A tapped topic link opens TopicVideoActivity with the link text as the "topic" extra.
     */
    @Override
    public void onLinkClick(View view, String content) {
        Intent intent = new Intent();
        intent.setClass(getHostActivityContext(), TopicVideoActivity.class);
        intent.putExtra("topic", content);
        startActivity(intent);
    }

    /**
     * Views are matched by identity against the bound fields, each with its own if, so each tap
     * runs at most one branch.
     */
    @Override
    public void onClick(View v) {
        if (v == createGameLayout) {
            //创建游戏
            if (hasMyRoom) {
                // On the success path the progress stays up until onResume dismisses it after the
                // room activity returns.
                showProgress(getResources().getString(R.string.game_enter_hint), true);
                if (myselfGame == null) {
                    dismissProgress();
                    CustomToast.makeText(getHostActivityContext(),
                            getResources().getString(R.string.game_get_roominfo_error), 2000).show();
                } else {
                    openGameActivity(new HotVideo(myselfGame));
                }
            } else {
                //查询能否可以创建房间
                showProgress(getResources().getString(R.string.game_get_roominfo_hint), true);
                // The progress shown just above is dismissed in both callbacks of loadGameChoices.
                loadGameChoices();
            }
        }

        if (v == joinGameLayout) {
            //加入游戏
            showPasswordEditDialog();
        }

        if (v == rechargeText) {
            //充值
            startActivity(new Intent(getActivity(), RechargeActivity.class));
        }

        // Unlike onRefresh, this keeps the page counters. With commonPage at 3 after paging, the
        // public list asks for page 3 and appends it.
        if (v == refreshView) {
            refreshData();
            // Runs after refreshData and only animates; taps during a spin still reload.
            startRefreshAnimation(refreshView);
        }

    }

    @Override
    public void onGameFollowClick(View view, int position, RoomGameFollow.GameFollow game) {
        openGameActivity(new HotVideo(game));
    }

    /**
     * The dialog gets a reference to this fragment and the game list whose first entry is already
     * marked selected.
     */
    private void showChooseGameDialog(List<GameChooseModel> games) {
        ChooseGameDialog chooseGameDialog = new ChooseGameDialog();
        chooseGameDialog.setGameFragment(this);
        chooseGameDialog.setGames(games);
        chooseGameDialog.show(getActivityFragmentManager(), ChooseGameDialog.class.getSimpleName());
    }

    /**
     * The dialog gets this fragment, whose public joinRoom takes a room password.
     */
    private void showPasswordEditDialog() {
        PasswordEditFragment fragment = new PasswordEditFragment();
        fragment.setGameFragment(this);
        fragment.show(getActivityFragmentManager(), PasswordEditFragment.class.getSimpleName());
    }

    /**
     * Does nothing until loadUserInfo has parsed a UserInfo.
     */
    private void bindUserInfo() {
        if (userInfo != null) {
            //bind user info
            selfAvatar.setImageURI(userInfo.avatar);
            // A vip that is no decimal integer, null or empty included, shows as 0.
            int vip = 0;
            try {
                vip = Integer.parseInt(userInfo.vip);
            } catch (NumberFormatException e) {
            }
            selfCircleVipIcon.setImageResource(AppUtils.getCircleVipIcon(vip));
            selfName.setText(userInfo.nickname);
            selfRectangleVipIcon.setImageResource(AppUtils.getRectangleVipIcon(vip));

            diamondsText.setText(userInfo.residual_amount);
        }
    }

    /**
     * results is {vid, passwd, share_url} in that order, as built in createGameRoom.
     */
    private void showPasswordCreatedDialog(String[] results) {
        PasswordCreatedDialog passwordCreatedDialog = new PasswordCreatedDialog();
        passwordCreatedDialog.setParams(results);
        passwordCreatedDialog.setListener(this);
        passwordCreatedDialog.show(getActivityFragmentManager(), PasswordEditFragment.class.getSimpleName());
    }

    /**
     * Set by shareGameRoom and consumed by onResume, so the user's own room opens after returning
     * from the share screen.
     */
    boolean pendingRoomOpen;

    /**
     * Called by the created-room dialog; the progress stays up until onResume dismisses it.
     */
    @Override
    public void onShare() {
        showProgress(getResources().getString(R.string.game_share_hint), true);
        shareGameRoom();
    }

    /**
     * myselfGame is filled only when the loadMyRoom call started by a successful createGameRoom
     * returns, so entering right after creation can hit the toast.
     */
    @Override
    public void onEnter() {
        if (myselfGame == null) {
            CustomToast.makeText(getHostActivityContext(),
                    getResources().getString(R.string.game_enter_delay_hint), 2000).show();
        } else {
            openGameActivity(new HotVideo(myselfGame));
        }
    }

    /**
     * The flag is set even when myselfGame is null; onResume then clears it and opens nothing. The
     * share goes to WeChat with the room's title and link, and the current user's avatar passed
     * through ApiClient.coverUrl.
     */
    private void shareGameRoom() {
        pendingRoomOpen = true;
        //to share
        if (myselfGame != null) {

            ValidShareMessage message = new ValidShareMessage(myselfGame.uid, myselfGame.uid, myselfGame.vid, "wx");
            AppUtils.share(myselfGame.share_title, ApiClient.coverUrl(HkApplication.getInstance().getCurrentUser().avatar),
                    myselfGame.share_url, Wechat.NAME, myselfGame.share_title, message);
        }
    }

    /**
     * selectedGameId carries the chosen game from startCreateRoom to onJoinGroupResult;
     * joinedGroupId keeps the group id the IM join returned.
     */
    private String selectedGameId;
    private ImManager imManager;
    private String joinedGroupId;

    /**
     * The listener is registered on the ImManager singleton before joinGroup, so the join result
     * comes back to this fragment's onJoinGroupResult.
     */
    public void startCreateRoom(String gameId) {
        selectedGameId = gameId;
        showProgress(getResources().getString(R.string.game_create_room_hint), true);
        imManager = ImManager.getInstance();
        imManager.setRoomEventListener(this);
        // the room is created once the group join result arrives
        imManager.joinGroup();
    }


    /**
     * Cancels any earlier create request before posting, so only the latest request can deliver a
     * response. The two null arguments are passed to the API as they stand.
     */
    public void createGameRoom(String gameId, String joinedGroupId) {
        //create roomGroup
        if (createRoomRequest != null) {
            createRoomRequest.cancel();
        }

        String uid = HkApplication.getInstance().getCurrentUserId();
        createRoomRequest = ApiClient.getInstance().createGameRoom(uid, gameId, joinedGroupId,
                null, null, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {

                        // Closes the progress started in startCreateRoom. The handle is also
                        // cleared, so a later call or onDestroy has nothing to cancel.
                        dismissProgress();
                        if (createRoomRequest != null) {
                            createRoomRequest.cancel();
                            createRoomRequest = null;
                        }
                        // A null error comes from the nonzero-state path below, which has already
                        // shown its own toast, so no network message is added.
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject object) {
                        dismissProgress();
                        Log.e(tag, "createGameRoom onResponse: " + object);
                        // optInt returns 0 when "state" is missing, so a response without "state"
                        // is handled as success here and in every other loader.
                        int state = object.optInt("state");
                        if (state == 0) {
                            //获取数据成功
                            loadMyRoom();
                            JSONObject jsonObject = object.optJSONObject("data");
                            String vid = jsonObject.optString("vid");
                            String passwd = jsonObject.optString("passwd");
                            String shareUrl = jsonObject.optString("share_url");
                            String[] results = {vid, passwd, shareUrl};
                            showPasswordCreatedDialog(results);
                        } else {
                            String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(),
                                    errorMessage, 2000).show();
                            //请求数据失败，传过去null
                            onError(null);
                        }
                    }
                });
        ApiClient.addRequest(createRoomRequest);
    }

    /**
     * 当前用户实时信息
     */
    private void loadUserInfo() {

        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }

        String uid = HkApplication.getInstance().getCurrentUserId();
        userInfoRequest = ApiClient.getInstance().userInfo(uid, uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (userInfoRequest != null) {
                    userInfoRequest.cancel();
                    userInfoRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject object) {
                int state = object.optInt("state");
                if (state == 0) {
                    //获取数据成功
                    String json = object.optString("data");
                    userInfo = (UserInfo) AppUtils.fromJson(json, UserInfo.class);
                    bindUserInfo();

                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    //请求数据失败，传过去null
                    onError(null);
                }
            }
        });

        ApiClient.addRequest(userInfoRequest);
    }


    /**
     * 加载创建房间，游戏大类型
     */
    private void loadGameChoices() {

        if (gameChooseRequest != null) {
            gameChooseRequest.cancel();
        }

        String uid = HkApplication.getInstance().getCurrentUserId();
        gameChooseRequest = ApiClient.getInstance().userMiniGameList(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                dismissProgress();
                if (gameChooseRequest != null) {
                    gameChooseRequest.cancel();
                    gameChooseRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject object) {
                dismissProgress();
                int state = object.optInt("state");
                if (state == 0) {
                    //获取数据成功
                    JSONArray jsonArray = object.optJSONArray("data");
                    List<GameChooseModel> games = new ArrayList<>();
                    // For three entries, item 0 is marked selected and items 1 and 2 keep the
                    // model's default.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        GameChooseModel chooseModel = new GameChooseModel(jsonObject);
                        if (i == 0)
                            chooseModel.setSelected(true); //默认选中第0条
                        games.add(chooseModel);
                    }

                    //判断可创建房间的游戏列表
                    if (games == null || games.size() == 0) {
                        CustomToast.makeText(getHostActivityContext(),
                                getResources().getString(R.string.game_enable_create_room_hint), 2000).show();
                    } else {
                        showChooseGameDialog(games);
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    //请求数据失败，传过去null
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(gameChooseRequest);
    }

    /**
     * Loads the rooms of followed users, page by page.
     */
    private void loadFollowGames() {

        if (followRequest != null) {
            followRequest.cancel();
        }

        String uid = HkApplication.getInstance().getCurrentUserId();
        followRequest = ApiClient.getInstance().followRoomList(uid, followPage, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Both callbacks stop the header and footer indicators, whichever list loader
                // returns first.
                stopRefresh();

                if (followRequest != null) {
                    followRequest.cancel();
                    followRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject object) {
                stopRefresh();
                int state = object.optInt("state");
                if (state == 0) {
                    //获取数据成功
                    RoomGameFollow roomGame = new RoomGameFollow(object);
                    // An empty page changes neither the adapter nor followPage, so the same page
                    // is asked for again on the next load.
                    if (roomGame.follows != null && roomGame.follows.size() != 0) {
                        GameFollowAdapter adapter = (GameFollowAdapter) followGameList.getAdapter();
                        if (followPage == 1) //刷新
                            adapter.setData(roomGame.follows, true);
                        else //加载更多
                            adapter.setData(roomGame.follows, false);
                        //获取下一页
                        JSONObject data = object.optJSONObject("data");
                        // The current page is the fallback: a response of page 1 with "next_page":
                        // 2 moves followPage to 2, and one without "next_page" leaves it
                        // unchanged.
                        followPage = data.optInt("next_page", followPage);
                    }
                } else {

                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    //请求数据失败，传过去null
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(followRequest);
    }

    /**
     * Loads the public game room list, page by page.
     */
    private void loadGameList() {
        if (gameListRequest != null) {
            gameListRequest.cancel();
        }

        gameListRequest = ApiClient.getInstance().gameRoomList(commonPage, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                stopRefresh();

                if (gameListRequest != null) {
                    gameListRequest.cancel();
                    gameListRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject object) {
                stopRefresh();
                int state = object.optInt("state");
                if (state == 0) {
                    //获取数据成功
                    RoomGameCommon roomGame = new RoomGameCommon(object);
                    // As in the followed list, an empty page leaves the adapter and commonPage
                    // untouched.
                    if (roomGame.commons != null && roomGame.commons.size() != 0) {
                        GameHomeHotAdapter adapter = (GameHomeHotAdapter) gameRecycler.getAdapter();
                        if (commonPage == 1) //刷新
                            adapter.updateData(roomGame.commons, true);
                        else //加载更多
                            adapter.updateData(roomGame.commons, false);

                        //获取下一页
                        JSONObject data = object.optJSONObject("data");
                        // With commonPage 2 and "next_page": 3 the next load-more asks for page 3;
                        // without "next_page" it stays 2.
                        commonPage = data.optInt("next_page", commonPage);
                    }
                } else {

                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    //请求数据失败，传过去null
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(gameListRequest);
    }

    /**
     * Ends both the header refresh and the footer load in one call, because either list loader can
     * finish a pull or a load-more.
     */
    private void stopRefresh() {
        if (footerView != null || headerView != null) {
            headerView.stopRefresh();
            footerView.stopLoad();
        }
    }

    /**
     * Both are written only by loadMyRoom. hasMyRoom is reset on each successful response, while
     * myselfGame keeps its last value when a later response reports no room.
     */
    boolean hasMyRoom = false;
    private RoomGameCommon.MyselfGameCommon myselfGame;
    private TextView createRoomButton;

    /**
     * Loads the current user's own room, if any.
     */
    private void loadMyRoom() {

        if (myRoomRequest != null) {
            myRoomRequest.cancel();
        }

        String uid = HkApplication.getInstance().getCurrentUserId();
        myRoomRequest = ApiClient.getInstance().myRoom(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (myRoomRequest != null) {
                    myRoomRequest.cancel();
                    myRoomRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject object) {
                int state = object.optInt("state");
                if (state == 0) {
                    //获取数据成功
                    Object myRoom = object.opt("data");
                    //判断json类型
                    hasMyRoom = false;
                    createRoomButton.setText(R.string.game_create_room);

                    // Example: "data": [] keeps the create label and hasMyRoom false; a non-empty
                    // array switches to the my-room label without room details.
                    if (myRoom instanceof JSONArray) {

                        if (object.optJSONArray("data").length() != 0) { //有房间
                            createRoomButton.setText(R.string.game_my_room);
                            hasMyRoom = true;
                        }
                    }

                    if (myRoom instanceof JSONObject) {
                        // optString returns "" when "vid" is missing, so an object without "vid"
                        // counts as no room.
                        String roomId = object.optJSONObject("data").optString("vid");
                        if (roomId != null && roomId.length() != 0) { //有房间
                            createRoomButton.setText(R.string.game_my_room);
                            hasMyRoom = true;
                            //store room info
                            RoomGameCommon roomGame = new RoomGameCommon(object, true);
                            myselfGame = roomGame.myselfGameCommon;
                        }
                    }

                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    //请求数据失败，传过去null
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(myRoomRequest);
    }

    /**
     * Looks a room up by its password. A JSON object in "data" opens it through openGameActivity;
     * anything else shows the room-does-not-exist toast. Both callbacks close any progress, such
     * as the one from showEnterProgress.
     */
    public void joinRoom(String pwd) {

        if (joinRoomRequest != null) {
            joinRoomRequest.cancel();
        }

        joinRoomRequest = ApiClient.getInstance().getRoomPwd(pwd, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                dismissProgress();
                if (joinRoomRequest != null) {
                    joinRoomRequest.cancel();
                    joinRoomRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject object) {
                dismissProgress();
                int state = object.optInt("state");
                if (state == 0) {
                    //获取数据成功
                    Object myRoom = object.opt("data");
                    //判断json类型
                    if (myRoom instanceof JSONObject) {
                        RoomGameCommon roomGame = new RoomGameCommon(object, true);
                        openGameActivity(new HotVideo(roomGame.myselfGameCommon));
                    } else { //房间不存在
                        CustomToast.makeText(getHostActivityContext(),
                                getResources().getString(R.string.game_unexit_room_hint), 2000).show();
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    //请求数据失败，传过去null
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(joinRoomRequest);
    }

    /**
     * Cancels all seven request kinds so their callbacks are not delivered after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //cancel request
        if (gameChooseRequest != null) {
            gameChooseRequest.cancel();
            gameChooseRequest = null;
        }
        if (createRoomRequest != null) {
            createRoomRequest.cancel();
            createRoomRequest = null;
        }

        if (gameListRequest != null) {
            gameListRequest.cancel();
            gameListRequest = null;
        }

        if (followRequest != null) {
            followRequest.cancel();
            followRequest = null;
        }

        if (myRoomRequest != null) {
            myRoomRequest.cancel();
            myRoomRequest = null;
        }

        if (joinRoomRequest != null) {
            joinRoomRequest.cancel();
            joinRoomRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
    }

    /**
     * Only type "3" launches AllDayGameActivity, with the room under the "hot_video" extra; every
     * other type returns without doing anything.
     */
    public void openGameActivity(HotVideo hotVideo) {
        if ("3".equals(hotVideo.type)) {
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), AllDayGameActivity.class);
            intent.putExtra("hot_video", hotVideo);
            startActivity(intent);
        }
    }

    /**
     * A zero code means the join succeeded and s is the group id, which leads straight to
     * createGameRoom. Every nonzero code, 1265 included, logs s and shows the same error dialog
     * with the code.
     */
    @Override
    public void onJoinGroupResult(int i, String s) {
        if (i == 0) {
            Log.d(tag, "onJoin group success:" + s);
            joinedGroupId = s;
            createGameRoom(selectedGameId, joinedGroupId);
        } else if (1265 == i) {
            Log.d(tag, "onJoin group failed:" + s);
            showErrorAndDismiss(i);
        } else {
            Log.d(tag, "onJoin group failed:" + s);
            showErrorAndDismiss(i);
        }
    }


    /**
     * The remaining IM room callbacks are left empty; this screen uses only the join result.
     */
    @Override
    public void onNewMessage(int i, TIMMessage timMessage) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onElemReceived(TIMElem timElem, String s) {

    }

    @Override
    public void onCustomElemReceived(TIMElem timElem, String s) {

    }

    /**
     * Shows the same entering hint as the own-room branch of onClick; it is dismissed by
     * joinRoom's callbacks or by onResume.
     */
    public void showEnterProgress() {
        showProgress(getResources().getString(R.string.game_enter_hint), true);
    }

    /**
     * Kept in a field so the confirm listener can dismiss the dialog it belongs to.
     */
    private SweetAlertDialog errorDialog;

    /**
     * Closes the create-room progress first. The dialog can be closed only through its confirm
     * button, since back press and outside taps are disabled.
     */
    private void showErrorAndDismiss(int i) {
        dismissProgress();
        Log.e(tag, "showErrorAndDismiss: " + i);
        String errorNote = "IM初始化失败！错误码：" + i;
        errorDialog = new SweetAlertDialog(getHostActivityContext(), 0)
                .setTitleText(errorNote)
                .setConfirmText("确定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        errorDialog.dismiss();
                    }
                });
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();

    }

    /**
     * Stops the spin and nulls the animator, so the next tap builds a fresh one instead of
     * restarting an old one.
     */
    private Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshView != null && refreshAnimator != null) {
                refreshAnimator.cancel();
                refreshView.clearAnimation();
                refreshAnimator = null;
            }
        }
    };

    /**
     * Each turn takes 500 ms and repeats up to 10000 times, but the runnable posted for 2000 ms
     * stops it after about four turns.
     */
    private void startRefreshAnimation(View view) {
        if (refreshAnimator == null) {
            refreshAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).setDuration(500);
            refreshAnimator.setRepeatCount(10000);
            refreshAnimator.setInterpolator(new LinearInterpolator());
        } else if (refreshAnimator.isStarted()) {
            // A tap during a spin returns here without posting another stop, so the spin is not
            // extended.
            return;
        }

        refreshAnimator.start();

        if (handler != null || hideRefreshRunnable != null) {
            handler.postDelayed(hideRefreshRunnable, 2000);
        }
    }

    /**
     * Load-more pages only the public list, using commonPage as left by the last non-empty
     * response.
     */
    @Override
    public void onLoad(BaseFooterView baseFooterView) {
        //load more
        loadGameList();
    }

    /**
     * Resetting both counters to 1 makes both list loaders replace their adapter data instead of
     * appending.
     */
    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        //refresh
        followPage = 1;
        commonPage = 1;
        refreshData();
    }
}
