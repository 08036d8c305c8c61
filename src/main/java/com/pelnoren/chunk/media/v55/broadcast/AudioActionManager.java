/*
 * Process-wide singleton that registers a headset-plug broadcast receiver and requests audio focus
 * through AudioFocusComponent. The context comes from a listener and is narrowed to the
 * application context on each call, so no activity is held. requestAudioFocus also captures the
 * AudioManager that unRegister later uses to drop the media-button receiver. Losing focus posts an
 * event through EventProxy, and the fields are kept for the life of the process.
 */
package com.pelnoren.chunk.media.v55.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.audio.AudioFocusComponent;
import com.pelnoren.chunk.app.utils.LogUtil;

/**
 * 音频焦点、线控管理工具
 * -----------------------------------------------------------------
 * 注意这里内存不清除
 */
public class AudioActionManager {

    private volatile int volume;

    private static volatile AudioActionManager manager;

    private HeadSetBroadCastReceiver headSetReceiver;


    private AudioManager audioManager;

    private AudioFocusComponent audioFocusComponent;


    public static interface Listener {
        Context getContext();
    }

    private final Listener mListener;


    private AudioActionManager(Listener listener) {
        mListener = listener;
    }

    /***单例模式：使用application context*/
    public static AudioActionManager ins() {
        // Double-checked locking on the class with a volatile field, so only one instance is built
        // even when first calls happen concurrently.
        if (null == manager) {
            synchronized (AudioActionManager.class) {
                if (null == manager) {
                    manager = new AudioActionManager(new Listener() {
                        @Override
                        public Context getContext() {
                            return PelnoRenApplication.getContext();
                        }
                    });
                }
            }
        }
        return manager;
    }

    private Context getContext() {
        // Can be null when no application context is available yet; each public method then does
        // nothing and returns its default.
        Context context = mListener.getContext();
        if (null != context) {
            context = context.getApplicationContext();
        }
        return context;
    }

    public void register() {
        Context context = getContext();
        if (null != context) {
            synchronized (this) {
                // Registers at most once; headSetReceiver is assigned before registering, so even
                // if registerReceiver throws, later calls skip registration and hasRegisted
                // reports true.
                if (headSetReceiver == null) {
                    headSetReceiver = new HeadSetBroadCastReceiver();
                    try {
                        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                        context.registerReceiver(headSetReceiver, filter);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    public boolean hasRegisted() {
        synchronized (this) {
            return null != headSetReceiver;
        }
    }

    public void unRegister() {
        Context context = getContext();
        if (null != context) {
            synchronized (this) {
                if (headSetReceiver != null) {
                    try {
                        // audioManager is only set once requestAudioFocus has run, so before that
                        // only the broadcast receiver is removed.
                        if (null != audioManager) {
                            ComponentName componentName = new ComponentName(context.getPackageName(), HeadSetBroadCastReceiver.class.getName());
                            audioManager.unregisterMediaButtonEventReceiver(componentName);
                        }
                    } catch (Exception e) {

                    }
                    try {
                        context.unregisterReceiver(headSetReceiver);
                    } catch (Exception e) {

                    } finally {
                        // Cleared in finally, so a second unRegister does nothing and a later
                        // register can create a fresh receiver.
                        headSetReceiver = null;
                    }
                }
            }
        }
    }

    public boolean requestAudioFocus() {
        Context context = getContext();
        boolean result = false;
        if (null != context) {

            // The component is built once and reused; later calls only repeat the focus request.
            if (null == audioFocusComponent) {

                audioFocusComponent = AudioFocusComponent.create(context, new AudioFocusComponent.AudioFocusListener() {
                    @Override
                    public void onAudioFocusGain(boolean huge, boolean isEnable) {
                        LogUtil.i("AudioActionManager", "onAudioFocusGain-->");
                    }

                    @Override
                    public void onAudioFocusLoss(boolean huge, boolean isEnable) {
                        LogUtil.i("AudioActionManager", "onAudioFocusLoss-->");
                        // Focus loss is forwarded to the rest of the app as an event, while focus
                        // gain is only logged.
                        EventProxy.notifyEvent(14, 10);
                    }
                });
                audioManager = audioFocusComponent.getAudioManager();
            }
            result = audioFocusComponent.request();
        }
        return result;
    }
}
