/*
 * Repeats each touch on the area below the chat list into three sibling containers. Only the float
 * window container's answer decides whether the touch counts as consumed.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.view.MotionEvent
import android.view.View

/**
 * Forwards touches on the area below the chat list to the puzzle vote container,
 * the float window container and the treasure box area, translated into their coordinates.
 */
internal class VoiceChatRoomChatTouchBelowRecyclerViewListener(
    private val fragment: VoiceChatRoomChatFragment
) : View.OnTouchListener {

    /**
     * One scratch array is shared by all lookups, so each x and y is copied out before the next
     * getLocationOnScreen call overwrites it.
     */
    private val location = IntArray(2)

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Stays false unless the float window container handles the event, and a null container
        // leaves it false.
        var consume = false

        fragment.voiceChatRoomChatFragment_ll_puzzleVoteContainer?.let {
            v?.getLocationOnScreen(location)
            val viewX = location[0]
            val viewY = location[1]
            it.getLocationOnScreen(location)
            val containerX = location[0]
            val containerY = location[1]
            // A copy is dispatched so the caller's event keeps its coordinates, and each copy is
            // recycled after use.
            val copy = MotionEvent.obtain(event)
            // Shifting by the view's screen position minus the container's turns view-local
            // coordinates into container-local ones. Example: view at screen y 800, container at y
            // 600, touch at y 20 gives y 220 in the container.
            copy.offsetLocation((viewX - containerX).toFloat(), (viewY - containerY).toFloat())
            fragment.voiceChatRoomChatFragment_ll_puzzleVoteContainer?.dispatchTouchEvent(copy)
            copy.recycle()
        }

        fragment.voiceChatRoomChatFragment_fl_floatWindowContainer?.let {
            v?.getLocationOnScreen(location)
            val viewX = location[0]
            val viewY = location[1]
            it.getLocationOnScreen(location)
            val containerX = location[0]
            val containerY = location[1]
            val copy = MotionEvent.obtain(event)
            copy.offsetLocation((viewX - containerX).toFloat(), (viewY - containerY).toFloat())
            // Dispatch goes through even if an earlier container took the event.
            consume = fragment.voiceChatRoomChatFragment_fl_floatWindowContainer?.dispatchTouchEvent(copy) ?: false
            copy.recycle()
        }

        fragment.voiceChatRoomChatFragment_fl_treasureBoxArea?.let {
            v?.getLocationOnScreen(location)
            val viewX = location[0]
            val viewY = location[1]
            it.getLocationOnScreen(location)
            val containerX = location[0]
            val containerY = location[1]
            val copy = MotionEvent.obtain(event)
            copy.offsetLocation((viewX - containerX).toFloat(), (viewY - containerY).toFloat())
            // The treasure box area's result is ignored, like the puzzle vote container's.
            fragment.voiceChatRoomChatFragment_fl_treasureBoxArea?.dispatchTouchEvent(copy)
            copy.recycle()
        }
        return consume
    }

}
