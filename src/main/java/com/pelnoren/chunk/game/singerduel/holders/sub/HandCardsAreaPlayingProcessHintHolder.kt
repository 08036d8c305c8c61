/*
 * Shows a hint overlay over the hand-card row during playing. The overlay has a text, an arrow
 * image and a frame view outlining the cards, with a plain full-screen view on top. The
 * constructor inflates the views into the container and removes them immediately. attach() adds
 * them back and constrains the frame between the first and last card anchors; update() moves the
 * frame's end, and detach() removes all four views. The full-screen view reports the start of each
 * gesture to the listener while letting the touch reach the cards.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.annotation.SuppressLint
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

@SuppressLint("ClickableViewAccessibility")
class HandCardsAreaPlayingProcessHintHolder(container: ConstraintLayout,
                                            val listener: OnDismissClickedListener?) {


    /**
     * Weak so the holder does not keep the container alive; attach() does nothing once it has been
     * collected.
     */
    private val _containerRef : WeakReference<ConstraintLayout> = WeakReference(container)

    private val singerDuelHandCardsHolder_v_fullScreenBg : View
    private val singerDuelHandCardsHolder_tv_playingProcessHintText : ColorfulTextView
    private val singerDuelHandCardsHolder_iv_playingProcessHintArrow : ImageView
    private val singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange : View

    interface OnDismissClickedListener {
        fun onDismissClicked()
    }

    init {
        val inflater = LayoutInflater.from(container.context)
        singerDuelHandCardsHolder_v_fullScreenBg = View(container.context)
        // Maximum elevation draws this view above its siblings and makes the container dispatch
        // touches to it first.
        singerDuelHandCardsHolder_v_fullScreenBg.elevation = Float.MAX_VALUE
        // With attachToRoot true, the returned view is the container, so the lookups below search
        // the container.
        val merge = inflater.inflate(R.layout.part_singer_duel_hand_cards_playing_process_hint_content, container, true)
        singerDuelHandCardsHolder_tv_playingProcessHintText = merge.findViewById(R.id.singerDuelHandCardsHolder_tv_playingProcessHintText)
        singerDuelHandCardsHolder_iv_playingProcessHintArrow = merge.findViewById(R.id.singerDuelHandCardsHolder_iv_playingProcessHintArrow)
        singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange = merge.findViewById(R.id.singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange)

        // Removes the freshly inflated views so the overlay starts hidden until attach().
        removeViewFromContainer(singerDuelHandCardsHolder_tv_playingProcessHintText)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_playingProcessHintArrow)
        removeViewFromContainer(singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange)

        SingerDuelConfig.Resources.displayImageResource("music_killers_room_card_hint_arrow.webp", singerDuelHandCardsHolder_iv_playingProcessHintArrow, false)

        // Notify on touch down but let the touch pass through
        singerDuelHandCardsHolder_v_fullScreenBg.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                listener?.onDismissClicked()
            }
            // Not consuming the down event lets the gesture continue to the views underneath.
            false
        }
    }

    /**
     * Both anchor ids must be children of the container; the first anchor also sets the frame's
     * top and bottom.
     */
    fun attach(firstCardAnchorId: Int, lastCardAnchorId: Int) {
        val container = _containerRef.get() ?: return

        val expandWidth = container.context.resources.getDimensionPixelSize(R.dimen.design_space_8)

        singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange.layoutParams.let {
            // Keeps inflated ConstraintLayout params if present; otherwise it starts from a
            // zero-size set.
            val layoutParams = it as? ConstraintLayout.LayoutParams ?: androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(0, 0)

            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD

            layoutParams.topToTop = firstCardAnchorId
            layoutParams.bottomToBottom = firstCardAnchorId
            layoutParams.startToStart = firstCardAnchorId
            layoutParams.endToEnd = lastCardAnchorId

            // Negative margins grow the frame by expandWidth on every side; for example, with 16
            // px, cards from x 100 to 500 give a frame from 84 to 516.
            layoutParams.leftMargin = -expandWidth
            layoutParams.rightMargin = -expandWidth
            layoutParams.topMargin = -expandWidth
            layoutParams.bottomMargin = -expandWidth

            singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange.layoutParams = layoutParams
        }

        // ConstraintLayout converts these plain params on add, so the view covers the whole
        // container.
        singerDuelHandCardsHolder_v_fullScreenBg.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Appended in this order, with the full-screen view last; views already in the container
        // are left in place, so repeated attach calls add nothing twice.
        attachViewToContainer(singerDuelHandCardsHolder_tv_playingProcessHintText, container, -1)
        attachViewToContainer(singerDuelHandCardsHolder_iv_playingProcessHintArrow, container, -1)
        attachViewToContainer(singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange, container, -1)
        attachViewToContainer(singerDuelHandCardsHolder_v_fullScreenBg, container, -1)
    }

    fun update(lastCardAnchorId: Int) {
        singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange.layoutParams.let {
            // Skips the update if the frame lacks ConstraintLayout params; only the end anchor
            // changes, and reassigning the params triggers a new layout.
            val layoutParams = it as? ConstraintLayout.LayoutParams ?: return

            layoutParams.endToEnd = lastCardAnchorId

            singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange.layoutParams = layoutParams
        }
    }

    /**
     * Parentless views are skipped, so this can run before attach() or more than once.
     */
    fun detach() {
        removeViewFromContainer(singerDuelHandCardsHolder_tv_playingProcessHintText)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_playingProcessHintArrow)
        removeViewFromContainer(singerDuelHandCardsHolder_v_playingProcessHintHandCardsRange)
        removeViewFromContainer(singerDuelHandCardsHolder_v_fullScreenBg)
    }

    private fun attachViewToContainer(view: View, container: ViewGroup, index: Int) {
        // The view is removed from any other parent first, because addView throws for a child that
        // already has one.
        if (view.parent != container) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view, index)
        }
    }

    private fun removeViewFromContainer(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
