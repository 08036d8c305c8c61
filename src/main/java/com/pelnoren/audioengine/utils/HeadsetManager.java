/*
 * Tracks wired-headset state. isWiredHeadsetOn asks AudioManager and caches the answer. A
 * registered HeadsetPlugReceiver compares each plug broadcast with that cached flag and tells the
 * listener only about real changes: 0 for unplugged, 1 for plugged. The listener and receiver live
 * on the single shared instance.
 */
package com.pelnoren.audioengine.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 耳机管理
 */
public class HeadsetManager {
    // 是否有耳机插入
    private boolean isHeadsetConnected = false;
    /**
     * Created lazily by getInstance; release only clears this reference, so the next getInstance
     * returns a fresh object with no listener or receiver.
     */
    private static HeadsetManager instance;
    private HeadsetPlugReceiver headsetPlugReceiver = null;

    public static HeadsetManager getInstance() {
        if (instance == null) {
            synchronized (HeadsetManager.class) {
                if (instance == null) {
                    instance = new HeadsetManager();
                }
            }
        }

        return instance;
    }

    /**
     * 是否插入耳机
     */
    public boolean isWiredHeadsetOn(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        boolean isConnected = false;
        if (audioManager != null && audioManager.isWiredHeadsetOn()) {
            isConnected = true;
        }
        // Refreshes the flag the receiver compares against; without this call it starts false, so
        // an unplug broadcast arriving first is not reported.
        isHeadsetConnected = isConnected;
        return isConnected;
    }

    /**
     * 注册插拔接收器
     */
    public void registerHeadsetPlugReceiver(Context context) {
        if (context == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Each call makes a new receiver and overwrites the field, so unregisterReceiver acts on
        // the receiver from the most recent call.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        context.registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * 释放资源
     */
    public void unregisterReceiver(Context context) {
        if (headsetPlugReceiver != null && context != null) {
            context.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }

    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public void setWiredHeadsetListener(IWiredHeadsetListener listener) {
        this.listener = listener;
    }

    private IWiredHeadsetListener listener = null;

    public interface IWiredHeadsetListener {
        void onStateChanged(int state);
    }

    public class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                return;
            }
            // With no listener, the broadcast is dropped before the cached flag is updated.
            if (listener == null) {
                return;
            }
            if (intent.hasExtra("state")) {
                // 耳机状态变化
                if (isHeadsetConnected && intent.getIntExtra("state", 0) == 0) {
                    isHeadsetConnected = false;
                    listener.onStateChanged(0);
                } else if (!isHeadsetConnected && intent.getIntExtra("state", 0) == 1) {
                    isHeadsetConnected = true;
                    listener.onStateChanged(1);
                }
            }
        }
    }
}
