/*
 * Holds the parameter objects for each stage of card processing in a singer-duel game: a card
 * being played, waiting for a play, singing, a card snatch, waiting for a sing-card response, and
 * song selection. CardPlaying and WaitingPlay are plain value holders with a start and finish
 * time. Singing, SnatchCard and WaitingPlaySingCard take result updates from any thread and post
 * them as Messages to a Handler on the main looper. That handler then notifies the subscribers or
 * listeners, so their callbacks run on the main thread. SelectingSong has no handler and calls its
 * timeout subscribers on whatever thread calls markTimeout.
 */
package com.pelnoren.chunk.game.singerduel.entity.process.card

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * Declares no members of its own and only serves to group the nested stage classes.
 */
interface CardProcessParams{

    /**
     * Immutable snapshot of a card being played; targetSeat and energyCardTargetSeat are nullable,
     * so readers must handle a play with no target.
     */
    class CardPlaying(val inSettlementCard: SingerDuelCard,
                      val targetSeat: SingerDuelSeatEntity?,
                      val energyCardTargetSeat: SingerDuelSeatEntity?,
                      val curCardSeat: SingerDuelSeatEntity,
                      val curCard: SingerDuelCard,
                      val isPostCardAttackPlaying: Boolean, // 是否为炸比后续攻击卡牌播放
                      val isRespondingExamineCard: Boolean, // 是否在应答审查卡
                      val startTimeMillis: Long, val finishTimeMillis: Long)

    class WaitingPlay(val startTimeMillis: Long,
                      val finishTimeMillis: Long,
                      val selectableCardTypeFilter: IntArray?)

    class Singing(val inSettlementCard: SingerDuelCard,
                  val curCard: SingerDuelCard,
                  val singingSeat: SingerDuelSeatEntity,
                  val song: SingerDuelGameSingSelectSongPartEntity,
                  val selectableCardTypeFilter: IntArray?,
                  val selectSongEntities: Array<SingerDuelGameSelectSongEntity>?,
                  val nextPlaySingCardSeatIndex: Int, // 下一个可以出唱卡的位置的索引
                  val originalPlayDurationMs: Long, // 当前歌唱时的歌曲切片原始时长
                  val startTimeMillis: Long,
                  val finishTimeMillis: Long){
        /**
         * Read by hasSingingResult and written only from innerUpdateSingingResult, which runs on
         * the main thread via _handler.
         */
        private var _singingResult: Int = 0 // 0 表示尚无歌唱结果
        /**
         * A concurrent queue lets subscribers be added or removed from other threads while the
         * main thread iterates it; its weakly consistent iterator does not throw if a subscriber
         * unsubscribes inside its own callback.
         */
        private val _singingResultSubscribers: LinkedBlockingQueue<SingResultSubscriber> by lazy{
            LinkedBlockingQueue<SingResultSubscriber>()
        }
        /**
         * Created at construction and bound to the main looper, so every result update is
         * delivered on the main thread whichever thread sent it.
         */
        private val _handler = InnerMainThreadHandler(this)

        val hasSingingResult: Boolean
            get() = _singingResult != 0

        /**
         * Does not replay a result that already arrived; a late subscriber hears only later
         * changes. Subscribing the same instance twice gives two callbacks per change, and one
         * unsubscribe removes only one copy.
         */
        fun subscribeSingingResult(s: SingResultSubscriber): Subscription{
            _singingResultSubscribers.offer(s)
            return SingingResultSubscription(this, s)
        }

        /**
         * Updates for other seats are dropped, e.g. with singingSeat.seatIndex 2 a call with
         * seatIndex 3 does nothing; the result travels in arg1 and the what value is not read by
         * the handler.
         */
        fun updateSingingResult(seatIndex: Int, @SingerDuelConfig.SingResult result: Int){
            if(seatIndex == this.singingSeat.seatIndex){
                _handler.sendMessage(Message.obtain(_handler, -1, result, 0))
            }
        }
        private fun innerUpdateSingingResult(@SingerDuelConfig.SingResult result: Int){
            // Repeating the current result notifies nobody, so subscribers see each change once;
            // passing 0 would make hasSingingResult false again.
            if(_singingResult != result){
                _singingResult = result
                _singingResultSubscribers.forEach {
                    it.onSingingResult(_singingResult)
                }
            }
        }

        interface SingResultSubscriber{
            fun onSingingResult(@SingerDuelConfig.SingResult result: Int)
        }
        private class SingingResultSubscription(o: Singing, s: SingResultSubscriber): SubscriptionImpl<Singing, SingResultSubscriber>(o, s){
            override fun isUnsubscribed(observer: Singing, subscriber: SingResultSubscriber) = !observer._singingResultSubscribers.contains(subscriber)
            override fun unsubscribe(observer: Singing, subscriber: SingResultSubscriber) {observer._singingResultSubscribers.remove(subscriber)}
        }

        /**
         * Holds the Singing weakly, so a queued message does not keep the stage alive, and a
         * message that arrives after the stage is collected is ignored.
         */
        private class InnerMainThreadHandler(singing: Singing): Handler(Looper.getMainLooper()){
            private val _singingRef: WeakReference<Singing> = WeakReference(singing)

            override fun handleMessage(msg: Message) {
                _singingRef.get()?.innerUpdateSingingResult(msg.arg1)
            }
        }
    }

    /**
     * Unlike Singing, every update is forwarded with no change check, and listeners are managed by
     * add/remove instead of a Subscription.
     */
    class SnatchCard(val inSettlementCard: SingerDuelCard,
                     val targetSeat: SingerDuelSeatEntity,
                     val snatchableCards: Array<SingerDuelCard>,
                     val startTimeMillis: Long, val finishTimeMillis: Long){
        private val _snatchCardResultListeners: LinkedBlockingQueue<SnatchCardResultListener> by lazy { LinkedBlockingQueue<SnatchCardResultListener>() }
        private val _handler = InnerMainThreadHandler(this)

        fun addSnatchResultListener(l: SnatchCardResultListener) { _snatchCardResultListeners.offer(l) }
        fun removeSnatchResultListener(l: SnatchCardResultListener) { _snatchCardResultListeners.remove(l) }

        fun updateSnatchResult(isInProcess: Boolean, snatchedCard: SingerDuelCard, animationStartTimeMillis: Long, animationEndTimeMillis: Long){
            // The four values are packed into one array whose order must match the indices 0 to 3
            // read back in the handler.
            _handler.sendMessage(Message.obtain(_handler, 0, arrayOf<Any>(isInProcess, snatchedCard, animationStartTimeMillis, animationEndTimeMillis)))
        }
        private fun innerUpdateSnatchResult(isInProcess: Boolean, snatchedCard: SingerDuelCard, animationStartTimeMillis: Long, animationEndTimeMillis: Long){
            _snatchCardResultListeners.forEach {
                it.onCardSnatched(isInProcess, snatchedCard, animationStartTimeMillis, animationEndTimeMillis)
            }
        }

        interface SnatchCardResultListener{
            /**
             * 卡牌被抢夺
             * @param isInProcess 此时是否是在抢卡的过程中
             * @param snatchedCard 被抢夺的卡牌
             * @param animationStartTimeMillis 转移动画开始时间戳
             * @param animationEndTimeMillis 转移动画结束时间戳
             */
            fun onCardSnatched(isInProcess: Boolean, snatchedCard: SingerDuelCard, animationStartTimeMillis: Long, animationEndTimeMillis: Long)
        }

        private class InnerMainThreadHandler(snatchCard: SnatchCard): Handler(Looper.getMainLooper()){
            private val _snatchCardRef: WeakReference<SnatchCard> = WeakReference(snatchCard)

            override fun handleMessage(msg: Message) {
                val snatchCard = _snatchCardRef.get() ?: return
                // Messages whose obj is not an array are ignored; a changed order or type in the
                // array would make the casts below throw.
                val params = msg.obj as? Array<Any> ?: return
                snatchCard.innerUpdateSnatchResult(params[0] as Boolean, params[1] as SingerDuelCard, params[2] as Long, params[3] as Long)
            }
        }
    }

    /**
     * Tracks one seat's response while a sing card is awaited; only updates for duringSeat are
     * accepted.
     */
    class WaitingPlaySingCard(val inSettlementCard: SingerDuelCard,
                              val duringSeat: SingerDuelSeatEntity,
                              val allInSettlementSeats: Array<SingerDuelSeatEntity>,
                              val startTimeMillis: Long, val finishTimeMillis: Long){
        private val _waitingResponseSubscribers: LinkedBlockingQueue<WaitingPlaySingCardResultSubscriber> by lazy { LinkedBlockingQueue<WaitingPlaySingCardResultSubscriber>() }
        /**
         * Any value other than 1 ends the wait in isWaitingResponse; a later update of 1 would
         * make it report waiting again.
         */
        private var _result: Int = 1 // 1 表示仍在等待应答
        private val _handler = InnerMainThreadHandler(this)

        /**
         * Like the Singing subscription, a response that has already arrived is not replayed to a
         * new subscriber.
         */
        fun subscribeResponseResult(s: WaitingPlaySingCardResultSubscriber): Subscription{
            _waitingResponseSubscribers.offer(s)
            return SingingResultSubscription(this, s)
        }

        val isWaitingResponse: Boolean
            get() = _result == 1

        fun updateResponseResult(seatIndex: Int, @SingerDuelConfig.ExamineCardReason result: Int){
            if(seatIndex == duringSeat.seatIndex) {
                // Posted to the main thread so _result and the subscriber callbacks are touched
                // only there.
                _handler.sendMessage(Message.obtain(_handler, -1, result, 0))
            }
        }
        private fun innerUpdateResponseResult(@SingerDuelConfig.ExamineCardReason result: Int){
            // Skips notification when the result is unchanged, so a repeated response is reported
            // once.
            if(_result != result){
                _result = result
                _waitingResponseSubscribers.forEach {
                    it.onResponseResult(_result)
                }
            }
        }

        interface WaitingPlaySingCardResultSubscriber{
            fun onResponseResult(@SingerDuelConfig.ExamineCardReason result: Int)
        }
        /**
         * The name repeats the one inside Singing but is private to this class, so the two do not
         * clash.
         */
        private class SingingResultSubscription(o: WaitingPlaySingCard, s: WaitingPlaySingCardResultSubscriber): SubscriptionImpl<WaitingPlaySingCard, WaitingPlaySingCardResultSubscriber>(o, s){
            override fun isUnsubscribed(observer: WaitingPlaySingCard, subscriber: WaitingPlaySingCardResultSubscriber) = !observer._waitingResponseSubscribers.contains(subscriber)
            override fun unsubscribe(observer: WaitingPlaySingCard, subscriber: WaitingPlaySingCardResultSubscriber) {observer._waitingResponseSubscribers.remove(subscriber)}
        }

        private class InnerMainThreadHandler(singing: WaitingPlaySingCard): Handler(Looper.getMainLooper()){
            private val _ref: WeakReference<WaitingPlaySingCard> = WeakReference(singing)

            override fun handleMessage(msg: Message) {
                _ref.get()?.innerUpdateResponseResult(msg.arg1)
            }
        }
    }

    /**
     * Unlike the other stages it has no handler: the timeout state and callbacks live on the
     * thread that calls markTimeout.
     */
    class SelectingSong(val inSettlementCard: SingerDuelCard,
                        val targetSeat: SingerDuelSeatEntity?,
                        val selectSongSeats: Array<SingerDuelSeatEntity>,
                        val selectableSongs: Array<SingerDuelGameSelectSongEntity>,
                        val startTimeMillis: Long, val finishTimeMillis: Long){
        private var _isTimeout: Boolean = false
        private val _selectSongTimeoutSubscribers: LinkedBlockingQueue<SelectSongTimeoutSubscriber> by lazy {
            LinkedBlockingQueue<SelectSongTimeoutSubscriber>()
        }

        /**
         * One-shot: after the first call _isTimeout stays true, so further calls notify nobody.
         */
        fun markTimeout(){
            if(!_isTimeout){
                _isTimeout = true
                _selectSongTimeoutSubscribers.forEach {
                    it.onSelectSongTimeout()
                }
            }
        }

        fun subscribeSelectSongTimeout(s: SelectSongTimeoutSubscriber): Subscription {
            // A subscriber that arrives after the timeout is called at once and then queued; since
            // the flag never resets, markTimeout will not call it a second time.
            if(_isTimeout){
                s.onSelectSongTimeout()
            }
            _selectSongTimeoutSubscribers.offer(s)
            return SelectSongTimeoutSubscription(this, s)
        }

        interface SelectSongTimeoutSubscriber{
            fun onSelectSongTimeout()
        }
        private class SelectSongTimeoutSubscription(o: SelectingSong, s: SelectSongTimeoutSubscriber): SubscriptionImpl<SelectingSong, SelectSongTimeoutSubscriber>(o, s){
            override fun isUnsubscribed(observer: SelectingSong, subscriber: SelectSongTimeoutSubscriber) = !observer._selectSongTimeoutSubscribers.contains(subscriber)
            override fun unsubscribe(observer: SelectingSong, subscriber: SelectSongTimeoutSubscriber) {observer._selectSongTimeoutSubscribers.remove(subscriber)}
        }
    }
}
