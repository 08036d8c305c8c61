/*
 * Hosts a WebView screen with a JavaScript bridge as the view side of an MVP trio: subclasses
 * supply the presenter and model, and this class builds the layout and carries their instructions
 * to the WebView and the title bar. initViews inflates the layout, creates and configures the
 * WebView, attaches the title-bar and retry listeners, and only then calls the subclass hooks.
 * Through the IView callbacks it receives the bridge object, the WebView clients, URLs with
 * headers, title-bar changes and progress. The int bit set mFlags is shared state that decides
 * whether received URLs are loaded, whether progress is shown, whether the status bar is dark and
 * whether the back key goes to the presenter. WebView calls are guarded by null checks because
 * creation can fail and destroyWebView clears the field.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseWebView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;
import com.pelnoren.party.R;
import com.dravoza.js.Bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName:AbsJsBridgeWebActivity
 * @Description: 展示js和对端交互的Web界面
 */
public abstract class AbsJsBridgeWebActivity<P extends JsBridgeWebContract.IPresenter, M extends JsBridgeWebContract.IModel> extends BaseMVPFrameActivity<P, M> implements JsBridgeWebContract.IView<FragmentActivity> {

    /**
     * Log tag, used here when the WebView cannot be created.
     */
    public static final String TAG = "MainWebActivity";

    protected TopView mWebTopView;
    /**
     * 网络出错 或 服务器返回404或500时显示这里-没有网络或数据错误
     */
    protected View mRetryView;
    /**
     * 网页加载进度条
     */
    protected ProgressBar mProgressView;

    /**
     * WebView
     */
    protected BaseWebView mWebView;
    /**
     * WebView容器
     */
    protected ViewGroup mWebViewContainer;

    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 是否启用右区域组件
     */
    protected static final int FLAG_RIGHT_AREA_ENABLED = 1;
    /**
     * 是否 响应 传入的链接
     */
    protected static final int FLAG_RESPOND_RECEIVED_URL = 2;
    /**
     * 是否 拦截返回按钮
     */
    protected static final int FLAG_INTERCEPT_BACK_BUTTON = 4;
    /**
     * 是否关心页面进度变化
     */
    protected static final int FLAG_CARE_WEB_PROGRESS = 8;
    /**
     * activity的状态栏是否为深色
     */
    protected static final int FLAG_DARK_STATUS = 16;

    /**
     * Starts as 2 | 8 | 16 = 26: received URLs are loaded, progress is shown and the status bar is
     * dark, while the back key is not intercepted. Only FLAG_INTERCEPT_BACK_BUTTON is toggled at
     * runtime in this class. initViews reads the progress and status-bar flags once, so changing
     * them later does not update those views.
     */
    private int mFlags = FLAG_RESPOND_RECEIVED_URL | FLAG_CARE_WEB_PROGRESS | FLAG_DARK_STATUS;
    protected View mRootView;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started. The map of permission to granted state goes to the presenter and is
     * dropped when there is no presenter.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
        if (mPresenter != null) {
            mPresenter.onActivityResultLauncherPermission(map);
        }
    });

    @Override
    public void onReceivedResumeWebViewInstructions() {
        if (mWebView != null) {
            mWebView.onHcResume();
        }
    }

    @Override
    public void onReceivedPauseWebViewInstructions() {
        if (mWebView != null) {
            mWebView.onHcPause();
        }
    }

    @Override
    public void onReceivedDestroyWebViewInstructions() {
        destroyWebView();
    }

    /**
     * WebIntent.Builder turns the link into an Intent. Nothing starts if it returns null or the
     * activity is already finishing.
     */
    @Override
    public final void onReceivedStartExplorerActivityActivity(Uri link) {
        Intent intent = WebIntent.Builder.createExplorerIntent(this, link);
        if (intent != null && !isFinishing()) {
            startActivity(intent);
        }
    }

    @Override
    protected final boolean hasTryContentFrameLayout() {
        return true;
    }

    /**
     * Any replacement layout must still let the onProvide* lookups find the top view, retry view
     * and progress bar, because initViews uses them without null checks.
     */
    protected int onProvideLayoutRes() {
        return R.layout.web_view_layout;
    }

    @Override
    public final void initViews() {
        supportStatusBar(hasFlag(FLAG_DARK_STATUS));
        // The decor view is passed only so the root's layout params resolve; attachToRoot is
        // false, and setContentView does the attaching.
        View view = getLayoutInflater().inflate(onProvideLayoutRes(), (ViewGroup) getWindow().getDecorView(), false);
        setContentView(mRootView = view);
        // Must be assigned before supportTitleView, because provideTopViewSupportStatusBarView
        // reads mWebTopView.
        mWebTopView = onProvideTopView(view);
        // 适配沉浸式APP，并设置顶部设备状态栏高度
        supportTitleView(provideTopViewSupportStatusBarView(), true);
        mWebTopView.setLeftImageResource(R.drawable.public_return);

        mRetryView = onProvideErrorView(view);
        mRetryView.setVisibility(View.GONE);
        mProgressView = onProvideProgressView(view);
        // The bar's visibility is decided here from the flag. After that, only
        // onReceivedProgressChanged changes it.
        mProgressView.setVisibility(hasFlag(FLAG_CARE_WEB_PROGRESS) ? View.VISIBLE : View.GONE);
        mProgressView.setMax(100);
        mWebViewContainer = onProvideWebViewContainer(view);
        mWebView = onProvideWebView(view);
        if (mWebView != null) {
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The WebView is detached from any earlier parent first, since adding a view that
            // already has a parent throws IllegalStateException. Index 0 puts it first in the
            // container, so the container's other children draw above it.
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebViewContainer.addView(mWebView, 0);
            WebSettings settings = mWebView.getSettings();
            settings.setLoadsImagesAutomatically(true);
            // BaseWebView derives the user agent from the default string the settings report.
            settings.setUserAgentString(mWebView.provideHcOverloadedUserAgent(settings.getUserAgentString()));
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setSavePassword(false);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            // 安全处理
            mWebView.fixHcSecurity();
        }
        // onInitListener needs mWebTopView and mRetryView already bound. The subclass hooks run
        // last, so they see fully configured views and can override the default listeners.
        LangManager.instance().refreshSavedLangFixWebView(BaseApplication.getContext());
        onInitListener();
        // 用户自定义功能
        onFeatureBindView(view);
        onFeatureAddListener(view);
    }

    /**
     * 子类自定义实现特性的绑定控件
     *
     * @param view 布局
     */
    protected void onFeatureBindView(View view) {
    }

    /**
     * 子类自定义实现特性的监听
     *
     * @param view 布局
     */
    protected void onFeatureAddListener(View view) {

    }

    /**
     * 添加监听
     */
    protected final void onInitListener() {
        mWebTopView.setLeftImgOnClickListener();
        mRetryView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The retry view is hidden and the history cleared, so the about:blank page loaded
                // by onReceivedWebError is not left behind. The presenter then rebuilds the URL
                // from the original launch Intent.
                mRetryView.setVisibility(View.GONE);
                if (mWebView != null) {
                    mWebView.clearHistory();
                }
                mPresenter.buildUrl(getIntent());
            }
        });
    }

    /**
     * 提供纯色标题视图
     *
     * @param view 布局
     * @return {@link TopView}
     */
    protected TopView onProvideTopView(View view) {
        return view.findViewById(R.id.webTopView);
    }

    /**
     * 提供错误视图
     *
     * @param view 布局
     * @return {@link View}
     */
    protected View onProvideErrorView(View view) {
        return view.findViewById(R.id.retryView);
    }

    /**
     * 提供进度视图
     *
     * @param view 布局
     * @return {@link ProgressBar}
     */
    protected ProgressBar onProvideProgressView(View view) {
        return view.findViewById(R.id.webProgressBar);
    }

    /**
     * 提供web视图父容器
     *
     * @param view 布局
     * @return {@link ViewGroup}
     */
    protected ViewGroup onProvideWebViewContainer(View view) {
        return view.findViewById(R.id.webViewContainer);
    }

    /**
     * 提供web视图
     *
     * @param view 布局
     * @return {@link BaseWebView}
     */
    protected BaseWebView onProvideWebView(View view) {
        // Any Throwable from construction is logged and null is returned. initViews then skips all
        // WebView setup, and later calls skip their WebView work through their null checks.
        BaseWebView webView = null;
        try {
            BaseWebView created = new BaseWebView(view.getContext());
            created.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView = created;
        } catch (Throwable e) {
            Log.e(TAG, "create web view failed", e);
        }
        return webView;
    }

    @Override
    public final boolean onReceivedWebError(String url) {
        // Returns true only when the error was handled, that is, when the activity is not
        // finishing. The failed page is replaced with about:blank and the retry view is shown over
        // it.
        boolean ret = false;
        if (!isFinishing()) {
            if (mWebView != null) {
                mWebView.loadUrl("about:blank");
            }
            mRetryView.setVisibility(View.VISIBLE);
            ret = true;
        }
        return ret;
    }

    @Override
    public final void onBackPressed() {
        // When interception is on, super is never called, so the presenter alone decides whether
        // the screen closes.
        if (hasFlag(FLAG_INTERCEPT_BACK_BUTTON)) {
            // 拦截返回键
            mPresenter.onBackPressed();
        } else {
            // 不拦截返回键
            super.onBackPressed();
        }
    }

    @Override
    public final void onReceivedWebUrl(String link, Map<String, String> headers) {
        // The link is loaded only when bit 2 is set and the link is non-empty. With the default
        // flags 26, 26 & 2 = 2 > 0, so a link loads. After removeFlag(FLAG_RESPOND_RECEIVED_URL),
        // 24 & 2 = 0 and every link is ignored.
        if ((mFlags & FLAG_RESPOND_RECEIVED_URL) > 0 && !TextUtils.isEmpty(link)) {
            // Headers are copied into a new map, skipping null entries, so a null or empty header
            // map still loads the link with no extra headers.
            Map<String, String> reqHeaders = new HashMap<>(50);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    reqHeaders.put(entry.getKey(), entry.getValue());
                }
            }
            if (mWebView != null) {
                mWebView.loadUrl(link, reqHeaders);
            }
        }
    }

    @Override
    public void onReceivedShouldInterceptRequest(String webUrl) {
        // 如果只想获取web网页内的对应链接的内容，可以重写该方法。
    }

    @Override
    public final void onReceivedWebTitle(String title) {
        mWebTopView.setAppTitle(title);
    }

    @Override
    public void onReceivedRightButton(String chunk, OnBaseClickListener onBaseClickListener) {
        // Turns on the right-hand text, sets its label and gives it the listener supplied by the
        // caller.
        mWebTopView.setRightTextViewEnable(true);
        mWebTopView.setRightTextViewText(chunk);
        mWebTopView.getRightTextView().setOnClickListener(onBaseClickListener);
    }

    @Override
    public void onReceivedFloatingButtonEnabled(Runnable runnable, boolean isEnable, String icon, final int tag, final int location) {
        // 如果子类有悬浮按钮界面，可以重写该方法实现。
    }

    @Override
    public void onReceivedDisplayOrDisappearBackButton(boolean isDisplay) {
        if (mWebTopView != null) {
            mWebTopView.setLeftImageVisibility(isDisplay ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceivedTitleBarColor(int backgroundColor, int textColor) {
        if (mWebTopView != null) {
            mWebTopView.setLayoutBackgroundColor(backgroundColor);
            mWebTopView.setLayoutTextColor(textColor);
            // The icon colour filter uses the text colour, so the back icon matches the title.
            mWebTopView.setLayoutImageColorFilter(textColor);
        }
    }

    @Override
    public void onReceivedEnableTitleBarStatusUpdated(boolean isEnable) {
        if (mWebTopView != null) {
            mWebTopView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceivedRedirectGameBoxUrl() {
        // 如果子类有需要关联游戏盒子上下文进行跳转链接，可以重写该方法，处理路由放向；
    }

    @Override
    public void onReceivedForceFullScreen() {
        // 如果子类希望屏蔽状态栏和导航栏，可以重写该方法，实现隐藏；
    }

    @Override
    public void onReceivedPullScrollEnable(boolean enable) {
        // 如果子类支持web拉动刷新功能，可以重写该方法处理；
    }

    @Override
    public final int onProvideStatusBarHeight() {
        return getStatusBarHeight();
    }

    @Override
    public int onProvideTitleBarHeight() {
        View view = provideTopViewSupportStatusBarView();
        // Returns 0 when there is no title view, and also before layout, when getHeight is still
        // 0.
        return view != null ? view.getHeight() : 0;
    }

    @Override
    public int onProvideTitleBarPaddingTop() {
        View view = provideTopViewSupportStatusBarView();
        return view != null ? view.getPaddingTop() : 0;
    }

    @Override
    public final void onJsBridgeCreated(Bridge bridge) {
        if (mWebView != null) {
            // Page scripts see the bridge as the global object "hc". addJavascriptInterface takes
            // effect only for pages loaded after this call.
            mWebView.addJavascriptInterface(bridge, "hc");
        }
    }

    @Override
    public final void onWebClientCreated(WebViewClient webViewClient) {
        if (mWebView != null) {
            mWebView.setWebViewClient(webViewClient);
        }
    }

    @Override
    public final void onWebChromeClientCreated(WebChromeClient webChromeClient) {
        if (mWebView != null) {
            mWebView.setWebChromeClient(webChromeClient);
        }
    }

    @Override
    public final void onRequestCallbackJs(String url) {
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and newer, the script runs through evaluateJavascript and its result
                // goes to the presenter's ValueCallback. On older versions the string is passed to
                // loadUrl, so no result comes back.
                mWebView.evaluateJavascript(url, mPresenter.createValueCallback());
            } else {
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public final void onRequestInterceptBackButton(boolean isIntercept) {
        if (isIntercept) {
            // Sets or clears the bit that onBackPressed checks.
            addFlag(FLAG_INTERCEPT_BACK_BUTTON);
        } else {
            removeFlag(FLAG_INTERCEPT_BACK_BUTTON);
        }
    }

    @Override
    public void onReceivedProgressChanged(int progress) {
        if (hasFlag(FLAG_CARE_WEB_PROGRESS)) {
            mProgressView.setProgress(progress);
            // At 100 the bar becomes INVISIBLE rather than GONE, so the layout does not shift. A
            // value such as 45 shows the bar filled to 45 out of the maximum of 100.
            if (progress == 100) {
                mProgressView.setVisibility(View.INVISIBLE);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 是否存在指定特征
     *
     * @param flag 特征
     * @return boolean：成功true
     */
    protected final boolean hasFlag(int flag) {
        // True if any bit of flag is set. With the default 26, hasFlag(FLAG_INTERCEPT_BACK_BUTTON)
        // gives 4 & 26 = 0, which is false, and hasFlag(FLAG_CARE_WEB_PROGRESS) gives 8 & 26 = 8,
        // which is true.
        return (flag & mFlags) != 0;
    }

    /**
     * 添加标识
     *
     * @param flag 特征
     */
    protected final void addFlag(int flag) {
        // Adding a bit that is already set leaves mFlags unchanged. For example, 26 | 4 = 30.
        mFlags |= flag;
    }

    /**
     * 删除标识
     *
     * @param flag 特征
     */
    protected final void removeFlag(int flag) {
        // Clears only the given bits. For example, 30 & ~4 = 26; removing an unset bit changes
        // nothing.
        mFlags &= ~flag;
    }

    /**
     * 销毁webView
     */
    private void destroyWebView() {
        if (mWebView != null) {
            // The field is nulled first, so the guarded methods ignore this view while it is torn
            // down. Loading is stopped, the cache including disk files and the form data are
            // cleared, and the view is detached from its parent before its own destroy call.
            BaseWebView tmp = mWebView;
            mWebView = null;
            tmp.stopLoading();
            tmp.loadUrl("");
            tmp.reload();
            tmp.clearCache(true);
            tmp.clearFormData();
            ViewParent parent = tmp.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(tmp);
            }
            tmp.removeAllViews();
            tmp.onHcDestroy();
        }
    }

    /**
     * 设置mWebView.JavaScript是否启用
     *
     * @param enabled 启用状态
     */
    private void setWebViewJavascriptEnabled(boolean enabled) {
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(enabled);
        }
    }

    @Override
    public final void initData() {
    }

    @Override
    public ActivityResultLauncher<String[]> provideLauncher() {
        return mActivityResultLauncher;
    }

    /**
     * 获得用于 适配沉浸式APP 的标题视图
     *
     * @return {@link View}
     */
    private View provideTopViewSupportStatusBarView() {
        // Returns null when there is no top view, which makes the title-bar height and padding
        // getters return 0.
        return mWebTopView == null ? null : mWebTopView.getTopview();
    }
}
