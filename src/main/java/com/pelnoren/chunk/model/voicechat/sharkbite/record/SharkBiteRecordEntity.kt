/*
 * Parses one shark-bite game record, with its playId, winner flag and start time, plus the
 * per-player details that survive their own validity check. The record counts as usable only when
 * all three of those scalar fields are present and at least one detail remains.
 * SharkBiteHomePageRecordsResponse relies on that check to filter its list.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.record

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 咬牙游戏记录数据
 */
class SharkBiteRecordEntity(jsonObject: JSONObject?) : IEntity {

    /**属于自己的playId*/
    var playId: String? = null
        private set
    /**是否胜利。1是，0否。默认0*/
    var isWinner = false
        private set
    /**记录创建时间。“开始游戏时间”*/
    var createTime: Long = 0L
        private set
    /**详细玩家记录*/
    var details: Array<SharkBiteRecordDetailEntity>? = null

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()!!
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // A missing key yields -1, which fails assertSelfNonNull.
            createTime = jsonObject.optLong("createTime", -1L)
            isWinner = 1 == jsonObject.optInt("isWinner", 0)
            // org.json's optString returns an empty string for a missing key, which fails the
            // isNullOrEmpty check.
            playId = jsonObject.optString("playId")
            // This reset keeps an array from an earlier parse from surviving when the new JSON has
            // no valid details.
            details = null
            // This local list shadows the property, which is why the later assignment uses
            // this.details.
            val details = ArrayList<SharkBiteRecordDetailEntity>()
            val jsonObjectDetails = jsonObject.optJSONArray("details")
            if ((null != jsonObjectDetails) && (jsonObjectDetails.length() > 0)) {
                val len = jsonObjectDetails.length()
                for (index in 0 until len) {
                    val detail = SharkBiteRecordDetailEntity(jsonObjectDetails.optJSONObject(index))
                        .takeIf { it.assertSelfNonNull() }
                    if (null != detail) {
                        details.add(detail)
                    }
                }
                // If every detail is filtered out, details stays null rather than becoming an
                // empty array.
                if (details.size > 0) {
                    this.details = details.toTypedArray()
                }
            }
        } else {
            playId = null
            createTime = -1L
            isWinner = false
            details = null
        }
    }

    /**
     * Example: createTime 0, playId "p1" and one detail with toothNum 3 gives true. The same input
     * with "createTime" missing becomes -1 and gives false.
     */
    override fun assertSelfNonNull() = (createTime >= 0) && !details.isNullOrEmpty() && !playId.isNullOrEmpty()
}
