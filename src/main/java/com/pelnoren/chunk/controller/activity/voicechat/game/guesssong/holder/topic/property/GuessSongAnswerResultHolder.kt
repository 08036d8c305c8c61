/*
 * Shows the result card of one guess-song round: a correct or no-one-correct icon, the song names,
 * the progress and style labels, the questioner, a collect button, and a full-card video effect.
 * When the round has a winner, onReceivedAvatars builds up to three ringed avatar bitmaps on a
 * background Task into mDelegateBitmaps under the keys "avatar1" to "avatar3". The effect view
 * reads those bitmaps through mMCVideoEffectDelegate. If the map is empty when the effect asks for
 * an image, the delegate rebuilds it at once from the cached copies of the URLs kept in saveUrls.
 * removeFromContainer detaches the layout and releases the task, the URLs and the bitmaps;
 * onReceivedShowAnswerResult starts the effect and the entry animations.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.ImageGuessSongTopicResultUtil
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicHolder
import com.pelnoren.chunk.model.guess.song.GuessSongQuestionerEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R
import com.mc.videokit.kit.animation.effect.config.ScaleMode
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate
import com.mc.videokit.kit.widget.MCVideoEffectView
import java.util.concurrent.ConcurrentHashMap

class GuessSongAnswerResultHolder(inflater: LayoutInflater, parent: ConstraintLayout?) : GuessSongTopicHolder {

    /**
     * Written by loadAvatars on the background Task and by loadAvatarsForMemory inside the
     * delegate, and read in delegateImage, so more than one thread can reach it.
     */
    private val mDelegateBitmaps = ConcurrentHashMap<String, Bitmap>()
    /**
     * Only one avatar load is tracked; it is cancelled before each new load, before a rebuild in
     * the delegate, and on release.
     */
    private var loadAvatarTask: Task? = null

    /**
     * Uses the default head drawable; the options serve both the blocking avatar loads and the
     * questioner avatar.
     */
    private val mOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    /**
     * Fills the effect's image slots with the composited avatars; text slots are left to the
     * effect's own content.
     */
    private val mMCVideoEffectDelegate = object : MCVideoEffectDelegate {
        override fun delegateText(tag: String?, delegator: MCVideoEffectDelegate.TextDelegator) {

        }

        // Does nothing unless the round was won. The tag must be non-null. A tag with no entry in
        // the map is skipped, so that slot keeps whatever the effect shows by default.
        override fun delegateImage(tag: String?, delegator: MCVideoEffectDelegate.ImageDelegator) {
            if (!isCorrectAnswer) {
                return
            }
            // Bitmaps were released or not loaded yet: rebuild them from the cached avatars
            if (mDelegateBitmaps.isEmpty()) {
                // Stops the background load first, so it cannot write its results into the map
                // while the cache-only rebuild is filling it.
                loadAvatarTask?.cancel()
                loadAvatarTask = null
                loadAvatarsForMemory(saveUrls)
            }
            mDelegateBitmaps[tag!!]?.let {
                delegator.delegateImage(it, ScaleMode.FitCenter)
            }
        }
    }

    /**
     * Clears only the per-round icon, name and effect; the avatar bitmaps, questioner row and
     * collect button keep their state until they are overwritten or released.
     */
    override fun reset() {
        mIvGuessSongPropertyAnswerResultIcon.setImageResource(0)
        mTvGuessSongPropertyAnswerResultSongName.text = null
        // Hidden here by hand, because the effect listener's onEffectCanceled does nothing and
        // only onEffectFinished hides the view.
        mMcVeGuessSongPropertyAnswerResultEffect.visibility = View.GONE
        mMcVeGuessSongPropertyAnswerResultEffect.cancel()
        mSongNameStringBuilder.clear()
    }

    /**
     * Start offset of the icon's slide-in in onReceivedShowAnswerResult.
     */
    private val mDip10 = DipPxConversion.dip2px(10f)
    /**
     * These two sizes are passed unchanged to compositeBitmap for every avatar slot.
     */
    private val mAvatarSize = 80
    private val mStrokeSize = 4
    /**
     * Fallback image for a non-empty URL whose load returns null; it is decoded once in init and
     * shared by every such slot.
     */
    private val mBitmap: Bitmap
    /**
     * getColor chooses the ring color: yellow for a slot with a URL, transparent for an empty one.
     */
    private val yellowColor: Int
    private val transColor: Int

    private val mLayout: View = inflater.inflate(R.layout.holder_guess_song_property_answer_result_layout, parent, false)
    private val mTvGuessSongPropertyAnswerResultProgress = mLayout.findViewById<BaseTextView>(R.id.mTvGuessSongPropertyAnswerResultProgress)
    private val mTvGuessSongPropertyAnswerResultStyle = mLayout.findViewById<BaseTextView>(R.id.mTvGuessSongPropertyAnswerResultStyle)
    private val mIvGuessSongPropertyAnswerResultIcon = mLayout.findViewById<ImageView>(R.id.mIvGuessSongPropertyAnswerResultIcon)
    private val mTvGuessSongPropertyAnswerResultSongName = mLayout.findViewById<BaseTextView>(R.id.mTvGuessSongPropertyAnswerResultSongName)
    /**
     * The listener hides the view when playback finishes, so a finished effect no longer covers
     * the card.
     */
    private val mMcVeGuessSongPropertyAnswerResultEffect: MCVideoEffectView = mLayout.findViewById<MCVideoEffectView>(R.id.mMcVeGuessSongPropertyAnswerResultEffect).apply {
        setListener(object : MCVideoEffectView.VideoEffectListener {
            override fun onEffectStarted() {

            }

            override fun onEffectRepeated() {

            }

            override fun onEffectFinished() {
                this@apply.visibility = View.GONE
            }

            override fun onEffectCanceled() {

            }
        })
    }
    private val mLlGuessSongPropertyAnswerResultQuestioner = mLayout.findViewById<LinearLayout>(R.id.mLlGuessSongPropertyAnswerResultQuestioner)
    private val mIvGuessSongPropertyAnswerResultQuestionerAvatar = mLayout.findViewById<CircleImageView>(R.id.mIvGuessSongPropertyAnswerResultQuestionerAvatar)
    private val mTvGuessSongPropertyAnswerResultQuestionerUserName = mLayout.findViewById<BaseTextView>(R.id.mTvGuessSongPropertyAnswerResultQuestionerUserName)
    private val mTvGuessSongPropertyAnswerResultCollect = mLayout.findViewById<BaseTextView>(R.id.mTvGuessSongPropertyAnswerResultCollect)

    /**
     * Set by onReceivedAvatars; while false, delegateImage supplies no images.
     */
    private var isCorrectAnswer = false
    /**
     * Reused for every round, so it is cleared in both reset and onReceivedAvatars before names
     * are appended.
     */
    private val mSongNameStringBuilder = StringBuilder()

    init {
        // Caps the song name at the screen width minus 20dp. onReceivedAvatars later compares the
        // measured text against this same cap to decide whether to break the line.
        val layoutParams = mTvGuessSongPropertyAnswerResultSongName.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintMaxWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(20.0f)
        mTvGuessSongPropertyAnswerResultSongName.requestLayout()

        mBitmap = BitmapFactory.decodeResource(mLayout.resources, R.drawable.public_default_head)
        yellowColor = ContextCompat.getColor(mLayout.context, R.color.yc_yellow)
        transColor = ContextCompat.getColor(mLayout.context, R.color.transparent)


        // The delegate reads saveUrls, which is declared below this block and is assigned after
        // init runs, so no image callback may read it during construction.
        mMcVeGuessSongPropertyAnswerResultEffect.setEffectDelegate(mMCVideoEffectDelegate)
    }

    /**
     * Does nothing if the layout already sits in this container. Otherwise it moves the layout,
     * adding it at index 0 so it is drawn beneath the container's other children. A null container
     * only detaches it.
     */
    override fun addToContainer(container: ConstraintLayout?) {
        val parent = mLayout.parent
        if (parent !== container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            container?.addView(mLayout, 0)
        }
    }

    override fun removeFromContainer() {
        val parent = mLayout.parent
        if (parent is ViewGroup) {
            parent.removeView(mLayout)
        }
        // After release, saveUrls is empty, so a later rebuild in delegateImage fills all three
        // slots with the transparent placeholder.
        release()
    }

    /**
     * Removing entries while walking the keys does not throw, because the iterators of a
     * ConcurrentHashMap tolerate changes. The isRecycled check matters because one placeholder
     * bitmap can be stored under two or three keys.
     */
    private fun release() {

        loadAvatarTask?.cancel()
        loadAvatarTask = null
        saveUrls.clear()

        try {
            for (key in mDelegateBitmaps.keys) {
                val bitmap = mDelegateBitmaps.remove(key)
                if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
            }
            mDelegateBitmaps.clear()
        } catch (ignore: Exception) {

        }
    }

    /**
     * A null or empty style hides the style label; the progress text is set as given, null
     * included.
     */
    fun onReceivedStyleMarginStartAndStyle(progress: String?, style: String?) {
        mTvGuessSongPropertyAnswerResultProgress.text = progress
        if (TextUtils.isEmpty(style)) {
            mTvGuessSongPropertyAnswerResultStyle.visibility = View.GONE
        } else {
            mTvGuessSongPropertyAnswerResultStyle.visibility = View.VISIBLE
            mTvGuessSongPropertyAnswerResultStyle.text = style!!
        }
    }

    /**
     * A copy of the winner URLs, kept so that delegateImage can rebuild the avatars from cache
     * after the map has been emptied.
     */
    private val saveUrls = mutableListOf<String?>()

    /**
     * Empties the map at once, so until the new Task finishes, an image request from the effect
     * takes the cache-only rebuild path and never sees the previous round's avatars. A round with
     * no winner keeps no URLs and starts no load.
     */
    fun onReceivedAvatars(urls: List<String?>?, isWinner: Boolean, answers: Array<out MultiLanguageString?>?) {
        mDelegateBitmaps.clear()
        mSongNameStringBuilder.clear()
        loadAvatarTask?.cancel()
        loadAvatarTask = null
        if (isWinner) {
            saveUrls.clear()
            if (urls != null) saveUrls.addAll(urls)
            // Decoding and compositing avatars blocks, so the work runs on a background Task.
            // saveUrls is filled before it, so a rebuild in delegateImage always has the URLs.
            loadAvatarTask = Task(1) { _, _, _ ->
                loadAvatars(urls)
            }
            loadAvatarTask?.postToBackground()
        } else {
            saveUrls.clear()
        }
        isCorrectAnswer = isWinner
        // Switches between the answer-correct icon and the no-one-answered icon.
        mIvGuessSongPropertyAnswerResultIcon.setImageResource(if (isWinner) R.drawable.songquiz_answer_correctly else R.drawable.songquiz_no_one_answered_correctly)
        val songName: String
        // Each answer is formatted through guess_song_song_name_book_title and appended with no
        // separator. firstStartIndex records the length of the first formatted name. For example,
        // a first name of 5 characters and a second of 7 give 12 characters; if they measure wider
        // than the cap, "\n" goes in at index 5 and the size drops to 10sp. If two or more names
        // fit, the text size is left as the previous round set it. An empty answers array changes
        // no size.
        songName = if (CollectionUtils.isEmpty(answers)) {
            ""
        } else {
            val l = answers?.size ?: 0
            var firstStartIndex = 0
            if (answers != null) {
                for (i in answers.indices) {
                    val nameTmp = answers[i]
                    val name = mTvGuessSongPropertyAnswerResultSongName.resources.getString(R.string.guess_song_song_name_book_title, LangManager.instance().findValidText(nameTmp))
                    if (i == 0) {
                        firstStartIndex = name.length
                    }
                    mSongNameStringBuilder.append(name)
                }
            }
            if (l > 1) {
                val s = mSongNameStringBuilder.toString()
                val measureText = mTvGuessSongPropertyAnswerResultSongName.paint.measureText(s)
                val layoutParams = mTvGuessSongPropertyAnswerResultSongName.layoutParams as ConstraintLayout.LayoutParams
                // Too wide for one line: break after the first name and shrink the text
                if (measureText > layoutParams.matchConstraintMaxWidth) {
                    mSongNameStringBuilder.insert(firstStartIndex, "\n")
                    mTvGuessSongPropertyAnswerResultSongName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                }
            } else {
                mTvGuessSongPropertyAnswerResultSongName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
            mSongNameStringBuilder.toString()
        }
        // An empty result becomes null, which clears the text view.
        mTvGuessSongPropertyAnswerResultSongName.text = if (TextUtils.isEmpty(songName)) null else songName
    }

    private fun getColor(urls: String?): Int {
        return if (TextUtils.isEmpty(urls)) {
            transColor
        } else yellowColor
    }

    /**
     * A blocking load, so it is only called from loadAvatars on the background Task. A non-empty
     * URL that fails falls back to mBitmap.
     */
    private fun getAvatarBitmap(urls: String?): Bitmap? {
        val bitmap = ImageLoader.ins().loadImageSync(urls, mOption)
        return if (!TextUtils.isEmpty(urls) && bitmap == null) {
            mBitmap
        } else bitmap
    }

    /**
     * Reads only the memory or disk cache through the image loader, so it can run inside the
     * delegate callback. As in getAvatarBitmap, a miss for a non-empty URL returns mBitmap.
     */
    private fun getAvatarBitmapForMemory(urls: String?): Bitmap? {
        val bitmap = ImageLoader.ins().loadImageSyncInMemoryOrDiskCache(urls)
        return if (!TextUtils.isEmpty(urls) && bitmap == null) {
            mBitmap
        } else bitmap
    }

    /**
     * Maps the first three URLs to avatar1 to avatar3; any further URLs are ignored. Missing slots
     * share one transparent-ring placeholder. For example, ["u1", ""] gives avatar1 = u1's image
     * with a yellow ring, avatar2 = an empty center with a transparent ring, and avatar3 = the
     * placeholder. An exception stops the filling and can leave some keys unset.
     */
    private fun loadAvatars(urls: List<String?>?) {
        val transColorBitmap = ImageGuessSongTopicResultUtil.compositeBitmap(null, mAvatarSize, mStrokeSize, transColor)
        try {
            if (CollectionUtils.isEmpty(urls)) {
                mDelegateBitmaps["avatar1"] = transColorBitmap
                mDelegateBitmaps["avatar2"] = transColorBitmap
                mDelegateBitmaps["avatar3"] = transColorBitmap
            } else {
                when (urls!!.size) {
                    1 -> {
                        mDelegateBitmaps["avatar1"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[0])) null else getAvatarBitmap(urls[0]), mAvatarSize, mStrokeSize, getColor(urls[0]))
                        mDelegateBitmaps["avatar2"] = transColorBitmap
                        mDelegateBitmaps["avatar3"] = transColorBitmap
                    }
                    2 -> {
                        mDelegateBitmaps["avatar1"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[0])) null else getAvatarBitmap(urls[0]), mAvatarSize, mStrokeSize, getColor(urls[0]))
                        mDelegateBitmaps["avatar2"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[1])) null else getAvatarBitmap(urls[1]), mAvatarSize, mStrokeSize, getColor(urls[1]))
                        mDelegateBitmaps["avatar3"] = transColorBitmap
                    }
                    else -> {
                        mDelegateBitmaps["avatar1"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[0])) null else getAvatarBitmap(urls[0]), mAvatarSize, mStrokeSize, getColor(urls[0]))
                        mDelegateBitmaps["avatar2"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[1])) null else getAvatarBitmap(urls[1]), mAvatarSize, mStrokeSize, getColor(urls[1]))
                        mDelegateBitmaps["avatar3"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[2])) null else getAvatarBitmap(urls[2]), mAvatarSize, mStrokeSize, getColor(urls[2]))
                    }
                }
            }
        } catch (ignore: Exception) {

        }
    }

    /**
     * Uses the same slot mapping as loadAvatars, but with cache-only loads, and runs on whichever
     * thread calls delegateImage.
     */
    private fun loadAvatarsForMemory(urls: List<String?>?) {
        val transColorBitmap = ImageGuessSongTopicResultUtil.compositeBitmap(null, mAvatarSize, mStrokeSize, transColor)
        try {
            if (CollectionUtils.isEmpty(urls)) {
                mDelegateBitmaps["avatar1"] = transColorBitmap
                mDelegateBitmaps["avatar2"] = transColorBitmap
                mDelegateBitmaps["avatar3"] = transColorBitmap
            } else {
                when (urls!!.size) {
                    1 -> {
                        mDelegateBitmaps["avatar1"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[0])) null else getAvatarBitmapForMemory(urls[0]), mAvatarSize, mStrokeSize, getColor(urls[0]))
                        mDelegateBitmaps["avatar2"] = transColorBitmap
                        mDelegateBitmaps["avatar3"] = transColorBitmap
                    }
                    2 -> {
                        mDelegateBitmaps["avatar1"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[0])) null else getAvatarBitmapForMemory(urls[0]), mAvatarSize, mStrokeSize, getColor(urls[0]))
                        mDelegateBitmaps["avatar2"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[1])) null else getAvatarBitmapForMemory(urls[1]), mAvatarSize, mStrokeSize, getColor(urls[1]))
                        mDelegateBitmaps["avatar3"] = transColorBitmap
                    }
                    else -> {
                        mDelegateBitmaps["avatar1"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[0])) null else getAvatarBitmapForMemory(urls[0]), mAvatarSize, mStrokeSize, getColor(urls[0]))
                        mDelegateBitmaps["avatar2"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[1])) null else getAvatarBitmapForMemory(urls[1]), mAvatarSize, mStrokeSize, getColor(urls[1]))
                        mDelegateBitmaps["avatar3"] = ImageGuessSongTopicResultUtil.compositeBitmap(if (TextUtils.isEmpty(urls[2])) null else getAvatarBitmapForMemory(urls[2]), mAvatarSize, mStrokeSize, getColor(urls[2]))
                    }
                }
            }
        } catch (ignore: Exception) {

        }
    }

    private var mAnimSet: AnimatorSet? = null
    /**
     * Shows and starts the effect from the given asset file, then replays the entry animation. The
     * icon slides in from 10dp to the left while fading in over 500 ms, and the song name slides
     * in from 2000px to the left over 666 ms. All three animators start together.
     */
    fun onReceivedShowAnswerResult(assetManager: AssetManager, fileName: String) {
        mMcVeGuessSongPropertyAnswerResultEffect.visibility = View.VISIBLE
        mMcVeGuessSongPropertyAnswerResultEffect.setLoopCount(0)
        mMcVeGuessSongPropertyAnswerResultEffect.start(assetManager, fileName)

        // Cancels the previous set so that two sets never drive the same translation and alpha
        // properties at once.
        if (mAnimSet != null) {
            mAnimSet?.cancel()
        }
        mAnimSet = AnimatorSet().apply {
            val animator1 = ObjectAnimator.ofFloat(mIvGuessSongPropertyAnswerResultIcon, "translationX", (-1 * mDip10).toFloat(), 0f).apply {
                duration = 500
            }

            val animator2 = ObjectAnimator.ofFloat(mIvGuessSongPropertyAnswerResultIcon, "alpha", 0.0f, 1f).apply {
                duration = 500
            }

            val animator4 = ObjectAnimator.ofFloat(mTvGuessSongPropertyAnswerResultSongName, "translationX", -2000f, 0f).apply {
                duration = 666
            }

            play(animator1)
                    .with(animator2)
                    .with(animator4)
            start()
        }

    }

    /**
     * A null entity leaves the questioner row as it was; it is not hidden.
     */
    fun onReceivedShowQuestioner(questionerEntity: GuessSongQuestionerEntity?) {
        if (questionerEntity != null) {
            mLlGuessSongPropertyAnswerResultQuestioner.visibility = View.VISIBLE
            ImageLoader.ins().displayImage(questionerEntity.portrait, mIvGuessSongPropertyAnswerResultQuestionerAvatar, mOption)
            mTvGuessSongPropertyAnswerResultQuestionerUserName.text = questionerEntity.nickname
        }
    }

    /**
     * When the song is collected, the button gets the faded background, loses its click listener
     * and its icon. Otherwise it becomes clickable and shows a 16dp icon. The bounds must be set
     * because setCompoundDrawables draws a drawable only at its set bounds.
     */
    fun onReceivedShowCollect(isVisible: Boolean = true, isCollect: Boolean, listener: View.OnClickListener?) {
        mTvGuessSongPropertyAnswerResultCollect.visibility = if (isVisible) View.VISIBLE else View.GONE
        // 是否已加入合集
        val collectStatus = isCollect == true
        if (collectStatus) {
            mTvGuessSongPropertyAnswerResultCollect.setBackgroundResource(R.drawable.shape_gradient_45aef8_fb75ad_alpha_30_left_12_5)
            mTvGuessSongPropertyAnswerResultCollect.setOnClickListener(null)
            mTvGuessSongPropertyAnswerResultCollect.setCompoundDrawables(null, null, null, null)
        } else {
            mTvGuessSongPropertyAnswerResultCollect.setBackgroundResource(R.drawable.shape_gradient_45aef8_fb75ad_left_12_5)
            mTvGuessSongPropertyAnswerResultCollect.setOnClickListener(listener)
            val collectIcon = ContextCompat.getDrawable(mLayout.context, R.drawable.public_icn_collect_white_30)
            collectIcon?.setBounds(0, 0, DipPxConversion.dip2px(16f), DipPxConversion.dip2px(16f))
            mTvGuessSongPropertyAnswerResultCollect.setCompoundDrawables(collectIcon, null, null, null)
        }
        // The label follows the same collected state as the background and the click handling
        // above.
        mTvGuessSongPropertyAnswerResultCollect.text = if (collectStatus) mLayout.resources.getString(R.string.guess_song_collected) else mLayout.resources.getString(R.string.guess_song_collect)
    }
}
