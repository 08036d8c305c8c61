package com.mc.surface2;

import android.graphics.SurfaceTexture;

import com.mc.datasource.DataSource;

/**
 * Controls of a player handed to its listener: what to play into which texture, its rotation
 * and time range, and start / pause / stop.
 */
public interface SurfaceCallback {

    void setRotation(int rotate);

    void setTimeRange(long start, long end);

    void setSurface(DataSource source, SurfaceTexture texture);

    void start();

    void pause();

    void stop();
}
