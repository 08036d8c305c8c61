/*
 * Plays tutorial audio files through one shared MediaPlayer at 0.2 volume, using music/media audio
 * attributes. instance() creates the manager lazily. play resets the player, sets the file and
 * prepares it asynchronously, and onPrepared then starts playback. A non-looping player is reset
 * when its track completes. release frees the player and clears the shared instance, so the next
 * instance() builds a new player.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import androidx.core.net.toUri
import java.io.File

/**
 * 新手引导播放音频的媒体播放器
 */
class GuessSongNoviceTeachingMediaManager :
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Stores the looping flag from the last play call, because onCompletion needs it later to
     * decide whether to reset.
     */
    private var looping: Boolean = false
    private var mediaPlay: MediaPlayer? = null

    init {
        mediaPlay = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
            )
            setOnPreparedListener(this@GuessSongNoviceTeachingMediaManager)
            setOnCompletionListener(this@GuessSongNoviceTeachingMediaManager)
            setVolume(0.2f, 0.2f)
        }
    }

    companion object {
        /**
         * The getter recreates the manager whenever the field is null, so the !! in instance()
         * cannot fail even after release() sets it to null.
         */
        private var ins: GuessSongNoviceTeachingMediaManager? = null
            get() {
                if (field == null) {
                    field = GuessSongNoviceTeachingMediaManager()
                }
                return field
            }
            private set

        @JvmStatic
        fun instance(): GuessSongNoviceTeachingMediaManager {
            return ins!!
        }
    }


    fun play(file: File, looping: Boolean = false) {
        try {
            this.looping = looping
            if (mediaPlay?.isPlaying == true) {
                mediaPlay?.stop()
            }
            // MediaPlayer accepts setDataSource only in the Idle state, so reset is required
            // before a new file can be loaded.
            mediaPlay?.reset()
            mediaPlay?.isLooping = this.looping
            mediaPlay?.setDataSource(file.toUri().toString())
            // The call returns at once; playback begins only when onPrepared fires.
            mediaPlay?.prepareAsync()
        } catch (e: Exception) {
        }
    }

    fun pause() {
        if (mediaPlay?.isPlaying == true) {
            mediaPlay?.pause()
        }
    }

    fun resume() {
        if (mediaPlay?.isPlaying == false) {
            mediaPlay?.start()
        }
    }

    fun release() {
        if (mediaPlay?.isPlaying == true) {
            mediaPlay?.stop()
        }
        mediaPlay?.release()
        mediaPlay = null
        // Clearing the singleton makes later instance() calls build a new player rather than
        // return this released one.
        ins = null
    }


    override fun onCompletion(mp: MediaPlayer?) {
        if (!looping) {
            // A looping player never reaches completion, so this branch only resets players that
            // have finished a single play.
            mp?.reset()
        }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        mp?.start()
    }
}
