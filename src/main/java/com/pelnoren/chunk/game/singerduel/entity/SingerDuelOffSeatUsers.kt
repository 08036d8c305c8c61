/*
 * Wraps an off-seat room member parsed from JSON with a disconnected flag; both are set only
 * through initSelf, which the init block runs at construction.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SingerDuelOffSeatUsers(json: JSONObject?) : IEntity {
    /**
     * 成员基础数据
     */
    var member: VoiceChatRoomMemberEntity? = null
        private set

    /**
     * 是否脱线
     */
    var isRunaway = false
        private set

    /**
     * Declared after the properties, so their default initializers run first and do not overwrite
     * the parsed values.
     */
    init {
        initSelf(json)
    }

    override fun initSelf(json: JSONObject?) {
        if (null != json) {
            val entity = VoiceChatRoomMemberEntity(json.optJSONObject("member"), false)
            // An invalid member is dropped, leaving member null so assertSelfNonNull returns
            // false.
            if (entity.assertSelfNonNull()) {
                member = entity
            }
            isRunaway = json.optInt("isRunAway") == 1
        } else {
            member = null
            isRunaway = false
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return member != null && member!!.assertSelfNonNull()
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

}
