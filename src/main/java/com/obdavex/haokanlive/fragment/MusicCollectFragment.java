/*
 * Shows the current user's song sheets in a pull-to-refresh list and lets the user create, rename,
 * delete, share and pick them. Every server call goes through ApiClient with an ApiCallback. Each
 * kind of call (list, create, rename, delete) keeps its pending Request in its own field, so a new
 * call of that kind cancels the previous one and the lifecycle hooks can cancel whatever is still
 * pending. A successful create, rename or delete ends in refresh(), which reloads page 1 so the
 * list matches the server. Row taps arrive through the adapter's listener methods and either open
 * dialogs or forward the chosen sheet to the SheetSelectListener.
 */
package com.obdavex.haokanlive.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.MusicCollectAdapter2;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.MusicCollect;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.obdavex.haokanlive.view.widget.EditContentDialog;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import org.json.JSONObject;

public class MusicCollectFragment extends HkFragment implements View.OnClickListener, MusicCollectAdapter2.OnMusicCollectListener, BaseHeaderView.OnRefreshListener {

    private RelativeLayout backButton;

    private TextView titleView;
    private TextView rightText;
    private RelativeLayout rightLayout;

    private ContainerLayout containerLayout;
    private BaseHeaderView headerView;
    private PullableRecyclerView recyclerView;

    /**
     * Starts with no data; rows arrive only through updateCollects after a successful list load.
     */
    private MusicCollectAdapter2 adapter;

    /**
     * Read once in onViewCreated; every request uses its uid, so it must be set before any call is
     * made.
     */
    private User user;
    /**
     * Page to request next from sheetList; refresh() and pull-to-refresh reset it to 1, and a load
     * that fills the list advances it by one.
     */
    private int page;

    /**
     * One pending request per kind. A new call of the same kind cancels the old one, and the error
     * paths and lifecycle hooks cancel and clear these fields.
     */
    private Request listRequest;
    private Request createRequest;
    private Request renameRequest;
    private Request deleteRequest;
    /**
     * Receives the sheet picked in onItemClick; stays null until setCallback runs.
     */
    private SheetSelectListener callback;

    public static MusicCollectFragment newInstance() {
        MusicCollectFragment fragment = new MusicCollectFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_music_collet, container, false);
    }

    /**
     * Order matters: initViews must find the views before initTitle writes to them, and the user
     * is loaded here so later requests can read user.uid.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initTitle();
        loadUser();
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        rightText = (TextView) findViewByIdCompat(R.id.tv_head_right);

        rightLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_right);

        containerLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);

        backButton.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        headerView.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MusicCollectAdapter2(getActivity(), null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tapping the container's content reloads the list from page 1.
        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View v) {
                refresh();
            }
        });
        // The loading view stays until the first list response or error replaces it.
        containerLayout.showLoading();
    }

    private void loadUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    private void initTitle() {
        titleView.setText("我的歌单");
        rightText.setText("新建");
        // The create button stays disabled until a list load succeeds, which makes it clickable
        // again.
        rightLayout.setClickable(false);
    }


    private void refresh() {
        page = 1;
        loadList();
    }

    /**
     * Cancels any list call still pending, then requests the current page and keeps the new
     * Request in listRequest.
     */
    private void loadList() {
        if (listRequest != null) {
            listRequest.cancel();
        }
        ApiClient.addRequest(listRequest = ApiClient.getInstance().sheetList(user.uid, page, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Both network failures and non-zero states (through onError(null)) end here. The
                // container shows its error view, the pull header stops, and listRequest is
                // dropped. Only a real VolleyError gets the network message.
                containerLayout.showError();
                headerView.stopRefresh();
                if (listRequest != null) {
                    listRequest.cancel();
                    listRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A state of 0 means success. Any other value is turned into a message by
                // ErrorMessages, shown in a toast, and then handled like an error.
                int result = response.optInt("state");
                if (result == 0) {
                    rightLayout.setClickable(true);
                    containerLayout.showContent();
                    headerView.stopRefresh();
                    MusicCollect list = new MusicCollect(response);
                    // Only an empty first page shows the empty view. Example: page 1 with no rows
                    // shows empty; page 1 with three rows goes to updateCollects with true and
                    // page becomes 2; later pages go in with false.
                    if (page == 1 && (list.resMusicCollectList == null || list.resMusicCollectList.size() == 0)) {
                        containerLayout.showEmpty();
                    } else {
                        containerLayout.showContent();
                        if (page < 1) {
                            page = 1;
                        }
                        if (page == 1) {
                            adapter.updateCollects(list.resMusicCollectList, true);
                        } else {
                            adapter.updateCollects(list.resMusicCollectList, false);
                        }
                        page++;
                    }
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(result, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    onError(null);
                }
            }
        }));
    }

    /**
     * Creates a sheet with the given name. On success it shows the success dialog, closes it 1500
     * ms later and reloads the list at once.
     */
    private void createSheet(String name) {
        if (createRequest != null) {
            createRequest.cancel();
        }
        ApiClient.addRequest(createRequest = ApiClient.getInstance().createSheet(user.uid, name, null, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (createRequest != null) {
                    createRequest.cancel();
                    createRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int result = response.optInt("state");
                if (result == 0) {
                    showSuccessDialog();
                    // uiHelper comes from the superclass; the dismissal is scheduled here, while
                    // refresh() below starts immediately.
                    uiHelper.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            successDialog.dismiss();
                        }
                    }, 1500L);
                    refresh();
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(result, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    // onError(null) clears createRequest without a network toast, because the
                    // server's message was already shown.
                    onError(null);
                }
            }
        }));
    }

    /**
     * Renames sheetId to newName, then shows a success toast and reloads the list; failures follow
     * the same path as createSheet.
     */
    private void renameSheet(String sheetId, String newName) {
        if (renameRequest != null) {
            renameRequest.cancel();
        }
        ApiClient.addRequest(renameRequest = ApiClient.getInstance().editSheet(user.uid, sheetId, newName, null, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (renameRequest != null) {
                    renameRequest.cancel();
                    renameRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int result = response.optInt("state");
                if (result == 0) {
                    CustomToast.makeText(getContext(), "重命名成功！", 2000).show();
                    refresh();
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(result, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    onError(null);
                }
            }
        }));
    }

    /**
     * Deletes sheetId and reloads the list; this path shows no success message.
     */
    private void deleteSheet(String sheetId) {
        if (deleteRequest != null) {
            deleteRequest.cancel();
        }
        ApiClient.addRequest(deleteRequest = ApiClient.getInstance().deleteSheet(user.uid, sheetId, new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                if (deleteRequest != null) {
                    deleteRequest.cancel();
                    deleteRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                int result = response.optInt("state");
                if (result == 0) {
                    refresh();
                } else {
                    String errorMessage = ErrorMessages.getErrorMessage(result, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMessage, 2000).show();
                    onError(null);
                }
            }
        }));
    }

    /**
     * Shared by create and rename. createMode picks the title and which call runs on confirm, and
     * sheetId is only read in rename mode (onClick passes null for create).
     */
    private void showEditDialog(final boolean createMode, final String sheetId) {
        final EditContentDialog dialog = new EditContentDialog(getContext());
        if (createMode) {
            dialog.setTitle("歌单名称");
        } else {
            dialog.setTitle("重命名");
        }

        dialog.setHint("请输入歌单名称");
        dialog.setDenyAction("取消", new EditContentDialog.OnEditCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setConfirmAction("确定", new EditContentDialog.OnEditConfirmListener() {
            @Override
            public void onConfirm(String value) {
                // A null or empty name is rejected with a toast, and the dialog stays open so the
                // user can try again.
                if (value == null || value.length() == 0) {
                    CustomToast.makeText(getContext(), "请输入歌单名称！", 2000).show();
                } else {
                    dialog.dismiss();
                    if (createMode) {
                        createSheet(value);
                    } else {
                        renameSheet(sheetId, value);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Reuses EditContentDialog as a yes/no prompt. The hint holds the question with the sheet
     * name, and confirm ignores the typed value and deletes by sheet_id.
     */
    private void showDeleteDialog(final MusicCollect.ResMusicCollect collect) {
        final EditContentDialog dialog = new EditContentDialog(getContext());
        dialog.setTitle("删除歌单");
        dialog.setHint("确定将\"" + collect.sheet_name + "\"" + "歌单从列表中删除？");
        dialog.setDenyAction("取消", new EditContentDialog.OnEditCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setConfirmAction("确定", new EditContentDialog.OnEditConfirmListener() {
            @Override
            public void onConfirm(String value) {
                dialog.dismiss();
                deleteSheet(collect.sheet_id);
            }
        });
        dialog.show();
        dialog.hideContainer();
    }

    @Override
    public void onClick(View v) {
        // Back closes the whole host activity; the right header button opens the name dialog in
        // create mode.
        if (v == backButton) {
            getActivity().finish();
        } else if (v == rightLayout) {
            showEditDialog(true, null);
        }
    }

    /**
     * Pull-to-refresh does the same as refresh(): it starts again from page 1.
     */
    @Override
    public void onRefresh(BaseHeaderView view) {
        page = 1;
        loadList();
    }

    @Override
    protected boolean isKeyListenerEnabled() {
        return false;
    }

    /**
     * Only the list call is cancelled on pause. Create, rename and delete calls already sent keep
     * running until onDestroyView.
     */
    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;

        }
    }

    /**
     * The list is otherwise loaded only by a pull or a container tap, so each resume reloads page
     * 1.
     */
    @Override
    public void onResumeState() {
        super.onResumeState();
        refresh();
    }

    /**
     * Cancels all four kinds of call so that no Volley callback reaches views that no longer
     * exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (createRequest != null) {
            createRequest.cancel();
            createRequest = null;
        }

        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }

        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }

        if (renameRequest != null) {
            renameRequest.cancel();
            renameRequest = null;
        }
    }

    @Override
    public void onItemClick(MusicCollect.ResMusicCollect collect) {
        // Forwards the sheet's id and name. There is no null check on callback, so setCallback
        // must run before rows can be tapped.
        callback.onSheetSelected(collect.sheet_id, collect.sheet_name);
    }

    @Override
    public void onShareClick(MusicCollect.ResMusicCollect collect) {
        showShareDialog(collect);
    }

    @Override
    public void onDeleteClick(MusicCollect.ResMusicCollect collect) {
        showDeleteDialog(collect);
    }

    @Override
    public void onEditClick(MusicCollect.ResMusicCollect collect) {
        showEditDialog(false, collect.sheet_id);
    }

    public void setCallback(SheetSelectListener callback) {
        this.callback = callback;
    }

    public interface SheetSelectListener {
        void onSheetSelected(String sheetId, String sheetTitle);
    }

    /**
     * Both dialogs are recreated on every show. These fields let the share listener and the
     * delayed task dismiss the most recent one.
     */
    private AlertDialog shareDialog;
    private AlertDialog successDialog;

    /**
     * One listener serves every button in the share dialog. The clicked view's id picks the
     * platform name, and its tag carries the sheet set in showShareDialog.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String plantFormName = "";
            MusicCollect.ResMusicCollect collect = (MusicCollect.ResMusicCollect) v.getTag();
            switch (v.getId()) {
                case R.id.ll_share_weibo://分享给微博好友
                    plantFormName = SinaWeibo.NAME;
                    break;
                case R.id.ll_share_qq://分享给qq好友
                    plantFormName = QQ.NAME;
                    break;
                case R.id.ll_share_space://分享给qq空间
                    plantFormName = QZone.NAME;
                    break;
                case R.id.ll_share_weichat://分享给微信好友
                    plantFormName = Wechat.NAME;
                    break;
                case R.id.ll_share_friendcircle://分享给微信朋友圈
                    plantFormName = WechatMoments.NAME;
                    break;
                // Cancel has no tag and returns before any share work.
                case R.id.tv_cancel:
                    shareDialog.dismiss();
                    return;
            }
            // Sharing runs only when the clicked view carries a sheet. It calls shareSheet and
            // then share, passing a ValidShareMessage built from the current user id, the sheet
            // owner's uid, the sheet id and the platform name.
            if (collect != null) {
                CustomToast.makeText(getContext(), "正在分享，请稍等...", 2000).show();
                shareDialog.dismiss();
                AppUtils.shareSheet(user.uid, collect.sheet_id, plantFormName, ApiClient.coverUrl(collect.sheet_cover), collect.share_url, getResources().getString(R.string.share_content), collect.share_title);

                //回传给服务器的分享消息
                ValidShareMessage validShareMessage = new ValidShareMessage(HkApplication.getInstance().getCurrentUserId(), user.uid, collect.sheet_id, plantFormName);
                AppUtils.share(collect.share_title, ApiClient.coverUrl(collect.sheet_cover), collect.share_url, plantFormName, "", validShareMessage);
            }
        }
    };

    /**
     * Builds the share dialog. The dialog is shown first, and its window content is then replaced
     * with the inflated share layout, placed at the bottom on a white background.
     */
    private void showShareDialog(MusicCollect.ResMusicCollect collect) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_common_share, null);
        shareDialog = new AlertDialog.Builder(getActivity()).create();
        shareDialog.show();
        Window dialogWindow = shareDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setContentView(contentView);

            // A width of -1 equals MATCH_PARENT, so the dialog spans the full screen width.
            WindowManager.LayoutParams l = dialogWindow.getAttributes();
            l.width = -1;
            l.height = AppUtils.dpToPx(getContext(), -1.0F);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setBackgroundDrawableResource(android.R.color.white);
            dialogWindow.setAttributes(l);
        }
        //初始化视图
        View tvCancel = contentView.findViewById(R.id.tv_cancel);//取消分享
        View llWeibo = contentView.findViewById(R.id.ll_share_weibo);//分享给微博好友
        View llQq = contentView.findViewById(R.id.ll_share_qq);//分享给qq好友
        View llQzone = contentView.findViewById(R.id.ll_share_space);//分享给qq空间
        View llWeiChat = contentView.findViewById(R.id.ll_share_weichat);//分享给微信好友
        View llFriendCircle = contentView.findViewById(R.id.ll_share_friendcircle);//分享给微信朋友圈

        // Each platform row carries the sheet as its tag so the shared listener knows what to
        // share; the cancel view gets no tag.
        llWeibo.setTag(collect);
        llQq.setTag(collect);
        llQzone.setTag(collect);
        llWeiChat.setTag(collect);
        llFriendCircle.setTag(collect);

        tvCancel.setOnClickListener(shareClickListener);
        llWeibo.setOnClickListener(shareClickListener);
        llQq.setOnClickListener(shareClickListener);
        llQzone.setOnClickListener(shareClickListener);
        llWeiChat.setOnClickListener(shareClickListener);
        llFriendCircle.setOnClickListener(shareClickListener);

    }

    /**
     * Uses the same window setup as the share dialog, but centered on a transparent background.
     * createSheet dismisses it after 1500 ms.
     */
    private void showSuccessDialog() {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_succesful_dialog, null);
        successDialog = new AlertDialog.Builder(getActivity()).create();
        successDialog.show();
        Window dialogWindow = successDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setContentView(contentView);
            WindowManager.LayoutParams l = dialogWindow.getAttributes();
            l.width = -1;
            l.height = AppUtils.dpToPx(getContext(), -1.0F);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setAttributes(l);
        }
    }

}
