/*
 * Receives the timestamp of the current event through onTime.
 */
package com.mc.timing;

public interface TimeListener {
    /**
     * 当前事件的时间戳
     */
    void onTime(long time);
}
