/*
 * Maps the duet room's audio input and output queries onto two weakly held modules. Headset,
 * loopback, microphone mute and the pre-open loopback timestamp go to the TuneParametersModule,
 * and only the microphone-status subscription goes to the FlashDuetAudioModule. When a module or
 * its sub-controller is gone, queries fall back to false or 0 and subscriptions to null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController

import java.lang.ref.WeakReference

internal class IOConsoleImpl(
    audioModule: FlashDuetAudioModule,
    tuneModule: TuneParametersModule
) : FlashDuetRoomAudioConsole.IOConsole {

    private val audioModuleRef = WeakReference(audioModule)
    private val tuneModuleRef = WeakReference(tuneModule)

    override fun isLoopbackEnabled(): Boolean {
        return tuneModuleRef.get()?.headset()?.isLoopbackOn() ?: false
    }

    /**
     * Microphone state is the inverse of the tune controller's mute flag. With no tune controller
     * the flag defaults to true, so this reports false, meaning the microphone is off.
     */
    override fun isMicrophoneEnabled(): Boolean {
        return !(tuneModuleRef.get()?.tune()?.isMuteVoice() ?: true)
    }

    /**
     * Enabling the microphone clears the tune controller's mute flag, and disabling it sets the
     * flag.
     */
    override fun toggleMicrophone(enabled: Boolean, isUserOperate: Boolean) {
        tuneModuleRef.get()?.tune()?.setMuteVoice(!enabled)
    }

    override fun isWiredHeadsetUsing(): Boolean {
        return tuneModuleRef.get()?.headset()?.isWiredHeadsetUsing() ?: false
    }

    override fun toggleLoopback(enabled: Boolean, isUserOperate: Boolean) {
        tuneModuleRef.get()?.headset()?.toggleLoopback(enabled, isUserOperate)
    }

    /**
     * The subscriber is cast to TuneController.Headset.HeadsetStatusSubscriber, so the object
     * passed in must also implement that type or the cast throws ClassCastException. A null
     * subscriber passes the cast as null.
     */
    override fun subscribeHeadsetStatus(subscriber: FlashDuetRoomAudioConsole.IOConsole.HeadsetStatusSubscriber?): Subscription? {
        return tuneModuleRef.get()?.headset()
            ?.subscribeHeadsetStatus(subscriber as TuneController.Headset.HeadsetStatusSubscriber?, true)
    }

    /**
     * The same cast rule applies here, against TuneController.Headset.LoopbackStatusSubscriber.
     */
    override fun subscribeLoopbackStatus(subscriber: FlashDuetRoomAudioConsole.IOConsole.LoopbackStatusSubscriber?): Subscription? {
        return tuneModuleRef.get()?.headset()
            ?.subscribeLoopbackStatus(subscriber as TuneController.Headset.LoopbackStatusSubscriber?, true)
    }

    /**
     * This is the only call that goes to the audio module, so it can still return a subscription
     * after the tune module has been collected.
     */
    override fun subscribeMicrophoneStatus(subscriber: FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber?): Subscription? {
        return audioModuleRef.get()?.subscribeMicrophoneStatus(subscriber)
    }

    /**
     * A missing tune module yields 0, which looks the same as a stored timestamp of 0.
     */
    override fun providePreOpenLoopbackTimestampMillis(): Long {
        return tuneModuleRef.get()?.providePreOpenLoopbackTimestampMillis() ?: 0
    }

    override fun updatePreOpenLoopbackTimeMillis(timestampMillis: Long) {
        tuneModuleRef.get()?.updatePreOpenLoopbackTimeMillis(timestampMillis)
    }

    override fun isAnyHeadsetConnected(): Boolean {
        return tuneModuleRef.get()?.headset()?.isAnyHeadsetConnected() ?: false
    }

    override fun isBluetoothHeadsetConnected(): Boolean {
        return tuneModuleRef.get()?.headset()?.isBluetoothHeadsetConnected() ?: false
    }

    override fun isBluetoothHeadsetUsing(): Boolean {
        return tuneModuleRef.get()?.headset()?.isBluetoothHeadsetUsing() ?: false
    }

    override fun isSurelyWiredHeadsetUsing(): Boolean {
        return tuneModuleRef.get()?.headset()?.isSurelyWiredHeadsetUsing() ?: false
    }

    override fun isWiredHeadsetConnected(): Boolean {
        return tuneModuleRef.get()?.headset()?.isWiredHeadsetConnected() ?: false
    }
}
