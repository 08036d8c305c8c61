/*
 * Parses a game home page medal entry from JSON, adding name, progress, level cap and acquired
 * time to what the parent medal-wall entity reads. initSelf hands the object to the parent first
 * and then fills its own fields. assertSelfNonNull accepts the entry only if the parent check
 * passes and no field here is left at its -1 or empty default.
 */
package com.pelnoren.chunk.model.voicechat

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GameHomePageMedalEntity(jsonObject: JSONObject?): SimpleMedalWallEntity(jsonObject), IEntity {
    /**
     * 名称
     */
    var name: String? = null
        private set

    /**
     * 当前等级已完成的进度
     */
    var currentProgressValue: Float = -1f
        private set

    /**
     * 提升到下一等级所需的进度
     */
    var nextProgressValue: Float = -1f
        private set

    /**
     * 徽章等级上限
     */
    var maxLevel: Int = -1
        private set

    /**
     * 获得时间，0则表示未获得
     */
    var acquiredTime: Int = -1
        private set

    /**
     * This block sits below the property declarations because Kotlin runs initializers in order.
     * If it came earlier, the -1 defaults would overwrite the parsed values.
     */
    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        // The explicit qualifier picks IEntity's clone among the inherited implementations.
        return super<IEntity>.clone()
    }

    fun isAcquired(): Boolean {
        return acquiredTime != 0
    }

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        if (null != jsonObject) {
            name = jsonObject.optString("name", "")
            // A missing key reads as -1.0 and is narrowed to Float, so both progress values stay
            // at -1 unless present.
            currentProgressValue = jsonObject.optDouble("currentProgressValue", -1.0).toFloat()
            nextProgressValue = jsonObject.optDouble("nextProgressValue", -1.0).toFloat()
            maxLevel = jsonObject.optInt("maxLevel", -1)
            acquiredTime = jsonObject.optInt("acquiredTime", -1)
        } else {
            // Null input restores every default, so a reused object keeps no values from an
            // earlier parse.
            name = null
            currentProgressValue = -1f
            nextProgressValue = -1f
            maxLevel = -1
            acquiredTime = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        var flag = super.assertSelfNonNull()
        return if (flag) {
            // A missing key leaves -1, or "" for name. For example, JSON without maxLevel gives -1
            // and the check fails.
            !name.isNullOrEmpty() && currentProgressValue >= 0 && nextProgressValue >= 0 && maxLevel >= 0 && acquiredTime >= 0
        }else {
            false
        }
    }

}
