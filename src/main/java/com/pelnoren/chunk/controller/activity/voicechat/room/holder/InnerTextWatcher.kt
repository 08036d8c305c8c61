/*
 * Keeps mentions in an input field in step with edits, and passes a typed '@' and the final text
 * to the input holder. Before a change, mentions the edit touches leave the holder's list and some
 * are queued. During the change, queued and remaining mentions get shifted positions and one
 * queued mention's text is deleted. After it, newlines are stripped. The holder is held weakly,
 * and each callback returns early once it is gone.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher

import com.pelnoren.chunk.model.room.AtUserEntity

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

class InnerTextWatcher(holder: VoiceChatRoomSoftKeyboardInputHolder, private val maxInputLength: Int): TextWatcher {
    private val mHolderReference = WeakReference(holder)
    /**
     * True when this edit inserts exactly one character without replacing any. For example, typing
     * gives count=0 and after=1, so this is true; replacing one character with one gives false.
     */
    private var isPutOneChar: Boolean = false
    /**
     * Mentions whose whole text is to be removed. They are filled before a change and consumed one
     * per onTextChanged call.
     */
    private val mDeletingMembers = LinkedBlockingQueue<AtUserEntity>()


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        val holder = mHolderReference.get() ?: return
        isPutOneChar = after == 1 && after > count
        // Shrinking edits are checked with isDeleted and all others with isReplaced. In both cases
        // result 1 queues the mention, result 3 keeps it in the holder's list, and any other
        // result drops it.
        if (after < count) {
            holder.mAtInfos?.iterator()?.let { iter ->
                while (iter.hasNext()) {
                    iter.next()?.let { atInfo ->
                        val result = atInfo.isDeleted(s, start, count, after, false)
                        if (result == 1) {
                            mDeletingMembers.offer(atInfo)
                        }
                        if (result != 3) {
                            iter.remove()
                        }

                    }
                }
            }
        } else {
            holder.mAtInfos?.iterator()?.let { iter ->
                while (iter.hasNext()) {
                    iter.next()?.let { atInfo ->
                        val result = atInfo.isReplaced(s, start, count, after, false)
                        if (result == 1) {
                            mDeletingMembers.offer(atInfo)
                        }
                        if (result != 3) {
                            iter.remove()
                        }

                    }
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val holder = mHolderReference.get() ?: return
        // end is the end of the replaced range in the old text, and lengthChanged is its change in
        // size. For example, deleting 3 chars at 5 gives end 8 and lengthChanged -3.
        val end = start + before
        val lengthChanged = count - before
        if (before > count) {
            mDeletingMembers.iterator().forEach { atInfo ->
                atInfo?.updateIndex(start, end, lengthChanged)
            }
            holder.mAtInfos?.forEach { atInfo ->
                atInfo?.updateIndex(start, end, lengthChanged)
            }
            // Only the head of the queue is deleted here. Its end is clamped to the current text
            // length first.
            mDeletingMembers.poll()?.let { atInfo ->
                val startIndex = atInfo.startIndex
                val endIndex = atInfo.endIndex.let {
                    if (it > s!!.length) s.length else it
                }
                try {
                    if (s is SpannableStringBuilder) {
                        s.delete(startIndex, endIndex)
                    }
                } catch (e:Exception) {}

            }
        } else {
            mDeletingMembers.iterator().forEach { atInfo ->
                atInfo?.updateIndex(start, end, lengthChanged)
            }
            holder.mAtInfos?.forEach { atInfo ->
                atInfo?.updateIndex(start, end, lengthChanged)
            }
            mDeletingMembers.poll()?.let { atInfo ->
                val startIndex = atInfo.startIndex
                val endIndex = atInfo.endIndex.let {
                    if (it > s!!.length) s.length else it
                }
                if (s is SpannableStringBuilder) {
                    s.delete(startIndex, endIndex)
                }

            }
        }
        // When isPutOneChar is set, s[start] is the newly inserted character.
        if (s != null && isPutOneChar) {
            if (s[start] == '@') {
                holder.processAtInputted(start)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        val holder = mHolderReference.get() ?: return
        if (s != null) {
            // Only the first newline is removed per call, and processTextChanged is skipped on
            // that pass. It runs only once the text holds no newline.
            val indexOf = s.toString().indexOf("\n")
            if (indexOf != -1) {
                s.replace(indexOf, indexOf + 1, "");
            } else {
                if (s.toString().indexOf("\r\n") == -1) {
                    holder.processTextChanged(s)
                }
            }
        } else {
            holder.processTextChanged(null)
        }
    }
}
