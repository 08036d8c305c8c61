/*
 * Shows the seats of a voice chat room as cards in a RecyclerView, built from a member array and a
 * list of locked seat numbers. setMode sets the play mode and seat mode, and these decide how many
 * cells there are. Guess-song mode has seven cells with a VS divider at position 3. Every other
 * mode has mSeatMode.seatCount cells. onBindViewHolder picks the empty and locked avatar images
 * from the seat mode and the auto-room flag, then passes them, the member and the lock state to
 * the holder's bindData. setData and setMode both read itemCount before they change state, so the
 * refresh is sized by the old count.
 */
package com.pelnoren.chunk.controller.adapter.home

import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R

class VoiceChatCardMemberAdapter : BaseRecyclerViewAdapter<VoiceChatCardMemberAdapter.AbsViewHolder>() {
    /**
     * Members in seat order. In guess-song mode, cell positions after the VS cell are one higher
     * than their index here, and getEntity maps them back.
     */
    private var mMemberArray: Array<out VoiceChatRoomMemberEntity?>? = null
    /**
     * Seat numbers that are locked, counted from 1, because getSeatLock checks position + 1.
     */
    private var mLockSeats: List<Int>? = null
    /**
     * Circle-cropped options used only for real portraits. Placeholder and lock images are loaded
     * without options.
     */
    private val avatarDisplayOption: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer())
            .build()
    /**
     * Placeholder images are wrapped as drawable-scheme URIs once, so ImageLoader can load them
     * like any other URI.
     */
    private val emptyAvatarUri: String =
        ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.room_default_seat.toString())
    private val hostEmptyAvatarUri: String =
        ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.room_default_host_seat.toString())
    private val lockSeatAvatarUri: String =
        ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.room_lock_seat.toString())
    private val hostLockSeatAvatarUri: String =
        ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.room_host_lock_seat.toString())
    /**
     * A 1dp border converted to pixels, drawn only around occupied seats.
     */
    private val borderWidth: Int = DipPxConversion.dip2px(1f)
    /**
     * 是否是自适应房房间
     */
    var isAutoRoomModel = false
        set(value) {
            // Refreshes only when the flag actually changes, passing the current count to the base
            // class's notify so every cell rebinds with the auto-room images.
            if(value != field){
                field = value
                notify(itemCount)
            }
        }
    private val autoRoomLockSeatAvatarUri: String =
        ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.room_auto_lock.toString())
    private val autoRoomEmptyAvatarUri: String =
        ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.room_auto_default_seat.toString())
    private var mPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum =
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown
    private var mSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode =
        VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
    /**
     * Only the guess-song divider uses this type. All other cells report 0 and become a
     * MemberHolder.
     */
    private val viewTypeVS = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsViewHolder {
        return if (viewType == viewTypeVS) {
            VSViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_voice_chat_card_vs, parent, false)
            )

        } else {
            MemberHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_voice_chat_card_member, parent, false),
                    avatarDisplayOption,
                    lockSeatAvatarUri,
                    hostLockSeatAvatarUri,
                    borderWidth
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // In guess-song mode, position 3 sits between the two groups of three seats and holds the
        // VS divider.
        return if (mPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && position == 3) viewTypeVS else 0
    }

    override fun getItemCount(): Int {
        return if (mPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            // Seven cells: three seats, the VS divider, then three more seats.
            7
        } else mSeatMode.seatCount
    }

    /**
     * True for the cells on both sides of the guess-song divider (2 and 3) and for the last host
     * seat in the host seat modes. setMode forces SIX in guess-song mode, so the seat-mode check
     * below can only match outside guess-song mode.
     */
    fun checkNeedAddRightSpace(position: Int): Boolean {
        if (mPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && (2 == position || position == 3)) {
            return true
        }
        when (mSeatMode) {
            VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX -> if (position == 0) return true
            VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX -> if (position == 1) return true
            else -> {
            }
        }
        return false
    }

    override fun onBindViewHolder(holder: AbsViewHolder, position: Int) {
        // Host seats always get the host placeholder, and the auto-room flag is ignored for them.
        // Seat modes without a host use the auto-room placeholder when the flag is set.
        val emptyUri: String = when (mSeatMode) {
            VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX -> if (position == 0) hostEmptyAvatarUri else emptyAvatarUri
            VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX -> if (position < 2) hostEmptyAvatarUri else emptyAvatarUri
            else -> if (isAutoRoomModel) autoRoomEmptyAvatarUri else emptyAvatarUri
        }
        // The lock image depends only on the auto-room flag. MemberHolder still uses its own host
        // lock image for host seats.
        val lockUri = if (isAutoRoomModel) autoRoomLockSeatAvatarUri  else lockSeatAvatarUri

        holder.bindData(
            position,
            getEntity(position),
            emptyUri,
            getSeatLock(position),
            mPlayMode,
            mSeatMode,
            lockUri,
            isAutoRoomModel
        )
    }

    fun setData(member: Array<out VoiceChatRoomMemberEntity?>?, lockSeats: List<Int>?) {
        // itemCount depends only on the modes, so it stays the same here, and the refresh covers
        // the same cells with new data.
        val beforeCount = itemCount
        mMemberArray = member
        mLockSeats = lockSeats
        notify(beforeCount)
    }

    /**
     * Both holder types share one bind signature, so onBindViewHolder can bind any cell without
     * checking its type.
     */
    public abstract class AbsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(
                position: Int,
                guessEntity: VoiceChatRoomMemberEntity?,
                mEmptyAvatarUri: String,
                isSeatLock: Boolean,
                playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
                mLockSeatAvatarUri: String,
                isAutoRoom:Boolean =false)
    }

    class VSViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val tvVsName: TextView

        init {
            // The font is loaded from assets each time a VS holder is created.
            tvVsName = itemView.findViewById(R.id.tvVsName)
            tvVsName.typeface =
                    Typeface.createFromAsset(tvVsName.context.assets, "fonts/Kelson Sans Bold.ttf")

        }

        override fun bindData(
            position: Int,
            guessEntity: VoiceChatRoomMemberEntity?,
            mEmptyAvatarUri: String,
            isSeatLock: Boolean,
            playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
            mLockSeatAvatarUri: String,
            isAutoRoom:Boolean
        ) {
           // Auto rooms use a tinted VS label, and other rooms use white. Both branches set the
           // colour, so a recycled holder never keeps a stale one.
           if(isAutoRoom){
               tvVsName.setTextColor(
                   ContextCompat.getColor(
                       tvVsName.context,
                       R.color.yc_80b_50
                   )
               )
           }else{
               tvVsName.setTextColor(
                   ContextCompat.getColor(
                       tvVsName.context,
                       R.color.white
                   )
               )
           }
        }
    }

    class MemberHolder(
            itemView: View,
            private val mOption: DisplayImageOptions,
            private val mLockSeatAvatarUri: String,
            private val hostLockSeatAvatarUri: String,
            private val mBorderWidth: Int
    ) : AbsViewHolder(itemView) {
        private val imgMemberAvatar: CircleImageView = itemView.findViewById(R.id.imgMemberAvatar)

        private val memberHost: TextView = itemView.findViewById(R.id.memberHost)

        /**
         * The mLockSeatAvatarUri parameter hides the constructor property of the same name, so
         * non-host locked seats use the URI passed by the adapter.
         */
        override fun bindData(
            position: Int,
            guessEntity: VoiceChatRoomMemberEntity?,
            mEmptyAvatarUri: String,
            isSeatLock: Boolean,
            playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
            seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
            mLockSeatAvatarUri: String,
            isAutoRoom: Boolean
        ) {
            val hostSeat = isHostSeat(position, seatMode)
            // A null member or a blank portrait both count as an empty seat. Its border is
            // cleared, because a recycled holder may still carry an occupied seat's border.
            if (TextUtils.isEmpty(guessEntity?.portrait)) {
                imgMemberAvatar.setBorderColor(
                    ContextCompat.getColor(
                        imgMemberAvatar.context,
                        R.color.transparent
                    )
                )
                imgMemberAvatar.setBorderWidth(0)
                if (!isSeatLock) {
                    ImageLoader.ins()
                            .displayImage(mEmptyAvatarUri, imgMemberAvatar)
                } else {
                    ImageLoader.ins()
                            .displayImage(if (hostSeat) hostLockSeatAvatarUri else mLockSeatAvatarUri, imgMemberAvatar)
                }
            } else {
                // Reaching this branch means the portrait was not empty, so the member is not null
                // here.
                ImageLoader.ins()
                        .displayImage(guessEntity!!.portrait, imgMemberAvatar, mOption)
                var color: Int
                when (playMode) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                        // Guess-song cells 0 to 2 get one border colour and cells 4 to 6 get the
                        // other, which marks the two sides. In other modes, only host seats get a
                        // coloured border.
                        color = if (position < 3) R.color.color_46a8ff else R.color.color_ff609d
                    }
                    else -> {
                        color = if (hostSeat) R.color.color_b07bfb else R.color.white
                    }
                }
                imgMemberAvatar.setBorderColor(ContextCompat.getColor(imgMemberAvatar.context, color))
                imgMemberAvatar.setBorderWidth(mBorderWidth)
            }
            // Runs for every seat, filled or not, so the host label is shown or hidden each time a
            // holder is reused.
            initHostState(position, seatMode)
        }

        /**
         * ONE_SIX has one host at seat 0, and TWO_SIX has hosts at seats 0 and 1. Every other mode
         * has no host seat.
         */
        private fun isHostSeat(pos: Int, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode): Boolean {
            when (seatMode) {
                VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX -> if (pos == 0) return true
                VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX -> if (pos < 2) return true
                else -> {
                }
            }
            return false
        }

        private fun initHostState(pos: Int, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode) {
            when (seatMode) {
                VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX -> if (pos == 0) {
                    memberHost.visibility = View.VISIBLE
                    memberHost.setText(R.string.voice_chat_room_compere_name)
                } else {
                    memberHost.visibility = View.GONE
                }
                VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX -> if (pos < 2) {
                    memberHost.visibility = View.VISIBLE
                    val context = memberHost.context
                    val resources = context?.resources
                    // Host seats are numbered from 1 in the label, so position 1 shows as "2".
                    val string = if (context != null && resources != null) resources.getString(
                            R.string.voice_chat_room_compere_seat, (pos + 1).toString()
                    ) else null
                    memberHost.text = string
                } else {
                    memberHost.visibility = View.GONE
                }
                else -> {
                    memberHost.visibility = View.GONE
                }
            }
        }
    }

    /**
     * In guess-song mode, positions 0 to 2 map to members 0 to 2, position 3 is the divider and
     * has no member, and positions 4 to 6 map to members 3 to 5. For example, with six members,
     * position 6 passes the size check and returns member[5].
     */
    private fun getEntity(position: Int): VoiceChatRoomMemberEntity? {
        val member = mMemberArray ?: return null
        if (mPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            return if (position >= 0 && position <= member.size) {
                // getOrNull covers arrays shorter than three.
                if (position < 3) member.getOrNull(position) else if (position == 3) null else member[position - 1]
            } else {
                null
            }
        }
        // Outside guess-song mode, cells map directly to array indexes, and cells past the end
        // show as empty seats.
        return if (position >= 0 && position < member.size) member[position] else null
    }

    /**
     * Turns a cell position into a 1-based seat number and looks it up in the lock list. For
     * example, guess-song position 5 skips the divider, becomes 4, and checks seat 5.
     */
    private fun getSeatLock(positionOri: Int): Boolean {
        if (CollectionUtils.isEmpty(mLockSeats)) return false
        var position = positionOri
        if (mPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            // The divider is never shown as locked.
            if (position == 3) return false
            if (position > 3) {
                position -= 1
            }
        }
        return mLockSeats!!.contains(position + 1)
    }

    fun setMode(
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
        seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode
    ) {
        val beforeCount = itemCount
        //是聊天模式才会使用模板座位数据
        mPlayMode = playMode
        // The mode check compares type values rather than the enum instances.
        if (playMode.type == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat.type) {
            mSeatMode = seatMode
        } else {
            mSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
        }
        // The old count and new count can differ, for example six seats against guess-song's
        // seven. So every old cell is removed and the new set is inserted, instead of reporting a
        // change.
        notifyItemRangeRemoved(0, beforeCount)
        notifyItemRangeInserted(0, itemCount)
    }
}
