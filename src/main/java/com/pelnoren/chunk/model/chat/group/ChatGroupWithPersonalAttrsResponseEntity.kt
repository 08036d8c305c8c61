/*
 * Parses the group chat response into a chat group, whose class is chosen by groupType, and into
 * the user's personal attributes, read from the same JSON object. Both fields are set only by
 * initSelf, which the constructor calls. assertSelfNonNull then tells callers whether both parts
 * are usable.
 */
package com.pelnoren.chunk.model.chat.group

import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class ChatGroupWithPersonalAttrsResponseEntity(jsonObject: JSONObject?) : IEntity {

    var chatGroup: AbsChatGroupEntity? = null
        private set
    var personalAttrs: ChatGroupPersonalAttrsEntity? = null
        private set

    init {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Personal attributes are parsed only after a valid group is found. For example, groupType 3,
     * a missing groupType (optInt gives 0) or a group that fails its own check leaves both fields
     * null. A valid group with invalid attributes keeps the group and sets personalAttrs to null.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            var tempChatGroup: AbsChatGroupEntity? = null
            // groupType: 1 = family group, 2 = VIP group
            when (jsonObject.optInt("groupType")) {
                1 -> {
                    tempChatGroup = FamilyChatGroupEntity(jsonObject)
                }
                2 -> {
                    tempChatGroup = VIPChatGroupEntity(jsonObject)
                }
            }
            if (tempChatGroup != null && tempChatGroup.assertSelfNonNull()) {
                chatGroup = tempChatGroup
                val tempChatGroupPersonalAttrs = ChatGroupPersonalAttrsEntity(jsonObject)
                if (tempChatGroupPersonalAttrs.assertSelfNonNull()) {
                    personalAttrs = tempChatGroupPersonalAttrs
                } else {
                    personalAttrs = null
                }
            } else {
                chatGroup = null
                personalAttrs = null
            }
        } else {
            chatGroup = null
            personalAttrs = null
        }
    }

    /**
     * Returns true only when both parts exist and each passes its own check.
     * ChatGroupServerProvider treats any false as a failed fetch.
     */
    override fun assertSelfNonNull(): Boolean {
        return chatGroup != null && chatGroup!!.assertSelfNonNull()
                && personalAttrs != null && personalAttrs!!.assertSelfNonNull()
    }

}
