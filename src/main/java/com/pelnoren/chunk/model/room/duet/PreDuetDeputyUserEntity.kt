/*
 * Extends the deputy user entity with an invitation reason read from JSON. It is valid only when
 * the parent's check passes and the reason is non-empty.
 */
package com.pelnoren.chunk.model.room.duet

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * <pre>
 *     desc   : 被邀请者信息
 * </pre>
 */
class PreDuetDeputyUserEntity(
    taskId: String?,
    jsonObject: JSONObject?
) : DuetDeputyUserEntity(taskId, jsonObject), IEntity {

    /**
     * 邀请原因
     */
    var reason: String? = null
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        // Null JSON leaves reason null, and a missing key gives an empty string. Both cases make
        // assertSelfNonNull return false.
        reason = jsonObject?.optString("reason", "")
    }

    override fun assertSelfNonNull(): Boolean {
        return super.assertSelfNonNull() && !reason.isNullOrEmpty()
    }

}
