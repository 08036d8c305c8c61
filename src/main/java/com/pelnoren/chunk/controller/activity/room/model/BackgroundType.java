/*
 * Defines three ranked barrage backgrounds, each drawn from a left and a right drawable, and look
 * maps rank 1, 2 or 3 to one of them. The first getPaints call starts a background task that loads
 * both images and scales them to the given height using each side's width-to-height ratio. Each
 * scaled image is wrapped in a BitmapShader paint, clamped horizontally and repeated vertically.
 * Until that task succeeds, getPaints returns null. startBuildingPaint and endBuildingPaint form a
 * synchronized flag, so at most one build runs for each type. clearCache discards the paints so
 * the next call builds them again.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.DrawableRes;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.party.R;

public enum BackgroundType {

    /**
     * The ratios give width from height. At a height of 52, the left image becomes 36 pixels wide
     * (52 × 0.6923077 truncated) and the right one 64.
     */
    GiftRankFirst(R.drawable.room_contribution_first_barrage_left
            , R.drawable.room_contribution_first_barrage_right
            ,0.6923077f
            ,1.2307693f)
    ,GiftRankSecond(R.drawable.room_contribution_second_barrage_left
            , R.drawable.room_contribution_second_barrage_right
            ,0.6923077f
            ,1.2307693f)
    ,GiftRankThird(R.drawable.room_contribution_third_barrage_left
            , R.drawable.room_contribution_third_barrage_right
            ,0.6923077f
            ,1.2307693f)
    ;


    private final int leftImageRes;
    private final int rightImageRes;
    private final float leftAspectRatio;
    private final float rightAspectRatio;
    /**
     * Both widths stay 0 until a build succeeds, and clearCache does not reset them.
     */
    private int leftImageWidth;
    private int rightImageWidth;
    /**
     * Holds the left paint at index 0 and the right at index 1. It is volatile so callers on other
     * threads see the array the background build publishes.
     */
    private volatile Paint[] paints;
    /**是否正在创建画笔*/
    private volatile boolean isBuildingPaint;
    private final DisplayImageOptions mOptions;

    BackgroundType(@DrawableRes int leftImageRes
            , @DrawableRes int rightImageRes
            , float leftAspectRatio
            , float rightAspectRatio) {
        this.leftImageRes = leftImageRes;
        this.rightImageRes = rightImageRes;
        this.leftAspectRatio = leftAspectRatio;
        this.rightAspectRatio = rightAspectRatio;
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .build();
    }

    /**
     * The height counts only for the build that actually starts. Later calls with a different
     * height get the paints already built until clearCache runs. Returns null while a build is
     * running or after one has failed.
     */
    public Paint[] getPaints(int heightPixels) {
        if(paints == null){
            buildPaints(this, heightPixels);
        }
        return paints;
    }

    public int getLeftImageWidth() {
        return leftImageWidth;
    }

    public int getRightImageWidth() {
        return rightImageWidth;
    }

    /**
     * Checking and setting the flag under one lock means two threads calling getPaints at once
     * start at most one build.
     */
    private synchronized boolean startBuildingPaint() {

        boolean returnValue = false;
        if(paints != null) return returnValue;
        if(isBuildingPaint) return  returnValue;

        isBuildingPaint = true;
        returnValue = true;
        return returnValue;
    }

    private synchronized void endBuildingPaint() {
        if(isBuildingPaint){
            isBuildingPaint = false;
        }
    }

    /**
     * Any rank other than 1, 2 or 3 gives null.
     */
    public static BackgroundType look(int rankLevel) {
        BackgroundType returnValue = null;
        switch (rankLevel){
            case 1:
                returnValue = GiftRankFirst;
                break;
            case 2:
                returnValue = GiftRankSecond;
                break;
            case 3:
                returnValue = GiftRankThird;
                break;
        }
        return returnValue;
    }

    /**
     * Does not touch isBuildingPaint, so a build already running will still set paints after this
     * returns.
     */
    public static void clearCache() {
        for(BackgroundType what : BackgroundType.values()) {
            what.paints = null;
        }
    }

    private static void buildPaints(final BackgroundType type, final int height) {
        if (!type.startBuildingPaint()) return;

        new com.pelnoren.chunk.app.common.task.Task(-1
                , new ITaskHandler() {
            @Override
            public void handler(com.pelnoren.chunk.app.common.task.Task task, int what, Object[] args) {

                int leftWidth = (int)(height * type.leftAspectRatio);
                int rightWidth = (int)(height * type.rightAspectRatio);
                Bitmap leftBitmap = ImageLoader.getInstance().loadImageSync("Drawable://" + type.leftImageRes,type.mOptions);

                // This early return and the one below call endBuildingPaint first, so a
                // later getPaints call can build this type again.
                if (leftBitmap == null) {
                    type.endBuildingPaint();
                    return;
                }

                // Scaling happens only when the loaded size differs from the target size.
                if(leftBitmap.getWidth() != leftWidth
                        || leftBitmap.getHeight() != height){
                    leftBitmap = resizeBitmap(leftWidth, height, leftBitmap);
                }

                Bitmap rightBitmap = ImageLoader.getInstance().loadImageSync("Drawable://" + type.rightImageRes,type.mOptions);
                if(rightBitmap != null
                        && (rightBitmap.getWidth() != rightWidth
                        || rightBitmap.getHeight() != height)){
                    rightBitmap = resizeBitmap(rightWidth, height, rightBitmap);
                }

                // A failed right image, or a failed resize, also releases the building flag, so a
                // later getPaints call can build again.
                if(leftBitmap == null || rightBitmap == null) {
                    type.endBuildingPaint();
                    return;
                }

                Paint leftPaint = new Paint();
                // CLAMP stretches the edge pixels sideways, and REPEAT tiles the image down the
                // height of the drawn area.
                Shader leftShader = new BitmapShader(leftBitmap,Shader.TileMode.CLAMP,Shader.TileMode.REPEAT);
                leftPaint.setShader(leftShader);

                Paint rightPaint =new Paint();
                Shader rightShader = new BitmapShader(rightBitmap,Shader.TileMode.CLAMP,Shader.TileMode.REPEAT);
                rightPaint.setShader(rightShader);

                // Widths are set before the volatile paints write, so any thread that sees
                // non-null paints also sees these widths.
                type.leftImageWidth = leftBitmap.getWidth();
                type.rightImageWidth = rightBitmap.getWidth();
                type.paints = new Paint[]{leftPaint, rightPaint};
                type.endBuildingPaint();
            }

        }).postToBackground();
    }

    /**
     * Returns src unchanged if it is null, recycled or already the right size. Otherwise it
     * recycles src and returns a new bitmap, so callers must stop using the original. For example,
     * a 104×60 source scaled to 52×36 gets factors 0.5 and 0.6.
     */
    private static Bitmap resizeBitmap(int width, int height, Bitmap src){

        if(src == null || src.isRecycled()) return src;

        int w = src.getWidth();
        int h = src.getHeight();

        if(w != width || h != height){

            Bitmap returnValue;

            float scaleWidth = width / (float) w;
            float scaleHeight = height / (float) h;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            returnValue = Bitmap.createBitmap(src, 0, 0, w, h, matrix,false);
            src.recycle();
            src = returnValue;
        }
        return src;
    }
}
