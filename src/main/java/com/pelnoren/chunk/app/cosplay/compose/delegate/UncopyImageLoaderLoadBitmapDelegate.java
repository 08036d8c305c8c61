/*
 * Loads a source image through the shared ImageLoader, at the file's dimensions times a scale
 * factor, and passes the loader's bitmap to the supplied BitmapTool. No default tool is set here.
 * The caller's tool alone therefore decides whether a new bitmap is made and whether it is tagged
 * for recycling.
 */
package com.pelnoren.chunk.app.cosplay.compose.delegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnoren.chunk.app.cosplay.compose.util.BitmapTool;
import com.pelnoren.chunk.app.cosplay.compose.util.BitmapWithTag;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;

/**
 * 这里负责加载的回调.
 */
public class UncopyImageLoaderLoadBitmapDelegate implements LoadBitmapDelegate {

    private final float scale;

    private final BitmapTool mBitmapTool;

    private final DisplayImageOptions mOptions;

    public UncopyImageLoaderLoadBitmapDelegate(float scale, BitmapTool bitmapTool) {
        this.scale = scale;
        mBitmapTool = bitmapTool;

        mOptions = new DisplayImageOptions
                .Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public BitmapWithTag fetchBitmap(int reqWidth, int reqHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // The same half-up rounding as the other delegates: a height of 201 at scale 1.0 stays
        // 201.
        int realWidth = (int) (options.outWidth * scale + 0.5f);
        int realHeight = (int) (options.outHeight * scale + 0.5f);
        // With cacheInMemory set, the loader's cache can hold this bitmap, and the composer
        // recycles a result only when it is tagged as a new copy.
        Bitmap loadBmp = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(path),
                new ImageSize(realWidth, realHeight), mOptions);
        return mBitmapTool.resizeBitmap(loadBmp, realWidth, realHeight);
    }
}
