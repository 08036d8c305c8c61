/*
 * Routes clicks in the chat area by view id. It toggles the broadcast panel between a list and a
 * single newest line, and reports treasure box taps with geometry. It also forwards scroll, at-me
 * and puzzle taps, and dismisses the input overlay.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

internal class VoiceChatRoomChatClickListener(
    private val fragment: VoiceChatRoomChatFragment
) : OnBaseClickListener() {

    override fun onBaseClick(v: View?) {
        // Ids are unknown without a view, so null clicks are dropped.
        if (v == null) return
        when (v.id) {
            R.id.voiceChatRoomChatFragment_iv_expandShrinkBroadcastContent -> {
                val broadcastContentLayoutParams = fragment.voiceChatRoomChatFragment_fl_broadcastContent?.layoutParams
                // A visible list means the panel is expanded, so this branch collapses it to the
                // one-line area with a 44 dp height. The else branch restores the list at
                // wrap-content height and unrotates the arrow.
                if (fragment.voiceChatRoomChatFragment_fl_broadcastMessageListArea?.visibility == View.VISIBLE) {
                    fragment.voiceChatRoomChatFragment_fl_broadcastMessageListArea?.visibility = View.GONE
                    fragment.voiceChatRoomChatFragment_fl_broadcastNewestMessageArea?.visibility = View.VISIBLE
                    broadcastContentLayoutParams?.height = fragment._dp44PxValue
                    v.rotation = 180f
                } else {
                    fragment.voiceChatRoomChatFragment_fl_broadcastMessageListArea?.visibility = View.VISIBLE
                    fragment.voiceChatRoomChatFragment_fl_broadcastNewestMessageArea?.visibility = View.GONE
                    broadcastContentLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    v.rotation = 0f
                }
                // Messages queued for the newest-line area are discarded on every toggle,
                // whichever direction it goes.
                fragment.clearBroadcastMessagesWaitingQueue()
                // Reassigning the params, not only changing the height field, makes the view
                // request a new layout.
                fragment.voiceChatRoomChatFragment_fl_broadcastContent?.layoutParams =
                    broadcastContentLayoutParams
            }
            R.id.voiceChatRoomChatFragment_iv_treasureBox -> {
                // Fills the shared two-slot array in place with the box's screen x at index 0 and
                // y at index 1.
                v.getLocationOnScreen(fragment._treasureBoxLocation)
                // Both the click point and the move count come from the same delegate for this
                // view.
                val pointF = fragment._clickEventDelegate.getViewClickPoint(v)
                val moveCount = fragment._clickEventDelegate.getViewMoveCount(v)
                fragment._callback?.getCurrentTreasureBox(
                    fragment._treasureBoxLocation[0], fragment._treasureBoxLocation[1], v.width, v.height,
                    pointF, moveCount)
            }
            R.id.voiceChatRoomChatFragment_ll_newMessage -> {
                fragment.buildGuessChatHolder()?.onReceivedScrollToBottom()
            }
            R.id.voiceChatRoomChatFragment_tv_atMe -> {
                fragment.buildGuessChatHolder()?.onTouchAtMe()
            }
            R.id.voiceChatRoomChatFragment_v_inputMongolia -> {
                fragment._callback?.closeSoftKeyboardInput()
                fragment.buildGuessChatHolder()?.touchStow()
                // The overlay hides itself after the keyboard is closed and the holder stows its
                // input.
                fragment.voiceChatRoomChatFragment_v_inputMongolia?.visibility = View.GONE
            }
            R.id.voiceChatRoomMain_fl_puzzleControl -> {
                fragment._callback?.onClickedPuzzle()
            }
        }
    }

}
