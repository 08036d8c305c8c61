/*
 * Fills one row of the mention list with either the "everyone" entry or a group member's avatar,
 * nickname, level and role badge. The two kinds of row differ in which view tag holds the entity:
 * the "everyone" row stores it under R.id.tag_0 and clears the plain tag, and a member row does
 * the reverse. The shared click listener can then tell which kind was tapped by which tag is set.
 * Views are recycled, so each branch resets the tags and visibilities that the other branch
 * changes.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChatFamilyAtAdapterHolder
(itemView: View,
 val click: OnBaseClickListener,
 val build: DisplayImageOptions) : RecyclerView.ViewHolder(itemView) {

    var chatFamilyAtAdapter_root: View = itemView.findViewById(R.id.chatFamilyAtAdapter_root)
    var chatFamilyAtAdapter_avatar: ImageView = itemView.findViewById(R.id.chatFamilyAtAdapter_avatar)
    var chatFamilyAtAdapter_nickname: NicknameView = itemView.findViewById(R.id.chatFamilyAtAdapter_nickname)
    var chatFamilyAtAdapter_gradeText: BaseTextView = itemView.findViewById(R.id.chatFamilyAtAdapter_gradeText)
    var chatFamilyAtAdapter_userLevelView: UserLevelView = itemView.findViewById(R.id.chatFamilyAtAdapter_userLevelView)

    //内容填充
    fun onBind(tag: GroupUserEntity, user: GroupUserEntity) {
        // Compared by ==, so the adapter's placeholder, or any entity equal to it, takes the
        // "everyone" branch.
        if (tag == user) {
            chatFamilyAtAdapter_root.run {
                setTag(R.id.tag_0, tag)
                // The plain tag is cleared because a recycled view may still hold a member from an
                // earlier bind.
                setTag(null)
                setOnClickListener(click)
            }
            // The "everyone" icon is loaded from a drawable URI without the circular options used
            // for members.
            ImageLoader.ins().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.circle_all_at2x.toString()), chatFamilyAtAdapter_avatar)
            chatFamilyAtAdapter_nickname.setNickname(R.string.chat_at_all, null, 0f)
            chatFamilyAtAdapter_gradeText.visibility = View.GONE
            chatFamilyAtAdapter_userLevelView.visibility = View.GONE

        } else {
            // These were hidden if this view last showed the "everyone" row, so they are shown
            // again first.
            chatFamilyAtAdapter_userLevelView.visibility = View.VISIBLE
            chatFamilyAtAdapter_gradeText.visibility = View.VISIBLE
            chatFamilyAtAdapter_root.run {
                setTag(user)
                setTag(R.id.tag_0, null)
                setOnClickListener(click)
            }
            ImageLoader.ins().displayImage(user.portrait, chatFamilyAtAdapter_avatar, build)
            chatFamilyAtAdapter_userLevelView.setUserLevel(user.level)
            chatFamilyAtAdapter_nickname.setNickname(user as BaseUserEntity)
            chatFamilyAtAdapter_gradeText.run {
                val role = user.role
                if (role != null) {
                    // The badge shows only when the role has a title and does not map to visitor.
                    // A null role, an empty title or the visitor role all hide it.
                    val memberRole = FamilyConfig.MemberRole.look(role.role)
                    if (TextUtils.isEmpty(role.title) || memberRole === FamilyConfig.MemberRole.visitor) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        // The badge background comes from the role that look returns, and the text
                        // comes from the role's own title.
                        setBackgroundResource(memberRole.bgResId)
                        text = role.title
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }

    }

}
