package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameUserEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOffSeatUsers
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.sharkbite.SharkBiteModelMessage

internal class SharkBiteGameModule : AbsGameModel() {

    /**身份*/
    internal val _selfUserId: Int
    private var _roomId: String? = null
    private var _lastGameProcessPlayId: String? = null

    /**玩家的座位信息*/
    private val _allSeats: Array<SharkBiteSeatEntity> = Array<SharkBiteSeatEntity>(SharkBiteConfig.CHAIR_NUM) {SharkBiteSeatEntity.build(it)}

    /******************************内部监听*************************************/

    private val _listener: SharkBiteGameModuleInnerListener?

    fun refreshMembers(@VoiceChatRoomMemberChangeReason reason: Int, members: Array<VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason changeReasons: IntArray?, offSeatPlayers: Array<SharkBiteOffSeatUsers>?, preparingUsers: IntArray?) {
        var selfInSeat = false
        var observedSeatObsoleted = false
        var detectSeatObsoleted = false
        var selfSeat: SharkBiteSeatEntity? = null

        _lock.lock()
        try {
            // A gameProcess of 1 is treated as a running game; only outside a running game are
            // seats with no member in the array cleared.
            val gameStart = _gameProcessRecord.processParams.gameProcess == 1

            //先从members中拿，数组下标即座位号
            members.forEachIndexed { index, entity ->
                for (seat in _allSeats) {
                    if (seat.seatIndex != index) {
                        continue
                    }
                    // A null entry outside a running game means the seat went empty. If the seat's
                    // user still appears elsewhere in members, they only changed seats, so the old
                    // seat is reset; otherwise they left and the seat is forced into the left
                    // state.
                    if (!gameStart && entity == null) {
                        val u = seat.user
                        if (u != null) {
                            //看看members中还有没有该用户
                            val find = members.any { member->
                                member?.userId == u.userId
                            }
                            if (find) {
                                resetSeatStatus(seat)
                                observedSeatObsoleted = true
                            } else {
                                // Only a seat still in the normal state counts as newly obsoleted;
                                // a seat already escaped or outed does not fire onSeatObsoleted
                                // again.
                                if (seat.isNormal) {
                                    seat.updateSeatUserState(1)
                                    detectSeatObsoleted = true
                                }
                                //没找到说明不在了，强制清理
                                seat.updateSeatUserLeavedState(true)
                                u.updateSpeakingStatus(false)
                                if (u.userId == _selfUserId) {
                                    selfSeat = seat
                                }

                                seat.updateRoundStart(false)
                                seat.updateCurseStatus(false)
                                seat.updatePlaying(false)
                                seat.updateSharkToothAnim(false)
                                u.updateState(1)
                            }
                        }
                    } else {
                        if (seat.user == null) {
                            observedSeatObsoleted = true
                        }
                        // During a running game a null entry also lands here and clears the seat's
                        // user, so a vacated seat is not kept as left.
                        seat.updateUser(entity)
                        //刷新下载中的用户
                        seat.updateResourceDownloadingStatus(gameStart && entity != null && preparingUsers != null && preparingUsers.contains(entity.userId))
                        if (entity?.userId == _selfUserId) {
                            selfInSeat = true
                            selfSeat = seat
                        }
                    }
                    // Only the first seat with a matching seatIndex is touched for each member
                    // index.
                    break
                }
            }
            //再拿离座的
            if (offSeatPlayers != null && offSeatPlayers.isNotEmpty()) {
                // Off-seat players are applied after members, so their state wins when both name
                // the same seat.
                offSeatPlayers.forEach { outUser ->
                    val member = outUser.member
                    if (member != null) {
                        for (seat in _allSeats) {
                            if (seat.seatIndex != member.seatIndex) {
                                continue
                            }
                            if (seat.user == null) {
                                observedSeatObsoleted = true
                            }
                            seat.updateUser(member)

                            // The obsolete-or-escaped state is read before and after the update so
                            // that only a real change raises detectSeatObsoleted.
                            val lastObsoleted = seat.isObsoleted || seat.isEscaped

                            //及时更新状态
                            if (outUser.isRunaway) {
                                seat.updateSeatUserState(1)
                            } else {
                                seat.updateSeatUserState(2)
                            }

                            val obsoleted = seat.isObsoleted || seat.isEscaped
                            if (lastObsoleted != obsoleted) {//状态改变了就通知
                                detectSeatObsoleted = true
                            }

                            seat.updateSeatUserLeavedState(true)

                            if (member.userId == _selfUserId) {
                                // An off-seat self still keeps its seat reference so that its
                                // outed or escaped state reaches updateSelfStatus, but it no
                                // longer counts as in seat.
                                selfInSeat = false
                                selfSeat = seat
                            }
                            break
                        }
                    }
                }
            }
        } finally {
            // Subscribers and the listener are called after the lock is released, so callbacks
            // that call back into this module do not run while it is held.
            _lock.unlock()
        }

        //更新自身状态
        updateSelfStatus(selfInSeat, selfSeat)

        if (observedSeatObsoleted) {
            _memberRefreshedSubscribers.forEach {
                it.onSeatsMemberChanged(_allSeats, reason)
            }
        }
        if (detectSeatObsoleted) {
            _listener?.onSeatObsoleted()
        }
    }

    fun refreshResourcePreparingUsersChanged(preparingUsers: IntArray?) {
        _lock.lock()
        try {
            _allSeats.forEach { seat ->
                val user = seat.user
                if (user != null) {
                    // A null preparingUsers means nobody is downloading, so every seat's flag is
                    // cleared.
                    seat.updateResourceDownloadingStatus(preparingUsers != null && preparingUsers.contains(user.userId))
                } else {
                    seat.updateResourceDownloadingStatus(false)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    @SharkBiteConfig.GameProcess fun provideGameProcess(): Int = _gameProcessRecord.processParams.gameProcess

    fun provideLastCard(): SharkBiteCard? {
        val card = _gameProcessRecord.lastCard
        // A nonzero neverCardId takes priority over the normal card and is built with the type
        // "never".
        if (card != null && card.neverCardId != 0) {
            return SharkBiteCard.buildCard(card.neverCardId, "never")
        }
        return card?.card?.run {
            SharkBiteCard.buildCard(cardId, cardType)
        }
    }

    internal fun isToothAvailable(index: Int): Boolean = _sharkModelModule.isToothAvailable(index)

    internal fun processToothSelectedStateChanged(index: Int, selected: Boolean) {
        _sharkModelModule.updateToothSelectedState(index, selected)
        // Selection changes ask the worker thread to send message 3; changeToothFlashState and
        // processModelMatrixRotated do not.
        _workerThreadMessageSender.s(3)
    }

    internal fun clearAllTeethSelectedState() {
        _sharkModelModule.clearToothSelectedState(null)
        _workerThreadMessageSender.s(3)
    }

    internal fun changeToothFlashState(index: Int, flash: Boolean) {
        if (flash) {
            _sharkModelModule.startToothFlash(index)
        } else {
            _sharkModelModule.stopToothFlash(index)
        }
    }

    internal fun processModelMatrixOperated(mm: FloatArray) {
        _sharkModelModule.updateModelMatrix(mm, false)
        _workerThreadMessageSender.s(3)
    }

    internal fun processModelMatrixRotated(mm: FloatArray) {
        _sharkModelModule.updateModelMatrix(mm, false)
    }

    internal fun processSyncModelMatrixToServer() {
        // Syncing needs both a room id and a play id; if either is null the call is skipped.
        val roomId = _roomId ?: return
        val playId = _lastGameProcessPlayId ?: return
        _sharkModelModule.syncModelMatrixToServer(roomId, playId)
    }

    internal fun provideSelectedToothCount(): Int = _sharkModelModule.provideSelectedToothCount()

    internal fun innerProcessModelMatrixOrSelectToothOperated() {
        //只有在座位上才能操作
        val inSeat = _selfRecord.isInSeat
        val seat = _selfRecord.seat
        // Only a seated player sends model updates over RTC, so observers never broadcast.
        if (!inSeat || seat == null) {
            return
        }
        //每次操作都需要发送信息给RTC
        val mm = _sharkModelModule.provideModelMatrix()
        val selectedToothPositions = _sharkModelModule.provideSelectedToothPositions()

        // The model matrix must be a 4x4 float matrix, 16 values; any other size is dropped
        // without sending.
        if (mm == null || mm.size != 4 * 4) {
            return
        }

        // The seat number in the message is one-based, so seat index 0 is sent as 1.
        val message = SharkBiteModelMessage.toByteArray(seat.seatIndex + 1, _selfUserId, mm, selectedToothPositions)
        if (message != null) {
            _listener?.onSendRtcMessage(message)
        }
    }

    internal fun findSeatWithUserId(userId: Int): SharkBiteSeatEntity? {
        _allSeats.forEach { seat ->
            val user = seat.user
            if ((user != null) && (user.userId == userId)) {
                return seat
            }
        }
        return null
    }

    private fun findSeatWithSeatIndex(index: Int): SharkBiteSeatEntity? {
        _allSeats.forEach { seat ->
            if (seat.seatIndex == index) {
                return seat
            }
        }
        return null
    }

    private fun updateSelfStatus(selfInSeat: Boolean, selfSeat: SharkBiteSeatEntity?) {
        val last = _selfRecord.isInSeat
        val lastSeat = _selfRecord.seat
        val lastObsoleted = _selfRecord.isObsoleted
        _selfRecord.isInSeat = selfInSeat
        _selfRecord.seat = selfSeat
        // A seat that is escaped or outed marks self as obsoleted; with no seat, self is never
        // obsoleted.
        _selfRecord.isObsoleted = (selfSeat?.isEscaped == true) || (selfSeat?.isObsoleted == true)

        // The identity change fires when either the in-seat flag or the seat index changes, so
        // moving between seats is also reported.
        if (last != selfInSeat || lastSeat?.seatIndex != selfSeat?.seatIndex) {
            _selfIdentitySubscribers.forEach {
                it.onSelfIdentifyChanged(selfInSeat, selfSeat)
            }
        }

        if (lastObsoleted != _selfRecord.isObsoleted) {
            _selfIdentitySubscribers.forEach {
                it.onSelfObsolescenceChanged(_selfRecord.isObsoleted)
            }
        }
    }

    private fun updateSelfObsoletedState(obsoleted: Boolean) {
        if (_selfRecord.isObsoleted != obsoleted) {
            _selfRecord.isObsoleted = obsoleted
            _selfIdentitySubscribers.forEach {
                it.onSelfObsolescenceChanged(_selfRecord.isObsoleted)
            }

            if (obsoleted) {
                // Becoming obsoleted drops any hand cards selected for play.
                innerClearSelectedHandCards()
            }
        }
    }

    @JvmOverloads
    private fun updateSelfOutPlayerData(out: SharkBiteOutedPlayerEntity?, notify: Boolean = false) {
        // A null record is always passed on. Otherwise the record is stored and sent only when it
        // belongs to self's seat and its round, tooth or played-card count differs from the stored
        // one.
        if (out == null || (_selfRecord.seat?.seatIndex == out.seatIndex && (_selfRecord.userOutedPlayerEntity?.roundNum != out.roundNum
                || _selfRecord.userOutedPlayerEntity?.toothNum != out.toothNum || _selfRecord.userOutedPlayerEntity?.playedCardNum != out.playedCardNum))) {
            _selfRecord.userOutedPlayerEntity = out
            _selfGamePlayerDataSubscribers.forEach {
                it.onSelfOutPlayerDataChanged(out)
            }
        }
        if (notify && out != null) {
            if (_selfRecord.seat?.seatIndex == out.seatIndex) {
                _selfGamePlayerDataSubscribers.forEach {
                    it.onReceivedSelfOuted(out)
                }
            }
        }
    }

    private fun updateSelfSelectableTypeFilters(typeFilters: Array<String>?) {
        _selfRecord.processSelectableHandCardsTypeFilter = typeFilters
        // An obsoleted self gets the filter that makes no card selectable, while the filter from
        // the process is still kept for later restore.
        _selfRecord.selectableHandCardsTypeFilter = if (_selfRecord.seat?.isObsoleted == true) {
            _anyCardUnselectableFilter
        } else {
            typeFilters
        }
        _selfHandCardsSubscribers.forEach {
            it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
        }
    }

    private fun innerClearSelectedHandCards() {
        //清理手牌上选中的牌
        _lock.lock()
        // The selection is cleared under the lock, but subscribers are notified after unlocking.
        val needSync = try {
            val selectingCards = _selfRecord.selectingCards
            val needSync = selectingCards != null && selectingCards.isNotEmpty()
            if (needSync) {
                _selfRecord.selectingCards = null
                _selfRecord.selectingSeat = null
                true
            } else {
                false
            }
        } finally {
            _lock.unlock()
        }
        if (needSync) {
            val params = _gameProcessRecord.processParams
            val handCards = _selfRecord.seat?.cards ?: _emptyHandCards
            // Both values are null here because they were just cleared, so subscribers receive an
            // empty selection.
            val selectingCards = _selfRecord.selectingCards?.toTypedArray()
            val selectingSeat = _selfRecord.selectingSeat
            _selfHandCardsSubscribers.forEach {
                it.onSelfSelectedCardsChanged(params.gameProcess, params, handCards, selectingCards, selectingSeat)
            }
        }
    }

    @SharkBiteSeatEntity.SeatUserState
    private fun resetSeatStatus(seat: SharkBiteSeatEntity): Int {
        seat.updatePlaying(false)
        val retState: Int
        if (seat.isNormal) {
            //继续往下不用处理（正常）
            retState = 0
        } else {
            val escaped = seat.isEscaped
            if (escaped) {
                seat.updateUser(null)
                retState = 1
            } else {
                if (seat.isUserLeaved) {
                    seat.updateUser(null)
                    retState = 1
                } else {
                    //出局状态
                    retState = seat.seatUserState
                }
            }
            // Every non-normal seat goes back to state 0; when it is self's seat, self is no
            // longer obsoleted.
            seat.updateSeatUserState(0)
            //判断是不是自身
            val selfSeat = _selfRecord.seat
            if (selfSeat != null && seat.seatIndex == selfSeat.seatIndex) {
                //清理自己状态
                updateSelfObsoletedState(false)
            }
        }
        seat.updateSeatUserLeavedState(false)
        seat.updateResourceDownloadingStatus(false)
        seat.updateCurseStatus(false)
        seat.updateRoundStart(false)
        seat.updatePlayingCountdown(0, 0)
        seat.updateSharkToothAnim(false)
        return retState
    }

    private fun updateSeatStatus(roundUserSeatIndex: Int, players: Array<SharkBiteGameUserEntity>?, inGame: Boolean) {
        var errorFound = false
        var obsoleted = false
        players?.forEach { player ->
            loop@ for (itemSeat in _allSeats) {
                if (itemSeat.seatIndex == player.seatIndex) {
                    // A player the server reports on an empty seat, or as runaway on a seat not
                    // marked left, means local seats disagree with the server; subscribers are
                    // then told to refetch.
                    if (itemSeat.user == null || player.isRunAway == 1 && !itemSeat.isUserLeaved) {
                        errorFound = true
                    }
                    itemSeat.updatePlaying(roundUserSeatIndex == player.seatIndex)
                    itemSeat.updateCurseStatus(player.isCursed == 1)

                    // State 1 (left) wins over 2 (outed), and escaped stays sticky even if the
                    // server no longer reports a runaway, e.g. runaway=0 with outed=1 on an
                    // escaped seat still gives 1.
                    val status = when {
                        itemSeat.isEscaped -> {//只要是涉及到了逃跑的，都需要显示离开的态
                            1
                        }
                        player.isRunAway == 1 -> {//逃离状态
                            1
                        }
                        else -> {
                            if (player.isOuted == 1) {//出局状态
                                2
                            } else {
                                0
                            }
                        }
                    }
                    val lastObsoleted = itemSeat.isObsoleted || itemSeat.isEscaped
                    itemSeat.updateSeatUserState(status)
                    val currObsoleted = itemSeat.isObsoleted || itemSeat.isEscaped
                    // Only a change into observer state is reported; leaving that state does not
                    // fire onSeatObsoleted.
                    if (currObsoleted && !lastObsoleted) {//有玩家变成观察者
                        obsoleted = true
                    }
                    //方便系统判断自身
                    if (itemSeat.seatIndex == _selfRecord.seat?.seatIndex) {
                        updateSelfOutPlayerData(SharkBiteOutedPlayerEntity(player.seatIndex, player.roundNum, player.toothNum, player.playedCardNum))
                        updateSelfObsoletedState(currObsoleted)
                    }
                    // The round-start marker is shown only while in game and only on the seat
                    // whose turn it is.
                    itemSeat.updateRoundStart(inGame && itemSeat.seatIndex == roundUserSeatIndex)
                    break@loop
                }
            }
        }

        if (obsoleted) {
            _listener?.onSeatObsoleted()
        }

        if (errorFound) {
            //需要去获取玩家信息并刷新
            _otherProcessSubscribers.forEach {
                it.onPlayersMismatched()
            }
        }
    }


}
