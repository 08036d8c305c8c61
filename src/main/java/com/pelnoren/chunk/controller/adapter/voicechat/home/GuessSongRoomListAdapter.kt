/*
 * Shows guess-song voice chat room cards in a RecyclerView and reports taps to a listener supplied
 * by the caller. setData replaces the whole list and addData appends a page; onBindViewHolder
 * passes each entity to RoomViewHolder.bind. bind stores the entity as the item view's tag. One
 * shared click listener reads that tag back to find which room was tapped, so a card can only
 * report a room once bind has set its tag. bind ignores entities that are null or whose play mode
 * is not GuessSong.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.home

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.party.R
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.voicechat.RoomCardFamilyEffectHolder
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

class GuessSongRoomListAdapter(private val mRoomClickListener: IRoomClickListener) :
    BaseRecyclerViewAdapter<GuessSongRoomListAdapter.RoomViewHolder>() {
    /**
     * Backing list for every position; only setData and addData change it.
     */
    private val mRoomList = mutableListOf<VoiceChatCardEntity>()
    /**
     * Converted from dp to px once and given to every holder as the corner radius for its family
     * effect holder.
     */
    private val dp15 = DipPxConversion.dip2px(15f)
    /**
     * One listener is shared by all holders. A tap on a view whose tag is not a
     * VoiceChatCardEntity does nothing.
     */
    private val clickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                (v?.tag as? VoiceChatCardEntity)?.let { mRoomClickListener.onRoomClick(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val roomHolder = LayoutInflater.from(parent.context).inflate(R.layout.guess_song_room_list_item, parent, false)
        return RoomViewHolder(roomHolder, clickListener, dp15)
    }

    override fun getItemCount(): Int {
        return mRoomList.size
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        val roomData = mRoomList[position]
        holder.bind(roomData)
    }

    fun setData(roomList: List<VoiceChatCardEntity>) {
        // The old count is read before clear(), because after that itemCount already reflects the
        // new list.
        val oldSize = itemCount
        mRoomList.clear()
        if (roomList.isNotEmpty())
            mRoomList.addAll(roomList)
        notify(oldSize)
    }

    fun addData(roomList: List<VoiceChatCardEntity>) {
        // New items are appended after the current last item
        val position = mRoomList.size
        // An empty page changes nothing and sends no notification. With 20 rooms shown and 10
        // added, rows 20 to 29 are reported as inserted.
        if (roomList.isNotEmpty()) {
            mRoomList.addAll(roomList)
            notifyItemRangeInserted(position, roomList.size)
        }
    }

    /**
     * Looks up every child view once when the holder is created. bind then only sets values on
     * those views.
     */
    class RoomViewHolder(view: View, clickListener: OnBaseClickListener, radius: Int) : RecyclerView.ViewHolder(view) {
        private val familyEffectHolder = RoomCardFamilyEffectHolder(itemView, radius)

        private val matchModeTv = view.findViewById<ImageView>(R.id.matchModeTv)

        private val actionFlag = view.findViewById<ImageView>(R.id.actionFlag)
        private val actionNameTv = view.findViewById<BaseTextView>(R.id.actionNameTv)
        private val roomNameTv = view.findViewById<BaseTextView>(R.id.roomNameTv)
        private val familyName = view.findViewById<FamilyNameplateView>(R.id.familyName)
        private val roomId = view.findViewById<BaseTextView>(R.id.roomId)
        private val blueTeamStyle = view.findViewById<BaseTextView>(R.id.blueTeamStyle)
        private val redTeamStyle = view.findViewById<BaseTextView>(R.id.redTeamStyle)
        private val blueTeamStyleLevel = view.findViewById<BaseTextView>(R.id.blueTeamStyleLevel)
        private val redTeamStyleLevel = view.findViewById<BaseTextView>(R.id.redTeamStyleLevel)
        private val gameStatusFlag = view.findViewById<View>(R.id.gameStatusFlag)
        private val gameStatus = view.findViewById<BaseTextView>(R.id.gameStatus)
        private val currentUserCount = view.findViewById<BaseTextView>(R.id.currentUserCount)
        private val totalUserCount = view.findViewById<BaseTextView>(R.id.totalUserCount)
        private val memberCountTv = view.findViewById<BaseTextView>(R.id.memberCountTv)

        init {
            // Attached once per holder, not on each bind. The room comes from the tag at click
            // time, so a recycled holder reports whichever room it is currently showing.
            view.setOnClickListener(clickListener)
        }


        fun bind(roomInfo: VoiceChatCardEntity?) {
            // This early return leaves the tag and all views as an earlier bind set them.
            if (roomInfo == null || roomInfo.playModeEnum != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                return
            }
            itemView.tag = roomInfo

            // 匹配模式
            val matchModeImg = if (roomInfo.isAutoStart) {
                // Auto-start rooms get one tag image and all other rooms get the other.
                R.drawable.game_card_tag_pipei
            } else {
                R.drawable.game_card_tag_zuju
            }
            matchModeTv.setImageResource(matchModeImg)
            // 活动中
            if (roomInfo.isInActivity) {
                // The badge animation starts only when its drawable is an AnimationDrawable.
                actionFlag.visibility = View.VISIBLE
                actionNameTv.visibility = View.VISIBLE
                (actionFlag.drawable as? AnimationDrawable)?.start()
            } else {
                actionFlag.visibility = View.GONE
                actionNameTv.visibility = View.GONE
            }
            // 房间名
            roomNameTv.text = roomInfo.name
            // 家族特效
            familyEffectHolder.bind(roomInfo.familyInfo)
            // 徽章
            val familyInfo = roomInfo.familyInfo
            // A room without family info hides the nameplate. familyEffectHolder above was also
            // given that null.
            if (familyInfo == null) {
                familyName.visibility = View.GONE
            } else {
                familyName.visibility = View.VISIBLE
                familyName.loadResById(familyInfo.getLevel(), familyInfo.nameplateText, familyInfo.nameplateId)
            }
            // 房间号
            roomId.text = roomInfo.roomCode
            // 队伍风格
            val styleEntity = roomInfo.getStyleEntity()

            // When there is no style entity, or one team's style is null, that team's style views
            // stay cleared, so nothing an earlier bind left in them is shown.
            blueTeamStyle.text = ""
            redTeamStyle.text = ""
            blueTeamStyleLevel.visibility = View.GONE
            redTeamStyleLevel.visibility = View.GONE
            // The blue and red blocks below are handled separately, so one team can show a style
            // while the other stays cleared.
            if (styleEntity != null) {
                val blueStyle = styleEntity.blue
                if (blueStyle != null) {
                    val blueName = blueStyle.name
                    val blueStyleName: CharSequence?
                    if (blueName != null && blueName.hasContent()) {
                        // A team style with a non-blank name shows the short difficulty text for
                        // its level and the name as resolved by LangManager. A null or blank name
                        // shows the "undefined" string instead and hides the level.
                        blueTeamStyleLevel.visibility = View.VISIBLE
                        blueTeamStyleLevel.setText(VoiceChatRoomConfig.GuessSongStyleDifficultyEnum.look(blueStyle.getLevel()).levelShortStringResId)
                        blueStyleName = LangManager.instance().findValidText(blueName)
                    } else {
                        blueTeamStyleLevel.visibility = View.GONE
                        blueStyleName = blueTeamStyle.context.getString(R.string.guess_song_style_undefined)
                    }
                    blueTeamStyle.text = blueStyleName
                }

                val redStyle = styleEntity.red
                if (redStyle != null) {
                    val redName = redStyle.name
                    val redStyleName: CharSequence?
                    if (redName != null && redName.hasContent()) {
                        // Same rule as the blue team, applied to the red team's views.
                        redTeamStyleLevel.visibility = View.VISIBLE
                        redTeamStyleLevel.setText(VoiceChatRoomConfig.GuessSongStyleDifficultyEnum.look(redStyle.getLevel()).levelShortStringResId)
                        redStyleName = LangManager.instance().findValidText(redName)
                    } else {
                        redTeamStyleLevel.visibility = View.GONE
                        redStyleName = redTeamStyle.context.getString(R.string.guess_song_style_undefined)
                    }
                    redTeamStyle.text = redStyleName
                }
            }

            // 游戏状态
            if (roomInfo.isGamePlaying) {
                // While a game is playing, both seat counts are hidden. Only the playing status
                // and its dot are shown.
                gameStatusFlag.setBackgroundResource(R.drawable.shape_solid_main_v2_oval)
                gameStatus.setText(R.string.voice_room_game_playing)
                currentUserCount.visibility = View.GONE
                totalUserCount.visibility = View.GONE
            } else {
                gameStatus.setText(R.string.room_game_status_preparing)
                gameStatusFlag.setBackgroundResource(R.drawable.shape_solid_green_v2_oval)
                // In the preparing state, the seated count and the unlocked seat count are shown.
                // For example, with 3 seated and 8 unlocked, currentUserCount shows "3" and the
                // other view shows the format string filled with "8".
                currentUserCount.text = roomInfo.getCommonInSeatNum().toString()
                totalUserCount.text = totalUserCount.context.getString(R.string.guess_song_home_room_member_all,roomInfo.unLockSeatNum.toString())
                currentUserCount.visibility = View.VISIBLE
                totalUserCount.visibility = View.VISIBLE
            }

            // 房间人数
            memberCountTv.text = roomInfo.memberNum.toString()
        }
    }

    /**
     * Implemented by the caller and called from the shared click listener with the room entity
     * taken from the tapped card's tag.
     */
    interface IRoomClickListener {
        fun onRoomClick(roomInfo: VoiceChatCardEntity)
    }
}
