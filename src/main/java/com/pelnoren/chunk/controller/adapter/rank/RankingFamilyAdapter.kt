/*
 * Feeds a RecyclerView with family ranking rows, each showing a rank number, a rounded cover
 * image, a nameplate, a name and an active score. setDataList copies the given list into the
 * adapter's own list, which getItemCount and onBindViewHolder then read. Each NormalViewHolder
 * finds its views once and fills them on every bind. A tap on a row's cover reaches the one shared
 * click listener through that view's tag. The listener then passes the bound entity on to the
 * registered OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.rank

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.family.FamilyRankEntity
import com.pelnoren.party.R

class RankingFamilyAdapter :
    BaseRecyclerViewAdapter<RankingFamilyAdapter.NormalViewHolder>() {

    /**
     * Null means cover taps are dropped. It can be set or replaced at any time through
     * setOnItemClickListener.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private val dataList = mutableListOf<FamilyRankEntity>()

    fun setOnItemClickListener(l: OnItemClickListener?) {
        onItemClickListener = l
    }

    fun setDataList(dataList: List<FamilyRankEntity>?) {
        // The count is read before clearing, because afterwards itemCount already returns the new
        // size, and notify is given this old count.
        val size = itemCount
        this.dataList.clear()
        // A null or empty list leaves the adapter empty rather than keeping the old rows.
        if (!dataList.isNullOrEmpty()) {
            this.dataList.addAll(dataList)
        }
        notify(size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalViewHolder {
        return NormalViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.ranking_family_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: NormalViewHolder, position: Int) {
        holder.onBindView(dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * 排行标示
         */
        private val tvRankingNum =
            itemView.findViewById<BaseTextView>(R.id.tvRankingNum).apply {
                // The font is loaded from assets once per holder when the holder is created, not
                // again on every bind.
                typeface =
                    Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
            }

        /**
         * 用户头像
         */
        private val userHeadImg = itemView.findViewById<ImageView>(R.id.userHeadImg)

        /**
         * 家族信息
         */
        private val familyNameplateView: FamilyNameplateView = itemView.findViewById(R.id.familyNameplateView)

        /**
         * 家族别称
         */
        private val nickname = itemView.findViewById<BaseTextView>(R.id.nickname)

        /**
         * 家族贡献
         */
        private val tvKdOrCharm = itemView.findViewById<BaseTextView>(R.id.tvKdOrCharm)

        fun onBindView(bean: FamilyRankEntity, position: Int) {
            ImageLoader.ins()
                .displayImage(bean.cover, userHeadImg, mDisplayImageOptionsOfItemAvatar)
            // Ranks shown here start at 4: position 0 shows "4" and position 5 shows "9".
            tvRankingNum.text = (position + 4).toString()

            nickname.text = bean.name
            familyNameplateView.loadResById(bean.level,bean.nameplateText,bean.nameplateId)
            tvKdOrCharm.text = NumberUtil.formatNumber(tvKdOrCharm.context, bean.activeScore)
            tvRankingNum.setTextColor(ContextCompat.getColor(tvRankingNum.context, R.color.color_645eff))
            tvKdOrCharm.setTextColor(ContextCompat.getColor(tvRankingNum.context, R.color.color_645eff))

            // The tag carries the current entity to the shared listener. Because it is rewritten
            // on each bind, a recycled view reports the row it now shows.
            userHeadImg.tag = bean
            userHeadImg.setOnClickListener(onBaseClickListener)
        }

    }

    /**
     * This is lazy and shared by every holder, and it is first built on the first bind. The corner
     * radius is 10 dp, turned into pixels by DipPxConversion.
     */
    private val mDisplayImageOptionsOfItemAvatar: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder()
            .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f))).build()
    }

    private val onBaseClickListener: OnBaseClickListener =
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                val tag = v.tag
                // Views whose tag is not a FamilyRankEntity are ignored, and so are taps made
                // while no listener is set.
                if (tag is FamilyRankEntity) {
                    onItemClickListener?.onItemClick(tag)
                }
            }
        }

    interface OnItemClickListener {
        fun onItemClick(familyEntity: FamilyRankEntity)
    }
}
