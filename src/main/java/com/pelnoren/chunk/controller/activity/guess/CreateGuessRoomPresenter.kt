/*
 * Drives the room-creation screen. It reads the play mode and seat mode from the launching Intent,
 * pushes this initial state to the view once the view exists, and turns user actions into dialogs
 * or model calls. The presenter keeps the play mode, seat mode and mic-seat permission, while the
 * password lives in the model. Because the presenter registers itself as the model callback, a
 * successful create enters the new room and finishes the screen once entry succeeds. Request
 * failures are ignored.
 */
package com.pelnoren.chunk.controller.activity.guess

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.room.RoomGuessMicSeatSelectDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.setting.SingerDuelSeatModeChooseDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.setting.VoiceChatRoomSettingSeatModeChooseDialog
import com.pelnoren.chunk.model.user.EnterRoomUtils

class CreateGuessRoomPresenter : CreateGuessRoomContract.IPresenter(), CreateGuessRoomContract.IModel.IModelCallback {
    private var playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    private var seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
    /**
     * Starts at the free-mic permission type and is replaced by each choice made in the permission
     * dialog.
     */
    private var roomGuessMicSeatPermission: Int? = null

    init {
        roomGuessMicSeatPermission = VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat.type
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // A missing extra falls back to Unknown's ordinal, and so does an ordinal that matches
            // nothing, so both end up as Chat in the next step.
            playMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.lookForOrdinal(intent.getIntExtra("room_play_mode_ordinal", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown.ordinal),
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown)
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown) { //出现异常按聊天室处理
                playMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat
            }
            // The seat mode is looked up by server name from a string extra, and falls back to SIX
            // when it is not found.
            seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(intent.getStringExtra("room_seat_mode_ordinal"), VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX)
            if (seatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX) { //出现异常按6麦处理
                seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
            }
        }
    }

    override fun onIViewCreated() {
        // Must come before randomRoomName below, or the generated name would have no listener to
        // reach the view.
        mModel.setCallback(this)
        if (roomGuessMicSeatPermission != null) {
            mView.onReceivedShowMicSeatView(roomGuessMicSeatPermission!!)
        }

        if (playMode != null) {
            mView.onReceivedShowPlayMode(playMode!!, seatMode)
        }
        randomRoomName()
    }

    /**
     * The seat mode comes from the caller rather than from the seatMode field, because dialog
     * choices update only the view.
     */
    override fun createRoom(playMode: String?, seatMode: String?, name: String?) {
        // Missing input ends the call silently, with no message to the user.
        if (playMode == null || name == null || roomGuessMicSeatPermission == null) {
            return
        }
        val context = mView.onProvideViewInstance()
        // The password is read from the model; it is cleared there when the password switch is
        // turned off.
        mModel.createRoom(context, playMode, name, seatMode, roomGuessMicSeatPermission.toString(), mModel.provideRoomCurrentPassword())
    }

    override fun openSeatModeSelectDialog(roomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, curSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?) {
        // Only the Chat and SingerDuel play modes have a seat-mode chooser; for any other mode the
        // call does nothing.
        when(roomPlayMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> {
                val activity = mView.provideFragmentAct()
                if (activity != null) {
                    val dialog = VoiceChatRoomSettingSeatModeChooseDialog()
                    dialog.setDependentActivity(activity)
                    dialog.setUseMode(1)
                    dialog.setSeatMode(curSeatMode, null)
                    dialog.setCallback(object : VoiceChatRoomSettingSeatModeChooseDialog.IVoiceChatRoomSettingSeatModeChooseDialog {
                        override fun onSeatModeChanged(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode) {
                            // The view is refreshed only on a real change, and the new mode is not
                            // stored here, so the caller must pass the mode currently shown the
                            // next time.
                            if (seatMode != curSeatMode) {
                                mView.onReceivedShowPlayMode(roomPlayMode, seatMode)
                            }
                        }
                    })
                    // The dialog has to be shown through DialogHint, so it is cast to that type.
                    DialogHint.make(dialog as DialogHint.BizarreTypeDialog).show()
                }
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                val activity = mView.provideFragmentAct()
                if (activity != null) {
                    val dialog = SingerDuelSeatModeChooseDialog()
                    dialog.setDependentActivity(activity)
                    dialog.setSeatMode(curSeatMode)
                    dialog.setCallback(object : SingerDuelSeatModeChooseDialog.ISingerDuelSettingSeatModeChooseDialog {
                        override fun onSeatModeChanged(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode) {
                            if (seatMode != curSeatMode) {
                                mView.onReceivedShowPlayMode(roomPlayMode, seatMode)
                            }
                        }
                    })
                    DialogHint.make(dialog as DialogHint.BizarreTypeDialog).show()
                }
            }
            else -> {}
        }

    }

    override fun openRoomMicPermissionDialog() {
        // The current permission is passed to the dialog together with a listener for the choice.
        RoomGuessMicSeatSelectDialog.show(mView.onProvideViewInstance(), roomGuessMicSeatPermission, object : RoomGuessMicSeatSelectDialog.RoomGuessMicListener {
            override fun onPlayModeClicked(mode: Int) {
                // Stored so that the next createRoom sends the new permission.
                roomGuessMicSeatPermission = mode
                mView.onReceivedShowMicSeatView(mode)
            }
        })
    }

    override fun changePwdStatus(isOpen: Boolean) {
        if (isOpen) {
            // The edit dialog opens with the cached password; once confirmed, the new value is
            // cached before the view shows it as set.
            mView.onReceivedEditRoomPasswordInstructions(mModel.provideRoomCurrentPassword(), HintAction2<String> { s ->
                mModel.saveRoomPassword(s)
                mView.openRoomPassword(s)
            })
        } else {
            // Turning the switch off empties the cache and then tells the view to hide the
            // password.
            mModel.saveRoomPassword("")
            mView.closeRoomPassword()
        }
    }

    override fun randomRoomName() {
        val context = mView.onProvideViewInstance()
        mModel.randomRoomName(context)
    }

    override fun onRequestSuccess(roomId: String) {
        val context = mView.onProvideViewInstance()
        // A closing screen does not go on to enter the room.
        if(context.isFinishing) {
            return
        }
        // The room is entered as a VoiceChat room with a source tag; the screen finishes only
        // after entry succeeds, and on failure it stays open with nothing shown.
        EnterRoomUtils(context).enterRoom(roomId, RoomConfig.RoomTypeEnum.VoiceChat, "from_create_room_activity", object : EnterRoomUtils.IEnterRoomListener {
            override fun onSuccess(roomId: String?, roomType: RoomConfig.RoomTypeEnum?) {
                mView.onReceivedFinishInstructions()
            }

            override fun onFailed(errno: Int, errMsg: String?, roomId: String?) {
            }
        })
    }

    /**
     * Failed creation is ignored, so the screen stays as it was.
     */
    override fun onRequestFailed(errno: Int, errMsg: String?) {}
    override fun onRequestRoomNameSuccess(roomName: String) {
        mView.onRoomNameSuccess(roomName)
    }

    /**
     * On failure the name field keeps whatever it already showed.
     */
    override fun onRequestRoomNameFailed(errno: Int, errMsg: String?) {}
}
