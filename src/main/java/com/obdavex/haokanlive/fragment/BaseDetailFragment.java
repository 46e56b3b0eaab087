/*
 * A shared base for profile screens. It reads the target user from the "User_Detail" argument and
 * queries the IM SDK's blacklist once to set blocked, and subclasses react through
 * onBlackStateChanged. Blocking takes two steps: a server putBlack request for each id, then, on
 * state 0, an IM blacklist update, and only that update's success changes blocked. handleAction
 * routes an action code to chat or to one of two dialogs, and followUser and onBlackStateChanged
 * are empty hooks for subclasses.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.activity.ChatActivity;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.view.widget.ConfirmDialog;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.List;

import org.json.JSONObject;

public class BaseDetailFragment extends HkFragment {
    private final String TAG = BaseDetailFragment.class.getSimpleName();
    protected UserSimpleInfo targetUser;
    /**
     * Starts false. The blacklist lookup or a successful add sets it true, and a successful remove
     * sets it false.
     */
    protected boolean blocked = false;

    /**
     * Only one dialog is kept: showing a new one first dismisses a visible old one.
     */
    private ConfirmDialog dialog;
    private Request pendingRequest;
    private Request blockRequest;

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Requires arguments. A fragment created without a Bundle throws a NullPointerException
        // here, and targetUser must be set before loadBlackListState reads it.
        targetUser = getArguments().getParcelable("User_Detail");

        loadBlackListState();
    }

    public void toggleBlackList(final List<String> ids) {
        // Taken once, so each id's answer goes the same way, whichever answer comes first.
        final boolean unblock = blocked;
        for (int i = 0; i < ids.size(); i++) {
            // A failed id clears its own request, not the last one issued for another id.
            final Request[] request = new Request[1];
            // blockRequest ends up holding only the request for the last id, which is the one
            // onDestroy can cancel.
            blockRequest = request[0] = ApiClient.getInstance().putBlack(HkApplication.getInstance().getCurrentUserId(), ids.get(i), new ApiCallback<JSONObject>() {
                @Override
                public void onFailure(VolleyError error) {
                    request[0].cancel();
                    if (blockRequest == request[0]) {
                        blockRequest = null;
                    }

                    if (error != null) {
                        Log.e(TAG, String.valueOf(error.getMessage()));
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    int state = response.optInt("state");
                    // A non-zero state changes nothing and is not reported. On state 0, the whole
                    // ids list, not just this id, goes to the IM SDK.
                    if (state == 0) {
                        if (unblock) {
                            removeFromBlackList(ids);
                        } else {
                            addToBlackList(ids);
                        }
                    }
                }
            });
            ApiClient.addRequest(blockRequest);
        }
    }

    private void addToBlackList(List<String> ids) {
        TIMFriendshipManager.getInstance().addBlackList(ids, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                blocked = true;
                onBlackStateChanged();
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, s);
            }
        });
    }

    public void removeFromBlackList(List<String> ids) {
        TIMFriendshipManager.getInstance().delBlackList(ids, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                blocked = false;
                onBlackStateChanged();
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, s);
            }
        });
    }

    private void loadBlackListState() {
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, desc);
            }

            @Override
            public void onSuccess(List<String> ids) {
                // A uid found in the list marks the user as blocked and refreshes the UI. If it is
                // absent, blocked keeps its default and the hook is not called.
                if (ids.contains(targetUser.uid)) {
                    blocked = true;
                    onBlackStateChanged();
                }
            }
        });
    }

    /**
     * A code matching none of the cases, including null-free unknown strings, does nothing.
     */
    public void handleAction(String action) {
        switch (action) {
            // 直接进入私聊
            case "1":
                openChat();
                break;
            // 未关注，不能聊天
            case "2":
                showNotFollowingDialog();
                break;
            // 对方未关注你
            case "3":
                showNotFollowedDialog("info");
                break;
            default:
                break;
        }
    }

    public void showNotFollowingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new ConfirmDialog(getActivity());
        dialog.setTitle("");
        dialog.setContent("\u4f60\u8fd8\u6ca1\u6709\u5173\u6ce8TA\uff0c\u4e0d\u80fd\u79c1\u4fe1\u54e6\uff01");
        dialog.setDenyAction("", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                dialog.dismiss();
            }
        });
        dialog.setConfirmAction("", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                // followUser is the subclass's hook, so what confirming does depends on the
                // subclass; the base version does nothing.
                followUser();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showNotFollowedDialog(String pendingText) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new ConfirmDialog(getActivity());
        dialog.setTitle("");
        dialog.setContent("TA\u8fd8\u6ca1\u6709\u5173\u6ce8\u4f60\uff0c\u4e0d\u80fd\u79c1\u4fe1\u54e6\uff01");
        dialog.setDenyAction("", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
                dialog.dismiss();
            }
        });
        dialog.setConfirmAction("", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void followUser() {
    }

    /**
     * The chat screen gets the target's uid, avatar and nickname. The conversation type is passed
     * as the ordinal of TIMConversationType.C2C, so the receiver has to map that int back to the
     * enum.
     */
    public void openChat() {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("identify_extra", targetUser.uid);
        intent.putExtra("avatar_extra", targetUser.avatar);
        intent.putExtra("nickname_extra", targetUser.nickname);
        intent.putExtra("type_extra", TIMConversationType.C2C.ordinal());
        startActivity(intent);
    }

    public void onBlackStateChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        // Cancels the most recent block request only; requests issued earlier for other ids in the
        // same loop are not held.
        if (blockRequest != null) {
            blockRequest.cancel();
            blockRequest = null;
        }
    }
}
