/*
 * Defines the MVP contract for the playing area of a singer duel. The model reports
 * card-settlement state to one subscriber interface, through a change of settlement process or a
 * change of the selected card or seat. The presenter turns those reports into the view's stage
 * callbacks: thinking, waiting to select a card, waiting for a sing card, playing a card,
 * selecting songs, grabbing a card, singing, and the four skill-preview kinds. The view also
 * receives banner tips, the raw settlement process value, and requests to open the song-selection
 * and card-grab panels. The only input from the view back to the presenter is a click on a
 * selectable target seat.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

/**
 * Several view callbacks take nullable seat or song arrays, such as `selectableSeats`,
 * `targetSeats`, the red and blue team arrays and `selectSongEntities`. Implementations must
 * handle null there, while the single seat and card parameters are non-null unless marked.
 */
interface SingerDuelPlayingContract {

    // Model 层
    interface IModel : MVPFrameContract.IModel {
        /**
         * Takes the game console and the local user id. Nothing in this contract changes them
         * afterwards, so per-user results depend on the id passed here.
         */
        fun init(console: SingerDuelGameConsole, selfUserId: Int)
        /**
         * Counterpart to `init`. Callers should cancel subscriptions obtained from
         * `subscribePlayingProcessState` before calling it, since the contract gives no other way
         * to stop delivery.
         */
        fun release()

        /**
         * Returns a non-null `Subscription`. The caller keeps ownership and must call
         * `unsubscribe` on it when its view is destroyed.
         */
        fun subscribePlayingProcessState(subscriber: PlayingProcessStateSubscriber): Subscription

        /**
         * Both callbacks receive the same six arguments, and `selfSeat` is null whenever
         * `isSelfInSeat` is false. The first fires when the settlement process type changes. The
         * second fires when only the selected card or seat changes within the current process. A
         * selected seat may be friend or foe.
         */
        interface PlayingProcessStateSubscriber {
            /**
             * 卡牌结算流程类型变化
             * @param gameProcessParams 游戏流程
             * @param cardSettlementProcessParams  卡牌结算流程
             * @param isSelfInSeat 自己当前是否入座
             * @param selfSeat 为自己已入座, 参数 selfSeat 为自己所在座位, 否则为NULL
             * @param selectedCard 当前选中卡牌
             * @param selectedSeat 当前选中座位（可能为提前选定的友方,也可能为提前选定的敌方.SelectMode.SAME_TEAM类型查看 {selectableSeat} 确定敌我关系）
             */
            fun onCardSettlementProcessChanged(gameProcessParams: SingerDuelGameProcessParams, cardSettlementProcessParams: SingerDuelCardSettlementProcessParams, isSelfInSeat: Boolean, selfSeat: SingerDuelSeatEntity?, selectedCard: SingerDuelCard?, selectedSeat: SingerDuelSeatEntity?)

            /**
             * 游戏结算流程中的选定的卡牌或座位变化通知
             * @param cardSettlementProcessParams  卡牌结算流程
             * @param isSelfInSeat 自己当前是否入座
             * @param selfSeat 为自己已入座, 参数 selfSeat 为自己所在座位, 否则为NULL
             * @param selectedCard 当前选中卡牌
             * @param selectedSeat 当前选中座位（可能为提前选定的友方,也可能为提前选定的敌方.SelectMode.SAME_TEAM类型查看 {selectableSeat} 确定敌我关系）
             */
            fun onSelectedCardOrSeatChanged(gameProcessParams: SingerDuelGameProcessParams, cardSettlementProcessParams: SingerDuelCardSettlementProcessParams, isSelfInSeat: Boolean, selfSeat: SingerDuelSeatEntity?, selectedCard: SingerDuelCard?, selectedSeat: SingerDuelSeatEntity?)
        }
    }

    // View 层
    interface IView : MVPFrameContract.IView<BaseHolder> {
        /**
         * 游戏流程结算 -> 思考
         */
        fun onReceivedCardSettlementChangedToThinking()

        /**
         * 游戏流程结算 -> 等待选定卡牌(单目标)
         */
        fun onReceivedCardSettlementChangedToWaitingSelectCardSingleTarget(@SingerDuelConfig.Team selfTeam: Int, selectableSeats: Array<SingerDuelSeatEntity>?, selectedCard: SingerDuelCard)

        /**
         * 游戏流程结算 -> 等待打出一张唱卡
         *
         * @param duringSeat 如果收到卡牌使用流程状态的某些状态(或连击的时候),[allInSettlementSeats]为null.此时 [duringSeat]为调用高光技能的座位
         */
        fun onReceivedCardSettlementChangedToWaitingPlaySingCard(playingSeat: SingerDuelSeatEntity, duringSeat: SingerDuelSeatEntity, allInSettlementSeats: Array<SingerDuelSeatEntity>)

        /**
         * 游戏流程结算 -> 打出卡牌
         *
         * @param isPostCardAttackPlaying 副卡技能或 "打出彻底的攻击" 触发的连击
         */
        fun onReceivedCardSettlementChangedToPlayingCard(isPostCardAttackPlaying: Boolean,
                                                         playingSeat: SingerDuelSeatEntity,
                                                         playingCard: SingerDuelCard,
                                                         targetSeat: SingerDuelSeatEntity?)

        /**
         * 游戏流程结算 -> 选择歌曲
         */
        fun onReceivedCardSettlementChangedToSelectingSongs(inSettlementCard: SingerDuelCard,
                                                            playingSeat: SingerDuelSeatEntity,
                                                            selectableSongs: Array<SingerDuelGameSelectSongEntity>,
                                                            selectSongSeats: Array<SingerDuelSeatEntity>,
                                                            selfSeat: SingerDuelSeatEntity?)

        /**
         * 游戏流程结算 -> 抢卡
         */
        fun onReceivedCardSettlementChangedToGrabCard(targetSeat: SingerDuelSeatEntity)

        /**
         * 游戏流程结算 -> 唱歌
         */
        fun onReceivedCardSettlementChangedToSinging(inSettlementCard: SingerDuelCard,
                                                     isSelfSinging: Boolean,
                                                     singingSeat: SingerDuelSeatEntity,
                                                     snippet: SingerDuelGameSingSelectSongPartEntity,
                                                     selectSongEntities: Array<SingerDuelGameSelectSongEntity>?,
                                                     nextPlaySingCardSeatIndex: Int)

        /**
         * 游戏流程结算 -> 卡牌技能预览阶段 -> 单目标预览
         */
        fun onReceivedCardSettlementChangedToPreviewSingleTargetCardSkill(@SingerDuelConfig.Team selfTeam: Int,
                                                                          selectedCard: SingerDuelCard,
                                                                          selectableSeats: Array<SingerDuelSeatEntity>?,
                                                                          selectedSeat: SingerDuelSeatEntity)

        /**
         * 游戏流程结算 -> 卡牌技能预览阶段 -> 全秀场预览
         * @param selectedCard 对应卡牌信息（如果需要）
         * @param targetSeats 可预览的座位
         */
        fun onReceivedCardSettlementChangedToPreviewMultiTargetCardSkill(selectedCard: SingerDuelCard,
                                                                         targetSeats: Array<SingerDuelSeatEntity>?)

        /**
         * 游戏流程结算 -> 卡牌技能预览阶段 -> 单目标PK预览
         */
        fun onReceivedCardSettlementChangedToPreviewPKCardSkill(redTeam: Array<SingerDuelSeatEntity>?, blueTeam: Array<SingerDuelSeatEntity>?)

        /**
         * 游戏流程结算 -> 卡牌技能预览阶段 -> 能量卡预览
         */
        fun onReceivedCardSettlementChangedToPreviewEnergyCardSkill(playingSeat: SingerDuelSeatEntity)

        /**
         * Banner提示语变化
         */
        fun onReceivedBannerTipsChanged(tips: CharSequence?)

        /**
         * 接收到 "游戏流程结算变化"
         */
        fun onReceivedCardSettlementProcessChanged(@SingerDuelConfig.CardSettlementProcess cardSettlementProcess: Int)

        /**
         * 打开 选择歌曲 弹窗
         */
        fun onReceivedOpenSelectSongPanel(gameProcessParams: SingerDuelGameProcessParams, selectingSongParams: CardProcessParams.SelectingSong)


        /**
         * 有人打出抢卡,自己被抢卡
         * @param grabCardParams 抢卡流程参数
         */
        fun onReceivedShowBeGrabCardPanel(playIngSeatIndex: Int, grabCardParams: CardProcessParams.SnatchCard)

        /**
         * 自己打出抢卡,展示抢卡界面
         *
         * @param gameProcessParams 游戏总流程
         * @param grabCardParams 抢卡流程参数
         */
        fun onReceivedShowGrabCardPanel(gameProcessParams: SingerDuelGameProcessParams, grabCardParams: CardProcessParams.SnatchCard)

    }

    /**
     * Receives only a seat index from the view. The seats offered for clicking come from the
     * `selectableSeats` arrays passed to the view's waiting-select and single-target-preview
     * callbacks. Implementations must map the index back to a seat and decide whether the click is
     * valid in the current settlement stage.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 处理卡牌技能可选目标座位的点击
         */
        abstract fun processCardTargetSelectableSeatClicked(seatIndex: Int)
    }

}
