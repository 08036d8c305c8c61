/*
 * Fills one list row with a user's song-quiz statistics and an optional medal. The three number
 * views are reset to "0" and then overwritten from each non-null field of the entity. correctNum
 * goes to the play-count view, winRate to the win-count view and mvpNum to the guess-count view.
 * correctNum gets its own formatting, with up to two decimal places; the other two go through
 * showNumberText.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SongquizRecordEntity
import com.pelnoren.party.R

/**
 * Description: 用户猜歌统计
 */
class UserSongQuizPanelHolder(itemView: View, val clickListener: OnBaseClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val userSongQuizPanelHolderPlayWall: MedalWallView
    /**
     * The font is loaded from assets for each holder and applied to the three number views in
     * init.
     */
    private var mFont = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
    private val userSongQuizPanelHolderPlayCountTvNum: TextView
    private val userSongQuizPanelHolderGuessCountTvNum: TextView
    private val userSongQuizPanelHolderWinCountTvNum: TextView


    init {
        userSongQuizPanelHolderPlayWall = itemView.findViewById(R.id.userSongQuizPanelHolderPlayWall)
        userSongQuizPanelHolderPlayCountTvNum = itemView.findViewById(R.id.userSongQuizPanelHolderPlayCountTvNum)
        userSongQuizPanelHolderPlayCountTvNum.setTypeface(mFont)
        userSongQuizPanelHolderGuessCountTvNum = itemView.findViewById(R.id.userSongQuizPanelHolderGuessCountTvNum)
        userSongQuizPanelHolderGuessCountTvNum.setTypeface(mFont)
        userSongQuizPanelHolderWinCountTvNum = itemView.findViewById(R.id.userSongQuizPanelHolderWinCountTvNum)
        userSongQuizPanelHolderWinCountTvNum.setTypeface(mFont)
    }

    /**
     * This uses the same 10000 threshold as the duel holder: values of 10000 or more go to
     * NumberUtil.formatNumber, and smaller values are printed as plain digits.
     */
    private fun showNumberText(toLong: Long, textFront: TextView) {
        if (toLong >= 10000) {
            textFront.text = NumberUtil.formatNumber(itemView.context, toLong)
        } else {
            textFront.text = toLong.toString()
        }
    }

    fun onBind(entity: SongquizRecordEntity?) {
        // The reset comes first so that a null entity or a null field shows "0" rather than a
        // value left over from a recycled row.
        userSongQuizPanelHolderPlayCountTvNum.text ="0"
        userSongQuizPanelHolderWinCountTvNum.text = "0"
        userSongQuizPanelHolderGuessCountTvNum.text = "0"
        if (entity != null) {
            entity.correctNum?.let {
                val toLong = it.toLong()
                // The threshold here is strict, so exactly 10000 goes through the decimal branch.
                // Its fraction is 0, so it still reaches formatNumber.
                userSongQuizPanelHolderPlayCountTvNum.text = if (toLong > 10000) {
                    NumberUtil.formatNumber(itemView.context, toLong).toString()
                } else {
                    // two decimal places, trailing zero dropped
                    val toLong2 = (it * 100).toLong() % 100
                    // A whole value such as 7.0 gives 0 here and is passed to formatNumber even
                    // though it is below 10000.
                    if (toLong2 == 0L) {
                        NumberUtil.formatNumber(itemView.context, toLong).toString()
                    } else {
                        val builder = StringBuilder()
                        builder.append(toLong)
                        // From 50 we get decimal 5 and each 0, which builds "12.5". From 6 we get
                        // decimal 0 and each 6, which takes the else branch and builds "2.06".
                        val decimal = toLong2 / 10 % 10
                        val each = toLong2 % 10
                        if (decimal > 0) {
                            builder.append(".")
                            builder.append(decimal)
                            if (each > 0) {
                                builder.append(each)
                            }
                        } else if (each > 0) {
                            builder.append(".")
                            builder.append(decimal)
                            builder.append(each)
                        }
                        builder.toString()
                    }
                }
            }
            entity.winRate?.let {
                // The win rate is cut to a whole number by toLong and shown without a percent
                // sign.
                showNumberText(it.toLong(), userSongQuizPanelHolderWinCountTvNum)
            }
            entity.mvpNum?.let {
                showNumberText(it.toLong(), userSongQuizPanelHolderGuessCountTvNum)
            }
        }
        val medal = entity?.medal

        // A null entity or a null medal sets the medal view to GONE. Otherwise the view shows the
        // medal level and takes the shared click listener.
        if (medal == null) {
            userSongQuizPanelHolderPlayWall.setVisibility(View.GONE)
        } else {
            userSongQuizPanelHolderPlayWall.setLevel(medal)
            userSongQuizPanelHolderPlayWall.setOnClickListener(clickListener)
            userSongQuizPanelHolderPlayWall.setVisibility(View.VISIBLE)
        }
    }
}
