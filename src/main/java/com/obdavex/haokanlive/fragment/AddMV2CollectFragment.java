/*
 * Lets the user pick recommended videos from a pull-to-refresh list and add them to the collection
 * named by the public targetId field. The list comes from recommendSheetVideo for the current
 * user. ContainerLayout switches between loading, content, empty and error states, and its content
 * click listener reloads the list. The add button sends the adapter's selected ids as a JSON array
 * string through addSheetVideo. On success, a dialog shows for 1.5 seconds and then the host
 * activity is finished. onDestroy cancels both requests and dismisses the dialog.
 */
package com.obdavex.haokanlive.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.MVSelectAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.RecommendMVInfo;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddMV2CollectFragment extends HkFragment implements View.OnClickListener,
        MVSelectAdapter.SelectionListener, BaseHeaderView.OnRefreshListener {
    /**
     * Current user captured when the view is created. Its uid is sent with each recommendation
     * request.
     */
    private User user;
    private ContainerLayout containerLayout;

    private BaseHeaderView headerView;

    /**
     * Page number sent to the server. reloadList resets it to 1, and only page 1 can show the
     * empty state.
     */
    private int page;

    private RelativeLayout backButton;

    private TextView titleView;

    private TextView addMusicButton;

    /**
     * Each field holds its in-flight call, so a repeated load or submit cancels the earlier one.
     * onDestroy cancels both.
     */
    private Request loadRequest, submitRequest;

    private MVSelectAdapter adapter;

    /**
     * Must be set by the caller. While it is null, the add button only shows a parameter-error
     * toast.
     */
    public String targetId = null;

    private PullableRecyclerView recyclerView;

    private AlertDialog successDialog;

    public static AddMV2CollectFragment newInstance() {
        return new AddMV2CollectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_mv2_collect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadUser must run before initViews, because initViews ends with reloadList, which reads
        // user.uid.
        loadUser();
        initViews();
        setTitle();
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        containerLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        addMusicButton = (TextView) findViewByIdCompat(R.id.tv_add_music);
        headerView = (BaseHeaderView) findViewByIdCompat(R.id.header);
        recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
        backButton.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);
        headerView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data. Rows arrive later from loadRecommendMVs through
        // setData.
        adapter = new MVSelectAdapter(getActivity(),null);
        adapter.setOnSelectionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View v) {
                reloadList();
            }
        });

        // The first load starts during view creation behind the loading state. onResumeState
        // reloads again, and loadRecommendMVs cancels any earlier request, so the later call
        // supplies the result.
        containerLayout.showLoading();
        reloadList();
    }

    private void loadUser() {
        user = HkApplication.getInstance().getCurrentUser();
    }

    private void setTitle() {
        titleView.setText("添加歌曲");
    }

    private void reloadList() {
        page = 1;
        loadRecommendMVs();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        reloadList();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getActivity().finish();
        } else if (v == addMusicButton) {
            // Checks run in order: a missing targetId is reported before an empty selection, and
            // the selection is submitted only when both are present.
            if(targetId == null){
                CustomToast.makeText(getContext(), "参数错误，请返回重试！", 2000)
                        .show();
            }else if(adapter.getSelectedSongs().size() == 0){
                CustomToast.makeText(getContext(), "请至少勾选一项", 2000)
                        .show();
            }else{
                submitSelection(adapter.getSelectedSongs(), targetId);
            }
        }
    }

    @Override
    public void onSelectionChanged(List<String> resIds) {
        Log.e("AddMV2CollectFragment", "allCheckClick: ");
    }

    @Override
    public void onChangeHintClick() {
        containerLayout.showLoading();
        reloadList();
    }

    /**
     * Requests the current page, cancelling any pending load first. On state 0, the response is
     * parsed into RecommendMVInfo. An empty first page shows the empty view; otherwise the list
     * goes to the adapter with a flag that is true only for page 1. Failures show the error view,
     * stop the refresh header and report any network error.
     */
    public void loadRecommendMVs() {
        if (loadRequest != null) {
            loadRequest.cancel();
        }

        loadRequest = ApiClient.getInstance().recommendSheetVideo(user.uid,
                page, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        containerLayout.showError();

                        headerView.stopRefresh();

                        if (loadRequest != null) {
                            loadRequest.cancel();
                            loadRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        final int state = json.optInt("state");
                        if (state == 0) {
                            containerLayout.showContent();

                            headerView.stopRefresh();
                            RecommendMVInfo info = new RecommendMVInfo(json);

                            containerLayout.showContent();

                            // Example: page 1 with zero items shows the empty view, while page 2
                            // with zero items still shows content and passes the empty list with
                            // false.
                            if (page == 1 && info.resRecommenMVs.size() == 0) {
                                containerLayout.showEmpty();
                            } else {
                                containerLayout.showContent();
                                // Clamps page to at least 1 before the first-page check, so a zero
                                // or negative page is treated as the first page.
                                if(page<1) page = 1;
                                if(page == 1){
                                    adapter.setData(info.resRecommenMVs, true);
                                }else {
                                    adapter.setData(info.resRecommenMVs, false);
                                }
                            }

                        } else {
                            String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), msg, 2000)
                                    .show();
                            // A non-zero state shows the server message as a toast, then reuses
                            // onError with null to show the error view and stop the refresh
                            // without a second network toast.
                            onError((VolleyError) null);
                        }
                    }
                });

        ApiClient.addRequest(loadRequest);
    }

    private void submitSelection(List<String> resIds, String targetId) {
        if (submitRequest != null) {
            submitRequest.cancel();
        }

        submitRequest = ApiClient.getInstance().addSheetVideo(
                HkApplication.getInstance().getCurrentUser().uid, targetId,
                toJsonArray(resIds), new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (submitRequest != null) {
                            submitRequest.cancel();
                            submitRequest = null;
                        }

                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        int state = json.optInt("state");
                        if (state == 0) {
                            showSuccessDialog();
                            // After a success, the dialog stays up for 1.5 seconds. It is then
                            // dismissed and the host activity finished, both on the UI helper.
                            uiHelper.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    successDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1500);
                        } else {
                            String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                            CustomToast.makeText(getHostActivityContext(), msg, 2000)
                                    .show();
                            onError((VolleyError) null);
                        }
                    }
                });

        ApiClient.addRequest(submitRequest);
    }

    /**
     * Builds the JSON array text by quoting each id and relying on List.toString. Example: ids a
     * and b give ["a", "b"], and a null or empty list gives [].
     */
    private String toJsonArray(List<String> resIds) {
        String ret = "[]";
        List<String> strings = null;

        if (resIds != null && resIds.size() != 0) {
            strings = new ArrayList<String>();

            int size = resIds.size();

            for (int i = 0; i < size; i++) {
                strings.add("\"" + resIds.get(i) + "\"");
            }
            ret = strings.toString();
        }
        return ret;
    }

    /**
     * Builds a full-width, centred dialog with a transparent background from
     * layout_succesful_dialog. It is kept in successDialog so the delayed task and onDestroy can
     * dismiss it.
     */
    private void showSuccessDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.layout_succesful_dialog, null);
        successDialog =  new AlertDialog.Builder(getActivity()).create();

        // show() comes before setContentView so the custom layout replaces the content the dialog
        // installs when it is first shown. If the window is null, the dialog keeps its default
        // look.
        successDialog.show();
        Window window = successDialog.getWindow();
        if(window != null){
            window.setContentView(rootView);
            WindowManager.LayoutParams params = window.getAttributes();;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = AppUtils.dpToPx(getContext(), -1.0F);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(params);
        }

    }

    /**
     * Pulling the header reloads the list from page 1.
     */
    @Override
    public void onRefresh(BaseHeaderView headerView) {
        reloadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (submitRequest != null) {
            submitRequest.cancel();
            submitRequest = null;
        }

        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }

        // Dismissing a still-visible dialog here keeps it from outliving the fragment when the
        // delayed finish has not run yet.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
    }
}
