/*
 * Groups w, h and a locationInWindow array; the references are read-only, but the array's contents
 * stay mutable.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

class FlashDuetUserAvatarTransitionAnimationRecord(
        val w: Int,
        val h: Int,
        val locationInWindow: IntArray
)
