/*
 * Holds one memento certificate's id, background colour and link, read from JSON by initSelf,
 * which the secondary constructor calls. Any background that cannot be parsed falls back to white.
 */
package com.pelnoren.chunk.model.user.backpack

import android.graphics.Color

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * Description :纪念证书内容
 */
data class BackpackMementoInfo(
        var mementoId: Int = 0,
        var background: Int = Color.WHITE,
        var link: String? = null
) : IEntity {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            mementoId = it.optInt("mementoId")

            // optString returns an empty string when the key is absent, and the blank check turns
            // that into white. A value without '#' gets one added in front, so "FF8800" becomes
            // "#FF8800". Text that parseColor rejects is caught and also becomes white.
            val bg = it.optString("background")
            background = try {
                if (bg.isNullOrBlank()) {
                    Color.WHITE
                } else {
                    Color.parseColor(if (bg.contains("#")) bg else "#$bg")
                }
            } catch (e: Exception) {
                Color.WHITE
            }

            link = it.optString("link")
        }
    }

    /**
     * optInt returns 0 for a missing key, so a payload without mementoId fails this check.
     */
    override fun assertSelfNonNull(): Boolean = mementoId > 0
}
