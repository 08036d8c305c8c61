/*
 * A load-more list adapter that maps each room entity to one of four card holders and forwards
 * binding and attach events to them. A subclass supplies the data through getItemRoomTypeEntity.
 * getItemViewType uses the entity's room type and play mode to pick a view-type number.
 * onCreateViewHolder turns that number into the matching holder, and onBindViewHolder and
 * onViewAttachedToWindow dispatch to it by its class.
 */
package com.pelnoren.chunk.controller.activity.users.room.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.party.R

/**
 * @Description  个人主页-房间列表
 */
abstract class MyRoomAdapter(val click: OnBaseClickListener) : LoadMoreAdapter<BaseRoomHaveFamilySvgViewHolder>() {

    /**
     * These view-type numbers run 0 to 3 in declaration order. onCreateViewHolder must decode the
     * same numbers that getItemViewType produces.
     */
    private var VIEW_TYPE_NORMAL_ROOM = 0
    private val VIEW_TYPE_VOICE_ROOM_CHAT = VIEW_TYPE_NORMAL_ROOM + 1
    private val VIEW_TYPE_VOICE_GAME_ROOM = VIEW_TYPE_VOICE_ROOM_CHAT + 1
    private val VIEW_TYPE_VOICE_SINGER_DUEL = VIEW_TYPE_VOICE_GAME_ROOM + 1

    /**
     * Any view type that does not match a voice-room value falls through to the normal room card.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRoomHaveFamilySvgViewHolder {
        return if (viewType == VIEW_TYPE_VOICE_GAME_ROOM) {
            MyVoiceRoomGameAdapterHolder(click, LayoutInflater.from(parent.context).inflate(R.layout.item_home_me_adapter_voice_room_game_layout, parent, false))
        } else if (viewType == VIEW_TYPE_VOICE_ROOM_CHAT) {
            MyVoiceRoomChatAdapterHolder(click, LayoutInflater.from(parent.context).inflate(R.layout.item_home_me_adapter_voice_room_chat_layout, parent, false))
        } else if (viewType == VIEW_TYPE_VOICE_SINGER_DUEL) {
            MyVoiceRoomGameSingerDuelAdapterHolder(click, LayoutInflater.from(parent.context).inflate(R.layout.item_home_me_adapter_voice_room_game_singer_duel_layout, parent, false))
        } else {
            MyNormalRoomAdapterHolder(click, LayoutInflater.from(parent.context).inflate(R.layout.item_home_me_adapter_normal_room_layout, parent, false))
        }
    }

    /**
     * Each holder's own onViewAttachedToWindow loads family info from the entity it stored in
     * onBind.
     */
    override fun onViewAttachedToWindow(holder: BaseRoomHaveFamilySvgViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is MyVoiceRoomChatAdapterHolder) {
            holder.onViewAttachedToWindow()
        } else if (holder is MyNormalRoomAdapterHolder) {
            holder.onViewAttachedToWindow()
        } else if (holder is MyVoiceRoomGameAdapterHolder) {
            holder.onViewAttachedToWindow()
        } else if (holder is MyVoiceRoomGameSingerDuelAdapterHolder) {
            holder.onViewAttachedToWindow()
        }
    }

    /**
     * The entity is fetched again for this position, and the holder type checks decide which
     * onBind is called.
     */
    final override fun onBindViewHolder(holder: BaseRoomHaveFamilySvgViewHolder, position: Int) {
        val itemRoomTypeEntity = getItemRoomTypeEntity(position)
        if (holder is MyVoiceRoomChatAdapterHolder) {
            holder.onBind(itemRoomTypeEntity)
        } else if (holder is MyNormalRoomAdapterHolder) {
            holder.onBind(itemRoomTypeEntity)
        } else if (holder is MyVoiceRoomGameAdapterHolder) {
            holder.onBind(itemRoomTypeEntity)
        } else if (holder is MyVoiceRoomGameSingerDuelAdapterHolder) {
            holder.onBind(itemRoomTypeEntity)
        }
    }

    /**
     * Example: a VoiceChat room in SingerDuel mode returns 3 and gets the singer-duel card. A
     * VoiceChat room in any mode other than Chat or SingerDuel returns 2, the game card. Any
     * non-VoiceChat room returns 0.
     */
    final override fun getItemViewType(position: Int): Int {
        val itemRoomTypeEntity = getItemRoomTypeEntity(position)
        return if (itemRoomTypeEntity.typeEnum === RoomConfig.RoomTypeEnum.VoiceChat) {
            when (itemRoomTypeEntity.chatRoomPlayMode) {
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> VIEW_TYPE_VOICE_ROOM_CHAT
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> VIEW_TYPE_VOICE_SINGER_DUEL
                else -> VIEW_TYPE_VOICE_GAME_ROOM
            }
        } else {
            VIEW_TYPE_NORMAL_ROOM
        }
    }

    /**
     * The same entity is read by getItemViewType and onBindViewHolder, so it must stay stable for
     * a position between those calls.
     */
    abstract fun getItemRoomTypeEntity(position: Int): SongHomeRoomEntity

}
