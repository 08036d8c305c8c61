package com.zbar.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

/** A user's QR code, made as UserQRCodeModel makes it, read back as ScanPresenter reads a picked image. */
@RunWith(RobolectricTestRunner.class)
public class ZXingUtilsTest {

    @Test
    public void qrCodeMadeFromTextReadsBack() throws Exception {
        String text = "https://party.example/u/1001";
        Bitmap bitmap = new ZXingUtils().createBitmapOfQRCode(text, 300, 300);
        assertNotNull(bitmap);

        // The code is drawn without a margin; the screen shows it on a white card.
        int width = bitmap.getWidth() + 40;
        int height = bitmap.getHeight() + 40;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        bitmap.getPixels(pixels, 20 * width + 20, width, 0, 0, bitmap.getWidth(), bitmap.getHeight());

        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        assertEquals(text, new QRCodeReader().decode(binaryBitmap, hints).getText());
    }
}
