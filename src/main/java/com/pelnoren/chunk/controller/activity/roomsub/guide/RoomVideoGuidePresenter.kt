/*
 * Plays a guide video once and reports how much of it was watched. It checks the intent's entity
 * and file paths and stores them in the model. When the view's texture arrives, it builds a
 * MediaPlayer and prepares it asynchronously. The prepared callback starts playback if the waiting
 * flag is still set. While the video plays, a main-thread handler samples the position every 250
 * ms until a watched time is saved. On destroy it releases the player and surface, calls
 * requestStatics if done() ran, and undoes the room mute intercept; all cross-callback state lives
 * in the bit flags of mFlags.
 */
package com.pelnoren.chunk.controller.activity.roomsub.guide

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.room.SingVideoEntity
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.ceil

class RoomVideoGuidePresenter : RoomVideoGuideContract.IPresenter() {

    /**
     * Each flag is a separate bit, so several combine in mFlags with or and are tested with and.
     */
    private val FLAG_IS_PLAYER_PREPARED = 0x1
    private val FLAG_IS_WAITING_PLAY = 0x2
    private val FLAG_HAS_SAVE_WATCHED_TIME = 0x4
    private val FLAG_HAS_SAVE_DURATION = 0x8
    private val FLAG_TEXTURE_INITIALED = 0x20
    private val FLAG_HAS_STARTED = 0x40
    private val FLAG_IS_AVAILABLE_END = 0x80
    private val FLAG_HAS_MUTE_ROOM = 0x100
    private val FLAG_HAS_PLAY = 0x200

    /**
     * Drives the 250 ms progress-sampling loop on the main looper; it holds this presenter only
     * weakly.
     */
    private val handler = InnerHandler(this)
    private var mFlags = 0x0

    /**
     * The view is finished unless the entity passes assertSelfNonNull, both paths are non-empty
     * and both files exist; only then does the model receive the parameters.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        val entity =
            intent?.getParcelableExtraCompat("entity", SingVideoEntity::class.java)
                ?.takeIf { it.assertSelfNonNull() }
        val videoPath = intent?.getStringExtra("video_path")
        val coverPath = intent?.getStringExtra("cover_path")
        val validParams = if (entity != null && !videoPath.isNullOrEmpty() && !coverPath.isNullOrEmpty()) {
            val videoFile = File(videoPath)
            val coverFile = File(coverPath)
            if (videoFile.exists() && coverFile.exists()) {
                mModel.saveVideoParams(entity, videoFile, coverFile)
                true
            } else {
                false
            }
        } else {
            false
        }
        if (!validParams) {
            mView.onReceivedFinishInstructions()
        }
    }

    override fun onIViewCreated() {
        // Set before any player exists, so the prepared callback starts playback by itself unless
        // startOrPause clears this flag first.
        addFlag(FLAG_IS_WAITING_PLAY)
        mModel.provideCoverFile()?.let { coverFile ->
            val scheme = ImageDownloader.Scheme.FILE.wrap(coverFile.absolutePath)
            mView.onReceivedRoomGuideVideoParams(scheme)
        }
    }

    /**
     * The player is stopped and released before the Surface it draws into is released.
     */
    override fun onIViewDestroyed() {
        releaseMediaPlayer()
        mSurface?.release()
        mSurface = null
        // FLAG_IS_AVAILABLE_END is set only by done(), so leaving any other way skips
        // requestStatics.
        if (hasFlag(FLAG_IS_AVAILABLE_END)) {
            mModel.provideVideoEntity()?.videoId?.let { videoId ->
                mModel.requestStatics(mView.onProvideViewInstance() as Context, videoId, mModel.provideWatchedDurationSeconds())
            }
        }
        // Stops the self-rescheduling progress loop, which would otherwise keep posting every 250
        // ms.
        handler.removeCallbacksAndMessages(null)
        // Only clears the intercept if this presenter set it, in startOrPause or the prepared
        // callback.
        if (hasFlag(FLAG_HAS_MUTE_ROOM)) {
            RoomManager.currentNullableInstance()?.clearPlayMuteIntercept()
        }
    }

    /**
     * The first texture builds the player; any later texture only swaps the surface on the
     * existing player.
     */
    override fun onIViewTextureCreated(texture: SurfaceTexture) {
        if (!hasFlag(FLAG_TEXTURE_INITIALED)) {
            val videoFile = mModel.provideVideoFile()
            if (videoFile != null && videoFile.exists()) {
                buildVideo(texture, videoFile)
                addFlag(FLAG_TEXTURE_INITIALED)
            } else {
                mView.onReceivedFinishInstructions()
            }
        } else {
            changeTexture(texture)
        }
    }

    override fun onIViewTextureDestroy(texture: SurfaceTexture) {
        changeTexture(null)
    }

    /**
     * Three cases. Before preparation, a tap toggles the pending auto-start and shows paused or
     * resumed. Once prepared but not started, a tap starts playback. Once started, a tap pauses or
     * resumes. Completion clears FLAG_HAS_STARTED, so the next tap goes through the start branch
     * again.
     */
    override fun startOrPause() {
        if (!hasFlag(FLAG_HAS_STARTED)) {
            if (hasFlag(FLAG_IS_PLAYER_PREPARED)) {
                addFlag(FLAG_HAS_STARTED)
                addFlag(FLAG_HAS_PLAY)
                if (!hasFlag(FLAG_HAS_MUTE_ROOM)) {
                    addFlag(FLAG_HAS_MUTE_ROOM)
                    RoomManager.currentNullableInstance()?.setPlayMuteIntercept()
                }
                mMediaPlayer?.start()
                mView.onReceivedRoomGuideVideoStarted()
                if (!hasFlag(FLAG_HAS_SAVE_WATCHED_TIME)) {
                    // The progress loop is started only while no watched time has been saved yet.
                    handler.sendEmptyMessageDelayed(handler.MSG_UPDATE_PLAY_DURATION, 250L)
                }
            } else {
                if (hasFlag(FLAG_IS_WAITING_PLAY)) {
                    removeFlag(FLAG_IS_WAITING_PLAY)
                    mView.onReceivedRoomGuideVideoPaused()
                } else {
                    addFlag(FLAG_IS_WAITING_PLAY)
                    mView.onReceivedRoomGuideVideoResumed()
                }
            }
        } else {
            // With no player there is nothing to toggle, so the tap is ignored.
            val isPlaying = mMediaPlayer?.isPlaying ?: return
            if (isPlaying) {
                pauseVideo()
            } else {
                resumeVideo()
            }
        }
    }

    /**
     * The watched time saved here is the last 250 ms sample, not the exact position at the tap.
     */
    override fun done() {
        addFlag(FLAG_IS_AVAILABLE_END)
        VideoExaminer.ins().saveUserViewedRoomGuideVideo(BaseUserConfig.ins().userIdInt)
        saveWatchedTimeWithClick()
        mView.onReceivedFinishInstructions()
    }

    override fun handleBackPressed() {}

    private fun hasFlag(flag: Int): Boolean {
        return (mFlags and flag) != 0
    }

    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    private fun removeFlag(flag: Int) {
        // Equivalent to mFlags and flag.inv(); for example, mFlags 0x43 with flag 0x40 gives 0x03.
        mFlags = (mFlags.inv() or flag).inv()
    }

    /**
     * The Surface is kept in mSurface so changeTexture and onIViewDestroyed can release it;
     * preparation finishes in the OnPreparedListener set in buildMediaPlayer.
     */
    private fun buildVideo(texture: SurfaceTexture, videoFile: File) {
        try {
            val mediaPlayer = buildMediaPlayer()
            val surface = Surface(texture)
            mSurface = surface
            mediaPlayer.setSurface(surface)
            mediaPlayer.setDataSource(videoFile.absolutePath)
            mediaPlayer.prepareAsync()
        } catch (ex: IOException) {
        }
    }

    private fun resumeVideo() {
        if (hasFlag(FLAG_HAS_STARTED)) {
            mMediaPlayer?.takeIf { !it.isPlaying }?.let { mediaPlayer ->
                mediaPlayer.start()
                mView.onReceivedRoomGuideVideoResumed()
            }
        }
    }

    private fun pauseVideo() {
        if (hasFlag(FLAG_HAS_STARTED)) {
            mMediaPlayer?.takeIf { it.isPlaying }?.let { mediaPlayer ->
                mediaPlayer.pause()
                mView.onReceivedRoomGuideVideoPaused()
            }
        }
    }

    /**
     * The player is detached before the old Surface is released; a null texture leaves the player
     * without a surface until the next texture arrives.
     */
    private fun changeTexture(texture: SurfaceTexture?) {
        mMediaPlayer?.let { mediaPlayer ->
            mediaPlayer.setSurface(null)
            mSurface?.release()
            val surface = if (texture != null) {
                Surface(texture).also {
                    mediaPlayer.setSurface(it)
                }
            } else {
                null
            }
            mSurface = surface
        }
    }

    /**
     * Last sampled playback position in milliseconds, as returned by currentPosition.
     */
    private var mWatchedTimeRecord: Int = 0

    private var mSurface: Surface? = null

    private var mMediaPlayer: MediaPlayer? = null

    // Lazily creates the player once (double-checked under the presenter lock)
    private fun buildMediaPlayer(): MediaPlayer {
        if (mMediaPlayer == null) {
            synchronized(this) {
                if (mMediaPlayer == null) {
                    val player = MediaPlayer()
                    // Marks the player as prepared, saves the duration once and, if playback is
                    // still wanted, mutes the room and starts.
                    player.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                        addFlag(FLAG_IS_PLAYER_PREPARED)
                        if (!hasFlag(FLAG_HAS_SAVE_DURATION)) {
                            addFlag(FLAG_HAS_SAVE_DURATION)
                            // The duration is rounded up to whole seconds, for example 12,300 ms
                            // gives 12.3, which becomes 13.
                            mModel.saveVideoDurationSeconds(ceil(it.duration / 1000.0f).toInt())
                        }
                        if (hasFlag(FLAG_IS_WAITING_PLAY)) {
                            if (!hasFlag(FLAG_HAS_MUTE_ROOM)) {
                                addFlag(FLAG_HAS_MUTE_ROOM)
                                RoomManager.currentNullableInstance()?.setPlayMuteIntercept()
                            }
                            addFlag(FLAG_HAS_STARTED)
                            addFlag(FLAG_HAS_PLAY)
                            it.start()
                            mView.onReceivedRoomGuideVideoStarted()
                            if (!hasFlag(FLAG_HAS_SAVE_WATCHED_TIME)) {
                                handler.sendEmptyMessageDelayed(handler.MSG_UPDATE_PLAY_DURATION, 250L)
                            }
                        }
                    })
                    // Clears the started state so a later tap restarts through the start branch;
                    // the full duration counts as the watched time unless a time was already
                    // saved.
                    player.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                        removeFlag(FLAG_HAS_STARTED)
                        mView.onReceivedRoomGuideVideoCompleted()
                        saveWatchedTimeWithPlayEnd(mModel.provideVideoDurationSeconds())
                    })
                    mMediaPlayer = player
                }
            }
        }
        return mMediaPlayer!!
    }

    private fun releaseMediaPlayer() {
        synchronized(this) {
            mMediaPlayer?.let { player ->
                if (hasFlag(FLAG_IS_PLAYER_PREPARED)) player.stop()
                mMediaPlayer!!.release()
                mMediaPlayer = null
            }
        }
    }

    private fun recordWatchedProgress() {
        // Keeps the previous sample once the player has been released.
        mWatchedTimeRecord = mMediaPlayer?.currentPosition ?: mWatchedTimeRecord
    }

    /**
     * This method and saveWatchedTimeWithPlayEnd share one flag, so whichever runs first (done tap
     * or completion) saves the watched time and the other does nothing. For example, 4,001 ms is
     * saved as 5 s.
     */
    private fun saveWatchedTimeWithClick() {
        if (!hasFlag(FLAG_HAS_SAVE_WATCHED_TIME)) {
            addFlag(FLAG_HAS_SAVE_WATCHED_TIME)
            handler.removeMessages(handler.MSG_UPDATE_PLAY_DURATION)
            mModel.saveWatchedTimeSeconds(ceil(mWatchedTimeRecord / 1000.0f).toInt())
        }
    }

    private fun saveWatchedTimeWithPlayEnd(durationSeconds: Int) {
        if (!hasFlag(FLAG_HAS_SAVE_WATCHED_TIME)) {
            addFlag(FLAG_HAS_SAVE_WATCHED_TIME)
            handler.removeMessages(handler.MSG_UPDATE_PLAY_DURATION)
            mModel.saveWatchedTimeSeconds(durationSeconds)
        }
    }

    /**
     * The weak reference keeps pending messages from holding the presenter alive; once it is
     * collected, handleMessage returns without rescheduling.
     */
    class InnerHandler(presenter: RoomVideoGuidePresenter) : Handler(Looper.getMainLooper()) {

        val MSG_UPDATE_PLAY_DURATION = 0x1

        private val mPresenterReference: WeakReference<RoomVideoGuidePresenter> = WeakReference(presenter)

        override fun handleMessage(msg: Message) {
            val presenter = mPresenterReference.get() ?: return
            if (msg.what == MSG_UPDATE_PLAY_DURATION) {
                presenter.recordWatchedProgress()
                // Reschedules itself, so the loop runs until removeMessages or
                // removeCallbacksAndMessages cancels it.
                sendEmptyMessageDelayed(MSG_UPDATE_PLAY_DURATION, 250L)
            }
        }

    }
}
