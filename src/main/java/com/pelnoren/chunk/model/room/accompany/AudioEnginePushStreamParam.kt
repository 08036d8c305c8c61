/*
 * Collects the settings needed to start the audio engine pushing a song's audio stream: task id,
 * sing mode, host and duet flags, prelude skipping, accompaniment, lyric, timing and an optional
 * RTC controller. Required values go into the Builder constructor, and optional ones go through
 * chained setters that each return the same Builder. build() then copies every value into a new
 * param object. Only duration can be changed after building.
 */
package com.pelnoren.chunk.model.room.accompany

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.controller.duet.RtcController
import com.pelnoren.chunk.model.accompany.AccompanyInfo

/**
 * 开启audioEngine发送音频流的参数
 */
class AudioEnginePushStreamParam(builder: Builder) {
    /**
     * Each property is read from the builder once, at construction, so changing the builder after
     * build() does not alter an already built param.
     */
    val taskId = builder.taskId
    val singMode = builder.singMode
    val isCompere = builder.isCompere
    val isDuet = builder.isDuet
    val isSkipPrelude = builder.isSkipPrelude
    val startTime = builder.startTime
    val interval = builder.interval

    /**
     * 持续时长
     */
    var duration = builder.duration
    val accompany = builder.accompany
    val isUnknownImportAccompany = builder.isUnknownImportAccompany
    val lyric = builder.lyric
    val isDuetLowLatencyModeEnabled = builder.isDuetLowLatencyModeEnabled
    val rtcController = builder.rtcController

    class Builder(
        internal val taskId: String,
        internal val singMode: RoomConfig.SingModeEnum,
        internal val isCompere: Boolean,
        internal val isDuet: Boolean,
        internal val isSkipPrelude: Boolean,
        internal val accompany: AccompanyInfo?,
        internal val isUnknownImportAccompany: Boolean
    ) {
        /**
         * Optional values stay null, 0 or false unless their setter is called before build().
         */
        internal var lyric: NewLyricInfo? = null
        internal var startTime: Int = 0
        internal var duration: Int = 0
        internal var interval: Int = 0
        internal var isDuetLowLatencyModeEnabled: Boolean = false
        internal var rtcController: RtcController? = null

        fun lyric(lyric: NewLyricInfo?): Builder {
            this.lyric = lyric
            return this
        }

        /**
         * Sets all three timing values together, so a caller changing one must pass the other two
         * again.
         */
        fun time(startTime: Int, duration: Int, interval: Int): Builder {
            this.startTime = startTime
            this.duration = duration
            this.interval = interval
            return this
        }

        fun rtcController(rtcController: RtcController?): Builder {
            this.rtcController = rtcController
            return this
        }

        fun isDuetLowLatencyModeEnabled(enabled: Boolean): Builder {
            this.isDuetLowLatencyModeEnabled = enabled
            return this
        }

        /**
         * May be called repeatedly, and each call makes a new param from the builder's current
         * values.
         */
        fun build(): AudioEnginePushStreamParam {
            return AudioEnginePushStreamParam(this)
        }
    }
}
