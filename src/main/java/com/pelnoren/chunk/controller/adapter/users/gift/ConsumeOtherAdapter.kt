/*
 * Shows a paged list of OtherRecordInfo records in one of two row styles chosen by tab, plus a tip
 * row. A single sentinel OtherRecordInfo(null) is handed to the footer-variant setters for batches
 * of 1 to 19 items, and any item equal to it gets the footer view type. getNorItemType,
 * createHolder and getLayoutId must agree on the type constants, and convert then passes each
 * row's item to its holder's onBindUI. getLastOffsetTime reads createTime back from the end of the
 * list.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.model.user.gift.OtherRecordInfo
import com.pelnoren.party.R

/**
 * tab 0 selects the KD row layout and KD footer tip; any other value selects the box ones.
 */
class ConsumeOtherAdapter(private val tab: Int) : BaseMoreAdapter<OtherRecordInfo>() {
    /**
     * Sentinel matched by equality in getNorItemType and getLastOffsetTime; FootViewHolder ignores
     * its fields.
     */
    private val otherRecordInfo = OtherRecordInfo(null)
    /**
     * Scans from the last item backwards and returns the first non-zero createTime, with the
     * sentinel counted as 0. Example: [100, 200, sentinel] checks index 2 (0), then index 1, and
     * returns 200. An empty list, or one with only zero times, returns 0.
     */
    fun getLastOffsetTime(): Long {
        var offset: Long = 0
        var index = mData.size - 1
        while (index > -1) {
            offset = getItem(index).takeIf { it != otherRecordInfo }?.createTime ?: 0L
            if (0L != offset) {
                break
            }
            index--
        }
        return offset
    }
    
    /**
     * Batches of 1 to 19 items go to setDataFooter with the sentinel; null, empty or 20-plus
     * batches take the plain path. Example: 15 items take the footer path, 20 do not.
     */
    override fun setData(data: Collection<OtherRecordInfo>?, hasMore: Boolean) {
        if (null != data && data.isNotEmpty() && data.size < 20) {
            super.setDataFooter(data, otherRecordInfo, hasMore)
        } else {
            super.setData(data, hasMore)
        }
    }
    
    /**
     * Same size rule as setData, applied to each appended page.
     */
    override fun addData(newData: Collection<OtherRecordInfo>?, hasMore: Boolean) {
        if (null != newData && newData.isNotEmpty() && newData.size < 20) {
            super.addDataFooter(newData, otherRecordInfo, hasMore)
        } else {
            super.addData(newData, hasMore)
        }
    }
    
    /**
     * Any view type other than box or footer, including TYPE_NORMAL_KD, gets a KD holder.
     */
    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL_BOX -> {
                NormalBoxViewHolder(view)
            }
            TYPE_FOOTER -> {
                FootViewHolder(view)
            }
            else -> {
                NormalKdViewHolder(view)
            }
        }
    }
    
    override fun getNorItemCount(): Int {
        return mData.size
    }
    
    /**
     * Items equal to the sentinel are footers whatever the tab; the count check keeps an empty
     * list from being indexed.
     */
    override fun getNorItemType(position: Int): Int {
        return if (getNorItemCount() > 0 && mData[position] == otherRecordInfo) {
            TYPE_FOOTER
        } else if (tab == 0) {
            TYPE_NORMAL_KD
        } else {
            TYPE_NORMAL_BOX
        }
    }
    
    /**
     * Each branch hands the item and position to the concrete holder; holders of other types are
     * not bound.
     */
    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: OtherRecordInfo?) {
        when (holder) {
            is NormalKdViewHolder -> {
                holder.onBindUI(itemData, position)
            }
            is NormalBoxViewHolder -> {
                holder.onBindUI(itemData, position)
            }
            is FootViewHolder -> {
                holder.onBindUI(itemData, position)
            }
        }
    }
    
    /**
     * The footer type falls through to the else branch, so that layout must contain tvCommonTips.
     */
    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            TYPE_NORMAL_KD -> {
                R.layout.item_consume_record_bao_kd
            }
            TYPE_NORMAL_BOX -> {
                R.layout.item_consume_record_bao_treasure
            }
            else -> {
                R.layout.commen_consume_record_last_14_day
            }
        }
    }
    
    inner class FootViewHolder(view: View) : BaseHolder(view) {
        private val tvCommonTips = view.findViewById<BaseTextView>(R.id.tvCommonTips)
        
        /**
         * The item is ignored; only tab decides which tip string is shown.
         */
        override fun onBindUI(info: OtherRecordInfo?, position: Int) {
            if (tab == 0) {
                tvCommonTips.setText(R.string.only_show_last_14_bao_kd_record)
            } else {
                tvCommonTips.setText(R.string.only_show_last_14_bao_box_record)
            }
        }
    }
    
    inner class NormalBoxViewHolder(view: View) : BaseHolder(view) {
        private val tvTime = view.findViewById<BaseTextView>(R.id.tvTime)
        private val tvName = view.findViewById<BaseTextView>(R.id.tvName)
        private val tvRoom = view.findViewById<BaseTextView>(R.id.tvRoom)
        private val tvBoxType = view.findViewById<BaseTextView>(R.id.tvBoxType)
        private val doubleBoxImg = view.findViewById<ImageView>(R.id.double_box_img)
        private val treasureBoxGuarantee = view.findViewById<TextView>(R.id.treasureBoxGuarantee)
        
        /**
         * A null item leaves every view as it was. roomType.typeName is used as a string resource
         * id, followed by a newline and roomCode.
         */
        override fun onBindUI(info: OtherRecordInfo?, position: Int) {
            info?.run {
                tvName.text = LangManager.instance().convertString(giftName)
                tvTime.text = TimeFormat.getCommonFormatTime2ByServerNewLine(createTime)
                tvRoom.text = "${tvRoom.context.getString(roomType.typeName)} \n$roomCode"
                // The double icon shows only when bombBatter is above 1: 2 shows it, 1 or 0 hide
                // it.
                doubleBoxImg.visibility = if (info.bombBatter <= 1) View.GONE else View.VISIBLE
                treasureBoxGuarantee.visibility = if (info.isEnsure) View.VISIBLE else View.GONE
                // Treasure types other than these three leave tvBoxType's text unchanged.
                when (info.treasureType) {
                    "gold" -> {
                        tvBoxType.setText(R.string.treasure_gold_type)
                    }
                    "silver" -> {
                        tvBoxType.setText(R.string.treasure_silver_type)
                    }
                    "bronze" -> {
                        tvBoxType.setText(R.string.treasure_bronze_type)
                    }
                }
            }
        }
    }
    
    inner class NormalKdViewHolder(view: View) : BaseHolder(view) {
        private val tvTime = view.findViewById<BaseTextView>(R.id.tvTime)
        private val tvName = view.findViewById<BaseTextView>(R.id.tvName)
        private val tvMultiple = view.findViewById<BaseTextView>(R.id.tvMultiple)
        private val doubleImg = view.findViewById<ImageView>(R.id.double_img)
    
        /**
         * Same null handling as the box row; multiple is shown as its plain number and the double
         * icon follows the same bombBatter above 1 rule.
         */
        override fun onBindUI(info: OtherRecordInfo?, position: Int) {
            info?.run {
                tvName.text = LangManager.instance().convertString(giftName)
                tvTime.text = TimeFormat.getCommonFormatTime2ByServerNewLine(createTime)
                tvMultiple.text = multiple.toString()
                doubleImg.visibility = if (info.bombBatter > 1) View.VISIBLE else View.GONE
            }
        }
    }
    
    abstract class BaseHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun onBindUI(info: OtherRecordInfo?, position: Int)
    }
    
    companion object {
        const val TYPE_NORMAL_KD = 0
        const val TYPE_NORMAL_BOX = 1
        private const val TYPE_FOOTER = 2
    }
    
}
