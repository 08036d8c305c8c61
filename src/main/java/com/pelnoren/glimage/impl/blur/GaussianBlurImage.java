/*
 * Gaussian blur with a radius and a sigma; only the radius is scaled along with the image, and the
 * default scale is 0.5.
 */
package com.pelnoren.glimage.impl.blur;

import com.pelnoren.glanim.effect.GaussianBlurEffect;
import com.pelnoren.glanim.gl.GlEffect;
import com.pelnoren.glimage.GLImage;

/**
 * 高斯模糊
 */
public final class GaussianBlurImage extends GLImage
{
    public final int radius;
    public final float sigma;

    public GaussianBlurImage(int radius, float sigma)
    {
        this(radius, sigma, 0.5f);
    }

    public GaussianBlurImage(int radius, float sigma, float scale)
    {
        super(scale);

        this.radius = radius;
        this.sigma = sigma;
    }

    @Override
    public GlEffect createFilter(float scale)
    {
        // The radius rounds to the nearest int, e.g. 7 at scale 0.5 gives 4, while sigma passes
        // through unscaled.
        return new GaussianBlurEffect((int) (radius * scale + 0.5f), sigma);
    }
}
