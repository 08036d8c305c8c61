package com.pelnoren.chunk.app.common.event;

/**
 * ${添加观察者}
 * Observer可用于监听多个事件的通知
 */
public interface EventObserver {

    /**
     * args is empty, not null, when the sender passes no extra values.
     */
    void onNotify(Object sender, int eventId, Object... args);
}
