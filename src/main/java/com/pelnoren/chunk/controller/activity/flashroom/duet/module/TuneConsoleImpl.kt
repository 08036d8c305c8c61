/*
 * Implements FlashDuetRoomAudioConsole.TuneConsole by forwarding. save goes to the
 * FlashDuetAudioModule's saveTuneParams, and every other read or write goes to the object returned
 * by the TuneParametersModule's tune(). Both modules are held weakly. When a module has been
 * collected or tune() returns null, setters do nothing and getters fall back to 0, false or null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule
import com.pelnoren.chunk.model.room.audio.RoomEffectType
import com.pelnoren.chunk.model.room.audio.RoomReverberationType

import java.lang.ref.WeakReference

internal class TuneConsoleImpl(audioModule: FlashDuetAudioModule, tuneModule: TuneParametersModule) : FlashDuetRoomAudioConsole.TuneConsole {

    /**
     * Weak references keep the console from holding the modules alive; every call re-reads them so
     * a collected module degrades to a no-op.
     */
    private val _audioModuleRef = WeakReference(audioModule)
    private val _tuneModuleRef = WeakReference(tuneModule)

    override fun save() {
        _audioModuleRef.get()?.saveTuneParams()
    }

    override fun isVipEffectUsable(): Boolean {
        // Reports false, meaning not usable, whenever the tune object is unavailable.
        return _tuneModuleRef.get()?.tune()?.isVipEffectUsable ?: false
    }

    override fun providePersonVolume(): Int {
        // The tune value is converted with toInt(), so a fractional reading such as 72.9 becomes
        // 72, and 0 is returned when unavailable.
        return _tuneModuleRef.get()?.tune()?.providePersonVolume()?.toInt() ?: 0;
    }

    override fun providePersonDefaultVolume(): Int {
        return _tuneModuleRef.get()?.tune()?.providePersonDefaultVolume() ?: 0
    }

    override fun providePersonMaxVolume(): Int {
        return _tuneModuleRef.get()?.tune()?.providePersonMaxVolume() ?: 0
    }

    override fun changePersonVolume(volume: Int) {
        // The Int from the caller is widened to Float for the tune object, so 80 is sent as 80.0.
        _tuneModuleRef.get()?.tune()?.changePersonVolume(volume.toFloat())
    }

    override fun changeReverberation(reverberation: RoomReverberationType) {
        _tuneModuleRef.get()?.tune()?.changeReverberation(reverberation)
    }

    /**
     * Returns null both when nothing is selected and when the tune object is unavailable.
     */
    override fun provideReverberation(): RoomReverberationType? {
        return _tuneModuleRef.get()?.tune()?.provideReverberation()
    }

    override fun provideReverberationStrength(): Int {
        return _tuneModuleRef.get()?.tune()?.provideReverberationStrength() ?: 0
    }

    override fun changeReverberationStrength(reverberation: RoomReverberationType, strength: Int) {
        _tuneModuleRef.get()?.tune()?.changeReverberationStrength(reverberation, strength)
    }

    override fun changeEffect(effect: RoomEffectType) {
        _tuneModuleRef.get()?.tune()?.changeEffect(effect)
    }

    override fun provideEffect(): RoomEffectType? {
        return _tuneModuleRef.get()?.tune()?.provideEffect()
    }

    override fun provideEffectStrength(): Int {
        return _tuneModuleRef.get()?.tune()?.provideEffectStrength() ?: 0
    }

    override fun changeEffectStrength(effect: RoomEffectType, strength: Int) {
        _tuneModuleRef.get()?.tune()?.changeEffectStrength(effect, strength)
    }
}
