package com.pelnoren.chunk.controller.activity.flashroom.common.holders

import android.view.ViewGroup

/**
 * A view holder that can reset its state and attach to or detach from a container.
 */
interface FlashPropertyHolder {

    fun reset()
    fun addToContainer(container: ViewGroup?)
    fun removeFromContainer()

}
