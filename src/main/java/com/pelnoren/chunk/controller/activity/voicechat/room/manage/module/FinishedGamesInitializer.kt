/*
 * Supplies a new, empty HashMap of string pairs on every invoke, so separate calls never share one
 * map.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import java.util.HashMap

// 已经过的游戏列表
object FinishedGamesInitializer : () -> HashMap<String, String> {
    override fun invoke(): HashMap<String, String> {
        return HashMap<String, String>()
    }
}
