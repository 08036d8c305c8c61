/*
 * Binds one NotationEntity to a card with a title, collect icon, lyric and chord views, and an
 * example area for the singer. onBind stores the entity, shows or hides each part depending on
 * which fields are null, and sets the bound entity as the tag on the clickable views. Those views
 * then report to the listener shared by the adapter. After binding, a controller can use
 * comparison to find this holder by notationId. It then drives playback state through progress,
 * loading, stop, pauseVisibility and playError, and drum and chord input through the onReceived
 * methods. needShowCollected and resetLyric work on the stored entity and do nothing before the
 * first bind.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.lyric.accompanied.ChordView
import com.pelnoren.chunk.app.lyric.accompanied.MusicInstrumentAccompaniedLyricView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.AnimatableImageView
import com.pelnoren.chunk.app.widget.GrabRoomRhythmView
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.mood.accompanied.ChordEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.party.R

/**
 * 心情舞台-弹性资料
 */
class MoodElasticTopAdapterHolder(
    itemView: View,
    transmissionTypeface: Typeface,
    private val mUserAvatarOptions: DisplayImageOptions,
    var mOnBaseClickListener: OnBaseClickListener
) : RecyclerView.ViewHolder(itemView) {

    //弹性资料: 歌词区域
    private val mood_lv_elasticLyric =
        itemView.findViewById<MusicInstrumentAccompaniedLyricView>(R.id.mood_lv_elasticLyric)
    // 弹性资料: 标题
    private val mood_tv_elasticTitle =
        itemView.findViewById<BaseTextView>(R.id.mood_tv_elasticTitle)
    // 弹性资料: 收藏
    private val mood_iv_elastic_collect =
        itemView.findViewById<ImageView>(R.id.mood_iv_elastic_collect)
    // 弹性资料: 样例加载中动画
    private val mood_v_elasticExampleLoadingAnim =
        itemView.findViewById<ImageView>(R.id.mood_v_elasticExampleLoadingAnim)
    // 全屏点击事件
    private val full_screen_click = itemView.findViewById<View>(R.id.full_screen_click)
    // 录音页开始录音点击事件
    private val ll_recording_but_view = itemView.findViewById<View>(R.id.ll_recording_but_view)
    // 歌词卡片整体视图
    private val mood_fl_elasticCard =
        itemView.findViewById<FrameLayout>(R.id.mood_fl_elasticCard)
    // 歌词title 区域
    private val mood_rl_elasticTitle = itemView.findViewById<FrameLayout>(R.id.mood_rl_elasticTitle)
    // 样例区域
    private val mood_ll_elasticExampleArea =
        itemView.findViewById<LinearLayout>(R.id.mood_ll_elasticExampleArea)
    // 歌词剩余播放时间 (演唱者区域)
    private val mood_tv_elasticExampleRemainTimes =
        itemView.findViewById<BaseTextView>(R.id.mood_tv_elasticExampleRemainTimes)
    // 弹性资料: 样例播放中动画
    private val mood_v_elasticExamplePlayingAnim =
        itemView.findViewById<View>(R.id.mood_v_elasticExamplePlayingAnim)
    // 播放/暂停图标
    private val iv_start_or_pause = itemView.findViewById<ImageView>(R.id.iv_start_or_pause)
    // 演唱者头像
    private val music_iv_exampleUserAvatar =
        itemView.findViewById<ImageView>(R.id.music_iv_exampleUserAvatar)
    // 演唱者关注按钮
    private val music_tv_followExampleUser =
        itemView.findViewById<BaseTextView>(R.id.music_tv_followExampleUser)
    // 示例和弦
    private val music_mialv_exampleChord =
        itemView.findViewById<ChordView>(R.id.music_mialv_exampleChord)
    // 乐器伴奏状态下氛围
    private val musicInstrumentAccompaniedFragment_grrv_exampleAtmosphere =
        itemView.findViewById<GrabRoomRhythmView>(R.id.musicInstrumentAccompaniedFragment_grrv_exampleAtmosphere)
    // 示例鼓
    private val musicInstrumentAccompaniedFragment_iv_exampleDrum =
        itemView.findViewById<AnimatableImageView>(R.id.musicInstrumentAccompaniedFragment_iv_exampleDrum)

    /**
     * Both are created lazily on the first drum hit and reused afterwards; each hit wraps them in
     * a new AnimatorSet.
     */
    private var scaleXAnim: ObjectAnimator? = null //应援鼓点击处理
    private var scaleYAnim: ObjectAnimator? = null //应援鼓点击处理
    /**
     * Set by onBind and read by needShowCollected, comparison and resetLyric; it is null until the
     * first bind.
     */
    private var mNotationEntity: NotationEntity? = null

    init {
        // The font is set once per holder, not on each bind. The lyric view gets touch scrolling
        // and a 5 dp spacing, converted to pixels, between its items.
        mood_tv_elasticExampleRemainTimes?.setTypeface(transmissionTypeface)
        mood_lv_elasticLyric.openLyricTouchScrollMode()
        mood_lv_elasticLyric.setItemDecoration(
            MusicInstrumentAccompaniedLyricView.SimpleItemDecoration(
                DipPxConversion.dip2px(5f)
            )
        )
    }

    fun onBind(info: NotationEntity) {
        mNotationEntity = info
        // 弹性资料title
        mood_tv_elasticTitle.setText(info.nameWithAutoTranslation)
        //歌词收藏按钮 mood_iv_elastic_collect
        mood_iv_elastic_collect.setOnClickListener(mOnBaseClickListener)
        // Views are recycled, so the tags and listeners are set again on every bind. This way a
        // click always reports the entity shown now.
        mood_iv_elastic_collect.setTag(info)
        //录音页开始录音按钮 ll_recording_but_view
        ll_recording_but_view.setOnClickListener(mOnBaseClickListener)
        ll_recording_but_view.setTag(info)
        val relatedAccompany = info.relatedAccompany
        // With no related accompany, the collect icon is hidden. Otherwise it shows the collected
        // or uncollected drawable according to AccompanyCollectManager, looked up by beatId.
        if (relatedAccompany == null) {
            mood_iv_elastic_collect.setVisibility(View.GONE)
        } else {
            mood_iv_elastic_collect.setVisibility(View.VISIBLE)
            if (AccompanyCollectManager.ins().isAccompanyCollected(relatedAccompany.beatId)) {
                //已被收藏
                mood_iv_elastic_collect.setImageResource(R.drawable.mood_script_collected_public)
            } else {
                //未被收藏
                mood_iv_elastic_collect.setImageResource(R.drawable.mood_script_collect_public)
            }
        }
        val lyric = info.lyric
        // When lyric is null, the chord and lyric views are hidden.
        if (lyric != null) {
            mood_lv_elasticLyric.setVisibility(View.VISIBLE)
            music_mialv_exampleChord.setVisibility(View.VISIBLE)
            //和弦控件
            music_mialv_exampleChord.setPitch(6)
            music_mialv_exampleChord.setChords(lyric.mChords)
            // onChordClicked is left empty. Only a played chord has an effect: it is passed to the
            // lyric view, and if it is not null the atmosphere view starts with that chord's
            // drawable resource.
            music_mialv_exampleChord.setListener(
                object : ChordView.ChordClickListener {
                    override fun onChordClicked(
                        mChordFrameEntity: ChordEntity?,
                        pitch: Int
                    ) {
                    }

                    override fun onChordPlayed(
                        mChordFrameEntity: ChordEntity?,
                        pitch: Int
                    ) {
                        mood_lv_elasticLyric.accompaniedChord(mChordFrameEntity)
                        if (mChordFrameEntity != null) {
                            val atmosphereDrawableRes = mChordFrameEntity.atmosphereDrawableRes
                            musicInstrumentAccompaniedFragment_grrv_exampleAtmosphere.start(
                                atmosphereDrawableRes
                            )
                        }
                    }
                })

            // 歌词
            mood_lv_elasticLyric.reset(info.lyric, false, false, false)
            mood_lv_elasticLyric.setOnClickListener(mOnBaseClickListener)
            // This links the two views in the other direction: the chord the lyric view reports
            // becomes the hint chord on the chord view. The listener's other two arguments are
            // ignored.
            mood_lv_elasticLyric.setListener { _, chord, _ ->
                music_mialv_exampleChord.setHintChord(chord)
            }
        } else {
            mood_lv_elasticLyric.setVisibility(View.GONE)
            music_mialv_exampleChord.setVisibility(View.GONE)
        }

        // The card and title are shown on every bind, whatever the data.
        mood_fl_elasticCard.setVisibility(View.VISIBLE)
        mood_rl_elasticTitle.setVisibility(View.VISIBLE)
        full_screen_click.setOnClickListener(mOnBaseClickListener)

        val template = info.template
        // Without a template, the whole example area is hidden. With one, the area and the avatar
        // are shown first, and then the user check below may hide parts again.
        if (template != null) {
            mood_ll_elasticExampleArea.setVisibility(View.VISIBLE)
            music_iv_exampleUserAvatar.setVisibility(View.VISIBLE)
            val user = template.user
            // If the template has no user, the avatar and follow button are hidden.
            if (user != null) {
                ImageLoader.ins().displayImage(
                    user.portrait,
                    music_iv_exampleUserAvatar, mUserAvatarOptions
                )
                // The follow button shows only when BaseUserConfig.isLogin(userId) is false and
                // the template's relationShip is not followed. If either test fails, the button is
                // hidden.
                if (!BaseUserConfig.ins().isLogin(user.userId)
                    && !RelationShipEnum.isFollowed(template.relationShip)
                ) {
                    music_tv_followExampleUser.setVisibility(View.VISIBLE)
                } else {
                    music_tv_followExampleUser.setVisibility(View.GONE)
                }
                music_tv_followExampleUser.setTag(info)
                music_tv_followExampleUser.setOnClickListener(mOnBaseClickListener)
            } else {
                music_iv_exampleUserAvatar.setVisibility(View.GONE)
                music_tv_followExampleUser.setVisibility(View.GONE)
                // The tag is still set here, so the hidden button carries the current entity
                // rather than a recycled one.
                music_tv_followExampleUser.setTag(info)
            }
        } else {
            mood_ll_elasticExampleArea.setVisibility(View.GONE)
            music_tv_followExampleUser.setVisibility(View.GONE)
            // Hiding mood_ll_elasticExampleArea a second time has no further effect.
            mood_ll_elasticExampleArea.setVisibility(View.GONE)
            music_iv_exampleUserAvatar.setVisibility(View.GONE)
        }

    }

    // 检测当前收藏状态
    fun needShowCollected() {
        // This refreshes only the collect icon image for the stored entity. It does nothing when
        // nothing is bound or there is no related accompany, and unlike onBind it never changes
        // visibility.
        val entity = mNotationEntity
        if(null != entity){
            val relatedAccompany = entity.relatedAccompany
            if(null != relatedAccompany){
                if (AccompanyCollectManager.ins().isAccompanyCollected(relatedAccompany.beatId)) {
                    //已被收藏
                    mood_iv_elastic_collect.setImageResource(R.drawable.mood_script_collected_public)
                } else {
                    //未被收藏
                    mood_iv_elastic_collect.setImageResource(R.drawable.mood_script_collect_public)
                }
            }
        }

    }

    // 播放异常
    fun playError() {
        // Only the example area is hidden; the next progress call shows it again.
        mood_ll_elasticExampleArea.setVisibility(View.GONE)
    }

    // 是否已关注当前演唱用户
    fun isShowFollowed(relationShip: Int) {
        // Unlike onBind, this looks only at relationShip and does not check the logged-in user, so
        // it can show the button even when onBind hid it.
        if (RelationShipEnum.isFollowed(relationShip)) {
            music_tv_followExampleUser.setVisibility(View.GONE)
        } else {
            music_tv_followExampleUser.setVisibility(View.VISIBLE)
        }
    }

    // 对比当前队列是否是这个数据
    fun comparison(notationId: Int): Boolean {
        // With nothing bound, the safe call yields null, so this returns false.
        return mNotationEntity?.notationId == notationId
    }

    //设置剩余播放时间、播放动画
    fun progress(mAudioRemainProgressText: String) {
        // Each visibility is written only when it differs, so repeated progress calls change
        // nothing once the views are in place. The pause icon is always hidden and the example
        // area always shown, even for empty text.
        if (iv_start_or_pause.getVisibility() != View.GONE) iv_start_or_pause.setVisibility(View.GONE)
        if (mood_ll_elasticExampleArea.getVisibility() != View.VISIBLE) mood_ll_elasticExampleArea.setVisibility(
            View.VISIBLE
        )
        // If the text is empty, the loading animation stays as it was and the remaining time is
        // not updated.
        if (!TextUtils.isEmpty(mAudioRemainProgressText)) {
            if (mood_v_elasticExampleLoadingAnim.getVisibility() != View.GONE) mood_v_elasticExampleLoadingAnim.setVisibility(
                View.GONE
            )
            if (mood_v_elasticExamplePlayingAnim.getVisibility() != View.VISIBLE) mood_v_elasticExamplePlayingAnim.setVisibility(
                View.VISIBLE
            )
            val background = mood_v_elasticExamplePlayingAnim.getBackground()
            // Only an AnimationDrawable background is started; any other background stays still.
            if (background is AnimationDrawable) {
                background.start()
            }
            if (mood_tv_elasticExampleRemainTimes.getVisibility() != View.VISIBLE) mood_tv_elasticExampleRemainTimes.setVisibility(
                View.VISIBLE
            )
            mood_tv_elasticExampleRemainTimes.setText(mAudioRemainProgressText)
        }
    }

    //加载动画
    fun loading() {
        // The playing animation's drawable is hidden but not stopped; stop() handles that.
        mood_v_elasticExamplePlayingAnim.setVisibility(View.GONE)
        mood_tv_elasticExampleRemainTimes.setVisibility(View.GONE)
        mood_v_elasticExampleLoadingAnim.setVisibility(View.VISIBLE)
    }

    // 停止播放动画
    fun stop() {
        val background = mood_v_elasticExamplePlayingAnim.getBackground()
        if (background is AnimationDrawable) {
            // The frame animation is stopped only while it runs. Visibility is left unchanged.
            if (background.isRunning()) background.stop()
        }
    }

    // 暂停按钮显示
    fun pauseVisibility(paused: Boolean) {
        // paused = true hides the play/pause icon and false shows it.
        if (paused) {
            if (iv_start_or_pause.getVisibility() != View.GONE) {
                iv_start_or_pause.setVisibility(View.GONE)
            }
        } else {
            if (iv_start_or_pause.getVisibility() != View.VISIBLE) {
                iv_start_or_pause.setVisibility(View.VISIBLE)
            }
        }
    }

    // 应援鼓点击事件
    fun onReceivedHitClicked() {
        //应援鼓点击
        musicInstrumentAccompaniedFragment_iv_exampleDrum.animateHitAnimation()
        // Scale moves 1 → 0.9 → 1.1 → 1 on each axis; it shrinks, overshoots and settles at normal
        // size.
        if (scaleXAnim == null)
            scaleXAnim = ObjectAnimator.ofFloat(
                musicInstrumentAccompaniedFragment_iv_exampleDrum, "scaleX", 1f, 0.9f, 1.1f, 1f
            )
        if (scaleYAnim == null)
            scaleYAnim = ObjectAnimator.ofFloat(
                musicInstrumentAccompaniedFragment_iv_exampleDrum, "scaleY", 1f, 0.9f, 1.1f, 1f
            )
        // A new set is built per hit: 400 ms, linear, both axes together. Because the animators
        // are shared, a quick second hit starts them again from the beginning.
        val mAnimatorSet = AnimatorSet()
        mAnimatorSet.duration = 400L
        mAnimatorSet.playTogether(scaleXAnim, scaleYAnim)
        mAnimatorSet.interpolator = LinearInterpolator()
        mAnimatorSet.start()
    }

    // 和弦点击事件
    fun onReceivedChordClicked(name: String) {
        // The name is passed on unchanged to the chord view.
        music_mialv_exampleChord.playChordRecord(
            name,
        )
    }

    // 半音点击
    fun onReceivedPitchClicked(pitch: Int) {
        // This replaces the pitch of 6 that was set in onBind.
        music_mialv_exampleChord.setPitch(pitch)
    }

    // 重置歌词
    fun resetLyric() {
        // Called before any bind, this does nothing. Otherwise it uses the two-argument reset,
        // which passes no new lyric.
        if (mNotationEntity != null) {
            mood_lv_elasticLyric.reset(false, false)
        }
    }

}
