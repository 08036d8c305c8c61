package com.mc.beauty;

/**
 * Skin beauty parameters: index 0 is whiten, index 1 is smooth (skin buffing), both 0 to 1.
 * getValue / setValue go through getFloat / setFloat, so a subclass can redirect them.
 */
public class BeautyEngine {

    public final float[] values = new float[2];

    public float getFloat(int key) {
        return values[key];
    }

    public void setFloat(int key, float value) {
        values[key] = value;
    }

    public float getValue(int key) {
        return getFloat(key);
    }

    public void setValue(int key, float value) {
        setFloat(key, value);
    }
}
