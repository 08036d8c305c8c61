/*
 * Adapter over the progress listener that keeps onSlideChanged abstract and makes both touch start
 * and stop callbacks empty.
 */
package com.pelnoren.chunk.app.widget.sing;

public abstract class BaseOnProgressChangedListener implements IOnProgressChangedListener {
    @Override
    public abstract void onSlideChanged(boolean slidedByUser, int percent);

    @Override
    public void onStartTrackingTouch(BaseProgressBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(BaseProgressBar seekBar) {

    }
}
