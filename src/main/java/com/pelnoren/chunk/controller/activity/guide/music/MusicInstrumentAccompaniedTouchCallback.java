/*
 * Base class with empty default handlers for the guide's skip, start and got-it taps, so
 * subclasses override only those they need.
 */
package com.pelnoren.chunk.controller.activity.guide.music;

public abstract class MusicInstrumentAccompaniedTouchCallback {

    /**
     * 跳过
     */
    public void onClickSkip() {
    }

    /**
     * 开始引导
     */
    public void onClickStart() {
    }

    /**
     * 知道了
     */
    public void onClickGotIt() {
    }

}
