/*
 * Declares the facade that game UI code uses to reach the shark-bite game. Through it the UI
 * registers subscribers for member, process, self, card, tooth, model-render and game-over events,
 * and each registration returns a Subscription. It also forwards user actions such as hand-card
 * clicks, tooth selection and model matrix changes, and answers queries about seats, cards and
 * teeth. Only subscribeGameProcess requires a non-null subscriber, while every other subscribe
 * method accepts null.
 */
package com.pelnoren.chunk.game.sharkbite.console

import com.pelnoren.chunk.app.tools.memory.Subscription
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

/**
 * Methods are grouped into four kinds: event subscriptions, forwarding of player input, helper
 * queries and state changes, and providers of seat and card data.
 */
interface SharkBiteGameConsole {

    //region 【订阅成员变动】

    fun subscribeMemberChanged(s:SharkBiteGameMemberChangedSubscriber?): Subscription

    //endregion

    //region 【订阅游戏流程】

    fun subscribeGameProcess(subscriber:SharkBiteGameProcessSubscriber): Subscription

    fun subscribePlayIdChanged(s:SharkBiteGamePlayIdChangedSubscriber?): Subscription

    fun subscribeAutoStartGame(s:SharkBiteAutoStartGameSubscriber?): Subscription

    fun subscribeOtherProcess(s:SharkBiteOtherProcessSubscriber?): Subscription

    fun subscribeGameProcessTimeCountdown(s: SharkBiteGameProcessCountdownSubscriber?): Subscription

    //endregion

    //region 【订阅自己】

    fun subscribeSelfIdentityStatus(s:SharkBiteSelfIdentitySubscriber?): Subscription

    fun subscribeSelfGameData(s:SharkBiteSelfGameDataSubscriber?): Subscription

    //endregion

    //region 【订阅其他】

    fun subscribeSelfHandCards(s:SharkBiteSelfHandCardsSubscriber?): Subscription

    fun subscribeOthersHandCards(s:SharkBiteOthersHandCardsSubscriber?): Subscription

    fun subscribeSharkTooth(s:SharkBiteGameSharkToothSubscriber?): Subscription

    fun subscribeSharkModelRender(s:SharkBiteGameModelRenderSubscriber?): Subscription

    fun subscribeSnatchCardSync(s:SharkBiteSnatchCardSynSubscriber?): Subscription

    fun subscribeGameOver(s:SharkBiteGameOverSubscriber?): Subscription

    //endregion

    //region 【Process】

    fun processSelfPrepareTimeoutChanged(prepareTimeout: Long)

    /**
     * Returns nothing, so the caller gets no signal about whether the click was acted on.
     */
    fun processHandCardClicked(card: SharkBiteCard)

    //endregion

    //region 【工具类】

    fun isSelfCardEmpty(): Boolean

    /**
     * With one card, the answer says whether that card can be played. In SharkBiteGameConsoleImpl,
     * false also comes back when the game module cannot be reached, so false does not prove the
     * card is unplayable.
     */
    fun isHandCardPlayable(card: SharkBiteCard): Boolean

    /**
     * This overload checks a group of cards as a whole and has the same false fallback as the
     * single-card version.
     */
    fun isHandCardPlayable(cards: Array<SharkBiteCard>): Boolean

    /**
     * Identifies a tooth by an Int index, as changeToothFlashState and isToothAvailable also do.
     */
    fun processToothSelectedStateChanged(toothIndex: Int, isSelected: Boolean)

    fun clearAllTeethSelectedState()

    fun clearSelectedHandCards()

    fun changeToothFlashState(toothIndex: Int,flash: Boolean)

    fun isToothAvailable(toothIndex: Int): Boolean

    /**
     * Takes the matrix as a raw FloatArray. Its expected size and layout are set by the receiving
     * game module, not by this interface.
     */
    fun processModelMatrixOperated(mm :FloatArray)

    fun processModelMatrixRotated(mm :FloatArray)

    /**
     * Takes no matrix argument, so it works only from state the game module already holds.
     */
    fun syncModelMatrixToServer()

    //endregion

    //region 【Provide】

    fun provideSeatByUserId(userId: Int): SharkBiteSeatEntity?

    fun provideSeatBySeatIndex(seatIndex: Int): SharkBiteSeatEntity?

    fun provideAllHasMemberSeats(): Array<SharkBiteSeatEntity>?

    fun isAutoStartGame(): Boolean

    /**
     * Identifies the card by a String type, whereas the other card methods take SharkBiteCard
     * objects.
     */
    fun hasHandCard(cardType: String): Boolean

    /**
     * selectCardId is nullable, so a snatch can be sent without a selected card.
     */
    fun sendSnatchCardSynMessage(roomId: String, playId: String, timeMillis: Long, snatchCardId: Int, selectCardId: Int?)

    /**
     * Returns null when there is no last card, and also when the implementation cannot reach the
     * game module.
     */
    fun provideLastCard(): SharkBiteCard?

    //endregion
}
