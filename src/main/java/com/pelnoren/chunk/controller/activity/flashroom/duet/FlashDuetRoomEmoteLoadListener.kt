/*
 * Answers the emote loader's wheat check with true for every user id, without looking at it.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.model.emotes.EmoteLoader

internal class FlashDuetRoomEmoteLoadListener : EmoteLoader.IEmoteLoadListener {

    override fun onUserIsInWheat(userId: Int): Boolean {
        return true
    }

}
