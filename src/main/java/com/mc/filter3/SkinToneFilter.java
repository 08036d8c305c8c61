/*
 * A GL pass that mixes the original image with a smoothed one by colour distance: the nearer a
 * smoothed pixel lies to the skin uniform, the more of the smoothed pixel is kept. The smoothed
 * texture id is set from outside and bound to texture unit 1 before drawing, while the skin colour
 * arrives through a queued uniform task.
 */
package com.mc.filter3;

import android.opengl.GLES20;

import com.mc.gl.GlFilter;
import com.mc.glutil.GlUtils;

public final class SkinToneFilter extends GlFilter {
    static final String VERTEX_SHADER = "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = aPosition;                               \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";

    /**
     * Example: a distance of 0 gives d = 0 and outputs the smoothed pixel, a distance of 127.5
     * mixes the two equally, and 255 or more keeps the original.
     */
    static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D smooth_skin;\n" +
            "uniform vec3 skin;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec4 after = texture2D(smooth_skin, textureCoordinate);\n" +
            "    vec3 rgb = after.rgb * 255.0;\n" +
            "    float d = distance(rgb, skin);\n" +
            "    d /= 255.0;\n" +
            "    d = clamp(d, 0.0, 1.0);\n" +
            "    gl_FragColor = color * d + after * (1.0 - d);\n" +
            "}";

    public int textureId = -1;
    public int smoothSkinLocation;
    /**
     * Valid only after a successful link; callers key the skin uniform task on it.
     */
    public int skinLocation;
    public boolean enabled;

    public SkinToneFilter() {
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
            smoothSkinLocation = GLES20.glGetUniformLocation(program, "smooth_skin");
            skinLocation = GLES20.glGetUniformLocation(program, "skin");
            this.enabled = true;
        }
    }

    @Override
    public final void onBeforeDraw() {
        if (enabled && textureId != -1) {
            GlUtils.bindTexture(smoothSkinLocation, textureId, 1);
        }
    }
}
