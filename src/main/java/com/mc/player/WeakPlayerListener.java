/*
 * Forwards SurfaceCallback calls to a PlayerControl held only through a weak reference, so the
 * listener can drive the player without keeping it alive. Each call is dropped once the player is
 * collected or VideoPlayer.release clears the reference. start maps to resume and setSurface to
 * play.
 */
package com.mc.player;

import android.graphics.SurfaceTexture;

import com.mc.datasource.DataSource;
import com.mc.surface2.SurfaceCallback;

import java.lang.ref.WeakReference;

public final class WeakPlayerListener implements SurfaceCallback {
    public final WeakReference<PlayerControl> playerRef;

    public WeakPlayerListener(PlayerControl player) {
        super();
        playerRef = new WeakReference<>(player);
    }

    @Override
    public void setRotation(int rotate) {
        // The rotate value is passed on unchanged as the frame offset, which VideoPlayer uses as
        // its restart count.
        PlayerControl control = playerRef.get();
        if (control != null) {
            control.setFrameOffset(rotate);
        }
    }

    @Override
    public void setTimeRange(long start, long end) {
        PlayerControl control = playerRef.get();
        if (control != null) {
            control.setTimeRange(start, end);
        }
    }

    @Override
    public void setSurface(DataSource source, SurfaceTexture texture) {
        PlayerControl control = playerRef.get();
        if (control != null) {
            control.play(source, texture);
        }
    }

    @Override
    public void start() {
        PlayerControl control = playerRef.get();
        if (control != null) {
            control.resume();
        }
    }

    @Override
    public void pause() {
        PlayerControl control = playerRef.get();
        if (control != null) {
            control.pause();
        }
    }

    @Override
    public void stop() {
        PlayerControl control = playerRef.get();
        if (control != null) {
            control.stop();
        }
    }
}
