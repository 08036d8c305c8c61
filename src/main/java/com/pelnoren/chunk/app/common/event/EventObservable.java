/*
 * Keeps a map from int event ids to lists of EventObserver and lets callers register, remove,
 * query and clear observers, each under one ReentrantLock. Subclasses publish through notify. It
 * snapshots the id's list while locked and then calls each observer's onNotify. Callbacks may
 * therefore add or remove listeners without deadlocking or breaking the iteration. Each subclass
 * reports an event family through getEventFamily.
 */
package com.pelnoren.chunk.app.common.event;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ${事件中心}
 * 处理大家都有可能使用到的一些事件将其进行通知,使用注册观察者的方式
 */
public abstract class EventObservable {

    /** 是否使用代理 */
    private static final boolean USE_PROXY = true;
    /** 事件族掩码 */
    public static final int EVENT_FAMILY_MASK = 0XFFFF0000;
    /** 默认事件族分布数量 */
    public static final int EVENT_FAMILY_STEP = 0X00010000;
   /**
    * With EVENT_FAMILY_MASK the family lives in an id's upper 16 bits, and EVENT_FAMILY_STEP moves
    * one family up; for example 0x00020005 & 0xFFFF0000 gives 0x00020000.
    */
   public abstract int getEventFamily();
    /**
     * 用一个HashMap来保存消息(Observable)和观察者(Observer)的关系，这个HashMap可以称为是消息中心
     */
    private final OneToManyHashMap<Integer, EventObserver> observers;
    /**
     * mLocker is final and every public method locks it, so both fields must be set here before
     * any other call.
     */
    protected EventObservable(int capacity) {
        observers = new OneToManyHashMap<Integer, EventObserver>(capacity);
        mLocker = new ReentrantLock();
    }

    public EventObservable() {
        this(32);
    }

    /**
     * 私有的增加监听
     * 这里的addListener和下面的notify互为逆过程
     */
    private void addListener(int eventId, EventObserver observer) throws InvalidParameterException {
        // OneToManyHashMap.put skips a value already in the list, so registering the same observer
        // twice for one id still gives one callback.
        observers.put(eventId, observer);
    }

    /**
     * 注册观察者,将所有事件Id与同一个观察者放入消息列表
     */
    public void addListener(EventObserver observer, int... eventIds) {
        // A null observer or no ids is ignored instead of stored, so no null is registered through
        // this path.
        if (observer == null || eventIds == null || eventIds.length == 0) {
            return;
        }
        mLocker.lock();
        try {
            for (int eventId : eventIds) {
                addListener(eventId, observer);
            }
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * @param eventId
     *
     * @return true，已注册；false，未注册
     */
    public boolean hasListener(int eventId) {
        mLocker.lock();
        try {
            List<EventObserver> myList = observers.get(eventId);
            // Both a missing list and a list emptied by earlier removals report false, since
            // removing observers leaves the id's empty list in the map.
            return !isEmpty(myList);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 取消注册观察者
     */
    public void removeListener(int eventId, EventObserver observer) throws InvalidParameterException {
        // Removing an id or observer that was never registered does nothing.
        mLocker.lock();
        try {
            //从这一Id的观察者列表中删除该观察者
            observers.remove(eventId, observer);
        } finally {
            mLocker.unlock();
        }
    }

    public void removeListener(EventObserver observer) {
        if (observer == null) {
            return;
        }
        mLocker.lock();
        try {
            // Clears the observer from every id's list in one pass, for observers registered under
            // several ids.
            observers.removeValue(observer);
        } finally {
            mLocker.unlock();
        }
    }

    public void removeListener(int eventId) {
        mLocker.lock();
        try {
            // Drops the id's whole list, so all of its observers stop receiving that event.
            observers.remove(eventId);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 清空所有的观察者
     * 注意使用 清空,加锁
     */
    public void clear() {
        mLocker.lock();
        try {
            observers.clear();
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 通知事件，仅仅回调注册了的对应的观察者
     * 在锁内复制观察者列表，在锁外回调
     */
    protected void notify(Object sender, int eventId, Object... args) {
        ArrayList<EventObserver> tmpObservers = null;
        ReentrantLock lock = mLocker;
        lock.lock();
        try {
            List<EventObserver> myList = observers.get(eventId);
            if (!isEmpty(myList)) {
                tmpObservers = new ArrayList<EventObserver>(myList);
            }
        } finally {
            lock.unlock();
        }
        // Callbacks run on the notifying thread in registration order; an exception from one
        // observer propagates out, and later observers are not called.
        if (!isEmpty(tmpObservers)) {
            for (EventObserver observer : tmpObservers) {
                if (observer != null) {
                    observer.onNotify(sender, eventId, args);
                }
            }
        }
    }

    private boolean isEmpty(List<?> tmpObservers) {
        return null == tmpObservers || tmpObservers.size() == 0;
    }

    /**
     * 通知事件，仅仅回调注册了的对应的观察者
     */
    protected void notify(int eventId, Object... args) {
        // Passes this instance as the sender.
        notify(this, eventId, args);
    }

    private final ReentrantLock mLocker;
}
