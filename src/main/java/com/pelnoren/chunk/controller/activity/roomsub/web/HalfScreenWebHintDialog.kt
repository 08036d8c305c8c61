/*
 * Shows a web page in a bottom sheet whose height the user can drag. open() stores the url and id
 * in the arguments, and onViewCreated sizes the sheet, wires up the drag handle and embeds a
 * WebAppBrowserFragment. The dialog and that child fragment exchange Bundles through
 * childFragmentManager: KEY_BROWSER_SEND goes out for back presses and floating-button taps, and
 * KEY_BROWSER_RECEIVE comes back to close the sheet, go full screen, toggle nested scrolling or
 * restyle the button. goneBorder is the shared switch to full screen, reached by dragging or by
 * the browser's request.
 */
package com.pelnoren.chunk.controller.activity.roomsub.web

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.webintent.jsweb.fragment.BrowserFragment
import com.pelnoren.chunk.controller.activity.webintent.jsweb.fragment.WebAppBrowserFragment
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.BrowserBottomDialogListener
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.SimpleBrowserFragmentListener
import com.pelnoren.chunk.model.web.FloatingButtonEnabledEntity
import com.pelnoren.party.R

open class HalfScreenWebHintDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider,
    DialogInterface.OnKeyListener {

    /**
     * The resizable sheet; its layout height is the visible height of the dialog, and drags and
     * goneBorder change it.
     */
    private var mRoot: ConstraintLayout? = null
    /**
     * Drag handle: touches here resize mRoot, and goneBorder hides it, which ends dragging.
     */
    private var mFlWebViewContainer: View? = null
    private var mFlWebViewContainerBorder: View? = null
    private var mFlWebBottomContainer: FrameLayout? = null
    /**
     * Only open() sets this and it is not put in the arguments, so a dialog rebuilt by the system
     * has no listener to notify.
     */
    private var mListener: BrowserBottomDialogListener? = null
    protected var mTvWebBottomFloatingButton: BaseTextView? = null

    companion object {
        /**
         * 在对应的Activity或者Fragment中新建控件
         *
         * @param activity BaseActivity对应的Activity
         * @param url      待加载的Url链接
         */
        @JvmStatic
        fun open(
            activity: FragmentActivity,
            url: String?,
            id: Int,
            listener: BrowserBottomDialogListener? = null
        ): HalfScreenWebHintDialog {
            // Returns the instance without showing it; the caller shows it. An empty url makes
            // onViewCreated dismiss at once.
            val dialogFragment = HalfScreenWebHintDialog().also {
                it.setDependentActivity(activity)
                it.mListener = listener
                it.arguments = Bundle().apply {
                    putString("url", url)
                    putInt("woa_id", id)
                }
            }
            return dialogFragment
        }
    }

    /**
     * Full-screen mode: hides the handle and border, makes the sheet fill its parent and removes
     * the content's top margin so the web content starts at the top edge.
     */
    private fun goneBorder(mRoot: ConstraintLayout) {
        mFlWebViewContainer?.visibility = View.GONE
        mFlWebViewContainerBorder?.visibility = View.GONE

        val lp = mRoot.layoutParams
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        (mFlWebBottomContainer?.layoutParams as ViewGroup.MarginLayoutParams?)?.also {
            it.topMargin = 0
        }
        mRoot.layoutParams = lp
        mRoot.requestLayout()
    }

    override fun onInflateView(inflater: LayoutInflater, parent: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_half_screen_browser_bottom_sheet_fragment, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportStatusBar(true)
        // With no arguments the view stays up without a browser; a missing woa_id reads as 0.
        val arguments = arguments ?: return
        val url = arguments.getString("url")
        val woaId = arguments.getInt("woa_id")
        if (TextUtils.isEmpty(url)) {
            dismissAllowingStateLoss()
            return
        }

        val rootView: View? = view.findViewById(R.id.halfScreenWebHintDialog_rootView)
        rootView?.setOnClickListener(mClickListener)

        // Initial height is screen/1.81 plus the navigation bar minus 24dp; for a 2000px screen, a
        // 100px bar and dip2px(24f)=72 this gives 1104.97+100-72, truncated to 1132px.
        val deviceHeightPixels = DeviceConfig.deviceHeightPixels().toFloat()
        val mRoot = view.findViewById<ConstraintLayout?>(R.id.mNseclRoot)
        mRoot?.apply {
            layoutParams.height =
                (deviceHeightPixels / 1.81f + getNavigationBarHeight() - DipPxConversion.dip2px(
                    24f
                )).toInt()
            // A clickable sheet takes taps itself, and no branch of mClickListener matches its id,
            // so taps on it never reach the outer root that dismisses.
            setOnClickListener(mClickListener)
        }
        this.mRoot = mRoot

        mFlWebViewContainerBorder = view.findViewById(R.id.mFlWebViewContainerBorder)
        val mFlWebBottomContainer = view.findViewById<FrameLayout?>(R.id.mFlWebBottomContainer)
        mFlWebBottomContainer?.run {
            ViewHelper.setViewOutline(this, DipPxConversion.dip2px(24f), 2)
            clipToOutline = true
        }
        this.mFlWebBottomContainer = mFlWebBottomContainer

        val flWebViewContainer = view.findViewById<View?>(R.id.mFlWebViewContainer)
        flWebViewContainer?.setOnTouchListener(object : View.OnTouchListener {
            // Y of the last ACTION_DOWN, relative to the handle.
            var downY = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A null event is still reported as consumed.
                event ?: return true
                val root = this@HalfScreenWebHintDialog.mRoot ?: return false
                v ?: return false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val layoutParams = root.layoutParams
                        // Dragging upward grows the sheet by how far the finger is above downY:
                        // height 1132, downY 50, y 20 gives 1162.
                        layoutParams.height = (root.height + (downY - event.y)).toInt()
                        root.layoutParams = layoutParams
                    }
                    MotionEvent.ACTION_UP -> {
                        // On release with a 2000px screen: at 1800px or more the sheet goes full
                        // screen, at 400px or less it closes, and anywhere between it keeps the
                        // dragged height.
                        if (root.height.toFloat() >= 0.9f * deviceHeightPixels) {
                            root.clipToOutline = false
                            mFlWebBottomContainer?.also {
                                ViewHelper.setViewOutline(it, 0, 2)
                            }
                            mBrowserFragment?.notifyCurrentWebFullScreen(true)
                            goneBorder(root)
                        } else if (root.height.toFloat() <= 0.2f * deviceHeightPixels) {
                            mBrowserFragment?.notifyCurrentWebFullScreen(false)
                            dismiss()
                        }
                    }
                }
                return true
            }
        })
        this.mFlWebViewContainer = flWebViewContainer

        val mTvWebBottomFloatingButton =
            view.findViewById<BaseTextView?>(R.id.mTvWebBottomFloatingButton)?.also {
                ViewHelper.setViewOutline(it, DipPxConversion.dip2px(15f), 2)
                it.setOnClickListener(mClickListener)
                ViewHelper.setViewOutline(it, DipPxConversion.dip2px(20f), 0)
            }
        this.mTvWebBottomFloatingButton = mTvWebBottomFloatingButton

        // The browser is placed inside mFlWebBottomContainer, and its finish callback goes to
        // mBrowserListener.
        val fragment =
            WebAppBrowserFragment.newInstance(url, woaId)
        fragment.mListener = mBrowserListener
        childFragmentManager.beginTransaction().replace(R.id.mFlWebBottomContainer, fragment)
            .commitAllowingStateLoss()
        // Each key is checked separately, so one result Bundle can trigger several of these
        // actions in order.
        childFragmentManager.setFragmentResultListener(
            BrowserFragment.KEY_BROWSER_RECEIVE,
            this
        ) { _, result ->
            if (result.containsKey(BrowserFragment.KEY_BROWSER_CAN_BACK)
                && result.getBoolean(BrowserFragment.KEY_BROWSER_CAN_BACK, false)
            ) {
                // A true KEY_BROWSER_CAN_BACK closes the sheet, so a back press that onKey
                // forwards ends here once the browser has no page to go back to.
                dismissAllowingStateLoss()
            }
            if (result.containsKey(BrowserFragment.FORCE_FULL_SCREEN)
                && result.getBoolean(BrowserFragment.FORCE_FULL_SCREEN, false)
            ) {
                this.mRoot?.also {
                    goneBorder(it)
                }
            }
            // If the key is present but its value is not a boolean, the default true enables
            // nested scrolling.
            if (result.containsKey(BrowserFragment.IS_PULL_SCROLL_ENABLE)) {
                this.mRoot?.also {
                    it.isNestedScrollingEnabled = result.getBoolean(
                        BrowserFragment.IS_PULL_SCROLL_ENABLE,
                        true
                    )
                }
            }
            if (result.containsKey(BrowserFragment.FLOATING_BUTTON)) {
                val floatingButtonEntity = result.getParcelableCompat(
                    BrowserFragment.FLOATING_BUTTON,
                    FloatingButtonEnabledEntity::class.java
                )

                this.mTvWebBottomFloatingButton?.also {
                    // A missing entity or isShow() false hides the button.
                    if (floatingButtonEntity != null && floatingButtonEntity.isShow()) {
                        it.visibility = View.VISIBLE
                        it.setTextColor(floatingButtonEntity.getFontColor())
                        it.setBackgroundColor(floatingButtonEntity.getBgColor())
                        it.text = floatingButtonEntity.getText()
                    } else {
                        it.visibility = View.GONE
                    }
                }
            }
        }
        // Stored after the touch listener is built; the listener reads this field only when a
        // touch happens.
        this.mBrowserFragment = fragment
    }

    private var mBrowserFragment: WebAppBrowserFragment? = null

    /**
     * Lazy so that the first use in onViewCreated builds it with mTvWebBottomFloatingButton and
     * childFragmentManager already usable.
     */
    private val mClickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v ?: return
                when {
                    v == mTvWebBottomFloatingButton -> {
                        // A floating-button tap goes to the browser as KEY_BROWSER_SEND carrying
                        // FLOATING_BUTTON=true; the dialog stays open.
                        childFragmentManager.setFragmentResult(
                            BrowserFragment.KEY_BROWSER_SEND,
                            Bundle().let {
                                it.putBoolean(BrowserFragment.FLOATING_BUTTON, true)
                                return@let it
                            })
                    }
                    // The outer root covers the area around the sheet, so a tap there closes the
                    // dialog.
                    v.id == R.id.halfScreenWebHintDialog_rootView -> {
                        dismiss()
                    }
                }
            }
        }
    }

    private val mBrowserListener = object : SimpleBrowserFragmentListener() {
        // The browser can finish itself, and that also closes the sheet.
        override fun onBrowserFragmentFinish() {
            dismissAllowingStateLoss()
        }

        override fun onBrowserFragmentShowProgressBar(): Boolean {
            return false
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnKeyListener(this)
        // The window fills the screen and sits at the bottom; mRoot's height makes it look like
        // half a screen.
        dialog.window?.also {
            it.attributes?.also { lp ->
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
                lp.gravity = Gravity.BOTTOM
                it.attributes = lp
            }
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return HalfScreenWebHintDialog::class.java.simpleName
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimNoFloating
    }

    /**
     * Priority reported to DialogHint.AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 150
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key's ACTION_UP is taken: it goes to the browser as KEY_BROWSER_SEND=true.
        // Returning true stops the dialog's own back handling from cancelling it, so it closes
        // only through a KEY_BROWSER_CAN_BACK reply.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            childFragmentManager.setFragmentResult(
                BrowserFragment.KEY_BROWSER_SEND,
                Bundle().apply {
                    putBoolean(BrowserFragment.KEY_BROWSER_SEND, true)
                }
            )
            return true
        }
        // Back ACTION_DOWN and all other keys return false, so the dialog's default handling still
        // gets them.
        return false
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // Runs whenever the view is destroyed, whether by a drag, a tap or a browser request.
        mListener?.onDialogDismissed()
    }
}
