/*
 * Shows the enrolment-success dialog, which fills two text views from the caller's
 * WantPlayEnrollForSuccessInfo. A notification hint row appears only when the app's notifications
 * are turned off. make stores the activity, the info and an optional IActionListener on the new
 * instance, and onViewCreated reads them after finding the views. Every click on a non-null view
 * ends in dismissal, and the open-permission button also calls onConfirm on the listener first.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.party.R

/**
 *description: 开黑游戏报名成功
 */
class EnrollForGameSuccessDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.layout_enroll_for_game_success, container, false)

    /**
     * Stays null until make sets it; while it is null, the two text views keep the text from the
     * layout.
     */
    private var successInfo: WantPlayEnrollForSuccessInfo? = null


    private var actionListener: IActionListener? = null

    companion object {
        fun make(fragmentActivity: FragmentActivity?, successInfo: WantPlayEnrollForSuccessInfo, actionListener: IActionListener?) =
            EnrollForGameSuccessDialog().apply {
                setDependentActivity(fragmentActivity)
                this.actionListener = actionListener
                this.successInfo = successInfo
            }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }


    override fun onViewCreated() {
        super.onViewCreated()
        supportStatusBar(false)
        // A null context counts as notifications being disabled, which shows the hint row.
        val areNotificationsEnabled = context?.let {
            val notificationManagerCompat = NotificationManagerCompat.from(it)
            notificationManagerCompat.areNotificationsEnabled()
        } ?: false
        closeIv = findViewById(R.id.closeIv)
        closeIv?.setOnClickListener(clickListener)

        openPermissionTv = findViewById(R.id.openPermissionTv)
        openPermissionTv?.setOnClickListener(clickListener)

        timeHintTv = findViewById(R.id.timeHintTv)
        bottomHint = findViewById(R.id.bottomHint)

        notificationHintLayout = findViewById(R.id.notificationHintLayout)

        // showTips goes to timeHintTv, with highlighting turned on before the text is set.
        // reservedInfo goes to bottomHint.
        successInfo?.let { it ->
            timeHintTv?.apply {
                setFontHighlight(true)
                setText(it.showTips)
            }
            bottomHint?.apply {
                setText(it.reservedInfo)
            }
        }

        // Example: with notifications off, notificationHintLayout becomes VISIBLE. With them on it
        // is GONE, so it takes no space in the layout.
        if (!areNotificationsEnabled) {
            notificationHintLayout?.visibility = View.VISIBLE
        } else {
            notificationHintLayout?.visibility = View.GONE
        }
    }


    private var closeIv: ImageView? = null
    private var openPermissionTv: BaseTextView? = null
    private var timeHintTv: BaseEmojiTextView? = null
    private var bottomHint: BaseTextView? = null
    private var notificationHintLayout: LinearLayoutCompat? = null


    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v) {
                closeIv -> {
                    dismiss()
                }
                openPermissionTv -> {
                    actionListener?.onConfirm()
                }
            }
            // This runs after the when for every non-null click, so both the close icon and the
            // permission button end up here. onConfirm is called before this dismissal.
            dismiss()
        }
    }


    /**
     * Implemented by the caller to react when the open-permission button is tapped. It is called
     * before dismiss runs for that click.
     */
    interface IActionListener {
        fun onConfirm()
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideTag(): String {
        return "EnrollForGameDialog"
    }
}
