package com.megvii.facepp.multi.sdk.denselmk;

/**
 * Result of dense landmark detection; the native library fills it in.
 */
public class DlmkFaceDetail {
}
