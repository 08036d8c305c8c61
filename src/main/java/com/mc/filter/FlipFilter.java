/*
 * A filter with a pass-through vertex shader and a fragment shader that samples a 2D texture at a
 * vertically mirrored coordinate (1.0 - y). The output is therefore an upside-down copy of the
 * input. All setup and drawing come from GlFilter.
 */
package com.mc.filter;

import com.mc.gl.GlFilter;

/**
 * flips the texture vertically
 */
public class FlipFilter extends GlFilter {

  /**
   * For example, a fragment at texture coordinate (0.3, 0.2) reads the input at (0.3, 0.8).
   */
  public FlipFilter() {
    super((""
          + "attribute vec4 aPosition;                                  \n"
          + "attribute vec4 aTextureCoord;                              \n"
          + "varying vec2 textureCoordinate;                            \n"
          + "void main() {                                              \n"
          + "    gl_Position = aPosition;                               \n"
          + "    textureCoordinate = aTextureCoord.xy;                  \n"
          + "}                                                          \n"),
            "// 图像输入滤镜，倒过来\n"
                    + "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform sampler2D inputTexture;\n"
                    + "void main() {\n"
                    + "    vec2 coordinate = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
                    + "    gl_FragColor = texture2D(inputTexture, coordinate);\n"
                    + "}"
    );
  }
}
