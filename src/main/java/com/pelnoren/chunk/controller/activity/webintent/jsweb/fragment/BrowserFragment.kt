/*
 * Hosts a WebView whose loading, title bar, progress and JavaScript bridge are driven by a
 * presenter through the JsBridgeWebContract view callbacks. The factory methods put the URL and
 * local-package keys into the arguments. onInitViews looks up the views, configures the WebView
 * and listens for requests from the host. The presenter then calls back to load URLs, attach
 * clients, run scripts and report progress or errors. The host and this fragment talk only through
 * fragment results: requests arrive under KEY_BROWSER_SEND and replies go out under
 * KEY_BROWSER_RECEIVE. The mFlags bitmask gates URL loading, progress display and back
 * interception, and the WebView is torn down in destroyWebView.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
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
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.CustomizeWebMode
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.CustomizeWebPresenter
import com.pelnoren.chunk.model.web.FloatingButtonEnabledEntity
import com.pelnoren.party.R
import com.dravoza.js.Bridge

import party.xlog.android.sdk.LogApi

class BrowserFragment : BaseMVPFrameFragment2<JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>>, JsBridgeWebContract.IModel>(), JsBridgeWebContract.IView<Fragment> {
    companion object {
        /**
         * KEY_BROWSER_RECEIVE is the result key this fragment posts to the host and
         * KEY_BROWSER_SEND is the key it listens on; the other constants name entries inside those
         * result bundles.
         */
        val KEY_BROWSER_RECEIVE = "key_browser_receive"
        val KEY_BROWSER_CAN_BACK = "key_browser_can_back"
        val KEY_BROWSER_SEND = "key_browser_send"
        val IS_PULL_SCROLL_ENABLE = "isPullScrollEnable"
        val FORCE_FULL_SCREEN = "forceFullScreen"
        val FLOATING_BUTTON = "floatingButton"




        /**
         * The URL is stored under "url" in the arguments, and the retry click later rebuilds from
         * those arguments.
         */
        @JvmStatic
        fun newInstance(url: String?): BrowserFragment {
            val fragment = BrowserFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }


        /**
         * 创建具有优先加载本地网页包资源的WebView容器
         */
        @JvmStatic
        fun newInstancePriorityLocal(url: String?, onlineUrl: String?, pageTagPrefix: String?
                                     , resTagPrefix: String?, fileTagPrefix: String?, version: Long = 0L
        ): BrowserFragment {
            // The online URL is stored under "woa_url" and the three prefixes under key_1 to
            // key_3. onReceivedRedirectGameBoxUrl later moves "woa_url" into "url".
            val fragment = BrowserFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("woa_url", onlineUrl)
            bundle.putString("key_1", pageTagPrefix)
            bundle.putString("key_2", resTagPrefix)
            bundle.putString("key_3", fileTagPrefix)
            bundle.putLong("woa_version", version)
            fragment.arguments = bundle
            return fragment
        }











    }



    /**
     * WebView的容器
     */
    protected lateinit var mRootView: ViewGroup
    /**
     * 顶部工具栏控制对象
     */
    protected var mWebTopView: TopView? = null

    /**
     * 重试视图
     */
    protected var mRetryView: View? = null
    /**
     * 进度条视图
     */
    protected var mProgressView: ProgressBar? = null
    /**
     * WebView容器
     */
    protected var mWebViewContainer: ViewGroup? = null
    /**
     * 加载网页的WebView对象
     */
    protected var mWebView: NestedWebView? = null
    /**
     * 关于网页加载的对象标记
     */
    private val FLAG_RIGHT_AREA_ENABLED: Int = (1 shl 0)
    private val FLAG_RESPOND_RECEIVED_URL: Int = (1 shl 1)
    private val FLAG_INTERCEPT_BACK_BUTTON: Int = (1 shl 2)
    private val FLAG_CARE_WEB_PROGRESS: Int = (1 shl 3)
    private val FLAG_DARK_STATUS: Int = (1 shl 4)
    /**
     * The starting flags are respond-to-URL, care-about-progress and dark-status, giving 2 | 8 |
     * 16 = 26; right-area and back interception start cleared.
     */
    private var mFlags: Int = (FLAG_RESPOND_RECEIVED_URL or FLAG_CARE_WEB_PROGRESS or FLAG_DARK_STATUS)
    protected var mHandler = Handler(Looper.getMainLooper())
    /**
     * This is set by onReceivedFloatingButtonEnabled and run when the host sends a FLOATING_BUTTON
     * request.
     */
    private var floatingButtonR: Runnable? = null

    /**
     * The launcher is registered as a field initializer, so it exists before the fragment is
     * created, as the Activity Result API requires; permission results go straight to the
     * presenter.
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        mPresenter.onActivityResultLauncherPermission(it)
    }

    override fun onInitViews(view: View) {
        mRootView = view.findViewById(R.id.clWebMoveContainer) as ViewGroup
        mWebTopView = onProvideTopView(mRootView)
        supportTitleView(provideTopViewSupportStatusBarView(), true)
        mWebTopView!!.setLeftImageResource(R.drawable.public_return)
        mRetryView = onProvideErrorView(mRootView)!!.apply {
            visibility = View.GONE
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }
        mProgressView = onProvideProgressView(mRootView).apply {
            // The bar is shown at start only when FLAG_CARE_WEB_PROGRESS is set; a max of 100
            // matches WebView progress values of 0 to 100.
            visibility = if (hasFlag(FLAG_CARE_WEB_PROGRESS)) View.VISIBLE else View.GONE
            max = 100
        }
        mWebViewContainer = onProvideWebViewContainer(mRootView)
        // onProvideWebView returns null if construction throws; every later use of mWebView is
        // null-safe, so the page simply never loads.
        mWebView = onProvideWebView(mRootView)
        mWebView?.run {
            //控件设置
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            // addView throws if the child already has a parent, so any previous parent is detached
            // first; index 0 places the WebView behind the container's other children.
            if (parent is ViewGroup) {
                (parent as ViewGroup).removeView(this)
            }
            mWebViewContainer!!.addView(this, 0)
            // WebView配置设置
            settings.apply {
                loadsImagesAutomatically = true
                // The WebView's default user agent is handed to provideHcOverloadedUserAgent and
                // replaced by its result.
                userAgentString = provideHcOverloadedUserAgent(userAgentString)
                cacheMode = WebSettings.LOAD_DEFAULT
                // https页面不加载http脚本等主动内容（兼容模式）
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                savePassword = false
                domStorageEnabled = true
                javaScriptEnabled = true
                // 播放音频，多媒体需要用户手动？设置为false为可自动播放
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mediaPlaybackRequiresUserGesture = false
                }
                setSupportZoom(true)
                builtInZoomControls = false
            }
            fixHcSecurity()
        }
        LangManager.instance().refreshSavedLangFixWebView(BaseApplication.getContext())
        onInitListener()
        onFeatureBindView(mRootView)
        onFeatureAddListener(mRootView)
        // Requests from the host arrive here. A KEY_BROWSER_SEND entry means back was pressed: the
        // presenter handles it while interception is on; otherwise the host is told it may go
        // back. A FLOATING_BUTTON entry runs the stored runnable, and any other bundle also
        // replies can-back true.
        fragmentManager?.run {
            setFragmentResultListener(KEY_BROWSER_SEND, this@BrowserFragment) { requestKey, bundle ->
                if (bundle.containsKey(KEY_BROWSER_SEND)) {
                    if (hasFlag(FLAG_INTERCEPT_BACK_BUTTON)) {
                        mPresenter.onBackPressed()
                    } else {
                        fragmentManager?.run {
                            setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
                                putBoolean(KEY_BROWSER_CAN_BACK, true)
                            })
                        }
                    }
                } else if (bundle.containsKey(FLOATING_BUTTON)){//悬浮按钮
                    floatingButtonR?.run()
                } else {
                    fragmentManager?.run {
                            setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
                                putBoolean(KEY_BROWSER_CAN_BACK, true)
                            })
                        }
                }
            }
        }

        // A "dialogCreate" event with the current time is reported each time the views are
        // initialised.
        val logMap = HashMap<String, Any>()
        logMap["staticsWeb"] = "dialogCreate"
        logMap["time"] = System.currentTimeMillis()
        LogApi.ins().report("staticsWebLog", logMap)

    }


    /**
     * Title bar enable updates are ignored by this fragment.
     */
    override fun onReceivedEnableTitleBarStatusUpdated(enable: Boolean) {
    }




    override fun provideLayoutResId(): Int {
        return R.layout.fragment_web_view_layout
    }

    /**
     * A retry click hides the retry view, clears history and asks the presenter to rebuild from
     * the original arguments, or from an empty bundle if there are none.
     */
    protected fun onInitListener() {
        mWebTopView?.setLeftImgOnClickListener()
        mRetryView?.run {
            setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    mRetryView?.visibility = View.GONE
                    mWebView?.clearHistory()
                    (mPresenter as JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>>).buildUrl(Intent().putExtras(arguments
                            ?: Bundle()))
                }
            })
        }
    }

    /**
     * 提供WebView顶部视图控制对象
     * @param root WebView的容器
     */
    protected open fun onProvideTopView(root: View): TopView {
        return root.findViewById(R.id.webTopView)
    }

    protected open fun onProvideErrorView(root: View): View {
        return root.findViewById(R.id.retryView)
    }

    /**
     * 提供进度条视图控制对象
     * @param root WebView的容器
     */
    protected open fun onProvideProgressView(root: View): ProgressBar {
        return root.findViewById(R.id.webProgressBar)
    }

    /**
     * 构造WebView对象
     * @param root WebView的容器
     * @return 若构造失败，返回空
     */
    protected open fun onProvideWebView(root: View): NestedWebView? {
        return try {
            NestedWebView(root.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundColor(Color.TRANSPARENT)
                background?.alpha = 0
            }
        } catch (e: Throwable) {
            null
        }
    }

    protected open fun onProvideWebViewContainer(root: View): ViewGroup {
        return root.findViewById(R.id.webViewContainer)
    }

    /**
     * A URL is loaded only while FLAG_RESPOND_RECEIVED_URL is set and the URL is non-empty.
     * Headers are copied into a new map, skipping null entries; for example, headers {"A":"1"} are
     * sent as {"A":"1"}, and null headers give an empty map. The load is then reported with its
     * URL.
     */
    override fun onReceivedWebUrl(url: String?, headers: MutableMap<String, String>?) {
        // Kotlin's infix and binds tighter than the comparison, so this reads (mFlags and flag) >
        // 0.
        if (mFlags and FLAG_RESPOND_RECEIVED_URL > 0) {
            if (!TextUtils.isEmpty(url)) {
                val headerMap = HashMap<String, String>(50)
                if (headers != null && !headers.isEmpty()) {
                    for (entry in headers.entries) {
                        if (entry == null) {
                            continue
                        }
                        headerMap[entry.key] = entry.value
                    }
                }
                mWebView?.loadUrl(url!!, headerMap)

                val logMap = HashMap<String, Any>()
                logMap["staticsWeb"] = "webLoadUrl"
                logMap["time"] = System.currentTimeMillis()
                logMap["url"] = url!!
                LogApi.ins().report("staticsWebLog", logMap)

            }
        }
    }

    override fun onReceivedWebTitle(title: String?) {
        mWebTopView?.setAppTitle(title)
    }

    /**
     * A null client is ignored and the current client kept, whereas the chrome client below is
     * assigned even when null.
     */
    override fun onWebClientCreated(client: WebViewClient?) {
        client?.let {
            mWebView?.webViewClient = it
        }
    }

    override fun onWebChromeClientCreated(chromeClient: WebChromeClient?) {
        mWebView?.webChromeClient = chromeClient
    }

    /**
     * While attached, the failed page is replaced by about:blank, the retry view is shown and true
     * is returned as handled; when detached, nothing changes and false is returned.
     */
    override fun onReceivedWebError(msg: String?): Boolean {
        return if (!isDetached) {
            mWebView?.loadUrl("about:blank")
            mRetryView?.visibility = View.VISIBLE
            true
        } else {
            false
        }
    }

    /**
     * At 100 the listener receives "Success" through the same callback used for intercepted URLs.
     * If the listener declines the progress bar, the bar is made invisible, which keeps its layout
     * space. Otherwise, with FLAG_CARE_WEB_PROGRESS set, a value of 40 shows the bar at 40 and a
     * value of 100 hides it.
     */
    override fun onReceivedProgressChanged(newProgress: Int) {
        if (100 == newProgress) {
            mListener?.onBrowserFragmentShouldInterceptRequest("Success")
        }
        if (null != mListener && !mListener!!.onBrowserFragmentShowProgressBar()) {
            mProgressView?.visibility = View.INVISIBLE
        } else {
            if (hasFlag(FLAG_CARE_WEB_PROGRESS)) {
                mProgressView?.progress = newProgress
                if (100 == newProgress) {
                    mProgressView?.visibility = View.INVISIBLE
                } else {
                    mProgressView?.visibility = View.VISIBLE
                }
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
     * The base class handles finishing first, and then the listener is told.
     */
    override fun onReceivedFinishInstructions() {
        super.onReceivedFinishInstructions()
        mListener?.onBrowserFragmentFinish()
    }

    /**
     * The explorer intent is started only when the activity is not finishing, the URI is non-null
     * and the fragment is not detached.
     */
    override fun onReceivedStartExplorerActivityActivity(u: Uri?) {
        activity?.run {
            if (!isFinishing && u != null) {
                val intent = WebIntent.Builder.createExplorerIntent(this, u)
                if (!isDetached) {
                    this@BrowserFragment.startActivity(intent)
                }
            }
        }
    }

    /**
     * This tells the host to go full screen through the KEY_BROWSER_RECEIVE result.
     */
    override fun onReceivedForceFullScreen() {
        fragmentManager?.run {
            setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
                putBoolean(FORCE_FULL_SCREEN, true)
            })
        }
    }

    override fun onReceivedPullScrollEnable(isPullScrollEnable: Boolean) {
        fragmentManager?.run {
            setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
                putBoolean(IS_PULL_SCROLL_ENABLE, isPullScrollEnable)
            })
        }
    }

    /**
     * The runnable is kept only while enabled; disabling clears it, so a later FLOATING_BUTTON
     * request from the host runs nothing. The host receives the enabled state, text and colours as
     * a parcelable entity.
     */
    override fun onReceivedFloatingButtonEnabled(r: Runnable?, enabled: Boolean, text: String?, fontColor: Int, bgColor: Int) {
        floatingButtonR = if (enabled){
            r
        }else{
            null
        }
        fragmentManager?.run {
            setFragmentResult(KEY_BROWSER_RECEIVE, Bundle().apply {
                putParcelable(FLOATING_BUTTON, FloatingButtonEnabledEntity(enabled, text, fontColor, bgColor))
            })
        }
    }

    override fun onProvideStatusBarHeight(): Int {
        return getStatusBarHeight()
    }

    /**
     * This returns 0 when there is no top view.
     */
    override fun onProvideTitleBarHeight(): Int {
        return provideTopViewSupportStatusBarView()?.height ?: 0
    }

    override fun onProvideTitleBarPaddingTop(): Int {
        return provideTopViewSupportStatusBarView()?.paddingTop ?: 0
    }

    private fun provideTopViewSupportStatusBarView(): View? {
        return mWebTopView?.topview
    }

    /**
     * The bridge is exposed to page scripts under the name "hc"; a null bridge fails at the
     * non-null assertion.
     */
    override fun onJsBridgeCreated(bridge: Bridge?) {
        mWebView?.addJavascriptInterface(bridge!!, "hc")
    }

    /**
     * Nothing happens without a WebView or with empty content. From KitKat on, the script is
     * evaluated with the presenter's result callback; older versions pass the content to loadUrl.
     */
    override fun onRequestCallbackJs(javascriptContent: String?) {
        if (null != mWebView && !TextUtils.isEmpty(javascriptContent)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView!!.evaluateJavascript(javascriptContent!!, mPresenter.createValueCallback() as ValueCallback<String?>?)
            } else {
                mWebView!!.loadUrl(javascriptContent!!)
            }
        }
    }

    /**
     * The flag is checked by the fragment-result listener when the host reports a back press.
     */
    override fun onRequestInterceptBackButton(intercept: Boolean) {
        if (intercept) {
            addFlag(FLAG_INTERCEPT_BACK_BUTTON)
        } else {
            removeFlag(FLAG_INTERCEPT_BACK_BUTTON)
        }
    }

    /**
     * This enables the right text button, sets its text and attaches the click action; a null
     * action clears the click handler.
     */
    override fun onReceivedRightButton(text: String?, action: OnBaseClickListener?) {
        mWebTopView?.run {
            setRightTextViewEnable(true)
            setRightTextViewText(text)
            rightTextView.setOnClickListener(action)
        }
    }

    /**
     * 是否隐藏回退箭头
     */
    override fun onReceivedDisplayOrDisappearBackButton(display: Boolean) {
        mWebTopView?.run {
            setLeftImageVisibility(if (display) View.VISIBLE else View.GONE)
        }
    }

    /**
     * The icons are tinted with the text colour so they match the title text.
     */
    override fun onReceivedTitleBarColor(backgroundColor: Int, textColor: Int) {
        mWebTopView?.run {
            setLayoutBackgroundColor(backgroundColor)
            setLayoutTextColor(textColor)
            setLayoutImageColorFilter(textColor)
        }
    }

    override fun provideLauncher(): ActivityResultLauncher<Array<String>>? {
        return mActivityResultLauncher
    }

    protected fun hasFlag(flag: Int): Boolean {
        // Infix and binds tighter than !=, so this tests (mFlags and flag) != 0.
        return mFlags and flag != 0
    }

    override fun onReceivedShouldInterceptRequest(url: String?) {
        mListener?.onBrowserFragmentShouldInterceptRequest(url)
    }


    /**
     * The arguments bundle is changed in place when one exists, so a later retry also uses the
     * online URL. For example, url=A with woa_url=B becomes url=B, with woa_version removed. With
     * an empty woa_url the original arguments are rebuilt unchanged.
     */
    override fun onReceivedRedirectGameBoxUrl() {
        mWebView?.run {
            clearHistory()
        }
        val bundle = arguments ?: Bundle()
        val onlineUrl = bundle.getString("woa_url", "")
        if (!TextUtils.isEmpty(onlineUrl)){
            bundle.remove("url")
            bundle.putString("url", onlineUrl)
            bundle.remove("woa_version")
        }
        (mPresenter as JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>>).buildUrl(Intent().putExtras(bundle))
    }


    /**
     * For example, with mFlags 26, adding 4 gives 30.
     */
    protected fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    /**
     * For example, with mFlags 30, removing 4 clears that bit and gives 26.
     */
    protected fun removeFlag(flag: Int) {
        mFlags = mFlags and flag.inv()
    }

    /**
     * The presenter is created here; the base class presumably uses it to assign mPresenter.
     */
    override fun providePresenter(): JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>> {
        return CustomizeWebPresenter() as JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>>
    }

    override fun provideModel(): JsBridgeWebContract.IModel {
        return CustomizeWebMode() as JsBridgeWebContract.IModel
    }

    /**
     * This is a hook for subclasses, called near the end of onInitViews after the listeners are
     * set.
     */
    protected open fun onFeatureBindView(rootView: View?) {
        // intentional empty implementation
    }

    /**
     * This is a hook for subclasses, called right after onFeatureBindView.
     */
    protected open fun onFeatureAddListener(rootView: View?) {
        // intentional empty implementation
    }

    /**
     * The WebView is torn down along with the view; the presenter can also trigger the same
     * teardown earlier.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        destroyWebView()
    }

    /**
     * The WebView stops loading, loads an empty URL and reloads, then clears its cache (including
     * disk files) and form data. It is then detached from its parent, its children are removed and
     * onHcDestroy runs.
     */
    private fun destroyWebView() {
        mWebView?.run {
            stopLoading()
            loadUrl("")
            reload()
            clearCache(true)
            clearFormData()
        }
        mWebView?.run {
            if (parent is ViewGroup) {
                val parent = parent as ViewGroup
                if (parent != null) {
                    parent.removeView(this)
                }
            }
            removeAllViews()
            onHcDestroy()
            if (canGoBack()) {
            }
        }
    }


    /**
     * The host sets this listener; every use in this fragment is null-safe.
     */
    var mListener: SimpleBrowserFragmentListener? = null


    /**
     * The value starts as null, so the first notifyCurrentWebFullScreen call is always forwarded.
     */
    private var mIsForceFullScreen: Boolean? = null


    /**
     * The values go into a fresh intent, not the arguments, so a later retry still rebuilds from
     * the original arguments.
     */
    fun notifyUrlAndDist(url: String?, pageTagPrefix: String?
                         , resTagPrefix: String?, fileTagPrefix: String?, version: Long = 0L
    ) {
        mWebView?.run {
            clearHistory()
        }
        (mPresenter as JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>>).buildUrl(Intent().apply {
            putExtra("url", url)
            putExtra("key_1", pageTagPrefix)
            putExtra("key_2", resTagPrefix)
            putExtra("key_3", fileTagPrefix)
            putExtra("woa_version", version)
        })
    }


    /**
     * 设置网页底部与父容器的位置大小
     */
    fun notifyWebPaddingBottom(bottom: Int) {
        // Nothing changes when there is no WebView or its layout params carry no margins;
        // reassigning layoutParams applies the new margin.
        val layoutParams = mWebView?.layoutParams
        val marginLayoutParams: ViewGroup.MarginLayoutParams? = if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams
        } else {
            null
        }
        marginLayoutParams?.let {
            it.bottomMargin = bottom
            mWebView!!.layoutParams = it
        }
    }


    fun notifyCurrentWebFullScreen(isForceFullScreen: Boolean) {
        // A value is forwarded only when it is the first one or differs from the last; for
        // example, true, true, false forwards the first and third calls.
        if (null == mIsForceFullScreen || isForceFullScreen != mIsForceFullScreen) {
            mIsForceFullScreen = isForceFullScreen
            if (null != mPresenter) {
                (mPresenter as JsBridgeWebContract.IPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>>).onPageEnterScreenCallback(isForceFullScreen)
            }
        }
    }


}
