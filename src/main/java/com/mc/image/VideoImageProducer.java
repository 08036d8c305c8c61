package com.mc.image;

import com.mc.datasource.DataSource;
import com.mc.producer2.VideoFileProducer;
import com.mc.task.RenderTask;
import com.mc.track.TrackState;

/**
 * Frames of a video played from its start, looping when asked, stamped with startTime.
 */
public class VideoImageProducer extends RenderTask {

    public final VideoFileProducer video;

    public VideoImageProducer(DataSource source, boolean loop) {
        video = new VideoFileProducer(source, loop);
    }

    @Override
    public void prepare() {
        video.prepare();
    }

    @Override
    public boolean isReady() {
        return video.isReady();
    }

    @Override
    public long renderFrame(TrackState frame, boolean needToUpdateTexture) {
        video.renderFrame(frame, needToUpdateTexture);
        frame.timestampMs = startTime;
        return frame.valid ? startTime : -1;
    }

    @Override
    public void suspend() {
        video.suspend();
    }

    @Override
    public void release() {
        video.release();
    }
}
