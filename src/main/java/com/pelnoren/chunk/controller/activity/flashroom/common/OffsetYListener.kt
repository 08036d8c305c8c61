package com.pelnoren.chunk.controller.activity.flashroom.common

/**
 * Receives the current soft keyboard height together with the input bar height.
 */
interface OffsetYListener {

    fun onSoftKeyboardHeightUpdated(softKeyboardHeight: Int, inputBarHeight: Int)
}
