package com.pelnoren.chunk.game.singerduel.holders.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The bubble that shows the teammate's hand cards above the "view teammate cards" button. It is
 * added to the container on attach, above the given anchor, and removed on detach.
 */
class TeammateHandCardsHolder(
    container: ConstraintLayout,
    private val teammateHandCards: Array<SingerDuelCard>
) {

    private val _containerRef = WeakReference<ConstraintLayout>(container)

    private val singerDuelTeammateHandCards_ll_content: View
    private val singerDuelTeammateHandCards_ll_cards: LinearLayout?

    init {
        val inflater = LayoutInflater.from(container.context)
        singerDuelTeammateHandCards_ll_content =
            inflater.inflate(R.layout.part_singer_duel_teammate_hand_cards, container, false)
        singerDuelTeammateHandCards_ll_cards =
            singerDuelTeammateHandCards_ll_content.findViewById(R.id.singerDuelTeammateHandCards_ll_cards)

        SingerDuelConfig.Resources.displayNineResource(
            "music_killers_img_card_bubble.9.png",
            singerDuelTeammateHandCards_ll_content,
            false
        )

        // An empty hand is reported by the presenter with a toast, so the cards are shown as given.
        singerDuelTeammateHandCards_ll_cards?.let { cardsLayout ->
            cardsLayout.removeAllViews()
            val density = cardsLayout.resources.displayMetrics.density
            val cardWidth = (CARD_WIDTH_DP * density).roundToInt()
            val cardHeight = (CARD_HEIGHT_DP * density).roundToInt()
            val cardMargin = (CARD_MARGIN_DP * density).roundToInt()
            teammateHandCards.forEachIndexed { index, card ->
                val cardView = ImageView(cardsLayout.context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                val params = LinearLayout.LayoutParams(cardWidth, cardHeight)
                if (index > 0) {
                    params.marginStart = cardMargin
                }
                cardsLayout.addView(cardView, params)
                SingerDuelConfig.Resources.displayImageResource(card.cardImageResourceName(), cardView, false)
            }
        }
    }

    /**
     * Shows the bubble just above the anchor, centred on it.
     */
    fun attach(anchorId: Int) {
        val container = _containerRef.get() ?: return
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomToTop = anchorId
            startToStart = anchorId
            endToEnd = anchorId
        }
        val parent = singerDuelTeammateHandCards_ll_content.parent
        if (parent is ViewGroup) {
            parent.removeView(singerDuelTeammateHandCards_ll_content)
        }
        singerDuelTeammateHandCards_ll_content.elevation = Float.MAX_VALUE
        container.addView(singerDuelTeammateHandCards_ll_content, params)
    }

    fun detach() {
        val parent = singerDuelTeammateHandCards_ll_content.parent
        if (parent is ViewGroup) {
            parent.removeView(singerDuelTeammateHandCards_ll_content)
        }
    }

    private companion object {
        const val CARD_WIDTH_DP = 36f
        const val CARD_HEIGHT_DP = 50f
        const val CARD_MARGIN_DP = 4f
    }
}
