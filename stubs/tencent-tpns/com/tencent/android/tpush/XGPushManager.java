// Stand-in for Tencent push (TPNS) XGPushManager (not served by Maven Central): no push service is reachable, so no launch comes from a notification.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    /** The click that opened this activity from a push notification, or null. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onMessageClicked(Context context, XGPushTextMessage message) {
    }

    public static void onMessageCleared(Context context, XGPushTextMessage message) {
    }
}
