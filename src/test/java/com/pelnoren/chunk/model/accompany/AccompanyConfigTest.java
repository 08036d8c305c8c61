package com.pelnoren.chunk.model.accompany;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A downloaded beat counts as complete only when every file it has a url for is on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanyConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void missingLyricsFileIsNotHiddenByPresentBeatAudio() throws Exception {
        File audio = folder.newFile("beat.m4a");
        AccompanyInfo info = new AccompanyInfo();
        info.setBeatId(5);
        info.setKscUrl("http://cdn.example/5.ksc");
        info.setLocKsc(new File(folder.getRoot(), "5.ksc").getAbsolutePath());
        info.setBeatUrl("http://cdn.example/5.m4a");
        info.setLocAudio(audio.getAbsolutePath());

        assertFalse(AccompanyConfig.checkBeatFilesExist(info, false));
    }
}
