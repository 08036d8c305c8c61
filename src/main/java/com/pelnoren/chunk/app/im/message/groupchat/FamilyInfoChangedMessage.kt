/*
 * Room message reporting that family information changed. It reads content.family into a
 * FamilyEntity when present. ACTION names the message. Builder passes its raw JSON to the private
 * constructor. getSubContentJson returns null.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.model.family.FamilyEntity
import org.json.JSONObject

class FamilyInfoChangedMessage private constructor(minIMVersion: Int, json: JSONObject?) : AbsRoomMessage(minIMVersion, json) {

    var family: FamilyEntity? = null

    init {
        // Lenient parse: a null json, or a missing content or family object, leaves family null
        // and throws nothing.
        json?.let { root->
            root.optJSONObject("content")?.let { content ->
                content.optJSONObject("family")?.let {
                    family = FamilyEntity(it)
                }
            }
        }
    }

    companion object {
        const val ACTION = "FAMILY_INFO_CHANGED"
    }
    class Builder(minVersion: Int, json: JSONObject?) : AbsRoomMessage.Builder<FamilyInfoChangedMessage, Builder>(minVersion, json) {
        override fun getSubBuilder(): Builder = this

        override fun build(): FamilyInfoChangedMessage {
            return FamilyInfoChangedMessage(minIMVersion, jsonObject)
        }

    }

    /**
     * Returns null, so this message supplies no sub-content of its own.
     */
    override fun getSubContentJson(): JSONObject? {
        return null
    }

}
