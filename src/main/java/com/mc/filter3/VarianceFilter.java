/*
 * A GL pass that turns a blurred mean and the blurred output of the square-mean pass into a
 * per-channel variance, output as pow_avg minus the square of the input with alpha fixed at 1. The
 * mean texture is the draw input, and the pow_avg texture id is set from outside and bound to unit
 * 1 before drawing.
 */
package com.mc.filter3;

import android.opengl.GLES20;

import com.mc.gl.GlFilter;
import com.mc.glutil.GlUtils;

public final class VarianceFilter extends GlFilter {
    static final String VERTEX_SHADER = "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = aPosition;                               \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";

    /**
     * Example: pow_avg 0.50 and mean 0.60 give 0.50 - 0.36 = 0.14 in that channel.
     */
    static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D pow_avg;\n" +
            "void main() {\n" +
            "    vec3 color1 = texture2D(inputTexture, textureCoordinate).rgb;\n" +
            "    vec3 color2 = texture2D(pow_avg, textureCoordinate).rgb;\n" +
            "    gl_FragColor = vec4(color2 - color1 * color1, 1.0);\n" +
            "}";

    /**
     * -1 means unset, and no second texture is bound.
     */
    public int powAvgTextureId = -1;
    public int powAvgLocation;
    public boolean enabled;

    public VarianceFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public final void onProgramChanged(boolean released) {
        enabled = false;
    }

    @Override
    public final void onBooleanSet(int program, boolean linked) {
        this.enabled = false;
        if (linked) {
            powAvgLocation = GLES20.glGetUniformLocation(program, "pow_avg");
            this.enabled = true;
        }
    }

    @Override
    public final void onBeforeDraw() {
        if (enabled && powAvgTextureId != -1) {
            GlUtils.bindTexture(powAvgLocation, powAvgTextureId, 1);
        }
    }
}
