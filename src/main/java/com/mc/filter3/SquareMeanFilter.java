package com.mc.filter3;

import com.mc.gl.GlFilter;

/**
 * Squares each colour channel; blurring the result gives the mean of squares that the variance
 * pass needs.
 */
public final class SquareMeanFilter extends GlFilter {

    public SquareMeanFilter() {
        super("attribute vec4 aPosition;\n"
                        + "attribute vec4 aTextureCoord;\n"
                        + "varying vec2 textureCoordinate;\n"
                        + "void main() {\n"
                        + "    gl_Position = aPosition;\n"
                        + "    textureCoordinate = aTextureCoord.xy;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "varying vec2 textureCoordinate;\n"
                        + "uniform sampler2D inputTexture;\n"
                        + "void main() {\n"
                        + "    vec4 color = texture2D(inputTexture, textureCoordinate);\n"
                        + "    gl_FragColor = vec4(color.rgb * color.rgb, color.a);\n"
                        + "}\n");
    }
}
