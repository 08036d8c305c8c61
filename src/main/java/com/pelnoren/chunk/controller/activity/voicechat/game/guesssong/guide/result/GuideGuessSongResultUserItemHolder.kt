/*
 * Builds one row of the guided guess-song result screen. The Default holder inflates its row, adds
 * it to the given parent at construction, and fills it in bind from a result entity. A row whose
 * user id matches the current user is highlighted, takes its nickname, avatar and pendant from the
 * current user's config, and plays a delayed MVP icon animation. Any other row shows the entity's
 * nickname and a local default avatar. The animator is kept in a field so a later bind can cancel
 * it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.guide.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.AnimationUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result.GuessSongResultUserItemHolder
import com.pelnoren.chunk.model.guess.song.GuideGuessSongResultUserEntity
import com.pelnoren.party.R

class GuideGuessSongResultUserItemHolder {

    open class Default(protected val layoutInflater: LayoutInflater, parentView: ViewGroup?) : GuessSongResultUserItemHolder() {
        private val currentUserConfig: BaseUserConfig by lazy {
            BaseUserConfig.ins()
        }

        protected val contentView: View by lazy {
            layoutInflater.inflate(R.layout.item_guide_guess_song_result_layout, parentView, false)
        }

        private val userAvatar: PendantAvatarView? by lazy {
            contentView.findViewById(R.id.userAvatar)
        }
        private val iconMvp: ImageView? by lazy {
            contentView.findViewById(R.id.guessSongResultActivity_userMvp)
        }
        private val userNickname: NicknameView? by lazy {
            contentView.findViewById(R.id.guessSongResultActivity_userName)
        }

        private val userTimes: BaseTextView? by lazy {
            contentView.findViewById(R.id.guessSongResultActivity_userTimes)
        }
        private val userScore: BaseTextView? by lazy {
            contentView.findViewById(R.id.guessSongResultActivity_userScore)
        }

        private var mvpAnimator: ValueAnimator? = null

        /**
         * Reading contentView here forces the lazy inflation at construction. With a null parent,
         * the row is inflated but attached nowhere.
         */
        init {
            parentView?.addView(contentView)
        }

        //songquizBeginnerIcon：新手图标
        fun bind(resultUserEntity: GuideGuessSongResultUserEntity, songquizBeginnerIcon: Drawable?, animatorListenerAdapter: AnimatorListenerAdapter?) {
            // Bind first resets what an earlier bind may have set, because the same holder can be
            // bound again: the nickname and beginner icon, the pending or running MVP animation,
            // and the icon's visibility.
            userNickname?.let {
                it.setNickname(R.string.guess_song_other, null, 0f)
                it.setExtraIcon(null)
            }
            mvpAnimator?.let {
                // Listeners are removed before cancel so that the old animator's end callback
                // cannot make the icon visible again after it is hidden below.
                it.removeAllListeners()
                it.removeAllUpdateListeners()
                it.cancel()
            }
            mvpAnimator = null
            iconMvp?.setVisibility(View.GONE)
            iconMvp?.setVisibility(View.GONE)
            // Only the current user's row gets the white rounded background, the beginner icon
            // when isSongquizBeginner is set, and the MVP animation.
            if (resultUserEntity.userId == currentUserConfig.userIdInt) {
                contentView.setBackgroundResource(R.drawable.shape_color_white_16_radius_16dp)
                userNickname?.let {
                    it.setNickname(currentUserConfig.newUserEntity())
                    if (resultUserEntity.isSongquizBeginner) {
                        it.setExtraIcon(songquizBeginnerIcon)
                    } else {
                        it.setExtraIcon(null)
                    }
                }
                userAvatar?.displayAvatarAndPendant(currentUserConfig.userPortrait, currentUserConfig.userDressPendantUri)
                showMvp(animatorListenerAdapter)
            } else {
                userNickname?.setNickname(resultUserEntity.nickname, null, 0f)
                // Resource 0 removes the background, clearing a highlight that a reused row may
                // still have from showing the current user.
                contentView.setBackgroundResource(0)
                userAvatar?.setAvatarViewDefault(resultUserEntity.localHeadIconRes)
            }
            userTimes?.setText(resultUserEntity.correctNum.toString())
            userScore?.setText(resultUserEntity.score.toString())
        }

        /**
         * Applies the colour as a 2 dp stroke and returns this for chaining. It does nothing when
         * the avatar view is absent.
         */
        fun setTeamAvatarStrokeColor(colorId: Int): GuideGuessSongResultUserItemHolder.Default {
            userAvatar?.let {
                it.setAvatarStroke(ContextCompat.getColor(it.context, colorId), DipPxConversion.dip2px(2F))
            }
            return this
        }

        private fun showMvp(animatorListenerAdapter: AnimatorListenerAdapter?) {
            // Without the icon view no animator is created, and mvpAnimator stays null.
            val iconMvp = iconMvp ?: return
            val executeAnimDuration = 375L
            // With a linear interpolator and a duration equal to the end value, the animated int
            // equals the elapsed milliseconds. The run lasts 625 ms in total, and the first 375
            // drive the icon.
            val animator = ValueAnimator.ofInt(0, 375 + 250)
            mvpAnimator = animator
            animator?.interpolator = LinearInterpolator()
            animator?.duration = (375 + 250).toLong()
            animator?.addUpdateListener { animation ->
                val value = animation.getAnimatedValue()
                if (value is Int) {
                    val scaleTime = value * 1f
                    // At value 200 both calls run with 200 as the time. At value 500 neither runs,
                    // and the icon keeps its last scale and alpha until onAnimationEnd.
                    if (scaleTime.toInt() <= 375 + 5) {
                        AnimationUtils.scale(iconMvp, scaleTime, 1.6f, 1.6f, 1f, 0, executeAnimDuration, -1.6f / 1000.toFloat())
                        AnimationUtils.alpha(iconMvp, scaleTime, 0f, 0f, 1f, 0, executeAnimDuration, 1.6f / 600.toFloat())
                    }
                }
            }
            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The icon becomes visible only when the delayed animator actually starts. The
                    // caller's adapter is told of the start but not of the end.
                    iconMvp.setVisibility(View.VISIBLE)
                    animatorListenerAdapter?.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // 保持最终状态   如果在开始监听时,对控件参数进行对应修改,能实现同样的效果
                    iconMvp.setVisibility(View.VISIBLE)
                    iconMvp.setScaleX(1f)
                    iconMvp.setScaleY(1f)
                    iconMvp.setAlpha(1f)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            // The animation starts 2500 ms after bind, and binding again within that window
            // cancels it.
            animator?.setStartDelay(2050L + 450L)
            animator?.start()
        }
    }
}
