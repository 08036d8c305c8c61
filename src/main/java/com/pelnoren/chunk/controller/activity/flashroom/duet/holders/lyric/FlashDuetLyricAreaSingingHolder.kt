/*
 * Drives the lyric area while a duet song plays: the accompaniment title and remaining time, a
 * chorus lyric view, a mute lamp over the prelude, and two singer badges with avatars. init sets
 * up lyrics, watermark and lamp for one song, and hides both badges until the lamp reports its
 * end. After that, updateSingingCharacter cross-fades the two badges by animating their alpha.
 * Progress handling is split in two: one method pushes the position into the lyric view and lamp,
 * and the other refreshes the remaining-time text.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.lyric.view.LyricView3
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.MuteLampView
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.party.R

class FlashDuetLyricAreaSingingHolder(container: ViewGroup) : FlashDuetAlphaFadeInOutAnimationHolder(container) {
    /**
     * Built once, on the first configCharacterAvatar call, and then shared by both avatar loads.
     */
    private val _avatarDisplayOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }
    /**
     * Inflated with attachToRoot false, so it is not added to container here; onProvideRootView
     * returns this same instance.
     */
    private val _root: View = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_singing, container, false)
    private val flashDuetActivity_tv_accompanyName: TextView = _root.findViewById(R.id.flashDuetActivity_tv_accompanyName) as TextView
    private val flashDuetActivity_tv_accompanyDuration: TextView = _root.findViewById(R.id.flashDuetActivity_tv_accompanyDuration) as TextView
    private val flashDuetActivity_mlv_muteLamp: MuteLampView = _root.findViewById(R.id.flashDuetActivity_mlv_muteLamp) as MuteLampView
    private val flashDuetActivity_ll_selfSinging: LinearLayout = _root.findViewById(R.id.flashDuetActivity_ll_selfSinging) as LinearLayout
    private val flashDuetActivity_iv_selfAvatar: ImageView = _root.findViewById(R.id.flashDuetActivity_iv_selfAvatar) as ImageView
    private val flashDuetActivity_ll_anotherSinging: LinearLayout = _root.findViewById(R.id.flashDuetActivity_ll_anotherSinging) as LinearLayout
    private val flashDuetActivity_iv_anotherAvatar: ImageView = _root.findViewById(R.id.flashDuetActivity_iv_anotherAvatar) as ImageView
    private val flashDuetActivity_lvec_lyric: LyricView3ExtendChorus = _root.findViewById(R.id.flashDuetActivity_lvec_lyric) as LyricView3ExtendChorus

    init {
        flashDuetActivity_lvec_lyric.mode = 7
    }

    override fun onProvideRootView(): View {
        return _root
    }


    /**
     * Sends the same two URIs to the lyric view and to the badge avatars, so both show the same
     * pair.
     */
    fun configCharacterAvatar(sourceAvatarUri: String?, destinationAvatarUri: String?) {
        flashDuetActivity_lvec_lyric.configCharacterAvatar(sourceAvatarUri, destinationAvatarUri)

        ImageLoader.ins().displayImage(sourceAvatarUri, flashDuetActivity_iv_selfAvatar, _avatarDisplayOptions)
        ImageLoader.ins().displayImage(destinationAvatarUri, flashDuetActivity_iv_anotherAvatar, _avatarDisplayOptions)
    }

    /**
     * The fade starts from the self badge's current alpha, so a call made mid-fade continues from
     * there; for example, self at 0.4 heading to 1 still takes the full 1000 ms.
     */
    fun updateSingingCharacter(@RoomConfig.DuetSinger character: Int, myTurn: Boolean) {
        // Each call fades self's alpha from its current value toward 1 or 0, so repeated calls
        // cross-fade the two badges from their current state.
        if (myTurn) {
            // 轮到自己了，渐显自己的演唱标识
            _characterChangedAnim.setFloatValues(flashDuetActivity_ll_selfSinging.alpha, 1f)
            _characterChangedAnim.start()
        } else {
            // 轮到对方了，渐显对方的演唱标识
            _characterChangedAnim.setFloatValues(flashDuetActivity_ll_selfSinging.alpha, 0f)
            _characterChangedAnim.start()
        }
    }

    /**
     * Each frame sets the self alpha to the value and the other alpha to 1 minus it, so a value of
     * 0.3 gives 0.3 and 0.7.
     */
    private val _characterChangedAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000L
        addUpdateListener {
            val fraction = it.animatedValue as Float
            // _ll_selfSinging alpha从0到1变化
            flashDuetActivity_ll_selfSinging.alpha = fraction
            // _ll_anotherSinging alpha从1到0变化
            flashDuetActivity_ll_anotherSinging.alpha = 1f - fraction
        }
    }

    /**
     * Call once per song before any progress updates: it resets the lyric view, watermark and
     * lamp, and hides both badges; a null lyric means offset 0 and a zeroed lamp.
     */
    fun init(accompanyName: String, lyric: NewLyricInfo?, progress: Int, uploadUserHint: String?, sourceIsEvenPart: Boolean) {
        flashDuetActivity_tv_accompanyName.text = accompanyName
        // 歌词处理数据
        // 歌词水印
        val offset = lyric?.offset ?: 0

        val lyricWaterMark: LyricView3.LyricWaterMark? = if (!uploadUserHint.isNullOrEmpty()) {
            // The offset minus 3000 is clamped at 0: offset 8000 gives 5000, and offset 2000 gives
            // 0. The !! holds because isNullOrEmpty has already excluded null.
            val _offset = offset - 3000
            LyricView3.LyricWaterMark(uploadUserHint!!, 0, Math.max(0, _offset))
        } else {
            null
        }

        flashDuetActivity_lvec_lyric.config(lyric, progress,
                false,
                -1,
                -1,
                lyricWaterMark // 水印
        )

        flashDuetActivity_ll_selfSinging.visibility = View.INVISIBLE
        flashDuetActivity_ll_anotherSinging.visibility = View.INVISIBLE
        if (lyric != null) {
            flashDuetActivity_lvec_lyric.allocateCharacters(lyric.duetSections, sourceIsEvenPart)

            // 静音灯
            val muteFullDuration = 5000

            // With offset 8000 this gives muteDuration 5000, delayCountdown min(8, 5) = 5 and
            // delayDuration 3000. With offset 3500 it gives 3500, 3 and 0.
            val totalPreludeLamp = offset
            val muteDuration = Math.min(muteFullDuration, totalPreludeLamp)
            val delayCountdown = Math.min(totalPreludeLamp / 1000, 5)
            val delayDuration = if (totalPreludeLamp > muteDuration) totalPreludeLamp - muteDuration else 0

            flashDuetActivity_mlv_muteLamp.config(muteDuration, progress, delayCountdown, delayDuration)

            flashDuetActivity_mlv_muteLamp.setOnMuteLampEndListener(object : MuteLampView.OnMuteLampEndListener {
                override fun isMuteLampEnd() {
                    // The listener clears itself first, so the badges are revealed once per init;
                    // post queues the change on the view's message queue.
                    flashDuetActivity_mlv_muteLamp.setOnMuteLampEndListener(null)
                    flashDuetActivity_mlv_muteLamp.post({
                        flashDuetActivity_ll_selfSinging.visibility = View.VISIBLE
                        flashDuetActivity_ll_anotherSinging.visibility = View.VISIBLE
                    })
                }
            })
        } else {
            // Dropping the listener keeps one left from an earlier init from revealing the badges.
            flashDuetActivity_mlv_muteLamp.setOnMuteLampEndListener(null)
            flashDuetActivity_mlv_muteLamp.config(0, 0, 0, 0)
        }
    }

    /**
     * Passes the same position to the lyric view and, widened to Long, to the mute lamp; no text
     * is set here.
     */
    fun updateProgressWorkerThread(progress: Int, duration: Int) {
        flashDuetActivity_lvec_lyric.updateProgress(progress)
        flashDuetActivity_mlv_muteLamp.setProgress(progress.toLong())
    }

    fun updateProgressMainThread(progress: Int, duration: Int): String {
        // The remaining time is clamped at 0: duration 180000 and progress 60000 give 120000 ms to
        // format, and progress past duration gives 0. The formatted text is also returned to the
        // caller.
        val _remaining = duration - progress;
        val durationText = TimeFormat.formatDurationMillisForMood(Math.max(0, _remaining))

        flashDuetActivity_tv_accompanyDuration.text = flashDuetActivity_tv_accompanyDuration.resources.getString(R.string.flash_duet_duration_format, durationText)
        return durationText
    }

    /**
     * INVISIBLE, here and in hideAccompanyName, keeps the views' layout space, so nothing shifts
     * when they toggle.
     */
    fun showAccompanyName() {
        // 伴奏信息与时长展示
        flashDuetActivity_tv_accompanyName.visibility = View.VISIBLE
        flashDuetActivity_tv_accompanyDuration.visibility = View.VISIBLE
    }

    fun hideAccompanyName() {
        flashDuetActivity_tv_accompanyName.visibility = View.INVISIBLE
        flashDuetActivity_tv_accompanyDuration.visibility = View.INVISIBLE
    }


}
