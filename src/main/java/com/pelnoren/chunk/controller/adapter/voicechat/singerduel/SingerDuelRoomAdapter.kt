/*
 * Backs a RecyclerView list of singer duel room cards from one list of VoiceChatCardEntity
 * objects. setData and clearAllData replace that list and report the changed ranges, and
 * onBindViewHolder passes each entity to its holder's bind, which fills the card's views. bind
 * also stores the entity as the card's view tag. A single click listener shared by all holders
 * reads that tag and forwards the entity to the adapter's listener. The pixel value of 15dp is
 * computed once and given to every holder as the radius for its family effect holder.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.singerduel

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.voicechat.RoomCardFamilyEffectHolder
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

class SingerDuelRoomAdapter :
    LoadMoreAdapter<SingerDuelRoomAdapter.SingerDuelRoomViewHolder>() {

    /**
     * Converted to pixels once per adapter and passed to every holder created in
     * onCreateViewHolder, where it is used as the radius of RoomCardFamilyEffectHolder.
     */
    private val dp15 = DipPxConversion.dip2px(15f)

    /**
     * The only row data this adapter has. getItemCount returns its size, so code that needs the
     * previous count must read itemCount before clearing this list.
     */
    private val mDatas = mutableListOf<VoiceChatCardEntity>()

    /**
     * One instance is shared by every holder and is built lazily when the first holder is created.
     * It finds the clicked room through the view tag that bind sets. It ignores a click on a view
     * whose tag is null or is not a VoiceChatCardEntity.
     */
    private val clickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val tag = v?.tag ?: return
                if (tag is VoiceChatCardEntity) {
                    listener?.onItemClick(tag)
                }
            }
        }
    }

    /**
     * May be null, and then clicks are read but not reported.
     */
    var listener: IOnSingerDuelRoomListener? = null

    /**
     * Notifies only the changed span so existing rows update in place instead of the whole list
     * redrawing. For example, going from 5 to 3 items removes positions 3..4 and then refreshes
     * 0..2, while going from 3 to 5 refreshes 0..2 and then inserts 3..4. A null list clears the
     * data and notifies the removal of all previous rows.
     */
    fun setData(list: List<VoiceChatCardEntity>?) {
        // Read before clear, because itemCount reflects mDatas and drops to 0 once the list is
        // cleared.
        val oldSize = itemCount
        mDatas.clear()
        // When a null list arrives and there were no rows, nothing is notified.
        if (list == null && oldSize > 0) notifyItemRangeRemoved(0, oldSize)
        list?.let {
            mDatas.addAll(it)
            val newSize = itemCount
            if (oldSize > newSize) {
                notifyItemRangeRemoved(newSize, oldSize - newSize)
                if (newSize > 0) {
                    notifyItemRangeChanged(0, newSize)
                }
            } else if (oldSize < newSize) {
                if (oldSize > 0) {
                    notifyItemRangeChanged(0, oldSize)
                }
                notifyItemRangeInserted(oldSize, newSize - oldSize)
            } else {
                if (newSize > 0) {
                    notifyItemRangeChanged(0, newSize)
                }
            }
        }
    }

    /**
     * Empties the list without a replacement and passes the count of rows that were present to
     * notify.
     */
    fun clearAllData() {
        // Captured before clear for the same reason as in setData.
        val oldSize = itemCount
        mDatas.clear()
        notify(oldSize)
    }

    /**
     * The view is inflated with attachToRoot false so the RecyclerView can attach it. Each holder
     * gets the shared click listener and the 15dp radius.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingerDuelRoomViewHolder {
        return SingerDuelRoomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_singer_duel_room_layout,
                    parent,
                    false
                ), clickListener, dp15
        )
    }

    override fun onBindViewHolder(holder: SingerDuelRoomViewHolder, position: Int) {
        // Positions come from RecyclerView, which gets its ranges from the notifications in
        // setData, so they stay inside mDatas.
        val roomInfo = mDatas[position]
        holder.bind(roomInfo)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Looks up its child views once when it is created and fills them again on each bind as the
     * holder is reused for different rooms.
     */
    class SingerDuelRoomViewHolder(view: View, clickListener: OnBaseClickListener, radius: Int) :
        RecyclerView.ViewHolder(view) {

        private val familyEffectHolder = RoomCardFamilyEffectHolder(itemView, radius)

        private val matchModeTv = view.findViewById<ImageView>(R.id.matchModeTv)
        private val seatModeTv = view.findViewById<BaseTextView>(R.id.seatModeTv)
        private val actionFlag = view.findViewById<ImageView>(R.id.actionFlag)
        private val actionNameTv = view.findViewById<BaseTextView>(R.id.actionNameTv)
        private val roomNameTv = view.findViewById<BaseTextView>(R.id.roomNameTv)
        private val familyName = view.findViewById<FamilyNameplateView>(R.id.familyName)
        private val tvRoomId = view.findViewById<BaseTextView>(R.id.tvRoomId)

        private val blueTeamStyle = view.findViewById<BaseTextView>(R.id.blueTeamStyle)

        private val gameStatusFlag = view.findViewById<View>(R.id.gameStatusFlag)
        private val gameStatus = view.findViewById<BaseTextView>(R.id.gameStatus)
        private val currentUserCount = view.findViewById<BaseTextView>(R.id.currentUserCount)
        private val totalUserCount = view.findViewById<BaseTextView>(R.id.totalUserCount)

        private val memberCountTv = view.findViewById<BaseTextView>(R.id.memberCountTv)

        init {
            // The whole card is the click target, and the room comes from its tag.
            view.setOnClickListener(clickListener)
        }

        fun bind(roomInfo: VoiceChatCardEntity?) {
            // A null entity returns before any view is touched, so the holder keeps whatever it
            // showed last.
            roomInfo ?: return
            // The shared click listener reads this tag to know which room was tapped.
            itemView.tag = roomInfo
            // isAutoStart chooses between the two tag images.
            matchModeTv.setImageResource(
                if (roomInfo.isAutoStart) {
                    R.drawable.game_card_tag_pipei
                } else {
                    R.drawable.game_card_tag_zuju
                }
            )

            if (roomInfo.isInActivity) {
                actionFlag.visibility = View.VISIBLE
                actionNameTv.visibility = View.VISIBLE
                // The flag's animation runs only if its drawable is an AnimationDrawable, and
                // start is called on every bind of an active room.
                actionFlag.drawable.let {
                    if (it is AnimationDrawable) {
                        it.start()
                    }
                }
            } else {
                actionFlag.visibility = View.GONE
                actionNameTv.visibility = View.GONE
            }

            roomNameTv.text = roomInfo.name

            // Receives familyInfo even when it is null.
            familyEffectHolder.bind(roomInfo.familyInfo)

            // Visibility is set in both branches because a recycled holder may have shown the
            // nameplate for an earlier room.
            roomInfo.familyInfo?.let {
                familyName.visibility = View.VISIBLE
                familyName.loadResById(it.level, it.nameplateText, it.nameplateId)
            } ?: let {
                familyName.visibility = View.GONE
            }

            tvRoomId.text = roomInfo.roomCode

            // A room in play shows only the playing status. A room that is preparing also shows
            // seat counts: for example, commonInSeatNum 3 and unLockSeatNum 6 put "3" in the
            // current count and format "6" into the total string.
            if (roomInfo.isGamePlaying) {
                gameStatusFlag.setBackgroundResource(R.drawable.shape_solid_main_v2_oval)
                gameStatus.setText(R.string.voice_room_game_playing)
                currentUserCount.visibility = View.GONE
                totalUserCount.visibility = View.GONE
            } else {
                gameStatus.setText(R.string.room_game_status_preparing)
                gameStatusFlag.setBackgroundResource(R.drawable.shape_solid_green_v2_oval)
                currentUserCount.text = roomInfo.commonInSeatNum.toString()
                totalUserCount.text = totalUserCount.context.getString(
                    R.string.guess_song_home_room_member_all,
                    roomInfo.unLockSeatNum.toString()
                )
                currentUserCount.visibility = View.VISIBLE
                totalUserCount.visibility = View.VISIBLE
            }

            memberCountTv.text = roomInfo.memberNum.toString()

            // Gives seatMode and SINGER_DUEL_1V1 to lookForServerName. The result may be null, as
            // the null-safe calls below allow, and it picks the badge style.
            val mode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(
                roomInfo.seatMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1)

            val styles : SingerDuelStyleEntity? = roomInfo.singerDuelStyle
            styles?.let {

                val name = it.name
                // The label is shown only when the name is non-null and hasContent is true. Its
                // text then comes from LangManager.findValidText.
                if (name != null && name.hasContent()) {
                    blueTeamStyle.visibility = View.VISIBLE
                    blueTeamStyle.text = LangManager.instance().findValidText(name)
                } else {
                    blueTeamStyle.visibility = View.GONE
                    // The label is hidden, yet its text is still set to the undefined-style
                    // string.
                    blueTeamStyle.text = blueTeamStyle.context.getString(R.string.guess_song_style_undefined)
                }
                // This background is applied whenever a style object exists, including when the
                // label is hidden.
                blueTeamStyle.background = ContextCompat.getDrawable(
                    blueTeamStyle.context,
                    R.drawable.shape_3368aaff_storke_806dc0f8_radius_5dp
                )

            } ?: let {
                // With no style object the label is hidden and its text and background are left as
                // they were.
                blueTeamStyle.visibility = View.GONE
            }

            // 1V1 and 2V2 both show the mode's serverName and differ only in gradient background.
            // Any other result, null included, hides the badge.
            when (mode) {

                VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1 -> {
                    seatModeTv.visibility = View.VISIBLE
                    seatModeTv.text = mode?.serverName ?: ""
                    seatModeTv.background = ContextCompat.getDrawable(
                        seatModeTv.context,
                        R.drawable.shape_gradient_b991ff_to_768cff_radius_9dp
                    )
                }

                VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 -> {
                    seatModeTv.visibility = View.VISIBLE
                    seatModeTv.text = mode?.serverName ?: ""
                    seatModeTv.background = ContextCompat.getDrawable(
                        seatModeTv.context,
                        R.drawable.shape_gradient_5dd3f0_to_53b0ff_radius_9dp
                    )
                }

                else -> {
                    seatModeTv.visibility = View.GONE
                }
            }


        }
    }

    /**
     * Called by the shared click listener with the entity taken from the tapped card's tag.
     */
    interface IOnSingerDuelRoomListener {
        fun onItemClick(entity: VoiceChatCardEntity)
    }

}
