/*
 * Base activity that gives subclasses shortcuts for views, fragments, shared preferences and
 * fragment transactions, and owns a FragmentHandlerHelper whose Handler is exposed as mHandler.
 * onCreate builds the helper and caches its handler, onResume marks it active, and onDestroy
 * clears pending handler messages and deactivates the helper. Subclasses must call through to
 * these lifecycle methods before relying on mHandler or mUiHandler.
 */
package com.obdavex.haokanlive.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.common.FragmentHandlerHelper;
import com.obdavex.haokanlive.fragment.BaseFragment;

public class BaseActivity extends AppCompatActivity implements FragmentHandlerHelper.UiMessageCallback {

    /**
     * Created in onCreate and set to null in onDestroy, so it is only usable between those two
     * calls.
     */
    protected FragmentHandlerHelper mUiHandler;
    protected Handler mHandler;

    public Context getActivityContext() {
        return this;
    }

    public SharedPreferences getPreferences() {
        return HkApplication.getInstance().getPreferences();
    }

    public FragmentTransaction getSupportFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * The cast is unchecked: the caller's expected type is not verified here, so a mismatch only
     * shows up as a ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected <T extends BaseFragment> T findFragment(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Declines every message by returning false; subclasses override this to handle UI messages.
     */
    @Override
    public boolean handleUiMessage(Message msg, int what, boolean obj) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
        }
        mUiHandler = new FragmentHandlerHelper(this);
        mHandler = mUiHandler.getHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiHandler.setActive(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending callback and message, so nothing posted through
            // this handler runs after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mUiHandler != null) {
            mUiHandler.setActive(false);
            mUiHandler = null;
        }
    }

    /**
     * Returns true whether or not the default back handling succeeds; an IllegalStateException it
     * throws is printed and swallowed. BrowserActivity overrides this to step through web history
     * first.
     */
    public boolean onActivityBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return true;
    }

}
