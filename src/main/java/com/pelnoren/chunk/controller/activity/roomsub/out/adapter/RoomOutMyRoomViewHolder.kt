/*
 * Shows the user's own room as a list tile, styled as a singing room or a voice room by the room
 * type. The click listener is set once per holder, while bindData runs on each reuse and rewrites
 * the tag, background and label.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter

import android.view.View
import android.widget.TextView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomOnlyHaveFamilySvgViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity
import com.pelnoren.party.R

class RoomOutMyRoomViewHolder(itemView: View,mOnBaseClickListener: OnBaseClickListener):
    BaseRoomOnlyHaveFamilySvgViewHolder(itemView,17f) {

    private val tvRoomName:TextView=itemView.findViewById(R.id.tvRoomName)

    init {
        itemView.setOnClickListener(mOnBaseClickListener)
    }

    fun bindData(itemData: SongHomeRecEntity) {
        // The tag is replaced on every bind because holders are recycled, so the view always
        // carries the item it shows now.
        itemView.tag = itemData
        // Any room type other than Normal, including a null one, gets the voice room styling.
        if (RoomConfig.RoomTypeEnum.Normal == itemData.roomTypeEnum){ // 演唱房间
            svgHolder.setBackgroundResource(R.drawable.myroom_btn_singingroom_dark)
            tvRoomName.setText(R.string.out_room_my_room_song)
        }else{ // 语音房间
            svgHolder.setBackgroundResource(R.drawable.myroom_btn_chatroom_dark)
            tvRoomName.setText(R.string.out_room_my_room_voice)
        }
    }


}
