/*
 * Plays the video of one selected mood inside a horizontally wrapping list of mood cards, using
 * the shared MediaPlayerManager. setData pads the list with wrap-around copies, and
 * updatePlayingMood picks the row. Rebinding that row hands its TextureView surface to the
 * adapter-level surface listener, which starts playback from currentProgress and tags it with this
 * adapter's hashCode. Progress events carrying that tag update currentProgress and fire the row's
 * PlayStateCallback once, which hides the cover. Pause, resume and stop all change state and then
 * rebind the row, so bindData decides what the row shows and whether playback starts again.
 */
package com.pelnoren.chunk.controller.adapter.mood.chorus

import android.graphics.SurfaceTexture
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayListenerMainThreadDelegate
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class ChorusStarAdapter : BaseRecyclerViewAdapter<ChorusStarAdapter.ViewHolder>() {
    /**
     * Positions in this list are adapter positions, padding copies included, and the same values
     * are written into view tags for clicks.
     */
    private val moodList: MutableList<BaseMoodInfo> = ArrayList()
    /**
     * Last progress reported for this adapter's media, used as the start point for play. It is
     * reset to 0 only by stopPlay and by switching moods, so a pause followed by a rebind resumes
     * where it left off.
     */
    private var currentProgress = 0
    /**
     * Starts true, so the first updatePlayingMood call begins playback without needing a toggle.
     */
    private var isPlaying = true
    /**
     * -1 means no row is selected; any other value is an adapter position and may point at a
     * padding copy.
     */
    private var playingPosition = -1
    /**
     * Built lazily on the first onCreateViewHolder and shared by every holder; 15 dp of corner
     * rounding is converted to pixels.
     */
    private val mCoverOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.mood_pic_default)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(15f)))
                .build()
    }
    /**
     * These keep their previous values when setData receives null or an empty list.
     */
    private var addHeadNullInfo = BaseMoodInfo()
    private var addTailNullInfo = BaseMoodInfo()
    /**
     * Holds the playing row's callback from the moment play is requested; it is cleared after the
     * first progress event so onPlayStarted fires once per request.
     */
    private var mInnerPlayStateCallback: PlayStateCallback? = null

    /**
     * Receives events from the shared player through the delegate registered in init. Only
     * progress events are checked against this adapter's owner id.
     */
    private val mPlayListenerMainThreadDelegate: MediaPlayListenerMainThreadDelegate = MediaPlayListenerMainThreadDelegate(object : MediaPlayListener {
        override fun onPlayStateChange(mediaId: String?, url: String?, state: Int, mediaOwner: Int, vararg param: Any?) {
            when (state) {
                -2, -1, 7 -> {
                    mOnMediaPlayState?.onPlayComplete(playingPosition)
                }
                4 -> {
                    mOnMediaPlayState?.onPlaying(playingPosition)
                }
            }
        }

        override fun onProgressChange(mediaId: String?, url: String?, mediaOwner: Int, duration: Int, currentTime: Int, cacheTime: Int) {
            // play passes this adapter's hashCode as the owner, so only its own media passes this
            // check. A time of 0 is skipped, so the cover stays until playback has actually
            // advanced.
            if (currentTime > 0 && mediaOwner == this@ChorusStarAdapter.hashCode()) {
                currentProgress = currentTime
                mInnerPlayStateCallback?.let {
                    it.onPlayStarted()
                    mInnerPlayStateCallback = null
                }
            }
        }

        override fun onCacheProgressChange(mediaId: String?, url: String?, cacheProgress: Int) {}
        override fun onSeekResult(mediaId: String?, url: String?, mediaOwner: Int, seekResult: Boolean) {}
        override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {}
    })


    init {
        MediaPlayerManager.ins().registerPlayListener(mPlayListenerMainThreadDelegate)
    }

    fun setData(moodList: List<BaseMoodInfo>?) {
        // Read before clearing, so notify receives the old count.
        val itemCount = itemCount
        this.moodList.clear()

        // The last mood is put in front of the list and the first mood after its end.
        moodList?.takeIf { it.isNotEmpty() }?.also { m ->
            addTailNullInfo = m[0]
            m.apply {
                val size = size - 1
                if (size >= 0) {
                    addHeadNullInfo = m[size]
                }
            }
            // The list becomes [last, items..., first], so index 0 and the final index are copies
            // used for wrap-around scrolling. For an input of A,B,C the adapter holds C,A,B,C,A
            // and itemCount is 5. An empty input list adds nothing and leaves the adapter empty.
            this.moodList.add(addHeadNullInfo)
            this.moodList.addAll(m)
            this.moodList.add(addTailNullInfo)
        }
        notify(itemCount)
    }

    var mOnMediaPlayState: OnMediaPlayState? = null

    /**
     * Acts only while playing. It resets progress so the next play starts from 0, and rebinds the
     * row so it shows the play icon.
     */
    fun stopPlay() {
        if (isPlaying) {
            currentProgress = 0
            isPlaying = false
            MediaPlayerManager.ins().stopPlayback()
            if (playingPosition >= 0) {
                notifyItemChanged(playingPosition)
            }
        }
    }

    /**
     * Resuming never calls the player directly. The rebind reaches bindData, which calls
     * onSurfaceTextureCreated when the texture exists and plays from currentProgress; pausing at
     * 12000 therefore resumes at 12000.
     */
    fun startOrPausePlay() {
        isPlaying = !isPlaying
        if (!isPlaying) {
            MediaPlayerManager.ins().pausePlayback()
        }
        if (playingPosition >= 0) {
            notifyItemChanged(playingPosition)
        }
    }

    /**
     * Choosing the same position again does nothing. Otherwise progress restarts at 0, and both
     * rows are rebound so the old one hides its controls and the new one loads. isPlaying is not
     * changed, so while paused the new row only shows the play icon.
     */
    fun updatePlayingMood(position: Int) {
        if (playingPosition != position) {
            currentProgress = 0
            val oldPosition = playingPosition
            playingPosition = position
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition)
            }
            notifyItemChanged(position)
        }
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.also {
                when (it.id) {
                    R.id.mImgPlay -> {
                        startOrPausePlay()
                    }
                    R.id.mTvChorusJoin -> {
                        // The tag is the adapter position, so with input A,B,C a tag of 0 returns
                        // the copy of C.
                        it.tag?.also { pTag ->
                            if (pTag is Int && pTag > -1) {
                                val moodInfo = moodList[pTag]
                                mOnViewClickListener?.onChorusClick(moodInfo, pTag)
                            }
                        }
                    }
                    R.id.rootView -> {
                        it.tag?.also { pTag ->
                            if (pTag is Int && pTag > -1) {
                                val moodInfo = moodList[pTag]
                                mOnViewClickListener?.onDetailClick(moodInfo, pTag)
                            }
                        }
                    }
                }
            }
        }
    }

    var mOnViewClickListener: OnViewClickListener? = null

    interface OnViewClickListener {
        fun onDetailClick(moodInfo: BaseMoodInfo, position: Int)
        fun onChorusClick(moodInfo: BaseMoodInfo, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView: View = inflater.inflate(R.layout.item_chorus_star, parent, false)
        return ViewHolder(itemView, mClickListener, mCoverOptions)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Passes the adapter-level stListener; the holder keeps it only when this row is the
        // playing one.
        holder.bindData(moodList[position], position,
                position == playingPosition, isPlaying, stListener)
    }

    override fun getItemCount(): Int {
        return moodList.size
    }

    class ViewHolder(
            itemView: View, clickListener: View.OnClickListener,
            private val coverOptions: DisplayImageOptions
    ) : RecyclerView.ViewHolder(itemView) {

        private val rootView: View = itemView.findViewById(R.id.rootView)
        private val mTvStarMoodTitle: BaseTextView = itemView.findViewById(R.id.mTvStarMoodTitle)
        private val mImgStarMoodCover: ImageView = itemView.findViewById(R.id.mImgStarMoodCover)
        private val mImgPlay: ImageView = itemView.findViewById(R.id.mImgPlay)
        private val mMoodLoadingAnim: View = itemView.findViewById(R.id.mMoodLoadingAnim)
        private val mTvChorusJoin: BaseTextView = itemView.findViewById(R.id.mTvChorusJoin)
        private val starVideoView: TextureView = itemView.findViewById(R.id.starVideoView)

        /**
         * Rewritten on every bind so surface callbacks report the item now shown, not the item the
         * holder was created for.
         */
        private var mHolderPosition = -1
        private var mHolderReferenceMood: BaseMoodInfo? = null
        /**
         * Handed to the adapter with each play request and fired on the first progress event,
         * swapping the cover and loading animation for the pause button.
         */
        private val mPlayStateCallback = object : PlayStateCallback {
            override fun onPlayStarted() {
                mImgStarMoodCover.visibility = View.GONE
                mImgPlay.visibility = View.VISIBLE
                mMoodLoadingAnim.visibility = View.GONE
            }
        }
        /**
         * Non-null only while this holder shows the playing row, so surface events from other rows
         * are ignored.
         */
        private var stListener: OnSurfaceTextureCreatedListener? = null
        private val mSurfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

            // Covers the case where the texture was not yet available when the row was bound.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                stListener?.onSurfaceTextureCreated(surface, mHolderPosition, mPlayStateCallback, mHolderReferenceMood)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                stListener?.onSurfaceTextureDestroyed(surface, mHolderPosition, mPlayStateCallback, mHolderReferenceMood)
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

        }

        init {
            mImgPlay.setOnClickListener(clickListener)
            mTvChorusJoin.setOnClickListener(clickListener)
            rootView.setOnClickListener(clickListener)
            starVideoView.surfaceTextureListener = mSurfaceTextureListener
        }

        internal fun bindData(moodInfo: BaseMoodInfo?, position: Int, isPlayingPosition: Boolean, isPlaying: Boolean, stListener: OnSurfaceTextureCreatedListener?) {
            mHolderPosition = position
            mHolderReferenceMood = moodInfo
            val accompanyName = moodInfo?.relatedAccompany?.name ?: ""
            val nickName = moodInfo?.user?.nickname ?: ""

            // -1 is passed when the mood has no related accompany.
            val beatId = moodInfo?.relatedAccompany?.beatId ?: -1

            val converAccompanyName = AccompanyConfig.getConvertAccompanyOrSingerName(beatId, accompanyName);
            val converSingerName = AccompanyConfig.getConvertAccompanyOrSingerName(beatId, nickName);


            mTvStarMoodTitle.text = mTvStarMoodTitle.context.getString(R.string.chorus_home_star_mood_title, converAccompanyName, converSingerName)
            ImageLoader.ins().displayImage(moodInfo?.cover ?: "", mImgStarMoodCover, coverOptions)
            // The cover reappears on every bind and is hidden only by onPlayStarted.
            mImgStarMoodCover.visibility = View.VISIBLE
            when {
                isPlayingPosition -> {
                    this.stListener = stListener
                    mImgPlay.visibility = View.VISIBLE
                    mTvChorusJoin.visibility = View.VISIBLE
                    when (isPlaying) {
                        true -> {
                            mImgPlay.setImageResource(R.drawable.course_public_video_pause)
                            // The pause icon is set now, but the button stays hidden behind the
                            // loading animation until onPlayStarted shows it.
                            mImgPlay.visibility = View.GONE
                            mMoodLoadingAnim.visibility = View.VISIBLE
                            // surfaceTexture is null until the texture becomes available; in that
                            // case onSurfaceTextureAvailable makes the same call later.
                            starVideoView?.surfaceTexture?.let {
                                stListener?.onSurfaceTextureCreated(it, position, mPlayStateCallback, moodInfo)
                            }
                        }
                        false -> {
                            mImgPlay.setImageResource(R.drawable.course_public_video_play)
                            mMoodLoadingAnim.visibility = View.GONE
                        }
                    }
                }
                else -> {
                    this.stListener = null
                    mImgPlay.visibility = View.GONE
                    mTvChorusJoin.visibility = View.GONE
                    mMoodLoadingAnim.visibility = View.GONE
                }
            }
            // mClickListener reads these tags to find the mood.
            mTvChorusJoin.tag = position
            rootView.tag = position
        }

    }


    interface PlayStateCallback {
        fun onPlayStarted()
    }

    interface OnSurfaceTextureCreatedListener {
        fun onSurfaceTextureCreated(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, mood: BaseMoodInfo?)
        fun onSurfaceTextureDestroyed(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, mood: BaseMoodInfo?)
    }

    private val stListener = object : OnSurfaceTextureCreatedListener {
        override fun onSurfaceTextureCreated(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, mood: BaseMoodInfo?) {
            // The request is dropped if the row is no longer selected or playback is paused. The
            // owner hashCode ties later progress events back to this adapter.
            if (position == playingPosition && isPlaying) {
                mInnerPlayStateCallback = playStateCallback
                mood?.also {
                    MediaPlayerManager.ins().play(it.video, it.feedId, Surface(st), currentProgress, this@ChorusStarAdapter.hashCode(), true)
                }
            }
        }

        override fun onSurfaceTextureDestroyed(st: SurfaceTexture, position: Int, playStateCallback: PlayStateCallback, mood: BaseMoodInfo?) {
            if (position == playingPosition) {
                // The stored callback is cleared only if it belongs to the holder being destroyed,
                // so a newer holder's pending callback survives.
                if (mInnerPlayStateCallback == playStateCallback) {
                    mInnerPlayStateCallback = null
                }
                mood?.also {
                    // Progress is not reset here, so if the texture is recreated while still
                    // playing, playback resumes from currentProgress.
                    MediaPlayerManager.ins().surfaceDestroy(it.feedId, it.video, position)
                    MediaPlayerManager.ins().stopPlayback()
                }
            }
        }
    }

    /**
     * Called from the player listener with the adapter's current playingPosition.
     */
    interface OnMediaPlayState {
        fun onPlaying(position: Int)
        fun onPlayComplete(position: Int)
    }
}
