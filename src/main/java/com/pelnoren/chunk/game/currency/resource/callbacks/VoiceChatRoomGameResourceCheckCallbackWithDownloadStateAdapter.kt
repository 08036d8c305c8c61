/*
 * Implements every method of the download-state listener with an empty body, so a caller can
 * subclass this open class and override only the events it needs. Any event that is not
 * overridden, including progress, is silently dropped.
 */
package com.pelnoren.chunk.game.currency.resource.callbacks

import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager

open class VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter : VoiceChatRoomGameResourceCheckCallbackWithDownloadState {

    /**
     * There is no default action when resources are prepared, so a subclass that must continue
     * once resources are ready has to override this.
     */
    override fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager, isDownloadSucceed: Boolean, resourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
    }

    override fun onResourceCheckFailed(manager: VoiceChatRoomGameResourceManager, isDownloadFailed: Boolean, errno: Int, errMsg: String?) {
    }

    override fun onResourceMismatched(manager: VoiceChatRoomGameResourceManager, resourceConfig: VoiceChatRoomGameResourceConfigEntity, @VoiceChatRoomGameResourceManager.ResourceMismatchedState resourceMismatchedState: Int) {
    }

    override fun onResourceNeedHigherAppVersion(manager: VoiceChatRoomGameResourceManager) {
    }

    override fun onDownloadProgress(manager: VoiceChatRoomGameResourceManager, progress: Int, max: Int) {
    }
}
