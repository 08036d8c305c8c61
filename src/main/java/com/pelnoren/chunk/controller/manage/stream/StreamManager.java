/*
 * Process-wide singleton that tracks the current stream status and notifies registered listeners
 * when it changes. It also guards a flag that lets only one FFmpeg push stream start at a time,
 * and answers device capability questions by delegating to HWDevice and AudioDevice. Status
 * changes are compared and stored under the class lock, and listeners are then called outside that
 * lock on the caller's thread. The FFmpeg flag uses its own ReentrantLock, separate from the
 * status lock.
 */
package com.pelnoren.chunk.controller.manage.stream;

import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.audioengine.utils.HWDevice;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 直播相关的资源管理器
 * 用户判断直播各个状态下的特殊处理
 */
public class StreamManager {

    private final ReentrantLock mFFmpgeRunningLock = new ReentrantLock();
    private boolean isFFmpegRunning;

    /**
     * Starts at 0, so calling changeStreamStatus(0) before any other change notifies nobody.
     */
    private int mCurrentStreamStatus = 0;           //默认状态

    private static StreamManager mInstance;
    private LinkedBlockingQueue<StreamStatusListener> mStreamStatusListeners;

    private StreamManager() {
    }

    public static StreamManager ins() {
        if (mInstance == null) {
            synchronized (StreamManager.class) {
                if (mInstance == null) {
                    mInstance = new StreamManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Listeners hear only real changes: status 2 followed by 2 again dispatches once. The value is
     * checked again inside the lock so two threads setting the same new status do not both
     * dispatch.
     */
    public void changeStreamStatus(int changeStatus) {
        boolean isNeedDispatch = false; //是否需要分发状态状态
        if (changeStatus != mCurrentStreamStatus) {
            synchronized (StreamManager.class) {
                if (changeStatus != mCurrentStreamStatus) {
                    mCurrentStreamStatus = changeStatus;
                    isNeedDispatch = true;
                }
            }
        }
        if (isNeedDispatch) {
            // The LinkedBlockingQueue iterator is weakly consistent, so a listener that adds or
            // removes listeners during its callback does not cause a
            // ConcurrentModificationException.
            Iterator<StreamStatusListener> iterator = getStreamStatusQueue().iterator();
            while (iterator.hasNext()) {
                StreamStatusListener next = iterator.next();
                if (next == null) {
                    iterator.remove();
                } else {
                    next.onStreamStatusChanged(changeStatus);
                }
            }
        }
    }

    public int getCurrentStreamStatus() {
        return mCurrentStreamStatus;
    }

    /**
     * The queue is unbounded, so offer returns true for any non-null listener; duplicates are not
     * filtered, so a listener added twice is notified twice and needs two removals.
     */
    public boolean addStreamStatusListener(StreamStatusListener listener) {
        if (listener == null) {
            return false;
        }
        return getStreamStatusQueue().offer(listener);
    }

    public boolean removeStreamStatusListener(StreamStatusListener listener) {
        if (listener == null) {
            return false;
        }
        return getStreamStatusQueue().remove(listener);
    }

    private LinkedBlockingQueue<StreamStatusListener> getStreamStatusQueue() {
        if (mStreamStatusListeners == null) {
            synchronized (StreamManager.class) {
                if (mStreamStatusListeners == null) {
                    mStreamStatusListeners = new LinkedBlockingQueue<>();
                }
            }
        }
        return mStreamStatusListeners;
    }

    public boolean isFFmpegRunning() {
        mFFmpgeRunningLock.lock();
        try {
            return isFFmpegRunning;
        } finally {
            mFFmpgeRunningLock.unlock();
        }
    }

    /**
     * Java端判断ffmpeg是否已在运行的标志
     *
     * @return true表示可以开启FFmpeg推流， false表示FFmpeg已开启，跳过
     */
    public boolean checkAndSetFFmpegRunning() {
        // Test-and-set under the lock: of several concurrent callers only the first gets true, and
        // every later call returns false until clearFFmpegRunning is called.
        mFFmpgeRunningLock.lock();
        boolean flag = true;
        try {

            if (isFFmpegRunning) {
                flag = false;
            } else {
                isFFmpegRunning = true;
            }
        } finally {
            mFFmpgeRunningLock.unlock();
        }
        return flag;
    }

    /**
     * Has to run when the FFmpeg stream ends; otherwise checkAndSetFFmpegRunning keeps refusing
     * new starts.
     */
    public void clearFFmpegRunning() {
        mFFmpgeRunningLock.lock();
        try {
            isFFmpegRunning = false;
        } finally {
            mFFmpgeRunningLock.unlock();
        }
    }

    /**
     * True only when hardware karaoke is unsupported and AudioDevice lists the device; a device
     * that supports hardware karaoke is never treated as blocked.
     */
    public boolean isBlockListDevice() {
        return !supportHw() && AudioDevice.isDeviceInBackList();
    }

    /**
     * 判断是否是硬件支持的机型
     */
    public boolean isHwDevice() {
        return HWDevice.isHWDevice();
    }

    /**
     * Requires both a hardware device and karaoke support as reported by HWDevice.
     */
    public boolean supportHw() {
        return isHwDevice() && HWDevice.isKaraokeSupported();
    }

    /**
     * Reports whether the karaoke API is open, independent of supportHw.
     */
    public boolean hasOpenedHwApi() {
        return HWDevice.isKaraokeOpened();
    }

    public interface StreamStatusListener {

        public void onStreamStatusChanged(int curStatus);
    }

}
