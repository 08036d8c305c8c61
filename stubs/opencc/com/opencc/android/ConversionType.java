// Stand-in for opencc-android's ConversionType (not served by Maven Central; the original converts in a native library).
package com.opencc.android;

public enum ConversionType {
    S2T,
    S2HK,
    S2TWP,
    T2S,
    HK2S,
    TW2SP
}
