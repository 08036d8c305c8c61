/*
 * A Decoder whose createFrame returns a new TrackState on each call.
 */
package com.mc.pipeline2;

import com.mc.render5.Decoder;
import com.mc.render5.Frame;
import com.mc.track.TrackState;

public abstract class RenderPipelineBase extends Decoder {

    @Override
    public Frame createFrame() {
        return new TrackState();
    }
}
