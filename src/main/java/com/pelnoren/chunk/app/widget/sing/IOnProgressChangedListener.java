package com.pelnoren.chunk.app.widget.sing;

/**
 * Adds touch start and stop callbacks to the slide change callback.
 */
public interface IOnProgressChangedListener extends IOnSlideChangedListener {
    /**
     * 开始tracking touch了
     *
     * @param seekBar
     */
    public void onStartTrackingTouch(BaseProgressBar seekBar);

    /**
     * 停止tracking touch了
     *
     * @param seekBar
     */
    public void onStopTrackingTouch(BaseProgressBar seekBar);

}
