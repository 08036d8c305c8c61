/*
 * Carries an optional FamilyEntity under content.family in a group chat message. It can only be
 * created from received JSON, because the Builder's only constructor takes JSON and build() always
 * calls the JSON constructor. getSubContentJson writes the family back under the same key, and
 * cloneToBuilder returns null.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.family.FamilyEntity

import org.json.JSONObject

class FamilyChatGradeChangeMessage : AbsGroupChatMessage {
    companion object {
        private const val KEY_FAMILY = "family"
    }

    var family: FamilyEntity? = null

    /**
     * Unlike the other messages in this package, nothing here throws: a null json, a missing
     * content object or a missing family object each leave family null, and the content JSON is
     * then an empty object.
     */
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val content = json.optJSONObject("content")
            if (content != null) {
                val familyJson = content.optJSONObject(KEY_FAMILY)
                if (familyJson != null) {
                    family = FamilyEntity(familyJson)
                }
            }
        }
    }

    override fun getSubContentJson(): JSONObject {
            val json = JSONObject()
            if (family != null) {
                json.put(KEY_FAMILY, family!!.toJsonObject())
            }
            return json
        }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return null
    }

    class Builder : AbsGroupChatMessage.Builder<FamilyChatGradeChangeMessage, Builder> {
        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json)

        override fun build(): FamilyChatGradeChangeMessage {
            return FamilyChatGradeChangeMessage(minIMVersion, jsonObject)
        }

        override fun getSubBuilder(): Builder = this
    }
}
