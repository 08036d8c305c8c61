/*
 * Declares the lifecycle a player offers: prepare with a callback looper and listener, play a
 * source onto a surface, pause, resume, stop, release, and set a frame offset and time range.
 */
package com.mc.player;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.mc.datasource.DataSource;
import com.mc.listener2.RenderListener;

public abstract class PlayerControl {
    public abstract void play(DataSource source, SurfaceTexture surfaceTexture);

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void prepare(Looper callbackLooper, RenderListener listener);

    public abstract void resume();

    public abstract void setFrameOffset(int frameOffsetInt);

    public abstract void setTimeRange(long start, long end);
}
