/*
 * Backs the room's more-options grid: setData fills the list with three built-in entries (private
 * chat, vote, red envelope) followed by any supplied entries, and RoomMoreDialogAdapterHolder
 * draws each row. The adapter creates every holder with the same hint record, the same circular
 * image options and one shared click listener. Clicks come back through the row's tag: the holder
 * stores its entity there, and the listener reads it to choose a RoomMoreDialogAdapterCallback
 * method.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.dialog.room.RoomMoreDialog
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.party.R

class RoomMoreDialogAdapter : BaseRecyclerViewAdapter<RoomMoreDialogAdapterHolder> {
    var c: Context
    /**
     * Handed to each holder when it is created, so assigning a new record here later does not
     * reach holders that already exist, though changes made inside the same record object do.
     */
    var record: RoomMoreDialog.RoomMoreDialogPrivateChatHintRecord? = null
    private var callback: RoomMoreDialogAdapterCallback
    var info = ArrayList<RoomMoreDialogAdvertisementEntity>()
    /**
     * One options object shared by all holders, with shape_solid_white_10_oval as the placeholder
     * and a circular displayer for loaded icons.
     */
    private var mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.shape_solid_white_10_oval).displayer(CircleBitmapDisplayer())
            .setDuplicateLoadUriToDisplay(false).build()

    @JvmOverloads
    constructor(c: Context, record: RoomMoreDialog.RoomMoreDialogPrivateChatHintRecord?, callback: RoomMoreDialogAdapterCallback) : super() {
        this.c = c
        this.record = record
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomMoreDialogAdapterHolder {
        return RoomMoreDialogAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.room_more_dialog_adapter_item_layout, parent, false), record, mClickListener, mOptions)
    }

    override fun getItemCount(): Int {
        return info.size
    }

    override fun onBindViewHolder(holder: RoomMoreDialogAdapterHolder, position: Int) {
        holder.onBind(info[position])
    }

    fun setData(data: ArrayList<RoomMoreDialogAdvertisementEntity>?) {
        // Count taken before the list is replaced, so notify receives the old size along with the
        // new contents.
        val dataSize = itemCount

        info.clear()
        val infoOne = RoomMoreDialogAdvertisementEntity(c.getString(R.string.room_private_chat), R.drawable.karaokeroom_information)
        info.add(infoOne)
        val infoTwo = RoomMoreDialogAdvertisementEntity(c.getString(R.string.room_more_vote), R.drawable.public_room_icn_vote)
        info.add(infoTwo)
        val infoThree = RoomMoreDialogAdvertisementEntity(c.getString(R.string.room_compere_red_envelope_title), R.drawable.packet_room_entrance)
        info.add(infoThree)
        // Supplied entries always follow the three built-in ones; with null or empty data the list
        // holds just those three, and with two supplied entries it holds five.
        if (data == null || data.size == 0) {
        } else {
            info.addAll(data)
        }

        notify(dataSize)
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                val tag = v.tag
                // Rows get their entity as the tag in RoomMoreDialogAdapterHolder.onBind; a click
                // on a view without such a tag is ignored.
                if (tag is RoomMoreDialogAdvertisementEntity) {
                    val infoEntity: RoomMoreDialogAdvertisementEntity = tag
                    // Entries with no icon URL and isDefaultResId false are routed by defaultResId
                    // to the matching built-in callback, and a resource id other than those three
                    // triggers nothing; every other entry goes to onOtherChatClicked with the
                    // entity itself.
                    if (TextUtils.isEmpty(infoEntity.iconUrl)) {
                        if (!infoEntity.isDefaultResId) {
                            when (infoEntity.defaultResId) {
                                R.drawable.karaokeroom_information -> callback.onPrivateChatClicked()
                                R.drawable.packet_room_entrance -> callback.onRedPacketClicked()
                                R.drawable.public_room_icn_vote -> callback.onVoteClicked()
                            }
                        } else {
                            callback.onOtherChatClicked(infoEntity)
                        }
                    } else {
                        callback.onOtherChatClicked(infoEntity)
                    }
                }
            }
        }
    }

}
