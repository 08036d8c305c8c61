/*
 * Draws the current cached bitmap frame as a textured quad whose position, rotation and scale
 * follow a MeshState, smoothed frame by frame. prepare must run first, with a GL context current,
 * to build the shader program. Each process call picks a frame through loadFrame, rebuilds the
 * camera matrices through updateViewport when the surface size changes, and builds the model
 * matrix from the mesh. updateVertices rebuilds the quad from the bitmap size and stores the
 * anchor distance in zoomScale, the divisor for the mesh scale. release deletes the GL objects and
 * resets the sizes so a later prepare and frame start over.
 */
package com.mc.render3;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Looper;

import com.mc.cache.BufferCacheQueue;
import com.mc.camera.CameraConfig;
import com.mc.filter2.SmoothingFilter;
import com.mc.frames.FrameSelector;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.mesh.FaceMeshBuilder;
import com.mc.mesh.GeometryUtils;
import com.mc.mesh.MeshState;
import com.mc.render7.Renderer;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * 纹理渲染器
 */
public final class TextureRenderer implements Renderer {

    public final BufferCacheQueue<AnchorLayout> messageQueue;  // 资源队列
    public final FrameSelector<AnchorLayout> frameCache;   // 缓存帧的选取
    /**
     * Two slots filled by selectFrames on every loadFrame call; slot 0 decides which frame shows,
     * both go to takeResource, and both are nulled before loadFrame returns.
     */
    public final AnchorLayout[] pendingFrames; // 待处理的帧数据
    public final CameraConfig camera;   // 相机参数（视场角、裁剪平面、视距等）

    public int viewWidth;  // 窗口宽高
    public int viewHeight;
    /**
     * Size of the last uploaded bitmap: -1 until a frame loads and 0 after release, so
     * updateVertices skips until a real bitmap has arrived.
     */
    public int frameWidth;
    public int frameHeight;
    /**
     * Set by prepare and cleared by release; while false, process draws nothing and size changes
     * do not call updateVertices.
     */
    public boolean initialized;
    /**
     * The anchor distance from updateVertices, or 1 when that distance is not positive; process
     * divides the measured mesh span by it to get the scale.
     */
    public float zoomScale;

    public int programId;  // 着色器程序的id
    public int textureId;  // 纹理贴图的id
    public AnchorLayout currentFrame;  // 当前帧资源

    public final float[] mvpMatrix; // 模型矩阵、视图矩阵、投影矩阵
    public final float[] viewMatrix;
    public final float[] projectionMatrix;

    public int viewLocation; // uniform 位置
    public int modelLocation;
    public int projectionLocation;
    public int textureLocation;
    public int positionLocation;   // 顶点坐标属性
    public int texCoordLocation;   // 纹理坐标属性

    /**
     * Set after each drawn frame, so a later call without a mesh resets the filters and matrices
     * once rather than on every call.
     */
    public boolean matrixDirty;    // 矩阵已被修改

    public int vertexBuffer = -1;  // 顶点缓冲区
    public int texCoordBuffer = -1;    // 纹理坐标缓冲区
    public int indexBuffer = -1;   // 索引缓冲区

    public final SmoothingFilter yawFilter;    // 平滑滤波器（旋转，位移，缩放）
    public final SmoothingFilter pitchFilter;
    public final SmoothingFilter rollFilter;
    public final SmoothingFilter translateXFilter;
    public final SmoothingFilter translateYFilter;
    public final SmoothingFilter scaleFilter;

    /**
     * The index upload in loadFrame and the draw count in process both use this array's length, so
     * they stay in step.
     */
    public final short[] indices = GlConstants.INDICES;   // 索引数组

    public TextureRenderer(
            Looper looper,
            AnchorLayout[] caches,
            int loop,
            long millis
    ) {
        this.messageQueue = new BufferCacheQueue<>(looper);
        this.frameCache = new FrameSelector<>(caches, loop, millis);
        this.pendingFrames = new AnchorLayout[2];
        this.camera = new CameraConfig();
        mvpMatrix = new float[16];
        viewMatrix = new float[16];
        projectionMatrix = new float[16];
        this.yawFilter = new SmoothingFilter(5, (float) Math.PI);
        this.pitchFilter = new SmoothingFilter(5, (float) Math.PI);
        this.rollFilter = new SmoothingFilter(5, (float) Math.PI);
        this.translateXFilter = new SmoothingFilter(4);
        this.translateYFilter = new SmoothingFilter(4);
        this.scaleFilter = new SmoothingFilter(4);
        // Starting at -1 means the first updateViewport call always sees a change and builds the
        // matrices.
        this.viewHeight = -1;
        this.viewWidth = -1;
        this.frameHeight = -1;
        this.frameWidth = -1;
        // -1 marks each GL handle as not yet created; loadFrame and release test for it before
        // deleting.
        this.textureId = -1;
        this.indexBuffer = -1;
        this.texCoordBuffer = -1;
        this.vertexBuffer = -1;
    }

    @Override
    public int process(
            boolean toFramebuffer,
            int inputTextureId,
            int framebuffer,
            MeshState meshState,
            long millis,
            int scrWidth,
            int scrHeight
    ) {
        // 未初始化不渲染
        if (!initialized) {
            return 1;
        }
        // 没有网格数据直接跳过
        if (meshState == null) {
            // Runs once per gap in mesh data, because matrixDirty is cleared here and set again
            // only after a draw.
            if (matrixDirty) {
                // 重置滤波器
                yawFilter.reset();
                pitchFilter.reset();
                rollFilter.reset();
                translateXFilter.reset();
                translateYFilter.reset();
                scaleFilter.reset();
                // 设置默认矩阵
                Matrix.setIdentityM(viewMatrix, 0);
                Matrix.setIdentityM(projectionMatrix, 0);
                Matrix.setIdentityM(mvpMatrix, 0);
                matrixDirty = false;
            }
            return 1;
        }
        // 帧不可用跳过渲染
        if (!loadFrame(millis)) {
            // 2 is returned only when loadFrame reports no frame at all; every other skip returns
            // 1.
            return 2;
        }
        // 纹理ID有效性检查
        if (textureId == -1) {
            // textureId stays -1 until loadFrame has uploaded at least one valid bitmap.
            return 1;
        }

        // 更新视图
        boolean changed = updateViewport(scrWidth, scrHeight);

        // 计算变换参数
        float yaw = yawFilter.smooth(meshState.radius);
        float pitch = pitchFilter.smooth(meshState.centerY);
        float roll = rollFilter.smooth(meshState.centerX);
        // 读取静态字段会触发 FaceMeshBuilder 的类初始化
        int baseIndex = FaceMeshBuilder.BASE_INDEX;
        // A value v becomes v * offset / 2: with v = 0.5 and offsetX 1080 the quad moves 270 units
        // to the right of center.
        float translateX = translateXFilter.smooth(meshState.positions[88] * meshState.offsetX / 2f);
        float translateY = translateYFilter.smooth(meshState.positions[FaceMeshBuilder.toOddIndex(44)] * meshState.offsetY / 2f);
        // (v + 1) / 2 * offset maps -1..1 onto 0..offset; v = 0 with offsetX 1080 gives x1 = 540.
        // The two points define the measured span.
        float x1 = (meshState.positions[0] + 1f) / 2 * meshState.offsetX;
        float y1 = (meshState.positions[FaceMeshBuilder.toOddIndex(0)] + 1f) / 2 * meshState.offsetY;
        float x2 = (meshState.positions[64] + 1f) / 2 * meshState.offsetX;
        float y2 = (meshState.positions[FaceMeshBuilder.toOddIndex(32)] + 1f) / 2 * meshState.offsetY;
        float distance = GeometryUtils.distance(x1, y1, x2, y2);
        // Measured span divided by the anchor span: with the default anchors zoomScale is 284, so
        // a span of 142 gives a scale of 0.5.
        float scale = scaleFilter.smooth(distance / zoomScale);

        // 计算模型矩阵
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.translateM(mvpMatrix, 0, translateX, translateY, 0f);
        Matrix.rotateM(mvpMatrix, 0, (float) Math.toDegrees(yaw), 0f, 0f, 1f);
        Matrix.rotateM(mvpMatrix, 0, (float) Math.toDegrees(pitch), 0f, 1f, 0f);
        Matrix.rotateM(mvpMatrix, 0, (float) Math.toDegrees(roll), 1f, 0f, 0f);
        Matrix.scaleM(mvpMatrix, 0, scale, scale, scale);
        matrixDirty = true;

        // 绘制纹理
        GLES30.glUseProgram(programId);

        // 绑定顶点坐标
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer);
        // The attribute captures the buffer bound at this call, so unbinding GL_ARRAY_BUFFER right
        // after keeps it working; two floats per vertex match the x,y pairs written by
        // updateVertices.
        GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glEnableVertexAttribArray(positionLocation);

        // 绑定纹理坐标
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, texCoordBuffer);
        GLES30.glVertexAttribPointer(texCoordLocation, 2, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glEnableVertexAttribArray(texCoordLocation);

        // 绑定纹理
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, the unit activated just above.
        GLES30.glUniform1i(textureLocation, 0);

        // 设置模型矩阵
        GLES30.glUniformMatrix4fv(modelLocation, 1, false, mvpMatrix, 0);

        // 设置视图矩阵
        if (changed) {
            GLES30.glUniformMatrix4fv(viewLocation, 1, false, viewMatrix, 0);
            GLES30.glUniformMatrix4fv(projectionLocation, 1, false, projectionMatrix, 0);
        }

        // 绘制
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        // Draws indices.length unsigned shorts from the index buffer made in loadFrame, starting
        // at offset 0.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, indices.length, GLES30.GL_UNSIGNED_SHORT, 0);
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);

        // 解绑顶点坐标
        GLES30.glDisableVertexAttribArray(positionLocation);

        // 解绑纹理坐标
        GLES30.glDisableVertexAttribArray(texCoordLocation);

        // 解绑纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        GLES30.glUseProgram(0);

        return 1;
    }

    @Override
    public boolean isPrepared() {
        return this.initialized;
    }

    @Override
    public void prepare() {
        // Does nothing once initialized; the updateVertices call here does nothing until a frame
        // and a viewport size both exist.
        if (!initialized) {
            if (viewWidth > 0 && viewHeight > 0) {
                // 更新顶点和纹理坐标缓冲区
                updateVertices();
            }
            // projection, view and model apply right to left to each vertex; the attribute and
            // uniform names must match the lookups below.
            String vertexShader = "attribute vec4 sv_coordinates;\n" +
                    "attribute vec4 st_coordinates;\n" +
                    "uniform mat4 model;\n" +
                    "uniform mat4 view;\n" +
                    "uniform mat4 projection;\n" +
                    "\n" +
                    "varying vec2 t_coordinates;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_Position = projection * view * model * sv_coordinates;\n" +
                    "    t_coordinates = st_coordinates.xy;\n" +
                    "}"; // 顶点着色器（投影矩阵*视图矩阵*模型矩阵）
            // Samples at 1 - y, which flips the image vertically relative to the texture
            // coordinates.
            String fragmentShader = "precision lowp float;\n" +
                    "varying vec2 t_coordinates;\n" +
                    "uniform sampler2D s_texture;\n" +
                    "void main() {\n" +
                    "        vec2 coordinate = vec2(t_coordinates.x, 1.0 - t_coordinates.y);\n" +
                    "        gl_FragColor = texture2D(s_texture, coordinate);\n" +
                    "}";   // 片段着色器（纵向翻转采样）
            programId = GlUtils.createProgram(vertexShader, fragmentShader);
            positionLocation = GLES30.glGetAttribLocation(programId, "sv_coordinates");
            texCoordLocation = GLES30.glGetAttribLocation(programId, "st_coordinates");
            viewLocation = GLES30.glGetUniformLocation(programId, "view");
            modelLocation = GLES30.glGetUniformLocation(programId, "model");
            projectionLocation  = GLES30.glGetUniformLocation(programId, "projection");
            textureLocation = GLES30.glGetUniformLocation(programId, "s_texture");
            initialized = true;
        }
    }

    @Override
    public void release() {
        // Each handle is read into a local and its field set to -1 before deleting, so no buffer
        // or texture field holds a deleted handle.
        if (initialized) {
            // 释放顶点缓冲区
            int bufferId = vertexBuffer;
            vertexBuffer = -1;
            if (bufferId != -1) {
                GLES30.glDeleteBuffers(1, new int[]{bufferId}, 0);
            }
            // 释放纹理坐标缓冲区
            bufferId = texCoordBuffer;
            texCoordBuffer = -1;
            if (bufferId != -1) {
                GLES30.glDeleteBuffers(1, new int[]{bufferId}, 0);
            }
            // 释放索引缓冲区
            int indexBuffer = this.indexBuffer;
            this.indexBuffer = -1;
            if (indexBuffer != -1) {
                GLES30.glDeleteBuffers(1, new int[]{indexBuffer}, 0);
            }
            // 释放纹理
            int textureId = this.textureId;
            this.textureId = -1;
            if (textureId != -1) {
                GlUtils.deleteTexture(textureId);
            }
            // 清理属性
            Matrix.setIdentityM(mvpMatrix, 0);
            GLES30.glDeleteProgram(programId);
            currentFrame = null;
            // Sizes drop to 0, so any later nonzero surface size counts as a change in
            // updateViewport, and updateVertices waits for a new bitmap.
            viewHeight = viewWidth = 0;
            frameHeight = frameWidth = 0;
            // Drops queued resources so a restart does not reuse frames taken before release.
            messageQueue.clear();
            initialized = false;
        }
    }

    /**
     * 更新视口
     */
    public final boolean updateViewport(int width, int height) {
        boolean changed = false;
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            // 更新相机参数
            int max = Math.max(width, height);
            camera.width = width;
            camera.height = height;
            camera.fovy = 45f;
            float halfMax = max / 2f;
            camera.zNear = -halfMax;
            camera.zFar = halfMax;
            // eyeZ = (height / 2) / tan(22.5°), half of fovy 45, puts the camera where the z = 0
            // plane spans exactly height units vertically, so one unit is one pixel; height 1280
            // gives eyeZ of about 1545.
            camera.eyeZ = (float) (height / 2f / Math.tan(Math.toRadians(22.5f)));
            // 更新投影和视图矩阵
            Matrix.setIdentityM(projectionMatrix, 0);
            // Aspect is width / height, for example 720 / 1280 = 0.5625.
            Matrix.perspectiveM(projectionMatrix, 0, camera.fovy, (float) camera.width / camera.height, camera.zNear, camera.zFar);
            Matrix.setIdentityM(viewMatrix, 0);
            // Camera on the +z axis looking at the origin with +y up.
            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, camera.eyeZ, 0f, 0f, 0f, 0f, 1f, 0f);
            // Only after prepare; before that, prepare calls updateVertices itself.
            if (initialized) {
                updateVertices();
            }
            changed = true;
        }
        return changed;
    }

    /**
     * 更新顶点和纹理坐标缓冲区
     */
    public final void updateVertices() {
        // Needs a loaded frame, its bitmap size and a viewport size; until all of them exist no
        // buffers are created and zoomScale keeps its old value.
        if (frameWidth <= 0 || frameHeight <= 0
                || viewWidth <= 0 || viewHeight <= 0 || currentFrame == null)
        {
            return; // 尺寸或当前帧无效时不更新
        }
        int x1 = currentFrame.provideUniformLeftAnchorX();
        int x2 = currentFrame.provideUniformRightAnchorX();
        float y = currentFrame.provideUniformAnchorY();
        // Both points share y, so this is |x2 - x1|; the default anchors give 284.
        float distance = GeometryUtils.distance(x1, y, x2, y);
        // 锚点距离有效
        if (distance > 0f) {
            // 作为缩放基准
            zoomScale = distance;
            // 计算顶点坐标
            float halfWidth = frameWidth / 2f;
            // The quad is centered on the origin in the same units as the camera, so a 720x1280
            // bitmap spans -360..360 by -640..640.
            float halfHeight = frameHeight / 2f;
            // 缓冲区长度为16，其余元素为0
            float[] vertices = new float[]{
                    // 左下
                    -halfWidth, -halfHeight,
                    // 右下
                    halfWidth, -halfHeight,
                    // 左上
                    -halfWidth, halfHeight,
                    // 右上
                    halfWidth, halfHeight,
                    0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
            };
            // Each buffer is created once and then re-uploaded on later calls.
            if (vertexBuffer == -1) {
                vertexBuffer = GlUtils.createBuffer();
            }
            GlUtils.uploadFloatData(vertexBuffer, vertices);
            // 更新纹理坐标
            if (texCoordBuffer == -1) {
                texCoordBuffer = GlUtils.createBuffer();
            }
            GlUtils.uploadFloatData(texCoordBuffer, GlConstants.TEXTURE_COORDS);
        }
        // 锚点距离无效时使用默认缩放
        else {
            zoomScale = 1f;
        }

    }

    /**
     * 加载帧纹理
     */
    public final boolean loadFrame(long millis) {
        boolean available = true;
        // Fills pendingFrames for this time; slot 0 is the frame that should show now.
        frameCache.selectFrames(pendingFrames, millis);
        AnchorLayout previous = currentFrame;
        // 帧发生变化
        if (pendingFrames[0] != previous) {
            // Cleared first; it stays null if no usable bitmap is obtained below, which makes
            // updateVertices skip.
            currentFrame = null;
            if (previous != null) {
                previous.release();
            }
            if (pendingFrames[0] == null) {
                // 没有可用帧，释放纹理
                int tid = textureId;
                textureId = -1;
                if (tid != -1) {
                    GlUtils.deleteTexture(tid);
                }
                // Only this branch reports false, making process return 2.
                available = false;
            }
            else {
                // 获取帧资源
                AnchorLayout resource = messageQueue.takeResource(pendingFrames[0], pendingFrames[1]);
                // If takeResource gives null or the bitmap is recycled, available stays true and
                // any earlier texture stays in textureId and keeps being drawn.
                if (resource != null) {
                    // 提取位图并检查有效性
                    Bitmap bitmap = resource.bitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // 上传纹理
                        textureId = GlUtils.loadTexture(bitmap, textureId);
                        // 创建索引缓冲区
                        if (indexBuffer == -1) {
                            // Created once, on the first uploaded frame; clear only resets the
                            // Java buffer's position and limit.
                            indexBuffer = GlUtils.createBuffer();
                            ShortBuffer buffer = GlUtils.toShortBuffer(indices);
                            GlUtils.uploadIndexData(indexBuffer, buffer);
                            ((Buffer) buffer).clear();
                        }
                        resource.release();
                        currentFrame = resource;
                        // 尺寸变化时刷新顶点坐标
                        if (frameWidth != width || frameHeight != height) {
                            frameWidth = width;
                            frameHeight = height;
                            if (initialized) {
                                updateVertices();
                            }
                        }
                    }
                }
            }
        }
        // 清除引用
        pendingFrames[0] = null;
        pendingFrames[1] = null;
        return available;
    }
}
