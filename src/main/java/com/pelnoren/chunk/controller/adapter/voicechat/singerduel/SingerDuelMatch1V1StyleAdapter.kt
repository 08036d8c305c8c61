/*
 * Lists selectable duel styles as full-width rows. setData replaces the adapter's own copy of the
 * list and hands the old count to the base class's notify. Each bound row stores its entity in its
 * container's tag and shares one click listener. That listener forwards a click to listener only
 * when the tapped style is not already selected.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.singerduel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

/**
 * 房间内1v1匹配比赛玩法
 */
class SingerDuelMatch1V1StyleAdapter() : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    private val mDatas = ArrayList<SingerDuelStyleEntity>()

    var listener: ISingerDuelMatchStyleListener? = null

    /**
     * The entries are copied into mDatas, so later changes to the caller's list do not reach the
     * adapter until setData runs again. A null list clears it.
     */
    fun setData(data: List<SingerDuelStyleEntity>?) {
        // Read before clearing, because itemCount is mDatas.size.
        val oldSize = itemCount
        mDatas.clear()
        data?.apply {
            mDatas.addAll(this)
        }
        notify(oldSize)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SingerDuelMatchStyleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_1v1_style, parent, false))
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SingerDuelMatchStyleViewHolder) {
            holder.onBindUI(mDatas[position], mOnBaseClickListener)
        }
    }


    /**
     * Initialized when the adapter is constructed, so it exists before any bind passes it to a
     * holder.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (null == v) {
                return
            }

            when (v.id) {
                R.id.flItemSingerDuelStyle -> {
                    // A click on a row whose tag holds no entity is ignored. Clicking the style
                    // that is already selected does nothing, so the listener only hears about
                    // changes of selection.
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
        private val tvItemSingerDuelStyle: BaseTextView = itemView.findViewById(R.id.tvItemSingerDuelStyle)

        fun onBindUI(data: SingerDuelStyleEntity?, clickListener: OnBaseClickListener) {
            // The width is forced to fill the parent on every bind. A null entity gets only this
            // reset and leaves the recycled view's tag, alpha and text unchanged.
            val layoutParams = flItemSingerDuelStyle.layoutParams
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT
            flItemSingerDuelStyle.requestLayout()
            data?.let { style ->
                flItemSingerDuelStyle.tag = style
                flItemSingerDuelStyle.alpha = style.itemAlpha

                flItemSingerDuelStyle.setOnClickListener(clickListener)

                // The same background image is loaded by file name through
                // SingerDuelConfig.Resources on every bind, whether or not the style is selected.
                SingerDuelConfig.Resources.displayViewBackground("music_killers_btn_style.webp", flItemSingerDuelStyle, false)

                // The style's name is resolved to display text through LangManager.
                tvItemSingerDuelStyle.text = LangManager.instance().findValidText(style.name)
            }
        }
    }

    interface ISingerDuelMatchStyleListener {
        fun onItemClick(data: SingerDuelStyleEntity)
    }
}
