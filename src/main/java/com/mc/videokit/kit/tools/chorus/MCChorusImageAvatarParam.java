package com.mc.videokit.kit.tools.chorus;

import android.graphics.Bitmap;

/**
 * 函 数 名：MCChorusImageAvatarParam
 * 类型：参数类
 * 功 能：合唱图片中一个头像的位置参数：头像图片，左上角坐标，宽高（像素）和旋转角度。
 */
public final class MCChorusImageAvatarParam {
    public final Bitmap bitmap;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final float rotation;

    public MCChorusImageAvatarParam(Bitmap bitmap, int x, int y, int width, int height, float rotation) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
