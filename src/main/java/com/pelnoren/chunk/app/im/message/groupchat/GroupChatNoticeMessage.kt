/*
 * Represents a group notice: its text, the user who last edited it and the edit time. A notice is
 * built from JSON, from a copy of another notice, or from a full constructor. That constructor
 * also fills the base message's group, sender and family fields and marks the notice as preview
 * and tip. build() chooses JSON parsing whenever JSON is present, and getSubContentJson writes the
 * three notice fields back.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import android.text.TextUtils

import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

import org.json.JSONObject

class GroupChatNoticeMessage : AbsGroupChatMessage {
    var content: String? = null
        private set
    var editorUser: BaseUserEntity? = null
        private set
    var editTime: Long = 0
        private set

    internal constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val jo = json.optJSONObject("content")
            // A missing "content" leaves all three fields at null or 0, and a present one without
            // "editTime" gives 0.
            if (null != jo) {
                content = jo.optString("content")
                editTime = jo.optLong("editTime")
                val editorUserJo = jo.optJSONObject("editorUser")
                editorUser = if (null != editorUserJo) {
                    BaseUserEntity(editorUserJo)
                } else {
                    null
                }
            }
        }
    }

    constructor(builder: Builder) : super(builder) {
        content = builder.content
        editTime = builder.editTime
        editorUser = builder.editorUser
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        val jo = JSONObject()
        jo.put("content", content)
        jo.put("editTime", editTime)
        // A null editor removes the "editorUser" key under org.json's put rules, so a notice with
        // no editor serializes without that key.
        jo.put("editorUser", editorUser?.toJsonObject())
        return jo
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatNoticeMessage, Builder> {
        var content: String? = null
            private set
        var editorUser: BaseUserEntity? = null
            private set
        var editTime: Long = 0
            private set

        /**
         * Copies content, editorUser and editTime, so a cloned notice keeps who edited it and when.
         */
        internal constructor(message: GroupChatNoticeMessage) : super(message) {
            content = message.content
            editorUser = message.editorUser
            editTime = message.editTime
        }

        /**
         * Only the JSON matters here, because build() parses the notice fields from it and never
         * reads this builder's own fields.
         */
        internal constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            content = null
        }

        constructor(groupId:String, content:String, sendTime:Long, editor:BaseUserEntity, pendant:String,
        role:String ,title:String, @GroupConfig.GroupType groupType:Int, familyId:Int) : super(25) {
            // The editor doubles as sender and sendTime doubles as editTime, so a notice created
            // here reports its sender as its editor at the moment it was sent.
            this.groupId = groupId
            this.content = content
            this.sendTime = sendTime
            this.sender = editor
            this.pendant = pendant
            this.isPreview = true
            this.isTips = true
            // A role entity is attached only for a non-empty role; with role "" userFamilyInfo
            // stays unset and title is ignored.
            if (!TextUtils.isEmpty(role)) {
                userFamilyInfo = GroupRoleEntity(role, title)
            }
            chatGroupType = groupType
            this.familyId = familyId
            editorUser = editor
            editTime = sendTime
        }

        override fun build(): GroupChatNoticeMessage {
            return if (null != jsonObject) {
                GroupChatNoticeMessage(minIMVersion, jsonObject)
            } else GroupChatNoticeMessage(this)
        }

        override fun getSubBuilder(): Builder? {
            return this
        }
    }
}
