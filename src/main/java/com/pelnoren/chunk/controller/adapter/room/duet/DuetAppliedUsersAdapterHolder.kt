/*
 * Binds one applied user into a row's avatar, nickname, level, headset icon and gender icon views.
 * The agree button and the avatar share one click listener passed in by the caller, and each
 * carries this holder as its tag. From the clicked view, a listener can therefore reach the holder
 * and read mHolderReferenceUser, which every bind call replaces. The headset status decides
 * whether the extra text and headset icon are shown, and where the nickname frame is anchored
 * vertically.
 */
package com.pelnoren.chunk.controller.adapter.room.duet

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity
import com.pelnoren.party.R

/**
 * options is used only for loading the avatar, and clickListener is attached once here rather than
 * on every bind.
 */
class DuetAppliedUsersAdapterHolder(itemView: View, private val options: DisplayImageOptions, clickListener: View.OnClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val duetAppliedUsersAdapterHolder_iv_avatar: ImageView=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_iv_avatar)
    private val duetAppliedUsersAdapterHolder_iv_gender:ImageView=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_iv_gender)
    private val duetAppliedUsersAdapterHolder_itv_nickname: NicknameView=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_itv_nickname)
    private val duetAppliedUsersAdapterHolder_ulv_level: UserLevelView=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_ulv_level)
    private val duetAppliedUsersAdapterHolder_iv_headsetStatus: ImageView=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_iv_headsetStatus)
    private val duetAppliedUsersAdapterHolder_tv_cliOs:TextView=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_tv_cliOs)
    private val duetAppliedUsersAdapterHolder_tv_agree: TextView=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_tv_agree)
    private val duetAppliedUsersAdapterHolder_fl_nickname:FrameLayout=itemView.findViewById(R.id.duetAppliedUsersAdapterHolder_fl_nickname)
    /**
     * Replaced on each bind, so after recycling it always refers to the user most recently bound
     * into this row; it is null if bind was given null.
     */
    internal var mHolderReferenceUser: DuetAppliedUserEntity? = null

    /**
     * Tags point at the holder, not at a user, so they stay valid across recycling without being
     * reset in bind.
     */
    init {
        duetAppliedUsersAdapterHolder_tv_agree.tag = this
        duetAppliedUsersAdapterHolder_iv_avatar.tag = this
        duetAppliedUsersAdapterHolder_tv_agree.setOnClickListener(clickListener)
        duetAppliedUsersAdapterHolder_iv_avatar.setOnClickListener(clickListener)
    }

    internal fun bind(position: Int, user: DuetAppliedUserEntity?) {

        // Stored before the null check, so a null user clears the reference while leaving every
        // view as it was.
        mHolderReferenceUser = user
        mHolderReferenceUser?.let { _user->
            ImageLoader.ins().displayImage(_user.portrait, duetAppliedUsersAdapterHolder_iv_avatar,options)
            duetAppliedUsersAdapterHolder_itv_nickname.setNickname(_user)
            duetAppliedUsersAdapterHolder_ulv_level.setUserLevel(_user.level)
            duetAppliedUsersAdapterHolder_iv_headsetStatus.setImageResource(_user.headset.iconDrawable)
            // The cast requires the nickname frame's parent to be a ConstraintLayout; any other
            // parent throws ClassCastException here.
            val layoutParams = duetAppliedUsersAdapterHolder_fl_nickname.layoutParams as ConstraintLayout.LayoutParams
            // Each branch sets one bottom constraint and unsets the other, because a recycled row
            // may still carry the constraint from its previous user.
            if (_user.headset== RoomConfig.HeadsetStatus.None){
                duetAppliedUsersAdapterHolder_tv_cliOs.visibility=View.VISIBLE
                duetAppliedUsersAdapterHolder_iv_headsetStatus.visibility=View.VISIBLE
                layoutParams.bottomToBottom=ConstraintSet.UNSET
                layoutParams.bottomToTop=R.id.duetAppliedUsersAdapterHolder_iv_headsetStatus
            }else{
                duetAppliedUsersAdapterHolder_tv_cliOs.visibility=View.GONE
                duetAppliedUsersAdapterHolder_iv_headsetStatus.visibility=View.GONE
                layoutParams.bottomToBottom=ConstraintSet.PARENT_ID
                layoutParams.bottomToTop=ConstraintSet.UNSET
            }
            // Editing LayoutParams fields in place does not trigger a layout pass by itself, so
            // the new constraints only take effect after this call.
            duetAppliedUsersAdapterHolder_fl_nickname.requestLayout()
            // 1 = male, 2 = female
            when(_user.gender){
                1-> duetAppliedUsersAdapterHolder_iv_gender.setImageResource(R.drawable.male)
                2-> duetAppliedUsersAdapterHolder_iv_gender.setImageResource(R.drawable.female)
                else->{
                    // For any other value, such as 0, the icon is cleared so a recycled row does
                    // not keep the previous user's gender icon.
                    duetAppliedUsersAdapterHolder_iv_gender.setImageDrawable(null)
                }
            }
        }
    }
}
