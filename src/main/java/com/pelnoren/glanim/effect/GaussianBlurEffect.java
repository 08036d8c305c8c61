package com.pelnoren.glanim.effect;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import com.pelnoren.glanim.gl.GlEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * Gaussian blur in two passes, across then down, over 2 * radius + 1 pixels. The weights follow
 * exp(-d^2 / (2 sigma^2)) and sum to 1; a sigma of 0 or less uses radius / 2. drawBitmap uploads
 * the image, init draws the blurred image into the current surface.
 */
public class GaussianBlurEffect extends GlEffect {

    public final float[] weights;

    public int program;
    public int positionLocation;
    public int stepLocation;
    public int textureLocation;
    public int sourceTexture = -1;
    public int passTexture = -1;
    public int framebuffer = -1;
    public int width;
    public int height;
    public final FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

    public GaussianBlurEffect(int radius, float sigma) {
        this(gaussianWeights(radius, sigma));
    }

    GaussianBlurEffect(float[] weights) {
        this.weights = weights;
    }

    static float[] gaussianWeights(int radius, float sigma) {
        int r = Math.max(0, radius);
        float s = sigma > 0 ? sigma : Math.max(r / 2f, 0.5f);
        float[] weights = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            float w = (float) Math.exp(-(i * i) / (2.0 * s * s));
            weights[i + r] = w;
            sum += w;
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        return weights;
    }

    final String fragmentShader() {
        int r = weights.length / 2;
        StringBuilder sb = new StringBuilder();
        sb.append("precision mediump float;\n")
                .append("varying vec2 uv;\n")
                .append("uniform sampler2D tex;\n")
                .append("uniform vec2 step;\n")
                .append("void main() {\n")
                .append("    vec4 color = vec4(0.0);\n");
        for (int i = -r; i <= r; i++) {
            sb.append(String.format(Locale.ENGLISH,
                    "    color += texture2D(tex, uv + step * %.1f) * %.8f;\n", (float) i, weights[i + r]));
        }
        sb.append("    gl_FragColor = color;\n}\n");
        return sb.toString();
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int width, int height) {
        this.width = width;
        this.height = height;
        program = linkProgram(
                "attribute vec2 aPosition;\n"
                        + "varying vec2 uv;\n"
                        + "void main() {\n"
                        + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "    uv = aPosition * 0.5 + 0.5;\n"
                        + "}\n",
                fragmentShader());
        positionLocation = GLES30.glGetAttribLocation(program, "aPosition");
        stepLocation = GLES30.glGetUniformLocation(program, "step");
        textureLocation = GLES30.glGetUniformLocation(program, "tex");
        sourceTexture = newTexture();
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        passTexture = newTexture();
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0, GLES30.GL_RGBA,
                GLES30.GL_UNSIGNED_BYTE, null);
        int[] ids = new int[1];
        GLES30.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D,
                passTexture, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
    }

    private static int newTexture() {
        int[] ids = new int[1];
        GLES30.glGenTextures(1, ids, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, ids[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    @Override
    public void init() {
        if (program <= 0) {
            return;
        }
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glUseProgram(program);
        quad.position(0);
        GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, 0, quad);
        GLES30.glEnableVertexAttribArray(positionLocation);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glUniform1i(textureLocation, 0);
        GLES30.glViewport(0, 0, width, height);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, sourceTexture);
        GLES30.glUniform2f(stepLocation, 1f / width, 0f);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, passTexture);
        GLES30.glUniform2f(stepLocation, 0f, 1f / height);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
    }

    @Override
    public void release() {
        if (framebuffer != -1) {
            GLES30.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = -1;
        }
        if (sourceTexture != -1 || passTexture != -1) {
            GLES30.glDeleteTextures(2, new int[]{sourceTexture, passTexture}, 0);
            sourceTexture = passTexture = -1;
        }
        if (program > 0) {
            GLES30.glDeleteProgram(program);
            program = 0;
        }
    }
}
