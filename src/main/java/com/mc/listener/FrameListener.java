/*
 * Callback contract for frame details, given either with a playback controller or as a frame
 * index.
 */
package com.mc.listener;

import com.mc.control.PlaybackController;
import com.mc.effect2.VideoEffectController;

public interface FrameListener {
    void onFrameInfo(VideoEffectController editer, PlaybackController controller);
    void onFrameIndex(VideoEffectController editer, int index);
}
