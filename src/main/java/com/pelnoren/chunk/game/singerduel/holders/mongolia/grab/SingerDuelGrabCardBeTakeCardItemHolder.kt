/*
 * Builds one card item marked as taken and animates its taken state. The constructor inflates the
 * item, attaches a hand-card view by the anchor space's id, binds the card, adds the item to the
 * parent and loads the tip image. startTakeCardAnimation fades in the mask, tip icon and tip text
 * while sliding the text in from the left, then reports the end through ItemAnimationListener.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.Space

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.holders.handcards.SingerDuelHandCardHolder
import com.pelnoren.party.R

class SingerDuelGrabCardBeTakeCardItemHolder(private val layoutInflater: LayoutInflater,
                                             parentView: ViewGroup,
                                             val card: SingerDuelCard) {
    /**
     * Although lazy, it is first read in init, so inflation happens during construction; it is
     * inflated unattached and added to parentView at the end of init, after the card is bound.
     */
    private val contentView: View by lazy { layoutInflater.inflate(R.layout.singer_duel_grab_card_be_take_card_item, parentView, false) }
    private val singerDuelGrabCard_cl_root: ConstraintLayout
    private val singerDuelGrabCard_s_cardAnchor: Space
    private val singerDuelGrabCard_iv_beTakeCardTips: ImageView
    private val singerDuelGrabCard_v_beTakeCardMask: View
    private val singerDuelGrabCard_tv_beTakeCardTips: BaseTextView

    private val _handCardHolder: SingerDuelHandCardHolder

    init {
        singerDuelGrabCard_cl_root = contentView.findViewById(R.id.singerDuelGrabCard_cl_root)
        singerDuelGrabCard_s_cardAnchor = contentView.findViewById(R.id.singerDuelGrabCard_s_cardAnchor)
        singerDuelGrabCard_iv_beTakeCardTips = contentView.findViewById(R.id.singerDuelGrabCard_iv_beTakeCardTips)
        singerDuelGrabCard_v_beTakeCardMask = contentView.findViewById(R.id.singerDuelGrabCard_v_beTakeCardMask)
        singerDuelGrabCard_tv_beTakeCardTips = contentView.findViewById(R.id.singerDuelGrabCard_tv_beTakeCardTips)
        // Built with the root layout as its parent so the card view lives inside this item.
        _handCardHolder = SingerDuelHandCardHolder(false, layoutInflater, singerDuelGrabCard_cl_root, null)
        _handCardHolder.attach(singerDuelGrabCard_s_cardAnchor.id, 0)
        _handCardHolder.bindCard(card)
        parentView.addView(contentView)
        SingerDuelConfig.Resources.displayViewBackground("music_killers_text_img_taken.webp", singerDuelGrabCard_iv_beTakeCardTips, false)
    }

    val rootView: View get() = singerDuelGrabCard_cl_root
    val cardView: View get() = _handCardHolder.root()

    val cardOutlineProvider: ViewOutlineProvider? get() = _handCardHolder.getCardOutlineProvider()

    /**
     * Makes a new AnimatorSet on each call. Call it after layout: the slide distance comes from
     * measured widths, and with both widths still zero the text gets no slide. A null listener is
     * allowed.
     */
    fun startTakeCardAnimation(listener: ItemAnimationListener?) {
        val animatorSet = AnimatorSet()

        val maskAnimator = ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_v_beTakeCardMask,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
        maskAnimator.duration = 350
        maskAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        val tipIconAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_iv_beTakeCardTips,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
        tipIconAlphaAnimator.duration = 350
        tipIconAlphaAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        val tipTextAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_tv_beTakeCardTips,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
        tipTextAlphaAnimator.duration = 350
        tipTextAlphaAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        // 提示文字从卡片锚点左侧之外平移进入
        val translationX = (singerDuelGrabCard_s_cardAnchor.width - singerDuelGrabCard_tv_beTakeCardTips.width) / 2f + singerDuelGrabCard_tv_beTakeCardTips.width
        singerDuelGrabCard_tv_beTakeCardTips.translationX = -translationX
        val tipTextAnimator = ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_tv_beTakeCardTips,
                PropertyValuesHolder.ofFloat("translationX", -translationX, 0f))
        tipTextAnimator.duration = 350
        tipTextAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Listeners are removed so this end callback cannot run a second time for the same
                // set.
                animation.removeAllListeners()
                // All three overlays are held fully visible at the end, so the item keeps
                // showing the taken state; a replay starts again from zero alpha.
                singerDuelGrabCard_v_beTakeCardMask.alpha = 1f
                singerDuelGrabCard_iv_beTakeCardTips.alpha = 1f
                singerDuelGrabCard_tv_beTakeCardTips.alpha = 1f
                listener?.itemAnimationEnd()
            }
        })

        // All four share the 350 ms duration and interpolator, so the fades and the slide end
        // together before onAnimationEnd runs.
        animatorSet.playTogether(maskAnimator, tipIconAlphaAnimator, tipTextAlphaAnimator, tipTextAnimator)
        animatorSet.start()
    }

    /**
     * Told once when the taken-state animation set has ended.
     */
    interface ItemAnimationListener {
        fun itemAnimationEnd()
    }

}
