/*
 * Shows one footer tip in a red-envelope details list, chosen by status and type. Status 3 gives a
 * not-received message, and any other status gives a notice; for type 3 that notice includes a
 * minute count.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.party.R

class RedEnvelopeDetailsSideHolder(itemView: View) :RecyclerView.ViewHolder(itemView)  {
    private val tvCommonTips: BaseTextView = itemView.findViewById(R.id.tvCommonTips)
    fun onBind(status:Int,type: Int,duration:Int){
        if(status == 3){
            if(type == 3){
                tvCommonTips.setText(R.string.room_compere_red_not_received_promote)
            }else{
                tvCommonTips.setText(R.string.room_compere_red_not_received)
            }
        }else{
            if(type == 3){
                // Integer division drops the remainder, so 150 gives 2 and 59 gives 0.
                val minute = duration/60
                tvCommonTips.text = itemView.context.getString(R.string.only_show_last_14_bao_box_launch_back_promote,minute)
            }else{
                tvCommonTips.setText(R.string.only_show_last_14_bao_box_launch_back)
            }
        }
    }
}
