package com.pelnoren.chunk.app.widget.doodle.listener;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.widget.doodle.core.IDoodle;

public interface IDoodleListener {
    /**
     * The board saved its drawing as a bitmap (callback may be null).
     */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /**
     * The board has its size and can be drawn on.
     */
    void onReady(IDoodle doodle);
}
