/*
 * Shows a web page in the activity's WebView, after adding the signed-in user's token to the URL
 * passed in the launch intent. initExtraBundle builds news_url from the "url" and "title" extras.
 * initView binds the views, shows a loading indicator and configures the WebView. initData sets
 * the titles and starts the load, so the WebView and the URL must both be ready before it runs.
 * The nested client keeps ordinary links in the same WebView, hands links ending in "apk" to an
 * external activity, and hides the indicator when a page finishes or an SSL error arrives.
 */
package com.quatalio.app.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalio.app.R;
import com.quatalio.app.ui.activity.BaseActivity;
import com.quatalio.app.utils.StringUtils;
import com.quatalio.app.utils.UIUtils;

import java.util.List;

public class H5Activity extends BaseActivity {
    private static final String TAG = H5Activity.class.getSimpleName();
    private WebView mWebView;
    /**
     * news_url is the final address with the token query parameter added, and it is only assigned
     * when the intent carries a non-empty "url" extra. title comes from the "title" extra and
     * defaults to "".
     */
    private String news_url, title;
    /**
     * A second back control from the layout. Unlike the nav-bar left button, it always closes the
     * activity without walking back through page history.
     */
    private ImageView backiv;
    private TextView text_title;

    @Override
    protected int getLayoutResId() {
        // Build.VERSION.SDK is a string, so Integer.parseInt can throw; any failure here is only
        // logged, and the layout id is still returned.
        try {
            // Enable hardware acceleration for the window
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(16777216, 16777216);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.layout.activity_webview_test;
    }

    protected void initView(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(18);
        this.mWebView = getViewById(R.id.webview);
        this.backiv = getViewById(R.id.backiv);
        text_title = getViewById(R.id.text_title);
        setVisibilityForNavButton(ButtonType.LEFT, true);
        setVisibilityForNavButton(ButtonType.RIGHT, false);
        setImageForNavButton(ButtonType.LEFT, R.drawable.back_arrow_wt);
        setTitleColorForNavbar(Color.WHITE);
        setTitleBarBackground(R.color.homecolor);
        // The indicator stays up until MyWebClient gets onPageFinished or onReceivedSslError for a
        // load.
        showLoading(UIUtils.getString(R.string.progressing));
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // These settings are applied before the client is attached and before initData loads the
        // URL, so the first page already uses them.
        WebSettings webSetting = this.mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no practical cap on the app cache, and cache, database and
        // geolocation data go to directories obtained from getDir.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(getDir("appcacheh", 0).getPath());
        webSetting.setDatabasePath(getDir("database", 0).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocations", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        this.mWebView.setWebViewClient(new MyWebClient());
    }

    @Override
    protected void leftButtonClicked(View v) {
        super.leftButtonClicked(v);
        // The nav-bar button walks back through history first. With page A and then B loaded, one
        // tap returns to A, and a tap on A closes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void initExtraBundle() {
        super.initExtraBundle();
        title = getIntent().getExtras().getString("title", "");
        // Append the user's token as a query parameter
        if (!StringUtils.isEmpty(getIntent().getStringExtra("url"))) {
            news_url = getIntent().getStringExtra("url")
                    + (getIntent().getStringExtra("url").contains("?") ? "&" : "?") + "token="
                    + (!StringUtils.isEmpty(UIUtils.getUserToken(this)) ? UIUtils.getUserToken(this) : "");
        }
    }

    protected void initData(Bundle savedInstanceState) {
        setTitleForNavbar(title);
        text_title.setText(title);
        setTag(TAG);
        setPageName(title);
        // Relies on mWebView from initView and news_url from initExtraBundle having been set
        // already.
        mWebView.loadUrl(news_url);
        backiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MyWebClient extends WebViewClient {
        /**
         * Returning true for every URL means WebView never navigates on its own. Each non-empty
         * link is either loaded explicitly into this view or handed off, and an empty URL is
         * simply dropped.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!StringUtils.isEmpty(url)) {
                // APK links are handed to the first matching external activity
                if (url.endsWith("apk")) {
                    Uri uri = Uri.parse(url);
                    Intent urlintent = new Intent(Intent.ACTION_VIEW, uri);
                    List<ResolveInfo> queryactivities = context.getPackageManager().queryIntentActivities(urlintent, PackageManager.GET_INTENT_FILTERS);
                    if (queryactivities.size() > 0) {
                        // Only the first resolved activity is used. setClassName makes the intent
                        // explicit, and this activity finishes once the activity is started. With
                        // no match, nothing happens and the current page stays.
                        urlintent.setClassName(queryactivities.get(0).activityInfo.packageName, queryactivities.get(0).activityInfo.name);
                        urlintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(urlintent);
                        finish();
                    }
                } else {
                    webView.loadUrl(url);
                }
            }
            return true;
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            dismissLoading();
        }

        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // The base WebViewClient cancels the load on an SSL error, so onPageFinished may not
            // arrive. Dismissing here keeps the indicator from staying on screen.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            dismissLoading();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through WebView history. Only when there is no history
        // left does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.mWebView.canGoBack()) {
            this.mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        // The WebView is detached from its parent before destroy(), and the field is cleared
        // afterwards so the activity no longer holds the destroyed view.
        if (this.mWebView != null && this.mWebView.getParent() != null) {
            ((ViewGroup) this.mWebView.getParent()).removeView(this.mWebView);
            this.mWebView.destroy();
            this.mWebView = null;
        }
        super.onDestroy();
    }
}
