/*
 * Connects the waiting view to its model: when the view is created it initializes the model with
 * the console given at construction and subscribes a listener that passes each prepare-time change
 * to the view. Subscriptions are gathered in a queue; when the view is destroyed the model is
 * released first, then every collected subscription is unsubscribed and the queue dropped.
 */
package com.pelnoren.chunk.game.sharkbite.holder.waiting

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.holder.waiting.SharkBiteWaitingConstruct.IModel.StatusSubscriber
import com.pelnoren.chunk.game.sharkbite.holder.waiting.SharkBiteWaitingConstruct.IView
import java.util.concurrent.LinkedBlockingQueue

class SharkBiteWaitingPresenter(private val _console: VoiceChatRoomConsole?) : SharkBiteWaitingConstruct.IPresenter() {


    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null
    /**
     * Lazy, so the same listener object is passed to the model on every view creation; mView is
     * cast to IView only when a change arrives.
     */
    private val _statusSubscriber: StatusSubscriber by lazy {
        object: StatusSubscriber {
            override fun onAutoStartGamePrepareTimeoutChanged(remainTimeSeconds: Int) {
                (mView as IView).onReceivedAutoStartGamePrepareTimeoutChanged(remainTimeSeconds)
            }
        }
    }


    override fun onIViewCreated() {
        super.onIViewCreated()

        mModel.init(_console)
        appendSubscription(mModel.subscribeStatus(_statusSubscriber))
    }


    override fun requestSyncDownloadStatus(roomId: String?) {
        // The view's activity serves as the request context; the model sends nothing if it is
        // null.
        mModel.requestSyncDownloadStatus(mView.provideFragmentAct(), roomId)
    }


    private fun appendSubscription(subscription: Subscription?) {
        if (null != subscription) {
            // The queue is created on the first non-null subscription; null subscriptions are
            // ignored.
            var list = _needDestroySubscriptions
            if (null == list) {
                list = LinkedBlockingQueue()
                _needDestroySubscriptions = list
            }
            list.offer(subscription)
        }
    }


    private fun unsubscribeSubscriptions() {
        _needDestroySubscriptions?.let {
            for (subscription in it) {
                subscription.unsubscribe()
            }
        }
        // Dropped so that a later appendSubscription starts a new queue.
        _needDestroySubscriptions = null
    }


    override fun onIViewDestroyed() {
        mModel.release()
        unsubscribeSubscriptions()
    }
}
