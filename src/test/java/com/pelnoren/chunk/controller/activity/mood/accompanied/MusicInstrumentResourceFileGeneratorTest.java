package com.pelnoren.chunk.controller.activity.mood.accompanied;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.party.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Of a fingering's unpacked versions on the device, the newest one with sounds is used. */
@RunWith(RobolectricTestRunner.class)
public class MusicInstrumentResourceFileGeneratorTest {

    @Test
    public void theNewestVersionIsUsedAlsoPastTheIntRange() throws Exception {
        AppStart.mountStorage();
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        MusicInstrumentResourceFileGenerator files = new MusicInstrumentResourceFileGenerator();
        for (long version : new long[]{7, 3000000000L}) {
            File folder = files.generateMusicFingeringResourceFolder(9001, version);
            folder.mkdirs();
            files.generateChordResourceFile(folder, "C").createNewFile();
        }
        assertEquals("3000000000", files.generateMusicFingeringAvailableVersionResourceFolder(9001).getName());
    }
}
