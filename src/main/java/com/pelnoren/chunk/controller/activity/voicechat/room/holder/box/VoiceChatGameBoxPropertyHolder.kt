/*
 * Declares what a game box holder supports: detaching, attaching to a layout, and resetting.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box

import androidx.constraintlayout.widget.ConstraintLayout

interface VoiceChatGameBoxPropertyHolder {
	fun removeFromContainer()
	fun addToContainer(container: ConstraintLayout?)
	fun reset()
}
