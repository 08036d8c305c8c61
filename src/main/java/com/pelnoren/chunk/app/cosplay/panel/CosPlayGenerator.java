/*
 * Builds composite bitmaps from lists of CosPlayInfo entries, each a path plus an offset, by
 * turning them into parallel path, left and top arrays for a CanvasBitmapComposer. The composer's
 * loader delegate receives the scale to use. buildOnCanvas places each layer at its offset scaled
 * to the target canvas. buildSingleItem stacks every layer at the origin on a canvas sized from
 * the first image's bounds by calculate, and composeLineDraw returns that same fit. Exceptions
 * thrown by compose are reported to BuglyManager and produce a null result, and resizeBitmap
 * recycles its input when the tool hands back a new copy.
 */
package com.pelnoren.chunk.app.cosplay.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.cosplay.compose.CanvasBitmapComposer;
import com.pelnoren.chunk.app.cosplay.compose.ComposeResult;
import com.pelnoren.chunk.app.cosplay.compose.delegate.UncopyImageLoaderLoadBitmapDelegate;
import com.pelnoren.chunk.app.cosplay.compose.util.BitmapTool;
import com.pelnoren.chunk.app.cosplay.compose.util.BitmapWithTag;
import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.util.ArrayList;

/**
 * 描述： 生成CosPlay整套图片
 */
public class CosPlayGenerator {

    /**
     * One BitmapTool per generator, shared by every loader delegate this instance creates and by
     * resizeBitmap.
     */
    private final BitmapTool mBitmapTool = new BitmapTool();

    /**
     * 根据原图和坐标点进行整张合成图
     *
     * @param infos            图片路径数据和坐标
     * @param maxCanvasWidth   合成图宽度
     * @param maxCanvasHeight  合成图高度
     * @param oriCanvasToSysSX 原图和系统canvas的宽度比值
     * @return
     */
    public ComposeResult buildOnCanvas(ArrayList<CosPlayInfo> infos, int maxCanvasWidth, int maxCanvasHeight, float oriCanvasToSysSX) {
        ComposeResult result = null;
        // Non-positive canvas sizes or a null list skip composing and return null, but an empty
        // list passes this check.
        if (maxCanvasHeight > 0 && maxCanvasWidth > 0 && infos != null) {
            try {
                result = composeOnCanvas(infos, maxCanvasWidth, maxCanvasHeight, oriCanvasToSysSX);
            } catch (OutOfMemoryError e) {
                BuglyManager.report(e);
            }

        }
        return result;
    }

    /**
     * 根据原图进行合成单个单品的图片
     *
     * @param infos     图片路径数据和坐标
     * @param senseSize 缩放尺寸
     * @return
     */
    public ComposeResult buildSingleItem(ArrayList<CosPlayInfo> infos, int senseSize, int maxSizePx) {
        ComposeResult result = null;
        // Zero sizes pass this check, unlike buildOnCanvas, which requires both canvas dimensions
        // to be positive.
        if (senseSize >= 0 && maxSizePx >= 0 && infos != null) {
            result = composeItem(infos, senseSize, maxSizePx);
        }
        return result;
    }

    /**
     * 图片处理
     *
     * @param infos            图片路径数据和坐标
     * @param maxCanvasWidth   合成图宽度
     * @param maxCanvasHeight  合成图高度
     * @param oriCanvasToSysSX 原图和系统canvas的宽度比值
     * @return
     */
    private ComposeResult composeOnCanvas(ArrayList<CosPlayInfo> infos, int maxCanvasWidth, int maxCanvasHeight, float oriCanvasToSysSX) {
        int size = infos.size();
        String[] imagePaths = new String[size];
        int[] canvasLeft = new int[size];
        int[] canvasTop = new int[size];
        for (int i = 0; i < size; i++) {
            CosPlayInfo info = infos.get(i);
            imagePaths[i] = info.getPath();
            // Offsets are in original-canvas pixels; multiplying by the ratio and adding 0.5
            // before truncation rounds half up for non-negative values, e.g. offset 75 at ratio
            // 0.5 gives 37.5 + 0.5 = 38.
            canvasLeft[i] = (int) (info.getOffsetX() * oriCanvasToSysSX + 0.5F);
            canvasTop[i] = (int) (info.getOffsetY() * oriCanvasToSysSX + 0.5F);
        }
        CanvasBitmapComposer detail = new CanvasBitmapComposer(imagePaths, canvasLeft, canvasTop, maxCanvasWidth, maxCanvasHeight);
        // The loader delegate gets the same ratio that scaled the offsets above.
        detail.setLoadDelegate(new UncopyImageLoaderLoadBitmapDelegate(oriCanvasToSysSX, mBitmapTool));
        ComposeResult capture = null;
        try {
            // Any Exception from compose is reported and leaves capture null, so callers must
            // handle a null result.
            capture = detail.compose();
        } catch (Exception e) {
            BuglyManager.report(e);
        }
        return capture;
    }

    /**
     * 根据原图进行合成单个单品的图片
     *
     * @param infos         图片路径数据和坐标
     * @param senseSize     缩放尺寸
     * @param maxSizePx      直接指定缩放到当前尺寸
     * @return
     */
    private ComposeResult composeItem(ArrayList<CosPlayInfo> infos, int senseSize, int maxSizePx) {
        // Every layer is drawn at (0,0), so layers overlay one another, and the canvas size and
        // scale come only from the first path's bounds.
        final String[] imagePaths = new String[infos.size()];
        int[] canvasLeft = new int[infos.size()];
        int[] canvasTop = new int[infos.size()];

        for (int i = 0; i < infos.size(); i++) {
            CosPlayInfo cosPlayInfo = infos.get(i);
            LogUtil.d("CosPlayGenerator","composeItem -->:cosPlayInfo.getPath():"+cosPlayInfo.getPath());
            imagePaths[i] = cosPlayInfo.getPath();
            canvasLeft[i] = 0;
            canvasTop[i] = 0;
        }
        // calculate returns {scale, width, height}, and width and height are stored from ints, so
        // the casts below lose nothing.
        float[] calculate = calculate(imagePaths[0], senseSize, maxSizePx);
        CanvasBitmapComposer detail = new CanvasBitmapComposer(imagePaths, canvasLeft, canvasTop, (int) calculate[1], (int) calculate[2]);
        detail.setLoadDelegate(new UncopyImageLoaderLoadBitmapDelegate(calculate[0], mBitmapTool));
        ComposeResult capture = null;
        try {
            capture = detail.compose();
        } catch (Exception e) {
            BuglyManager.report(e);
        }
        return capture;
    }

    /**
     * 单品绘制
     *
     * @param info
     * @param senseSize     缩放尺寸
     * @param maxSizePx     直接指定缩放到当前尺寸
     * @return oriCanvasToSysSX, width, height
     */
    public float[] composeLineDraw(CosPlayInfo info, int senseSize, int maxSizePx) {
        // Gives callers the same fit that buildSingleItem uses, without decoding or composing
        // anything.
        return calculate(info.getPath(), senseSize, maxSizePx);
    }

    /**
     * Fits an image into a senseSize-wide by maxSizePx-high box without enlarging it, e.g. a
     * 1000x500 image in a 400x400 box has aspect 2 > 1, so scale 0.4, width 400, height (int)(200
     * + 0.5) = 200.
     */
    private float[] calculate(String path, int senseSize, int maxSizePx) {
        float oriCanvasToSysSX;
        int width;
        int height;
        float[] calculate = new float[3];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        float sw = (outWidth * 1.0f) / outHeight;
        float ts = (1.0f * senseSize) / maxSizePx;
        // If the image is relatively wider than the box, width is the limiting side; otherwise
        // height is.
        if (sw > ts) {
            if (senseSize <= outWidth) {
                oriCanvasToSysSX = (senseSize * 1.0f) / outWidth;
                width = senseSize;
                height = (int) ((senseSize / sw) + 0.5f);
            } else {
                // The image is already narrower than the limit, so it keeps its size rather than
                // being scaled up.
                oriCanvasToSysSX = 1.0f;
                width = outWidth;
                height = outHeight;
            }
        } else {
            if (maxSizePx <= outHeight) {
                oriCanvasToSysSX = (1.0f * maxSizePx) / outHeight;
                // The free side follows the image aspect, rounded half up, e.g. maxSizePx 400 and
                // aspect 0.5 give width 200.
                width = (int) (maxSizePx * sw + 0.5f);
                height = maxSizePx;
            } else {
                // Same no-enlarge rule as the width branch, applied when the image is shorter than
                // maxSizePx.
                oriCanvasToSysSX = 1.0f;
                width = outWidth;
                height = outHeight;
            }
        }
        calculate[0] = oriCanvasToSysSX;
        calculate[1] = width;
        calculate[2] = height;
        return calculate;
    }

    /**
     * 对合成图片进行缩放, 并对原始图片进行回收
     *
     * @param bitmap
     * @param senseSize
     * @param maxSizePx
     * @return
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int senseSize, int maxSizePx) {
        // The tool returns either the same bitmap or a new copy, and isNewCopy tells which.
        BitmapWithTag bitmapWithTag = mBitmapTool.resizeBitmap(bitmap, senseSize, maxSizePx);
        if (bitmapWithTag != null) {
            // The input is recycled only when a copy was made, so the bitmap being returned is
            // never the one that gets recycled.
            if (bitmapWithTag.isNewCopy && bitmap != null) {
                try {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                }
            }
        }
        // A null result from the tool yields null, and the input is then left untouched.
        return bitmapWithTag == null ? null : bitmapWithTag.bitmap;
    }
}
