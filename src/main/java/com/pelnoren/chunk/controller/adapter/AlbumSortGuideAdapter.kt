/*
 * Shows one video page per URL and plays only the item at playingPosition on the shared
 * MediaPlayerManager player. Each ViewHolder passes its TextureView surface events to the
 * adapter's stListener only while it is bound as the playing item. The adapter then starts
 * playback on that surface and keeps the holder's PlayStateCallback in mInnerPlayStateCallback.
 * Player events arrive through a main-thread delegate registered at construction and switch the
 * holder between its loading, error and playing views. Playback time is kept in currentProgress,
 * so a recreated surface resumes where it stopped.
 */
package com.pelnoren.chunk.controller.adapter

import android.graphics.SurfaceTexture
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.widget.image.LoadingCircleView
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayListenerMainThreadDelegate
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.party.R

/**
 * 合辑引导页面视频adapter
 */
class AlbumSortGuideAdapter : RecyclerView.Adapter<AlbumSortGuideAdapter.ViewHolder>() {
    private var urls: Array<String>? = null
    /**
     * Index of the item that may play. It stays -1 until updatePlayingMood is first called, so
     * until then no holder keeps a surface listener.
     */
    private var playingPosition = -1

    fun setUrls(urls: Array<String>) {
        this.urls = urls
        notifyItemRangeChanged(0, urls.size)
    }

    /**
     * Switches the playing item and resets the progress so the new item starts from 0, then
     * rebinds both positions. For example, moving from 0 to 2 rebinds 0, which drops its surface
     * listener, and rebinds 2, which takes the listener and starts playing if its surface already
     * exists. Calling with the current position does nothing.
     */
    fun updatePlayingMood(position: Int) {
        if (playingPosition == position) return
        currentProgress = 0
        val lastPlayingPosition = playingPosition
        playingPosition = position
        if (lastPlayingPosition != -1) {
            notifyItemChanged(lastPlayingPosition)
        }
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_album_guide, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = urls?.size ?: 0

    private fun getMediaUrl(position: Int) = urls?.get(position)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every holder is offered the adapter's surface listener, but bind keeps it only when
        // position equals playingPosition.
        holder.bind(getMediaUrl(position), position, position == playingPosition, stListener)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val ivEmpty = view.findViewById<View>(R.id.ivEmpty)

        private val tvEmpty = view.findViewById<View>(R.id.tvEmpty)

        private val textureView = view.findViewById<TextureView>(R.id.textureView)

        private val loadingView = view.findViewById<LoadingCircleView>(R.id.loadingView)

        private val loadingMask = view.findViewById<View>(R.id.loadingMask)

        /**
         * Url and position from the last bind are sent with every surface event, so the adapter
         * can check whether this holder is still the playing one.
         */
        private var mHolderReferenceUrl: String? = null

        private var mHolderPosition: Int = -1

        /**
         * Non-null only while this holder is bound as the playing item; otherwise its surface
         * events are dropped.
         */
        private var stListener: OnSurfaceTextureCreatedListener? = null

        /**
         * Switches between the loading, error and playing overlays; the adapter calls it as player
         * events arrive for this holder.
         */
        private val mPlayStateCallback = object : PlayStateCallback {
            override fun onPlayPrepare() {
                loadingView.visibility = View.VISIBLE
                loadingMask.visibility = View.VISIBLE
                ivEmpty.visibility = View.GONE
                tvEmpty.visibility = View.GONE
            }

            override fun onPlayFailed() {
                loadingView.visibility = View.GONE
                loadingMask.visibility = View.GONE
                ivEmpty.visibility = View.VISIBLE
                tvEmpty.visibility = View.VISIBLE
            }

            override fun onPlayStarted() {
                loadingView.visibility = View.GONE
                loadingMask.visibility = View.GONE
                ivEmpty.visibility = View.GONE
                tvEmpty.visibility = View.GONE
            }
        }

        private val mSurfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                stListener?.onSurfaceTextureCreated(surface, mHolderPosition, mPlayStateCallback, mHolderReferenceUrl)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                stListener?.onSurfaceTextureDestroyed(surface, mHolderPosition, mPlayStateCallback, mHolderReferenceUrl)
                // Returning true lets the TextureView release the SurfaceTexture itself once
                // playback has been stopped.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }

        init {
            textureView.surfaceTextureListener = mSurfaceTextureListener
        }

        internal fun bind(url: String?, position: Int, isPlayingPosition: Boolean, surfaceTextureCreatedListener: OnSurfaceTextureCreatedListener?) {
            mHolderPosition = position
            mHolderReferenceUrl = url
            if (isPlayingPosition) {
                stListener = surfaceTextureCreatedListener
                // onSurfaceTextureAvailable fires only once per surface, so when the texture
                // already exists (a rebind of an attached view) playback is started here instead.
                if (textureView.surfaceTexture != null) {
                    surfaceTextureCreatedListener?.onSurfaceTextureCreated(textureView.surfaceTexture!!, position, mPlayStateCallback, url)
                }
            } else {
                stListener = null
            }
        }
    }

    /**
     * Receives events from the shared player through the main-thread delegate and applies them to
     * the waiting holder's callback.
     */
    private val mPlayListenerMainThreadDelegate = MediaPlayListenerMainThreadDelegate(object : MediaPlayListener {
        override fun onPlayStateChange(mediaId: String?, url: String?, state: Int, mediaOwner: Int, vararg param: Any?) {
            // State -1 reports failure and clears the callback; state 1 shows the loading overlay
            // and keeps the callback for a later event.
            when (state) {
                -1 -> {
                    mInnerPlayStateCallback?.onPlayFailed()
                    mInnerPlayStateCallback = null
                }
                1 -> {
                    mInnerPlayStateCallback?.onPlayPrepare()
                }
            }
        }

        override fun onProgressChange(mediaId: String?, url: String?, mediaOwner: Int, duration: Int, currentTime: Int, cacheTime: Int) {
            // Only progress past time 0 from playback this adapter started (owner equals its
            // hashCode) counts. The first such tick marks the video as started and clears the
            // callback, so onPlayStarted runs at most once per play call.
            if (currentTime > 0 && mediaOwner == this@AlbumSortGuideAdapter.hashCode()) {
                this@AlbumSortGuideAdapter.currentProgress = currentTime
                if (mInnerPlayStateCallback != null) {
                    mInnerPlayStateCallback?.onPlayStarted()
                    mInnerPlayStateCallback = null
                }
            }
        }

        override fun onCacheProgressChange(mediaId: String?, url: String?, cacheProgress: Int) {

        }

        override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {

        }

        override fun onSeekResult(mediaId: String?, url: String?, mediaOwner: Int, seekResult: Boolean) {

        }
    })

    private val stListener = object : OnSurfaceTextureCreatedListener {
        override fun onSurfaceTextureCreated(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, url: String?) {
            if (position == playingPosition) {
                mInnerPlayStateCallback = playStateCallback
                // The url's hashCode string serves as the media id, and playback resumes from
                // currentProgress, which is 0 after a position change. The adapter hashCode is
                // passed as owner so onProgressChange can pick out its own events.
                MediaPlayerManager.ins().play(url, url?.hashCode()?.toString() ?: "", Surface(st), currentProgress, this@AlbumSortGuideAdapter.hashCode(), true)
            }
        }

        override fun onSurfaceTextureDestroyed(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, url: String?) {
            if (position == playingPosition) {
                // The callback is cleared only if it still belongs to this holder, so a newer
                // holder's callback is kept.
                if (mInnerPlayStateCallback == playStateCallback) {
                    mInnerPlayStateCallback = null
                }
                //销毁视频
                MediaPlayerManager.ins().surfaceDestroy(url?.hashCode()?.toString(), url, position)
                //停止播放
                MediaPlayerManager.ins().stopPlayback()
            }
        }
    }

    /**
     * Last reported playback time of the playing item, used as the start point on the next play
     * call.
     */
    private var currentProgress = 0

    /**
     * Callback of the holder waiting for a start or failure event; it becomes null once either
     * arrives.
     */
    private var mInnerPlayStateCallback: PlayStateCallback? = null

    interface OnSurfaceTextureCreatedListener {
        fun onSurfaceTextureCreated(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, url: String?)
        fun onSurfaceTextureDestroyed(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, url: String?)
    }

    interface PlayStateCallback {
        fun onPlayPrepare() {}
        fun onPlayFailed() {}
        fun onPlayStarted() {}
    }

    /**
     * Registering at construction means player events reach this adapter before any item plays.
     */
    init {
        MediaPlayerManager.ins().registerPlayListener(mPlayListenerMainThreadDelegate)
    }

}
