/*
 * Binds one singer row: the name, the avatar, and a button whose look comes from the collect
 * status that LimitStatusManager returns for the singer id. The whole row is clickable and carries
 * the entity as its tag for the shared listener.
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
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager
import com.pelnoren.party.R

class LimitSingerHotBaseFragmentAdapterHolder(
    itemView: View,
    private val mUserAvatarOptions: DisplayImageOptions,
    val mClickListener: OnBaseClickListener
) : RecyclerView.ViewHolder(itemView) {
    private val userAvatar: ImageView = itemView.findViewById(R.id.userAvatar)
    private val userName: BaseTextView = itemView.findViewById(R.id.userName)
    private val selectedView: BaseTextView = itemView.findViewById(R.id.selectedView)


    fun onBind(info: LimitSingerEntity) {
        userName.text = info.singerName
        ImageLoader.ins().displayImage(info.singerAvatar, userAvatar, mUserAvatarOptions)
        // Holders are reused for other singers, so the tag has to be set again on every bind for
        // the listener to see the right entity.
        itemView.tag = info
        itemView.setOnClickListener(mClickListener)
        // Status 0 shows the add state and 1 shows the added state. Any other value changes
        // nothing, so the button keeps the text, colour and background it already had.
        LimitStatusManager.instance().querySingerCollectStatusSync(info.singerId).let {
            when (it) {
                0 -> {
                    selectedView.setText(R.string.record_add_song)
                    selectedView.setTextColor(ContextCompat.getColor(selectedView.context, R.color.color_ff583c))
                    selectedView.setBackgroundResource(R.drawable.selector_accompany_order_able_btn_bg)
                }
                1 -> {
                    selectedView.setTextColor(ContextCompat.getColor(selectedView.context, R.color.yc_20b))
                    selectedView.setText(R.string.record_added)
                    selectedView.setBackgroundResource(R.drawable.shape_solid_yc_50b_8_stroke_none_radius_12_5dp)

                }
                else -> {}
            }
        }
    }
}
