/*
 * Defines the MVP contract for the hand cards area. The model is started with the user id and a
 * game console. It provides the player's own hand and selected cards as nullable arrays, and it
 * pushes changes to a HandCardsSubscriber. The view receives narrower calls, split by event kind:
 * sync, deal, add, swap, play and snatch. The presenter is bound to both the view and the model
 * types, and it adds one entry point for card clicks.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams

/**
 * In the subscriber, hand changes are split two ways: by the player's own seat versus other seats,
 * and by appended, removed, or removed-and-appended. Each change carries the preCards and curCards
 * arrays, the delta arrays, and nullable cardPlaying or swapCard parameters. Own-seat events also
 * carry selfSeatIndex and isSelfInSeat. Other-seat events carry seatIndex instead.
 */
interface SharkBiteHandCardsAreaContract {

    /**
     * init must run before the provide and subscribe calls; release ends that lifetime.
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * 初始化
         */
        fun init(selfUserId: Int, gameConsole: SharkBiteGameConsole)

        /**
         * 释放
         */
        fun release()

        /**
         * 自己的手牌
         */
        fun provideSelfHandCards(): Array<SharkBiteCard>?

        /**
         * 自己选中的手牌
         */
        fun provideSelfSelectedCards(): Array<SharkBiteCard>?

        /**
         * 订阅手牌变化
         */
        fun subscribeHandCards(subscriber: HandCardsSubscriber?): Subscription

        /**
         * 手牌变化订阅器
         */
        interface HandCardsSubscriber {

            /**
             * 游戏流程状态变更为等待
             */
            fun onGameProcessChangedToWaiting()

            /**
             * 当前可选择的卡牌类型变化
             */
            fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: Array<String>?)

            /**
             * 自己选中的手牌变化
             */
            fun onSelfSelectedCardsChanged(
                @SharkBiteConfig.GameProcess process: Int,
                handCards: Array<SharkBiteCard>?,
                selectedCards: Array<SharkBiteCard>?
            )

            /**
             * 自己同步手牌
             */
            fun onSelfHandCardsSynced(
                @SharkBiteConfig.GameProcess process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                cards: Array<SharkBiteCard>?
            )

            /**
             * 自己的手牌增加
             */
            fun onSelfHandCardsAppended(
                @SharkBiteConfig.GameProcess process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                swapCard: SettlementProcessParams.SwapCardParam?
            )

            /**
             * 自己的手牌移除
             */
            fun onSelfHandCardsRemoved(
                @SharkBiteConfig.GameProcess process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: SettlementProcessParams.CardPlayingParam?,
                swapCard: SettlementProcessParams.SwapCardParam?
            )

            /**
             * 自己的手牌同时减增
             */
            fun onSelfHandCardsRemovedAndAppended(
                @SharkBiteConfig.GameProcess process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: SettlementProcessParams.CardPlayingParam?,
                swapCard: SettlementProcessParams.SwapCardParam?
            )

            /**
             * 自己出局状态变化
             */
            fun onSelfEliminateStateChanged(isSelfEliminated: Boolean, outedPlayerEntity: SharkBiteOutedPlayerEntity?)

            /**
             * 刷新自己手牌是否显示
             */
            fun onRefreshSelfHandCardVisibility()

            /**
             * 其他座位（除自己外）的手牌增加
             */
            fun onOtherSeatCardsAppended(
                @SharkBiteConfig.GameProcess process: Int,
                seatIndex: Int,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                swapCard: SettlementProcessParams.SwapCardParam?
            )

            /**
             * 其他座位（除自己外）的手牌被移除
             */
            fun onOtherSeatCardsRemoved(
                @SharkBiteConfig.GameProcess process: Int,
                seatIndex: Int,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: SettlementProcessParams.CardPlayingParam?,
                swapCard: SettlementProcessParams.SwapCardParam?
            )

            /**
             * 其他座位手牌同时减增
             */
            fun onOtherSeatCardsRemovedAndAppended(
                @SharkBiteConfig.GameProcess process: Int,
                seatIndex: Int,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: SettlementProcessParams.CardPlayingParam?,
                swapCard: SettlementProcessParams.SwapCardParam?
            )

            /**
             * 其他座位抢牌成功
             */
            fun onOtherSeatCardSnatched(card: SharkBiteCard, snatchedSeatIndex: Int, beSnatchedSeatIndex: Int)
        }
    }

    /**
     * Methods tagged [游戏流程变更] follow game process state, and methods tagged [收到消息] follow incoming
     * messages. Sync takes a single canHasCards flag instead of a seat index. The player's own
     * play gets the remaining curCards, but another seat's play does not. targetSeat may be null.
     * Swaps come in two forms: the player's own swap with a target seat index and before/after
     * cards, or an exchange between two other seats with both seats' resulting cards.
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {

        /**
         * [游戏流程变更]自己选中的手牌变化
         */
        fun onReceivedSelfSelectedHandCardsChanged(
            @SharkBiteConfig.GameProcess process: Int,
            selectedCards: Array<SharkBiteCard>?
        )

        /**
         * [游戏流程变更]自己的手牌可以选择的卡牌类型变更
         */
        fun onReceivedSelfHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: Array<String>?)

        /**
         * [收到消息]刷新自己手牌为可见
         */
        fun onReceivedRefreshSelfHandCardVisible()

        /**
         * [收到消息]自己手牌同步
         */
        fun onReceivedSelfHandCardsSynced(
            canHasCards: Boolean,
            cards: Array<SharkBiteCard>?
        )

        /**
         * [收到消息]自己手牌增加
         */
        fun onReceivedSelfHandCardsAddCard(
            curCards: Array<SharkBiteCard>,
            appendedCards: Array<SharkBiteCard>
        )

        /**
         * [收到消息]其他座位手牌增加
         */
        fun onReceivedSeatHandCardsAddCard(
            seatIndex: Int,
            appendedCards: Array<SharkBiteCard>
        )

        /**
         * [收到消息]游戏进程变化
         */
        fun onReceivedGameProcessChanged(@SharkBiteConfig.GameProcess process: Int)

        /**
         * [收到消息]自己出局状态变化
         */
        fun onReceivedSelfEliminateStateChanged(
            isEliminated: Boolean,
            outedPlayerEntity: SharkBiteOutedPlayerEntity?
        )

        /**
         * [收到消息]交换牌之自己换牌
         */
        fun onReceivedSelfSeatHandCardsSwap(
            isSelfSwap: Boolean,
            targetSeatIndex: Int,
            cardsBeforeSwapped: Array<SharkBiteCard>,
            cardsAfterSwapped: Array<SharkBiteCard>
        )

        /**
         * [收到消息]交换牌之其他座位互换
         */
        fun onReceivedSeatHandCardsSwap(
            swapSeatIndex: Int,
            swapSeatAfterCards: Array<SharkBiteCard>,
            beSwapSeatIndex: Int,
            beSwapSeatAfterCards: Array<SharkBiteCard>
        )

        /**
         * [收到消息]发牌之自己
         */
        fun onReceivedSelfHandCardsDealt(cards: Array<SharkBiteCard>)

        /**
         * [收到消息]发牌之其他座位
         */
        fun onReceivedSeatHandCardsDealt(
            seatIndex: Int,
            cards: Array<SharkBiteCard>
        )

        /**
         * [收到消息]打牌之自己
         */
        fun onReceivedSelfHandCardPlaying(
            card: SharkBiteCard,
            playedSeat: SharkBiteSeatEntity,
            targetSeat: SharkBiteSeatEntity?,
            curCards: Array<SharkBiteCard>
        )

        /**
         * [收到消息]打牌之其他座位
         */
        fun onReceivedSeatHandCardPlaying(
            seatIndex: Int,
            card: SharkBiteCard,
            playedSeat: SharkBiteSeatEntity,
            targetSeat: SharkBiteSeatEntity?
        )

        /**
         * [收到消息]抢牌之其他座位
         */
        fun onReceivedOtherHandCardSnatched(
            card: SharkBiteCard,
            snatchedSeatIndex: Int,
            beSnatchedSeatIndex: Int
        )
    }

    /**
     * Abstract class rather than interface because MVPFrameContract.IPresenter is a class.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 处理手牌被点击事件
         */
        abstract fun processHandCardClicked(card: SharkBiteCard)
    }
}
