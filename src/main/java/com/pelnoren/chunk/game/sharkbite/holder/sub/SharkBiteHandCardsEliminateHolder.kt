/*
 * Binds an elimination summary panel to views that already exist in the hand-cards root view and
 * lets the caller show or hide it. The constructor looks up the container and three counters, then
 * gives the counters a bold font loaded from the app assets. show() writes round, teeth and card
 * counts as plain numbers before making the panel visible, and dismiss() hides it.
 */
package com.pelnoren.chunk.game.sharkbite.holder.sub

import android.graphics.Typeface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.party.R

class SharkBiteHandCardsEliminateHolder(handCardsAreaRootView: View) {

    private val sharkBiteHandCardsHolder_cl_eliminateArea: ConstraintLayout = handCardsAreaRootView.findViewById(R.id.sharkBiteHandCardsHolder_cl_eliminateArea)
    private val sharkBiteHandCardsHolder_tv_roundNum: BaseTextView = handCardsAreaRootView.findViewById(R.id.sharkBiteHandCardsHolder_tv_roundNum)
    private val sharkBiteHandCardsHolder_tv_teethNum: BaseTextView = handCardsAreaRootView.findViewById(R.id.sharkBiteHandCardsHolder_tv_teethNum)
    private val sharkBiteHandCardsHolder_tv_cardNum: BaseTextView = handCardsAreaRootView.findViewById(R.id.sharkBiteHandCardsHolder_tv_cardNum)


    init {
        // The typeface is loaded from assets once per holder and shared by all three counters, so
        // a new holder reloads the font file.
        val typeFace = Typeface.createFromAsset(sharkBiteHandCardsHolder_tv_roundNum.context.assets, "fonts/Kelson Sans Bold.ttf")
        sharkBiteHandCardsHolder_tv_roundNum.typeface = typeFace
        sharkBiteHandCardsHolder_tv_teethNum.typeface = typeFace
        sharkBiteHandCardsHolder_tv_cardNum.typeface = typeFace
    }

    fun show(roundNum: Int, toothNum: Int, cardNum: Int): Unit {
        sharkBiteHandCardsHolder_tv_roundNum.text = roundNum.toString()
        sharkBiteHandCardsHolder_tv_teethNum.text = toothNum.toString()
        sharkBiteHandCardsHolder_tv_cardNum.text = cardNum.toString()
        // The counters are filled before the panel becomes visible, so it never appears with stale
        // numbers. For show(3, 5, 7), the three counters read "3", "5" and "7".
        sharkBiteHandCardsHolder_cl_eliminateArea.visibility = View.VISIBLE
    }

    fun dismiss(): Unit {
        sharkBiteHandCardsHolder_cl_eliminateArea.visibility = View.GONE
    }

}
