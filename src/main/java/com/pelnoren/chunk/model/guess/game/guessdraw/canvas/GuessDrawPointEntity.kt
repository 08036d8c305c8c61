/*
 * A mutable point with percentage coordinates and an operating time, compared by value.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw.canvas

data class GuessDrawPointEntity(var xPercent: Int = 0, var yPercent: Int = 0/*百分比*/, var mCurrentOperatingTime: Long = 0)
