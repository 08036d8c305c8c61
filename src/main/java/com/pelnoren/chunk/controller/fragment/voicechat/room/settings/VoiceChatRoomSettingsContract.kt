/*
 * Defines the settings screen's presenter, view and model roles for a voice chat room. The
 * presenter handles user actions such as renaming, toggling the password, changing the play, seat
 * and mic modes, and switching exclusive seats, privacy and the treasure box receive mode. It
 * passes requests to the model with a Context and pushes plain values back to the view for
 * rendering. The model's request methods return nothing, and results and later changes come back
 * through one IVoiceRoomSettingSubscriber set with setRoomInformationListener. Seat mode requests
 * are the exception: they report through their own IRequestChangeRoomSeatMode callback. The
 * model's provide methods return current room values directly, and release frees the model.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.settings

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomSettingEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * Nests the three roles so that the presenter is bound to this IView and IModel pair through the
 * MVP frame generics.
 */
interface VoiceChatRoomSettingsContract {

    /**
     * Presenter methods return Unit and take at most the new value, so each one must read current
     * state from the model and push the result to the view itself. onPlayModeChangeClick defaults
     * seatMode to null, so callers that pass only a play mode leave it null; as its note says, a
     * seat mode counts only for clear singing.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 编辑房间名称
         */
        abstract fun editRoomName()

        /**
         * 房间密码开关
         */
        abstract fun onRoomPasswordClicked(open: Boolean)

        /**
         * 设置房间背景图
         */
        abstract fun setRoomBackground()

        /**
         * 房间收藏按钮事件
         */
        abstract fun onRoomCollectClick()

        /**
         * 房间黑名单按钮事件
         */
        abstract fun onRoomBlacklistClick()

        /**
         * 房间管理员按钮事件
         */
        abstract fun onRoomManagerClick()

        /**
         * 房间支持跳转地址
         */
        abstract fun onRoomSupportClick()

        /**
         * 打开用户面板
         */
        abstract fun openUserPanel()

        /**
         * 房间玩法模式按钮点击事件
         * @param seatMode 上麦模式 只有 playMode 为CLEAR_SINGING 时才有效
         */
        abstract fun onPlayModeChangeClick(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                           seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null)

        /**
         * 专属开关
         */
        abstract fun onRoomExclusiveSwitchClick(open: Boolean)

        /**
         * 欧气宝箱奖项接收方式
         */
        abstract fun onRoomTreasureBoxReceiveClick()

        /**
         * 麦位模式
         */
        abstract fun onRoomMicModeClick()

        /**
         * 设置设置该房间为公开/私有
         */
        abstract fun setRoomPrivateState(isPrivate: Boolean)

        /**
         * 设置/取消 上麦模式, 只弹框提示 不改变
         */
        abstract fun onSeatModeClick()

        /**
         * 刷新房间信息
         */
        abstract fun onReceivedRefreshRoomInfo()
    }

    /**
     * Rendering calls take plain values rather than the settings entity. Many also take isAdmin,
     * so the view can decide what is editable without asking the model. Nullable parameters such
     * as the room name, password, play mode and seat mode mean the view must be able to show a
     * missing value.
     */
    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * 接收到房间身份
         */
        fun onReceivedRoomIdentify(isOwner: Boolean)

        /**
         * 接收到修改房间名称
         */
        fun onReceivedRoomNameChanged(roomName: String?)

        /**
         * 接收到专属开关改变
         */
        fun onReceivedRoomExclusiveSeatSwitchChanged(exclusiveSeatSwitchOn: Boolean, isAdmin: Boolean)

        /**
         * 接收房间密码改变
         */
        fun onReceivedRoomPasswordChanged(password: String?, passwordOn: Boolean, isAdmin: Boolean)

        /**
         * 编辑房间密码
         */
        fun onReceivedEditRoomPasswordInstructions(activity: Activity, hint: String?, listener: HintAction2<String>)

        /**
         * 设置房间切换状态框信息
         */
        fun onReceivedRoomPlayModeChanged(roomMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, isAdmin: Boolean,
                                          showSeatMode: Boolean)

        /**
         * 设置房间上麦模式
         */
        fun onReceivedRoomSeatModeChanged(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                                          seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?,
                                          isAdmin: Boolean, showSeatMode: Boolean)

        /**
         * 设置管理员状态列表
         */
        fun onReceivedManagerListChanged(list: List<BaseUserEntity>?, roomRole: RoomConfig.RoleEnum?)

        /**
         * 刷新房间设置页房间信息
         */
        fun onReceivedRefreshRoomSettingInfo(isAdmin: Boolean, roomRole: RoomConfig.RoleEnum?,
                                             admins: Array<BaseUserEntity>?,
                                             isRoomPrivate: Boolean)

        /**
         * 刷新房间信息
         */
        fun onReceivedRefreshRoomInfo(isAdmin: Boolean, roomName: String?, roomCode: String?,
                                      owner: BaseUserEntity?, roomPassword: String?,
                                      isOpenRoomPassword: Boolean,
                                      roomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                                      isExclusiveSwitch: Boolean,
                                      roomSupportUrl: String?,
                                      roomMicPermission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum?,
                                      roomTreasureBoxReceiveMode: VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode?,
                                      seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?,
                                      showSeatMode: Boolean)

        /**
         * 麦位模式发生变化
         */
        fun onReceivedRoomMicPermissionChanged(roomMicPermissionEnum: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum?,
                                               isAdmin: Boolean)

        /**
         * 设置正在展示哪个管理员/房主
         */
        fun onReceiveOpenUserPanel(user: BaseUserEntity)

        /**
         * Mirrors the subscriber's onRoomPrivateStateChanged but adds isAdmin, which the presenter
         * must supply.
         */
        fun onRoomPrivateStateChanged(isRoomPrivate: Boolean, isAdmin: Boolean)

        /**
         * Takes a separate captcha switch boolean next to the nullable receive mode. The
         * subscriber's counterpart delivers only the mode and a changed flag, so the presenter
         * must supply the switch value itself.
         */
        fun onReceivedRoomTreasureBoxReceiveModeChanged(
                roomTreasureCaptchaSwitch: Boolean,
                treasureBoxReceiveMode: VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode?,
                isAdmin: Boolean)

        /**
         * Counterpart of unsubscribeSetListener; neither takes arguments, so what is subscribed is
         * decided inside the view.
         */
        fun subscribeSetListener()

        /**
         * Undoes subscribeSetListener.
         */
        fun unsubscribeSetListener()

    }

    /**
     * Request methods take a Context and return Unit, and the subscriber has matching change
     * callbacks for the name, exclusive switch, password, play and seat modes, mic permission and
     * privacy. requestChangeRoomMode defaults seatMode to null, matching the presenter's
     * onPlayModeChangeClick. modifyRoomMicSeatPermission takes a raw Int, while
     * onReceivedRoomMicPermissionChanged reports an enum, so callers convert between the two.
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * 请求房间设置信息
         */
        fun requestRoomSettingInfo(context: Context)

        /**
         * 设置房间状态观察者
         */
        fun setRoomInformationListener(subscriber: VoiceChatRoomSettingsContract.IModel.IVoiceRoomSettingSubscriber)

        /**
         * 释放
         */
        fun release()

        /**
         * 返回房间逻辑控制者
         */
        fun provideRoomRoomConsole(): VoiceChatRoomConsole?

        /**
         * 请求修改房间名称
         */
        fun modifyRoomName(context: Context, name: String?)

        /**
         * 请求修改房间公告
         */
        fun modifyRoomNotice(context: Context, notice: String)

        /**
         * 请求修改房间玩法模式
         */
        fun requestChangeRoomMode(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                  seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null)

        /**
         * 请求修改专属开关
         */
        fun modifyRoomExclusiveSwitch(context: Context, open: Boolean)

        /**
         * 请求修改上麦权限
         */
        fun modifyRoomMicSeatPermission(context: Context, permission: Int)

        /**
         * 返回该用户是否为房间管理员
         */
        fun provideRoomAdmin(userId: Int): Boolean

        /**
         * 请求修改房间密码
         */
        fun modifyRoomPassword(context: Context, pwd: String?, isOpen: Boolean)

        /**
         * 返回房间密码
         */
        fun provideRoomPassword(): String?

        /**
         * 返回房间名称
         */
        fun provideRoomName(): String?

        /**
         * 返回房间号
         */
        fun provideRoomCode(): String?

        /**
         * 返回房间id
         */
        fun provideRoomId(): String?

        /**
         * 返回房间背景图Id
         */
        fun provideRoomBackgroundId(): Int

        /**
         * 返回房间背景图地址
         */
        fun provideRoomBackgroundUrl(): String?

        /**
         * 请求公聊区密码开关状态
         */
        fun requestRoomModeActivityStatus(context: Context, password: String?)

        /**
         * The url may be null, so the support click must handle a room that has no support
         * address.
         */
        fun provideRoomSupportUrl(): String?

        /**
         * 设置房间公开/私有状态
         */
        fun modifyRoomPublicState(context: Context, isPrivate: Boolean)

        /**
         * 欧气宝箱特权开关
         */
        fun reviseTreasureBoxReceiveMode(context: Context,
                                         treasureBoxReceiveMode: VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode)

        /**
         * Unlike most other provide methods, returns a non-null mode, while the subscriber's
         * change callback reports a nullable one.
         */
        fun provideVoiceRoomTreasureBoxReceiveMode(): VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode

        /**
         * 设置/取消 上麦模式，只请求上麦模式变化
         */
        fun requestChangeRoomSeatMode(context: Context, changePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                                      seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
                                      callback: VoiceChatRoomSettingsContract.IModel.IRequestChangeRoomSeatMode)

        /**
         * A one-shot callback passed to requestChangeRoomSeatMode, separate from the room-wide
         * subscriber. On failure it gets an errno and a message that may be null.
         */
        interface IRequestChangeRoomSeatMode {
            /**
             * 接收到网络返回成功
             */
            fun onRequestSuccess()

            /**
             * 接收到网络返回失败
             */
            fun onRequestFail(errno: Int, errMsg: String?)
        }

        /**
         * The single observer set through setRoomInformationListener. The play mode and admin
         * status callbacks carry the previous value, so the receiver can compare old and new: for
         * example, preIsAdmin false with isAdmin true means the user has just become an admin.
         * Both room mode activity callbacks also carry a password, matching the parameter of
         * requestRoomModeActivityStatus.
         */
        interface IVoiceRoomSettingSubscriber {
            /**
             * 接收房间设置信息成功
             */
            fun onReceivedRoomSettingSuccess(entity: VoiceChatRoomSettingEntity)

            /**
             * 接收房间设置信息失败
             */
            fun onReceivedRoomSettingFailed(errno: Int, errMsg: String?)

            /**
             * 房间名称发生改变
             */
            fun onReceivedRoomNameChanged(name: String?)

            /**
             * 接收到专属开关发生改变
             */
            fun onReceivedRoomExclusiveSeatSwitchChanged(exclusiveSwitchOn: Boolean)

            /**
             * 接收到房间密码模式改变确认 /取消 唯一请求
             */
            fun onReceivedRoomPasswordChanged(isOpen: Boolean, password: String?)

            /**
             * 接收到房间模式改变 确认 /取消 唯一请求
             */
            fun onReceivedRoomPlayModeChanged(prePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode)

            /**
             * 接收到房间上麦模式改变
             */
            fun onReceivedRoomSeatModeChanged(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode)

            /**
             * 接收到房间麦位模式改变
             */
            fun onReceivedRoomMicPermissionChanged(micMode: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum)

            /**
             * 接收到自己身份发生改变
             */
            fun onSelfAdminStatusChanged(preIsAdmin: Boolean, isAdmin: Boolean)

            /**
             * 接收观察房间模式活动状态成功
             */
            fun onReceivedRoomModeActivityStatusSuccess(status: Int, password: String?)

            /**
             * 接收观察房间模式活动状态失败
             */
            fun onReceivedRoomModeActivityStatusFail(errno: Int, errMsg: String?, password: String?)

            /**
             * 房间私有状态发生改变
             */
            fun onRoomPrivateStateChanged(isRoomPrivate: Boolean)

            /**
             * 欧气宝箱 奖品领取方式变化
             */
            fun onRoomTreasureBoxReceiveModeChanged(treasureCaptchaMode: VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode?, treasureModeChanged: Boolean)

        }

    }
}
