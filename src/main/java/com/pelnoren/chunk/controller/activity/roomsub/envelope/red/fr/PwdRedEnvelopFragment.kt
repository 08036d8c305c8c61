/*
 * Drives a form for a password red envelope: a total amount, an envelope count, a password of at
 * most 20 characters, a launch delay of 0, 30 or 60 seconds and a push checkbox. setParameter
 * copies the limits from a RedEnvelopeConfigEntity and should run before onCreateView, since
 * initView reads CURRENT_NUMBER_PEOPLE for a hint. Every text change in the amount and count
 * fields runs inspect, which checks the limits, fills the current_* fields and enables or disables
 * the submit button. Without a callback registered through set(), inspect neither toggles the
 * button nor shows messages, and a submit does nothing; with one, a tap reruns inspect and hands
 * the values to onPwdSubmit.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.red.fr

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.roomsub.envelope.OnShowTopTipsCallback
import com.pelnoren.chunk.controller.activity.roomsub.envelope.TextWatcherImp
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.party.R

class PwdRedEnvelopFragment : BaseFragment() {
    private var total_amount_number: BaseEditText? = null
    private var red_pwd_number: BaseEditText? = null
    private var pwd_code_text: BaseEditText? = null
    private var submit_btn: BaseTextView? = null
    private var cb_display_push: CheckBox? = null

    private var title_stub_view: ViewStub? = null
    private var mTypeface: Typeface? = null
    private var time_tv: BaseTextView? = null
    /**
     * Launch delay in seconds. Only 0, 30 and 60 are ever assigned, and the value outlives the
     * view, so initView restores the time label from it.
     */
    private var index = 0

    //最大推送数
    private var MAX_COUNT_PUSH: Long = 0
    //比例
    private var RATIO: Long = 0
    //当前麦上人数
    private var CURRENT_NUMBER_PEOPLE: Int = 0
    //当前总金额
    private var current_total_amount_number: Long = 0
    //当前红包个数
    private var current_red_envelop_number: Long = 0
    //当前口令
    private var current_red_envelop_code: String = ""
    //总金额最大值
    private var TOTAL_AMOUNT_MAX: Long = 0
    //总金额最小值
    private var TOTAL_AMOUNT_MIN: Long = 0
    //红包最大个数
    private var RED_ENVELOP_MAX: Long = 0
    //总金额单份最小数
    private var TOTAL_AMOUNT_SINGLE_MIN: Long = 1
    /**
     * Receives validation messages and the final submit. While it is null, the button stays
     * disabled as initView left it.
     */
    private var topTipsCallback: OnShowTopTipsCallback? = null
    fun set(topTipsCallback: OnShowTopTipsCallback?) {
        this.topTipsCallback = topTipsCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.pwd_red_envelop_layout, container, false)
        // The typeface is loaded before initView because initView applies it to the amount field;
        // with no activity it stays null and the field keeps its default font.
        activity?.let { mTypeface = Typeface.createFromAsset(it.assets, "fonts/Kelson Sans Bold.ttf") }
        initView(inflate)
        return inflate
    }


    /**
     * Validates the amount and count fields, fills the current_* fields and sets the button text.
     * Only the first failing rule becomes the message, because each later check runs only while
     * msg is still empty. Any parse failure, such as a number too long for Long, ends the whole
     * check without a message and disables the submit button.
     */
    fun inspect() {
        try {
            var msg = ""
            //总金额
            var count = total_amount_number?.text.toString()
            if (!TextUtils.isEmpty(count)) {
                current_total_amount_number = count.toLong()
                try {
                    // Rounds up when dividing the amount by RATIO for the button label: with RATIO
                    // 100, an amount of 250 gives 2 remainder 50, so 3 is shown. While RATIO is
                    // still 0 the modulo throws, and the inner catch leaves the label unchanged
                    // without stopping validation.
                    val number = if (current_total_amount_number % RATIO == 0L) {
                        current_total_amount_number / RATIO
                    } else {
                        current_total_amount_number / RATIO + 1
                    }
                    submit_btn?.text = getString(R.string.room_compere_red_put_red_bag, number.toInt())
                } catch (e: Exception) {
                }
                when {
                    // Only one bound can fail, so the when sets at most one message; an amount
                    // from TOTAL_AMOUNT_MIN to TOTAL_AMOUNT_MAX leaves msg empty.
                    current_total_amount_number > TOTAL_AMOUNT_MAX -> msg = getString(R.string.room_compere_red_max_count, TOTAL_AMOUNT_MAX)
                    current_total_amount_number < TOTAL_AMOUNT_MIN -> msg = getString(R.string.room_compere_red_min_count, TOTAL_AMOUNT_MIN)
                }
            } else {
                submit_btn?.text = getString(R.string.room_compere_red_put_red_bag, 0)
            }
            //红包个数
            var redNumber = red_pwd_number?.text.toString()
            // The count is parsed and checked only if the amount raised no message, so
            // current_red_envelop_number can keep its value from an earlier call.
            if (!TextUtils.isEmpty(redNumber) && TextUtils.isEmpty(msg)) {
                current_red_envelop_number = redNumber.toLong()
                if (current_red_envelop_number > RED_ENVELOP_MAX) {
                    msg = getString(R.string.room_compere_red_single_max_count, RED_ENVELOP_MAX)
                }
            }

            // This runs only after the count passed its own check. A count of 0 still reaches the
            // division, which throws and skips the enable/disable step below, so the catch
            // disables the button.
            if (!TextUtils.isEmpty(count) && !TextUtils.isEmpty(redNumber) && TextUtils.isEmpty(msg)) {
                //总金额除以个数后不能低于总金额单份最小数
                val singleCount = current_total_amount_number / current_red_envelop_number
                // Integer division already truncates, so the floor changes nothing. An amount of 5
                // over 3 envelopes gives 1 each and passes with the default minimum of 1, while 2
                // over 3 gives 0 and fails.
                if (Math.floor(singleCount.toDouble()) < TOTAL_AMOUNT_SINGLE_MIN) {
                    msg = getString(R.string.room_compere_red_less_count, TOTAL_AMOUNT_SINGLE_MIN)
                }
            }

            topTipsCallback?.let {
                // The button is enabled when no rule failed, then forced off if either field is
                // empty, since an empty field skips its checks and leaves msg empty. The message,
                // empty or not, is passed to show in every case.
                setSubmit(TextUtils.isEmpty(msg))
                if (TextUtils.isEmpty(count) || TextUtils.isEmpty(redNumber)) {
                    setSubmit(false)
                }
                it.show(msg)
            }
        } catch (e: Exception) {
            topTipsCallback?.let { setSubmit(false) }
        }
    }

    /**
     * Enabling attaches the shared click listener and the solid background. Disabling removes the
     * listener, so a tap does nothing, and switches to the other drawable.
     */
    private fun setSubmit(able: Boolean) {
        submit_btn?.let {
            if (able) {
                it.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_20)
                it.setOnClickListener(mOnBaseClickListener)
            } else {
                it.setBackgroundResource(R.drawable.shape_solid_ff583c_50_radius_20)
                it.setOnClickListener(null)
            }

        }
    }

    /**
     * Binds the form fields and their watchers. cb_display_push and submit_btn are looked up after
     * the watchers are attached, so the watchers reach them through null-safe calls. The method
     * ends with the label at 0 and the button disabled.
     */
    private fun initView(view: View?) {
        view?.let {
            total_amount_number = it.findViewById(R.id.total_amount_number)
            total_amount_number?.let {
                it.typeface = mTypeface
                it.hint = "0"
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                it.requestFocus()
                it.setHintTextColor(ContextCompat.getColor(it.context, R.color.color_b8babf))
                it.addTextChangedListener(object : TextWatcherImp() {
                    override fun afterTextChanged(editable: Editable?) {
                        // An emptied amount clears the push checkbox, since there is no amount
                        // left to reach MAX_COUNT_PUSH.
                        if (TextUtils.isEmpty(editable)) {
                            cb_display_push?.isChecked = false
                        } else {
                            // Leading zeros are stripped by reparsing: "0" or "00" clears the
                            // field and "007" becomes "7". The setText call reenters this watcher
                            // with the cleaned text, which runs its own inspect before this call
                            // finishes.
                            if (editable?.startsWith("0") == true) {
                                try {
                                    val value = editable?.toString()!!.toLong()
                                    if (value == 0L) {
                                        it.setText("")
                                    } else {
                                        it.setText(value.toString())
                                    }
                                } catch (e: Exception) {
                                }
                                cb_display_push?.isChecked = false
                            } else {
                                try {
                                    val value = editable?.toString()!!.toLong()
                                    // Amounts at or above MAX_COUNT_PUSH keep the checkbox as the
                                    // user left it; smaller ones uncheck it. A number too long for
                                    // Long is caught and leaves the box unchanged.
                                    if (value >= MAX_COUNT_PUSH) {

                                    } else {
                                        cb_display_push?.isChecked = false
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        inspect()
                    }
                })
            }
            red_pwd_number = it.findViewById(R.id.red_pwd_number)
            red_pwd_number?.let {
                // The hint reads CURRENT_NUMBER_PEOPLE once, here, so a later setParameter call
                // does not update it.
                it.hint = it.resources.getString(R.string.room_compere_red_pwd_current_count, CURRENT_NUMBER_PEOPLE)
                it.setHintTextColor(ContextCompat.getColor(it.context, R.color.color_b8babf))
                it.addTextChangedListener(object : TextWatcherImp() {
                    override fun afterTextChanged(editable: Editable?) {
                        // Same leading-zero cleanup as the amount field, with the same reentry
                        // through setText; the count has no effect on the checkbox.
                        if (editable?.startsWith("0") == true) {
                            try {
                                val value = editable?.toString()!!.toLong()
                                if (value == 0L) {
                                    it.setText("")
                                } else {
                                    it.setText(value.toString())
                                }
                            } catch (e: Exception) {
                            }
                        }
                        inspect()
                    }
                })
            }
            pwd_code_text = it.findViewById(R.id.pwd_code_text)
            pwd_code_text?.let {
                it.addTextChangedListener(object : TextWatcherImp() {
                    override fun afterTextChanged(editable: Editable?) {
                        editable?.apply {
                            // Text past 20 characters is cut in place on the Editable, so the
                            // field never holds more than 20.
                            if (editable.length > 20) {
                                editable.delete(20, editable.length)
                            }
                        }
                        current_red_envelop_code = editable.toString()
                        // Newlines are removed with setText, which reruns this watcher and stores
                        // the cleaned text in current_red_envelop_code; the cursor then moves to
                        // the end. This field never triggers inspect.
                        if (current_red_envelop_code.contains("\n")) {
                            it.setText(current_red_envelop_code.replace("\n", ""))
                            it.setSelection(it.length())
                        }
                    }
                })
            }

            it.findViewById<View>(R.id.time_view).setOnClickListener(mOnBaseClickListener)
            time_tv = it.findViewById(R.id.time_tv)
            // Restores the time label from index when the view is rebuilt. Any value other than 30
            // or 60 falls back to 0.
            when (index) {
                30 -> {
                    time_tv?.let {
                        it.text = getString(R.string.time_format_splice_second, 30)
                        index = 30
                    }
                }
                60 -> {
                    time_tv?.let {
                        it.text = getString(R.string.time_format_splice_second, 60)
                        index = 60
                    }
                }
                else -> {
                    time_tv?.let {
                        it.text = getString(R.string.time_format_splice_second, 0)
                        index = 0
                    }
                }
            }
            cb_display_push = it.findViewById(R.id.cb_display_push)
            // A check is kept only if the current amount reaches MAX_COUNT_PUSH, with an empty
            // amount counting as 0; otherwise the box is unchecked again and a toast is shown.
            // That unchecking fires this listener once more on the unchecked path, and inspect
            // runs on every pass.
            cb_display_push?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    try {
                        val total = total_amount_number?.text.toString()
                        val totalNum = if (TextUtils.isEmpty(total)) 0L else total.toLong()
                        if (totalNum < MAX_COUNT_PUSH) {
                            buttonView.isChecked = false
                            val msg = it.resources.getString(R.string.room_compere_red_pwd_cram_more, MAX_COUNT_PUSH.toString())
                            ToastUtils.showText(msg)
                        } else {
                            buttonView.isChecked = true
                        }
                    } catch (e: Exception) {
                        buttonView.isChecked = false
                    }
                }
                inspect()
            }
            submit_btn = it.findViewById(R.id.submit_btn)
            // The form starts with a 0 label and a disabled button until inspect enables it.
            submit_btn?.text = getString(R.string.room_compere_red_put_red_bag, 0)
            setSubmit(false)
        }
    }

    private fun openTable() {
        // Shows the three delay choices with the current index marked as selected. Each action
        // updates both the label and index, and the submit passes index on.
        activity?.let {
            val item1 = OperatorConfig.TwoItem<Any>(getString(R.string.time_format_splice_second, 0), getString(R.string.room_compere_red_pwd_launch_immediately))
                    .setSelected(index == 0)
                    .setAction {
                        time_tv?.let {
                            it.text = getString(R.string.time_format_splice_second, 0)
                            index = 0
                        }
                    } as OperatorConfig.TwoItem<Any>
            val item2 = OperatorConfig.TwoItem<Any>(getString(R.string.time_format_splice_second, 30), getString(R.string.room_compere_red_pwd_launch, 30))
                    .setSelected(30 == index)
                    .setAction {
                        time_tv?.let {
                            it.text = getString(R.string.time_format_splice_second, 30)
                            index = 30
                        }
                    } as OperatorConfig.TwoItem<Any>
            val item3 = OperatorConfig.TwoItem<Any>(getString(R.string.time_format_splice_second, 60), getString(R.string.room_compere_red_pwd_launch, 60))
                    .setSelected(60 == index)
                    .setAction {
                        time_tv?.let {
                            it.text = getString(R.string.time_format_splice_second, 60)
                            index = 60
                        }
                    } as OperatorConfig.TwoItem<Any>
            OperatorTable.make(OperatorConfig.Type.LightTwo, it)
                    .addItems(item1, item2, item3)
                    .show()
        }
    }

    fun setParameter(roomCount: Int, mRedEnvelopeConfigEntity: RedEnvelopeConfigEntity?) {
        mRedEnvelopeConfigEntity?.apply {
            // A null entity leaves every limit at its previous value, which is 0 before the first
            // call.
            MAX_COUNT_PUSH = flauntKd
            RATIO = ratio.toLong()
            CURRENT_NUMBER_PEOPLE = roomCount
            TOTAL_AMOUNT_MAX = totalKdMax
            TOTAL_AMOUNT_MIN = totalKdMin
            RED_ENVELOP_MAX = count
        }
    }

    /**
     * Shared by time_view and submit_btn and dispatched on the view id. setSubmit attaches it to
     * the button or detaches it.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.time_view -> {
                        // The keyboard is closed and focus moved to the time view, so the text
                        // fields lose focus before the table opens.
                        SoftKeyboardUtils.closeSoftKeyBoard(it.context)
                        it.isFocusableInTouchMode = true
                        it.isFocusable = true
                        it.requestFocus()
                        openTable()
                    }
                    R.id.close_view -> {
                        BaseUserConfig.ins().setRedEnvelopePwdTips()
                        title_stub_view?.visibility = View.GONE
                    }
                    R.id.submit_btn -> {
                        topTipsCallback?.let {
                            // A missing checkbox counts as unchecked. An empty password is
                            // replaced by a default string for the code argument, while
                            // current_red_envelop_code is still passed as typed.
                            val open = if (cb_display_push == null) false else cb_display_push!!.isChecked
                            var code = if (pwd_code_text == null) "" else pwd_code_text?.text.toString()
                            if (TextUtils.isEmpty(code)) {
                                code = getString(R.string.room_compere_red_pwd_like_wheat_send_gift)
                            }
                            // inspect runs again here to reread the amount and count into the
                            // current_* fields just before they are sent.
                            inspect()
                            it.onPwdSubmit(current_total_amount_number, current_red_envelop_number, current_red_envelop_code.toString(), code.toString(), index,open)
                        }
                    }
                }
            }
        }
    }

    fun settingsChanged() {
        // Clears the push option. If it was checked, the change listener runs and calls inspect.
        cb_display_push?.isChecked = false
    }
}
