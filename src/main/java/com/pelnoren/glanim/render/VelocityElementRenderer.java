package com.pelnoren.glanim.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.mc.glutil.GlUtils;
import com.pelnoren.glanim.entity.ElementTextureBuilder;
import com.pelnoren.glanim.entity.ExtraFixedElementTextureBuilder;
import com.pelnoren.glanim.impl.veloctity.VelocityAnimationElement;
import com.pelnoren.glanim.render2.RenderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Draws velocity elements as textured quads in view pixels (origin top-left). Over its life an
 * element moves from its start to its end position, and its scale and alpha go from the start to
 * the end value, unless its delegate supplies them for the progress. The fixed element is drawn
 * last at its own place and size.
 */
public final class VelocityElementRenderer extends RenderProgram<VelocityAnimationElement> {

    public final ElementQueueCache elementCache = new ElementQueueCache();

    public ElementTextureBuilder[] builders;
    public int[] textures;
    public int[] textureWidths;
    public int[] textureHeights;
    public ExtraFixedElementTextureBuilder extraBuilder;
    public int extraTexture = -1;
    public int extraX;
    public int extraY;
    public int extraWidth;
    public int extraHeight;
    public int viewWidth;
    public int viewHeight;

    public int program;
    public int positionLocation;
    public int rectLocation;
    public int alphaLocation;
    public int textureLocation;
    public final FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    @Override
    public void onCreate(ElementTextureBuilder[] builders) {
        this.builders = builders;
        int count = builders == null ? 0 : builders.length;
        textures = new int[count];
        textureWidths = new int[count];
        textureHeights = new int[count];
        for (int i = 0; i < count; i++) {
            textures[i] = -1;
            upload(i);
        }
        program = GlUtils.createProgram(
                "attribute vec2 aCorner;\n"
                        + "uniform vec4 rect;\n"
                        + "varying vec2 uv;\n"
                        + "void main() {\n"
                        + "    vec2 p = rect.xy + aCorner * rect.zw;\n"
                        + "    gl_Position = vec4(p.x * 2.0 - 1.0, 1.0 - p.y * 2.0, 0.0, 1.0);\n"
                        + "    uv = aCorner;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "varying vec2 uv;\n"
                        + "uniform sampler2D tex;\n"
                        + "uniform float alpha;\n"
                        + "void main() {\n"
                        + "    gl_FragColor = texture2D(tex, uv) * alpha;\n"
                        + "}\n");
        positionLocation = GLES20.glGetAttribLocation(program, "aCorner");
        rectLocation = GLES20.glGetUniformLocation(program, "rect");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
        textureLocation = GLES20.glGetUniformLocation(program, "tex");
    }

    final void upload(int index) {
        Bitmap bitmap = builders[index].provideBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        textures[index] = loadTexture(bitmap, textures[index]);
        textureWidths[index] = bitmap.getWidth();
        textureHeights[index] = bitmap.getHeight();
        bitmap.recycle();
    }

    static int loadTexture(Bitmap bitmap, int texture) {
        if (texture == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDraw(List<VelocityAnimationElement> elements, long nowMillis) {
        if (program <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        GLES20.glUseProgram(program);
        quad.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureLocation, 0);
        for (VelocityAnimationElement element : elements) {
            int key = element.key;
            if (key < 0 || key >= textures.length) {
                continue;
            }
            if (builders[key].shouldUpdateBitmap()) {
                upload(key);
            }
            if (textures[key] == -1) {
                continue;
            }
            float progress = element.durationTimeMillis <= 0 ? 1f
                    : Math.min(1f, (nowMillis - element.startTimeMillis) / (float) element.durationTimeMillis);
            float[] start = element.startState;
            float[] end = element.endState;
            element.position[0] = start[0] + (end[0] - start[0]) * progress;
            element.position[1] = start[1] + (end[1] - start[1]) * progress;
            VelocityAnimationElement.ScaleAndAlphaDelegate delegate = element.scaleAndAlphaDelegate;
            float scale = delegate != null ? delegate.onProvideCurrentScale(progress) : start[2] + (end[2] - start[2]) * progress;
            float alpha = delegate != null ? delegate.onProvideCurrentAlpha(progress) : start[3] + (end[3] - start[3]) * progress;
            float w = textureWidths[key] * scale;
            float h = textureHeights[key] * scale;
            drawQuad(textures[key], element.position[0] - w / 2f, element.position[1] - h / 2f, w, h, alpha);
        }
        if (extraTexture != -1 && extraWidth > 0 && extraHeight > 0) {
            drawQuad(extraTexture, extraX, extraY, extraWidth, extraHeight, 1f);
        }
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    final void drawQuad(int texture, float x, float y, float w, float h, float alpha) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform4f(rectLocation, x / viewWidth, y / viewHeight, w / viewWidth, h / viewHeight);
        GLES20.glUniform1f(alphaLocation, Math.max(0f, Math.min(1f, alpha)));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void recycle(VelocityAnimationElement element) {
        element.startTimeMillis = -1;
        element.scaleAndAlphaDelegate = null;
        elementCache.offer(element);
    }

    @Override
    public void openExtraFixedElement(ExtraFixedElementTextureBuilder builder) {
        extraBuilder = builder;
        Bitmap bitmap = builder == null ? null : builder.provideBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            extraTexture = loadTexture(bitmap, extraTexture);
            bitmap.recycle();
        }
    }

    @Override
    public void setExtraFixedElementLocation(int x, int y) {
        extraX = x;
        extraY = y;
    }

    @Override
    public void setExtraFixedElementSize(int width, int height) {
        extraWidth = width;
        extraHeight = height;
    }

    @Override
    public void onDestroy() {
        if (textures != null) {
            for (int texture : textures) {
                if (texture != -1) {
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                }
            }
            textures = null;
        }
        if (extraTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{extraTexture}, 0);
            extraTexture = -1;
        }
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
