package com.mc.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** A GIF sticker plays its frames by their delays and loops. */
@RunWith(RobolectricTestRunner.class)
public class FrameLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gifFramesFollowTheirDelays() throws Exception {
        File gif = tmp.newFile("sticker.gif");
        writeGif(gif, 0xFFFF0000, 0xFF0000FF); // red then blue, 100 ms each

        FrameLoader loader = new FrameLoader();
        loader.open(gif.getPath());

        assertTrue(loader.isFrameDue(0));
        assertEquals(0xFFFF0000, loader.getFrame(0).getPixel(1, 1));
        assertFalse(loader.isFrameDue(50_000_000L));
        Bitmap second = loader.getFrame(150_000_000L);
        assertEquals(0xFF0000FF, second.getPixel(1, 1));
        assertEquals(0xFFFF0000, loader.getFrame(250_000_000L).getPixel(1, 1));
    }

    private static void writeGif(File file, int... colors) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int color : colors) {
                BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 4; y++) {
                    for (int x = 0; x < 4; x++) {
                        image.setRGB(x, y, color);
                    }
                }
                IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                gce.setAttribute("delayTime", "10");
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        }
    }
}
