/*
 * A GL pass that smooths the input using a local mean texture and a variance texture bound beside
 * it. Per channel the shader weighs the variance against a term computed from the pixel's own
 * value, x = dev / (dev + fact). It then subtracts that fraction of the mean-minus-input
 * difference from an edge-masked blend of input and mean. The mean and variance texture ids are
 * set from outside before each draw and bound to texture units 1 and 2 in onBeforeDraw.
 */
package com.mc.filter3;

import android.opengl.GLES20;

import com.mc.gl.GlFilter;
import com.mc.glutil.GlUtils;

public final class DenoiseFilter extends GlFilter {
    static final String VERTEX_SHADER = "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = aPosition;                               \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";

    /**
     * Variance is scaled by 255 squared to match the 0 to 255 range used for the colours. Where it
     * is zero, x is 0 and the result is the masked blend; as it grows, x nears 1 and more of the
     * difference is subtracted.
     */
    static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D avg;\n" +
            "uniform sampler2D stddev;\n" +
            "uniform float intensity_8;\n" +
            "vec3 lut(vec3 color){\n" +
            "    return (exp(-color / (intensity_8 * 255.0)) + intensity_8 * (color + 1.0) + 1.0) * 0.5;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec3 rgb = color.rgb * 255.0;\n" +
            "    vec3 mean = texture2D(avg, textureCoordinate).rgb * 255.0;\n" +
            "    vec3 diff = mean - rgb;\n" +
            "    vec3 edge = clamp(diff, vec3(0.0, 0.0, 0.0), vec3(255.0, 255.0, 255.0));\n" +
            "    vec3 masked_edge = (edge * rgb + (256.0 - edge) * mean) / 256.0;\n" +
            "    vec3 dev = texture2D(stddev, textureCoordinate).rgb * 255.0 * 255.0;\n" +
            "    vec3 fact = lut(rgb);\n" +
            "    vec3 x;\n" +
            "    x.r = fact.r == 0.0 ? 1.0 : dev.r / (dev.r + fact.r);\n" +
            "    x.g = fact.g == 0.0 ? 1.0 : dev.g / (dev.g + fact.g);\n" +
            "    x.b = fact.b == 0.0 ? 1.0 : dev.b / (dev.b + fact.b);\n" +
            "    vec3 result = masked_edge - diff * x;\n" +
            "    result /= 255.0;\n" +
            "    result = clamp(result, vec3(0.0, 0.0, 0.0), vec3(1.0, 1.0, 1.0));\n" +
            "    gl_FragColor = vec4(result, color.a);\n" +
            "}";

    /**
     * -1 means no texture has been supplied, and binding is then skipped.
     */
    public int avgTextureId = -1;
    public int stddevTextureId = -1;
    public int avgLocation;
    public int stddevLocation;
    public int intensityLocation;
    /**
     * Sent to the shader multiplied by 8 when the program links, so the default 0.5 becomes 4.0.
     */
    public float intensity = 0.5f;
    public boolean enabled;

    public DenoiseFilter() {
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
            avgLocation = GLES20.glGetUniformLocation(program, "avg");
            stddevLocation = GLES20.glGetUniformLocation(program, "stddev");
            intensityLocation = GLES20.glGetUniformLocation(program, "intensity_8");
            this.enabled = true;
            setFloat(intensityLocation, intensity * 8f);
        }
    }

    @Override
    public final void onBeforeDraw() {
        if (enabled) {
            if (avgTextureId != -1) {
                GlUtils.bindTexture(avgLocation, avgTextureId, 1);
            }
            if (stddevTextureId != -1) {
                GlUtils.bindTexture(stddevLocation, stddevTextureId, 2);
            }
        }
    }
}
