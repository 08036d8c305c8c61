/*
 * Builds a "more" panel of three horizontal rows (top, middle, bottom), each backed by its own
 * MoreBasicFragmentAdapter, which share one click listener and one volume source. The host
 * registers a MoreBasicFragmentCallback, then pushes play modes, advertisement lists and status
 * changes into the fragment. refreshRoomMoreDialogByModeChanged fills the top row from the play
 * mode plus any advertisements, the middle row from the callback's role queries and the bottom row
 * from whether the user is a player. Item clicks travel back out through the same callback,
 * matched by view id and carried by the view's tag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.more

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.party.R

/**
 * 包含各类小游戏内的具体功能
 */
class VoiceChatMoreBasicFragment : BaseFragment() {
    /**
     * Root of the panel; getContentHeight measures it.
     */
    private var voiceChatMoreBasicFragment_content: View? = null
    /**
     * Divider that is visible only while the bottom row has items, that is, when the user is a
     * player.
     */
    private var guessWordMoreDialog_line: View? = null
    /**
     * Besides being shown or hidden with the top row, this field being non-null is the sign that
     * the views are bound.
     */
    private var voiceChatMoreBasicFragment_topLine: View? = null
    private var voiceChatMoreBasicFragment_top: RecyclerView? = null
    private var voiceChatMoreBasicFragment_middle: RecyclerView? = null
    /**
     * Null until setMoreBasicFragmentCallback runs; every use is a safe call, so clicks are
     * dropped and each role query counts as false.
     */
    private var callback: MoreBasicFragmentCallback? = null
    /**
     * Latest mode passed in, kept so onViewCreated can replay it.
     */
    private var mode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    /**
     * Advertisement entities appended after the fixed top-row items; null and empty both mean
     * none.
     */
    private var list: ArrayList<RoomMoreDialogAdvertisementEntity>? = null
    /**
     * Tells "advertisements not delivered yet" apart from "delivered but empty"; only the latter
     * hides the top row in Chat mode, and nothing shown here resets it.
     */
    private var hasSetAdvertisements: Boolean = false

    /**
     * Inflates without attaching, because the fragment machinery attaches the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.voice_chat_more_basic_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves every view field null, so later refresh calls only store the mode.
        if (activity == null) return

        voiceChatMoreBasicFragment_content = view.findViewById(R.id.voiceChatMoreBasicFragment_content)
        guessWordMoreDialog_line = view.findViewById(R.id.guessWordMoreDialog_line)
        voiceChatMoreBasicFragment_topLine = view.findViewById(R.id.voiceChatMoreBasicFragment_topLine)
        voiceChatMoreBasicFragment_top = view.findViewById(R.id.voiceChatMoreBasicFragment_top)
        voiceChatMoreBasicFragment_top?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The adapter properties are initialized at construction, so they already exist when
            // this runs.
            adapter = moreBasicTopFragmentAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val paddingLarge = DipPxConversion.dip2px(20f)
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Can be RecyclerView.NO_POSITION (-1) for a view that is being removed.
                    val itemState = parent.getChildAdapterPosition(view)
                    outRect.left = paddingLarge
                    val count = moreBasicTopFragmentAdapter.itemCount
                    // Every item gets a 20dp left gap, and only the last adds a 20dp right gap.
                    // With 3 items, positions 0 to 2 get a left gap and only position 2 gets a
                    // right one. The count > 0 guard stops an empty adapter (0 - 1 = -1) from
                    // matching NO_POSITION.
                    if (count > 0 && itemState == count - 1) {
                        outRect.right = paddingLarge
                    } else {
                        outRect.right = 0
                    }
                }

            })
            // Tells the RecyclerView that changes to the adapter's content do not change its own
            // size.
            setHasFixedSize(true)
            // Keeps the horizontal row from passing nested scroll events to its parent.
            isNestedScrollingEnabled = false
        }
        voiceChatMoreBasicFragment_middle = view.findViewById(R.id.voiceChatMoreBasicFragment_middle)
        voiceChatMoreBasicFragment_middle?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = moreBasicMiddleFragmentAdapter
            // Same spacing rule as the top row, measured against the middle adapter's count.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val paddingLarge = DipPxConversion.dip2px(20f)
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemState = parent.getChildAdapterPosition(view)
                    outRect.left = paddingLarge
                    val count = moreBasicMiddleFragmentAdapter.itemCount
                    if (count > 0 && itemState == count - 1) {
                        outRect.right = paddingLarge
                    } else {
                        outRect.right = 0
                    }
                }
            })
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
        // The bottom row is not kept in a field; it is reached only through its adapter.
        val rv = view.findViewById<RecyclerView>(R.id.roomGuessMoreRecyclerView)
        rv?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = moreBasicBottomFragmentAdapter
            // Same spacing rule, measured against the bottom adapter's count.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val paddingLarge = DipPxConversion.dip2px(20f)
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemState = parent.getChildAdapterPosition(view)
                    outRect.left = paddingLarge
                    val count = moreBasicBottomFragmentAdapter.itemCount
                    if (count > 0 && itemState == count - 1) {
                        outRect.right = paddingLarge
                    } else {
                        outRect.right = 0
                    }
                }
            })
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
        // Uses the shared listener; its view id picks the onClickedWantPlay branch.
        view.findViewById<View>(R.id.wantPlayLayout).setOnClickListener(clickListener)

        // This replays the latest mode, also one that arrived before the views existed (see
        // refreshRoomMoreDialogByModeChanged).
        mode?.let {
            refreshRoomMoreDialogByModeChanged(it)
        }
    }

    /**
     * Shared by all three adapters and the want-play view; the clicked view's id picks the branch
     * and its tag carries the item.
     */
    val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // Ignored unless the tag is a RoomMorePlayEnum.
                R.id.moreBasicTopFragmentAdapter_rootView -> {
                    (v?.tag as? VoiceChatRoomConfig.RoomMorePlayEnum)?.let {
                        callback?.onClickedItem(it)
                    }
                }
                // Advertisement items carry their entity as the tag; any other tag is ignored.
                R.id.roomMoreDialog_rl_privateChat -> {
                    val item = v?.tag
                    if (item is RoomMoreDialogAdvertisementEntity) {
                        callback?.onClickedAdvertisementItem(item)
                    }
                }
                R.id.wantPlayLayout -> {
                    callback?.onClickedWantPlay()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Supplies the adapters with the BGM volume for the callback's current play mode; with no
     * callback or no mode the helper receives a null type.
     */
    private val _callback = object : MoreBasicFragmentAdapter.MoreBasicFragmentAdapterCallBack {
        override fun getBgVolume(): Int {
            return HelperUtils.getHelperAppInstance().getVoiceChatRoomGameUsingBGMVolume(callback?.getPlayMode()?.type)
        }

    }

    /**
     * clickListener and _callback are declared above these, so they are already set when each
     * adapter is constructed.
     */
    private val moreBasicTopFragmentAdapter = MoreBasicFragmentAdapter(clickListener, _callback)
    private val moreBasicMiddleFragmentAdapter = MoreBasicFragmentAdapter(clickListener, _callback)
    private val moreBasicBottomFragmentAdapter = MoreBasicFragmentAdapter(clickListener, _callback)

    /**
     * Set this before the first refresh, or the role-based rows are built as if every query were
     * false.
     */
    fun setMoreBasicFragmentCallback(callback: MoreBasicFragmentCallback) {
        this.callback = callback
    }

    /**
     * Loopback items exist only in the bottom row.
     */
    fun updateLoopbackStatus(isLoopbackOn: Boolean, isWiredHeadsetUsing: Boolean) {
        moreBasicBottomFragmentAdapter.updateLoopbackStatus(isLoopbackOn, isWiredHeadsetUsing)
    }

    /**
     * Records the list and marks advertisements as delivered, even when the list is null, then
     * rebuilds with the given mode, which also overwrites the stored one.
     */
    fun onRequestAdvertisingSpaceChatRoomChanged(voiceRoomPlayModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, list: ArrayList<RoomMoreDialogAdvertisementEntity>?) {
        this.list = list
        this.hasSetAdvertisements = true
        refreshRoomMoreDialogByModeChanged(voiceRoomPlayModeEnum)
    }

    /**
     * Rebuilds in order: top row from the mode, middle row from role, bottom row from player
     * status, then reapplies the mic-down and collect flags.
     */
    fun refreshRoomMoreDialogByModeChanged(mode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum) {
        // Until onViewCreated has run, the views are still null. The mode is only stored here, and
        // onViewCreated replays it once the views exist. Every call overwrites the stored mode,
        // so a recreated view replays only the latest one.
        if (voiceChatMoreBasicFragment_topLine == null) {
            this.mode = mode
            return
        }
        // Also stored once the views exist, so a later view recreation replays it.
        this.mode = mode
        when (mode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess -> {
                voiceChatMoreBasicFragment_topLine?.visibility = View.VISIBLE
                voiceChatMoreBasicFragment_top?.visibility = View.VISIBLE
                // setData replaces the row and addData appends; for example, Guess with 2
                // advertisements shows 4 fixed items followed by the 2 ads, 6 in all.
                moreBasicTopFragmentAdapter.setData(
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_EFFECT,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_SPEECH_RECOGNITION,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_RECORD,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_RANKING
                )
                val list = this.list
                if (!list.isNullOrEmpty()) {
                    moreBasicTopFragmentAdapter.addData(list)
                }
            }
            // Chat has no fixed items, so the top row holds only advertisements. If the list is
            // empty and advertisements have not been delivered, visibility and contents stay as
            // they were.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> {
                if (!list.isNullOrEmpty()) {
                    voiceChatMoreBasicFragment_topLine?.visibility = View.VISIBLE
                    voiceChatMoreBasicFragment_top?.visibility = View.VISIBLE
                    list?.let {
                        if (it.isNotEmpty()) {
                            // Called with no items to clear the row before the advertisements are
                            // appended.
                            moreBasicTopFragmentAdapter.setData()
                            moreBasicTopFragmentAdapter.addData(it)
                        }
                    }
                } else if (hasSetAdvertisements) {
                    // Reached only after an empty or null advertisement delivery.
                    voiceChatMoreBasicFragment_topLine?.visibility = View.GONE
                    voiceChatMoreBasicFragment_top?.apply {
                        visibility = View.GONE
                        // Defer the relayout while the parent still has a layout pending
                        if (parent?.isLayoutRequested == true) {
                            post {
                                requestLayout()
                            }
                        } else {
                            requestLayout()
                        }
                    }
                }
            }
            // SingerDuel, SharkBite and GuessDraw each show the same two fixed items, followed by
            // any advertisements.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                voiceChatMoreBasicFragment_topLine?.visibility = View.VISIBLE
                voiceChatMoreBasicFragment_top?.visibility = View.VISIBLE
                moreBasicTopFragmentAdapter.setData(VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_EFFECT,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DRAW_BGM_EFFECT)
                val list = this.list
                if (!list.isNullOrEmpty()) {
                    moreBasicTopFragmentAdapter.addData(list)
                }
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite -> {
                voiceChatMoreBasicFragment_topLine?.visibility = View.VISIBLE
                voiceChatMoreBasicFragment_top?.visibility = View.VISIBLE
                moreBasicTopFragmentAdapter.setData(
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_EFFECT,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DRAW_BGM_EFFECT)
                val list = this.list
                if (!list.isNullOrEmpty()) {
                    moreBasicTopFragmentAdapter.addData(list)
                }
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> {
                voiceChatMoreBasicFragment_topLine?.visibility = View.VISIBLE
                voiceChatMoreBasicFragment_top?.visibility = View.VISIBLE
                moreBasicTopFragmentAdapter.setData(
                        VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_EFFECT,
                        VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DRAW_BGM_EFFECT)
                val list = this.list
                if (!list.isNullOrEmpty()) {
                    moreBasicTopFragmentAdapter.addData(list)
                }
            }
            // GuessSong pairs the effect item with speech recognition, then any advertisements.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {
                voiceChatMoreBasicFragment_topLine?.visibility = View.VISIBLE
                voiceChatMoreBasicFragment_top?.visibility = View.VISIBLE
                moreBasicTopFragmentAdapter.setData(
                        VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_EFFECT,
                        VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_GUESS_SPEECH_RECOGNITION)
                val list = this.list
                if (!list.isNullOrEmpty()) {
                    moreBasicTopFragmentAdapter.addData(list)
                }
            }
            else -> {
            }
        }
        // Collect appears only when there is no owner and the user is either an admin or has no
        // auto game; report appears only for non-admins. Admin with owner gives 3 items, admin
        // without owner 4, non-admin with owner or auto game 4, and everyone else 5.
        if (callback?.isRoomAdmin() == true) {
            if (callback?.hasOwner() == true) {
                moreBasicMiddleFragmentAdapter.setData(
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_SHARE,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_CHAT,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DO_NOT_DISTURB
                )
            } else {
                moreBasicMiddleFragmentAdapter.setData(
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_COLLECT,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_SHARE,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_CHAT,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DO_NOT_DISTURB
                )
            }
        } else if (callback?.hasOwner() == true) {
            moreBasicMiddleFragmentAdapter.setData(
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_SHARE,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_CHAT,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DO_NOT_DISTURB,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_REPORT
            )


        } else if (callback?.hasAutoGame() == true) {
            moreBasicMiddleFragmentAdapter.setData(
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_SHARE,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_CHAT,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DO_NOT_DISTURB,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_REPORT
            )
        } else {
            moreBasicMiddleFragmentAdapter.setData(
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_COLLECT,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_SHARE,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_CHAT,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_DO_NOT_DISTURB,
                VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_REPORT
            )
        }
        // Players get loopback, and players who are also admins get mic-down first; non-players
        // get an empty row and the divider hidden.
        if (callback?.isPlayer() == true) {
            if (callback?.isRoomAdmin() == true) {
                moreBasicBottomFragmentAdapter.setData(
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_MIC_DOWN,
                    VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_LOOPBACK)
            } else {
                moreBasicBottomFragmentAdapter.setData(VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_CHAT_LOOPBACK)
            }
            guessWordMoreDialog_line?.visibility = View.VISIBLE
        } else {
            moreBasicBottomFragmentAdapter.setData()
            guessWordMoreDialog_line?.visibility = View.GONE
        }
        // Runs after the rows are refilled so both flags apply to the current items; a null
        // callback counts as false for each.
        moreBasicBottomFragmentAdapter.updateMicDownStatus(callback?.isGameIng() == true)
        updateCollectStatus(callback?.isCollect() == true)
    }


    /**
     * The effect switch lives in the top row.
     */
    fun updateEffectSwitchStatus(enabled: Boolean) {
        moreBasicTopFragmentAdapter.updateEffectSwitchStatus(enabled)
    }

    /**
     * Forwarded to the middle row, which holds the chat item.
     */
    fun updatePrivateChatRemind(visibility: Int, remindType: RemindLampView.RemindLampEnum, unreadCount: String) {
        moreBasicMiddleFragmentAdapter.updatePrivateChatRemind(visibility, remindType, unreadCount)
    }

    /**
     * Also called at the end of every refresh with the callback's current value.
     */
    fun updateCollectStatus(isCollect: Boolean) {
        moreBasicMiddleFragmentAdapter.updateCollectStatus(isCollect)
    }

    /**
     * Forwarded to the top row, which holds the BGM effect item in the two-item modes.
     */
    fun onDrawGuessBgmSwitch() {
        moreBasicTopFragmentAdapter.onDrawGuessBgmSwitch()
    }

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0, so the content reports its natural height
     * whatever its parent's bounds; before the views are bound the result is 0.
     */
    fun getContentHeight(): Int {
        voiceChatMoreBasicFragment_content?.measure(0, 0)
        return voiceChatMoreBasicFragment_content?.measuredHeight ?: 0
    }


    /**
     * Implemented by the host; the role queries are read again on every refresh.
     */
    interface MoreBasicFragmentCallback {

        /**
         * Receives the enum tag of a clicked fixed item.
         */
        fun onClickedItem(tag: VoiceChatRoomConfig.RoomMorePlayEnum)

        /**
         * Receives the entity of a clicked advertisement.
         */
        fun onClickedAdvertisementItem(tag: RoomMoreDialogAdvertisementEntity)

        /**
         * Read only by _callback to look up the BGM volume.
         */
        fun getPlayMode(): VoiceChatRoomConfig.VoiceRoomPlayModeEnum?

        fun onClickedWantPlay()
        /**
         * True fills the bottom row and shows its divider.
         */
        fun isPlayer(): Boolean
        fun isRoomAdmin(): Boolean
        fun hasOwner(): Boolean
        fun hasAutoGame(): Boolean
        fun isCollect(): Boolean
        /**
         * Drives the bottom adapter's mic-down state after each refresh.
         */
        fun isGameIng(): Boolean
    }

}
