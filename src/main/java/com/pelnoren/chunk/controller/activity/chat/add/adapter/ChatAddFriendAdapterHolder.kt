/*
 * Fills one row of a RecyclerView list of searched users with an avatar, nickname, online dot,
 * level, id and an action button that depends on the relationship. The adapter builds the holder
 * from an inflated row view and calls onBind for each position it shows. Child views are looked up
 * on first use and reused afterwards. Both clickable views carry the bound user as their tag, so
 * one shared listener can tell the rows apart. Each bind sets the state of all nine child views,
 * so nothing from a previous user remains when the holder is recycled.
 */
package com.pelnoren.chunk.controller.activity.chat.add.adapter

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.party.R

class ChatAddFriendAdapterHolder : RecyclerView.ViewHolder {

    constructor(itemView: View) : super(itemView) {

    }

    /**
     * Each lookup runs once per holder, when onBind first touches the view, and the result is kept
     * for every later bind of the recycled row.
     */
    private val chatAddFriendAdapterHolder_avatar: CircleImageView by lazy {
        itemView.findViewById<CircleImageView>(R.id.chatAddFriendAdapterHolder_avatar)
    }

    private val chatAddFriendAdapterHolder_attention: LinearLayout by lazy {
        itemView.findViewById<LinearLayout>(R.id.chatAddFriendAdapterHolder_attention)
    }

    private val chatAddFriendAdapterHolder_iv_attention: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.chatAddFriendAdapterHolder_iv_attention)
    }

    private val chatAddFriendAdapterHolder_btv_attention: BaseTextView by lazy {
        itemView.findViewById<BaseTextView>(R.id.chatAddFriendAdapterHolder_btv_attention)
    }

    private val chatAddFriendAdapterHolder_paddingSpaceLine: View by lazy {
        itemView.findViewById<View>(R.id.chatAddFriendAdapterHolder_paddingSpaceLine)
    }

    private val chatAddFriendAdapterHolder_fullSpaceLine: View by lazy {
        itemView.findViewById<View>(R.id.chatAddFriendAdapterHolder_fullSpaceLine)
    }

    private val searchUserItem_btv_level: UserLevelView by lazy {
        itemView.findViewById<UserLevelView>(R.id.searchUserItem_btv_level)
    }

    private val chatAddFriendAdapterHolder_nickname: BaseTextView by lazy {
        itemView.findViewById<BaseTextView>(R.id.chatAddFriendAdapterHolder_nickname)
    }

    private val chatAddFriendAdapterHolder_id: BaseTextView by lazy {
        itemView.findViewById<BaseTextView>(R.id.chatAddFriendAdapterHolder_id)
    }

    /**
     * mOptions goes to the image loader unchanged, and isLastItem only chooses which separator
     * line is shown.
     */
    fun onBind(user: SearchUserEntity, mOptions: DisplayImageOptions, isLastItem: Boolean, clickListener: OnBaseClickListener) {
        // The tag holds the user because the shared listener receives only the clicked view.
        // Setting it on every bind stops a recycled row from reporting the previous user.
        chatAddFriendAdapterHolder_attention.tag = user;
        chatAddFriendAdapterHolder_attention.setOnClickListener(clickListener)
        chatAddFriendAdapterHolder_avatar.tag = user
        chatAddFriendAdapterHolder_avatar.setOnClickListener(clickListener)
        val context = chatAddFriendAdapterHolder_attention.context;
        val resources = context.resources;
        chatAddFriendAdapterHolder_nickname.text = user.nickname
        ImageLoader.ins().displayImage(user.portrait, chatAddFriendAdapterHolder_avatar, mOptions);
        searchUserItem_btv_level.setUserLevel(user.level)
        chatAddFriendAdapterHolder_id.text = resources.getString(R.string.user_id, user.userIdString)
        // The online state picks a green or grey dot drawn at the end of the nickname. The other
        // three drawable slots are set to null.
        chatAddFriendAdapterHolder_nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(chatAddFriendAdapterHolder_nickname.context, if (user.isOnline()) R.drawable.circle_point_green else R.drawable.circle_point_grey), null);
        val relationShip: Int = user.relationShip
        // Codes 1 and 3 both show the after-follow icon, each with its own label. Code 2 and any
        // other value, such as 0, show the follow icon with the attention label.
        when (relationShip) {
            1 -> {
                chatAddFriendAdapterHolder_iv_attention.setImageResource(R.drawable.public_afterfollow_chat);
                chatAddFriendAdapterHolder_btv_attention.text = resources.getString(R.string.already_attention_hello);
            }
            3 -> {
                chatAddFriendAdapterHolder_iv_attention.setImageResource(R.drawable.public_afterfollow_chat);
                chatAddFriendAdapterHolder_btv_attention.text = resources.getString(R.string.chat_start_chat);
            }
            2 -> {
                chatAddFriendAdapterHolder_iv_attention.setImageResource(R.drawable.user_fans);
                chatAddFriendAdapterHolder_btv_attention.text = resources.getString(R.string.attention);
            }
            else -> {
                chatAddFriendAdapterHolder_iv_attention.setImageResource(R.drawable.user_fans);
                chatAddFriendAdapterHolder_btv_attention.text = resources.getString(R.string.attention);
            }
        }
        // Exactly one separator shows per row: the full-width line on the last row and the padded
        // line on every other row. Both are set each time because a holder can move between
        // positions.
        chatAddFriendAdapterHolder_fullSpaceLine.visibility = if (isLastItem) View.VISIBLE else View.GONE;
        chatAddFriendAdapterHolder_paddingSpaceLine.visibility = if (isLastItem) View.GONE else View.VISIBLE;
    }


}
