/*
 * Average blur whose radius is scaled along with the image; the default scale is 0.5.
 */
package com.pelnoren.glimage.impl.blur;

import com.pelnoren.glanim.effect.AverageBlurEffect;
import com.pelnoren.glanim.gl.GlEffect;
import com.pelnoren.glimage.GLImage;

/**
 * 均值模糊
 */
public final class AverageBlurImage extends GLImage
{
    public final int radius;

    public AverageBlurImage(int radius)
    {
        this(radius, 0.5f);
    }

    public AverageBlurImage(int radius, float scale)
    {
        super(scale);

        this.radius = radius;
    }

    @Override
    public GlEffect createFilter(float scale)
    {
        // Rounds the scaled radius, e.g. radius 5 at scale 0.5 gives (int)(2.5 + 0.5) = 3.
        return new AverageBlurEffect((int) (radius * scale + 0.5f));
    }
}
