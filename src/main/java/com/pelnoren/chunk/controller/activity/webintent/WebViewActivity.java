/*
 * Shows a URL passed in the intent inside a WebView created in code, with a top bar, a progress
 * bar and a tap-to-retry error view. receiveParam reads the URL and title, initViews builds the
 * views, initData configures the WebView and its clients, and onCreate then loads mUrl. mUrl
 * always holds the main page currently being loaded. Error callbacks compare against it, so only a
 * main-page failure swaps in about:blank and shows the error view; a retry then clears the history
 * once the real page finishes. Requests to the app server host get the app's HTTP headers added.
 * Lifecycle callbacks reach the WebView by reflection, and destroy tears it down step by step.
 */
package com.pelnoren.chunk.controller.activity.webintent;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseWebViewClient;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.http.header.HttpRequestHeader;
import com.pelnoren.party.R;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.message.BasicHeader;

/**
 * 网页视图Activity
 */
@Deprecated
public class WebViewActivity extends BaseActivity {
    /**
     * Blank page loaded over a failed main page; shouldOverrideUrlLoading also lets it load in
     * place.
     */
    private static final String URL_ABOUT = "about:blank";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private FrameLayout mWebErrorView;
    private FrameLayout mWebViewContainer;

    /**
     * URL of the main page currently being loaded; updated on every in-page navigation so that
     * error callbacks can tell main-page failures from sub-resource ones.
     */
    protected String mUrl = null;
    private String mTitleOfWebPage = null;
    /**
     * Set by the error view's retry, and consumed by onPageFinished for the first finished page
     * other than about:blank.
     */
    private boolean mClearHistoryOnLoad = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The load expects mUrl and mWebView to be set by now: an empty or very short mUrl gives
        // the url_error toast, and a null mWebView skips the load.
        loadDefaultUrl();
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(mUrl) && !URLUtil.isNetworkUrl(mUrl)) {
                mUrl = "http://" + mUrl;
            }
            mTitleOfWebPage = intent.getStringExtra("title");
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.web_view_layout);
        TopView topView = (TopView) findViewById(R.id.webTopView);
        topView.setLeftImageDrawable(getResources().getDrawable(R.drawable.public_return));
        topView.setLeftImgOnClickListener();
        topView.setAppTitle(mTitleOfWebPage);
        mWebErrorView = (FrameLayout) findViewById(R.id.webErrorView);
        mWebViewContainer = (FrameLayout) findViewById(R.id.webViewContainer);
        // The WebView is built with the application context rather than this activity, and it is
        // added at index 0 so that it sits beneath the container's other children, such as the
        // progress bar.
        mWebView = new WebView(BaseApplication.getContext());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebViewContainer.addView(mWebView, 0);
        mProgressBar = (ProgressBar) mWebViewContainer.findViewById(R.id.webProgressBar);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            // The maximum matches the 0–100 range that onProgressChanged reports.
            mProgressBar.setMax(100);
        }
        mWebErrorView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (mWebErrorView != null) {
                    // Hiding the error view before reloading means a second failure can show it
                    // again.
                    mWebErrorView.setVisibility(View.GONE);
                }
                if (mWebView != null) {
                    // History is cleared once the retried page finishes loading, so that back
                    // navigation cannot return to the about:blank page that replaced the failed load.
                    mClearHistoryOnLoad = true;
                }
                loadDefaultUrl();
            }
        });
    }

    @Override
    public void initData() {
        if (mWebView != null) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            String userAgentString = webSettings.getUserAgentString();
            // The default user agent is extended, giving "<default>
            // Party/<appVersionName>(webview)".
            webSettings.setUserAgentString(String.format(Locale.CHINA, "%s %s/%s(webview)", userAgentString, "Party", AppConfig.appVersionName()));
            // 设置webview是否缓存html内容
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets some http content load on https pages; the setting
                // exists only from Lollipop on.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setSavePassword(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);

            // The named JavaScript interfaces are removed before the clients are attached and
            // before anything loads.
            onFixSecurity(mWebView);
            mWebView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String location) {
                    // http, https and about:blank load inside this WebView and become the new
                    // mUrl. Any other scheme is handed to WebIntent. Returning true in both cases
                    // stops the WebView from loading the link on its own.
                    if (URLUtil.isNetworkUrl(location) || URL_ABOUT.equalsIgnoreCase(location)) {
                        mUrl = location;
                        loadUrl(location);
                    } else {
                        WebIntent webIntent = new WebIntent.Builder(WebViewActivity.this).setData(location).setFromWebLink(true).build();
                        webIntent.show();
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The about:blank finish that follows a failure is skipped, so the history is
                    // cleared only after the retried page itself completes.
                    if (mClearHistoryOnLoad && !URL_ABOUT.equalsIgnoreCase(url)) {
                        mClearHistoryOnLoad = false;
                        view.clearHistory();
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String oriUrlStr = mUrl == null ? "" : mUrl.replaceAll("/", "");
                        String reqUrlStr = request.getUrl().toString().replaceAll("/", "");
                        if (TextUtils.equals(reqUrlStr, oriUrlStr)) {
                            if (mWebView != null) {
                                mWebView.loadUrl(URL_ABOUT);
                            }
                            if (mWebErrorView != null) {
                                mWebErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    String oriUrlStr = mUrl == null ? "" : mUrl.replaceAll("/", "");
                    String failUrlStr = failingUrl.replaceAll("/", "");
                    if (TextUtils.equals(failUrlStr, oriUrlStr)) {
                        if (mWebView != null) {
                            mWebView.loadUrl(URL_ABOUT);
                        }
                        if (mWebErrorView != null) {
                            mWebErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // A page title is shown only when the intent supplied no "title" extra, so a
                    // caller's title is never overwritten.
                    if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                        onUpdateTitle(title);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(newProgress);
                    }
                    // The bar is hidden only at 100; it is made visible again by loadUrl.
                    if (newProgress == 100) {
                        if (mProgressBar != null) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载默认地址
     */
    protected void loadDefaultUrl() {
        loadUrl(mUrl);
    }

    /**
     * 加载URL
     *
     * @param url URL地址
     */
    protected void loadUrl(String url) {
        // Strings shorter than 4 characters are rejected along with empty ones and give the
        // url_error toast instead of loading.
        if (!TextUtils.isEmpty(url) && url.length() >= 4) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            HashMap<String, String> extraHeaders = new HashMap<>();
            // App headers are attached only when the URL's host is the configured server host, so
            // other sites receive just the WebView's own headers.
            BasicHeader[] headers = isServerUrl(url) ? HttpRequestHeader.getHeaders() : null;
            if (headers != null && headers.length > 0) {
                for (BasicHeader header : headers) {
                    if (header != null) {
                        extraHeaders.put(header.getName(), header.getValue());
                    }
                }
            }
            if (mWebView != null) {
                mWebView.loadUrl(url, extraHeaders);
            }
        } else {
            ToastUtils.showText(R.string.url_error);
        }
    }

    /**
     * 是否为应用服务器地址
     *
     * @param url URL地址
     * @return 与服务器主机相同时为true
     */
    private static boolean isServerUrl(String url) {
        // Returns false when no server is configured or the URL is not http or https.
        String server = ServerConfig.getSerAPI();
        if (TextUtils.isEmpty(server) || !URLUtil.isNetworkUrl(url)) {
            return false;
        }
        String serverHost = Uri.parse(server).getHost();
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = Uri.parse("http://" + server).getHost();
        }
        String host = Uri.parse(url).getHost();
        // Hosts are compared ignoring case; ports and paths play no part.
        return !TextUtils.isEmpty(serverHost) && serverHost.equalsIgnoreCase(host);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView history first. With no history left the activity finishes,
            // and the key still passes to super.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any reflective failure is only logged, so resume goes on without the WebView call.
            Class.forName("android.webkit.WebView").getMethod("onResume").invoke(mWebView);
        } catch (IllegalArgumentException e) {
            LogUtil.d("WebView", e);
        } catch (IllegalAccessException e) {
            LogUtil.d("WebView", e);
        } catch (InvocationTargetException e) {
            LogUtil.d("WebView", e);
        } catch (NoSuchMethodException e) {
            LogUtil.d("WebView", e);
        } catch (ClassNotFoundException e) {
            LogUtil.d("WebView", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Same reflective pattern as onResume, pausing the WebView with failures logged.
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(mWebView);
        } catch (IllegalArgumentException e) {
            LogUtil.d("WebView", e);
        } catch (IllegalAccessException e) {
            LogUtil.d("WebView", e);
        } catch (InvocationTargetException e) {
            LogUtil.d("WebView", e);
        } catch (NoSuchMethodException e) {
            LogUtil.d("WebView", e);
        } catch (ClassNotFoundException e) {
            LogUtil.d("WebView", e);
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Teardown order: stop and blank the page, clear the cache including disk files and
            // the form data, then detach the WebView from its container before destroying it.
            mWebView.stopLoading();
            mWebView.loadUrl("");
            mWebView.reload();
            mWebView.clearCache(true);
            mWebView.clearFormData();
            mWebViewContainer.removeView(mWebView);
            mWebView.removeAllViews();
            boolean isWebViewDestroyDone = false;
            try {
                Class.forName("android.webkit.WebView").getMethod("destroy").invoke(mWebView);
                isWebViewDestroyDone = true;
            } catch (IllegalArgumentException e) {
                LogUtil.d("WebView", e);
            } catch (IllegalAccessException e) {
                LogUtil.d("WebView", e);
            } catch (InvocationTargetException e) {
                LogUtil.d("WebView", e);
            } catch (NoSuchMethodException e) {
                LogUtil.d("WebView", e);
            } catch (ClassNotFoundException e) {
                LogUtil.d("WebView", e);
            }
            // Falls back to a direct destroy call when the reflective call failed; an exception
            // from that call is also only logged.
            if (!isWebViewDestroyDone) {
                try {
                    mWebView.destroy();
                } catch (Exception e) {
                    LogUtil.d("WebView", e);
                }
            }
            // Nulling the field makes the null checks in later callbacks skip the destroyed
            // WebView.
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * 修复安全问题
     *
     * @param webView WebView
     */
    private void onFixSecurity(WebView webView) {
        // Each removal has its own try block, so a failure on one name does not stop the others
        // from being removed.
        if (webView != null) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            } catch (Exception ignore) {
            }

            try {
                webView.removeJavascriptInterface("accessibility");
            } catch (Exception ignore) {
            }

            try {
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 更新Title
     *
     * @param title Title的内容
     */
    private void onUpdateTitle(String title) {
        // The top bar is updated only when the title actually differs from the one shown.
        if (!TextUtils.equals(mTitleOfWebPage, title)) {
            mTitleOfWebPage = title;
            TopView topView = (TopView) findViewById(R.id.webTopView);
            if (topView != null) {
                topView.setAppTitle(mTitleOfWebPage);
            }
        }
    }

    /**
     * 用户行为规范
     *
     * @return 用户行为规范地址
     */
    public static String agreementURL() {
        // Built by appending a fixed path to the configured server API base, with no check that
        // the base is set.
        return ServerConfig.getSerAPI() + "/qmpd/index.html";
    }
}
