/*
 * Relays game-process and card-settlement events from a SingerDuelGameConsole to a single
 * center-area subscriber, and delivers them through an InnerHandler bound to the main looper. init
 * subscribes anonymous listeners to the console. Each listener packs its arguments into an array
 * borrowed from _objectArrayPool and sends it with a message code. InnerHandler unpacks the array
 * by fixed indices, calls _gameProcessSubscriber, and returns the array to the pool. For
 * game-process changes, only the latest params are kept in _curProcessParams, and the handler
 * reads them when it runs.
 */
package com.pelnoren.chunk.game.singerduel.holders.center

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelCardSettlementResultSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import java.lang.ref.WeakReference

/**
 * 对战歌手游戏中央区域视觉模块抽象
 */
class SingerDuelCenterAreaModel : SingerDuelCenterAreaContract.IModel {

    /**
     * Supplies the argument arrays that the console callbacks fill; InnerHandler hands each one
     * back with recycle after dispatching it.
     */
    private val _objectArrayPool by lazy { ObjectArrayRecycleMapPool() }
    /**
     * Bound to an InnerHandler in init; every forwarded event and every requestPostDelayTask
     * runnable goes through it.
     */
    private val _messageSender by lazy { MessageSender() }

    /**
     * 存储处理过的 游戏流程最新状态数据信息
     */
    private var _curProcessParams: SingerDuelGameProcessParams? = null

    /**
     * Console subscription handles; release unsubscribes them and sets them to null.
     */
    private var _innerGameProcessSubscription: Subscription? = null

    private var _innerCardSettlementResultSubscription: Subscription? = null

    /**
     * Only one outward subscriber is held at a time; subscribeGameProcess replaces it, and
     * InnerHandler reads it when a message is handled.
     */
    private var _gameProcessSubscriber: SingerDuelCenterAreaContract.IModel.GameProcessSubscriber? = null

    /**
     * Kept until release along with their subscriptions.
     */
    private var _innerGameProcessSubscriber: SingerDuelGameProcessSubscriber? = null

    private var _innerCardSettlementResultSubscriber: SingerDuelCardSettlementResultSubscriber? = null

    /**
     * Safe to call again: it tears down the previous sender and console subscriptions first, then
     * builds new ones against the given console.
     */
    override fun init(console: SingerDuelGameConsole) {
        release()
        // The sender is bound before the console subscriptions exist, so any callback that arrives
        // after subscribing finds it ready.
        _messageSender.initial(InnerHandler(this))
        _innerGameProcessSubscriber = object : SingerDuelGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, @SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?) {
                // Drops a callback whose params report the same game process as the stored params,
                // so an unchanged process stores nothing and sends nothing.
                if (processParams.isSameGameProcess(_curProcessParams)) {
                    return
                }
                _curProcessParams = processParams
                // Sends only a message code with no payload; the handler reads _curProcessParams
                // when it runs, so it delivers the newest stored params rather than the ones
                // current at send time.
                _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_PROCESS_CHANGED)
            }
        }.apply {
            _innerGameProcessSubscription = console.subscribeGameProcess(this)
        }
        _innerCardSettlementResultSubscriber = object : SingerDuelCardSettlementResultSubscriber {
            override fun onPKCardSingStarted(inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long) {
                // Layout is card, seat, start, end at indices 0 to 3; the MSG_PK_CARD_SING_START
                // branch reads the same indices, so change both together.
                _messageSender.s(
                    InnerHandler.MSG_PK_CARD_SING_START,
                    _objectArrayPool.provide(4).apply {
                        this[0] = inSettlementCard
                        this[1] = settlementSeat
                        this[2] = startTimeMillis
                        this[3] = endTimeMillis
                    }
                )
            }

            // Packs all eleven arguments in declaration order (roomId at 0 through endTimeMillis
            // at 10); the handler only unpacks when the array size is exactly 11.
            override fun onSingFinished(roomId: String?, playId: String?, pipelineId: Int, inSettlementCard: SingerDuelCard, settlementSeats: Array<SingerDuelSeatEntity>, snippet: SingerDuelGameSelectSongPartEntity?, @SingerDuelConfig.SingResult singResult: Int, singScore: Int, pkFinished: Int, startTimeMillis: Long, endTimeMillis: Long) {
                _messageSender.s(
                    InnerHandler.MSG_CARD_SETTLEMENT_SING_FINISHED,
                    _objectArrayPool.provide(11).apply {
                        this[0] = roomId
                        this[1] = playId
                        this[2] = pipelineId
                        this[3] = inSettlementCard
                        this[4] = settlementSeats
                        this[5] = snippet
                        this[6] = singResult
                        this[7] = singScore
                        this[8] = pkFinished
                        this[9] = startTimeMillis
                        this[10] = endTimeMillis
                    }
                )
            }

            // Same four-slot layout as the PK sing start, read back by the skip-play-card branch.
            override fun onSkipPlayCard(inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long) {
                _messageSender.s(
                    InnerHandler.MSG_CARD_SETTLEMENT_SKIP_PLAY_CARD,
                    _objectArrayPool.provide(4).apply {
                        this[0] = inSettlementCard
                        this[1] = settlementSeat
                        this[2] = startTimeMillis
                        this[3] = endTimeMillis
                    }
                )
            }

            // Slot 1 holds the whole seat array rather than a single seat; the snippet-timeout
            // branch casts it back to Array<SingerDuelSeatEntity>.
            override fun onSelectSnippedTimeout(inSettlementCard: SingerDuelCard, settlementSeats: Array<SingerDuelSeatEntity>, startTimeMillis: Long, endTimeMillis: Long) {
                _messageSender.s(
                    InnerHandler.MSG_CARD_SETTLEMENT_SELECT_SNIPPET_TIMEOUT,
                    _objectArrayPool.provide(4).apply {
                        this[0] = inSettlementCard
                        this[1] = settlementSeats
                        this[2] = startTimeMillis
                        this[3] = endTimeMillis
                    }
                )
            }

            // Uses three slots: seat, start, end.
            override fun onSeatObsoleted(settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long) {
                _messageSender.s(
                    InnerHandler.MSG_CARD_SETTLEMENT_SEAT_OBSOLETED,
                    _objectArrayPool.provide(3).apply {
                        this[0] = settlementSeat
                        this[1] = startTimeMillis
                        this[2] = endTimeMillis
                    }
                )
            }

            // The seat-dying event sends no message, so the outward subscriber never hears about
            // it.
            override fun onSeatDying(settlementSeat: SingerDuelSeatEntity) {
            }
        }.apply {
            _innerCardSettlementResultSubscription = console.subscribeCardSettlementResult(this)
        }
    }

    /**
     * Clears the sender and both console subscriptions; _gameProcessSubscriber and
     * _curProcessParams keep their values.
     */
    override fun release() {
        _messageSender.release(true)
        _innerGameProcessSubscription?.unsubscribe()
        _innerGameProcessSubscription = null
        _innerGameProcessSubscriber = null
        _innerCardSettlementResultSubscription?.unsubscribe()
        _innerCardSettlementResultSubscription = null
        _innerCardSettlementResultSubscriber = null
    }

    /**
     * Setting a non-null subscriber sends a game-process message, so the new subscriber gets the
     * stored state once the handler runs. Nothing is delivered if no params have been stored yet.
     * Passing null just clears the slot.
     */
    override fun subscribeGameProcess(s: SingerDuelCenterAreaContract.IModel.GameProcessSubscriber?): Subscription {
        _gameProcessSubscriber = s
        if (null != s) {
            _messageSender.sWithoutMultiply(InnerHandler.MSG_GAME_PROCESS_CHANGED)
        }
        // The returned handle is tied to the given subscriber; see GameProcessSubscription.
        return GameProcessSubscription(this, s)
    }

    /**
     * The runnable runs through the same sender as the event messages, after delayTimeMillis.
     */
    override fun requestPostDelayTask(runnable: Runnable, delayTimeMillis: Long) {
        _messageSender.p(runnable, delayTimeMillis)
    }

    /**
     * Runs on the main looper, so every subscriber callback arrives on the main thread, whatever
     * thread the console used.
     */
    private class InnerHandler(model: SingerDuelCenterAreaModel) : Handler(Looper.getMainLooper()) {

        /**
         * Held weakly, so pending messages do not keep the model reachable.
         */
        private val _modelRef = WeakReference(model)

        override fun handleMessage(msg: Message) {
            // If the model has been collected, the message is dropped and any pooled array in it
            // is not recycled.
            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_GAME_PROCESS_CHANGED -> {
                    // Skips delivery when no params have been stored yet; it passes
                    // processParams.gameProcess together with the params object.
                    model._curProcessParams?.let { processParams ->
                        model._gameProcessSubscriber?.onGameProcessChanged(processParams.gameProcess, processParams)
                    }
                }
                // Reads the layout from onPKCardSingStarted: card 0, seat 1, start 2, end 3. A
                // payload that is not an Array<Any?> is ignored.
                MSG_PK_CARD_SING_START -> {
                    (msg.obj as? Array<Any?>)?.apply {
                        val inSettlementCard = this[0] as SingerDuelCard
                        val settlementSeats = this[1] as SingerDuelSeatEntity
                        val startTimeMillis = this[2] as Long
                        val endTimeMillis = this[3] as Long
                        model._gameProcessSubscriber?.onPkCardSingStart(inSettlementCard, settlementSeats, startTimeMillis, endTimeMillis)
                        // The array goes back to the pool only after the callback returns, so a
                        // subscriber must not keep a reference to it.
                        model._objectArrayPool.recycle(this)
                    }
                }
                MSG_CARD_SETTLEMENT_SING_FINISHED -> {
                    (msg.obj as? Array<Any?>?)?.apply {
                        // Guards the eleven-slot layout: a wrongly sized array is not dispatched
                        // but is still recycled.
                        if (11 == size) {
                            // roomId, playId and snippet use safe casts because their slots may
                            // hold null.
                            val roomId = this[0] as? String
                            val playId = this[1] as? String
                            val pipelineId = this[2] as Int
                            val inSettlementCard = this[3] as SingerDuelCard
                            val settlementSeats = this[4] as Array<SingerDuelSeatEntity>
                            val snippet = this[5] as? SingerDuelGameSelectSongPartEntity
                            val singResult = this[6] as Int
                            val singScore = this[7] as Int
                            val pkFinished = this[8] as Int
                            val startTimeMillis = this[9] as Long
                            val endTimeMillis = this[10] as Long
                            model._gameProcessSubscriber?.onCardSettlementSingFinished(roomId, playId, pipelineId, inSettlementCard, settlementSeats, snippet, singResult, singScore, pkFinished, startTimeMillis, endTimeMillis)
                        }
                        model._objectArrayPool.recycle(this)
                    }
                }
                MSG_CARD_SETTLEMENT_SKIP_PLAY_CARD -> {
                    (msg.obj as? Array<Any?>)?.apply {
                        val inSettlementCard = this[0] as SingerDuelCard
                        val settlementSeat = this[1] as SingerDuelSeatEntity
                        val startTimeMillis = this[2] as Long
                        val endTimeMillis = this[3] as Long
                        model._gameProcessSubscriber?.onCardSettlementSkipPlayCard(inSettlementCard, settlementSeat, startTimeMillis, endTimeMillis)
                        model._objectArrayPool.recycle(this)
                    }
                }
                MSG_CARD_SETTLEMENT_SELECT_SNIPPET_TIMEOUT -> {
                    (msg.obj as? Array<Any?>)?.apply {
                        val inSettlementCard = this[0] as SingerDuelCard
                        val settlementSeats = this[1] as Array<SingerDuelSeatEntity>
                        val startTimeMillis = this[2] as Long
                        val endTimeMillis = this[3] as Long
                        model._gameProcessSubscriber?.onCardSettlementSelectSnippedTimeout(inSettlementCard, settlementSeats, startTimeMillis, endTimeMillis)
                        model._objectArrayPool.recycle(this)
                    }
                }
                MSG_CARD_SETTLEMENT_SEAT_OBSOLETED -> {
                    (msg.obj as? Array<Any?>)?.apply {
                        val settlementSeat = this[0] as SingerDuelSeatEntity
                        val startTimeMillis = this[1] as Long
                        val endTimeMillis = this[2] as Long
                        model._gameProcessSubscriber?.onCardSettlementSeatObsoleted(settlementSeat, startTimeMillis, endTimeMillis)
                        model._objectArrayPool.recycle(this)
                    }
                }
            }
        }

        companion object {
            /**
             * Each code selects one branch in handleMessage and must stay distinct.
             */
            const val MSG_GAME_PROCESS_CHANGED = 0x1

            const val MSG_PK_CARD_SING_START = 0x2

            const val MSG_CARD_SETTLEMENT_SING_FINISHED = 0x3

            const val MSG_CARD_SETTLEMENT_SKIP_PLAY_CARD = 0x4

            const val MSG_CARD_SETTLEMENT_SELECT_SNIPPET_TIMEOUT = 0x5

            const val MSG_CARD_SETTLEMENT_SEAT_OBSOLETED = 0x6
        }
    }

    /**
     * Binds a subscriber to this model. It counts as unsubscribed as soon as
     * _gameProcessSubscriber holds anything else.
     */
    private class GameProcessSubscription(o: SingerDuelCenterAreaModel, s: SingerDuelCenterAreaContract.IModel.GameProcessSubscriber?) :
        SubscriptionImpl<SingerDuelCenterAreaModel, SingerDuelCenterAreaContract.IModel.GameProcessSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SingerDuelCenterAreaModel, subscriber: SingerDuelCenterAreaContract.IModel.GameProcessSubscriber): Boolean {
            // Compares with != (equals), so for example, after subscribeGameProcess(b) replaces a,
            // a's handle reports unsubscribed.
            return observer._gameProcessSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelCenterAreaModel, subscriber: SingerDuelCenterAreaContract.IModel.GameProcessSubscriber) {
            // Sets the field to null without checking which subscriber is currently stored.
            observer._gameProcessSubscriber = null
        }
    }

}
