/*
 * Shows a family's members as avatar items in a RecyclerView. setData replaces the whole list and
 * notifies a removal and then an insertion, and each ViewHolder draws the avatar, pendant, role
 * title and nickname from one GroupUserEntity. All holders share one click listener: bindData
 * stores the member in the avatar view's tag, and a click reads that tag back and passes the
 * member to the IFamilyHomeMemberAdapter set through setIFamilyHomeMemberAdapter. Clicks that
 * happen before that listener is set are dropped.
 */
package com.pelnoren.chunk.controller.adapter.family.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.party.R

class FamilyHomeMemberAdapter : RecyclerView.Adapter<FamilyHomeMemberAdapter.ViewHolder>() {

    /**
     * Stays null until the first setData; getItemCount reports 0 while it is null.
     */
    private var mMembers: ArrayList<GroupUserEntity>? = null
    private val mImageDisplayImageOptions: DisplayImageOptions
    /**
     * One instance serves every holder; it finds the clicked member only through the tag that
     * bindData put on the avatar view, so a view with no member tag does nothing.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val view = v?.tag
            if (view is GroupUserEntity && mIFamilyHomeMemberAdapter != null) {
                mIFamilyHomeMemberAdapter!!.onAvatarClick(view)
            }
        }
    }
    private var mIFamilyHomeMemberAdapter: IFamilyHomeMemberAdapter? = null

    init {
        // Avatars load with the default_load placeholder and are drawn as circles by
        // CircleBitmapDisplayer.
        this.mImageDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(CircleBitmapDisplayer())
                .build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_home_member, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(mMembers?.get(position))
    }

    override fun getItemCount(): Int {
        return if (mMembers != null) mMembers!!.size else 0
    }

    /**
     * Replaces the content rather than appending: with 3 old members and a new list of 5, it
     * reports items 0 to 2 removed, empties the list, then reports 5 items inserted at 0. The
     * caller's list is never kept: the first call copies it, and later calls add its items to the
     * cleared internal list.
     */
    fun setData(list: ArrayList<GroupUserEntity>) {
        val itemCount = itemCount
        if (itemCount > 0) {
            notifyItemRangeRemoved(0, itemCount)
            mMembers?.clear()
        }

        if (mMembers == null) {
            mMembers = ArrayList(list)
        } else {
            mMembers!!.addAll(list)
        }

        val newItemCount = getItemCount()
        if (newItemCount > 0) {
            notifyItemRangeInserted(0, newItemCount)
        }
    }

    fun setIFamilyHomeMemberAdapter(listener: IFamilyHomeMemberAdapter) {
        this.mIFamilyHomeMemberAdapter = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mFamilyHomeMemberPavAvatarView: PendantAvatarView
        private val mFamilyHomeMemberTvTitleView: TextView
        private val mFamilyHomeMemberTvNickname: NicknameView

        init {

            mFamilyHomeMemberPavAvatarView = itemView.findViewById(R.id.itemFamilyHomeMember_pav_avatarView)

            mFamilyHomeMemberTvTitleView = itemView.findViewById(R.id.itemFamilyHomeMember_tv_titleView)

            mFamilyHomeMemberTvNickname = itemView.findViewById(R.id.itemFamilyHomeMember_tv_nickname)

            mFamilyHomeMemberPavAvatarView.setOnClickListener(mOnClickListener)
        }

        fun bindData(member: GroupUserEntity?) {
            // A null member leaves the row as it was last bound.
            if (member != null) {
                mFamilyHomeMemberPavAvatarView.displayAvatarAndPendantByCustomOptions(member.portrait, member.pendant, mImageDisplayImageOptions)
                // The tag links this avatar view to its current member for the shared click
                // listener; it is rewritten on each bind, so a recycled view reports the newest
                // member.
                mFamilyHomeMemberPavAvatarView.tag = member

                // MemberRole.look maps the role code to an entry whose bgResId sets the title
                // badge background.
                val role = FamilyConfig.MemberRole.look(member.role.role)

                mFamilyHomeMemberTvTitleView.setBackgroundResource(role.bgResId)
                mFamilyHomeMemberTvTitleView.text = member.role.title

                // A null or empty title hides the badge with INVISIBLE rather than GONE, so the
                // row keeps the title's space and the layout does not shift.
                val isTitleEmpty = member.role.title == null || member.role.title.length == 0
                mFamilyHomeMemberTvTitleView.visibility = if (isTitleEmpty) View.INVISIBLE else View.VISIBLE

                mFamilyHomeMemberTvNickname.setNickname(member)
            }
        }
    }

    interface IFamilyHomeMemberAdapter {
        fun onAvatarClick(userEntity: GroupUserEntity)
    }
}
