package com.mc.glutil;

/**
 * Quad coordinates shared by the kit's renderers. Vertices are in triangle-strip order:
 * bottom-left, bottom-right, top-left, top-right.
 */
public final class GlConstants {

    private GlConstants() {
    }

    /** Full-viewport quad in clip space. */
    public static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };
    public static final float[] VERTICES = VERTEX_COORDS;
    public static final float[] VERTEX_COORDINATES = VERTEX_COORDS;
    public static final float[] POSITION_COORDS = VERTEX_COORDS;
    public static final float[] FULL_RECT_VERTICES = VERTEX_COORDS;
    public static final float[] CUBE = VERTEX_COORDS;
    public static final float[] vertices = VERTEX_COORDS;

    /** Whole texture, matching VERTEX_COORDS. */
    public static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };
    public static final float[] TEX_COORDS = TEXTURE_COORDS;
    public static final float[] TEXTURE_COORDINATES = TEXTURE_COORDS;
    public static final float[] TEXTURE_POSITIONS = TEXTURE_COORDS;
    public static final float[] TEXTURE_NO_ROTATION = TEXTURE_COORDS;
    public static final float[] texCoords = TEXTURE_COORDS;

    /** Whole texture, upside down. */
    public static final float[] TEXTURE_FLIP = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    /** Left half of a side-by-side frame: the colour part. */
    public static final float[] DEFAULT_BASE_COORDS = {
            0f, 0f,
            0.5f, 0f,
            0f, 1f,
            0.5f, 1f,
    };

    /** Right half of a side-by-side frame: the alpha part. */
    public static final float[] DEFAULT_OVERLAY_COORDS = {
            0.5f, 0f,
            1f, 0f,
            0.5f, 1f,
            1f, 1f,
    };

    /** Two triangles of the quad, for glDrawElements. */
    public static final short[] INDICES = {0, 1, 2, 1, 3, 2};
}
