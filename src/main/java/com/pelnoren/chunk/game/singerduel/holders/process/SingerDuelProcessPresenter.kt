/*
 * Relays game-process events from the model to the view for the singer-duel process display. On
 * view creation it initialises the model with the room console and subscribes one lazily built
 * subscriber. Each callback turns a process code, seat and countdown into view calls, and checks
 * the console's member permissions to decide whether the change-style entry is shown.
 * Card-settlement countdowns go through processPlayingCardSettlementParam, where each non-null
 * params field is handled on its own, so one update can cause several view calls. Queued
 * subscriptions are cancelled and the model released when the view is destroyed.
 */
package com.pelnoren.chunk.game.singerduel.holders.process

import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import java.util.concurrent.LinkedBlockingQueue

/**
 * 麦霸对战游戏流程展示
 * */
class SingerDuelProcessPresenter(
    private val _console: VoiceChatRoomConsole
) : SingerDuelProcessContract.IPresenter() {

    /**
     * Subscriptions to cancel on destroy, created on the first append; it is null before that and
     * again after unsubscribeSubscriptions.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    //region ProcessSubscriber
    private val _processSubscriber: SingerDuelProcessContract.IModel.ProcessSubscriber by lazy {
        // Every callback forwards to mView, so it assumes the view is still attached until
        // onIViewDestroyed unsubscribes this object.
        object : SingerDuelProcessContract.IModel.ProcessSubscriber {
            override fun onGameStyleChanged(
                @SingerDuelConfig.GameProcess process: Int,
                style: SingerDuelStyleEntity
            ) {
                //0: 等待流程
                if (process == 0) {
                    // Only process 0 forwards the style, with its name resolved through
                    // LangManager; style changes in any other process are ignored here.
                    mView.onReceivedGameProcessWaiting(
                        LangManager.instance().findValidText(style.name)
                    )
                }
            }

            override fun onGameProcessTimeCountdownUpdated(
                @SingerDuelConfig.GameProcess process: Int,
                seat: SingerDuelSeatEntity?,
                remainSeconds: Int
            ) {
                // In process 0 the change-style entry follows the current user's manage
                // permission; every other process hides it before its process-specific call.
                if (process == 0) {
                    // SM主持人换曲入口显示调整
                    val selfUserId = SingerDuelConfig.User.provideSelfUserId()
                    val isChange =
                        _console.member().queryUserHasManagePermission(selfUserId)
                    mView.onReceivedChangeStyleAvailable(isChange)
                } else {
                    mView.onReceivedChangeStyleAvailable(false)
                    // Process codes without a branch here get only the hide call above.
                    when (process) {
                        -1 -> {
                            mView.onReceivedGameProcessTurnStarting()
                        }
                        1 -> {
                            mView.onReceivedGameProcessStarting()
                        }
                        2 -> {
                            mView.onReceivedGameProcessDealing(remainSeconds)
                        }
                        3 -> {
                            mView.onReceivedGameProcessShuffling(remainSeconds)
                        }
                        5 -> {
                            mView.onReceivedGameProcessDiscarding(seat, remainSeconds)
                        }
                        6 -> {
                            mView.onReceivedGameProcessDying(seat, remainSeconds)
                        }
                    }
                }
            }

            override fun onManagePermissionChangedDuringWaitingProcess(
                @SingerDuelConfig.GameProcess process: Int
            ) {
                // Permission changes are applied only while in process 0, so they cannot show the
                // change-style entry during other processes.
                if (process == 0) {
                    val selfUserId = SingerDuelConfig.User.provideSelfUserId()
                    val isChange =
                        _console.member().queryUserHasManagePermission(selfUserId)
                    mView.onReceivedChangeStyleAvailable(isChange)
                }
            }

            override fun onCardProcessTimeCountdownUpdated(
                playingSeat: SingerDuelSeatEntity,
                @SingerDuelConfig.CardSettlementProcess process: Int?,
                processParams: SingerDuelCardSettlementProcessParams,
                remainSeconds: Int
            ) {
                // The settlement process code is not passed on; processPlayingCardSettlementParam
                // chooses what to show only from which fields of processParams are set.
                processPlayingCardSettlementParam(playingSeat, processParams, remainSeconds)
            }

            override fun onGameProcessOrCardSettlementProcessChanged() {
                // Any process or settlement change shows the process display again, after
                // playing-card settlement hid it.
                mView.onReceivedGameProcessVisibleChanged(visible = true)
            }

            override fun onCardSettlementProcessChangedToPlayingCard() {
                mView.onReceivedGameProcessVisibleChanged(visible = false)
            }
        }
    }
    //endregion

    //region Override
    override fun onIViewCreated() {
        // The model gets the console before the subscription is made, so subscribeProcess runs on
        // an initialised model.
        mModel.init(_console)
        appendSubscription(mModel.subscribeProcess(_processSubscriber))
    }

    override fun onIViewDestroyed() {
        // Subscriptions are cancelled before release, so no callback reaches the view while the
        // model is torn down.
        unsubscribeSubscriptions()
        mModel.release()
    }
    //endregion

    private fun appendSubscription(subscription: Subscription?) {
        // A null subscription is skipped, so nothing is queued.
        subscription ?: return
        var needDestroySubscriptions = _needDestroySubscriptions
        if (needDestroySubscriptions == null) {
            needDestroySubscriptions = LinkedBlockingQueue()
            _needDestroySubscriptions = needDestroySubscriptions
        }
        needDestroySubscriptions.offer(subscription)
    }

    private fun unsubscribeSubscriptions() {
        val needDestroySubscriptions = _needDestroySubscriptions
        needDestroySubscriptions?.forEach {
            it.unsubscribe()
        }
        // Cleared so that a later append starts a new queue instead of reusing cancelled entries.
        _needDestroySubscriptions = null
    }

    /*部分流程细化处理*/
    private fun processPlayingCardSettlementParam(
        playingSeat: SingerDuelSeatEntity?,
        params: SingerDuelCardSettlementProcessParams,
        remainSeconds: Int
    ) {
        //剩余时间已经包含结算时间
        //开始等待出牌
        if (params.waiting != null) {
            // Passes the remaining time as is, because it already covers settlement.
            mView.onReceivedGameProcessPlaying(playingSeat, remainSeconds)
        }

        val playing = params.playing

        //开始出牌结算
        params.selectingSong?.let {
            // Dispatches on the settling card's type; a type with no branch gives no view call.
            when (it.inSettlementCard.type()) {
                600000 -> {
                    //超出选歌时长的部分为准备时间
                    val chooseSeconds = 0.coerceAtLeast(
                        ((it.finishTimeMillis - it.startTimeMillis) / 1000f + 0.5f).toInt()
                    )
                    // The choosing duration is rounded to whole seconds and floored at 0. Example:
                    // start 0 ms and finish 20400 ms give 20.4 + 0.5 = 20 s. With 25 s remaining
                    // the view shows 5 s of preparing; with 20 s or less it shows choosing with
                    // the full remainder.
                    if (remainSeconds > chooseSeconds) {
                        mView.onReceivedGameProcessLimitCardPreparing(remainSeconds - chooseSeconds)
                    } else {
                        mView.onReceivedGameProcessLimitCardChoosingSong(remainSeconds)
                    }
                }
                700000 -> {
                    val seats = it.selectSongSeats
                    // Takes the first selecting seat as the sender, so this branch expects
                    // selectSongSeats to have at least one entry; indexing an empty one throws.
                    val senderSeat = seats[0]
                    mView.onReceivedGameProcessPKCardChoosing(
                        _console.singerDuelGame().provideSeatMode(),
                        senderSeat.seatIndex,
                        senderSeat.seatTeam,
                        remainSeconds
                    )
                }
                100000 -> {
                    val seats = it.selectSongSeats
                    // Types 100000 and 500000 both lead to the same choose-song view call with the
                    // first selecting seat.
                    mView.onReceivedGameProcessSingCardChooseSong(seats[0], remainSeconds)
                }
                500000 -> {
                    val seats = it.selectSongSeats
                    mView.onReceivedGameProcessSingCardChooseSong(seats[0], remainSeconds)
                }
            }
        }

        //抢牌中
        params.waitingPlaySingCard?.let {
            // Uses the seat from waitingPlaySingCard, not playingSeat, for the playing countdown.
            mView.onReceivedGameProcessPlaying(it.duringSeat, remainSeconds)
        }

        //抢牌
        if (params.snatchCard != null) {
            // The draw-card display is attributed to playingSeat, because snatchCard is checked
            // only for presence.
            mView.onReceivedGameProcessDrawCard(playingSeat, remainSeconds)
        }

        //演唱中
        params.singing?.let {
            // The singing display uses the singing seat carried in the params.
            mView.onReceivedGameProcessSinging(it.singingSeat, remainSeconds)
        }
    }
}
