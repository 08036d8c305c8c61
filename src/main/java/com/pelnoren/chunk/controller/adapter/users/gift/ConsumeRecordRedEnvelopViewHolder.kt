/*
 * Binds one RedEnvelopeInfo row and routes clicks to a listener shared with the adapter. The whole
 * row is tagged with the item, and the more view carries the item plus its position under tag_0,
 * so the listener can tell which record and row were hit. Items of any other type leave the views
 * untouched.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.View

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.user.gift.RedEnvelopeInfo
import com.pelnoren.party.R

/**
 * 消费礼记录 红包VH
 */
class ConsumeRecordRedEnvelopViewHolder(
    itemView: View,
    var onClickListener: View.OnClickListener
) : ConsumeRecordBaseViewHolder(itemView) {
    
    /**
     * Every use of these views below goes through a safe call, so a view missing from the layout
     * is simply skipped.
     */
    private val itemEnvelopeName = itemView.findViewById<BaseTextView>(R.id.item_envelope_name)
    private val itemEnvelopeStatus = itemView.findViewById<BaseTextView>(R.id.item_envelope_status)
    private val itemEnvelopeCreateTime =
        itemView.findViewById<BaseTextView>(R.id.item_envelope_createTime)
    private val itemEnvelopeMore = itemView.findViewById<View>(R.id.item_envelope_more)
    
    init {
        // The listener is attached once, here. The position tag is refreshed on every click, as
        // rows below a removed one are not rebound.
        itemEnvelopeMore?.setOnClickListener { v ->
            v.setTag(R.id.tag_0, adapterPosition)
            onClickListener.onClick(v)
        }
    }

    override fun onBindUI(position: Int, info: Any?) {
        super.onBindUI(position, info)
        if (info is RedEnvelopeInfo) {
            itemView.tag = info
            itemView.setOnClickListener(onClickListener)
            // type 2 and 3 map to their own names; any other value shows the password name.
            itemEnvelopeName?.setText(
                when (info.type) {
                    2 -> R.string.room_compere_red_envelope_fens
                    3 -> R.string.room_compere_red_envelope_expand
                    else -> R.string.room_compere_red_envelope_password
                }
            )
            // status 1 and 2 have their own text; anything else counts as expired. The background
            // below uses the same mapping, so text and background stay paired.
            itemEnvelopeStatus?.setText(
                when (info.status) {
                    1 -> R.string.consume_record_red_envelope_grabbing
                    2 -> R.string.consume_record_red_envelope_all_grabbed
                    else -> R.string.consume_record_red_envelope_expired
                }
            )
            itemEnvelopeStatus?.setBackgroundResource(
                when (info.status) {
                    1 -> R.drawable.shape_solid_19e5b4_radius_2dp
                    2 -> R.drawable.shape_solid_ff4a64_radius_2dp
                    else -> R.drawable.shape_solid_cccccc_radius_2dp
                }
            )
            // Time is formatted against server time derived from the local clock.
            itemEnvelopeCreateTime?.setText(
                TimeFormat.getCommonFormatTime2(
                    info.createTime,
                    TimeFormat.getServerTimeMillisByLocal()
                )
            )
            itemEnvelopeMore?.setTag(info)
            // Bind-time position; the click handler in init overwrites it with adapterPosition
            // before each click is passed on.
            itemEnvelopeMore?.setTag(R.id.tag_0, position)
        }
    }

}
