/*
 * Reads a family room message from incoming JSON only. The nested Builder passes its version and
 * JSON to the private constructor, which copies text, groupId and familyId out of the "content"
 * object. When serialized the message adds no sub-content, and asking it for a clone builder
 * yields none.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.im.message.AbstractMessage

import org.json.JSONObject

/**
 *  @Description 家族踢人
 */
class FamilyKickOutMessage : AbsRoomMessage {

    companion object {
        const val ACTION = "FAMILY_REMOVE_MEMBER" // 家族踢人action
    }

    var text:String? = null
    var groupId:String? = null
    var familyId:Int = 0

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            // getJSONObject throws JSONException when "content" is missing, while optString and
            // optInt fall back to an empty string and 0.
            val content = json.getJSONObject("content")
            text = content.optString("text")
            groupId = content.optString("groupId")
            familyId = content.optInt("familyId")
        }
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    @GroupConfig.GroupType
    fun getGroupType(): Int {
        return 1
    }

    class Builder(minVersion: Int, json: JSONObject?) : AbsRoomMessage.Builder<FamilyKickOutMessage, Builder>(minVersion, json){
        override fun build(): FamilyKickOutMessage {
            return FamilyKickOutMessage(minIMVersion, jsonObject)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    fun cloneToBuilder(): AbstractMessage.Builder<*, *>? {
        return null
    }
}
