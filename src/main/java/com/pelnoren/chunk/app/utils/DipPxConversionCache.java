/*
 * Memoizes DipPxConversion.dip2px per dip value in a SparseIntArray, with Integer.MIN_VALUE
 * marking an unconverted entry.
 */
package com.pelnoren.chunk.app.utils;

import android.util.SparseIntArray;

public class DipPxConversionCache {
    private final SparseIntArray mCache = new SparseIntArray();

    public int dip2Px(int dip) {
        int value = mCache.get(dip, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE == value) {
            value = DipPxConversion.dip2px(dip);
            mCache.put(dip, value);
        }
        return value;
    }
}
