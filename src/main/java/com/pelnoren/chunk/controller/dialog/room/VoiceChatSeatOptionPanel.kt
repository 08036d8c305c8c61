/*
 * Bottom-anchored, full-width menu for one voice chat seat, offering change seat, invite to seat,
 * and lock or unlock seat. make stores the activity, the listener and two flags, and onViewCreated
 * reads the flags. One flag picks the third option's label, and the other decides whether the
 * invite option and its divider are made visible. Every option click forwards to the matching
 * IActionListener method and then dismisses the panel. Tapping outside cancels it.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

/**
 * 交友房麦位选项菜单
 */
class VoiceChatSeatOptionPanel : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var optionOneTv: BaseTextView? = null
    private var optionTwoTv: BaseTextView? = null
    private var optionThreeTv: BaseTextView? = null
    private var line: View? = null
    private var mActionListener: IActionListener? = null
    /**
     * When true, the third option is labeled unlock instead of lock, but the same lockSeat()
     * callback fires in both cases.
     */
    private var lockSeat: Boolean = false
    /**
     * When true, the invite option and the divider are never made visible here, so they keep
     * whatever visibility the layout gives them.
     */
    private var isGaming: Boolean = false

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.window?.let {
            // MATCH_PARENT width, WRAP_CONTENT height and bottom gravity stretch the panel along
            // the bottom edge of the screen, sized to fit its options.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
            it.attributes = it.attributes.apply {
                gravity = Gravity.BOTTOM;
            }
        };
    }

    override fun provideTag(): String {
        return "VoiceChatSeatOptionPanel"
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF;
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.voice_chat_seat_option_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportStatusBar(false)
        optionOneTv = findViewById(R.id.optionOneTv)
        line = findViewById(R.id.line)
        optionTwoTv = findViewById(R.id.optionTwoTv)
        optionThreeTv = findViewById(R.id.optionThreeTv)
        // Read here, so lockSeat must be set before the view is created, as make does.
        optionThreeTv?.setText(
            if (lockSeat) R.string.chat_room_unlock_seat
            else R.string.chat_room_lock_seat
        )
        // This only shows the views and never hides them: with isGaming true, both stay as
        // inflated.
        if (!isGaming){
            optionTwoTv?.visibility = View.VISIBLE
            line?.visibility = View.VISIBLE
        }
        optionOneTv?.setOnClickListener(clickListener)
        optionTwoTv?.setOnClickListener(clickListener)
        // The listener is attached to the invite option even when it was not made visible above.
        optionThreeTv?.setOnClickListener(clickListener)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Any other view, including null, falls to the empty branch and leaves the panel open.
            when (v) {
                optionOneTv -> {
                    mActionListener?.changeSeat();
                    dismiss();
                }
                optionTwoTv -> {
                    mActionListener?.inviteSeat();
                    dismiss();
                }
                optionThreeTv -> {
                    mActionListener?.lockSeat();
                    dismiss();
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * fragmentActivity may be null and is passed straight to setDependentActivity.
         */
        fun make(
            fragmentActivity: FragmentActivity?,
            lockSeat: Boolean,
            isGaming: Boolean,
            actionListener: IActionListener?
        ): VoiceChatSeatOptionPanel {
            val dialog = VoiceChatSeatOptionPanel()
            dialog.setDependentActivity(fragmentActivity)
            dialog.mActionListener = actionListener
            dialog.lockSeat = lockSeat
            dialog.isGaming = isGaming
            return dialog
        }
    }

    interface IActionListener {
        fun changeSeat()
        fun inviteSeat()
        fun lockSeat()
    }

    override fun providePriority(): Int {
        return 200
    }
}
