/*
 * A base fragment that creates a FragmentHandlerHelper in onCreate and exposes its handler. It
 * sends the back key pressed on the fragment's view first to handleBackPressed and then to the
 * host activity, and maps onResume and onPause to the hooks onResumeState and onPauseCleanup.
 * onResumeState marks the helper active; onDestroy marks it inactive and drops both references.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.activity.BaseActivity;
import com.obdavex.haokanlive.common.FragmentHandlerHelper;

public class BaseFragment extends Fragment implements FragmentHandlerHelper.UiMessageCallback {
    protected Handler uiHandler;
    protected FragmentHandlerHelper uiHelper;

    /**
     * Returns null before the view is created or after it is gone. The generic result is
     * unchecked, so a view of the wrong type throws ClassCastException at the caller's assignment.
     */
    protected <T extends View> T findViewByIdCompat(@IdRes int viewId) {
        View view = getView();
        if (view != null) {
            return view.findViewById(viewId);
        } else {
            return null;
        }
    }

    protected boolean isKeyListenerEnabled() {
        return true;
    }

    /**
     * 取得fragment依附的activity的context
     */
    public Context getHostActivityContext() {
        return getActivity();
    }

    /**
     * 取得 Activity
     */
    public BaseActivity getBaseActivity() {

        // The host must be a BaseActivity, or this cast throws; handleActivityBack depends on it.
        return (BaseActivity) getActivity();
    }

    public FragmentManager getActivityFragmentManager() {
        return getActivity() != null ? getActivity().getSupportFragmentManager() : null;
    }

    public Context getAppContext() {
        return HkApplication.getInstance().getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new FragmentHandlerHelper(this);
        uiHandler = uiHelper.getHandler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 不要监听的Fragment，复写isKeyListenerEnabled()不返回true
        if (view != null && isKeyListenerEnabled()) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is acted on. The fragment gets the first chance, then the
                    // activity's onActivityBackPressed, and returning true consumes the key.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && (handleBackPressed() || handleActivityBack())) {
                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Subclasses overriding this must call super, or the helper stays inactive.
     */
    public void onResumeState() {
        uiHelper.setActive(true);
    }

    /**
     * backkeydown 是否被处理
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * 当fragment 的backkey不被处理，交给activity处理
     */
    public boolean handleActivityBack() {
        return getBaseActivity().onActivityBackPressed();
    }


    @Override
    public void onPause() {
        super.onPause();

        onPauseCleanup();
    }

    public void onPauseCleanup() {
    }


    @Override
    public void onResume() {
        super.onResume();

        onResumeState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (uiHelper != null) {
            uiHelper.setActive(false);
        }
        // Both references are cleared so the handler is not used after destroy.
        uiHelper = null;
        uiHandler = null;
    }

    @Override
    public boolean handleUiMessage(Message message, int requestCode, boolean fromRemote) {
        return false;
    }
}
