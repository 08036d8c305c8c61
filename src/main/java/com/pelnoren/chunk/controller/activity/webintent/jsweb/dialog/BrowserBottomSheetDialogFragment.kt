/*
 * Shows a web page in a full-screen bottom dialog. A collapsible app bar above the page acts as a
 * see-through top gap, so the page opens at a peek height, can be pushed up to fill the screen,
 * and can be pulled down to close. open stores its parameters in a Bundle and wraps the fragment
 * in a DialogHint. onViewCreated reads those parameters back, wires a nested-scroll delegate and
 * an app-bar offset listener, and hosts a BrowserFragment as a child. The dialog and the child
 * talk through child fragment results: this side sends on KEY_BROWSER_SEND and listens on
 * KEY_BROWSER_RECEIVE, while mCurrentAppBarVerticalOffset, written by the offset listener, drives
 * the delegate's snapping.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.WebBottomSheetCoordinatorLayout
import com.pelnoren.chunk.controller.activity.webintent.jsweb.fragment.BrowserFragment
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.BrowserBottomDialogListener
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.SimpleBrowserFragmentListener
import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.model.web.FloatingButtonEnabledEntity
import com.pelnoren.party.R
import party.xlog.android.sdk.LogApi

/**
 * 底部弹出的空间 Web
 */
class BrowserBottomSheetDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider, DialogInterface.OnKeyListener {
    companion object {

        /**
         * 底部弹出 bottom sheet
         *
         * @param activity             activity
         * @param url                  target url of web container
         * @param containerPeekHeight  container's height on collapsed state, invalid value will be filled by deviceHeight/2
         * @param fileTagPrefix        prefix of file path tag
         * @param pageTagPrefix        prefix of page path tag
         * @param resTagPrefix         prefix of res path tag
         * @param listener             listener notified when the dialog is dismissed
         * @return dialog hint
         */
        @JvmStatic
        fun open(
            activity: FragmentActivity,
            url: String?,
            onlineUrl: String?,
            containerPeekHeight: Int = 0,
            pageTagPrefix: String? = "https://appweb.example/index",
            resTagPrefix: String? = "https://appweb.example",
            fileTagPrefix: String?,
            version: Long,
            isEdit: Boolean = true,
            listener: BrowserBottomDialogListener? = null,
        ): DialogHint {
            // The activity and the listener are set directly on the instance, so only the values
            // put into the Bundle below are read back in onViewCreated.
            val bottomSheetDialogFragment = BrowserBottomSheetDialogFragment().also {
                it.setDependentActivity(activity)
                it.mListener = listener
            }
            // These keys must match the ones read in onViewCreated; "scope" carries the peek
            // height, and 0 or less keeps the default of half the device height.
            val arg = Bundle().apply {
                putString("url", url)
                putString("woa_url", onlineUrl)
                putInt("scope", containerPeekHeight)
                putString("key_1", pageTagPrefix)
                putString("key_2", resTagPrefix)
                putString("key_3", fileTagPrefix)
                putLong("woa_version", version)
                putBoolean("key_5", isEdit)
            }
            bottomSheetDialogFragment.arguments = arg

            return DialogHint.make(bottomSheetDialogFragment)
        }
    }

    /**
     * Tag for the child BrowserFragment, so onViewCreated can reuse one already in
     * childFragmentManager instead of adding a second.
     */
    private val fragmentTag = "BottomSheetWeb"

    // view roots
    private lateinit var mNseclRoot: WebBottomSheetCoordinatorLayout
    lateinit var mAblWebTopSpace: AppBarLayout
    private lateinit var mVWebTopSpace: View
    protected lateinit var mFlWebBottomContainer: FrameLayout
    protected lateinit var mTvWebBottomFloatingButton: com.pelnoren.chunk.app.base.BaseTextView

    /**
     * Sets the top gap's height as screen height minus this value minus the navigation bar height;
     * onViewCreated replaces it only with a positive "scope" argument.
     */
    protected var mBasicWebContainerPeekHeight = DeviceConfig.deviceHeightPixels() / 2
    /**
     * Last app-bar offset: 0 when the top gap is fully shown, and more negative as the bar
     * collapses.
     */
    private var mCurrentAppBarVerticalOffset = 0
    private var mListener: BrowserBottomDialogListener? = null
    /**
     * Filled from "key_5" (isEdit in open); when true the bar starts collapsed, and the
     * first-layout listener sends no initial padding.
     */
    var isShrink = false

    /**
     * A tap on the top gap closes the dialog; a tap on the floating button forwards a
     * FLOATING_BUTTON flag to the child through KEY_BROWSER_SEND.
     */
    private val mClickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v) {
                    mAblWebTopSpace -> {
                        dismiss()
                    }
                    mTvWebBottomFloatingButton -> {
                        childFragmentManager.setFragmentResult(BrowserFragment.KEY_BROWSER_SEND, Bundle().apply {
                            putBoolean(BrowserFragment.FLOATING_BUTTON, true)
                        })
                    }
                }
            }
        }
    }

    /**
     * Receives padding and full-screen notices from the offset listener and the first-layout
     * listener.
     */
    var mBrowserFragment: BrowserFragment? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_browser_bottom_sheet_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val url = arguments?.getString("url")
        val onlineUrl = arguments?.getString("woa_url")
        val containerPeekHeight = arguments?.getInt("scope", 0) ?: 0
        // Bundle.getString returns its default when the stored value is null, so a null prefix
        // passed to open becomes these defaults, not "".
        val pageTagPrefix = arguments?.getString("key_1", "https://appweb.example/index") ?: ""
        val resTagPrefix = arguments?.getString("key_2", "https://appweb.example") ?: ""
        val fileTagPrefix = arguments?.getString("key_3", "/dist") ?: ""
        val version = arguments?.getLong("woa_version",0L)?:0L
        isShrink = arguments?.getBoolean("key_5",false)?:false

        // For example, with a 2400 px device the default is 1200; a "scope" of 800 replaces it,
        // while 0 keeps 1200.
        mBasicWebContainerPeekHeight = if (containerPeekHeight <= 0) mBasicWebContainerPeekHeight else containerPeekHeight
        // An empty or null url closes the dialog, but the setup below still runs.
        if (TextUtils.isEmpty(url)) {
            dismissAllowingStateLoss()
        }

        LogApi.ins().report("staticsWebLog", HashMap<String, Any>().also { details ->
            details["staticsWeb"] = "dialogShow"
            details["url"] = url ?: ""
            details["onlineUrl"] = onlineUrl?:""
            details["time"] = System.currentTimeMillis()
            details["containerHeight"] = containerPeekHeight
            details["pageTagPrefix"] = pageTagPrefix
            details["resTagPrefix"] = resTagPrefix
            details["fileTagPrefix"] = fileTagPrefix
            details["isShrink"] = isShrink
            details["version"] = version
        })

        mNseclRoot = view.findViewById(R.id.mNseclRoot)
        mAblWebTopSpace = view.findViewById(R.id.mAblWebTopSpace)
        mVWebTopSpace = view.findViewById(R.id.mVWebTopSpace)
        mFlWebBottomContainer = view.findViewById(R.id.mFlWebBottomContainer)
        mTvWebBottomFloatingButton = view.findViewById(R.id.mTvWebBottomFloatingButton)

        // Positive dy (content pushed up) is offered to the root's extra top offset before the
        // content scrolls, and negative dy that the content leaves unused is offered to it
        // afterwards. Whatever the root takes is added to consumed[1].
        mNseclRoot.setNestedScrollDelegate(object : WebBottomSheetCoordinatorLayout.NestedScrollDelegate {
            private var processPinWhileTouchNestedStopped = false
            private var startAppBarVerticalOffset = 0
            // Only touch scrolls record the starting offset and arm the pin check; scrolls of
            // other types leave both alone.
            override fun onStartNestedScroll(type: Int) {
                if (type == ViewCompat.TYPE_TOUCH) {
                    startAppBarVerticalOffset = mCurrentAppBarVerticalOffset
                    processPinWhileTouchNestedStopped = true
                }
            }

            override fun onBeforeNestedScroll(target: View, dx: Int, dy: Int, type: Int, consumed: IntArray) {
                if (dy > 0) {
                    consumed[1] += mNseclRoot.consumeExtraOffsetByScroll(dy)
                }
            }

            override fun onAfterNestedScroll(
                target: View,
                dxConsumed: Int,
                dyConsumed: Int,
                dxUnconsumed: Int,
                dyUnconsumed: Int,
                type: Int,
                consumed: IntArray
            ) {
                if (dyUnconsumed < 0) {
                    consumed[1] += mNseclRoot.consumeExtraOffsetByScroll(dyUnconsumed)
                }
            }

            override fun onStopNestedScroll(target: View, type: Int) {
                // Closes once the sheet is pulled down by half the space under the top gap, for
                // example 500 px with a 2000 px root and a 1000 px bar. Otherwise the pull is
                // undone, and a touch scroll that armed the pin check snaps the bar fully open or
                // shut.
                if (mNseclRoot.getExtraTopOffset() >= (mNseclRoot.height - mAblWebTopSpace.height) / 2f) {
                    dismiss()
                } else {
                    mNseclRoot.reductionExtraTopOffset()
                    if (type != ViewCompat.TYPE_TOUCH
                        || !processPinWhileTouchNestedStopped
                    ) return
                    // A move of more than a quarter of the bar height decides the snap by itself:
                    // with a 1000 px bar the threshold is 250, so going from 0 to -300 collapses
                    // it. Smaller moves fall back to where the touch began.
                    val deltaOffset = mCurrentAppBarVerticalOffset - startAppBarVerticalOffset
                    val pinDistanceThreshold = mAblWebTopSpace.height / 4f
                    // check with absolute
                    if (deltaOffset < -pinDistanceThreshold) {
                        mAblWebTopSpace.setExpanded(false, true)
                        return
                    } else if (deltaOffset > pinDistanceThreshold) {
                        mAblWebTopSpace.setExpanded(true, true)
                        return
                    }
                    // check based on previous status
                    if (startAppBarVerticalOffset < -pinDistanceThreshold) {
                        mAblWebTopSpace.setExpanded(false, true)
                    } else {
                        mAblWebTopSpace.setExpanded(true, true)
                    }
                }
            }

            // Returning false leaves the fling unconsumed by this delegate.
            override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
                return false
            }

            // cover webview's fling
            override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
                // Returning true blocks the web view's own fling. A fast downward fling closes a
                // pulled sheet past 3000dp/s, undoes the pull below that, or else expands the bar;
                // a fast upward fling collapses it. Clearing the flag keeps onStopNestedScroll's
                // pin check from overriding this.
                if (velocityY < -dp1500PxValue) {
                    // expand header
                    processPinWhileTouchNestedStopped = false
                    if (mNseclRoot.getExtraTopOffset() > 0) {
                        if (velocityY < -dp3000PxValue) {
                            dismiss()
                        } else {
                            mNseclRoot.reductionExtraTopOffset()
                        }
                    } else mAblWebTopSpace.setExpanded(true, true)
                } else if (velocityY > dp1500PxValue) {
                    // close header
                    processPinWhileTouchNestedStopped = false
                    mAblWebTopSpace.setExpanded(false, true)
                }
                return true
            }
        })

        // Display height used for both top-gap height values below.
        val screenHeight = requireActivity().windowManager.defaultDisplay.height
        mAblWebTopSpace.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                mCurrentAppBarVerticalOffset = verticalOffset
                appBarLayout?.let { ablWebTopSpace ->
                    // dim the window once the top space has collapsed past half its height
                    val dimAmount = (verticalOffset.toFloat() + ablWebTopSpace.height / 2f).takeIf { it < 0 }?.let {
                        (-it / (ablWebTopSpace.height / 2f) * 1.0f)
                    } ?: 0f
                    dialog?.window?.let { window ->
                        if (window.attributes.dimAmount != dimAmount) {
                            window.setDimAmount(dimAmount)
                        }
                    }
                    // Skipped while the sheet is pulled down. The padding is the visible part of
                    // the top gap, for example 1000 + (-300) = 700, and it is sent only when it
                    // changes. Full screen starts at dim 0.9, which is an offset of -950 for a
                    // 1000 px bar.
                    if (mNseclRoot.getExtraTopOffset() == 0) {
                        val webBasePadding = appBarLayout.height + verticalOffset
                        if (mBrowserPadding != webBasePadding) {
                            mBrowserPadding = webBasePadding
                            mBrowserFragment?.notifyWebPaddingBottom(webBasePadding)
                        }
                        mBrowserFragment?.let { browserFragment ->
                            if (dimAmount >= 0.9f) {
                                browserFragment.notifyCurrentWebFullScreen(true)
                            } else {
                                browserFragment.notifyCurrentWebFullScreen(false)
                            }
                        }
                    }
                }
            }
        })
        // Setting the callback on every layout change keeps direct drags of the bar off whenever
        // its behavior is present, so the bar moves only through nested scrolling or setExpanded.
        mAblWebTopSpace.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            (mAblWebTopSpace.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior?.let { behavior ->
                (behavior as? AppBarLayout.Behavior)?.setDragCallback(mAppBarCannotDragCallback)
            }
        }
        // Without animation, so the bar opens already collapsed when isShrink is true.
        mAblWebTopSpace.setExpanded(!isShrink, false)
        mAblWebTopSpace.setOnClickListener(mClickListener)
        mVWebTopSpace.layoutParams?.apply {
            // For example, 2400 - 1200 - 100 gives a 1100 px top gap.
            height = screenHeight - mBasicWebContainerPeekHeight - getNavigationBarHeight()
        }
        ViewHelper.setViewOutline(mFlWebBottomContainer, DipPxConversion.dip2px(15f), 2)

        mTvWebBottomFloatingButton.setOnClickListener(mClickListener)
        ViewHelper.setViewOutline(mTvWebBottomFloatingButton, DipPxConversion.dip2px(20f), 0)

        // Reuses a BrowserFragment already under fragmentTag, or else builds a new one.
        val browserFragment: BrowserFragment = childFragmentManager.findFragmentByTag(fragmentTag) as? BrowserFragment
            ?: BrowserFragment.newInstancePriorityLocal(url, onlineUrl, pageTagPrefix, resTagPrefix, fileTagPrefix, version)
        mBrowserFragment = browserFragment

        // Same value as the top gap's height, sent as the first padding.
        val topSpaceHeight = screenHeight - mBasicWebContainerPeekHeight - getNavigationBarHeight()
        // add global layout listener，确保layout过后调控web容器内部空间
        mFlWebBottomContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mFlWebBottomContainer.height > 0) {
                    if (!isShrink) {
                        mBrowserFragment?.notifyWebPaddingBottom(topSpaceHeight)
                    }
                    mBrowserFragment?.notifyCurrentWebFullScreen(isShrink)
                    mFlWebBottomContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })

        // The listener is set before the commit, so the child has it when it starts.
        browserFragment.mListener = mBrowserListener
        childFragmentManager.beginTransaction()
            .replace(R.id.mFlWebBottomContainer, browserFragment, fragmentTag)
            .commitAllowingStateLoss()

        // set result listener
        childFragmentManager.setFragmentResultListener(BrowserFragment.KEY_BROWSER_RECEIVE, this) { _, result ->
            if (result.containsKey(BrowserFragment.KEY_BROWSER_CAN_BACK) && result.getBoolean(BrowserFragment.KEY_BROWSER_CAN_BACK, false)) {
                dismissAllowingStateLoss()
            }
            if (result.containsKey(BrowserFragment.FORCE_FULL_SCREEN) && result.getBoolean(BrowserFragment.FORCE_FULL_SCREEN, false)) {
                mAblWebTopSpace.setExpanded(false, true)
            }
            if (result.containsKey(BrowserFragment.IS_PULL_SCROLL_ENABLE)) {
                mNseclRoot.setNestedScrollingEnabled(result.getBoolean(BrowserFragment.IS_PULL_SCROLL_ENABLE, true))
            }
            if (result.containsKey(BrowserFragment.FLOATING_BUTTON)) {
                val floatingButton = result.getParcelableCompat(BrowserFragment.FLOATING_BUTTON, FloatingButtonEnabledEntity::class.java)
                if (floatingButton != null && floatingButton.isShow) {
                    mTvWebBottomFloatingButton.visibility = ViewGroup.VISIBLE
                    mTvWebBottomFloatingButton.setTextColor(floatingButton.fontColor)
                    mTvWebBottomFloatingButton.setBackgroundColor(floatingButton.bgColor)
                    mTvWebBottomFloatingButton.text = floatingButton.text
                } else {
                    mTvWebBottomFloatingButton.visibility = ViewGroup.GONE
                }
            }
        }
    }

    /**
     * Last padding sent to the child; compared in the offset listener to skip repeated notices.
     */
    private var mBrowserPadding = 0
    /**
     * Refusing every drag stops the bar from being moved by touching it directly.
     */
    private val mAppBarCannotDragCallback: AppBarLayout.Behavior.DragCallback by lazy {
        object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
        }
    }

    /**
     * Fling velocity thresholds in pixels per second, converted once on first use.
     */
    private val dp1500PxValue: Int by lazy {
        DipPxConversion.dip2px(1500f)
    }

    private val dp3000PxValue: Int by lazy {
        DipPxConversion.dip2px(3000f)
    }

    /**
     * When the child finishes, the dialog closes; returning false from the progress-bar hook is
     * the value handed back to the child.
     */
    private val mBrowserListener = object : SimpleBrowserFragmentListener() {
        override fun onBrowserFragmentFinish() {
            dismissAllowingStateLoss()
        }

        override fun onBrowserFragmentShowProgressBar(): Boolean {
            return false
        }
    }

    /**
     * The window fills the screen, anchored to the bottom, and closes on an outside touch; the key
     * listener routes the back key.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnKeyListener(this@BrowserBottomSheetDialogFragment)
            window?.apply {
                attributes?.let { params ->
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params.gravity = Gravity.BOTTOM
                    attributes = params
                }
            }
        }
    }

    override fun provideTag(): String = "BrowserBottomSheetDialogFragment"

    /**
     * Priority handed to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int = 150

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimAndClipBoardAdjustResize

    /**
     * Only the back key's ACTION_UP is taken and forwarded to the child rather than closing the
     * dialog; the child can answer with KEY_BROWSER_CAN_BACK to close it. Other keys return false.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
            childFragmentManager.setFragmentResult(BrowserFragment.KEY_BROWSER_SEND, Bundle().apply {
                putBoolean(BrowserFragment.KEY_BROWSER_SEND, true)
            })
            return true
        }
        return false
    }

    /**
     * Runs on every dismiss path, after the base handling, so the listener from open hears each
     * close.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onDialogDismissed()
    }
}
