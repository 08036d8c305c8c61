/*
 * Holds one pinned conversation: a one-to-one chat keyed by userId or a group keyed by groupId,
 * tagged by type along with its createTime. It can be built empty, from explicit values, or from
 * JSON with optional group and user sections, and assertSelfNonNull and hasValid then judge
 * whether it refers to anything.
 */
package com.pelnoren.chunk.model.chat.recent

import android.text.TextUtils
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class TopConversationEntity : IEntity {

    companion object {

        const val TOP_TYPE_CHAT = 0
        const val TOP_TYPE_GROUP = 1

    }

    private var type: Int = TOP_TYPE_CHAT

    var userId = 0
        private set

    var groupId: String? = null
        private set

    var createTime = 0L
        private set

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    constructor()

    constructor(userId: Int, groupId: String?, createTime: Long, type: Int) {
        this.userId = userId
        this.type = type
        this.groupId = groupId
        this.createTime = createTime
    }

    constructor(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            val groupObject = jsonObject.optJSONObject("group")
            if (groupObject != null) {
                this.groupId = groupObject.optString("groupId")
                this.type = TOP_TYPE_GROUP
                this.createTime = groupObject.optLong("createTime", 0)
            }
            // The user section is parsed after the group section, so when both are present the
            // entry becomes a chat with the user's createTime, while groupId keeps the group
            // value.
            val userObject = jsonObject.optJSONObject("user")
            if (userObject != null) {
                this.userId = userObject.optInt("userId", 0)
                this.type = TOP_TYPE_CHAT
                this.createTime = userObject.optLong("createTime", 0)
            }
        }
    }

    override fun initSelf(jsonObject: JSONObject?) {

    }

    override fun assertSelfNonNull(): Boolean {
        // This check is looser than hasValid: it ignores type and accepts an empty groupId, which
        // optString yields when the group section lacks that key.
        return userId != 0 || groupId != null
    }

    fun getType() = type

    fun hasValid(): Boolean {
        if (this.type != TOP_TYPE_CHAT && this.type != TOP_TYPE_GROUP) return false
        return IMConstant.hasValidUserId(this.userId) || !TextUtils.isEmpty(this.groupId)
    }

}
