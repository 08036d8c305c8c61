/*
 * Parses an invitation card response into the inviter, the invited user, the memento, the message
 * and the expiry data, and keeps the invitationId passed in by the caller.
 */
package com.pelnoren.chunk.model.cp

import com.pelnoren.chunk.app.coupling.CoupleInviteStatsType
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * CP邀请卡简要信息，展示给被邀请用户
 */
class CoupleInviteCardInfo(val invitationId: Int, jsonObject: JSONObject?) : IEntity {
    /**
     * 邀请状态
     */
    @CoupleInviteStatsType
    var status: Int = 0

    /**
     * 发起邀请的用户信息
     */
    var inviteUser: BaseUserEntity? = null

    /**
     * 被邀请用户信息
     */
    var invitedUser: BaseUserEntity? = null

    /**
     * 到期时间
     */
    var expireTime: Long = 0

    /**
     * CP信物
     */
    var mementoInfo: BaseMementoInfo? = null

    /**
     * 邀请语
     */
    var message: String = ""

    /**
     * 信物过期时长描述，例如4天5小时
     */
    var expireDesc: String = ""

    /**
     * Must stay below the property declarations: Kotlin runs initializers and init blocks in
     * declaration order, so placing it earlier would let the defaults overwrite the parsed values.
     */
    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            status = optInt("status")
            inviteUser = BaseUserEntity(optJSONObject("inviteUser"))
            invitedUser = BaseUserEntity(optJSONObject("invitedUser"))
            expireTime = optLong("expireTime")
            mementoInfo = BaseMementoInfo(optJSONObject("memento"))
            message = optString("message")
            expireDesc = optString("expireDesc")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // With non-null JSON the users and the memento are always constructed, so validity then
        // depends on status alone; a null JSON leaves status at 0 and fails.
        return status != 0 && inviteUser != null && invitedUser != null
                && mementoInfo != null
    }
}
