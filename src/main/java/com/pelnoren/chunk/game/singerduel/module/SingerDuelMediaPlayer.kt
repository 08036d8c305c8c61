/*
 * Wraps one Android MediaPlayer that plays a single source at a time. It keys the current source
 * by a hash code so that asking for the same source again does not reload it. For a new source,
 * play resets the player and prepares it asynchronously, and the prepared listener set in init
 * starts it. For the current source, play either resumes it or prepares it again. The auto-play,
 * looping and prepared flags are shared between the public methods and these listeners, and player
 * exceptions are printed instead of being thrown.
 */
package com.pelnoren.chunk.game.singerduel.module

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.view.SurfaceHolder
import java.io.FileDescriptor
import kotlin.jvm.JvmStatic

/**
 * _sourceData holds the key of the loaded source: resId for resources, a hashCode for the others,
 * and 0 after release.
 */
class SingerDuelMediaPlayer private constructor(private val _mediaPlayer: MediaPlayer, private var _sourceData: Int = 0) {
    companion object {
        @JvmStatic
        fun create(context: Context, resId: Int): SingerDuelMediaPlayer {
            val mp = MediaPlayer.create(context, resId)
            val hashCode = resId
            return SingerDuelMediaPlayer(mp, hashCode)
        }
        @JvmStatic
        fun create(context: Context, resId: Int, audioAttributes: AudioAttributes, audioSessionId: Int): SingerDuelMediaPlayer {
            val mp = MediaPlayer.create(context, resId, audioAttributes, audioSessionId)
            val hashCode = resId
            return SingerDuelMediaPlayer(mp, hashCode)
        }
        @JvmStatic
        fun create(context: Context, uri: Uri): SingerDuelMediaPlayer {
            val mp = MediaPlayer.create(context, uri)
            val hashCode = uri.hashCode()
            return SingerDuelMediaPlayer(mp, hashCode)
        }
        @JvmStatic
        fun create(context: Context, uri: Uri, holder: SurfaceHolder): SingerDuelMediaPlayer {
            val mp = MediaPlayer.create(context, uri, holder)
            val hashCode = uri.hashCode()
            return SingerDuelMediaPlayer(mp, hashCode)
        }
        @JvmStatic
        fun create(context: Context, uri: Uri, holder: SurfaceHolder, audioAttributes: AudioAttributes, audioSessionId: Int): SingerDuelMediaPlayer {
            val mp = MediaPlayer.create(context, uri, holder, audioAttributes, audioSessionId)
            val hashCode = uri.hashCode()
            return SingerDuelMediaPlayer(mp, hashCode)
        }
    }
    private var _isAutoPlay: Boolean = false
    private var _isLooping: Boolean = false
    /**
     * This flag is true only after the prepared listener has run for the current source, and both
     * play and release clear it.
     */
    private var _isPrepared: Boolean = false
    /**
     * Starts from a new idle MediaPlayer with key 0, so the first play of any path whose hash is
     * not 0 loads it.
     */
    constructor(): this(MediaPlayer())

    init {
        this._mediaPlayer.setOnPreparedListener {
            this._isPrepared = true
            if (this._isAutoPlay) {
                try {
                    it.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Returning false marks the error as unhandled, so MediaPlayer then calls the completion
        // listener.
        this._mediaPlayer.setOnErrorListener { _, what, extra ->
            println("SingerDuelMediaPlayer.onError: what=${what}, extra=${extra}")
            false
        }
        this._mediaPlayer.setOnCompletionListener {
            if (this._isLooping) {
                try {
                    it.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    it.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun setDataSource(audioPath: String) {
        try {
            val hashCode = audioPath.hashCode()
            // A matching hash means the player already holds this source, so the call does
            // nothing. For example, setting the same path twice reaches the player only once.
            if (this._sourceData != hashCode) {
                this._sourceData = hashCode
                this._mediaPlayer.setDataSource(audioPath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDataSource(assetDescriptor: AssetFileDescriptor) {
        try {
            val hashCode = assetDescriptor.hashCode()
            if (this._sourceData != hashCode) {
                this._sourceData = hashCode
                // API 24 and later take the AssetFileDescriptor directly. Older versions use the
                // raw descriptor, and a negative declared length means the data runs to the end of
                // the file, so no offset or length is passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this._mediaPlayer.setDataSource(assetDescriptor)
                } else if (assetDescriptor.declaredLength < 0L) {
                    this._mediaPlayer.setDataSource(assetDescriptor.fileDescriptor)
                } else {
                    this._mediaPlayer.setDataSource(assetDescriptor.fileDescriptor, assetDescriptor.startOffset, assetDescriptor.length)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDataSource(fileDescriptor: FileDescriptor) {
        try {
            val hashCode = fileDescriptor.hashCode()
            if (this._sourceData != hashCode) {
                this._sourceData = hashCode
                this._mediaPlayer.setDataSource(fileDescriptor)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDataSource(context: Context, uri: Uri) {
        try {
            val hashCode = uri.hashCode()
            if (this._sourceData != hashCode) {
                this._sourceData = hashCode
                this._mediaPlayer.setDataSource(context, uri)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setVolume(volume: Float) {
        try {
            this._mediaPlayer.setVolume(volume, volume)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun play(audioPath: String, isLooping: Boolean) {
        try {
            val hashCode = audioPath.hashCode()
            // For a new source, the player is reset, loaded and prepared asynchronously, and the
            // prepared listener starts it because _isAutoPlay is true. For example, play("a.mp3",
            // true) on a fresh player sees key 0, which differs from the path's hash, so it loads
            // the file and loops it.
            if (this._sourceData != hashCode) {
                // reset returns the player to idle, which setDataSource needs, and zeroes the key
                // so setDataSource below does not skip the path.
                this.release()
                this.setDataSource(audioPath)
                this._isLooping = isLooping
                this._isAutoPlay = true
                this._sourceData = hashCode
                this._isPrepared = false
                this._mediaPlayer.isLooping = isLooping
                this._mediaPlayer.prepareAsync()
            } else {
                if (this._isLooping != isLooping || this._isAutoPlay != isLooping) {
                    this._isLooping = isLooping
                    this._isAutoPlay = true
                    this._mediaPlayer.isLooping = isLooping
                }
                // For the current source, a prepared player resumes at once. Otherwise it is
                // prepared again and then started by the listener.
                if (this._isPrepared) {
                    this.resumePlay()
                } else {
                    this._mediaPlayer.prepareAsync()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stop() {
        try {
            if (this._mediaPlayer.isPlaying) {
                this._mediaPlayer.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resumePlay() {
        try {
            if (!this._mediaPlayer.isPlaying) {
                this._mediaPlayer.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun pause() {
        try {
            if (this._mediaPlayer.isPlaying) {
                this._mediaPlayer.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    fun release() {
        // Clearing the flags and the key before reset makes the next play of any source load it
        // again.
        this.stop()
        try {
            this._isLooping = false
            this._isAutoPlay = false
            this._isPrepared = false
            this._sourceData = 0
            this._mediaPlayer.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
