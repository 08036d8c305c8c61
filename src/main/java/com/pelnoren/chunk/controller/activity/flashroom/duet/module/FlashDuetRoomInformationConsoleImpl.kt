/*
 * Exposes room information through the console interface by delegating to a
 * FlashDuetInformationModule held only by weak reference. Each method reads the reference once,
 * calls the module if it is still alive, and otherwise returns a fallback. The fallback is null
 * for objects, 0 for the run-away count and the countdown, and None for identity and play mode. A
 * tacit-beats update is silently dropped when the module is gone. Callers cannot tell a fallback 0
 * or None from a real value the module returned.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomInformationConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomInformationSubscriber
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import java.lang.ref.WeakReference

/**
 * 闪唱房数据层的调用控制实现
 */
internal class FlashDuetRoomInformationConsoleImpl(module: FlashDuetInformationModule) :
    FlashDuetRoomInformationConsole {
    // region fields
    private val _moduleReference: WeakReference<FlashDuetInformationModule>
    // endregion

    // region implements FlashDuetRoomInformationConsole
    override fun subscribeInformation(subscriber: FlashDuetRoomInformationSubscriber?): Subscription? {
        // Reading get() into a local means the null check and the call act on the same object; a
        // second get() could return null in between.
        val module = _moduleReference.get()
        return if (module != null) module.subscribe(subscriber) else null
    }

    override fun provideRoomId(): String? {
        val module = _moduleReference.get()
        return if (module != null) module.provideRoomId() else null
    }

    override fun provideResidueRunAwayNum(): Int {
        val module = _moduleReference.get()
        // Example: after the module is collected, this returns 0, the same as a module that
        // reports no remaining run-aways.
        return if (module != null) module.provideResidueRunAwayNum() else 0
    }

    override fun provideBadAccompanyCountdownMs(): Long {
        val module = _moduleReference.get()
        return if (module != null) module.provideBadAccompanyCountdownMs() else 0L
    }

    override fun provideIdentity(): FlashDuetRoomConfig.Identity {
        val module = _moduleReference.get()
        // With the module gone the result falls back to Identity.None rather than null, so the
        // return type stays non-null.
        return module?.provideIdentity() ?: FlashDuetRoomConfig.Identity.None
    }

    override fun provideAnchor(): FlashDuetRoomUserEntity? {
        val module = _moduleReference.get()
        return if (module != null) module.provideAnchor() else null
    }

    override fun provideDeputy(): FlashDuetRoomUserEntity? {
        val module = _moduleReference.get()
        return if (module != null) module.provideDeputy() else null
    }

    override fun providePlayMode(): FlashDuetRoomConfig.PlayMode {
        val module = _moduleReference.get()
        return module?.providePlayMode() ?: FlashDuetRoomConfig.PlayMode.None
    }

    override fun provideTacitBeats(): ArrayList<FlashDuetAccompanyEntity>? {
        val module = _moduleReference.get()
        return if (module != null) module.provideTacitBeats() else null
    }

    override fun updateTacitBeats(list: ArrayList<FlashDuetAccompanyEntity>) {
        val module = _moduleReference.get()
        // With no live module the list is discarded, and the caller gets no signal.
        if (module != null) module.updateTacitBeats(list)
    } // endregion
    // region constructors
    init {
        // The console only ever observes the module, so the module's lifetime is decided by
        // whoever else holds it.
        _moduleReference = WeakReference<FlashDuetInformationModule>(module)
    } // endregion
}
