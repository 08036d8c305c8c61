/*
 * A view holder contract: it can be attached to a container, detached from it, and reset.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.view.ViewGroup

interface GuessDrawHolder {

	fun addToContainer(container: ViewGroup?)

	fun removeFromContainer()

	fun reset()

}
