package com.megvii.facepp.multi.sdk.segment;

/**
 * Result of body segmentation; the native library creates and fills it.
 */
public class SegmentResult {
}
