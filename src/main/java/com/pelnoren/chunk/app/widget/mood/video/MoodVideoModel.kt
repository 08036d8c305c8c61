/*
 * Holds the state of one mood video item: source URL and its hash, cover, video and view sizes,
 * playback flags and seconds watched. From these it builds a texture transform matrix and play
 * statistics. Playback state lives in three fields, each with its own lock: flag is a bit set of
 * Status values, while the save and seek flags hold one value each. Watch time is measured with
 * System.nanoTime in whole seconds. counter() reports it through MoodVideoData and turns each
 * report off once that call returns true, until setPlayCounter enables it again.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.graphics.Matrix
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.model.mood.MoodVideoData

class MoodVideoModel : MoodVideoContract.IModel {
    private var urlMd5: String? = null
    /**
     * Written only by setPlayCounter, under the counter lock, and passed to MoodVideoData in
     * counter().
     */
    var id: String? = null
        private set
    /**
     * These gate the two reports in counter(); each switches off after its first accepted report.
     */
    private var isPlayValidDurationEnable = false
    private var isPlayFinishedPercentEnable = false
    private var url: String? = null

    private var owner = 0
    private var coverUrl: String? = null
    private var coverColor = 0
    private var videoWidth = 0
    private var videoHeight = 0
    private var duration = 0
    private var totalTime = 0
    /**
     * watchTime is accumulated whole seconds. watchStartTime is a raw System.nanoTime reading that
     * only makes sense as the start of a difference.
     */
    private var watchTime = 0L
    private var watchStartTime = 0L
    // 模块状态
    @Status
    private var flag = Status.STATUS_IDLE
    // 视图保存状态
    @Status
    private var mSaveFlag = Status.STATUS_IDLE
    //视图显示状态
    @Status
    private var seeKFlag = Status.STATUS_IDLE
    /**
     * Separate locks let flag, save-flag and seek-flag updates run independently. The watch-time
     * methods lock on this, and the counter fields lock on counter.
     */
    private val flagLock = Any()
    private val saveFlagLock = Any()
    private val seeKFlagLock = Any()
    private val counter = Any()
    private val modelData=MoodVideoData()

    /**
     * 视图相关数据
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private var isShowPlayBtnAtIDLEStatus = false
    private var isPrepareCalledBeforeSurfaceAvailable = false
    private var isResumeCalledBeforeSurfaceAvailable = false

    /**
     * 释放所有资源
     */
    fun release() {
        url = null
        urlMd5 = null
        owner = 0
        coverUrl = null
        coverColor = 0
        videoHeight = 0
        videoWidth = 0
        duration = 0
        totalTime = 0
        watchTime = 0
        watchStartTime = 0
        clearFlag()
        setSaveFlag(Status.STATUS_IDLE)
        setSeeKFlag(Status.STATUS_IDLE)
        // Unlike reset, release also clears the source, cover and view size, shows the play button
        // at idle, and passes false for both counter enables.
        isShowPlayBtnAtIDLEStatus = true
        viewWidth = 0
        viewHeight = 0
        isPrepareCalledBeforeSurfaceAvailable = false
        isResumeCalledBeforeSurfaceAvailable = false
        setPlayCounter("", false, false)
    }

    /**
     * Clears only per-playback values. The url, hash, owner, cover, view size, idle play-button
     * setting and counter settings are kept.
     */
    fun reset() {
        videoHeight = 0
        videoWidth = 0
        duration = 0
        totalTime = 0
        watchTime = 0
        watchStartTime = 0
        clearFlag()
        setSaveFlag(Status.STATUS_IDLE)
        setSeeKFlag(Status.STATUS_IDLE)
        isPrepareCalledBeforeSurfaceAvailable = false
        isResumeCalledBeforeSurfaceAvailable = false
    }

    fun setUrl(url: String?) {
        this.url = url
        // The hash is recomputed on every set, keeping it in step with url.
        urlMd5 = HashUtils().md5String(url)
    }

    fun getUrl(): String? {
        return url
    }

    fun getUrlMd5(): String? {
        return urlMd5
    }

    fun getOwner(): Int {
        return owner
    }

    fun setOwner(mOwner: Int) {
        owner = mOwner
    }

    fun setCoverUrl(url: String?) {
        coverUrl = url
    }

    fun getCoverUrl(): String? {
        return coverUrl
    }

    fun setCoverColor(color: Int) {
        coverColor = color
    }

    fun getCoverColor(): Int {
        return coverColor
    }

    fun setVideoWidth(width: Int) {
        videoWidth = width
    }

    fun setVideoHeight(height: Int) {
        videoHeight = height
    }

    fun getDuration(): Int {
        return duration
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun getTotalTime(): Int {
        return totalTime
    }

    fun setTotalTime(totalTime: Int) {
        this.totalTime = totalTime
    }

    override fun isFlag(@Status flag: Int): Boolean {
        // True only when every bit of the argument is set. Example: with flag = STATUS_PLAY or
        // STATUS_PAUSE (0x0050), isFlag(STATUS_PLAY) is true but isFlag(STATUS_PLAY or
        // STATUS_PLAYING) is false.
        synchronized(flagLock) { return this.flag and flag == flag }
    }

    override fun resetFlag(@Status flag: Int) {
        // Clears just the given bits and leaves the others set.
        synchronized(flagLock) { this.flag = this.flag and flag.inv() }
    }

    override fun setFlag(@Status flag: Int) {
        synchronized(flagLock) { this.flag = this.flag or flag }
    }

    override fun clearFlag() {
        // Resets to the idle bit, not to zero, so isFlag(STATUS_IDLE) is true afterwards.
        synchronized(flagLock) { this.flag = Status.STATUS_IDLE }
    }

    override fun setSaveFlag(@Status saveFlag: Int) {
        synchronized(saveFlagLock) { this.mSaveFlag = saveFlag }
    }

    override fun isSaveFlag(@Status saveFlag: Int): Boolean {
        // Exact equality rather than a bit test, unlike isFlag; the same holds for isSeeKFlag.
        synchronized(saveFlagLock) { return this.mSaveFlag == saveFlag }
    }

    fun isSeeKFlag(@Status mSeeKFlag: Int): Boolean {
        synchronized(seeKFlagLock) { return this.seeKFlag == mSeeKFlag }
    }

    fun setSeeKFlag(@Status mSeeKFlag: Int) {
        synchronized(seeKFlagLock) { this.seeKFlag = mSeeKFlag }
    }

    fun isShowPlayBtnAtIDLEStatus(): Boolean {
        return isShowPlayBtnAtIDLEStatus
    }

    fun setShowPlayBtnAtIDLEStatus(mShowPlayBtnAtIDLEStatus: Boolean) {
        isShowPlayBtnAtIDLEStatus = mShowPlayBtnAtIDLEStatus
    }

    fun setViewWidth(width: Int) {
        viewWidth = width
    }

    fun setViewHeight(height: Int) {
        viewHeight = height
    }

    fun isPrepareCalledBeforeSurfaceAvailable(): Boolean {
        return isPrepareCalledBeforeSurfaceAvailable
    }

    fun setPrepareCalledBeforeSurfaceAvailable(PrepareCalledBeforeSurfaceAvailable: Boolean) {
        isPrepareCalledBeforeSurfaceAvailable = PrepareCalledBeforeSurfaceAvailable
    }

    fun isResumeCalledBeforeSurfaceAvailable(): Boolean {
        return isResumeCalledBeforeSurfaceAvailable
    }

    fun setResumeCalledBeforeSurfaceAvailable(ResumeCalledBeforeSurfaceAvailable: Boolean) {
        isResumeCalledBeforeSurfaceAvailable = ResumeCalledBeforeSurfaceAvailable
    }

    /**
     * Returns null until all four sizes are positive.
     */
    fun transform(): Matrix? {
        if (viewWidth > 0 && viewHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            val matrix = Matrix()
            val viewScale = viewWidth.toFloat() / viewHeight
            val videoScale = videoWidth.toFloat() / videoHeight
            val scale: Float
            // 判断当前视图的宽高比是否等于视频的宽高比
            if (viewScale == videoScale) {
                matrix.reset()
                matrix.postTranslate(0f, 0f)
                matrix.postScale(1f, 1f, 0f, 0f)
            } else {
                // The larger of the two view/video ratios is taken, so the scaled video covers the
                // whole view and the overflow on one axis is cropped.
                scale = (viewWidth.toFloat() / videoWidth)
                        .coerceAtLeast(viewHeight.toFloat() / videoHeight)
                // Points are mapped in this order: preScale, then preTranslate, then postScale.
                // Example: view 1080x1920, video 1920x1080. preScale(1.778, 0.5625) turns the
                // view-sized frame into 1920x1080. The translate (-420, 420) centres it on (540,
                // 960). Scale 1.778 about that centre gives 3413x1920, filling the height and
                // cropping the width.
                matrix.preTranslate(
                        (viewWidth - videoWidth) / 2.0f,
                        (viewHeight - videoHeight) / 2.0f)
                matrix.preScale(videoWidth.toFloat() / viewWidth, videoHeight.toFloat() / viewHeight)
                matrix.postScale(scale, scale, viewWidth / 2.0f, viewHeight / 2.0f)
            }

            return matrix
        }
        return null
    }

    fun setWatchStartTime() {
        synchronized(this) { watchStartTime = System.nanoTime() }
    }

    fun calculateWatchTime() {
        // Integer division truncates each interval to whole seconds, so 2.9 s adds 2.
        synchronized(this) { watchTime += (System.nanoTime() - watchStartTime) / 1000000000 }
    }

    private fun getExpiredTime(): Long {
        // Reads watchStartTime once into a local without locking, and returns whole seconds since
        // the last setWatchStartTime.
        val tempTime = watchStartTime
        return (System.nanoTime() - tempTime) / 1000000000
    }

    override fun setPlayCounter(vararg args: Any?) {
        synchronized(counter) {
            // A null or non-String first argument, or fewer than three arguments, throws here,
            // before any field changes.
            val id = args.get(0) as String
            val isPlayValidDurationEnable = args.get(1) as Boolean
            val isPlayFinishedPercentEnable = args.get(2) as Boolean
            this.id = id
            this.isPlayValidDurationEnable = isPlayValidDurationEnable
            this.isPlayFinishedPercentEnable = isPlayFinishedPercentEnable
        }
    }

    private fun isPlayValidDurationEnable(): Boolean {
        synchronized(counter) { return isPlayValidDurationEnable }
    }

    private fun isPlayFinishedPercentEnable(): Boolean {
        synchronized(counter) { return isPlayFinishedPercentEnable }
    }

    override fun counter() {
        if (isPlayValidDurationEnable()) {
            // The duration reported is watchTime plus the seconds since watchStartTime. When
            // counterPlay returns true, later calls stop reporting plays.
            if (modelData.counterPlay(id, (watchTime + getExpiredTime()).toInt())) {
                synchronized(counter) { isPlayValidDurationEnable = false }
            }
        }

        if (isPlayFinishedPercentEnable()) {
            // totalTime is divided by 1000 with integer truncation before being passed on; when
            // counterFinish returns true, finish reporting stops.
            if (modelData.counterFinish(id, (watchTime + getExpiredTime()).toInt(), (totalTime / 1000))) {
                synchronized(counter) { isPlayFinishedPercentEnable = false }
            }
        }
    }

    /**
     * Each constant is a distinct single bit, so several can be combined in flag. Runtime
     * retention keeps the annotation visible to reflection.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Status {
        companion object {
            const val STATUS_IDLE = 0x0001
            const val STATUS_PREPARE = 0x0002
            const val STATUS_PREPARING = 0x0004
            const val STATUS_PREPARED = 0x0008
            const val STATUS_PLAY = 0x0010
            const val STATUS_PLAYING = 0x0020
            const val STATUS_PAUSE = 0x0040
            const val STATUS_STOP = 0x0080
            const val STATUS_COMPLETE = 0x0100
            const val STATUS_SEEK = 0x0200
            const val STATUS_SEEKING = 0x0400
            const val STATUS_SEEK_COMPLETE = 0x0800
            const val STATUS_PAUSE_WHEN_PREPARING = 0x1000
            const val STATUS_CLICK_TO_STOP = 0x2000
        }
    }
}
