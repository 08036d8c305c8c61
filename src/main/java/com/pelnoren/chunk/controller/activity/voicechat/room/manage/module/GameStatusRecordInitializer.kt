/*
 * Returns a new default-constructed GameStatusRecord on every invoke, so no two calls share state.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

// 记录room中的主动设置的数据
object GameStatusRecordInitializer : () -> GameStatusRecord {
    override fun invoke(): GameStatusRecord {
        return GameStatusRecord()
    }
}
