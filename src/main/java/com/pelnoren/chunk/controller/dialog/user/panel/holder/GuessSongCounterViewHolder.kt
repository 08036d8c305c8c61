/*
 * Binds a guess-song record to a row that shows three counters and an optional medal wall. The
 * constructor loads the bold font from assets once and resolves every view. onBind then writes
 * each count through showNumberText. It hides the medal wall when the record has no medal;
 * otherwise it sets the wall's level and click handling.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GrabRecordEntity
import com.pelnoren.party.R

class GuessSongCounterViewHolder(itemView: View, val clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
    private val guessSongCounterPlayCountTvNum: TextView
    private val guessSongCounterGuessCountTvNum: TextView
    private val guessSongCounterWinCountTvNum: TextView
    private val guessSongCounterPlayCountWall: MedalWallView
    private val mFont: Typeface
    init {
        // Each holder builds its own Typeface from the asset file. Typeface.createFromAsset throws
        // if the file cannot be found.
        mFont = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")

        guessSongCounterPlayCountTvNum = itemView.findViewById(R.id.guessSongCounterPlayCountTvNum)

        guessSongCounterPlayCountTvNum.setTypeface(mFont, Typeface.BOLD)

        guessSongCounterGuessCountTvNum = itemView.findViewById(R.id.guessSongCounterGuessCountTvNum)
        guessSongCounterGuessCountTvNum.setTypeface(mFont, Typeface.BOLD)

        guessSongCounterWinCountTvNum = itemView.findViewById(R.id.guessSongCounterWinCountTvNum)
        guessSongCounterWinCountTvNum.setTypeface(mFont, Typeface.BOLD)


        guessSongCounterPlayCountWall = itemView.findViewById(R.id.guessSongCounterPlayCountWall)
    }

    /**
     * Values below 10000 are shown as plain digits, so 9999 gives "9999". Values of 10000 and
     * above are handed to NumberUtil.formatNumber with the item's context.
     */
    private fun showNumberText(toLong: Long, textFront: TextView) {
        if (toLong >= 10000) {
            textFront.text = NumberUtil.formatNumber(itemView.context, toLong)
        } else {
            textFront.text = toLong.toString()
        }
    }

    fun onBind(entity: GrabRecordEntity?) {
        // A null entity returns before any view is touched, so a recycled holder keeps the counts
        // and medal state from its previous bind.
        if (entity == null) return
        // championTimes fills the view named PlayCount, MVPTimes fills GuessCount and songPoolNum
        // fills WinCount.
        showNumberText(entity.championTimes.toLong(), guessSongCounterPlayCountTvNum)
        showNumberText(entity.MVPTimes.toLong(), guessSongCounterGuessCountTvNum)
        showNumberText(entity.songPoolNum.toLong(), guessSongCounterWinCountTvNum)

        val medal = entity.medal
        if (medal == null) {
            // GONE removes the wall from layout entirely rather than leaving an empty gap.
            guessSongCounterPlayCountWall.visibility = View.GONE
        } else {
            guessSongCounterPlayCountWall.run {
                setLevel(medal)
                // clickListener must also implement View.OnClickListener, or this cast throws
                // ClassCastException on the first bind that has a medal.
                setOnClickListener(clickListener as View.OnClickListener)
                visibility = View.VISIBLE
            }
        }
    }
}
