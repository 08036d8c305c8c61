package com.pelnoren.chunk.game.singerduel.console

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelAutoStartGameSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelCardSettlementResultSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessTimeCountdownSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameSeatsIdleStatusSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameStyleSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameTeamSeatsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelOthersHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSingingDetectSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity

import java.util.ArrayList

/**
 * 控制台（消息分发器）
 */
interface SingerDuelGameConsole {

    // region 数据管理

    /**
     * 订阅并响应麦序更新（首次订阅将立即获取所有麦序）
     */
    fun subscribeSeats(subscriber: SingerDuelGameTeamSeatsSubscriber): Subscription

    /**
     * 订阅并响应单个麦序的待战信息更新
     */
    fun subscribeSeatsIdleStatus(subscriber: SingerDuelGameSeatsIdleStatusSubscriber): Subscription

    /**
     * 订阅并响应自己的玩家身份信息
     */
    fun subscribeSelfIdentity(subscriber: SingerDuelSelfIdentitySubscriber): Subscription

    /**
     * 订阅并响应自己的手牌信息，未订阅时，订阅者所需数据为空
     */
    fun subscribeSelfHandCards(subscriber: SingerDuelSelfHandCardsSubscriber): Subscription

    /**
     * 订阅并响应其他人的手牌信息
     */
    fun subscribeOthersHandCards(subscriber: SingerDuelOthersHandCardsSubscriber): Subscription

    /**
     * 订阅并响应游戏进程，回调时机依次为：接收游戏进程更新消息后、更新游戏进程，并在切换游戏进程前
     */
    fun subscribeGameProcess(subscriber: SingerDuelGameProcessSubscriber): Subscription

    /**
     * 订阅并响应游戏进程时间倒计时的刷新，更新消息及时长定义见 [SingerDuelGameProcessTimeCountdownSubscriber]
     */
    fun subscribeGameProcessTimeCountdown(subscriber: SingerDuelGameProcessTimeCountdownSubscriber): Subscription

    /**
     * 订阅并响应用户进退房对麦序的影响
     */
    fun subscribeMemberRefreshed(subscriber: SingerDuelGameMemberRefreshedSubscriber): Subscription

    /**
     * 订阅并响应 playId 的刷新
     */
    fun subscribePlayIdChanged(subscriber: SingerDuelGamePlayIdChangedSubscriber): Subscription

    /**
     * 订阅并响应玩法配置信息
     */
    fun subscribeStyle(subscriber: SingerDuelGameStyleSubscriber): Subscription

    /**
     * 订阅自动开始游戏事件
     */
    fun subscribeAutoStartGame(subscriber: SingerDuelAutoStartGameSubscriber) : Subscription

    /**
     * 订阅出牌结算结果
     */
    fun subscribeCardSettlementResult(subscriber: SingerDuelCardSettlementResultSubscriber) : Subscription

    /**
     * 订阅唱歌检测
     */
    fun subscribeSingingDetect(subscriber: SingerDuelSingingDetectSubscriber) : Subscription

    /**
     * 获取当前是否为 1v1 模式
     */
    fun is1v1Mode() : Boolean

    /**
     * 提供当前游戏进程
     */
    @SingerDuelConfig.GameProcess
    fun provideCurrentGameProcess(): Int

    /**
     * 提供当前的出牌结算进程
     */
    @SingerDuelConfig.CardSettlementProcess
    fun provideCurrentCardSettlementProcess() : Int

    /**
     * 获取已出局用户
     */
    fun provideEscapedUsers(): List<VoiceChatRoomMemberEntity>?

    /**
     * 获取麦序所属的队伍所拥有的麦序数
     */
    fun provideTeamSeatsCount(@SingerDuelConfig.Team team: Int) : Int

    /**
     * 获取麦序所属的队伍所拥有的麦序集合
     */
    fun provideTeamSeats(@SingerDuelConfig.Team team: Int) : Array<SingerDuelSeatEntity>?

    /**
     * 获取所有麦序
     * @param sortBySeatIndex true：按麦序索引升序；false：按队伍 + 麦序索引升序
     */
    fun provideAllSeats(sortBySeatIndex: Boolean) : ArrayList<SingerDuelSeatEntity>?

    /**
     * 获取 [seatIndex] 对应麦序
     */
    fun provideSeat(seatIndex: Int) : SingerDuelSeatEntity?

    /**
     * 获取房间内的队友麦序，不存在返回 null
     */
    fun provideTeammateSeat() : SingerDuelSeatEntity?

    /**
     * 获取玩法配置
     */
    fun provideStyle() : SingerDuelStyleEntity?

    /**
     * 判断用户是否在队伍中
     * @param userId -1 为自己
     */
    fun isUserInTeam(userId: Int) : Boolean

    /**
     * 判断用户是否正在唱歌，-1 为自己
     */
    fun isUserSinging(userId: Int) : Boolean

    /**
     * 返回 [selectedCard] 在 [playingSeat] 打出时可选的目标麦序
     */
    fun queryCardTargetSeatIndices(playingSeat: SingerDuelSeatEntity, selectedCard: SingerDuelCard) : Array<SingerDuelSeatEntity>?

    /**
     * 指定用户在麦上时返回指定用户麦序，不在麦上时返回 null
     */
    fun queryUserSeat(userId: Int) : SingerDuelSeatEntity?

    /**
     * 指定手牌是否可选
     */
    fun isHandCardPlayable(card: SingerDuelCard) : Boolean

    /**
     * 指定手牌列表是否均可选
     */
    fun isHandCardPlayable(cards: Array<SingerDuelCard>) : Boolean

    /**
     * 点击手牌回调
     */
    fun processHandCardClicked(card: SingerDuelCard)

    /**
     * 清空已选中手牌
     */
    fun clearSelectedHandCards()

    /**
     * 目标麦序点击事件
     * @param seatIndex 目标麦序编号
     */
    fun processCardTargetSeatClicked(seatIndex: Int, callback: TargetSeatClickResultCallback?)

    /**
     * 自己的准备超时变化
     * @param prepareTimeout 剩余准备时间
     */
    fun processSelfPrepareTimeoutChanged(prepareTimeout: Long)

    /**
     * 检测到唱歌
     */
    fun processStartSing(gameProcessParams: SingerDuelGameProcessParams, singingParams: CardProcessParams.Singing)

    /**
     * 检测到唱歌停止
     * @param isUserClicked 是否是点击结束唱歌按钮触发，否时为检测到唱歌结束触发
     */
    fun processStopSing(isUserClicked: Boolean, detect: Boolean)

    /**
     * 获取游戏贴士
     */
    fun provideTips(): Array<out MultiLanguageString>?

    /**
     * 获取自动开局状态
     */
    fun isAutoStartGame() : Boolean

    /**
     * 是否是上麦用户，true：用户，false：游客
     */
    fun isSelfInSeat() : Boolean

    /**
     * 获取麦位类型
     */
    fun provideSeatMode() : VoiceChatRoomConfig.VoiceChatRoomSeatMode?

    /**
     * 获取进房时间
     */
    fun provideEnterRoomTimestamp() : Long

    /**
     * 处决惩罚结束时刻点
     */
    fun providePunishmentEndTime() : Long

    /**
     * 埋点回调接口
     */
    fun eventTracking() : SingerDuelGameEventTrackingConsole

    /**
     * 目标麦序点击事件回调接口
     */
    interface TargetSeatClickResultCallback {

        /**
         * 选中改变
         * @param seat 可用的麦序，若为空，则没有可使用麦序
         */
        fun onSelectedSeatChanged(seat: SingerDuelSeatEntity?)
    }
    // endregion
}
