/*
 * Turns video player callbacks and user or system play/pause requests into bit flags on the model
 * and calls the matching view methods. State is held in the model as three sets of flags: plain
 * flags set by the lifecycle callbacks, save flags set by clicks and read later by systemPlay and
 * systemPause, and seek flags. It also keeps a pair of "called before surface available" markers.
 * When play is requested before the surface exists, the request is held there and replayed by
 * onSurfaceTextureAvailable. onPrepared posts a delayed gift-track task carrying the id, url and
 * owner. onIdle and onStartPreparing cancel it, and the handler ignores it if the data has changed
 * since.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.graphics.Matrix
import android.graphics.SurfaceTexture

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task

import kotlin.math.ceil

/**
 * MoodVideo Presenter
 *
 */
class MoodVideoPresenter(private var model: MoodVideoModel, private var view: MoodVideoContract.IView) : MoodVideoContract.IPresenter {

    /**
     * Value of getUrlMd5, or empty when null; the gift-track handler compares a task's first
     * argument with it.
     */
    val ID: String
        get() = if (isIModelNonNull()) {
            model.getUrlMd5() ?: ""
        } else ""

    val url: String
        get() = if (isIModelNonNull()) {
            model.getUrl() ?: ""
        } else ""

    val owner: Int
        get() = if (isIModelNonNull()) {
            model.getOwner()
        } else 0

    val coverUrl: String
        get() = if (isIModelNonNull()) {
            model.getCoverUrl() ?: ""
        } else ""

    val coverColor: Int
        get() = if (isIModelNonNull()) {
            model.getCoverColor()
        } else 0

    /**
     * Defaults to true when the model check fails, unlike the other getters, which default to
     * empty or zero.
     */
    val isShowPlayBtnAtIDLEStatus: Boolean
        get() = if (isIModelNonNull()) {
            model.isShowPlayBtnAtIDLEStatus()
        } else true

    /**
     * Last task posted by onPrepared, kept so onIdle and onStartPreparing can cancel it before it
     * fires.
     */
    private var giftTrackTask: Task? = null
    /**
     * Expects args in the order onPrepared builds them: id, url, owner.
     */
    private val giftTrackAnimHandler = ITaskHandler{_: Task?, what: Int, args: Array<Any>? ->
        // Starts the gift track only while the posted task still matches the current video
        if (what == 257) {
            // Any other argument count is dropped silently.
            if (args == null || args.size != 3) {
                return@ITaskHandler
            } else if (!model.isFlag(8) && !model.isFlag(16) &&
                    !model.isFlag(32) && !model.isFlag(64)
                    && !model.isFlag(128) && !model.isFlag(8192)) {
                // Reached when none of flags 8, 16, 32, 64, 128 or 8192 is set. For example, after
                // onComplete's clearFlag only flag 256 remains, so no track starts.
                return@ITaskHandler
            } else {
                // These casts rely on the argument order and types from onPrepared; a mismatch
                // throws ClassCastException inside the handler.
                val id = args[0] as String
                val url = args[1] as String
                val owner = args[2] as Int
                // If setData changed the url or owner in the 4 seconds since posting, the task no
                // longer matches and is ignored.
                if (id == ID && url == model.getUrl() && owner == model.getOwner() && isIViewNonNull()) {
                    view.onStartGiftTrack(ID, model.getUrl(), model.getOwner())
                }
            }
        }
    }

    private fun isIViewNonNull(): Boolean {
        // Locks on the presenter itself, the same lock used by isIModelNonNull.
        synchronized(this)
        {
            return view != null
        }
    }

    private fun isIModelNonNull(): Boolean {
        synchronized(this)
        {
            return model != null
        }
    }

    /**
     * enableCheck returns true, so this depends only on the view and model checks.
     */
    private fun isWholeNonNull(): Boolean {
        return enableCheck() && isIViewNonNull() && isIModelNonNull()
    }

    /**
     * Branches on flag 1 (cleared by onStartPreparing), on flag 2 without 8 (after
     * onStartPreparing, before onPrepared), and on save flags 16 or 1. With a surface, it calls
     * the view directly. Without one, it stores a marker for onSurfaceTextureAvailable.
     */
    fun systemPlay() {
        if (isWholeNonNull()) {
            if (model.isFlag(1)) {
                if (view.isMoodVideoSurfaceAvailable()) {
                    view.onViewClickedToPlay(ID, url, false)
                } else {
                    // onSurfaceTextureAvailable later sees this, clears it and calls
                    // onViewClickedToPlay with false.
                    model.setPrepareCalledBeforeSurfaceAvailable(true)
                }
            } else if (model.isFlag(2) && !model.isFlag(8)) {
                // Only clears flag 4096, which this method's counterpart systemPause sets under
                // flag 4; no view call is made here.
                model.resetFlag(4096)
            } else if (model.isSaveFlag(16) || model.isSaveFlag(1)) {
                if (view.isMoodVideoSurfaceAvailable()) {
                    view.onViewClickedToPlay(ID, url, true)
                } else {
                    model.setResumeCalledBeforeSurfaceAvailable(true)
                }
            }
        }
    }

    fun systemPause() {
        if (isWholeNonNull()) {
            // Read before any flag changes below; save flag 64 is set by pause clicks in
            // onPlayPauseViewClick and onUnselected.
            val isUserPause = model.isSaveFlag(64)
            if (model.isFlag(1)) {
                // Clears both deferred requests so a surface arriving later does not start
                // playback after the pause.
                model.setPrepareCalledBeforeSurfaceAvailable(false)
                model.setResumeCalledBeforeSurfaceAvailable(false)
            } else if (model.isFlag(8)) {
                model.setFlag(64)
            } else if (model.isFlag(4)) {
                model.setFlag(4096)
            }
            if (isIViewNonNull()) {
                // Save flag 8192 comes from clickViewToPause and turns this pause into a stop. A
                // user pause goes through onStop(true); otherwise the model is reset and the view
                // is told of an automatic stop.
                if (model.isSaveFlag(8192)) {
                    if (isUserPause) {
                        onStop(true)
                    } else {
                        model.reset()
                        view.onViewAutoToStop(true, ID, url)
                    }
                } else if (isUserPause) {
                    view.showPauseView()
                } else {
                    view.onViewAutoToPause(ID, url)
                }
            }
        }
    }

    /**
     * The view can veto the click. Order matters: flag 32 (set on each progress tick) pauses
     * first. Flag 8 (prepared) resumes with true, a missing flag 2 starts fresh with false, and
     * anything else is paused. Save flag 64 or 16 records the user's choice for systemPause and
     * systemPlay.
     */
    override fun onPlayPauseViewClick() {
        if (isWholeNonNull()) {
            if (view.isMoodVideoStartClickEnable(model.isFlag(32), ID, url)) {
                if (model.isFlag(32)) {
                    model.setSaveFlag(64)
                    view.onViewClickedToPause(ID, url)
                } else if (model.isFlag(8)) {
                    model.setSaveFlag(16)
                    view.onViewClickedToPlay(ID, url, true)
                } else if (!model.isFlag(2)) {
                    model.setSaveFlag(16)
                    view.onViewClickedToPlay(ID, url, false)
                } else {
                    model.setSaveFlag(64)
                    view.onViewClickedToPause(ID, url)
                }
            }
        }
    }

    override fun onVideoViewClick() {
        if (isWholeNonNull()) {
            // && binds tighter than ||, so this is 32 || (not 8 and 2).
            val isInPlayingProgress = model.isFlag(32) || !model.isFlag(8) && model.isFlag(2)
            view.onViewClick(isInPlayingProgress, model.id, url)
        }
    }

    /**
     * Runs the model reset and the view update independently, so either half can run without the
     * other.
     */
    override fun onIdle() {
        if (isIModelNonNull()) {
            model.reset()
        }
        if (isIViewNonNull()) {
            view.showIdleView()
            if (giftTrackTask != null) {
                giftTrackTask!!.cancel()
            }
            view.onStopGiftTrack(ID, model.getUrl(), model.getOwner())
        }
    }

    /**
     * Moves from flag 1 to flag 2 and cancels any pending gift-track task, so a task from the
     * previous preparation cannot fire.
     */
    override fun onStartPreparing() {
        if (isIModelNonNull()) {
            model.resetFlag(1)
            model.setFlag(2)
        }
        if (giftTrackTask != null) {
            giftTrackTask!!.cancel()
        }
        if (isIViewNonNull()) {
            view.showStartPrepareView()
            view.onStopGiftTrack(ID, model.getUrl(), model.getOwner())
        }
    }

    /**
     * Moves from flag 4 to flag 8, stores the stream's time and size, and restarts the watch
     * clock. The matrix from model.transform is applied only when it is non-null.
     */
    override fun onPrepared(streamTime: Int, streamWidth: Int, streamHeight: Int) {
        var mTransformedMatrix: Matrix? = null
        if (isIModelNonNull()) {
            model.resetFlag(4)
            model.setFlag(8)
            model.setTotalTime(streamTime)
            model.setVideoWidth(streamWidth)
            model.setVideoHeight(streamHeight)
            model.setWatchStartTime()
            mTransformedMatrix = model.transform()
        }
        if (isIViewNonNull()) {
            view.showPreparedView()
            if (mTransformedMatrix != null) {
                view.onTranslatedView(mTransformedMatrix)
            }
            // Schedules the gift track check 4 seconds after preparation
            (Task(257, giftTrackAnimHandler, ID, url, model.getOwner())).also { giftTrackTask = it }.postToUI(4000L)
        }
    }

    override fun onBuffer(percent: Int) {
        if (isIViewNonNull()) {
            view.showBufferView()
        }
    }

    /**
     * Clears 4096 (set by systemPause) and 64 (set by onPause), so later checks in systemPlay and
     * onSeekComplete see a playing state.
     */
    override fun onPlay() {
        if (isIModelNonNull()) {
            model.resetFlag(4096)
            model.resetFlag(64)
            model.setFlag(16)
            model.setWatchStartTime()
        }
        if (isIViewNonNull()) {
            view.showStartPlayView()
        }
    }

    /**
     * calculateWatchTime runs before setWatchStartTime, so the elapsed segment is counted before
     * the clock restarts.
     */
    override fun onPause() {
        if (isIModelNonNull()) {
            model.resetFlag(16)
            model.resetFlag(32)
            model.setFlag(64)
            model.calculateWatchTime()
            model.setWatchStartTime()
        }
        if (isIViewNonNull()) {
            view.showPauseView()
        }
    }

    /**
     * clearFlag drops every flag, then only 256 is set. onVideoComplete runs only when the view
     * check passes.
     */
    override fun onComplete() {
        if (isIModelNonNull()) {
            model.clearFlag()
            model.setFlag(256)
        }
        if (isIViewNonNull()) {
            view.showIdleView()
            onVideoComplete()
        }
    }

    override fun onVideoComplete() {
        // Guarded by the model check even though the call goes to the view.
        if (isIModelNonNull()) {
            view.onGiftTackRePlay(ID, model.getUrl(), model.getOwner())
        }
    }

    /**
     * Sets flag 32 on every tick. showPlayingView gets false while seek flag 1 is set, which
     * onSeekEnd and onSeekComplete set.
     */
    override fun onUpdateProgress(duration: Int) {
        if (isIModelNonNull()) {
            model.setFlag(32)
            model.setDuration(duration)
            model.counter()
        }
        if (isIViewNonNull()) {
            view.showPlayingView(!model.isSeeKFlag(1))
        }
    }

    override fun onSeekStart() {
        if (isIModelNonNull()) {
            model.setFlag(512)
            // Records whether the seek began during playback (flag 32 set → 32) or not (→ 64).
            model.setSeeKFlag(if (model.isFlag(32)) 32 else 64)
        }
        if (isIViewNonNull()) {
            view.showSeekStartView()
        }
    }

    override fun onSeeking(seekingDuration: Int) {
        if (isIModelNonNull()) {
            model.setFlag(1024)
        }
        if (isIViewNonNull()) {
            view.showSeekingView(seekingDuration)
        }
    }

    override fun onSeekEnd(soughtDuration: Int) {
        if (isIModelNonNull()) {
            model.setFlag(1024)
            model.setSeeKFlag(1)
            // Counts watch time up to the seek end.
            model.calculateWatchTime()
        }
        if (isIViewNonNull()) {
            view.showSeekFinishView(soughtDuration, ID, url)
        }
    }

    /**
     * If flag 64 is set (by onPause, onUnselected or systemPause under flag 8), playback resumes
     * with true. Otherwise only the watch clock restarts. Seek flag 1 is set in both cases.
     */
    override fun onSeekComplete() {
        if (isIModelNonNull()) {
            model.setFlag(2048)
            if (isIViewNonNull()) {
                if (model.isFlag(64)) {
                    view.onViewClickedToPlay(ID, url, true)
                } else {
                    model.setWatchStartTime()
                }
            }
            model.setSeeKFlag(1)
        }
    }

    override fun onStop(forceShowStopView: Boolean?) {
        if (isIModelNonNull()) {
            model.reset()
            // The view is called under the model check only.
            view.showStopView(forceShowStopView)
        }
    }

    override fun onError(errno: Int, errStr: String?) {
        // clearFlag drops all state, so later systemPlay calls match none of their branches until
        // new flags arrive.
        if (isWholeNonNull()) {
            model.clearFlag()
            view.showIdleView()
        }
    }

    /**
     * Each of flags 32, 16 and 4 is cleared if set. For example, with 16 and 32 set, both are
     * cleared and 64 is set, then save flag 64 is recorded and the view pauses. With none set,
     * nothing happens.
     */
    override fun onUnselected() {
        if (isIModelNonNull()) {
            var actionTaken = false
            if (model.isFlag(32)) {
                model.resetFlag(32)
                actionTaken = true
            }
            if (model.isFlag(16)) {
                model.setFlag(64)
                model.resetFlag(16)
                actionTaken = true
            }
            if (model.isFlag(4)) {
                model.resetFlag(4)
                actionTaken = true
            }
            if (actionTaken) {
                model.setSaveFlag(64)
                view.onViewClickedToPause(ID, url)
                view.showPauseView()
            }
        }
    }

    /**
     * A deferred prepare wins over a deferred resume. Each marker is cleared before use, so it
     * fires once. The view gets onSurfaceAvailable in every branch where the view check passes.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?) {
        if (isIModelNonNull()) {
            if (model.isPrepareCalledBeforeSurfaceAvailable()) {
                model.setPrepareCalledBeforeSurfaceAvailable(false)
                if (isIViewNonNull()) {
                    view.onViewClickedToPlay(ID, url, false)
                    view.onSurfaceAvailable(surface, ID, url)
                }
            } else if (model.isResumeCalledBeforeSurfaceAvailable()) {
                model.setResumeCalledBeforeSurfaceAvailable(false)
                if (isIViewNonNull()) {
                    view.onViewClickedToPlay(ID, url, true)
                    view.onSurfaceAvailable(surface, ID, url)
                }
            } else if (isIViewNonNull()) {
                view.onSurfaceAvailable(surface, ID, url)
            }
        }
    }

    override fun onSurfaceTextureDestroyed() {
        if (isIViewNonNull()) {
            view.onSurfaceDestroy(ID, url)
        }
    }

    override fun setAutoPlayWhenSurfaceAvailable(autoPlayWhenSurfaceAvailable: Boolean) {

    }

    /**
     * Reapplies the model's matrix, for example after setMeasuredViewDisplay changes the view
     * size.
     */
    override fun setTransformMatrix() {
        if (isWholeNonNull()) {
            view.onTranslatedView(model.transform())
        }
    }

    override fun setShowPlayBtnAtIDLEStatus(showPlayBtnAtIDLEStatus: Boolean) {
        if (isIModelNonNull()) {
            model.setShowPlayBtnAtIDLEStatus(showPlayBtnAtIDLEStatus)
        }
    }

    override fun setPlayCounter(vararg args: Any) {
        if (isIModelNonNull()) {
            model.setPlayCounter(*args)
        }
    }

    override fun release() {
        if (isIModelNonNull()) {
            model.reset()
        }
    }

    /**
     * Expects url, coverUrl, coverColor, owner in that order; fewer than four args throws before
     * the model is touched. A new url or owner makes any pending gift-track task mismatch.
     */
    override fun setData(vararg args: Any) {
        val url = args[0] as String
        val coverUrl = args[1] as String
        val coverColor = args[2] as Int
        val owner = args[3] as Int
        if (isIModelNonNull()) {
            model.setUrl(url)
            model.setCoverUrl(coverUrl)
            model.setCoverColor(coverColor)
            model.setOwner(owner)
        }
        if (isIViewNonNull()) {
            view.showIdleView()
        }
    }

    fun setMeasuredViewDisplay(measuredWidth: Int, measuredHeight: Int) {
        if (isIModelNonNull()) {
            model.setViewWidth(measuredWidth)
            model.setViewHeight(measuredHeight)
        }
    }

    /**
     * Rounds up to whole seconds, for example 61,001 ms → 61.001 → 62.
     */
    fun getTotalTime(): Int {
        return if (isIModelNonNull()) {
            ceil(getTotalTimeMillis() / 1_000.0f).toInt()
        } else 0
    }

    fun getTotalTimeMillis(): Int {
        return if (isIModelNonNull()) {
            model.getTotalTime()
        } else 0
    }

    /**
     * For example, a total of 10,000 and a duration of 3,500 gives 6.5 → 7. A duration past the
     * total gives a negative value.
     */
    fun getLeftTime(): Int {
        return if (isIModelNonNull()) {
            ceil((getTotalTimeMillis() - getDurationTimeMillis()) / 1_000.0f).toInt()
        } else 0
    }

    fun getDurationTime(): Int {
        return if (isIModelNonNull()) {
            ceil(getDurationTimeMillis() / 1_000.0f).toInt()
        } else 0
    }

    fun getDurationTimeMillis(): Int {
        return if (isIModelNonNull()) {
            model.getDuration()
        } else 0
    }

    fun setTotalTime(totalTime: Int) {
        // Writes to the model without the null check used by the other setters.
        model.setTotalTime(totalTime)
    }

    /**
     * Makes the next systemPause stop instead of pause.
     */
    fun clickViewToPause() {
        if (isIModelNonNull()) {
            model.setSaveFlag(8192)
        }
    }

    fun getVideoIsPlaying(): Boolean {
        // Reads flag 32, which onUpdateProgress sets and onPause and onUnselected clear.
        return model.isFlag(32)
    }

    private fun enableCheck(): Boolean {
        return true
    }
}
