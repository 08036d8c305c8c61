/*
 * Defines the roles of a room-creation screen split into view, model and presenter. The presenter
 * turns user actions into model calls and dialogs, then pushes results and state changes back to
 * the view. The model does the create-room and random-name requests, caches the room password, and
 * reports outcomes only through the IModelCallback given to setCallback, so that callback must be
 * registered before any request can deliver a result.
 */
package com.pelnoren.chunk.controller.activity.guess

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig

class CreateGuessRoomContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 打开房间密码
         */
        fun openRoomPassword(s: String)
        fun closeRoomPassword()
        /**
         * seatMode may be left out, so the view can show a play mode without a seat mode.
         */
        fun onReceivedShowPlayMode(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null)
        /**
         * mode is the mic-seat permission value the presenter keeps as an Int.
         */
        fun onReceivedShowMicSeatView(mode: Int)
        /**
         * 打开编辑密码的对话框
         * @param currentPassword 当前密码
         * @param hintAction2 编辑完成密码的回调
         */
        fun onReceivedEditRoomPasswordInstructions(currentPassword: String?, hintAction2: HintAction2<String>?)
        fun onRoomNameSuccess(roomName: String?)
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * A null password leaves the password out of the request, and a null or empty seatMode
         * leaves the seat mode out; seatPermission is the permission Int as a string.
         */
        fun createRoom(context: Context, playMode: String, name: String, seatMode: String?, seatPermission: String, password: String?)
        /**
         * 获取当前缓存中的密码
         */
        fun provideRoomCurrentPassword(): String?

        /**
         * 保存当前输入密码
         */
        fun saveRoomPassword(s: String)
        /**
         * Passing null detaches the listener, after which request results are dropped.
         */
        fun setCallback(callback: IModelCallback?)
        fun randomRoomName(context: Context)
        /**
         * Each request has a matching success and failure method: one pair for creating the room
         * and one for the random name.
         */
        interface IModelCallback {
            fun onRequestSuccess(roomId: String)
            fun onRequestFailed(errno: Int, errMsg: String?)
            fun onRequestRoomNameSuccess(roomName: String)
            fun onRequestRoomNameFailed(errno: Int, errMsg: String?)
        }
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * Every argument is nullable; the presenter does nothing when playMode or name is null.
         */
        abstract fun createRoom(playMode: String?, seatMode: String?, name: String?)
        abstract fun openSeatModeSelectDialog(roomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, roomSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?)

        /**
         * 打开房间麦位权限选择
         */
        abstract fun openRoomMicPermissionDialog()

        /**
         * 房间密码开关状态变化
         */
        abstract fun changePwdStatus(isOpen: Boolean)

        /**
         * 随机房间名
         */
        abstract fun randomRoomName()

    }
}
