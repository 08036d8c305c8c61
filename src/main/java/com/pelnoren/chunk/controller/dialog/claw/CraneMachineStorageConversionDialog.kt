/*
 * Shows a confirmation dialog for a conversion done through ClawDollData. newInstance supplies the
 * two amounts and the listener. onInflateView builds a sentence with both amounts highlighted, and
 * the confirm button starts the conversion. On success the dialog closes, the locally kept gold
 * coin count is lowered by the party coin amount, and the listener is told. On failure the dialog
 * closes and reacts only to two specific error codes. All state arrives through newInstance, so a
 * fragment made any other way has null amounts and no listener.
 */
package com.pelnoren.chunk.controller.dialog.claw

import android.app.Dialog
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.model.claw.ClawDollData
import com.pelnoren.party.R

import kotlin.jvm.JvmStatic

class CraneMachineStorageConversionDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    /**
     * Both amounts are set only by newInstance. If they stay null, Kotlin's toString shows them as
     * "null" in the text and confirm does nothing.
     */
    private var mPartyCoin: Int? = null
    private var mCoin: Int? = null

    companion object {
        /**
         * partyCoin is shown first and is later taken off the gold balance; coin is shown second
         * and is what gets sent to the conversion.
         */
        @JvmStatic
        fun newInstance(activity: FragmentActivity,
                        partyCoin: Int, coin: Int,
                        listener: IOnExchangeListener): CraneMachineStorageConversionDialog {
            val fragment = CraneMachineStorageConversionDialog()
            fragment.setDependentActivity(activity)
            fragment.mPartyCoin = partyCoin
            fragment.mCoin = coin
            fragment.listener = listener
            return fragment
        }
    }

    private fun initView(view: View) {
        // When checkRun fails, the inflated layout is returned without the sentence or any click
        // handlers set here, so neither button responds.
        if (!checkRun(activity)) {
            return
        }
        supportStatusBar(false)

        val tvContent = view.findViewById<BaseTextView>(R.id.tv_content)
        // The sentence is built as start text, party coin, middle text, coin, end text. For
        // example, amounts 120 and 30 place "120" and "30" between the three string resources.
        val section1 = requireActivity().getString(R.string.claw_doll_room_result_storage_conversion_dialog_content_start)
        val section2 = mPartyCoin.toString()
        val section3 = requireActivity().getString(R.string.claw_doll_room_result_storage_conversion_dialog_content_center)
        val section4 = mCoin.toString()
        val section5 = requireActivity().getString(R.string.claw_doll_room_result_storage_conversion_dialog_content_end)
        // Each number string gets its own font span instance, since the builder keeps one position
        // per span object when they are appended.
        val font = TypefaceSpan("fonts/Kelson Sans Bold.ttf")
        val textStyle = SpannableStringBuilder()
        val spannable1 = SpannableString(section1)
        val spannable2 = SpannableString(section2)
        // Only the two number pieces get size, font, colour and bold; the three text pieces keep
        // the view's own style.
        spannable2.setSpan(AbsoluteSizeSpan(requireActivity().resources.getDimension(R.dimen.font_normal).toInt()), 0, section2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable2.setSpan(font, 0, section2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable2.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.color_ff8e43)), 0, section2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable2.setSpan(StyleSpan(Typeface.BOLD), 0, section2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val spannable3 = SpannableString(section3)
        val spannable4 = SpannableString(section4)
        spannable4.setSpan(AbsoluteSizeSpan(requireActivity().resources.getDimension(R.dimen.font_normal).toInt()), 0, section4.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable4.setSpan(TypefaceSpan(font.family), 0, section4.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable4.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.color_ff8e43)), 0, section4.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable4.setSpan(StyleSpan(Typeface.BOLD), 0, section4.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val spannable5 = SpannableString(section5)
        textStyle.append(spannable1)
        textStyle.append(spannable2)
        textStyle.append(spannable3)
        textStyle.append(spannable4)
        textStyle.append(spannable5)
        tvContent.text = textStyle
        val tvCancel = view.findViewById<BaseTextView>(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            this@CraneMachineStorageConversionDialog.dismiss()
        }
        val tvConfirm = view.findViewById<BaseTextView>(R.id.tv_confirm)
        // Nothing happens unless both amounts are present. The coin goes into exchange first and
        // the party coin second.
        tvConfirm.setOnClickListener {
            mCoin?.let { coin ->
                mPartyCoin?.let { partyCoin ->
                    exchange(coin, partyCoin)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so its background and size are set here rather than at
        // inflation.
        dialog!!.window?.let {
            it.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(36f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.crane_machine_storage_conversion_dialog_layout, container, false)
        initView(view)
        return view
    }

    override fun onDialogCreated(dialog: Dialog) {
        // Back can cancel the dialog but a tap outside cannot, so only the two buttons or the back
        // key close it.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideTag(): String? {
        return "CraneMachineStorageConversionDialog"
    }

    /**
     * Set only by newInstance. When it is null, a successful conversion still updates the balance
     * but notifies no one.
     */
    private var listener: IOnExchangeListener? = null

    private fun exchange(coin: Int, gold: Int) {
        // A fresh ClawDollData is made for each confirm. If the activity is gone, no conversion is
        // started and the dialog stays open.
        val claw = ClawDollData()
        activity?.let {
            claw.conversion(it, coin, object : ClawDollData.IConversionCallBack {
                override fun onConversionSuccess() {
                    this@CraneMachineStorageConversionDialog.dismiss()
                    ToastUtils.showText(R.string.claw_stored_gold_coins)
                    // The local gold count drops by the party coin amount right away, since the
                    // success callback carries no balance; for example, 500 with a party coin of
                    // 120 becomes 380.
                    BaseUserConfig.ins().goldCoinNum -= gold
                    this@CraneMachineStorageConversionDialog.listener?.onExchangeSuccess()
                }

                override fun onConversionFiled(erron: Int, msg: String?) {
                    this@CraneMachineStorageConversionDialog.dismiss()
                    // Every failure closes the dialog first, and codes other than these two get no
                    // further message.
                    when (erron) {
                        700001 -> ToastUtils.showText(R.string.claw_doll_room_stored_abnormal_account)
                        700004 -> UserAccountActivity.open(this@CraneMachineStorageConversionDialog.activity, 1, null)
                    }
                }
            })
        }
    }

    interface IOnExchangeListener {
        fun onExchangeSuccess()
    }

    override fun providePriority(): Int {
        return 200
    }
}
