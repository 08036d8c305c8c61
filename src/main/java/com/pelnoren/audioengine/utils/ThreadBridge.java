/*
 * Lets native code run work on the Android main thread: mainThreadTodo posts a task that passes
 * the handle back to nativeTodo, and returns without waiting.
 */
package com.pelnoren.audioengine.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 子线程回调中转主线程工具类
 *
 */
public class ThreadBridge {

    private static final Handler mainTreadHandler = new Handler(Looper.getMainLooper());

    public static void mainThreadTodo(final long jniHandle) {
        mainTreadHandler.post(new Runnable() {
            @Override
            public void run() {
                nativeTodo(jniHandle);
            }
        });
    }

    public static boolean isMainThread() {
        // A thread without a looper has a null myLooper, so it gets false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static native void nativeTodo(long jniHandle);
}
