/*
 * Footer row showing the string resource in textId and ignoring position and item;
 * ConsumeRecordBaseAdapter replaces the recharge-tip default when it creates the holder.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.View

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.party.R

class ConsumeRecordFootViewHolder(itemView: View) :
    ConsumeRecordBaseViewHolder(itemView) {
    
    private val tvCommonTips = itemView.findViewById<BaseTextView>(R.id.tvCommonTips)
    
    var textId: Int = R.string.only_show_last_14_recharge_record
    
    override fun onBindUI(position: Int, info: Any?) {
        tvCommonTips?.setText(textId)
    }
}
