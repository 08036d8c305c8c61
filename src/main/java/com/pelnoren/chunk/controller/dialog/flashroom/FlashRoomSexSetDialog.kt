/*
 * A bottom-sheet dialog with two buttons that set the user's gender: male sends 1 and female sends
 * 2, both as strings, through UserInformationData.modifyGender. The UserInformationData helper is
 * created on the first tap, and its update listener is attached once and reused afterwards. On
 * success the listener is told and the dialog dismisses itself. On failure a non-empty server
 * message is shown as a toast and the dialog stays open for another try.
 */
package com.pelnoren.chunk.controller.dialog.flashroom

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.user.UserInformationData
import com.pelnoren.party.R

class FlashRoomSexSetDialog : BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider {
    interface OnFlashRoomSexSetDialogListener {
        fun onSetSexSuccess()
    }

    private var btvFlashMobSexSetMale: FrameLayout? = null
    private var btvFlashMobSexSetFemale: FrameLayout? = null

    /**
     * Assigned only by openInstance on the instance; nothing is passed through arguments.
     */
    private var listener: OnFlashRoomSexSetDialogListener? = null

    /**
     * Null until the first tap, so its listener is registered exactly once.
     */
    private var mData: UserInformationData? = null

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // These numbers are the gender values sent to modifyGender.
                R.id.btvFlashMobSexSetMale -> changeSex(1)
                R.id.btvFlashMobSexSetFemale -> changeSex(2)
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(
            R.layout.dialog_flash_room_sex_set,
            container,
            false
        )
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Full-width window with wrap-content height, anchored to the bottom of the screen.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportStatusBar(false, false)
        btvFlashMobSexSetMale = view.findViewById(R.id.btvFlashMobSexSetMale)
        btvFlashMobSexSetFemale = view.findViewById(R.id.btvFlashMobSexSetFemale)

        btvFlashMobSexSetMale?.setOnClickListener(mOnBaseClickListener)
        btvFlashMobSexSetFemale?.setOnClickListener(mOnBaseClickListener)
    }

    override fun provideTag(): String {
        return FlashRoomSexSetDialog::class.java.simpleName
    }

    /**
     * Same value FlashCarouseMatchSettingDialog returns.
     */
    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    /**
     * Runs only while an activity is attached and not finishing. Each tap that passes this check
     * calls modifyGender, so tapping male twice sends "1" twice.
     */
    private fun changeSex(@BaseUserConfig.Sex.Def gender: Int) {
        if (activity != null && !activity!!.isFinishing) {
            if (mData == null) {
                // Built from the activity current at the first tap and kept for later taps.
                mData = UserInformationData(
                    activity!!
                )
                mData?.setUpdateListener(object : UserInformationData.IModifyListener {
                    override fun onSucceed() {
                        if (listener != null) {
                            listener!!.onSetSexSuccess()
                        }
                        // Dismisses only after the listener has run, so the caller reacts before
                        // the dialog closes.
                        dismiss()
                    }

                    // With an empty message nothing is shown, and the dialog simply stays open.
                    override fun onFailed(errno: Int, errMsg: String) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showText(errMsg)
                        }
                    }
                })
            }
            mData?.modifyGender(gender.toString())
        }
    }

    companion object {
        /**
         * Takes no arguments bundle, since this dialog needs no input data.
         */
        @JvmStatic
        fun openInstance(
            activity: FragmentActivity,
            listener: OnFlashRoomSexSetDialogListener?
        ): DialogHint {
            val dialog: FlashRoomSexSetDialog =
                FlashRoomSexSetDialog()
            dialog.listener = listener
            dialog.setDependentActivity(activity)
            return DialogHint.make(dialog)
        }
    }
}
