/*
 * Binds a shark-bite record to a row showing play, win and tooth counts, plus an optional medal
 * wall. The views and the bold asset font are resolved in property initializers when the holder is
 * built. Each count goes through showNumberText, which also applies the font. The listener is
 * already typed as View.OnClickListener, so no cast is needed.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SharkBiteRecordEntity
import com.pelnoren.party.R

class SharkBiteViewHolder(itemView: View, private val onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

    private val sharkBiteCounterPlayCountWall: MedalWallView = itemView.findViewById(R.id.sharkBiteCounterPlayCountWall)
    private val sharkBiteCounterPlayCountTvAllCount: TextView = itemView.findViewById(R.id.sharkBiteCounterPlayCountTvAllCount)
    private val sharkBiteCounterPlayCountTvSuccessCount: TextView = itemView.findViewById(R.id.sharkBiteCounterPlayCountTvSuccessCount)
    private val sharkBiteCounterPlayCountTvTeethCount: TextView = itemView.findViewById(R.id.sharkBiteCounterPlayCountTvTeethCount)
    private val mFont: Typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")

    /**
     * The font is reapplied on every call instead of once at construction, so any TextView passed
     * in ends up with the asset face. Values of 10000 or more go to NumberUtil.formatNumber; for
     * example, 12 shows as "12".
     */
    private fun showNumberText(toLong: Long, textFront: TextView) {
        textFront.typeface = mFont
        if (toLong >= 10000) {
            textFront.text = NumberUtil.formatNumber(itemView.context, toLong)
        } else {
            textFront.text = toLong.toString()
        }
    }

    fun onBind(sharkBiteRecordEntity: SharkBiteRecordEntity?) {
        // A null record returns early, so the views keep whatever the previous bind wrote.
        if (sharkBiteRecordEntity == null) return
        showNumberText(sharkBiteRecordEntity.play.toLong(), sharkBiteCounterPlayCountTvAllCount)
        showNumberText(sharkBiteRecordEntity.win.toLong(), sharkBiteCounterPlayCountTvSuccessCount)
        showNumberText(sharkBiteRecordEntity.toothNum.toLong(), sharkBiteCounterPlayCountTvTeethCount)
        val medal = sharkBiteRecordEntity.medal
        if (medal == null) {
            // A missing medal collapses the wall with GONE, and a later bind that has a medal
            // makes it visible again.
            sharkBiteCounterPlayCountWall.visibility = View.GONE
        } else {
            sharkBiteCounterPlayCountWall.run {
                setLevel(medal)
                setOnClickListener(onClickListener)
                visibility = View.VISIBLE
            }
        }

    }
}
