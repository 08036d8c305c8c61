// Stand-in for the Baidu Map SDK's SDKInitializer (not served by Maven Central): keeps the application context for the geocoder stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context sContext;
    private static volatile boolean sAgreePrivacy;
    private static volatile CoordType sCoordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    public static void initialize(Context context) {
        if (!sAgreePrivacy) {
            throw new IllegalStateException("privacy agreement not set");
        }
        sContext = context.getApplicationContext();
    }

    /** The application context given to initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }
}
