/*
 * Adds download progress reporting to the resource-check listener, given as progress out of max.
 */
package com.pelnoren.chunk.game.currency.resource.callbacks

import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager

interface VoiceChatRoomGameResourceCheckCallbackWithDownloadState : VoiceChatRoomGameResourceCheckCallback {

    fun onDownloadProgress(manager: VoiceChatRoomGameResourceManager,
                           progress: Int,
                           max: Int)
}
