/*
 * Keeps a list of lessons and lesson sets for a RecyclerView and binds each row through a wrapped
 * BaseVocalInfoViewHolder. Every bind also gets the shared money symbol. Data comes in through
 * setData, which replaces the list, or addData, which appends to it, and refreshBuyStatus changes
 * purchase flags in place. Each of these passes notify the item count it read before the change.
 */
package com.pelnoren.chunk.controller.adapter.vocal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo
import com.pelnoren.party.R

class LessonSetRecyclerAdapter: BaseRecyclerViewAdapter<LessonSetRecyclerAdapter.LessonSetViewHolder>() {
    /**
     * Handed to each view holder when the holder is created, so a listener set after rows exist
     * reaches only holders made later.
     */
    private var itemClickListener: AbsVocalListViewAdapter.IItemListener? = null
    fun setOnItemClickListener(clickListener: AbsVocalListViewAdapter.IItemListener?) {
        this.itemClickListener = clickListener
    }

    protected var inflater: LayoutInflater? = null

    private var mOptions: DisplayImageOptions? = null

    protected val list = ArrayList<LessonsBaseInfo>()

    /**
     * Returns early when CollectionUtils.isEmpty reports the input empty, so the !! below runs
     * only on a list that is present.
     */
    fun addData(list: List<LessonsBaseInfo>?) {
        if (CollectionUtils.isEmpty(list))
            return
        val itemCurCount = itemCount
        this.list.addAll(list!!)
        notify(itemCurCount)
    }

    /**
     * The symbol is stored even when the new list is empty, and the old count is read before clear
     * so notify gets the size that was on screen.
     */
    fun setData(moneySymbol: String?, list: List<LessonsBaseInfo>?) {
        val itemCurCount = itemCount
        this.moneySymbol = moneySymbol
        this.list.clear()
        if(!CollectionUtils.isEmpty(list))
            this.list.addAll(list!!)
        notify(itemCurCount)
    }

    protected var moneySymbol: String? = null

    /**
     * An id is matched against lessonSetId for set lessons and against lessonId otherwise. For
     * example, an item with isSetLesson, lessonSetId 7 and lessonId 3 is hit by id 7 but not by id
     * 3. notify runs only if at least one matching item's isBuy actually changed.
     */
    fun refreshBuyStatus(id: Int, isBuy: Boolean) {
        val itemCurCount = itemCount
        if (itemCount < 1)
            return
        var isNeedRefresh = false
        list.filter {
            (if (it.isSetLesson) it.lessonSetId else it.lessonId) == id
        }.forEach {
            if (it.isBuy != isBuy) {
                it.isBuy = isBuy
                isNeedRefresh = true
            }
        }
        if (isNeedRefresh)
            notify(itemCurCount)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonSetViewHolder {
        // The inflater comes from the first parent's context and is reused for every later row.
        if (null == inflater) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.lesson_set_list, parent, false)
        return LessonSetViewHolder(view, itemClickListener, mOptions)
    }

    override fun onBindViewHolder(holder: LessonSetViewHolder, position: Int) {
        holder.bindData(getItem(position), moneySymbol)
    }

    override fun getItemCount(): Int {
        return if (CollectionUtils.isEmpty(list))
            0
        else
            list.size
    }

    /**
     * A position outside the list gives null instead of throwing.
     */
    fun getItem(position: Int): LessonsBaseInfo? {
        return if (position >= 0 && position < this.list.size) {
            this.list[position]
        } else {
            null
        }
    }

    /**
     * Uses lessonId even for set lessons, and a missing item yields 0.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return item?.lessonId?.toLong()?:0
    }

    class LessonSetViewHolder: RecyclerView.ViewHolder {
        private val baseViewHolder: BaseVocalInfoViewHolder
        constructor(view: View, listener: AbsVocalListViewAdapter.IItemListener?, options: DisplayImageOptions?): super(view) {
            // initView maps this layout's views onto the base holder's fields, and the price text
            // view serves as the status view.
            baseViewHolder = object : BaseVocalInfoViewHolder(view, listener, options) {
                override fun initView(view: View?) {
                    lessonPictureIv = view?.findViewById(R.id.picture_iv)
                    lessonNameTv = view?.findViewById(R.id.name_tv)
                    browseCountTv = view?.findViewById(R.id.browse_count_tv)
                    statusTv = view?.findViewById(R.id.textbook_price_tv)
                }
            }
        }

        fun bindData(lessonsBaseInfo: LessonsBaseInfo?, moneySymbol: String?) {
            baseViewHolder.bindData(lessonsBaseInfo, moneySymbol)
        }
    }
}
