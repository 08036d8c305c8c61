/*
 * Drives one row of a room gift feed: sender portrait, nickname, gift image, count, a critical-hit
 * badge and Lottie bomb effects on one shared view. Callers use insert, update, replace and
 * remove. These store fields, refresh views and start animators that exist only after the first
 * global layout, because the animators need measured sizes. When the slide-in ends, a positive
 * rate starts either the 520 path or criticalAnimator, whose CriticalAnimSetAdapter may swap the
 * badge for a Lottie. Each effect schedules a 4000 ms hide on a main-looper InnerHandler, and
 * removeAllMessage drops pending hides first.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * container only supplies the context and layout params for inflation. root is inflated without
 * being attached, so the caller adds it to a parent. listener may be null, and then avatar taps do
 * nothing.
 */
class GoldenMelodyRoomGiftTrackHolder(container: ViewGroup, private val listener: GiftTrackHolderListener?) {

    val root: View = LayoutInflater.from(container.context).inflate(R.layout.item_groom_gift_track, container, false)

    private val giftTrack_tv_nickname    = root.findViewById<TextView>(R.id.giftTrack_tv_nickname)
    private val giftTrack_tv_giftNum     = root.findViewById<TextView>(R.id.giftTrack_tv_giftNum)
    private val giftTrack_iv_portrait    = root.findViewById<ImageView>(R.id.giftTrack_iv_portrait)
    private val giftTrack_iv_giftImage   = root.findViewById<ImageView>(R.id.giftTrack_iv_giftImage)
    private val giftTrack_v_bg           = root.findViewById<View>(R.id.giftTrack_v_bg)
    /**
     * The nested CriticalAnimSetAdapter and InnerHandler set this view's visibility directly.
     */
    internal  val giftTrack_v_criticalHitLayout = root.findViewById<View>(R.id.giftTrack_v_criticalHitLayout)
    private val giftTrack_stv_criticalHitRate   = root.findViewById<StrokeTextView>(R.id.giftTrack_stv_criticalHitRate)
    /**
     * One view is shared by the 50/100 bomb Lottie, the 520 Lottie and its follow-up background
     * Lottie. Whichever starts last replaces what it shows, and each start first clears pending
     * hide messages.
     */
    internal  val giftTrack_ahdav_bomb     = root.findViewById<AutoHeightDefaultAnimationView>(R.id.giftTrack_ahdav_BurnKBeanAnimation)

    private val giftImageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.room_gift_userprofile_placeholder_figure).build()
    private val portraitOptions =
            LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    /**
     * Created on first use. The layout pass attaches it to criticalAnimator, and insert, update
     * and replace write criticalMultiple and bombButter into it before each critical run.
     */
    private val mCriticalAnimListener by lazy { CriticalAnimSetAdapter(this) }
    /**
     * Created by the first sendMessageDelayed or removeMessage call. It posts to the main looper
     * whatever thread calls it.
     */
    private val mHandler by lazy { InnerHandler(this) }

    private var user: BaseUserEntity? = null
    private var giftImageUri: String? = null
    @Volatile
    internal var canShowX2Lottie: Boolean = false
    private var giftCount: Int = 0
    /**
     * 0 or below means no critical effect. 520 takes the start520TrackAnim path, and any other
     * positive value runs criticalAnimator.
     */
    internal var criticalHitRate: Int = 0
    /**
     * A copy also goes into CriticalAnimSetAdapter. start520TrackAnim reads this copy to decide
     * whether the background Lottie follows. resetAll leaves it unchanged.
     */
    private var bombButter = 0

    /**
     * All five stay null until the first global layout builds them, so every ?.start() before then
     * does nothing.
     */
    private var insertAnimator   : Animator? = null // 入场
    private var updateAnimator   : Animator? = null // 更新
    internal var criticalAnimator: Animator? = null // 暴击
    private var removeAnimator   : Animator? = null // 移除
    private var replaceAnimator  : Animator? = null // 替换

    /**
     * 点击头像时回调监听
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            // After resetAll the user is null, so taps on an empty row are dropped.
            val target = user ?: return
            val clickListener = listener ?: return

            clickListener.onUserAvatarClicked(target)
        }
    }

    init {
        giftTrack_iv_portrait.setOnClickListener(mClickListener)

        try {
            // If the asset cannot be loaded, the exception is swallowed and the badge keeps its
            // default typeface.
            giftTrack_stv_criticalHitRate.typeface = Typeface.createFromAsset(giftTrack_tv_giftNum.context.assets, "fonts/Kelson Sans Bold.ttf")
        } catch (ignored: Exception) {
        }

        root.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed on the first call so the animators are built once. The sizes
                        // measured here stay fixed in them even if the row is resized later.
                        root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Runs from -width to 0. For example, a 300 px row starts 300 px to the
                        // left and slides in over 300 ms. resetViewStatus leaves the row
                        // invisible, and onAnimationStart makes it visible.
                        val inAnimator = ObjectAnimator.ofFloat(root, "translationX", -root.width.toFloat(), 0f)
                        inAnimator.duration = 300L
                        inAnimator.addListener(
                                object : AnimatorListenerAdapter() {
                                    override fun onAnimationStart(animation: Animator) {
                                        root.visibility = View.VISIBLE
                                        root.alpha = 1f
                                    }

                                    // Runs when the slide-in finishes, whether insert started it
                                    // directly or replaceSet reached it after the exit. A rate of
                                    // 0 or less shows no critical effect.
                                    override fun onAnimationEnd(animation: Animator) {
                                        if (criticalHitRate > 0) {
                                            if (criticalHitRate == 520) {
                                                start520TrackAnim()
                                            } else {
                                                criticalAnimator?.start()
                                            }
                                        }
                                    }
                                }
                        )

                        // Pops the count text from 4x down to 0.8x and back to 1x. update()
                        // replays it alone on every new count.
                        updateAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                giftTrack_tv_giftNum,
                                PropertyValuesHolder.ofFloat("scaleX", 4f, 0.8f, 1f),
                                PropertyValuesHolder.ofFloat("scaleY", 4f, 0.8f, 1f)
                        ).setDuration(300L)

                        val insertSet = AnimatorSet()
                        // Total 600 ms: a 300 ms slide, then a 300 ms count pop.
                        insertSet.playSequentially(inAnimator, updateAnimator)
                        insertAnimator = insertSet

                        // Lifts the row by the background view's height while fading it out.
                        // resetViewStatus restores the offset and alpha it leaves behind.
                        removeAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                root,
                                PropertyValuesHolder.ofFloat("translationY", 0f, -giftTrack_v_bg.height.toFloat()),
                                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                        ).setDuration(300L)
                        removeAnimator?.addListener(
                                object : AnimatorListenerAdapter() {
                                    // The adapter instance is reused across runs, so the flag is
                                    // cleared on each start.
                                    private var canceled = false

                                    override fun onAnimationStart(animation: Animator) {
                                        canceled = false
                                    }

                                    // update() cancels the exit. Restoring offset and alpha here
                                    // puts the row back in place for the current sender.
                                    override fun onAnimationCancel(animation: Animator) {
                                        canceled = true
                                        root.translationY = 0f
                                        root.alpha = 1f
                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        if (!canceled) resetAll()
                                    }
                                }
                        )

                        // Same motion as removeAnimator, but its end handling keeps the data that
                        // replace() just stored instead of clearing it.
                        val outAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                root,
                                PropertyValuesHolder.ofFloat("translationY", 0f, -giftTrack_v_bg.height.toFloat()),
                                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                        ).setDuration(300L)
                        outAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // resetViewStatus hides the row, and refreshData shows the fields
                                // replace() wrote. So the new sender is already drawn when
                                // insertAnimator slides the row in.
                                resetViewStatus()
                                refreshData()
                            }
                        })

                        val replaceSet = AnimatorSet()
                        replaceSet.playSequentially(outAnimator, insertAnimator)
                        replaceAnimator = replaceSet

                        // The badge pops from 1.8x to 1x in 200 ms. Both listeners below fire on
                        // each start.
                        val criticalViewAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                giftTrack_v_criticalHitLayout,
                                PropertyValuesHolder.ofFloat("scaleX", 1.8f, 1f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.8f, 1f)
                        ).setDuration(200L)
                        criticalViewAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                // When a 50/100 Lottie will play, the badge stays hidden and no
                                // badge hide is scheduled.
                                if (canShowX2Lottie) return

                                giftTrack_ahdav_bomb.visibility = View.INVISIBLE
                                giftTrack_v_criticalHitLayout.visibility = View.VISIBLE
                                // Dropping the old hide first restarts the 4000 ms window on every
                                // hit.
                                removeMessage(InnerHandler.MSG_HIDE_CRITICAL_VIEW)
                                sendMessageDelayed(InnerHandler.MSG_HIDE_CRITICAL_VIEW, 4000)
                            }
                        })
                        criticalViewAnimator.addListener(mCriticalAnimListener)
                        criticalAnimator = criticalViewAnimator

                        // Leaves the row hidden and empty. Any data an insert stored before this
                        // first layout is cleared here.
                        resetAll()
                    }
                }
        )
    }

    /**
     * Builds the local animation asynchronously through LottieAnimationManager, and nothing
     * changes until onBuildFinished gets a non-null entity. Then the badge is hidden, every
     * pending hide is dropped and a 520 hide is scheduled 4000 ms out. Finally the shared bomb
     * view plays with the nickname's typeface.
     */
    internal fun start520TrackAnim() {
        LottieAnimationManager.ins().generateLocalAnimation(
                -34,
                object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    override fun onBuildFinished(`object`: AbsLottieAnimationEntity?) {
                        if (`object` != null) {
                            giftTrack_v_criticalHitLayout.visibility = View.INVISIBLE
                            val typeface = giftTrack_tv_nickname.typeface
                            removeAllMessage()
                            sendMessageDelayed(InnerHandler.MSG_HIDE_520_CRITICAL_VIEW, 4000)

                            giftTrack_ahdav_bomb.visibility = View.VISIBLE
                            giftTrack_ahdav_bomb.prepareAndPlayAnimation(`object`, "Times_520", giftTrack_ahdav_bomb.context.getString(R.string.room_gift_track_bomb), typeface)
                            // The second, background Lottie is chained only for a 520 hit with
                            // more than one bomb. The update listener removes itself on the first
                            // frame past 0.1, so the background starts once.
                            if (bombButter > 1 && criticalHitRate == 520) {
                                // Registered on the view. When it fires past 0.1, it is removed
                                // from both the view and the animation that called it.
                                giftTrack_ahdav_bomb.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                    override fun onAnimationUpdate(animation: ValueAnimator) {
                                        val animatedFraction = animation.animatedFraction
                                        // Frames at or below 0.1 keep the listener, so the
                                        // background starts on the first later frame. Once the
                                        // view plays another animation the listener just goes.
                                        if (!giftTrack_ahdav_bomb.isSameEntity(`object`)) {
                                            giftTrack_ahdav_bomb.removeUpdateListener(this)
                                        } else if (animatedFraction > 0.1) {
                                            giftTrack_ahdav_bomb.removeUpdateListener(this)
                                            animation.removeUpdateListener(this)
                                            val backgroundAnimationResId: Int
                                            backgroundAnimationResId = -19

                                            LottieAnimationManager.ins().generateLocalAnimation(
                                                    backgroundAnimationResId,
                                                    object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                                                        override fun onBuildFinished(`object`: AbsLottieAnimationEntity?) {
                                                            if (`object` != null) {
                                                                giftTrack_v_criticalHitLayout.visibility = View.INVISIBLE
                                                                giftTrack_ahdav_bomb.visibility = View.INVISIBLE
                                                                // Clears the 520 hide scheduled for the first
                                                                // Lottie, so the view now stays up 4000 ms from this
                                                                // second start.
                                                                removeAllMessage()
                                                                sendMessageDelayed(InnerHandler.MSG_HIDE_520_CRITICAL_BOMB_VIEW, 4000)

                                                                giftTrack_ahdav_bomb.visibility = View.VISIBLE
                                                                giftTrack_ahdav_bomb.prepareAndPlayAnimation(`object`, "Times_520", giftTrack_ahdav_bomb.context.getString(R.string.room_gift_track_bomb), typeface)
                                                            }
                                                        }
                                                    }
                                            )
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
        )
    }

    /**
     * Plain accessor for the lazy adapter. The first call creates it if the layout pass has not.
     */
    @JvmName("criticalAnimListenerOf")
    private fun getMCriticalAnimListener(): CriticalAnimSetAdapter {
        return mCriticalAnimListener
    }

    /**
     * @param bombBatter 爆表数量
     */
    fun insert(user: BaseUserEntity, giftImageUri: String, giftCount: Int, criticalHitRate: Int, bombBatter: Int) {
        // Ending every animator first jumps any running effect to its final state and clears the
        // bomb view and hide messages. Each field is then compared before writing, so an unchanged
        // portrait or gift image is not reloaded.
        endAllAnimators()

        if (this.user != user) {
            this.user = user
            refreshUser()
        }
        if (this.giftImageUri != giftImageUri) {
            this.giftImageUri = giftImageUri
            refreshGift()
        }
        if (this.giftCount != giftCount) {
            this.giftCount = giftCount
            refreshGiftCount()
        }
        if (this.criticalHitRate != criticalHitRate) {
            this.criticalHitRate = criticalHitRate
            refreshCriticalHitRate()
        }
        // The adapter reads its own copies when criticalAnimator starts after the slide-in.
        getMCriticalAnimListener().criticalMultiple = criticalHitRate
        getMCriticalAnimListener().bombButter = bombBatter
        this.bombButter = bombBatter

        // For example, rate 100 with bombBatter 2 gives true, so the badge is skipped in favor of
        // the bomb Lottie. Rate 100 with bombBatter 1 gives false, and the badge shows.
        this.canShowX2Lottie = bombBatter > 1 && (criticalHitRate == 50 || criticalHitRate == 100)

        // Starts the slide-in. Its end listener then begins the critical effect for the stored
        // rate.
        insertAnimator?.start()
    }

    /**
     * @param bombBatter 爆表数量
     */
    fun update(giftCount: Int, criticalHitRate: Int, bombBatter: Int) {
        // An update arriving while the track slides out cancels the exit, so the current sender
        // stays; the cancel does not run resetAll, because that listener skips the reset after a
        // cancel.
        if (removeAnimator?.isRunning == true) removeAnimator?.cancel()

        // Only the count view is redrawn; portrait, nickname and gift image stay as they were.
        if (this.giftCount != giftCount) {
            this.giftCount = giftCount
            refreshGiftCount()
        }
        this.bombButter = bombBatter

        updateAnimator?.start()

        // A non-critical update keeps the previously stored rate and leaves any critical effect
        // still on screen.
        if (criticalHitRate <= 0) {
            return
        }
        if (this.criticalHitRate != criticalHitRate) {
            this.criticalHitRate = criticalHitRate
            refreshCriticalHitRate()
        }

        if (criticalHitRate == 520) {
            start520TrackAnim()
        } else {
            canShowX2Lottie = bombBatter > 1 && (criticalHitRate == 50 || criticalHitRate == 100)

            // end() jumps a running pop to 1x, so start() replays it from 1.8x. This branch
            // recomputes canShowX2Lottie, while the 520 branch leaves it as it was.
            if (criticalAnimator?.isRunning == true) criticalAnimator?.end()
            getMCriticalAnimListener().criticalMultiple = criticalHitRate
            getMCriticalAnimListener().bombButter = bombBatter
            criticalAnimator?.start()
        }
    }

    /**
     * @param bombBatter 爆表数量
     */
    fun replace(user: BaseUserEntity, giftImageUri: String, giftCount: Int, criticalHitRate: Int, bombBatter: Int) {
        // Only the fields change here. Nothing is redrawn until outAnimator ends and refreshData
        // runs, so the old sender stays visible while sliding out.
        if (this.user != user) this.user = user
        if (this.giftImageUri != giftImageUri) this.giftImageUri = giftImageUri
        if (this.giftCount != giftCount) this.giftCount = giftCount
        if (this.criticalHitRate != criticalHitRate) this.criticalHitRate = criticalHitRate
        getMCriticalAnimListener().criticalMultiple = criticalHitRate
        getMCriticalAnimListener().bombButter = bombBatter
        this.bombButter = bombBatter
        this.canShowX2Lottie = bombBatter > 1 && (criticalHitRate == 50 || criticalHitRate == 100)

        // Before the first layout replaceAnimator is null, so the stored data is never shown.
        replaceAnimator?.start()
    }

    fun remove() {
        // A slide-in still running is jumped to its end first. Its end listener may therefore
        // start the critical effect before the exit begins.
        if (insertAnimator?.isRunning == true) insertAnimator?.end()
        // If the exit finishes on its own, it runs resetAll. An update() during the exit cancels
        // it and keeps the row.
        removeAnimator?.start()
    }

    /**
     * Undoes what the exit animations leave behind (upward offset and alpha 0) and hides both
     * effect views. The data fields are untouched.
     */
    internal fun resetViewStatus() {
        root.visibility = View.INVISIBLE
        root.translationX = root.width.toFloat()
        root.translationY = 0f
        root.alpha = 1f

        giftTrack_v_criticalHitLayout.visibility = View.INVISIBLE
        giftTrack_ahdav_bomb.clear()
        giftTrack_ahdav_bomb.visibility = View.INVISIBLE
        removeAllMessage()
    }

    /**
     * Unlike resetViewStatus, this also clears user, gift, count and rate and redraws the emptied
     * views. bombButter and canShowX2Lottie are kept until the next insert or replace.
     */
    internal fun resetAll() {
        resetViewStatus()
        user = null
        giftImageUri = null
        giftCount = 0
        criticalHitRate = 0
        refreshData()
    }

    /**
     * Redraws all four parts from the current fields whether or not they changed, unlike insert,
     * which refreshes only what differs.
     */
    internal fun refreshData() {
        refreshUser()
        refreshGift()
        refreshGiftCount()
        refreshCriticalHitRate()
    }

    /**
     * end() rather than cancel() leaves each animated property at its final value.
     */
    private fun endAllAnimators() {
        if (insertAnimator != null) insertAnimator!!.end()
        if (updateAnimator != null) updateAnimator!!.end()
        if (removeAnimator != null) removeAnimator!!.end()
        if (replaceAnimator != null) replaceAnimator!!.end()
        if (criticalAnimator != null) criticalAnimator!!.end()

        giftTrack_v_criticalHitLayout.visibility = View.INVISIBLE
        giftTrack_ahdav_bomb.clear()
        giftTrack_ahdav_bomb.visibility = View.INVISIBLE
        removeAllMessage()
    }


    /**
     * Dropping all four codes keeps an earlier effect's pending hide from cutting a newer effect
     * short.
     */
    internal fun removeAllMessage() {
        removeMessage(InnerHandler.MSG_HIDE_CRITICAL_VIEW)
        removeMessage(InnerHandler.MSG_HIDE_CRITICAL_BOMB_VIEW)
        removeMessage(InnerHandler.MSG_HIDE_520_CRITICAL_VIEW)
        removeMessage(InnerHandler.MSG_HIDE_520_CRITICAL_BOMB_VIEW)
    }

    private fun refreshUser() {
        // The empty branch loads without portraitOptions, so the circle displayer is not applied.
        if (user == null) {
            giftTrack_tv_nickname.setText("")
            ImageLoader.ins().displayImage("", giftTrack_iv_portrait)
        } else {
            giftTrack_tv_nickname.setText(user!!.nickname)
            ImageLoader.ins().displayImage(user!!.portrait, giftTrack_iv_portrait, portraitOptions)
        }
    }

    private fun refreshGift() {
        if (giftImageUri != null) {
            ImageLoader.ins().displayImage(giftImageUri, giftTrack_iv_giftImage, giftImageOptions)
        } else {
            ImageLoader.ins().displayImage("", giftTrack_iv_giftImage)
        }
    }

    private fun refreshGiftCount() {
        giftTrack_tv_giftNum.setText(giftCount.toString())
    }

    /**
     * A rate of 0 or below blanks the badge text.
     */
    private fun refreshCriticalHitRate() {
        if (criticalHitRate > 0) {
            giftTrack_stv_criticalHitRate.setText(criticalHitRate.toString())
        } else {
            giftTrack_stv_criticalHitRate.setText("")
        }
    }

    /**
     * Delays are in milliseconds. Each message hides one effect view when it fires.
     */
    internal fun sendMessageDelayed(what: Int, delay: Long) {
        mHandler.sendEmptyMessageDelayed(what, delay)
    }

    internal fun removeMessage(what: Int) {
        mHandler.removeMessages(what)
    }

    /**
     * Attached to criticalAnimator. On each start it decides whether a criticalMultiple of 50 or
     * 100, with more than one bomb, replaces the badge with a Lottie on the shared bomb view.
     */
    private class CriticalAnimSetAdapter internal constructor(view: GoldenMelodyRoomGiftTrackHolder) : AnimatorListenerAdapter() {
        var criticalMultiple = 0
        var bombButter = 0
        var canShowX2Lottie = 0

        private val mGiftTrackViewReference: WeakReference<GoldenMelodyRoomGiftTrackHolder>
        /**
         * Token for the newest build request. A build callback applies only if no later start has
         * replaced it.
         */
        private var bombButterGeneratingTimestamp = 0L
        private var preGeneratedAnimationId = 0

        init {
            mGiftTrackViewReference = WeakReference(view)
        }

        override fun onAnimationStart(animation: Animator) {
            val giftTrackView = mGiftTrackViewReference.get()
            // If the holder has been collected, the adapter detaches itself from the animator.
            if (giftTrackView == null) {
                animation.removeListener(this)
                return
            }
            if (bombButter > 1) {
                // 暴击倍数对应的本地动画 id，0 表示无动画
                val animationId: Int
                // Only 50 and 100 map to a local animation. Any other multiple, including 520,
                // plays nothing here.
                when (criticalMultiple) {
                    50  -> animationId = -17
                    100 -> animationId = -18
                    else -> animationId = 0
                }

                val typeface = giftTrackView.giftTrack_tv_nickname.typeface
                val giftName = giftTrackView.giftTrack_ahdav_bomb.context.getString(R.string.room_gift_track_bomb)
                if (animationId != 0) {
                    // For example, two quick hits start builds at t1 and then t2. If the t1 build
                    // finishes after t2 was recorded, its callback sees a mismatch and returns, so
                    // only the newer Lottie plays.
                    bombButterGeneratingTimestamp = System.currentTimeMillis()
                    val generatingTimestamp = bombButterGeneratingTimestamp
                    // A matching id replays the view's current Lottie without building it again.
                    if (animationId == preGeneratedAnimationId) {
                        giftTrackView.removeAllMessage()
                        giftTrackView.sendMessageDelayed(InnerHandler.MSG_HIDE_CRITICAL_BOMB_VIEW, 4000)
                        giftTrackView.giftTrack_v_criticalHitLayout.visibility = View.INVISIBLE
                        giftTrackView.giftTrack_ahdav_bomb.visibility = View.VISIBLE
                        giftTrackView.giftTrack_ahdav_bomb.playLottieAnimationAgain()
                    } else {
                        LottieAnimationManager.ins().generateLocalAnimation(animationId, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                            override fun onBuildFinished(`object`: AbsLottieAnimationEntity?) {
                                if (`object` == null) return

                                // The holder is looked up again because it may have been collected
                                // while the build ran.
                                val giftTrackViewNew = mGiftTrackViewReference.get() ?: return

                                if (bombButterGeneratingTimestamp != generatingTimestamp) return

                                giftTrackViewNew.giftTrack_v_criticalHitLayout.visibility = View.INVISIBLE
                                giftTrackViewNew.removeAllMessage()
                                giftTrackViewNew.sendMessageDelayed(InnerHandler.MSG_HIDE_CRITICAL_BOMB_VIEW, 4000)
                                giftTrackViewNew.giftTrack_ahdav_bomb.visibility = View.VISIBLE
                                // Plays with the key Times_0, unlike Times_520 on the 520 path,
                                // using the nickname typeface captured at start.
                                giftTrackViewNew.giftTrack_ahdav_bomb.prepareAndPlayAnimation(`object`, "Times_0", giftName, typeface)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper, so hides touch views on the UI thread. It holds the holder weakly
     * and ignores messages once the holder is gone.
     */
    private class InnerHandler internal constructor(view: GoldenMelodyRoomGiftTrackHolder) : Handler(Looper.getMainLooper()) {
        private val mGiftTrackViewReference: WeakReference<GoldenMelodyRoomGiftTrackHolder>

        init {
            mGiftTrackViewReference = WeakReference(view)
        }

        override fun handleMessage(msg: Message) {

            val giftTrackView = mGiftTrackViewReference.get() ?: return

            // The three bomb codes all hide the same shared view, but removeMessage can still drop
            // each one separately. Unknown codes are ignored.
            when (msg.what) {
                MSG_HIDE_CRITICAL_VIEW -> {
                    giftTrackView.giftTrack_v_criticalHitLayout.visibility = View.INVISIBLE
                }
                MSG_HIDE_CRITICAL_BOMB_VIEW -> {
                    giftTrackView.giftTrack_ahdav_bomb.visibility = View.INVISIBLE
                }
                MSG_HIDE_520_CRITICAL_VIEW -> {
                    giftTrackView.giftTrack_ahdav_bomb.visibility = View.INVISIBLE
                }
                MSG_HIDE_520_CRITICAL_BOMB_VIEW -> {
                    giftTrackView.giftTrack_ahdav_bomb.visibility = View.INVISIBLE
                }
                else -> {
                }
            }
        }

        companion object {
            /**
             * 暴击动画消失
             */
            const val MSG_HIDE_CRITICAL_VIEW = 1

            /**
             * 暴击爆表动画消失
             */
            const val MSG_HIDE_CRITICAL_BOMB_VIEW = 2

            /**
             * 520暴击动画消失
             */
            const val MSG_HIDE_520_CRITICAL_VIEW = 3

            /**
             * 520暴击爆表动画消失
             */
            const val MSG_HIDE_520_CRITICAL_BOMB_VIEW = 4
        }
    }

    /**
     * Receives the row's sender when its portrait is tapped. It is not called while the row has no
     * user.
     */
    interface GiftTrackHolderListener {
        fun onUserAvatarClicked(user: BaseUserEntity)
    }
}
