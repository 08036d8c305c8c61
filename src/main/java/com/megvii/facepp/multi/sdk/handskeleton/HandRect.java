package com.megvii.facepp.multi.sdk.handskeleton;

public class HandRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
