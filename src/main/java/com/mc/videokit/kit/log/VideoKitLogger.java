/*
 * Process-wide holder for one VideoKitLoggerListener, created lazily with double-checked locking
 * in instance(); the listener is a plain field set through setListener or directly.
 */
package com.mc.videokit.kit.log;

public final class VideoKitLogger {

    public static VideoKitLogger sharedInstance = null;

    public static VideoKitLogger instance() {
        if (sharedInstance == null) {
            synchronized (VideoKitLogger.class) {
                if (sharedInstance == null) {
                    sharedInstance = new VideoKitLogger();
                }
            }
        }
        return sharedInstance;
    }

    public VideoKitLoggerListener listener;

    public void setListener(VideoKitLoggerListener listener) {
        this.listener = listener;
    }
}
