/*
 * Runs the app's entry flow in one fragment container: a splash, then the guide on a first start
 * or the advertisement afterwards, then the mobile login form, and finally MainActivity, after
 * which this activity finishes. A VIEW intent that carries a "password" query parameter, when a
 * user is already signed in, goes straight to MainActivity and passes that value on. Separately,
 * forceUpdate posts a message that shows a blocking dialog. Its upgrade button asks the server for
 * version details, which can lead to an update prompt, a download on a worker thread, and an
 * install offer once the archive's signature matches the installed app. The worker thread reports
 * its result through mHandler messages that handleUiMessage switches on.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.fragment.AdvertisementFragment;
import com.obdavex.haokanlive.fragment.GuideFragment;
import com.obdavex.haokanlive.fragment.LoginMobileFragment;
import com.obdavex.haokanlive.fragment.SplashFragment;
import com.obdavex.haokanlive.model.AdInfo;
import com.obdavex.haokanlive.model.VersionInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.toast.ToastManager;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 功能：收集用户登录信息，例如：手机号 登录成功以后,跳转到主界面
 */
public class LoginActivity extends HkActivity implements LoginMobileFragment.LoginListener, SplashFragment.SplashCallback, GuideFragment.GuideListener, AdvertisementFragment.AdvertisementListener {

    /**
     * Set by the first back press and cleared two seconds later by a delayed runnable; while it is
     * true, the next back press finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * When false, every back press skips the exit tip and finishes at once.
     */
    private boolean exitEnabled = true;

    /**
     * Stays empty unless a VIEW link supplied a password; startMainActivity forwards it whether or
     * not it is empty.
     */
    private String joinPassword = "";

    /**
     * Cancelled and cleared in onDestroy if set.
     */
    private Request loginRequest;

    /**
     * Picks the first screen: a link with a non-empty password and a signed-in user goes straight
     * to MainActivity; otherwise the "extra-args-login" flag selects the login form, and its
     * absence starts the splash.
     */
    private void initialization() {

        Intent intent = getIntent();
        // The link is read only when there is both a launching intent and a current user, so a
        // visitor with no user always goes through the splash or the login form.
        if (intent != null && HkApplication.getInstance().getCurrentUser() != null) {
            if (getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.VIEW") && getIntent().getData() != null) {
                // For example, a link ending in ?password=abc sets joinPassword to "abc", which
                // MainActivity later receives.
                joinPassword = getIntent().getData().getQueryParameter("password");

                Logger.log("LoginActivity", "join password received");
                if (!StringUtils.isEmpty(joinPassword)) {
                    startMainActivity();
                    // Returning here keeps a fragment from being committed after MainActivity has
                    // started and this activity has finished.
                    return;
                }
            }
        }

        // A missing intent counts as false, which leads to the splash.
        boolean login_bad = intent != null ? intent.getBooleanExtra("extra-args-login", false) : false;
        if (login_bad) {
            //进入登陆界面
            LoginMobileFragment mobileFragment = LoginMobileFragment.newInstance();
            getSupportFragmentTransaction().replace(R.id.container, mobileFragment, LoginMobileFragment.class.getSimpleName()).commit();
        } else {
            //进入开机动画界面
            SplashFragment splashFragment = SplashFragment.newInstance();
            getSupportFragmentTransaction().replace(R.id.container, splashFragment, SplashFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, because Android requires features
        // to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // Runs after the layout is set, so R.id.container exists for the fragment transaction.
        initialization();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("LoginActivity", "onDestroy");

        // Cancelling pending Volley requests keeps their responses from being delivered to a
        // destroyed activity.
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }

        if (versionRequest != null) {
            versionRequest.cancel();
            versionRequest = null;
        }

    }

    //程序启动动画效果
    @Override
    public void onSplashFinished(SplashFragment splashFragment) {
        // The guide on the first start, else the advertisement; both go on to the login form.
        getSupportFragmentTransaction().replace(R.id.container, "1".equals(AppUtils.getString(this, "guide_shown")) ? new AdvertisementFragment() : new GuideFragment()).commitAllowingStateLoss();
    }

    /**
     * Reuses a login fragment already tagged "LoginMobileFragment" and replaces the container only
     * when that fragment isn't added, so repeated calls don't stack copies.
     * commitAllowingStateLoss lets this run from fragment callbacks that may arrive after state is
     * saved.
     */
    private void showLoginForm() {
        FragmentTransaction transaction = getSupportFragmentTransaction();
        LoginMobileFragment loginFragment = (LoginMobileFragment) findFragment("LoginMobileFragment");
        if (loginFragment == null) {
            loginFragment = LoginMobileFragment.newInstance();
        }

        // The pop animations take effect only when a back-stack entry is popped, and this
        // transaction is not added to the back stack.
        transaction.setCustomAnimations(
                R.anim.slide_in_right,  // enter
                R.anim.abc_fade_out,  // exit
                R.anim.abc_fade_in,   // popEnter
                R.anim.slide_out_right  // popExit
        );

        //替换了一些布局
        if (!loginFragment.isAdded()) {
            transaction.replace(R.id.container, loginFragment, "LoginMobileFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * With fragments on the back stack, the base class handles the press; with none, the
     * double-tap exit in onBackPressed runs and the press always counts as handled.
     */
    @Override
    public boolean onActivityBackPressed() {
        boolean handled = false;
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount != 0) {
            handled = super.onActivityBackPressed();
        } else {
            onBackPressed();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the tip
        // twice, because the delayed runnable has already disarmed exitPending by the second
        // press.
        if (!exitPending && exitEnabled) {
            exitPending = true;
            CustomToast.makeText(getActivityContext(), getString(R.string.exit_confirm_tips), 2000).show();
            // The 2000 ms window matches the toast's 2000 ms duration, so the chance to exit ends
            // when the tip goes away.
            mUiHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            // Toasts are cancelled so the exit tip doesn't stay on screen after the activity
            // finishes.
            ToastManager.getInstance().cancelAll();
            finish();
        }
    }

    /**
     * Codes for mHandler messages: forceUpdate sends MSG_FORCE_UPDATE, and the download thread
     * sends either MSG_NEW_APK or MSG_DOWNLOAD_FAILED.
     */
    private static final int MSG_FORCE_UPDATE = 0x01;
    private static final int MSG_NEW_APK = 0x03;
    private static final int MSG_DOWNLOAD_FAILED = 0x04;

    /**
     * Kept so that a repeated force-update message dismisses the old dialog before a new one is
     * shown.
     */
    private ConfirmDialog forceUpdateDialog;
    private Request versionRequest;
    /**
     * Set from the latest version response; the update prompt reads desc from it, and the download
     * thread reads link and version.
     */
    private VersionInfo latestVersion;
    /**
     * Assigned before the download thread starts; the thread posts a result only while it is
     * non-null, and both result cases dismiss it.
     */
    private SweetAlertDialog downloadDialog;
    private SweetAlertDialog installDialog;
    /**
     * Set when a version response arrives, before any download; the download writes to this path
     * and the install reads it back.
     */
    private String apkPath;

    /**
     * Only posts a message; the dialog is built later in handleUiMessage.
     */
    @Override
    protected void forceUpdate() {
        mHandler.sendEmptyMessage(MSG_FORCE_UPDATE);
    }

    /**
     * Builds the dialogs that belong to each message code; this is where results from the download
     * thread reach the dialogs.
     */
    @Override
    public boolean handleUiMessage(Message message, int what, boolean removed) {
        switch (what) {
            case MSG_FORCE_UPDATE:
                // A force-update dialog still on screen is dismissed first, so two of them never
                // overlap.
                if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
                    forceUpdateDialog.dismiss();
                }
                forceUpdateDialog = new ConfirmDialog(getActivityContext());
                forceUpdateDialog.setTitle("强制升级提示！");
                forceUpdateDialog.setContent("应用需要被升级才能继续使用！");
                // Declining finishes the activity, because the dialog says the app can't be used
                // without the upgrade.
                forceUpdateDialog.setDenyAction("退出", new ConfirmDialog.OnDenyClickListener() {
                    @Override
                    public void onDeny() {
                        forceUpdateDialog.dismiss();
                        finish();
                    }
                });
                // Confirming leaves this dialog open and asks the server for version details; any
                // update prompt comes from that response.
                forceUpdateDialog.setConfirmAction("升级", new ConfirmDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirm() {
                        requestVersionInfo();
                    }
                });
                forceUpdateDialog.show();
                break;
            case MSG_NEW_APK:
                // The download dialog is closed first, so the install prompt takes its place.
                downloadDialog.dismissWithAnimation();
                installDialog = new SweetAlertDialog(getActivityContext(), 0).setTitleText("已下载完成，请确认更新").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog kAlertDialog) {
                        // The install is attempted only on API level 19 or higher; on older levels
                        // the button does nothing.
                        if (Build.VERSION.SDK_INT >= 19) {
                            installApk(new File(apkPath));
                        }
                    }
                });
                // Neither back nor a touch outside closes the install prompt, so only its button
                // leaves it.
                installDialog.setCancelable(false);
                installDialog.setCanceledOnTouchOutside(false);
                installDialog.show();
                break;
            case MSG_DOWNLOAD_FAILED:
                // The download dialog closes, so the prompt that started the download can be
                // answered again.
                downloadDialog.dismissWithAnimation();
                CustomToast.makeText(getActivityContext(), "下载失败", 2000).show();
                break;
        }
        // Every case still falls through to the base handler.
        return super.handleUiMessage(message, what, removed);
    }

    /**
     * An archive that fails the signature check is deleted and never offered; otherwise the system
     * installer opens on the file URI in a new task.
     */
    public void installApk(File file) {
        if (!hasSameSignatureAsInstalled(file)) {
            file.delete();
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        // This MIME type routes the VIEW intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Reads the archive's package name and signatures without installing it. It returns false when
     * the archive can't be parsed, has no signatures, names another package, or is signed
     * differently from the installed app.
     */
    private boolean hasSameSignatureAsInstalled(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures one by one in order, so the same set of
            // signatures in a different order counts as a mismatch.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing entry for this app's own package is treated as a mismatch.
            return false;
        }
    }

    /**
     * Cancels any earlier check so only one response can set latestVersion, then sends the user id
     * and the version code as a string.
     */
    private void requestVersionInfo() {
        if (versionRequest != null) {
            versionRequest.cancel();
            versionRequest = null;
        }

        final HkApplication app = HkApplication.getInstance();
        ApiClient.getInstance().addRequest(versionRequest = ApiClient.getInstance().checkUpdate(app.getCurrentUserId(), app.getVersionCode() + "", new ApiCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // State 0 means success; any other state shows the mapped error and then calls
                // onError(null), which clears the request without calling dealWithVolleyError.
                int state = response.optInt("state");
                if (state == 0) {
                    latestVersion = (VersionInfo) AppUtils.fromJson(response.optString("data"), VersionInfo.class);
                    // If data, link or desc is missing, nothing is stored and no prompt appears.
                    if (latestVersion == null || latestVersion.link == null || latestVersion.desc == null) {
                        //没有数据
                    } else {
                        // The link and description are saved to preferences before the version is
                        // checked, so they are stored even when no prompt follows.
                        AppUtils.putString(getActivityContext(), "link", latestVersion.link);
                        AppUtils.putString(getActivityContext(), "desc", latestVersion.desc);
                        apkPath = getActivityContext().getExternalFilesDir(null).getAbsolutePath() + latestVersion.version + ".apk";
                        // The prompt appears only when the version is "0"; any other value stores
                        // link, desc and apkPath without showing anything.
                        if ("0".equals(latestVersion.version)) {
                            showUpdateDialog();
                        }
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getApplicationContext());
                    CustomToast.makeText(getActivityContext(), message, 2000).show();
                    onError((VolleyError) null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Clearing the field means the next requestVersionInfo has no finished request to
                // cancel.
                if (versionRequest != null) {
                    versionRequest.cancel();
                    versionRequest = null;
                }
                // A null error comes from the non-zero state branch above, which has already shown
                // its message.
                if (error != null) {
                    dealWithVolleyError(error);
                }
            }
        }));
    }

    /**
     * Shows latestVersion.desc in a dialog that back and outside touches can't close. On confirm
     * it shows the download dialog before starting the download, so downloadDialog is set before
     * the thread checks it.
     */
    private void showUpdateDialog() {
        SweetAlertDialog updateDialog = new SweetAlertDialog(this, 0);
        updateDialog.setTitle("发现新版本，请下载更新");
        updateDialog.setContentText(latestVersion.desc).setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog kAlertDialog) {
                kAlertDialog.dismissWithAnimation();
                showDownloadDialog();
                downloadApk();
            }
        });
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * Assigns downloadDialog, which the worker thread checks before it posts a result.
     */
    private void showDownloadDialog() {
        downloadDialog = new SweetAlertDialog(this, 5);
        downloadDialog.setTitleText("正在下载中...");
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    /**
     * Runs on a plain thread so the network call stays off the main thread. A failed download
     * (an exception or an answer other than 200) sends MSG_DOWNLOAD_FAILED instead of the install
     * dialog's message.
     */
    private void downloadApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    URL url = new URL(latestVersion.link);
                    Log.e("LoginActivity", latestVersion.link);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only a 200 answer leads to a download; any other code posts a failure
                    // without creating the file.
                    if (connection.getResponseCode() == 200) {
                        in = connection.getInputStream();
                        out = new FileOutputStream(apkPath);
                        // Each pass writes exactly the bytes read, so a short final read isn't
                        // padded out to 8192.
                        byte[] bytes = new byte[8192];
                        int read;
                        while ((read = in.read(bytes)) != -1) {
                            out.write(bytes, 0, read);
                        }
                        // The "finish" flag and the version are stored only after the whole stream
                        // has been written, and before the install message is sent.
                        AppUtils.putString(getActivityContext(), "finish", "1");
                        AppUtils.putString(getActivityContext(), "version", latestVersion.version);
                        if (downloadDialog != null) {
                            mHandler.sendEmptyMessage(MSG_NEW_APK);
                        }
                    } else if (downloadDialog != null) {
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (downloadDialog != null) {
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                    }
                } finally {
                    // Both streams are closed whatever the outcome; a failed close is printed and
                    // ignored, so the other stream still gets closed.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();
    }

    /** The splash found a signed-in user, so the login form is skipped: the advertisement opens MainActivity. */
    public void skipLogin() {
        getSupportFragmentTransaction().replace(R.id.container, new AdvertisementFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onGuideFinished(GuideFragment fragment) {
        // Storing "1" makes onSplashFinished show the advertisement instead of the guide on later
        // starts.
        AppUtils.putString(this, "guide_shown", "1");
        showLoginForm();
    }

    /** Nothing in the app fetches or keeps an advertisement, so the fragment skips on. */
    @Override
    public AdInfo getAdInfo() {
        return null;
    }

    /** The advertisement found nobody signed in. */
    @Override
    public void onAdFinished(AdvertisementFragment fragment) {
        showLoginForm();
    }

    /** LoginMobileFragment has stored the user who just logged in. */
    public void onLoginFinished() {
        startMainActivity();
    }

    /**
     * Always adds the password extra, as an empty string when no link gave one, then finishes so
     * that going back from MainActivity doesn't return to the login flow.
     */
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("JOIN_GAME_PASSWORD", joinPassword);
        startActivity(intent);
        finish();
    }
}
