/*
 * Binds one user card in a flash-room chat list: avatar, nickname, gender icon, and optional
 * distance and interest tags. onBind takes nullable inputs and hides the distance and interest
 * rows when they are empty. The user entity is stored as the avatar's tag before the click
 * listener is attached. One interests adapter is created lazily per holder and refilled on each
 * bind, so a recycled holder reuses it.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.adapter.flashroom.FlashInterestsFlowItemAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class FlashChatSystemViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up once when the holder is built and reused on every later bind.
     */
    private val chatHolder_systemUserAvatar: CircleImageView = itemView.findViewById(R.id.chatHolder_systemUserAvatar)
    private val chatHolder_systemUserSex: ImageView = itemView.findViewById(R.id.chatHolder_systemUserSex)
    private val chatHolder_systemUserNickname: NicknameView = itemView.findViewById(R.id.chatHolder_systemUserNickname)
    private val chatHolder_systemUserDistance: BaseTextView = itemView.findViewById(R.id.chatHolder_systemUserDistance)
    private val chatHolder_systemUserInterests: BaseTextView = itemView.findViewById(R.id.chatHolder_systemUserInterests)
    private val chatHolder_systemUserInterestsLabel: SingleTypeFlowLayout =
        itemView.findViewById(R.id.chatHolder_systemUserInterestsLabel)

    private val chatFamily_wall: MedalWallView =
        itemView.findViewById(R.id.chatFamily_wall)

    /**
     * Stays null until the first bind, then lives as long as this holder.
     */
    private var flashInterestsFlowItemAdapter: FlashInterestsFlowItemAdapter? = null

    fun onBind(
        use: BaseUserEntity?,
        distance: String?,
        interests: Array<String>?,
        optionImg: DisplayImageOptions,
        click: OnBaseClickListener?
    ){
        // When use is null, the avatar, nickname and gender views keep whatever the previous bind
        // set.
        use?.run {
            // 头像
            chatHolder_systemUserAvatar.tag = this
            // Any view passed to the listener carries this entity as its tag.
            chatHolder_systemUserAvatar.setOnClickListener(click)
            ImageLoader.ins().displayImage(portrait, chatHolder_systemUserAvatar, optionImg)

            // 昵称
            chatHolder_systemUserNickname.setNickname(this)
            // 性别
            chatHolder_systemUserSex.setImageResource(
                if (gender == 1) {
                    // Only gender 1 gives the male icon; 0, 2 or any other value falls to female.
                    R.drawable.male
                } else {
                    R.drawable.female
                }
            )
        }


        // 距离
        if (distance.isNullOrEmpty()) {
            // Both null and "" hide the row; "1.2km" is shown as given.
            chatHolder_systemUserDistance.visibility = View.GONE
        } else {
            chatHolder_systemUserDistance.visibility = View.VISIBLE
            chatHolder_systemUserDistance.text = distance
        }
        // 兴趣
        if(flashInterestsFlowItemAdapter==null){
            flashInterestsFlowItemAdapter = FlashInterestsFlowItemAdapter()
        }
        // When interests are empty, the title and the tag layout are both hidden, and the adapter
        // keeps its old tags.
        if (CollectionUtils.isEmpty(interests)) {
            chatHolder_systemUserInterests.visibility = View.GONE
            chatHolder_systemUserInterestsLabel.visibility = View.GONE
        } else {
            chatHolder_systemUserInterests.visibility = View.VISIBLE
            chatHolder_systemUserInterestsLabel.visibility = View.VISIBLE
            // Set again on every bind, even though the adapter instance never changes.
            chatHolder_systemUserInterestsLabel.adapter = flashInterestsFlowItemAdapter
            flashInterestsFlowItemAdapter?.apply {
                // removeData runs before setData, which gets a new mutable list copied from the
                // array.
                removeData()
                setData(interests?.toMutableList())
            }
        }
    }
}
