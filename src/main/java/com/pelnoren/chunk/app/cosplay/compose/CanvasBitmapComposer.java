/*
 * Draws several image files onto one fixed-size ARGB_8888 bitmap, each at its own x and y offset,
 * and wraps the result in a ComposeResult. The constructor requires that paths and both offset
 * arrays are present and the same length. compose() loads each path through the inherited
 * delegate, and a failed load only lowers the status to incomplete.
 */
package com.pelnoren.chunk.app.cosplay.compose;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelnoren.chunk.app.cosplay.compose.exception.LoadBitmapException;
import com.pelnoren.chunk.app.cosplay.compose.util.BitmapWithTag;

/**
 * Compose bitmaps by drawing them on a canvas.
 */
public class CanvasBitmapComposer extends AbsBitmapComposer {

    private final String[] mPaths;

    private final int[] mXOffsets;

    private final int[] mYOffsets;

    private final int mCanvasWidth;

    private final int mCanvasHeight;

    private final Paint mPaint;

    public CanvasBitmapComposer(String[] paths, int[] xOffsets,
                                int[] yOffsets,
                                int canvasWidth, int canvasHeight) {
        // When any array is null the || short-circuits, so the length checks never run on null.
        if (paths == null | (xOffsets == null) | (yOffsets == null)
                || paths.length != xOffsets.length || paths.length != yOffsets.length) {
            throw new IllegalStateException("BitmapComposer:" +
                    " the length between paths and xyOffsets is not same," +
                    " or someone is null, please check.");
        }
        mPaths = paths;
        mXOffsets = xOffsets;
        mYOffsets = yOffsets;
        mCanvasWidth = canvasWidth;
        mCanvasHeight = canvasHeight;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
    }

    @Override
    public ComposeResult compose()
            throws LoadBitmapException {
        final int reqWidth = mCanvasWidth;
        final int reqHeight = mCanvasHeight;
        // A zero or negative size cannot back a bitmap, so it is treated as a setup error rather
        // than a load failure.
        if (reqWidth <= 0 || reqHeight <= 0) {
            throw new IllegalStateException("BitmapComposer:" +
                    " do you set width and height before use compose?");
        }
        if (mPaths.length == 0) {
            throw new LoadBitmapException("BitmapComposer:" +
                    " paths is Empty, make sure you really need compose bitmap.");
        }

        Bitmap targetBmp = Bitmap.createBitmap(reqWidth, reqHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBmp);

        boolean success = false;
        boolean failed = false;
        // Walks the paths backwards, so with paths {A, B}, B is drawn first and A lands on top of
        // it.
        for (int i = mPaths.length - 1; i >= 0; i--) {
            // The canvas size is passed as the request but not enforced. A source of another size
            // is clipped or leaves blank area.
            BitmapWithTag copecBitmapWithTag = loadBitmapWithoutSizeCheck(reqWidth, reqHeight, mPaths[i]);
            if (copecBitmapWithTag != null && copecBitmapWithTag.bitmap != null && !copecBitmapWithTag.bitmap.isRecycled()) {
                canvas.drawBitmap(copecBitmapWithTag.bitmap, mXOffsets[i], mYOffsets[i], mPaint);
                // Only bitmaps the delegate tags as new copies are recycled; any other bitmap
                // belongs to whoever produced it.
                if (copecBitmapWithTag.isNewCopy) {
                    copecBitmapWithTag.bitmap.recycle();
                }
                success = true;
            } else {
                failed = true;
            }

        }
        // With three paths, one failed load gives INCOMPLETE, three successful loads give
        // COMPLETE, and no successful load throws.
        if (!success) {
            throw new LoadBitmapException("BitmapComposer: can not load any bitmap.");
        } else {
            return new ComposeResult(failed ? COMPOSE_STATUS_INCOMPLETE : COMPOSE_STATUS_COMPLETE, targetBmp);
        }
    }

    @Override
    public void release() {
        // nothing to release
    }
}
