/*
 * Hosts a three-column grid of room tools whose entries depend on the room's play mode and on the
 * user's admin role and microphone, all read through a callback set by the owner. onViewCreated
 * wires the grid and builds the first entry list from the callback, so
 * setMoreToolsFragmentCallback must run before the view is created. The owner later calls
 * refreshRoomMoreDialogByModeChanged and onReceivedHostEffectStatusChanged to keep the grid
 * current. Taps reach onClickRoomPlayMode through clickListener, and getContentHeight measures the
 * grid to its full content height.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.RoomMorePlayEnum
import com.pelnoren.party.R

class VoiceChatMoreToolsFragment : BaseFragment() {
    private var voiceChatMoreToolsFragment_recyclerView: RecyclerView? = null
    /**
     * Declared before moreAdapter because property initializers run in order and the adapter takes
     * this listener when it is constructed; callback is only read when a tap happens.
     */
    val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.voiceChatMoreToolsFragment_rootView -> {
                    val tag = v.tag
                    // Only cells bound by the adapter carry an entry as their tag, so other tags
                    // are ignored; nothing happens while callback is unset.
                    if (tag is RoomMorePlayEnum) {
                        callback?.onClickRoomPlayMode(tag)
                    }
                }
            }
        }
    }
    private val moreAdapter:MoreToolsFragmentAdapter = MoreToolsFragmentAdapter(clickListener)
    interface  MoreToolsFragmentCallback{
        fun onClickRoomPlayMode(roomMorePlayEnum: VoiceChatRoomConfig.RoomMorePlayEnum?)
        fun getVoiceRoomPlayModeEnum(): VoiceChatRoomConfig.VoiceRoomPlayModeEnum?
        fun isRoomAdmin(): Boolean
        // Decides whether an admin also gets the host sound effect and background music entries.
        fun hasMic(): Boolean
        fun isUserOperateHostEffectEnabled(): Boolean
    }
    private  var callback:MoreToolsFragmentCallback? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.voice_chat_more_tools_layout, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val voiceChatMoreToolsFragmentRecyclerView:RecyclerView? = view.findViewById(R.id.voiceChatMoreToolsFragment_recyclerView)
        voiceChatMoreToolsFragment_recyclerView = voiceChatMoreToolsFragmentRecyclerView
        voiceChatMoreToolsFragmentRecyclerView?.let {recyclerView ->
            recyclerView.layoutManager= object : GridLayoutManager(recyclerView.context, 3) {
                override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
                    // Height is the sum of the tallest item in each row
                    val width = chooseSize(widthSpec, paddingLeft + paddingRight, ViewCompat.getMinimumWidth(recyclerView))
                    // Each column gets an equal, exact share of the width, while item heights are
                    // left unconstrained.
                    val childWidth = width / spanCount
                    val childWidthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY)
                    val childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED)
                    val itemCount = state.itemCount
                    var max = 0
                    var height = 0
                    var row = 0
                    repeat(itemCount) {index ->
                        if (index - spanCount * row >= spanCount) {
                            row++
                            height += max
                            max = 0
                        }
                        // An item whose view cannot be fetched or measured is skipped and adds no
                        // height.
                        try {
                            val viewForPosition = recycler.getViewForPosition(index)
                            viewForPosition.measure(childWidthSpec, childHeightSpec)
                            if (viewForPosition.measuredHeight > max) {
                                max = viewForPosition.measuredHeight
                            }
                        }catch (e:Exception){}
                    }
                    // The last row's height is added here; with no items, both height and max stay
                    // 0.
                    setMeasuredDimension(width, height + max)
                }
                // RecyclerView only calls a layout manager's onMeasure when auto-measure is off,
                // so returning false is what makes the override above take effect.
                override fun isAutoMeasureEnabled(): Boolean {
                    return false
                }
            }
            // With no animator, the adapter's notify calls rebind cells in place without
            // animations.
            recyclerView.itemAnimator = null
            recyclerView.adapter = moreAdapter
        }
        // If no callback has been set yet, the mode is null, so the grid shows only
        // ROOM_GUESS_VOTE.
        refreshRoomMoreDialogByModeChanged(callback?.getVoiceRoomPlayModeEnum())
    }

    fun setMoreToolsFragmentCallback(callback: MoreToolsFragmentCallback){
        this.callback = callback
    }

    fun refreshRoomMoreDialogByModeChanged(mode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?) {
        // In any mode other than Chat, including null, only the vote entry is offered, whatever
        // the user's role.
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
            val callbackTemporary = callback
            // In Chat mode with no callback, the current entries are left unchanged.
            if (null != callbackTemporary){
                if (callbackTemporary.isRoomAdmin()) {
                    if (callbackTemporary.hasMic()) {
                        moreAdapter.setData(RoomMorePlayEnum.ROOM_GAME_BOX , RoomMorePlayEnum.ROOM_CHAT_PUZZLE, RoomMorePlayEnum.ROOM_GUESS_VOTE, RoomMorePlayEnum.ROOM_CHAT_COMPERE_BGS, RoomMorePlayEnum.ROOM_CHAT_BG_MUSIC)
                    } else {
                        moreAdapter.setData(RoomMorePlayEnum.ROOM_GAME_BOX, RoomMorePlayEnum.ROOM_CHAT_PUZZLE, RoomMorePlayEnum.ROOM_GUESS_VOTE)
                    }
                    // Only admins get the effect flag refreshed; non-admins never see the sound
                    // effect entry.
                    moreAdapter.setEffectEnabled(callbackTemporary.isUserOperateHostEffectEnabled())
                } else {
                    moreAdapter.setData(RoomMorePlayEnum.ROOM_CHAT_PUZZLE, RoomMorePlayEnum.ROOM_GUESS_VOTE)
                }
            }
        } else {
            moreAdapter.setData(RoomMorePlayEnum.ROOM_GUESS_VOTE)
        }
    }

    fun onReceivedHostEffectStatusChanged(enabled:Boolean){
        moreAdapter.setEffectEnabled(enabled)
    }

    fun getContentHeight():Int{
        val recyclerView = voiceChatMoreToolsFragment_recyclerView
        // The laid-out width is passed exactly so items get their real column width (a zero spec,
        // UNSPECIFIED, is used before layout); a zero height spec lets the overridden onMeasure
        // yield the content height; 0 is returned before the view exists.
        val width = recyclerView?.width ?: 0
        val widthSpec = if (width > 0) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) else 0
        recyclerView?.measure(widthSpec,0)
        // For example, five entries in three columns whose tallest cells are 80 and 90 pixels
        // yield 170.
        return recyclerView?.measuredHeight ?: 0
    }
}
