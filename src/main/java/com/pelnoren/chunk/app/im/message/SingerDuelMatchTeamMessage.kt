/*
 * Holds the MSG_SINGER_DUEL_TEAM broadcast: a duel style, an invite identifier, a leave flag and
 * the inviting user's id. The values come from the "content" object of an incoming message or from
 * the Builder. The Builder's build method parses when it holds JSON, and returns null if that
 * throws. getSubContentJson writes the same four keys back. It encodes the leave flag as an
 * integer, the way the parser reads it.
 */
package com.pelnoren.chunk.app.im.message

import org.json.JSONException
import org.json.JSONObject

/**
 * @desc 歌手对决匹配成功广播消息数据模型
 */
class SingerDuelMatchTeamMessage : AbstractMessage {
    var styleId: Int? = null  // 对决类型
    var inviteId: String? = null  // 邀请标示
    var isLeave: Boolean? = null  // 是否离开
    var inviteUserId: Int? = null  // 邀请用户ID

    @Throws(JSONException::class)
    internal constructor(minVersion: Int, json: JSONObject) : super(minVersion, json) {
        val content = json.getJSONObject("content")
        // optInt reads missing numeric keys as 0. Parsed messages therefore never hold null in
        // these fields; only Builder-made ones can.
        styleId = content.optInt("styleId")
        inviteId = content.optString("inviteId")
        // Only the integer 1 means leaving. A value of 1 gives true, while 0, 2 or a missing key
        // give false.
        isLeave = content.optInt("isLeave") == 1
        inviteUserId = content.optInt("inviteUserId")
    }

    constructor(builder: SingerDuelMatchTeamMessage.Builder) : super(builder, SingerDuelMatchTeamMessage.ACTION, builder.minIMVersion) {
        styleId = builder.styleId
        inviteId = builder.inviteId
        isLeave = builder.isLeave
        inviteUserId = builder.inviteUserId
    }

    override fun isValid(): Boolean {
        val isValid = super.isValid()
        // optString parses a missing inviteId as an empty string. Such a message fails here just
        // like one given a null inviteId through the Builder.
        return isValid && inviteId != null && inviteId!!.length > 0
    }

    override fun getSubContentJson(): JSONObject? {
        val subContent = JSONObject()
        try {
            subContent.put("styleId", styleId)
            subContent.put("inviteId", inviteId)
            // Mirrors the parser: true is written as 1, and both false and null become 0.
            subContent.put("isLeave", if (isLeave == true) 1 else 0)
            subContent.put("inviteUserId", inviteUserId)
        } catch (e: JSONException) {
        }
        return subContent
    }

    override fun appendMessageRootValue(json: JSONObject) {

    }

    class Builder : AbstractMessage.Builder<SingerDuelMatchTeamMessage, SingerDuelMatchTeamMessage.Builder> {
        internal var styleId: Int? = null  // 对决类型
        internal var inviteId: String? = null  // 邀请标示
        internal var isLeave: Boolean? = null  // 是否离开
        internal var inviteUserId: Int? = null  // 邀请用户ID

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        constructor() : super(SingerDuelMatchTeamMessage.VERSION)

        fun setStyleId(styleId: Int?): SingerDuelMatchTeamMessage.Builder {
            this.styleId = styleId
            return this
        }

        fun setInviteId(inviteId: String?): SingerDuelMatchTeamMessage.Builder {
            this.inviteId = inviteId
            return this
        }

        fun setLeave(isLeave: Boolean?): SingerDuelMatchTeamMessage.Builder {
            this.isLeave = isLeave
            return this
        }

        fun setInviteUserId(inviteUserId: Int?): SingerDuelMatchTeamMessage.Builder {
            this.inviteUserId = inviteUserId
            return this
        }

        override fun build(): SingerDuelMatchTeamMessage? {

            if (jsonObject == null)
                return SingerDuelMatchTeamMessage(this)
            else {
                try {
                    // Parsing throws only when "content" is missing or not an object. In that case
                    // build falls through and returns null.
                    return SingerDuelMatchTeamMessage(minIMVersion, jsonObject!!)
                } catch (e: JSONException) {
                }

            }
            return null
        }

        protected override fun getSubBuilder(): SingerDuelMatchTeamMessage.Builder {
            return this
        }
    }

    companion object {
        const val ACTION = "MSG_SINGER_DUEL_TEAM"
        const val VERSION = 1
    }
}
