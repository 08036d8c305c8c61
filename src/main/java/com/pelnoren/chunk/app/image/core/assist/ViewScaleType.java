package com.pelnoren.chunk.app.image.core.assist;

import android.widget.ImageView;

/**
 * 描述{@linkplain ImageView ImageView} 的类型, 用于保证显示与ImageView相同尺寸的Bitmap.
 */
public enum ViewScaleType {
    /** 适配Bitmap在ImageView内部 */
    FIT_INSIDE,

    /**
     * 剪切掉Bitmap一些((从View可见部分的中间开始)以适应{@link ImageView}的粗略比例.
     */
    CROP;

    /**
     *
     * @param imageView {@link ImageView ImageView} to get scale type
     * @return appropriate ViewScaleType value for incoming {@link ImageView}
     */
    public static ViewScaleType fromImageView(ImageView imageView) {
        // Only the FIT_* scale types and CENTER_INSIDE keep the whole bitmap visible; CENTER,
        // MATRIX, CENTER_CROP and any other type fall through to CROP.
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
