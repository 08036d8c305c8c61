package com.mc.videokit.kit.merge;

import static org.junit.Assert.assertEquals;

import com.mc.videokit.kit.merge.param.MCMediaMergerInitialParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** init refuses bad params before touching any codec or GL, and merge needs a successful init. */
@RunWith(RobolectricTestRunner.class)
public class MCMediaMergerTest {

    @Test
    public void initRejectsBadParamsAndMergeNeedsInit() {
        File dir = new File("build/merge");
        MCMediaMerger merger = new MCMediaMerger();

        assertEquals(MCMediaMergerErrorCode.INITIAL_FAILED_PARAM_IS_NULL, merger.init(null));
        assertEquals(MCMediaMergerErrorCode.INITIAL_FAILED_DURATION_ERROR, merger.init(
                new MCMediaMergerInitialParams.Builder(dir, new File(dir, "o.mp4"), 720, 1280)
                        .imageSource("cover.png", false).build()));
        assertEquals(MCMediaMergerErrorCode.INITIAL_FAILED_NO_IMAGE_SOURCE, merger.init(
                new MCMediaMergerInitialParams.Builder(dir, new File(dir, "o.mp4"), 720, 1280)
                        .durationMilliseconds(3000).build()));
        assertEquals(MCMediaMergerErrorCode.MERGE_FAILED_NOT_INITIALED, merger.merge());
    }
}
