/*
 * Tracks whether the local player is the one discarding and which cards and seat they have
 * selected, and sends that state to one presenter subscriber. The three console subscriptions made
 * in init (hand cards, game process, self identity) write into private fields and then call
 * refreshState. refreshState works out ownership and posts MSG_SELECTED_CARD_CHANGED through
 * _messageSender. InnerHandler then reads the fields on the main thread and calls the subscriber.
 * When the current discarding round reports its result, the model releases itself, and nothing
 * more is sent until init is called again.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.discarding

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import java.lang.ref.WeakReference

class SingerDuelDiscardingModel : SingerDuelDiscardingContract.IModel {

    private val _messageSender by lazy {
        MessageSender()
    }

    /**
     * Calls release() as soon as the round's result arrives, so every console subscription and the
     * message sender are dropped right after the discard.
     */
    private val _discardingResultSubscriber by lazy {
        object : GameProcessParams.DiscardingProcessParams.DiscardingResultSubscriber {
            override fun onDiscardResult(discardedCards: Array<SingerDuelCard>){
                release()
            }
        }
    }

    /**
     * Compared with the discarding seat's user id in refreshState, and reset to the invalid id in
     * release.
     */
    private var _selfUserId = SingerDuelConfig.User.provideInvalidUserId()

    //取业务层更新接口
    private var _innerSelfHandCardsSubscription: Subscription? = null
    /**
     * Each subscriber object is kept beside its Subscription, and release clears both.
     */
    private var _innerSelfHandCardsSubscriber: SingerDuelSelfHandCardsSubscriber? = null

    private var _innerGameProcessSubscription: Subscription? = null
    private var _innerGameProcessSubscriber: SingerDuelGameProcessSubscriber? = null

    private var _innerSelfIdentitySubscription: Subscription? = null
    private var _innerSelfIdentitySubscriber: SingerDuelSelfIdentitySubscriber? = null

    /**
     * Belongs to the current discarding round only, because every game process change unsubscribes
     * it before any new one is made.
     */
    private var _discardingResultSubscription: Subscription? = null

    //更新Presenter专用
    private var _discardingProcessStateSubscriber: SingerDuelDiscardingContract.IModel.DiscardingProcessStateSubscriber? = null

    /**
     * These fields are read by InnerHandler when the message is handled, not when it is posted, so
     * the subscriber always gets the latest values.
     */
    private var _selectedCards: Array<out SingerDuelCard>? = null
    private var _selectedSeat: SingerDuelSeatEntity? = null
    private var _discardingProcessParams: GameProcessParams.DiscardingProcessParams? = null
    private var _discardingSeat: SingerDuelSeatEntity? = null
    /**
     * Starts false and only changes through the identity callback, so _isOwnDiscardingProcess
     * stays false until that callback reports the player in a seat.
     */
    private var _isSelfInSeat = false
    private var _isOwnDiscardingProcess = false

    /**
     * release() runs first so that a second init does not leave the earlier subscriptions active.
     */
    override fun init(console: SingerDuelGameConsole, selfUserId: Int) {
        release()

        _selfUserId = selfUserId

        // Must come after release(), because release() releases the sender.
        _messageSender.initial(InnerHandler(this))

        //监听手牌更新
        object : SingerDuelSelfHandCardsSubscriber {
            // Selection changes outside process 5 are ignored, so _selectedCards keeps its last
            // discarding-phase value.
            override fun onSelfSelectedCardsChanged(process: Int, processParams: SingerDuelGameProcessParams, handCards: Array<SingerDuelCard>, selectedCards: Array<SingerDuelCard>?, selectedSeat: SingerDuelSeatEntity?) {
                // 5: discarding process
                if(process == 5){
                    updateSelectedCard(selectedCards, selectedSeat)
                }
            }

            override fun onHandCardsAppended(process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>) {
            }

            override fun onHandCardsRemoved(process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            }

            override fun onHandCardsRemovedAndAppended(process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            }

            override fun onHandCardsSynced(process: Int, curCards: Array<SingerDuelCard>) {
            }

            override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?) {
            }

        }.let {
            _innerSelfHandCardsSubscription = console.subscribeSelfHandCards(it)
            _innerSelfHandCardsSubscriber = it
        }

        //监听游戏过程
        object : SingerDuelGameProcessSubscriber {
            /**
             * Called for every process, including ones that are not discarding, which is how the
             * previous result subscription gets dropped.
             */
            override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?) {
                updateDiscardingSeat(process, processParams, seat)
            }
        }.let {
            _innerGameProcessSubscription = console.subscribeGameProcess(it)
            _innerGameProcessSubscriber = it
        }

        //监听自己的身份信息
        object : SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
                updateIsSelfInSeat(isInSeat)

            }

            override fun onSelfSeatEliminatedStatusChanged(team: Int, isInSeat: Boolean, isEliminated: Boolean) {
            }

        }.let {
            _innerSelfIdentitySubscription = console.subscribeSelfIdentity(it)
            _innerSelfIdentitySubscriber = it
        }
    }

    /**
     * _discardingProcessStateSubscriber, _discardingSeat, _selectedSeat and _isSelfInSeat keep
     * their values here, so a later init sends updates to the same subscriber again.
     */
    override fun release() {
        _innerSelfHandCardsSubscription?.unsubscribe()
        _innerSelfHandCardsSubscription = null
        _innerSelfHandCardsSubscriber = null

        _innerGameProcessSubscription?.unsubscribe()
        _innerGameProcessSubscription = null
        _innerGameProcessSubscriber = null

        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfIdentitySubscriber = null

        _discardingResultSubscription?.unsubscribe()
        _discardingResultSubscription = null

        _isOwnDiscardingProcess = false
        _selectedCards = null
        _selfUserId = SingerDuelConfig.User.provideInvalidUserId()
        _discardingProcessParams = null

        _messageSender.release(true)
    }

    /**
     * There is only one subscriber slot, so a new subscriber replaces the previous one. The
     * immediate post gives it the current state on the main thread, which only works once init has
     * set up the sender.
     */
    override fun subscribeDiscardingProcessState(s: SingerDuelDiscardingContract.IModel.DiscardingProcessStateSubscriber): Subscription {
        _discardingProcessStateSubscriber = s
        _messageSender.sWithoutMultiply(InnerHandler.MSG_SELECTED_CARD_CHANGED)
        return DisCardingProcessStateSubscription(this, s)
    }


    private fun updateSelectedCard(selectedCards:Array<out SingerDuelCard>?, selectedSeat: SingerDuelSeatEntity?){
        _selectedCards = selectedCards

        _selectedSeat = selectedSeat
        refreshState()
    }


    /**
     * Unsubscribes before checking the process. Outside process 5, the params and seat keep their
     * old values, but no result listener stays attached.
     */
    private fun updateDiscardingSeat(process:Int, processParams:SingerDuelGameProcessParams, seat:SingerDuelSeatEntity?){
        _discardingResultSubscription?.unsubscribe()
        _discardingResultSubscription = null

        // 5: discarding process
        if(process == 5){
            _discardingProcessParams = processParams.discardingProcessParams
            // Stays null if the process params have no discarding params.
            _discardingResultSubscription = _discardingProcessParams?.subscribeDiscardingResult(_discardingResultSubscriber)
            _discardingSeat = seat
            refreshState()
        }
    }

    private fun updateIsSelfInSeat(isSelfInSeat:Boolean){
        if(_isSelfInSeat != isSelfInSeat){
            _isSelfInSeat = isSelfInSeat
            refreshState()
        }
    }


    private fun refreshState(){
        // Example: the player is in a seat, the discarding seat's user id is 42 and _selfUserId is
        // 42, so the value is true. A null seat or a null user makes the comparison with an Int
        // false.
        _isOwnDiscardingProcess = _isSelfInSeat && (_discardingSeat?.user?.userId == _selfUserId)
        _messageSender.sWithoutMultiply(InnerHandler.MSG_SELECTED_CARD_CHANGED)
    }


    private class DisCardingProcessStateSubscription(o: SingerDuelDiscardingModel, s: SingerDuelDiscardingContract.IModel.DiscardingProcessStateSubscriber)
        : SubscriptionImpl<SingerDuelDiscardingModel, SingerDuelDiscardingContract.IModel.DiscardingProcessStateSubscriber>(o, s) {
        /**
         * Reports unsubscribed once the slot holds a different subscriber or null, for example
         * after a newer subscribeDiscardingProcessState call.
         */
        override fun isUnsubscribed(observer: SingerDuelDiscardingModel, subscriber: SingerDuelDiscardingContract.IModel.DiscardingProcessStateSubscriber): Boolean {
            return observer._discardingProcessStateSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelDiscardingModel, subscriber: SingerDuelDiscardingContract.IModel.DiscardingProcessStateSubscriber) {
            observer._discardingProcessStateSubscriber = null
        }

    }

    private class InnerHandler(model: SingerDuelDiscardingModel) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MSG_SELECTED_CARD_CHANGED = 1
        }

        /**
         * Held weakly so that queued messages do not keep the model alive.
         */
        private val _modelRef = WeakReference<SingerDuelDiscardingModel>(model)

        override fun handleMessage(msg: Message) {
            // If the model has been collected, the message is dropped.
            val model = _modelRef.get() ?: return

            when(msg.what){
                MSG_SELECTED_CARD_CHANGED ->{
                    model._discardingProcessStateSubscriber?.onSelectedCardChanged(model._discardingSeat, model._discardingProcessParams, model._isOwnDiscardingProcess, model._selectedCards, model._selectedSeat)
                }
            }
        }


    }

}
