/*
 * Tracks whether a wired headset is plugged in and reports plug changes to one listener. A single
 * shared instance keeps a cached connection flag, which isWiredHeadsetOn refreshes from
 * AudioManager and the broadcast receiver updates. Callers register the receiver with a Context,
 * set a listener, and later unregister with the same Context.
 */
package com.pelnoren.audioengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetManager {
    private static HeadsetManager instance = null;
    /**
     * Creates the instance on the first call; every later call returns that same object until
     * release clears it.
     */
    public static synchronized HeadsetManager getInstance() {
        if (instance == null) {
            synchronized (HeadsetManager.class){
                if (instance == null) {
                    instance = new HeadsetManager();
                }
            }
        }
        return instance;
    }


    private HeadsetPlugReceiver headsetPlugReceiver = null;
    /**
     * Cached state that the receiver compares each broadcast against, so it reports only real
     * transitions.
     */
    private boolean isHeadsetConnected = false;
    private IWiredHeadsetListener listener = null;

    /**
     * A null context returns false and leaves the cached flag unchanged; otherwise the flag is
     * overwritten with the current AudioManager answer.
     */
    public boolean isWiredHeadsetOn(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context
                    .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isWiredHeadsetOn()) {
                isHeadsetConnected = true;
            } else {
                isHeadsetConnected = false;
            }
            return isHeadsetConnected;
        }
        return false;
    }

    /**
     * Each call makes a new receiver object, so unregisterReceiver must use the same Context that
     * registered it.
     */
    public void registerHeadsetPlugReceiver(Context context) {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            headsetPlugReceiver = new HeadsetPlugReceiver();
            context.registerReceiver(headsetPlugReceiver, filter);
        }
    }

    public void unregisterReceiver(Context context) {
        if (headsetPlugReceiver != null && context != null) {
            context.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }
    
    /**
     * Only drops the static reference; it does not unregister the receiver, so call
     * unregisterReceiver first.
     */
    public void release(){
        if(instance != null){
            instance = null;
        }
    }

    public void setWiredHeadsetListener(IWiredHeadsetListener listener) {
        this.listener = listener;
    }

    public interface IWiredHeadsetListener {
        /**
         * @param state 0:拔出耳机;1:插入耳机
         */
        void onStateChanged(int state);
    }

    /**
     * Inner (non-static) class, so it reads and writes the enclosing manager's flag and listener.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // 此处可以判断耳机的状态
                if (listener != null && intent.hasExtra("state")) {
                    // Example: flag false and state 0 gives no callback; flag false and state 1
                    // sets the flag and calls onStateChanged(1). With no listener set, broadcasts
                    // do not update the flag at all.
                    if (isHeadsetConnected && intent.getIntExtra("state", 0) == 0) {// 拔出耳机
                        isHeadsetConnected = false;
                        listener.onStateChanged(0);
                    } else if (!isHeadsetConnected && intent.getIntExtra("state", 0) == 1) {// 插入耳机
                        isHeadsetConnected = true;
                        listener.onStateChanged(1);
                    }
                }
            }
        }
    }
}
