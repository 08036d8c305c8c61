/*
 * Throttles calls to the subclass's run() through a Handler. process() schedules one pending
 * message, and further calls are ignored while it is pending. Its arrival records the time through
 * onReached and runs; release() drops pending messages.
 */
package com.pelnoren.chunk.controller.activity.room.tools

import android.os.Looper

/**
 * 频率控制工具类，执行操作的调用频率被控制在一个时间间隔中
 * 构造时需要期望的操作的时间间隔，每次调用process后的间隔判断将决定是否在到达指定时间间隔时再进入执行函数
 */
abstract class FrequencyControlTools {
    val interval: Long
    private val handler: InnerHandler
    private var preReachedTime: Long

    constructor(interval: Long) : this(interval, null)
    constructor(interval: Long, looper: Looper?) {
        this.interval = interval
        this.handler = InnerHandler(this, looper)
        this.preReachedTime = 0
    }

    fun process() {
        if (!handler.hasMessages(-1)) {
            val currentTimeMillis: Long = System.currentTimeMillis()
            // Delay is interval minus time since the last run, clamped to 0..interval: interval
            // 1000 with the last run 300 earlier gives 700; the first call, with preReachedTime 0,
            // gives 0.
            handler.sendEmptyMessageDelayed(
                -1,
                interval.coerceAtMost(
                    0L.coerceAtLeast(
                        interval - (currentTimeMillis - preReachedTime)
                    )
                )
            )
        }
    }

    /**
     * 若没有待执行的消息，则发送延迟interval的目标操作执行消息
     */
    fun processDelayExactly() {
        if (!handler.hasMessages(-1)) {
            handler.sendEmptyMessageDelayed(-1, interval)
        }
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
    }

    internal fun onReached() {
        preReachedTime = System.currentTimeMillis()
        run()
    }

    protected abstract fun run()

}
