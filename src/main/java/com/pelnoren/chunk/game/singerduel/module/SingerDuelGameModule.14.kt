package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.console.impl.SingerDuelRtcAudioConsoleImp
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

class SingerDuelGameModule : AbsGameModel() {

    companion object {

        //region SoundPool

        private var _soundPoolConsole: SingerDuelRtcAudioConsoleImp? = null

        /**
         * Returns null before init and after release, so callers need a null check or safe call
         * rather than assuming the console exists.
         */
        fun soundPool(): SingerDuelRtcAudioConsoleImp? = _soundPoolConsole

        /**
         * The fixed JVM name keeps the generated method name stable for callers that look it up by
         * name, even though it is private in Kotlin.
         */
        @JvmName("initSoundPool")
        private fun initSoundPool(audioConsole: VoiceChatRoomConsole.AudioConsole) {
            // Calling this again without a release replaces the reference without releasing the
            // previous console, leaving that console to whoever still holds it.
            _soundPoolConsole = SingerDuelRtcAudioConsoleImp(audioConsole)
        }

        /**
         * Fixed JVM name for the same reason as initSoundPool.
         */
        @JvmName("releaseSoundPool")
        private fun releaseSoundPool() {
            // Release runs before the reference is cleared, so a concurrent soundPool() caller may
            // still get the console while it is being released. After this, soundPool() returns
            // null until the next init.
            _soundPoolConsole?.release()
            _soundPoolConsole = null
        }

        //endregion

    }

    /**
     * Only one singing-detect subscriber is kept at a time; assigning replaces the previous one
     * without notifying it. The custom setter only stores the value.
     */
    private var _singingDetectSubscriber: SingerDuelSingingDetectSubscriber? = null
        set(value) {
            field = value
        }

    /**
     * Each subscription class ties one subscriber to this module and reports or removes its
     * membership in the matching collection. isUnsubscribed is true once the subscriber is no
     * longer present, so a duplicate registration that was removed once counts as gone for every
     * handle.
     */
    private class StyleSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelGameStyleSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameStyleSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelGameStyleSubscriber): Boolean {
            // Membership is checked by contains, so equality of the subscriber type decides
            // whether two handles refer to the same registration.
            return !observer._styleSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelGameStyleSubscriber) {
            // Removes only the first matching entry when the collection is a list; a subscriber
            // added twice still stays registered after one unsubscribe.
            observer._styleSubscribers.remove(subscriber)
        }
    }
    private class PlayIdChangedSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelGamePlayIdChangedSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGamePlayIdChangedSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelGamePlayIdChangedSubscriber): Boolean {
            return !observer._playIdChangedSubscribers.contains(
                subscriber
            )
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelGamePlayIdChangedSubscriber) {
            observer._playIdChangedSubscribers.remove(subscriber)
        }
    }
    private class SeatsIdleStatusSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelGameSeatsIdleStatusSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameSeatsIdleStatusSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelGameSeatsIdleStatusSubscriber): Boolean {
            return !observer._seatsIdleStatusSubscribers.contains(
                subscriber
            )
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelGameSeatsIdleStatusSubscriber) {
            observer._seatsIdleStatusSubscribers.remove(subscriber)
        }
    }
    private class SeatsSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelGameTeamSeatsSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameTeamSeatsSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelGameTeamSeatsSubscriber): Boolean {
            return !observer._seatsSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelGameTeamSeatsSubscriber) {
            observer._seatsSubscribers.remove(subscriber)
        }
    }
    private class MemberRefreshedSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelGameMemberRefreshedSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameMemberRefreshedSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelGameMemberRefreshedSubscriber): Boolean {
            return !observer._memberRefreshedSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelGameMemberRefreshedSubscriber) {
            observer._memberRefreshedSubscribers.remove(subscriber)
        }
    }
    private class AutoStartGameSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelAutoStartGameSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelAutoStartGameSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelAutoStartGameSubscriber): Boolean {
            return !observer._autoStartGameSubscribers.contains(
                subscriber
            )
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelAutoStartGameSubscriber) {
            observer._autoStartGameSubscribers.remove(subscriber)
        }
    }
    private class GameProcessSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelGameProcessSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameProcessSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelGameProcessSubscriber): Boolean {
            return !observer._processSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelGameProcessSubscriber) {
            observer._processSubscribers.remove(subscriber)
        }
    }
    private class GameProcessTimeCountdownSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelGameProcessTimeCountdownSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameProcessTimeCountdownSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelGameProcessTimeCountdownSubscriber): Boolean {
            return !observer._processTimeCountdownSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelGameProcessTimeCountdownSubscriber) {
            observer._processTimeCountdownSubscribers.remove(subscriber)
        }
    }
    /**
     * Same add/remove pattern as the list-based subscriptions above, keyed on the card settlement
     * result collection.
     */
    private class CardSettlementResultSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelCardSettlementResultSubscriber) : SubscriptionImpl<SingerDuelGameModule,SingerDuelCardSettlementResultSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelCardSettlementResultSubscriber): Boolean {
            return !observer._cardSettlementResultSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelCardSettlementResultSubscriber) {
            observer._cardSettlementResultSubscribers.remove(subscriber)
        }
    }
    private class SingingDetectSubscription (sender: SingerDuelGameModule, subscriber: SingerDuelSingingDetectSubscriber): SubscriptionImpl<SingerDuelGameModule, SingerDuelSingingDetectSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelSingingDetectSubscriber): Boolean {
            // Unlike the other subscriptions, singing detect holds one subscriber, not a list, so
            // this counts as unsubscribed as soon as the field holds any other instance or null.
            // Registering a second subscriber therefore makes an earlier handle report itself as
            // unsubscribed.
            return observer._singingDetectSubscriber != subscriber
        }
        /**
         * Clears the field without checking which subscriber it holds, so unsubscribing a stale
         * handle after a newer subscriber was registered also drops the newer one. Check
         * isUnsubscribed first if that matters.
         */
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelSingingDetectSubscriber) {
            observer._singingDetectSubscriber = null
        }
    }
    /**
     * Same membership pattern, applied to the self-identity collection.
     */
    private class SelfIdentityStatusSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelSelfIdentitySubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSelfIdentitySubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelSelfIdentitySubscriber): Boolean {
            return !observer._selfIdentitySubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelSelfIdentitySubscriber) {
            observer._selfIdentitySubscribers.remove(subscriber)
        }
    }
    private class SelfHandCardsSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelSelfHandCardsSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSelfHandCardsSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelSelfHandCardsSubscriber): Boolean {
            return !observer._selfHandCardsSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelSelfHandCardsSubscriber) {
            observer._selfHandCardsSubscribers.remove(subscriber)
        }
    }
    private class OthersHandCardsSubscription(sender: SingerDuelGameModule, subscriber: SingerDuelOthersHandCardsSubscriber) : SubscriptionImpl<SingerDuelGameModule, SingerDuelOthersHandCardsSubscriber>(sender, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelGameModule, subscriber: SingerDuelOthersHandCardsSubscriber): Boolean {
            return !observer._othersHandCardsSubscribers.contains(subscriber)
        }
        override fun unsubscribe(observer: SingerDuelGameModule, subscriber: SingerDuelOthersHandCardsSubscriber) {
            observer._othersHandCardsSubscribers.remove(subscriber)
        }
    }
}
