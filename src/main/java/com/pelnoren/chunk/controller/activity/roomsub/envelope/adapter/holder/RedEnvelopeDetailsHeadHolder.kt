/*
 * Fills the header row of a red-envelope details list from the values passed to onBind: the
 * sender's name and avatar, a type-dependent middle panel, a language-dependent label and a claim
 * summary line. Type 2 shows the follow panel, type 3 shows an optional count of designated users,
 * and any other type shows the code panel. The summary uses coin values for type 3 and kd values
 * otherwise. Both avatars keep their user in tag_0 and share one click listener, so the listener
 * can tell the sender from the followed user by the clicked view.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.adapter.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class RedEnvelopeDetailsHeadHolder(itemView:View,var mDisplayImageOptions: DisplayImageOptions, var mOnBaseClickListener: OnBaseClickListener): RecyclerView.ViewHolder(itemView) {

    private var user_name_tips1: BaseTextView =  itemView.findViewById(R.id.user_name_tips1)
    private var user_name_tips2: BaseTextView =  itemView.findViewById(R.id.user_name_tips2)
    private var tips_view: BaseTextView =  itemView.findViewById(R.id.tips_view)
    private var user_name: BaseTextView =  itemView.findViewById(R.id.user_name)
    private var user_avatar: ImageView =  itemView.findViewById(R.id.user_avatar)
    private var fens_view: View =  itemView.findViewById(R.id.fens_view)
    private var code_view: BaseTextView = itemView.findViewById(R.id.code_view)
    private var follow_user_name: BaseTextView = itemView.findViewById(R.id.follow_user_name)
    private var claim_details_view: BaseTextView =  itemView.findViewById(R.id.claim_details_view)
    private var follow_user_avatar: ImageView =  itemView.findViewById(R.id.follow_user_avatar)

    /**
     *
     * @param type  红包 1:提到类口令，2:关注类个人口令，3:指定升级用户
     *
     */
    fun onBind(type: Int,
               message: String?,
               userEntity: BaseUserEntity?,
               followUser: BaseUserEntity?,
               count: Int,
               kd: Int,
               receiveKd: Int,
               receiveCount: Int,
               gold: Int,
               useGold: Int,
               giveUserCount: Int){
        userEntity?.let {
            user_name.text = it.nickname
            ImageLoader.ins().displayImage(it.portrait,user_avatar,mDisplayImageOptions)
        }
        // A RecyclerView holder is reused across binds, so every branch sets the visibility of
        // both fens_view and code_view rather than relying on layout defaults.
        when(type){
            2->{
                fens_view.visibility = View.VISIBLE
                code_view.visibility = View.GONE
                tips_view.setText(R.string.room_compere_red_record_fens)
                followUser?.let{
                    follow_user_name.text = followUser.nickname
                    ImageLoader.ins().displayImage(it.portrait,follow_user_avatar,mDisplayImageOptions)
                }

            }
            3->{
                // The count line appears only when giveUserCount is positive; 0 or a negative
                // value hides it.
                if(giveUserCount > 0){
                    code_view.visibility = View.VISIBLE
                    code_view.text = itemView.context.getString(R.string.room_compere_red_envelope_expand_title_code_view, giveUserCount)
                }else{
                    code_view.visibility = View.GONE
                }
                fens_view.visibility = View.GONE
                tips_view.setText(R.string.room_compere_red_envelope_expand_str)
            }
            else->{
                code_view.visibility = View.VISIBLE
                // Joins the code label, a full-width colon and the message, so a message of "abc"
                // reads as the label followed by "：abc".
                code_view.text = itemView.context.getString(R.string.room_compere_red_record_code)+"："+message
                fens_view.visibility = View.GONE
                tips_view.setText(R.string.room_compere_red_record_code)
            }
        }
        // Identity comparison works because enum entries are singletons; only EN shows the first
        // label, and every other language shows the second.
        if (LangManager.instance().currentLangType === LangTypeEnum.EN) {
            user_name_tips1.visibility = View.VISIBLE
            user_name_tips2.visibility = View.GONE
        } else {
            user_name_tips1.visibility = View.GONE
            user_name_tips2.visibility = View.VISIBLE
        }
        // The listener reads the user from tag_0; followUser may be null, so that tag can be null
        // while the listener is still attached.
        user_avatar.setTag(R.id.tag_0,userEntity)
        user_avatar.setOnClickListener(mOnBaseClickListener)

        follow_user_avatar.setTag(R.id.tag_0,followUser)
        follow_user_avatar.setOnClickListener(mOnBaseClickListener)
        if(type == 3){
            // Arguments go in the order received count, total count, used coins, total coins; the
            // other branch puts receiveKd and kd in the coin slots.
            claim_details_view.text = itemView.context.getString(R.string.room_compere_red_record_received_promote, receiveCount,count,useGold,gold)
        }else{
            claim_details_view.text = itemView.context.getString(R.string.room_compere_red_record_received, receiveCount,count,receiveKd,kd)
        }
    }
}
