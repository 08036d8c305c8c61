package com.mc.mediakit.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Conversion with the host's ffmpeg, as the stand-in of mobile-ffmpeg runs it. */
public class MKConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertsFileWhosePathHasSpaces() throws Exception {
        File dir = tmp.newFolder("my music");
        File input = new File(dir, "in put.wav");
        File output = new File(dir, "out put.m4a");
        Process p = new ProcessBuilder("ffmpeg", "-f", "lavfi", "-i", "sine=duration=2", "-y", input.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "gen.log")).start();
        assertEquals(0, p.waitFor());

        BlockingQueue<Integer> done = new ArrayBlockingQueue<>(1);
        MKConverter.audioConvert(input.getPath(), output.getPath(), new MKConverter.MKConvertCallback() {
            @Override
            public void convertProgress(float progress) {
            }

            @Override
            public void convertComplete(int error) {
                done.add(error);
            }
        }, 1000, 0);

        assertEquals(Integer.valueOf(MKConverter.ConvertSuccess), done.poll(60, TimeUnit.SECONDS));
        assertTrue(output.length() > 0);
    }
}
