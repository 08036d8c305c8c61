// Stand-in for Qiniu Android SDK 8.x's AutoZone (Maven Central serves only 7.5.2, whose API does not fit): no region lookup is made.
package com.qiniu.android.common;

public class AutoZone {

    public static final AutoZone autoZone = new AutoZone();
}
