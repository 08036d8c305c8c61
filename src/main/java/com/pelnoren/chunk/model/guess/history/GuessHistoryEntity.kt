/*
 * Builds one guess-history record from a JSON object: the constructor hands the object to
 * initSelf, which reads the play count, start time, MVP and tacit user ids and the users array.
 * assertSelfNonNull then reports whether the record is complete, and playerUserList exposes the
 * parsed users.
 */
package com.pelnoren.chunk.model.guess.history

import com.pelnoren.chunk.model.guess.VoiceChatRoomUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONArray
import org.json.JSONObject

class GuessHistoryEntity(jsonObject: JSONObject?) : IEntity {

    /**
     * 次数
     */
    var playNum: Int? = null
        private set

    /**
     * 开始时间
     */
    var playStartTime: Long? = null
        private set

    /**
     * MVP用户id
     */
    var mvpUserId: Int? = null
        private set

    /**
     * 默契用户id
     */
    var tacitUserId: Int? = null
        private set

    private var userList: ArrayList<VoiceChatRoomUserEntity>? = null

    init {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // optInt and optLong return 0 for a missing or non-numeric key, so these fields are null
        // only when jsonObject itself is null.
        this.playNum = jsonObject?.optInt("playNum")
        this.playStartTime = jsonObject?.optLong("playStartTime")
        this.mvpUserId = jsonObject?.optInt("mvpUserId")
        this.tacitUserId = jsonObject?.optInt("tacitUserId")
        val jsonArray: JSONArray? = jsonObject?.optJSONArray("users")
        if (null != jsonArray) {
            val size: Int = jsonArray.length()
            // An empty users array leaves userList null rather than holding an empty list.
            if (size > 0) {
                this.userList = ArrayList(size)
                for (i in 0 until size) {
                    userList?.add(i, VoiceChatRoomUserEntity(jsonArray.optJSONObject(i)))
                }
            }
        }
    }

    /**
     * True only when jsonObject was non-null and the users array had at least one entry;
     * tacitUserId is not checked here.
     */
    override fun assertSelfNonNull(): Boolean =
        null != this.playNum &&
                null != this.playStartTime &&
                null != this.mvpUserId &&
                null != this.userList && this.userList?.isNotEmpty() ?: false

    /**
     * 历史对战用户列表
     */
    val playerUserList: ArrayList<VoiceChatRoomUserEntity>?
        get() = this.userList
}
