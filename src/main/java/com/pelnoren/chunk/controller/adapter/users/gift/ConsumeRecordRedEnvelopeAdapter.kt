/*
 * Lists red-envelope records with a tip footer, using one sentinel RedEnvelopeInfo(null) that
 * isFooterItem spots by equality. Batches of 1 to 19 items reach the footer-variant setters along
 * with the sentinel. Clicks from every row holder share onClickListener, which forwards to
 * recordBaseAdapterCallback, and deleteData drops a row only when its redPacketId still matches.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.text.TextUtils
import android.view.View

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.user.gift.RedEnvelopeInfo
import com.pelnoren.party.R

/**
 * 消费记录 红包
 */
class ConsumeRecordRedEnvelopeAdapter : ConsumeRecordBaseAdapter<RedEnvelopeInfo>() {
    
    private val redEnvelopeInfo = RedEnvelopeInfo(null)
    
    /**
     * Views other than the more button are treated as the row and need a RedEnvelopeInfo tag; the
     * more button also needs an Int at tag_0. Missing tags or a null callback do nothing.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v?.id != R.id.item_envelope_more) {
                val tag = v?.tag
                if (tag is RedEnvelopeInfo) {
                    recordBaseAdapterCallback?.onItemClick(tag)
                }
            } else {
                val tag = v?.tag
                val position = v?.getTag(R.id.tag_0)
                if (tag is RedEnvelopeInfo && position is Int) {
                    recordBaseAdapterCallback?.onItemMoreClick(position, tag)
                }
            }
        }
    }
    
    var recordBaseAdapterCallback: IConsumeRecordRedEnvelopeAdapter? = null
    
    override fun provideNormalLayout(): Int {
        return R.layout.item_consume_record_red_envelope
    }

    override fun isFooterItem(position: Int): Boolean {
        return mData[position] == redEnvelopeInfo
    }

    override fun onCreateNormalViewHolder(
        itemView: View
    ): ConsumeRecordBaseViewHolder {
        return ConsumeRecordRedEnvelopViewHolder(itemView, onClickListener)
    }
    
    /**
     * Set here because createHolder copies it into each footer holder.
     */
    init {
        footViewHolderTextStringID = R.string.only_show_last_14_bao_box_launch
    }
    
    /**
     * Example: 15 records take the footer path; 0, null or 20 records do not.
     */
    override fun setData(data: Collection<RedEnvelopeInfo>?, hasMore: Boolean) {
        if (null != data && data.isNotEmpty() && data.size < 20) {
            super.setDataFooter(data, redEnvelopeInfo, hasMore)
        } else {
            super.setData(data, hasMore)
        }
    }
    
    override fun addData(newData: Collection<RedEnvelopeInfo>?, hasMore: Boolean) {
        if (null != newData && newData.isNotEmpty() && newData.size < 20) {
            super.addDataFooter(newData, redEnvelopeInfo, hasMore)
        } else {
            super.addData(newData, hasMore)
        }
    }
    
    /**
     * Removes only when strId equals redPacketId as text, e.g. 42 and "42"; a mismatch, such as a
     * row that has moved, changes nothing.
     */
    override fun deleteData(position: Int, strId: String) {
        val redEnvelopeInfo = getItem(position)
        if (TextUtils.equals(strId, redEnvelopeInfo?.redPacketId?.toString())) {
            mData.removeAt(position)
            notifyItemRemoved(position)
        }
    }
    
    override fun getNorItemCount(): Int {
        return mData.size
    }
    
    /**
     * Walks back from the end, treating the sentinel as 0, and returns the first non-zero
     * createTime or 0.
     */
    override fun getLastOffsetTime(): Long {
        var offset: Long = 0
        var index = mData.size - 1
        while (index > -1) {
            offset = getItem(index).takeIf { it != redEnvelopeInfo }?.createTime ?: 0L
            if (offset != 0L) {
                break
            }
            index--
        }
        return offset
    }

    /**
     * Counts every entry in mData, so it is true only when mData holds nothing.
     */
    override fun isEmpty(): Boolean {
        return getNorItemCount() == 0
    }
    
    interface IConsumeRecordRedEnvelopeAdapter {

        fun onItemClick(redEnvelopeInfo: RedEnvelopeInfo)

        fun onItemMoreClick(position: Int, envelopeInfo: RedEnvelopeInfo)
    }
    
}
