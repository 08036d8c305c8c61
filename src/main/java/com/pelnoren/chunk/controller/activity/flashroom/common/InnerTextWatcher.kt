/*
 * Keeps the holder's mAtInfos mention ranges in step with edits to the text. beforeTextChanged
 * checks each mention against the pending change and removes it from mAtInfos unless the status is
 * 3. Status 1 also queues the mention in mDeletingMembers. onTextChanged then shifts the indexes
 * of queued and remaining mentions and deletes the text of the first queued mention.
 * afterTextChanged removes newlines and reports the final text to the holder.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher

import com.pelnoren.chunk.model.room.AtUserEntity

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

internal class InnerTextWatcher(holder: FlashRoomSoftKeyboardInputHolder,
                                private val maxInputLength: Int) : TextWatcher {

    private val mHolderReference: WeakReference<FlashRoomSoftKeyboardInputHolder> = WeakReference<FlashRoomSoftKeyboardInputHolder>(holder)

    /**
     * True only for a single-character insert that replaces nothing (after == 1 and count == 0).
     */
    private var isPutOneChar: Boolean = false
    /**
     * Mentions whose text must be removed from the buffer once the edit has been applied.
     */
    private val mDeletingMembers = LinkedBlockingQueue<AtUserEntity?>()

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        val holder = mHolderReference.get() ?: return
        isPutOneChar = after == 1 && after > count

        // The edit shortens the text, so each mention is checked with isDeleted. Otherwise
        // isReplaced is used.
        if (after < count) {
            holder.mAtInfos?.apply {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val at = iterator.next()
                    at?.apply {
                        // A status of 1 queues the mention for text removal, and 3 keeps it in
                        // mAtInfos. Any other value just drops it from the list.
                        val status = isDeleted(s, start, count, after, false)
                        if (status == 1) {
                            mDeletingMembers.offer(this)
                        }
                        if (status != 3) {
                            iterator.remove()
                        }
                    }
                }
            }
        } else {
            holder.mAtInfos?.apply {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val at = iterator.next()
                    at?.apply {
                        val status = isReplaced(s, start, count, after, false)
                        if (status == 1) {
                            mDeletingMembers.offer(this)
                        }
                        if (status != 3) {
                            iterator.remove()
                        }
                    }
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val holder = mHolderReference.get() ?: return
        // Example: start 5, before 3, count 1 gives end 8 and offset -2. Every mention after the
        // edit then moves two places left.
        val end = start + before
        val offset = count - before
        if (before > count) {
            mDeletingMembers.forEach { at ->
                at?.updateIndex(start, end, offset)
            }
            holder.mAtInfos?.forEach { at ->
                at?.updateIndex(start, end, offset)
            }
            // Only one queued mention is polled per callback. Its range has already been shifted
            // by updateIndex above.
            mDeletingMembers.poll()?.apply {
                var endIndex = endIndex
                val startIndex = startIndex
                s!!
                // The end index is clamped to the current length so that delete stays within the
                // buffer.
                if (endIndex > s.length) {
                    endIndex = s.length
                }
                if (s is SpannableStringBuilder) {
                    s.delete(startIndex, endIndex)
                }
            }
        } else {
            mDeletingMembers.forEach { at ->
                at?.updateIndex(start, end, offset)
            }
            holder.mAtInfos?.forEach { at ->
                at?.updateIndex(start, end, offset)
            }
            mDeletingMembers.poll()?.apply {
                var endIndex = endIndex
                val startIndex = startIndex
                s!!
                if (endIndex > s.length) {
                    endIndex = s.length
                }
                if (s is SpannableStringBuilder) {
                    s.delete(startIndex, endIndex)
                }
            }
        }

        s?.apply {
            if (isPutOneChar) {
                toString()[start]
            }
        }
    }

    /**
     * Replacing the newline edits the Editable and runs the watcher again. Each pass removes one
     * newline, and processTextChanged runs only on a pass that finds none.
     */
    override fun afterTextChanged(s: Editable?) {
        val holder = mHolderReference.get() ?: return
        s?.apply {
            var newStart = -1
            val start = toString().indexOf("\n")
            if (start != -1) {
                newStart = start
                replace(newStart, newStart + 1, "")
            } else if (toString().indexOf("\r\n") == -1) {
                holder.processTextChanged(this)
            }
        } ?: run {
            // A null Editable is reported to the holder as null text.
            holder.processTextChanged(null)
        }
    }
}
