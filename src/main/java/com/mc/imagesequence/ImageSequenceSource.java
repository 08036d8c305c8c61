package com.mc.imagesequence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mc.texture4.OutputFrame;
import com.mc.texture4.OutputPool;
import com.mc.videokit.kit.merge.element.MCMediaMergerSourceImage;
import com.mc.glutil.GlUtils;

/**
 * The image sequence Source.
 */
public final class ImageSequenceSource extends OutputPool {

    /**
     * Images are shown in order, each for its own duration, repeating once the end is reached.
     */
    public final MCMediaMergerSourceImage[] images;          // all images.
    public MCMediaMergerSourceImage currentImage;
    /**
     * Scratch holder reused by every lookup; it is reset after each read so no stale image carries
     * over.
     */
    public final ImageHolder cursor;

    public int textureId;


    public ImageSequenceSource(final MCMediaMergerSourceImage[] images) {
        this.images = images;
        this.cursor = new ImageHolder();

        this.textureId = -1;
    }


    @Override
    public void init() {
        // no impl.
    }


    @Override
    public boolean isInitialed() {
        // Always true: this source needs no setup before output.
        return true;
    }


    @Override
    public boolean shouldUpdate(long timestamp) {
        // locate the image shown at this timestamp.
        locateImage(timestamp, cursor);

        final MCMediaMergerSourceImage newImage = cursor.image;
        cursor.reset();

        final boolean shouldUpdated = newImage != null && newImage != currentImage;
        currentImage = newImage;

        return shouldUpdated;
    }


    @Override
    public void output(final OutputFrame outputFrame, final long presentationTime) {

        final MCMediaMergerSourceImage image;
        {
            // builds current image at first.
            if (currentImage == null) {
                // setup to cursor for current image.
                locateImage(presentationTime, cursor);

                // transfer the cursor to current.
                image = cursor.image;
                cursor.reset();

                currentImage = image;
            } else {
                image = currentImage;
            }
        }

        // try load bitmap
        final Bitmap bitmap = image != null ? BitmapFactory.decodeFile(image.path) : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // reuse the texture id.
            textureId = GlUtils.loadBitmapTexture(bitmap, textureId);

            // keep current texture info cache to frame.
            final OutputFrame frame = (OutputFrame) outputFrame;
            frame.textureId =  textureId;
            frame.width = bitmap.getWidth();
            frame.height = bitmap.getHeight();
            frame.ready = true;

            // recycle bitmap immediately.
            bitmap.recycle();
        }
    }


    @Override
    public void release() {
        if (textureId != -1) {
            GlUtils.deleteTexture(textureId);
            textureId = -1;
        }
    }


    /**
     * locates the image for the given time, cycling through the sequence.
     *
     * @param presentationTime  the presentation time stamp.
     * @param cursor  receives the located image and its duration.
     */
    public final void locateImage(final long presentationTime, final ImageHolder cursor) {

        if (images.length > 1) {
            long overTime = presentationTime;
            for (int i = 0, n = images.length; ; ) {
                final MCMediaMergerSourceImage image = images[i];
                if (image != null) {
                    final long durationNanos = image.durationNanoseconds;
                    overTime -= durationNanos;
                    // A time exactly on a boundary stays with the earlier image.
                    if (overTime <= 0) {
                        cursor.image = image;
                        cursor.durationNanos = durationNanos;
                        break;
                    }
                }

                if (++i == n) {
                    // start over from the first image.
                    i = 0;
                }
            }
        } else if (images.length == 1) {
            cursor.image = images[0];
            // A single image is shown at any time; its duration is reported as 0.
            cursor.durationNanos = 0;
        }
    }


    /**
     * a cursor position for image sequence source.
     */
    public static class ImageHolder {

        public MCMediaMergerSourceImage image;
        public long durationNanos;


        public void reset() {
            this.image = null;
            this.durationNanos = 0;
        }
    }
}
