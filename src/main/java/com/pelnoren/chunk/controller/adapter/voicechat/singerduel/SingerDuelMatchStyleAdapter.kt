/*
 * Shows duel styles as cards 110 dp wide. A selected card is drawn on a layered background, with
 * its label in a three-color gradient. setData replaces the list, and notifySelect marks one style
 * as selected and applies a shared alpha; both hand the previous count to the base class's notify.
 * Clicks on unselected cards reach listener with the card's entity.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.singerduel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

/**
 * 房间内匹配比赛玩法
 */
class SingerDuelMatchStyleAdapter() : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Entries are nullable; notifySelect skips null entries, and onBindUI only resizes them.
     */
    private val mDatas = ArrayList<SingerDuelStyleEntity?>()

    var listener: ISingerDuelMatchStyleListener? = null

    /** 选中时文字渐变颜色 */
    private val colors = intArrayOf(0xFF52D4CE.toInt(), 0xFFACDBD9.toInt(), 0xFFE6AFE6.toInt())

    /** item宽度 */
    private val itemWidth = DipPxConversion.dip2px(110f)

    fun setData(data: List<SingerDuelStyleEntity>?) {
        val oldSize = itemCount
        mDatas.clear()
        data?.apply {
            mDatas.addAll(this)
        }
        notify(oldSize)
    }

    /**
     * 设置已选中
     * @param styleId 模式
     * @param itemAlpha 所有卡片的透明度, 默认为不透明
     * @return index 返回选中的下标
     */
    fun notifySelect(styleId: Int, itemAlpha: Float = 1f): Int {
        val oldSize = itemCount
        var index = -1

        // Every non-null entry gets itemAlpha, and isSelect becomes true exactly where styleId
        // matches. For style ids 3, 5, 7 and styleId 5, entry 1 is selected, entries 0 and 2 are
        // cleared, and 1 is returned. With no match nothing stays selected and -1 is returned.
        // With duplicate ids every match is selected and the last index is returned.
        mDatas.forEachIndexed { i, data ->
            data?.itemAlpha = itemAlpha
            if (data != null) {
                data.isSelect = if (data.styleId == styleId) {
                    index = i
                    true
                } else {
                    false
                }
            }
        }

        // The row count does not change here, so oldSize equals the current size.
        notify(oldSize)

        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SingerDuelMatchStyleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_style, parent, false))
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SingerDuelMatchStyleViewHolder) {
            // isSingerMatch is always false from this adapter, so the width is itemWidth and
            // selection alone decides the styling.
            holder.onBindUI(mDatas[position], colors, false, itemWidth, mOnBaseClickListener)
        }
    }


    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (null == v) {
                return
            }

            when (v.id) {
                R.id.flItemSingerDuelStyle -> {
                    // A tag holding no entity, or a click on the selected style, produces no
                    // callback.
                    val data = v.tag as SingerDuelStyleEntity? ?: return
                    if (data.isSelect) {
                        return
                    }
                    listener?.onItemClick(data)
                }
            }
        }
    }

    class SingerDuelMatchStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /** item背景 */
        private val flItemSingerDuelStyle: FrameLayout = itemView.findViewById(R.id.flItemSingerDuelStyle)

        /** item文本 */
        private val tvItemSingerDuelStyle: ColorfulTextView = itemView.findViewById(R.id.tvItemSingerDuelStyle)

        fun onBindUI(data: SingerDuelStyleEntity?, colors: IntArray, isSingerMatch: Boolean, itemWidth: Int, clickListener: OnBaseClickListener) {
            val layoutParams = flItemSingerDuelStyle.layoutParams
            // Fills the parent only when isSingerMatch is true; otherwise the card uses the fixed
            // pixel width.
            layoutParams.width = if (isSingerMatch) RecyclerView.LayoutParams.MATCH_PARENT else itemWidth
            flItemSingerDuelStyle.requestLayout()
            data?.let { style ->
                flItemSingerDuelStyle.tag = style
                flItemSingerDuelStyle.alpha = style.itemAlpha

                flItemSingerDuelStyle.setOnClickListener(clickListener)

                val ctx = tvItemSingerDuelStyle.context
                // Both backgrounds are assigned on every bind, so a recycled card takes on the
                // current style's look.
                flItemSingerDuelStyle.background = ContextCompat.getDrawable(ctx, if (style.isSelect || isSingerMatch) R.drawable.layer_singer_duel_style_bg else R.drawable.shape_solid_1d1922_radius_15dp)

                tvItemSingerDuelStyle.text = LangManager.instance().findValidText(style.name)

                if (style.isSelect || isSingerMatch) {
                    tvItemSingerDuelStyle.setPercentGradientColors(0, true, colors, null)
                } else {
                    // Unselected labels are passed null colors instead of the gradient array.
                    tvItemSingerDuelStyle.setPercentGradientColors(0, true, null, null)
                }
            }
        }
    }

    interface ISingerDuelMatchStyleListener {
        fun onItemClick(data: SingerDuelStyleEntity)
    }
}
