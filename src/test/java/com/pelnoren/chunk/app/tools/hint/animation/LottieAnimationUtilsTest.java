package com.pelnoren.chunk.app.tools.hint.animation;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A begin-sing config whose Chinese text crosses the 1 KiB read buffer is read back unchanged. */
@RunWith(RobolectricTestRunner.class)
public class LottieAnimationUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void multiByteTextAcrossReadBufferIsKept() throws Exception {
        File dir = folder.newFolder("anim");
        StringBuilder dollImage = new StringBuilder();
        // "中" starts at byte 1023, so its three UTF-8 bytes straddle the first 1024-byte read.
        while (("{\"doll_config\":{\"dollImage\":\"" + dollImage).length() < 1023) {
            dollImage.append('a');
        }
        dollImage.append("中文.png");
        String json = "{\"doll_config\":{\"dollImage\":\"" + dollImage + "\"}}";
        Files.write(new File(dir, "config.json").toPath(), json.getBytes(StandardCharsets.UTF_8));

        BeginSingAnimationConfig config = LottieAnimationUtils.generateBeginSingAnimationConfig(
                StandardCharsets.UTF_8, 1, dir, "images", "data.json", "config.json");

        assertEquals(dollImage.toString(), config.getDollImage());
    }
}
