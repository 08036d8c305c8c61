package com.pelnoren.glanim.effect;

/**
 * Box blur: every pixel of the 2 * radius + 1 window counts the same, across then down.
 */
public final class AverageBlurEffect extends GaussianBlurEffect {

    public AverageBlurEffect(int radius) {
        super(averageWeights(radius));
    }

    static float[] averageWeights(int radius) {
        int size = 2 * Math.max(0, radius) + 1;
        float[] weights = new float[size];
        java.util.Arrays.fill(weights, 1f / size);
        return weights;
    }
}
