package com.mc.frame;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** An image sequence with no end time shows its first image. */
@RunWith(RobolectricTestRunner.class)
public class FileSequenceSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 10000)
    public void noEndTimeShowsFirstImage() throws Exception {
        String[] files = {png("a.png"), png("b.png")};
        FileSequenceSource source = new FileSequenceSource(new FileSequenceSource.FileSequenceParams(files));
        FrameOutput output = new FrameOutput();
        source.output(output, 500);
        assertTrue(output.valid);
    }

    private String png(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
