package com.mc.frames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mc.bitmap.BitmapRecycler;
import com.mc.bitmap.Recyclable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image file for drawing over time: a GIF plays its frames by their delays, looping;
 * any other image is one still frame. Times are presentation times in nanoseconds. Bitmaps handed
 * out go back through the recycler.
 */
public final class FrameLoader {

    public final Recyclable recycler = new BitmapRecycler();
    public Bitmap still;
    public boolean stillShown;

    public void open(String path) {
        BitmapRecycler state = (BitmapRecycler) recycler;
        release();
        state.label = path;
        byte[] data = readFile(path);
        if (FrameParser.isGif(data)) {
            FrameParser parser = new FrameParser();
            FrameParser.Header header = parser.parse(data);
            if (header != null) {
                FrameDecoderImpl decoder = new FrameDecoderImpl(state.bufferPool, header, data);
                long[] durations = new long[header.frameCount];
                for (int i = 0; i < durations.length; i++) {
                    durations[i] = decoder.getDelay(i);
                }
                state.decoder = parser;
                state.frameSource = decoder;
                state.frameDurations = durations;
                decoder.resetFrameIndex();
                state.frameIndex = -1;
                state.playState.reset();
                state.initialized = true;
                return;
            }
        }
        if (data != null) {
            still = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        stillShown = false;
        state.initialized = still != null;
    }

    public void load(String path) {
        open(path);
    }

    /**
     * Whether the frame for this time differs from the last one handed out.
     */
    public boolean isFrameDue(long ptsNs) {
        BitmapRecycler state = (BitmapRecycler) recycler;
        if (!state.initialized) {
            return false;
        }
        if (state.frameSource == null) {
            return !stillShown;
        }
        return state.findFrameIndex(state.frameDurations, ptsNs) != state.frameIndex;
    }

    public boolean isReadyAt(long ptsNs) {
        return isFrameDue(ptsNs);
    }

    /**
     * The frame shown at this time, or null when nothing is loaded or it cannot be decoded.
     */
    public Bitmap getFrame(long ptsNs) {
        BitmapRecycler state = (BitmapRecycler) recycler;
        if (!state.initialized) {
            return null;
        }
        if (state.frameSource == null) {
            stillShown = true;
            return still == null || still.isRecycled() ? null : still.copy(Bitmap.Config.ARGB_8888, false);
        }
        FrameDecoder decoder = state.frameSource;
        int index = state.findFrameIndex(state.frameDurations, ptsNs);
        if (index < 0) {
            return null;
        }
        if (index < decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        Bitmap bitmap = null;
        while (decoder.getCurrentFrameIndex() < index) {
            decoder.advance();
            if (bitmap != null) {
                state.recycleBitmap(bitmap);
            }
            bitmap = decoder.getNextFrame();
        }
        if (bitmap == null && decoder.getCurrentFrameIndex() == index) {
            bitmap = ((FrameDecoderImpl) decoder).lastDrawn == index ? snapshot((FrameDecoderImpl) decoder) : null;
        }
        state.frameIndex = index;
        state.playState.frameIndex = index;
        state.playState.lastPts = ptsNs;
        return bitmap;
    }

    private static Bitmap snapshot(FrameDecoderImpl decoder) {
        return Bitmap.createBitmap(decoder.canvas, decoder.header.width, decoder.header.height, Bitmap.Config.ARGB_8888);
    }

    public void release() {
        BitmapRecycler state = (BitmapRecycler) recycler;
        state.initialized = false;
        state.frameSource = null;
        state.decoder = null;
        state.frameDurations = null;
        state.frameIndex = -1;
        state.playState.reset();
        Bitmap bitmap = still;
        still = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
