package com.pelnoren.chunk.controller.adapter.mood.topic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity
import com.pelnoren.party.R

/**
 * The list of mood topics: cover, title, introduction and how many moods joined each topic.
 */
class TopicGatherAdapter : LoadMoreAdapter<TopicGatherAdapter.TopicViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(topic: MoodHomeTopicsListEntity?)
    }

    private val mDatas: MutableList<MoodHomeTopicsListEntity> = mutableListOf()
    private var mOnItemClickListener: OnItemClickListener? = null

    @ColorRes
    private var mItemBackground: Int? = null

    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            mOnItemClickListener?.onItemClick(v?.getTag(R.id.tag_0) as? MoodHomeTopicsListEntity)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    /**
     * Colours every row with this colour resource, from the next bind on.
     */
    fun setItemBackground(@ColorRes colorRes: Int) {
        mItemBackground = colorRes
    }

    fun setData(list: List<MoodHomeTopicsListEntity>?) {
        val oldCount = itemCount
        mDatas.clear()
        if (list != null) {
            mDatas.addAll(list)
        }
        notify(oldCount)
    }

    fun addData(list: List<MoodHomeTopicsListEntity>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        val start = mDatas.size
        mDatas.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = mDatas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topic_gather, parent, false)
        view.setOnClickListener(mClickListener)
        return TopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = mDatas.getOrNull(position) ?: return
        holder.itemView.setTag(R.id.tag_0, topic)
        mItemBackground?.let {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, it))
        }
        holder.bind(topic, mOptions)
    }

    class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val topicGatherItem_iv_image: ImageView? = itemView.findViewById(R.id.topicGatherItem_iv_image)
        private val topicGatherItem_tv_title: TextView? = itemView.findViewById(R.id.topicGatherItem_tv_title)
        private val topicGatherItem_tv_intro: TextView? = itemView.findViewById(R.id.topicGatherItem_tv_intro)
        private val topicGatherItem_tv_feedsNum: TextView? = itemView.findViewById(R.id.topicGatherItem_tv_feedsNum)

        fun bind(topic: MoodHomeTopicsListEntity, options: DisplayImageOptions) {
            ImageLoader.ins().displayImage(topic.image, topicGatherItem_iv_image, options)
            topicGatherItem_tv_title?.text = topic.title.orEmpty()
            topicGatherItem_tv_intro?.text = topic.intro.orEmpty()
            topicGatherItem_tv_feedsNum?.let {
                it.text = it.resources.getString(
                    R.string.mood_topic_num,
                    NumberUtil.formatNumber(it.context, (topic.feedsNum ?: 0).toLong())
                )
            }
        }
    }
}
