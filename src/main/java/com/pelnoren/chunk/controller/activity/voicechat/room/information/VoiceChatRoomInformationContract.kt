/*
 * Defines the MVP contract for the voice chat room information area. The presenter receives room
 * data in one refreshRoomInformation call, plus no-argument click and collect actions. The view
 * receives each room field through its own callback. The model exposes exclusive-seat member
 * changes through a single Subscriber, whose callback has the same signature as the view's
 * onExclusiveMembersChanged. In this package, VoiceChatRoomInformationModel holds that subscriber
 * and InnerHandler calls it on the main looper.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface VoiceChatRoomInformationContract : MVPFrameContract {
    /**
     * Bound to IView and IModel through the MVPFrameContract generic parameters; the documented
     * methods below carry the meaning of each argument.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 刷新房间信息接口.
         *
         * @param isAutoStartRoom     是否自动开车.
         * @param roomName            房间名称.
         * @param roomCode            房间号码.
         * @param roomPlayMode        房间游戏模式.
         * @param roomPasswordOn      房间是否有密码.
         * @param roomOwnerId         房主用户Id.
         * @param ranking             送礼排行.
         * @param isExclusiveSeatSwitch 是否开启专属座位开关
         * @param family              家族铭牌.
         */
        abstract fun refreshRoomInformation(isAutoStartRoom: Boolean,
                                   roomName: String?,
                                   roomCode: String?,
                                   roomPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                   roomPasswordOn: Boolean,
                                   roomOwnerId: String?,
                                   ranking: List<BaseUserEntity>?,
                                   isExclusiveSeatSwitch: Boolean,
                                   family: FamilyEntity?)

        /**
         * 房间:公告按钮点击.
         */
        abstract fun roomNoticeClick()

        /**
         * 房间:成员按钮点击.
         */
        abstract fun roomMemberClick()

        /**
         * 房间:礼物排行按钮点击.
         */
        abstract fun roomGiftRankClick()

        /**
         * 房间收藏或取消收藏.
         */
        abstract fun collectOrCancelCollectRoom()

        /**
         * 打开家族主页
         * @param family 家族铭牌数据
         */
        abstract fun roomOpenFamilyHome(family: FamilyEntity)
    }

    interface IModel : MVPFrameContract.IModel {
        fun release()

        /**
         * Returns a nullable Subscription that the caller keeps in order to stop receiving
         * onExclusiveMembersChanged; a Subscriber passed here receives member arrays that may
         * contain null entries.
         */
        fun subscribe(subscriber: VoiceChatRoomInformationContract.IModel.Subscriber): Subscription?

        interface Subscriber {
            /**
             * 成员状态更新了.
             *
             * @param members 变更位置的成员
             */
            fun onExclusiveMembersChanged(members: Array<VoiceChatRoomMemberEntity?>)
        }
    }

    /**
     * An implementation must satisfy both the framework view over BaseHolder and
     * AbsVoiceChatRoomMemberAreaHolder; nullable parameters in its callbacks, such as roomName or
     * family, may arrive as null.
     */
    interface IView : MVPFrameContract.IView<BaseHolder>, AbsVoiceChatRoomMemberAreaHolder {
        /**
         * 房间:是否自动开车.
         *
         * @param isAutoStartRoom 房间是否自动开车.
         */
        fun onReceivedIsAutoStartRoom(isAutoStartRoom: Boolean)

        /**
         * 房间:房间信息变换回调.
         *
         * @param rank 礼物榜排行.
         */
        fun onReceivedGiftRankingChanged(rank: List<BaseUserEntity?>?)

        /**
         * 房间:房间关注情况.
         *
         * @param isCollect 房间是否关注.
         */
        fun onReceivedRoomCollectStateChanged(isCollect: Boolean)

        /**
         * 房间:房主是否显示关注.
         *
         * @param roomOwnerId 房间房主id.
         */
        fun onReceivedShowRoomCollect(roomOwnerId: String?)

        /**
         * 房间:收藏或者取消收藏成功.
         */
        fun collectOrCancelCollectRoom()

        /**
         * 房间:房间名称改变.
         *
         * @param roomName 房间名称.
         */
        fun onReceivedRoomNameChanged(roomName: String?)

        /**
         * 房间:房间号码改变.
         *
         * @param roomCode 房间号码.
         */
        fun onReceivedRoomCodeChanged(roomCode: String?)

        /**
         * 房间:密码状态改变.
         *
         * @param hasPassword 房间是否有密码.
         */
        fun onReceivedRoomPasswordStateChanged(hasPassword: Boolean)

        /**
         * 房间:人数变化监听.
         *
         * @param memberNum     上麦人数.
         */
        fun onReceivedRoomMemberNumChanged(memberNum: Int)

        /**
         * 房间:公告按钮点击.
         */
        fun roomNoticeClick()

        /**
         * 房间:成员按钮被点击.
         */
        fun roomMemberClick()

        /**
         * 房间:礼物排行按钮被点击.
         */
        fun roomGiftRankClick()

        /**
         * 房间:专属座位开关状态改变.
         */
        fun onReceivedRoomExclusiveSeatSwitchChanged(isSwitch: Boolean)

        /**
         * 专属座位的成员数据更新.
         */
        fun onExclusiveMembersChanged(members: Array<VoiceChatRoomMemberEntity?>)

        /**
         * 接收到家族铭牌信息
         * @param family 家族铭牌
         */
        fun onReceivedFamilyNameplate(family: FamilyEntity?)
    }
}
