/*
 * Callback reporting the soft keyboard height together with the input bar height.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder

interface OffsetYListener {
    fun onSoftKeyboardHeightUpdated(softKeyboardHeight: Int, inputBarHeight: Int)
}
