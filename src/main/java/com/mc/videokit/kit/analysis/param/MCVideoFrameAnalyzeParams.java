package com.mc.videokit.kit.analysis.param;

import android.graphics.Bitmap;

/**
 * 函 数 名：MCVideoFrameAnalyzeParams
 * 类型：参数类
 * 功 能：视频帧分析初始化参数类，其中的图片格式与压缩质量参数用来将每帧的bitmap压缩成二进制数据。
 **/
public final class MCVideoFrameAnalyzeParams {

    /**
     * 作 用：视频帧分析参数构建类，使用默认JPEG格式，并且压缩质量为80。
     * 函 数：Builder
     * 输入值：
     * 返回值：
     * 备 注：
     **/
    public static class Builder {

        private Bitmap.CompressFormat bitmapFormat;  // 图片压缩格式
        private int quality;  // 图片压缩质量，范围是0~100

        public Builder() {
            bitmapFormat = Bitmap.CompressFormat.JPEG;
            quality = 80;
        }

        /**
         * 作 用：设置图片格式。
         * 函 数：bitmapFormat
         * 输入值：format - 图片格式
         * 返回值：
         * 备 注：
         **/
        public Builder bitmapFormat(Bitmap.CompressFormat format) {
            // A null format is ignored, so the builder keeps its current format, which starts as
            // JPEG.
            if (format != null) {
                bitmapFormat = format;
            }
            return this;
        }

        /**
         * 作 用：设置图片压缩质量，范围是0~100，默认80。
         * 函 数：quality
         * 输入值：quality - 图片压缩质量
         * 返回值：
         * 备 注：
         **/
        public Builder quality(int quality) {
            // Values outside 0 to 100 are ignored rather than clamped; for example quality(150)
            // leaves the previous value, 80 by default.
            if (quality >= 0 && quality <= 100) {
                this.quality = quality;
            }
            return this;
        }

        /**
         * 作 用：构建参数对象。
         * 函 数：build
         * 输入值：
         * 返回值：参数对象
         * 备 注：
         **/
        public MCVideoFrameAnalyzeParams build() {
            return new MCVideoFrameAnalyzeParams(this);
        }
    }

    public final Bitmap.CompressFormat bitmapFormat;  // 图片压缩格式
    public final int quality;  // 图片压缩质量，范围是0~100

    /**
     * The fields are final and copied once from the builder, so later changes to the builder do
     * not affect a built object.
     */
    private MCVideoFrameAnalyzeParams(Builder builder) {
        bitmapFormat = builder.bitmapFormat;
        quality = builder.quality;
    }
}
