/*
 * Lets a topic view attach to a nullable ConstraintLayout, detach from it, and reset.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import androidx.constraintlayout.widget.ConstraintLayout

interface GuessSongTopicHolder {
    fun addToContainer(container: ConstraintLayout? )
    fun removeFromContainer()
    fun reset()
}
