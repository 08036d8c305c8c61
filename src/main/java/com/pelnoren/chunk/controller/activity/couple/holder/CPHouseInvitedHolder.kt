/*
 * Shows the invited state of the page: the current user and an invited partner side by side, with
 * names, avatars, a time line from the partner's expiry time, a description and a chat button. The
 * constructor inflates the layout unattached and wires the clicks. bindData fills the views and
 * stores the partner entity as a view tag, which the click listener later reads back. The owner
 * moves the view in and out of a container through the CPHouseStateHolder methods.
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
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.couple.info.CoupleInvitedUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * @describe 已访fragment界面(已邀请状态)
 */
class CPHouseInvitedHolder(inflater: LayoutInflater, parent: ConstraintLayout?, listener: Listener?) : CPHouseStateHolder {

    /**
     * Declared before mLayout because property initializers and the init block run in declaration
     * order, so the listener exists when init registers it. Chat and partner-avatar clicks read
     * the entity that bindData stored under tag_0. Until bindData gets a non-null user, that tag
     * is absent and these clicks do nothing.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.cpHouseInvitedTvChat -> {
                   val entity = v?.getTag(R.id.tag_0)
                    if(entity is BaseUserEntity){
                        listener?.chatToCp(entity)
                    }
                }
                R.id.cpHouseInvitedIvMySelfAvatar -> {
                    // The own avatar gets its entity fresh from BaseUserConfig on each click
                    // rather than from a tag.
                    listener?.openUserPanel(BaseUserConfig.ins().newUserEntity())
                }
                R.id.cpHouseInvitedIvMyCpAvatar -> {
                    val entity = v?.getTag(R.id.tag_0)
                    if(entity is BaseUserEntity){
                        listener?.openUserPanel(entity)
                    }
                }
            }
        }
    }

    private val mLayout: View
    private var cpHouseInvitedIvMySelfAvatar: CircleImageView? = null
    private var cpHouseInvitedIvMyCpAvatar: CircleImageView? = null
    private var cpHouseInvitedTvMySelfName: BaseTextView? = null
    private var cpHouseInvitedTvMyCpName: BaseTextView? = null
    private var cpHouseInvitedTvLeaveTime: BaseTextView? = null
    private var cpHouseInvitedTvChat: BaseTextView? = null
    private var cpHouseInvitedTvDesc: BaseTextView? = null
    private var mOptions: DisplayImageOptions? = null

    init {
        // attachToRoot is false, so parent only supplies layout params and the view stays detached
        // until addToContainer.
        mLayout = inflater.inflate(R.layout.holder_cp_house_invited_page, parent, false)

        cpHouseInvitedIvMySelfAvatar = mLayout.findViewById(R.id.cpHouseInvitedIvMySelfAvatar)
        cpHouseInvitedIvMySelfAvatar?.setOnClickListener(mOnBaseClickListener)
        cpHouseInvitedIvMyCpAvatar = mLayout.findViewById(R.id.cpHouseInvitedIvMyCpAvatar)
        cpHouseInvitedIvMyCpAvatar?.setOnClickListener(mOnBaseClickListener)
        cpHouseInvitedTvMySelfName = mLayout.findViewById(R.id.cpHouseInvitedTvMySelfName)
        cpHouseInvitedTvMyCpName = mLayout.findViewById(R.id.cpHouseInvitedTvMyCpName)
        cpHouseInvitedTvLeaveTime = mLayout.findViewById(R.id.cpHouseInvitedTvLeaveTime)
        cpHouseInvitedTvChat = mLayout.findViewById(R.id.cpHouseInvitedTvChat)
        cpHouseInvitedTvChat?.setOnClickListener(mOnBaseClickListener)
        cpHouseInvitedTvDesc = mLayout.findViewById(R.id.cpHouseInvitedTvDesc)

        // Built once around public_default_head and shared by both avatar loads.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    }

    /**
     * The own name and portrait always come from BaseUserConfig. With a null invitedUser, the
     * partner name, chat text, avatar and tags keep whatever an earlier call set. The time line is
     * then formatted from 0L, and a null desc shows an empty string.
     */
    fun bindData(invitedUser: CoupleInvitedUserEntity?,desc:String?){
        cpHouseInvitedTvMySelfName?.text = BaseUserConfig.ins().userNickname
        ImageLoader.ins().displayImage(BaseUserConfig.ins().userPortrait,cpHouseInvitedIvMySelfAvatar,mOptions)
        if(invitedUser != null) {
            cpHouseInvitedTvMyCpName?.text = invitedUser.nickname
            cpHouseInvitedTvChat?.setText(if(invitedUser.isMale) R.string.cp_house_go_chat_to_him else R.string.cp_house_go_chat_to_her)
            ImageLoader.ins().displayImage(invitedUser.portrait, cpHouseInvitedIvMyCpAvatar, mOptions)
            cpHouseInvitedIvMyCpAvatar?.setTag(R.id.tag_0,invitedUser)
            cpHouseInvitedTvChat?.setTag(R.id.tag_0,invitedUser)
        }
        cpHouseInvitedTvLeaveTime?.text = TimeFormat.formatForCP(cpHouseInvitedTvLeaveTime?.context, invitedUser?.expireTime ?: 0L)
        cpHouseInvitedTvDesc?.text = desc ?: ""

    }

    /**
     * A View can have only one parent, and addView throws for a child that still has one, so the
     * view is detached first. Calling again with the same container does nothing. Index 0 places
     * the view first, under the container's other children. With a null container the view is only
     * detached.
     */
    override fun addToContainer(container: ConstraintLayout?) {
        val parent = mLayout.parent
        if (parent != container) {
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

    /**
     * Receives the resolved click targets, each with the entity the click was for.
     */
    interface Listener {
        fun chatToCp(userEntity: BaseUserEntity)
        fun openUserPanel(userEntity: BaseUserEntity)
    }
}
