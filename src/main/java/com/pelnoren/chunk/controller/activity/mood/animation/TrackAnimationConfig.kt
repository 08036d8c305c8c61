/*
 * Timing values for one gift track entry: entrance, number fade and scale, dismissal, effect start
 * and the gap before the next entry.
 */
package com.pelnoren.chunk.controller.activity.mood.animation

class TrackAnimationConfig() {
    var intoStartTime: Long = 0//动画开始入场的时间
    var intoStartDuration: Long = 200//入场动画执行的时间

    var numberAlphaTime: Long = 160
    var numberAlphaDuration: Long = 40
    var numberScaleTime: Long = 200
    var numberScaleDuration: Long = 120

    var dismissTime: Long = 1260
    var dismissDuration: Long = 280 //消失动画执行的时间

    var effectStartTime: Long = 520
    var interval: Long = 500//下一个动画开始的时间

    /**
     * Computed once at construction as 1260 + 280 + 500 = 2040. Changing the parts later does not
     * update it.
     */
    var totalDuration: Long = dismissTime + dismissDuration + interval

}
