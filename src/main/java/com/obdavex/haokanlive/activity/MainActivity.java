package com.obdavex.haokanlive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.MainAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.fragment.ArtistFragment;
import com.obdavex.haokanlive.fragment.CustomGameFragment;
import com.obdavex.haokanlive.fragment.FollowVideoFragment;
import com.obdavex.haokanlive.fragment.HomeFragment;
import com.obdavex.haokanlive.fragment.HotAllDayGameFragment;
import com.obdavex.haokanlive.fragment.HotVideoFragment;
import com.obdavex.haokanlive.fragment.MVFragment;
import com.obdavex.haokanlive.fragment.MusicFragment;
import com.obdavex.haokanlive.fragment.MyProfileFragment;
import com.obdavex.haokanlive.fragment.NearbyFragment;
import com.obdavex.haokanlive.fragment.RecomVideoFragment;
import com.obdavex.haokanlive.fragment.StarFragment;
import com.obdavex.haokanlive.model.ContinueLoginInfo;
import com.obdavex.haokanlive.model.PreCreateInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.MountResourceUtil;
import com.obdavex.haokanlive.view.widget.ContinueLoginDialog;
import com.obdavex.haokanlive.view.widget.PrizeDialog;

import org.json.JSONObject;

/**
 * The main screen: the home, game, mount and profile tabs (MainAdapter) over a bottom tab bar.
 * Opened after login with JOIN_GAME_PASSWORD, by an advertisement with AdUrl and inner, and by a
 * clicked push with xg_message.
 */
public class MainActivity extends HkActivity implements RadioGroup.OnCheckedChangeListener,
        HomeFragment.HomeCallback, FollowVideoFragment.FollowVideoListener, HotVideoFragment.HotVideoHost, HotAllDayGameFragment.AllDayGameHost,
        MVFragment.HostCallback, MyProfileFragment.ProfileCallbacks, MusicFragment.MusicFragmentListener,
        StarFragment.StarCallback, RecomVideoFragment.RecomVideoCallback, ArtistFragment.ArtistHost,
        NearbyFragment.LocationProvider {

    /** Told when the live broadcast that the user is in has ended. */
    public interface BcGroupListener {
        void onLiveEnded();
    }

    /**
     * Static: it outlives the activity that set it and is held until clearBcGroupListener.
     */
    private static BcGroupListener bcGroupListener;

    private static final int[] TAB_IDS = {R.id.rb_tab_home, R.id.rb_tab_game, R.id.rb_tab_mount, R.id.rb_tab_profile};

    private ViewPager pager;
    private MainAdapter adapter;
    private RadioGroup tabs;

    public static void setBcGroupListener(BcGroupListener listener) {
        bcGroupListener = listener;
    }

    public static void clearBcGroupListener() {
        bcGroupListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findView(R.id.vp_main);
        tabs = findView(R.id.rg_main_tabs);
        adapter = new MainAdapter(getSupportFragmentManager());
        // Keeps every tab page alive, so switching tabs never rebuilds a page.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);
        // The listener is set before the first check, so checking the home tab also moves the
        // pager to page 0.
        tabs.setOnCheckedChangeListener(this);
        tabs.check(TAB_IDS[0]);
        // The go-live entry pre-creates the room and opens the preparing screen with it.
        findView(R.id.tv_main_go_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLive();
            }
        });
        // Runs after the pager, adapter and tabs exist, because handleExtras uses all three.
        handleExtras(getIntent());
        loadDailyLogin();
        loadMountResources();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest extras.
        setIntent(intent);
        handleExtras(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // TAB_IDS order must match MainAdapter's page order; an id not in TAB_IDS leaves the page
        // as it is.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                // False: jumps straight to the page without a scroll animation.
                pager.setCurrentItem(i, false);
            }
        }
    }

    /**
     * Pre-creates a live room for the user at the server and opens the preparing screen with it as
     * "pre_info"; a refusal shows the server's message.
     */
    private void goLive() {
        ApiClient.addRequest(ApiClient.getInstance().preCreateLive(HkApplication.getInstance().getCurrentUserId(),
                "0", "0", new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                // State 0 is success; any other state becomes the message ErrorMessages maps it
                // to.
                if (state == 0) {
                    startActivity(new Intent(MainActivity.this, PrepareLiveActivity.class)
                            .putExtra("pre_info", new PreCreateInfo(response.optJSONObject("data"))));
                } else {
                    CustomToast.makeText(MainActivity.this, ErrorMessages.getErrorMessage(state, MainActivity.this), 2000).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                dealWithVolleyError(error);
            }
        }));
    }

    /** The last place Android knows, for the nearby page; null without one or without the permission. */
    @Override
    public Location getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Null when the network provider has no fix yet. Only the coarse permission is checked,
        // and only the network provider is asked.
        return ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** The day's first login shows the login calendar; collecting shows the day's prize. */
    private void loadDailyLogin() {
        ApiClient.addRequest(ApiClient.getInstance().dailyLogin(HkApplication.getInstance().getCurrentUserId(),
                new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                final ContinueLoginInfo info = new ContinueLoginInfo(response.optJSONObject("data"));
                // The calendar shows only when state is 0 and is_first_login is "1"; any other
                // answer shows nothing.
                if (response.optInt("state") == 0 && "1".equals(info.is_first_login)) {
                    ContinueLoginDialog calendar = new ContinueLoginDialog(MainActivity.this);
                    calendar.setLoginInfo(info);
                    calendar.setListener(new ContinueLoginDialog.OnPrizeListener() {
                        @Override
                        public void onPrize(String prize) {
                            PrizeDialog prizeDialog = new PrizeDialog(MainActivity.this);
                            prizeDialog.setPrize(prize);
                            prizeDialog.show();
                        }
                    });
                    calendar.show();
                }
            }
        }));
    }

    /** The mounts' entrance animations: the list is cached and its images downloaded for the rooms to play. */
    private void loadMountResources() {
        // Version "0" is sent when nothing is cached or the cache is not JSON.
        String version = "0";
        try {
            version = new JSONObject(MountResourceUtil.readMountJson()).optString("version", "0");
        } catch (org.json.JSONException e) {
            // Nothing cached yet.
        }
        ApiClient.addRequest(ApiClient.getInstance().carType(HkApplication.getInstance().getCurrentUserId(), version,
                new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                MountResourceUtil.cacheMountResources(response, true);
            }
        }));
    }

    private void handleExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // A game password from a shared link opens the game tab and joins that room.
        final String password = intent.getStringExtra("JOIN_GAME_PASSWORD");
        // The three extras are handled independently; an intent carrying several does each of
        // them.
        if (!TextUtils.isEmpty(password)) {
            // Switches to the game tab (page 1) before the room is joined.
            tabs.check(TAB_IDS[1]);
            // Posted so the join runs after this call returns and the tab switch has been handled.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((CustomGameFragment) adapter.getItem(1)).joinRoom(password);
                }
            });
        }
        // An advertisement's link opens in the browser; "inner" tells an in-app page.
        String adUrl = intent.getStringExtra("AdUrl");
        if (!TextUtils.isEmpty(adUrl)) {
            Intent browser = new Intent(this, BrowserActivity.class);
            browser.putExtra("extra-args-url", adUrl);
            // May be null when the intent carries no "inner".
            browser.putExtra("is-inner-link", intent.getStringExtra("inner"));
            startActivity(browser);
        }
        // A clicked push notification opens the push messages.
        if (intent.getStringExtra("xg_message") != null) {
            startActivity(new Intent(this, MessageActivity.class));
        }
    }
}
