/*
 * Declares the audio controls a room uses once RTC connects, since RtcCallback.onConnected hands
 * one over: local capture, capture and playout volume, per-user muting, ear-monitor loopback and
 * muting of all remote audio.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

interface RtcConsole {
    fun initLocalAudio()
    fun releaseLocalAudio()
    fun reduceLocalAudioVolume(reduce:Boolean)
    fun openSpeaker()
    fun closeSpeaker()
    fun addAudioBlacklist(userId: Int)
    fun removeAudioBlacklist(userId: Int)
    fun syncAddAudioBlacklist(userId: Int)
    fun openLoopback()
    fun closeLoopback()
    fun setLoopbackVolume(volume:Int)
    fun setRemoteAudioVolume(userId: Int,volume: Int)
    fun muteRemoteAudio(mute:Boolean)
}
