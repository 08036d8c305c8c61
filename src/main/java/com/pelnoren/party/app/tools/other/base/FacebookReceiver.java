package com.pelnoren.party.app.tools.other.base;

import android.os.Bundle;

import com.facebook.FacebookBroadcastReceiver;

/**
 * Receives app-call results broadcast by the Facebook SDK; both callbacks currently ignore them.
 */
public class FacebookReceiver extends FacebookBroadcastReceiver {

    @Override
    protected void onSuccessfulAppCall(
            String appCallId,
            String action,
            Bundle extras) {
        // Override this function to handle a successful app call
    }

    @Override
    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
        // Override this function to handle a failed app call
    }
}
