package com.mc.makeupfilter;

import android.opengl.GLES20;

import com.mc.blend.BlendMode;
import com.mc.filter4.Effect;
import com.mc.framecache.FrameCache;
import com.mc.glutil.GlUtils;
import com.mc.landmark.FaceMesh;
import com.mc.mesh.MeshState;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Makeup drawn on the face: the current frame of the makeup sequence, laid out on the face
 * template (FaceMesh.normalizedPoints), is blended over the face with the blend mode's function
 * at the given intensity. Returns 1 from process while it keeps drawing.
 */
public class MakeupMaskFilter implements Effect {

    public final FrameCache frames;
    public final BlendMode mode;
    public final float intensity;

    public int program = -1;
    public int positionLocation;
    public int makeupCoordLocation;
    public int backdropLocation;
    public int makeupLocation;
    public int intensityLocation;
    public FloatBuffer makeupCoords;
    public ShortBuffer indices;
    public boolean prepared;

    public MakeupMaskFilter(FrameCache frames, BlendMode mode, float intensity) {
        this.frames = frames;
        this.mode = mode;
        this.intensity = intensity;
    }

    @Override
    public void prepare() {
        if (prepared) {
            return;
        }
        program = GlUtils.createProgram(
                "attribute vec2 aPosition;\n"
                        + "attribute vec2 aMakeupCoord;\n"
                        + "varying vec2 backdropCoordinate;\n"
                        + "varying vec2 makeupCoordinate;\n"
                        + "void main() {\n"
                        + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "    backdropCoordinate = aPosition * 0.5 + 0.5;\n"
                        + "    makeupCoordinate = aMakeupCoord;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "varying vec2 backdropCoordinate;\n"
                        + "varying vec2 makeupCoordinate;\n"
                        + "uniform sampler2D backdrop;\n"
                        + "uniform sampler2D makeup;\n"
                        + "uniform float intensity;\n"
                        + mode.source + "\n"
                        + "void main() {\n"
                        + "    vec4 Cb = texture2D(backdrop, backdropCoordinate);\n"
                        + "    vec4 Cs = texture2D(makeup, makeupCoordinate);\n"
                        + "    Cs.a *= intensity;\n"
                        + "    gl_FragColor = blend(Cb, Cs);\n"
                        + "}\n");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        makeupCoordLocation = GLES20.glGetAttribLocation(program, "aMakeupCoord");
        backdropLocation = GLES20.glGetUniformLocation(program, "backdrop");
        makeupLocation = GLES20.glGetUniformLocation(program, "makeup");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        makeupCoords = GlUtils.createFloatBuffer(FaceMesh.normalizedPoints);
        indices = GlUtils.createShortBuffer(FaceMesh.meshIndices);
        prepared = true;
    }

    @Override
    public int process(boolean toFramebuffer, int textureId, int framebuffer, MeshState mesh, long timestamp, int width, int height) {
        if (!prepared || mesh == null || program <= 0) {
            return 1;
        }
        int makeupTexture = frames.loadFrame(timestamp);
        if (makeupTexture == -1) {
            return 1;
        }
        GLES20.glUseProgram(program);
        mesh.positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, mesh.positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        makeupCoords.position(0);
        GLES20.glVertexAttribPointer(makeupCoordLocation, 2, GLES20.GL_FLOAT, false, 0, makeupCoords);
        GLES20.glEnableVertexAttribArray(makeupCoordLocation);
        GlUtils.bindTexture(backdropLocation, textureId, 0);
        GlUtils.bindTexture(makeupLocation, makeupTexture, 1);
        GLES20.glUniform1f(intensityLocation, intensity);
        indices.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(makeupCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
        return 1;
    }

    @Override
    public void release() {
        if (prepared) {
            frames.release();
            if (program > 0) {
                GLES20.glDeleteProgram(program);
            }
            program = -1;
            prepared = false;
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }
}
