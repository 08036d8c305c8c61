/*
 * Exposes one compile-time byte count through a companion object: 300 × 1024 × 1024 = 314,572,800.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool

class MoodDiskConfig {
    companion object {
        const val minConfigStorageSize = 300L * 1024L * 1024L        //文件缓存最小的配置值
    }
}
