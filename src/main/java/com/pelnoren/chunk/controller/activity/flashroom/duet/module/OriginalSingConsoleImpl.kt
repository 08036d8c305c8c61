/*
 * Exposes original-vocal controls for the duet room by delegating to a weakly held
 * TuneParametersModule and FlashDuetAudioModule, and keeps its own queue of status subscribers.
 * Mode changes go through setOriginalSingMode, which reads the resulting status back and pushes it
 * to every queued subscriber. The queue is filled by subscribeOriginalSingStatus and emptied
 * through the returned OriginalSingStatusSubscription. If a delegate has been collected, queries
 * that depend on it answer false or 0.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

internal class OriginalSingConsoleImpl(
    audioModule: FlashDuetAudioModule,
    tuneModule: TuneParametersModule
) : FlashDuetRoomAudioConsole.OriginalSingConsole {

    private val audioModuleRef = WeakReference(audioModule)
    private val tuneModuleRef = WeakReference(tuneModule)
    /**
     * The queue is created on first use. LinkedBlockingQueue accepts the same subscriber more than
     * once, and its iterator is weakly consistent, so a removal during notification does not
     * throw.
     */
    private val originalSingSubscribers by lazy { LinkedBlockingQueue<FlashDuetRoomAudioConsole.OriginalSingConsole.OriginalSingStatusSubscriber>() }

    override fun subscribeOriginalSingStatus(
        subscriber: FlashDuetRoomAudioConsole.OriginalSingConsole.OriginalSingStatusSubscriber?,
        notifyNow: Boolean
    ): Subscription? {
        // A null subscriber is not queued, but a subscription object wrapping null is still
        // returned.
        if (subscriber != null) {
            originalSingSubscribers.offer(subscriber)
            if (notifyNow) {
                // With notifyNow, only the new subscriber is told the current status, which is
                // read from the tune module at this moment.
                subscriber.onMicrophoneStatusChanged(getOriginalStatus())
            }
        }
        return OriginalSingStatusSubscription(this, subscriber)
    }

    override fun needShowSmartGuideHintDuringCurrentSing(): Boolean {
        return tuneModuleRef.get()?.needShowSmartGuideHintDuringCurrentSing() ?: false
    }

    override fun isAnySongSinging(): Boolean {
        return audioModuleRef.get()?.isAnySongSinging() ?: false
    }

    override fun isSingingSongHasOriginalSing(): Boolean {
        return audioModuleRef.get()?.isSingingSongHasOrigianlSing() ?: false
    }

    override fun hasOriginalSing(): Boolean {
        return tuneModuleRef.get()?.originalSing()?.hasOriginalSing() ?: false
    }

    override fun setOriginalSingMode(@TuneController.GuideStatus.GuideStatusDef mode: Int) {
        tuneModuleRef.get()?.originalSing()?.setOriginalSingMode(mode)
        // Subscribers receive the status read back after the change, not the requested mode. If
        // the tune module is gone, the mode is not applied and 0 is broadcast to everyone.
        val status = getOriginalStatus()
        originalSingSubscribers.forEach { it.onMicrophoneStatusChanged(status) }
    }

    @TuneController.GuideStatus.GuideStatusDef
    override fun getOriginalStatus(): Int {
        return tuneModuleRef.get()?.originalSing()?.getOriginalStatus() ?: 0
    }

    override fun findNextOriginalStatus(): Int {
        return tuneModuleRef.get()?.originalSing()?.findNextOriginalStatus()
            ?: 0
    }

    override fun provideOriginalSingVolume(): Int {
        // The module's volume is converted with toInt, so a fractional value is cut toward zero;
        // for example, 37.9 becomes 37.
        return tuneModuleRef.get()?.originalSing()?.provideOriginalSingVolume()?.toInt() ?: 0
    }

    override fun provideOriginalSingDefaultVolume(): Int {
        return tuneModuleRef.get()?.originalSing()?.provideOriginalSingDefaultVolume() ?: 0
    }

    override fun provideOriginalSingMaxVolume(): Int {
        return tuneModuleRef.get()?.originalSing()?.provideOriginalSingMaxVolume() ?: 0
    }

    override fun changeOriginalSingVolume(volume: Int) {
        tuneModuleRef.get()?.originalSing()?.changeOriginalSingVolume(volume.toFloat())
    }

    private class OriginalSingStatusSubscription(
        o: OriginalSingConsoleImpl,
        s: FlashDuetRoomAudioConsole.OriginalSingConsole.OriginalSingStatusSubscriber?
    ) : SubscriptionImpl<OriginalSingConsoleImpl, FlashDuetRoomAudioConsole.OriginalSingConsole.OriginalSingStatusSubscriber>(
        o,
        s
    ) {

        override fun isUnsubscribed(
            observer: OriginalSingConsoleImpl,
            subscriber: FlashDuetRoomAudioConsole.OriginalSingConsole.OriginalSingStatusSubscriber
        ): Boolean {
            // This reports unsubscribed only when no copy of the subscriber remains in the queue,
            // and remove takes out one copy per call. A subscriber added twice therefore needs two
            // unsubscribe calls.
            return observer.originalSingSubscribers.contains(subscriber).not()
        }

        override fun unsubscribe(
            observer: OriginalSingConsoleImpl,
            subscriber: FlashDuetRoomAudioConsole.OriginalSingConsole.OriginalSingStatusSubscriber
        ) {
            observer.originalSingSubscribers.remove(subscriber)
        }
    }
}
