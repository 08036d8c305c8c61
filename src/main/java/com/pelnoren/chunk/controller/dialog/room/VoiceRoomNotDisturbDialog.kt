/*
 * Shows a full-width dialog anchored to the bottom of the window, with one switch that turns the
 * full-server room message setting on or off. The switch starts from the value held by
 * VoiceChatRoomConfig.RoomMessageSwitch.FullServer. Each tap writes the inverted value back to
 * that setting, redraws the switch and reports the new state through LogApi.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R
import party.xlog.android.sdk.LogApi

/**
 * 免打扰设定弹窗
 */
class VoiceRoomNotDisturbDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    //region primary constructor
    companion object {
        @JvmStatic
        fun make(activity: FragmentActivity): VoiceRoomNotDisturbDialog {
            return VoiceRoomNotDisturbDialog().apply {
                setDependentActivity(activity)
            }
        }
    }

    // 通告开关
    private var switchNoticeMsg: SwitchView? = null
    /**
     * Held as a field so that the initial display, the write on each tap and the report key all
     * use the same switch entry.
     */
    private val fullServerSwitch: VoiceChatRoomConfig.RoomMessageSwitch = VoiceChatRoomConfig.RoomMessageSwitch.FullServer

    //endregion
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_do_not_disturb, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        supportStatusBar(false)
        switchNoticeMsg = findViewById(R.id.switchNoticeMsg)
        switchNoticeMsg?.setSwitchOn(fullServerSwitch.switchValue)
        switchNoticeMsg?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v != null) {
                    // The new value comes from what the switch shows: a switch shown as on gives
                    // false, and one shown as off gives true.
                    val value: Boolean = switchNoticeMsg?.isSwitchOn == true
                    val currentValue = !value
                    // Stores the new value in the setting first and then shows the same value on
                    // the switch.
                    fullServerSwitch.setSwitchValue(currentValue)
                    switchNoticeMsg?.setSwitchOn(currentValue)

                    // data report with the new switch value
                    val additionalProperty = HashMap<String, Int>(1)
                    // Do not disturb all notifications switch status
                    additionalProperty[fullServerSwitch.type] = if (currentValue) {
                        1
                    } else {
                        0
                    }
                    LogApi.ins().report("VoiceNotDisturbSwitch", additionalProperty)
                }
            }
        })
    }

    override fun onDialogCreated(dialog: Dialog) {
        // Both a back press and a tap outside the window close the dialog.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        // Window sizing and gravity are skipped when the dialog has no window.
        if (null != window) {
            // The dialog spans the full width at its own height, anchored to the bottom by the
            // gravity below.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            window.attributes = layoutParams
        }
    }

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimNoFloating

    override fun providePriority(): Int = 200

    override fun provideTag(): String = "VoiceRoomNotDisturbDialog"
}
