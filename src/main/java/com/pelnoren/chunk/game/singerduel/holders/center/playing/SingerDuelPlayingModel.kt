/*
 * Tracks the state of the singing stage of a singer duel game and passes it to a single subscriber
 * on the main thread. init subscribes to four console streams: hand cards, game process, singing
 * detection and self identity. Their callbacks update private fields such as the selected card and
 * seat, the game and card-settlement parameters, and whether the player is in a seat, then hand a
 * message code to messageSender. InnerHandler receives those codes, reads the fields, and notifies
 * the subscriber only when both parameter sets are present. The card-settlement subscription is
 * rebuilt whenever process 4 is reported and dropped for any other process. release undoes
 * everything init set up.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSingingDetectSubscriber
import com.pelnoren.chunk.game.singerduel.tools.SingerDuelGameAudioUploadTask
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.io.File
import java.lang.ref.WeakReference

/**
 * init can be called again at any time, because it starts with release().
 */
class SingerDuelPlayingModel(): SingerDuelPlayingContract.IModel {

    /**
     * Only one state subscriber is kept, and subscribing again replaces it.
     * PlayingProcessStateSubscription compares against this field to decide whether it is still
     * subscribed.
     */
    private var _playingProcessStateSubscriber: SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber? = null
    /**
     * Created on first use; init attaches an InnerHandler to it before any console subscription is
     * made.
     */
    private val messageSender: MessageSender by lazy { MessageSender() }

    /**
     * Each subscriber is kept next to its Subscription, and release clears both of every pair.
     */
    private var _innerSelfHandCardsSubscriber: SingerDuelSelfHandCardsSubscriber? = null
    private var _innerSelfHandCardsSubscription: Subscription? = null
    private var _innerGameProcessSubscriber: SingerDuelGameProcessSubscriber? = null
    private var _innerGameProcessSubscription: Subscription? = null
    private var _innerSingingDetectSubscriber: SingerDuelSingingDetectSubscriber? = null
    private var _innerSingingDetectSubscription: Subscription? = null
    private var _innerCardProcessSubscriber: CardSettlementProcessObservable.CardSettlementProcessObserver? = null
    private var _innerCardProcessSubscription: Subscription? = null
    private var _innerSelfIdentitySubscriber: SingerDuelSelfIdentitySubscriber? = null
    private var _innerSelfIdentitySubscription: Subscription? = null

    /**
     * Set only when process 4 is reported. The handler sends nothing until this and
     * _curCardSettlementProcessParams are both non-null.
     */
    private var _curGameProcessParams: SingerDuelGameProcessParams? = null
    /**
     * Cleared whenever the settlement subscription is replaced or the process leaves 4. This holds
     * back handler callbacks until the new observable reports a settlement.
     */
    private var _curCardSettlementProcessParams: SingerDuelCardSettlementProcessParams? = null
    private var _selectedCard: SingerDuelCard? = null
    private var _selectedSeat: SingerDuelSeatEntity? = null
    /**
     * Holds the invalid id from SingerDuelConfig until init supplies the real one, and release
     * puts it back.
     */
    private var _selfUserId: Int = SingerDuelConfig.User.provideInvalidUserId()
    private var _isSelfInSeat: Boolean = false //自己是否在座位上
    private var _selfSeat: SingerDuelSeatEntity? = null //自己所在座位

    /**
     * release runs first, so a second init never leaves the first set of console subscriptions
     * attached.
     */
    override fun init(console: SingerDuelGameConsole, selfUserId: Int) {
        release()
        this._selfUserId = selfUserId
        messageSender.initial(InnerHandler(this))
        //订阅手牌，监听选中的卡牌变化
        val selfHandCardsSubscriber = object : SingerDuelSelfHandCardsSubscriber {
            override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?) {
            }

            override fun onHandCardsSynced(process: Int, curCards: Array<SingerDuelCard>) {
            }

            override fun onHandCardsAppended(process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>) {
            }

            override fun onHandCardsRemoved(process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            }

            override fun onHandCardsRemovedAndAppended(process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            }

            // Selection changes outside process 4 are ignored here, so the selected card only
            // follows hand-card selections made during the singing stage.
            override fun onSelfSelectedCardsChanged(process: Int, processParams: SingerDuelGameProcessParams, handCards: Array<SingerDuelCard>, selectedCards: Array<SingerDuelCard>?, selectedSeat: SingerDuelSeatEntity?) {
                //弹唱流程
                if (process == 4) {
                    // A null or empty selection clears the card but still stores the given seat.
                    // For example, deselecting every card with seat 3 still targeted gives card
                    // null and seat 3.
                    if (selectedCards.isNullOrEmpty()) {
                        updateSelectedCard(null, selectedSeat)
                    } else if (selectedCards.size == 1) {
                        updateSelectedCard(selectedCards[0], selectedSeat)
                    } else {
                        // In non-debug builds a multi-card selection is ignored, and the previous
                        // selection stays in place.
                        if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("select more than one cards in playing process!")
                        }
                    }
                }
            }
        }
        _innerSelfHandCardsSubscriber = selfHandCardsSubscriber
        // The returned Subscription is kept so release can detach from the console.
        _innerSelfHandCardsSubscription = console.subscribeSelfHandCards(selfHandCardsSubscriber)
        //订阅游戏流程，获取弹唱进度
        val gameProcessSubscriber = object : SingerDuelGameProcessSubscriber {
            override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?) {
                // Every process change is forwarded, including changes away from 4.
                // updatePlayingSeat uses those to tear down the settlement subscription.
                updatePlayingSeat(process, processParams)
            }
        }
        _innerGameProcessSubscriber = gameProcessSubscriber
        _innerGameProcessSubscription = console.subscribeGameProcess(gameProcessSubscriber)
        //订阅演唱打分
        val singingDetectSubscriber = object : SingerDuelSingingDetectSubscriber {
            override fun onSelfSingingDetected(uploadAudioFile: Boolean, roomId: String?, playId: String?, pipelineId: Int, snippetId: Int, audioFile: File, score: Int) {
                // The singing score is handed to reportSingingScore together with the audio file
                // and the flag that decides whether the file is kept for upload.
                reportSingingScore(uploadAudioFile, roomId, playId, pipelineId, snippetId, audioFile, score)
            }
        }
        _innerSingingDetectSubscriber = singingDetectSubscriber
        _innerSingingDetectSubscription = console.subscribeSingingDetect(singingDetectSubscriber)
        //订阅是否在有座位
        val selfIdentitySubscriber = object : SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
                // Both the flag and the seat are passed on. updateIsSelfInSeat decides whether the
                // change is worth a message.
                updateIsSelfInSeat(isInSeat, seat)
            }

            override fun onSelfSeatEliminatedStatusChanged(team: Int, isInSeat: Boolean, isEliminated: Boolean) {
            }
        }
        _innerSelfIdentitySubscriber = selfIdentitySubscriber
        _innerSelfIdentitySubscription = console.subscribeSelfIdentity(selfIdentitySubscriber)
    }

    /**
     * Every step tolerates fields that are already null, so calling this twice, or before init,
     * changes nothing more.
     */
    override fun release() {
        _innerSelfHandCardsSubscription?.unsubscribe()
        _innerSelfHandCardsSubscription = null
        _innerSelfHandCardsSubscriber = null
        _innerGameProcessSubscription?.unsubscribe()
        _innerGameProcessSubscription = null
        _innerGameProcessSubscriber = null
        _innerSingingDetectSubscription?.unsubscribe()
        _innerSingingDetectSubscription = null
        _innerSingingDetectSubscriber = null
        _innerCardProcessSubscription?.unsubscribe()
        _innerCardProcessSubscription = null
        _innerCardProcessSubscriber = null
        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfIdentitySubscriber = null
        _curCardSettlementProcessParams = null
        _selectedCard = null
        _selectedSeat = null
        _selfUserId = SingerDuelConfig.User.provideInvalidUserId()
        _isSelfInSeat = false
        _selfSeat = null
        messageSender.release(true)
    }

    /**
     * 订阅弹唱过程状态（进度，是否在阵容中，所处位置，当前选中的牌，当前选中的位置）
     */
    override fun subscribePlayingProcessState(subscriber: SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber): Subscription {
        // Replaces any earlier subscriber without notifying it.
        _playingProcessStateSubscriber = subscriber
        //初始更新游戏进度弹唱阵容
        messageSender.sWithoutMultiply(InnerHandler.MSG_CARD_SETTLEMENT_PROCESS_CHANGED)
        // The returned Subscription lets the caller detach this subscriber from the model.
        return PlayingProcessStateSubscription(this, subscriber)
    }

    /**
     * When no upload is wanted, the audio file is deleted before the score request is sent. When
     * upload is wanted, the file is kept and the upload task starts only after the score request
     * succeeds.
     */
    private fun reportSingingScore(uploadAudioFile: Boolean, roomId: String?, playId: String?, pipelineId: Int, snippetId: Int, audioFile: File, score: Int) {
        // 如果这里不需要存储分数的文件，则立即删除
        if (!uploadAudioFile) {
            SDCardUtils.delete(audioFile)
        }
        // If there is no application context, no request is made. A file that is not being
        // uploaded has still been deleted by this point.
        BaseApplication.getContext()?.let { context ->
            val request = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.IgnoreCallback() {
                override fun onRequestSuccess(dataBean: Any) {
                    if (uploadAudioFile) {
                        SingerDuelGameAudioUploadTask(context, roomId, playId, pipelineId, snippetId, audioFile, score).start()
                    }
                }
            }).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v3/api/singerduel/sing/score")
                .param("roomId", roomId ?: "")
                .param("playId", playId ?: "")
                .param("pipelineId", pipelineId.toString())
                .param("snippetId", snippetId.toString())
                .param("score", score.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
            request.enqueue()
        }
    }

    private fun updateSelectedCard(selectedCard: SingerDuelCard?, selectedSeat: SingerDuelSeatEntity?) {
        // Compares by card id and seat index. For example, selecting card id 7 on seat 2 twice
        // posts only once, and clearing twice (null against null) also posts only once.
        if (_selectedCard?.id() == selectedCard?.id() && _selectedSeat?.seatIndex == selectedSeat?.seatIndex) {
            return
        }
        _selectedCard = selectedCard
        _selectedSeat = selectedSeat
        //选中了卡牌的变化
        messageSender.sWithoutMultiply(InnerHandler.MSG_SELECTED_CARD_CHANGED)
    }

    private fun updatePlayingSeat(process: Int, processParams: SingerDuelGameProcessParams) {
        //弹唱流程
        if (process == 4) {
            // The game parameters are stored even when playingProcessParams is null. In that case
            // any existing settlement subscription stays as it is.
            _curGameProcessParams = processParams
            val playingProcessParams = processParams.playingProcessParams
            if (playingProcessParams != null) {
                //订阅弹唱结算流程
                _innerCardProcessSubscription?.unsubscribe()
                _innerCardProcessSubscription = null
                _innerCardProcessSubscriber = null
                _curCardSettlementProcessParams = null
                val cardProcessSubscriber = object : CardSettlementProcessObservable.CardSettlementProcessObserver {
                    override fun onCardSettlementChanged(process: Int, processParams: SingerDuelCardSettlementProcessParams, playingSeat: SingerDuelSeatEntity) {
                        // Posts only when the settlement parameters differ by equality, so
                        // repeated reports of equal parameters produce no message.
                        if (_curCardSettlementProcessParams != processParams) {
                            _curCardSettlementProcessParams = processParams
                            //当前弹唱进度变化，弹唱流程变化
                            messageSender.sWithoutMultiply(InnerHandler.MSG_CARD_SETTLEMENT_PROCESS_CHANGED)
                        }
                    }
                }
                _innerCardProcessSubscriber = cardProcessSubscriber
                // Each process-4 report with playing parameters subscribes to that report's own
                // observable.
                _innerCardProcessSubscription = playingProcessParams.cardSettlementProcessObservable.subscribeCardSettlementProcess(cardProcessSubscriber)
            }
        } else {
            // Leaving process 4 detaches settlement tracking, so handler messages stop until
            // process 4 returns.
            _innerCardProcessSubscription?.unsubscribe()
            _innerCardProcessSubscription = null
            _innerCardProcessSubscriber = null
            _curCardSettlementProcessParams = null
        }
    }

    private fun updateIsSelfInSeat(isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
        // The seat is stored on every call, but a message goes out only when the in-seat flag
        // flips. A seat change while staying seated reaches the subscriber only with the next
        // message.
        _selfSeat = seat
        if (_isSelfInSeat != isInSeat) {
            _isSelfInSeat = isInSeat
            //是否在阵容里变化的处理
            messageSender.sWithoutMultiply(InnerHandler.MSG_CARD_SETTLEMENT_PROCESS_CHANGED)
        }
    }

    /**
     * Bound to the main looper, so subscriber callbacks always run on the main thread. The weak
     * reference keeps queued messages from holding the model in memory.
     */
    private class InnerHandler(model: SingerDuelPlayingModel) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MSG_CARD_SETTLEMENT_PROCESS_CHANGED = 0
            const val MSG_SELECTED_CARD_CHANGED = 1
        }

        private val _modelRef = WeakReference<SingerDuelPlayingModel>(model)

        override fun handleMessage(msg: Message) {
            // If the model has already been collected, the message is dropped.
            val model = _modelRef.get() ?: return
            when (msg.what) {
                MSG_CARD_SETTLEMENT_PROCESS_CHANGED -> {
                    val gameProcessParams = model._curGameProcessParams
                    val cardSettlementProcessParams = model._curCardSettlementProcessParams
                    // A settlement-stage update is delivered only when both parameter sets exist.
                    // It carries the seat flags and the current selection.
                    if (gameProcessParams != null && cardSettlementProcessParams != null) {
                        model._playingProcessStateSubscriber?.onCardSettlementProcessChanged(gameProcessParams, cardSettlementProcessParams, model._isSelfInSeat, model._selfSeat, model._selectedCard, model._selectedSeat)
                    }
                }
                MSG_SELECTED_CARD_CHANGED -> {
                    val gameProcessParams = model._curGameProcessParams
                    val cardSettlementProcessParams = model._curCardSettlementProcessParams
                    if (gameProcessParams != null && cardSettlementProcessParams != null) {
                        // Uses the same null checks and snapshot as the settlement message, but
                        // calls the selection callback instead.
                        model._playingProcessStateSubscriber?.onSelectedCardOrSeatChanged(gameProcessParams, cardSettlementProcessParams, model._isSelfInSeat, model._selfSeat, model._selectedCard, model._selectedSeat)
                    }
                }
            }
        }
    }

    private class PlayingProcessStateSubscription(model: SingerDuelPlayingModel, subscriber: SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber) : SubscriptionImpl<SingerDuelPlayingModel, SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber>(model, subscriber) {
        /**
         * Reports this subscription as unsubscribed once the model holds any other subscriber, or
         * none.
         */
        override fun isUnsubscribed(observer: SingerDuelPlayingModel, subscriber: SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber): Boolean = observer._playingProcessStateSubscriber != subscriber

        override fun unsubscribe(observer: SingerDuelPlayingModel, subscriber: SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber) {
            // Empties the model's subscriber slot; the model keeps no other reference to the
            // subscriber.
            observer._playingProcessStateSubscriber = null
        }
    }
}
