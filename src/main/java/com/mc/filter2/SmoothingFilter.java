/*
 * Smooths a stream of floats with a moving average over a circular window, optionally restarting
 * when a value jumps past a threshold.
 */
package com.mc.filter2;

import java.util.Arrays;

public final class SmoothingFilter {
    public final float[] window;
    public final float[] weights;
    public final float threshold;
    public final boolean useThreshold;

    public int count;
    public int start;
    public float lastValue;

    /**
     * Until the window fills, this returns the oldest stored value, and after that an equally
     * weighted sum. Size 3 fed 1, 2, 3, 4 returns 1, 1, 2, 3: the fourth value overwrites slot 0
     * and start moves to 1, so the result is the average of 2, 3 and 4.
     */
    public float smooth(float value) {
        if (useThreshold && count > 0 && Math.abs(value - lastValue) > threshold) {
            reset();
        }

        lastValue = value;
        int size = start + count;

        if (size < window.length) {
            window[size] = value;
            ++count;
        } else {
            window[size % window.length] = value;
            if (++start >= window.length)
                start = 0;
        }

        if (count < window.length)
            return window[start];

        int id = start;
        float filtered = 0;
        for (int i = 0; i < count; i++) {
            if (id >= window.length) {
                id = 0;
            }
            filtered += window[id++] * weights[i];
        }
        return filtered;
    }

    public SmoothingFilter(int size) {
        this(size, 0f);
    }

    /**
     * A threshold of 0 turns the jump reset off; size must be positive, because zero makes
     * smooth() throw on the modulo.
     */
    public SmoothingFilter(int size, float threshold) {
        this.window = new float[size];
        this.weights = new float[size];

        Arrays.fill(weights, 1f / size);

        this.count = 0;
        this.start = 0;
        this.threshold = threshold;
        this.useThreshold = threshold != 0f;
    }

    public void reset() {
        count = 0;
        start = 0;
    }
}
