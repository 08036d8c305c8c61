package com.mc.warp;

/**
 * Face reshape amounts, twelve slots: 0 thin face, 1 shave face, 3 chin, 4 eye distance, 5 big
 * eye, 6 eye length, 7 eye position, 8 thin nose, 9 philtrum, 10 proboscis, 11 mouth length.
 * getValue / setValue go through getFloat / setFloat, so a subclass can redirect them.
 */
public class FaceValues {

    public final float[] values = new float[12];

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
