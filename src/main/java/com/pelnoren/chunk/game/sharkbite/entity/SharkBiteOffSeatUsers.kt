/*
 * Wraps a room member who is not seated, together with whether they ran away. The member counts
 * only when it passes its own check.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteOffSeatUsers(jsonObject: JSONObject?) : IEntity, Cloneable {

    var member: VoiceChatRoomMemberEntity? = null
        private set
    var isRunaway: Boolean = false
        private set

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            VoiceChatRoomMemberEntity(jsonObject.optJSONObject("member"), false).let {
                // A member that fails its check is not stored, so the field keeps its prior value,
                // which is null for a new instance.
                if (it.assertSelfNonNull()) this.member = it
            }
            // Only the value 1 maps to true.
            this.isRunaway = jsonObject.optInt("isRunAway") == 1
        } else {
            this.member = null
            this.isRunaway = false
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // The member's own check runs again here, on the stored instance.
        return this.member != null && this.member!!.assertSelfNonNull()
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
