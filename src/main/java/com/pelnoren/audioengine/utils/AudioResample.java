/*
 * Wraps a native resampler behind a handle: init creates it for an input and output rate, write
 * feeds samples, read fills a buffer and release frees it.
 */
package com.pelnoren.audioengine.utils;

public class AudioResample {

    /**
     * Native handle where 0 means none: before init or after release, write is skipped and read
     * returns false.
     */
    private long mPtr = 0;

    public void init(int inRate, int outRate) {
        mPtr = nativeInit(inRate, outRate);
    }

    public void release() {
        if (mPtr != 0) {
            nativeRelease(mPtr);
            // Resetting to 0 makes a second release a no-op.
            mPtr = 0;
        }
    }

    public void write(short[] data, int size) {
        if (mPtr != 0) {
            nativeWrite(mPtr, data, size);
        }
    }

    public boolean read(short[] data, int size) {
        if (mPtr == 0) {
            return false;
        }
        return nativeRead(mPtr, data, size);
    }

    public native long nativeInit(int inRate, int outRate);

    public native void nativeWrite(long mPtr, short[] data, int size);

    public native boolean nativeRead(long mPtr, short[] data, int size);

    public native void nativeRelease(long mPtr);
}
