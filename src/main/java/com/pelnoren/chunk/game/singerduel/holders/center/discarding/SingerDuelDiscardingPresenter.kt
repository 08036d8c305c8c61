/*
 * Turns the model's discarding-state updates into view calls: a state change (1 or 2) with its
 * banner text, and a change in the selected-card count against the required discard count. The
 * view is only told when a value differs from the last one sent, which the two mutable fields keep
 * track of. Creating the view runs model init and then subscribes. Destroying it unsubscribes
 * everything it queued and then releases the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.discarding

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

class SingerDuelDiscardingPresenter(private val _console: SingerDuelGameConsole): SingerDuelDiscardingContract.IPresenter() {
    private val _discardingProcessStateSubscriber by lazy {
        object : SingerDuelDiscardingContract.IModel.DiscardingProcessStateSubscriber {
            override fun onSelectedCardChanged(playingSeat: SingerDuelSeatEntity?, discardingProcessParams: GameProcessParams.DiscardingProcessParams?, isOwnDiscardingProcess: Boolean, selectedCards: Array<out SingerDuelCard>?, selectedSeat: SingerDuelSeatEntity?) {
                // Null params throw only when SingerDuelConfig.DEBUG is set; otherwise the update
                // is skipped.
                if(discardingProcessParams == null){
                    if(SingerDuelConfig.DEBUG){
                        throw IllegalStateException("discarding presenter has null DiscardingProcessParams!")
                    }
                    return
                }

                // 1: own discarding, 2: others discarding
                val curDiscardingState = if(isOwnDiscardingProcess) 1 else 2
                // _discardingState starts at 0, so the first valid callback always reports a
                // state.
                if(_discardingState != curDiscardingState){
                    _discardingState = curDiscardingState
                    (mView as SingerDuelDiscardingContract.IView).onReceivedDiscardingStateChanged(curDiscardingState)
                    (mView as SingerDuelDiscardingContract.IView).provideFragmentAct()?.let{
                        val content:CharSequence = when(curDiscardingState){
                            1 -> CommonUtils.fromHtml(it, R.string.singer_duel_discarding_select_card_hint, discardingProcessParams.discardCount)
                            2 -> {
                                // Example: seatIndex 2 shows as 3, and a null seat shows as 1.
                                val seatIndexDisplay = (playingSeat?.seatIndex ?: 0) + 1     //玩家逻辑椅子号从0开始 改为从1开始
                                it.resources.getString(R.string.singer_duel_discarding_others_hint, seatIndexDisplay)
                            }

                            else -> ""
                        }
                        (mView as SingerDuelDiscardingContract.IView).onReceivedBannerTipsChanged(content)
                    }
                }

                // A null selection counts as 0.
                val selectedCardCount = selectedCards?.size ?: 0
                // _curSelectedCardCount starts at -1, so the first callback reports even a count
                // of 0.
                if(_curSelectedCardCount != selectedCardCount){
                    _curSelectedCardCount = selectedCardCount
                    (mView as SingerDuelDiscardingContract.IView).onReceivedSelectedCardsCountChanged(selectedCardCount, discardingProcessParams.discardCount)
                }

            }

        }
    }

    /**
     * Created on the first appended subscription and set back to null after all subscriptions are
     * unsubscribed.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    @SingerDuelDiscardingContract.DiscardingState
    var _discardingState = 0
    var _curSelectedCardCount = -1

    override fun onIViewCreated() {
        // init must run first because it sets up the model's message sender, which the subscribe
        // call then posts through.
        mModel.init(_console, SingerDuelConfig.User.provideSelfUserId())
        appendSubscription(mModel.subscribeDiscardingProcessState(_discardingProcessStateSubscriber))
    }

    override fun onIViewDestroyed() {
        // Unsubscribing first clears the model's subscriber slot, so nothing is delivered to this
        // presenter during or after release.
        unsubscribeSubscriptions()
        mModel.release()
    }


    private fun appendSubscription(s:Subscription?){
        // A null subscription is ignored, and no queue is created for it.
        s?.let {
            (_needDestroySubscriptions ?: LinkedBlockingQueue<Subscription>().also { _needDestroySubscriptions = it }).offer(s)
        }
    }

    private fun unsubscribeSubscriptions(){
        _needDestroySubscriptions?.forEach {
            it.unsubscribe()
        }
        _needDestroySubscriptions = null
    }

}
