package com.mc.dualview;

import com.mc.gl.GlFilter;

/**
 * Draws a side-by-side frame: colour from the left half, alpha from the red channel of the right
 * half.
 */
public class DualViewFilter extends GlFilter {

    public DualViewFilter() {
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
                        + "    vec2 colorCoordinate = vec2(textureCoordinate.x * 0.5, textureCoordinate.y);\n"
                        + "    vec2 alphaCoordinate = vec2(textureCoordinate.x * 0.5 + 0.5, textureCoordinate.y);\n"
                        + "    vec3 color = texture2D(inputTexture, colorCoordinate).rgb;\n"
                        + "    float alpha = texture2D(inputTexture, alphaCoordinate).r;\n"
                        + "    gl_FragColor = vec4(color * alpha, alpha);\n"
                        + "}\n");
    }
}
