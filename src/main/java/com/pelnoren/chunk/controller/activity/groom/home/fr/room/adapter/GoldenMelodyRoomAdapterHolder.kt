/*
 * Binds one grab-room entity into a list row. The name and song style pass through the language
 * manager, the member count is shown as text, and a mode icon plus a status light and label show
 * the room state. The root view carries the entity as its tag and the shared click listener, so
 * the listener can find the tapped room from the clicked view. Views are looked up once in init
 * and reused on every bind.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.entity.GoldenMelodyGrabRoomEntity
import com.pelnoren.party.R

class GoldenMelodyRoomAdapterHolder(itemView: View, val click: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    private val goldenMelodyRoomAdapter_icon //模式图标
            : ImageView
    private val goldenMelodyRoomAdapter_name //房间名
            : BaseTextView
    private val goldenMelodyRoomAdapter_styleName //歌曲风格名
            : BaseTextView
    private val goldenMelodyRoomAdapter_roomState //房间是否在游戏中
            : BaseTextView
    private val goldenMelodyRoomAdapter_light //抢唱开状态标志
            : View
    private val goldenMelodyRoomAdapter_roomNumber //加入抢唱圈人数
            : BaseTextView
    private val goldenMelodyRoomAdapter_root //根布局

            : View

    init {
        // Only the icon lookup needs a cast; the other lookups take their type from the field.
        goldenMelodyRoomAdapter_icon = itemView.findViewById<View>(R.id.goldenMelodyRoomAdapter_icon) as ImageView
        goldenMelodyRoomAdapter_name = itemView.findViewById(R.id.goldenMelodyRoomAdapter_name)
        goldenMelodyRoomAdapter_styleName = itemView.findViewById(R.id.goldenMelodyRoomAdapter_styleName)
        goldenMelodyRoomAdapter_roomState = itemView.findViewById(R.id.goldenMelodyRoomAdapter_roomState)
        goldenMelodyRoomAdapter_light = itemView.findViewById(R.id.goldenMelodyRoomAdapter_light)
        goldenMelodyRoomAdapter_roomNumber = itemView.findViewById(R.id.goldenMelodyRoomAdapter_roomNumber)
        goldenMelodyRoomAdapter_root = itemView.findViewById(R.id.goldenMelodyRoomAdapter_root)
    }

    fun onBind(entity: GoldenMelodyGrabRoomEntity) {
        goldenMelodyRoomAdapter_name.setText(LangManager.instance().findValidText(entity.name))
        goldenMelodyRoomAdapter_styleName.setText(LangManager.instance().findValidText(entity.grabStyles))
        // The click listener receives this root view, so the room's entity is stored on it as its
        // tag.
        goldenMelodyRoomAdapter_root.setTag(entity)
        goldenMelodyRoomAdapter_root.setOnClickListener(click)
        // The count is shown as its decimal text, so 5 becomes "5".
        goldenMelodyRoomAdapter_roomNumber.setText(entity.memberNum.toString())
        // PK takes precedence over match, and when neither mode applies the icon is cleared.
        if (entity.hasModePk()) {
            goldenMelodyRoomAdapter_icon.setImageResource(R.drawable.game_card_tag_zuju)
        } else if (entity.hasModeMatch()) {
            goldenMelodyRoomAdapter_icon.setImageResource(R.drawable.game_card_tag_pipei)
        } else {
            goldenMelodyRoomAdapter_icon.setImageDrawable(null)
        }
        // The light is visible in both states; a game in progress gets the playing label and the
        // main background, otherwise the preparing label and the green background.
        if (entity.hasGame()) {
            goldenMelodyRoomAdapter_light.visibility = View.VISIBLE
            goldenMelodyRoomAdapter_roomState.setText(goldenMelodyRoomAdapter_roomState.getResources().getString(R.string.voice_room_game_playing))
            goldenMelodyRoomAdapter_light.setBackgroundResource(R.drawable.shape_bg_mian_m2_round)
        } else {
            goldenMelodyRoomAdapter_light.visibility = View.VISIBLE
            goldenMelodyRoomAdapter_roomState.setText(goldenMelodyRoomAdapter_roomState.getResources().getString(R.string.room_game_status_preparing))
            goldenMelodyRoomAdapter_light.setBackgroundResource(R.drawable.shape_bg_green_m2_round)
        }
    }

}
