package com.mc.frames;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the structure of a GIF file: the logical screen, the colour tables and, for every image,
 * its rectangle, disposal, transparency, delay and where its LZW data starts. The pixels are
 * decoded later by FrameDecoderImpl.
 */
public final class FrameParser {

    public static final int DISPOSAL_NONE = 1;
    public static final int DISPOSAL_BACKGROUND = 2;
    public static final int DISPOSAL_PREVIOUS = 3;

    public static final class Frame {
        public int x, y, width, height;
        public boolean interlace;
        public boolean transparency;
        public int transIndex;
        public int dispose;
        /** Delay in milliseconds. */
        public int delay;
        public int[] colorTable;
        public int dataStart;
    }

    public static final class Header {
        public int width;
        public int height;
        public int[] globalColorTable;
        public int backgroundIndex;
        public int frameCount;
        public final List<Frame> frames = new ArrayList<>();
    }

    public byte[] data;
    public int position;

    public static boolean isGif(byte[] data) {
        return data != null && data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }

    /**
     * Returns the parsed header, or null when the data is no GIF or is cut short before the first
     * image.
     */
    public Header parse(byte[] data) {
        if (!isGif(data)) {
            return null;
        }
        this.data = data;
        this.position = 6;
        Header header = new Header();
        try {
            header.width = readShort();
            header.height = readShort();
            int packed = read();
            header.backgroundIndex = read();
            read(); // pixel aspect ratio
            if ((packed & 0x80) != 0) {
                header.globalColorTable = readColorTable(2 << (packed & 7));
            }
            Frame pending = new Frame();
            boolean done = false;
            while (!done && position < data.length) {
                int code = read();
                switch (code) {
                    case 0x2C: // image descriptor
                        pending.x = readShort();
                        pending.y = readShort();
                        pending.width = readShort();
                        pending.height = readShort();
                        int flags = read();
                        pending.interlace = (flags & 0x40) != 0;
                        if ((flags & 0x80) != 0) {
                            pending.colorTable = readColorTable(2 << (flags & 7));
                        } else {
                            pending.colorTable = header.globalColorTable;
                        }
                        pending.dataStart = position;
                        read(); // LZW minimum code size
                        skipBlocks();
                        header.frames.add(pending);
                        pending = new Frame();
                        break;
                    case 0x21: // extension
                        int label = read();
                        if (label == 0xF9) { // graphics control
                            read(); // block size
                            int gce = read();
                            pending.dispose = (gce & 0x1C) >> 2;
                            pending.transparency = (gce & 1) != 0;
                            int delay = readShort() * 10;
                            // Browsers show delays under 20 ms as 100 ms.
                            pending.delay = delay < 20 ? 100 : delay;
                            pending.transIndex = read();
                            read(); // block terminator
                        } else {
                            skipBlocks();
                        }
                        break;
                    case 0x3B: // trailer
                        done = true;
                        break;
                    default:
                        done = true;
                        break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A truncated file keeps the images read so far.
        }
        header.frameCount = header.frames.size();
        return header.frameCount > 0 && header.width > 0 && header.height > 0 ? header : null;
    }

    private int read() {
        return data[position++] & 0xFF;
    }

    private int readShort() {
        return read() | (read() << 8);
    }

    private int[] readColorTable(int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++) {
            int r = read();
            int g = read();
            int b = read();
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void skipBlocks() {
        int size;
        while ((size = read()) > 0) {
            position += size;
        }
    }
}
