package com.mc.mediakit.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The video render chains ffmpeg commands: each step reads the previous step's output. */
@RunWith(RobolectricTestRunner.class)
public class MKVideoRenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsChainedCommands() throws Exception {
        String work = tmp.getRoot() + "/work";
        File layerFile = tmp.newFile("sticker.png");
        Files.write(layerFile.toPath(), new byte[] {1, 2, 3});
        File audio = tmp.newFile("music.m4a");

        MKVideoRender render = new MKVideoRender();
        render.setWorkDir(work);
        render.setOutpath(tmp.getRoot() + "/out.mp4");
        render.setVideoPath("in.mp4");
        render.setAudioPath(audio.getPath());
        render.setDuration(10);
        MKRenderLayer layer = new MKRenderLayer();
        layer.path = layerFile.getPath();
        layer.px = 5;
        layer.py = 7;
        ArrayList<MKRenderLayer> layers = new ArrayList<>();
        layers.add(layer);
        render.addLayers(layers);

        render.setup();

        assertEquals(3, render.count());
        assertEquals("-i in.mp4 -an -vcodec copy -y " + work + "/vd1.mp4", render.prepare(0, 0));
        String overlay = render.prepare(1, 0);
        assertTrue(overlay, overlay.startsWith("-i " + work + "/vd1.mp4 -i " + layerFile.getPath()
                + " -filter_complex [0:v][1:v]overlay=W/2-w/2+5:H/2-h/2+7 "));
        assertTrue(overlay, overlay.endsWith("-y " + work + "/vd2.mp4"));
        String mux = render.prepare(2, 0);
        assertTrue(mux, mux.startsWith("-i " + work + "/vd2.mp4 -i " + audio.getPath() + " "));
        assertTrue(mux, mux.endsWith("-y " + work + "/vd3.mp4"));
        // costs 1, 100, 20: half of the last step done
        assertEquals((1 + 100 + 10) / 121f, render.progress(2, 5), 1e-4);
    }
}
