/*
 * Builds one face-down card item for the grab-card panel and plays its flip reveal. The
 * constructor inflates the item layout, tags its root with the card so the shared click listener
 * can tell which card was tapped, nests a SingerDuelHandCardHolder showing the card face at alpha
 * 0, adds the item to the parent and loads the card-back and glow images. startTakeCardAnimation
 * then swaps the back for the face and tells an optional listener when it is done.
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
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.holders.handcards.SingerDuelHandCardHolder
import com.pelnoren.party.R

/**
 * 描述：“抢牌”模式 抢牌界面的卡片item Holder
 *
 */
class SingerDuelGrabCardTakeCardItemHolder constructor(
    private val layoutInflater: LayoutInflater,
    parentView: ViewGroup,
    val card: SingerDuelCard,
    clickListener: OnBaseClickListener
) {

    /**
     * Inflated with attachToRoot false so the item is added explicitly at the end of init; the
     * lazy delegate first runs at the findViewById call in init.
     */
    private val contentView: View by lazy {
        layoutInflater.inflate(R.layout.singer_duel_grab_card_take_card_item, parentView, false)
    }

    val rootView: View
        get() = singerDuelGrabCard_cl_root

    private val singerDuelGrabCard_cl_root: ConstraintLayout

    /**
     * Face view from the nested hand-card holder; it stays at alpha 0 until the flip fades it in.
     */
    val cardView: View
        get() = _handCardHolder.root()

    val cardOutlineProvider: ViewOutlineProvider?
        get() = _handCardHolder.getCardOutlineProvider()

    val cardBgView: View
        get() = singerDuelGrabCard_iv_takeCard_bg

    private val singerDuelGrabCard_iv_takeCard_bg_light: ImageView

    private val singerDuelGrabCard_iv_takeCard_bg: ImageView

    private val _handCardHolder: SingerDuelHandCardHolder

    /**
     * Called once when the whole flip animation set ends.
     */
    interface ItemAnimationListener {
        fun itemAnimationEnd()
    }

    init {
        singerDuelGrabCard_cl_root = contentView.findViewById(R.id.singerDuelGrabCard_cl_root)
        // The click listener receives this root view, so it can read the card back out of the
        // tag_0 slot.
        singerDuelGrabCard_cl_root.setTag(R.id.tag_0, card)
        singerDuelGrabCard_cl_root.setOnClickListener(clickListener)

        singerDuelGrabCard_iv_takeCard_bg_light = contentView.findViewById(R.id.singerDuelGrabCard_iv_takeCard_bg_light)
        singerDuelGrabCard_iv_takeCard_bg = contentView.findViewById(R.id.singerDuelGrabCard_iv_takeCard_bg)

        // The face is placed inside the same root and attached against the card-back image's id,
        // so both sit in the same spot and the flip can swap one for the other.
        _handCardHolder = SingerDuelHandCardHolder(false, layoutInflater, singerDuelGrabCard_cl_root, null)
        _handCardHolder.bindCard(card)
        _handCardHolder.attach(singerDuelGrabCard_iv_takeCard_bg.id, 1)
        // Without this the face would show on top of the back before the flip.
        cardView.alpha = 0f

        parentView.addView(contentView)

        SingerDuelConfig.Resources.displayViewBackground("music_killers_img_card_light.webp", singerDuelGrabCard_iv_takeCard_bg_light, false)
        SingerDuelConfig.Resources.displayViewBackground("music_killers_img_card_back.webp", singerDuelGrabCard_iv_takeCard_bg, false)
    }

    /**
     * 开始翻牌的动画
     */
    fun startTakeCardAnimation(itemAnimationListener: ItemAnimationListener?) {
        // All four animators play together and all end at 500 ms, so the set's end marks the
        // finished reveal.
        val animatorSet = AnimatorSet()

        // 背面卡片翻转+淡出
        val takeCardHoleAnimator = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelGrabCard_iv_takeCard_bg,
            PropertyValuesHolder.ofFloat("rotationY", 0f, 180f),
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        )
        // The back turns 0 to 180 while the face turns -180 to 0 over the same 500 ms, so at 250
        // ms both are edge-on (90 and -90) and the face takes over as the back fades.
        takeCardHoleAnimator.duration = 500
        takeCardHoleAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        // 卡片正面自旋淡入
        val takeCardDisplayAnimator = ObjectAnimator.ofPropertyValuesHolder(
            cardView,
            PropertyValuesHolder.ofFloat("rotationY", -180f, 0f),
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        takeCardDisplayAnimator.duration = 500
        takeCardDisplayAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        // 金边背景自旋淡入
        val takeCardBgLightHoleAnimator = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelGrabCard_iv_takeCard_bg_light,
            PropertyValuesHolder.ofFloat("rotationY", -180f, 0f)
        )
        takeCardBgLightHoleAnimator.duration = 500
        takeCardBgLightHoleAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        // Glow fade runs from 150 ms to 500 ms (delay 150 plus duration 350), reaching full
        // brightness as the rotation finishes.
        val takeCardBgLightDisplayAnimator = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelGrabCard_iv_takeCard_bg_light,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        takeCardBgLightDisplayAnimator.duration = 350
        takeCardBgLightDisplayAnimator.startDelay = 150
        takeCardBgLightDisplayAnimator.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                // The glow is hidden right after it reaches full alpha, so it shows only during
                // the flip; the back is left at alpha 0 and the face at alpha 1.
                singerDuelGrabCard_iv_takeCard_bg_light.alpha = 0f
                itemAnimationListener?.itemAnimationEnd()
            }
        })

        animatorSet.playTogether(takeCardHoleAnimator, takeCardDisplayAnimator, takeCardBgLightHoleAnimator, takeCardBgLightDisplayAnimator)
        animatorSet.start()
    }
}
