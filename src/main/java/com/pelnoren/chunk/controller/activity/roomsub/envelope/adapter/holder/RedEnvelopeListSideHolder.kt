/*
 * A footer row for the red-envelope list that sets one fixed tip text; onBind takes no data, so
 * every bind shows the same message.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.party.R

class RedEnvelopeListSideHolder(itemView: View) :RecyclerView.ViewHolder(itemView)  {
    private var tipsView: BaseTextView = itemView.findViewById(R.id.tvCommonTips)
    fun onBind(){
        tipsView.setText(R.string.only_show_last_14_bao_box_launch)
    }
}
