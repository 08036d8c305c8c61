/*
 * Extends Animator and overrides its timing members with fixed answers: start delay and duration
 * read as zero and isRunning reports false. The values passed to setStartDelay, setDuration and
 * setInterpolator are not stored.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;

public class RotationYAnimation extends Animator {
    @Override
    public long getStartDelay() {
        return 0;
    }

    @Override
    public void setStartDelay(long startDelay) {

    }

    @Override
    public Animator setDuration(long duration) {
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {

    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
