package com.megvii.facepp.multi.sdk.handskeleton;

/**
 * One key point of a hand; the native library fills it in.
 */
public class HandPoint {
}
