package com.mc.videokit.kit.merge.param;

import android.media.MediaFormat;
import android.os.Looper;

import com.mc.frame.AnimationSource;
import com.mc.frame.FileSequenceSource;
import com.mc.frame.FrameSource;
import com.mc.imagesequence.ImageSequenceSource;
import com.mc.texture4.BitmapElement;
import com.mc.texture4.OutputPool;
import com.mc.texture4.VideoTextureElement;
import com.mc.videokit.kit.merge.callback.MCMediaMergerCallback;
import com.mc.videokit.kit.merge.element.MCMediaMergerSourceImage;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Immutable settings for one merge, created only through Builder.
 */
public final class MCMediaMergerInitialParams {

    /**
     * audio source
     * 
     */
    public final File audio;
    
    /**
     * image element source
     * 
     */
    public final OutputPool imageElement;
    
    /**
     * sticker source list
     *
     */
    public final List<FrameSource> stickers;
    
    /**
     * The picture width of the final composite video.
     * 
     */
    public final int videoWidth;
    
    /**
     * The picture height of the final composite video.
     * 
     */
    public final int videoHeight;
    
    /**
     * Fill color of the remaining area.
     * 
     */
    public final int fillEndingColor;
    
    /**
     * Video Duration
     *
     */
    public final long durationMilliseconds;
    /**
     * Zero unless set on the builder.
     */
    public final long callbackIntervalMilliseconds;
    public final boolean priorSoftwareEncoder;
    public final String mimeType;
    public final int frameRate;
    public final int iFrameInterval;
    public final int bitRate;

    public final File workFolder;
    public final File output;
    public final MCMediaMergerCallback callback;
    public final Looper callbackLooper;


    private MCMediaMergerInitialParams(Builder builder) {
        this.workFolder = builder.workFolder;
        this.output = builder.output;
        this.audio = builder.audio;
        this.imageElement = builder.imageElement;
        this.stickers = builder.stickers;
        this.videoWidth = builder.videoWidth;
        this.videoHeight = builder.videoHeight;
        this.fillEndingColor = builder.fillEndingColor;
        this.durationMilliseconds = builder.durationMilliseconds;
        this.priorSoftwareEncoder = builder.priorSoftwareEncoder;
        this.mimeType = builder.mimeType;
        this.frameRate = builder.frameRate;
        this.iFrameInterval = builder.iFrameInterval;
        this.bitRate = builder.bitRate;
        this.callback = builder.callback;
        this.callbackLooper = builder.callbackLooper;
        this.callbackIntervalMilliseconds = builder.callbackIntervalMilliseconds;
    }

    /**
     * Collects merge settings; output size, output file and work folder are fixed at construction,
     * the rest have defaults or stay null.
     */
    public static final class Builder {

        private static final int FRAME_RATE = 25;
        private static final int I_FRAME_INTERVAL = 1;

        private final File workFolder;
        private final File output;
        private final int videoWidth;
        private final int videoHeight;

        private File audio;
        private OutputPool imageElement;
        private final List<FrameSource> stickers;
        private int fillEndingColor;
        private long durationMilliseconds;
        private long callbackIntervalMilliseconds;
        private boolean priorSoftwareEncoder;
        private String mimeType;
        private int frameRate;
        private int iFrameInterval;
        private int bitRate;
        private MCMediaMergerCallback callback;
        private Looper callbackLooper;


        /**
         * Creates a builder for the merge params.
         *
         * @param workFolder the work folder
         * @param output     the output
         * @param width      the width
         * @param height     the height
         */
        public Builder(File workFolder, File output, int width, int height) {
            this.workFolder = workFolder;
            this.output = output;
            this.videoWidth = width;
            this.videoHeight = height;

            this.mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
            this.frameRate = FRAME_RATE;
            this.iFrameInterval = I_FRAME_INTERVAL;
            // Default bit rate is 3,000,000 bits per second.
            this.bitRate = 3000000;

            // Equals 0xFF000000 as an ARGB int: fully opaque black.
            this.fillEndingColor = -16777216;
            // A LinkedList keeps stickers in the order they were appended; the list is passed to
            // the built params as is, not copied.
            this.stickers = new LinkedList<FrameSource>();
        }

        /**
         * Adds a sticker.
         *
         * @param stickerSourcePath the source path
         * @return the builder
         */
        public Builder appendSticker(String stickerSourcePath) {
            AnimationSource.AnimationParams params = new AnimationSource.AnimationParams(stickerSourcePath);
            this.stickers.add(new AnimationSource(params));
            return this;
        }

        /**
         * Adds a sticker.
         *
         * @param stickerSourcePath the source path
         * @param translateX  the horizontal offset
         * @param translateY  the vertical offset
         * @param rotate      the rotation
         * @param scaleX      the horizontal scaling
         * @param scaleY      the vertical scaling
         * @return the builder
         */
        public Builder appendSticker(String stickerSourcePath, float translateX, float translateY, float rotate, float scaleX, float scaleY) {
            AnimationSource.AnimationParams params = new AnimationSource.AnimationParams(stickerSourcePath);
            params.translateX = translateX;
            params.translateY = translateY;
            params.rotation = rotate;
            params.scaleX = scaleX;
            params.scaleY = scaleY;

            this.stickers.add(new AnimationSource(params));
            return this;
        }

        /**
         * Adds a sticker.
         *
         * @param stickerSourcePath the source path
         * @param startMilliseconds the start time
         * @param endMilliseconds   the end time
         * @param centerRateX       the horizontal position
         * @param centerRateY       the vertical position
         * @return the builder
         */
        public Builder appendSticker(String stickerSourcePath, long startMilliseconds, long endMilliseconds, float centerRateX, float centerRateY) {
            AnimationSource.AnimationParams params = new AnimationSource.AnimationParams(stickerSourcePath);
            params.startTime = startMilliseconds;
            params.endTime = endMilliseconds;
            // The centre rates are stored in the translate fields, so these overloads share the
            // positioning fields of the offset-based overloads.
            params.translateX = centerRateX;
            params.translateY = centerRateY;

            this.stickers.add(new AnimationSource(params));
            return this;
        }

        /**
         * Adds a sticker.
         *
         * @param stickerSourcePath the source path
         * @param startMilliseconds the start time
         * @param endMilliseconds   the end time
         * @param centerRateX       the horizontal position
         * @param centerRateY       the vertical position
         * @param scaleX            the horizontal scaling
         * @param scaleY            the vertical scaling
         * @return the builder
         */
        public Builder appendSticker(String stickerSourcePath, long startMilliseconds, long endMilliseconds, float centerRateX, float centerRateY, float scaleX, float scaleY) {
            AnimationSource.AnimationParams params = new AnimationSource.AnimationParams(stickerSourcePath);
            params.startTime = startMilliseconds;
            params.endTime = endMilliseconds;
            params.translateX = centerRateX;
            params.translateY = centerRateY;
            params.scaleX = scaleX;
            params.scaleY = scaleY;

            this.stickers.add(new AnimationSource(params));
            return this;
        }

        /**
         * Adds a sticker.
         *
         * @param stickerSourcePath the source path
         * @param startMilliseconds     the start time
         * @param endMilliseconds       the end time
         * @param fadeInTimeMilliseconds  the fade in duration
         * @param fadeOutTimeMilliseconds the fade out duration
         * @param translateX the horizontal offset
         * @param translateY the vertical offset
         * @return the builder
         */
        public Builder appendSticker(String stickerSourcePath, long startMilliseconds, long endMilliseconds, long fadeInTimeMilliseconds, long fadeOutTimeMilliseconds, float translateX, float translateY) {
            // Times and fade durations are stored in milliseconds as given.
            AnimationSource.AnimationParams params = new AnimationSource.AnimationParams(stickerSourcePath);
            params.startTime = startMilliseconds;
            params.endTime = endMilliseconds;
            params.fadeInDuration = fadeInTimeMilliseconds;
            params.fadeOutDuration = fadeOutTimeMilliseconds;
            params.translateX = translateX;
            params.translateY = translateY;

            this.stickers.add(new AnimationSource(params));
            return this;
        }

        /**
         * Adds an image sequence sticker.
         *
         * @param sourcePaths         the image source file array
         * @param startTimeMilliseconds the start time
         * @param endTimeMilliseconds   the end time
         * @param centerRateX           the horizontal position
         * @param centerRateY           the vertical position
         * @param rotate               the rotation
         * @param scaleX               the horizontal scaling
         * @param scaleY               the vertical scaling
         * @return the builder
         */
        public Builder appendSticker(String[] sourcePaths, long startTimeMilliseconds, long endTimeMilliseconds, float centerRateX, float centerRateY, float rotate, float scaleX, float scaleY) {
            // The whole path array is one sticker; its frames come from the files in array order.
            FileSequenceSource.FileSequenceParams params = new FileSequenceSource.FileSequenceParams(sourcePaths);
            params.startTime = startTimeMilliseconds;
            params.endTime = endTimeMilliseconds;
            params.translateX = centerRateX;
            params.translateY = centerRateY;
            params.rotation = rotate;
            params.scaleX = scaleX;
            params.scaleY = scaleY;

            this.stickers.add(new FileSequenceSource(params));
            return this;
        }

        /**
         * Fill the ending image source information.
         *
         * @param imagePath  the image path
         * @param imageIsVideo whether the source is a video
         * @return the builder
         */
        public Builder imageSource(String imagePath, boolean imageIsVideo) {
            // The video form and the still-image form replace each other; only the last
            // imageSource call counts.
            this.imageElement = imageIsVideo
                    ? new VideoTextureElement(imagePath, true)
                    : new BitmapElement(imagePath);

            return this;
        }

        /**
         * Fill the ending image source information.
         *
         * @param source  the source file array
         * @return the builder
         */
        public Builder imageSource(MCMediaMergerSourceImage[] source) {
            // Replaces any element set by the other imageSource overload.
            this.imageElement = new ImageSequenceSource(source);

            return this;
        }



        /**
         * Change the MIME type to be used for the encoded output.
         *
         * @param mimeType the mime type
         * @return the builder
         */
        public Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }



        /**
         * The frame rate to be used for the encoded output.
         *
         * @param frameRate the frame rate
         * @return the builder
         */
        public Builder frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /**
         * The I-frame interval.
         *
         * @param iFrameInterval the i frame interval
         * @return the builder
         */
        public Builder iFrameInterval(int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        /**
         * The Bits Per Second value to be used for the encoded output.
         *
         * @param bitRate the bit rate
         * @return the builder
         */
        public Builder bitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder priorSoftwareEncoder(boolean priorSoftwareEncoder) {
            this.priorSoftwareEncoder = priorSoftwareEncoder;
            return this;
        }

        /**
         * Zero unless set, so a merge that needs a duration must set it.
         */
        public Builder durationMilliseconds(long durationMilliseconds) {
            this.durationMilliseconds = durationMilliseconds;
            return this;
        }

        /**
         * Add a source of passed audio.
         *
         * @param audio the audio source
         * @return the builder
         */
        public Builder audioSource(File audio) {
            this.audio = audio;
            return this;
        }


        /**
         * Sets the progress callback.
         *
         * @param callback the callback
         * @return the builder
         */
        public Builder callback(MCMediaMergerCallback callback) {
            // A null looper is stored as is; how it is delivered depends on the code that reads
            // callbackLooper.
            return callback(null, callback);
        }

        /**
         * Sets the progress callback.
         *
         * @param looper     the looper
         * @param callback   the callback
         * @return the builder
         */
        public Builder callback(Looper looper, MCMediaMergerCallback callback) {
            // Calling this again replaces both the callback and the looper.
            this.callback = callback;
            this.callbackLooper = looper;
            return this;
        }

        /**
         * The callback interval.
         *
         * @param milliseconds the milliseconds
         * @return builder
         */
        public Builder callbackIntervalMilliseconds(long milliseconds) {
            this.callbackIntervalMilliseconds = milliseconds;
            return this;
        }

        /**
         * Can be called more than once; each result shares this builder's sticker list, so later
         * appends show up in earlier results.
         */
        public MCMediaMergerInitialParams build() {
            return new MCMediaMergerInitialParams(this);
        }

    }
}
