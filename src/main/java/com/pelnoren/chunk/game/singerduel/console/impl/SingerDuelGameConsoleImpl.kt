/*
 * Exposes the singer duel game to callers by forwarding subscriptions, queries and actions to the
 * singer duel game module of a voice chat room manager. The console holds that manager only
 * weakly, and a few values (enter-room timestamp, punishment end time, seat mode) come from its
 * configuration manager instead. Every method looks the manager and module up again through the
 * weak reference, so it keeps working after the manager is collected or while the room has no
 * singer duel module. In that case subscriptions fall back to an empty subscription, boolean
 * queries to false, counts and timestamps to 0, object queries to null, and actions do nothing. No
 * other state is kept here, and any order of calls is left to the module.
 */
package com.pelnoren.chunk.game.singerduel.console.impl

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameEventTrackingConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelAutoStartGameSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelCardSettlementResultSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessTimeCountdownSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameSeatsIdleStatusSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameStyleSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameTeamSeatsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelOthersHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSingingDetectSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import java.lang.ref.WeakReference

/**
 * The debug flag only decides whether a subscription falling back to an empty subscription is
 * logged; it does not change any result.
 */
class SingerDuelGameConsoleImpl constructor(
    private val _debug: Boolean,
    manager: VoiceChatRoomManager
) : SingerDuelGameConsole {

    /**
     * Log tag used only by the debug messages in the subscribe methods.
     */
    private val _tag = "_singerDuelGameConsoleImpl"

    /**
     * A weak reference means this console never keeps the room manager alive, so get() can return
     * null at any time and every method has to handle that.
     */
    private val _managerRef = WeakReference(manager)

    /**
     * [SingerDuelGameConsole.subscribeStyle]
     */
    override fun subscribeStyle(subscriber: SingerDuelGameStyleSubscriber): Subscription {
        // Any null in this chain makes it fall through to the fallback below: a collected manager,
        // a manager without a singer duel module, or a module that returns no subscription.
        _managerRef.get()?.singerDuelGameModule?.subscribeStyle(subscriber)?.let {
            return it
        }
        // The message is logged only in debug builds of this console; in release the fallback
        // happens silently.
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        // The return type is non-null, so callers always get a Subscription they can cancel
        // without checking for null, even when nothing was registered.
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribePlayIdChanged]
     */
    override fun subscribePlayIdChanged(subscriber: SingerDuelGamePlayIdChangedSubscriber): Subscription {
        // Same forwarding and empty-subscription fallback as subscribeStyle, for play id changes.
        _managerRef.get()?.singerDuelGameModule?.subscribePlayIdChanged(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeSeatsIdleStatus]
     */
    override fun subscribeSeatsIdleStatus(subscriber: SingerDuelGameSeatsIdleStatusSubscriber): Subscription {
        // Forwarded to the module's seats idle status subscription, with the same fallback when
        // the module is missing.
        _managerRef.get()?.singerDuelGameModule?.subscribeSeatsIdleStatus(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeSeats]
     */
    override fun subscribeSeats(subscriber: SingerDuelGameTeamSeatsSubscriber): Subscription {
        // Registers for team seat updates; if the module is absent the subscriber is never called,
        // but the caller still gets an empty subscription.
        _managerRef.get()?.singerDuelGameModule?.subscribeSeats(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeMemberRefreshed]
     */
    override fun subscribeMemberRefreshed(subscriber: SingerDuelGameMemberRefreshedSubscriber): Subscription {
        // Same forwarding pattern for member refresh events.
        _managerRef.get()?.singerDuelGameModule?.subscribeMemberRefreshed(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeAutoStartGame]
     */
    override fun subscribeAutoStartGame(subscriber: SingerDuelAutoStartGameSubscriber): Subscription {
        // Same forwarding pattern for the auto-start game subscription.
        _managerRef.get()?.singerDuelGameModule?.subscribeAutoStartGame(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeGameProcess]
     */
    override fun subscribeGameProcess(subscriber: SingerDuelGameProcessSubscriber): Subscription {
        // Game process updates are delivered only while the module exists when this is called; a
        // module that appears later does not pick up this subscriber through this call.
        _managerRef.get()?.singerDuelGameModule?.subscribeGameProcess(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeGameProcessTimeCountdown]
     */
    override fun subscribeGameProcessTimeCountdown(subscriber: SingerDuelGameProcessTimeCountdownSubscriber): Subscription {
        // Same forwarding pattern for the game process countdown.
        _managerRef.get()?.singerDuelGameModule?.subscribeGameProcessTimeCountdown(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeCardSettlementResult]
     */
    override fun subscribeCardSettlementResult(subscriber: SingerDuelCardSettlementResultSubscriber): Subscription {
        // Same forwarding pattern for card settlement results.
        _managerRef.get()?.singerDuelGameModule?.subscribeCardSettlementResult(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeSingingDetect]
     */
    override fun subscribeSingingDetect(subscriber: SingerDuelSingingDetectSubscriber): Subscription {
        // Same forwarding pattern for singing detection events.
        _managerRef.get()?.singerDuelGameModule?.subscribeSingingDetect(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeSelfIdentity]
     */
    override fun subscribeSelfIdentity(subscriber: SingerDuelSelfIdentitySubscriber): Subscription {
        // The console's subscribeSelfIdentity maps to the module's subscribeSelfIdentityStatus;
        // the names differ but the fallback is the same.
        _managerRef.get()?.singerDuelGameModule?.subscribeSelfIdentityStatus(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeSelfHandCards]
     */
    override fun subscribeSelfHandCards(subscriber: SingerDuelSelfHandCardsSubscriber): Subscription {
        // Same forwarding pattern for the current user's hand cards.
        _managerRef.get()?.singerDuelGameModule?.subscribeSelfHandCards(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.subscribeOthersHandCards]
     */
    override fun subscribeOthersHandCards(subscriber: SingerDuelOthersHandCardsSubscriber): Subscription {
        // Same forwarding pattern for other players' hand cards.
        _managerRef.get()?.singerDuelGameModule?.subscribeOthersHandCards(subscriber)?.let {
            return it
        }
        if (_debug) {
            LogUtil.d(_tag, "should not control singer duel game console not in singer duel play mode.")
        }
        return Subscription.EmptySubscription()
    }

    /**
     * [SingerDuelGameConsole.is1v1Mode]
     */
    override fun is1v1Mode(): Boolean = _managerRef.get()?.singerDuelGameModule?.is1v1Mode() == true

    /**
     * [SingerDuelGameConsole.provideTips]
     */
    override fun provideTips(): Array<out MultiLanguageString>? = _managerRef.get()?.singerDuelGameModule?.provideTips()

    /**
     * [SingerDuelGameConsole.provideStyle]
     */
    override fun provideStyle(): SingerDuelStyleEntity? = _managerRef.get()?.singerDuelGameModule?.provideStyle()

    /**
     * [SingerDuelGameConsole.provideEscapedUsers]
     */
    override fun provideEscapedUsers(): List<VoiceChatRoomMemberEntity>? = _managerRef.get()?.singerDuelGameModule?.provideEscapedUsers()

    /**
     * [SingerDuelGameConsole.provideAllSeats]
     */
    override fun provideAllSeats(sortBySeatIndex: Boolean): ArrayList<SingerDuelSeatEntity>? = _managerRef.get()?.singerDuelGameModule?.provideAllSeats(sortBySeatIndex)

    /**
     * [SingerDuelGameConsole.provideSeat]
     */
    override fun provideSeat(seatIndex: Int): SingerDuelSeatEntity? = _managerRef.get()?.singerDuelGameModule?.provideSeat(seatIndex)

    /**
     * [SingerDuelGameConsole.provideTeamSeatsCount]
     */
    override fun provideTeamSeatsCount(@SingerDuelConfig.Team team: Int): Int = _managerRef.get()?.singerDuelGameModule?.provideTeamSeatsCount(team) ?: 0

    /**
     * [SingerDuelGameConsole.provideTeamSeats]
     */
    override fun provideTeamSeats(@SingerDuelConfig.Team team: Int): Array<SingerDuelSeatEntity>? = _managerRef.get()?.singerDuelGameModule?.provideTeamSeats(team)

    /**
     * [SingerDuelGameConsole.provideTeammateSeat]
     */
    override fun provideTeammateSeat(): SingerDuelSeatEntity? = _managerRef.get()?.singerDuelGameModule?.provideTeammateSeat()

    /**
     * [SingerDuelGameConsole.isAutoStartGame]
     */
    override fun isAutoStartGame(): Boolean = _managerRef.get()?.singerDuelGameModule?.isAutoStartGame() == true

    /**
     * [SingerDuelGameConsole.isUserInTeam]
     */
    override fun isUserInTeam(userId: Int): Boolean = _managerRef.get()?.singerDuelGameModule?.isUserInTeam(userId) == true

    /**
     * [SingerDuelGameConsole.provideEnterRoomTimestamp]
     */
    override fun provideEnterRoomTimestamp(): Long = _managerRef.get()?.configurationManager?.enterRoomTimestamp ?: 0

    /**
     * [SingerDuelGameConsole.queryUserSeat]
     */
    override fun queryUserSeat(userId: Int): SingerDuelSeatEntity? = _managerRef.get()?.singerDuelGameModule?.queryUserSeat(userId)

    /**
     * [SingerDuelGameConsole.isUserSinging]
     */
    override fun isUserSinging(userId: Int): Boolean = _managerRef.get()?.singerDuelGameModule?.isUserSinging(userId) == true

    /**
     * [SingerDuelGameConsole.isSelfInSeat]
     */
    override fun isSelfInSeat(): Boolean = _managerRef.get()?.singerDuelGameModule?.isSelfInSeat() == true

    /**
     * [SingerDuelGameConsole.providePunishmentEndTime]
     */
    override fun providePunishmentEndTime(): Long = _managerRef.get()?.configurationManager?.punishmentEndTime ?: 0

    /**
     * [SingerDuelGameConsole.provideCurrentGameProcess]
     */
    @SingerDuelConfig.GameProcess
    override fun provideCurrentGameProcess(): Int {
        // Returns 0 when the manager or module is missing. The suppression covers returning a
        // plain Int from a method annotated with the GameProcess constant set.
        @Suppress("WrongConstant")
        return _managerRef.get()?.singerDuelGameModule?.provideCurrentGameProcess() ?: 0
    }

    /**
     * [SingerDuelGameConsole.provideCurrentCardSettlementProcess]
     */
    @SingerDuelConfig.CardSettlementProcess
    override fun provideCurrentCardSettlementProcess(): Int {
        // The card settlement fallback is -1, unlike the game process fallback of 0, so callers
        // must not treat both fallbacks alike.
        @Suppress("WrongConstant")
        return _managerRef.get()?.singerDuelGameModule?.provideCurrentCardSettlementProcess() ?: -1
    }

    /**
     * [SingerDuelGameConsole.queryCardTargetSeatIndices]
     */
    override fun queryCardTargetSeatIndices(playingSeat: SingerDuelSeatEntity, selectedCard: SingerDuelCard): Array<SingerDuelSeatEntity>? =
        _managerRef.get()?.singerDuelGameModule?.queryCardTargetSeats(playingSeat, selectedCard)

    /**
     * [SingerDuelGameConsole.processSelfPrepareTimeoutChanged]
     */
    override fun processSelfPrepareTimeoutChanged(prepareTimeout: Long) {
        // The console's prepare-timeout call goes to the module's auto-start variant; with no
        // module the new timeout is dropped without any log.
        _managerRef.get()?.singerDuelGameModule?.processAutoStartGameSelfPrepareTimeoutChanged(prepareTimeout)
    }

    /**
     * [SingerDuelGameConsole.isHandCardPlayable]
     */
    override fun isHandCardPlayable(cards: Array<SingerDuelCard>): Boolean =
        _managerRef.get()?.singerDuelGameModule?.isHandCardsPlayable(cards) == true

    /**
     * [SingerDuelGameConsole.isHandCardPlayable]
     */
    override fun isHandCardPlayable(card: SingerDuelCard): Boolean =
        _managerRef.get()?.singerDuelGameModule?.isHandCardPlayable(card) == true


    /**
     * [SingerDuelGameConsole.processHandCardClicked]
     */
    override fun processHandCardClicked(card: SingerDuelCard) {
        // Hand card clicks are ignored silently when the module is absent; unlike the subscribe
        // methods, nothing is logged even in debug.
        _managerRef.get()?.singerDuelGameModule?.processHandCardClicked(card)
    }

    /**
     * [SingerDuelGameConsole.processCardTargetSeatClicked]
     */
    override fun processCardTargetSeatClicked(seatIndex: Int, callback: SingerDuelGameConsole.TargetSeatClickResultCallback?) {
        // The callback is handed to the module unchanged; if the manager or module is missing, the
        // call returns without ever invoking the callback, so callers must not rely on it always
        // firing.
        _managerRef.get()?.singerDuelGameModule?.processCardTargetSeatClicked(seatIndex, callback)
    }

    /**
     * [SingerDuelGameConsole.clearSelectedHandCards]
     */
    override fun clearSelectedHandCards() {
        // Does nothing when the module is absent, so no selection is cleared in that case.
        _managerRef.get()?.singerDuelGameModule?.clearSelectedHandCards()
    }

    /**
     * [SingerDuelGameConsole.processStartSing]
     */
    override fun processStartSing(gameProcessParams: SingerDuelGameProcessParams, singingParams: CardProcessParams.Singing) {
        // Both parameter objects are passed through unchanged; starting a song needs a live
        // module, and without one the request is dropped.
        _managerRef.get()?.singerDuelGameModule?.processStartSing(gameProcessParams, singingParams)
    }

    /**
     * [SingerDuelGameConsole.processStopSing]
     */
    override fun processStopSing(isUserClicked: Boolean, detect: Boolean) {
        // The two flags are forwarded as given; when the module is missing the stop request is
        // dropped like the start request.
        _managerRef.get()?.singerDuelGameModule?.processStopSing(isUserClicked, detect)
    }

    /**
     * [SingerDuelGameConsole.provideSeatMode]
     */
    override fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode? = _managerRef.get()?.configurationManager.run {
        // run is called on a possibly null configuration manager, so this is nullable inside the
        // block; the result is null when the manager has been collected.
        this?.gameSeatMode
    }

    /**
     * [SingerDuelGameConsole.eventTracking]
     */
    override fun eventTracking(): SingerDuelGameEventTrackingConsole {
        // The module is read once here and may be null; a new event tracking console is built on
        // every call around the module found at that moment, and how it handles a null module is
        // decided by that class.
        val singerDuelGameModule: SingerDuelGameModule? = _managerRef.get()?.singerDuelGameModule
        return SingerDuelGameEventTrackingConsoleImpl(singerDuelGameModule)
    }

}
