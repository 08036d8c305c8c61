package com.pelnoren.chunk.media.v55.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.pelnoren.chunk.app.common.event.EventProxy;

/**
 * 耳机插拔、线控按键广播：拔出耳机时发出音频动作 10（暂停播放），线控按键交给 HeadSetKeyEvent 解析。
 */
public class HeadSetBroadCastReceiver extends BroadcastReceiver {

    private static HeadSetKeyEvent sKeyEvent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A broadcast without a state extra is ignored, so it is not taken for an unplug.
            if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 0) {
                EventProxy.notifyEvent(14, 10);
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                if (sKeyEvent == null) {
                    sKeyEvent = new HeadSetKeyEvent();
                }
                sKeyEvent.analyzeKeyEvent(event);
            }
        }
    }
}
