package com.mc.warp;

import android.opengl.GLES20;

import com.mc.gl.GlFilter;
import com.mc.glutil.GlUtils;
import com.mc.landmark.FaceMesh;
import com.mc.mesh.MeshState;

import java.nio.ShortBuffer;

/**
 * Face reshape step: draws the frame, then the face mesh over it, each vertex placed at the mesh
 * position and sampling the frame where the mesh's texture coordinates point. The reshape amounts
 * in values shape the mesh where it is built.
 */
public class WarpStep extends GlFilter {

    public final float[] values = new float[12];
    public MeshState mesh;
    public ShortBuffer indexBuffer;

    public WarpStep() {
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

    @Override
    public void onFrameDrawn(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        MeshState mesh = this.mesh;
        if (mesh == null || mesh.positionVbo == -1 || mesh.texCoordVbo == -1) {
            return;
        }
        if (indexBuffer == null) {
            indexBuffer = GlUtils.createShortBuffer(FaceMesh.meshIndices);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.positionVbo);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.texCoordVbo);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, FaceMesh.meshIndices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
