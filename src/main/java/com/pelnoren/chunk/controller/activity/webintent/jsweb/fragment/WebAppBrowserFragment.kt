/*
 * Hosts a WebView in a fragment that serves as the view side of an MVP contract. The presenter and
 * model come from the provide methods, and the presenter drives the page through the onReceived
 * and onRequest callbacks, which update the title bar, progress bar, retry view and web view.
 * onInitViews builds the views in a fixed order: top bar, retry view, progress bar, then the web
 * view, which is attached to its container and configured before the listeners are wired. The
 * hosting screen talks to this fragment through the fragment manager: requests arrive under
 * KEY_BROWSER_SEND and answers go out under KEY_BROWSER_RECEIVE. The bits in mFlags decide whether
 * received URLs are loaded, whether back presses go to the page and whether load progress is
 * shown.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.NestedWebView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.SimpleBrowserFragmentListener
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.WebAppModel
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.CustomizeWebPresenter
import com.pelnoren.chunk.model.web.FloatingButtonEnabledEntity
import com.pelnoren.party.R
import com.dravoza.js.Bridge
import party.xlog.android.sdk.LogApi

/**
 * WebView 容器
 * 涵盖：内容加载、权限申请、JsBridge
 */
open class WebAppBrowserFragment : BaseMVPFrameFragment2<JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>>, JsBridgeWebContract.IModel>(), JsBridgeWebContract.IView<Fragment> {

    protected lateinit var mRootView: ViewGroup
    protected var mWebView: NestedWebView? = null
    protected var mHandler: Handler = Handler(Looper.getMainLooper())
    protected var mRetryView: View? = null

    /**
     * Set from outside; it receives intercept-request and finish notices and is asked whether to
     * show the progress bar, and while it is null those calls are skipped.
     */
    var mListener: SimpleBrowserFragmentListener? = null

    private var mWebTopView: TopView? = null
    private var mWebViewContainer: ViewGroup? = null
    private var mProgressView: ProgressBar? = null

    /**
     * Each flag is a distinct bit, so several can share mFlags: FLAG_RESPOND_RECEIVED_URL is 2,
     * FLAG_INTERCEPT_BACK_BUTTON 4, FLAG_CARE_WEB_PROGRESS 8 and FLAG_DARK_STATUS 16.
     */
    private val FLAG_RESPOND_RECEIVED_URL = 1 shl 1

    private val FLAG_INTERCEPT_BACK_BUTTON = 1 shl 2
    private val FLAG_CARE_WEB_PROGRESS = 1 shl 3
    private val FLAG_DARK_STATUS = 1 shl 4

    /**
     * Starts at 2 or 8 or 16 = 26, so received URLs are loaded and progress is shown, while
     * back-button interception stays off until onRequestInterceptBackButton(true).
     */
    private var mFlags = FLAG_RESPOND_RECEIVED_URL or FLAG_CARE_WEB_PROGRESS or FLAG_DARK_STATUS

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created; the presenter gets the launcher from provideLauncher and receives
     * the permission-to-granted map here.
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        mPresenter.onActivityResultLauncherPermission(result)
    }

    override fun provideLayoutResId(): Int = R.layout.fragment_web_view_layout

    override fun providePresenter(): JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>> {
        return CustomizeWebPresenter()
    }

    override fun provideModel(): JsBridgeWebContract.IModel = WebAppModel()

    override fun onInitViews(view: View) {
        mRootView = view.findViewById<ViewGroup>(R.id.clWebMoveContainer)

        mWebTopView = onProvideTopView(mRootView)?.apply {
            setLeftImageResource(R.drawable.public_return)
        }
        supportTitleView(provideTopViewSupportStatusBarView(), true)

        // Hidden at start and shown only by onReceivedWebError; the transparent background lets
        // the content behind it show.
        mRetryView = onProvideErrorView(mRootView)?.apply {
            visibility = View.GONE
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }

        mProgressView = onProvideProgressView(mRootView)?.apply {
            visibility = if (hasFlag(FLAG_CARE_WEB_PROGRESS)) View.VISIBLE else View.GONE
            // Matches the 0 to 100 range that page progress is reported in.
            max = 100
        }

        mWebViewContainer = onProvideWebViewContainer(mRootView)
        // onProvideWebView returns null when creating the WebView throws, and then this setup is
        // skipped and every later mWebView call does nothing.
        mWebView = onProvideWebView(mRootView)?.apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER

            // addView throws if the view already has a parent, so any existing parent is removed
            // first.
            val parent = parent
            if (parent is ViewGroup) {
                parent.removeView(this@apply)
            }

            // Index 0 puts the web view first in the container, so siblings already there draw on
            // top of it.
            mWebViewContainer?.addView(this@apply, 0)

            settings.let {
                // 加载图片。
                it.loadsImagesAutomatically = true
                // 修改userAgent
                it.userAgentString = provideHcOverloadedUserAgent(it.userAgentString)
                it.cacheMode = WebSettings.LOAD_DEFAULT //设置缓存模式
                it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                it.savePassword = false
                it.domStorageEnabled = true
                it.javaScriptEnabled = true
                // mediaPlaybackRequiresUserGesture exists from API 17; setting it false lets page
                // media play without a tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    it.mediaPlaybackRequiresUserGesture = false
                }
                // Pinch zoom stays available while the on-screen zoom buttons are hidden.
                it.setSupportZoom(true)
                it.builtInZoomControls = false
                fixHcSecurity()
            }
        }

        // Runs after the WebView has been created, so the saved language is applied again once
        // construction is done.
        LangManager.instance().refreshSavedLangFixWebView(BaseApplication.getContext())

        onInitListener()
        onFeatureBindView(mRootView)
        onFeatureAddListener(mRootView)

        // 增加Fragment的回调监听
        val fm = fragmentManager

        // The listener is tied to this fragment's lifecycle. A bundle holding KEY_BROWSER_SEND is
        // a back request, one holding FLOATING_BUTTON is a floating-button click, and anything
        // else gets the default can-back answer.
        fm?.setFragmentResultListener(
            KEY_BROWSER_SEND,
            this@WebAppBrowserFragment
        ) { _, bundle ->

            if (bundle.containsKey(KEY_BROWSER_SEND)) {
                // With the default flags 26, hasFlag(4) is false, so the host is told
                // key_browser_can_back = true and handles back itself; once the page asks to
                // intercept, the presenter handles it instead.
                if (hasFlag(FLAG_INTERCEPT_BACK_BUTTON)) {
                    mPresenter.onBackPressed()
                } else {
                    fragmentManager?.setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
                        putBoolean(KEY_BROWSER_CAN_BACK, true)
                    })
                }
            } else if (bundle.containsKey(FLOATING_BUTTON)) {
                // floatingButtonR is null while the button is disabled, so a click that arrives
                // after disabling does nothing.
                floatingButtonR?.run()
            } else {
                fragmentManager?.setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
                    putBoolean(KEY_BROWSER_CAN_BACK, true)
                })
            }
        }

        // 静态化统计
        val map = HashMap<String, Any>().apply {
            this["staticsWeb"] = "dialogCreate"
            this["time"] = System.currentTimeMillis()
        }
        LogApi.ins().report("staticsWebLog", map)
    }

    private fun onInitListener() {
        // Top View
        mWebTopView?.setLeftImgOnClickListener()
        // Error View
        mRetryView?.setOnClickListener(object : OnBaseClickListener() {
            // History is cleared so back navigation does not return to the blank page loaded on
            // error; the presenter then rebuilds the URL from the fragment arguments, or from an
            // empty Bundle when there are none.
            override fun onBaseClick(v: View) {
                mRetryView?.setVisibility(View.GONE)
                mWebView?.clearHistory()
                val intent = Intent()
                intent.putExtras(arguments ?: Bundle())
                mPresenter.buildUrl(intent)
            }
        })
    }

    /**
     * 功能-绑定布局
     */
    private fun onFeatureBindView(rootView: View) {
    }

    /**
     * 功能-添加监听器
     */
    private fun onFeatureAddListener(rootView: View) {
    }

    /**
     * Null when there is no top bar, which makes the title bar height and padding providers return
     * 0.
     */
    private fun provideTopViewSupportStatusBarView(): View? {
        return mWebTopView?.getTopview()
    }

    private fun onProvideTopView(rootView: View): TopView? {
        return rootView.findViewById<TopView>(R.id.webTopView)
    }

    private fun onProvideErrorView(rootView: View): View? = rootView.findViewById<View>(R.id.retryView)
    private fun onProvideProgressView(rootView: View): ProgressBar? = rootView.findViewById<ProgressBar>(R.id.webProgressBar)
    /**
     * WebView construction can throw, for example when no WebView provider is available, so any
     * Throwable yields null instead of a crash.
     */
    private fun onProvideWebView(rootView: View): NestedWebView? {
        return try {
            NestedWebView(rootView.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )


                setBackgroundColor(rootView.context.getColor(R.color.white))
                // The white color is drawn at alpha 0, so the web view stays transparent and what
                // lies behind it shows until the page paints.
                background?.alpha = 0
            }
        } catch (e: Throwable) {
            null
        }
    }

    private fun onProvideWebViewContainer(rootView: View): ViewGroup = rootView.findViewById(R.id.webViewContainer)

    /**
     * A null client is ignored, keeping the current one, while a null chrome client below is
     * passed on to the web view.
     */
    override fun onWebClientCreated(client: WebViewClient?) {
        client?.let {
            mWebView?.webViewClient = it
        }
    }

    override fun onWebChromeClientCreated(chromeClient: WebChromeClient?) {
        mWebView?.setWebChromeClient(chromeClient)
    }

    override fun onJsBridgeCreated(bridge: Bridge?) {
        // Exposes the bridge to page scripts under the name "hc"; nothing is added when the bridge
        // is null.
        bridge?.let { mWebView?.addJavascriptInterface(it, "hc") }
    }

    override fun onRequestCallbackJs(javascriptContent: String?) {
        mWebView?.let { webView ->
            javascriptContent?.let { content ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript exists from API 19 and hands the script result to the
                    // presenter's callback; older versions run the content through loadUrl, so
                    // there it must be a javascript: URL.
                    webView.evaluateJavascript(content, mPresenter.createValueCallback())
                } else {
                    webView.loadUrl(content)
                }
            }
        }
    }

    override fun onRequestInterceptBackButton(intercept: Boolean) {
        if (intercept) {
            addFlag(FLAG_INTERCEPT_BACK_BUTTON)
        } else {
            removeFlag(FLAG_INTERCEPT_BACK_BUTTON)
        }
    }

    /**
     * Each call replaces the right button's click listener and text.
     */
    override fun onReceivedRightButton(text: String?, action: OnBaseClickListener?) {
        mWebTopView?.run {
            setRightTextViewEnable(true)
            setRightTextViewText(text)
            rightTextView.setOnClickListener(action)
        }
    }

    override fun onReceivedDisplayOrDisappearBackButton(display: Boolean) {
        mWebTopView?.setLeftImageVisibility(if (display) View.VISIBLE else View.GONE)
    }

    override fun onReceivedTitleBarColor(backgroundColor: Int, textColor: Int) {
        mWebTopView?.let {
            it.setLayoutBackgroundColor(backgroundColor)
            it.setLayoutTextColor(textColor)
            // Icons are tinted with the text color so they match the title text.
            it.setLayoutImageColorFilter(textColor)
        }
    }

    override fun onReceivedStartExplorerActivityActivity(u: Uri?) {
        val activity = activity
        // Nothing starts when the activity is gone or finishing, the URI is null, or the fragment
        // is detached.
        if (activity != null && !activity.isFinishing && u != null) {
            val intent = WebIntent.Builder.createExplorerIntent(activity, u)
            if (!isDetached) {
                startActivity(intent)
            }
        }
    }

    override fun onReceivedForceFullScreen() {
        // Fragment
        val fm = fragmentManager
        // Asks the host to switch to full screen; only the value true is ever sent.
        fm?.setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
            putBoolean(FORCE_FULL_SCREEN, true)
        })
    }

    override fun onReceivedPullScrollEnable(isPullScrollEnable: Boolean) {
        // Fragment
        val fm = fragmentManager
        fm?.setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
            putBoolean(IS_PULL_SCROLL_ENABLE, isPullScrollEnable)
        })
    }

    private var floatingButtonR: Runnable? = null

    /**
     * The runnable is kept only while the button is enabled. The host gets the appearance data in
     * both cases, so it can show or hide the button.
     */
    override fun onReceivedFloatingButtonEnabled(r: Runnable?, enabled: Boolean, text: String?, fontColor: Int, bgColor: Int) {
        floatingButtonR = if (enabled) r else null
        val fm = fragmentManager
        fm?.setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
            putParcelable(FLOATING_BUTTON, FloatingButtonEnabledEntity(enabled, text, fontColor, bgColor))
        })

    }


    override fun onReceivedEnableTitleBarStatusUpdated(enable: Boolean) {
    }

    override fun onProvideStatusBarHeight(): Int = getStatusBarHeight()

    override fun onProvideTitleBarHeight(): Int = provideTopViewSupportStatusBarView()?.height ?: 0

    override fun onProvideTitleBarPaddingTop(): Int = provideTopViewSupportStatusBarView()?.paddingTop ?: 0

    override fun onReceivedWebUrl(url: String?, headers: Map<String, String>?) {
        // Loads only a non-null URL and only while FLAG_RESPOND_RECEIVED_URL is set. The headers
        // are copied into a new map, so headers {"A":"1"} load with {"A":"1"}, and null or empty
        // headers load with an empty map.
        if (url != null && hasFlag(FLAG_RESPOND_RECEIVED_URL)) {
            val result = HashMap<String, String>(50)
            if (headers != null && headers.isNotEmpty()) {
                for ((key, value) in headers) {
                    result[key] = value
                }
            }
            mWebView?.loadUrl(url, result)

            // 静态化统计
            val map = HashMap<String, Any>().apply {
                this["staticsWeb"] = "webLoadUrl"
                this["time"] = System.currentTimeMillis()
                this["url"] = url
            }
            LogApi.ins().report("staticsWebLog", map)
        }
    }

    /**
     * Returns true after replacing the page with about:blank and showing the retry view; when
     * detached it changes nothing and returns false. msg is not used.
     */
    override fun onReceivedWebError(msg: String?): Boolean {
        if (!isDetached) {
            mWebView?.loadUrl("about:blank")
            mRetryView?.visibility = View.VISIBLE
            return true
        }
        return false
    }

    override fun onReceivedWebTitle(title: String?) {
        mWebTopView?.setAppTitle(title)
    }

    override fun provideLauncher(): ActivityResultLauncher<Array<String>> = mActivityResultLauncher

    override fun onReceivedShouldInterceptRequest(url: String?) {
        mListener?.onBrowserFragmentShouldInterceptRequest(url)
    }

    override fun onReceivedFinishInstructions() {
        super.onReceivedFinishInstructions()
        mListener?.onBrowserFragmentFinish()
    }

    override fun onReceivedProgressChanged(newProgress: Int) {
        // Page completion is passed to the listener as the string "Success" through the
        // intercept-request callback.
        if (newProgress == 100) {
            mListener?.onBrowserFragmentShouldInterceptRequest("Success")
        }

        // Only an explicit false from the listener hides the bar; with no listener the flag check
        // below decides. INVISIBLE keeps the bar's layout space.
        if (mListener?.onBrowserFragmentShowProgressBar() == false) {
            mProgressView?.visibility = View.INVISIBLE
            return
        }

        // For example, 45 sets progress 45 and shows the bar, and 100 hides it.
        if (hasFlag(FLAG_CARE_WEB_PROGRESS)) {
            mProgressView?.progress = newProgress
            if (newProgress == 100) {
                mProgressView?.visibility = View.INVISIBLE
            } else {
                mProgressView?.visibility = View.VISIBLE
            }
        }
    }

    override fun onReceivedResumeWebViewInstructions() {
        mWebView?.onHcResume()
    }

    override fun onReceivedPauseWebViewInstructions() {
        mWebView?.onHcPause()
    }

    override fun onReceivedDestroyWebViewInstructions() {
        destroyWebView()
    }

    /**
     * If woa_url is non-empty it becomes the new url and woa_version and woa_id are dropped, so
     * {url:a, woa_url:b, woa_id:3} becomes {url:b, woa_url:b}; otherwise the arguments pass on
     * unchanged to the presenter.
     */
    override fun onReceivedRedirectGameBoxUrl() {
        mWebView?.clearHistory()
        val intent = Intent()
        val bundle = arguments ?: Bundle()

        val url = bundle.getString("woa_url", "")
        if (!TextUtils.isEmpty(url)) {
            bundle.remove("url")
            bundle.putString("url", url)
            bundle.remove("woa_version")
            bundle.remove("woa_id")
        }

        intent.putExtras(bundle)
        mPresenter.buildUrl(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tears down the web view along with the view hierarchy, in addition to the presenter's
        // destroy instruction.
        destroyWebView()
    }

    /**
     * Infix and binds tighter than !=, so this is (mFlags and flag) != 0; with mFlags 26, flag 8
     * gives true and flag 4 gives false.
     */
    protected fun hasFlag(flag: Int): Boolean = mFlags and flag != 0

    protected fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    protected fun removeFlag(flag: Int) {
        // Clears one bit, for example 30 and 4.inv() gives 26.
        mFlags = mFlags and flag.inv()
    }

    /**
     * Returns at once when there is no web view; otherwise it stops loading, clears the cache
     * including disk files, detaches the view from its parent and then calls its destroy method.
     */
    private fun destroyWebView() {

        val webView = this@WebAppBrowserFragment.mWebView ?: return

        webView.stopLoading()
        webView.loadUrl("")
        webView.reload()
        webView.clearCache(true)
        webView.clearFormData()
        val parent = webView.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView.removeAllViews()
        webView.onHcDestroy()
        webView.canGoBack()
    }

    /**
     * Null means nothing has been reported yet, so the first call always reaches the presenter.
     * After that only changes do, so true, true, false forwards true and then false.
     */
    private var mIsForceFullScreen: Boolean? = null
    fun notifyCurrentWebFullScreen(isForceFullScreen: Boolean) {
        if (mIsForceFullScreen == null || mIsForceFullScreen != isForceFullScreen) {
            mIsForceFullScreen = isForceFullScreen
            mPresenter?.onPageEnterScreenCallback(isForceFullScreen)
        }
    }

    companion object {

        /**
         * Key in answers to the host; true tells the host it may handle back itself.
         */
        val KEY_BROWSER_CAN_BACK = "key_browser_can_back"

        /**
         * Key of the result requests this fragment listens for; the same key inside the bundle
         * marks a back request.
         */
        val KEY_BROWSER_SEND = "key_browser_send"

        val KEY_BROWSER_RECEIVE = "key_browser_receive"

        val IS_PULL_SCROLL_ENABLE = "isPullScrollEnable"

        val FORCE_FULL_SCREEN = "forceFullScreen"

        val FLOATING_BUTTON = "floatingButton"

        @JvmStatic
        fun newInstance(url: String?, webResId: Int): WebAppBrowserFragment {
            return WebAppBrowserFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putInt("woa_id", webResId)
                }
            }
        }
    }
}
