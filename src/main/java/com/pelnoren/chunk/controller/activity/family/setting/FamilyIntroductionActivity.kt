/*
 * Lets the user edit a family's introduction text and submit it to the server. The family entity
 * arrives through the companion field: onReceivedIntent moves it into an instance field and clears
 * the companion copy. initData then fills the editor and keeps the server text for comparison.
 * editMode caps length and line count, keeps the submit button enabled only while the text differs
 * from the server copy, and wires the submit click. A successful change puts the updated entity
 * back into the companion field and sets RESULT_OK for the caller.
 */
package com.pelnoren.chunk.controller.activity.family.setting

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.activity.family.simple.SimpleMVPFrameActivity
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.party.R

class FamilyIntroductionActivity : SimpleMVPFrameActivity() {

    private var familyHomeEntity: FamilyInformationEntity? = null
    private var mServerNotice: String? = null//服务器的简介，为了比较
    private val mMaxInputCount = 1000
    private var mIsTouchedEditTextView = false
    private var mDesignV100TitleView: DesignV100TitleView? = null
    private var mContentInputCountTextView: BaseTextView? = null
    private val mMaxLineCount = 30 //最大允许输入行数
    private var mContentEditTextView: BaseEditText? = null
    private var mTitleRightButtonView: TextView? = null
    private var isMaxLine = false

    companion object {
        /**
         * Handoff slot: the caller sets it before launching, onReceivedIntent takes it once, and a
         * successful change writes the updated entity back here.
         */
        var mFamilyHomeEntity: FamilyInformationEntity? = null
    }

    override fun onReceivedIntent() {
        super.onReceivedIntent()
        familyHomeEntity = mFamilyHomeEntity
        // Cleared so that a later launch which doesn't set it gets null instead of this entity.
        mFamilyHomeEntity = null
    }

    override fun initData() {
        val entity = familyHomeEntity

        mDesignV100TitleView?.let { it.changeTitleText(it.resources.getString(R.string.family_setting_intro)) }

        mContentEditTextView?.let {
            it.setHint(it.resources.getString(R.string.family_setting_intro_tip))
            val intro = entity?.familyEntity?.intro
            it.setText(intro, TextView.BufferType.NORMAL)
            mServerNotice = intro
        }

        // Filters and the watcher are attached only after the initial setText, so the server text
        // is neither filtered nor counted as a user change.
        editMode()
    }

    override fun initViews() {
        super.initViews()
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        // The layout must be set before initView, since every findViewById there depends on it.
        setContentView(R.layout.layout_family_introduction)
        initView()
    }

    private fun initView() {
        mDesignV100TitleView = findViewById<DesignV100TitleView?>(R.id.introduction_dtv_titleView)
        mTitleRightButtonView = mDesignV100TitleView?.tvOperate()
        mContentEditTextView = findViewById(R.id.introduction_et_editView)

        findViewById<View?>(R.id.root_view)?.let {
            it.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    hideSoftKeyBoard()
                }
            })
            // A focusable root gives focus somewhere to go when hideSoftKeyBoard clears it from
            // the editor.
            it.isFocusable = true
            it.isFocusableInTouchMode = true
        }
        mContentInputCountTextView = findViewById(R.id.introduction_tv_countView)
    }

    private fun editMode() {
        //软键盘回车事件监听器
        mContentEditTextView?.setOnEditorActionListener { v, actionId, event ->
            event != null && isMaxLine && KeyEvent.KEYCODE_ENTER == event.keyCode
        }

        mContentEditTextView?.isEnabled = true
        mContentEditTextView?.isFocusable = true
        mContentEditTextView?.isFocusableInTouchMode = true
        mTitleRightButtonView?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                modifyNotice(mContentEditTextView!!.text.toString())
            }
        })

        // The editor starts out equal to the server copy, so the submit button starts disabled.
        setIssueTvStatus(false)
        mContentEditTextView?.setOnTouchListener(mTouchListener)
        mContentInputCountTextView?.let {
            // The counter starts at the server text's length, or 0 when there is no intro.
            it.text = String.format(getString(R.string.str_input_length_default), mServerNotice?.length
                    ?: 0, mMaxInputCount)
        }

        // The first filter refuses a typed newline once the editor already holds the maximum
        // number of lines. LengthFilter caps the total at mMaxInputCount characters.
        mContentEditTextView?.filters = arrayOf<InputFilter>(
                InputFilter { source, start, end, dest, dstart, dend ->
                    if (TextUtils.equals(source, "\n")) {
                        var lineCount = 1
                        var current = dest.toString().length
                        for (i in 0 until current) {
                            val c = dest[i]
                            if (c == '\n') lineCount++
                        }
                        // Example: dest holds 29 newlines, so lineCount is 30 and the new "\n" is
                        // replaced by "". Only a lone "\n" is checked, so pasted multi-line text
                        // passes here and is trimmed in afterTextChanged instead.
                        if (lineCount == mMaxLineCount) return@InputFilter ""
                    }
                    null
                },
                InputFilter.LengthFilter(mMaxInputCount)
        )

        //添加监听，主要为了限制行数
        mContentEditTextView?.addTextChangedListener(object : TextWatcher {
            // If the text has too many lines, it is trimmed and written back. Otherwise the button
            // state and the counter are refreshed.
            override fun afterTextChanged(s: Editable) {
                val content = s.toString()
                val designationLines = getDesignationLines(content)
                if (!TextUtils.equals(content, designationLines)) {
                    // This setText fires afterTextChanged again. That second pass sees text
                    // already within the limit and takes the else branch, so the counter still
                    // updates.
                    mContentEditTextView?.setText(designationLines)
                    mContentEditTextView?.setSelection(designationLines.length)
                } else {
                    val length = content.length
                    setIssueTvStatus(!TextUtils.equals(mServerNotice, content))
                    mContentInputCountTextView?.let {
                        it.text = String.format(getString(R.string.str_input_length_default), length, mMaxInputCount)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun hideSoftKeyBoard() {
        CommonUtils.hideSoftKeyboard(mContentEditTextView)
        mContentEditTextView?.isCursorVisible = false
        mContentEditTextView?.clearFocus()
    }

    private fun setIssueTvStatus(canIssue: Boolean) {
        mTitleRightButtonView?.isEnabled = canIssue;
        mTitleRightButtonView?.setTextColor(ContextCompat.getColor(this, if (canIssue) R.color.black else R.color.SIREN_text_2));
    }

    /**
     * Returns false so the editor still handles the touch itself. The flag only drives the exit
     * confirmation in onBackPressed.
     */
    private val mTouchListener = View.OnTouchListener { v, event ->
        mContentEditTextView?.isFocusable = true
        mContentEditTextView?.isCursorVisible = true
        mIsTouchedEditTextView = true
        false
    }

    @Synchronized
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Whether to confirm depends on any touch of the editor, not on whether the text changed.
        // The flag is reset after a successful save.
        if (mIsTouchedEditTextView) {
            DialogHint.make(DialogConfig.Type.Cancelable, this,
                    R.string.room_notice_exit,
                    R.string.cancel,
                    null,
                    R.string.exit,
                    {
                        super.onBackPressed()
                    }).show()
        } else {
            super.onBackPressed()
        }
    }

    private fun modifyNotice(notice: String) {
        if (notice.length > mMaxInputCount) return
        // Whitespace-only input is refused with a toast rather than sent.
        if (notice.isBlank()) {
            onReceivedToastNotify(R.string.family_setting_intro_empty_data)
            return
        }
        // Without a familyId no request is made.
        familyHomeEntity?.familyEntity?.familyId?.let {
            FamilySettingModel().requestChangeIntro(this, it, notice, object : FamilySettingContract.IModel.ChangeListener {
                override fun onChangeSuccess(intro: String?) {
                    mServerNotice = intro
                    // This setText re-runs the watcher, which now compares equal to mServerNotice
                    // and also disables the button.
                    mContentEditTextView?.setText(mServerNotice)
                    ToastUtils.showText(R.string.family_setting_intro_success)
                    setIssueTvStatus(false)
                    hideSoftKeyBoard()
                    mIsTouchedEditTextView = false

                    familyHomeEntity?.familyEntity?.intro = intro
                    mFamilyHomeEntity = familyHomeEntity
                    setResult(Activity.RESULT_OK)
                }

                override fun onChangeFail(error: Int, errMsg: String?) {
                    // Only these two codes show the server message in a dialog. Confirming it sets
                    // result code 1 and finishes; any other failure shows nothing here.
                    if (error == 460017 || error == 460020) {
                        errMsg?.let {
                            DialogHint.make(DialogConfig.Type.Cancelable, 4, this@FamilyIntroductionActivity, it, R.string.str_confirm, object : HintAction {
                                override fun onAction() {
                                    setResult(1)
                                    onReceivedFinishInstructions()
                                }
                            }).show()
                        }
                    }
                }
            })
        }
    }

    /**
     * Keeps at most mMaxLineCount lines by cutting the text at the mMaxLineCount-th newline, which
     * drops that newline and everything after it. Example: 31 lines contain 30 newlines, so on the
     * 30th pass lastIndex is the 30th newline and the text is cut to 30 lines. With exactly 30
     * lines the 30th search returns -1 and the text is kept. After a cut, the next search starts
     * past the end of the text, finds nothing, and ends the loop.
     */
    private fun getDesignationLines(text: String): String {
        var count = 0
        var lastIndex = -1
        var result = text
        do {
            count++
            lastIndex = result.indexOf("\n", lastIndex + 1)
            if (count == mMaxLineCount) {
                if (lastIndex > 0) {
                    result = result.substring(0, lastIndex)
                }
            }
        } while (lastIndex >= 0)

        return result
    }
}
