/*
 * Shows a paged list of friends along with the room each one is currently in, and lets the user
 * open a friend's profile panel or join that room. The fragment never loads data itself: it asks
 * the host through MyRoomFragmentCallback, and the host returns results through
 * onReceivedFriendsPlayingSuccess or onReceivedFriendsPlayingFailed. The fragment and its inner
 * adapter share one list, entity. An offset of 0 marks the first page and replaces the list, while
 * any other offset appends to it. For each next page, the createTime of the last item is sent as
 * the offset.
 */
package com.pelnoren.chunk.controller.activity.users.room.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class FriendsPlayingFragment: BaseFragment() {

    /**
     * This field and nestedStateFrameLayout stay null until onCreateView runs, so every use of
     * them goes through safe calls.
     */
    private var recyclerView: RecyclerView? = null
    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    /**
     * The adapter is an inner class, so it reads entity directly and needs no list of its own.
     */
    private val friendsPlayingAdapter = FriendsPlayingAdapter()
    private val entity = arrayListOf<FriendsInfo>()

    /**
     * This field is the host that performs loads; while it is null, retry taps and load-more
     * requests do nothing.
     */
    private var callback: MyRoomFragmentCallback? = null

    fun setCallback(callback: MyRoomFragmentCallback) {
        this.callback = callback
    }

    /**
     * The last friend's createTime serves as the cursor for requesting the next page.
     */
    fun getLastEntity(): FriendsInfo? {
        return entity.lastOrNull()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.friends_playing_layout, container, false)

        val frameLayout = view?.findViewById<NestedStateFrameLayout>(R.id.friendsPlayingFragment_root)
        // The layout starts in state 1; tapping the failed page puts it back in state 1 and asks
        // the host to reload the first page.
        frameLayout?.setState(1)
        frameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                frameLayout?.setState(1)
                callback?.onLoadFriendsPlayingRoom()
            }
        })
        nestedStateFrameLayout = frameLayout


        val recyclerView = view?.findViewById<RecyclerView>(R.id.friendsPlayingFragment_recyclerView)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            it.itemAnimator = null
            it.adapter = friendsPlayingAdapter
        }
        this.recyclerView = recyclerView

        // Load-more stays off until a successful response that contains at least one item.
        friendsPlayingAdapter.setLoadMoreEnabled(false)
        friendsPlayingAdapter.setLoadMoreCallback {
            // An item whose createTime is 0 cannot act as a cursor, so no request is sent for the
            // next page.
            getLastEntity()?.let { it ->
                if (it.createTime != 0L) {
                    callback?.onFriendsPlayingMoreAdapterCallback(it.createTime)
                }
            }
        }


        return view
    }

    /**
     * itemCount is taken before entity changes, so notify receives the row count from before a
     * first-page replacement.
     */
    fun onReceivedFriendsPlayingSuccess(response: ArrayList<FriendsInfo>, offsetTime: Long) {

        val itemCount = friendsPlayingAdapter.itemCount

        nestedStateFrameLayout?.let {
            // State 4 is used only when the first page comes back empty; every other success uses
            // state 3.
            if (response.size == 0 && offsetTime == 0L) {
                it.setState(4)
            } else {
                it.setState(3)
            }
        }

        if (offsetTime == 0L) {
            entity.clear()
            if (response.size != 0) {
                entity.addAll(response)
            }
            friendsPlayingAdapter.notify(itemCount)
        } else {
            // Example: 20 rows are shown and a later page brings 10, so rows 20 to 29 are reported
            // as inserted.
            val positionStart = entity.size
            if (response.size != 0) {
                entity.addAll(response)
            }
            friendsPlayingAdapter.notifyItemRangeInserted(positionStart, response.size)
        }

        // Any non-empty page keeps load-more on, even a short one; only an empty page turns it
        // off.
        friendsPlayingAdapter.setLoadMoreEnabled(response.size > 0)
        friendsPlayingAdapter.setLoadMoreCompleted()
    }

    /**
     * A failure on the first page (offset 0) shows state 2; a failure on a later page keeps state
     * 3 so the rows already loaded remain visible.
     */
    fun onReceivedFriendsPlayingFailed(offset: Long) {

        nestedStateFrameLayout?.let {
            if (offset == 0L) {
                nestedStateFrameLayout?.setState(2)
            } else {
                nestedStateFrameLayout?.setState(3)
            }
        }

        friendsPlayingAdapter.setLoadMoreEnabled(false)
        friendsPlayingAdapter.setLoadMoreCompleted()
    }

    private fun openUserPanel(userData: FriendsInfo) {

        // This returns early when the fragment is detached from its activity or when checkRun
        // rejects it.
        val activity = activity ?: return
        if (!checkRun(activity)) { return }

        UserPanelDialog.show(activity, "myRoom", userData.userId, userData, false, FollowConfig.FollowSource.OTHERS, null)
    }

    /**
     * A single listener serves every row. It reads the FriendsInfo from the view tag that onBind
     * sets, so taps act on whatever item is currently bound.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.friendsHeadImg -> {
                    val userData = v.tag as? FriendsInfo
                    userData?.let {
                        openUserPanel(it)
                    }
                }
                R.id.friendsPlayingAdapter_root -> {
                    when (val friendsInfo = v.tag as? FriendsInfo) {
                        null -> return
                        else -> {
                            // Tapping a friend who has no currentRoom does nothing.
                            val tmp = friendsInfo.currentRoom ?: return
                            EnterRoomUtils(context).enterRoom(tmp.roomId, tmp.typeEnum, "friendHome")
                        }
                    }
                }
            }

        }
    }

    inner class FriendsPlayingAdapter: LoadMoreAdapter<FriendsPlayingAdapterHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendsPlayingAdapterHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.friends_playing_item_layout, parent, false)
            return FriendsPlayingAdapterHolder(view)
        }

        /**
         * The count reads entity live, so every change to entity must be followed by a notify call
         * to keep RecyclerView consistent.
         */
        override fun getItemCount(): Int {
            return entity.size
        }

        override fun onBindViewHolder(holder: FriendsPlayingAdapterHolder, position: Int) {
            holder.onBind(entity[position], onBaseClickListener)
        }
    }

    inner class FriendsPlayingAdapterHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val friendsHeadImg: ImageView = itemView.findViewById(R.id.friendsHeadImg)
        private val friendsNickName: NicknameView = itemView.findViewById(R.id.friendsNickName)
        private val tvJoin: BaseTextView = itemView.findViewById(R.id.tvJoin)
        private val tvRoomType: BaseTextView = itemView.findViewById(R.id.tvRoomType)
        private val ivRoomType: ImageView = itemView.findViewById(R.id.ivRoomType)
        private val friendsIsInRoomState: BaseTextView = itemView.findViewById(R.id.friendsIsInRoomState)
        private val friendsInRoomName: BaseTextView = itemView.findViewById(R.id.friendsInRoomName)
        private val friendsInRoomMore: View = itemView.findViewById(R.id.friendsInRoomMore)

        /**
         * The listener and tags are set again on every bind, so a recycled view always points at
         * its current item.
         */
        fun onBind(rec: FriendsInfo, c: OnBaseClickListener) {

            itemView.setOnClickListener(c as View.OnClickListener)
            friendsHeadImg.setOnClickListener(c as View.OnClickListener)

            itemView.tag = rec
            friendsHeadImg.tag = rec

            val currentRoom = rec.currentRoom

            var hasType = true
            // A null room is treated as Unknown and falls into the else branch, which hides the
            // type badge.
            when(currentRoom?.typeEnum ?: RoomConfig.RoomTypeEnum.Unknown) {
                RoomConfig.RoomTypeEnum.Normal -> {
                    tvRoomType.setText(R.string.tab_normal_room)
                    tvRoomType.setBackgroundResource(R.drawable.shape_gradient_fd7584_fbc0a4_radius_half_circle)
                    ivRoomType.setImageResource(R.drawable.public_icn_singroom)
                }
                RoomConfig.RoomTypeEnum.VoiceChat -> {
                    val voicePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(currentRoom?.playMode)
                    // currentRoom is non-null here, because a null room maps to Unknown and never
                    // reaches the VoiceChat branch.
                    val duelMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(currentRoom!!.seatMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1)
                    if (voicePlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                        tvRoomType.setText(R.string.chat_start_chat)
                        tvRoomType.setBackgroundResource(R.drawable.shape_gradient_9382f1_a1d3ff_radius_half_circle)
                        ivRoomType.setImageResource(R.drawable.public_icn_chatroom)
                    } else {
                        // The second argument is passed as the fallback for this name lookup.
                        var roomTypeName = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(currentRoom.playMode, "        ")
                        // For SingerDuel rooms, the duel seat mode's serverName is appended. When
                        // the language is English, the space string resource goes between the two
                        // parts; otherwise they are joined directly. If no duel mode is found, the
                        // name stays unchanged.
                        if (voicePlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                            roomTypeName = if (duelMode != null) {
                                roomTypeName + if (LangManager.instance().currentLangType == LangTypeEnum.EN) itemView.context.getString(R.string.space) + duelMode.serverName
                                else duelMode.serverName
                            } else roomTypeName
                        }
                        tvRoomType.setText(roomTypeName)
                        tvRoomType.setBackgroundResource(R.drawable.shape_gradient_9176d6_febbfb_angle_f45_radius_15dp)
                        ivRoomType.setImageResource(R.drawable.public_icn_gameroom)
                    }
                }
                else -> {
                    hasType = false
                    tvRoomType.visibility = View.GONE
                    ivRoomType.visibility = View.GONE
                }
            }
            // Visibility is restored here because this recycled holder may have been hidden by an
            // earlier bind to an unknown room type.
            if (hasType) {
                tvRoomType.visibility = View.VISIBLE
                ivRoomType.visibility = View.VISIBLE
            }

            // The in-room line appears only when the friend is online and the room type is known.
            if (rec.isOnline && hasType) {

                friendsIsInRoomState.setText(R.string.voice_room_in_room)
                friendsIsInRoomState.visibility = View.VISIBLE
                friendsInRoomName.visibility = View.VISIBLE
                friendsInRoomMore.visibility = View.VISIBLE
                friendsInRoomName.setText(currentRoom?.name ?: "")

            } else {

                friendsIsInRoomState.visibility = View.GONE
                friendsInRoomName.visibility = View.GONE
                friendsInRoomMore.visibility = View.GONE
            }

            friendsNickName.setNickname(rec)
            // The avatar is circle-cropped, with the default head image used as the placeholder.
            ImageLoader.ins().displayImage(rec.portrait, friendsHeadImg, LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build())
        }
    }

    /**
     * This returns the number of friends currently loaded, which is the same value the adapter
     * reports.
     */
    fun getSize() : Int{
        return entity.size
    }
}
