/*
 * Names the stages of an activity's lifecycle, each with a fixed code from 1 to 7, ordered from
 * creation to destruction.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

enum class ActivityType(val type: Int) {
    /**
     * Activity创建
     */
    ACTIVITY_CREATE(1),
    /**
     * Activity从不可见变为可见
     */
    ACTIVITY_RESTART(2),
    /**
     * Activity即将可见
     */
    ACTIVITY_START(3),
    /**
     * Activity获得焦点，可操作
     */
    ACTIVITY_RESUME(4),
    /**
     * Activity失去焦点
     */
    ACTIVITY_PAUSE(5),
    /**
     * Activity全不可见
     */
    ACTIVITY_STOP(6),
    /**
     * Activity后台销毁（手动或内存不足）
     */
    ACTIVITY_DESTROY(7)
}
