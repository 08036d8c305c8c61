/*
 * Parses the list of users who applied for a duet, keeping only the entries that pass
 * assertSelfNonNull.
 */
package com.pelnoren.chunk.model.room.duet

import com.pelnoren.chunk.model.room.IEntity

import java.util.ArrayList

import org.json.JSONObject

class DuetAppliedUsersResponseEntity : IEntity {

    var users: List<DuetAppliedUserEntity>? = null
        private set


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 构造函数
     *
     * @param jsonObject JSONObject
     */
    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        var userJson = jsonObject?.optJSONArray("users")
        userJson?.let {
            val list = ArrayList<DuetAppliedUserEntity>()
            for (index in 0 until it.length()) {
                val user = DuetAppliedUserEntity(it.optJSONObject(index))
                if (user.assertSelfNonNull()) {
                    list.add(user)
                }
            }
            // An empty array yields an empty list, which still passes assertSelfNonNull; only a
            // missing users array leaves users null and fails it.
            users = list
        }?:let {
            users = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return (null != users)
    }


}
