/*
 * Displays recharge records, and a short batch of 1 to 19 records also gets a fixed footer
 * sentinel telling the user only recent records are shown. Each normal row shows the product names
 * passed through LangManager, the formatted time, and a status label whose text and color come
 * from payStatus. Long-pressing a row or tapping its more icon sends the bound record to
 * IRechargeRecordListener. The view tags set in onBindUI are what make that hand-off possible.
 * delRechargeRecord removes a record and reports whether only the sentinel remains. lastOffsetTime
 * returns the newest non-zero createTime counted from the end, skipping the sentinel.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.model.user.gift.RechargeRecordInfo
import com.pelnoren.party.R

/**
 * @Description: 充值记录的adapter.
 */

class RechargeRecordAdapter : BaseMoreAdapter<RechargeRecordInfo>() {
    /**
     * The one sentinel row for this adapter; items equal to it are treated as the footer.
     */
    private val rechargeRecordInfo: RechargeRecordInfo = RechargeRecordInfo(null)

    private var mRechargeRecordListener: IRechargeRecordListener? = null

    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_FOOTER = 1
    }

    override fun setData(data: Collection<RechargeRecordInfo>?, hasMore: Boolean) {
        // Example: 5 records go to setDataFooter with the sentinel; 20 records, an empty list or
        // null go straight to super.setData.
        if (data != null && !data.isEmpty() && data.size < 20) {
            super.setDataFooter(data, rechargeRecordInfo, hasMore)
        } else {
            super.setData(data, hasMore)
        }
    }

    override fun addData(newData: Collection<RechargeRecordInfo>?, hasMore: Boolean) {
        if (newData != null && !newData.isEmpty() && newData.size < 20) {
            super.addDataFooter(newData, rechargeRecordInfo, hasMore)
        } else {
            super.addData(newData, hasMore)
        }
    }

    val lastOffsetTime: Long
        get() {
            var createTime: Long = 0
            // Walks backward past the sentinel and any zero createTime. For [r1(300), r2(180),
            // footer] it returns 180; with no usable time it returns 0.
            loop@ for (i in mData.size.dec() downTo 0) {
                val item = getItem(i)
                val tempCreateTime: Long
                if (item == rechargeRecordInfo) {
                    continue@loop
                } else {
                    tempCreateTime = item?.createTime ?: 0
                    if (tempCreateTime != 0L) {
                        createTime = tempCreateTime
                        break@loop
                    }
                }
            }
            return createTime
        }

    /**
     * @Description  如果所有的充值记录都被删掉，则返回true，外部可隐藏删除标识。
     * @param info 充值记录.
     * @return boolean
     */

    fun delRechargeRecord(info: RechargeRecordInfo?): Boolean {
        // The count is taken before the removal so notify can be given the old size. Removal uses
        // equality and does nothing if info is absent. The result is also true when mData ends up
        // completely empty.
        val oldSize: Int = itemCount
        mData.remove(info)
        notify(oldSize)
        // The footer sentinel is skipped, so this is true once all records are removed.
        return mData.all { it === rechargeRecordInfo }
    }

    override fun getNorItemCount(): Int {
        return mData.size
    }

    /**
     * @Description 创建holder.
     * @return RecyclerView.ViewHolder
     */

    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FOOTER) {
            FootViewHolder(view)
        } else {
            NormalViewHolder(view)
        }
    }

    override fun getNorItemType(position: Int): Int {
        // Equality with the sentinel, not the position, marks the footer row.
        return if (getNorItemCount() > 0 && mData[position] == rechargeRecordInfo) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: RechargeRecordInfo?) {
        if (holder is NormalViewHolder) {
            holder.onBindUI(itemData, position)
        } else if (holder is FootViewHolder) {
            holder.onBindUI()
        }
    }

    /**
     * Declared inner so holders can reach the adapter's listener objects; the footer always shows
     * the same fixed notice.
     */
    inner class FootViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var tvCommonTips: BaseTextView = view.findViewById<View>(R.id.tvCommonTips) as BaseTextView

        fun onBindUI() {
            tvCommonTips.setText(R.string.only_show_last_14_recharge_record)
        }
    }

    inner class NormalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view.findViewById(R.id.rootView)
        private val tvName: BaseTextView = view.findViewById<View>(R.id.tvName) as BaseTextView
        private val tvTime: BaseTextView = view.findViewById<View>(R.id.tvTime) as BaseTextView
        private val tvStatus: BaseTextView = view.findViewById<View>(R.id.tvStatus) as BaseTextView
        private val commodityTv: BaseTextView = view.findViewById<View>(R.id.commodity_tv) as BaseTextView
        private val bonusTv: BaseTextView = view.findViewById<View>(R.id.bonus_tv) as BaseTextView
        private val moreIcon: View = view.findViewById(R.id.more_icon)

        init {
            // Both listeners are shared adapter fields; each one reads the record from the tag of
            // the view it was clicked on.
            rootView.setOnLongClickListener(mOnBaseLongClickListener)
            moreIcon.setOnClickListener(mOnBaseClickListener)
        }

        fun onBindUI(info: RechargeRecordInfo?, position: Int) {
            info?.let { it ->

                tvName.text = LangManager.instance().convertString(info.productTypeName)
                tvTime.text = TimeFormat.getCommonFormatTime2ByServer(info.createTime)
                commodityTv.text = LangManager.instance().convertString(info.productName)
                bonusTv.text = LangManager.instance().convertString(info.additional)
                // Only -2, 1 and -1 set the label. Any other status leaves the text and color from
                // the view's previous binding in place.
                when (info.payStatus) {
                    -2 -> {
                        tvStatus.setText(R.string.recharge_status_handling)
                        tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.yc_80b))
                    }
                    1 -> {
                        tvStatus.setText(R.string.recharge_status_pay_success)
                        tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.green))
                    }
                    -1 -> {
                        tvStatus.setText(R.string.recharge_status_pay_fail)
                        tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.red))
                    }
                    else -> {
                    }
                }
                // 用于长按显示删除dialog、点击删除。
                rootView.tag = info
                moreIcon.tag = info
                // Stores the adapter position for the click listener, which forwards a click only
                // when this tag is an Int.
                moreIcon.setTag(R.id.tag_0, position)
            }
        }

    }

    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == TYPE_NORMAL) {
            R.layout.item_consume_record_recharge
        } else {
            R.layout.commen_consume_record_last_14_day
        }
    }

    // 监听器
    private val mOnBaseLongClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View): Boolean {
            // Only long presses on rootView are handled; its tag must hold a RechargeRecordInfo
            // before onDelRecord is called.
            if (v.id == R.id.rootView) {
                (v.tag as? RechargeRecordInfo)?.let {
                    mRechargeRecordListener?.onDelRecord(it)
                }
            }
            return super.onLongClick(v)
        }
    }
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View) {

            val recordInfo = view.tag
            val position = view.getTag(R.id.tag_0)
            // Both tags come from onBindUI; if either is missing or of another type, nothing
            // happens.
            if (recordInfo is RechargeRecordInfo && position is Int) {
                mRechargeRecordListener?.onClickDelRecord(position, recordInfo)
            }

        }
    }

    /**
     * @Description  删除
     */

    interface IRechargeRecordListener {
        fun onDelRecord(info: RechargeRecordInfo)

        fun onClickDelRecord(position: Int, recordInfo: RechargeRecordInfo)

    }

    /**
     * Passing null stops both delete callbacks.
     */
    fun setRechargeRecordListener(rechargeRecordListener: IRechargeRecordListener?) {
        mRechargeRecordListener = rechargeRecordListener
    }
}
