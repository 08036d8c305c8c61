/*
 * Builds a frameless dialog with a title, two text blocks, a tips line and buttons created in
 * code. Callers first store the texts and HintActions through the update* setters. onViewCreated
 * then binds the views, and initView copies the stored values into them. The shown code calls
 * initView only from onViewCreated, so setter calls made after that never reach the screen. Every
 * button and the tips line use one shared listener that reads a HintAction from the clicked view's
 * tag, runs it, and dismisses the dialog.
 */
package com.pelnoren.chunk.controller.dialog.family.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class FamilyQuitDialog : BaseDialogFragmentBizarreTypeDialog() {

    private var mRoot: View? = null
    private var mTvTitle: BaseTextView? = null
    private var mTvContent: BaseTextView? = null
    private var mTvHint: BaseTextView? = null
    private var mLine: View? = null
    private var mLlBtnRoot: LinearLayout? = null
    private var mTvTips: BaseTextView? = null

    /**
     * Values kept by the update* setters and read only in initView; a null or empty text hides its
     * view.
     */
    private var mTitle: CharSequence? = null
    private var mContent: CharSequence? = null
    private var mHint: CharSequence? = null
    private var mCancelAction: HintAction? = null
    private var mConfirmAction: HintAction? = null
    private var mConfirm: CharSequence? = null
    private var mCancel: CharSequence? = null
    private var mOneAction: HintAction? = null
    private var mOne: CharSequence? = null
    private var mIsBold: Boolean = false
    private var mExtraHint: CharSequence? = null
    private var mAction: HintAction? = null

    /**
     * The action travels in the view's tag rather than a closure, so one listener serves every
     * button; a null tag still dismisses, just without running anything.
     */
    private val mClickListener = object :OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            val action = v.tag
            if (action is HintAction) {
                action.onAction()
            }
            dismiss()
        }

    }

    /**
     * -1 means not yet computed; getMaxUniversalWidth and getHorizontalPadding fill these lazily
     * in pixels.
     */
    private var mMaxUniversalWidth = -1//Dialog最大宽度
    private var mHorizontalPadding = -1//Dialog左右间距
    /**
     * Both sizes are converted to pixels once, when the dialog object is constructed.
     */
    private val mInterval = DipPxConversion.dip2px(0.5f)//分割线宽度
    private val mBtnHeight = DipPxConversion.dip2px(45f)//按钮高度


    override fun provideTag(): String? {
        // A fixed string literal, so every instance of this dialog reports the same tag.
        return "javaClass"
    }

    // 2 is DialogFragment's STYLE_NO_FRAME
    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        // Passes 48dp as a pixel value, wraps the window height to its content and centers the
        // window on screen.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_family_quit, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // These lookups must run before initView; any id missing from the layout leaves its field
        // null, and initView then skips that view through the safe calls.
        mRoot = findViewById(R.id.designV100universalDialog_ll_root)
        mTvTitle = findViewById(R.id.designV100universalDialog_tv_title)
        mTvContent = findViewById(R.id.designV100universalDialog_tv_content)
        mTvHint = findViewById(R.id.designV100universalDialog_et_content)
        mLine = findViewById(R.id.designV100universalDialog_v_line)
        mLlBtnRoot = findViewById(R.id.designV100universalDialog_ll_button)
        mTvTips = findViewById(R.id.designV100universalDialog_tv_tips)

        initView()
    }

    private fun initView() {
        mTvTitle?.apply {
            text = mTitle
            visibility = if (mTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        if (mHint.isNullOrEmpty()) {
            mTvHint?.visibility = View.GONE
        } else {
            mTvHint?.apply {
                visibility = View.VISIBLE
                text = mHint
            }
        }

        if (mContent.isNullOrEmpty()) {
            mTvContent?.visibility = View.GONE
        } else {
            mTvContent?.apply {
                visibility = View.VISIBLE
                text = mContent
            }
        }

        mLlBtnRoot?.let {
            //双按钮情况
            if (mCancel != null && mConfirm != null) {
                it.removeAllViews()
                it.orientation = LinearLayout.HORIZONTAL
                // Cancel goes on the left. Its button is not bold and takes mCancelAction as its
                // tag.
                mCancel?.let { txt ->
                    if (!txt.isEmpty()) {
                        val button = it.context.getBtnView(false, false)
                        button.text = txt
                        button.setOnClickListener(mClickListener)
                        button.tag = mCancelAction
                        it.addView(button)
                    }
                }

                mConfirm?.let { txt ->
                    if (!txt.isEmpty()) {
                        // The vertical divider comes with the confirm button, so an empty cancel
                        // with confirm "OK" yields [divider, OK]. The confirm button is always
                        // bold.
                        it.addView(it.context.getLineView(false))
                        val button = it.context.getBtnView(false, true)
                        button.text = txt
                        button.setOnClickListener(mClickListener)
                        button.tag = mConfirmAction
                        it.addView(button)
                    }
                }
            }
        }

        //单按钮情况
        mLlBtnRoot?.let {
            // Unlike the pair, a non-null but empty mOne still adds a button. Its boldness comes
            // from mIsBold.
            if (mOne != null) {
                it.orientation = LinearLayout.VERTICAL
                // If a button pair was already added, it moves into its own horizontal row, the
                // root switches to vertical and a horizontal divider separates the pair from the
                // single button below it.
                if (it.childCount > 0) {
                    // Example: children [Cancel, divider, OK] become root [row[Cancel, divider,
                    // OK], horizontal divider, One]. The row uses the same fixed height as a
                    // button.
                    val row = LinearLayout(it.context)
                    row.orientation = LinearLayout.HORIZONTAL
                    row.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBtnHeight)
                    // Each child is removed before it is re-added, because a view that still has a
                    // parent cannot be added elsewhere. Always taking index 0 keeps the original
                    // left-to-right order.
                    while (it.childCount > 0) {
                        val child = it.getChildAt(0)
                        it.removeViewAt(0)
                        row.addView(child)
                    }
                    it.addView(row)
                    it.addView(it.context.getLineView(true))
                }
                val button = it.context.getBtnView(true, mIsBold)
                button.text = mOne
                button.setOnClickListener(mClickListener)
                button.tag = mOneAction
                it.addView(button)
            }
        }

        // The tips line is hidden whenever its text is empty, whatever the action. It is clickable
        // only when mAction is set, and a click runs the action and then dismisses.
        mTvTips?.apply {
            text = mExtraHint
            visibility = if (mExtraHint.isNullOrEmpty()) View.GONE else View.VISIBLE
            tag = mAction
            setOnClickListener(if (mAction == null) null else mClickListener)
        }
    }

    fun updateTitle(title: CharSequence?) {
        this.mTitle = title
    }

    fun updateContentText(seq: CharSequence?) {
        this.mContent = seq
    }

    fun updateContent2Text(seq: CharSequence?) {
        this.mHint = seq
    }

    /**
     * Confirm comes before cancel here, although cancel is placed on the left.
     */
    fun updateButtonText(confirm: CharSequence?, confirmAction: HintAction?, cancel: CharSequence?, cancelAction: HintAction?) {
        this.mConfirm = confirm
        this.mConfirmAction = confirmAction
        this.mCancelAction = cancelAction
        this.mCancel = cancel
    }

    /**
     * isBold affects only the single full-width button.
     */
    fun updateButtonTextSingle(one:CharSequence?, oneAction:HintAction?, isBold:Boolean) {
        this.mOne = one
        this.mOneAction = oneAction
        this.mIsBold = isBold
    }

    fun updateExtraHint(hint: CharSequence?, action: HintAction?) {
        this.mExtraHint = hint
        this.mAction = action
    }

    private fun getUniversalWidth(activity:Activity):Int {
        // Width is min(315dp, screen width − 2 × 48dp); shl 1 doubles the padding. For example, at
        // density 2 on a 1080px screen: min(630, 1080 − 192) = 630.
        return getMaxUniversalWidth(activity).coerceAtMost(getScreenWidth(activity) - (getHorizontalPadding(activity) shl 1))
    }

    private fun getScreenWidth(activity: Activity):Int {
        return activity.windowManager.defaultDisplay.width
    }

    private fun getHorizontalPadding(activity: Activity):Int {
        // Computed once per instance, using a double check around a lock on DialogHint's class
        // object; toInt truncates the pixel value.
        if (mHorizontalPadding == -1) {
            synchronized(DialogHint::class.java) {
                if (mHorizontalPadding == -1) {
                    mHorizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, activity.resources.displayMetrics).toInt()
                }
            }
        }
        return mHorizontalPadding
    }

    private fun getMaxUniversalWidth(activity: Activity):Int {
        if (mMaxUniversalWidth == -1) {
            synchronized(DialogHint::class.java) {
                if (mMaxUniversalWidth == -1) {
                    mMaxUniversalWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315f, activity.resources.displayMetrics).toInt()
                }
            }
        }
        return mMaxUniversalWidth
    }

    /**
     * isVertically true gives a full-width line mInterval tall, used between stacked rows. False
     * gives a full-height line mInterval wide, used between side-by-side buttons.
     */
    private fun Context.getLineView(isVertically:Boolean):View {
        val lineView = View(this)
        lineView.layoutParams = if (isVertically)LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mInterval) else LinearLayout.LayoutParams(mInterval, ViewGroup.LayoutParams.MATCH_PARENT)
        lineView.setBackgroundColor(ContextCompat.getColor(this, R.color.design_15b))
        return lineView
    }

    private fun Context.getBtnView(isVertically: Boolean, isBold: Boolean): BaseTextView {
        val btnTv = BaseTextView(this)
        // Stacked buttons fill the width with weight 0. Row buttons use width 0 with weight 1, so
        // the buttons in a row share its width equally.
        val llLp = if (isVertically) LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBtnHeight).also {
            it.weight = 0f
        } else LinearLayout.LayoutParams(0, mBtnHeight).also {
            it.weight = 1f }
        btnTv.layoutParams = llLp
        // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        btnTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTv.resources.getDimensionPixelSize(R.dimen.font_med).toFloat())
        btnTv.setTextColor(ContextCompat.getColor(this,R.color.design_80b))
        btnTv.gravity = Gravity.CENTER
        // Fake bold thickens the drawn glyphs without changing the typeface.
        btnTv.paint.isFakeBoldText = isBold
        return btnTv
    }
}
