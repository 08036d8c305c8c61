/*
 * Cuts a fractional region out of an image file and renders it into a new toWidth x toHeight
 * ARGB_8888 bitmap, which cropImage can then write out as a PNG. cropImage calls decodeImage,
 * compresses the result and turns the outcome into an int code. decodeImage first reads only the
 * image bounds and sizes a decode budget from free heap. Unless the source is a GIF, it also gets
 * the EXIF rotation from decodeImageExif so the crop fractions map onto the stored pixels. It then
 * region-decodes with a sample size and draws through one matrix that combines EXIF rotation,
 * texture rotation, a width-fitting scale and optional mirroring, using the shared filtering
 * Paint.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.exifinterface.media.ExifInterface;

import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片裁剪输出核心类
 */

public class ImageCropper extends VideoExportCore {

    /**
     * Shared by every decodeImage call; anti-aliasing plus bitmap filtering smooth the rotated and
     * scaled draw onto the output canvas.
     */
    private final Paint mPaint;

    public ImageCropper() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
    }

    /**
     * 裁剪图片
     *
     * @param outputFile    裁剪好的图片输出文件 PNG格式
     * @param originalPath  原始图片路径
     * @param toWidth       裁剪完成后的宽
     * @param toHeight      裁剪完成后的高
     * @param start         判断P起始点
     * @param end           判断P结束点
     * @param textureRotate 材质旋转角度
     * @param gif           是否是gif材质
     */
    public int cropImage(File outputFile, String originalPath, int toWidth, int toHeight,
                         float start, float end, float top, float bottom, float textureRotate, boolean flip, boolean isVertical, boolean gif) {
        // Returns 8 without decoding anything when checkFileAvailable rejects the output file.
        if (!checkFileAvailable(outputFile)) return 8;

        // 10 stays the result when decoding yields no bitmap, the PNG write reports failure, or an
        // IOException is thrown; only a successful compress turns it into 0.
        int result = 10;

        try {
            // 解码图片
            Bitmap dstBitmap
                    = decodeImage(originalPath, toWidth, toHeight, start, end, top, bottom, textureRotate, flip, isVertical, gif);

            if (dstBitmap != null && !dstBitmap.isRecycled()) {

                boolean compressed;
                // The stream is closed by try-with-resources before the bitmap is recycled; PNG is
                // lossless, so the quality value 100 does not change the output.
                try (FileOutputStream fop = new FileOutputStream(outputFile)) {
                    // 执行压缩
                    compressed = dstBitmap.compress(Bitmap.CompressFormat.PNG, 100, fop);
                }

                // 回收
                recycleBitmap(dstBitmap);

                if (compressed) {
                    result = 0;
                }
            }
        } catch (IOException ignore) {
        }

        return result;
    }

    /**
     * 解码图片
     *
     * @param originalPath  原始图片路径
     * @param toWidth       裁剪完成后的宽
     * @param toHeight      裁剪完成后的高
     * @param start         判断P起始点
     * @param end           判断P结束点
     * @param textureRotate 材质旋转角度
     * @param gif           是否是gif材质
     */
    public Bitmap decodeImage(String originalPath, int toWidth, int toHeight, float start, float end, float top, float bottom, float textureRotate,
                              boolean flip, boolean isVertical, boolean gif) {
        // With inJustDecodeBounds set, this decodeFile only fills outWidth and outHeight, which
        // turn the fractional crop into pixels further down.
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 设置解码模式为获取图片长宽
        options.inJustDecodeBounds = true;

        // 获取图片长宽
        BitmapFactory.decodeFile(originalPath, options);

        // 设置解码模式为解码
        options.inJustDecodeBounds = false;

        // 获取极限内存, 预留不足的余量 可能再做一次 压缩
        final Runtime runtime = Runtime.getRuntime();
        final long maxMemory = runtime.maxMemory();
        final long totalMemory = runtime.totalMemory();
        final long freeMemory = runtime.freeMemory();
        // Idle memory is the heap the VM may still grow into plus the free part of the current
        // heap. Example: max 256,000,000, total 64,000,000 and free 16,000,000 give idle
        // 208,000,000, usable 26,000,000 and, for ARGB_8888, an estimate of 5,200,000 that the
        // sizing below treats as a pixel area.
        final long idleMemory = maxMemory - totalMemory + freeMemory;
        final float usableMemory = idleMemory / 8.0F;
        final float estimateNeedMemory;
        // inPreferredConfig is left at the BitmapFactory default, ARGB_8888, so with these options
        // the divide-by-5 branch is taken.
        final Bitmap.Config config = options.inPreferredConfig;
        if (config == Bitmap.Config.ARGB_8888) {
            estimateNeedMemory = usableMemory / 5.0F;
        } else if (config == Bitmap.Config.ARGB_4444 || config == Bitmap.Config.RGB_565) {
            estimateNeedMemory = usableMemory / 3.0F;
        } else {
            estimateNeedMemory = usableMemory / 5.0F;
        }

        // Stays 0 for GIFs and for images without usable EXIF, which makes the later matrix
        // rotation and width/height swap no-ops.
        int exifRotation = 0;

        // 初始化目标区间
        RectF decodeArea = new RectF();

        // gif材质不进行 exif 方向处理
        if (gif) {
            // 标记起始和结束点
            decodeArea.left = start;
            decodeArea.top = top;
            decodeArea.right = end;
            decodeArea.bottom = bottom;
        } else {
            // exif 横竖屏扫描
            ExifEntity exifEntity = decodeImageExif(originalPath);
            if (exifEntity != null) {
                exifRotation = exifEntity.exifRotation;
                // The four crop fractions are treated as fractions of the image turned by the EXIF
                // angle; each case re-expresses them on the stored pixel grid. For 90°, start 0.1,
                // end 0.5, top 0.2, bottom 0.6 become left 0.2, top 0.5, right 0.6, bottom 0.9.
                // 180° mirrors both axes with 1 - value, and 270° is the reverse of 90°.
                int rotate = (exifEntity.exifRotation / 90) % 4;
                switch (rotate) {
                    case 1:
                    case -3:
                        decodeArea.left = top;
                        decodeArea.top = 1 - end;
                        decodeArea.right = bottom;
                        decodeArea.bottom = 1 - start;
                        break;
                    case 2:
                    case -2:
                        decodeArea.left = 1 - end;
                        decodeArea.top = 1 - bottom;
                        decodeArea.right = 1 - start;
                        decodeArea.bottom = 1 - top;
                        break;
                    case 3:
                    case -1:
                        decodeArea.left = 1 - bottom;
                        decodeArea.top = start;
                        decodeArea.right = 1 - top;
                        decodeArea.bottom = end;
                        break;
                    default:
                        decodeArea.left = start;
                        decodeArea.top = top;
                        decodeArea.right = end;
                        decodeArea.bottom = bottom;
                }
            } else {
                // 标记起始和结束点
                decodeArea.left = start;
                decodeArea.top = top;
                decodeArea.right = end;
                decodeArea.bottom = bottom;
            }
        }


        Rect inJustRect = new Rect();
        // Fractions are scaled by the source size and truncated toward zero, so with outWidth 4000
        // a left of 0.25 gives column 1000 and 0.3333 gives 1333.
        inJustRect.left = (int) (decodeArea.left * options.outWidth);
        inJustRect.right = (int) (decodeArea.right * options.outWidth);
        inJustRect.top = (int) (decodeArea.top * options.outHeight);
        inJustRect.bottom = (int) (decodeArea.bottom * options.outHeight);
        final float decodeAreaRate = inJustRect.width() * 1.0F / inJustRect.height();

        // Derives decode dimensions from the memory budget treated as a pixel area. For a 2:1
        // region with budget 1,000,000, dw = 1414 and dh = 707 before clamping; the ratio follows
        // the region's aspect.
        int dw = (int) Math.sqrt(estimateNeedMemory * decodeAreaRate);
        int dh = (int) Math.sqrt(estimateNeedMemory / decodeAreaRate);

        // Each side is capped at 1920 on its own, so capping only one side changes the ratio. With
        // budget 5,200,000 and ratio 2, dw 3224 drops to 1920 while dh stays 1612.
        if (dw > 1920) {
            dw = 1920;
        }
        if (dh > 1920) {
            dh = 1920;
        }

        Bitmap dstBitmap = null;

        // When the budget leaves either side at 5 or less, nothing is decoded and null is
        // returned, which cropImage reports as 10.
        if (dw > 5 && dh > 5) {
            // 图片压缩
            options.inSampleSize = Math.max(inJustRect.width() / dw, inJustRect.height() / dh);
            // The sample size is the larger integer quotient of region size over target size: a
            // 4000 x 2000 region against 1920 x 1612 gives max(2, 1) = 2. A region smaller than
            // the target yields 0, raised here to 1 for no subsampling.
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }

            BitmapRegionDecoder bitmapRegionDecoder = null;

            // The region decoder is opened for each call and recycled in the finally block,
            // whether decoding succeeds, returns null or throws IOException.
            try {
                // 显示区域解码
                bitmapRegionDecoder = BitmapRegionDecoder.newInstance(originalPath, true);

                // 解码交叉坐标区域
                Bitmap regionBitmap = bitmapRegionDecoder.decodeRegion(inJustRect, options);
                if (regionBitmap != null && !regionBitmap.isRecycled()) {

                    // 90° and 270° swap the decoded sides: a 1000 x 500 region turned by 90°
                    // counts as 500 wide and 1000 tall.
                    final boolean exifSwap = (exifRotation / 90) % 2 != 0;
                    final float rotatedWidth = exifSwap ? regionBitmap.getHeight() : regionBitmap.getWidth();
                    final float rotatedHeight = exifSwap ? regionBitmap.getWidth() : regionBitmap.getHeight();
                    // The scale fits only the rotated width to toWidth: toWidth 1080 over a
                    // rotated width of 540 gives 2.0. Height grows by the same factor, so anything
                    // past toHeight is cut off by the canvas and any shortfall stays empty.
                    final float regionBitmapScale = toWidth * 1.0F / rotatedWidth;

                    // 计算最终所需要的旋转缩放矩阵
                    final Matrix stretchMatrix = new Matrix();
                    // The EXIF angle is applied about the region centre and the result moved back
                    // to the origin, then the texture angle turns it about its own centre.
                    // exifFlip is not applied here.
                    stretchMatrix.setRotate(exifRotation
                            , regionBitmap.getWidth() / 2.0F, regionBitmap.getHeight() / 2.0F);
                    // Worked numbers: a 1000 x 500 region rotated 90° about (500, 250) spans x
                    // 250..750 and y -250..750; the shift of (-250, 250) moves it to 0..500 and
                    // 0..1000.
                    stretchMatrix.postTranslate((rotatedWidth - regionBitmap.getWidth()) / 2.0F
                            , (rotatedHeight - regionBitmap.getHeight()) / 2.0F);
                    // The texture angle is applied in degrees about the centre of the rotated
                    // size, before scaling, so it is independent of the output size.
                    stretchMatrix.postRotate(textureRotate, rotatedWidth / 2.0F, rotatedHeight / 2.0F);
                    stretchMatrix.postScale(regionBitmapScale, regionBitmapScale, 0.0F, 0.0F);
                    // Mirroring comes last, about the output centre, so flip swaps left and right
                    // and isVertical swaps top and bottom within the toWidth x toHeight frame.
                    if (flip || isVertical) {
                        stretchMatrix.postScale(flip ? -1.0F : 1.0F, isVertical ? -1.0F : 1.0F
                                , 1.0F * toWidth / 2.0F, 1.0F * toHeight / 2.0F);
                    }

                    // 匹配到对应规格的区域背景
                    dstBitmap = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
                    final Canvas dstCanvas = new Canvas(dstBitmap);

                    dstCanvas.drawBitmap(regionBitmap, stretchMatrix, mPaint);
                    // Only dstBitmap leaves this method and the caller owns it; the intermediate
                    // region bitmap is recycled as soon as it has been drawn.
                    recycleBitmap(regionBitmap);
                }
            } catch (IOException ignore) {
            } finally {
                if (bitmapRegionDecoder != null) {
                    bitmapRegionDecoder.recycle();
                }
            }
        }

        return dstBitmap;
    }

    /**
     * 解码EXIF信息
     *
     * @param originalPath 原图路径
     * @return 解析后的EXIF信息
     */
    public ExifEntity decodeImageExif(String originalPath) {
        ExifEntity exifEntity = null;
        // A null or empty path returns null without touching the file system.
        if (originalPath != null && originalPath.length() > 0) {
            // 获取图片类型
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalPath, options);
            options.inJustDecodeBounds = false;

            // outMimeType stays null when BitmapFactory cannot read the file, so unreadable paths
            // and non-image types return null before ExifInterface is opened.
            if (options.outMimeType != null && options.outMimeType.toUpperCase(Locale.ENGLISH).startsWith("IMAGE/")) {
                // 只有图片才进行解析流程
                try {
                    ExifInterface exif = new ExifInterface(originalPath);
                    // A missing tag reads as ORIENTATION_NORMAL and gives rotation 0, while
                    // ORIENTATION_UNDEFINED or any unlisted value falls through the switch and
                    // leaves null, which decodeImage handles like no EXIF.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            exifEntity = new ExifEntity(0, false);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            exifEntity = new ExifEntity(90, false);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            exifEntity = new ExifEntity(180, false);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            exifEntity = new ExifEntity(270, false);
                            break;
                        // The four mirrored orientations become a rotation with exifFlip true; for
                        // example FLIP_VERTICAL is 180 with flip and TRANSPOSE is 270 with flip.
                        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            exifEntity = new ExifEntity(0, true);
                            break;
                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            exifEntity = new ExifEntity(180, true);
                            break;
                        case ExifInterface.ORIENTATION_TRANSPOSE:
                            exifEntity = new ExifEntity(270, true);
                            break;
                        case ExifInterface.ORIENTATION_TRANSVERSE:
                            exifEntity = new ExifEntity(90, true);
                            break;
                    }
                } catch (IOException ignore) {
                }
            }
        }
        return exifEntity;
    }

    /**
     * 旋转信息实体，旋转角度和镜像翻转
     */
    public static final class ExifEntity {
        /**
         * decodeImageExif only ever sets 0, 90, 180 or 270 here.
         */
        public final int exifRotation;
        public final boolean exifFlip;

        public ExifEntity(int exifRotation, boolean exifFlip) {
            this.exifRotation = exifRotation;
            this.exifFlip = exifFlip;
        }
    }

    /**
     * Skips null and already-recycled bitmaps, so calling it more than once on the same bitmap
     * does no harm.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
