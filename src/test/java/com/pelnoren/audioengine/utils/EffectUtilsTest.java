package com.pelnoren.audioengine.utils;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.pelnoren.audioengine.shadows.ShadowAudioDevice;
import com.pelnoren.audioengine.shadows.ShadowAudioRecorder;
import com.pelnoren.audioengine.shadows.ShadowChorusRecorder;
import com.pelnoren.audioengine.shadows.ShadowEffectUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.pelnoren.audioengine",
        shadows = {ShadowAudioDevice.class, ShadowEffectUtils.class, ShadowAudioRecorder.class, ShadowChorusRecorder.class})
public class EffectUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyingAMissingAssetFailsAndLeavesNoFile() {
        EffectUtils.init(RuntimeEnvironment.getApplication());
        File target = new File(folder.getRoot(), "effect.db");

        assertFalse(EffectUtils.copyAssetToPath("no_such_effect.db", target.getPath()));
        assertFalse(target.exists());
    }
}
