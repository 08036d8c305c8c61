/*
 * Shows a confirmation dialog before a couple link is broken, with a coin amount and a tip that
 * depends on how duration compares to tipDuration. show() stores these values and the listener on
 * the instance, and onViewCreated reads them once to fill the views. Only the confirm row calls
 * IDisconnectListener; the dismiss and close views just close the dialog.
 */
package com.pelnoren.chunk.controller.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.party.R

class CoupleDisconnectDialog: BaseDialogFragmentBizarreTypeDialog() {
    private var tvTips: BaseTextView? = null
    private var tvCoin: BaseTextView? = null

    /**
     * Both durations default to 0, so without show() the check in onViewCreated picks the tips
     * string with 0.
     */
    private var mTipDuration = 0
    private var mDuration = 0
    private var coin = 0

    private var listener: IDisconnectListener? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.dialog_disconnect_couple, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setCancelable(false)
        tvTips = view.findViewById(R.id.tvTips)
        tvCoin = view.findViewById(R.id.tvCoin)

        view.findViewById<View>(R.id.tvDismiss).setOnClickListener { dismiss() }
        // The listener runs before dismiss; with no listener the row only closes the dialog.
        view.findViewById<View>(R.id.llConfirm).setOnClickListener {
            listener?.onDisconnect()
            dismiss()
        }
        view.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        tvCoin?.text = coin.toString()
        // At or above the threshold the HTML tips are formatted with mDuration. For example,
        // duration 30 with tipDuration 7 uses disconnect_tips with 30, while duration 3 with
        // tipDuration 7 shows the confirm-again text.
        if (mDuration >= mTipDuration){
            tvTips?.text = CommonUtils.fromHtml(view.context, R.string.disconnect_tips, mDuration)
        }else{
            tvTips?.setText(R.string.disconnect_confirm_again_tips)
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return TAG
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    fun interface IDisconnectListener {
        fun onDisconnect()
    }

    companion object {
        const val TAG = "CoupleDisconnectDialog"

        @JvmStatic
        fun show(activity: FragmentActivity?, duration: Int, tipDuration: Int, coin: Int, listener: IDisconnectListener): DialogHint? {
            // Returns null and shows nothing when activity is null or finishing.
            if (activity?.isFinishing == false) {
                val dialog = CoupleDisconnectDialog()
                dialog.setDependentActivity(activity)
                dialog.coin = coin
                dialog.mDuration = duration
                dialog.mTipDuration = tipDuration
                dialog.listener = listener
                return DialogHint.make(dialog).also { it.show() }
            }
            return null
        }
    }
}
