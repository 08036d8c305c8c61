/*
 * Shows a small popup below an anchor view that explains how to get CP value, with a triangle
 * marker pointing at the anchor. The constructor inflates and measures the content once and builds
 * the PopupWindow at that natural size. show then checks that the activity and anchor are still
 * usable before dropping the popup down. When setup bails out, no PopupWindow exists: show and
 * dismiss do nothing and isShowing returns false.
 */
package com.pelnoren.chunk.controller.activity.couple.popup

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * cp值获取方式对话框
 */
class CPValueHintPopupWindow(act: Activity, anchor: View?) :
    DialogHint.BizarreTypeDialog,
    PopupWindow.OnDismissListener {
    /**
     * Held weakly so a popup kept after the screen closes does not retain the activity or anchor;
     * provideActivity returns null once the activity is collected.
     */
    private val mActivity: WeakReference<Activity?>
    private val mAnchor: WeakReference<View?>
    private var mRootView: View? = null

    private var cpValueIvTag: View? = null // 三角形标记
    private var cpValueTvHint: BaseEmojiTextView? = null // 提示消息

    private var mPopupWindow: PopupWindow? = null

    init {
        this.mActivity = WeakReference(act)
        this.mAnchor = WeakReference(anchor)
        this.init(act, anchor)
    }

    private fun init(act: Activity?, anchor: View?) {
        if (act == null || anchor == null) {
            return
        }
        act.window?.let {
            when (val decorView = it.decorView) {
                is ViewGroup -> {
                    val inflater = it.layoutInflater
                    // The decor view only serves as the parent for resolving layout params; with
                    // attachToRoot false, the content is not added to it.
                    this.mRootView = inflater.inflate(R.layout.popup_cp_value_hint, decorView, false)
                    mRootView?.let {
                        this.cpValueIvTag = it.findViewById(R.id.cpValueIvTag)
                        this.cpValueTvHint = it.findViewById<BaseEmojiTextView>(R.id.cpValueTvHint)?.also { content ->
                            content.movementMethod = LinkMovementMethod.getInstance()
                            content.setFontHighlight(true)
                            content.setFontParseSize(true)
                            content.text = SpannableStringBuilder().apply {
                                append(act.getString(R.string.cp_house_get_cp_value_hint_1))
                                // Both spans are set before the second string is appended and are
                                // exclusive at both ends, so only the first string is red and
                                // bold; e.g. a 6-character first part gets spans over 0..6, and
                                // the appended text stays plain.
                                setSpan(
                                    ForegroundColorSpan(ContextCompat.getColor(act, R.color.color_f81b3c)),
                                    0,
                                    this.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    0,
                                    this.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                append(act.getString(R.string.cp_house_get_cp_value_hint_2))
                            }
                        }

                        // Measuring with UNSPECIFIED gives the content's natural size, which
                        // becomes the PopupWindow's fixed width and height.
                        val size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        it.measure(size, size)

                        this.mPopupWindow =
                            PopupWindow(mRootView, it.measuredWidth, it.measuredHeight).also { popup ->
                                popup.setBackgroundDrawable(ColorDrawable(0x00000000))
                                popup.setOnDismissListener(this)
                                // Being focusable lets the popup take key events such as back.
                                popup.isFocusable = true
                                it.measure(0, 0)
                            }
                    }
                }
                else -> {}
            }
        }
    }

    override fun show() {
        val activity = mActivity.get()
        val anchor = mAnchor.get()
        mPopupWindow?.let {
            // Showing a window for a finishing or destroyed activity, or against a detached
            // anchor, can fail on its window token, so each of these cases returns quietly.
            if (activity == null || activity.isFinishing) {
                return
            }
            // Activity.isDestroyed exists only from API 17 onward, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed) {
                    return
                }
            }
            if (anchor == null || !ViewCompat.isAttachedToWindow(anchor)) {
                return
            }
            try {
                it.let { innerPopupWindow ->
                    val unspecified =
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    anchor.measure(unspecified, unspecified) // 测量获取宽高
                    // Shifts the triangle by half the anchor's measured width, so a 120px anchor
                    // moves it 60px toward the anchor's middle.
                    cpValueIvTag?.translationX = (anchor.measuredWidth / 2f)
                    // Places the popup below the anchor, 5dp to the right and 3dp down, converted
                    // to pixels.
                    this.mPopupWindow?.showAsDropDown(
                        anchor,
                        DipPxConversion.dip2px(5F),
                        DipPxConversion.dip2px(3F)
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onDismiss() {

    }

    /**
     * Dismisses only while showing, so calling this before show or more than once does nothing.
     */
    override fun dismiss() {
        mPopupWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun isShowing(): Boolean {
        return mPopupWindow?.isShowing ?: false
    }

    override fun provideActivity(): Activity? {
        return mActivity.get()
    }
}
