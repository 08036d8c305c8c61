package com.mc.videokit.kit.recorder;

import com.mc.timer.TickListener;

/**
 * Turns encoder timer ticks into main-thread callbacks of codes 3, 4 and 5; it reads
 * recorder.params on each event, so an event after release would find params null.
 */
public class RecordingEventRelay implements TickListener {
    public final MCRecorder recorder;
    public final long reportIntervalMillis;
    public long lastReportedSeconds;

    public RecordingEventRelay(final MCRecorder recorder, final long reportIntervalMillis) {
        this.recorder = recorder;
        this.reportIntervalMillis = reportIntervalMillis;
        // -1 means nothing has been reported yet, so the first tick always sends.
        this.lastReportedSeconds = -1;
    }

    @Override
    public void onTick(long timestampMillis) {
        //第一次回调时总是发送
        long newer = timestampMillis / 1000;
        // The tick carries encoder time in microseconds, so newer is in milliseconds; a report
        // is sent once the interval has passed since the last one.
        if (this.lastReportedSeconds < 0 || newer - this.lastReportedSeconds >= this.reportIntervalMillis) {
            this.lastReportedSeconds = newer;
            // Splits the seconds into a low and a high int so they fit in the message's two int
            // arguments; the main handler joins them back together.
            recorder.mainHandler.postWithArgs(5,
                    this.recorder.params.callback,
                    (int) (newer & 0xFFFFFFFFL),
                    (int) (newer >> 32));
        }
    }

    @Override
    public void onStarted() {
        recorder.mainHandler.post(3, this.recorder.params.callback);
    }

    @Override
    public void onStopped() {
        recorder.mainHandler.post(4, this.recorder.params.callback);
    }
}
