/*
 * Extends the member entity with an isInvite flag, which is neither parsed from JSON nor written
 * to a Parcel.
 */
package com.pelnoren.chunk.model.guess

import org.json.JSONObject

class ChatRoomMemberForInviteEntity @JvmOverloads constructor(jsonObject: JSONObject?, isSeatNo: Boolean = false) : ChatRoomMemberEntity(jsonObject, isSeatNo) {

    var isInvite: Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

}
