/*
 * Lifecycle and visibility controls for a danmaku display.
 */
package com.pelnoren.chunk.danmuku;

public interface IBarrageView {
    void pause();
    void resume();
    void hide();
    void show();
    void release();
    boolean isReleased();
    void clear();
    void clearAll();
}
