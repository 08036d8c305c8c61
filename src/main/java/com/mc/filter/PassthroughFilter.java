package com.mc.filter;

import com.mc.gl.GlFilter;

/**
 * Draws the input texture unchanged.
 */
public class PassthroughFilter extends GlFilter {

    public PassthroughFilter() {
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
                        + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
                        + "}\n");
    }
}
