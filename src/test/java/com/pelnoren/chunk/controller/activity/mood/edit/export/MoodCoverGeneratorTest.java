package com.pelnoren.chunk.controller.activity.mood.edit.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The cover made when a mood is published from its edit page (MoodEditPresenter): a voice mood
 * with no background picture still gets its stickers, both on the cover and as the sticker layer
 * file beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoodCoverGeneratorTest {

    @Test
    public void coverWithNoBackgroundPictureKeepsItsSticker() throws Exception {
        // the image loader, as the app sets it up once it has its permissions
        LoadImageUtils.initImageLoader(BaseApplication.getContext());
        File dir = BaseApplication.getContext().getCacheDir();
        File stickerFile = new File(dir, "sticker.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(stickerFile)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MoodMaterials materials = new MoodMaterials.Builder(1, "script", 1, 720, 720, true, true, "",
                0, 10000, 0, 10000, 0, 0, 0, 0, 0, 0, 0, "", "", 50, 50, 0, 0, 0, 10000).build();
        // one sticker in the middle of the picture, no background picture chosen
        materials.addSticker(new MoodAddedStickerEntity(null, stickerFile, 40, 40, 0.5f, 0.5f));
        File stickerLayerFile = new File(dir, "cover_stickers.png");

        Bitmap cover = new MoodCoverGenerator().generateNormalMoodCover(BaseApplication.getContext(), materials, stickerLayerFile);

        Bitmap layer = BitmapFactory.decodeFile(stickerLayerFile.getAbsolutePath());
        assertNotNull("no sticker layer written", layer);
        assertEquals(Color.RED, layer.getPixel(360, 360));
        // on the cover the sticker shows under the dim layer
        assertTrue(Color.red(cover.getPixel(360, 360)) > 0x80);
    }
}
