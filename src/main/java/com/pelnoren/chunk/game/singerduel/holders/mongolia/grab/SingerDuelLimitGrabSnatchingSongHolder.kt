/*
 * Shows a timed "grab a song snippet" card as a frame panel and plays its countdown sound effects.
 * The view-contract callbacks run in stages. Refresh data fills the song list and loads the
 * images. The prepare countdown steps 4, 3, 2, 1 slide in the ready image and then each digit.
 * Grab start hides those images and shows the progress bar. Progress ticks update the bar and the
 * whole-second text, with a tick sound in the last three seconds. open() builds and attaches the
 * holder, and onDismiss() stops the tick sound, resets the sound flags and detaches.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelLimitGrabSelectSongAdapter
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelPanelDismissCallback
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R

/**
 * Acts as the view for its contract and as a panel dismiss callback. selectingSong supplies the
 * selectable songs and seat count to the adapter and is also handed to the presenter.
 */
class SingerDuelLimitGrabSnatchingSongHolder constructor(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    intent: Intent?,
    val selectingSong: CardProcessParams.SelectingSong
) :
    BaseMVPFrameHolder<SingerDuelLimitGrabSnatchingSongContract.IView, SingerDuelLimitGrabSnatchingSongContract.IPresenter, SingerDuelLimitGrabSnatchingSongContract.IModel>(
        dependencyActivity,
        container,
        intent
    ), SingerDuelLimitGrabSnatchingSongContract.IView, SingerDuelPanelDismissCallback {

    /**
     * View references stay null until onCreateView binds them, so every later use goes through a
     * null-safe call.
     */
    private var singerDuelLimitGrabCard_tv_titleHint: BaseTextView? = null
    private var singerDuelLimitGrabCard_progressBar: SimpleRoundLineProgressBar? = null
    private var singerDuelLimitGrabCard_iv_progressBar_thumb: ImageView? = null
    private var singerDuelLimitGrabCard_tv_countDown: BaseTextView? = null
    private var singerDuelLimitGrabCard_recyclerView: RecyclerView? = null
    private var singerDuelLimitGrabCard_tv_hint: BaseTextView? = null
    private var singerDuelLimitGrabCard_iv_grab: ImageView? = null
    private var singerDuelLimitGrabCard_iv_grab3: ImageView? = null
    private var singerDuelLimitGrabCard_iv_grab2: ImageView? = null
    private var singerDuelLimitGrabCard_iv_grab1: ImageView? = null

    private var mDataAdapter: SingerDuelLimitGrabSelectSongAdapter? = null

    /**
     * The last whole second written to the countdown text. Because it starts at 0, a first tick of
     * 0 ms writes no text, while any positive time does.
     */
    private var mCountDownTime = 0
    /**
     * Pixel offsets used as negative start values for translationX, so the ready image and digits
     * slide in from the left to their laid-out position.
     */
    private var mDip100 = DipPxConversion.dip2px(100f).toFloat()
    private var mDip105 = DipPxConversion.dip2px(105f).toFloat()
    /**
     * The second (1 to 3) for which effect 4 last played, or null if it has not played in this
     * panel; onDismiss reads it to decide whether to stop the effect.
     */
    private var _countdownSoundPlayed: Int? = null
    /**
     * Cleared when the user's own song is selected, which silences the remaining ticks until
     * onDismiss sets it back.
     */
    private var _isCountdownSoundCanPlay = true

    /**
     * Inflates the layout without attaching it to the container, binds the view fields and returns
     * the root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val viewRoot = inflater.inflate(
            R.layout.singer_duel_limit_grab_select_song_holder,
            container,
            false
        )

        viewRoot.apply {

            val contentView =
                findViewById<View>(R.id.singerDuelLimitGrabCard_cl_content)

            supportTitleView(contentView, true)

            singerDuelLimitGrabCard_tv_titleHint =
                findViewById(R.id.singerDuelLimitGrabCard_tv_titleHint)

            singerDuelLimitGrabCard_progressBar =
                findViewById(R.id.singerDuelLimitGrabCard_progressBar)

            singerDuelLimitGrabCard_iv_progressBar_thumb =
                findViewById(R.id.singerDuelLimitGrabCard_iv_progressBar_thumb)

            singerDuelLimitGrabCard_tv_countDown =
                findViewById(R.id.singerDuelLimitGrabCard_tv_countDown)

            singerDuelLimitGrabCard_recyclerView =
                findViewById(R.id.singerDuelLimitGrabCard_recyclerView)

            singerDuelLimitGrabCard_tv_hint =
                findViewById(R.id.singerDuelLimitGrabCard_tv_hint)

            singerDuelLimitGrabCard_iv_grab =
                findViewById(R.id.singerDuelLimitGrabCard_iv_grab)

            singerDuelLimitGrabCard_iv_grab3 =
                findViewById(R.id.singerDuelLimitGrabCard_iv_grab3)

            singerDuelLimitGrabCard_iv_grab2 =
                findViewById(R.id.singerDuelLimitGrabCard_iv_grab2)

            singerDuelLimitGrabCard_iv_grab1 =
                findViewById(R.id.singerDuelLimitGrabCard_iv_grab1)

        }

        return viewRoot

    }

    override fun providePresenter(): SingerDuelLimitGrabSnatchingSongContract.IPresenter {
        return SingerDuelLimitGrabSnatchingSongPresenter(selectingSong)
    }

    override fun provideModel(): SingerDuelLimitGrabSnatchingSongContract.IModel {
        return SingerDuelLimitGrabSnatchingSongModel()
    }

    override fun onReceivedRefreshData() {
        // Returns before any setup if the views were never created.
        val context = singerDuelLimitGrabCard_recyclerView?.context ?: return

        mDataAdapter = SingerDuelLimitGrabSelectSongAdapter(
            SingerDuelConfig.User.provideSelfUserId(),
            object : SingerDuelLimitGrabSelectSongAdapter.ISingerSelectSongPartListener {
                override fun onSelectSongPart(selectSongPartEntity: SingerDuelGameSelectSongPartEntity?) {

                    // A null entity or null snippetId becomes 0, which is still passed to the
                    // presenter.
                    val snippetId = selectSongPartEntity?.snippetId ?: 0

                    // The selection sound plays only when the presenter reports that the selection
                    // was accepted.
                    if (mPresenter.onSelectSong(snippetId)) {
                        SingerDuelGameModule.soundPool()?.playEffect(2)
                    }
                }

                // Stops any tick in progress and blocks later ones, so the countdown sound ends
                // once the user has picked a song.
                override fun onSelfSelectedSong() {
                    _isCountdownSoundCanPlay = false
                    SingerDuelGameModule.soundPool()?.stopEffect(4)
                }

                override fun onSelectSongFinish() {
                    mPresenter.onSelectSongFinish()
                }

            }
        )

        singerDuelLimitGrabCard_recyclerView?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            adapter = mDataAdapter
        }

        // The second argument is the number of selecting seats, not the number of songs.
        mDataAdapter?.setData(
            selectingSong.selectableSongs,
            selectingSong.selectSongSeats.size
        )

        singerDuelLimitGrabCard_progressBar?.run {
            // The bar reports an x position and the thumb image follows it through translationX.
            setSimpleRoundProgressBarListener { x ->
                singerDuelLimitGrabCard_iv_progressBar_thumb?.setTranslationX(x)
            }
        }

        // Assets are loaded by file name through the config helper. The banner goes behind the
        // hint, and the ready image and the 3/2/1 digits go into their image views.
        SingerDuelConfig.Resources.displayNineResource(
            "music_killers_room_bottom_banner_yellow.9.png",
            singerDuelLimitGrabCard_tv_hint,
            false
        )

        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_text_img_ready_grab.webp",
            singerDuelLimitGrabCard_iv_grab,
            true
        )

        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_room_countdown_img_num3.webp",
            singerDuelLimitGrabCard_iv_grab3,
            false
        )

        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_room_countdown_img_num2.webp",
            singerDuelLimitGrabCard_iv_grab2,
            false
        )

        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_room_countdown_img_num1.webp",
            singerDuelLimitGrabCard_iv_grab1,
            false
        )
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their layout space.
     */
    override fun onReceivedCountDownFinish() {
        singerDuelLimitGrabCard_progressBar?.visibility = View.INVISIBLE
        singerDuelLimitGrabCard_iv_progressBar_thumb?.visibility = View.INVISIBLE
        singerDuelLimitGrabCard_tv_countDown?.visibility = View.INVISIBLE
    }

    /**
     * Configures the bar with the total and the current time (and 0), then calls updateTime so the
     * text is correct before the first progress tick.
     */
    override fun onReceivedStartCountDown(curTime: Long, totalTime: Long) {

        singerDuelLimitGrabCard_progressBar?.config(totalTime.toInt(), curTime.toInt(), 0)

        updateTime(curTime)

    }

    override fun onReceivedCountDownProgress(curTime: Long) {
        singerDuelLimitGrabCard_progressBar?.setProgress(curTime.toInt())

        updateTime(curTime)
    }

    /**
     * Rounds milliseconds up to whole seconds, for example 2001 becomes 2 + 1 = 3, 2000 becomes 2,
     * 1 becomes 1 and 0 stays 0.
     */
    private fun updateTime(curTime: Long) {
        // 毫秒向上取整为秒
        val curSecond = (curTime / 1000).let {
            val mod = curTime % 1000
            if (mod > 0) {
                it + 1
            } else {
                it
            }
        }.toInt()
        // Only a change of displayed second rewrites the text or plays a tick, so several ticks
        // within one second produce a single update.
        if (mCountDownTime != curSecond) {
            mCountDownTime = curSecond
            singerDuelLimitGrabCard_tv_countDown?.run {
                text = context.getString(R.string.room_time_formatter, mCountDownTime)
            }

            // Ticks sound only in seconds 3, 2 and 1. Stopping before playing restarts the effect
            // instead of overlapping it.
            if (_isCountdownSoundCanPlay && curSecond in 1..3) {
                // Guards against a second playback for a second value that has already sounded.
                if (_countdownSoundPlayed == null || _countdownSoundPlayed != curSecond) {
                    _countdownSoundPlayed = curSecond

                    SingerDuelGameModule.soundPool()?.stopEffect(4)
                    SingerDuelGameModule.soundPool()?.playEffect(4)
                }
            }
        }
    }

    /**
     * Step 4 shows the ready image with no sound. Steps 3, 2 and 1 play effect 3, hide every image
     * shown by earlier steps and slide in their own digit. For example, step 2 hides the ready
     * image and the 3. Any other value does nothing.
     */
    override fun onReceivedSelectSongPrepareCountDown(selectSongCountTime: Int) {
        when (selectSongCountTime) {
            1 -> {
                SingerDuelGameModule.soundPool()?.stopEffect(3)
                SingerDuelGameModule.soundPool()?.playEffect(3)

                singerDuelLimitGrabCard_iv_grab?.alpha = 0f
                singerDuelLimitGrabCard_iv_grab3?.alpha = 0f
                singerDuelLimitGrabCard_iv_grab2?.alpha = 0f

                runReadyCountDownAnimation(-mDip105, singerDuelLimitGrabCard_iv_grab1, true)
            }

            2 -> {
                SingerDuelGameModule.soundPool()?.stopEffect(3)
                SingerDuelGameModule.soundPool()?.playEffect(3)

                singerDuelLimitGrabCard_iv_grab?.alpha = 0f
                singerDuelLimitGrabCard_iv_grab3?.alpha = 0f

                runReadyCountDownAnimation(-mDip105, singerDuelLimitGrabCard_iv_grab2, false)
            }

            3 -> {
                SingerDuelGameModule.soundPool()?.stopEffect(3)
                SingerDuelGameModule.soundPool()?.playEffect(3)

                singerDuelLimitGrabCard_iv_grab?.alpha = 0f

                runReadyCountDownAnimation(-mDip105, singerDuelLimitGrabCard_iv_grab3, false)
            }

            4 -> {
                // The ready image uses a 100 dp offset, while the digits use 105 dp.
                runReadyCountDownAnimation(-mDip100, singerDuelLimitGrabCard_iv_grab, false)

            }

        }
    }

    /**
     * Fades the view from alpha 0 to 1 while moving translationX from the given offset to 0. Both
     * animations last 200 ms with a decelerate interpolator and run together. A null view returns
     * without animating.
     */
    private fun runReadyCountDownAnimation(
        translationX: Float,
        animationView: View?,
        end: Boolean
    ) {

        if (animationView == null) {
            return
        }

        val set = AnimatorSet()

        val animator1 = ObjectAnimator.ofPropertyValuesHolder(
            animationView,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).apply {

            duration = 200

            interpolator = SingerDuelConfig.Animation.generateDecelerateInterpolator()

        }

        val animator2 = ObjectAnimator.ofPropertyValuesHolder(
            animationView,
            PropertyValuesHolder.ofFloat("translationX", translationX, 0f)
        ).apply {

            duration = 200

            interpolator = SingerDuelConfig.Animation.generateDecelerateInterpolator()

        }

        set.playTogether(animator1, animator2)

        set.start()

    }

    override fun onSelectSongSuccess(snippetId: Int) {
    }

    /**
     * Makes all four ready and countdown images fully transparent and makes the bar, thumb and
     * countdown text fully opaque, switching the card from the prepare stage to the grab stage.
     */
    override fun onReceivedGrabStart() {
        singerDuelLimitGrabCard_iv_grab?.alpha = 0f
        singerDuelLimitGrabCard_iv_grab3?.alpha = 0f
        singerDuelLimitGrabCard_iv_grab2?.alpha = 0f
        singerDuelLimitGrabCard_iv_grab1?.alpha = 0f

        singerDuelLimitGrabCard_progressBar?.alpha = 1f
        singerDuelLimitGrabCard_iv_progressBar_thumb?.alpha = 1f
        singerDuelLimitGrabCard_tv_countDown?.alpha = 1f
    }

    /**
     * Stops effect 4 only if this panel played it. Both sound flags are then reset before detach.
     */
    override fun onDismiss() {
        if (_countdownSoundPlayed != null) {
            //若此次select song弹窗播放过倒计时音效,则尝试stop
            SingerDuelGameModule.soundPool()?.stopEffect(4)
        }
        _countdownSoundPlayed = null
        _isCountdownSoundCanPlay = true

        detach()
    }

    companion object {

        /**
         * Puts the room, play and pipeline ids into the intent under the keys "room_id", "play_id"
         * and "pipelineId", any of which may be null. It then builds the holder and calls attach()
         * before returning it, so callers receive an already attached holder.
         */
        fun open(
            dependencyActivity: FragmentActivity,
            container: ViewGroup?,
            selectingSong: CardProcessParams.SelectingSong,
            roomId: String?,
            playId: String?,
            pipelineId: Int?,
        ): SingerDuelLimitGrabSnatchingSongHolder {
            val intent = Intent()
            intent.putExtra("room_id", roomId)
            intent.putExtra("play_id", playId)
            intent.putExtra("pipelineId", pipelineId)
            return SingerDuelLimitGrabSnatchingSongHolder(
                dependencyActivity,
                container,
                intent,
                selectingSong
            ).apply {
                attach()
            }
        }
    }

}
