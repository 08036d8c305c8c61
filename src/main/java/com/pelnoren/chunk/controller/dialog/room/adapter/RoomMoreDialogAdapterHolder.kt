/*
 * Draws one row of the more-options grid: an icon, a name and, only on the private-chat row, a
 * reminder lamp driven by the shared hint record. The adapter supplies the record, click listener
 * and image options at creation. onBind then sets the icon, stores the entity as the row's tag for
 * the adapter's listener to read, and configures the lamp. The lamp's margins are adjusted once,
 * after the next layout pass, because they depend on the lamp type set during binding.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversionCache
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.controller.dialog.room.RoomMoreDialog
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.party.R

class RoomMoreDialogAdapterHolder : RecyclerView.ViewHolder {

    var record: RoomMoreDialog.RoomMoreDialogPrivateChatHintRecord? = null

    var mClickListener: View.OnClickListener

    var mOptions: DisplayImageOptions

    val anchor: ImageView
    val name: BaseTextView
    val roomMoreDialog_rlv_privateChatHint: RemindLampView

    constructor(itemView: View, record: RoomMoreDialog.RoomMoreDialogPrivateChatHintRecord?, clickListener: View.OnClickListener, options: DisplayImageOptions) : super(itemView) {
        this.record = record
        mClickListener = clickListener
        mOptions = options
        anchor = itemView.findViewById(R.id.anchor)
        name = itemView.findViewById(R.id.name)
        roomMoreDialog_rlv_privateChatHint = itemView.findViewById(R.id.roomMoreDialog_rlv_privateChatHint)
    }

    fun onBind(info: RoomMoreDialogAdvertisementEntity) {
        var tag = false
        // The local resource is shown only when there is no icon URL and isDefaultResId is false;
        // otherwise iconUrl is loaded through ImageLoader with the shared options.
        if (TextUtils.isEmpty(info.iconUrl)) {
            if (!info.isDefaultResId) anchor.setImageResource(info.defaultResId) else tag = true
        } else {
            tag = true
        }
        if (tag) ImageLoader.ins().displayImage(info.iconUrl, anchor, mOptions)

        name.text = info.name
        itemView.tag = info
        itemView.setOnClickListener(mClickListener)
        // The lamp belongs to the row whose defaultResId is karaokeroom_information; every other
        // row hides it, so a recycled view never carries a lamp into another entry.
        if (info.defaultResId == R.drawable.karaokeroom_information) {
            if (record == null) {
                roomMoreDialog_rlv_privateChatHint.visibility = View.GONE
            } else {
                // Lamp type and unread count are set only while the record says visible; the
                // record's visibility is then copied as is, so a hidden record hides the lamp.
                record?.let {
                    if (it.visibility == View.VISIBLE) {
                        roomMoreDialog_rlv_privateChatHint.remindLampType = it.remindType
                        if (record!!.hasUnreadMessage) {
                            roomMoreDialog_rlv_privateChatHint.text = it.unreadCount
                        }
                    }
                    roomMoreDialog_rlv_privateChatHint.visibility = it.visibility
                }
            }
            roomMoreDialog_rlv_privateChatHint.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so the margins are set once
                    // per bind rather than on every layout.
                    roomMoreDialog_rlv_privateChatHint.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val lampType = roomMoreDialog_rlv_privateChatHint.remindLampType
                    var params = roomMoreDialog_rlv_privateChatHint.layoutParams

                    if (params is ViewGroup.MarginLayoutParams) {
                        // DOT stays flush with the top and shifts 10dp left, while both number
                        // types also rise 3dp; any other lamp type keeps its margins. Example: a
                        // number lamp ends with topMargin of minus 3dp and leftMargin of minus
                        // 10dp, converted to pixels.
                        when (lampType) {
                            RemindLampView.RemindLampEnum.DOT -> {
                                params.topMargin = 0
                                params.leftMargin = 0 - DipPxConversionCache().dip2Px(10)
                            }
                            RemindLampView.RemindLampEnum.NUMBER_SMALL, RemindLampView.RemindLampEnum.NUMBER_LARGE -> {
                                params.topMargin = 0 - DipPxConversionCache().dip2Px(3)
                                params.leftMargin = 0 - DipPxConversionCache().dip2Px(10)
                            }
                            else -> {
                            }
                        }
                        // Reassigning layoutParams is what makes the view apply the changed
                        // margins.
                        roomMoreDialog_rlv_privateChatHint.layoutParams = params
                    }
                }
            })
        } else {
            roomMoreDialog_rlv_privateChatHint.visibility = View.GONE
        }

    }
}
