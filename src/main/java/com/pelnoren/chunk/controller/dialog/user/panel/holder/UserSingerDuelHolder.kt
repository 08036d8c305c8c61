/*
 * Fills one list row with a user's singer-duel statistics: play count, passed-snippet count, win
 * rate and an optional medal. The constructor loads a font from assets and applies it to the three
 * number views. onBind writes the numbers through showNumberText and then shows or removes the
 * medal view. A null entity gives "0" in all three fields and no medal.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SingerDuelRecordEntity
import com.pelnoren.party.R

/**
 * Description: singerDuel 的统计
 */
class UserSingerDuelHolder(itemView: View, val clickListener: OnBaseClickListener) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * The font is loaded from the app's assets each time a holder is created. If the asset file is
     * missing, holder creation fails.
     */
    private var mFont = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    private val userSingerDuelHolderPlayWall: MedalWallView
    private val userSingerDuelHolderPlayCountTvNum: TextView
    private val userSingerDuelHolderSingCountTvNum: TextView
    private val userSingerDuelHolderWinRateTvNum: TextView


    init {
        userSingerDuelHolderPlayWall = itemView.findViewById(R.id.userSingerDuelHolderPlayWall)
        userSingerDuelHolderPlayCountTvNum = itemView.findViewById(R.id.userSingerDuelHolderPlayCountTvNum)
        userSingerDuelHolderPlayCountTvNum.setTypeface(mFont)
        userSingerDuelHolderSingCountTvNum = itemView.findViewById(R.id.userSingerDuelHolderSingCountTvNum)
        userSingerDuelHolderSingCountTvNum.setTypeface(mFont)
        userSingerDuelHolderWinRateTvNum = itemView.findViewById(R.id.userSingerDuelHolderWinRateTvNum)
        userSingerDuelHolderWinRateTvNum.setTypeface(mFont)
    }

    /**
     * Values of 10000 or more are handed to NumberUtil.formatNumber, and smaller values are
     * printed as plain digits, so 9999 shows "9999".
     */
    private fun showNumberText(toLong: Long, textFront: TextView) {
        if (toLong >= 10000) {
            textFront.text = NumberUtil.formatNumber(itemView.context, toLong)
        } else {
            textFront.text = toLong.toString()
        }
    }

    fun onBind(entity: SingerDuelRecordEntity?) {
        if (entity != null) {
            showNumberText(entity.playNum.toLong(), userSingerDuelHolderPlayCountTvNum)
            showNumberText(entity.snippetPassNum.toLong(), userSingerDuelHolderSingCountTvNum)
            // winRate is passed as the format argument of R.string.percent. It does not go through
            // showNumberText, so the 10000 threshold does not apply here.
            userSingerDuelHolderWinRateTvNum.text =
                userSingerDuelHolderWinRateTvNum.context.getString(R.string.percent, entity.winRate)
        } else {
            // In the null case the win rate is the bare "0", without the percent string used
            // above.
            userSingerDuelHolderPlayCountTvNum.text = "0"
            userSingerDuelHolderSingCountTvNum.text = "0"
            userSingerDuelHolderWinRateTvNum.text = "0"
        }
        // The medal is null both when the entity is null and when its medal field is null. In
        // either case the view is set to GONE, so it takes no space in the layout.
        val medal = entity?.medal

        if (medal == null) {
            userSingerDuelHolderPlayWall.setVisibility(View.GONE)
        } else {
            userSingerDuelHolderPlayWall.setLevel(medal)
            userSingerDuelHolderPlayWall.setOnClickListener(clickListener)
            userSingerDuelHolderPlayWall.setVisibility(View.VISIBLE)
        }
    }
}
