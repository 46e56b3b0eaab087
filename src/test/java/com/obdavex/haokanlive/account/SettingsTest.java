/*
 * Exercises the settings screen and the screens it opens, checking both what each shows and what
 * reaches the server. Before each test a fresh account is registered on the StandIn server and
 * signed in through Screens.signIn, so the app has a current user whose uid the tests compare
 * against screen text and server records. Every test opens SettingActivity through settings(),
 * which waits for the loaded setting info, then moves between screens with Screens.click and
 * Screens.next. Screens.next pops the started intent it checks, so each later call sees only the
 * next screen started.
 */
package com.obdavex.haokanlive.account;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AboutUsActivity;
import com.obdavex.haokanlive.activity.BrowserActivity;
import com.obdavex.haokanlive.activity.FeedBackActivity;
import com.obdavex.haokanlive.activity.LoginActivity;
import com.obdavex.haokanlive.activity.SettingActivity;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.view.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and what it opens: toggles, feedback, about, the browser, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Used both to register and to sign in; Screens.signIn looks the account up by this number, so
     * the two must match.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The profile signed in before each test; its uid is what screen texts and AccountRoutes
     * lookups are checked against.
     */
    private User user;

    @Before
    public void signIn() throws Exception {
        // Registration has to come first: Screens.signIn builds the User from the account's
        // profile on the server.
        standIn.server.register(PHONE, "secret123", "tester");
        user = Screens.signIn(standIn.server, PHONE);
    }

    /** The settings screen once it has shown the stand-in's setting info. */
    private static SettingActivity settings() throws Exception {
        // Started with a plain explicit intent, then polled until the expected text appears, so
        // the toggles show the values read from the server rather than the layout's defaults.
        final SettingActivity activity = Screens.start(SettingActivity.class,
                new Intent(HkApplication.getInstance(), SettingActivity.class));
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIn.texts(activity).contains("高");
            }
        });
        return activity;
    }

    /**
     * Throws ClassCastException if the id names a view that isn't a ToggleButton.
     */
    private static ToggleButton toggle(SettingActivity activity, int id) {
        return (ToggleButton) activity.findViewById(id);
    }

    @Test
    public void togglesAreSavedAndReadBack() throws Exception {
        final SettingActivity activity = settings();
        assertTrue(StandIn.texts(activity).contains(user.uid));
        assertTrue(toggle(activity, R.id.tg_setting_message).isToggleOn());
        assertFalse(toggle(activity, R.id.tg_show_mode).isToggleOn());

        toggle(activity, R.id.tg_setting_message).performClick();
        toggle(activity, R.id.tg_show_mode).performClick();
        // Only the message switch is awaited on the server; the show-mode change is checked
        // through the second screen below.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AccountRoutes.messageSwitchOn(standIn.server, user.uid);
            }
        });

        // A new activity instance, so the toggles it shows come from what was saved, not from the
        // first screen's views.
        SettingActivity again = settings();
        assertFalse(toggle(again, R.id.tg_setting_message).isToggleOn());
        assertTrue(toggle(again, R.id.tg_show_mode).isToggleOn());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        SettingActivity settings = settings();
        Screens.click(settings, R.id.rl_setting_feedback);
        FeedBackActivity activity = Screens.next(settings, FeedBackActivity.class);
        // Clicking save with the field still empty; the exact-list check below proves this try
        // sent nothing.
        Screens.click(activity, R.id.tv_feedback_header_save);
        Screens.type(activity, R.id.et_feedback, "the sound drops in live rooms");
        Screens.click(activity, R.id.tv_feedback_header_save);
        // Waits for any entry, then checks the whole list, so a stray empty entry would fail as a
        // second element.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AccountRoutes.feedbackOf(standIn.server, user.uid).isEmpty();
            }
        });
        // The empty first try sent nothing.
        assertEquals(Collections.singletonList("the sound drops in live rooms"),
                AccountRoutes.feedbackOf(standIn.server, user.uid));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTermsInTheBrowser() throws Exception {
        SettingActivity settings = settings();
        Screens.click(settings, R.id.rl_setting_about_us);
        AboutUsActivity about = Screens.next(settings, AboutUsActivity.class);
        assertTrue(StandIn.texts(about).contains("版本号：" + HkApplication.getInstance().getVersionName()));
        // Without this, the text check above would pass on the bare label if the version name were
        // empty.
        assertFalse(HkApplication.getInstance().getVersionName().isEmpty());

        Screens.click(about, R.id.rl_about_agreement);
        BrowserActivity browser = Screens.next(about, BrowserActivity.class);
        WebView web = (WebView) browser.findViewById(R.id.wv_browser);
        // The terms page is loaded from the app's bundled asset, not from the network.
        assertEquals("file:///android_asset/term.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(StandIn.texts(browser).contains("用户许可及服务协议"));
        assertFalse(browser.findViewById(R.id.head_share).isShown());

        // Clicked on the about screen again; the browser intent was already popped, so
        // Screens.next sees the feedback screen's intent.
        Screens.click(about, R.id.rl_about_contact);
        assertNotNull(Screens.next(about, FeedBackActivity.class));
    }

    @Test
    public void anInnerLinkOpensWithTheUserAndPlatform() throws Exception {
        Intent intent = new Intent(HkApplication.getInstance(), BrowserActivity.class)
                .putExtra("extra-args-title", "活动")
                .putExtra("extra-args-url", "http://127.0.0.1/event.html")
                .putExtra("is-inner-link", "1");
        BrowserActivity browser = Screens.start(BrowserActivity.class, intent);
        String url = shadowOf((WebView) browser.findViewById(R.id.wv_browser)).getLastLoadedUrl();
        // Checks the prefix, then splits the query after '?' on '&' so the pairs match in any
        // order, e.g. "?platform=2&uid=42" gives ["platform=2", "uid=42"].
        assertTrue(url, url.startsWith("http://127.0.0.1/event.html?"));
        assertTrue(url, Arrays.asList(url.substring(url.indexOf('?') + 1).split("&")).containsAll(
                Arrays.asList("uid=" + user.uid, "platform=2")));
        assertTrue(StandIn.texts(browser).contains("活动"));
    }

    @Test
    public void logOutReturnsToTheLoginFormAndANewStartShowsIt() throws Exception {
        SettingActivity settings = settings();
        Screens.click(settings, R.id.tv_setting_logout);
        Screens.confirmSweetAlert();
        // Confirming the dialog clears the current user at once and finishes the settings screen.
        assertNull(HkApplication.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());

        LoginActivity login = Screens.next(settings, LoginActivity.class);
        assertNull(login.getSupportFragmentManager().findFragmentByTag("SplashFragment"));
        assertTrue(login.findViewById(R.id.et_input_mobile).isShown());

        // A fresh start from the launcher with no user must stay on the login form.
        LoginActivity restarted = Screens.launch();
        assertTrue(restarted.findViewById(R.id.et_input_mobile).isShown());
        assertFalse(restarted.isFinishing());
    }

    @Test
    public void theAboutLogoOpensTheAboutPageAndItsBackReturns() throws Exception {
        SettingActivity settings = settings();
        Screens.click(settings, R.id.rl_setting_about_us);
        AboutUsActivity about = Screens.next(settings, AboutUsActivity.class);
        Screens.click(about, R.id.iv_about_logo);
        assertTrue(StandIn.texts(about).contains("关于"));
        // The back button belongs to the fragment shown in the content view, not to the activity's
        // own header.
        about.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(R.id.rl_head_back).performClick();
        // The fragment pop runs on the main looper, so it must idle before the texts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StandIn.texts(about).contains("关于"));
        assertTrue(StandIn.texts(about).contains("关于我们"));
        assertFalse(about.isFinishing());
    }
}
