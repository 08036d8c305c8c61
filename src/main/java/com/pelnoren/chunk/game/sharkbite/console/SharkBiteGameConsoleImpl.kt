/*
 * Implements the console as a thin forwarding layer over a VoiceChatRoomManager that it holds only
 * through a weak reference. Every call re-reads that reference and the manager's
 * sharkBiteGameModule, then forwards to the module method with the matching purpose, which
 * sometimes has a different name. sendSnatchCardSynMessage is the one exception and goes straight
 * to the manager. When either link is null, subscribe methods return EmptySubscription, Boolean
 * queries return false, nullable providers return null, and action methods do nothing. Callers
 * therefore get a quiet default rather than a null dereference once the manager is gone.
 */
package com.pelnoren.chunk.game.sharkbite.console

import com.pelnoren.chunk.app.tools.memory.EmptySubscription
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteAutoStartGameSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessCountdownSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameSharkToothSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfGameDataSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteOthersHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSelfHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSnatchCardSynSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteGameOverSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteOtherProcessSubscriber
import java.lang.ref.WeakReference

/**
 * The console never keeps the manager alive. Whoever creates it must keep the manager referenced
 * elsewhere, or every method falls back to its default.
 */
class SharkBiteGameConsoleImpl(debug: Boolean, manager: VoiceChatRoomManager):SharkBiteGameConsole {

    private val _debug = debug

    /**
     * Once the manager is garbage collected, get() returns null. From then on, every method below
     * takes its fallback path.
     */
    private val _managerRef = WeakReference<VoiceChatRoomManager>(manager)


    //region 【订阅成员变动】

    override fun subscribeMemberChanged(s: SharkBiteGameMemberChangedSubscriber?): Subscription {
        // The ?. chain hits two possible nulls, a missing manager or a null sharkBiteGameModule,
        // and both end in EmptySubscription through the elvis. s is passed along unchanged, even
        // when it is null.
        return _managerRef.get()?.sharkBiteGameModule?.subscribeMemberChanged(s)?:EmptySubscription()
    }

    //endregion

    //region 【订阅游戏流程】

    override fun subscribeGameProcess(subscriber: SharkBiteGameProcessSubscriber): Subscription {
        // Unlike the other subscribe methods, this one takes a non-null subscriber, though it
        // still falls back to EmptySubscription.
        return _managerRef.get()?.sharkBiteGameModule?.subscribeGameProcess(subscriber)?:EmptySubscription()
    }

    override fun subscribePlayIdChanged(s: SharkBiteGamePlayIdChangedSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribePlayIdChanged(s)?:EmptySubscription()
    }

    override fun subscribeAutoStartGame(s: SharkBiteAutoStartGameSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeAutoStartGame(s)?:EmptySubscription()
    }

    override fun subscribeOtherProcess(s: SharkBiteOtherProcessSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeOtherProcess(s)?:EmptySubscription()
    }

    override fun subscribeGameProcessTimeCountdown(s: SharkBiteGameProcessCountdownSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeGameProcessTimeCountdown(s)?:EmptySubscription()
    }

    //endregion

    //region 【订阅自己】

    override fun subscribeSelfIdentityStatus(s: SharkBiteSelfIdentitySubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeSelfIdentityStatus(s)?:EmptySubscription()
    }

    override fun subscribeSelfGameData(s: SharkBiteSelfGameDataSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeSelfGameData(s)?:EmptySubscription()
    }

    //endregion

    //region 【订阅其他】

    override fun subscribeSelfHandCards(s: SharkBiteSelfHandCardsSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeSelfHandCards(s)?:EmptySubscription()
    }

    override fun subscribeOthersHandCards(s: SharkBiteOthersHandCardsSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeOthersHandCards(s)?:EmptySubscription()
    }

    override fun subscribeSharkTooth(s: SharkBiteGameSharkToothSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeSharkTooth(s)?:EmptySubscription()
    }

    override fun subscribeSharkModelRender(s: SharkBiteGameModelRenderSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeSharkModelRender(s)?:EmptySubscription()
    }

    override fun subscribeSnatchCardSync(s: SharkBiteSnatchCardSynSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeSnatchCardSync(s)?:EmptySubscription()
    }

    override fun subscribeGameOver(s: SharkBiteGameOverSubscriber?): Subscription {
        return _managerRef.get()?.sharkBiteGameModule?.subscribeGameOver(s)?:EmptySubscription()
    }

    //endregion

    //region 【Process】

    override fun processSelfPrepareTimeoutChanged(prepareTimeout: Long) {
        // Forwards to the module method named processAutoStartGameSelfPrepareTimeoutChanged. If
        // the manager or module is gone, the timeout value is silently dropped.
        _managerRef.get()?.sharkBiteGameModule?.processAutoStartGameSelfPrepareTimeoutChanged(prepareTimeout)
    }

    override fun processHandCardClicked(card: SharkBiteCard) {
        _managerRef.get()?.sharkBiteGameModule?.processHandCardClicked(card)
    }

    //endregion

    //region 【工具类】

    override fun isSelfCardEmpty(): Boolean {
        // The fallback is false, so an unreachable module makes the player's own hand read as not
        // empty.
        return _managerRef.get()?.sharkBiteGameModule?.isSelfCardEmpty()?:false
    }

    override fun isHandCardPlayable(card: SharkBiteCard): Boolean {
        // False means either the module rejected the card or the module could not be reached, and
        // the caller cannot tell which.
        return _managerRef.get()?.sharkBiteGameModule?.isHandCardPlayable(card)?:false
    }

    override fun isHandCardPlayable(cards: Array<SharkBiteCard>): Boolean {
        // The array overload forwards to isHandCardsPlayable, the plural form. This is a different
        // module method from the one the single-card overload uses.
        return _managerRef.get()?.sharkBiteGameModule?.isHandCardsPlayable(cards)?:false
    }

    override fun processToothSelectedStateChanged(toothIndex: Int, isSelected: Boolean) {
        _managerRef.get()?.sharkBiteGameModule?.processToothSelectedStateChanged(toothIndex,isSelected)
    }

    override fun clearAllTeethSelectedState() {
        _managerRef.get()?.sharkBiteGameModule?.clearAllTeethSelectedState()
    }

    override fun changeToothFlashState(toothIndex: Int, flash: Boolean) {
        _managerRef.get()?.sharkBiteGameModule?.changeToothFlashState(toothIndex,flash)
    }

    override fun isToothAvailable(toothIndex: Int): Boolean {
        // If the module is unreachable, every tooth index is reported as unavailable.
        return _managerRef.get()?.sharkBiteGameModule?.isToothAvailable(toothIndex)?:false
    }

    override fun processModelMatrixOperated(mm: FloatArray) {
        _managerRef.get()?.sharkBiteGameModule?.processModelMatrixOperated(mm)
    }

    override fun processModelMatrixRotated(mm: FloatArray) {
        _managerRef.get()?.sharkBiteGameModule?.processModelMatrixRotated(mm)
    }

    override fun syncModelMatrixToServer() {
        // Forwards to processSyncModelMatrixToServer without passing a matrix.
        _managerRef.get()?.sharkBiteGameModule?.processSyncModelMatrixToServer()
    }

    //endregion

    //region 【Provide】

    override fun provideSeatByUserId(userId: Int): SharkBiteSeatEntity? {
        // The module method behind this is findSeatWithUserId. A null result covers two cases: no
        // seat holds this user, or the manager or module is gone.
        return _managerRef.get()?.sharkBiteGameModule?.findSeatWithUserId(userId)
    }

    override fun provideSeatBySeatIndex(seatIndex: Int): SharkBiteSeatEntity? {
        // Forwards to provideSeat. The same null result stands for both a missing seat at this
        // index and an unreachable module.
        return _managerRef.get()?.sharkBiteGameModule?.provideSeat(seatIndex)
    }

    override fun provideAllHasMemberSeats(): Array<SharkBiteSeatEntity>? {
        // Null here means the manager or module is unreachable, or the module itself returned
        // null. This is a different outcome from an empty array.
        return _managerRef.get()?.sharkBiteGameModule?.provideAllHasMemberSeats()
    }

    override fun isAutoStartGame(): Boolean {
        // An unreachable module makes auto-start read as off.
        return _managerRef.get()?.sharkBiteGameModule?.isAutoStartGame()?:false
    }

    override fun hasHandCard(cardType: String): Boolean {
        // An unreachable module makes every card type read as absent from the hand.
        return _managerRef.get()?.sharkBiteGameModule?.hasHandCard(cardType)?:false
    }

    override fun sendSnatchCardSynMessage(roomId: String, playId: String, timeMillis: Long, snatchCardId: Int, selectCardId: Int?) {
        // This is the only method that skips sharkBiteGameModule and calls the manager directly.
        // The message is therefore still handed on while the manager exists, even if its game
        // module is null.
        _managerRef.get()?.sendSharkBiteSnatchCardSynMessage(roomId,playId,timeMillis,snatchCardId,selectCardId)
    }

    override fun clearSelectedHandCards() {
        // Gives no result back, and does nothing when the manager or module is null.
        _managerRef.get()?.sharkBiteGameModule?.clearSelectedHandCards()
    }

    override fun provideLastCard(): SharkBiteCard? {
        // Returns null both when the module has no last card and when the manager or module cannot
        // be reached.
        return _managerRef.get()?.sharkBiteGameModule?.provideLastCard()
    }

    //endregion
}
