/*
 * Binds a draw-guess record to a row showing three counts and an optional medal wall. Unlike the
 * other holders, a null record resets every counter to "0" instead of returning early.
 * entity?.medal is then null, so the wall is hidden as well.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.dialog.user.panel.entity.DrawguessRecordEntity
import com.pelnoren.party.R

class UserDrawGuessHolder(itemView: View, val clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    /**
     * mFont is declared first because Kotlin runs property initializers in declaration order.
     * Moving it below the TextView properties would make their apply blocks read it before it is
     * assigned.
     */
    private var mFont: Typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    private val userDrawGuessHolderPlayWall: MedalWallView = itemView.findViewById(R.id.userDrawGuessHolderPlayWall)
    /**
     * The single-argument setTypeface applies the asset face without requesting a bold style.
     */
    private val userDrawGuessHolderPlayCountTvNum: TextView = itemView.findViewById<TextView>(R.id.userDrawGuessHolderPlayCountTvNum).apply { setTypeface(mFont) }
    private val userDrawGuessHolderGuessCountTvNum: TextView = itemView.findViewById<TextView>(R.id.userDrawGuessHolderGuessCountTvNum).apply { setTypeface(mFont) }
    private val userDrawGuessHolderWinCountTvNum: TextView = itemView.findViewById<TextView>(R.id.userDrawGuessHolderWinCountTvNum).apply { setTypeface(mFont) }

    /**
     * Values of 10000 or more are formatted by NumberUtil.formatNumber, and smaller ones are shown
     * as plain digits, so 250 gives "250".
     */
    private fun showNumberText(toLong: Long, textFront: TextView) {
        if (toLong >= 10000) {
            textFront.text = NumberUtil.formatNumber(itemView.context, toLong)
        } else {
            textFront.text = toLong.toString()
        }
    }

    @SuppressLint("SetTextI18n")
    fun onBind(entity: DrawguessRecordEntity?) {
        if (entity != null) {
            // totalScore fills the view named PlayCount, tacitCount fills WinCount and
            // championCount fills GuessCount.
            showNumberText(entity.totalScore.toLong(), userDrawGuessHolderPlayCountTvNum)
            showNumberText(entity.tacitCount.toLong(), userDrawGuessHolderWinCountTvNum)
            showNumberText(entity.championCount.toLong(), userDrawGuessHolderGuessCountTvNum)
        } else {
            // Literal "0" strings clear counts left over from a recycled bind. The SetTextI18n
            // suppression on onBind covers these hard-coded strings.
            userDrawGuessHolderPlayCountTvNum.text = "0"
            userDrawGuessHolderWinCountTvNum.text = "0"
            userDrawGuessHolderGuessCountTvNum.text = "0"
        }
        // This is null both for a null entity and for an entity without a medal, and either case
        // hides the wall.
        val medal = entity?.medal
        if (medal == null) {
            userDrawGuessHolderPlayWall.visibility = View.GONE
        } else {
            userDrawGuessHolderPlayWall.run {
                setLevel(medal)
                // clickListener must also implement View.OnClickListener, or this cast throws
                // ClassCastException on a bind that has a medal.
                setOnClickListener(clickListener as View.OnClickListener)
                visibility = View.VISIBLE
            }
        }
    }
}
