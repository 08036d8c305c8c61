package com.pelnoren.chunk.game.sharkbite.module

import android.content.Context
import android.content.res.Resources
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteAutoStartGameSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessCountdownSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfGameDataSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteOthersHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSelfHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSnatchCardSynSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteGameOverSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteOtherProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.track.SharkBiteEventTrackConsole
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference

class SharkBiteGameModule : AbsGameModel() {

    // Voice recognition is not used by this game.
    override fun checkRecognitionResult(voiceRecognitionLanguage: Int, content: String?) {}

    /**
     * Returning null adds no runnable for member chat messages.
     */
    override fun filterMemberChatMessage(mResources: Resources, isSenderInSeat: Boolean, message: MemberChatMessage): Runnable? = null

    /**
     * No identity in this game is treated as a voice-recognition identity, so this is always
     * false.
     */
    override fun isVoiceRecognitionIdentity(identity: Int): Boolean = false

    /**
     * Sends user-behaviour events for the tooth-extraction step to the "/api/user/event" endpoint.
     * Every event reads its state from the module at send time, not when the tracker was created.
     */
    private class EventTrackConsoleImpl(module: SharkBiteGameModule) : SharkBiteEventTrackConsole {
        private val _moduleRef = WeakReference(module)

        /**
         * Posts an "extractTooth" event for the current round. It does nothing without a Context,
         * a live module, or an active waiting-to-play-or-extract-tooth step.
         */
        override fun eventExtractToothBtnClicked(c: Context?) {
            c ?: return
            // The module is held weakly, so tracking never keeps a finished game module alive. If
            // it has already been collected, the click is not reported.
            _moduleRef.get()?.apply {
                // Each guard below returns silently when the game is not in the
                // waiting-to-play-or-extract-tooth step of settlement. An event outside that step
                // is dropped without a request or any error.
                val playingParam = _gameProcessRecord.processParams.playingParam ?: return
                val settlementProcParam = playingParam.settlementProcessObservable
                        ?.curProcessParams ?: return
                val extractTooth = settlementProcParam.waitingPlayOrExtractToothParam ?: return
                val builder = generateRequestBuilder(c)
                builder.param("event", "extractTooth")
                // A missing playId is sent as an empty string rather than dropping the event, so
                // every event that passes the guards still goes out.
                builder.param("playId", _gameProcessRecord.processParams.playId ?: "")
                // Remaining seconds of the current round
                builder.param("roundDuration", ((extractTooth.endTime - SharkBiteConfig.Time.provideCurrentTimeMillis()) / 1000L).toString())
                builder.buildOwn().enqueue()
            }
        }

        /**
         * Posts a "cancelExtractTooth" event with whether a tooth was selected and the seconds
         * left in the round. It uses the same guards as eventExtractToothBtnClicked.
         */
        override fun eventCancelExtractTooth(c: Context?) {
            c ?: return
            _moduleRef.get()?.apply {
                val playingParam = _gameProcessRecord.processParams.playingParam ?: return
                val settlementProcParam = playingParam.settlementProcessObservable
                        ?.curProcessParams ?: return
                val playOrExtractToothParam = settlementProcParam.waitingPlayOrExtractToothParam ?: return
                val builder = generateRequestBuilder(c)
                builder.param("event", "cancelExtractTooth")
                builder.param("playId", _gameProcessRecord.processParams.playId ?: "")
                // Only whether any tooth was selected is reported, as "1" or "0", never the count
                // itself, so 3 selected teeth and 1 selected tooth send the same value.
                builder.param("selectedTooth", if (this@apply.provideSelectedToothCount() > 0) "1" else "0")
                builder.param("roundDuration", ((playOrExtractToothParam.endTime - SharkBiteConfig.Time.provideCurrentTimeMillis()) / 1000L).toString())
                builder.buildOwn().enqueue()
            }
        }

        /**
         * Tracking requests show no loading indicator and no toast, so a failed report stays
         * invisible to the player. The callback ignores the result.
         */
        private fun generateRequestBuilder(c: Context): OwnRequest.OwnRequestBuilder
                = OwnRequest.OwnRequestBuilder(c, OwnRequest.SimpleCallback())
                .interfaceName("/api/user/event")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
    }

    /**
     * Each Subscription class below links one subscriber to one list of subscribers on the module.
     * isUnsubscribed counts a subscriber as unsubscribed once it is no longer in that list,
     * whoever removed it. unsubscribe removes it from that list alone.
     */
    private class PlayIdChangedSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteGamePlayIdChangedSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGamePlayIdChangedSubscriber>(observer, subscriber) {
        /**
         * Containment is the only state kept, so removing the subscriber directly from the list
         * has the same effect as calling unsubscribe.
         */
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGamePlayIdChangedSubscriber)
                : Boolean = !observer._playIdChangedSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGamePlayIdChangedSubscriber) {
            observer._playIdChangedSubscribers.remove(subscriber)
        }
    }

    private class MemberRefreshedSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteGameMemberChangedSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGameMemberChangedSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameMemberChangedSubscriber)
                : Boolean = !observer._memberRefreshedSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameMemberChangedSubscriber) {
            observer._memberRefreshedSubscribers.remove(subscriber)
        }
    }

    private class AutoStartGameSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteAutoStartGameSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteAutoStartGameSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteAutoStartGameSubscriber)
                : Boolean = !observer._autoStartGameSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteAutoStartGameSubscriber) {
            observer._autoStartGameSubscribers.remove(subscriber)
        }
    }

    private class GameProcessSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGameProcessSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessSubscriber)
                : Boolean = !observer._processSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessSubscriber) {
            observer._processSubscribers.remove(subscriber)
        }
    }

    private class GameProcessTimeCountdownSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessCountdownSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGameProcessCountdownSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessCountdownSubscriber)
                : Boolean = !observer._processTimeCountdownSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessCountdownSubscriber) {
            observer._processTimeCountdownSubscribers.remove(subscriber)
        }
    }

    private class OtherProcessSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteOtherProcessSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteOtherProcessSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteOtherProcessSubscriber)
                : Boolean = !observer._otherProcessSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteOtherProcessSubscriber) {
            observer._otherProcessSubscribers.remove(subscriber)
        }
    }

    private class SelfIdentityStatusSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteSelfIdentitySubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSelfIdentitySubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSelfIdentitySubscriber)
                : Boolean = !observer._selfIdentitySubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSelfIdentitySubscriber) {
            observer._selfIdentitySubscribers.remove(subscriber)
        }
    }

    private class SelfGameDataSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteSelfGameDataSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSelfGameDataSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSelfGameDataSubscriber)
                : Boolean = !observer._selfGamePlayerDataSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSelfGameDataSubscriber) {
            observer._selfGamePlayerDataSubscribers.remove(subscriber)
        }
    }

    private class SelfHandCardsSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteSelfHandCardsSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSelfHandCardsSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSelfHandCardsSubscriber)
                : Boolean = !observer._selfHandCardsSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSelfHandCardsSubscriber) {
            observer._selfHandCardsSubscribers.remove(subscriber)
        }
    }

    private class OthersHandCardsSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteOthersHandCardsSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteOthersHandCardsSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteOthersHandCardsSubscriber)
                : Boolean = !observer._othersHandCardsSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteOthersHandCardsSubscriber) {
            observer._othersHandCardsSubscribers.remove(subscriber)
        }
    }

    /**
     * The snatch-card sync subscription follows the same rule, scoped to
     * _snatchCardSynSubscribers.
     */
    private class SharkBiteSnatchCardSynSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteSnatchCardSynSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSnatchCardSynSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSnatchCardSynSubscriber)
                : Boolean = !observer._snatchCardSynSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSnatchCardSynSubscriber) {
            observer._snatchCardSynSubscribers.remove(subscriber)
        }
    }

    /**
     * The game-over subscription is tied to _gameOverSubscribers. Adding or removing from a
     * different list would leave isUnsubscribed reporting the wrong state.
     */
    private class SharkBiteGameOverSubscription(observer: SharkBiteGameModule, subscriber: SharkBiteGameOverSubscriber)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGameOverSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameOverSubscriber)
                : Boolean = !observer._gameOverSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameOverSubscriber) {
            observer._gameOverSubscribers.remove(subscriber)
        }
    }
}
