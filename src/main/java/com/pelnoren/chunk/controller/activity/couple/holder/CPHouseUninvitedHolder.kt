/*
 * Shows the not-yet-invited state: the current user's name and avatar beside a partner slot, a
 * description and an invite button. The layout is inflated unattached and its clicks are wired in
 * the constructor. bindData fills only the user's own fields, since this state has no partner
 * data. The owner moves the view in and out of a container through the CPHouseStateHolder methods,
 * with the same logic as the invited holder.
 */
package com.pelnoren.chunk.controller.activity.couple.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * @describe 已访fragment界面(未邀请状态)
 */
class CPHouseUninvitedHolder(inflater: LayoutInflater,parent:ConstraintLayout?,listener:Listener?) : CPHouseStateHolder {

    /**
     * Declared before mLayout so the init block can register it. The invite button and the empty
     * partner avatar both call inviteCp, and no view tags are read here.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.cpHouseUninvitedTvInvite, R.id.cpHouseUninvitedIvMyCpAvatar -> {
                    listener?.inviteCp()
                }
                R.id.cpHouseUninvitedIvMySelfAvatar -> {
                    listener?.openUserPanel(BaseUserConfig.ins().newUserEntity())
                }
            }
        }
    }

    private val mLayout: View
    private var cpHouseUninvitedIvMySelfAvatar: CircleImageView? = null
    private var cpHouseUninvitedIvMyCpAvatar: CircleImageView? = null
    private var cpHouseUninvitedTvMySelfName: BaseTextView? = null
    private var cpHouseUninvitedTvInvite: BaseTextView? = null
    private var cpHouseUninvitedTvDesc: BaseTextView? = null
    private var mOptions: DisplayImageOptions? = null

    init {
        mLayout = inflater.inflate(R.layout.holder_cp_house_uninvited_page, parent, false)

        cpHouseUninvitedIvMySelfAvatar = mLayout.findViewById(R.id.cpHouseUninvitedIvMySelfAvatar)
        cpHouseUninvitedIvMySelfAvatar?.setOnClickListener(mOnBaseClickListener)
        cpHouseUninvitedIvMyCpAvatar = mLayout.findViewById(R.id.cpHouseUninvitedIvMyCpAvatar)
        cpHouseUninvitedIvMyCpAvatar?.setOnClickListener(mOnBaseClickListener)
        cpHouseUninvitedTvMySelfName = mLayout.findViewById(R.id.cpHouseUninvitedTvMySelfName)
        cpHouseUninvitedTvInvite = mLayout.findViewById(R.id.cpHouseUninvitedTvInvite)
        cpHouseUninvitedTvInvite?.setOnClickListener(mOnBaseClickListener)
        cpHouseUninvitedTvDesc = mLayout.findViewById(R.id.cpHouseUninvitedTvDesc)

        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    }

    /**
     * A null desc shows an empty string. The own name and portrait are reread from BaseUserConfig
     * on every call, so rebinding reflects any change there.
     */
    fun bindData(desc:String?){
        cpHouseUninvitedTvMySelfName?.text = BaseUserConfig.ins().userNickname
        ImageLoader.ins().displayImage(BaseUserConfig.ins().userPortrait, cpHouseUninvitedIvMySelfAvatar,mOptions)
        cpHouseUninvitedTvDesc?.text = desc ?: ""
    }


    /**
     * Does nothing when the view is already in container. Otherwise it detaches the view from its
     * old parent first, because addView throws for a child that still has a parent, then inserts
     * it at index 0. A null container leaves the view detached.
     */
    override fun addToContainer(container: ConstraintLayout?) {
        val parent = mLayout.parent
        if(parent != container) {
            if ((parent is ViewGroup)) {
                parent.removeView(mLayout)
            }
            container?.addView(mLayout, 0)
        }
    }

    override fun removeFromContainer() {
        val parent = mLayout.parent
        if (parent is ViewGroup) {
            parent.removeView(mLayout)
        }
    }

    override fun reset() {
    }

    interface Listener{
        fun inviteCp()
        fun openUserPanel(userEntity: BaseUserEntity)
    }

}
