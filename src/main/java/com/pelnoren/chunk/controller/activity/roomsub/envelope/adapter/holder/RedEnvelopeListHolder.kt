/*
 * Binds one row of a red-envelope list: a status badge, the sender's name and avatar, and a
 * creation time shown relative to a server-based reference. The entity goes into tag_0 on both the
 * avatar and the row, so the shared click listener can act on it.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeListEntity
import com.pelnoren.party.R

class RedEnvelopeListHolder(itemView:View,private val mUserAvatarDisplayImageOption:DisplayImageOptions,val mClickListener: OnBaseClickListener): RecyclerView.ViewHolder(itemView) {
    val userAvatar: ImageView = itemView.findViewById(R.id.user_avatar)
    val userName: BaseTextView =  itemView.findViewById(R.id.user_name)
    private val userTime: BaseTextView = itemView.findViewById(R.id.user_time)
    private val userTips: BaseTextView =  itemView.findViewById(R.id.user_tips)
    val redShow: BaseTextView =  itemView.findViewById(R.id.red_show)
    fun onBind(entity:RedEnvelopeListEntity){
         // Statuses 1, 2 and 3 each set a text and a matching background. Any other status sets
         // neither, so a reused holder keeps the badge from its previous bind.
         when(entity.status){
            1->{
                userTips.setText(R.string.consume_record_red_envelope_grabbing)
                userTips.setBackgroundResource(R.drawable.shape_solid_19e5b4_radius_2dp)
            }
            2->{
                userTips.setText(R.string.consume_record_red_envelope_all_grabbed)
                userTips.setBackgroundResource(R.drawable.shape_solid_ff4a64_radius_2dp)
            }
            3->{
                userTips.setText(R.string.consume_record_red_envelope_expired)
                userTips.setBackgroundResource(R.drawable.shape_solid_cccccc_radius_2dp)
            }
        }

         entity.userEntity?.let {
         userName.text = it.nickname
         ImageLoader.ins().displayImage(it.portrait,userAvatar,mUserAvatarDisplayImageOption)
         }
         // The avatar tag holds the whole list entity, the same as the row tag, so both clicks
         // carry the same object.
         userAvatar.setTag(R.id.tag_0,entity)
         userAvatar.setOnClickListener(mClickListener)
         // createTime is formatted relative to the reference time returned by
         // getServerTimeMillisByLocal.
         userTime.text = TimeFormat.getCommonFormatTime2(entity.createTime,TimeFormat.getServerTimeMillisByLocal())
         itemView.setTag(R.id.tag_0,entity)
         itemView.setOnClickListener(mClickListener)
    }

}
