/*
 * Shows a bottom-anchored input dialog for one AI chat category, filled with that category's name,
 * subtitle and example text. make() puts the category, the send flag, the free-count and price
 * values, and the listener straight onto a new instance. Each text change updates the character
 * counter and the send view's background and clickability. A tap on the send view and the
 * keyboard's send key both go through processSendClicked, which uses the hint when the field is
 * empty and passes the text to AIChatCategoryDialogListener. Hosts can switch sending on or off
 * with updateSendEnabled, and tearing down the view reports onDismiss.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.dialog

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity
import com.pelnoren.party.R

class AIChatCategoryDialog : BaseDialogFragmentBizarreTypeDialog() {
    companion object{

        /**
         * Passed with the current length into input_statistics_text for the counter; this class
         * does not itself stop input at this length.
         */
        const val MAX_INPUT_LENGTH = 200

        /**
         * Fields are assigned directly rather than through fragment arguments, so an instance
         * created any other way has a null category and dismisses itself in onViewCreated.
         */
        fun make(act: FragmentActivity, category: AIChatCategoryEntity, isSendEnabled:Boolean, remainFreeCount: Int, kBeanPrice: Int,
                 listener: AIChatCategoryDialogListener
        ): AIChatCategoryDialog {
            val dialog = AIChatCategoryDialog()
            dialog.setDependentActivity(act)
            dialog.mCategory = category
            dialog.isSendEnabled = isSendEnabled
            dialog.mRemainFreeCount = remainFreeCount
            dialog.mKBeanPrice = kBeanPrice
            dialog.mListener = listener
            return dialog
        }
    }

    /**
     * When null, onViewCreated dismisses the dialog instead of filling the views.
     */
    private var mCategory: AIChatCategoryEntity? = null

    /**
     * Guards both send paths: when false the send view gets the inactive background and no click
     * listener, and processSendClicked does nothing.
     */
    private var isSendEnabled: Boolean = false
    private var mRemainFreeCount: Int = 0
    private var mKBeanPrice: Int = 0

    private var aiChatCategoryDialog_cl_root: ConstraintLayout? = null
    private var aiChatCategoryDialog_tv_name: TextView? = null
    private var aiChatCategoryDialog_tv_desc: TextView? = null
    private var aiChatCategoryDialog_tv_textCount: TextView? = null
    private var aiChatCategoryDialog_et_input: EditText? = null
    private var aiChatCategoryDialog_v_sendBg: View? = null

    private var mListener: AIChatCategoryDialogListener? = null

    /**
     * Shared by the send view and the input field, but only a click on the send view matches a
     * branch.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                aiChatCategoryDialog_v_sendBg -> {      //发送
                    processSendClicked()
                }
            }
        }
    }

    /**
     * The keyboard send key skips the send view's click listener, so it calls processSendClicked
     * directly, which still checks isSendEnabled and blank text; only IME_ACTION_SEND is consumed.
     */
    private val mEditTextImeActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            processSendClicked()
            true
        } else {
            false
        }
    }

    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Runs after every edit: it re-checks the send view, then rewrites the counter with the
        // current length, e.g. 12 typed characters give 12 and 200; a null Editable counts as 0.
        override fun afterTextChanged(s: Editable?) {
            updateSendQuestionEnableState()
            aiChatCategoryDialog_tv_textCount?.let {
                it.text = it.context.resources.getString(R.string.input_statistics_text, s?.length ?: 0, MAX_INPUT_LENGTH)
            }
        }
    }

    override fun provideTag(): String = "AIChatCategoryDialog"

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    @StyleRes
    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimAndClipBoard

    override fun onInflateView(inflater: LayoutInflater, parent: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_ai_chat_category, parent, false)
    }

    /**
     * Binds views and listeners before filling them from the category, because the enable-state
     * check and the counter read the input text and the hint set below.
     */
    override fun onViewCreated() {
        aiChatCategoryDialog_cl_root = findViewById(R.id.aiChatCategoryDialog_cl_root)
        aiChatCategoryDialog_tv_name = findViewById(R.id.aiChatCategoryDialog_tv_name)
        aiChatCategoryDialog_tv_desc = findViewById(R.id.aiChatCategoryDialog_tv_desc)
        aiChatCategoryDialog_tv_textCount = findViewById(R.id.aiChatCategoryDialog_tv_textCount)
        aiChatCategoryDialog_et_input = findViewById<EditText?>(R.id.aiChatCategoryDialog_et_input)?.also {
            it.setOnClickListener(mClickListener)
            it.addTextChangedListener(mTextWatcher)
            it.setOnEditorActionListener(mEditTextImeActionListener)
        }
        aiChatCategoryDialog_v_sendBg = findViewById<View?>(R.id.aiChatCategoryDialog_v_sendBg)

        mCategory?.also { category ->
            aiChatCategoryDialog_tv_name?.text = LangManager.instance().findValidText(category.name)
            aiChatCategoryDialog_tv_desc?.text = LangManager.instance().findValidText(category.subtitle)
            aiChatCategoryDialog_et_input?.hint = LangManager.instance().findValidText(category.example)

            // Takes effect only if the dialog window already exists; onDialogCreated makes the
            // same call to cover the other order.
            refreshDialogSize()

            refreshRemainFreeCount()

            updateSendQuestionEnableState()

            // Calls the watcher by hand so the counter shows the starting length before any
            // typing.
            mTextWatcher.afterTextChanged(aiChatCategoryDialog_et_input?.text)

            aiChatCategoryDialog_et_input?.requestFocus()
        } ?: run {
            dismiss()
        }
    }

    /**
     * Back press and taps outside both cancel the dialog; refreshDialogSize runs again here in
     * case the root view was bound before the window existed.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        refreshDialogSize()
    }

    /**
     * Reports onDismiss whenever the view is torn down, not only after a send, and detaches the
     * watcher so it stops touching the destroyed views.
     */
    override fun onViewDestroyed() {
        aiChatCategoryDialog_et_input?.removeTextChangedListener(mTextWatcher)
        mListener?.onDismiss(this)
    }


    /**
     * Does nothing unless both the window and the root view exist. It measures the root with no
     * size limit, writes the decor width, the measured height and bottom gravity into the window
     * attributes, and setLayout then requests match-parent width and wrap-content height.
     */
    private fun refreshDialogSize() {
        val window = dialog?.window
        val cl_root = aiChatCategoryDialog_cl_root
        if (window != null && cl_root != null) {
            val lp = window.attributes
            if (lp != null) {
                val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                cl_root.measure(measureSpec, measureSpec)
                lp.width = window.decorView.width
                lp.height = cl_root.measuredHeight
                lp.gravity = Gravity.BOTTOM
                window.attributes = lp
                window.setLayout(-1, -2)
            }
        }
    }

    /**
     * Typed text is used if the field is non-empty; otherwise the hint, which holds the category
     * example. An empty field with a non-blank example sends the example, while a field holding
     * only spaces is non-empty, so the hint is skipped and the blank check blocks the send.
     */
    private fun processSendClicked() {
        if (isSendEnabled) {
            mCategory?.also { category ->
                val inputText = aiChatCategoryDialog_et_input?.let {
                    it.text?.let { editable -> if (editable.isNotEmpty()) editable.toString() else null } ?: it.hint?.toString()
                }

                if (inputText?.isNotBlank() == true) {
                    mListener?.onSendClicked(this, category, inputText)
                }
            }
        }
    }


    private fun refreshRemainFreeCount() {
    }

    /**
     * Follows the same rule as processSendClicked, so the send view is active only when a tap
     * would send: sending is allowed and either the typed text is non-blank, or the field is empty
     * and the hint is non-blank.
     */
    private fun updateSendQuestionEnableState() {
        aiChatCategoryDialog_v_sendBg?.also { view ->
            val text = aiChatCategoryDialog_et_input?.text
            if (isSendEnabled && (text?.isNotBlank() == true || text.isNullOrEmpty() && aiChatCategoryDialog_et_input?.hint.run { this is CharSequence && this.isNotBlank() })) {
                view.setBackgroundResource(R.drawable.shape_solid_ff94d8_stroke_none_radius_10dp)
                view.setOnClickListener(mClickListener)
            } else {
                view.setBackgroundResource(R.drawable.shape_solid_yc20b_stroke_none_radius_10dp)
                view.setOnClickListener(null)
            }
        }
    }

    /**
     * Redraws the send view only when the flag actually changes; it can be called while the dialog
     * is open.
     */
    fun updateSendEnabled(enabled: Boolean) {
        if (isSendEnabled != enabled) {
            isSendEnabled = enabled
            updateSendQuestionEnableState()
        }
    }

    /**
     * Stores the new values only when one of them differs; nothing on screen is redrawn here.
     */
    fun updateRemainFreeCount(remainFreeCount: Int, kBeanPrice: Int) {
        if (mRemainFreeCount != remainFreeCount || mKBeanPrice != kBeanPrice) {
            mRemainFreeCount = remainFreeCount
            mKBeanPrice = kBeanPrice
        }
    }
}
