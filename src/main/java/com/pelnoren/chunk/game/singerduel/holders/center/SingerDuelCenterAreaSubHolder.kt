/*
 * Declares what a center-area sub-holder takes in: a location provider, a nullable game listener
 * and a nullable sub-holder listener, plus argument-free attach and detach calls.
 */
package com.pelnoren.chunk.game.singerduel.holders.center

import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider

/**
 * 对战歌手游戏中央区域子模块
 */
interface SingerDuelCenterAreaSubHolder {

    fun setLocationProvider(locationProvider: SingerDuelGameLocationProvider)

    fun setGameListener(listener: VoiceChatRoomGameHolderListener?)

    fun setCenterAreaSubHolderListener(listener: SingerDuelCenterAreaSubHolderListener?)

    fun attach()

    fun detach()
}
