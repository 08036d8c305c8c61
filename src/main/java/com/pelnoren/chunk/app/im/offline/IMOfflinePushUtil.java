package com.pelnoren.chunk.app.im.offline;

import android.content.Intent;

/**
 * 离线推送工具。
 */
public final class IMOfflinePushUtil {

    private IMOfflinePushUtil() {
    }

    /**
     * Whether the app was opened by tapping a notification that Firebase Cloud Messaging showed;
     * such launches carry FCM's own message extras.
     */
    public static boolean fromFcmNotifyClick(Intent intent) {
        return intent != null && (intent.hasExtra("google.message_id") || intent.hasExtra("google.sent_time"));
    }
}
