/*
 * Tracks how long one accompaniment at a time is played and posts the accumulated duration to a
 * statistics endpoint when it stops. A single AccompanyUsedDurationEntity, keyed by scene, beatId
 * and relationBeatId, holds the running total and the start timestamp of the current playing
 * stretch, with INVALID_TIME marking the paused state. Start and resume set the timestamp, pause
 * folds the elapsed stretch into the total, and either stop overload folds in the last stretch,
 * detaches the entity and hands it to the matching report method. Every state change runs under
 * one ReentrantLock, and pause, resume and stop ignore calls naming a different accompaniment than
 * the current one.
 */
package com.pelnoren.chunk.model.accompany.statistics

import androidx.annotation.StringDef

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.accompany.statistics.AccompanyUsedDurationEntity.Companion.INVALID_TIME
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.util.concurrent.locks.ReentrantLock

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.concurrent.withLock

/**
 * 点歌伴奏使用统计模块类
 */
class AccompanyStatisticsModule constructor(private val DEBUG: Boolean) {
    /**
     * NONE_BEAT_ID is compared against both ids in the report methods; a report where beatId and
     * relationBeatId both equal it is dropped.
     */
    companion object {
        private const val TAG = "AccompanyStatistics"
        /* 无效点歌id */
        const val NONE_BEAT_ID = 0
    }

    /* 当前处理的伴奏 */
    private var currentAccompany: AccompanyUsedDurationEntity? = null

    /** 线程锁对象 */
    private val lock = ReentrantLock()

    /* 使用场景类型 */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(
        Scene.SCENE_ROOM,
        Scene.SCENE_SONGS_MOOD,
        Scene.SCENE_PLAY_MOOD,
        Scene.SCENE_CHAT_ROOM,
    )
    annotation class Scene {
        companion object {
            // 房间伴奏
            const val SCENE_ROOM = "0"
            // 点歌台
            const val SCENE_SONGS_MOOD = "4"
            // 灵感谱例
            const val SCENE_PLAY_MOOD = "6"
            // 聊天室
            const val SCENE_CHAT_ROOM = "7"
        }
    }

    /* 使用触发原因 */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(
        Trigger.ROOM_TRIGGER_CHANGE,
        Trigger.ROOM_TRIGGER_CYCLE,
        Trigger.ROOM_TRIGGER_ERROR,
        Trigger.ROOM_TRIGGER_EXISTS_ROOM,
        Trigger.ROOM_TRIGGER_KICKED,
        Trigger.ROOM_TRIGGER_SEAT_MODE_CHANGE,
        Trigger.ROOM_TRIGGER_ACTION,
        Trigger.ROOM_ADMIN_CHANGE,
        Trigger.MOOD_TRIGGER_HEADSET,
        Trigger.MOOD_TRIGGER_HOME,
        Trigger.MOOD_TRIGGER_EXIT,
        Trigger.MOOD_TRIGGER_FINISH,
        Trigger.MOOD_TRIGGER_AUDIO_FOCUS,
        Trigger.MOOD_TRIGGER_RESET,
        Trigger.MOOD_TRIGGER_CAMERA_ERROR,
        Trigger.MOOD_TRIGGER_VIDEO_ERROR,
        Trigger.MOOD_TRIGGER_EXCEPTION,
    )
    /**
     * Each value is sent verbatim as the "trigger" parameter; room and mood triggers share this
     * one annotation, so lint accepts either group with any scene.
     */
    annotation class Trigger {
        companion object {
            ///////////////////////////////////////////////////////////////////////////
            // 房间相关触发因素
            ///////////////////////////////////////////////////////////////////////////
            // 伴奏切换
            const val ROOM_TRIGGER_CHANGE = "change"
            // 伴奏循环播放
            const val ROOM_TRIGGER_CYCLE = "cycle"
            // 伴奏播放出错
            const val ROOM_TRIGGER_ERROR = "error"
            // 房间退出
            const val ROOM_TRIGGER_EXISTS_ROOM = "exitRoom"
            // 房间被T
            const val ROOM_TRIGGER_KICKED = "kicked"
            // 麦位模式切换
            const val ROOM_TRIGGER_SEAT_MODE_CHANGE = "seatModeChange"
            // 用户操作
            const val ROOM_TRIGGER_ACTION = "userAction"
            // 嗨麦管理变更
            const val ROOM_ADMIN_CHANGE = "adminChange"

            ///////////////////////////////////////////////////////////////////////////
            // 灵感谱例触发因素
            ///////////////////////////////////////////////////////////////////////////
            // 耳机插入
            const val MOOD_TRIGGER_HEADSET = "headset"
            // 退出浮窗
            const val MOOD_TRIGGER_HOME = "home"
            // 退出
            const val MOOD_TRIGGER_EXIT = "exit"
            // 播放完成
            const val MOOD_TRIGGER_FINISH = "finish"
            // 音频焦点问题
            const val MOOD_TRIGGER_AUDIO_FOCUS = "audioFocus"
            // Reset
            const val MOOD_TRIGGER_RESET = "reset"
            // 摄像头错误
            const val MOOD_TRIGGER_CAMERA_ERROR = "cameraError"
            // 播放录制视频错误
            const val MOOD_TRIGGER_VIDEO_ERROR = "videoError"
            // 异常
            const val MOOD_TRIGGER_EXCEPTION = "exception"
        }
    }

    /**
     * 记录伴奏开始使用统计
     *
     * @param scene 播放场景类型
     * @param beatId 伴奏点歌ID
     * @param relationBeatId 伴奏关联点歌ID
     */
    fun recordAccompanyStarted(@Scene scene: String, beatId: Int, relationBeatId: Int) {
        // Three cases are handled. With no entity, one is created and timing starts. With a
        // different key, the entity is replaced and the old total is discarded without a report.
        // With the same key, timing restarts only if it was paused, so a repeated start while
        // playing keeps the original timestamp and total.
        lock.withLock {
            if (currentAccompany == null) {
                // 新伴奏被播放的情况
                currentAccompany = AccompanyUsedDurationEntity(scene, beatId, relationBeatId)
                // Timing starts at once, so a newly created entity is already in the running
                // state.
                currentAccompany?.currentStartTimeMillis = System.currentTimeMillis()
                if (DEBUG) {
                    LogUtil.d(
                        TAG, "accompany use started: " +
                                "scene = $scene,beatId = $beatId,relationBeatId = $relationBeatId"
                    )
                }
            } else if (!currentAccompany!!.equals(scene, beatId, relationBeatId)) {
                // 旧伴奏被置换成新伴奏的情况
                // 将当前消耗时长重置成新伴奏的
                currentAccompany = AccompanyUsedDurationEntity(scene, beatId, relationBeatId).also {
                    it.currentStartTimeMillis = System.currentTimeMillis()
                }
                if (DEBUG) {
                    LogUtil.d(
                        TAG, "accompany use started with another: " +
                                "scene = $scene,beatId = $beatId,relationBeatId = $relationBeatId"
                    )
                }
            } else if (currentAccompany?.currentStartTimeMillis == AccompanyUsedDurationEntity.INVALID_TIME) {
                // 伴奏被重新开始播放的情况
                currentAccompany?.currentStartTimeMillis = System.currentTimeMillis()
                if (DEBUG) {
                    LogUtil.d(
                        TAG, "accompany use started again: " +
                                "scene = $scene,beatId = $beatId,relationBeatId = $relationBeatId"
                    )
                }
            }
        }
    }

    /**
     * 记录伴奏恢复播放，重新开始计时
     *
     * @param beatId 伴奏点歌ID
     * @param relationBeatId 伴奏关联点歌ID
     */
    fun recordAccompanyResumed(@Scene scene: String, beatId: Int, relationBeatId: Int) {
        lock.withLock {
            // Resume never creates an entity. With no entity, a different key or a timer that is
            // already running, the call does nothing, so a resume that arrives before any start is
            // lost.
            if (currentAccompany != null && currentAccompany!!.equals(scene, beatId, relationBeatId)
                && currentAccompany!!.currentStartTimeMillis == INVALID_TIME
            ) {
                // Only a new start is set; the total from earlier stretches is kept, so the logged
                // total stays unchanged until the next pause or stop.
                currentAccompany!!.currentStartTimeMillis = System.currentTimeMillis()
                if (DEBUG) {
                    LogUtil.d(
                        TAG, "accompany use resumed: scene = $scene," +
                                "beatId = $beatId,relationBeatId = $relationBeatId," +
                                "totallyUsedTime = ${currentAccompany!!.usedTimeMilliseconds}"
                    )
                }
            }
        }
    }

    /**
     * 记录伴奏暂停
     *
     * @param beatId 伴奏点歌ID
     * @param relationBeatId 伴奏关联点歌ID
     */
    fun recordAccompanyPaused(@Scene scene: String, beatId: Int, relationBeatId: Int) {
        // Pause acts only when the named accompaniment is current; otherwise nothing is recorded.
        lock.withLock {
            // 旧伴奏的情况
            if (currentAccompany != null && currentAccompany!!.equals(scene, beatId, relationBeatId)) {
                // 伴奏播放本来就是处于暂停状态的话，不再做计时处理
                if (currentAccompany!!.currentStartTimeMillis != INVALID_TIME) {
                    // This is the elapsed time of the current stretch. For example, a start at
                    // 10_000 and a pause at 13_500 adds 3_500 to the total, while a clock that
                    // moved backwards gives a negative value that is clamped to 0.
                    val usedTimeMillis =
                        System.currentTimeMillis() - currentAccompany!!.currentStartTimeMillis
                    // 时长可能出现问题而出现负数，这个时候重置到0
                    val workUsedTimeMillis =
                        (if (usedTimeMillis > 0) usedTimeMillis else 0L)?.also {
                            currentAccompany!!.usedTimeMilliseconds += it
                            // Setting the start back to INVALID_TIME marks the entity paused. That
                            // lets a later resume or start restart timing and keeps a second pause
                            // from adding the same stretch twice.
                            currentAccompany!!.currentStartTimeMillis = INVALID_TIME
                        }
                    if (DEBUG) {
                        LogUtil.d(
                            TAG, "accompany use paused: scene = $scene," +
                                    "beatId = $beatId,relationBeatId = $relationBeatId," +
                                    "currentUsedTime = $workUsedTimeMillis,totallyUsedTime = ${currentAccompany!!.usedTimeMilliseconds}"
                        )
                    }
                } else {
                    // A pause on an already paused entity changes nothing, so duplicate pause
                    // events cannot inflate the total.
                    if (DEBUG) {
                        LogUtil.d(
                            TAG, "accompany use paused failed: scene = $scene," +
                                    "beatId = $beatId,relationBeatId = $relationBeatId"
                        )
                    }
                }
            }
        }
    }

    /**
     * 记录伴奏停止播放
     *
     * @param beatId 伴奏点歌ID
     * @param relationBeatId 伴奏关联点歌ID
     * @param isMV 是否视频伴奏
     * @param isChorus 是否实时PK演唱
     */
    fun recordAccompanyStopped(
        @Scene scene: String,
        beatId: Int,
        relationBeatId: Int,
        isMV: Boolean,
        isChorus: Boolean,
        @Trigger trigger: String
    ) {
        // The lock block yields the entity only when its key matches, after folding in any running
        // stretch; an absent or mismatched entity yields null, which the report method ignores.
        // The report itself is built after the lock is released.
        val usedTimeEntity = lock.withLock {
            currentAccompany?.let {
                if (it.equals(scene, beatId, relationBeatId)) {
                    // 伴奏播放本来就是处于暂停状态的话，不再做计时处理
                    if (it.currentStartTimeMillis != INVALID_TIME) {
                        val usedTimeMillis =
                            System.currentTimeMillis() - it.currentStartTimeMillis
                        // 时长可能出现问题而出现负数，这个时候重置到0
                        (if (usedTimeMillis > 0) usedTimeMillis else 0L)?.also {
                            currentAccompany!!.usedTimeMilliseconds += it
                            currentAccompany!!.currentStartTimeMillis = INVALID_TIME
                        }
                    }

                    // Clearing inside the lock detaches the entity before it is reported, so a
                    // concurrent start creates a fresh entity instead of adding time to this one.
                    currentAccompany = null
                    it
                } else {
                    null
                }
            }
        }

        // 上报伴奏使用统计数据
        reportAccompanyUsedDuration(scene, usedTimeEntity, isMV, isChorus, trigger)
    }

    /**
     * 记录伴奏停止播放
     *
     * @param beatId 伴奏点歌ID
     * @param relationBeatId 伴奏关联点歌ID
     * @param roomId 房间id
     * @param taskId 任务id
     */
    fun recordAccompanyStopped(
        @Scene scene: String,
        beatId: Int,
        relationBeatId: Int,
        roomId: String?,
        taskId: String?,
        @Trigger trigger: String
    ) {
        // The timing and detaching match the isMV/isChorus overload; only the report differs,
        // sending room and task ids instead of the two flags.
        val usedTimeEntity = lock.withLock {
            currentAccompany?.let {
                if (it.equals(scene, beatId, relationBeatId)) {
                    // 伴奏播放本来就是处于暂停状态的话，不再做计时处理
                    if (it.currentStartTimeMillis != INVALID_TIME) {
                        val usedTimeMillis =
                            System.currentTimeMillis() - it.currentStartTimeMillis
                        // 时长可能出现问题而出现负数，这个时候重置到0
                        (if (usedTimeMillis > 0) usedTimeMillis else 0L)?.also {
                            currentAccompany!!.usedTimeMilliseconds += it
                            currentAccompany!!.currentStartTimeMillis = INVALID_TIME
                        }
                    }

                    currentAccompany = null
                    it
                } else {
                    null
                }
            }
        }

        // 上报伴奏使用统计数据
        reportAccompanyUsedDuration(scene, usedTimeEntity, roomId, taskId, trigger)
    }

    /**
     * 上报伴奏的统计信息
     *
     * 0：房间伴奏
     * 4：点歌台
     * 6：灵感谱例
     * 7：聊天室伴奏
     * @param trigger
     * Room：
     * change:伴奏切换
     * cycle:伴奏循环播放
     * error:伴奏播放出错
     * exitRoom:房间退出
     * kicked:房间被T
     * seatModeChange:麦位模式切换
     * adminChange:嗨麦管理变更
     * userAction:用户操作
     *
     * Mood：
     * headset:耳机插入？
     * exit:退出
     * finish:播放完成
     * audioFocus:音频焦点问题
     * reset:Reset
     * cameraError:摄像头错误
     * videoError:播放录制视频错误
     * exception:异常
     * home:退出浮窗
     */
    private fun reportAccompanyUsedDuration(
        @Scene scene: String,
        entity: AccompanyUsedDurationEntity?,
        isMV: Boolean,
        isChorus: Boolean,
        @Trigger trigger: String
    ) {
        // A null entity means the stop did not match the current accompaniment, so nothing is
        // sent.
        entity ?: return
        if (DEBUG) {
            LogUtil.d(
                TAG, "reportAccompanyUsedDuration - [duration = " +
                        "${entity.usedTimeMilliseconds},beatId = ${entity.beatId},relationBeatId = ${entity.relationBeatId}," +
                        "isMV = $isMV,isChorus = $isChorus,trigger = $trigger"
            )
        }
        // 点歌id和关联点歌id都不存在，则无效数据，抛弃
        if (entity.beatId == NONE_BEAT_ID && entity.relationBeatId == NONE_BEAT_ID) {
            return
        }
        // Without an application context no request is built and the statistic is dropped;
        // otherwise the request is enqueued and its result is not read here.
        BaseApplication.getContext()?.let { ctx ->
            val ownRequestBuilder =
                OwnRequest.OwnRequestBuilder(ctx, OwnRequest.IgnoreCallback())
                    .interfaceName("/api/beat/stat/duration")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            ownRequestBuilder.param("beatId", entity.beatId.toString())
            ownRequestBuilder.param("relationBeatId", entity.relationBeatId.toString())
            // duration is the accumulated total in milliseconds, e.g. stretches of 3_500 and 2_000
            // ms send "5500".
            ownRequestBuilder.param("duration", entity.usedTimeMilliseconds.toString())
            ownRequestBuilder.param("scene", scene)
            // Both flags are encoded as "1" for true and "0" for false.
            ownRequestBuilder.param("isMv", if (isMV) "1" else "0")
            ownRequestBuilder.param("chorusStatus", if (isChorus) "1" else "0")
            ownRequestBuilder.param("trigger", trigger)
            ownRequestBuilder.isShowToast(false)
            ownRequestBuilder.buildOwn().enqueue()
        }
    }

    /**
     * 上报伴奏的统计信息
     *
     * 0：房间伴奏
     * 4：点歌台
     * 6：灵感谱例
     * 7：聊天室伴奏
     * @param trigger
     * Room：
     * change:伴奏切换
     * cycle:伴奏循环播放
     * error:伴奏播放出错
     * exitRoom:房间退出
     * kicked:房间被T
     * seatModeChange:麦位模式切换
     * adminChange:嗨麦管理变更
     * userAction:用户操作
     *
     * Mood：
     * headset:耳机插入？
     * exit:退出
     * finish:播放完成
     * audioFocus:音频焦点问题
     * reset:Reset
     * cameraError:摄像头错误
     * videoError:播放录制视频错误
     * exception:异常
     * home:退出浮窗
     */
    private fun reportAccompanyUsedDuration(
        @Scene scene: String,
        entity: AccompanyUsedDurationEntity?,
        roomId: String?,
        taskId: String?,
        @Trigger trigger: String
    ) {
        // A null entity means the stop did not match the current accompaniment, so nothing is
        // sent.
        entity ?: return
        if (DEBUG) {
            LogUtil.d(
                TAG, "reportAccompanyUsedDuration - [duration = " +
                        "${entity.usedTimeMilliseconds},beatId = ${entity.beatId},relationBeatId = ${entity.relationBeatId}," +
                        "roomId = $roomId,taskId = $taskId,trigger = $trigger"
            )
        }
        // 点歌id和关联点歌id都不存在，则无效数据，抛弃
        if (entity.beatId == NONE_BEAT_ID && entity.relationBeatId == NONE_BEAT_ID) {
            return
        }
        // A null roomId is sent as the literal string "error" rather than being left out.
        BaseApplication.getContext()?.let { ctx ->
            val ownRequestBuilder =
                OwnRequest.OwnRequestBuilder(ctx, OwnRequest.IgnoreCallback())
                    .interfaceName("/api/beat/stat/duration")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("beatId", entity.beatId.toString())
                    .param("relationBeatId", entity.relationBeatId.toString())
                    .param("duration", entity.usedTimeMilliseconds.toString())
                    .param("scene", scene)
                    .param("roomId", roomId ?: "error")
                    .param("trigger", trigger)
            // taskId is attached only for SCENE_ROOM ("0"), with null sent as "error"; other
            // scenes send roomId but no taskId.
            if (scene == Scene.SCENE_ROOM) {
                // 房间时需要上报taskId
                ownRequestBuilder.param("taskId", taskId ?: "error")
            }
            ownRequestBuilder.isShowToast(false)
            ownRequestBuilder.buildOwn().enqueue()
        }
    }
}
