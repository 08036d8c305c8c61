/*
 * Lets a user edit a chat group's notice and submit it. The presenter loads the current notice and
 * pushes it into the input through showCurNotice. While the user types, an input filter and a
 * TextWatcher keep the text within 30 lines and 1000 characters. The send button is enabled only
 * while noticeHasChanged reports a difference. Sending goes through a confirm dialog to
 * mPresenter.alterGroupNotice, and on success the screen returns RESULT_OK with the new notice and
 * finishes. Back and the return button both ask before discarding edits.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.chat.settings.AlterChatGroupResultInfo
import com.pelnoren.party.R
import kotlin.text.Regex

class ChatGroupNoticeEditActivity : BaseMVPFrameActivity<ChatGroupNoticeContract.IEditPresenter, ChatGroupNoticeContract.IModel>(), ChatGroupNoticeContract.IEditView {

    private var mRootView: View? = null
    private var noticeTitle: View? = null
    private var tvReturn: View? = null
    private var operateRight: TextView? = null
    private var etNoticeInput: EditText? = null
    private var inputNumber: TextView? = null

    override fun onInitFuture() {
        super.onInitFuture()
        StatusBarUtil.setStatusBarMode(this, R.color.white)
    }

    override fun initViews() {
        setContentView(R.layout.activity_chat_group_notice_edit)
        mRootView = findViewById(R.id.root_Layout)
        noticeTitle = findViewById(R.id.noticeTitle)
        tvReturn = findViewById(R.id.tvReturn)
        operateRight = findViewById(R.id.operateRight)
        etNoticeInput = findViewById(R.id.etNoticeInput)
        inputNumber = findViewById(R.id.inputNumber)
        initEvent()
    }

    private fun initEvent() {
        // Runs before the click listeners are set, so the filters, the watcher and the disabled
        // send button are in place as soon as the layout is bound.
        editMode()
        val listener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v ?: return
                when(v.id) {
                    R.id.tvReturn -> {
                        onBackCheckEditing()
                    }
                    R.id.operateRight -> {
                        onConfirmClick()
                    }
                    else -> {
                        // Among the three registered views, only the root layout reaches this
                        // branch; it dismisses the keyboard and drops input focus.
                        hideSoftKeyBoard()
                    }
                }
            }
        }
        mRootView?.setOnClickListener(listener)
        tvReturn?.setOnClickListener(listener)
        operateRight?.setOnClickListener(listener)
    }

    private fun onConfirmClick() {
        val editText = etNoticeInput ?: return
        val noticeMsg = editText.text?.toString()
        // Nothing happens when the text equals the loaded notice. A cleared input gets its own
        // dialog, which sends an empty string.
        if (mPresenter.noticeHasChanged(noticeMsg)) {
            if (noticeMsg.isNullOrEmpty()) {
                showEmptyNoticeHint()
            } else {
                showConfirmHint(noticeMsg)
            }
        }
    }

    private fun hideSoftKeyBoard() {
        etNoticeInput?.run {
            CommonUtils.hideSoftKeyboard(this)
            this.isCursorVisible = false
            this.clearFocus()
        }
    }

    override fun initData() {

    }

    private fun showExitHint() {
        val dialog = DialogHint.make(DialogConfig.Type.Cancelable, 1, this,
                R.string.group_notice_edit_exit_hint,
                R.string.confirm,
                { finish() }, R.string.cancel, null)
        dialog.show()
    }

    private fun showConfirmHint(noticeMsg: String) {
        val dialog = DialogHint.make(DialogConfig.Type.Cancelable, 1, this,
                R.string.group_notice_edit_send_hint,
                R.string.confirm, {
            mPresenter.alterGroupNotice(noticeMsg)
        },
                R.string.cancel, null)
        dialog.show()
    }

    private fun showEmptyNoticeHint() {
        val dialog = DialogHint.make(DialogConfig.Type.Cancelable, 1, this,
                R.string.group_notice_edit_clear_hint,
                R.string.confirm, {
            mPresenter.alterGroupNotice("")
        },
                R.string.cancel, null)
        dialog.show()
    }

    private fun editMode() {
        etNoticeInput?.run {
            this.isEnabled = true
            this.isFocusable = true
            this.isFocusableInTouchMode = true
            // Returns false so the EditText still handles the touch itself; this only restores the
            // cursor that hideSoftKeyBoard hid.
            this.setOnTouchListener { v, event ->
                this.isFocusable = true
                this.isCursorVisible = true
                false
            }
            this.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                getInputFilterChar(source, dest)
            }, InputFilter.LengthFilter(MAX_INPUT_LENGTH))//内容最大长度
            this.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // A multi-line paste slips past the single-newline filter, so the text is trimmed
                // here. The setText call re-enters this watcher with the trimmed text, which then
                // passes the check and updates the counter and send button; that is why this pass
                // returns early.
                override fun afterTextChanged(editable: Editable) {
                    val textStr = editable.toString()
                    val designationLines = getDesignationLines(textStr)
                    if (!TextUtils.equals(textStr, designationLines)) {
                        this@run.setText(designationLines)
                        this@run.setSelection(designationLines.length)
                        return
                    }
                    val nowNumber = textStr.length
                    // Compares against the presenter's loaded notice, so retyping the original
                    // text disables sending again.
                    setIssueTvStatus(mPresenter.noticeHasChanged(designationLines))
                    if (inputNumber != null) {
                        inputNumber?.text = String.format(getString(R.string.str_input_length_default), nowNumber, MAX_INPUT_LENGTH)
                    }
                }

            })
        }
        // Send starts disabled. The counter shows the presenter's notice length, which is 0 until
        // the detail arrives.
        setIssueTvStatus(false)
        if (inputNumber != null) {
            inputNumber?.text = String.format(getString(R.string.str_input_length_default), getCurNoticeLength(), MAX_INPUT_LENGTH)
        }
    }

    private fun getCurNoticeLength(): Int {
        return mPresenter.getCurNoticeLength()
    }

    private fun setIssueTvStatus(canIssue: Boolean) {
        if (null != operateRight) {
            operateRight?.isEnabled = canIssue
            operateRight?.setTextColor(ContextCompat.getColor(this, if (canIssue) R.color.design_80b else R.color.design_50b))
        }
    }

    /**
     * For a single typed newline, counts the lines dest already has (newlines + 1) and rejects the
     * newline with an empty result once that count reaches 30. For example, a dest with 29
     * newlines has 30 lines, so a 31st line is refused. Returning null keeps the input as typed,
     * as it does for any other source.
     */
    private fun getInputFilterChar(source: CharSequence, dest: CharSequence): CharSequence? {
        return if (source == "\n") { //当输入换行时
            //当前换行数
            val currLineCount = FILTER_WRAP_REGEX.findAll(dest).count() + 1
            if (currLineCount >= MAX_LINE_COUNT) {
                ""
            } else null
        } else null
    }

    /**
     * 获取指定最大行数的内容
     * @param src ： 原始字符串
     * @return ：指定数值行数的字符串
     */
    private fun getDesignationLines(src: String): String {
        //行数不大于最大值限制的不需要处理
        val lines = FILTER_WRAP_REGEX.findAll(src)
        // Fewer than 30 newlines means at most 30 lines, so the text is kept as is.
        if (lines.count() < MAX_LINE_COUNT) {
            return src
        }
        val dest = FILTER_MAX_LINE_REGEX.find(src)?.value ?: ""
        val lastWrapPosition = dest.lastIndexOf('\n')
        return if (lastWrapPosition > 0) {
            dest.substring(0, lastWrapPosition)
        } else src
    }

    private fun getFilterLineRegex(len: Int): Regex {
        return Regex("^(.*\\n){$len}")
    }

    override fun onBackPressed() {
        onBackCheckEditing()
    }

    /**
     * Missing text counts as empty, so an untouched screen whose notice is empty closes without a
     * prompt.
     */
    private fun onBackCheckEditing() {
        val text = etNoticeInput?.text?.toString() ?: ""
        if (mPresenter.noticeHasChanged(text)) {
            showExitHint()
        } else {
            finish()
        }
    }

    /**
     * The caller receives "data" only when the result carries noticeInfo, and always receives
     * "key_1" set to true.
     */
    override fun onAlterGroupNoticeSuccess(groupInfo: AlterChatGroupResultInfo) {
        ToastUtils.showText(R.string.room_notice_modify_succeed)
        val intent = Intent()
        if (groupInfo.noticeInfo != null) {
            intent.putExtra("data", groupInfo.noticeInfo)
        }
        intent.putExtra("key_1", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Places the cursor after the loaded text; null clears the input and puts the cursor at 0. The
     * text change also fires the watcher, which refreshes the counter and leaves send disabled,
     * because the presenter already holds this notice as curNotice.
     */
    override fun showCurNotice(curNotice: String?) {
        etNoticeInput?.setText(curNotice)
        etNoticeInput?.setSelection(curNotice?.length ?: 0)
    }

    override fun providePresenter(): ChatGroupNoticeContract.IEditPresenter {
        return ChatGroupNoticeEditPresenter()
    }

    override fun provideModel(): ChatGroupNoticeContract.IModel {
        return ChatGroupNoticeModel()
    }

    companion object {
        private const val MAX_INPUT_LENGTH = 1000
        private const val MAX_LINE_COUNT = 30//默认最大行数
        private val FILTER_WRAP_REGEX = Regex("\\n")//查找当前内容换行个数的正则表达式
        private val FILTER_MAX_LINE_REGEX = Regex("^(.*\\n){$MAX_LINE_COUNT}")//最大行数的正则表达式

        /**
         * The presenter reads these extras in onIViewReceivedIntent and uses 2 as the type when
         * the extra is absent.
         */
        fun getIntent(context: Context?, groupId: String, @GroupConfig.GroupType groupType: Int): Intent {
            val intent = Intent(context, ChatGroupNoticeEditActivity::class.java)
            intent.putExtra("chat_group_id", groupId)
            intent.putExtra("type", groupType)
            return intent
        }
    }
}
