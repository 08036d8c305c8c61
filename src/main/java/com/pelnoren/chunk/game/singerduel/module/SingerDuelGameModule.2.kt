package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelAutoStartGameSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelCardSettlementResultSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessTimeCountdownSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameSeatsIdleStatusSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameTeamSeatsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelOthersHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSingingDetectSubscriber
import com.pelnoren.chunk.model.guess.SingerDuelVolumeConfigEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity

/**
 *  王牌对决逻辑
 */
class SingerDuelGameModule : AbsGameModel() {

    //是否是匹配进入房间
    private var _isAutoStartGame = false
    //进房来源
    private var _enterRoomSource: String? = null
    //其他配置
    private var _style: SingerDuelStyleEntity? = null
    private var _seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
    private var _volumeConfig: SingerDuelVolumeConfigEntity? = null
    //tips
    private var _tips1v1: Array<MultiLanguageString>? = null
    private var _tips2v2: Array<MultiLanguageString>? = null
    //红队
    private var _redTeamAudioChannel = 0//音频通道
    private lateinit var _redTeamSeats: Array<SingerDuelSeatEntity>//队伍座位
    private lateinit var _redTeamSeatsIdleStatus: TeamSeatIdleStatus//队伍座位的空闲状态
    //蓝队
    private var _blueTeamAudioChannel = 0//音频通道
    private lateinit var _blueTeamSeats: Array<SingerDuelSeatEntity>//队伍座位
    private lateinit var _blueTeamSeatsIdleStatus: TeamSeatIdleStatus//队伍座位的空闲状态
    //公共房间
    private var _publicAudioChannel = 0//音频通道
    private lateinit var _allSeats: Array<SingerDuelSeatEntity>//所有座位
    //匹配阶段的倒计时
    private var _autoStartGamePrepareTimeout: Long = 0
    /**
     * This slot holds a single subscriber, unlike the queued subscribers, and is cleared only by
     * its own subscription.
     */
    private var _singingDetectSubscriber: SingerDuelSingingDetectSubscriber? = null

    fun subscribePlayIdChanged(s: SingerDuelGamePlayIdChangedSubscriber?): Subscription {
        return if (s != null) {
            // The current playId is pushed before the subscriber is queued, with null as the
            // previous value, so a new subscriber starts from the current state.
            s.onSingerDuelGamePlayIdChanged(
                null,
                _gameProcessRecord.processParams.playId
            )
            _playIdChangedSubscribers.offer(s)
            PlayIdChangedSubscription(this, s)
        } else {
            PlayIdChangedSubscription(null, null)
        }
    }

    fun subscribeSeatsIdleStatus(s: SingerDuelGameSeatsIdleStatusSubscriber?): Subscription {
        return if (s != null) {
            // Unlike the play-id path, the subscriber is queued before it is primed. The first
            // argument is the team: 1 is red and 2 is blue.
            _seatsIdleStatusSubscribers.offer(s)
            s.onTeamSeatsIdleStatusChanged(
                1,
                _redTeamSeatsIdleStatus.idleWithoutLock,
                _redTeamSeatsIdleStatus.idleWithLock
            )
            s.onTeamSeatsIdleStatusChanged(
                2,
                _blueTeamSeatsIdleStatus.idleWithoutLock,
                _blueTeamSeatsIdleStatus.idleWithLock
            )
            SeatsIdleStatusSubscription(this, s)
        } else {
            SeatsIdleStatusSubscription(null, null)
        }
    }

    fun subscribeSeats(s: SingerDuelGameTeamSeatsSubscriber?): Subscription {
        return if (s != null) {
            s.onSeatsChanged(
                1,
                _redTeamSeats.copyOf()
            )
            s.onSeatsChanged(
                2,
                _blueTeamSeats.copyOf()
            )
            this._seatsSubscribers.offer(s)
            SeatsSubscription(this, s)
        } else {
            SeatsSubscription(null, null)
        }
    }

    fun subscribeMemberRefreshed(s: SingerDuelGameMemberRefreshedSubscriber?): Subscription {
        return if (s != null) {
            _memberRefreshedSubscribers.offer(s)
            MemberRefreshedSubscription(this, s)
        } else {
            MemberRefreshedSubscription(null, null)
        }
    }

    fun subscribeAutoStartGame(s: SingerDuelAutoStartGameSubscriber?): Subscription {
        return if (s != null) {
            // Subscribers are queued and primed only in matched rooms. In other rooms a
            // subscription object is still returned, but it reports itself as unsubscribed because
            // the subscriber is not in the queue.
            if (_isAutoStartGame) {
                if (_autoStartGamePrepareTimeout > 0) {
                    // The deadline is an absolute time, so the remaining time is computed against
                    // the config clock and floored at 0. For example, a deadline of 10_500 at time
                    // 10_000 gives 500, and at time 11_000 gives 0. A timeout of 0 or less is
                    // never pushed.
                    val timeout =
                        (_autoStartGamePrepareTimeout - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(
                            0
                        )
                    s.onAutoStartGameSelfPrepareTimeoutUpdated(timeout)
                }
                _autoStartGameSubscribers.offer(s)
            }
            AutoStartGameSubscription(this, s)
        } else {
            AutoStartGameSubscription(null, null)
        }
    }

    fun subscribeGameProcess(s: SingerDuelGameProcessSubscriber?): Subscription {
        return if (s != null) {
            val processParams = _gameProcessRecord.processParams
            s.onGameProcessChanged(
                false,
                processParams.gameProcess, processParams,
                _gameProcessRecord.curProcessSeat
            )
            _processSubscribers.offer(s)
            GameProcessSubscription(this, s)
        } else {
            GameProcessSubscription(null, null)
        }
    }

    fun subscribeGameProcessTimeCountdown(s: SingerDuelGameProcessTimeCountdownSubscriber?): Subscription {
        return if (s != null) {
            _processTimeCountdownSubscribers.offer(s)
            val processParams = _gameProcessRecord.processParams
            s.onGameProcessTimeCountdownChanged(
                processParams.gameProcess, processParams,
                _gameProcessRecord.curProcessSeat, (processParams.finishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(
                    -1
                ),
                processParams.maxTimeMillis
            )
            GameProcessTimeCountdownSubscription(this, s)
        } else {
            GameProcessTimeCountdownSubscription(null, null)
        }
    }

    fun subscribeCardSettlementResult(s: SingerDuelCardSettlementResultSubscriber?): Subscription {
        return if (s != null) {
            _cardSettlementResultSubscribers.offer(s)
            CardSettlementResultSubscription(this, s)
        } else {
            CardSettlementResultSubscription(null, null)
        }
    }

    fun subscribeSelfIdentityStatus(s: SingerDuelSelfIdentitySubscriber?): Subscription {
        return if (s != null) {
            // Identity is pushed first and elimination status second, so the subscriber knows its
            // team and seat before it reads isObsoleted.
            s.onSelfIdentityChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.seat)
            s.onSelfSeatEliminatedStatusChanged(
                _selfRecord.team,
                _selfRecord.isInSeat,
                _selfRecord.isObsoleted
            )
            _selfIdentitySubscribers.offer(s)
            SelfIdentityStatusSubscription(this, s)
        } else {
            SelfIdentityStatusSubscription(null, null)
        }
    }

    fun subscribeSelfHandCards(s: SingerDuelSelfHandCardsSubscriber?): Subscription {
        return if (s != null) {
            val processParams = _gameProcessRecord.processParams
            s.onHandCardsSynced(
                processParams.gameProcess,
                _selfRecord.seat?.cards ?: _emptyHandCards
            )
            s.onSelfSelectedCardsChanged(
                processParams.gameProcess,
                processParams,
                _selfRecord.seat?.cards ?: _emptyHandCards,
                _selfRecord.selectingCards?.toTypedArray() ?: null,
                _selfRecord.selectingSeat
            )
            _selfHandCardsSubscribers.offer(s)
            SelfHandCardsSubscription(this, s)
        } else {
            SelfHandCardsSubscription(null, null)
        }
    }

    fun subscribeOthersHandCards(s: SingerDuelOthersHandCardsSubscriber?): Subscription {
        return if (s != null) {
            val processParams = _gameProcessRecord.processParams
            // The full hand of every seat, including self's, is replayed before the subscriber is
            // queued.
            for (info in _allSeats) {
                s.onHandCardsSynced(processParams.gameProcess, info, info.cards)
            }
            _othersHandCardsSubscribers.offer(s)
            OthersHandCardsSubscription(this, s)
        } else {
            OthersHandCardsSubscription(null, null)
        }
    }

    fun subscribeSingingDetect(s: SingerDuelSingingDetectSubscriber?): Subscription {
        return if (s != null) {
            // Only one singing-detect subscriber is kept at a time. A new subscription replaces
            // the previous one, which then reads as unsubscribed.
            _singingDetectSubscriber = s
            SingingDetectSubscription(this, s)
        } else {
            SingingDetectSubscription(null, null)
        }
    }

    override fun isAutoStartGame(): Boolean {
        return _isAutoStartGame
    }

    fun provdeEnterRoomSource(): String? {
        return _enterRoomSource
    }

    fun is1v1Mode(): Boolean {
        // 1v1 mode means exactly one seat per team. Any other size pair, such as 2v2, uses the 2v2
        // tips in provideTips.
        return _redTeamSeats.size == 1 && _blueTeamSeats.size == 1
    }

    fun provideTips(): Array<MultiLanguageString>? {
        return if (_redTeamSeats.size == 1 && _blueTeamSeats.size == 1) {
            _tips1v1
        } else _tips2v2
    }

    fun provideStyle(): SingerDuelStyleEntity? {
        return _style
    }

    fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode? {
        return _seatMode
    }

    /**
     * The module's seat arrays are compared with the expected team sizes, red first and then blue.
     */
    fun isTeamSeatsCountMatched(redTeamSeatsCount: Int, blueTeamSeatsCount: Int): Boolean {
        return _redTeamSeats.size == redTeamSeatsCount && _blueTeamSeats.size == blueTeamSeatsCount
    }

    /**
     * Seats whose flag is set but which hold no user are skipped. The same rule applies to the
     * leaved and obsoleted lists below.
     */
    fun provideEscapedUsers(): List<VoiceChatRoomMemberEntity> {
        return mutableListOf<VoiceChatRoomMemberEntity>().also {
            for (seat in _allSeats) {
                if (seat.isEscaped) {
                    seat.user?.let { user -> it.add(user) }
                }
            }
        }
    }

    fun provideLeavedUsers(): List<VoiceChatRoomMemberEntity> {
        return mutableListOf<VoiceChatRoomMemberEntity>().also {
            for (seat in _allSeats) {
                if (seat.isLeaved) {
                    seat.user?.let { user -> it.add(user) }
                }
            }
        }
    }

    fun provideObsoletedUsers(): List<VoiceChatRoomMemberEntity> {
        return mutableListOf<VoiceChatRoomMemberEntity>().also {
            for (seat in _allSeats) {
                if (seat.isObsoleted) {
                    seat.user?.let { user -> it.add(user) }
                }
            }
        }
    }

    fun provideAllSeats(sortBySeatIndex: Boolean): ArrayList<SingerDuelSeatEntity> {
        // Red seats come before blue seats, and the list is a fresh one on every call. Sorting by
        // seatIndex is skipped when there are fewer than two seats.
        return arrayListOf(*_redTeamSeats, *_blueTeamSeats).also {
            if (sortBySeatIndex) {
                if (it.size > 1) {
                    it.sortBy { item -> item.seatIndex }
                }
            }
        }
    }

    fun provideSeat(seatIndex: Int): SingerDuelSeatEntity? {
        var seat: SingerDuelSeatEntity? = null
        // The scan has no break, so if seat indices are duplicated, the last match in _allSeats
        // wins. It returns null when no seat matches.
        for (item in _allSeats) {
            if (item.seatIndex == seatIndex) {
                seat = item
            }
        }
        return seat
    }

    //队伍的座位数量 1:红队 2:蓝队
    fun provideTeamSeatsCount(@SingerDuelConfig.Team team: Int): Int {
        // Any team value other than 1 or 2 counts as having no seats.
        return when (team) {
            1 -> _redTeamSeats.size
            2 -> _blueTeamSeats.size
            else -> 0
        }
    }

    fun provideTeamSeats(@SingerDuelConfig.Team team: Int): Array<SingerDuelSeatEntity>? {
        return when (team) {
            1 -> _redTeamSeats.copyOf()
            2 -> _blueTeamSeats.copyOf()
            else -> null
        }
    }

    fun provideTeammateSeat(): SingerDuelSeatEntity? {
        var teammate: SingerDuelSeatEntity? = null
        // A teammate exists only when self is seated on a team with more than one seat. The first
        // other seat is returned, whether or not it holds a user.
        if (_selfRecord.isInSeat) {
            val seat = _selfRecord.seat
            if (seat != null) {
                val seats = when (seat.seatTeam) {
                    1 -> _redTeamSeats
                    2 -> _blueTeamSeats
                    else -> null
                }
                if (seats != null && seats.size > 1) {
                    for (teammateSeat in seats) {
                        if (teammateSeat.seatIndex != seat.seatIndex) {
                            teammate = teammateSeat
                            break
                        }
                    }
                }
            }
        }
        return teammate
    }

    //队伍音频通道 其他:公共房间的音频通道
    fun provideTeamAudioChannel(@SingerDuelConfig.Team team: Int): Int {
        return when (team) {
            1 -> _redTeamAudioChannel
            2 -> _blueTeamAudioChannel
            else -> _publicAudioChannel
        }
    }

    fun delegateAudioVolume(userId: Int, channel: Int, audioUserId: Int): Int {
        val volumeConfig = _volumeConfig
        // Volume for audio from audioUserId heard by userId. Per-listener rules apply only while a
        // song is being settled and a volume config exists. If the listener is the singer, volume
        // depends on whether the source is a teammate of the singer. Otherwise the singer's own
        // voice gets acceptSinger and everyone else gets acceptOtherSinger.
        val singing = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing
        return when {
            volumeConfig != null && singing != null -> {
                when {
                    singing.singingSeat.user?.userId == userId -> {
                        when {
                            isUserInTeam(audioUserId, singing.singingSeat.seatTeam) -> volumeConfig.acceptTeam
                            else -> volumeConfig.acceptOtherTeam
                        }
                    }
                    singing.singingSeat.user?.userId == audioUserId -> volumeConfig.acceptSinger
                    else -> volumeConfig.acceptOtherSinger
                }
            }
            // Outside singing, a non-public channel is heard at full volume (100) only by members
            // seated in the team that owns it, and silenced (0) for others. A channel matching
            // neither team maps to team 0, which isUserInTeam always rejects, so it yields 0.
            channel != _publicAudioChannel -> {
                val team = when (channel) {
                    // If the red and blue channels hold the same value, the red branch matches
                    // first and the channel is treated as red.
                    _redTeamAudioChannel -> 1
                    _blueTeamAudioChannel -> 2
                    else -> 0
                }
                when {
                    isUserInTeam(userId, team) -> 100
                    else -> 0
                }
            }
            else -> 100
        }
    }

    /**
     * Team voice is used only when teamMode is 1. In every other case channel 0 is returned, not
     * the public channel field.
     */
    fun provideSelfTeamAudioChannel(teamMode: Int): Int {
        return if (teamMode == 1) {
            provideTeamAudioChannel(_selfRecord.team)
        } else {
            0
        }
    }

    //某个用户是否在团队中
    fun isUserInTeam(userId: Int, @SingerDuelConfig.Team team: Int): Boolean {
        val teamSeats = when (team) {
            1 -> _redTeamSeats
            2 -> _blueTeamSeats
            else -> null
        }
        return if (teamSeats != null && teamSeats.isNotEmpty()) {
            var inTeam = false
            for (i in teamSeats.indices) {
                val seat = teamSeats[i]
                val tempUserId = seat.user?.userId
                // This check requires the user to be physically in the seat. The overload below
                // that takes no team matches any seat held by the user, even one marked as not in
                // the seat.
                if (tempUserId == userId && !seat.isUserNotInSeat) {
                    inTeam = true
                    break
                }
            }
            inTeam
        } else false
    }

    //某个用户是否在座位
    fun isUserInTeam(userId: Int): Boolean {
        val teamSeats = _allSeats
        return if (teamSeats.isNotEmpty()) {
            var inTeam = false
            for (i in teamSeats.indices) {
                val seat = teamSeats[i]
                val tempUserId = seat.user?.userId
                if (tempUserId == userId) {
                    inTeam = true
                    break
                }
            }
            inTeam
        } else false
    }

    //查询某个用户所在的座位
    fun queryUserSeat(userId: Int): SingerDuelSeatEntity? {
        val teamSeats = _allSeats
        return if (teamSeats.isNotEmpty()) {
            var seat: SingerDuelSeatEntity? = null
            for (i in teamSeats.indices) {
                val tempSeat = teamSeats[i]
                val tempUserId = tempSeat.user?.userId
                if (tempUserId == userId) {
                    seat = tempSeat
                    break
                }
            }
            seat
        } else null
    }

    /**
     * Each subscription object treats itself as unsubscribed once its subscriber is no longer in
     * the matching queue. Null arguments produce a subscription that is already detached.
     */
    private class PlayIdChangedSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGamePlayIdChangedSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGamePlayIdChangedSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGamePlayIdChangedSubscriber
        ): Boolean {
            return !observer._playIdChangedSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGamePlayIdChangedSubscriber
        ) {
            observer._playIdChangedSubscribers.remove(subscriber)
        }
    }

    private class SeatsIdleStatusSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGameSeatsIdleStatusSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameSeatsIdleStatusSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameSeatsIdleStatusSubscriber
        ): Boolean {
            return !observer._seatsIdleStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameSeatsIdleStatusSubscriber
        ) {
            observer._seatsIdleStatusSubscribers.remove(subscriber)
        }
    }

    private class SeatsSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGameTeamSeatsSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameTeamSeatsSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameTeamSeatsSubscriber
        ): Boolean {
            return !observer._seatsSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameTeamSeatsSubscriber
        ) {
            observer._seatsSubscribers.remove(subscriber)
        }
    }

    private class MemberRefreshedSubscription(
        o: SingerDuelGameModule?,
        s: SingerDuelGameMemberRefreshedSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameMemberRefreshedSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameMemberRefreshedSubscriber
        ): Boolean {
            return !observer._memberRefreshedSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameMemberRefreshedSubscriber
        ) {
            observer._memberRefreshedSubscribers.remove(subscriber)
        }
    }

    private class AutoStartGameSubscription(
        o: SingerDuelGameModule?, s: SingerDuelAutoStartGameSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelAutoStartGameSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelAutoStartGameSubscriber
        ): Boolean {
            return !observer._autoStartGameSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelAutoStartGameSubscriber
        ) {
            observer._autoStartGameSubscribers.remove(subscriber)
        }
    }

    private class GameProcessSubscription(
        o: SingerDuelGameModule?,
        s: SingerDuelGameProcessSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameProcessSubscriber>(o, s) {

        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessSubscriber
        ): Boolean {
            return !observer._processSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessSubscriber
        ) {
            observer._processSubscribers.remove(subscriber)
        }
    }

    private class GameProcessTimeCountdownSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGameProcessTimeCountdownSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameProcessTimeCountdownSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessTimeCountdownSubscriber
        ): Boolean {
            return !observer._processTimeCountdownSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessTimeCountdownSubscriber
        ) {
            observer._processTimeCountdownSubscribers.remove(subscriber)
        }
    }

    private class CardSettlementResultSubscription(
        o: SingerDuelGameModule?, s: SingerDuelCardSettlementResultSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelCardSettlementResultSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelCardSettlementResultSubscriber
        ): Boolean {
            return !observer._cardSettlementResultSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelCardSettlementResultSubscriber
        ) {
            observer._cardSettlementResultSubscribers.remove(subscriber)
        }
    }

    private class SelfHandCardsSubscription(
        o: SingerDuelGameModule?, s: SingerDuelSelfHandCardsSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSelfHandCardsSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfHandCardsSubscriber
        ): Boolean {
            return !observer._selfHandCardsSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfHandCardsSubscriber
        ) {
            observer._selfHandCardsSubscribers.remove(subscriber)
        }
    }

    private class OthersHandCardsSubscription(
        o: SingerDuelGameModule?, s: SingerDuelOthersHandCardsSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelOthersHandCardsSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelOthersHandCardsSubscriber
        ): Boolean {
            return !observer._othersHandCardsSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelOthersHandCardsSubscriber
        ) {
            observer._othersHandCardsSubscribers.remove(subscriber)
        }
    }

    private class SelfIdentityStatusSubscription(
        o: SingerDuelGameModule?, s: SingerDuelSelfIdentitySubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSelfIdentitySubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfIdentitySubscriber
        ): Boolean {
            return !observer._selfIdentitySubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfIdentitySubscriber
        ) {
            observer._selfIdentitySubscribers.remove(subscriber)
        }
    }

    private class SingingDetectSubscription(
        o: SingerDuelGameModule?, s: SingerDuelSingingDetectSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSingingDetectSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSingingDetectSubscriber
        ): Boolean {
            // Identity comparison is used so that only the currently installed subscriber counts
            // as active.
            return observer._singingDetectSubscriber !== subscriber
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSingingDetectSubscriber
        ) {
            // The field is cleared only when it still holds this subscriber, so that disposing a
            // replaced subscription leaves the newer subscriber in place.
            if (observer._singingDetectSubscriber === subscriber) {
                observer._singingDetectSubscriber = null
            }
        }
    }
}
