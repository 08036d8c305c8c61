package com.pelnoren.chunk.controller.broadcast;

import android.os.Bundle;

import com.facebook.FacebookBroadcastReceiver;

/**
 * Both app-call callbacks do nothing, so results of Facebook app switches are received and
 * ignored.
 */
public class FacebookReceiver extends FacebookBroadcastReceiver {

    @Override
    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
        //App call when app switch/launch
    }

    @Override
    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
        //App call when Failed app switch/launch

    }
}
