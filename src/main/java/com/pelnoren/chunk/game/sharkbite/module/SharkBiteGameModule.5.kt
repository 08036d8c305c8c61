package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchResultMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySwapMessage
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener

// Handles the snatch-card result and swap-card messages and schedules their animation steps
// on the worker thread.
public class SharkBiteGameModule : AbsGameModel() {

    private var _allSeatNotProcessIndices: IntArray

    private val _listener: SharkBiteGameModuleInnerListener?

    fun messageProcessSnatchCardResult(
        message: SharkBiteGamePlaySnatchResultMessage,
        sync: Boolean
    ) {
        val cur = message.gameBaseEntity ?: return
        val round = cur.round ?: return
        val playId = cur.playId
        if (playId == null || playId.isEmpty()) {
            return
        }
        // A message whose play id and sequence were already handled is dropped, so duplicate
        // deliveries have no effect.
        if (isMessageProcessed(playId, cur.msgSeq)) {
            return
        }
        // 获取猎杀结果牌
        val snatchedCard = message.snatchedCard?.let {
            SharkBiteCard.buildCard(
                it.cardId,
                it.cardType
            )
        } ?: throw IllegalStateException("received play snatch card result msg, but could not find snatched card.")

        val resultAnimationTime = message.resultAnimation ?: throw IllegalStateException("received play snatch card result msg, but could not find snatch result time.")
        // 最新card
        val latestCard = cur.latestCard
        // 猎杀人
        val snatchSeat = if (latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.seatIndex)
        }
        // 被猎杀人
        val beSnatchedSeat = if(latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.targetSeatIndex)
        }
        if (snatchSeat == null || beSnatchedSeat == null) {
            throw IllegalStateException("received play snatch card result msg, but could not find snatched seat or beSnatched seat.")
        }
        // 自动猎杀提示
        if (message.automate != 0) {
            val curUser = snatchSeat.user
            val beSnatchedUser = beSnatchedSeat.user
            if (curUser != null && beSnatchedUser != null) {
                _listener?.onSystemAutomateSnatchedCard(
                    message.automate,
                    curUser,
                    beSnatchedUser
                )
            }
        }
        // Timing checks and scheduling happen under _lock so that reading the time and posting the
        // step stay consistent with other message handlers.
        _lock.lock()
        try {
            // 当前时间
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            // 开始时间
            val startTime = resultAnimationTime.startTime
            // The snatcher's own client ends the result animation at roundUserEndTime; every other
            // client uses the shared endTime.
            val endTime = if (snatchSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()) {
                resultAnimationTime.roundUserEndTime
            } else {
                resultAnimationTime.endTime
            }
            // Positive means the animation starts in the future and is posted; zero or negative
            // means it has already started and runs immediately under the lock.
            val delay = startTime - currentTimeMillis

            // 执行方法
            val runnable = Runnable {
                changeGameProcessToPlaying(cur, round, startTime, snatchSeat, false)
                changeCardSettlementProcessToSnatchCardResult(
                    cur, round, startTime, endTime, snatchSeat,
                    beSnatchedSeat, snatchedCard, message.automate, latestCard?.card
                )
            }

            // For an automated snatch (automate == 1) where this user is the snatcher, the
            // animation is skipped and state and hands are synced directly.
            if (message.automate == 1) {
                if (_selfRecord.isInSeat()) {
                    val seat = _selfRecord.seat
                    if (seat != null) {
                        if (snatchSeat.seatIndex == seat.seatIndex) {
                            syncSharkModelState(cur, null)
                            updateSeatHandCards(5, cur.players, _allSeatNotProcessIndices)
                            return
                        }
                    }
                }
            }
            // Once the animation window has passed, only the final state is applied, so a late or
            // replayed message does not play a stale animation.
            if (currentTimeMillis >= endTime) {
                syncSharkModelState(cur, null)
                updateSeatHandCards(5, cur.players, _allSeatNotProcessIndices)
                return
            }
            if (delay > 0) {
                _workerThreadMessageSender.postAtTime(runnable, delay)
            } else {
                runnable.run()
            }
        } finally {
            _lock.unlock()
        }
    }

    fun messageProcessSwapCard(message: SharkBiteGamePlaySwapMessage) {
        val cur = message.gameBaseEntity ?: return
        val round = cur.round ?: return
        val playId = cur.playId
        if (playId == null || playId.isEmpty()) {
            return
        }
        if (isMessageProcessed(playId, cur.msgSeq)) {
            return
        }
        // swap动画
        val swapTime = message.swapAnimation ?: throw IllegalStateException("received play swap card result msg, but could not find swap time.")
        val latestCard = cur.latestCard
        val playedCard = latestCard?.card?.let {
            SharkBiteCard.buildCard(
                it.cardId,
                it.cardType
            )
        }
        // swap人
        val swapSeat = if (latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.seatIndex)
        }
        // 被swap人
        val beSwapSeat = if(latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.targetSeatIndex)
        }
        // The swap message needs both seats and the played card; if any is missing it throws.
        if (swapSeat == null || beSwapSeat == null || playedCard == null) {
            throw IllegalStateException("received play swap card result msg, but could not find swap seat or beSwap seat or played card.")
        }
        _lock.lock()
        try {
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val swapStartTime = swapTime.startTime
            val swapEndTime = swapTime.endTime

            if (currentTimeMillis >= swapEndTime) {
                updateSeatHandCards(
                    5,
                    cur.players,
                    _allSeatNotProcessIndices
                )
                syncSharkModelState(cur, null)
                return
            }
            // 换牌的延迟
            val delay = swapStartTime - currentTimeMillis

            val postSwap = Runnable {
                changeGameProcessToPlaying(cur, round, swapStartTime, swapSeat, false)
                changeCardSettlementProcessToSwapCard(
                    cur,
                    round,
                    swapTime,
                    swapSeat,
                    beSwapSeat
                )
            }
            // The card-play step is scheduled only when the swap is still in the future; once the
            // swap has started the method runs the swap step alone and returns, so the earlier
            // card-play animation is never shown late.
            if (delay > 0) {
                _workerThreadMessageSender.postAtTime(postSwap, delay)
            } else {
                // 换牌动画已开始时只执行换牌
                postSwap.run()
                return
            }
            // 抽牌动画
            val cardAnimation = message.cardAnimation
                ?: throw IllegalStateException("received play snatch card msg, but could not find played card time.")
            // 抽牌动画 startTime
            val cardStartTime = cardAnimation.startTime
            // Reached only after the swap was posted; if the card-play window has already ended,
            // hands are refreshed directly and the posted swap step still runs at its own time.
            if (currentTimeMillis >= cardAnimation.endTime) {
                updateSeatHandCards(
                    5,
                    cur.players,
                    _allSeatNotProcessIndices
                )
                return
            }
            // 抽牌动画的延迟
            val cardEndTime = cardStartTime - currentTimeMillis
            val postPlayCard = Runnable {
                changeGameProcessToPlaying(cur, round, cardStartTime, swapSeat, false)
                changeCardSettlementProcessToPlayingCard(
                    cur, round, cardAnimation, playedCard, swapSeat, beSwapSeat,
                    intArrayOf(swapSeat.seatIndex, beSwapSeat.seatIndex),
                    null
                )
                // 抽一张牌
                val beSwapPlayers = cur.players
                if (beSwapPlayers.isNullOrEmpty()) {
                    return@Runnable
                }
                // 被换人的牌
                val beSwapHandCards = beSwapPlayers.find {
                    it.seatIndex == beSwapSeat.seatIndex
                }?.let { it.cards ?: _emptyHandCards } ?: return@Runnable
                updateSeatHandCards(
                    5, true,
                    swapSeat, beSwapHandCards
                )
            }
            if (cardEndTime > 0) {
                _workerThreadMessageSender.postAtTime(postPlayCard, cardEndTime)
            } else {
                postPlayCard.run()
            }
        } finally {
            _lock.unlock()
        }
    }

}
