/*
 * Parses one shark-bite home-page response into an optional counter and a list of game records,
 * and keeps the server-supplied requestOffsetTime unchanged beside them. The constructor runs
 * initSelf once, so both properties are filled before any caller reads them. The counter and each
 * record pass through their own assertSelfNonNull check, and any that fail are dropped rather than
 * stored.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.record

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import org.json.JSONObject

/**
 * 咬咬乐游戏主界面获取游戏记录和游戏暂停和停留信息 Response
 */
class SharkBiteHomePageRecordsResponse(
    /**上次游戏、获取游戏记录和停留信息的服务器时间*/
    val requestOffsetTime: Long, jsonObject: JSONObject?)
    : IEntity {

    var counter: SharkBiteCounterEntity? = null
        private set
    var records: ArrayList<SharkBiteRecordEntity>? = null
        private set
    private var _isValid = false

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()!!
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // The "counter" sub-object is wrapped even when absent; takeIf then stores null unless
            // SharkBiteCounterEntity's own check passes.
            counter = SharkBiteCounterEntity(jsonObject.optJSONObject("counter"))
                .takeIf { it.assertSelfNonNull() }
            // Whenever the JSON is non-null, the list is created, so a missing or empty "records"
            // array still gives an empty list instead of null.
            val recordsList = ArrayList<SharkBiteRecordEntity>()
            val jsonObjectRecords = jsonObject.optJSONArray("records")
            if ((null != jsonObjectRecords) && (jsonObjectRecords.length() > 0)) {
                val len = jsonObjectRecords.length()
                for (index in 0 until len) {
                    // Records without a createTime of at least 0, a non-empty playId or at least
                    // one valid detail fail their check and are skipped.
                    val record = SharkBiteRecordEntity(jsonObjectRecords.optJSONObject(index))
                            .takeIf { it.assertSelfNonNull() }
                    if (null != record) {
                        recordsList.add(record)
                    }
                }
            }
            records = recordsList
            _isValid = true
        } else {
            counter = null
            records = null
            _isValid = false
        }
    }

    /**
     * Returns true for any non-null JSON input, even when it holds zero records, and false only
     * for an instance built from null.
     */
    override fun assertSelfNonNull(): Boolean {
        return records != null
    }

}
