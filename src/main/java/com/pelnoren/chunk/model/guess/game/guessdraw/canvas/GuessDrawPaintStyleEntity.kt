/*
 * An immutable value holding a paint style's type, icon sizes, color, resource and key.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw.canvas

data class GuessDrawPaintStyleEntity(val type: Int, val iconSize: Int, val iconSelectBgSize: Int, val iconColor: Int, val iconRes: Int, val enumKey: Int)
