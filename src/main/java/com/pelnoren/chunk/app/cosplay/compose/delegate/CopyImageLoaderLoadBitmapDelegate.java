/*
 * Loads a source image through the shared ImageLoader, with memory and disk caching, at the file's
 * own dimensions times a scale factor. It then hands the loader's bitmap to a BitmapTool to be
 * redrawn at exactly that size. A bounds-only decode supplies the file dimensions first. Redrawing
 * into a separate bitmap means the composer's recycle call reaches the copy rather than the bitmap
 * the loader returned.
 */
package com.pelnoren.chunk.app.cosplay.compose.delegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.pelnoren.chunk.app.cosplay.compose.util.BitmapTool;
import com.pelnoren.chunk.app.cosplay.compose.util.BitmapWithTag;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;

/**
 * 这里负责加载的回调.
 * 这个将会copy一份bitmap并且处理为目标宽高.
 */
public class CopyImageLoaderLoadBitmapDelegate implements LoadBitmapDelegate {

    private final float scale;

    private final BitmapTool mBitmapTool;

    private final DisplayImageOptions mOptions;

    public CopyImageLoaderLoadBitmapDelegate(float scale, BitmapTool bitmapTool) {
        this.scale = scale;
        // The default resizer always draws into a new ARGB_8888 bitmap tagged isNewCopy, so the composer
        // may recycle it after drawing.
        mBitmapTool = bitmapTool != null ? bitmapTool : new BitmapTool() {
            @Override
            public BitmapWithTag resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
                // A null, recycled or empty request yields null, which the composer counts as a
                // failed load.
                if (bitmap == null || bitmap.isRecycled() || reqWidth <= 0 || reqHeight <= 0) {
                    return null;
                }
                int bmpWidth = bitmap.getWidth(),
                        bmpHeight = bitmap.getHeight();
                Matrix matrix = new Matrix();

                // Scales each axis on its own: a 160x120 load with a 150x150 target uses 0.9375
                // and 1.25, so the aspect ratio is not kept.
                float scaleX = reqWidth * 1.0f / bmpWidth,
                        scaleY = reqHeight * 1.0f / bmpHeight;
                matrix.postScale(scaleX, scaleY);
                Bitmap targetBmp = Bitmap.createBitmap(reqWidth, reqHeight,Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(targetBmp);
                canvas.drawBitmap(bitmap, matrix, mPaint);

                return new BitmapWithTag(targetBmp, true);
            }
        };

        // IN_SAMPLE_INT lets the loader decode with an integer subsample near the target size; the
        // exact size is reached later by the resizer.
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
        // Decodes bounds only, so no pixels are allocated and only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeFile(path, options);

        // Rounds half up: a width of 301 at scale 0.5 gives 150.5 + 0.5 = 151.
        int realWidth = (int) (options.outWidth * scale + 0.5f);
        int realHeight = (int) (options.outHeight * scale + 0.5f);
        Bitmap loadBmp = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(path),
                new ImageSize(realWidth, realHeight), mOptions);
        return mBitmapTool.resizeBitmap(loadBmp, realWidth, realHeight);
    }
}
