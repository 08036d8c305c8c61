package com.pelnoren.chunk.app.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

/**
 * MutableLiveData whose latest value stays for observers added later, and that can skip a value
 * equal to the latest one (compared with equals), so observers are not told the same thing twice.
 */
public class StickyMutableLiveData<T> extends MutableLiveData<T> {

    /**
     * The latest value set or posted; a posted value counts from the moment it is posted.
     */
    private volatile T mLatest;

    @Override
    public void setValue(T value) {
        mLatest = value;
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        mLatest = value;
        super.postValue(value);
    }

    /**
     * Sets the value (on the main thread) unless it equals the latest one.
     *
     * @return whether the value was set
     */
    public synchronized boolean compereAndSetValue(T value) {
        if (Objects.equals(mLatest, value)) {
            return false;
        }
        setValue(value);
        return true;
    }

    /**
     * Posts the value (from any thread) unless it equals the latest one.
     *
     * @return whether the value was posted
     */
    public synchronized boolean compereAndPostValue(T value) {
        if (Objects.equals(mLatest, value)) {
            return false;
        }
        postValue(value);
        return true;
    }
}
