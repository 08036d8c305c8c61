/*
 * Carries the starting scale and translation values for a work animation.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce

class WorkAnimationStartParams(
    val scaleX: Float,
    val scaleY: Float,
    val translationX: Float,
    val translationY: Float
)
