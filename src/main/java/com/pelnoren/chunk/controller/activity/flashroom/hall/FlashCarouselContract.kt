/*
 * Defines the MVP contract for the flash carousel hall. The model issues requests such as apply,
 * quit, chat, room sync and room switch, and streams events out through four subscriber
 * interfaces: audio, chat, initial connection and room. The view is driven by onReceived*
 * callbacks, several of which take a reshaped form of those model events. The abstract presenter
 * receives user actions. initRoom takes a context, user id and data holder and returns a Boolean
 * result, and release is the matching call for freeing internal resources.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.hall.console.FlashCarouselRoomConsole
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity

/**
 * Groups the contract and declares no members of its own. IModel, IView and IPresenter each extend
 * the matching MVPFrameContract base type. IPresenter is parameterized with IView? and IModel?, so
 * the presenter's view and model slots are typed as nullable.
 */
interface FlashCarouselContract {
    /**
     * Each subscribe call takes one subscriber and returns a Subscription for it. The draft pairs,
     * saveGroupChatText with provideSavedGroupChatText and saveGroupChatChatAt with
     * provideSavedGroupChatAt, use the same CharSequence and MutableList<AtUserEntity> types as
     * the initialText and atInfos of IView.onReceivedOpenTextInputInstructions.
     * provideSavedGroupChatAt returns a non-null list. requestRunDelayedTask and
     * requestCancelDelayedTask each take a Runnable, and the cancel names its task by that
     * Runnable. The apply and quit requests have matching success and fail callbacks in
     * RoomSubscriber, and the fail callbacks carry errno and errMsg.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * 初始化房间
         * @param userId 用户id
         * @param holder 房间数据提供器
         * @return 初始化结果
         */
        fun initRoom(context: Context, userId: Int, holder: FlashCarouselRoomDataTransform.DataTransformHolder): Boolean

        /**
         * 提供房间控制台
         */
        fun provideConsole(): FlashCarouselRoomConsole?
        /**
         * 提供房间初始数据
         */
        fun provideInitialData(): FlashCarouselRoomDataTransform.DataTransformHolder?

        /**
         * 发送图片
         */
        fun sendImage(path: String?)

        /**
         * 退房
         */
        fun requestQuitRoomAsync(context: Context?)

        /**
         * 获取缓存的文本
         */
        fun provideSavedGroupChatText(): CharSequence?
        /**
         * 保存文本
         */
        fun saveGroupChatText(text: CharSequence?)
        /**
         * 获取保存的@信息
         */
        fun provideSavedGroupChatAt(): MutableList<AtUserEntity>
        /**
         * 保存@信息
         */
        fun saveGroupChatChatAt(atInfos: MutableList<AtUserEntity>?)
        /**
         * 申请
         * @param headsetStatus 耳机状态
         */
        fun requestFlashDuetApply(context: Context?, headsetStatus: Int)

        /**
         * 发送群组聊天文本消息
         */
        fun requestSendChatMessage(text: CharSequence?, at: MutableList<AtUserEntity>?)
        /**
         * 同步当前房间状态
         */
        fun requestSyncRoomStatus(context: Context?, isDisconnected: Boolean, isJoinGroupSucceed: Boolean)

        /**
         * 请求单独更新私聊未读数
         */
        fun requestNotifyPrivateChatRemindCount()

        /**
         * 切换房间请求
         */
        fun switchRoom(context: Context, holder: FlashCarouselRoomDataTransform.DataTransformHolder)

        /**
         * 请求在主线程延迟执行一段任务
         * @param r 任务
         * @param delayTime 延迟时间
         */
        fun requestRunDelayedTask(r: Runnable?, delayTime: Long)

        /**
         * 请求取消在主线程延迟执行的任务
         * @param r 任务
         */
        fun requestCancelDelayedTask(r: Runnable?)

        /**
         * 内部资源回收
         */
        fun release()

        /**
         * 订阅音频状态
         */
        fun subscribeAudio(subscriber: AudioSubscriber): Subscription

        /**
         * 订阅聊天消息
         */
        fun subscribeChatMessage(subscriber: ChatMessageSubscriber): Subscription

        /**
         * 订阅初始化状态
         */
        fun subscribeInitial(subscriber: InitialSubscriber): Subscription

        /**
         * 订阅房间状态
         */
        fun subscribeRoom(subscriber: RoomSubscriber): Subscription

        /**
         * 音频数据订阅
         */
        interface AudioSubscriber {
            /**
             * 音频链路连接建立成功触发
             */
            fun onAudioStreamConnected()

            /**
             * 音频链路检测断开超时触发
             */
            fun onAudioStreamDisconnectTimeout()
        }

        /**
         * 聊天消息订阅
         */
        interface ChatMessageSubscriber {
            /**
             * 私聊未读数变化
             */
            fun onReceivedPrivateChatRemindCountChanged(newChatVersion: Long, friendTotalUnReadCountOfRemind: Long, strangerTotalUnReadCountOfRemind: Long, commentCount: Long, likeCount: Long, chorusCount: Long, moodGiftUnreadCount: Long, chatVisitorRemind: Long)

            /**
             * 收到了群组文字聊天信息
             */
            fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?)
        }

        /**
         * 初始化订阅
         */
        interface InitialSubscriber {
            /**
             * 成功订阅到了信息
             */
            fun onSubscribeSucceed()
            /**
             * 自己成功的加入ImGroup
             */
            fun onJoinGroupSucceed()
            /**
             * 自己加入ImGroup失败了
             */
            fun onJoinGroupFailed()
            /**
             * 重连中
             */
            fun onGroupReconnecting()
            /**
             * Im 重连成功
             */
            fun onGroupReconnected()
            /**
             * Im 断开连接
             */
            fun onGroupDisconnected()
            /**
             * 初始化成功
             */
            fun onInitialSucceed()
            /**
             * IM 已经回收
             */
            fun onGroupRecycled()
            /**
             * 初始化失败
             */
            fun onInitialFailed()
        }

        /**
         * 房间状态订阅
         */
        interface RoomSubscriber {
            /**
             * 接收到申请成功
             */
            fun onReceivedApplySuccess()
            /**
             * 申请失败
             * @param errno 错误码
             * @param errMsg 错误信息
             */
            fun onReceivedApplyFail(errno: Int, errMsg: String?)
            /**
             * 申请人数发生了变化
             */
            fun onReceivedApplyCountChanged(count: Int)
            /**
             * 申请进度变化
             */
            fun onReceivedApplyProgressChanged(process: Long)
            /**
             * 返回到轮播房
             */
            fun onReceivedBackHallRoom()
            /**
             * 开始匹配
             */
            fun onReceivedStartMatch(matchPortraitArray: Array<String?>?, beatName: String?, singerName: String?, applyCount: Int, isSelfApplied: Boolean)
            /**
             * 不再匹配提示
             */
            fun onReceivedNotMatchHint()

            /**
             * 当前轮次信息变化
             */
            fun onReceivedCurrentRoundChanged(beatName: String?, singerName: String?, lyric: NewLyricInfo?, enterRoom: Boolean)
            /**
             * 申请状态变化
             */
            fun onReceivedApplyStatusChanged(process: Long, total: Long, show: Boolean)
            /**
             * 接收到匹配失败
             */
            fun onReceivedMatchFail()
            /**
             * 接收到匹配成功
             */
            fun onReceivedMatchSuccess(matchUser: BaseUserEntity?)
            /**
             * 接收到申请的用户
             */
            fun onReceivedApplyUser(applyUser: BaseUserEntity?)
            /**
             * 退房成功
             */
            fun onReceivedQuitRoomSuccess()
            /**
             * 退房失败
             */
            fun onReceivedQuitRoomFail(errno: Int, errMsg: String?)
            /**
             * 在房间人数发生了改变
             */
            fun onReceivedMemberCountChanged(count: Int)
            /**
             * VIP付费等级不足的通知
             */
            fun onReceivedVipLevelNot(errMsg: String?)
            /**
             * 跳转到所在房间
             */
            fun onReceivedJoinDuetRoom(roomId: String?)
            /**
             * 魅力值动画需求
             *
             * @param animationId 动画id
             * @param charmNum 魅力值
             * @param rewards 奖励列表
             * @param noticeText 提示语
             */
            fun onReceivedCharmReward(animationId: Int, charmNum: Long, rewards: List<LevelAndCharmRewardEntity?>?, noticeText: MultiLanguageString?)
            /**
             * 接收到同步当前轮数信息的通知
             */
            fun onReceivedSyncRoundStatus()
            /**
             * 接收到升级提醒的消息
             * @param userEntity 发信息的人
             * @param params 升级数据
             * @param sendTime 发送时间
             */
            fun onReceivedLevelUpMessage(userEntity: BaseUserEntity?, params: LevelUpNotificationEntity?, sendTime: Long, kdNum: Long)
            /**
             * 切换房间成功
             */
            fun onSwitchRoomSucceed()
        }
    }

    /**
     * Several callbacks take a reshaped form of a RoomSubscriber event. onReceivedStartMatch drops
     * applyCount and isSelfApplied, and onReceivedMatchSuccess takes an avatar string instead of a
     * BaseUserEntity. onReceivedCharmReward and onReceivedLevelUpNotification take built animation
     * entities, which CharmRewardCallback and LevelUpCallback deliver once a Lottie build
     * finishes. Show and hide come in pairs for the not-applied hint and for the IM disconnect
     * dialog. The second onReceivedOpenTextInputInstructions overload adds the sender.
     * onReceivedPermissionCheck accepts a null Runnable, while onReceivedCheckMicPermission
     * requires one.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 提供自己的头像View
         */
        fun provideSelfAvatarView(): View?

        /**
         * 提供对方的头像View
         */
        fun provideAnotherAvatarView(): View?

        /**
         * 返回到轮播房
         */
        fun onReceivedBackHallRoom()

        /**
         * 关闭文字输入
         */
        fun onReceivedCloseTextInputInstructions()

        /**
         * 申请人数发生了变化
         */
        fun onReceivedApplyCountChanged(count: Int)

        /**
         * 刷新申请状态
         */
        fun onReceivedRefreshApplyStatus(process: Long, total: Long, show: Boolean)

        /**
         * 接收到群组聊天消息
         */
        fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?)

        /**
         * 弹出用户信息面板
         */
        fun onReceivedShowFlashRoomUserPanelInstructions(userId: Int, user: BaseUserEntity?)

        /**
         * 申请进度变化
         */
        fun onReceivedApplyProgressChanged(process: Long)

        /**
         * 开始匹配
         */
        fun onReceivedStartMatch(matchPortraitArray: Array<String?>?, beatName: String?, singerName: String?)

        /**
         * 匹配失败
         */
        fun onReceivedMatchFail()

        /**
         * 接收到匹配成功的通知
         */
        fun onReceivedMatchSuccess(userAvatar: String?)

        /**
         * 显示用户未申请的提示
         */
        fun onReceivedShowUserNotAppliedHint(applyCount: Int)

        /**
         * 隐藏用户未申请的提示
         */
        fun onReceivedHideUserNotAppliedHint()

        /**
         * 私聊未读数变化
         */
        fun onReceivedPrivateChatRemindCountChanged(newChatVersion: Long, friendTotalUnReadCountOfRemind: Long, strangerTotalUnReadCountOfRemind: Long, commentCount: Long, likeCount: Long, chorusCount: Long, moodGiftUnreadCount: Long, chatVisitorRemind: Long)

        /**
         * 不再匹配提示
         */
        fun onReceivedNotMatchHint()

        /**
         * 接收到申请用户
         */
        fun onReceivedApplyUser(user: BaseUserEntity?)

        /**
         * 断网相关
         */
        /**
         * 显示断网连接失败的提示
         */
        fun onReceivedShowImDisconnectDialog()

        /**
         * 关闭断网连接失败提示
         */
        fun onReceivedHideImDisconnectDialog()

        /**
         * 收到断网连接失败提示的主动退房回调
         */
        fun onReceivedImDisconnectDialogWithQuitBtn()

        /**
         * 魅力值动画需求接收
         * @param charmRewardsAnimationEntity 魅力值动画实体
         */
        fun onReceivedCharmReward(charmRewardsAnimationEntity: CharmRewardsAnimationEntity?)

        /**
         * 检查权限
         */
        fun onReceivedPermissionCheck(runnable: Runnable?)

        /**
         * 检查麦克风权限
         */
        fun onReceivedCheckMicPermission(r: Runnable)

        /**
         * 升级动画需求接收
         * @param entity 升级动画实体
         * @param hyperLinkData 跳转链接数据
         */
        fun onReceivedLevelUpNotification(entity: LevelUpgradeAnimationEntity?, hyperLinkData: String?)

        /**
         * 接收到清空聊天消息的通知
         */
        fun onReceivedClearChatMessage()

        /**
         * 接收到打开文字聊天的消息
         */
        fun onReceivedOpenTextInputInstructions(roomId: String?, initialText: CharSequence?, atInfos: MutableList<AtUserEntity>?)

        /**
         * 接收到打开文字聊天的消息
         */
        fun onReceivedOpenTextInputInstructions(roomId: String?, initialText: CharSequence?, atInfos: MutableList<AtUserEntity>?, sender: BaseUserEntity?)

        /**
         * 群组聊天消息滚动到底部
         */
        fun onReceivedGroupChatMessageScrollToBottom()

        /**
         * 刷新当前场次
         */
        fun onReceivedRefreshCurrentRoundBeat(beatName: String?, singerName: String?, lyric: NewLyricInfo?, enterRoom: Boolean)

        /**
         * 释放
         */
        fun release()

        /**
         * View 暂停
         */
        fun onReceivedViewPaused()

        /**
         * 房间人数变化
         */
        fun onReceivedRoomMemberCountChanged(count: Int)

        /**
         * 刷新耳机提示的显示状态
         */
        fun onReceiveRefreshHeadsetTipsStatus(show: Boolean)
    }

    /**
     * Collects the entry points from UI actions: text input end, apply, sticker and VIP taps,
     * chat, history, match settings, quit and the back key. processTextInputFinished receives the
     * same text and @ list types the model keeps as a draft, and isSendClick separates a send tap
     * from other endings. onShowFlashRoomUserPanel takes the same userId and user pair as
     * IView.onReceivedShowFlashRoomUserPanelInstructions. chatImmersiveAble is the only member
     * that returns a value.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView?, IModel?>() {
        /**
         * 文本输入结束了.
         * isSendClick 是否是点击了发送按钮造成的行为
         */
        abstract fun processTextInputFinished(isSendClick: Boolean, text: CharSequence?, atInfos: MutableList<AtUserEntity>?)

        /**
         * 开始执行申请的流程
         */
        abstract fun userApply()

        /**
         * 点击了贴纸
         */
        abstract fun processStickerClicked(sticker: TextureInfo?, categoryId: Int, vipUseage: Boolean)

        /**
         * 点击购买VIP
         */
        abstract fun processStickerBuyVipClicked()

        /**
         * 打开聊天消息
         */
        abstract fun openChatMsg()

        /**
         * 打开群聊
         */
        abstract fun openGroupChat()

        /**
         * 弹出用户信息面板
         */
        abstract fun onShowFlashRoomUserPanel(userId: Int, user: BaseUserEntity?)

        /**
         * 长按用户头像
         */
        abstract fun onLongClickUserAvatar(sender: BaseUserEntity?)

        /**
         * 查看房间历史
         */
        abstract fun openHistory()

        /**
         * 匹配设置
         */
        abstract fun matchSetting()

        /**
         * 异步退房
         */
        abstract fun asyncQuitRoom()

        /**
         * 聊天沉浸式是否可用
         */
        abstract fun chatImmersiveAble(): Boolean

        /**
         * 接收到back键的按下
         */
        abstract fun backPressed()
    }
}
