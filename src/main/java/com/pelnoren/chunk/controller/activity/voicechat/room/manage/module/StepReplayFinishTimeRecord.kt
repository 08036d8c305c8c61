/*
 * Holds two mutable replay times as longs, and update overwrites both together.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

data class StepReplayFinishTimeRecord(var replayTip:Long, var replay:Long) {

    fun update(replayTip:Long, replay:Long) {
        this.replayTip = replayTip
        this.replay = replay
    }
}
