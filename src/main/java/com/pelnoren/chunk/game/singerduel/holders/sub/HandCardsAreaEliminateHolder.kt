/*
 * Shows and hides the eliminated overlay over the hand-card area. show() loads the area's
 * background and image, plays a fade-in animator built on first use and makes the area visible;
 * dismiss() ends the animator and hides the area. A layout listener set in the constructor keeps
 * the hint text size proportional to the area's width.
 */
package com.pelnoren.chunk.game.singerduel.holders.sub

import android.animation.Animator
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R

class HandCardsAreaEliminateHolder(handCardsAreaRootView: View) {

    private val singerDuelHandCardsHolder_cl_eliminateArea : ConstraintLayout = handCardsAreaRootView.findViewById(R.id.singerDuelHandCardsHolder_cl_eliminateArea)
    private val singerDuelHandCardsHolder_iv_eliminate : ImageView = handCardsAreaRootView.findViewById(R.id.singerDuelHandCardsHolder_iv_eliminate)
    private val singerDuelHandCardsHolder_tv_eliminateHint : TextView = handCardsAreaRootView.findViewById(R.id.singerDuelHandCardsHolder_tv_eliminateHint)

    /**
     * Stays null until the first show(), which builds it once; later calls reuse the same
     * animator.
     */
    private var _eliminateMongoliaFadeInAnimation : Animator? = null

    init {
        // Scale the hint text with the area's width (14sp at 340dp)
        singerDuelHandCardsHolder_cl_eliminateArea.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (v == singerDuelHandCardsHolder_cl_eliminateArea) {
                val width = right - left
                val oldWidth = oldRight - oldLeft

                if (width != oldWidth) {
                    // For example, an area half as wide as 340 dp in pixels gives 7sp, and one
                    // twice as wide gives 28sp. Moves and height-only changes leave the size as it
                    // is.
                    val txSize = (width / DipPxConversion.dip2px(340f).toFloat()) * 14f

                    singerDuelHandCardsHolder_tv_eliminateHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, txSize)
                }
            }
        }
    }

    fun show() {
        SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_out.webp", singerDuelHandCardsHolder_cl_eliminateArea, false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_text_img_out.webp", singerDuelHandCardsHolder_iv_eliminate, true)

        if (_eliminateMongoliaFadeInAnimation == null) {
            _eliminateMongoliaFadeInAnimation = SingerDuelConfig.Animation.Others.buildHandCardsAreaEliminateMongoliaFadeInAnimation(singerDuelHandCardsHolder_cl_eliminateArea)
        }
        // Restarted on every show(), so calling show() again replays the fade-in from its start.
        _eliminateMongoliaFadeInAnimation?.start()

        singerDuelHandCardsHolder_cl_eliminateArea.visibility = View.VISIBLE
    }

    fun dismiss() {
        // end() jumps the animator to its final values before the area is hidden. If show() was
        // never called, there is no animator and this step is skipped.
        _eliminateMongoliaFadeInAnimation?.end()

        singerDuelHandCardsHolder_cl_eliminateArea.visibility = View.GONE
    }
}
