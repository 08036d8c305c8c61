/*
 * Implements one direction of a box blur as a GL filter, where each output pixel averages 2 *
 * radius + 1 input samples spaced offset pixels apart. Size, offset and radius are cached in
 * fields. enabled says whether the uniform locations of the current program are valid, so setters
 * push to the GPU only while it is true, and a successful link uploads all three cached values at
 * once.
 */
package com.mc.filter3;

import android.opengl.GLES20;

import com.mc.gl.GlFilter;

public final class BlurFilter extends GlFilter {
    /**
     * Step between samples in pixels; (0, 1) walks vertically and (1, 0) horizontally.
     */
    public final float[] offset;
    public float width, height;
    public int radius;
    public int sizeLocation, offsetLocation, radiusLocation;
    public boolean enabled;

    public BlurFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        offset = new float[2];
    }

    public void setOffset(float ox, float oy) {
        if (ox != offset[0] || oy != offset[1]) {
            offset[0] = ox;
            offset[1] = oy;
            if (enabled) {
                setVec2(offsetLocation, offset);
            }
        }
    }

    @Override
    public final void onProgramChanged(boolean released) {
        // Any program change invalidates the stored locations until the next link.
        enabled = false;
    }

    @Override
    public final void onBooleanSet(int program, boolean linked) {
        if (linked) {
            sizeLocation = GLES20.glGetUniformLocation(program, "size");
            offsetLocation = GLES20.glGetUniformLocation(program, "offset");
            radiusLocation = GLES20.glGetUniformLocation(program, "radius");
            this.enabled = true;
            // Values set before the program linked are applied here, so setters may be called
            // before or after linking.
            setVec2(sizeLocation, new float[]{width, height});
            setVec2(offsetLocation, offset);
            setInt(radiusLocation, radius);
        } else {
            this.enabled = false;
        }
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (enabled) {
                setVec2(sizeLocation, new float[]{width, height});
            }
        }
    }

    static final String VERTEX_SHADER = "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = aPosition;                               \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";

    /**
     * Example: radius 4 with offset (1, 0) sums samples at x - 4 through x + 4 and divides by 9;
     * pixel positions are turned back into texture coordinates by dividing by size.
     */
    static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform vec2 size;\n" +
            "uniform vec2 offset;\n" +
            "uniform int radius;\n" +
            "void main() {\n" +
            "    vec2 pixelCoordinate = textureCoordinate * size;\n" +
            "    vec4 colorSum = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "    vec2 pos;\n" +
            "    for (int i = -radius; i <= radius; i++) {\n" +
            "        pos = (pixelCoordinate + offset * float(i)) / size;\n" +
            "        colorSum += texture2D(inputTexture, pos);\n" +
            "    }\n" +
            "    gl_FragColor = colorSum / (float(radius) * 2.0 + 1.0);\n" +
            "}";
}
