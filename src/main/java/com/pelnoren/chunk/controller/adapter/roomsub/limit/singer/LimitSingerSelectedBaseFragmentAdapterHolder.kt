/*
 * Binds one picked singer: the name, the avatar and a remove button. Only the button gets the
 * click listener, not the whole row, and its tag holds the entity so the listener knows which
 * singer the tap was for.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.limit.singer

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.party.R

class LimitSingerSelectedBaseFragmentAdapterHolder(
    itemView: View,
    val clickListener: OnBaseClickListener,
    private val userAvatarOptions: DisplayImageOptions
) :
    RecyclerView.ViewHolder(itemView) {
    private val userAvatar: ImageView = itemView.findViewById(R.id.userAvatar)
    private val userName: BaseTextView = itemView.findViewById(R.id.userName)
    private val selectedView: BaseTextView = itemView.findViewById(R.id.selectedView)
    /**
     * Resolved once for each holder from the item view's context, not on every bind.
     */
    private val colorSelected = ContextCompat.getColor(itemView.context, R.color.color_ff583c)

    fun onBind(info: LimitSingerEntity) {
        userName.text = info.singerName
        ImageLoader.ins().displayImage(info.singerAvatar, userAvatar, userAvatarOptions)
        selectedView.setText(R.string.remove)
        selectedView.setTextColor(colorSelected)
        selectedView.setOnClickListener(clickListener)
        selectedView.tag = info
    }
}
