package com.pelnoren.chunk.controller.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

/**
 * 送礼说明。In a room it also tells what one K-bean of a gift brings: points for the sender and
 * charm for the receiver.
 */
class GiftTipDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(activity: FragmentActivity, isRoom: Boolean = false, kd2Integral: Int = 0, kd2Charm: Int = 0): GiftTipDialog {
            return GiftTipDialog().apply {
                setDependentActivity(activity)
                this.isRoom = isRoom
                this.kd2Integral = kd2Integral
                this.kd2Charm = kd2Charm
            }
        }
    }

    private var isRoom = false
    private var kd2Integral = 0
    private var kd2Charm = 0

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_gift_tip, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.giftTipDialog_ll_room)?.visibility = if (isRoom) View.VISIBLE else View.GONE
        if (isRoom) {
            view.findViewById<TextView>(R.id.giftTipDialog_tv_integral)?.text = getString(R.string.gift_tip_kd_to_integral, kd2Integral)
            view.findViewById<TextView>(R.id.giftTipDialog_tv_charm)?.text = getString(R.string.gift_tip_kd_to_charm, kd2Charm)
        }
        view.findViewById<View>(R.id.giftTipDialog_tv_confirm)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun provideTag(): String {
        return "GiftTipDialog"
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }
}
