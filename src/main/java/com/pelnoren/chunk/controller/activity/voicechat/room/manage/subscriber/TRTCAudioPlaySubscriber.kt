/*
 * Three no-argument callbacks for audio playback starting, completing or failing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber

interface TRTCAudioPlaySubscriber {
    fun onStart()
    fun onComplete()
    fun onError()
}
