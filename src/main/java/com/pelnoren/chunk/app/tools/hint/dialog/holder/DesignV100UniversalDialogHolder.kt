/*
 * Builds and drives the content of a centered dialog: the constructor inflates a layout into the
 * given Dialog, finds its views and sizes the window, and the UniversalDialogHolder overrides then
 * fill in the title, body, tip line and button row. A mode flag set by updateIsEditOrText decides
 * whether the body setters act on the read-only text view or on the edit field, so that call must
 * come before the content, gravity, spacing, color, padding and bold settings. Buttons are built
 * in code as text views whose tags hold HintAction objects, and one shared click listener runs
 * whichever action the tapped view carries.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.holder

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.party.R

class DesignV100UniversalDialogHolder(mAct: Activity, dialog: Dialog) : UniversalDialogHolder {

    /**
     * -1 means not yet computed; getMaxUniversalWidth fills in the pixel value on its first call
     * and returns the cached value after that.
     */
    private var mMaxUniversalWidth: Int = -1
    /**
     * Same -1 rule as above, filled by getHorizontalPadding with the pixel value of 48 dip.
     */
    private var mHorizontalPadding: Int = -1
    /**
     * Holds the last limit passed to editInputMax, and only while edit mode was on.
     */
    private var inputMax: Int = 0

    private val mRoot: View
    private val mTvTitle: BaseTextView
    private val mTvContent: BaseTextView
    private val mEtContent: BaseEditText
    private val mLine: View
    private val mLlBtnRoot: LinearLayout
    private val mTvTips: BaseTextView
    /**
     * These stay null until a button setter creates the matching button, so the text and color
     * updaters below do nothing before then.
     */
    private var mButtonSingle: BaseTextView? = null
    private var mButtonPositive: BaseTextView? = null
    private var mButtonNegative: BaseTextView? = null
    private val mTvCount: BaseTextView

    /**
     * Each button and the tip view carry their HintAction in the view tag. A view whose tag is
     * null or of another type does nothing when tapped.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            val tag = v.tag
            if (tag is HintAction) {
                tag.onAction()
            }
        }
    }

    /**
     * Divider thickness of half a dip, in pixels.
     */
    private val mInterval = DipPxConversion.dip2px(0.5f)
    private val mBtnHeight = DipPxConversion.dip2px(45f)

    /**
     * Routes the body setters. It is false until updateIsEditOrText(true, …) runs, so earlier
     * calls go to the text view.
     */
    private var isEdit: Boolean = false

    init {
        dialog.setContentView(R.layout.dialog_design_v100_universal)
        mRoot = dialog.findViewById(R.id.designV100universalDialog_ll_root)
        mTvTitle = dialog.findViewById(R.id.designV100universalDialog_tv_title)
        mTvContent = dialog.findViewById(R.id.designV100universalDialog_tv_content)
        mEtContent = dialog.findViewById(R.id.designV100universalDialog_et_content)
        mLine = dialog.findViewById(R.id.designV100universalDialog_v_line)
        mLlBtnRoot = dialog.findViewById(R.id.designV100universalDialog_ll_button)
        mTvTips = dialog.findViewById(R.id.designV100universalDialog_tv_tips)
        mTvCount = dialog.findViewById(R.id.designV100universalDialog_et_count)

        // With no window, the dialog keeps the layout's own size.
        dialog.window?.let {
            val lp = it.attributes
            lp.gravity = Gravity.CENTER
            lp.width = getUniversalWidth(mAct)
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
    }

    /**
     * Returns the smaller of 315 dip and the screen width minus 48 dip on each side (shl 1 doubles
     * it). At density 3 on a 1080 px screen: 1080 − 288 = 792, which is below 945, so the result
     * is 792.
     */
    private fun getUniversalWidth(activity: Activity): Int {
        val maxUniversalWidth = getMaxUniversalWidth(activity)
        val widthNoLift = getScreenWidth(activity) - (getHorizontalPadding(activity) shl 1)
        return maxUniversalWidth.coerceAtMost(widthNoLift)
    }

    private fun getScreenWidth(activity: Activity): Int {
        return activity.windowManager.defaultDisplay.width
    }

    private fun getHorizontalPadding(activity: Activity): Int {
        if (mHorizontalPadding == -1) {
            // Double-checked so that the dip conversion runs at most once even if two threads read
            // -1 together.
            synchronized(DialogHint::class.java) {
                if (mHorizontalPadding == -1) {
                    mHorizontalPadding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            48f, activity.resources.displayMetrics).toInt()
                }
            }
        }
        return mHorizontalPadding
    }

    private fun getMaxUniversalWidth(activity: Activity): Int {
        if (mMaxUniversalWidth == -1) {
            synchronized(DialogHint::class.java) {
                if (mMaxUniversalWidth == -1)
                    mMaxUniversalWidth = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            315f, activity.resources.displayMetrics
                    ).toInt()
            }
        }
        return mMaxUniversalWidth
    }

    override fun getRoot(): View {
        return mRoot
    }

    override fun updateImages(vararg resIds: Int) {

    }

    /**
     * The body color depends on whether there is a title. A later updateTitle call therefore
     * overwrites any color set earlier with updateContentTextColor on the text view.
     */
    override fun updateTitle(title: CharSequence?) {
        this.mTvTitle.text = title
        val hasTitle = !title.isNullOrEmpty()
        mTvTitle.visibility = if (hasTitle) View.VISIBLE else View.GONE
        mTvContent.setTextColor(ContextCompat.getColor(mTvContent.context,
                if (hasTitle) R.color.design_50b else R.color.design_80b))
    }

    /**
     * In text mode, a null or empty body hides the view. In edit mode, the field stays visible and
     * is only refilled.
     */
    override fun updateContent(content: CharSequence?) {
        if (isEdit) {
            mEtContent.setText(content)
            // The cursor is placed at the end of the text the field kept, or at 0 when it is empty.
            mEtContent.setSelection(mEtContent.text?.length ?: 0)
        } else {
            mTvContent.text = content
            mTvContent.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun updateContentTextGravity(gravity: Int) {
        if (isEdit) {
            mEtContent.gravity = gravity
        } else {
            mTvContent.gravity = gravity
        }
    }

    override fun updateRowSpacing(add: Float, mult: Float) {
        if (isEdit) {
            mEtContent.setLineSpacing(add, mult)
        } else {
            mTvContent.setLineSpacing(add, mult)
        }
    }

    override fun updateContentTextTop(top: Int) {
        if (isEdit) {
            mEtContent.setPadding(mEtContent.paddingLeft, top, mEtContent.paddingRight, mEtContent.paddingBottom)
        } else {
            mTvContent.setPadding(mTvContent.paddingLeft, top, mTvContent.paddingRight, mTvContent.paddingBottom)
        }
    }

    /**
     * Rebuilds the row from scratch, left to right: cancel, divider, confirm. Each button has
     * width 0 and weight 1, so two buttons share the width equally and one button fills it. The
     * divider is added only when both labels are non-empty. An empty label drops its button and
     * leaves the old reference untouched.
     */
    override fun updateButtonText(confirm: CharSequence?, confirmAction: HintAction?, cancel: CharSequence?, cancelAction: HintAction?) {
        mLlBtnRoot.removeAllViews()
        mLlBtnRoot.orientation = LinearLayout.HORIZONTAL
        if (!cancel.isNullOrEmpty()) {
            getBtnView(mLlBtnRoot.context, false, false).apply {
                text = cancel
                this@apply.setOnClickListener(mClickListener)
                tag = cancelAction
                mLlBtnRoot.addView(this@apply)
                mButtonNegative = this@apply
            }
        }
        if (!confirm.isNullOrEmpty()) {
            if (!cancel.isNullOrEmpty()) {
                getLineView(mLlBtnRoot.context, false).apply {
                    mLlBtnRoot.addView(this)
                }
            }

            getBtnView(mLlBtnRoot.context, false, true).apply {
                text = confirm
                this@apply.setOnClickListener(mClickListener)
                tag = confirmAction
                mLlBtnRoot.addView(this)
                mButtonPositive = this
            }
        }
    }

    override fun updateCheckbox(hint: CharSequence?, initialChecked: Boolean, listener: CompoundButton.OnCheckedChangeListener?) {

    }

    override fun updateConfirmButtonText(text: CharSequence?) {
        mButtonPositive?.text = text
    }

    override fun updateCancelButtonText(text: CharSequence?) {
        mButtonNegative?.text = text
    }

    override fun updateButtonClear() {
        mLlBtnRoot.removeAllViews()
    }

    /**
     * Unlike updateButtonText, this does not clear the row. Each call appends a full-width button
     * under the existing children, with a horizontal divider first when the row is not empty.
     */
    override fun updateButtonTextSingle(one: CharSequence?, oneAction: HintAction?, isBold: Boolean) {
        mLlBtnRoot.orientation = LinearLayout.VERTICAL
        if (mLlBtnRoot.childCount > 0) {
            getLineView(mLlBtnRoot.context, true).apply {
                mLlBtnRoot.addView(this)
            }
        }

        getBtnView(mLlBtnRoot.context, true, isBold).apply {
            text = one
            this@apply.setOnClickListener(mClickListener)
            tag = oneAction
            mLlBtnRoot.addView(this)
            mButtonSingle = this
        }
    }

    /**
     * The tip is tappable only when an action is given. Passing null removes the listener.
     */
    override fun updateExtraHint(hint: CharSequence?, action: HintAction?) {
        mTvTips.text = hint
        mTvTips.visibility = if (hint.isNullOrEmpty()) View.GONE else View.VISIBLE
        mTvTips.tag = action
        mTvTips.setOnClickListener(if (action == null) null else mClickListener)
    }

    override fun updateContentTextColor(color: Int) {
        if (isEdit) {
            mEtContent.setTextColor(ContextCompat.getColor(mEtContent.context, color))
        } else {
            mTvContent.setTextColor(ContextCompat.getColor(mTvContent.context, color))
        }
    }

    /**
     * Colors both the confirm button and the single button, whichever of them exist.
     */
    override fun updateSureTextColor(color: Int) {
        mButtonPositive?.let {
            it.setTextColor(ContextCompat.getColor(it.context, color))
        }
        mButtonSingle?.let {
            it.setTextColor(ContextCompat.getColor(it.context, color))
        }
    }

    override fun setContentTextBold(isBold: Boolean) {
        if (isEdit) {
            mEtContent.paint.isFakeBoldText = isBold
        } else {
            mTvContent.paint.isFakeBoldText = isBold
        }
    }

    /**
     * A vertical divider is a full-width line half a dip tall, used between stacked buttons.
     * Otherwise it is a full-height line half a dip wide, used between side-by-side buttons.
     */
    private fun getLineView(context: Context, isVertically: Boolean): View {
        return View(context).apply {
            layoutParams = if (isVertically) {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mInterval)
            } else {
                LinearLayout.LayoutParams(mInterval, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            setBackgroundColor(ContextCompat.getColor(context, R.color.design_15b))
        }
    }

    /**
     * Vertical buttons take the full width with no weight. Horizontal buttons take width 0 and
     * weight 1 so the LinearLayout splits the remaining width among them. All buttons are 45 dip
     * tall.
     */
    private fun getBtnView(context: Context, isVertically: Boolean, isBold: Boolean): BaseTextView {
        return BaseTextView(context).apply {
            layoutParams = if (isVertically) {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBtnHeight).apply {
                    weight = 0f
                }
            } else {
                LinearLayout.LayoutParams(0, mBtnHeight).apply {
                    weight = 1f
                }
            }
            // The dimension is already in pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_med).toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.design_80b))
            gravity = Gravity.CENTER
            paint.isFakeBoldText = isBold
        }
    }

    /**
     * Switches the body between the text view and the edit field and records the mode for the
     * other setters. Leaving edit mode also hides the counter and the soft keyboard.
     */
    override fun updateIsEditOrText(isEdit: Boolean, hint: CharSequence?) {
        this.isEdit = isEdit
        if (isEdit) {
            mTvContent.visibility = View.GONE
            mEtContent.visibility = View.VISIBLE
            mEtContent.hint = hint
            mEtContent.isFocusable = true
            mEtContent.isFocusableInTouchMode = true
            mEtContent.requestFocus()
            // The keyboard is asked for 100 ms after the focus request, from the field's message
            // queue, not at once.
            mEtContent.postDelayed({
                mEtContent?.let {
                    SoftKeyboardUtils.showSoftInput(it.context, it)
                }
            }, 100)
        } else {
            mTvContent.visibility = View.VISIBLE
            mTvCount.visibility = View.GONE
            SoftKeyboardUtils.closeSoftKeyBoard(mEtContent.context, mEtContent)
            mEtContent.visibility = View.GONE
        }
    }

    /**
     * The limit reaches the field only in edit mode, so call updateIsEditOrText(true, …) first.
     * The counter is shown in both modes. The margins and padding below place it at the field's
     * end.
     */
    override fun editInputMax(max: Int, singleLine: Boolean) {
        if (isEdit) {
            this.inputMax = max
            mEtContent.setMaxLength(max)
        }
        mTvCount.visibility = View.VISIBLE
        (mTvCount.layoutParams as FrameLayout.LayoutParams).apply {
            // Single line: the counter is vertically centered, and the field gets 53 dip of end
            // padding to leave room for it. Multi-line: the counter sits at the bottom, and the
            // field gets 24 dip of bottom padding instead.
            if (singleLine) {
                mEtContent.isSingleLine = true
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                setMargins(0, 0, DipPxConversion.dip2px(32f), 0)
                setEdContentPaddingEnd(DipPxConversion.dip2px(53f))
                setEdContentPaddingBottom(DipPxConversion.dip2px(12f))
            } else {
                mEtContent.isSingleLine = false
                gravity = Gravity.END or Gravity.BOTTOM
                setMargins(0, 0, DipPxConversion.dip2px(32f), DipPxConversion.dip2px(12f))
                setEdContentPaddingEnd(DipPxConversion.dip2px(16f))
                setEdContentPaddingBottom(DipPxConversion.dip2px(24f))
            }
        }
    }

    /**
     * Changes only one side and keeps the field's other current paddings, so the two helpers can
     * be called in either order.
     */
    private fun setEdContentPaddingEnd(endPadding: Int) {
        mEtContent.setPadding(mEtContent.paddingStart, mEtContent.paddingTop,
                endPadding, mEtContent.paddingBottom)
    }

    private fun setEdContentPaddingBottom(bottomPadding: Int) {
        mEtContent.setPadding(mEtContent.paddingStart, mEtContent.paddingTop,
                mEtContent.paddingEnd, bottomPadding)
    }

    /**
     * Reads the field even when edit mode is off, returning whatever text it last held.
     */
    override fun getEditTextStr(): String {
        return mEtContent.text.toString()
    }
}
