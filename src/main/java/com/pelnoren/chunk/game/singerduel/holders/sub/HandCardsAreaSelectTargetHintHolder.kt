/*
 * Shows a "select a target" hint on top of a ConstraintLayout. The hint is a text, one
 * team-specific arrow and a full-screen touch layer, and the text and arrow fade in. The
 * constructor inflates the hint layout into the container, looks up the views and then removes
 * them again, so nothing is visible until attach() adds them back. detach() stops the fade and
 * removes all four views. Because views are only re-added when their parent differs, attach() and
 * detach() can be repeated, and a touch-down on the full-screen layer is reported to the listener.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class HandCardsAreaSelectTargetHintHolder(
    container: ConstraintLayout,
    @SingerDuelConfig.Team
    val selfTeam: Int,
    val listener: OnDismissClickedListener?
) {
    interface OnDismissClickedListener {
        fun onDismissClicked()
    }

    /**
     * Held weakly so this holder does not keep the container alive; attach() does nothing once the
     * reference has been cleared.
     */
    private val _containerRef = WeakReference<ConstraintLayout>(container)

    // Full-screen layer on top of everything; touching it dismisses the hint
    private val singerDuelHandCardsHolder_v_fullScreenBg: View
    private val singerDuelHandCardsHolder_tv_selectTargetHintText: ColorfulTextView
    private val singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow: ImageView
    private val singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow: ImageView

    init {
        val inflater = LayoutInflater.from(container.context)

        singerDuelHandCardsHolder_v_fullScreenBg = View(container.context).apply {
            // Maximum elevation makes this layer draw above siblings with lower elevation and
            // receive touches ahead of them.
            elevation = Float.MAX_VALUE
        }

        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the container.
        val view =
            inflater.inflate(
                R.layout.part_singer_duel_hand_cards_select_target_hint_content,
                container,
                true
            )

        singerDuelHandCardsHolder_tv_selectTargetHintText =
            view.findViewById<ColorfulTextView>(R.id.singerDuelHandCardsHolder_tv_selectTargetHintText)
        singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow =
            view.findViewById<ImageView>(R.id.singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow)
        singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow =
            view.findViewById<ImageView>(R.id.singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow)

        // Taken out straight after inflation so the hint stays hidden until attach() is called.
        removeViewFromContainer(singerDuelHandCardsHolder_tv_selectTargetHintText)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow)

        singerDuelHandCardsHolder_v_fullScreenBg.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                listener?.onDismissClicked()
            }
            // Returning false leaves the touch unconsumed by this listener, so only the DOWN
            // action triggers the dismiss callback.
            return@setOnTouchListener false
        }
    }

    fun attach() {
        val container = _containerRef.get() ?: return

        // This view is created in code without layout params, so MATCH_PARENT is set here to make
        // it cover the whole container.
        singerDuelHandCardsHolder_v_fullScreenBg.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        attachViewToContainer(singerDuelHandCardsHolder_tv_selectTargetHintText, container, -1)

        // Team 2 shows the red arrow and team 1 the blue arrow, both with the same image file. Any
        // other team value shows no arrow.
        when (selfTeam) {
            2 -> {
                SingerDuelConfig.Resources.displayImageResource(
                    "music_killers_room_card_hint_arrow.webp",
                    singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow,
                    false
                )

                attachViewToContainer(
                    singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow,
                    container,
                    -1
                )
            }
            1 -> {
                SingerDuelConfig.Resources.displayImageResource(
                    "music_killers_room_card_hint_arrow.webp",
                    singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow,
                    false
                )

                attachViewToContainer(
                    singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow,
                    container,
                    -1
                )
            }
        }

        // Added last with index -1, which appends it after the hint views.
        attachViewToContainer(singerDuelHandCardsHolder_v_fullScreenBg, container, -1)


        // Reset to transparent so that every attach, including a repeated one, fades in from zero.
        singerDuelHandCardsHolder_tv_selectTargetHintText.alpha = 0f
        singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow.alpha = 0f
        singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow.alpha = 0f

        // Over 200 ms, animatedFraction runs from 0 to 1 and is copied straight into the alpha of
        // all three views.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200L
            interpolator = SingerDuelConfig.Animation.generateDecelerateInterpolator()
            addUpdateListener {
                val animatedFraction = it.animatedFraction
                singerDuelHandCardsHolder_tv_selectTargetHintText.alpha = animatedFraction
                singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow.alpha = animatedFraction
                singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow.alpha = animatedFraction
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()

                    // Clears the field only if it still points at this animator, so a newer fade
                    // started by a later attach() is not lost.
                    if (animation == _fadeInAnimator) {
                        _fadeInAnimator = null
                    }
                }
            })
            // Stored before start() so that detach() can reach the running animator.
            _fadeInAnimator = this
        }?.start()
    }

    fun detach() {
        // Listeners are removed before end(), so ending the animator does not push a final alpha
        // into views that are about to be removed.
        _fadeInAnimator?.apply {
            removeAllListeners()
            removeAllUpdateListeners()
            if (isRunning) {
                end()
            }
        }
        _fadeInAnimator = null

        removeViewFromContainer(singerDuelHandCardsHolder_tv_selectTargetHintText)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_selectTargetRedTeamHintArrow)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_selectTargetBlueTeamHintArrow)
        removeViewFromContainer(singerDuelHandCardsHolder_v_fullScreenBg)
    }

    private var _fadeInAnimator: ValueAnimator? = null

    /**
     * A view already inside this container keeps its position. A view with any other parent is
     * moved here first, because addView needs a view without a parent.
     */
    private fun attachViewToContainer(view: View, container: ViewGroup, index: Int) {
        val parent = view.parent
        if (parent != container) {
            if (parent is ViewGroup) {
                parent.removeView(view)
            }
            container.addView(view, index)
        }
    }

    /**
     * Does nothing when the view has no parent, so detach() is safe before attach().
     */
    private fun removeViewFromContainer(view: View) {
        val parent = view.parent
        if (parent is ViewGroup) {
            parent.removeView(view)
        }
    }
}
