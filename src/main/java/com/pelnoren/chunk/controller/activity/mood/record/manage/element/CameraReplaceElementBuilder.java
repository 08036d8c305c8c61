/*
 * Collects the bitmap and transform values for a replacement element through chainable setters.
 * Each setter overwrites its pair of fields and returns the same builder, and the public fields
 * are read directly once building is done.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.element;

import android.graphics.Bitmap;

/**
 * 替换物Element构建Builder
 */
public final class CameraReplaceElementBuilder {
    public final Bitmap bitmap;
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public float rotationDegreeOffsetPerMillisecond;

    public CameraReplaceElementBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Scale starts at 1 so a builder that is never passed to scale carries identity scale
        // rather than 0; translation, rotation and rotation speed start at 0.
        scaleX = 1.0f;
        scaleY = 1.0f;
    }

    /**
     * 平移替换物
     * @param translationX X轴平移的距离
     * @param translationY Y轴平移的距离
     * @return 当前Builder
     */
    public CameraReplaceElementBuilder translate(float translationX, float translationY){
        this.translationX = translationX;
        this.translationY = translationY;
        return this;
    }

    /**
     * 缩放替换物
     * @param scaleX X轴方向的scale大小
     * @param scaleY Y轴方向的scale大小
     * @return 当前Builder
     */
    public CameraReplaceElementBuilder scale(float scaleX, float scaleY){
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    /**
     * 旋转替换物
     * @param rotation 替换物角度
     * @param rotationDegreeOffsetPerMillisecond 替换物每毫秒变化的角度，正数为顺时针，负数为逆时针
     * @return 当前Builder
     */
    public CameraReplaceElementBuilder rotate(float rotation, float rotationDegreeOffsetPerMillisecond){
        this.rotation = rotation;
        this.rotationDegreeOffsetPerMillisecond = rotationDegreeOffsetPerMillisecond;
        return this;
    }
}
