/*
 * Binds one claimer row in a red-envelope details list: the amount, name, level, avatar, time and
 * a lucky badge. For type 3 the amount and badge are hidden. Otherwise isLuck picks between a
 * highlighted amount color with the lucky tip and a plain color without it. The whole entry is
 * stored in tag_0 on both the avatar and the row, and both use the same click listener.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeDetailsUserEntity
import com.pelnoren.party.R

class RedEnvelopeDetailsHolder(itemView:View,var mDisplayImageOptions: DisplayImageOptions, var mOnBaseClickListener: OnBaseClickListener):RecyclerView.ViewHolder(itemView) {
    private var user_avatar: ImageView = itemView.findViewById(R.id.user_avatar)
    private var levelView: UserLevelView = itemView.findViewById(R.id.levelView)
    private var user_name: BaseTextView = itemView.findViewById(R.id.user_name)
    private var user_time: BaseTextView = itemView.findViewById(R.id.user_time)
    private var user_tips: BaseTextView = itemView.findViewById(R.id.user_tips)
    private var red_show: BaseTextView = itemView.findViewById(R.id.red_show)
     fun onBind(redEnvelopeListEntity: RedEnvelopeDetailsUserEntity, type:Int){
         redEnvelopeListEntity.let {
             // Type 3 only hides these two views and leaves their text and color as they were; the
             // amount text is still written below.
             if(type == 3){
                 red_show.visibility = View.GONE
                 user_tips.visibility = View.GONE
             }else{
                 if(it.isLuck()){
                     user_tips.setText(R.string.red_packet_received_luck)
                     user_tips.visibility = View.VISIBLE
                     red_show.setTextColor(ContextCompat.getColor(red_show.context, R.color.color_ff583c))
                 }else{
                     red_show.setTextColor(ContextCompat.getColor(red_show.context, R.color.yc_80b))
                     user_tips.visibility = View.GONE
                 }
             }

             // The amount is the kd number followed by the unit string, so kd 25 gives "25" with
             // the unit appended.
             red_show.text = it.kd.toString() + red_show.context.getString(R.string.k_dou)
             it.userEntity?.let{ user ->
                 levelView.setUserLevel(user.level)
                 user_name.text = user.nickname
                 ImageLoader.ins().displayImage(user.portrait,user_avatar,mDisplayImageOptions)
             }
             // The tag holds the details entity rather than its nested user, so the listener has
             // to reach the user through it.
             user_avatar.setTag(R.id.tag_0,it)
             user_avatar.setOnClickListener(mOnBaseClickListener)
             user_time.text = TimeFormat.getCommonFormatTime1(user_time.context,it.createTime)
             itemView.setTag(R.id.tag_0,it)
             itemView.setOnClickListener(mOnBaseClickListener)
          }
     }
}
