package com.megvii.facepp.multi.sdk.denselmk;

public class DlmkPoint {
    public float x;
    public float y;
}
