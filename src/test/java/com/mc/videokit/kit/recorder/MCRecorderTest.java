package com.mc.videokit.kit.recorder;

import static org.junit.Assert.assertNull;

import com.mc.videokit.kit.recorder.param.MCRecorderInitialParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MCRecorderTest {

    /** A release made before the encoder threads finish setup still frees the recorder. */
    @Test
    public void releaseBeforeSetupClearsParams() {
        MCRecorder recorder = new MCRecorder(false);
        // holding the lock keeps the new threads from running setup before release
        recorder.lock.lock();
        try {
            recorder.init(new MCRecorderInitialParams.Builder(new File("build/rec.mp4"), null).build());
            recorder.release();
        } finally {
            recorder.lock.unlock();
        }
        assertNull(recorder.params);
    }
}
