/*
 * Decodes a source file directly with BitmapFactory, at its own size times a scale factor, and
 * lets a BitmapTool resize the result to exactly that size. A plain BitmapTool is used when none
 * is given.
 */
package com.pelnoren.chunk.app.cosplay.compose.delegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnoren.chunk.app.cosplay.compose.util.BitmapTool;
import com.pelnoren.chunk.app.cosplay.compose.util.BitmapWithTag;

/**
 * 这里负责加载的回调.
 * 默认的将会直接压缩并且在压缩后同样的处理到目标宽高.
 */
public class DefaultLoadBitmapDelegate implements LoadBitmapDelegate {

    private final float scale;

    private final BitmapTool mBitmapTool;

    public DefaultLoadBitmapDelegate(float scale, BitmapTool tool) {
        this.scale = scale;
        mBitmapTool = tool == null ? new BitmapTool() : tool;
    }

    @Override
    public BitmapWithTag fetchBitmap(int reqWidth, int reqHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int realWidth = (int) (options.outWidth * scale + 0.5f);
        int realHeight = (int) (options.outHeight * scale + 0.5f);
        // The subsample factor is computed against the scaled size, so a large file can be decoded
        // at reduced resolution before the exact resize.
        options.inSampleSize = mBitmapTool.calculateInSampleSize(options, realWidth, realHeight);
        // Must be reset, or the second decode would again return only the bounds.
        options.inJustDecodeBounds = false;
        Bitmap loadBmp = BitmapFactory.decodeFile(path, options);
        return mBitmapTool.resizeBitmap(loadBmp, realWidth, realHeight);
    }
}
