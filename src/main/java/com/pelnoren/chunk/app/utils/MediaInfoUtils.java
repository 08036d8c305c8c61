/*
 * Tracks whether a wired headset is plugged in and drives a headset dialog from that. The lazily
 * created singleton loads saved headset settings and config, then listens for events 20 and 46.
 * register adds a receiver for headset plug broadcasts, which updates the static plug flag and
 * posts event 20 with 1 for in or 0 for out. onNotify turns that into processHeadsetIn or
 * processHeadsetOut on the dialog, and event 46 drops the dialog. unRegister removes the receiver
 * and the event listeners, and register adds them back.
 */
package com.pelnoren.chunk.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.init.AppConfigManager;
import com.pelnoren.chunk.controller.dialog.HeadsetDialog;

public class MediaInfoUtils implements EventObserver {
    public static final int HEADSET_UNKNOWN = 0;
    public static final int HEADSET_OTHER = 1;
    public static final int HEADSET_PELNOREN = 2;
    private HeadSetBroadCastReceiver headSetReceiver;
    private static volatile MediaInfoUtils ins;
    /**
     * Static and volatile: the receiver writes it and the static isEarPhone reads it without an
     * instance.
     */
    private static volatile boolean isHeadSetIn = false;
    /**
     * Preference keys for the saved headset type and the two show-dialog flags.
     */
    private final String HEADSET_TYPE = "sp_key_effect_type";
    private final String HEADSET_CHANGE_SHOW_DIALOG = "party_1.5.5_headset_change_show_dialog";
    private final String HEADSET_CHANGE_WELCOME_SHOW_DIALOG = "party_1.5.5_headset_change_welcome_show_dialog";
    private boolean showHeadsetIn = true;
    private boolean isShowByPlatform = false;
    private String buyMicrophoneUrl;
    private boolean isShowWelcome = true;
    private volatile HeadsetDialog headsetDialog;//耳机Dialog
    private int headsetType = HEADSET_UNKNOWN;
    private boolean mainPageResume = false;
    private boolean mainPageShowed = false;

    /**
     * Loads saved values, with both show flags defaulting to true and the type to unknown, and
     * subscribes to events 20 and 46 at once, before register is ever called.
     */
    private MediaInfoUtils() {
        // 从sp读取耳机相关设置
        showHeadsetIn = HelperUtils.getHelperAppInstance().getBValue(HEADSET_CHANGE_SHOW_DIALOG, true);
        headsetType = HelperUtils.getHelperAppInstance().getIValue(HEADSET_TYPE, HEADSET_UNKNOWN);
        isShowWelcome = HelperUtils.getHelperAppInstance().getBValue(HEADSET_CHANGE_WELCOME_SHOW_DIALOG, true);
        isShowByPlatform = AppConfigManager._ins().getHeadsetShowSwitch();
        buyMicrophoneUrl = AppConfigManager._ins().getHeadsetHCBuyUrl();
        EventProxy.addEventListener(this, 20, 46);
    }

    public int getHeadsetType() {
        return headsetType;
    }

    public boolean isIsHeadSetIn() {
        return isHeadSetIn;
    }

    public boolean isShowByPlatform() {
        return isShowByPlatform;
    }

    public boolean isShowHeadsetIn() {
        return showHeadsetIn;
    }

    public boolean isShowWelcome() {
        return isShowWelcome;
    }

    public String getBuyMicrophoneUrl() {
        return buyMicrophoneUrl;
    }

    /**
     * One-way: the welcome flag only turns false here and is saved, so it stays off on later runs.
     */
    public void setShowWelcome() {
        this.isShowWelcome = false;
        HelperUtils.getHelperAppInstance().setValue(HEADSET_CHANGE_WELCOME_SHOW_DIALOG, isShowWelcome);
    }

    //设置耳机接入类型
    public void setHeadsetType(int headsetType) {
        // HEADSET_UNKNOWN is ignored, so setHeadsetType(0) keeps whatever type was set before.
        if (headsetType != HEADSET_UNKNOWN) {
            this.headsetType = headsetType;
            HelperUtils.getHelperAppInstance().setValue(HEADSET_TYPE, headsetType);
        }
    }

    //再次显示耳机Dialog
    public void setShowHeadsetIn(boolean showHeadsetIn) {
        this.showHeadsetIn = showHeadsetIn;
        HelperUtils.getHelperAppInstance().setValue(HEADSET_CHANGE_SHOW_DIALOG, showHeadsetIn);
    }

    //设置耳机配置信息
    public void setHeadsetInfoInNetResult(boolean isShowByPlatform, String buyMicrophoneUrl) {
        // Kept in memory only, unlike the other setters; a new instance reloads both from
        // AppConfigManager.
        this.isShowByPlatform = isShowByPlatform;
        this.buyMicrophoneUrl = buyMicrophoneUrl;
    }

    public void onMainPageResume() {
        // Fires at most once: only on the first resume, and only if a headset is already plugged
        // in, it sends event 20 with 1 so the dialog shows for a headset present at launch.
        if (!mainPageResume && !mainPageShowed && isIsHeadSetIn()) {
            mainPageShowed = true;
            EventProxy.notifyEvent(20, 1);
        }
        mainPageResume = true;
    }

    @Override
    public void onNotify(Object sender, int code, Object... ext) {
        switch (code) {
            case 20:
                // The extra is unboxed as an int: 1 means plugged in and builds the dialog on
                // first use, and any other value counts as unplugged.
                if ((int) ext[0] == 1) {
                    if (headsetDialog == null) {
                        headsetDialog = new HeadsetDialog();
                    }
                    headsetDialog.processHeadsetIn();
                } else {
                    // An unplug with no dialog yet is ignored.
                    if (headsetDialog != null) {
                        headsetDialog.processHeadsetOut();
                    }
                }
                break;
            case 46:
                // Drops the dialog so the next plug-in event builds a new one.
                headsetDialog = null;
                break;
            default:
                break;
        }
    }

    private class HeadSetBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores other actions and any intent without a state extra.
            if (intent == null || !TextUtils.equals(AudioManager.ACTION_HEADSET_PLUG, intent.getAction()) || !intent.hasExtra("state"))
                return;
            // State 0 means unplugged; every other value is treated as plugged in.
            int state = intent.getIntExtra("state", 0);
            switch (state) {
                case 0:
                    isHeadSetIn = false;
                    EventProxy.notifyEvent(20, 0);
                    break;
                default:
                    isHeadSetIn = true;
                    EventProxy.notifyEvent(20, 1);
                    break;
            }

        }
    }

    /**
     * Uses double-checked locking; the volatile field keeps another thread from seeing a
     * half-built instance.
     */
    public static MediaInfoUtils ins() {
        if (ins == null) {
            synchronized (MediaInfoUtils.class) {
                if (ins == null) {
                    ins = new MediaInfoUtils();
                }
            }
        }
        return ins;
    }

    /**
     * A null receiver means not registered, so repeated calls do nothing until unRegister runs;
     * both methods lock on the instance.
     */
    public void register() {
        synchronized (this) {
            if (null == headSetReceiver) {
                // Adds back the listeners that unregister removed; an observer is kept once.
                EventProxy.addEventListener(this, 20, 46);
                headSetReceiver = new HeadSetBroadCastReceiver();
                Context context = BaseApplication.getContext();
                if (context != null) {
                    IntentFilter paramIntentFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
                    context.registerReceiver(headSetReceiver, paramIntentFilter);
                    Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
                    if (systemService instanceof AudioManager) {
                        AudioManager audioManager = (AudioManager) systemService;
                        // Seeds the plug state so isEarPhone is right before any plug broadcast
                        // arrives.
                        isHeadSetIn = audioManager.isWiredHeadsetOn();
                    }
                }
            }
        }
    }

    public void unRegister() {
        synchronized (this) {
            if (headSetReceiver != null) {
                try {
                    // Failures, such as the error for a receiver that was never registered, are
                    // logged and the cleanup continues.
                    BaseApplication.getContext().unregisterReceiver(headSetReceiver);
                } catch (Exception e) {
                    LogUtil.e("HeadSetManager", e.toString());
                }
                // Event listeners are removed only if the receiver was set; register adds them
                // back.
                EventProxy.removeEventListener(20, this);
                EventProxy.removeEventListener(46, this);
                headSetReceiver = null;
            }
        }
    }

    /**
     * Reads the static state without an instance; it is false until register or the receiver sets
     * it.
     */
    public static boolean isEarPhone() {
        return isHeadSetIn;
    }
}
