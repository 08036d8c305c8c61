/*
 * Schedules the beginner first-card tip on the activity window and hides it again after a fixed
 * time. setInit resets the model's shown flag, starts the model and subscribes. Each start-play
 * callback stores the team and seat, then posts a fresh show runnable. That runnable asks the view
 * to prepare the tip, and when the view calls back it shows the tip and arms the auto-dismiss. The
 * waiting-stage callback and view destruction both cancel pending show and dismiss runnables.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.beginner

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.tips.beginner.SingerDuelTipsBeginnerContract.IModel.SingerDuelGameProcessBeginnerSubscriber

class SingerDuelTipsBeginnerPresenter : SingerDuelTipsBeginnerContract.IPresenter() {
    private var _beginnerStartPlayCardPerRoundSubscription: Subscription? = null
    private var _autoShowRunnable: Runnable? = null
    /**
     * A single shared instance, so removeCallbacks on the content view can find and cancel it.
     */
    private val _autoDismissRunnable by lazy { Runnable { mView.onReceivedContentVisible(false) } }
    /**
     * Last team and seat reported; the show runnable reads them when it runs, not when it is
     * posted.
     */
    private var _team = 1
    private var _seatIndex = -1
    private fun getShowRunnable(): Runnable {
        return Runnable {
            // The trailing lambda runs once the view has set up the tip; any pending dismiss is
            // removed first so the tip stays for the full duration from this showing.
            mView.onReceivedBeginnerStartPlayCardPerRound(_team, _seatIndex ){
                mView.onReceivedContentVisible(true)
                mView.onProvideViewInstance().contentView?.let {
                    it.removeCallbacks(_autoDismissRunnable)
                    it.postDelayed(_autoDismissRunnable, SingerDuelConfig.Time.BEGINNER_FIRST_PLAYING_CARD_TIPS_SHOW_DURATION)
                }
            }
        }
    }

    override fun setInit() {
        mModel.setShownPerGame(false)
        mModel.initModel()
        _beginnerStartPlayCardPerRoundSubscription = mModel.subscribeBeginnerStartPlayCardPerRound(object : SingerDuelGameProcessBeginnerSubscriber {
            override fun onReceivedBeginnerStartPlayCardPerRound(team: Int, seatIndex: Int, delayTime: Long) {
                _team = team
                _seatIndex = seatIndex
                // Only the latest show runnable is kept, so an earlier one still posted is
                // removed before this field is replaced.
                _autoShowRunnable?.let {
                    mView.provideFragmentAct()?.window?.decorView?.removeCallbacks(it)
                }
                _autoShowRunnable = getShowRunnable()
                // Runs after the model's delay plus another 400 ms; for example, a 1500 ms delay
                // posts at 1900 ms.
                mView.provideFragmentAct()?.window?.decorView?.postDelayed(_autoShowRunnable, delayTime + 400L)
            }

            override fun onReceivedGameStageToWaiting() {
                _autoShowRunnable?.let {
                    mView.provideFragmentAct()?.window?.decorView?.removeCallbacks(it)
                }
                mView.onProvideViewInstance().contentView?.removeCallbacks(_autoDismissRunnable)
                // Posted rather than called directly, so the waiting state is applied from the
                // window's message queue after the current event.
                mView.provideFragmentAct()?.window?.decorView?.post(Runnable { mView.onReceivedRoundWaiting() })
            }

        })
    }

    override fun onIViewDestroyed() {
        _autoShowRunnable?.let {
            mView.provideFragmentAct()?.window?.decorView?.removeCallbacks(it)
        }
        mView.onProvideViewInstance().contentView?.removeCallbacks(_autoDismissRunnable)
        super.onIViewDestroyed()
        // Copied and nulled before unsubscribing so the presenter keeps no reference to the
        // handle.
        val beginnerSub = _beginnerStartPlayCardPerRoundSubscription
        _beginnerStartPlayCardPerRoundSubscription = null
        beginnerSub?.unsubscribe()
    }
}
