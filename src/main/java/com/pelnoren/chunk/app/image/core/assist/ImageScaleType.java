package com.pelnoren.chunk.app.image.core.assist;

/**
 * Defines scale type for images. This scale type is used for:
 * <p>
 * <p>
 * 1、Define {@link android.graphics.Bitmap Bitmap}'s scale parameters.<br />
 *     Scale affects memory consumed by {@link android.graphics.Bitmap Bitmap}
 * <p>
 * 2、Scaling <b>already loaded</b> {@link android.graphics.Bitmap Bitmap} (if old {@link android.graphics.Bitmap Bitmap}
 *     size doesn't match target size).
 */
public enum ImageScaleType {
    /**
     * 直接加载Bitmap不做任何缩放处理
     */
    NONE,

    /**
     * <ul>
     * <li>If both Bitmap width and height are smaller than target image size then result {@link Bitmap} size will be equal to real {@link Bitmap} size</li>
     * <li>In other cases:
     * <ol>
     *     <li>scale <b>image dimens</b> to smallest side of target size</li>
     *     <li>repeat next step until image width and height are bigger than target image size</li>
     *     <li>decrease image size <b>Power-of-2</b> times (2, 4, 8 etc.) (while image width and height are bigger than target image size)</li>
     * </ol>
     * </li>
     * </ul>
     * <b>Note:</b> result <b>Bitmap</b> size can have <b>any</b> size (also smaller than target size)
     */
    NONE_SAFE,

    /**
     * <ol>
     * <li>decrease image size <b>Power-of-2</b> times (2, 4, 8 etc.) (while image width and height are bigger than target image size).</li>
     * <li>then scale <b>image dimens</b> to smallest side of target size</li>
     * </ol>
     *
     * <b>注意:</b> result <b>Bitmap</b> size can have <b>any</b> size (also smaller than target size)
     */
    IN_SAMPLE_POWER_OF_2,

    /**
     * <ol>
     * <li>decrease image size <b>integer-of-2</b> times (2, 4, 6, 8, 10, 12, 14, 16 etc.) (while image width and height are bigger than target image size).</li>
     * <li>then scale <b>image dimens</b> to smallest side of target size</li>
     * </ol>
     * <b>注意:</b> result <b>Bitmap</b> size can have <b>any</b> size (also smaller than target size)
     */
    IN_SAMPLE_INT,

    /**
     * Muse ba scaled to match exactly target size (if {@link ViewScaleType#CROP} then larger side of image will be
     * cropped if needed). Image will <b>not</b> be scaled if target size is bigger than original image size
     */
    EXACTLY,

    /**
     * Loaded Bitmap will be scaled to match exactly target size always (if {@link ViewScaleType#CROP} then larger side
     * of image will be cropped if needed) even if target is bigger than original image
     */
    EXACTLY_STRETCHED;
}
