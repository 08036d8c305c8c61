/*
 * Abstracts the resource download dialog: callers show it, check whether it is showing and dismiss
 * it, and read the room play mode it serves.
 */
package com.pelnoren.chunk.game.currency.resource.dialog

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig

interface AbsVoiceChatRoomGameResourceDownloadDialog {

    fun show()

    fun isShowing() : Boolean

    fun dismiss()

    fun providePlayMode() : VoiceChatRoomConfig.VoiceRoomPlayModeEnum

    interface AbsVoiceChatRoomGameResourceDownloadDialogListener {

        /**
         * May return null instead of a DialogHint.
         */
        fun onCancelClicked() : DialogHint?
    }
}
