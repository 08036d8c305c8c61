/*
 * Shows a list of accompaniment entries that only grows, one row each with a singer avatar,
 * converted singer and song names, and optional badges. Rows are added through setData and bound
 * by ViewHolder, which shares the adapter's image options and click listener. Taps on a row's
 * right-hand area go to the single registered OnItemClickListener. The listener is read when the
 * tap happens, so one set after rows are bound still receives their taps.
 */
package com.pelnoren.chunk.controller.adapter.mood.topic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity
import com.pelnoren.party.R

class TopicBeatsAdapter : BaseRecyclerViewAdapter<TopicBeatsAdapter.ViewHolder>() {

    /**
     * Holds the rows in display order; setData only appends to it and nothing here removes
     * entries.
     */
    private val mData = mutableListOf<MoodRelatedAccompanyWithFeedTypesEntity>()
    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Built on first use from the default avatar drawable with exact scaling, then shared by every
     * row's avatar load.
     */
    private val mOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build()
    }

    //适配器每次都是往下加载不存在双向加载
    fun setData(list: List<MoodRelatedAccompanyWithFeedTypesEntity>?) {
        // The count before appending is the index of the first new row: with 10 rows and 5 new
        // ones this is 10, and the new rows sit at 10 to 14.
        val positionStart = getItemCount()
        if (list != null) {
            mData.addAll(list)
        }
        // Runs even for a null list, passing the current size unchanged.
        notify(positionStart)
    }

    /**
     *  设置点击事件
     */
    fun setOnItemClickListener(listener: (MoodRelatedAccompanyWithFeedTypesEntity) -> Unit) {
        // Wraps the lambda in an OnItemClickListener and replaces any listener set before.
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: MoodRelatedAccompanyWithFeedTypesEntity) {
                listener.invoke(data)
            }
        })
    }


    fun setOnItemClickListener(listener: OnItemClickListener) {
        this@TopicBeatsAdapter.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_topic_song_list_beats, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returns null instead of throwing for a negative position or one at or past the end.
     */
    fun getItem(position: Int): MoodRelatedAccompanyWithFeedTypesEntity? {
        if (position < 0) {
            return null
        }
        return if (position < mData.size) mData[position] else null
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Avatar and right layout are non-null types, so the layout must contain them, while the
         * text views are nullable and skipped when missing.
         */
        private val singerImage: ImageView = view.findViewById(R.id.singerImage)
        private val accompanyName: BaseTextView? = view.findViewById(R.id.accompanyName)
        private val singerName: BaseTextView? = view.findViewById(R.id.singerName)
        private val tvScore: BaseTextView? = view.findViewById(R.id.tvScore)
        private val tvBombSing: BaseTextView? = view.findViewById(R.id.tvBombSing)
        private val tvQuickSing: BaseTextView? = view.findViewById(R.id.tvQuickSing)
        private val rightLayout: View = view.findViewById(R.id.rightLayout)



        fun onBindHolder(data: MoodRelatedAccompanyWithFeedTypesEntity?) {
            // A null entry binds nothing.
            data?.let {
                ImageLoader.ins().displayImage(data.singerAvatar, singerImage, mOptions)


                singerName?.text = AccompanyConfig.getConvertAccompanyOrSingerName(
                    data.beatId,
                    data.buildSingerName()
                )

                accompanyName?.text = AccompanyConfig.getConvertAccompanyOrSingerName(
                    data.beatId,
                    data.name
                )

                // The score badge appears only for entries where hasMidi is true.
                if (data.hasMidi()) {
                    tvScore?.visibility = View.VISIBLE
                } else {
                    tvScore?.visibility = View.GONE
                }

                // Both badges are hidden first, so a row with empty feedTypes shows neither.
                tvBombSing?.visibility = View.GONE
                tvQuickSing?.visibility = View.GONE
                if (data.feedTypes.isNotEmpty()) {
                    // Feed type code 6 shows tvBombSing and code 1 shows tvQuickSing, so feedTypes
                    // [1, 6] shows both badges and [6] shows only tvBombSing.
                    if (data.feedTypes.contains(6)) {
                        tvBombSing?.visibility = View.VISIBLE
                    } else {
                        tvBombSing?.visibility = View.GONE
                    }
                    if (data.feedTypes.contains(1)) {
                        tvQuickSing?.visibility = View.VISIBLE
                    } else {
                        tvQuickSing?.visibility = View.GONE
                    }
                }

                // Each bind replaces the previous click handler, so a tap reports this row's
                // current entry.
                rightLayout.setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        mOnItemClickListener?.onItemClick(data)
                    }
                })
            }
        }
    }


    /**
     * Receives the entry of the row whose right-hand area was tapped.
     */
    interface OnItemClickListener {
        fun onItemClick(data: MoodRelatedAccompanyWithFeedTypesEntity)
    }
}
