package com.mc.task;

import com.mc.render5.Decoder;
import com.mc.track.TrackState;

/**
 * A frame source driven by time: the caller sets startTime, then takes a frame (next), has it
 * drawn for that time (submit) and gives it back.
 */
public abstract class RenderTask extends Decoder<TrackState> {

    public long startTime;

    @Override
    public TrackState createFrame() {
        return new TrackState();
    }

    public final void start() {
        prepare();
    }

    public final TrackState next() {
        return obtainFrame();
    }

    public final long submit(TrackState frame, boolean needToUpdateTexture) {
        return renderFrame(frame, needToUpdateTexture);
    }

    public final void giveBack(TrackState frame) {
        recycle(frame);
    }
}
