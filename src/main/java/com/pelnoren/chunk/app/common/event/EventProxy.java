/*
 * Exposes one process-wide EventObservable through static methods. init must run first: until then
 * instance is null and every static add, remove and notify silently does nothing. Calling init
 * again replaces the instance, discarding all registered listeners.
 */
package com.pelnoren.chunk.app.common.event;

/**
 * ${事件中心代理}
 * 用来处理几乎各种场景下都能用到的消息的收发
 * 事件中心顶级父类，仅实现了 getEventFamily 方法
 */
public class EventProxy extends EventObservable {

    /** 单例 */
    private static EventProxy instance = null;

    private EventProxy() {
    }

    public static void init() {
        instance = new EventProxy();
    }

    @Override
    public int getEventFamily() {
        return 0;
    }

    /** 增加监听 */
    public static void addEventListener(EventObserver observer, int... eventIds) {
        // Rejects empty ids here as well, before addListener takes the lock.
        if (instance != null && eventIds != null && eventIds.length > 0) {
            instance.addListener(observer, eventIds);
        }
    }

    public static void removeEventListener(int eventId, EventObserver observer) {
        if (instance != null) {
            instance.removeListener(eventId, observer);
        }
    }

    public static void removeEventListener(EventObserver observer) {
        if (instance != null) {
            instance.removeListener(observer);
        }
    }

    /** 传递各种各样的事件 */
    public static void notifyEvent(int eventId, Object... args) {
        if (instance != null) {
            instance.notify(eventId, args);
        }
    }
}
