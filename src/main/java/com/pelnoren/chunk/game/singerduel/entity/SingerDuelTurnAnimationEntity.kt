/*
 * Parses a turn animation from JSON into an AnimationType code plus start and end times. Missing
 * times read as -1 and a missing type reads as 0, TYPE_UNKNOWN, so assertSelfNonNull rejects
 * entries lacking any of the three.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import org.json.JSONObject

class SingerDuelTurnAnimationEntity(json: JSONObject?) : IEntity {

    @Retention(AnnotationRetention.RUNTIME)
    annotation class AnimationType {
        companion object {
            const val TYPE_UNKNOWN: Int = 0
            const val TYPE_NONE: Int = 1
            const val TYPE_DISABLE_GUIDE: Int = 2
            const val TYPE_MORE_DIFFICULT: Int = 3
            const val TYPE_DISABLE_LOW_SCORE: Int = 4;
        }
    }

    /**
     * Starts at 0, which is TYPE_UNKNOWN; the annotated property below only exposes it.
     */
    private var _animationType: Int = 0
    @AnimationType
    val animationType
        get() = _animationType

    private var _startTime: Long = 0
    val startTime
        get() = _startTime

    private var _endTime: Long = 0
    val endTime
        get() = _endTime

    init {
        initSelf(json)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            _animationType = jsonObject.optInt("animationType", 0)
            // The default of -1 here differs from the field initializer of 0; both fail the
            // positive-time check.
            _startTime = jsonObject.optLong("startTime", -1)
            _endTime = jsonObject.optLong("endTime", -1)
        } else {
            _animationType = 0
            _startTime = -1
            _endTime = -1
        }
    }

    /**
     * Needs a non-zero type and both times above 0; start and end are not compared, so an end
     * before the start still passes.
     */
    override fun assertSelfNonNull(): Boolean {
        return _animationType != 0 && _startTime > 0 && _endTime > 0
    }
}
