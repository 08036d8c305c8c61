/*
 * Pairs a carousel gradient drawable with its index and a sync timestamp.
 */
package com.pelnoren.chunk.controller.adapter.flashroom.carousel

import androidx.annotation.DrawableRes

class ItemDelegate(val index: Int, @DrawableRes val drawableRes: Int, var startTimeSync:Long = -1)
