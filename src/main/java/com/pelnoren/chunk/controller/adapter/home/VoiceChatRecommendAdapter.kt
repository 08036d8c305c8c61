/*
 * Renders BannerPlayItem entries as equal-width cards, cycling through four background drawables
 * by position and reporting taps to the listener given in the constructor. The card width and
 * image options are computed once per adapter and handed to every holder from onCreateViewHolder.
 * setData replaces the backing list. bindData stores the current item on itemView's tag, and the
 * click handler reads that tag back at click time, so a recycled view reports the item it shows
 * now rather than the one it was created for.
 */
package com.pelnoren.chunk.controller.adapter.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.party.R

class VoiceChatRecommendAdapter(context: Context, itemMargin: Int, private val listener: IVoiceChatRecommendAdapterListener) : BaseRecyclerViewAdapter<VoiceChatRecommendAdapter.RecommendViewHolder>() {
    /**
     * Built once and shared by every holder; default_load is used as the placeholder while an icon
     * loads.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()

    private val inflater = LayoutInflater.from(context)

    // Four items per row: screen width minus three gaps and 16dp padding on each side
    private val itemWidth = (DeviceConfig.deviceWidthPixels() - itemMargin * 3 - DipPxConversion.dip2px(16f) * 2) / 4

    /**
     * Backing list for the rows; it changes only through setData.
     */
    private val mData: MutableList<BannerPlayItem> = ArrayList()

    /**
     * Picked by position modulo its size, so the four backgrounds repeat in order along the list.
     */
    private val bgRes = intArrayOf(R.drawable.voice_chat_recommend_bg1, R.drawable.voice_chat_recommend_bg2, R.drawable.voice_chat_recommend_bg3, R.drawable.voice_chat_recommend_bg4)

    interface IVoiceChatRecommendAdapterListener {
        fun onRecommendClick(info: BannerPlayItem)
    }

    /**
     * Inner, so it can read the adapter's bgRes and listener directly.
     */
    inner class RecommendViewHolder(view: View, private val itemWidth: Int, private val mOptions: DisplayImageOptions) :
            RecyclerView.ViewHolder(view) {
        private val bgView: View = view.findViewById(R.id.bgView)
        private val iconView: ImageView = view.findViewById(R.id.iconView)
        private val nameTv: BaseTextView = view.findViewById(R.id.nameTv)

        init {
            // Attached once when the holder is created; the item is looked up from the tag on each
            // click, not captured here.
            itemView.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    v?.apply {
                        // A view that has not been bound yet has no BannerPlayItem tag, so its
                        // clicks are ignored.
                        if (tag is BannerPlayItem) {
                            listener.onRecommendClick(tag as BannerPlayItem)
                        }
                    }
                }
            })
        }

        fun bindData(itemInfo: BannerPlayItem, position: Int) {
            // Writes into the inflated layout params so the background takes the width computed
            // from the screen size.
            bgView.layoutParams.width = itemWidth
            itemView.tag = itemInfo
            // Example: position 5 gives 5 % 4 = 1, so the second background is used; position 4
            // wraps back to the first.
            bgView.setBackgroundResource(bgRes[position % bgRes.size])
            nameTv.text = LangManager.instance().findValidText(itemInfo.name)
            ImageLoader.ins().displayImage(itemInfo.icon, iconView, mOptions)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        val view = inflater.inflate(R.layout.voice_chat_recommend_item, parent, false)
        return RecommendViewHolder(view, itemWidth, mOptions)
    }


    override fun getItemCount() = mData.size


    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        holder.bindData(mData[position], position)
    }

    /**
     * The old count is captured before clearing, so notify receives the size the list had before
     * the change; a null or empty list leaves the adapter with no rows.
     */
    fun setData(list: ArrayList<BannerPlayItem>?) {
        val itemCount = itemCount
        mData.clear()
        if (!list.isNullOrEmpty()) {
            mData.addAll(list)
        }
        notify(itemCount)
    }
}
