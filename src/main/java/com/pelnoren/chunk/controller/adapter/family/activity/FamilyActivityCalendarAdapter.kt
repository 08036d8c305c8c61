/*
 * Displays a list of calendar days, one row per FamilyCalendarEntity, and reports taps on a day
 * through IOnItemClickListener. setData replaces the whole list, signalling the removal of the old
 * rows and then the insertion of the new ones. onBindViewHolder passes each entry together with
 * the one before it, so that ViewHolder.bindData can hide repeated month labels. Each row's view
 * tag holds its bound entity, and one shared click listener reads it back.
 */
package com.pelnoren.chunk.controller.adapter.family.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.family.activity.FamilyCalendarEntity
import com.pelnoren.party.R

/**
 * @说明: 家族日历视图
 */

class FamilyActivityCalendarAdapter : RecyclerView.Adapter<FamilyActivityCalendarAdapter.ViewHolder>() {
    /**
     * Null until the first setData; every read treats null as an empty list, which gives zero
     * items.
     */
    private var mList: ArrayList<FamilyCalendarEntity>? = null
    private var mItemClickListener: IOnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_activity_calendar, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each row gets its own entity plus the previous one, and position 0 gets null as the
        // previous one, so its month label always shows. For example, the entries March 30, March
        // 31 and April 1 show the month on rows 0 and 2 only.
        holder.bindData(if (mList == null) (null) else (mList!![position]),
                if (mList == null || position == 0) (null) else (mList!![position - 1]))
    }

    override fun getItemCount() = if (mList == null) (0) else (mList!!.size)

    fun setData(calendars: List<FamilyCalendarEntity>) {
        // The old count is read before the list changes, so the removal notice covers exactly the
        // rows that RecyclerView currently holds.
        val count = itemCount
        if (count > 0) {
            notifyItemRangeRemoved(0, count)
            mList?.clear()
        }//删除旧数据
        if (mList.isNullOrEmpty()) {
            // After the clear above the list is empty, so a new ArrayList copy of calendars is
            // stored. Later changes to the caller's list therefore don't reach the adapter.
            mList = ArrayList(calendars)
        } else {
            mList?.addAll(calendars)
        }//创建或添加新数据
        notifyItemRangeInserted(0, itemCount)//加载新数据
    }

    fun setOnItemClickListener(itemClickListener: IOnItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * One listener instance is shared by every row. It finds the tapped day from the view tag set
     * in bindData, and does nothing when there is no entity tag or no listener is set.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            (v?.tag as? FamilyCalendarEntity)?.let { mItemClickListener?.onItemClick(it) }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 初始化变量以及信息
         */
        private val mFamilyActivityCalendarTvMonthView: TextView = itemView.findViewById(R.id.itemFamilyActivityCalendar_tv_monthView)//月份
        private val mFamilyActivityCalendarIvTodayView: View = itemView.findViewById(R.id.itemFamilyActivityCalendar_iv_todayView)//当前日
        private val mFamilyActivityCalendarTvDayView: TextView = itemView.findViewById(R.id.itemFamilyActivityCalendar_tv_dayView)//天
        private val mFamilyActivityCalendarIvIconView: View = itemView.findViewById(R.id.itemFamilyActivityCalendar_iv_iconView)//活动
        private val mFamilyActivityCalendarTvWeekView: TextView = itemView.findViewById(R.id.itemFamilyActivityCalendar_tv_weekView)//星期

        /**
         * 初始化listener
         */
        init {
            itemView.setOnClickListener(mOnClickListener)
        }

        fun bindData(entity: FamilyCalendarEntity?, lastEntity: FamilyCalendarEntity?) {
            if (entity != null) {
                //进行数据加载
                itemView.tag = entity
                //1.加载月份
                if (entity.month == lastEntity?.month) {//与上一项同月
                    // INVISIBLE rather than GONE keeps the label's space, so day cells line up
                    // whether or not the month shows. The text is set in both branches.
                    mFamilyActivityCalendarTvMonthView.visibility = View.INVISIBLE
                    mFamilyActivityCalendarTvMonthView.text = mFamilyActivityCalendarTvMonthView.resources.getString(entity.month.getString())//不可见
                } else {
                    mFamilyActivityCalendarTvMonthView.visibility = View.VISIBLE
                    mFamilyActivityCalendarTvMonthView.text = mFamilyActivityCalendarTvMonthView.resources.getString(entity.month.getString())//可见
                }
                //2.加载当前天
                mFamilyActivityCalendarIvTodayView.visibility = if (entity.isToday) (View.VISIBLE) else (View.INVISIBLE)
                //3.加载日
                mFamilyActivityCalendarTvDayView.text = entity.day.toString()
                //4.加载活动
                mFamilyActivityCalendarIvIconView.visibility = if (entity.hasData) (View.VISIBLE) else (View.INVISIBLE)
                //5.加载星期
                mFamilyActivityCalendarTvWeekView.text = mFamilyActivityCalendarTvWeekView.resources.getString(entity.week.getString())
            }
        }
    }

    /**
     * 日历项点击监听器
     */
    interface IOnItemClickListener {
        /**
         * Receives the entity bound to the tapped row.
         */
        fun onItemClick(calendar: FamilyCalendarEntity)
    }
}
