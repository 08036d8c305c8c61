/*
 * Declares raw audio sending and reading, command-message sending over RTC, and a getter/setter
 * pair for the low-latency mode flag.
 */
package com.pelnoren.chunk.controller.activity.room.manage.controller.duet

interface RtcController {
    /**
     * 发送音频
     */
    fun sendRtcAudio(audio: ByteArray?)

    /**
     * 接收音频
     */
    fun readRtcAudio(byteSize: Int): ByteArray?

    /**
     * 发送消息
     */
    fun sendRtcMsg(msg: ByteArray?, cmdId: Int)

    /**
     * 设置RTC是否过滤超时的音频帧，只在k歌房上麦中的副播使用
     */
    fun isLowLatencyModeEnabled(): Boolean

    fun setLowLatencyModeEnabled(enabled: Boolean)
}
