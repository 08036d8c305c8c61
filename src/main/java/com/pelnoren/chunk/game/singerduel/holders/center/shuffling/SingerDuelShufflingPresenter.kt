/*
 * Connects the view's lifecycle to the shuffling model. On view creation it initialises the model
 * with the console and the current user id, then subscribes a listener that forwards seat arrays
 * to the view and maps banner status integers to string resources. On view destruction it cancels
 * the collected subscriptions before releasing the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.shuffling

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

/**
 * function: 单挑-随机顺序Holder Presenter层
 */
internal class SingerDuelShufflingPresenter(private val _console: SingerDuelGameConsole) : SingerDuelShufflingContract.IPresenter() {
    /**
     * 订阅者
     */
    private val _shufflingStatusSubscriber by lazy {
        // Created lazily and kept for the presenter's lifetime, so every subscription uses the
        // same listener instance.
        object : SingerDuelShufflingContract.IModel.ShufflingStatusSubscriber {
            override fun onShuffleAvailableSeatsChanged(seats: Array<SingerDuelSeatEntity>) {
                (mView as SingerDuelShufflingContract.IView).onReceivedShuffleAvailableSeatsChanged(seats)
            }

            override fun onShufflingBannerStatusChanged(@SingerDuelShufflingContract.SingerDuelShufflingBannerStatus status: Int) {
                (mView as SingerDuelShufflingContract.IView).onReceivedShufflingBannerTextChanged(
                        when (status) {
                            // Status 5 maps to the 1v1 "self done" text, and any unknown value
                            // falls back to the 2v2 "waiting players" text, the same as status 3.
                            4 -> R.string.singer_duel_shuffling_hint_1v1_waiting
                            3 -> R.string.singer_duel_shuffling_hint_2v2_waiting_players
                            1 -> R.string.singer_duel_shuffling_hint_self
                            2 -> R.string.singer_duel_shuffling_hint_2v2_waiting_others
                            5 -> R.string.singer_duel_shuffling_hint_1v1_self_done
                            else -> R.string.singer_duel_shuffling_hint_2v2_waiting_players
                        }
                )
            }
        }
    }

    override fun onIViewCreated() {
        // init runs first so the model's message sender already has its handler when
        // subscribeShufflingStatus requests the initial notifications.
        mModel.init(_console, SingerDuelConfig.User.provideSelfUserId())
        // The subscription is queued so that onIViewDestroyed can cancel it.
        appendSubscription(mModel.subscribeShufflingStatus(_shufflingStatusSubscriber))
    }

    /**
     * Subscriptions are cancelled before release, so no callback reaches the view while the model
     * is being torn down.
     */
    override fun onIViewDestroyed() {
        //取消订阅
        unsubscribeSubscriptions()

        //释放Model资源
        mModel.release()
    }

    /**
     * 添加待清理订阅对象
     */
    private fun appendSubscription(subscription: Subscription?) {
        // A null subscription is ignored, and the queue is created on the first append.
        subscription?.apply {
            if (_needDestroySubscriptions == null) {
                _needDestroySubscriptions = LinkedBlockingQueue()
            }
            _needDestroySubscriptions?.offer(this)
        }
    }

    /**
     * 取消订阅集合
     */
    private fun unsubscribeSubscriptions() {
        _needDestroySubscriptions?.apply {
            for (subscription in this) {
                subscription.unsubscribe()
            }
        }
        // The queue is discarded after cancelling, so a later append starts a new one and nothing
        // is cancelled twice.
        _needDestroySubscriptions = null
    }

    /**
     * 待清理订阅对象
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null
}
