/*
 * Gives static access to emote lookup, building a new EmoteDaoManager on each call.
 */
package com.pelnoren.chunk.app.database.emote

import android.content.Context

import com.pelnoren.chunk.app.cosplay.info.EmoteInfo

object EmoteHelper {
    @JvmStatic
    fun geEmoteUrlById(context: Context, id: Int): EmoteInfo? {
        return EmoteDaoManager(context).findItem(id)
    }
}
