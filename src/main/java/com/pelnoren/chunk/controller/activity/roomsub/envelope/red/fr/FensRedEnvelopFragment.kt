/*
 * Fan red-envelope form: the user enters a total amount, an envelope count and an optional code of
 * up to 20 characters, picks a launch delay and a recipient, and may turn on a fan push. Every
 * edit ends in inspect(), which parses the fields into the current_* caches and checks them
 * against limits loaded by setParameter. It reports the first failing rule through
 * OnShowTopTipsCallback and enables or disables the submit button. setParameter should run before
 * the view is built, since initView reads CURRENT_NUMBER_PEOPLE for the count hint and inspect
 * reads the limits. The recipient choice goes out through openSelectPage and comes back through
 * onRevertOpenSelectPage, and submit hands the cached values to onFensSubmit.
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
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

/**
 * 粉丝红包
 */
class FensRedEnvelopFragment : BaseFragment() {
    private var title_stub_view: ViewStub? = null
    private var total_amount_number: BaseEditText? = null
    private var red_pwd_number: BaseEditText? = null
    private var pwd_code_text: BaseEditText? = null
    private var time_tv: BaseTextView? = null
    private var cb_display_push: CheckBox? = null
    private var submit_btn: BaseTextView? = null

    private var user_name: BaseTextView? = null
    private var mFriendsInfo: FriendsInfo? = null
    private var tipsCallback: OnShowTopTipsCallback? = null

    /**
     * Parsed copies of the inputs, refreshed by inspect() and by the code watcher, and sent as
     * they stand when submit is tapped.
     */
    private var current_total_amount_number = 0L
    private var current_red_envelop_number = 0L
    private var current_red_envelop_code = ""

    /**
     * Limits are copied from RedEnvelopeConfigEntity in setParameter. Until then they stay 0, so
     * any positive total exceeds TOTAL_AMOUNT_MAX and is rejected.
     */
    private var TOTAL_AMOUNT_MAX = 0L
    private var TOTAL_AMOUNT_MIN = 0L
    private var TOTAL_AMOUNT_SINGLE_MIN = 1L //单个红包最小红金数
    private var RED_ENVELOP_MAX = 0L
    private var CURRENT_NUMBER_PEOPLE = 0
    private var MAX_COUNT_PUSH = 0L //粉丝推送的最小红金数
    /**
     * Divisor for the amount shown on the submit button in inspect().
     */
    private var RATIO = 0
    /**
     * Launch delay in seconds, one of 0, 30 or 60. It is set from openTable() and passed to
     * onFensSubmit.
     */
    private var index = 0

    private var mTypeface: Typeface? = null


    /**
     * Must be set for inspect() to update the button or show tips; without it both steps are
     * skipped.
     */
    fun set(callback: OnShowTopTipsCallback?) {
        tipsCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fens_red_envelop_layout, container, false)
        // The custom font is loaded only while the fragment is attached to an activity; otherwise
        // mTypeface stays null when it is applied to the amount field.
        activity?.let { mTypeface = Typeface.createFromAsset(it.assets, "fonts/Kelson Sans Bold.ttf") }
        initView(inflate)
        return inflate
    }

    /**
     * Checks run in order and stop at the first message: a total above the max or below the min,
     * then a count above RED_ENVELOP_MAX, then a per-envelope share below TOTAL_AMOUNT_SINGLE_MIN.
     * Any parse or arithmetic exception falls to the outer catch, which disables submit.
     */
    fun inspect() {
        try {
            var message = ""
            //获取总金额
            val totalAmount = total_amount_number?.text.toString()
            if (!TextUtils.isEmpty(totalAmount)) {
                totalAmount?.toLong()?.let { current_total_amount_number = it }
                try {
                    // The button label is the total divided by RATIO, rounded up. For a total of
                    // 25 with ratio 10, 25 % 10 = 5, so the label shows 25 / 10 + 1 = 3. With
                    // RATIO 0 the division throws, this catch swallows it, and the label keeps its
                    // old text.
                    RATIO.let { ratio -> submit_btn?.text = getString(R.string.room_compere_red_put_red_bag, (if (current_total_amount_number % ratio == 0L) current_total_amount_number / ratio else current_total_amount_number / ratio + 1).toInt()) }
                } catch (e: Exception) {
                }
                if (current_total_amount_number > TOTAL_AMOUNT_MAX) {
                    message = getString(R.string.room_compere_red_max_count, TOTAL_AMOUNT_MAX)
                } else if (current_total_amount_number < TOTAL_AMOUNT_MIN) {
                    message = getString(R.string.room_compere_red_min_count, TOTAL_AMOUNT_MIN)
                }
            } else {
                // An empty total resets the label to 0.
                submit_btn?.text = getString(R.string.room_compere_red_put_red_bag, 0)
            }
            val redOutNumberText = red_pwd_number?.text.toString()
            //判断红包个数是否大于配置的最大数
            if (!TextUtils.isEmpty(redOutNumberText) && TextUtils.isEmpty(message)) {
                // The count cache is updated only when the total passed its checks, so a rejected
                // total leaves the previous count in place.
                redOutNumberText?.toLong()?.let { current_red_envelop_number = it }
                if (current_red_envelop_number > RED_ENVELOP_MAX) {
                    message = getString(R.string.room_compere_red_single_max_count, RED_ENVELOP_MAX)
                }
            }
            //单个红包红金数最小不能小于1
            if (!TextUtils.isEmpty(totalAmount) && !TextUtils.isEmpty(redOutNumberText) && TextUtils.isEmpty(message)) {
                // Long division truncates before floor runs. A total of 5 over 10 envelopes gives
                // 0, which is below the minimum of 1. A count of 0 would throw, and the outer
                // catch would disable submit.
                val splitSum = Math.floor(((totalAmount?.toLong() ?: 0) / (redOutNumberText?.toLong() ?: 1)).toDouble())
                if (splitSum < TOTAL_AMOUNT_SINGLE_MIN) {
                    message = getString(R.string.room_compere_red_less_count, TOTAL_AMOUNT_SINGLE_MIN)
                }
            }
            tipsCallback?.let {
                // An empty message enables submit, but an empty total or count field overrides
                // that on the next line.
                setSubmit(TextUtils.isEmpty(message))
                if (TextUtils.isEmpty(totalAmount) || TextUtils.isEmpty(redOutNumberText)) {
                    setSubmit(false)
                }
                it.show(message)
            }
        } catch (e: Exception) {
            tipsCallback?.let { setSubmit(false) }
        }
    }

    /**
     * Enabling attaches the shared click listener and disabling removes it, so the faded button
     * ignores taps and does not only look inactive.
     */
    private fun setSubmit(canSubmit: Boolean) {
        submit_btn?.let {
            if (canSubmit) {
                it.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_20)
                it.setOnClickListener(mOnBaseClickListener)
            } else {
                it.setBackgroundResource(R.drawable.shape_solid_ff583c_50_radius_20)
                it.setOnClickListener(null)
            }
        }
    }

    private fun initView(contentView: View?) {
        contentView?.let {
            total_amount_number = it.findViewById(R.id.total_amount_number)
            total_amount_number?.let {
                it.setTypeface(mTypeface)
                it.hint = "0"
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                // Focus starts on the total field.
                it.requestFocus()
                it.setHintTextColor(ContextCompat.getColor(it.context, R.color.color_b8babf))
                it.addTextChangedListener(object : TextWatcherImp() {
                    override fun afterTextChanged(s: Editable?) {
                        if (TextUtils.isEmpty(s)) {
                            cb_display_push?.isChecked = false
                        } else if (s != null && s.startsWith("0")) {
                            try {
                                val amount = s.toString().toLong()
                                if (amount == 0L) {
                                    it.setText("")
                                } else {
                                    it.setText(amount.toString())
                                }
                            } catch (e: Exception) {
                            }
                            cb_display_push?.isChecked = false
                        } else {
                            try {
                                val amount = s.toString().toLong()
                                // A total below the push threshold unchecks the push option, so it
                                // cannot stay on for too small an amount.
                                if (amount < MAX_COUNT_PUSH) cb_display_push?.isChecked = false
                            } catch (e: Exception) {
                            }
                        }
                        // Runs on every edit, including the nested calls caused by the setText
                        // calls above.
                        inspect()
                    }
                })
            }
            red_pwd_number = it.findViewById(R.id.red_pwd_number)
            red_pwd_number?.let {
                // The hint shows the room head count, so it reflects setParameter only if that ran
                // before the view was built.
                it.hint = it.resources.getString(R.string.room_compere_red_pwd_current_count, CURRENT_NUMBER_PEOPLE)
                it.setHintTextColor(ContextCompat.getColor(it.context, R.color.color_b8babf))
                // RedPwdTextWatcher strips leading zeros from the count and then calls inspect().
                it.addTextChangedListener(RedPwdTextWatcher(it, this))
            }

            pwd_code_text = it.findViewById(R.id.pwd_code_text)
            pwd_code_text?.addTextChangedListener(object : TextWatcherImp() {
                override fun afterTextChanged(s: Editable?) {
                    // The code is capped at 20 characters. Deleting from the Editable fires this
                    // callback again with the trimmed text before the value is cached. The code is
                    // not checked by inspect().
                    if (s != null && s.length > 20) {
                        s.delete(20, s.length)
                    }
                    current_red_envelop_code = s.toString()
                }

            })

            it.findViewById<View>(R.id.time_view).setOnClickListener(mOnBaseClickListener)
            time_tv = it.findViewById(R.id.time_tv)
            // Restores the delay label from index when the view is rebuilt; any other value resets
            // both the label and index to 0.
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
            cb_display_push?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    try {
                        val s = total_amount_number?.text.toString().let { if (TextUtils.isEmpty(it)) 0L else it.toLong() }
                        if (s < MAX_COUNT_PUSH) {
                            buttonView?.isChecked = false
                            ToastUtils.showText(it.resources.getString(R.string.room_compere_red_pwd_cram_more, MAX_COUNT_PUSH.toString()))
                        } else {
                            buttonView?.isChecked = true
                        }
                    } catch (e: Exception) {
                        buttonView?.isChecked = false
                    }
                }
                // Runs for both the checked and the unchecked state.
                inspect()
            }

            submit_btn = it.findViewById(R.id.submit_btn)
            // Submit starts disabled with a zero label until inspect() passes.
            submit_btn?.text = getString(R.string.room_compere_red_put_red_bag, 0)
            setSubmit(false)

            it.findViewById<View>(R.id.designated_followers).setOnClickListener(mOnBaseClickListener)
            user_name = it.findViewById(R.id.user_name)
            // Tag 1 marks the user as their own recipient and tag 2 marks someone else. The submit
            // handler reads tag 1 to fill in the user's own id.
            user_name?.let {
                mFriendsInfo.let { userInfo ->
                    if (null == userInfo) {
                        it.text = getString(R.string.room_compere_red_myself)
                        it.tag = 1
                    } else {
                        it.text = userInfo.nickname
                        it.tag = 2
                    }
                }
            }

        }
    }

    /**
     * Recipient picker. Choosing self clears mFriendsInfo. Choosing other keeps the name of a
     * friend already chosen, or else shows the placeholder, and asks the callback to open the
     * selection page, whose result arrives in onRevertOpenSelectPage.
     */
    private fun openType() {
        activity?.let { it ->
            OperatorTable.make(OperatorConfig.Type.LightTwo, it)
                    .addItems(
                            OperatorConfig.TwoItem<Any>(getString(R.string.room_compere_red_myself)
                                    , getString(R.string.room_compere_red_myself_tips)).setAction {
                                user_name?.let {
                                    it.text = getString(R.string.room_compere_red_myself)
                                    it.tag = 1
                                    mFriendsInfo = null
                                }
                            }
                            , OperatorConfig.TwoItem<Any>(getString(R.string.room_compere_red_other)
                            , getString(R.string.room_compere_red_other_tips))
                            .setAction {
                                user_name?.let {
                                    if (null == mFriendsInfo) {
                                        it.text = getString(R.string.room_compere_red_other)
                                        it.tag = 2
                                    }
                                    tipsCallback?.openSelectPage()
                                }
                            })
                    .show()
        }
    }

    /**
     * Delay picker offering 0, 30 and 60 seconds. The option matching index is shown as selected,
     * and choosing one updates both the label and index.
     */
    private fun openTable() {
        activity?.let {
            OperatorTable.make(OperatorConfig.Type.LightTwo, it)
                    .addItems(
                            OperatorConfig.TwoItem<Any>(getString(R.string.time_format_splice_second, 0)
                                    , getString(R.string.room_compere_red_pwd_launch_immediately))
                                    .setSelected(index == 0)
                                    .setAction { _ ->
                                        time_tv?.let {
                                            it.text = getString(R.string.time_format_splice_second, 0)
                                            index = 0
                                        }
                                    }
                            , OperatorConfig.TwoItem<Any>(getString(R.string.time_format_splice_second, 30)
                            , getString(R.string.room_compere_red_pwd_launch, 30))
                            .setSelected(30 == index)
                            .setAction { _ ->
                                time_tv?.let {
                                    it.text = getString(R.string.time_format_splice_second, 30)
                                    index = 30
                                }
                            }
                            , OperatorConfig.TwoItem<Any>(getString(R.string.time_format_splice_second, 60)
                            , getString(R.string.room_compere_red_pwd_launch, 60))
                            .setSelected(60 == index)
                            .setAction { _ ->
                                time_tv?.let {
                                    it.text = getString(R.string.time_format_splice_second, 60)
                                    index = 60
                                }
                            }
                    ).show()
        }
    }

    /**
     * A non-null friend replaces the recipient and the label, and the tag is left as openType set
     * it. A null result restores the label from the current mFriendsInfo.
     */
    fun onRevertOpenSelectPage(parcelableExtra: FriendsInfo?) {
        if (parcelableExtra != null) {
            mFriendsInfo = parcelableExtra
            user_name?.text = parcelableExtra.nickname
        } else {
            user_name?.let {
                if (null == mFriendsInfo) {
                    it.text = getString(R.string.room_compere_red_myself)
                    it.tag = 1
                } else {
                    it.text = mFriendsInfo?.nickname
                    it.tag = 2
                }
            }
        }
    }

    /**
     * A null entity leaves all limits and the head count unchanged.
     */
    fun setParameter(roomCount: Int, mRedEnvelopeConfigEntity: RedEnvelopeConfigEntity?) {
        mRedEnvelopeConfigEntity?.let {
            MAX_COUNT_PUSH = it.flauntKd
            RATIO = it.ratio
            CURRENT_NUMBER_PEOPLE = roomCount
            TOTAL_AMOUNT_MAX = it.totalKdMax
            TOTAL_AMOUNT_MIN = it.totalKdMin
            RED_ENVELOP_MAX = it.count
        }
    }

    /**
     * Unchecks the push option; if it was checked, the check listener then runs inspect() again.
     */
    fun settingsChanged() {
        cb_display_push?.isChecked = false
    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.time_view -> {
                    v?.let {
                        // Hides the keyboard and moves focus onto the tapped row, so the text
                        // fields lose focus before the picker opens.
                        SoftKeyboardUtils.closeSoftKeyBoard(it.context)
                        it.isFocusableInTouchMode = true
                        it.isFocusable = true
                        it.requestFocus()
                    }
                    openTable()
                }
                R.id.close_view -> {
                    // Records the dismissal in BaseUserConfig and hides the tip stub.
                    BaseUserConfig.ins().setRedEnvelopeFensTips()
                    title_stub_view?.visibility = View.GONE
                }
                R.id.submit_btn -> {
                    tipsCallback?.let {
                        val displayPush = cb_display_push?.isChecked?: false
                        // The recipient id is the chosen friend's userId. If there is none and the
                        // label tag is 1, it is the user's own id; otherwise it is 0. A tag that
                        // is not a number is caught, and the id stays 0.
                        var id: Int = mFriendsInfo?.userId ?: 0
                        try {
                            user_name?.let {
                                if (id == 0 && it.tag.toString().toInt() == 1) {
                                    id = BaseUserConfig.ins().userIdInt
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // Parses the fields again so the caches match what is on screen at the
                        // moment of submit.
                        inspect()
                        it.onFensSubmit(current_total_amount_number, current_red_envelop_number, current_red_envelop_code, id, index, displayPush)
                    }
                }
                R.id.designated_followers -> {
                    v?.let {
                        SoftKeyboardUtils.closeSoftKeyBoard(it.context)
                        it.isFocusableInTouchMode = true
                        it.isFocusable = true
                        it.requestFocus()
                    }
                    openType()
                }
            }
        }
    }
}
