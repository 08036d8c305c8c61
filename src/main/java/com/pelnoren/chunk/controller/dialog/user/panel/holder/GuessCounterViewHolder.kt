/*
 * Shows a user's guessing record: play count, correct count, win rate and an optional medal wall.
 * Counts of 10000 or more go through NumberUtil and are split so the last character shows in a
 * separate unit view. Smaller counts show as plain digits. onBind does nothing when the record is
 * null.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GuessRecordEntity
import com.pelnoren.party.R

class GuessCounterViewHolder(itemView: View, val clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
    private val guessCounterPlayCountTvNum = itemView.findViewById<TextView>(R.id.guessCounterPlayCountTvNum)
    private val guessCounterPlayCountTvNumUnit = itemView.findViewById<TextView>(R.id.guessCounterPlayCountTvNumUnit)
    private val guessCounterGuessCountTvNum = itemView.findViewById<TextView>(R.id.guessCounterGuessCountTvNum)
    private val guessCounterGuessCountTvNumUnit = itemView.findViewById<TextView>(R.id.guessCounterGuessCountTvNumUnit)
    private val guessCounterWinCountTvNum = itemView.findViewById<TextView>(R.id.guessCounterWinCountTvNum)
    private val guessCounterPlayCountWall = itemView.findViewById<MedalWallView>(R.id.guessCounterPlayCountWall)

    /**
     * One font is created per holder and applied in bold to the three number views during init.
     */
    private val mFont = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")

    init {
        guessCounterPlayCountTvNum.setTypeface(mFont, Typeface.BOLD)
        guessCounterGuessCountTvNum.setTypeface(mFont, Typeface.BOLD)
        guessCounterWinCountTvNum.setTypeface(mFont, Typeface.BOLD)
    }

    /**
     * For example, 9999 shows "9999" and clears the unit view. 10000 or more is formatted by
     * formatNumber, the last character of the result becomes the unit text and the rest becomes
     * the number. Negative values take the plain branch.
     */
    private fun showNumberText(toLong: Long, textFront: TextView, textBehind: TextView) {
        if (toLong >= 10000) {
            val s = NumberUtil.formatNumber(itemView.context, toLong)
            val sequence = s.subSequence(0, s.length - 1)
            val sequence1 = s.subSequence(s.length - 1, s.length)
            textFront.text = sequence
            textBehind.text = sequence1
        } else {
            textFront.text = toLong.toString()
            // The unit is cleared so that a recycled view does not keep a unit from an earlier
            // large count.
            textBehind.text = null
        }
    }

    fun onBind(guessRecordEntity: GuessRecordEntity?) {
        guessRecordEntity?.apply {
            // A null playNum or correctNum is shown as 0.
            showNumberText(playNum?.toLong() ?: 0, guessCounterPlayCountTvNum, guessCounterPlayCountTvNumUnit)
            showNumberText(correctNum?.toLong() ?: 0, guessCounterGuessCountTvNum, guessCounterGuessCountTvNumUnit)
            guessCounterWinCountTvNum.text = winRate.toString()
            // With no medal the wall is hidden. With a medal, its level is set, the wall is shown
            // and taps on it go to the shared listener.
            if (medal == null) {
                guessCounterPlayCountWall.visibility = View.GONE
            } else {
                guessCounterPlayCountWall.setLevel(medal!!)
                guessCounterPlayCountWall.visibility = View.VISIBLE
                guessCounterPlayCountWall.setOnClickListener(clickListener)
            }
        }
    }
}
