/*
 * Shows a web page in a WebView with a header title, progress bar and share sheet. onCreate reads
 * the title, URL, load mode and inner-link flag from the intent, then rewrites the URL by kind:
 * local file, member page, or any other URL, which gets uid and platform parameters when it is an
 * inner link. After configuring the WebView it either POSTs an encrypted uid or loads the URL. The
 * share callbacks reuse the final url, adding a channel parameter for inner links, and back steps
 * through WebView history before leaving.
 */
package com.obdavex.haokanlive.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.RequestEncryptor;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.ValidShareMessage;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.bottomsheet.BottomSheetLayout;
import com.obdavex.haokanlive.view.room.RoomShareSheetView;
import com.obdavex.haokanlive.view.widget.HkWebView;

import java.util.HashMap;

public class BrowserActivity extends HkActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private BottomSheetLayout bottomSheet;

    private TextView titleView;
    private TextView shareButton;
    private RelativeLayout backLayout;

    private RoomShareSheetView shareSheet;

    private String title;
    /**
     * Rewritten during onCreate; the final value is what sharing and hideTitleIfVip read.
     */
    private String url;
    /**
     * Only the value "1" turns on the uid/platform parameters and the share channel suffix.
     */
    private String innerLink;
    private User user;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        user = HkApplication.getInstance().getCurrentUser();

        bottomSheet = findView(R.id.bsl_browser);
        webView = findView(R.id.wv_browser);
        titleView = findView(R.id.header_title);
        shareButton = findView(R.id.head_share);
        backLayout = findView(R.id.rl_head_back);
        shareButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        progressBar = findView(R.id.pb_loading);

        title = "";
        url = "";
        String mode = "";
        if (getIntent() != null) {
            Intent args = getIntent();
            title = args.getStringExtra("extra-args-title");
            url = args.getStringExtra("extra-args-url");
            mode = args.getStringExtra("extra-args-method");
            innerLink = args.getStringExtra("is-inner-link");
        }

        // 本地页面时, 分享功能不可用
        if (url.startsWith("file")) {
            shareButton.setVisibility(View.INVISIBLE);

        } else if (url.contains("member")) {
            // The uid is concatenated with no separator. Clearing mode forces the plain load
            // below, and the share button is removed from the layout (GONE) rather than only
            // hidden.
            url = url + user.getUid();
            shareButton.setVisibility(View.GONE);
            mode = "";

        } else {
            // Changes the URL only when innerLink is "1"; otherwise it comes back unchanged.
            url = buildUrlWithParams();
        }

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Makes this activity reachable from page JavaScript under the name HkApp.
        webView.addJavascriptInterface(this, "HkApp");

        // For example, a version code of 42 and name 1.2.0 append " HkBrowser/42/1.2.0" to the
        // WebView's default user agent.
        String ua = webView.getSettings().getUserAgentString()
                + " HkBrowser/" + HkApplication.getInstance().getVersionCode()
                + "/" + HkApplication.getInstance().getVersionName();
        webView.getSettings().setUserAgentString(ua);

        webView.setWebChromeClient(new HkWebView.HkWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, link clicks included, loads in this same WebView instead of
                // going to another app; returning true tells the WebView the URL was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown on each page start and hidden again on finish or on a load
                // error.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // POST is chosen only when mode is "method_post" and the URL is non-empty. The body is the
        // string uid=<current id>, encrypted by RequestEncryptor, passed through AppUtils.encode,
        // and turned into bytes in the platform default charset.
        if (!TextUtils.isEmpty(url) && "method_post".equals(mode)) {
            String postUid = "uid=" + HkApplication.getInstance().getCurrentUserId();
            String postData = RequestEncryptor.encrypt(postUid);

            webView.postUrl(url, AppUtils.encode(postData).getBytes());

        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // Every callback builds a ValidShareMessage tagged with its channel name and shares the
        // same share_content text and page title.
        shareSheet = new RoomShareSheetView(getApplicationContext());
        shareSheet.setShareListener(new RoomShareSheetView.ShareListener() {
            @Override
            public void onWeibo() {
                ValidShareMessage msg = new ValidShareMessage(
                        HkApplication.getInstance().getCurrentUserId(), "", "", "weibo");
                // An empty channel means an inner-link URL ends with "&channel=" and no value.
                String shareUrl = buildShareUrl("");

                AppUtils.share(
                        getString(R.string.share_content),
                        ApiClient.coverUrl(user.avatar),
                        shareUrl, SinaWeibo.NAME, title, msg);
            }

            @Override
            public void onQq() {
                ValidShareMessage msg = new ValidShareMessage(
                        HkApplication.getInstance().getCurrentUserId(), "", "", "qq");
                // QQ is the only channel that passes a non-empty value, so an inner-link share
                // ends with "&channel=qq".
                String shareUrl = buildShareUrl("qq");

                AppUtils.share(
                        getString(R.string.share_content),
                        ApiClient.coverUrl(user.avatar),
                        shareUrl, QQ.NAME, title, msg);
            }

            @Override
            public void onSpace() {
                ValidShareMessage msg = new ValidShareMessage(
                        HkApplication.getInstance().getCurrentUserId(), "", "", "qzone");
                String shareUrl = buildShareUrl("");

                AppUtils.share(
                        getString(R.string.share_content),
                        ApiClient.coverUrl(user.avatar),
                        shareUrl, QZone.NAME, title, msg);
            }

            @Override
            public void onWeChat() {
                ValidShareMessage msg = new ValidShareMessage(
                        HkApplication.getInstance().getCurrentUserId(), "", "", "");
                String shareUrl = buildShareUrl("");

                AppUtils.share(
                        getString(R.string.share_content),
                        ApiClient.avatarUrl(user.avatar),
                        shareUrl, Wechat.NAME, title, msg);
            }

            @Override
            public void onFriendCircle() {
                ValidShareMessage msg = new ValidShareMessage(
                        HkApplication.getInstance().getCurrentUserId(), "", "", "wx_timeline");
                String shareUrl = buildShareUrl("");

                AppUtils.share(
                        getString(R.string.share_content),
                        ApiClient.avatarUrl(user.avatar),
                        shareUrl, WechatMoments.NAME, title, msg);
            }
        });

        // Runs last, after the load has started, so it sees the fully rewritten url.
        hideTitleIfVip();
    }

    private void hideTitleIfVip() {
        // Any URL containing "vip", including parameters added in onCreate, blanks the title even
        // when the intent supplied one.
        if (url.contains("vip")) {
            titleView.setText("");
        }
    }

    /**
     * When innerLink is "1", ApiClient.buildUrl receives uid set to the current user id and
     * platform set to "2"; otherwise url is returned as is.
     */
    private String buildUrlWithParams() {
        String postUrl = url;
        if ("1".equals(innerLink)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", HkApplication.getInstance().getCurrentUserId());
            params.put("platform", "2");
            postUrl = ApiClient.buildUrl(url, params);
        }

        return postUrl;
    }

    /**
     * For inner links the channel is joined with "&". For example, page?a=1 with channel qq
     * becomes page?a=1&channel=qq, and any other link is returned unchanged.
     */
    private String buildShareUrl(String channel) {
        String shareUrl = url;
        if ("1".equals(innerLink)) {
            shareUrl = url + "&channel=" + channel;
        }
        return shareUrl;
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            // Goes through onActivityBackPressed, so the header back button also walks web history
            // first.
            onActivityBackPressed();
        }

        if (v == shareButton) {
            bottomSheet.showSheetView(shareSheet);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onActivityBackPressed() {
        // Back only leaves the activity through the base behaviour once the WebView has no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;

        } else
            return super.onActivityBackPressed();
    }
}
