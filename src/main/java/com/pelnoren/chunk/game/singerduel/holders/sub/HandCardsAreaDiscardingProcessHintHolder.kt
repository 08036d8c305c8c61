/*
 * Shows a hint overlay over the hand-card row during discarding. The overlay has two texts, an
 * arrow image, a frame view that outlines the cards, and a plain full-screen view on top. The
 * constructor inflates the hint layout into the container only to obtain the views, then detaches
 * them at once. Nothing shows until attach() constrains the frame between two card anchors and
 * adds all five views back. update() moves the frame's end to a new last card, and detach() takes
 * every view out again.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * The lint check is suppressed because the full-screen view reacts to raw touches in a listener
 * and never calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class HandCardsAreaDiscardingProcessHintHolder(container: ConstraintLayout,
                                               val listener: OnDismissClickedListener?) {

    /**
     * Held weakly so the holder does not keep the container alive; once the container has been
     * collected, attach() returns without doing anything.
     */
    private val _containerRef : WeakReference<ConstraintLayout> = WeakReference(container)

    /**
     * Created in code rather than inflated, so it is not part of the hint layout; it only exists
     * to observe touches across the whole container.
     */
    private val singerDuelHandCardsHolder_v_fullScreenBg : View
    private val singerDuelHandCardsHolder_tv_discardingProcessHintTextDesc : TextView
    private val singerDuelHandCardsHolder_tv_discardingProcessHintText : ColorfulTextView
    private val singerDuelHandCardsHolder_iv_discardingProcessHintArrow : ImageView
    private val singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange : View

    interface OnDismissClickedListener {
        fun onDismissClicked()
    }

    init {
        val inflater = LayoutInflater.from(container.context)
        singerDuelHandCardsHolder_v_fullScreenBg = View(container.context)
        // The largest elevation makes this view draw above its siblings. Because the container
        // orders touch dispatch by Z, it also sees each touch before them.
        singerDuelHandCardsHolder_v_fullScreenBg.elevation = Float.MAX_VALUE
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the container for the views just added.
        val merge = inflater.inflate(R.layout.part_singer_duel_hand_cards_discarding_process_hint_content, container, true)
        singerDuelHandCardsHolder_tv_discardingProcessHintTextDesc = merge.findViewById(R.id.singerDuelHandCardsHolder_tv_discardingProcessHintTextDesc)
        singerDuelHandCardsHolder_tv_discardingProcessHintText = merge.findViewById(R.id.singerDuelHandCardsHolder_tv_discardingProcessHintText)
        singerDuelHandCardsHolder_iv_discardingProcessHintArrow = merge.findViewById(R.id.singerDuelHandCardsHolder_iv_discardingProcessHintArrow)
        singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange = merge.findViewById(R.id.singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange)

        // Undoes the attachment made by inflation, so the views stay detached until attach() adds
        // them.
        removeViewFromContainer(singerDuelHandCardsHolder_tv_discardingProcessHintTextDesc)
        removeViewFromContainer(singerDuelHandCardsHolder_tv_discardingProcessHintText)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_discardingProcessHintArrow)
        removeViewFromContainer(singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange)

        SingerDuelConfig.Resources.displayImageResource("music_killers_room_card_hint_arrow.webp", singerDuelHandCardsHolder_iv_discardingProcessHintArrow, false)
        // Notify on touch down but let the touch pass through
        singerDuelHandCardsHolder_v_fullScreenBg.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                // The listener is optional; with null, touches are only passed through.
                listener?.onDismissClicked()
            }
            // Returning false leaves the down event unconsumed, so this view never becomes the
            // touch target and the cards beneath still get the gesture.
            false
        }
    }

    /**
     * Both ids must be children of the container, since the frame is constrained to them; the
     * first anchor also fixes the frame's top and bottom.
     */
    fun attach(firstCardAnchorId: Int, lastCardAnchorId: Int) {
        val container = _containerRef.get() ?: return

        val expandWidth = container.context.resources.getDimensionPixelSize(R.dimen.design_space_8)

        singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange.layoutParams.let {
            // Reuses the ConstraintLayout params set by inflation when present; otherwise it
            // starts from a zero-size set.
            val layoutParams = it as? ConstraintLayout.LayoutParams ?: androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(0, 0)

            // MATCH_CONSTRAINT_SPREAD lets the constraints, rather than a fixed size, define the
            // frame's extent.
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD

            layoutParams.topToTop = firstCardAnchorId
            layoutParams.bottomToBottom = firstCardAnchorId
            layoutParams.startToStart = firstCardAnchorId
            layoutParams.endToEnd = lastCardAnchorId

            // Negative margins push the frame past the anchors by expandWidth. For example, with
            // expandWidth of 16 px and cards spanning x 100 to 500 and y 40 to 200, the frame
            // covers x 84 to 516 and y 24 to 216.
            layoutParams.leftMargin = -expandWidth
            layoutParams.rightMargin = -expandWidth
            layoutParams.topMargin = -expandWidth
            layoutParams.bottomMargin = -expandWidth

            singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange.layoutParams = layoutParams
        }

        // When the view is added, ConstraintLayout converts these plain params into its own type,
        // so the view fills the container.
        singerDuelHandCardsHolder_v_fullScreenBg.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Index -1 appends, and the full-screen view is added last. Views already in the container
        // are left where they are, so repeating attach neither duplicates nor reorders them.
        attachViewToContainer(singerDuelHandCardsHolder_tv_discardingProcessHintTextDesc, container, -1)
        attachViewToContainer(singerDuelHandCardsHolder_tv_discardingProcessHintText, container, -1)
        attachViewToContainer(singerDuelHandCardsHolder_iv_discardingProcessHintArrow, container, -1)
        attachViewToContainer(singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange, container, -1)
        attachViewToContainer(singerDuelHandCardsHolder_v_fullScreenBg, container, -1)
    }

    fun update(lastCardAnchorId: Int) {
        singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange.layoutParams.let {
            // Returns without change if the frame lacks ConstraintLayout params. Only the end
            // constraint moves; the start and vertical bounds stay on the first anchor set in
            // attach().
            val layoutParams = it as? ConstraintLayout.LayoutParams ?: return

            layoutParams.endToEnd = lastCardAnchorId

            // Reassigning the params requests a new layout, so the new end constraint is applied.
            singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange.layoutParams = layoutParams
        }
    }

    /**
     * Views without a parent are skipped, so calling detach() before attach() or twice removes
     * nothing extra. The fields are kept, so a later attach() can reuse them.
     */
    fun detach() {
        removeViewFromContainer(singerDuelHandCardsHolder_tv_discardingProcessHintTextDesc)
        removeViewFromContainer(singerDuelHandCardsHolder_tv_discardingProcessHintText)
        removeViewFromContainer(singerDuelHandCardsHolder_iv_discardingProcessHintArrow)
        removeViewFromContainer(singerDuelHandCardsHolder_v_discardingProcessHintHandCardsRange)
        removeViewFromContainer(singerDuelHandCardsHolder_v_fullScreenBg)
    }

    private fun attachViewToContainer(view: View, container: ViewGroup, index: Int) {
        // addView throws for a child that already has a parent, so the view is first removed from
        // any other parent.
        if (view.parent != container) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view, index)
        }
    }

    private fun removeViewFromContainer(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
