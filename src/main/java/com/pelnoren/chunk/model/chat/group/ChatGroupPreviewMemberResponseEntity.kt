/*
 * Parses a group preview response into the group's member limit and a list of simple member
 * entities. A missing or empty member array leaves members null, and assertSelfNonNull then
 * reports the response as empty.
 */
package com.pelnoren.chunk.model.chat.group

import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * (群聊)群预览 - 获取 群人员信息列表
 */
class ChatGroupPreviewMemberResponseEntity(json: JSONObject?) : IEntity {

    var maxMemberNumber: Int = 0
        private set
    var members: ArrayList<GroupMemberSimpleEntity>? = null
        private set

    init {
        initSelf(json)
    }

    @Suppress("CloneDoesntCallSuperClone")
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            maxMemberNumber = jsonObject.optInt("maxMemberNum", 0)

            val array = jsonObject.optJSONArray("members")
            // Cleared before parsing, so running initSelf again on JSON without members drops the
            // earlier list.
            members = null
            if (array != null && array.length() > 0) {
                val length = array.length()
                val mutableList = ArrayList<GroupMemberSimpleEntity>(length)
                for (index in 0 until length) {
                    // optJSONObject yields null for entries that are not objects, and that null
                    // goes to the member constructor unchanged.
                    mutableList.add(GroupMemberSimpleEntity(array.optJSONObject(index)))
                }
                members = mutableList
            }
        } else {
            members = null
            maxMemberNumber = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return members != null && !members!!.isEmpty()
    }
}
