/*
 * Carries two integer counters, userCallTimes and activeScore, in a group chat message and maps
 * them to and from the message's "content" JSON object. A message is made either from a Builder
 * that holds the two values or from received JSON. build() takes the JSON path whenever jsonObject
 * is non-null. getSubContentJson writes the same two keys that the JSON constructor reads back, so
 * a message survives a round trip unchanged.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

class FamilyChatCallMessage : AbsGroupChatMessage {
    var userCallTimes = 0
    var activeScore = 0

    private constructor(builder: Builder) : super(builder) {
        userCallTimes = builder.userCallTimes
        activeScore = builder.activeScore
    }

    /**
     * Both keys are required: getInt throws JSONException when either is missing or cannot be read
     * as an int, and a null json throws IllegalStateException instead.
     */
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val jsonObject = json.getJSONObject("content")
            userCallTimes = jsonObject.getInt("userCallTimes")
            activeScore = jsonObject.getInt("activeScore")
        } else {
            throw IllegalStateException("json is null")
        }
    }

    override fun getSubContentJson(): JSONObject {
            val json = JSONObject()
            json.put("userCallTimes", userCallTimes)
            json.put("activeScore", activeScore)
            return json
        }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return Builder(this)
    }

    class Builder : AbsGroupChatMessage.Builder<FamilyChatCallMessage, Builder> {
        internal val userCallTimes: Int
        internal val activeScore: Int

        constructor(message: FamilyChatCallMessage) : super(message) {
            userCallTimes = message.userCallTimes
            activeScore = message.activeScore
        }

        constructor(userCallTimes: Int, activeScore: Int) : super(14) {
            this.userCallTimes = userCallTimes
            this.activeScore = activeScore
        }

        /**
         * If jsonObject is still null when build() runs, the message is built from this builder
         * and gets 0 for both counts.
         */
        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            userCallTimes = 0
            activeScore = 0
        }

        override fun build(): FamilyChatCallMessage {
            return if (jsonObject != null) {
                FamilyChatCallMessage(minIMVersion, jsonObject)
            } else {
                FamilyChatCallMessage(this)
            }
        }

        override fun getSubBuilder(): Builder = this
    }
}
