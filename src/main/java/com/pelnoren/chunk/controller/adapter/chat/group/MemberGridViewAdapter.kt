/*
 * Fills a grid of group members. Each cell shows the member's avatar and nickname, plus an
 * optional badge whose text and background depend on the member's role and on whether the group is
 * a VIP group. setMember replaces the whole list, and each holder binds one member and stores it
 * in the cell's tag. One click listener, shared by all cells, reads that tag back and passes the
 * member to the IActionListener given at construction.
 */
package com.pelnoren.chunk.controller.adapter.chat.group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.MemberRole
import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity
import com.pelnoren.party.R

/**
 * isVipGroup is fixed for the adapter's lifetime and decides which badge strings and backgrounds
 * owners and deputies get.
 */
class MemberGridViewAdapter(context: Context, private val isVipGroup: Boolean, private val listener: IActionListener) : RecyclerView.Adapter<MemberGridViewAdapter.MemberVieHolder>(){

    /**
     * Receives the member of a tapped cell, never null.
     */
    interface IActionListener{
        fun onUserClick(memberEntity: GroupMemberSimpleEntity)
    }

    /**
     * Created once from the constructor context and reused to inflate every cell.
     */
    private val infLayoutInflater = LayoutInflater.from(context)
    private val list = arrayListOf<GroupMemberSimpleEntity>()
    /**
     * Avatar options shared by every cell, with the generic loading image as placeholder.
     */
    private val imageOptions =  LoadImageUtils.getBuilder(R.drawable.default_load).build()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberVieHolder {
        val view = infLayoutInflater.inflate(R.layout.chat_group_member_item_layout, parent, false)
        return MemberVieHolder(view)
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MemberVieHolder, position: Int) {
        // RecyclerView passes only positions below getItemCount, so direct indexing stays in
        // range.
        holder.bindData(list[position])
    }

    /**
     * Replaces all members and refreshes the whole grid, as the count may change. A null list
     * empties the grid.
     */
    fun setMember(memberList: List<GroupMemberSimpleEntity>?){
        list.clear()
        memberList?.let {
            list.addAll(it)
        }
        notifyDataSetChanged()
    }

    inner class MemberVieHolder(view: View): RecyclerView.ViewHolder(view){
        private val coverIv = view.findViewById<CircleImageView>(R.id.coverIv)
        private val groupOwnerFlag = view.findViewById<BaseTextView>(R.id.groupOwnerFlag)
        private val memberNickNameTv = view.findViewById<NicknameView>(R.id.memberNickNameTv)

        init {
            // Every cell uses the adapter's single listener, which identifies the member through
            // the tag set in bindData.
            itemView.setOnClickListener(onclick)
        }

        fun bindData(groupMemberSimpleEntity: GroupMemberSimpleEntity?){
            // The tag is set before the null check, so a null member clears the previous tag and
            // clicks on that cell are ignored.
            itemView.tag = groupMemberSimpleEntity
            if (groupMemberSimpleEntity == null) {
                return
            }
            // Without a user, the avatar and nickname are left untouched.
            groupMemberSimpleEntity.user?.let {
                ImageLoader.ins().displayImage(it.portrait, coverIv, imageOptions)
                memberNickNameTv.setNickname(it)
            }
            val userGroupInfo = groupMemberSimpleEntity.userGroupInfo
            // A custom title, when present, replaces the role's default text for owners and
            // deputies. It is the only case in which a plain member shows a badge, and any other
            // role hides the badge.
            val role = MemberRole.look(userGroupInfo.role)
            // VIP groups take the default text from the role's subStrResId instead of strResId.
            if (isVipGroup) {
                when (role) {
                    MemberRole.Owner -> {
                        val title = userGroupInfo.title
                        if (!title.isNullOrEmpty()) { // 自定义头衔
                            groupOwnerFlag.setText(title)
                        } else {
                            groupOwnerFlag.setText(role.subStrResId)
                        }
                        // Only the VIP owner gets this fixed gradient; every other visible badge
                        // uses the role's own bgResId.
                        groupOwnerFlag.setBackgroundResource(R.drawable.shape_gradient_ff583c_ffb468_radius_7_5)
                        groupOwnerFlag.visibility = View.VISIBLE
                    }
                    MemberRole.Deputy -> {
                        val title = userGroupInfo.title
                        if (!title.isNullOrEmpty()) { // 自定义头衔
                            groupOwnerFlag.setText(title)
                        } else {
                            groupOwnerFlag.setText(role.subStrResId)
                        }
                        groupOwnerFlag.visibility = View.VISIBLE
                        groupOwnerFlag.setBackgroundResource(role.bgResId)
                    }
                    MemberRole.Member -> { // 普通成员仅有自定义头衔时才显示
                        val title = userGroupInfo.title
                        if (!title.isNullOrEmpty()) { // 自定义头衔
                            groupOwnerFlag.setText(title)
                            groupOwnerFlag.visibility = View.VISIBLE
                            groupOwnerFlag.setBackgroundResource(role.bgResId)
                        } else {
                            groupOwnerFlag.visibility = View.GONE
                        }
                    }
                    else -> {
                        // The badge is hidden explicitly because holders are reused and may still
                        // show a badge from an earlier member.
                        groupOwnerFlag.visibility = View.GONE
                    }
                }
            } else {
                // Non-VIP groups use strResId for the default text and the role's own background
                // for both owners and deputies.
                when (role) {
                    MemberRole.Owner -> {
                        val title = userGroupInfo.title
                        if (!title.isNullOrEmpty()) { // 自定义头衔
                            groupOwnerFlag.setText(title)
                        } else {
                            groupOwnerFlag.setText(role.strResId)
                        }
                        groupOwnerFlag.visibility = View.VISIBLE
                        groupOwnerFlag.setBackgroundResource(role.bgResId)
                    }
                    MemberRole.Deputy -> {
                        val title = userGroupInfo.title
                        if (!title.isNullOrEmpty()) { // 自定义头衔
                            groupOwnerFlag.setText(title)
                        } else {
                            groupOwnerFlag.setText(role.strResId)
                        }
                        groupOwnerFlag.visibility = View.VISIBLE
                        groupOwnerFlag.setBackgroundResource(role.bgResId)
                    }
                    MemberRole.Member -> { // 普通成员仅有自定义头衔时才显示
                        val title = userGroupInfo.title
                        if (!title.isNullOrEmpty()) { // 自定义头衔
                            groupOwnerFlag.setText(title)
                            groupOwnerFlag.visibility = View.VISIBLE
                            groupOwnerFlag.setBackgroundResource(role.bgResId)
                        } else {
                            groupOwnerFlag.visibility = View.GONE
                        }
                    }
                    else -> {
                        // Hidden here for the same reuse reason as in the VIP branch.
                        groupOwnerFlag.visibility = View.GONE
                    }
                }
            }
        }
    }


    private val onclick = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            v?:return
            when(v.id){
                // Matches only when the cell root carries the itemLayout id from the layout. The
                // safe cast skips cells that were bound with no member.
                R.id.itemLayout -> {
                    (v.tag as? GroupMemberSimpleEntity)?.let {
                        listener.onUserClick(it)
                    }
                }
            }
        }
    }
}
