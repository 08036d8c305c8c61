/*
 * Describes an image for detectFace: raw bytes, width, height, a format code and a rotation, set
 * through the nested Builder. build performs no checks, so an invalid combination is caught only
 * when checkContent runs, which detectFace does before any native call.
 */
package com.megvii.facepp.multi.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 待检图像
 */
public class FacePPImage {

    /**
     * BGR 格式
     */
    public static final int IMAGE_MODE_BGR = 1;

    /**
     * NV21 格式
     */
    public static final int IMAGE_MODE_NV21 = 2;

    /**
     * RGBA 格式
     */
    public static final int IMAGE_MODE_RGBA = 3;

    /**
     * RGB 格式
     */
    public static final int IMAGE_MODE_RGB = 4;

    /**
     *  GRAY 格式
     */
    public static final int IMAGE_MODE_GRAY = 5;

    /**
     * 图像旋转0
     */
    public static final int FACE_UP = 0;

    /**
     * 图像旋转90
     */
    public static final int FACE_RIGHT = 90;

    /**
     * 图像旋转270
     */
    public static final int FACE_LEFT = 270;

    /**
     * 图像旋转180
     */
    public static final int FACE_DOWN = 180;


    /**
     * 图像数据
     */
    private byte[] imageData;

    /**
     * 图像宽度
     */
    private int imageWidth;

    /**
     * 图像高度
     */
    private int imageHeight;

    /**
     * 图像格式
     */
    private int imageMode;

    /**
     * 图像待检角度
     */
    private int angle;

    /**
     * Stores the builder's array reference without copying it, so later writes to that array
     * change this image's data.
     */
    protected FacePPImage(Builder builder){
        this.imageData = builder.imageData;
        this.imageWidth = builder.imageWidth;
        this.imageHeight = builder.imageHeight;
        this.imageMode = builder.imageMode;
        this.angle = builder.angle;
    }

    public byte[] getData() {
        return imageData;
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    public int getMode() {
        return imageMode;
    }

    public int getAngle() {
        return angle;
    }

    public boolean checkContent(){
        if (imageWidth < 0 || imageHeight <0){
            return false;
        }
        // The data must hold at least width * height bytes whatever the format; for example, 640 x
        // 480 needs 307200. A width or height of zero passes this check.
        if(imageData == null || imageData.length < imageWidth*imageHeight){
            return false;
        }

        // The format must be one of the codes 1 to 5. The builder's default of 0 fails here unless
        // setMode is called.
        if(imageMode < IMAGE_MODE_BGR || imageMode > IMAGE_MODE_GRAY){
            return false;
        }
        // Only the four right-angle rotations pass; the builder's default of 0 equals FACE_UP.
        if(angle != FACE_UP && angle != FACE_RIGHT && angle != FACE_LEFT && angle != FACE_DOWN){
            return false;
        }
        return true;
    }


    /**
     * Setters return the builder for chaining. build may be called more than once, and each image
     * it returns shares the same data array.
     */
    public static class Builder{


        /**
         * 图像数据
         */
        private byte[] imageData = null;

        /**
         * 图像宽度
         */
        private int imageWidth = 0;

        /**
         * 图像高度
         */
        private int imageHeight = 0;

        /**
         * 图像格式
         */
        private int imageMode = 0;

        /**
         * 图像待检角度
         */
        private int angle = 0;

        public Builder() {
        }

        public Builder setData(byte[] data) {
            this.imageData = data;
            return this;
        }

        public Builder setWidth(int width) {
            this.imageWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.imageHeight = height;
            return this;
        }

        public Builder setMode(@ImageMode int mode) {
            this.imageMode = mode;
            return this;
        }

        public Builder setRotation(@ImageRotation int angle) {
            this.angle = angle;
            return this;
        }

        public FacePPImage build(){
            return new FacePPImage(this);
        }

        /**
         * 图像旋转角度
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ImageRotation {
        }

        /**
         * 图像的格式
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ImageMode {
        }
    }

}
