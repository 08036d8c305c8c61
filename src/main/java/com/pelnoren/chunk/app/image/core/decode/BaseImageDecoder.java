package com.pelnoren.chunk.app.image.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.assist.ViewScaleType;
import com.pelnoren.chunk.app.image.core.download.IODownloadException;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.image.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按目标尺寸解码图片: 先按2的幂(或整数)倍采样，再按{@link ImageScaleType}缩放，并按EXIF旋转/翻转
 */
public class BaseImageDecoder implements ImageDecoder {
    /** 不超过该边长, 以免超出纹理大小无法绘制 */
    private static final int MAX_BITMAP_SIZE = 2048;

    @Override
    public Bitmap decode(ImageDecodingInfo info) throws IOException, IODownloadException {
        String uri = info.imageUri;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = info.downloader.getStream(uri, null);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            IoUtils.closeSilently(in);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int rotation = 0;
        boolean flip = false;
        if (info.considerExifParams && "image/jpeg".equalsIgnoreCase(bounds.outMimeType)
                && ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.FILE) {
            ExifInterface exif = new ExifInterface(ImageDownloader.Scheme.FILE.crop(uri));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: flip = true; break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: flip = true; rotation = 180; break;
                case ExifInterface.ORIENTATION_TRANSPOSE: flip = true; rotation = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
                case ExifInterface.ORIENTATION_TRANSVERSE: flip = true; rotation = 270; break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
                default: break;
            }
        }
        // Sizes as shown, i.e. after the EXIF rotation.
        boolean swap = rotation == 90 || rotation == 270;
        int srcWidth = swap ? bounds.outHeight : bounds.outWidth;
        int srcHeight = swap ? bounds.outWidth : bounds.outHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = info.bitmapConfig;
        options.inSampleSize = computeSampleSize(srcWidth, srcHeight, info);
        Bitmap bitmap;
        in = info.downloader.getStream(uri, null);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            IoUtils.closeSilently(in);
        }
        if (bitmap == null) {
            return null;
        }
        return scaleAndRotate(bitmap, info, rotation, flip);
    }

    private int computeSampleSize(int srcWidth, int srcHeight, ImageDecodingInfo info) {
        ImageScaleType scaleType = info.imageScaleType;
        if (scaleType == ImageScaleType.NONE) {
            return 1;
        }
        int targetWidth = Math.max(info.targetSize.getWidth(), 1);
        int targetHeight = Math.max(info.targetSize.getHeight(), 1);
        boolean crop = info.viewScaleType == ViewScaleType.CROP;
        int scale = 1;
        if (scaleType == ImageScaleType.IN_SAMPLE_INT) {
            int widthScale = srcWidth / targetWidth;
            int heightScale = srcHeight / targetHeight;
            scale = Math.max(crop ? Math.min(widthScale, heightScale) : Math.max(widthScale, heightScale), 1);
        } else if (scaleType != ImageScaleType.NONE_SAFE) {
            // Halve while the result still covers the target: both sides for CROP, one side for
            // FIT_INSIDE. 1000x500 into 200x200 samples by 4 (250x125) for FIT_INSIDE and by 2
            // (500x250) for CROP.
            while (crop ? (srcWidth / (scale * 2) >= targetWidth && srcHeight / (scale * 2) >= targetHeight)
                    : (srcWidth / (scale * 2) >= targetWidth || srcHeight / (scale * 2) >= targetHeight)) {
                scale *= 2;
            }
        }
        while (srcWidth / scale > MAX_BITMAP_SIZE || srcHeight / scale > MAX_BITMAP_SIZE) {
            scale *= 2;
        }
        return scale;
    }

    private Bitmap scaleAndRotate(Bitmap bitmap, ImageDecodingInfo info, int rotation, boolean flip) {
        Matrix matrix = new Matrix();
        ImageScaleType scaleType = info.imageScaleType;
        if (scaleType == ImageScaleType.EXACTLY || scaleType == ImageScaleType.EXACTLY_STRETCHED) {
            boolean swap = rotation == 90 || rotation == 270;
            float width = swap ? bitmap.getHeight() : bitmap.getWidth();
            float height = swap ? bitmap.getWidth() : bitmap.getHeight();
            ImageSize target = info.targetSize;
            float widthScale = target.getWidth() / width;
            float heightScale = target.getHeight() / height;
            float scale = info.viewScaleType == ViewScaleType.CROP ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
            // EXACTLY only shrinks; EXACTLY_STRETCHED also enlarges.
            if (scale > 0 && (scale < 1 || (scale > 1 && scaleType == ImageScaleType.EXACTLY_STRETCHED))) {
                matrix.setScale(scale, scale);
            }
        }
        if (flip) {
            matrix.postScale(-1, 1);
        }
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
