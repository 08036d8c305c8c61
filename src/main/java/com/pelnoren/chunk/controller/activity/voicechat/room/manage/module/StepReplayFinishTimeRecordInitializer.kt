/*
 * Creates a new replay finish time record on every call, with both of its times set to -1.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

// 重播完成时间记录，初始值均为 -1
object StepReplayFinishTimeRecordInitializer : () -> StepReplayFinishTimeRecord {
    override fun invoke(): StepReplayFinishTimeRecord {
        return StepReplayFinishTimeRecord(-1L, -1L)
    }
}
