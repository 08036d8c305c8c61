/*
 * Shows the user's addable works in a list and lets them pick some, keeping the picks in click
 * order. A click reads the entity from the row's view tag and toggles its id in the pick list,
 * within both limits. It then reports the new count through IAddWorkCallback and re-binds every
 * row with PAYLOAD_SELECT so the order badges renumber. setData replaces the rows and clears the
 * picks, while addData appends a page and keeps them; getCurrentLastTime supplies the offset for
 * the next page.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work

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
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.guess.GuessDrawGalleryAddWorkEntity
import com.pelnoren.party.R

class GuessDrawAddWorkAdapter : LoadMoreAdapter<GuessDrawAddWorkAdapter.AddWorkViewHolder>() {
    companion object {
        /**
         * 仅刷新选中状态的 payload 标识
         */
        const val PAYLOAD_SELECT = "payload_select"
    }

    /**
     * Rows in display order; appended pages go to the end, so the last row's createTime is the
     * paging offset.
     */
    private val mDatas: MutableList<GuessDrawGalleryAddWorkEntity> = mutableListOf()
    /**
     * Picks the gallery still allows; set from outside, and while it stays at 0 every new pick is
     * refused with the capacity toast.
     */
    var remainCapacity: Int = 0
    /**
     * Maximum picks per add. It is checked before remainCapacity, so when both are reached the
     * per-add message is the one shown.
     */
    var singleAddLimit: Int = 12
    private val mImageDisplay: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.default_load).displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(15f))).build()
    }
    /**
     * Ids in the order they were picked; an item's badge number is its position here plus one.
     * Duplicates never enter, because clicking an id that is already present removes it.
     */
    private val mSelectWorkIdList: MutableList<Int> = mutableListOf()
    var iAddWorkCallback: IAddWorkCallback? = null

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // The entity comes from the tag set in bindData, so a click on a view without that tag
            // is ignored.
            val tag = v?.getTag(R.id.tag_0)
            if (tag is GuessDrawGalleryAddWorkEntity) {
                val id = tag.id
                if (mSelectWorkIdList.contains(id)) {
                    mSelectWorkIdList.remove(id)
                } else  {
                    if (mSelectWorkIdList.size >= singleAddLimit) {
                        ToastUtils.showText(v!!.context.getString(R.string.guess_draw_add_work_max_num_limit, singleAddLimit))
                        return
                    }
                    if (mSelectWorkIdList.size >= remainCapacity) {
                        ToastUtils.showText(R.string.guess_draw_add_work_num_limit)
                        return
                    }
                    mSelectWorkIdList.add(id)
                }
                iAddWorkCallback?.onSelectedNum(mSelectWorkIdList.size)
                // All rows are refreshed, not just the clicked one, because removing an id shifts
                // the numbers of later picks: with [7, 4, 9], unpicking 4 turns item 9's badge
                // from 3 to 2.
                notifyItemRangeChanged(0, itemCount, PAYLOAD_SELECT)
            }
        }
    }

    /**
     * Returns null for any position outside mDatas, so binding such a position changes nothing.
     */
    private fun getItemData(position : Int): GuessDrawGalleryAddWorkEntity? {
        if (mDatas.isNotEmpty() && !(position < 0 || position >= mDatas.size)) {
            return mDatas[position]
        }
        return null
    }

    fun setData(list : List<GuessDrawGalleryAddWorkEntity>) {
        // The count is read before clearing so the old size can be passed to notify.
        val itemCount = getItemCount()
        // Picks are dropped because their ids may not be among the new rows.
        mSelectWorkIdList.clear()
        mDatas.clear()
        mDatas.addAll(list)
        this.notify(itemCount)
    }

    /**
     * Existing picks are kept, and an empty page notifies nothing.
     */
    fun addData(list: List<GuessDrawGalleryAddWorkEntity>) {
        if (list.isEmpty()) {
            return
        }
        val currentSize = mDatas.size
        mDatas.addAll(list)
        notifyItemRangeInserted(currentSize, list.size)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddWorkViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_add_work, parent, false)
        return AddWorkViewHolder(inflate, mClickListener)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: AddWorkViewHolder, position: Int) {
        val itemData = getItemData(position)
        if (itemData != null) {
            holder.bindData(itemData)
        }
    }

    override fun onBindViewHolder(holder: AddWorkViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only PAYLOAD_SELECT payloads are handled here, re-drawing just the badge and shadow; a
        // bind with no payloads falls through to super.
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (payload == PAYLOAD_SELECT) {
                    val itemData = getItemData(position)
                    if (itemData != null) {
                        holder.setSelectStatus(itemData)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Hands out the live list, not a copy, so later clicks change what the caller holds.
     */
    fun getSelectIdsList() : List<Int> {
        return mSelectWorkIdList
    }

    interface IAddWorkCallback {
        fun onSelectedNum(selectedNum : Int)
    }

    /**
     * Returns 0 for an empty list, which the model reads as a first-page request rather than a
     * load-more.
     */
    fun getCurrentLastTime(): Long {
        return if (mDatas.isNotEmpty()) {
            mDatas.last().createTime
        } else 0
    }

    inner class AddWorkViewHolder(view: View, clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(view) {
        private val mIvWorkPic: ImageView by lazy { view.findViewById(R.id.iv_work_pic) }
        private val mTvSelectOrder: BaseTextView by lazy { view.findViewById(R.id.tv_select_order) }
        private val mTvWorkTitle: BaseTextView by lazy { view.findViewById(R.id.tv_work_title) }
        private val mViewShadow: View by lazy { view.findViewById(R.id.view_shadow) }

        init {
            view.setOnClickListener(clickListener)
        }

        fun bindData(itemData: GuessDrawGalleryAddWorkEntity) {
            itemView.setTag(R.id.tag_0, itemData)
            mTvWorkTitle.text = itemData.word
            ImageLoader.ins().displayImage(itemData.url, mIvWorkPic, mImageDisplay)
            setSelectStatus(itemData)
        }

        fun setSelectStatus(itemData: GuessDrawGalleryAddWorkEntity) {
            // Linear search for the pick position. A result of -1 means the item isn't picked,
            // which shows the empty choose icon and hides the shadow.
            var index = -1
            for ((thisIndex, id) in mSelectWorkIdList.withIndex()) {
                if (itemData.id == id) {
                    index = thisIndex
                    break
                }
            }
            if (index == -1) {
                mTvSelectOrder.text = ""
                mTvSelectOrder.setBackgroundResource(R.drawable.drawguess_exhibition_icn_choose)
                mViewShadow.visibility = View.INVISIBLE
            } else {
                mTvSelectOrder.text = "${index + 1}"
                mTvSelectOrder.setBackgroundResource(R.drawable.drawguess_exhibition_icn_yellow)
                mViewShadow.visibility = View.VISIBLE
            }
        }
    }
}
