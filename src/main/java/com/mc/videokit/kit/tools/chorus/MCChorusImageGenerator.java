/*
 * Composites up to two avatar bitmaps, a mask and a frame image into one bitmap by rendering
 * offscreen with OpenGL on a dedicated HandlerThread. init starts the thread. Its looper callback
 * installs a GenerateHandler in the dispatcher, creates the EGL context and a width by height
 * surface, and reports readiness through the callback. Each generate call posts its inputs as a
 * message; the handler draws them with AvatarMaskFilter, reads the pixels back and hands a new
 * bitmap to onGenerateSucceed, or reports onGenerateFailed. release drops pending requests and
 * tears EGL down on the same thread before stopping it.
 */
package com.mc.videokit.kit.tools.chorus;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mc.avatarmask.AvatarMaskFilter;
import com.mc.egl.EglCore;
import com.mc.egl.EglSurface;
import com.mc.egl.EglSurfaceHolder;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.handler.HandlerWrapper;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class MCChorusImageGenerator {

    /**
     * Routes messages to the render thread's handler; the handler is replaced when the looper
     * starts and released in release.
     */
    public final HandlerWrapper dispatcher;

    /**
     * Non-null while started; init does nothing while it is set, and release clears it so init can
     * start again.
     */
    public HandlerThread renderThread;
    public Callback callback;

    /**
     * Both EGL objects are created and released only on the render thread, which owns the context.
     */
    public EglCore eglCore;
    public EglSurfaceHolder eglSurface;
    public final int width;
    public final int height;


    public MCChorusImageGenerator(int width,
                                  int height) {
        this.width = width;
        this.height = height;
        this.dispatcher = new HandlerWrapper();
    }

    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback must be set before init, because onLooperPrepared calls it without a null
     * check, on the render thread.
     */
    public synchronized void init() {
        if (renderThread != null) {
            return;
        }
        renderThread = new HandlerThread("MCChorusImageGenerator") {
            @Override
            public void onLooperPrepared() {
                GenerateHandler handler = new GenerateHandler(MCChorusImageGenerator.this, getLooper());
                // Any previous handler is released before the new one is installed.
                dispatcher.releaseHandler(true);
                dispatcher.handler = handler;
                eglCore = new EglCore(null, 2);
                eglSurface = new EglSurfaceHolder(eglCore, width, height);
                callback.onInitialSucceed(MCChorusImageGenerator.this);
            }
        };
        renderThread.start();
    }

    /**
     * Only queues the request; the work and the result callback run later on the render thread.
     * Null avatars are allowed, but a null or recycled mask or frame is reported as
     * PARAMETERS_ERROR.
     */
    public synchronized void generate(MCChorusImageAvatarParam avatarOne,
                                      MCChorusImageAvatarParam avatarTwo,
                                      Bitmap mask,
                                      Bitmap frame) {

        dispatcher.post(MSG_ONCE_GENERATING,
                        new Object[]{avatarOne, avatarTwo, mask, frame});
    }

    /**
     * Pending generate requests are dropped first, then the release message is queued so EGL
     * objects are destroyed on the thread that made them. quitSafely still delivers messages
     * already due, including that one.
     */
    public synchronized void release() {
        final Handler handler = dispatcher.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dispatcher.sendEmpty(MSG_RELEASE);
        dispatcher.releaseHandler(false);
        final HandlerThread thread = this.renderThread;
        this.renderThread = null;
        if (thread != null) {
            thread.quitSafely();
        }
    }

    private static final int MSG_ONCE_GENERATING = 0x01;
    private static final int MSG_RELEASE = 0x02;

    public static final class GenerateHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the generator alive; messages arriving after it
         * is collected are ignored.
         */
        public final WeakReference<MCChorusImageGenerator> generatorHolder;

        public GenerateHandler(MCChorusImageGenerator generator,
                             Looper looper) {
            super(looper);
            this.generatorHolder = new WeakReference<>(generator);
        }

        @Override
        public void handleMessage(Message msg) {
            final MCChorusImageGenerator generator = generatorHolder.get();
            if (generator == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ONCE_GENERATING:
                    Object[] params = (Object[]) msg.obj;
                    MCChorusImageAvatarParam avatarOne = (MCChorusImageAvatarParam) params[0];
                    MCChorusImageAvatarParam avatarTwo = (MCChorusImageAvatarParam) params[1];
                    Bitmap mask = (Bitmap) params[2];
                    Bitmap frame = (Bitmap) params[3];

                    if ((mask == null) || mask.isRecycled()
                        || (frame == null) || frame.isRecycled()) {
                        generator.callback.onGenerateFailed(MCChorusImageGeneratorErrorCode.PARAMETERS_ERROR,
                                                            "parameters is wrong.");
                        return;
                    }

                    // The offscreen surface must be current before any GL call below.
                    generator.eglSurface.makeCurrent();

                    final AvatarMaskFilter filter = new AvatarMaskFilter();
                    filter.setFrameSize(generator.width, generator.height);
                    filter.setDisplaySize(generator.width, generator.height);
                    // A missing avatar leaves zeros and no bitmap, so the filter gets nothing for
                    // that slot; the second avatar is handled the same way.
                    Bitmap bitmap = avatarOne != null ? avatarOne.bitmap : null;
                    int x = avatarOne != null ? avatarOne.x : 0;
                    int y = avatarOne != null ? avatarOne.y : 0;
                    int width = avatarOne != null ? avatarOne.width : 0;
                    int height = avatarOne != null ? avatarOne.height : 0;
                    float rotation = avatarOne != null ? avatarOne.rotation : 0f;
                    if ((bitmap != null) && !bitmap.isRecycled()) {
                        filter.avatar1Bitmap = bitmap;
                        float[] array = filter.avatar1Range;
                        array[0] = x;
                        array[1] = y;
                        array[2] = width;
                        array[3] = height;
                        filter.avatar1Rotation = rotation;
                        // A newly created filter may not be initialized yet, in which case only
                        // the fields are set here.
                        if (filter.initialized) {
                            filter.setFloat(filter.avatar1RotationLocation, (float) Math.toRadians(rotation));
                            filter.setVec4(filter.avatar1RangeLocation, filter.avatar1Range);
                        }
                    }
                    bitmap = avatarTwo != null ? avatarTwo.bitmap : null;
                    x = avatarTwo != null ? avatarTwo.x : 0;
                    y = avatarTwo != null ? avatarTwo.y : 0;
                    width = avatarTwo != null ? avatarTwo.width : 0;
                    height = avatarTwo != null ? avatarTwo.height : 0;
                    rotation = avatarTwo != null ? avatarTwo.rotation : 0f;
                    if ((bitmap != null) && !bitmap.isRecycled()) {
                        filter.avatar2Bitmap = bitmap;
                        float[] array = filter.avatar2Range;
                        array[0] = x;
                        array[1] = y;
                        array[2] = width;
                        array[3] = height;
                        filter.avatar2Rotation = rotation;
                        if (filter.initialized) {
                            filter.setFloat(filter.avatar2RotationLocation, (float) Math.toRadians(rotation));
                            filter.setVec4(filter.avatar2RangeLocation, filter.avatar2Range);
                        }
                    }
                    if (!mask.isRecycled()) {
                        filter.maskBitmap = mask;
                        filter.size[0] = mask.getWidth();
                        filter.size[1] = mask.getHeight();
                        if (filter.initialized) {
                            filter.setVec2(filter.sizeLocation, filter.size);
                        }
                    }

                    // The frame is uploaded to a temporary texture that is deleted right after
                    // drawing.
                    final int frameTexture = GlUtils.createTexture(frame);
                    final FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDINATES);
                    final FloatBuffer textureBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDINATES);
                    filter.initProgram();
                    filter.processFrame(frameTexture, vertexBuffer, textureBuffer);
                    // Presents the drawn frame before its pixels are read back.
                    generator.eglSurface.swapBuffers();
                    vertexBuffer.clear();
                    textureBuffer.clear();
                    GLES30.glDeleteTextures(1, new int[]{frameTexture}, 0);

                    final EglSurface eglSurface = generator.eglSurface;

                    // A negative size means it has to be queried from the EGL surface.
                    int surfaceWidth = eglSurface.width;
                    if (surfaceWidth < 0) {
                        int[] value = new int[1];
                        EGL14.eglQuerySurface(eglSurface.core.display/*eglDisplay*/, eglSurface.surface/*eglSurface*/, EGL14.EGL_WIDTH, value, 0);
                        surfaceWidth = value[0];
                    }
                    final int surfaceHeight;
                    {
                        int temp = eglSurface.height;
                        if (temp < 0) {
                            int[] value = new int[1];
                            EGL14.eglQuerySurface(eglSurface.core.display/*eglDisplay*/, eglSurface.surface/*eglSurface*/, EGL14.EGL_HEIGHT, value, 0);
                            temp = value[0];
                        }
                        surfaceHeight = temp;
                    }

                    // Four bytes per RGBA pixel; for example, 720 by 1280 needs 3,686,400 bytes.
                    final ByteBuffer buffer = ByteBuffer.allocate(surfaceWidth * surfaceHeight * 4);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);

                    GLES30.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
                    // copyPixelsFromBuffer reads from the current position, so the buffer is
                    // rewound first.
                    buffer.position(0);

                    // ARGB_8888 also stores 4 bytes per pixel, matching the RGBA bytes read back.
                    final Bitmap result = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                    result.copyPixelsFromBuffer(buffer);
                    buffer.clear();

                    if (!result.isRecycled()) {
                        // The new bitmap goes to the callback on the render thread; the input
                        // bitmaps are not recycled here.
                        generator.callback.onGenerateSucceed(result);
                    } else {
                        generator.callback.onGenerateFailed(MCChorusImageGeneratorErrorCode.KNOWN_ERROR, "generated bitmap has been recycled.");
                    }
                    break;
                case MSG_RELEASE:
                    // The surface is released before the core it was created from, and each field
                    // is nulled before release so it is not used again.
                    final EglSurface surface = generator.eglSurface;
                    generator.eglSurface = null;
                    if (surface != null) {
                        surface.release();
                    }
                    final EglCore core = generator.eglCore;
                    generator.eglCore = null;
                    if (core != null) {
                        core.release();
                    }
                    break;
                default:
                    MCLogger.e("MCChorusImageGenerator", "handled known msg :" + msg.what);
                    break;
            }
        }
    }

    /**
     * Every method is invoked on the render thread.
     */
    public interface Callback {
        void onInitialSucceed(MCChorusImageGenerator generator);

        void onGenerateSucceed(Bitmap bitmap);

        void onGenerateFailed(int errorCode,
                              String errorMessage);
    }
}
