/*
 * Shows the recommendation banner cards, rendering each BannerPlayItem as a fixed-width card with
 * a cycling background, a localized name and a round icon. Taps go to the
 * ISongHomeRecommendAdapterListener given by the owner. setData replaces the whole list and passes
 * the previous count to notify. RecommendViewHolder is an inner class so it can use the outer
 * click listener and background array.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.party.R

class SongHomeRecommendBannerAdapter(context: Context, itemMargin: Int, val listener: ISongHomeRecommendAdapterListener) : BaseRecyclerViewAdapter<SongHomeRecommendBannerAdapter.RecommendViewHolder>() {

    /**
     * bindData stores the item in the view's tag, so the listener reads it back here; any tag that
     * is not a BannerPlayItem is ignored.
     */
    private val onBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                var info = v.tag
                if (info != null && info is BannerPlayItem) {
                    listener.onRecommendClick(info)
                }
            }
        }

    }


    private val mOptions: DisplayImageOptions
    private val inflater: LayoutInflater
    /**
     * Backgrounds are chosen by position modulo this array's size, so they repeat every four
     * cards.
     */
    private val bgRes = intArrayOf(R.drawable.voice_chat_recommend_bg1, R.drawable.voice_chat_recommend_bg2, R.drawable.voice_chat_recommend_bg3, R.drawable.voice_chat_recommend_bg4)
    private val mData: ArrayList<BannerPlayItem> = ArrayList()

    /**
     * Example: a 1080 px wide screen at 3x density has itemMargin 48 and side padding 48, so the
     * width is (1080 - 144 - 96) / 4 = 210 px.
     */
    private val itemWidth: Int

    init {
        mOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()
        inflater = LayoutInflater.from(context)
        // Four items per screen width, minus the gaps between them and the side padding
        itemWidth = (DeviceConfig.deviceWidthPixels() - itemMargin * 3 - DipPxConversion.dip2px(16f) * 2) / 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {

        return RecommendViewHolder(inflater.inflate(R.layout.item_song_home_recommend_layout, parent, false), itemWidth, mOptions)
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)

    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        holder.bindData(mData[position], position)
    }

    /**
     * The count is taken before clearing so notify gets the old size; a null or empty list leaves
     * no cards.
     */
    fun setData(list: ArrayList<BannerPlayItem>?) {
        var itemCount = itemCount
        mData.clear()
        if (list != null && !list.isEmpty()) {
            mData.addAll(list)
        }
        notify(itemCount)
    }

    inner class RecommendViewHolder(view: View, private val itemWidth: Int, private val mOptions: DisplayImageOptions) : RecyclerView.ViewHolder(view) {

        private val bgView = view.findViewById<View>(R.id.bgView)
        private val iconView = view.findViewById<CircleImageView>(R.id.iconView)
        private val nameTv = view.findViewById<BaseTextView>(R.id.nameTv)

        init {
            // The click listener is attached once, when the holder is created, while the tag it
            // reads is refreshed on every bind.
            itemView.setOnClickListener(onBaseClickListener)
        }

        fun bindData(itemInfo: BannerPlayItem, position: Int) {
            // The width is written on every bind so that each recycled view still matches the
            // computed card width.
            bgView.layoutParams.width = itemWidth
            itemView.tag = itemInfo
            // Example: position 5 gives 5 % 4 = 1, which selects the second background.
            bgView.setBackgroundResource(bgRes[position % bgRes.size])
            nameTv.text = LangManager.instance().findValidText(itemInfo.name)
            ImageLoader.ins().displayImage(itemInfo.icon, iconView, mOptions)
        }

    }

    /**
     * The banner view holder implements this interface to open the item's link and report the
     * click.
     */
    interface ISongHomeRecommendAdapterListener {
        fun onRecommendClick(info: BannerPlayItem)
    }
}
