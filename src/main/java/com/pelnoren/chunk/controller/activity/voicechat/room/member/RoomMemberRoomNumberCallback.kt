/*
 * Parses the member-list response into a pair of pageCount and member entities. It forwards
 * success or failure to the listener together with the lastJoinTime and keyword the request was
 * sent with. Along the way it marks the room owner and looks up manager status from the current
 * room manager.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.member

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.model.guess.ChatRoomMemberForInviteEntity
import org.json.JSONObject

class RoomMemberRoomNumberCallback(
    private val listener: RoomMemberContract.IModel.IRequestRoomNumberListener,
    private val lastJoinTime: Long,
    private val keyword: String
) : OwnRequest.OwnRequestCallback<Pair<Int, List<ChatRoomMemberForInviteEntity>>>() {

    override fun onRequestSuccess(pair: Pair<Int, List<ChatRoomMemberForInviteEntity>>) {
        listener.onRequestRoomNumberSuccess(pair.first, pair.second, lastJoinTime, keyword)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        listener.onRequestRoomNumberFailed(errno, errMsg, lastJoinTime, keyword)
    }

    /**
     * A null object gives null. A missing or empty watchUsers array gives an empty list together
     * with pageCount, which optInt makes 0 when that field is absent.
     */
    override fun onParseData(jsonObject: JSONObject?): Pair<Int, List<ChatRoomMemberForInviteEntity>>? {
        if (jsonObject == null) {
            return null
        }
        val userList = ArrayList<ChatRoomMemberForInviteEntity>()
        val pageCount = jsonObject.optInt("pageCount")
        val ownerId = jsonObject.optInt("ownerId")
        if (jsonObject.has("watchUsers")) {
            val watchUsersArray = jsonObject.optJSONArray("watchUsers")
            if (watchUsersArray != null && watchUsersArray.length() > 0) {
                // Fetched once for the whole array. When it is null, isManager keeps the entity's
                // default.
                val roomManger = VoiceChatRoomManager.currentNullableInstance()
                for (i in 0 until watchUsersArray.length()) {
                    val watchUserJson = watchUsersArray.optJSONObject(i)
                    val entity = ChatRoomMemberForInviteEntity(watchUserJson,false)
                    val user = entity.user
                    // A member is the owner when its user id equals ownerId. A member without a
                    // user is never marked as owner.
                    entity.isOwner = user != null && user.userId == ownerId
                    // The owner and members without a user skip the manager lookup.
                    if (roomManger != null && !entity.isOwner && user != null) {
                        entity.isManager =
                            roomManger.provideConsole().member().queryUserIsManager(user.userId)
                    }
                    userList.add(entity)
                }
            }
        }
        return Pair(pageCount,userList)
    }


}
