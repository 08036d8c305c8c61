/*
 * Turns a recorded performance with instrument accompaniment into a square video file and a cover
 * frame, and reports progress and the outcome through the two listener interfaces at the end.
 * generate first mixes voice and instrument audio through BeatMerger inside its own call. It then
 * picks the OpenGL exporter when the base class allows it and that exporter accepts the mixed
 * audio; otherwise it uses the FFmpeg exporter. Both video paths choose one background source and
 * render a title, chord buttons, timed lyric frames, chord-press animations, timed pitch frames
 * and user stickers into numbered image files, register them with the exporter, and start the
 * export. isCanceled is checked between stages, and callbackSucceed or callbackFailed cleans up
 * the work folder and, on failure, the partial outputs.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.lyric.accompanied.ChordView;
import com.pelnoren.chunk.app.lyric.accompanied.MusicInstrumentAccompaniedLyricView;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioMergeResult;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.BeatMerger;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.image.ImageCropper;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.video.AbsVideoExporter;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.video.FFmpegVideoExporter;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.video.OpenGLVideoExporter;
import com.pelnoren.chunk.model.init.MoodReportModel;
import com.pelnoren.chunk.model.mood.accompanied.ChordPressRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.LyricScrolledRecordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedConfig;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentResources;
import com.pelnoren.chunk.model.mood.accompanied.PitchRecordEntity;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.party.R;
import com.mc.mediakit.uitls.MKUitls;
import com.mc.videokit.kit.merge.element.MCMediaMergerSourceImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MusicInstrumentAccompaniedVideoGenerator extends VideoExportCore {
    /**
     * Held weakly. generate reads it once and fails with code 12 when it has already been cleared;
     * later stages use the context that generate passes down.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Assigned only after every layer has been registered, just before export, so that cancel()
     * can stop it. It is volatile so that the assignment on the generating thread is seen by a
     * cancel() called from another thread; until then, cancellation relies on the isCanceled
     * checks between stages.
     */
    private volatile AbsVideoExporter mVideoExporter;
    private final BeatMerger mAudioMerger;
    /**
     * Both are volatile for the same cross-thread reason. isCanceled is never reset, so a canceled
     * instance fails every later stage with code 17. isAudioMergerRunning tells cancel() whether
     * the merger is the worker to stop.
     */
    private volatile boolean isCanceled, isAudioMergerRunning;
    /**
     * Passed back as the taskId of every progress callback, so a listener can tell which
     * generation the numbers belong to.
     */
    public final long TIMESTAMP;

    public MusicInstrumentAccompaniedVideoGenerator(Context context, long timestamp) {
        mContextRef = new WeakReference<>(context);
        // One merger is created here and reused by every generate call on this instance.
        mAudioMerger = new BeatMerger(context);

        TIMESTAMP = timestamp;
    }

    /**
     * Sets the flag first, so any stage that has not yet reached its next isCanceled check stops
     * there with code 17. It then stops the audio merge only while it is marked running, and the
     * video exporter only once one has been assigned.
     */
    public void cancel() {
        isCanceled = true;

        if (isAudioMergerRunning) {
            mAudioMerger.cancel();
        }

        if (mVideoExporter != null) {
            mVideoExporter.cancel();
        }
    }

    /**
     * Runs the whole pipeline on the calling thread up to the start of the export: audio merge,
     * then one of the two video paths. max is the caller's progress scale. Failures before export
     * go straight to callbackFailed; later outcomes come through the shared exporter listener
     * built below. Any exception thrown in between is reported as code 13.
     */
    public void generate(final MusicInstrumentResourceFileGenerator resourcesFileGenerator, final int max, final File outputFile, final MusicInstrumentAccompaniedMaterials materials, final MusicInstrumentAccompaniedVideoGeneratorListener listener, final MusicInstrumentAccompaniedVideoGeneratorProgressListener progressListener) {
        // Obtained before any check, so even the earliest failure has a folder for callbackFailed
        // to delete.
        final File workFolder = resourcesFileGenerator.generateMoodGenerateWorkFolder();

        Context context = mContextRef.get();
        if (context == null || materials == null) {
            callbackFailed(workFolder, outputFile, null, 12, "context or materials is null", listener);
            return;
        }

        // Splits the progress range between the two stages. With max 100, audioMax is 30 and
        // videoMax is 70, so half-done audio reports 15 and half-done video reports 30 + 35 = 65.
        // The cast truncates, so max 10 gives audioMax 3 and videoMax 7.
        final int audioMax = (int) (max * 0.3F);
        final int videoMax = max - audioMax;
        // Declared outside the try so the catch block can still pass it to callbackFailed for
        // deletion.
        File audioFile = null;
        try {
            // The merged audio file's path is derived from the output file by the resource
            // generator.
            audioFile = resourcesFileGenerator.generateMusicInstrumentAudioOutputFile(outputFile);
            // The first cancel check. Code 17 makes callbackFailed skip the error report.
            if (isCanceled) {
                callbackFailed(workFolder, outputFile, audioFile, 17, "", listener);
                return;
            }
            // Marked before the merge starts, so a cancel() that arrives during the merge also
            // stops the merger.
            isAudioMergerRunning = true;
            // generateAudio returns only when merging has ended. Each progress fraction the merger
            // reports is scaled into the first audioMax units of max.
            AudioMergeResult audioMergeResult = generateAudio(audioFile, materials, new BeatMerger.AudioMergerProgressListener() {
                @Override
                public void onAudioMergeProgress(float progress) {
                    if (progressListener != null) {
                        progressListener.onGenerateProgressChanged(TIMESTAMP, (int) (progress * audioMax), max);
                    }
                }
            });
            // Cleared once the merge returns, so a later cancel() no longer calls into the merger.
            isAudioMergerRunning = false;
            // Any nonzero merger code is passed on unchanged as the failure code. The merger's
            // message goes into the report text, or a placeholder when the message is null.
            if (audioMergeResult.code != 0) {
                callbackFailed(workFolder, outputFile, audioFile, audioMergeResult.code, String.format(Locale.ENGLISH, "audio generate failed: %1$s", audioMergeResult.msg == null ? "reason is null" : audioMergeResult.msg), listener);
                return;
            }

            // Catches a cancel that arrived during the merge but still left a zero result code.
            if (isCanceled) {
                callbackFailed(workFolder, outputFile, audioFile, 17, "", listener);
                return;
            }

            File renderFolder = resourcesFileGenerator.generateMoodGenerateRenderFolder();

            // An effectively final copy, so the anonymous listener below can capture the audio
            // file.
            final File finalAudioFile = audioFile;

            // Shared by both video paths. It maps exporter progress into the range after audioMax
            // and turns the exporter's outcome into the final callback, with the audio file
            // attached.
            AbsVideoExporter.VideoExporterListener videoExporterListener = new AbsVideoExporter.VideoExporterListener() {

                @Override
                public void onExportProgressChanged(float progress) {
                    if (progressListener != null) {
                        // Offsets exporter progress by the audio share. With max 100, a video
                        // fraction of 0.2 reports 30 + 14 = 44.
                        progressListener.onGenerateProgressChanged(TIMESTAMP, audioMax + (int) (progress * videoMax), max);
                    }
                }

                @Override
                public void onExportCompleted() {
                    if (progressListener != null) {
                        // Reports max out of max before the cover is produced, so listeners see a
                        // full bar ahead of the success callback.
                        progressListener.onGenerateProgressChanged(TIMESTAMP, max, max);
                    }
                    // The cover path is derived from the output file. Success is reported only
                    // after the first-frame extraction call has returned.
                    File coverFile = resourcesFileGenerator.generateMoodCoverOutputFile(outputFile);
                    MKUitls.saveVideoFirstFrame(outputFile.getAbsolutePath(), coverFile.getAbsolutePath());
                    callbackSucceed(workFolder, outputFile, coverFile, finalAudioFile, listener);
                }

                @Override
                public void onExportFailed(int code) {
                    // The message names the path from supportVideoExtract, which is set just below
                    // before either video path starts.
                    callbackFailed(workFolder, outputFile, finalAudioFile, code, String.format(Locale.ENGLISH, "%1$s:generate mood video failed.", materials.supportVideoExtract == 1 ? "openGL" : "ffmpeg"), listener);
                }
            };
            // OpenGL is used only when the base class allows it and the exporter accepts the
            // merged audio. The choice is recorded on materials as 1 for OpenGL and 2 for FFmpeg.
            if (VideoExportCore.shouldTryOpenGLFirst() && OpenGLVideoExporter.support(audioFile.getAbsolutePath())) {
                materials.supportVideoExtract = 1;
                generateVideoWithOpenGL(context, resourcesFileGenerator, renderFolder, audioFile, outputFile, materials, videoExporterListener);
            } else {
                materials.supportVideoExtract = 2;
                generateVideoWithFFmpeg(context, resourcesFileGenerator, renderFolder, audioFile, outputFile, materials, videoExporterListener);
            }
        } catch (Exception e) {
            // Any exception from the synchronous part, whether from file generation, the audio
            // stage or layer preparation, is reported as code 13 with its message.
            callbackFailed(workFolder, outputFile, audioFile, 13, String.format(Locale.ENGLISH, "unknown error:%1$s", e.getMessage()), listener);
        }
    }

    /**
     * Reads the reverb, tone, equalizer, volume and alignment settings from materials and runs the
     * merge synchronously into audioFile. It returns the merger's result, where code 0 means
     * success.
     */
    private AudioMergeResult generateAudio(File audioFile, MusicInstrumentAccompaniedMaterials materials, BeatMerger.AudioMergerProgressListener listener) {
        int reverberationId = materials.getReverberationId();
        int reverberationStrength = materials.getReverberationStrength();
        int toneId = materials.getToneId();
        int toneStrength = materials.getToneStrength();
        String voiceFilePath = materials.voiceFilePath;
        int voiceVolume = materials.getVoiceVolume();
        String accompaniedFilePath = materials.musicInstrumentFilePath;
        int accompaniedVolume = materials.getMusicInstrumentVolume();
        int voiceStartTime = materials.getVoiceAlignment();
        MoodEditEqualizerType moodEditEqualizerType = materials.getEQ();
        isAudioMergerRunning = true;
        return mAudioMerger.mergeAudio(audioFile, reverberationId, reverberationStrength, toneId, toneStrength, moodEditEqualizerType, voiceFilePath, voiceVolume, voiceStartTime, accompaniedFilePath, accompaniedVolume, listener);
    }

    /**
     * Builds an FFmpegVideoExporter around one background source, then adds, in order: a
     * full-frame static image holding the mask, title and chord buttons; timed lyric frames;
     * chord-press animations; timed pitch frames; and stickers. Each rendered image goes to its
     * own file from generateMoodGenerateImageFile(imageIndexFlag), and imageIndexFlag is advanced
     * after each successful save so that no later layer overwrites an earlier one. Every failure
     * is sent to the listener with its code, followed by a return.
     */
    private void generateVideoWithFFmpeg(Context context, MusicInstrumentResourceFileGenerator resourceFileGenerator, File renderFolder, File audioFile, File outputFile, MusicInstrumentAccompaniedMaterials materials, AbsVideoExporter.VideoExporterListener videoExporterListener) {
        // Images are decoded with both memory and disk caching turned off, so each load reads the
        // file as it is at that moment, including the masked image freshly written below.
        DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build();
        FFmpegVideoExporter ffmpegVideoExporter = null;
        // Starts at 13 and is overwritten only by the default background attempts.
        int errorCode = 13;

        // The video is square, with both sides taken from videoSize. The centers are half of that,
        // so a size of 720 gives centers of 360.
        int videoWidth = materials.videoSize;
        int videoHeight = materials.videoSize;
        float bitmapCenterX = videoWidth / 2f;
        float bitmapCenterY = videoHeight / 2f;
        int duration = materials.getDuration();

        List<MoodCustomImageEntity> customImageEntityList = materials.getCustomImages();
        MoodImageEntity maskedImage = materials.getMaskedImage();
        int imageIndexFlag = 0;
        // A masked image takes precedence. Custom images are used only when getMaskedImage returns
        // null.
        if (maskedImage != null) {
            File maskedImageFile = maskedImage.getLocalFile();
            // A GIF is handed to the exporter's GIF constructor as it is, without scaling or
            // validation.
            if (isGifImageFile(maskedImageFile)) {
                ffmpegVideoExporter = new FFmpegVideoExporter(maskedImageFile.getAbsolutePath(), false, true);
            } else {
                // An avatar is rescaled to cover the whole square. The larger of the two scale
                // factors is applied and the result is drawn from the top-left corner, so any
                // overflow is cut from the right or the bottom. For a 480x640 avatar in a 720
                // video, scaleX is 1.5 and scaleY is 1.125, so it becomes 720x960 and the bottom
                // 240 pixels are dropped.
                if (maskedImage.isAvatarImage) {
                    try {
                        Bitmap maskedImageBitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), displayImageOptions);
                        // An avatar that does not decode falls through to the default background
                        // below.
                        if (maskedImageBitmap == null || maskedImageBitmap.isRecycled()) {
                            maskedImageFile = null;
                        } else {
                            if (maskedImageBitmap.getWidth() != videoWidth || maskedImageBitmap.getHeight() != videoHeight) {
                                Matrix matrix = new Matrix();
                                float scaleX = videoWidth * 1.0f / maskedImageBitmap.getWidth();
                                float scaleY = videoHeight * 1.0f / maskedImageBitmap.getHeight();
                                float scale = Math.max(scaleX, scaleY);
                                matrix.postScale(scale, scale);
                                Bitmap dstBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(dstBitmap);
                                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                                p.setFilterBitmap(true);
                                canvas.drawBitmap(maskedImageBitmap, matrix, p);
                                maskedImageBitmap = dstBitmap;
                            }
                            // The avatar is written to index 0. imageIndexFlag becomes 1 only once
                            // the PNG has been written, so later files start after it.
                            maskedImageFile = resourceFileGenerator.generateMoodGenerateImageFile(0);
                            try {
                                // Writes only when the file was absent and could be created, or
                                // when the existing file could be deleted. Otherwise the write is
                                // skipped and the check below decides what to use.
                                if (!maskedImageFile.exists() && maskedImageFile.createNewFile() || maskedImageFile.delete()) {
                                    try (FileOutputStream maskedImageOutputStream = new FileOutputStream(maskedImageFile)) {
                                        maskedImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, maskedImageOutputStream);
                                    }
                                    imageIndexFlag = 1;
                                }
                            } catch (Error | Exception ignored) {
                                // the file is validated below before it is used
                            }
                        }
                    } catch (Error | Exception ignored) {
                        // Any decode, scaling or memory error drops the avatar, which sends it to
                        // the default background.
                        maskedImageFile = null;
                    }
                }

                // The masked file is used only if it exists and still decodes. Otherwise a black
                // background is generated at the current index, which is 0 or 1 depending on
                // whether the avatar PNG was written.
                if (maskedImageFile == null || !maskedImageFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), displayImageOptions) == null) {
                    File tempImageFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                    File[] tempImageFiles = new File[]{tempImageFile};
                    errorCode = generateDefaultBackground(tempImageFile, videoWidth, videoHeight);
                    if (errorCode == 0) {
                        ++imageIndexFlag;
                        ffmpegVideoExporter = new FFmpegVideoExporter(tempImageFiles);
                    }
                } else {
                    File[] maskedImageFiles = new File[]{maskedImageFile};
                    ffmpegVideoExporter = new FFmpegVideoExporter(maskedImageFiles);
                }
            }
        } else {
            // With no masked image, each custom image is cropped to the video size into its own
            // numbered file.
            ArrayList<File> tempImages = new ArrayList<>();
            if (customImageEntityList != null && customImageEntityList.size() > 0) {
                ImageCropper imageCropper = new ImageCropper();
                for (int i = 0; i < customImageEntityList.size(); ++i) {
                    MoodCustomImageEntity imageEntity = customImageEntityList.get(i);
                    // Missing or undecodable images are skipped without using up an index.
                    if (!imageEntity.localFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(imageEntity.localFile.getAbsolutePath()), displayImageOptions) == null) {
                        continue;
                    }
                    File imageFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                    // The crop uses the image's stored bounds, rotation and flips, and the last
                    // argument is the negation of isUseExifVersion. A nonzero result skips the
                    // image.
                    int cropResultCode = imageCropper.cropImage(imageFile, imageEntity.localFile.getAbsolutePath(), videoWidth, videoHeight, imageEntity.getLeft(), imageEntity.getRight(), imageEntity.getTop(), imageEntity.getBottom(), imageEntity.getRotation(), imageEntity.isHorizontalTurnOver(), imageEntity.isVerticalTurnOver(), !imageEntity.isUseExifVersion());
                    if (cropResultCode == 0) {
                        tempImages.add(imageFile);
                        ++imageIndexFlag;
                        // Records the cropped file on the entity, but only after a successful
                        // crop.
                        imageEntity.setCropppedFile(imageFile);
                    }
                }
            }
            // If no custom image survived, a single black background is used instead.
            if (tempImages.size() == 0) {
                File tempImageFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                File[] tempImageFiles = new File[]{tempImageFile};
                errorCode = generateDefaultBackground(tempImageFile, videoWidth, videoHeight);
                if (errorCode == 0) {
                    ffmpegVideoExporter = new FFmpegVideoExporter(tempImageFiles);
                    ++imageIndexFlag;
                }
            } else {
                File[] tempImageFiles = new File[tempImages.size()];
                tempImages.toArray(tempImageFiles);
                ffmpegVideoExporter = new FFmpegVideoExporter(tempImageFiles);
            }
        }

        // Every branch above either builds an exporter or sets errorCode from
        // generateDefaultBackground, so a null here reports that method's 14.
        if (ffmpegVideoExporter == null) {
            videoExporterListener.onExportFailed(errorCode);
            return;
        }
        // Output, size, duration, audio and render folder are configured before any layer is
        // added. A nonzero code aborts the export.
        errorCode = ffmpegVideoExporter.configVideoParams(outputFile, videoWidth, videoHeight, duration, audioFile, renderFolder);
        if (errorCode != 0) {
            videoExporterListener.onExportFailed(errorCode);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        TextView customTitleView;
        ChordView chordView;
        Bitmap bitmap;
        Canvas canvas;

        // Opens the first layer group. It is closed by endAddLayers after the lyric frames and
        // before the animation block.
        ffmpegVideoExporter.beginAddLayers();
        {
            // add mask
            int normalColor = ContextCompat.getColor(context, R.color.yc_black_20);
            // The mask is a full-frame fill in the yc_black_20 color. The title and chord buttons
            // are then drawn onto the same bitmap, so all three become one static image.
            int maskColor = normalColor;
            bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(maskColor);
        }
        {
            // add title
            customTitleView = (TextView) inflater.inflate(R.layout.part_music_instrument_video_generate_title, null, false);
            MusicInstrumentAccompaniedConfig.configTitleView(1f, customTitleView);
            customTitleView.setText(materials.notationName);
            // measure(0, 0) passes UNSPECIFIED specs, so the title takes its natural size. layout
            // has to run before draw.
            customTitleView.measure(0, 0);
            customTitleView.layout(0, 0, customTitleView.getMeasuredWidth(), customTitleView.getMeasuredHeight());
            // Centers the title horizontally, rounding by adding 0.5 before the cast. A
            // 300-pixel-wide title in a 720 video gives 360 - 150 + 0.5 = 210.5, so x is 210. The
            // top is fixed at 134.
            int x = (int) (bitmapCenterX - customTitleView.getMeasuredWidth() / 2f + 0.5F);
            int y = 134;
            canvas.save();
            canvas.translate(x, y);
            customTitleView.draw(canvas);
            canvas.restore();
        }
        // A null lyric fails with code 12 at this point, after the title has been drawn. The
        // chord, lyric and pitch stages below all read it.
        if (materials.lyric == null) {
            videoExporterListener.onExportFailed(12);
            return;
        }
        {  // add chord
            chordView = (ChordView) inflater.inflate(R.layout.part_music_instrument_video_generate_chord, null, false);
            // The buttons come from the lyric's chords. The width is forced to the video width and
            // the height is capped at the video height.
            chordView.setChords(materials.lyric.mChords);
            MusicInstrumentAccompaniedConfig.configChordView(1f, chordView);
            chordView.measure(View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.AT_MOST));
            chordView.layout(0, 0, chordView.getMeasuredWidth(), chordView.getMeasuredHeight());
            int x = 0;
            // Places the chord view 60 pixels above the bottom edge. With a 720 video and a chord
            // view 200 pixels high, y is 720 - 60 - 200 = 460.
            int y = videoHeight - 60 - chordView.getMeasuredHeight();
            canvas.save();
            canvas.translate(x, y);
            chordView.drawChordButtonWithoutText(canvas, 179);
            canvas.restore();
        }
        // Saved at the next free index. The bitmap is recycled right after saving, whatever the
        // result.
        File bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
        int saveChordViewBitmapResultCode = saveBitmapToFile(bitmapFile, bitmap);
        bitmap.recycle();
        if (saveChordViewBitmapResultCode != 0) {
            videoExporterListener.onExportFailed(saveChordViewBitmapResultCode);
            return;
        }
        // Added at 0,0 with no time range, unlike the timed images added after it.
        ffmpegVideoExporter.addImage(bitmapFile.getAbsolutePath(), 0, 0);
        ++imageIndexFlag;
        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }
        // add lyric view
        int chordViewWidth = chordView.getWidth();
        // getWidth and getHeight are valid because layout has run. chordViewCenterYInEntireView is
        // the chord view's vertical center measured from the video's center: with a 720 video and
        // a height of 200 it is 360 - 100 - 60 = 200, which matches the view's real center at 460
        // + 100 = 560, 200 below 360.
        int chordViewHeight = chordView.getHeight();
        int chordViewCenterYInEntireView = (int) ((bitmapCenterY - chordViewHeight / 2f - 60f) + 0.5F);
        MusicInstrumentAccompaniedLyricView lyricView = (MusicInstrumentAccompaniedLyricView) inflater.inflate(R.layout.part_music_instrument_video_generate_lyric, null, false);
        MusicInstrumentAccompaniedConfig.configLyricView(1f, lyricView);
        lyricView.measure(View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.AT_MOST));
        lyricView.layout(0, 0, lyricView.getMeasuredWidth(), lyricView.getMeasuredHeight());
        // Loads the lyric into the view before any frame is drawn from it.
        lyricView.reset(materials.lyric, true, false, false);
        ArrayList<LyricScrolledRecordEntity> lyricRecords = materials.lyricScrollRecord;
        int lyricRecordsSize = lyricRecords == null ? 0 : lyricRecords.size();
        if (lyricRecordsSize > 0) {
            float lyricViewCenterY = lyricView.getHeight() / 2f;
            // Each scroll record is shown from its own start to the next record's start, and the
            // last one until duration. With starts of 0, 2000, 2000 and 5000 and a duration of
            // 8000, the frames cover 0–2000, 2000–5000 and 5000–8000; the empty 2000–2000 interval
            // is skipped and uses no file index.
            for (int i = 0; i < lyricRecordsSize; ++i) {
                LyricScrolledRecordEntity lyricScrolledRecord = lyricRecords.get(i);
                int startTime = lyricScrolledRecord.startTimeMillis;
                int endTime = i == lyricRecordsSize - 1 ? duration : lyricRecords.get(i + 1).startTimeMillis;
                if (endTime <= startTime) {
                    continue;
                }
                // Highlights the recorded chord index, then renders the whole lyric view into one
                // frame.
                lyricView.setCurrentChordIndex(lyricScrolledRecord.chordIndexInLyric, false);
                bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                bitmap = Bitmap.createBitmap(lyricView.getWidth(), lyricView.getHeight(), Bitmap.Config.ARGB_8888);
                lyricView.draw(new Canvas(bitmap));
                saveChordViewBitmapResultCode = saveBitmapToFile(bitmapFile, bitmap);
                bitmap.recycle();
                if (saveChordViewBitmapResultCode != 0) {
                    videoExporterListener.onExportFailed(saveChordViewBitmapResultCode);
                    return;
                }
                int x = 0;
                // A 300-pixel-high lyric view in a 720 video gives 150 - 360 + 246 + 0.5 = 36.5,
                // so y is 36.
                int y = (int) (lyricViewCenterY - bitmapCenterY + 246 + 0.5F);
                ffmpegVideoExporter.addImage(bitmapFile.getAbsolutePath(), x, y, startTime, endTime);
                ++imageIndexFlag;
            }
        }
        // Closes the first layer group before the animation block opens.
        ffmpegVideoExporter.endAddLayers();

        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }

        // Chord presses are added as animations in their own begin/end block, between the two
        // layer groups.
        ArrayList<ChordPressRecordEntity> chordPressRecords = materials.chordPressRecord;
        if (chordPressRecords != null && chordPressRecords.size() > 0) {
            ffmpegVideoExporter.beginAddAnimation();
            MusicInstrumentResources musicInstrumentResources = new MusicInstrumentResources();
            // Runs before any getASFRChord lookup below.
            musicInstrumentResources.checkAnimationSequenceFrameRes(context, new MusicInstrumentResourceFileGenerator());
            // Groups press times by chord name and converts milliseconds to seconds, so 1500
            // becomes 1.5. Within each name the times keep record order; the order in which names
            // are visited comes from the HashMap.
            HashMap<String, ArrayList<Float>> chordPressMapsTime = new HashMap<>();
            ArrayList<Float> times;
            for (ChordPressRecordEntity chordPressRecord : chordPressRecords) {
                times = chordPressMapsTime.get(chordPressRecord.name);
                if (times == null) {
                    times = new ArrayList<>();
                    chordPressMapsTime.put(chordPressRecord.name, times);
                }
                times.add(chordPressRecord.time / 1000f);
            }
            Set<String> chordNames = chordPressMapsTime.keySet();

            // One touch-indicator image is drawn at the indicator's own size, saved once, and
            // reused for every chord.
            bitmap = Bitmap.createBitmap(chordView.getTouchIndicatorWidth(), chordView.getTouchIndicatorHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            chordView.drawTouchIndicator(canvas, 179, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
            saveChordViewBitmapResultCode = saveBitmapToFile(bitmapFile, bitmap);
            bitmap.recycle();
            if (saveChordViewBitmapResultCode != 0) {
                videoExporterListener.onExportFailed(saveChordViewBitmapResultCode);
                return;
            }
            ++imageIndexFlag;
            String chordTouchIndicatorImageFilePath = bitmapFile.getAbsolutePath();
            // A chord is skipped when the view has no draw information for its name, when it has
            // no press times, or when no frames exist for its color.
            for (String chordName : chordNames) {
                ChordView.DrawInformation chordDrawInformation = chordView.findChordDrawInformation(chordName);
                if (chordDrawInformation == null) {
                    continue;
                }
                times = chordPressMapsTime.get(chordName);
                if (times == null || times.size() == 0) {
                    continue;
                }
                String[] chordAnimationResources = musicInstrumentResources.getASFRChord(chordDrawInformation.color);
                if (chordAnimationResources == null || chordAnimationResources.length <= 0) {
                    continue;
                }
                int chordFrameDuration = 500;
                // The position is the button's center relative to the video center. x subtracts
                // bitmapCenterX from the rect's center; y moves from chordViewCenterYInEntireView
                // up to the view's top, then adds the rect's center. With a 720 video, a button
                // centered at (500, 80) and a chord view 200 high, x is 140 and y is 200 - 100 +
                // 80 = 180.
                int x = (int) (-bitmapCenterX + chordDrawInformation.drawRectF.centerX() + 0.5F);
                int y = (int) (chordViewCenterYInEntireView - chordViewHeight / 2f + chordDrawInformation.drawRectF.centerY() + 0.5F);
                // Scales relate the button's shadowed rect to a fixed 131 by 234 size, so a 262 by
                // 234 rect gives 2.0 and 1.0.
                float scaleX = chordDrawInformation.drawRectFWithShadow.width() / 131f;
                float scaleY = chordDrawInformation.drawRectFWithShadow.height() / 234f;
                ffmpegVideoExporter.addAnimation(chordTouchIndicatorImageFilePath, new ArrayList<>(Arrays.asList(chordAnimationResources)), chordFrameDuration, x, y, scaleX, scaleY, times);
            }
            ffmpegVideoExporter.endAddAnimation();
        }

        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }
        // Opens the second layer group, after the animation block. It holds the pitch frames and
        // the stickers.
        ffmpegVideoExporter.beginAddLayers();
        ArrayList<PitchRecordEntity> pitchRecords = materials.pitchSwitchRecord;
        if (pitchRecords != null && pitchRecords.size() > 0) {
            int pitchSize = pitchRecords.size();
            PitchRecordEntity pitchRecord, nextPitchRecord;
            for (int i = 0; i < pitchSize; ++i) {
                pitchRecord = pitchRecords.get(i);
                if (i + 1 < pitchSize) {
                    nextPitchRecord = pitchRecords.get(i + 1);
                } else {
                    nextPitchRecord = null;
                }
                // Redraws the chord view for this pitch. The recorded value is shifted by 6 before
                // it is passed to setPitch.
                chordView.setPitch(pitchRecord.pitchValueWithOffset + 6);
                bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                // The frame uses the chord view's laid-out size, not the full video size.
                bitmap = Bitmap.createBitmap(chordViewWidth, chordViewHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                chordView.drawChordButtonWithoutBackground(canvas, 179);
                saveChordViewBitmapResultCode = saveBitmapToFile(bitmapFile, bitmap);
                bitmap.recycle();
                if (saveChordViewBitmapResultCode != 0) {
                    videoExporterListener.onExportFailed(saveChordViewBitmapResultCode);
                    return;
                }
                // x works out to 0, and y is the chord view's center offset from the video center.
                int x = (int) ((int) (0 + 0) + 0.5F);
                int y = (int) (chordViewCenterYInEntireView + 0);
                int startTime = pitchRecord.time;
                // Each pitch applies from its own time to the next record's time, and the last one
                // until duration.
                int endTime = nextPitchRecord == null ? duration : nextPitchRecord.time;
                ffmpegVideoExporter.addImage(bitmapFile.getAbsolutePath(), x, y, startTime, endTime);
                ++imageIndexFlag;
            }
        }
        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }

        List<MoodAddedStickerEntity> stickers = materials.getStickers();
        if (stickers != null && stickers.size() > 0) {
            for (MoodAddedStickerEntity sticker : stickers) {
                // Null stickers, and stickers whose local file no longer exists, are skipped.
                if (sticker == null || !sticker.isLocalFileExists()) {
                    continue;
                }
                // Center percentages become offsets from the video center, so 0.75 on a 720 video
                // gives (0.75 - 0.5) * 720 = 180. Rotation is converted to radians for this
                // exporter; the OpenGL path passes it unconverted.
                float xInEntireVideo = (sticker.getCenterXPercent() - 0.5f) * videoWidth;
                float yInEntireVideo = (sticker.getCenterYPercent() - 0.5f) * videoHeight;
                float rotate = (float) Math.toRadians(sticker.getRotate());
                float scale = sticker.getScale();
                int x = (int) (xInEntireVideo + 0);
                int y = (int) (yInEntireVideo + 0);
                ffmpegVideoExporter.addSticker(sticker.getLocalFile().getAbsolutePath(), rotate, scale, x, y);
            }
        }

        ffmpegVideoExporter.endAddLayers();
        // Published only now that every layer is in place, so cancel() can reach it. The flag
        // check right after catches a cancel that came before this assignment.
        mVideoExporter = ffmpegVideoExporter;
        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }

        // The export reports through the shared listener, which produces the final callback.
        ffmpegVideoExporter.export(context, videoExporterListener);
    }

    /**
     * Builds the same content as the FFmpeg path on an OpenGLVideoExporter, where every overlay is
     * appended as a sticker with an optional time range. Times here are milliseconds multiplied by
     * 1,000,000, which gives nanoseconds, so 1500 ms becomes 1,500,000,000. Unlike the FFmpeg
     * path, a failed background is reported at the point it fails, and chord presses are expanded
     * into one pair of stickers per press.
     */
    private void generateVideoWithOpenGL(Context context, MusicInstrumentResourceFileGenerator resourceFileGenerator, File renderFolder, File extractAudioFile, File outputFile, MusicInstrumentAccompaniedMaterials materials, final AbsVideoExporter.VideoExporterListener videoExporterListener) {
        DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build();

        int videoWidth = materials.videoSize;
        int videoHeight = materials.videoSize;
        int duration = materials.getDuration();
        OpenGLVideoExporter exporter = new OpenGLVideoExporter();

        // The bit rate is the pixel count times a configured multiple, rounded. A 720 video has
        // 518,400 pixels, so a multiple of 4 gives 2,073,600.
        int videoBitRate = (int) (videoWidth * videoHeight * HelperUtils.getHelperAppInstance().getMoodFluentVideoBitRateMultiple() + 0.5f);
        boolean isVideoNewApi = HelperUtils.getHelperAppInstance().isVideoGenerateNewApi();
        // init receives 30 or 1 depending on the new-API flag, and the flag itself is passed on
        // too. Any nonzero result from init is reported as 13, not as the returned code.
        int errorCode = exporter.init(outputFile, renderFolder, videoWidth, videoHeight, videoBitRate, isVideoNewApi ? 30 : 1, isVideoNewApi, duration);
        if (errorCode != 0) {
            videoExporterListener.onExportFailed(13);
            return;
        }
        // Attaches the merged audio and asks for progress callbacks every 16 milliseconds.
        exporter.audioSource(extractAudioFile);
        exporter.callbackIntervalMilliseconds(16);

        float bitmapCenterX = videoWidth / 2f;
        float bitmapCenterY = videoHeight / 2f;

        int imageIndexFlag = 0;

        List<MoodCustomImageEntity> customImageEntityList = materials.getCustomImages();
        MoodImageEntity maskedImage = materials.getMaskedImage();
        if (maskedImage != null) {
            File maskedImageFile = maskedImage.getLocalFile();
            boolean isGifImage = isGifImageFile(maskedImageFile);
            if (isGifImage) {
                // A GIF becomes the image source directly.
                exporter.imageSource(maskedImageFile.getAbsolutePath(), false);
            } else {
                // Same cover scaling and index-0 write as in the FFmpeg path.
                if (maskedImage.isAvatarImage) {
                    try {
                        Bitmap maskedImageBitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), displayImageOptions);
                        if (maskedImageBitmap == null || maskedImageBitmap.isRecycled()) {
                            maskedImageFile = null;
                        } else {
                            if (maskedImageBitmap.getWidth() != videoWidth || maskedImageBitmap.getHeight() != videoHeight) {
                                Matrix matrix = new Matrix();
                                float scaleX = videoWidth * 1.0f / maskedImageBitmap.getWidth();
                                float scaleY = videoHeight * 1.0f / maskedImageBitmap.getHeight();
                                float scale = Math.max(scaleX, scaleY);
                                matrix.postScale(scale, scale);
                                Bitmap dstBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(dstBitmap);
                                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                                p.setFilterBitmap(true);
                                canvas.drawBitmap(maskedImageBitmap, matrix, p);
                                maskedImageBitmap = dstBitmap;
                            }
                            maskedImageFile = resourceFileGenerator.generateMoodGenerateImageFile(0);
                            try {
                                if (!maskedImageFile.exists() && maskedImageFile.createNewFile() || maskedImageFile.delete()) {
                                    try (FileOutputStream maskedImageOutputStream = new FileOutputStream(maskedImageFile)) {
                                        maskedImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, maskedImageOutputStream);
                                    }
                                    imageIndexFlag = 1;
                                }
                            } catch (Error | Exception ignored) {
                                // the file is validated below before it is used
                            }
                        }
                    } catch (Error | Exception ignored) {
                        maskedImageFile = null;
                    }
                }

                // The same validation as in the FFmpeg path, except that a failed black background
                // is reported at once.
                if (maskedImageFile == null || !maskedImageFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), displayImageOptions) == null) {
                    File tempImageFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                    errorCode = generateDefaultBackground(tempImageFile, videoWidth, videoHeight);
                    if (errorCode == 0) {
                        ++imageIndexFlag;
                        exporter.imageSource(tempImageFile.getAbsolutePath(), false);
                    } else {
                        videoExporterListener.onExportFailed(errorCode);
                        return;
                    }
                } else {
                    exporter.imageSource(maskedImageFile.getAbsolutePath(), false);
                }
            }
        } else {
            ArrayList<MCMediaMergerSourceImage> tempImages = new ArrayList<>();
            if (customImageEntityList != null && customImageEntityList.size() > 0) {
                ImageCropper imageCropper = new ImageCropper();
                for (int i = 0; i < customImageEntityList.size(); ++i) {
                    MoodCustomImageEntity imageEntity = customImageEntityList.get(i);
                    if (!imageEntity.localFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(imageEntity.localFile.getAbsolutePath()), displayImageOptions) == null) {
                        continue;
                    }
                    File imageFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                    int cropResultCode = imageCropper.cropImage(imageFile, imageEntity.localFile.getAbsolutePath(), videoWidth, videoHeight, imageEntity.getLeft(), imageEntity.getRight(), imageEntity.getTop(), imageEntity.getBottom(), imageEntity.getRotation(), imageEntity.isHorizontalTurnOver(), imageEntity.isVerticalTurnOver(), !imageEntity.isUseExifVersion());
                    if (cropResultCode == 0) {
                        // Each cropped image is given 3,000,000,000, which in this path's
                        // nanosecond units is 3 seconds.
                        tempImages.add(new MCMediaMergerSourceImage(imageFile.getAbsolutePath(), 3000000000L));
                        ++imageIndexFlag;
                        imageEntity.setCropppedFile(imageFile);
                    }
                }
            }
            // With no usable custom image, a single black background is used, and a failure is
            // reported at once.
            if (tempImages.size() == 0) {
                File tempImageFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                errorCode = generateDefaultBackground(tempImageFile, videoWidth, videoHeight);
                if (errorCode == 0) {
                    exporter.imageSource(tempImageFile.getAbsolutePath(), false);
                    ++imageIndexFlag;
                } else {
                    videoExporterListener.onExportFailed(errorCode);
                    return;
                }
            } else {
                MCMediaMergerSourceImage[] tempImageFiles = new MCMediaMergerSourceImage[tempImages.size()];
                tempImages.toArray(tempImageFiles);
                exporter.imageSource(tempImageFiles);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        Bitmap bitmap;
        Canvas canvas;
        int saveBitmapRetCode;
        {
            // canvas
            int normalColor = ContextCompat.getColor(context, R.color.yc_black_20);
            // Builds the full-frame static image from the mask fill, the title and the chord
            // buttons, as in the FFmpeg path.
            int maskColor = normalColor;
            bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(maskColor);
        }
        {
            // add title
            TextView customTitleView = (TextView) inflater.inflate(R.layout.part_music_instrument_video_generate_title, null, false);
            MusicInstrumentAccompaniedConfig.configTitleView(1f, customTitleView);
            customTitleView.setText(materials.notationName);
            customTitleView.measure(0, 0);
            customTitleView.layout(0, 0, customTitleView.getMeasuredWidth(), customTitleView.getMeasuredHeight());
            int x = (int) (bitmapCenterX - customTitleView.getMeasuredWidth() / 2f + 0.5F);
            int y = 134;
            canvas.save();
            canvas.translate(x, y);
            customTitleView.draw(canvas);
            canvas.restore();
        }
        // A null lyric fails with code 12 here, before any chord or lyric sticker is added.
        if (materials.lyric == null) {
            videoExporterListener.onExportFailed(12);
            return;
        }
        ChordView chordView = (ChordView) inflater.inflate(R.layout.part_music_instrument_video_generate_chord, null, false);
        chordView.setChords(materials.lyric.mChords);
        MusicInstrumentAccompaniedConfig.configChordView(1f, chordView);
        chordView.measure(View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.AT_MOST));
        chordView.layout(0, 0, chordView.getMeasuredWidth(), chordView.getMeasuredHeight());
        int x = 0;
        // The same placement as in the FFmpeg path: 60 pixels above the bottom edge.
        int y = videoHeight - 60 - chordView.getMeasuredHeight();
        canvas.save();
        canvas.translate(x, y);
        chordView.drawChordButtonWithoutText(canvas, 179);
        canvas.restore();

        File bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
        saveBitmapRetCode = saveBitmapToFile(bitmapFile, bitmap);
        bitmap.recycle();
        if (saveBitmapRetCode != 0) {
            videoExporterListener.onExportFailed(saveBitmapRetCode);
            return;
        }
        // Appended without a time range, unlike the timed stickers that follow.
        exporter.appendSticker(bitmapFile.getAbsolutePath());
        ++imageIndexFlag;

        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }
        // add lyric sticker
        int chordViewWidth = chordView.getWidth();
        int chordViewHeight = chordView.getHeight();
        // The chord view's center measured from the video center, derived as in the FFmpeg path.
        int chordViewCenterYInEntireView = (int) ((bitmapCenterY - chordViewHeight / 2f - 60f) + 0.5F);
        MusicInstrumentAccompaniedLyricView lyricView = (MusicInstrumentAccompaniedLyricView) inflater.inflate(R.layout.part_music_instrument_video_generate_lyric, null, false);
        MusicInstrumentAccompaniedConfig.configLyricView(1f, lyricView);
        lyricView.measure(View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.AT_MOST));
        lyricView.layout(0, 0, lyricView.getMeasuredWidth(), lyricView.getMeasuredHeight());
        lyricView.reset(materials.lyric, true, false, false);
        ArrayList<LyricScrolledRecordEntity> lyricRecords = materials.lyricScrollRecord;
        int lyricRecordsSize = lyricRecords == null ? 0 : lyricRecords.size();
        if (lyricRecordsSize > 0) {
            float lyricViewCenterY = lyricView.getHeight() / 2f;
            for (int i = 0; i < lyricRecordsSize; ++i) {
                LyricScrolledRecordEntity lyricScrolledRecord = lyricRecords.get(i);
                // The multiplication by a long literal keeps the result in long, so 1500 ms
                // becomes 1,500,000,000 with no int overflow. As in the FFmpeg path, empty
                // intervals are skipped.
                long startTime = lyricScrolledRecord.startTimeMillis * 1000000L;
                long endTime = (i == lyricRecordsSize - 1 ? duration : lyricRecords.get(i + 1).startTimeMillis) * 1000000L;
                if (endTime <= startTime) {
                    continue;
                }
                lyricView.setCurrentChordIndex(lyricScrolledRecord.chordIndexInLyric, false);
                bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                bitmap = Bitmap.createBitmap(lyricView.getWidth(), lyricView.getHeight(), Bitmap.Config.ARGB_8888);
                lyricView.draw(new Canvas(bitmap));
                saveBitmapRetCode = saveBitmapToFile(bitmapFile, bitmap);
                bitmap.recycle();
                if (saveBitmapRetCode != 0) {
                    videoExporterListener.onExportFailed(saveBitmapRetCode);
                    return;
                }
                // Placed at x 0 with the same y offset formula as the FFmpeg path, but kept as an
                // unrounded float.
                exporter.appendSticker(bitmapFile.getAbsolutePath(), startTime, endTime, 0.0F, lyricViewCenterY - bitmapCenterY + 246.0F);
                ++imageIndexFlag;
            }
        }

        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }

        ArrayList<ChordPressRecordEntity> chordPressRecords = materials.chordPressRecord;
        if (chordPressRecords != null && chordPressRecords.size() > 0) {
            MusicInstrumentResources musicInstrumentResources = new MusicInstrumentResources();
            // Runs before any getASFRChord lookup below.
            musicInstrumentResources.checkAnimationSequenceFrameRes(context, new MusicInstrumentResourceFileGenerator());
            HashMap<String, ArrayList<Long>> chordPressMapsTime = new HashMap<>();
            ArrayList<Long> times;
            for (ChordPressRecordEntity chordPressRecord : chordPressRecords) {
                times = chordPressMapsTime.get(chordPressRecord.name);
                if (times == null) {
                    times = new ArrayList<>();
                    chordPressMapsTime.put(chordPressRecord.name, times);
                }
                // Press times are converted to nanoseconds here, rather than to seconds as in the
                // FFmpeg path.
                times.add(chordPressRecord.time * 1000000L);
            }
            Set<String> chordNames = chordPressMapsTime.keySet();
            bitmap = Bitmap.createBitmap(chordView.getTouchIndicatorWidth(), chordView.getTouchIndicatorHeight(), Bitmap.Config.ARGB_8888);
            // One touch-indicator image is shared by every press of every chord.
            chordView.drawTouchIndicator(new Canvas(bitmap), 179, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
            saveBitmapRetCode = saveBitmapToFile(bitmapFile, bitmap);
            bitmap.recycle();
            if (saveBitmapRetCode != 0) {
                videoExporterListener.onExportFailed(saveBitmapRetCode);
                return;
            }
            ++imageIndexFlag;
            String chordTouchIndicatorImageFilePath = bitmapFile.getAbsolutePath();
            for (String chordName : chordNames) {
                ChordView.DrawInformation chordDrawInformation = chordView.findChordDrawInformation(chordName);
                if (chordDrawInformation == null) {
                    continue;
                }
                times = chordPressMapsTime.get(chordName);
                if (times == null || times.size() == 0) {
                    continue;
                }
                String[] chordAnimationResources = musicInstrumentResources.getASFRChord(chordDrawInformation.color);
                if (chordAnimationResources == null || chordAnimationResources.length <= 0) {
                    continue;
                }
                // Each press shows the color's frame sequence and the touch indicator for
                // 500,000,000 ns, which is half a second, both placed at the button's center.
                long chordFrameDuration = 500000000L;
                // The same center-relative position as in the FFmpeg path, kept as floats without
                // rounding.
                float centerX = -bitmapCenterX + chordDrawInformation.drawRectF.centerX();
                float centerY = chordViewCenterYInEntireView - chordViewHeight / 2f + chordDrawInformation.drawRectF.centerY();
                float scaleX = chordDrawInformation.drawRectFWithShadow.width() / 131f;
                float scaleY = chordDrawInformation.drawRectFWithShadow.height() / 234f;
                // Null entries are skipped. A chord pressed three times adds six stickers.
                for (Long pressTime : times) {
                    if (pressTime == null) {
                        continue;
                    }
                    exporter.appendSticker(chordAnimationResources, pressTime, pressTime + chordFrameDuration, centerX, centerY, 0.0F, scaleX, scaleY);
                    exporter.appendSticker(chordTouchIndicatorImageFilePath, pressTime, pressTime + chordFrameDuration, centerX, centerY);
                }
            }
        }

        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }
        ArrayList<PitchRecordEntity> pitchRecords = materials.pitchSwitchRecord;
        if (pitchRecords != null && pitchRecords.size() > 0) {
            int pitchSize = pitchRecords.size();
            PitchRecordEntity pitchRecord, nextPitchRecord;
            for (int i = 0; i < pitchSize; ++i) {
                pitchRecord = pitchRecords.get(i);
                if (i + 1 < pitchSize) {
                    nextPitchRecord = pitchRecords.get(i + 1);
                } else {
                    nextPitchRecord = null;
                }
                // Redraws the chord view for each pitch record, shifted by 6 as in the FFmpeg
                // path.
                chordView.setPitch(pitchRecord.pitchValueWithOffset + 6);
                bitmapFile = resourceFileGenerator.generateMoodGenerateImageFile(imageIndexFlag);
                bitmap = Bitmap.createBitmap(chordViewWidth, chordViewHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                chordView.drawChordButtonWithoutBackground(canvas, 179);
                saveBitmapRetCode = saveBitmapToFile(bitmapFile, bitmap);
                bitmap.recycle();
                if (saveBitmapRetCode != 0) {
                    videoExporterListener.onExportFailed(saveBitmapRetCode);
                    return;
                }
                // Reuses the earlier placement variables: x becomes 0 and y becomes the chord
                // view's center offset.
                x = (int) ((int) (0 + 0) + 0.5F);
                y = (int) (chordViewCenterYInEntireView + 0);
                long startTime = pitchRecord.time * 1000000L;
                // Each pitch lasts until the next record's time, or until duration for the last
                // one, converted to nanoseconds.
                long endTime = (nextPitchRecord == null ? duration : nextPitchRecord.time) * 1000000L;
                exporter.appendSticker(bitmapFile.getAbsolutePath(), startTime, endTime, x, y);
                ++imageIndexFlag;
            }
        }
        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }

        List<MoodAddedStickerEntity> stickers = materials.getStickers();
        if (stickers != null && stickers.size() > 0) {
            for (MoodAddedStickerEntity sticker : stickers) {
                if (sticker == null || !sticker.isLocalFileExists()) {
                    continue;
                }
                float xInEntireVideo = (sticker.getCenterXPercent() - 0.5f) * videoWidth;
                float yInEntireVideo = (sticker.getCenterYPercent() - 0.5f) * videoHeight;
                // Rotation is passed as stored, without the radian conversion done in the FFmpeg
                // path. The single scale value is used for both axes.
                float rotate = sticker.getRotate();
                float scale = sticker.getScale();
                exporter.appendSticker(sticker.getLocalFile().getAbsolutePath(), xInEntireVideo, yInEntireVideo, rotate, scale, scale);
            }
        }
        // Published only now, so cancel() can stop it. The check right after catches a cancel that
        // arrived earlier.
        mVideoExporter = exporter;
        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }
        // Wraps the shared listener: progress and completion are forwarded as they are, and a
        // failure with code 7 first calls markOpenGLFailed in the base class before being
        // forwarded.
        exporter.export(context, new AbsVideoExporter.VideoExporterListener() {
            @Override
            public void onExportProgressChanged(float progress) {
                videoExporterListener.onExportProgressChanged(progress);
            }

            @Override
            public void onExportCompleted() {
                videoExporterListener.onExportCompleted();
            }

            @Override
            public void onExportFailed(int code) {
                if (code == 7) {
                    markOpenGLFailed();
                }
                videoExporterListener.onExportFailed(code);
            }
        });
    }

    /**
     * Writes a solid black JPEG of the given size at quality 50, replacing any existing file.
     * Returns 0 on success, and 14 when the file is null, cannot be created, or writing throws.
     * Callers treat any nonzero value as failure and do not advance their image index.
     */
    private int generateDefaultBackground(File file, int width, int height) {
        if (file == null) {
            return 14;
        }
        if (file.exists()) {
            // Removing the old file first lets createNewFile succeed. If the file is still there,
            // creation fails and 14 is returned.
            deleteFile(file, true, true);
        }
        FileOutputStream fileOutputStream = null;
        try {
            boolean isCreated = file.createNewFile();
            if (!isCreated) {
                return 14;
            }
            Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBitmap);
            int r = 0, g = 0, b = 0;
            int blackColor = Color.rgb(r, g, b);
            canvas.drawColor(blackColor);
            fileOutputStream = new FileOutputStream(file);
            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            dstBitmap.recycle();
        } catch (Exception e) {
            return 14;
        } finally {
            // The stream is closed on every path. Close errors are ignored because the result code
            // has already been decided.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }

    /**
     * Same replace-then-write pattern, but writes a PNG and uses 15 as its failure code. The
     * bitmap is not recycled here; every caller recycles it right after the call, whatever the
     * result.
     */
    private int saveBitmapToFile(File file, Bitmap bitmap) {
        if (file == null) {
            return 15;
        }
        if (file.exists()) {
            deleteFile(file, true, true);
        }
        FileOutputStream fileOutputStream = null;
        try {
            boolean isCreated = file.createNewFile();
            if (!isCreated) {
                return 15;
            }
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
        } catch (Exception e) {
            return 15;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }

    /**
     * The listener is called before cleanup, and only the work folder is removed. The output,
     * cover and audio files stay for the listener to use.
     */
    private void callbackSucceed(File workFolder, File outputFile, File coverFile, File audioFile, MusicInstrumentAccompaniedVideoGeneratorListener listener) {
        if (listener != null) {
            listener.onGenerateSucceed(outputFile, coverFile, audioFile);
        }
        deleteFile(workFolder, false, false);
    }

    /**
     * Notifies the listener first, then deletes the work folder, the output video and the merged
     * audio. Cancellation (code 17) and empty reasons are not reported. Any other failure posts a
     * report to the UI thread through a Task.
     */
    private void callbackFailed(File workFolder, File outputFile, File audioFile, final int errorCode, final String reason, MusicInstrumentAccompaniedVideoGeneratorListener listener) {
        if (listener != null) {
            listener.onGenerateFailed(errorCode, outputFile);
        }
        deleteFile(workFolder, false, false);
        deleteFile(outputFile, false, false);
        deleteFile(audioFile, false, false);
        if (TextUtils.isEmpty(reason) || errorCode == 17) {
            return;
        }
        // The report uses the application context rather than the generator's weakly held one.
        final Context context = BaseApplication.getContext();
        if (context == null) {
            return;
        }
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                MoodReportModel reportModel = new MoodReportModel();
                reportModel.report(context, "generate_video", String.format(Locale.ENGLISH, "errno:%1$d,errMsg:%2$s", errorCode, reason));
            }
        }).postToUI();
    }

    /**
     * progress runs from 0 to max, first through the audio share and then through the video share.
     * taskId is the generator's TIMESTAMP.
     */
    public interface MusicInstrumentAccompaniedVideoGeneratorProgressListener {
        void onGenerateProgressChanged(long taskId, int progress, int max);
    }

    /**
     * Success delivers the video, its first-frame cover and the merged audio. Failure delivers the
     * code and the output file, which callbackFailed deletes right after this call returns.
     */
    public interface MusicInstrumentAccompaniedVideoGeneratorListener {
        void onGenerateSucceed(File outputFile, File coverFile, File audioFile);

        void onGenerateFailed(int errorCode, File outputFile);
    }
}
