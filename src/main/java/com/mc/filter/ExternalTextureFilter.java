/*
 * A GL filter that draws an external OES texture, such as a SurfaceTexture's output. The vertex
 * shader transforms texture coordinates by a 4x4 matrix. The matrix lives in transformMatrix.
 * After the program links, onBooleanSet finds the uniform and enqueues an upload, and
 * setTransformMatrix enqueues another upload only while transformEnabled is set. onProgramChanged
 * clears that flag, so no upload targets an old uniform location until the next link.
 */
package com.mc.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import com.mc.gl.GlFilter;
import com.mc.gl.UniformMatrix4Task;

public class ExternalTextureFilter extends GlFilter {

  public final float[] transformMatrix = new float[16];
  public int transformLocation;
  /**
   * True only between a successful link and the next program change; it gates the uploads in
   * setTransformMatrix.
   */
  public boolean transformEnabled;

  //外部纹理
  public ExternalTextureFilter() {
    super(
            //顶点
            "// GL_OES_EGL_image_external 格式纹理输入滤镜，其中transformMatrix是SurfaceTexture的transformMatrix\n" +
                    "uniform mat4 transformMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_Position = aPosition;\n" +
                    "    textureCoordinate = (transformMatrix * aTextureCoord).xy;\n" +
                    "}\n",
            //片元
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
                    "}")
    ;
  }

  @Override
  public void onBooleanSet(int program, boolean linked) {
    if (linked) {
      transformLocation = GLES30.glGetUniformLocation(program, "transformMatrix");
      transformEnabled = true;
      enqueue(transformLocation, new UniformMatrix4Task(this, transformLocation, transformMatrix));
    } else {
      transformEnabled = false;
    }
  }

  public void setTransformMatrix(float[] matrix) {
    // Null or wrong-length input is ignored without error. Values are copied into the existing
    // array rather than replacing it, so the reference held by earlier upload tasks stays the same
    // object.
    if (matrix != null && matrix.length == 16) {
      for (int i = 0; i < matrix.length; i++) {
        this.transformMatrix[i] = matrix[i];
      }
      if (transformEnabled) {
        enqueue(transformLocation, new UniformMatrix4Task(this, transformLocation, transformMatrix));
      }
    }
  }

  @Override
  public int getTextureTarget() {
    // Matches the samplerExternalOES input declared in the fragment shader.
    return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
  }

  @Override
  public final void onProgramChanged(boolean released) {
    transformEnabled = false;
  }

}
