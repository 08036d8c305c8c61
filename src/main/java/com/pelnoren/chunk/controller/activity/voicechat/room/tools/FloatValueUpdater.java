/*
 * Maps a progress fraction onto a float range by linear interpolation and hands the result to
 * onUpdate.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

public abstract class FloatValueUpdater implements ValueUpdater {

    private final float startValue;
    private final float endValue;

    public FloatValueUpdater(float startValue, float endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    private float evaluate(float fraction) {
        // For 10 to 20, fraction 0.25 gives 12.5; fractions outside 0..1 extrapolate past the
        // ends.
        return startValue + fraction * (endValue - startValue);
    }

    @Override
    public void fraction(float fraction) {
        float value = evaluate(fraction);
        onUpdate(value);
    }

    protected abstract void onUpdate(float value);
}
