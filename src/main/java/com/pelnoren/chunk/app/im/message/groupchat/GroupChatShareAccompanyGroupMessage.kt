/*
 * Holds a group chat message that shares a playlist-like group, with cover, name, counters and the
 * group owner's name and avatar. A message is made in one of two ways. The first copies the eight
 * fields from a Builder, which is filled from explicit arguments or from an existing message
 * through cloneToBuilder. The second parses them from the JSON's "content" object when the builder
 * carries JSON. getSubContentJson writes the same eight keys back, so the builder's field list,
 * the parser and the writer must stay in step when a field is added.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

class GroupChatShareAccompanyGroupMessage : AbsGroupChatMessage {
    var playlistId: String? = null
    var cover: String? = null
    var name: String? = null
    var beatNum: Int = 0
    var collectNum: Int = 0
    var groupType: String? = null
    var groupUserName: String? = null
    var groupUserAvatar: String? = null

    private constructor(builder: Builder) : super(builder) {
        playlistId = builder.playlistId
        cover = builder.cover
        name = builder.name
        beatNum = builder.beatNum
        collectNum = builder.collectNum
        groupType = builder.groupType
        groupUserName = builder.groupUserName
        groupUserAvatar = builder.groupUserAvatar
    }

    /**
     * Parsing is lenient. Null JSON or a missing "content" object leaves every field at its
     * default of null or 0. Within "content", optString gives "" for an absent key and optInt
     * gives 0. For example, {"content":{"beatNum":3}} yields beatNum 3, collectNum 0 and name "".
     */
    private constructor(version: Int, jsonObject: JSONObject?) : super(version, jsonObject) {
        if (jsonObject != null) {
            val context = jsonObject.optJSONObject("content")
            if (context != null) {
                playlistId = context.optString("playlistId")
                cover = context.optString("cover")
                name = context.optString("name")
                beatNum = context.optInt("beatNum")
                collectNum = context.optInt("collectNum")
                groupType = context.optString("groupType")
                groupUserName = context.optString("groupUserName")
                groupUserAvatar = context.optString("groupUserAvatar")
            }
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    /**
     * With org.json, putting a null value removes the key. A message whose name is null therefore
     * writes no "name" key and parses back with name "" instead of null.
     */
    override fun getSubContentJson(): JSONObject {
        val json = JSONObject()
        json.put("playlistId", playlistId)
        json.put("cover", cover)
        json.put("name", name)
        json.put("beatNum", beatNum)
        json.put("collectNum", collectNum)
        json.put("groupType", groupType)
        json.put("groupUserName", groupUserName)
        json.put("groupUserAvatar", groupUserAvatar)
        return json
    }

    /**
     * Fields are read-only once the builder is constructed, so each constructor must assign all
     * eight of them.
     */
    class Builder : AbsGroupChatMessage.Builder<GroupChatShareAccompanyGroupMessage, Builder> {
        override fun getSubBuilder(): Builder {
            return this
        }

        internal val playlistId: String?
        internal val cover: String?
        internal val name: String?
        internal val beatNum: Int
        internal val collectNum: Int
        internal val groupType: String?
        internal val groupUserName: String?
        internal val groupUserAvatar: String?

        constructor(message: GroupChatShareAccompanyGroupMessage) : super(message) {
            playlistId = message.playlistId
            cover = message.cover
            name = message.name
            beatNum = message.beatNum
            collectNum = message.collectNum
            groupType = message.groupType
            groupUserName = message.groupUserName
            groupUserAvatar = message.groupUserAvatar
        }

        /**
         * Arguments map one to one onto the fields in declaration order. The base builder gets the
         * fixed value 9, unlike the other message builders shown.
         */
        constructor(playlistId: String?, cover: String?, name: String?, beatNum: Int, collectNum: Int, groupType: String?, groupUserName: String?, groupUserAvatar: String?) : super(9) {
            this.playlistId = playlistId
            this.cover = cover
            this.name = name
            this.beatNum = beatNum
            this.collectNum = collectNum
            this.groupType = groupType
            this.groupUserName = groupUserName
            this.groupUserAvatar = groupUserAvatar
        }

        /**
         * All fields are placeholders. build takes the JSON path whenever jsonObject is non-null,
         * so these values reach a message only when the given JSON was null.
         */
        constructor(version: Int, jsonObject: JSONObject?, type: Int) : super(type, version, jsonObject) {
            playlistId = null
            cover = null
            name = null
            beatNum = 0
            collectNum = 0
            groupType = null
            groupUserName = null
            groupUserAvatar = null
        }

        /**
         * JSON, when present, wins over the builder's own fields, and minIMVersion is passed along
         * as the parse version.
         */
        override fun build(): GroupChatShareAccompanyGroupMessage {
            return if (jsonObject != null) {
                GroupChatShareAccompanyGroupMessage(minIMVersion, jsonObject)
            } else {
                GroupChatShareAccompanyGroupMessage(this)
            }
        }
    }
}
