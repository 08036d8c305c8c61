package com.mc.frames;

import android.graphics.Bitmap;

/**
 * GIF frame decoder: LZW-decodes each image of a parsed GIF and composes it onto the image canvas,
 * honouring transparency, interlacing and the disposal of the image before it.
 */
public final class FrameDecoderImpl implements FrameDecoder {

    private static final int MAX_STACK_SIZE = 4096;

    public final FrameParser.Header header;
    public final byte[] data;
    public final BufferProvider provider;
    public int framePointer = -1;

    public final int[] canvas;
    public int[] previousCanvas;
    public int lastDrawn = -1;

    private final short[] prefix = new short[MAX_STACK_SIZE];
    private final byte[] suffix = new byte[MAX_STACK_SIZE];
    private final byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

    public FrameDecoderImpl(BufferProvider provider, FrameParser.Header header, byte[] data) {
        this.provider = provider;
        this.header = header;
        this.data = data;
        this.canvas = new int[header.width * header.height];
    }

    @Override
    public int getFrameCount() {
        return header.frameCount;
    }

    @Override
    public int getDelay(int index) {
        return index >= 0 && index < header.frameCount ? header.frames.get(index).delay : -1;
    }

    @Override
    public int getCurrentFrameIndex() {
        return framePointer;
    }

    @Override
    public void advance() {
        framePointer = (framePointer + 1) % header.frameCount;
    }

    @Override
    public void resetFrameIndex() {
        framePointer = -1;
        lastDrawn = -1;
    }

    @Override
    public Bitmap getNextFrame() {
        if (header.frameCount <= 0 || framePointer < 0) {
            return null;
        }
        FrameParser.Frame frame = header.frames.get(framePointer);
        if (frame.colorTable == null) {
            return null;
        }
        if (framePointer == 0 || lastDrawn < 0) {
            java.util.Arrays.fill(canvas, 0);
        } else {
            FrameParser.Frame previous = header.frames.get(lastDrawn);
            if (previous.dispose == FrameParser.DISPOSAL_BACKGROUND) {
                fillRect(previous, 0);
            } else if (previous.dispose == FrameParser.DISPOSAL_PREVIOUS && previousCanvas != null) {
                System.arraycopy(previousCanvas, 0, canvas, 0, canvas.length);
            }
        }
        if (frame.dispose == FrameParser.DISPOSAL_PREVIOUS) {
            if (previousCanvas == null) {
                previousCanvas = new int[canvas.length];
            }
            System.arraycopy(canvas, 0, previousCanvas, 0, canvas.length);
        }
        int pixelCount = frame.width * frame.height;
        byte[] pixels = provider != null ? provider.obtainBytes(pixelCount) : new byte[pixelCount];
        decodePixels(frame, pixels, pixelCount);
        drawPixels(frame, pixels);
        lastDrawn = framePointer;
        return Bitmap.createBitmap(canvas, header.width, header.height, Bitmap.Config.ARGB_8888);
    }

    private void fillRect(FrameParser.Frame frame, int color) {
        for (int y = 0; y < frame.height; y++) {
            int row = frame.y + y;
            if (row < 0 || row >= header.height) {
                continue;
            }
            for (int x = 0; x < frame.width; x++) {
                int col = frame.x + x;
                if (col >= 0 && col < header.width) {
                    canvas[row * header.width + col] = color;
                }
            }
        }
    }

    private void drawPixels(FrameParser.Frame frame, byte[] pixels) {
        int pass = 1;
        int step = 8;
        int line = 0;
        for (int i = 0; i < frame.height; i++) {
            int row = i;
            if (frame.interlace) {
                if (line >= frame.height) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            step = 4;
                            break;
                        case 4:
                            line = 1;
                            step = 2;
                            break;
                        default:
                            break;
                    }
                }
                row = line;
                line += step;
            }
            int y = frame.y + row;
            if (y < 0 || y >= header.height) {
                continue;
            }
            for (int x = 0; x < frame.width; x++) {
                int dx = frame.x + x;
                if (dx < 0 || dx >= header.width) {
                    continue;
                }
                int index = pixels[i * frame.width + x] & 0xFF;
                if (frame.transparency && index == frame.transIndex) {
                    continue;
                }
                if (index < frame.colorTable.length) {
                    canvas[y * header.width + dx] = frame.colorTable[index];
                }
            }
        }
    }

    private void decodePixels(FrameParser.Frame frame, byte[] pixels, int pixelCount) {
        int position = frame.dataStart;
        int minCodeSize = data[position++] & 0xFF;
        int clear = 1 << minCodeSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int oldCode = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int top = 0;
        int pi = 0;
        int blockLeft = 0;
        outer:
        while (pi < pixelCount) {
            if (blockLeft == 0) {
                if (position >= data.length) {
                    break;
                }
                blockLeft = data[position++] & 0xFF;
                if (blockLeft == 0) {
                    break;
                }
            }
            datum += (data[position++] & 0xFF) << bits;
            bits += 8;
            blockLeft--;
            while (bits >= codeSize) {
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (code == endOfInformation) {
                    break outer;
                }
                if (oldCode == -1) {
                    pixels[pi++] = suffix[code];
                    oldCode = code;
                    first = code;
                    if (pi >= pixelCount) {
                        break outer;
                    }
                    continue;
                }
                int inCode = code;
                if (code >= available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code >= clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                pixelStack[top++] = (byte) first;
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
                while (top > 0 && pi < pixelCount) {
                    pixels[pi++] = pixelStack[--top];
                }
                top = 0;
                if (pi >= pixelCount) {
                    break outer;
                }
            }
        }
        for (int i = pi; i < pixelCount; i++) {
            pixels[i] = 0;
        }
    }
}
