/*
 * Presenter for the shark bite resource download screen. When the view receives its intent, it
 * takes the saved EnterRoomConfig and derives the SharkBite resource config from it, falling back
 * to an intent extra. It exposes both configs and a hint flag through the provide methods. View
 * start, stop and destroy are forwarded as card animation instructions.
 */
package com.pelnoren.chunk.game.sharkbite.activity.resource

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig

class SharkBiteResourceDownloadPresenter : SharkBiteResourceDownloadContract.IPresenter() {

    private var _enterRoomConfig: EnterRoomConfig? = null
    private var _resourceConfig: VoiceChatRoomGameResourceConfigEntity? = null
    private var _shouldProcessResourceCheckHint: Boolean = true

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // This consumes the one-shot cache, so if it runs again without a new save, the enter
        // config becomes null.
        _enterRoomConfig = SharkBiteResourceDownloadContract.getAndClearEnterRoomConfig()
        _resourceConfig = _enterRoomConfig?.provideVoiceChatRoomResourceConfig(providePlayMode())
        if (intent != null) {
            if (_resourceConfig == null) {
                // The intent extra is used only when the cache gave no config. A missing extra, or
                // one of another type, leaves the config null.
                _resourceConfig = intent.getParcelableExtra<Parcelable>("key_1") as? VoiceChatRoomGameResourceConfigEntity
            }
            // Defaults to true when the extra is absent. With a null intent, the field keeps its
            // current value.
            _shouldProcessResourceCheckHint = intent.getBooleanExtra("key_2", true)
        }
    }

    /**
     * Each lifecycle forward casts mView to this contract's IView, and the cast throws if the view
     * is null or of another type.
     */
    override fun onIViewStarted() {
        (mView as SharkBiteResourceDownloadContract.IView<*>).onStartCardAnimatorInstruction()
    }

    override fun onIViewStopped() {
        (mView as SharkBiteResourceDownloadContract.IView<*>).onStopCardAnimatorInstruction()
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        (mView as SharkBiteResourceDownloadContract.IView<*>).onDestroyCardAnimatorInstruction()
    }

    override fun providePlayMode(): VoiceChatRoomConfig.VoiceRoomPlayModeEnum {
        return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
    }

    override fun provideResourceConfig(): VoiceChatRoomGameResourceConfigEntity? {
        return _resourceConfig
    }

    override fun provideEnterRoomConfig(): EnterRoomConfig? {
        return _enterRoomConfig
    }

    override fun shouldProcessResourceCheckHint(): Boolean {
        return _shouldProcessResourceCheckHint
    }
}
