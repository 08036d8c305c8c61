/*
 * Loads one page of a voice room's members over HTTP and hands back a flat list plus a count
 * entity through the callback that was set. The parser adds exclusive seats first, then regular
 * members, then watch users. Each entry is marked as owner when its user id equals `ownerId`, and
 * otherwise as manager when the current room manager says so. On the first page only, selected
 * leading entries also carry a count in `number`. `requestAddAttention` follows a user through
 * `FriendsData` and reports the outcome to the same callback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.member

import android.content.Context
import androidx.core.util.Pair
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.member.ChatRoomMemberContract.IModel.ChatRoomMemberCallback
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.model.guess.ChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.ChatRoomNumEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class ChatRoomMemberModel : ChatRoomMemberContract.IModel {

    /**
     * Null until `setCallback` runs; every `callback?.` call below silently does nothing until
     * then.
     */
    private var callback: ChatRoomMemberCallback? = null

    override fun setCallback(callback: ChatRoomMemberCallback) {
        this.callback = callback
    }

    override fun request(context: Context, roomId: String?, lastJoinTime: Long) {
        // A null or empty room id fails right away with errno 2 and an empty message, and no
        // request is sent.
        if (roomId.isNullOrEmpty()) {
            callback?.onChatRoomMemberFailure(2, "")
            return
        }
        // A lastJoinTime of 0 requests the first page
        val isRefresh: Boolean = (lastJoinTime == 0L)
        val ownRequestBuilder =
            OwnRequest.OwnRequestBuilder(
                context,
                object :
                    OwnRequest.OwnRequestCallback<Pair<List<ChatRoomMemberEntity>, ChatRoomNumEntity>>() {
                    // `isRefresh` is captured from the enclosing call, so each response is tagged
                    // with the kind of request that produced it.
                    override fun onRequestSuccess(t: Pair<List<ChatRoomMemberEntity>, ChatRoomNumEntity>) {
                        callback?.onChatRoomMemberSuccess(isRefresh, t.first, t.second)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback?.onChatRoomMemberFailure(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): Pair<List<ChatRoomMemberEntity>, ChatRoomNumEntity>? {
                        if (jsonObject == null)
                            return null

                        val list: MutableList<ChatRoomMemberEntity> =
                            mutableListOf()
                        val watchCount: Int = jsonObject.optInt("watchCount")
                        val ownerId: Int = jsonObject.optInt("ownerId")
                        val pageCount: Int = jsonObject.optInt("pageCount")
                        val members: JSONArray? = jsonObject.optJSONArray("members")
                        val membersNumber: Int = members?.length() ?: 0
                        val exclusiveSeatArray = jsonObject.optJSONArray("exclusiveSeats")
                        // With no current room manager, `isManager` keeps whatever value the
                        // entity gives it by default.
                        val manager = VoiceChatRoomManager.currentNullableInstance()
                        exclusiveSeatArray?.apply {
                            for (i in 0 until length()) {
                                val memberEntity = ChatRoomMemberEntity(exclusiveSeatArray.optJSONObject(i), true)
                                memberEntity.isExclusiveSeats = true

                                val baseUserEntity = memberEntity.user
                                // The owner is excluded from the manager lookup below, so this
                                // code never marks the owner as a manager too.
                                memberEntity.isOwner = baseUserEntity != null && baseUserEntity.getUserId() == ownerId

                                if (manager != null && !memberEntity.isOwner && baseUserEntity != null) {
                                    memberEntity.isManager = (manager.provideConsole().member()
                                        .queryUserIsManager(baseUserEntity.getUserId()))
                                }

                                // On a first page, the first exclusive seat carries the combined
                                // count. For example, 2 seats and 5 members give `number` 7.
                                if (isRefresh && i == 0) {
                                    memberEntity.number = exclusiveSeatArray.length() + membersNumber
                                }
                                list.add(memberEntity)
                            }
                        }
                        if (members != null && members.length() > 0) {
                            val memberArrayLength = members.length()
                            for (i in 0 until memberArrayLength) {
                                val item = members.optJSONObject(i)
                                val memberEntity = ChatRoomMemberEntity(item, true)

                                val baseUserEntity = memberEntity.user
                                memberEntity.isOwner =
                                    baseUserEntity != null && baseUserEntity.getUserId() == ownerId

                                if (manager != null && !memberEntity.isOwner && baseUserEntity != null) {
                                    memberEntity.isManager = (manager.provideConsole().member()
                                        .queryUserIsManager(baseUserEntity.getUserId()))
                                }
                                // The member count goes on the first member only when no exclusive
                                // seat was added before it. For example, 0 seats and 5 members
                                // give `number` 5, while 2 seats leave the members without a
                                // count.
                                if (list.size == 0 && isRefresh && i == 0) {
                                    memberEntity.number = membersNumber
                                }
                                list.add(memberEntity)
                            }
                        }

                        // A missing key, or a value that is not an array, both give null, so watch
                        // users are simply skipped.
                        val guestJsonArray: JSONArray? = if (jsonObject.has("watchUsers")) {
                            jsonObject.optJSONArray("watchUsers")
                        } else {
                            null
                        }
                        val guestNumber: Int = if (guestJsonArray != null && guestJsonArray.length() > 0) {
                            val memberArrayLength: Int = list.size
                            val guestArrayLength = guestJsonArray.length()
                            for (i in 0 until guestArrayLength) {
                                val jsonObject = guestJsonArray.optJSONObject(i)
                                val memberEntity = ChatRoomMemberEntity(jsonObject, false)

                                val baseUserEntity = memberEntity.user
                                memberEntity.isOwner = baseUserEntity != null && baseUserEntity.getUserId() == ownerId
                                if (manager != null && !memberEntity.isOwner && baseUserEntity != null) {
                                    memberEntity.isManager = (manager.provideConsole().member()
                                        .queryUserIsManager(baseUserEntity.getUserId()))
                                }

                                // The first watch user on a first page carries the server's
                                // `watchCount`, not the number of entries in this array.
                                if (i == 0 && isRefresh) {
                                    memberEntity.number = watchCount
                                }
                                list.add(memberEntity)
                            }
                            memberArrayLength
                        } else {
                            0
                        }

                        return Pair(
                            list,
                            ChatRoomNumEntity(membersNumber, watchCount, guestNumber, pageCount)
                        )
                    }
                }
            )
                .interfaceName("/v3/api/room/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
        // The first page sends only `roomId`; later pages add `lastJoinTime` as the cursor.
        if (!isRefresh) {
            ownRequestBuilder.param("lastJoinTime", lastJoinTime.toString())
        }
        // The request runs asynchronously, so `request` returns before any callback fires.
        ownRequestBuilder.buildOwn().enqueue()
    }

    override fun requestAddAttention(context: Context, user: BaseUserEntity) {
        val friendsData = FriendsData(context)
        // The follow is recorded with the `GUESS_FOLLOW` source value.
        friendsData.addAttention(
            user,
            FollowConfig.FollowSource.GUESS_FOLLOW.source,
            object : FriendsData.AttentionListener() {
                override fun onSuccess(t: FollowResponseOfPostEntity) {
                    callback?.onChatRoomMemberAttentionSuccess(user.getUserIdString(), t)
                }

                override fun onFail(errno: Int, msg: String?) {
                    callback?.onChatRoomMemberAttentionFailure(errno, msg)
                }
            }
        )
    }
}
