/*
 * Computes a spacing in pixels: the screen width minus 70dp, split into 14 equal integer parts.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.utils.DipPxConversion

private val MoodChorusItemDecorationWidth: () -> Int ={ (DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(70f)) / 14}
