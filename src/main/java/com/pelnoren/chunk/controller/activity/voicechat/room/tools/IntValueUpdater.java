/*
 * Maps a progress fraction onto an int range between the start and end values and hands each
 * result to the subclass through onUpdate.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

public abstract class IntValueUpdater implements ValueUpdater {

    private final int startValue;
    private final int endValue;

    public IntValueUpdater(int startValue, int endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    private int evaluate(float fraction) {
        // The cast truncates toward zero, so start 10, end 20 and fraction 0.55 give 15.5, which
        // is reported as 15.
        return (int) (startValue + fraction * (endValue - startValue));
    }

    @Override
    public void fraction(float fraction) {
        onUpdate(evaluate(fraction));
    }

    /**
     * 数值发生变化回调
     */
    protected abstract void onUpdate(int value);
}
