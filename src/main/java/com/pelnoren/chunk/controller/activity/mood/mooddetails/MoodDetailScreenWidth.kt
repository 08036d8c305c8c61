/*
 * Supplies the device width in pixels, read anew on every call.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import com.pelnoren.chunk.app.config.DeviceConfig

private val MoodDetailScreenWidth:()->Int = {DeviceConfig.deviceWidthPixels()}
