// Stand-in for Tencent push (TPNS) XGPushConfig (not served by Maven Central): the device never registers, so it has no tokens.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static String getToken(Context context) {
        return null;
    }

    public static String getOtherPushToken(Context context) {
        return null;
    }

    public static String getOtherPushType(Context context) {
        return null;
    }
}
