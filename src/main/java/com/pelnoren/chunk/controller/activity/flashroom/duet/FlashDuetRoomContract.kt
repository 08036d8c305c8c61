/*
 * Declares the contract between a two-person duet singing room screen, its presenter and its
 * model. The model performs room requests such as sync, beat invites, chat, image sending, sing
 * start and finish reports and quitting, and it pushes results to subscriber objects registered
 * through its subscribe methods. Subscribers are grouped by concern: initialisation, room and
 * connection state, the song process, and chat. The abstract presenter takes the screen's clicks
 * and text input, and the view declares matching onReceived methods for chat, download progress,
 * singing progress and user state. The model lists init, start, stop and release as lifecycle
 * calls, but the interfaces themselves do not enforce any call order.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.emotes.EmoteLoader
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyDownloadEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomRecommendReasonEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * This is the MVP contract for the flash duet room. The model is an interface with nested
 * subscriber and callback types, and the presenter is an abstract class bound to the view and
 * model types.
 */
interface FlashDuetRoomContract {
    /**
     * The model side of the contract. Requests that take no callback (explode light, room sync,
     * accepting or rejecting an invite, chat and images) return nothing, so any outcome has to
     * reach the presenter through a subscriber registered with one of the subscribe methods. Draft
     * chat text and its at-mentions are kept here through paired provide and save methods, so a
     * draft can be restored when text input is reopened.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * The model supplies the console the presenter uses to drive the duet room. It is null
         * until the room has been initialised.
         */
        fun provideConsole(): FlashDuetRoomConsole?
        fun provideInitialRoom(): FlashDuetRoomEntity?
        fun saveInitialRoom(room: FlashDuetRoomEntity?)
        /**
         * Returns the draft saved by saveGroupChatText, or null when there is none. Its type
         * matches the initialText parameter of IView.onReceivedOpenTextInputInstructions, so the
         * value can be passed straight through when the input opens again.
         */
        fun provideSavedGroupChatText(): CharSequence?
        fun saveGroupChatText(text: CharSequence?)
        /**
         * The return type is non-null even though saveGroupChatChatAt accepts null. An
         * implementation must therefore return a list, empty or otherwise, after null has been
         * saved, and callers need no null check here.
         */
        fun provideSavedGroupChatAt(): MutableList<AtUserEntity>
        /**
         * Accepts null, which the non-null provider above must then turn into some list. The
         * parameter is a MutableList, so a caller should not assume the stored list is independent
         * of the one it passed in and should avoid changing it afterwards.
         */
        fun saveGroupChatChatAt(atInfos: MutableList<AtUserEntity>?)
        /**
         * There is no callback. RoomInformationSubscriber declares onRequestExplodeLightSucceed
         * and onReceivedVipLevelNot for this request, so a presenter that needs the outcome must
         * have a room information subscriber registered before calling.
         */
        fun requestExplodeLight(context: Context)
        /**
         * Results come back through the callback in three stages. onRequesting comes first. Then
         * either onRequestSuccess delivers the beat list with an isNewRequest flag, or
         * onRequestFail is called. Because isNewRequest exists, receivers can tell a fresh list
         * apart from a further delivery for the same request.
         */
        fun requestInviteBeats(context: Context, callback: IRequestInviteBeatsCallback)
        /**
         * The caller must always supply a receiver for the success or invalid-beat outcome.
         */
        fun requestInviteUserBeat(context: Context, beat: FlashDuetAccompanyEntity, callback: IRequestInviteUserCallback)
        /**
         * Returns nothing and takes no callback, so any changed room state can only surface
         * through the registered subscribers.
         */
        fun requestSyncRoom(context: Context)
        /**
         * The accompaniment and invite id passed here should be the ones delivered with the
         * tacit-mode invite message.
         */
        fun requestAcceptInviteUserBeat(context: Context, accompanyEntity: FlashDuetAccompanyEntity, inviteId: String)
        /**
         * The counterpart of requestAcceptInviteUserBeat, with the same accompaniment and invite
         * id parameters. Neither takes a callback, so the effect of either answer can only surface
         * through a subscriber. RoomInformationSubscriber declares an invite result callback
         * carrying a status value.
         */
        fun requestRejectInviteUserBeat(context: Context, accompanyEntity: FlashDuetAccompanyEntity, inviteId: String)
        /**
         * Both arguments are nullable. They have the same shape as the text and atInfos that
         * IPresenter.processTextInputFinished receives, so a presenter can forward them without
         * conversion.
         */
        fun requestSendChatMessage(text: CharSequence?, at: MutableList<AtUserEntity>?)
        /**
         * Unlike the other requests, this takes no Context and the path may be null. Any result
         * can only arrive through a subscriber, such as the chat message subscriber.
         */
        fun sendImage(path: String?)
        /**
         * Each subscribe call returns a Subscription handle that callers hold to end delivery.
         */
        fun subscribeInitial(subscriber: InitialSubscriber): Subscription
        /**
         * This method and subscribeProcess accept a null subscriber and may return a null
         * Subscription. subscribeInitial and subscribeChatMessage are non-null both ways, so
         * callers must null-check only the handles from these two before ending delivery.
         */
        fun subscribeRoomInformation(subscriber: RoomInformationSubscriber?): Subscription?
        fun subscribeProcess(subscriber: ProcessSubscriber?): Subscription?
        fun subscribeChatMessage(subscriber: ChatMessageSubscriber): Subscription

        /**
         * 初始化
         */
        fun init(context: Context, userStatusProvider: UserStatusProvider?)

        /**
         * 开始
         */
        fun start()

        /**
         * 停止
         */
        fun stop()

        /**
         * 静默同步TRTC配置
         */
        fun silenceSyncTrtcConfigs(context: Context?)

        /**
         * 通知服务器结束演唱
         */
        fun reportSingFinished(context: Context)

        /**
         * 通知服务器开始演唱
         */
        fun notifyServerSingStarted(
            context: Context,
            accompany: FlashDuetAccompanyEntity,
            accompanyStartTimeMillis: Int,
            accompanyEndTimeMillis: Int
        )

        /**
         * 通知服务器退出房间
         */
        fun notifyServerQuitRoom(
            context: Context,
            @FlashDuetRoomConfig.LeaveRoomReason reason: String,
            roomId: String?,
            anchor: BaseUserEntity?,
            deputy: BaseUserEntity?,
            callback: QuitRoomCallback?
        )

        /**
         * 释放资源
         */
        fun release()

        /**
         * Declares two outcomes for initialisation. IView has onReceivedInitialSucceed but no
         * failure counterpart, so a presenter has to handle onInitialFailed itself rather than
         * forward it to the view one-to-one.
         */
        interface InitialSubscriber {
            /**
             * 初始化成功
             */
            fun onInitialSucceed()

            /**
             * 初始化失败
             */
            fun onInitialFailed()
        }

        /**
         * Receives room-level events from the model. These cover connection state for the room and
         * for the other side's audio stream, anchor, deputy, identity and play mode changes, and
         * notice and recommend reason updates. They also cover the explode light request outcome,
         * destroy countdown and destroy events, tacit-mode beat invites with their results, and
         * both sides' exploded status. The room destroy callback takes a non-null destroyReason,
         * while the destroy time callback allows null.
         */
        interface RoomInformationSubscriber {
            /**
             * 房间连接中
             * @param isTimeout 是否超时
             */
            fun onRoomReconnecting(isTimeout: Boolean)

            /**
             * 连接房间成功
             */
            fun onRoomConnectSucceed()

            /**
             * 连接房间失败
             */
            fun onRoomConnectFailed()

            /**
             * 有发送方连接中
             */
            fun onAudioStreamReconnecting()

            /**
             * 有发送方音频流断开
             */
            fun onAudioStreamConnectFailed()

            /**
             * 有发送方音频流连接成功
             */
            fun onAudioStreamConnectSucceed()

            /**
             * 房间已被回收
             */
            fun onRoomRecycled()

            /**
             * 房间不存在
             */
            fun onRoomNotExists()

            /**
             * 主播或副播变化
             */
            fun onAnchorAndDeputyChanged(isSelfAnchor: Boolean, anchor: FlashDuetRoomUserEntity?, deputy: FlashDuetRoomUserEntity?)

            /**
             * 角色变化
             */
            fun onIdentityChanged(identity: FlashDuetRoomConfig.Identity)

            /**
             * 玩法变化
             */
            fun onPlayModeChanged(
                prePlayMode: FlashDuetRoomConfig.PlayMode?,
                postPlayMode: FlashDuetRoomConfig.PlayMode
            )

            /**
             * 房间公告变化
             */
            fun onNoticeChanged(notice: String?)

            /**
             * 推荐原因变化
             */
            fun onRecommendReasonChanged(recommendReason: FlashDuetRoomRecommendReasonEntity?)

            /**
             * 主动上报闪耀聚光灯请求成功
             */
            fun onRequestExplodeLightSucceed()

            /**
             * 主动上报闪耀聚光灯时 接收到VIP等级校验失败
             */
            fun onReceivedVipLevelNot(errMsg: String?)

            /**
             * 销毁时间变化
             *
             * @param destroyTime   销毁时间
             * @param destroyReason 销毁原因
             * @param playMode      当前模式
             */
            fun onDestroyTimeChanged(
                destroyTime: Long,
                @FlashDuetRoomConfig.RoomDestroyReason destroyReason: String?,
                playMode: FlashDuetRoomConfig.PlayMode
            )

            /**
             * 房间销毁
             */
            fun onReceivedFlashDuetRoomDestroy(
                playMode: FlashDuetRoomConfig.PlayMode,
                destroyReason: String,
                leaveUserId: Int,
                result: FlashDuetResultEntity?,
                destroyTime: Long
            )

            /**
             * 接收到默契搭档模式 邀歌信息
             */
            fun onReceivedFlashDuetRoomTacitModeInviteMessage(
                accompanyEntity: FlashDuetAccompanyEntity,
                inviteId: String,
                expireTime: Int
            )

            /**
             * 接收到默契搭档模式 邀歌结果信息
             */
            fun onReceivedFlashDuetRoomTacitModeInviteResultMessage(
                accompanyEntity: FlashDuetAccompanyEntity,
                inviteId: String,
                expireTime: Int,
                status: Int
            )

            /**
             * 双方闪耀聚光灯引爆或未引爆变化
             */
            fun onBothExplodedStatusChanged(selfExploded: Boolean, anotherExploded: Boolean)
        }

        /**
         * Receives the song process from the model as a series of stage callbacks: none, waiting
         * for the other side, downloading, download failed, sing starting, accompaniment error,
         * singing, finishing and finished. Stages after downloading carry the accompaniment
         * together with its downloaded files. onSingProgressChanged and onDownloadProgressUpdated
         * carry an isWorkerThread flag that the matching IView methods also accept, so the flag
         * can be passed through unchanged.
         */
        interface ProcessSubscriber {
            /**
             * 过程变化至未初始化
             */
            fun onProcessChangeToNone()

            /**
             * 过程变化至等待另一方准备资源中
             */
            fun onProcessChangeToWaitingAnotherDownloading(accompany: FlashDuetAccompanyEntity)

            /**
             * 过程变化至下载中
             */
            fun onProcessChangeToDownloading(
                accompany: FlashDuetAccompanyEntity,
                percentage: Int,
                progress: Int,
                max: Int
            )

            /**
             * 过程变化至下载失败
             */
            fun onProcessChangeToDownloadFailed(
                accompany: FlashDuetAccompanyEntity,
                @FlashDuetRoomConfig.DownloadFailedReason reason: Int
            )

            /**
             * 过程变化至开始演唱
             */
            fun onProcessChangeToSingStarting(
                accompany: FlashDuetAccompanyEntity,
                accompanyWithFiles: FlashDuetAccompanyDownloadEntity
            )

            /**
             * 过程变化至歌曲缺失或其他歌曲文件问题
             */
            fun onProcessChangeToSingAccompanyError(accompany: FlashDuetAccompanyEntity)

            /**
             * 过程变化至演唱中
             */
            fun onProcessChangeToSinging(
                identity: FlashDuetRoomConfig.Identity,
                isAnchorSingFirstPart: Boolean,
                accompany: FlashDuetAccompanyEntity,
                accompanyWithFiles: FlashDuetAccompanyDownloadEntity,
                accompanySingParams: FlashDuetAccompanySingParams
            )

            /**
             * 演唱进度更新
             */
            fun onSingProgressChanged(
                isWorkerThread: Boolean,
                progress: Int,
                duration: Int,
                skipTime: Int
            )

            /**
             * 演唱已开始
             */
            fun onSingStarted(
                accompany: FlashDuetAccompanyEntity,
                accompanyStartTimeMillis: Int,
                accompanyEndTimeMillis: Int
            )

            /**
             * 过程变化至结束演唱中
             */
            fun onProcessChangeToSingFinishing(accompany: FlashDuetAccompanyEntity)

            /**
             * 过程变化至演唱结束
             */
            fun onProcessChangeToSingFinished(accompany: FlashDuetAccompanyEntity)

            /**
             * 伴奏变化
             */
            fun onAccompanyChanged(accompany: FlashDuetAccompanyEntity?)

            /**
             * 伴奏下载进度更新
             */
            fun onDownloadProgressUpdated(
                isWorkerThread: Boolean,
                progress: Int,
                max: Int
            )

            /**
             * 伴奏下载进度百分比刷新
             */
            fun onDownloadProgressPercentageUpdated(percentage: Int)

            /**
             * 本方麦克风状态变化
             */
            fun onSelfMicrophoneStatusChanged(isEnabled: Boolean)

            /**
             * 另一方跳过歌曲
             */
            fun onAnotherSkipped()

            /**
             * 演唱角色变化
             */
            fun onSingCharacterChanged(@RoomConfig.DuetSinger character: Int, myTurn: Boolean)
        }

        /**
         * Group chat messages arrive non-null, but emote messages may be null.
         * IView.onReceivedEmoteMsg requires a non-null message plus an anchor flag and a load
         * listener, so a forwarder must drop or handle the null case and supply those extra
         * arguments itself.
         */
        interface ChatMessageSubscriber {
            /**
             * 接收群聊消息
             */
            fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>)

            /**
             * 接收表情消息
             */
            fun onReceivedEmoteMsg(message: VoiceRoomChatEmoteMessage?)
        }

        /**
         * The callback passed to notifyServerQuitRoom declares only a success path. That parameter
         * is itself nullable, so a caller may quit without being told of the result.
         */
        interface QuitRoomCallback {
            /**
             * The result is nullable. A receiver showing a post-quit summary must cope with
             * success that carries no result entity.
             */
            fun onQuitRoomSucceed(result: FlashDuetResultEntity?)
        }

        /**
         * The callback for requestInviteBeats, covering the start, success and failure of a single
         * request.
         */
        interface IRequestInviteBeatsCallback {
            /**
             * Declared first in the callback and takes no data, which leaves room to show a
             * loading state before the list or failure arrives.
             */
            fun onRequesting()
            /**
             * The list is an ArrayList of accompaniment entries. When isNewRequest is true the
             * list comes from a fresh request, so a receiver can replace what it shows rather than
             * add to it.
             */
            fun onRequestSuccess(
                list: ArrayList<FlashDuetAccompanyEntity>,
                isNewRequest: Boolean
            )

            /**
             * Carries no error detail. A receiver can only react to the fact of failure.
             */
            fun onRequestFail()
        }

        /**
         * The callback for requestInviteUserBeat. It has exactly two outcomes and no generic
         * failure method, so other errors cannot be reported through it.
         */
        interface IRequestInviteUserCallback {
            /**
             * Called when the invite for the chosen beat has been accepted for sending. It takes
             * no arguments, so the receiver must keep the beat it chose if it needs it afterwards.
             */
            fun onInviteSuccess()
            /**
             * Signals that the chosen beat cannot be used for an invite. A receiver will typically
             * let the user choose another beat from the list that requestInviteBeats returns.
             */
            fun onBeatNotValid()
        }
    }

    /**
     * The presenter base, typed through the base presenter with this contract's IView and IModel.
     * Every method here is a handler for a screen event such as a button click, user tap or long
     * press, text input completion or sticker choice. shouldShowChatImmersiveHint is the only one
     * that returns a value, which the view uses to decide whether to show the hint.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 处理麦克风点击事件
         */
        abstract fun handleMicrophoneClicked()

        /**
         * 处理调音点击事件
         */
        abstract fun handleTuneClicked()

        /**
         * 处理跳过点击事件
         */
        abstract fun handleSkipClicked()

        /**
         * 处理私聊点击事件
         */
        abstract fun handlePrivateChatClicked()

        /**
         * 处理关闭跳过点击事件
         */
        abstract fun handleSkipCloseClicked()

        /**
         * 处理返回点击事件
         */
        abstract fun handleBackClicked()

        /**
         * 处理邀歌点击事件
         */
        abstract fun handleInviteDuetClicked()

        /**
         * 处理闪耀聚光灯点击事件
         */
        abstract fun handleExplodeLightClicked()

        /**
         * 处理群聊打开事件
         */
        abstract fun openGroupChat()

        /**
         * 处理是否需要显示 沉浸式体验模式提示
         */
        abstract fun shouldShowChatImmersiveHint(): Boolean

        /**
         * 点击用户
         */
        abstract fun handleUserClicked(user: BaseUserEntity)

        /**
         * 长按用户
         */
        abstract fun onLongClickUserAvatar(sender: BaseUserEntity?)

        /**
         * 显示 Flash房间用户信息面板
         */
        abstract fun onShowFlashRoomUserPanel(userId: Int, user: BaseUserEntity)

        /**
         * 点击关注用户
         */
        abstract fun handleFollowUserClicked(user: BaseUserEntity)

        /**
         * 处理聊天输入完成事件
         */
        abstract fun processTextInputFinished(
            isSendClick: Boolean,
            text: CharSequence?,
            atInfos: MutableList<AtUserEntity>?
        )

        /**
         * 处理购买vip贴纸点击事件
         */
        abstract fun processStickerBuyVipClicked()

        /**
         * 处理点击贴纸事件
         */
        abstract fun processStickerClicked(sticker: TextureInfo, categoryId: Int, vipUseage: Boolean)
    }

    /**
     * This is implemented by the duet room screen. The host type is a FragmentActivity.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * Takes no arguments, so after this call the view must obtain any room data from later
         * onReceived calls rather than from this one.
         */
        fun onReceivedInitialSucceed()

        /**
         * 标题变化
         */
        fun onReceivedTitleChanged(title: String)

        /**
         * 麦克风状态变化
         */
        fun onMicrophoneStatusChanged(isEnabled: Boolean)

        /**
         * 隐藏闪耀聚光灯按钮
         */
        fun onReceivedDismissExplodeLightButton()

        /**
         * 接收到双方用户互动消息
         */
        fun onReceivedAddInteractiveMessage(
            user: BaseUserEntity?, distance: String?, interests: Array<String>?
        )

        /**
         * 双方用户信息变化
         */
        fun onReceivedUserInformationChanged(
            self: FlashDuetRoomUserEntity?,
            another: FlashDuetRoomUserEntity?
        )

        /**
         * 双方聚光灯引爆状态变化
         * @param selfExploded 本方是否已引爆
         * @param anotherExploded 对方是否已引爆
         */
        fun onReceivedBothExplodedStatusChanged(
            selfExploded: Boolean,
            anotherExploded: Boolean
        )

        /**
         * 房間recyclerView 收到新消息
         */
        fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?)

        /**
         * 房間recyclerView 滚动到底部
         */
        fun onReceivedGroupChatMessageScrollToBottom()

        /**
         * 房間recyclerView 清屏
         */
        fun onReceivedClearChatMessage()

        /**
         * 表情参数解析完成
         */
        fun onReceiveEmoteParameter(roomId: String?, source: String?)

        /**
         * 本方和对方头像动画
         */
        fun onReceivedAvatarTransitionAnimationResources(
            self: FlashDuetRoomUserEntity, selfAvatarTransitionAnimationRecord: FlashDuetUserAvatarTransitionAnimationRecord,
            another: FlashDuetRoomUserEntity,
            anotherAvatarTransitionAnimationRecord: FlashDuetUserAvatarTransitionAnimationRecord
        )

        /**
         * 对方关注状态变化
         */
        fun onReceivedAnotherFollowStatusChanged(userId: Int, canFollow: Boolean)

        //<--------------------------------------------- 演唱过程 ------------------------------------------>
        /**
         * 接收到表情消息
         */
        fun onReceivedEmoteMsg(
            isSelfAnchor: Boolean,
            message: VoiceRoomChatEmoteMessage,
            callBack: EmoteLoader.IEmoteLoadListener
        )

        /**
         * 过程变化至等待另一方准备资源中
         */
        fun onReceivedChangeToWaitingAnotherDownloading()

        /**
         * 过程变化至下载中
         */
        fun onReceivedChangeToDownloadingStatus(
            percentage: Int,
            progress: Int,
            max: Int
        )

        /**
         * 下载进度刷新
         */
        fun onReceivedDownloadingProgressUpdated(
            progress: Int,
            max: Int
        )

        /**
         * 下载百分比刷新
         */
        fun onReceivedDownloadingPercentageUpdated(percentage: Int)

        /**
         * 准备引擎中
         * 开始演唱动画
         */
        fun onReceivedChangeToSingStarting(accompanyName: String)

        /**
         * 过程变化至演唱中
         */
        fun onReceivedChangedToSinging(
            accompanyName: String,
            lyric: NewLyricInfo,
            uploadUserHint: String?,
            sourceIsEvenPart: Boolean,
            playMode: FlashDuetRoomConfig.PlayMode?
        )

        /**
         * 关闭文字输入
         */
        fun onReceivedCloseTextInputInstructions()

        /**
         * 演唱角色变化
         *
         * @param myTurn 是否轮到自己演唱
         */
        fun onReceivedSingCharacterChanged(@RoomConfig.DuetSinger character: Int, myTurn: Boolean)

        /**
         * 过程变化至结束演唱中
         */
        fun onReceivedChangeToSingFinishing()

        /**
         * 过程变化至演唱结束
         */
        fun onReceivedChangeToSingFinished(accompanyName: String)

        /**
         * 演唱过程进度变化
         */
        fun onReceivedSingProgressChanged(
            isWorkerThread: Boolean,
            canSkipCurrentSong: Boolean,
            progress: Int,
            duration: Int,
            skipTime: Int
        )

        /**
         * 打开文字输入
         */
        fun onReceivedOpenTextInputInstructions(
            roomId: String?,
            initialText: CharSequence?,
            atInfos: MutableList<AtUserEntity>?
        )

        /**
         * 打开文字输入
         */
        fun onReceivedOpenTextInputInstructions(
            roomId: String?,
            initialText: CharSequence?,
            atInfos: MutableList<AtUserEntity>?,
            sender: BaseUserEntity?
        )

        /**
         * 收到Mode改变
         */
        fun onReceivedPlayModeChanged(
            playMode: FlashDuetRoomConfig.PlayMode,
            titleName: String
        )

        //<----------------------------------------------- 界面 ----------------------------------------->
        /**
         * 私聊未读数变化
         */
        fun onReceivedPrivateChatUnreadCountChanged(
            friendTotalUnReadCountOfRemind: Long,
            strangerTotalUnReadCountOfRemind: Long,
            commentCount: Long,
            likeCount: Long,
            chorusCount: Long,
            moodGiftUnreadCount: Long,
            chatVisitorRemind: Int
        )

        /**
         * 收到显示 Flash房间用户信息面板
         */
        fun onReceivedShowFlashRoomUserPanelInstructions(userId: Int, user: BaseUserEntity?)

        /**
         * 视图暂停
         */
        fun onReceivedViewPaused()
    }
}
