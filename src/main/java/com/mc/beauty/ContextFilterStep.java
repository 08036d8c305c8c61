package com.mc.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.mc.gl.GlFilter;
import com.mc.mesh.MeshState;

/**
 * Skin step: smooths the frame with a small blur weighted by how close each neighbour is in
 * colour, then lifts the tones to whiten, by the amounts of a BeautyEngine.
 */
public class ContextFilterStep extends GlFilter {

    public float whiten;
    public float smooth;
    public MeshState mesh;
    public int whitenLocation;
    public int smoothLocation;
    public int texelLocation;

    public ContextFilterStep(Context context) {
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
                        + "uniform vec2 texel;\n"
                        + "uniform float whiten;\n"
                        + "uniform float smoothness;\n"
                        + "void main() {\n"
                        + "    vec4 color = texture2D(inputTexture, textureCoordinate);\n"
                        + "    vec3 sum = color.rgb;\n"
                        + "    float weight = 1.0;\n"
                        + "    for (int x = -2; x <= 2; x++) {\n"
                        + "        for (int y = -2; y <= 2; y++) {\n"
                        + "            vec3 c = texture2D(inputTexture, textureCoordinate + vec2(float(x), float(y)) * texel).rgb;\n"
                        + "            float w = 1.0 - clamp(distance(c, color.rgb) * 4.0, 0.0, 1.0);\n"
                        + "            sum += c * w;\n"
                        + "            weight += w;\n"
                        + "        }\n"
                        + "    }\n"
                        + "    vec3 smoothed = mix(color.rgb, sum / weight, smoothness);\n"
                        + "    vec3 lifted = log(smoothed * (whiten * 4.0) + 1.0) / log(whiten * 4.0 + 1.0);\n"
                        + "    gl_FragColor = vec4(mix(smoothed, lifted, step(0.001, whiten)), color.a);\n"
                        + "}\n");
    }

    /**
     * Takes the face of this frame and the current amounts.
     */
    public void update(MeshState mesh, BeautyEngine engine) {
        this.mesh = mesh;
        if (engine != null) {
            whiten = engine.getFloat(0);
            smooth = engine.getFloat(1);
        }
    }

    @Override
    public void onBooleanSet(int program, boolean linked) {
        if (linked) {
            whitenLocation = GLES20.glGetUniformLocation(program, "whiten");
            smoothLocation = GLES20.glGetUniformLocation(program, "smoothness");
            texelLocation = GLES20.glGetUniformLocation(program, "texel");
        }
    }

    @Override
    public void onBeforeDraw() {
        GLES20.glUniform1f(whitenLocation, whiten);
        GLES20.glUniform1f(smoothLocation, smooth);
        float w = displayWidth > 0 ? displayWidth : 1;
        float h = displayHeight > 0 ? displayHeight : 1;
        GLES20.glUniform2f(texelLocation, 1f / w, 1f / h);
    }
}
