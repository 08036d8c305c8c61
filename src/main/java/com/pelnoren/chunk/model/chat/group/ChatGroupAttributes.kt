/*
 * Pairs a group's shared attributes with the current user's personal attributes in that group and
 * a login time. toJson stores them under gAttrs, pAttrs and loginTime. parseFromJson reads that
 * same layout back through parseFromDatabase, which picks the concrete group class from groupType.
 * update merges another instance in place and reports whether anything changed.
 */
package com.pelnoren.chunk.model.chat.group

import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity
import org.json.JSONException
import org.json.JSONObject

/**
 * 群属性, 可转为JSONObject后缓存
 */
class ChatGroupAttributes(lTime: Long,
                          val chatGroup: AbsChatGroupEntity,
                          val personalAttrs:ChatGroupPersonalAttrsEntity) {
    var loginTime = lTime
        private set

    fun toJson(): JSONObject {
        val json = JSONObject()
        try{
            json.put("gAttrs", chatGroup.toJsonObject())
            json.put("pAttrs", personalAttrs.toJsonObject())
            json.put("loginTime", loginTime)
        }catch (e: JSONException) { }
        return json
    }

    /**
     * 返回数据本身是否有更新;
     */
    fun update(another: ChatGroupAttributes?, selfUserId: Int): Boolean {
        var result = false
        if(another != null) {
            if(loginTime != another.loginTime) {
                loginTime = another.loginTime
                result = true
            }

            // Kotlin's infix or on Boolean does not short-circuit, so the group and personal
            // updates still run after an earlier change has been found.
            result = result or chatGroup.update(another.chatGroup, selfUserId)

            result = result or personalAttrs.update(another.personalAttrs)
        }
        return result
    }

    override fun toString(): String {
        return "[groupAttrs for [${chatGroup.name}]]"
    }

    companion object {

        //region View: parse from json
        /**
         * 通过保存的群属性和个人属性解析出群属性
         */
        @JvmStatic
        fun parseFromDatabase(loginTime: Long, gAttrsJson: JSONObject?, pAttrsJson: JSONObject?): ChatGroupAttributes? {
            var group: ChatGroupAttributes? = null
            if(gAttrsJson != null && pAttrsJson != null) {
                // groupType 1 builds a family group and 2 builds a VIP group. Any other value
                // yields null, and then the whole parse returns null.
                val chatGroup = when(gAttrsJson.optInt("groupType")) {
                    1 -> {
                        FamilyChatGroupEntity(gAttrsJson)
                    }
                    2 -> {
                        VIPChatGroupEntity(gAttrsJson)
                    }
                    else -> {null}
                }
                val personalAttrs = ChatGroupPersonalAttrsEntity(pAttrsJson)
                // Both parts must pass their own checks; otherwise null is returned rather than a
                // partly valid object.
                if(chatGroup != null &&
                        chatGroup.assertSelfNonNull() &&
                        personalAttrs.assertSelfNonNull()) {
                    group = ChatGroupAttributes(loginTime, chatGroup, personalAttrs)
                }
            }
            return group
        }
        /**
         * 从toJson生成的JSON解析出群属性
         */
        @JvmStatic
        fun parseFromJson(json: JSONObject?): ChatGroupAttributes? {
            return if(json == null) null
            else parseFromDatabase(json.optLong("loginTime"),
                    json.optJSONObject("gAttrs"),
                    json.optJSONObject("pAttrs"))
        }
        //endregion

    }
}
