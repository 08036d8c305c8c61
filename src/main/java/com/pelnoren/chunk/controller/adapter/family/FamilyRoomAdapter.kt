/*
 * Shows a family's rooms in a RecyclerView, choosing one of four row layouts from each room's type
 * and, for voice chat rooms, its play mode. getItemViewType maps each entity to a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder passes it the entity, a
 * last-row flag, the member role and shared image options. Every holder gets the same click
 * listener, which reads the room entity from the clicked view's tag and forwards it to the
 * IFamilyRoomAdapter callback. The role is only read at bind time, so changing it affects rows
 * bound afterwards.
 */
package com.pelnoren.chunk.controller.adapter.family

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.family.holder.BaseFamilyRoomViewHolder
import com.pelnoren.chunk.controller.adapter.family.holder.FamilyNormalRoomViewHolder
import com.pelnoren.chunk.controller.adapter.family.holder.FamilyVoiceRoomChatViewHolder
import com.pelnoren.chunk.controller.adapter.family.holder.FamilyVoiceRoomGameViewHolder
import com.pelnoren.chunk.controller.adapter.family.holder.FamilyVoiceRoomSingerDuelViewHolder
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.party.R

class FamilyRoomAdapter: RecyclerView.Adapter<BaseFamilyRoomViewHolder>() {
    /**
     * Stays null until the first setData call, and itemCount reports 0 while it is null.
     */
    private var mRoomList: ArrayList<FamilyRoomEntity>? = null
    private var mFamilyRoomAdapter: IFamilyRoomAdapter? = null
    private var mFamilyRoleEnum: FamilyConfig.MemberRole? = null

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder sends any code other than 2,
     * 3 or 4 to the normal room layout.
     */
    private val mViewTypeNormalRoom = 1
    private val mViewTypeVoiceRoomGameMode = 2
    private val mViewTypeVoiceRoomChatMode = 3
    private val mViewTypeVoiceChatRoomSingerDuel = 4

    /**
     * Built once and handed to every holder on each bind, so all rows share the same default head
     * placeholder and loading settings.
     */
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build()
    private var mMemberAvatarBorderLength: Int = 0

    /**
     * Both branches rely on the holders storing the room entity as the clicked view's tag; a
     * missing or non-entity tag makes the click do nothing. The delete view asks for an unbind,
     * and any other view opens the room.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.imgRoomDelete ->{
                    val roomEntity = v.tag as? FamilyRoomEntity ?: return
                    mFamilyRoomAdapter?.onRoomUnbindClick(roomEntity)
                }
                else -> {
                    val roomEntity = v?.tag as? FamilyRoomEntity ?: return
                    mFamilyRoomAdapter?.onRoomClick(roomEntity)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFamilyRoomViewHolder {
        val holder =
                when (viewType) {
                    mViewTypeVoiceRoomGameMode -> {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_voice_room_game, parent, false)
                        FamilyVoiceRoomGameViewHolder(view, mOnClickListener)
                    }
                    mViewTypeVoiceRoomChatMode -> {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_voice_room_chat, parent, false)
                        FamilyVoiceRoomChatViewHolder(view, mOnClickListener)
                    }
                    mViewTypeVoiceChatRoomSingerDuel -> {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_voice_room_singer_duel, parent, false)
                        FamilyVoiceRoomSingerDuelViewHolder(view, mOnClickListener)
                    }
                    else -> {
                        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_room_normal, parent, false)
                        FamilyNormalRoomViewHolder(view, mOnClickListener)
                    }
                }
        return holder
    }

    override fun onBindViewHolder(holder: BaseFamilyRoomViewHolder, position: Int) {
        val roomEntity = getItem(position) ?: return
        // Marks the final row. With 5 rooms, only position 4 is passed true.
        holder.bindData(roomEntity, position == itemCount - 1, mFamilyRoleEnum, options)
    }

    fun getItem(position: Int): FamilyRoomEntity? = mRoomList?.getOrNull(position)

    override fun getItemCount(): Int = mRoomList?.size ?: 0

    /**
     * For example, a VoiceChat room in Chat mode gets 3, in SingerDuel mode gets 4, and in any
     * other play mode gets 2; every other room type gets 1, as does a null list.
     */
    override fun getItemViewType(position: Int) =
            mRoomList?.get(position)?.let { roomEntity ->
                when (RoomConfig.RoomTypeEnum.look(roomEntity.roomType)) {
                    RoomConfig.RoomTypeEnum.VoiceChat -> {
                        when (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(roomEntity.playMode)) {
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> mViewTypeVoiceRoomChatMode
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> mViewTypeVoiceChatRoomSingerDuel
                            else -> mViewTypeVoiceRoomGameMode
                        }
                    }
                    else -> mViewTypeNormalRoom
                }
            } ?: mViewTypeNormalRoom

    override fun onViewAttachedToWindow(holder: BaseFamilyRoomViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The entity is read back from the item view's tag, so this only gets family info if
        // bindData stored it there; otherwise null is passed.
        holder.initFamilyInfo((holder.itemView.tag as? FamilyRoomEntity)?.roomFamilyEntity)
    }

    override fun onViewDetachedFromWindow(holder: BaseFamilyRoomViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Pairs with the attach hook so each holder releases its SVG content whenever its row
        // leaves the window.
        holder.clearSvg()
    }

    fun setMemberRole(roleEnum: FamilyConfig.MemberRole?) {
        mFamilyRoleEnum = roleEnum
    }

    /**
     * Replaces the whole list with a remove-then-insert notification pair. With 3 old rooms and 5
     * new ones, rows 0 to 2 are reported removed, then rows 0 to 4 inserted.
     */
    fun setData(roomList: List<FamilyRoomEntity>) {
        // Read before clearing, because itemCount is the current list size and would be 0
        // afterwards.
        val itemCount = itemCount
        mRoomList?.clear()
        if (itemCount > 0) notifyItemRangeRemoved(0, itemCount)
        if (null == mRoomList) {
            // Copies the caller's entries into an adapter-owned ArrayList, so later changes to the
            // caller's list do not alter the rows.
            mRoomList = ArrayList(roomList)
        } else {
            mRoomList!!.addAll(roomList)
        }
        val insertCount = this.itemCount
        if (insertCount > 0) notifyItemRangeInserted(0, insertCount)
    }

    fun setFamilyRoomAdapter(familyRoomAdapter: IFamilyRoomAdapter) {
        mFamilyRoomAdapter = familyRoomAdapter
    }

    /**
     * Implemented by the screen hosting the list and set through setFamilyRoomAdapter; with no
     * implementation set, clicks are dropped.
     */
    interface IFamilyRoomAdapter {
        fun onRoomClick(roomEntity: FamilyRoomEntity)

        fun onRoomUnbindClick(roomEntity: FamilyRoomEntity)
    }
}
