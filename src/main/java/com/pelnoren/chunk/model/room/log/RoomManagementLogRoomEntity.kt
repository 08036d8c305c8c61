/*
 * Holds one room-management log entry parsed from JSON, adding the action type, detail text,
 * creation time and an optional target user to BaseUserEntity's own fields.
 */
package com.pelnoren.chunk.model.room.log

import com.pelnoren.chunk.model.room.BaseUserEntity
import org.json.JSONObject

class RoomManagementLogRoomEntity(jsonObject: JSONObject?) : BaseUserEntity(jsonObject) {
    //房间管理操作类型
    var type: String? = null
        private set
    //房间管理操作详情
    var detail: String? = null
        private set
    //操作时间
    var createTime: Long = 0
        private set
    //操作对象
    var withUser: BaseUserEntity? = null
        private set

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        type = jsonObject?.optString("type")
        detail = jsonObject?.optString("detail")
        createTime = jsonObject?.optLong("createTime", 0) ?: 0
        // withUser stays null unless the key exists; a present value that is not an object is
        // passed on as BaseUserEntity(null).
        if (jsonObject?.has("withUser") == true) withUser = BaseUserEntity(jsonObject.optJSONObject("withUser"))
    }
}
