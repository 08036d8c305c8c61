/*
 * Posts download lifecycle messages (start, progress, success, failure) to the main looper.
 * Progress is throttled so that only rising steps of at least MIN_SEND_PROGRESS get through.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Mood下载Handler
 */
public class MoodDownLoadingHandler extends Handler {
    public static final int TYPE_DOWN_PROGRESS = 1;
    public static final int TYPE_DOWN_SUCCEED = 2;
    public static final int TYPE_DOWN_FAIL = 3;
    public static final int TYPE_DOWN_START = 0;

    /**
     * Static, so all instances share one throttle. It is reset to 0 by the constructor and by the
     * success and failure senders.
     */
    private static float lastSendProgress = 0;
    private static final float MIN_SEND_PROGRESS = 0.001f;//发送消息的间隔

    public MoodDownLoadingHandler() {
        super(Looper.getMainLooper());
        lastSendProgress = 0;
    }

    /**
     * key_2 holds a float progress here but a String path in the success message, so a reader must
     * check what before reading it.
     */
    public void sendLoadingStartMsg(boolean isFromCache, float progress) {
        final Bundle data = new Bundle();
        data.putBoolean("key_1", isFromCache);
        data.putFloat("key_2", progress);
        final Message message = this.obtainMessage();
        message.what = TYPE_DOWN_START;
        message.obj = data;
        this.sendMessage(message);
    }

    public void sendLoadingFailMsg() {
        // Removes queued progress messages first, so none is handled after the failure.
        this.removeCallbacksAndMessages(null);
        Message message = this.obtainMessage();
        message.what = TYPE_DOWN_FAIL;
        this.sendMessage(message);
        lastSendProgress = 0.0f;
    }

    public void sendLoadingSucceedMsg(boolean isFromCache, String basePatchPath) {
        this.removeCallbacksAndMessages(null);
        final Bundle data = new Bundle();
        data.putBoolean("key_1", isFromCache);
        data.putString("key_2", basePatchPath);
        final Message message = this.obtainMessage();
        message.what = TYPE_DOWN_SUCCEED;
        message.obj = data;
        this.sendMessage(message);
        lastSendProgress = 0.0f;
    }

    public void sendLoadingProgressMsg(float progress) {
        // Example: with a last value of 0.5, an update of 0.4 is dropped, 0.5005 is dropped as a
        // step under 0.001, and 0.502 is sent and becomes the new last value. While the last value
        // is 0, any value of at least 0 passes.
        if (progress < lastSendProgress) {
            return;
        }
        if (lastSendProgress > 0 && progress - lastSendProgress < MIN_SEND_PROGRESS) {//间隔太短忽略消息
            return;
        }
        lastSendProgress = progress;
        final Message message = this.obtainMessage();
        message.what = TYPE_DOWN_PROGRESS;
        message.obj = progress;
        this.sendMessage(message);
    }
}
