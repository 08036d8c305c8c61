package com.megvii.facepp.multi.sdk.denselmk;

/**
 * Extra data of a dense landmark part, e.g. the pupil centre and radius of an eye.
 */
public class DlmkDescriptor {
    public DlmkPoint point = new DlmkPoint();
    public float pupilRadius;
}
