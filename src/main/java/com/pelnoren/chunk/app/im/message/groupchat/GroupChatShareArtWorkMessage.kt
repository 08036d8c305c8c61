/*
 * Holds a group chat message that shares a piece of work as a URL, title, content text and in-app
 * link. Builder.build either copies the four builder strings or parses them from the JSON's
 * "content" object, and getSubContentJson writes them back under the same keys. The message fields
 * are mutable and marked @Volatile, so a write to one is seen by other threads reading that field.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

class GroupChatShareArtWorkMessage : AbsGroupChatMessage {
    @Volatile
    var shareUrl: String? = null

    @Volatile
    var shareTitle: String? = null

    @Volatile
    var shareContent: String? = null

    @Volatile
    var openAppLink: String? = null

    private constructor(builder: Builder) : super(builder) {
        shareUrl = builder.shareUrl
        shareTitle = builder.shareTitle
        shareContent = builder.shareContent
        openAppLink = builder.openAppLink
    }

    /**
     * Null JSON or no "content" object leaves all four fields null. A present "content" object
     * turns absent keys into "" through optString.
     */
    private constructor(version: Int, jsonObject: JSONObject?) : super(version, jsonObject) {
        if (jsonObject != null) {
            val context = jsonObject.optJSONObject("content")
            if (context != null) {
                shareUrl = context.optString("shareUrl")
                shareTitle = context.optString("shareTitle")
                shareContent = context.optString("shareContent")
                openAppLink = context.optString("openAppLink")
            }
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    /**
     * A null field writes no key at all, because org.json's put removes a key on a null value.
     */
    override fun getSubContentJson(): JSONObject {
        val json = JSONObject()
        json.put("shareUrl", shareUrl)
        json.put("shareTitle", shareTitle)
        json.put("shareContent", shareContent)
        json.put("openAppLink", openAppLink)
        return json
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatShareArtWorkMessage, Builder> {
        override fun getSubBuilder(): Builder {
            return this
        }

        /**
         * These are mutable with null defaults, unlike the read-only fields of the other builders,
         * so the JSON constructor below needs no assignments.
         */
        internal var shareUrl: String? = null
        internal var shareTitle: String? = null
        internal var shareContent: String? = null
        internal var openAppLink: String? = null

        constructor(message: GroupChatShareArtWorkMessage) : super(message) {
            shareUrl = message.shareUrl
            shareTitle = message.shareTitle
            shareContent = message.shareContent
            openAppLink = message.openAppLink
        }

        /**
         * The parameters are non-null Strings, so this path never yields null fields. The base
         * builder gets the fixed value 28.
         */
        constructor(shareUrl: String, shareTitle: String, shareContent: String, openAppLink: String) : super(28) {
            this.shareUrl = shareUrl
            this.shareTitle = shareTitle
            this.shareContent = shareContent
            this.openAppLink = openAppLink
        }

        /**
         * All four fields stay null. build parses the JSON instead whenever the base builder holds
         * a non-null jsonObject.
         */
        constructor(version: Int, jsonObject: JSONObject?, type: Int) : super(type, version, jsonObject)

        override fun build(): GroupChatShareArtWorkMessage {
            return if (jsonObject != null) {
                GroupChatShareArtWorkMessage(minIMVersion, jsonObject)
            } else {
                GroupChatShareArtWorkMessage(this)
            }
        }
    }
}
