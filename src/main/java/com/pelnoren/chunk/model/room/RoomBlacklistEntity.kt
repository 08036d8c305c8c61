/*
 * Parses a room blacklist payload into an isAdd integer and a list of user entities.
 */
package com.pelnoren.chunk.model.room

import org.json.JSONObject

/**
 * 房间黑名单实体
 */
open class RoomBlacklistEntity(jsonObject: JSONObject? = null) : IEntity {

    var isAdd: Int? = null
    var users: MutableList<RoomBlackListUserEntity>? = null

    /**
     * The init block sits after the property declarations because Kotlin runs initializers in
     * order, and a later "= null" would overwrite the values that initSelf set.
     */
    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun assertSelfNonNull() = true

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            users = mutableListOf()

            it.optInt("isAdd", 0).let { type ->
                isAdd = type
            }

            // Each array slot adds one entry, and a slot that is not an object passes null to the
            // user entity.
            it.optJSONArray("users")?.let {
                repeat(it.length()) { position ->
                    users?.add(RoomBlackListUserEntity(it.optJSONObject(position)))
                }
            }
        }
    }

}
