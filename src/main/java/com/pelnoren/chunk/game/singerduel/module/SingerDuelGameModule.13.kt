package com.pelnoren.chunk.game.singerduel.module

import android.content.res.Resources
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.audio.SingerDuelGameSingingDetect
import java.util.concurrent.LinkedBlockingQueue

class SingerDuelGameModule : AbsGameModel() {

    private val _redTeamSeats: Array<SingerDuelSeatEntity>
    private val _blueTeamSeats: Array<SingerDuelSeatEntity>
    private var _singingDetect: SingerDuelGameSingingDetect? = null
    private val _selfUserId: Int

    /**
     * Diffs the seat's old hand against curCards by card id and notifies subscribers only when
     * something changed; an unchanged hand returns before refreshCards is called.
     */
    private fun updateSeatHandCards(@SingerDuelConfig.GameProcess process: Int,
                                    isInProcess: Boolean,
                                    seat: SingerDuelSeatEntity,
                                    curCards: Array<SingerDuelCard>,
                                    cardPlaying: CardProcessParams.CardPlaying?) {
        val cards = seat.getCards()
        val newList = mutableListOf<SingerDuelCard>()
        // Working copy of the new hand: each matched id is removed, so duplicates are paired one
        // to one and only genuinely new cards stay behind.
        newList.addAll(curCards)
        val appendedList = mutableListOf<SingerDuelCard>()
        val removedList = mutableListOf<SingerDuelCard>()
        // Old cards missing from the new hand were removed; new cards left unmatched were appended.
        cards.forEach {
            var exists = false
            val iterator = newList.iterator()
            while (iterator.hasNext()) {
                val removing = iterator.next()
                if (removing.id() == it.id()) {
                    exists = true
                    iterator.remove()
                    break
                }
            }
            if (!exists) {
                removedList.add(it)
            }
        }
        if (newList.size > 0) {
            appendedList.addAll(newList)
        }

        // Same ids on both sides, in any order, count as no change, so no callback fires for a
        // pure reorder.
        if (appendedList.size == 0 && removedList.size == 0) {
            return
        }

        // The seat is refreshed before callbacks run, so listeners reading the seat already see
        // curCards while still getting the old hand as cards.
        seat.refreshCards(curCards)
        val seatUserId = seat.getUser()
        val isOwnSeat = (null != seatUserId && seatUserId.getUserId() == _selfUserId)
        // Outside a process every change is reported as a full sync; the appended/removed split
        // below applies only while isInProcess is true.
        if (!isInProcess) {
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsSynced(process, curCards)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsSynced(process, seat, curCards)
                }
            }
        } else if (appendedList.size > 0 && removedList.size == 0) {
            val appendedCards = appendedList.toTypedArray()
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsAppended(process, _selfRecord.isInSeat(), seat, cards, curCards, appendedCards)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsAppended(process, seat, cards, curCards, appendedCards)
                }
            }
        } else if (appendedList.size == 0) {
            val removedCards = removedList.toTypedArray()
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsRemoved(process, _selfRecord.isInSeat(), seat, cards, curCards, removedCards, cardPlaying)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsRemoved(process, seat, cards, curCards, removedCards, cardPlaying)
                }
            }
        } else {
            val appendedCards = appendedList.toTypedArray()
            val removedCards = removedList.toTypedArray()
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsRemovedAndAppended(process, _selfRecord.isInSeat(), seat, cards, curCards, appendedCards, removedCards, cardPlaying)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsRemovedAndAppended(process, seat, cards, curCards, appendedCards, removedCards, cardPlaying)
                }
            }
        }

        // Drop the current selection if any selected card has left the own hand.
        if (isOwnSeat && !removedList.isEmpty()) {
            val removedCards = removedList.toTypedArray()
            val selectingCards = _selfRecord.getSelectingCards()
            if (null != selectingCards && !selectingCards.isEmpty()) {
                val oldList = mutableListOf<SingerDuelCard>()
                selectingCards.forEach { selectingCard ->
                    var exists = false
                    removedCards.forEach {
                        if (it.id() == selectingCard.id()) {
                            exists = true
                        }
                    }
                    if (!exists) {
                        oldList.add(selectingCard)
                    }
                }
                if (oldList.size != selectingCards.size) {
                    clearSelectedHandCards()
                }
            }
        }
    }

    private fun innerSelectHandCard(card: SingerDuelCard) {
        // Clicks are ignored for a user not in a seat or whose record is obsoleted.
        if (!_selfRecord.isInSeat() || _selfRecord.isObsoleted()) {
            return
        }

        // Selection state is read and changed only under _lock; listeners are notified after
        // unlocking so a callback that takes the lock again does not run while it is held.
        _lock.lock()
        val processParams: SingerDuelGameProcessParams
        var selectedCard: Array<SingerDuelCard>? = null
        val selectedSeat: SingerDuelSeatEntity?
        val selfCards: Array<SingerDuelCard>?
        var notInSelfHandCards = false
        var selected = false
        try {
            processParams = _gameProcessRecord.getProcessParams()
            selectedSeat = _selfRecord.getSeat()
            selfCards = selectedSeat?.getCards()
            when (processParams.getGameProcess()) {
                // discarding process
                5 -> {
                    val curProcessSeat = _gameProcessRecord.getCurProcessSeat()
                    val discardingProcessParams = processParams.getDiscardingProcessParams()
                    if (null != discardingProcessParams) {
                        val curUserId = curProcessSeat?.getUser()
                        val isSelfProcessing = (null != curUserId) && (curUserId.getUserId() == _selfUserId)
                        // Only the seat currently discarding may pick several cards, capped at the
                        // discard count; other seats keep a single-card toggle.
                        if (isSelfProcessing) {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                // Picking a hand card clears any selected target seat.
                                _selfRecord.setSelectingSeat(null)
                                selectedCard = innerSelectMultiHandCardInLock(card, discardingProcessParams.getDiscardCount())
                                selected = true
                            }
                        } else {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                selectedCard = innerSelectSingleHandCardInLock(card)
                                selected = true
                            }
                        }
                    } else {
                        // Missing params are tolerated outside debug builds: nothing is selected
                        // and no listener is notified.
                        if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("click card in discarding process, but without process params!")
                        }
                    }
                }

                // shuffling process
                3 -> {
                    val shufflingProcessParams = processParams.getShufflingProcessParams()
                    if (null != shufflingProcessParams) {
                        // In shuffling, only card types passing the self filter join a
                        // multi-selection; other types fall back to single selection.
                        val fit = isHandCardSelectable(_selfRecord.getSelectableHandCardsTypeFilter(), card.type())
                        if (fit) {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                _selfRecord.setSelectingSeat(null)
                                // no upper limit on the number of selected cards
                                selectedCard = innerSelectMultiHandCardInLock(card, -1)
                                selected = true
                            }
                        } else {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                selectedCard = innerSelectSingleHandCardInLock(card)
                                selected = true
                            }
                        }
                    } else {
                        if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("click card in shuffling process, but without process params!")
                        }
                    }
                }
                else -> {
                    // A card missing from the own hand is never selected; debug builds throw after
                    // the lock is released.
                    notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                    if (!notInSelfHandCards) {
                        selectedCard = innerSelectSingleHandCardInLock(card)
                        // Here the target seat is cleared after the selection changes, unlike the
                        // branches above, which clear it first.
                        _selfRecord.setSelectingSeat(null)
                        selected = true
                    }
                }
            }
        } finally {
            _lock.unlock()
        }

        // selectedCard may be null when a toggle emptied the selection; listeners receive that
        // null as is.
        if (selected) {
            for (handCardsListener in _selfHandCardsSubscribers) {
                handCardsListener.onSelfSelectedCardsChanged(processParams.getGameProcess(), processParams,
                        selfCards ?: _emptyHandCards, selectedCard, _selfRecord.getSelectingSeat())
            }
        }

        if (notInSelfHandCards) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("click card not in self hand cards! card = $card")
            }
        }
    }

    /**
     * Toggles one card: clicking the sole selected card deselects it and returns null; any other
     * card replaces the whole selection, giving an array of one.
     */
    private fun innerSelectSingleHandCardInLock(card: SingerDuelCard): Array<SingerDuelCard>? {
        val selectingCard: Array<SingerDuelCard>?
        val selectingCards = _selfRecord.getSelectingCards()
        if (null != selectingCards) {
            val iterator = selectingCards.iterator()
            var isExists = false
            while (iterator.hasNext()) {
                val cardR = iterator.next()
                if (cardR.id() == card.id()) {
                    iterator.remove()
                    isExists = true
                    break
                }
            }
            // Any earlier selection is discarded so only one card stays selected.
            if (!isExists) {
                selectingCards.clear()
                selectingCards.offer(card)
                selectingCard = arrayOf(card)
            } else {
                // Deselecting drops the queue entirely instead of leaving an empty one.
                _selfRecord.setSelectingCards(null)
                selectingCard = null
            }
        } else {
            val list = LinkedBlockingQueue<SingerDuelCard>()
            list.offer(card)
            _selfRecord.setSelectingCards(list)
            selectingCard = arrayOf(card)
        }
        return selectingCard
    }

    /**
     * Clicking a selected card removes it; a new card is added, evicting the oldest first once
     * maxCount is reached. A maxCount of zero or less means no limit.
     */
    private fun innerSelectMultiHandCardInLock(card: SingerDuelCard, maxCount: Int): Array<SingerDuelCard> {
        val selectingCard: Array<SingerDuelCard>
        val selectingCards = _selfRecord.getSelectingCards()
        if (null != selectingCards) {
            val iterator = selectingCards.iterator()
            var isExists = false
            while (iterator.hasNext()) {
                val cardR = iterator.next()
                if (cardR.id() == card.id()) {
                    iterator.remove()
                    isExists = true
                    break
                }
            }
            if (!isExists) {
                if (maxCount > 0) {
                    // Example: maxCount 2 with [A, B] selected, clicking C polls A and yields [B,
                    // C].
                    while (selectingCards.size >= maxCount) {
                        selectingCards.poll()
                    }
                }
                selectingCards.offer(card)
            }
            // A deselect can leave an empty array here, unlike the single variant, which returns
            // null.
            selectingCard = selectingCards.toTypedArray()
        } else {
            val list = LinkedBlockingQueue<SingerDuelCard>()
            list.offer(card)
            _selfRecord.setSelectingCards(list)
            selectingCard = arrayOf(card)
        }
        return selectingCard
    }

    /**
     * Notifies listeners only if something was selected, so clearing an empty selection is silent.
     */
    private fun innerClearSelectedHandCards() {
        _lock.lock()
        val someCardsSelected: Boolean
        try {
            val selectingCards = _selfRecord.getSelectingCards()
            someCardsSelected = (null != selectingCards && !selectingCards.isEmpty())
            if (someCardsSelected) {
                _selfRecord.setSelectingCards(null)
                _selfRecord.setSelectingSeat(null)
            }
        } finally {
            _lock.unlock()
        }
        if (someCardsSelected) {
            val processParams = _gameProcessRecord.getProcessParams()
            val seat = _selfRecord.getSeat()
            val cards = seat?.getCards() ?: _emptyHandCards
            // Read after clearing, so listeners get the cleared state, normally null, from the
            // record rather than a cached value.
            val selectedList = _selfRecord.getSelectingCards()
            val selectedCards = selectedList?.toTypedArray()
            val selectingSeat = _selfRecord.getSelectingSeat()
            for (handCardsListener in _selfHandCardsSubscribers) {
                handCardsListener.onSelfSelectedCardsChanged(processParams.getGameProcess(), processParams, cards, selectedCards, selectingSeat)
            }
        }
    }

    /**
     * Sends the current selection to listeners even when nothing changed.
     */
    private fun forceNotifySelectedHandCards() {
        val processParams = _gameProcessRecord.getProcessParams()
        val seat = _selfRecord.getSeat()
        val cards = seat?.getCards() ?: _emptyHandCards
        val selectedList = _selfRecord.getSelectingCards()
        val selectedCards = selectedList?.toTypedArray()
        val selectingSeat = _selfRecord.getSelectingSeat()
        for (handCardsListener in _selfHandCardsSubscribers) {
            handCardsListener.onSelfSelectedCardsChanged(processParams.getGameProcess(), processParams, cards, selectedCards, selectingSeat)
        }
    }

    /**
     * Cards that buildCard returns null for are skipped, so the result can be shorter than the
     * input; a null or empty input returns the shared empty array.
     */
    private fun buildHandCards(cards: Array<SingerDuelGameCardEntity>?) : Array<SingerDuelCard> {
        if (cards == null || cards.isEmpty()) {
            return _emptyHandCards
        }

        val list = mutableListOf<SingerDuelCard>()
        cards.forEach {
            val card = SingerDuelCard.buildCard(it.getCardId(), it.getCardType(),
                    _redTeamSeats.size, _blueTeamSeats.size)
            if (null != card) {
                list.add(card)
            }
        }

        return list.toTypedArray()
    }

    fun refresh() {
    }

    private fun releaseSingingDetect() {
        // The detector is closed before its file is deleted; the field is cleared afterwards so a
        // second call does nothing.
        _singingDetect?.apply {
            close()
            deleteFile()
        }
        _singingDetect = null
    }

    private fun isMessageAvailable(seq: Int): Boolean {
        return true
    }

    override fun isVoiceRecognitionIdentity(identity: Int): Boolean {
        return false
    }

    override fun filterMemberChatMessage(mResources: Resources, isSenderInSeat: Boolean, message: MemberChatMessage): Runnable? {
        return null
    }

    override fun checkRecognitionResult(voiceRecognitionLanguage: Int, content: String?) {
    }
}
