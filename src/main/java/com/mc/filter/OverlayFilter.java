package com.mc.filter;

import android.opengl.GLES20;

import com.mc.gl.GlFilter;

/**
 * Draws the input texture with a second texture, inputTextureId, laid over it at half opacity;
 * without a second texture the input is drawn unchanged.
 */
public class OverlayFilter extends GlFilter {

    public int inputTextureId = -1;
    public int overlayLocation;
    public int overlayEnabledLocation;

    public OverlayFilter() {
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
                        + "uniform sampler2D overlayTexture;\n"
                        + "uniform float overlayEnabled;\n"
                        + "void main() {\n"
                        + "    vec4 color = texture2D(inputTexture, textureCoordinate);\n"
                        + "    vec4 overlay = texture2D(overlayTexture, textureCoordinate);\n"
                        + "    gl_FragColor = mix(color, overlay, 0.5 * overlayEnabled);\n"
                        + "}\n");
    }

    @Override
    public void onBooleanSet(int program, boolean linked) {
        if (linked) {
            overlayLocation = GLES20.glGetUniformLocation(program, "overlayTexture");
            overlayEnabledLocation = GLES20.glGetUniformLocation(program, "overlayEnabled");
        }
    }

    @Override
    public void onBeforeDraw() {
        if (inputTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId);
            GLES20.glUniform1i(overlayLocation, 1);
            GLES20.glUniform1f(overlayEnabledLocation, 1f);
        } else {
            GLES20.glUniform1f(overlayEnabledLocation, 0f);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
