/*
 * Shows a web page in a bottom-anchored dialog by hosting a BrowserFragment in a child container.
 * open packs its inputs into the arguments bundle and wraps the fragment with DialogHint.make.
 * onViewCreated reads those arguments, sizes the container, adds the child and listens for its
 * results. Back presses are forwarded to the child instead of closing the dialog. The child closes
 * the dialog through its finish callback or by posting a true result, and every dismissal is
 * reported to the optional listener.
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
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.webintent.jsweb.fragment.BrowserFragment
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.BrowserBottomDialogListener
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.SimpleBrowserFragmentListener
import com.pelnoren.party.R

class BrowserBottomDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider, DialogInterface.OnKeyListener {

    companion object {
        @JvmStatic
        fun open(activity: FragmentActivity, url: String?, containerPeekHeight: Int = 0, pageTagPrefix: String? = "https://xpartylocalweb/index", resTagPrefix: String? = "https://xpartylocalweb", fileTagPrefix: String?, version: Long, listener: BrowserBottomDialogListener? = null): DialogHint {
            val dialogFragment = BrowserBottomDialogFragment()
            dialogFragment.setDependentActivity(activity)
            dialogFragment.mListener = listener
            dialogFragment.arguments = Bundle().apply {
                putString("url", url)
                putInt("scope", containerPeekHeight)
                putString("key_1", pageTagPrefix)
                putString("key_2", resTagPrefix)
                putString("key_3", fileTagPrefix)
                putLong("woa_version", version)
            }
            return DialogHint.make(dialogFragment)
        }

    }

    /**
     * Converted to pixels lazily, and used only when the caller gives no positive height.
     */
    private val mBasicWebContainerHeight by lazy { DipPxConversion.dip2px(550f) }
    private lateinit var mFlWebBottomContainer: FrameLayout

    private var mListener: BrowserBottomDialogListener? = null

    /**
     * One of two ways the child can close this dialog: its finish callback ends up here.
     */
    private val mBrowserListener = object : SimpleBrowserFragmentListener() {
        override fun onBrowserFragmentFinish() {
            dismissAllowingStateLoss()
        }
    }

    override fun provideTag(): String {
        return "BrowserBottomDialogFragment"
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_browser_bottom_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString("url")
        val scope = arguments?.getInt("scope", 0) ?: 0
        // Bundle.getString with a default also returns that default when a null was stored, so
        // null prefixes passed to open fall back to these values.
        val key1 = arguments?.getString("key_1", "https://xpartylocalweb/index") ?: ""
        val key2 = arguments?.getString("key_2", "https://xpartylocalweb") ?: ""
        val key3 = arguments?.getString("key_3", "/dist") ?: ""
        val version = arguments?.getLong("woa_version", 0L) ?: 0L
        // Dismissal is only requested here, and setup below still runs.
        if (TextUtils.isEmpty(url)) {
            dismissAllowingStateLoss()
        }
        mFlWebBottomContainer = view.findViewById(R.id.mFlWebBottomContainer)
        (mFlWebBottomContainer.layoutParams as ViewGroup.MarginLayoutParams).height = if (scope <= 0) mBasicWebContainerHeight else scope
        mFlWebBottomContainer.requestLayout()

        val browserFragment = BrowserFragment.newInstancePriorityLocal(url, url, key1, key2, key3, version)
        browserFragment.mListener = mBrowserListener
        // replace, rather than add, keeps at most one browser child in the container.
        childFragmentManager.beginTransaction()
                .replace(R.id.mFlWebBottomContainer, browserFragment)
                .commitAllowingStateLoss()
        // This is the second way to close the dialog: the child posts a true boolean under this
        // key, scoped to this fragment's lifecycle.
        childFragmentManager.setFragmentResultListener(BrowserFragment.KEY_BROWSER_RECEIVE, this) { _, result ->
            if (result.getBoolean(BrowserFragment.KEY_BROWSER_RECEIVE, false)) {
                dismissAllowingStateLoss()
            }
        }
        refreshDialogSize()
    }

    /**
     * Pins the window to the bottom at full width. Nothing happens when there is no dialog or
     * window yet.
     */
    private fun refreshDialogSize() {
        dialog?.window?.also {
            it.attributes?.also { attrs ->
                attrs.gravity = Gravity.BOTTOM
                // The attributes are assigned back so that the gravity change reaches the window.
                it.attributes = attrs
                it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnKeyListener(this@BrowserBottomDialogFragment)
        }
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput
    }

    /**
     * On release of back, the dialog tells the child through KEY_BROWSER_SEND and consumes the
     * event, so the dialog does not cancel itself. The child then decides whether to close.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            childFragmentManager.setFragmentResult(BrowserFragment.KEY_BROWSER_SEND, Bundle().apply {
                putBoolean(BrowserFragment.KEY_BROWSER_SEND, true)
            })
            return true
        }
        return false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onDialogDismissed()
    }

    override fun provideDialogFragmentStyle(): Int {
        // DialogFragment.STYLE_NO_FRAME
        return 2
    }

    override fun providePriority(): Int {
        return 150
    }
}
