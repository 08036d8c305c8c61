/*
 * Shows a centered, full-width intro dialog for guess-draw mode with a start button and a close
 * button. Both buttons share one click listener that branches on the view id. The start button
 * opens the guide activity, reports a startTeach event and dismisses, while any other view only
 * dismisses. The isStartTeachClick flag links that click to onDismiss, which reports a close event
 * only when the start button was not used, so a dismissal reports either startTeach or close.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.home

import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideActivity
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

class VoiceChatRoomGuessDrawModeGuideDialog : BaseDialogFragmentBizarreTypeDialog() {

    override fun provideDialogFragmentStyle(): Int = DialogFragment.STYLE_NO_FRAME

    override fun provideTag(): String = "javaClass"

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        // Full width, content height, centered on screen.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        supportStatusBar(false)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.dialog_voicechatroom_guessdrawmode_guide, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        val onClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // A null view has a null id and falls into the else branch, so it simply
                // dismisses.
                when (v?.id) {
                    R.id.voiceChatRoomGuessDrawModeGuideDialog_button -> {// 开始教学
                        // The guide activity starts only when a host activity is available, but
                        // the report, the flag and the dismiss run either way.
                        provideActivity()?.run {
                            startActivity(VoiceChatRoomGuessDrawModeGuideActivity.buildIntent(this, "guessDrawDescriptionPanel"))
                        }
                        XLogHelper.reportBusiness("guessDrawIntroPanel", "startTeach")
                        // Set before dismiss so that onDismiss sees it and does not also report a
                        // close.
                        isStartTeachClick = true
                        dismiss()
                    }
                    else -> { // 关闭
                        dismiss()
                    }
                }
            }
        }
        findViewById<View>(R.id.voiceChatRoomGuessDrawModeGuideDialog_button)?.setOnClickListener(onClickListener)
        findViewById<View>(R.id.voiceChatRoomGuessDrawModeGuideDialog_close)?.setOnClickListener(onClickListener)
    }

    /**
     * Starts false and is only ever set to true, by the start button.
     */
    private var isStartTeachClick = false

    /**
     * super.onDismiss runs first; the close report then fires for the close button and for any
     * other way the dialog is dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isStartTeachClick) {
            XLogHelper.reportBusiness("guessDrawIntroPanel", "close")
        }
    }
}
