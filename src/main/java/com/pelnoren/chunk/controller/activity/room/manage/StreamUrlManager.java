/*
 * Holds the latest stream URLs for a room: the main pull and push URLs, two interact push URLs,
 * the singer's pull URL and two interact pull URLs. It also keeps a flag marking that these URLs
 * changed. Every getter, update overload and flag operation, except release, runs under one
 * ReentrantLock. This means a getter never sees a half-applied multi-field update. The partial
 * update overloads change only the fields they name and leave the rest as they were.
 * recordStreamUrlChanged sets the flag and checkStreamUrlChangedAndClearFlag consumes it, so each
 * recorded change is reported once.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import com.pelnoren.chunk.model.room.StreamConfigEntity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 房间流地址管理
 */

public class StreamUrlManager {
    private String mUrlOfPullStream; //拉流地址
    private String mUrlOfPushStream; //推流地址
    private String mUrlOfPushInteract1; //推流地址---连麦
    private String mUrlOfPushInteract2; //推流地址---连麦
    private String mUrlOfPullSing; //拉流地址---房间内演唱
    private String mUrlOfPullInteract1; //拉流地址---房间内连麦1麦
    private String mUrlOfPullInteract2; //拉流地址---房间内连麦2麦
    /**
     * Volatile so recordStreamUrlChanged can test it without taking the lock.
     */
    private volatile boolean hasStreamUrlChanged = false; //流地址是否发生改变

    /**
     * Guards all seven URL fields and the change flag together.
     */
    private final ReentrantLock mStreamConfigLock = new ReentrantLock();

    /**
     * Package-private, so instances are created only by classes in this package.
     */
    StreamUrlManager() {

    }

    String getUrlOfPullStream() {
        String url = null;
        mStreamConfigLock.lock();
        try {
            // Each getter copies the field under the lock and returns the copy after unlocking, so
            // the read is ordered with any update holding the lock.
            url = mUrlOfPullStream;
        } finally {
            mStreamConfigLock.unlock();
        }
        return url;
    }

    String getUrlOfPushStream() {
        String url = null;
        mStreamConfigLock.lock();
        try {
            url = mUrlOfPushStream;
        } finally {
            mStreamConfigLock.unlock();
        }
        return url;
    }

    String getUrlOfPushInteract1() {
        String url = null;
        mStreamConfigLock.lock();
        try {
            url = mUrlOfPushInteract1;
        } finally {
            mStreamConfigLock.unlock();
        }
        return url;
    }

    String getUrlOfPushInteract2() {
        String url = null;
        mStreamConfigLock.lock();
        try {
            url = mUrlOfPushInteract2;
        } finally {
            mStreamConfigLock.unlock();
        }
        return url;
    }

    /**
     * 返回演唱者的拉流地址
     */
    String getUrlOfPullSing() {
        String url = null;
        mStreamConfigLock.lock();
        try {
            // Only update(StreamConfigEntity) assigns this field, from the config's anchor value.
            url = mUrlOfPullSing;
        } finally {
            mStreamConfigLock.unlock();
        }
        return url;
    }

    String getUrlOfPullInteract1() {
        String url = null;
        mStreamConfigLock.lock();
        try {
            url = mUrlOfPullInteract1;
        } finally {
            mStreamConfigLock.unlock();
        }
        return url;
    }

    String getUrlOfPullInteract2() {
        String url = null;
        mStreamConfigLock.lock();
        try {
            url = mUrlOfPullInteract2;
        } finally {
            mStreamConfigLock.unlock();
        }
        return url;
    }

    /**
     * 更新推流地址和拉流地址
     */
    void update(String pushStream, String pullStream) {
        // Sets pull and push together. The singer's URL and all interact URLs keep their previous
        // values.
        mStreamConfigLock.lock();
        try {
            mUrlOfPullStream = pullStream;
            mUrlOfPushStream = pushStream;
        } finally {
            mStreamConfigLock.unlock();
        }
    }

    /**
     * 只更新拉流地址
     */
    void update(String pullStream) {
        // Only the main pull URL changes. The push URL and all other fields stay as they were.
        mStreamConfigLock.lock();
        try {
            mUrlOfPullStream = pullStream;
        } finally {
            mStreamConfigLock.unlock();
        }
    }

    /**
     * 更新推流地址和连麦拉流地址
     */
    void update(String pushStream, String pullInteract1, String pullInteract2) {
        // Replaces the push URL and both interact pull URLs. The main pull, singer and interact
        // push URLs are not touched.
        mStreamConfigLock.lock();
        try {
            mUrlOfPushStream = pushStream;
            mUrlOfPullInteract1 = pullInteract1;
            mUrlOfPullInteract2 = pullInteract2;
        } finally {
            mStreamConfigLock.unlock();
        }
    }

    /**
     * 更新流地址，传入null时清空所有流地址
     */
    void update(StreamConfigEntity config) {
        mStreamConfigLock.lock();
        try {
            // A non-null config overwrites all seven fields. A null config clears all seven. In
            // neither case is the change flag modified.
            if (config != null) {
                mUrlOfPullStream = config.getPlayStream();
                mUrlOfPushStream = config.getPushStream();
                mUrlOfPullSing = config.getAnchor();
                mUrlOfPullInteract1 = config.getInteract1();
                mUrlOfPullInteract2 = config.getInteract2();
                mUrlOfPushInteract1 = config.getPushInteract1();
                mUrlOfPushInteract2 = config.getPushInteract2();
            } else {
                mUrlOfPullStream = null;
                mUrlOfPushStream = null;
                mUrlOfPullSing = null;
                mUrlOfPullInteract1 = null;
                mUrlOfPullInteract2 = null;
                mUrlOfPushInteract1 = null;
                mUrlOfPushInteract2 = null;
            }
        } finally {
            mStreamConfigLock.unlock();
        }
    }

    /**
     * 记录房间流地址改变
     */
    void recordStreamUrlChanged() {
        // The unlocked check skips the lock when the flag is already set. The locked recheck keeps
        // the write under the same lock that checkStreamUrlChangedAndClearFlag uses.
        if (!hasStreamUrlChanged) {
            mStreamConfigLock.lock();
            try {
                if (!hasStreamUrlChanged) {
                    hasStreamUrlChanged = true;
                }
            } finally {
                mStreamConfigLock.unlock();
            }
        }
    }

    /**
     * 判断流地址是否有改变，
     * 同时将标志位改为false，表示流地址无改变
     * @return 如果流地址有改变，返回true。否则返回false
     */
    boolean checkStreamUrlChangedAndClearFlag() {
        mStreamConfigLock.lock();
        try {
            // Test and clear happen under one lock hold. If two callers race after one recorded
            // change, only one of them gets true.
            if (hasStreamUrlChanged) {
                hasStreamUrlChanged = false;
                // The finally block still releases the lock when returning from inside the try.
                return true;
            }
        } finally {
            mStreamConfigLock.unlock();
        }
        return false;
    }

    /**
     * 清除流地址改变标志
     */
    void clearStreamUrlChangedFlag() {
        mStreamConfigLock.lock();
        try {
            // Clears unconditionally, so a change recorded but not yet checked is discarded.
            hasStreamUrlChanged = false;
        } finally {
            mStreamConfigLock.unlock();
        }
    }

    /**
     * 释放房间流地址最新记录
     */
    void release() {
        // Runs without taking mStreamConfigLock. Unlike update(null), it also resets the change
        // flag.
        mUrlOfPullStream = null;
        mUrlOfPushStream = null;
        mUrlOfPushInteract1 = null;
        mUrlOfPushInteract2 = null;
        mUrlOfPullSing = null;
        mUrlOfPullInteract1 = null;
        mUrlOfPullInteract2 = null;
        hasStreamUrlChanged = false;
    }
}
