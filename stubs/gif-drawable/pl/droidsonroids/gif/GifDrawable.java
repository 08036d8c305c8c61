// Stand-in for android-gif-drawable's GifDrawable (the served 1.2.28 decodes in a native library that cannot load on the JVM): reads the GIF's frame delays and loop count in Java and times its loops by them, drawing the first frame (decoded by BitmapFactory).
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {

    /** Frame delays under 20 ms are shown for 100 ms, as browsers do. */
    private static final int MIN_DELAY_MS = 20;
    private static final int DEFAULT_DELAY_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF dst = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Runnable loopEnd = this::onLoopEnd;
    private Bitmap firstFrame;
    private final long loopDurationMs;
    private int loopCount;
    private int completedLoops;
    private long loopStartUptime;
    private long positionMs;
    private boolean running;
    private boolean recycled;
    private float cornerRadius;

    GifDrawable(String filePath) throws IOException {
        int[] loopAndDuration;
        try (InputStream in = new BufferedInputStream(new FileInputStream(filePath))) {
            loopAndDuration = readStructure(new DataInputStream(in));
        }
        firstFrame = BitmapFactory.decodeFile(filePath);
        if (firstFrame == null) {
            throw new IOException("cannot decode " + filePath);
        }
        loopCount = loopAndDuration[0];
        loopDurationMs = loopAndDuration[1];
        start();
    }

    /** Returns {loop count from the NETSCAPE2.0 block (0 = endless, 1 when absent), total delay in ms}. */
    private static int[] readStructure(DataInputStream in) throws IOException {
        byte[] header = new byte[6];
        in.readFully(header);
        String signature = new String(header, "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException("not a GIF file");
        }
        in.skipBytes(4);
        int flags = in.readUnsignedByte();
        in.skipBytes(2);
        if ((flags & 0x80) != 0) {
            in.skipBytes(3 * (1 << ((flags & 0x07) + 1)));
        }
        int loopCount = 1;
        int duration = 0;
        int frames = 0;
        int pendingDelay = -1;
        try {
            while (true) {
                int block = in.readUnsignedByte();
                if (block == 0x3B) {
                    break;
                } else if (block == 0x21) {
                    int label = in.readUnsignedByte();
                    if (label == 0xF9) {
                        in.readUnsignedByte();
                        in.readUnsignedByte();
                        int delay = (in.readUnsignedByte() | (in.readUnsignedByte() << 8)) * 10;
                        pendingDelay = delay < MIN_DELAY_MS ? DEFAULT_DELAY_MS : delay;
                        in.skipBytes(1);
                        skipSubBlocks(in);
                    } else if (label == 0xFF) {
                        int size = in.readUnsignedByte();
                        byte[] app = new byte[size];
                        in.readFully(app);
                        String id = new String(app, "US-ASCII");
                        int sub = in.readUnsignedByte();
                        if ((id.equals("NETSCAPE2.0") || id.equals("ANIMEXTS1.0")) && sub == 3) {
                            in.readUnsignedByte();
                            loopCount = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
                            skipSubBlocks(in);
                        } else if (sub > 0) {
                            in.skipBytes(sub);
                            skipSubBlocks(in);
                        }
                    } else {
                        skipSubBlocks(in);
                    }
                } else if (block == 0x2C) {
                    in.skipBytes(8);
                    int imageFlags = in.readUnsignedByte();
                    if ((imageFlags & 0x80) != 0) {
                        in.skipBytes(3 * (1 << ((imageFlags & 0x07) + 1)));
                    }
                    in.readUnsignedByte();
                    skipSubBlocks(in);
                    frames++;
                    duration += pendingDelay < 0 ? DEFAULT_DELAY_MS : pendingDelay;
                    pendingDelay = -1;
                } else {
                    break;
                }
            }
        } catch (EOFException truncated) {
            // A truncated file keeps the frames read so far.
        }
        if (frames == 0) {
            throw new IOException("GIF has no frames");
        }
        return new int[]{loopCount, frames == 1 ? 0 : duration};
    }

    private static void skipSubBlocks(DataInputStream in) throws IOException {
        int size;
        while ((size = in.readUnsignedByte()) > 0) {
            in.skipBytes(size);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (running || recycled || loopDurationMs <= 0) {
            return;
        }
        running = true;
        loopStartUptime = SystemClock.uptimeMillis() - positionMs;
        handler.postAtTime(loopEnd, loopStartUptime + loopDurationMs);
    }

    @Override
    public void stop() {
        if (running) {
            positionMs = Math.min(SystemClock.uptimeMillis() - loopStartUptime, loopDurationMs);
        }
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    /** Stops at the current position; start() goes on from there. */
    public void pause() {
        stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running;
    }

    public void seekTo(int position) {
        boolean wasRunning = running;
        stop();
        positionMs = Math.max(0, Math.min(position, loopDurationMs));
        if (wasRunning) {
            start();
        }
    }

    private void onLoopEnd() {
        if (!running) {
            return;
        }
        int loopNumber = completedLoops++;
        for (AnimationListener listener : listeners) {
            listener.onAnimationCompleted(loopNumber);
        }
        positionMs = 0;
        running = false;
        if (loopCount == 0 || completedLoops < loopCount) {
            start();
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        stop();
        recycled = true;
        if (firstFrame != null) {
            firstFrame.recycle();
            firstFrame = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap frame = firstFrame;
        if (frame == null || frame.isRecycled()) {
            return;
        }
        dst.set(getBounds());
        if (cornerRadius > 0) {
            BitmapShader shader = new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderMatrix.setScale(dst.width() / frame.getWidth(), dst.height() / frame.getHeight());
            shaderMatrix.postTranslate(dst.left, dst.top);
            shader.setLocalMatrix(shaderMatrix);
            paint.setShader(shader);
            canvas.drawRoundRect(dst, cornerRadius, cornerRadius, paint);
            paint.setShader(null);
        } else {
            canvas.drawBitmap(frame, null, dst, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return firstFrame == null ? -1 : firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame == null ? -1 : firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
