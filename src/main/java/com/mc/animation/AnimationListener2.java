package com.mc.animation;

import com.mc.marker2.EmptyMarker;

/**
 * Events of a video animation.
 */
public interface AnimationListener2 {

    void onAnimationReady(EmptyMarker console);

    void onInitialFailed(int error);

    void onUnexpectedStoppedBySurfaceTextureDestroyed();

    void onAnimationStarted();

    void onAnimationEnded();
}
