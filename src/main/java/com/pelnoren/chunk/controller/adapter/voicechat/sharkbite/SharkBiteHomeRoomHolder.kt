/*
 * Shows one room card and keeps the card it last bound, so the adapter's shared click listener can
 * read it through the view tag. bind either clears every view for a null card or fills them from
 * the card. When filling, it picks one of three layouts: closed, password protected, or open. Open
 * rooms are further split into playing and preparing. Because holders are recycled, each branch
 * sets the visibility of every view it controls. The in-activity animation is stopped before its
 * drawable is dropped.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.controller.adapter.voicechat.RoomCardFamilyEffectHolder
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

/**
 *
 *  鲨鱼咬人主页--房间卡片列表 的item
 *
 */
class SharkBiteHomeRoomHolder(itemView: View, itemClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

    private val sharkBiteHomeRoomCard_iv_tag: ImageView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_iv_tag)
    private val sharkBiteHomeRoomCard_iv_inActivityIcon: ImageView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_iv_inActivityIcon)
    private val sharkBiteHomeRoomCard_tv_inActivityText: TextView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_tv_inActivityText)
    private val sharkBiteHomeRoomCard_tv_roomName: TextView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_tv_roomName)
    private val sharkBiteHomeRoomCard_fnv_familyTag: FamilyNameplateView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_fnv_familyTag)
    private val sharkBiteHomeRoomCard_tv_roomCode: TextView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_tv_roomCode)
    private val sharkBiteHomeRoomCard_iv_lockOrClosed: ImageView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_iv_lockOrClosed)
    private val sharkBiteHomeRoomCard_tv_memberCount: TextView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_tv_memberCount)
    private val sharkBiteHomeRoomCard_iv_memberCount: ImageView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_iv_memberCount)
    private val sharkBiteHomeRoomCard_v_roomState: View = itemView.findViewById(R.id.sharkBiteHomeRoomCard_v_roomState)
    private val sharkBiteHomeRoomCard_tv_roomState: TextView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_tv_roomState)
    private val sharkBiteHomeRoomCard_tv_roomInSeatMemberCount: TextView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_tv_roomInSeatMemberCount)
    private val sharkBiteHomeRoomCard_tv_roomUnlockSeatCount: TextView = itemView.findViewById(R.id.sharkBiteHomeRoomCard_tv_roomUnlockSeatCount)

    /**
     * Built once per holder and rebound for every non-null card, even when familyInfo is null. The
     * size passed in is 15 dp converted to pixels.
     */
    private val _familyEffectHolder = RoomCardFamilyEffectHolder(itemView, DipPxConversion.dip2px(15.0f))

    /**
     * Assigned first in bind, even to null, so the click listener never reports a card that a
     * recycled view no longer shows.
     */
    internal var bindingCard: VoiceChatCardEntity? = null

    init {
        // The adapter's click listener casts the view tag back to this holder, so the tag must be
        // the holder itself.
        itemView.tag = this
        itemView.setOnClickListener(itemClickListener)
        try {
            // The font is loaded from assets once per holder. If loading throws, the member count
            // keeps its existing typeface.
            sharkBiteHomeRoomCard_tv_memberCount.typeface = Typeface.createFromAsset(sharkBiteHomeRoomCard_tv_memberCount.context.assets, "fonts/Kelson Sans Bold.ttf")
        } catch (e: Exception) {
        }
    }

    internal fun bind(position: Int, card: VoiceChatCardEntity?) {
        bindingCard = card
        // A null card means nothing is bound at this position. Every view is blanked or hidden so
        // that no data from an earlier binding stays on screen.
        if (card == null) {
            sharkBiteHomeRoomCard_iv_tag.setImageDrawable(null)
            (sharkBiteHomeRoomCard_iv_inActivityIcon.drawable as? AnimationDrawable)?.stop()
            sharkBiteHomeRoomCard_iv_inActivityIcon.setImageDrawable(null)
            sharkBiteHomeRoomCard_iv_inActivityIcon.visibility = View.GONE
            sharkBiteHomeRoomCard_tv_inActivityText.visibility = View.GONE
            sharkBiteHomeRoomCard_tv_roomName.text = ""
            sharkBiteHomeRoomCard_fnv_familyTag.visibility = View.GONE
            sharkBiteHomeRoomCard_tv_roomCode.text = ""
            sharkBiteHomeRoomCard_iv_lockOrClosed.visibility = View.GONE
            sharkBiteHomeRoomCard_tv_memberCount.visibility = View.GONE
            sharkBiteHomeRoomCard_iv_memberCount.visibility = View.GONE
            sharkBiteHomeRoomCard_v_roomState.visibility = View.GONE
            sharkBiteHomeRoomCard_tv_roomState.visibility = View.GONE
            sharkBiteHomeRoomCard_tv_roomInSeatMemberCount.visibility = View.GONE
            sharkBiteHomeRoomCard_tv_roomUnlockSeatCount.visibility = View.GONE
        } else {
            // The tag image is set in every non-null binding, so a recycled view never keeps the
            // previous room's tag.
            sharkBiteHomeRoomCard_iv_tag.setImageResource(if (card.isAutoStart) R.drawable.game_card_tag_pipei else R.drawable.game_card_tag_zuju)
            if (card.isInActivity) {
                // Setting the resource yields an animation drawable that needs an explicit start.
                // The safe cast skips start and stop if the drawable is not an AnimationDrawable.
                sharkBiteHomeRoomCard_iv_inActivityIcon.setImageResource(R.drawable.animation_list_family_home_activity)
                (sharkBiteHomeRoomCard_iv_inActivityIcon.drawable as? AnimationDrawable)?.start()
                sharkBiteHomeRoomCard_iv_inActivityIcon.visibility = View.VISIBLE
                sharkBiteHomeRoomCard_tv_inActivityText.visibility = View.VISIBLE
            } else {
                (sharkBiteHomeRoomCard_iv_inActivityIcon.drawable as? AnimationDrawable)?.stop()
                sharkBiteHomeRoomCard_iv_inActivityIcon.setImageDrawable(null)
                sharkBiteHomeRoomCard_iv_inActivityIcon.visibility = View.GONE
                sharkBiteHomeRoomCard_tv_inActivityText.visibility = View.GONE
            }

            sharkBiteHomeRoomCard_tv_roomName.setText(card.name)

            // The nameplate shows only when family info exists. The effect holder is bound either
            // way, so its state follows the current card.
            val familyInfo = card.familyInfo
            if (familyInfo != null) {
                sharkBiteHomeRoomCard_fnv_familyTag.loadResById(familyInfo.level, familyInfo.nameplateText, familyInfo.nameplateId)
                sharkBiteHomeRoomCard_fnv_familyTag.visibility = View.VISIBLE
            } else {
                sharkBiteHomeRoomCard_fnv_familyTag.visibility = View.GONE
            }
            _familyEffectHolder.bind(familyInfo)
            sharkBiteHomeRoomCard_tv_roomCode.setText(card.roomCode)

            // Closed is checked before the password. A closed room that also has a password still
            // shows the close icon and hides every count.
            if (card.isClosed) {
                sharkBiteHomeRoomCard_iv_lockOrClosed.setImageResource(R.drawable.chatroom_icn_close_white_48)
                sharkBiteHomeRoomCard_iv_lockOrClosed.visibility = View.VISIBLE
                sharkBiteHomeRoomCard_tv_memberCount.visibility = View.GONE
                sharkBiteHomeRoomCard_iv_memberCount.visibility = View.GONE
                sharkBiteHomeRoomCard_v_roomState.visibility = View.GONE
                sharkBiteHomeRoomCard_tv_roomState.visibility = View.GONE
                sharkBiteHomeRoomCard_tv_roomInSeatMemberCount.visibility = View.GONE
                sharkBiteHomeRoomCard_tv_roomUnlockSeatCount.visibility = View.GONE
            } else if (card.hasPassword()) {
                sharkBiteHomeRoomCard_iv_lockOrClosed.setImageResource(R.drawable.public_icn_lock_80b_48)
                sharkBiteHomeRoomCard_iv_lockOrClosed.visibility = View.VISIBLE
                sharkBiteHomeRoomCard_tv_memberCount.visibility = View.GONE
                sharkBiteHomeRoomCard_iv_memberCount.visibility = View.GONE
                sharkBiteHomeRoomCard_v_roomState.visibility = View.GONE
                sharkBiteHomeRoomCard_tv_roomState.text = sharkBiteHomeRoomCard_tv_roomState.resources.getString(R.string.voice_room_online_number, card.memberNum)
                sharkBiteHomeRoomCard_tv_roomState.visibility = View.VISIBLE
                sharkBiteHomeRoomCard_tv_roomInSeatMemberCount.visibility = View.GONE
                sharkBiteHomeRoomCard_tv_roomUnlockSeatCount.visibility = View.GONE
            } else {
                sharkBiteHomeRoomCard_iv_lockOrClosed.visibility = View.GONE
                sharkBiteHomeRoomCard_tv_memberCount.text = card.memberNum.toString()
                sharkBiteHomeRoomCard_tv_memberCount.visibility = View.VISIBLE
                sharkBiteHomeRoomCard_iv_memberCount.visibility = View.VISIBLE
                // While a game is playing, both seat counts are hidden and only the state dot and
                // text remain.
                if (card.isGamePlaying) {
                    sharkBiteHomeRoomCard_v_roomState.setBackgroundResource(R.drawable.circle_main_v2)
                    sharkBiteHomeRoomCard_v_roomState.visibility = View.VISIBLE
                    sharkBiteHomeRoomCard_tv_roomState.setText(R.string.voice_room_game_playing)
                    sharkBiteHomeRoomCard_tv_roomState.visibility = View.VISIBLE
                    sharkBiteHomeRoomCard_tv_roomInSeatMemberCount.visibility = View.GONE
                    sharkBiteHomeRoomCard_tv_roomUnlockSeatCount.visibility = View.GONE
                } else {
                    sharkBiteHomeRoomCard_v_roomState.setBackgroundResource(R.drawable.circle_green_v2)
                    sharkBiteHomeRoomCard_v_roomState.visibility = View.VISIBLE
                    sharkBiteHomeRoomCard_tv_roomState.setText(R.string.voice_room_game_preparing_txt_start)
                    sharkBiteHomeRoomCard_tv_roomState.visibility = View.VISIBLE
                    // Preparing rooms show the in-seat count as a bare number. The unlocked-seat
                    // count is shown through a format string; for example, an unLockSeatNum of 4
                    // fills the string's argument with 4.
                    sharkBiteHomeRoomCard_tv_roomInSeatMemberCount.text = card.commonInSeatNum.toString()
                    sharkBiteHomeRoomCard_tv_roomInSeatMemberCount.visibility = View.VISIBLE
                    sharkBiteHomeRoomCard_tv_roomUnlockSeatCount.text = sharkBiteHomeRoomCard_tv_roomUnlockSeatCount.resources.getString(R.string.voice_room_game_preparing_txt_end, card.unLockSeatNum)
                    sharkBiteHomeRoomCard_tv_roomUnlockSeatCount.visibility = View.VISIBLE
                }
            }
        }
    }
}
