/*
 * Holds shared constants: the source strings stored in BeatFeedbackParameter.source and the
 * headset codes stored in headsetStatus.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

interface RecordFeedbackConfig {
    companion object {
        // 录制反馈
        const val FEED_RECORD = "feedRecord"
        // 心情编辑
        const val FEED_EDIT = "feedEdit"
        // 伴奏详情库
        const val FEED = "feed"
        // 房间页面
        const val ROOM = "room"
        // 伴奏库详情库
        const val ACCOMPANY_DETAIL = "beatInfo"

        // 无耳机
        const val HEADSET_STATUS_NO_HEADPHONES = 0
        // 耳麦
        const val HEADSET_STATUS_HEADPHONES = 1
        // 蓝牙耳机
        const val HEADSET_STATUS_BLUETOOTH_EARPHONE = 2
    }
}
