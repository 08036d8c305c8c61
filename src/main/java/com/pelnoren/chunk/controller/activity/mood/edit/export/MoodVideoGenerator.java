/*
 * Renders a mood video from edited materials in three stages run in order. First it mixes voice
 * and music into one audio file with the single or chorus merger. Next it may link a separate
 * original-voice file. Last it renders the video through the OpenGL exporter or the FFmpeg
 * exporter, layering background images, stickers, dialogue bitmaps and a cover. The audio stages
 * block the calling thread, and video results come back through exporter callbacks. The active
 * merger, linker and exporter sit in fields beside a shared cancel flag, so cancelAudioMerge can
 * stop whichever stage is running.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.widget.MoodCoverView;
import com.pelnoren.chunk.app.widget.MoodDialogueTextView;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.VideoExportCore;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioLinker;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioMergeResult;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioMerger;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.ChorusAudioMerger;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.image.ImageCropper;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.video.AbsVideoExporter;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.video.FFmpegVideoExporter;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.video.OpenGLVideoExporter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.init.MoodReportModel;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.mc.videokit.kit.merge.element.MCMediaMergerSourceImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the state of one generation at a time. The cancel flag and the fields for the active
 * worker belong to the instance, so two generations started on the same instance would share one
 * cancel state and overwrite each other's worker references.
 */
public class MoodVideoGenerator extends VideoExportCore {

    private static final String TAG = "MoodVideoGenerator";

    /**
     * The context is held weakly so a pending generation does not keep it alive. If it has already
     * been collected, generateMoodVideo stops at once with code 12 instead of building anything.
     */
    private final WeakReference<Context> mContextRef;

    /**
     * Passed as the first argument of every progress callback, so a listener that follows several
     * generators at once can tell which one a progress value belongs to.
     */
    public final long TIMESTAMP;

    /**
     * Set by cancelAudioMerge and never cleared. The pipeline reads it between stages and again
     * just before each export starts, and turns a cancel into a failure with code 17 and an empty
     * message.
     */
    private boolean isCanceled;

    /**
     * Points at the merger that is currently blocking in mergeAudio, so cancel can reach it from
     * another thread. generateMoodVideo stores a fresh merger here and clears the field again once
     * the merge returns.
     */
    private AudioMerger mAudioMerger;
    /**
     * Plays the same role as mAudioMerger for the chorus mix. It is set only while a chorus merge
     * is running.
     */
    private ChorusAudioMerger mChorusAudioMerger;

    /**
     * True only around the blocking mAudioLinker.link call. The linker field itself is never null,
     * so this flag is what limits cancel to a link that is actually in progress.
     */
    private boolean isAudioLinkerRunning;
    /**
     * Created once per generator and reused for every link. Unlike the merger fields it is never
     * replaced or cleared.
     */
    private final AudioLinker mAudioLinker;

    /**
     * Holds the most recent exporter handed to export. In two-pass renders the second exporter
     * replaces the first one here, so cancel always targets the pass that is in flight.
     */
    private AbsVideoExporter mVideoExporter;

    /**
     * The merger created here serves only as an early cancel target. generateMoodVideo builds its
     * own merger before mixing, and the timestamp is stored as TIMESTAMP.
     */
    public MoodVideoGenerator(Context context, long timestamp) {
        this.mContextRef = new WeakReference<>(context);
        this.mAudioMerger = new AudioMerger(context);
        this.mAudioLinker = new AudioLinker();
        this.TIMESTAMP = timestamp;
    }

    /**
     * Cancels every stage that may be running. The flag is set first so the checks between stages
     * see it even when no worker is active yet. Each merger field is copied to a local and nulled
     * before cancel, so a repeated call never cancels the same merger twice. The exporter field is
     * left in place.
     */
    public void cancelAudioMerge() {
        isCanceled = true;

        AudioMerger audioMerger = this.mAudioMerger;
        this.mAudioMerger = null;
        if (audioMerger != null) {
            audioMerger.cancel();
        }

        ChorusAudioMerger chorusAudioMerger = this.mChorusAudioMerger;
        this.mChorusAudioMerger = null;
        if (chorusAudioMerger != null) {
            chorusAudioMerger.cancel();
        }

        // The linker field always holds an object, so only the running flag tells whether a link
        // is actually blocking and needs to be cancelled.
        if (isAudioLinkerRunning) {
            this.mAudioLinker.cancel();
        }

        AbsVideoExporter videoExporter = this.mVideoExporter;
        if (videoExporter != null) {
            videoExporter.cancel();
        }
    }

    /**
     * @param resourcesFileGenerator 资源文件生成器
     * @param maxProgress 最大进度（总共）
     * @param outputFile 输出文件路径（视频）*
     * @param materials 心情素材
     * @param listener 合成过程监听器
     * @param progressListener 合成进度监听器
     */
    public void generateMoodVideo(final MoodResourcesFileGenerator resourcesFileGenerator, final int maxProgress, final File outputFile, final MoodMaterials materials, final MoodVideoGeneratorListener listener, final MoodVideoGeneratorProgressListener progressListener) {
        // The work folder is created before any check, so every failure path has a folder to hand
        // to callbackFailed, including the null-context path just below.
        File workFolder = resourcesFileGenerator.generateMoodGenerateWorkFolder();

        final Context context = mContextRef.get();
        // A collected context or null materials ends the run with code 12. Nothing else has been
        // created at this point apart from the work folder.
        if (context == null || materials == null) {
            callbackFailed("context or materials is null", workFolder, outputFile, null, null, 12, listener);
            return;
        }

        // Decides whether an original-voice file is produced. Materials that allow chorus always
        // need one and use the older generator. Non-chorus sung material (scriptType 2 in normal
        // sing mode) needs one only when the helper flag is on and the recorded share of the
        // accompaniment reaches the configured percentage.
        boolean needOriginalVoiceFile = false;

        boolean useOldOriginalVoiceGenerator = false;
        if (materials.allowBeChorus()) { // TODO 合唱的时候，必须生成原始音频（混合人声）
            needOriginalVoiceFile = true;
            useOldOriginalVoiceGenerator = true;
        } else if (materials.chorusMaterials == null
                && materials.scriptType == 2
                && TextUtils.equals(materials.singMode, RoomConfig.SingModeEnum.NORMAL.value)
                && HelperUtils.getHelperAppInstance().isNeedUploadOriginalVoiceWithSongsMood() && materials.getDuration() * 1.0f / (materials.accompanyEndTimeMillis - materials.accompanyStartTimeMillis) * 100.f >= HelperUtils.getHelperAppInstance().getNeedUploadOriginalVoiceWithSongsMoodLen()) {
            // Worked example of the share test: duration 30000 with an accompaniment from 10000 to
            // 70000 gives 30000 / 60000 * 100 = 50. A threshold of 50 qualifies, while a threshold
            // of 60 does not.
            needOriginalVoiceFile = true;
        } else {
            // In this case no link pass will report measured peaks. Fixed values are therefore
            // written for the original voice's max volume and gain, and its effect flag is
            // cleared.
            materials.setMaxVolumeOfOriginalVoice(301.0f);
            materials.setGainOfOriginalVoice(301.0f);
            materials.setHasEffectOfOriginalVoice(false);
        }
        // Both optional outputs stay null when they are not wanted. Later steps use this null-ness
        // to choose what to do, and callbackFailed passes the nulls straight on to deleteFile.
        final File originalVoiceFile = needOriginalVoiceFile ? resourcesFileGenerator.generateMoodOriginalVoiceOutputFile(outputFile) : null;

        // An original video file exists only for songsMoodCharacter 1 when a video material is
        // present. Its presence later sends rendering down the two-pass paths.
        final File originalVideoFile = materials.songsMoodCharacter == 1 && materials.videoMaterials != null ? resourcesFileGenerator.generateMoodOriginalVideoOutputFile(outputFile) : null;

        try {
            // scriptType 5 or 6 skips mixing entirely and uses the recorded voice file as the
            // finished audio track.
            final boolean buildMoodVoice = materials.scriptType == 5 || materials.scriptType == 6;
            // Progress budget. With maxProgress 100, audio gets 30 and video gets 70. Inside the
            // audio share, merging gets csmax = 24 and linking gets 6. Merge progress 0.5 reports
            // 12, link progress 0.5 reports 24 + 3 = 27, and video progress 0.5 reports 30 + 35 =
            // 65.
            final int audioMergeMaxProgress = (int) ( maxProgress * .3f );
            final int videoGenerateMaxProgress = maxProgress - audioMergeMaxProgress;
            final int csmax = (int) (audioMergeMaxProgress * 0.8f);
            final int audioLinkMaxProgress = audioMergeMaxProgress - csmax;

            // Stays 0 when mixing is skipped, so the failure check that follows lets the
            // direct-voice path through.
            int audioMergeCode = 0;
            String audioMergeMsg = "reason is null";

            // On the direct-voice path the voice file itself becomes the audio source for the
            // video. Otherwise a fresh work audio file receives the mix.
            final File musicMoodFile = buildMoodVoice ? new File(materials.voiceFilePath) : resourcesFileGenerator.generateMoodGenerateWorkAudioFile(outputFile);
            if (!buildMoodVoice) {
                // Single-voice mix. A missing music entity becomes an empty music path rather than
                // a null one.
                if (materials.chorusMaterials == null) { // 非合唱
                    final AudioMergeResult result;
                    MoodMusicEntity music = materials.getMusic();
                    String musicPath = music != null ? music.getPath() : "";

                    // A new merger is created for each run and stored in mAudioMerger, so cancel
                    // can reach it while mergeAudio blocks. The field is cleared once the call
                    // returns.
                    final AudioMerger audioMerger = new AudioMerger(context);
                    mAudioMerger = audioMerger;
                    result = audioMerger.mergeAudio(musicMoodFile, materials.getReverberationId()
                            , materials.getReverberationStrength()
                            , materials.getToneId()
                            , materials.getToneStrength()
                            , materials.getEQ()
                            , materials.voiceFilePath
                            , materials.getVoiceVolume()
                            , materials.getVoiceAlignment()
                            , musicPath
                            , materials.getMusicVolume()
                            , materials.accompanyStartTimeMillis
                            , materials.voiceStartTimeMillis
                            , materials.pitch
                            , materials.autoSupplement
                            , materials.getDeNoiseId()
                            , materials.getDeEsserId(), new AudioMerger.AudioMergerProgressListener() {
                        @Override
                        public void onAudioMergeProgress(float progress) {
                            if (progressListener != null) {
                                // Merge progress runs from 0 to 1 and fills only the first csmax
                                // units of the overall progress.
                                progressListener.onGenerateProgressChanged(MoodVideoGenerator.this.TIMESTAMP, (int) (progress * csmax), maxProgress);
                            }
                        }
                    });
                    audioMergeCode = result.code;
                    mAudioMerger = null;
                    if (result != null && result.msg != null) {
                        audioMergeMsg = result.msg;
                    }
                } else { // 合唱
                    final AudioMergeResult result;
                    MoodMusicEntity music = materials.getMusic();
                    String musicPath = music != null ? music.getPath() : "";

                    // Chorus mix. Beyond the single-voice inputs it takes the partner's voice
                    // path, volume and start time from chorusMaterials.
                    final ChorusAudioMerger chorusAudioMerger = new ChorusAudioMerger(context);
                    mChorusAudioMerger = chorusAudioMerger;
                    result = chorusAudioMerger.mergeAudio(musicMoodFile, materials.getReverberationId()
                            , materials.getReverberationStrength()
                            , materials.getToneId()
                            , materials.getToneStrength()
                            , materials.getEQ()
                            , materials.chorusMaterials.sourceVoicePath
                            , materials.getTaVoiceVolume()
                            , materials.voiceFilePath
                            , materials.getVoiceVolume()
                            , materials.getVoiceAlignment()
                            , musicPath
                            , materials.getMusicVolume()
                            , materials.accompanyStartTimeMillis
                            , materials.chorusMaterials.sourceVoiceStartTimeMillis
                            , materials.voiceStartTimeMillis
                            , materials.pitch
                            , materials.autoSupplement
                            ,materials.getDeNoiseId()
                            ,materials.getDeEsserId(), new ChorusAudioMerger.AudioMergerProgressListener() {
                        @Override
                        public void onAudioMergeProgress(float progress) {
                            if (progressListener != null) {
                                progressListener.onGenerateProgressChanged(MoodVideoGenerator.this.TIMESTAMP, (int) (progress * csmax), maxProgress);
                            }
                        }
                    });

                    audioMergeCode = result.code;
                    mChorusAudioMerger = null;
                    if (result != null && result.msg != null) {
                        audioMergeMsg = result.msg;
                    }
                }
            }

            // A non-zero merge code fails with the merger's own code and message. The message is
            // prefixed according to which mix ran.
            if (audioMergeCode != 0) {
                callbackFailed(String.format(Locale.ENGLISH, (materials.chorusMaterials == null ? "audio generate failed: " : "chorus audio generate failed: ") + "%1$s", audioMergeMsg), workFolder, outputFile, originalVoiceFile, originalVideoFile, audioMergeCode, listener);
                return;
            }

            // Cancel check after mixing. Code 17 with an empty message means callbackFailed sends
            // no error report for it.
            if (isCanceled) {
                callbackFailed("", workFolder, outputFile, originalVoiceFile, originalVideoFile, 17, listener);
                return;
            }

            // TODO 生成原始音频
            if (originalVoiceFile != null) {
                // The flag is raised just before the blocking link call and lowered after it
                // returns. It is the only window in which cancel touches the linker.
                isAudioLinkerRunning = true;

                // Links the voice on its own, passing true and a null third argument. The start
                // offset is voiceStartTimeMillis plus the voice alignment, so 1200 and 80 start
                // the voice at 1280.
                AudioMergeResult audioLinkerResult = mAudioLinker.link(true, originalVoiceFile, materials.voiceFilePath, null,
                        materials.voiceStartTimeMillis + materials.getVoiceAlignment(),
                        useOldOriginalVoiceGenerator, materials.getEQ(), materials.getToneId(), materials.getToneStrength(), materials.getDeNoiseId(), materials.getDeEsserId(), new AudioLinker.AudioLinkerProgressListener() {
                            @Override
                            public void onAudioLinkProgress(float progress) {
                                if (progressListener != null) {
                                    // Link progress fills the band from csmax up to
                                    // audioMergeMaxProgress. With the numbers above that is the
                                    // band from 24 to 30.
                                    progressListener.onGenerateProgressChanged(TIMESTAMP, (int) (progress * audioLinkMaxProgress) + csmax, maxProgress);
                                }
                            }
                        }, new AudioLinker.AudioLinkerPeakListener() {
                            @Override
                            public void onReceivedPeakOfOriginalVoice(float maxVolume, float gain, boolean hasEffect) {
                                // Measured peak values from the linker are written into materials,
                                // taking the place of the fixed values used when no original voice
                                // is produced.
                                materials.setMaxVolumeOfOriginalVoice(maxVolume);
                                materials.setGainOfOriginalVoice(gain);
                                materials.setHasEffectOfOriginalVoice(hasEffect);
                            }
                        });

                // Only reached after a successful mix, so the linker's code now decides the check
                // that follows.
                audioMergeCode = audioLinkerResult.code;
                isAudioLinkerRunning = false;
                audioMergeMsg = audioLinkerResult != null && audioLinkerResult.msg != null ? audioLinkerResult.msg : "reason is null";
            }

            // A zero code is not enough on its own. If the original-voice file is missing or has
            // zero length, the run still fails with code 20.
            if (audioMergeCode != 0) {
                callbackFailed(String.format(Locale.ENGLISH, "original voice generate failed: %1$s", audioMergeMsg), workFolder, outputFile, originalVoiceFile, originalVideoFile, audioMergeCode, listener);
                return;
            } else {
                if (originalVoiceFile != null) {
                    if (!originalVoiceFile.exists() || originalVoiceFile.length() == 0) {
                        callbackFailed("original voice generated but file is empty", workFolder, outputFile, originalVoiceFile, originalVideoFile, 20, listener);
                        return;
                    }
                }
            }

            // Second cancel check, made after all audio work and before any render setup.
            if (isCanceled) {
                callbackFailed("", workFolder, outputFile, originalVoiceFile, originalVideoFile, 17, listener);
                return;
            }

            // Rendering uses its own work folder, separate from the folder used for audio work.
            File generateVideoWorkFolder = resourcesFileGenerator.generateMoodGenerateRenderWorkFolder();

            // 开始生成视频
            final AbsVideoExporter.VideoExporterListener videoExporterListener = new AbsVideoExporter.VideoExporterListener() {
                @Override
                public void onExportProgressChanged(float progress) {
                    if (progressListener != null) {
                        progressListener.onGenerateProgressChanged(TIMESTAMP, (int) (progress * videoGenerateMaxProgress) + audioMergeMaxProgress, maxProgress);
                    }
                }

                @Override
                public void onExportCompleted() {
                    if (progressListener != null) {
                        // Progress is set to full before the cover copy. A listener can therefore
                        // see full progress and then still receive a failure with code 18.
                        progressListener.onGenerateProgressChanged(TIMESTAMP, maxProgress, maxProgress);
                    }

                    // The cover is copied from the path that materials reports. A missing source
                    // or a failed copy fails with code 18 after the video is already finished, and
                    // callbackFailed then deletes that finished video.
                    File cover = resourcesFileGenerator.generateMoodCoverOutputFile(outputFile);
                    File generateCoverFile = new File(materials.getCoverFilePath());
                    if (!generateCoverFile.exists() || !SDCardUtils.copyFile(generateCoverFile, cover)) {
                        callbackFailed("copy cover file failed.", workFolder, outputFile, originalVoiceFile, originalVideoFile, 18, listener);
                        return;
                    }

                    callbackSucceed(workFolder, outputFile, cover, originalVoiceFile, originalVideoFile, listener);
                }

                @Override
                public void onExportFailed(int error) {
                    // The label is taken from supportVideoExtract, which is set before any export
                    // starts.
                    callbackFailed(String.format(Locale.ENGLISH, "%1$s:generate mood video failed.", materials.supportVideoExtract == 1 ? "openGL" : "ffmpeg"), workFolder, outputFile, originalVoiceFile, originalVideoFile, error, listener);
                }
            };

            // Reset to 0 and then set to 1 for OpenGL or 2 for FFmpeg. The failure message in the
            // listener above reads this value.
            materials.supportVideoExtract = 0;
            // OpenGL is used only when shouldTryOpenGLFirst allows it and support accepts the
            // mixed audio path. Otherwise the FFmpeg route runs with HQ forced off.
            if (shouldTryOpenGLFirst() && OpenGLVideoExporter.support(musicMoodFile.getAbsolutePath())) {
                materials.supportVideoExtract = 1;

                generateVideoWithOpenGL(context, resourcesFileGenerator, generateVideoWorkFolder, musicMoodFile, outputFile, originalVideoFile, materials, videoExporterListener);
            } else {
                materials.supportVideoExtract = 2;
                materials.setHQ(false);

                // The FFmpeg route splits on the original video file: a single-pass render without
                // one, and a two-pass chorus render with one.
                if (originalVideoFile == null) {
                    generateVideoWithFFmpeg(context, resourcesFileGenerator, generateVideoWorkFolder, musicMoodFile, outputFile, materials, videoExporterListener);
                } else {
                    generateChorusVideoWithFFmpeg(context, resourcesFileGenerator, generateVideoWorkFolder, musicMoodFile, outputFile, originalVideoFile, materials, videoExporterListener);
                }
            }
        } catch (Exception e) {
            // Only exceptions raised while this method is still on the stack end up here, with
            // code 13. The original video file is not passed on this path.
            LogUtil.e(TAG, "unknown error:" + e.getMessage());
            callbackFailed(String.format(Locale.ENGLISH, "unknown error:%1$s", e.getMessage()), workFolder, outputFile, originalVoiceFile, null, 13, listener);
        }
    }

    /**
     * OpenGL route. It builds one exporter and chooses a background: the video material, a GIF, an
     * avatar scaled to cover the frame, cropped custom images or a black default. It then appends
     * stickers, timed dialogue bitmaps and a cover before exporting. When an original video file
     * is wanted, a second exporter renders the video material with stickers only into that file,
     * and it starts only after the first export completes.
     */
    private void generateVideoWithOpenGL(Context context, MoodResourcesFileGenerator resourcesFileGenerator, File generateRenderWorkFolder, File musicMoodFile, File outputFile, File originalVideoFile, MoodMaterials materials, final AbsVideoExporter.VideoExporterListener videoExporterListener) {

        // Images load without memory or disk caching. These loads also serve as a decode check: a
        // null result rejects the file.
        DisplayImageOptions imageOptions = LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build();

        int videoWidth = materials.videoWidth;
        int videoHeight = materials.videoHeight;
        int duration = materials.getDuration();

        OpenGLVideoExporter videoExporter = new OpenGLVideoExporter();

        final XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();

        // Bitrate is width times height times a multiple, rounded. Video materials use the HD or
        // the normal multiple depending on isHQ, and image-only moods use the fluent multiple. For
        // example, 720x1280 gives 921600 times the chosen multiple.
        int bitrate = (int)( videoWidth * videoHeight * (materials.videoMaterials != null ? (materials.isHQ() ? helper.getMoodHDVideoBitRateMultiple() : helper.getMoodNormalVideoBitRateMultiple()) : helper.getMoodFluentVideoBitRateMultiple()) + 0.5f);

        final boolean isVideoGenerateNewApi = helper.isVideoGenerateNewApi();
        // Passes 30 or 1 as the fifth init argument depending on the new-API flag. A non-zero init
        // result ends the route with code 13 before any layer is added.
        int result = videoExporter.init(outputFile, generateRenderWorkFolder, videoWidth, videoHeight, bitrate, isVideoGenerateNewApi ? 30 : 1, isVideoGenerateNewApi, duration);
        if (result != 0) {
            videoExporterListener.onExportFailed(13);
            return;
        }

        videoExporter.audioSource(musicMoodFile);
        videoExporter.callbackIntervalMilliseconds(16);

        // Numbers the temporary image files. Every background, crop and dialogue bitmap takes the
        // next index, so none of them overwrite each other. The cover reuses the final value
        // without incrementing, because it is the last file made.
        int bgIndex = 0;

        if (materials.videoMaterials == null) {
            List<MoodCustomImageEntity> customImageEntities = materials.getCustomImages();

            MoodImageEntity maskedImageEntity = materials.getMaskedImage();
            if (maskedImageEntity != null) {
                File maskedImageFile = maskedImageEntity.getLocalFile();
                // A GIF mask is handed over as it is, with no scaling or copy.
                if (isGifImageFile(maskedImageFile)) {
                    videoExporter.imageSource(maskedImageFile.getAbsolutePath(), false);
                } else {
                    Bitmap bitmap;

                    // An avatar is redrawn at video size and written as a PNG so it fills the
                    // whole frame.
                    if (maskedImageEntity.isAvatarImage) {
                        File backgroundFile = null;
                        try {
                            bitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), imageOptions);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                if (bitmap.getWidth() != videoWidth || bitmap.getHeight() != videoHeight) {
                                    // 头像的尺寸与视频不一样，缩放到覆盖整个视频尺寸
                                    Matrix matrix = new Matrix();

                                    // Worked example: a 400x400 avatar in a 720x1280 video gives
                                    // sx 1.8 and sy 3.2, so s is 3.2. The image becomes 1280x1280
                                    // drawn from the top-left corner, and its right 560 pixels
                                    // fall outside the frame.
                                    float sx = videoWidth * 1.f / bitmap.getWidth();
                                    float sy = videoHeight * 1.f / bitmap.getHeight();

                                    float s = Math.max(sx, sy);

                                    matrix.postScale(s, s);

                                    Bitmap scaledBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);

                                    Canvas canvas = new Canvas(scaledBitmap);

                                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    paint.setFilterBitmap(true);// 设置抗锯齿

                                    canvas.drawBitmap(bitmap, matrix, paint);

                                    bitmap = scaledBitmap;
                                }

                                backgroundFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);

                                // 创建或清理目标文件后写入头像图片
                                if (!backgroundFile.exists()) {
                                    // writePng runs only after the target file was created or an
                                    // old file deleted. If neither step succeeds the file is left
                                    // missing, and the check below replaces it.
                                    if (backgroundFile.createNewFile() || backgroundFile.delete()) {
                                        writePng(bitmap, backgroundFile);
                                    }
                                } else if (backgroundFile.delete()) {
                                    writePng(bitmap, backgroundFile);
                                }

                            }
                        } catch (Exception | Error e) {
                            LogUtil.e(TAG, "create avatar background image file failed:" + e.getMessage());
                        }

                        // Still null when the avatar did not load. The next check then substitutes
                        // the black default.
                        maskedImageFile = backgroundFile;
                    }

                    // Any background that is missing or cannot be decoded is replaced by a
                    // generated black image. If even that cannot be written, the route fails with
                    // code 14.
                    if (maskedImageFile == null || !maskedImageFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), imageOptions) == null) {// 自绘制
                        maskedImageFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                        if (generateDefaultBackground(maskedImageFile, videoWidth, videoHeight) != 0) {
                            videoExporterListener.onExportFailed(14);
                            return;
                        }
                    }

                    videoExporter.imageSource(maskedImageFile.getAbsolutePath(), false);
                }
            } else {
                List<MCMediaMergerSourceImage> cropImageList = new ArrayList<>();
                ImageCropper imageCropper;

                // 多张裁剪图片
                if (customImageEntities != null && customImageEntities.size() > 0) {
                    imageCropper = new ImageCropper();
                    for (int i = 0; i < customImageEntities.size(); i++) {
                        MoodCustomImageEntity entity = customImageEntities.get(i);
                        if (entity.localFile == null || !entity.localFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(entity.localFile.getAbsolutePath()), imageOptions) == null) {
                            continue;
                        }

                        File tempOutputFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                        int errorNo = imageCropper.cropImage(tempOutputFile, entity.localFile.getAbsolutePath(), videoWidth, videoHeight, entity.getLeft(), entity.getRight(), entity.getTop(), entity.getBottom(), entity.getRotation(), entity.isHorizontalTurnOver(), entity.isVerticalTurnOver(), !entity.isUseExifVersion());
                        if (errorNo == 0) {
                            // Every cropped image gets the same fixed 3000000000 value as its
                            // second argument.
                            cropImageList.add(new MCMediaMergerSourceImage(tempOutputFile.getAbsolutePath(), 3000000000l));
                            entity.setCropppedFile(tempOutputFile);
                        }
                    }
                }

                // When no crop survives, a black default takes the place of the images. If that
                // cannot be written, the route fails with code 14.
                if (cropImageList.size() == 0) {
                    File backgroundFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                    if (generateDefaultBackground(backgroundFile, videoWidth, videoHeight) != 0) {
                        videoExporterListener.onExportFailed(14);
                        return;
                    }
                    videoExporter.imageSource(backgroundFile.getAbsolutePath(), false);
                } else {
                    videoExporter.imageSource(cropImageList.toArray(new MCMediaMergerSourceImage[cropImageList.size()]));
                }
            }
        } else {
            // A video material is used directly as the source, passing true as the second
            // argument.
            videoExporter.imageSource(materials.videoMaterials.videoFilePath, true);
        }

        List<MoodAddedStickerEntity> stickerEntities = materials.getStickers();
        if (stickerEntities != null && stickerEntities.size() > 0) {
            for (MoodAddedStickerEntity entity : stickerEntities) {
                if (entity == null || !entity.isLocalFileExists()) {
                    continue;
                }

                // The sticker position changes from a centre percent to a pixel offset from the
                // video centre. A value of 0.75 across 720 gives +180, and 0.5 gives 0. The same
                // scale is passed for both axes.
                videoExporter.appendSticker(entity.getLocalFile().getAbsolutePath(), (entity.getCenterXPercent() - .5f) * videoWidth, (entity.getCenterYPercent() - .5f) * videoHeight, entity.getRotate(), entity.getScale(), entity.getScale());
            }
        }

        List<MoodDialogueEntity> entities = materials.dialogues;
        if (entities != null && entities.size() > 0) {
            // One dialogue view is reused for every line. It is configured once, then for each
            // line the text is set, the view is measured unconstrained and laid out, and it is
            // drawn into a bitmap of its natural size.
            MoodDialogueTextView dialogueTextView = new MoodDialogueTextView(context);
            dialogueTextView.setVideoSize(videoWidth, videoHeight);
            dialogueTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialogueTextView.setDialogueStyle(materials.getDialogueStyle());

            MoodDialogueColorEntity moodDialogueColorEntity = materials.getDialogueColor();
            int colorMode = materials.getDialogueColorMode();
            // Colour choice: with no colour entity the text is white on transparent. Mode 2 draws
            // textColor on a color background. Any other mode uses color as the text colour on
            // transparent.
            if (moodDialogueColorEntity == null) {
                dialogueTextView.setColors(Color.WHITE, Color.TRANSPARENT);
            } else {
                if (colorMode == 2) {
                    dialogueTextView.setColors(moodDialogueColorEntity.textColor, moodDialogueColorEntity.color);
                } else {
                    dialogueTextView.setColors(moodDialogueColorEntity.color, Color.TRANSPARENT);
                }
            }

            int specModel = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            for (int i = 0; i < entities.size(); i++) {
                MoodDialogueEntity entity = entities.get(i);
                if (entity == null) {
                    continue;
                }

                File cover = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                // Lines whose target file checkFileAvailable rejects are skipped, but their index
                // is still used up.
                if (!checkFileAvailable(cover)) {
                    continue;
                }

                dialogueTextView.setText(entity.getDialogue());

                dialogueTextView.measure(specModel, specModel);
                dialogueTextView.layout(0, 0, dialogueTextView.getMeasuredWidth(), dialogueTextView.getMeasuredHeight());

                Bitmap coverBitmap = Bitmap.createBitmap(dialogueTextView.getMeasuredWidth(), dialogueTextView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                dialogueTextView.draw(new Canvas(coverBitmap));

                // The bitmap is recycled in finally whether or not the write succeeds. When the
                // write fails, the line is skipped and never appended.
                try {
                    writePng(coverBitmap, cover);
                } catch (FileNotFoundException e) {
                    LogUtil.e(TAG, "create dialogue image file failed:" + e.getMessage());
                    continue;
                } finally {
                    coverBitmap.recycle();
                }

                // OpenGL takes dialogue start and end times multiplied by 1,000,000, so 2 becomes
                // 2,000,000, while the FFmpeg routes pass the times unscaled. Every line is placed
                // at the same shared dialogue centre percent.
                videoExporter.appendSticker(cover.getAbsolutePath(), entity.getStartTime() * 1000000L, entity.getEndTime() * 1000000L, (materials.getDialogueCenterXPercent() - 0.5f) * videoWidth, (materials.getDialogueCenterYPercent() - 0.5f) * videoHeight);
            }
        }

        int coverStyleId = materials.getCoverStyleId();
        // A cover is added only when the style id is not the no-id value. Its view is measured at
        // exactly the video size so it spans the whole frame.
        if (!MoodCoverStyle.StaticParams.isNoId(coverStyleId)) {
            MoodCoverStyle coverStyle = MoodCoverStyle.StaticParams.look(coverStyleId);

            MoodCoverView moodCoverView = new MoodCoverView(context);
            moodCoverView.setVideoSize(videoWidth, videoHeight);
            moodCoverView.setTitle(materials.getCoverTitle());
            moodCoverView.setNickname(materials.getCoverNickname());
            moodCoverView.setStyle(coverStyle);

            moodCoverView.measure(View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.EXACTLY));

            moodCoverView.layout(0, 0, moodCoverView.getMeasuredWidth(), moodCoverView.getMeasuredHeight());

            File generateCover = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex);
            Bitmap coverBitmap = moodCoverView.createCoverBitmap();
            if (coverBitmap != null) {
                try {
                    writePng(coverBitmap, generateCover);
                    // Appended with fixed values 0, 4_000_000_000, 1_000_000_000 and
                    // 1_000_000_000. The FFmpeg fade uses 0, 4_000, 1_000 and 1_000, which are the
                    // same figures divided by 1,000,000.
                    videoExporter.appendSticker(generateCover.getAbsolutePath(), 0, 4_000_000_000L, 1_000_000_000L, 1_000_000_000L, 0.0f, 0.0f);
                } catch (FileNotFoundException e) {
                    LogUtil.e(TAG, "create cover background image file failed:" + e.getMessage());
                } finally {
                    coverBitmap.recycle();
                }
            }
        }

        // Last cancel check before export. It runs after all layer files are written, while
        // mVideoExporter still holds any previous exporter.
        if (isCanceled) {
            videoExporterListener.onExportFailed(17);
            return;
        }

        // Stored just before export so that cancel can reach this exporter while it runs.
        mVideoExporter = videoExporter;

        if (originalVideoFile == null) {
            videoExporter.export(context, new AbsVideoExporter.VideoExporterListener() {
                @Override
                public void onExportProgressChanged(float progress) {
                    videoExporterListener.onExportProgressChanged(progress);
                }

                @Override
                public void onExportCompleted() {
                    videoExporterListener.onExportCompleted();
                }

                @Override
                public void onExportFailed(int error) {
                    // Error 7 is the only code recorded through markOpenGLFailed before it is
                    // forwarded. All other codes pass straight through.
                    if (error == 7) {
                        MoodVideoGenerator.markOpenGLFailed();
                    }
                    videoExporterListener.onExportFailed(error);
                }
            });
        } else {
            // 有原始视频时，再单独生成一份带贴纸的原始视频
            final int fWidth = videoWidth;
            final int fHeight = videoHeight;
            // Two passes share the progress range. The first export maps to 0 to 0.5, and the
            // second export maps to 0.5 to 1.
            videoExporter.export(context, new AbsVideoExporter.VideoExporterListener() {
                @Override
                public void onExportProgressChanged(float progress) {
                    videoExporterListener.onExportProgressChanged(progress * .5f);
                }

                @Override
                public void onExportCompleted() {
                    // 生成插入素材视频
                    int duration = materials.getDuration();

                    // Second exporter. It renders the video material with stickers only into
                    // originalVideoFile, with no audio source, dialogues or cover. It always uses
                    // the HD bitrate multiple and passes 1 as the fifth init argument.
                    OpenGLVideoExporter videoExporter = new OpenGLVideoExporter();

                    final XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();

                    int bitrate = (int)( fWidth * fHeight * helper.getMoodHDVideoBitRateMultiple() + 0.5f);

                    int result = videoExporter.init(originalVideoFile, generateRenderWorkFolder, fWidth, fHeight, bitrate, 1, isVideoGenerateNewApi, duration);
                    if (result != 0) {
                        videoExporterListener.onExportFailed(13);
                        return;
                    }

                    videoExporter.callbackIntervalMilliseconds(16);
                    videoExporter.imageSource(materials.videoMaterials.videoFilePath, true);

                    List<MoodAddedStickerEntity> stickerEntities = materials.getStickers();
                    if (stickerEntities != null && stickerEntities.size() > 0) {
                        for (MoodAddedStickerEntity entity : stickerEntities) {
                            if (entity == null || !entity.isLocalFileExists()) {
                                continue;
                            }

                            videoExporter.appendSticker(entity.getLocalFile().getAbsolutePath(), (entity.getCenterXPercent() - .5f) * fWidth, (entity.getCenterYPercent() - .5f) * fHeight, entity.getRotate(), entity.getScale(), entity.getScale());
                        }
                    }

                    // 添加主要素材后，如果被取消，则算作取消合成成功
                    if (isCanceled) {
                        videoExporterListener.onExportFailed(17);
                        return;
                    }

                    // Replaces the first exporter in the field, so cancel targets this second
                    // pass.
                    mVideoExporter = videoExporter;
                    videoExporter.export(context, new AbsVideoExporter.VideoExporterListener() {
                        @Override
                        public void onExportProgressChanged(float progress) {
                            videoExporterListener.onExportProgressChanged(progress * .5f + .5f);
                        }

                        @Override
                        public void onExportCompleted() {
                            videoExporterListener.onExportCompleted();
                        }

                        @Override
                        public void onExportFailed(int error) {
                            if (error == 7) {
                                MoodVideoGenerator.markOpenGLFailed();
                            }
                            videoExporterListener.onExportFailed(error);
                        }
                    });
                }

                @Override
                public void onExportFailed(int error) {
                    if (error == 7) {
                        MoodVideoGenerator.markOpenGLFailed();
                    }
                    videoExporterListener.onExportFailed(error);
                }
            });
        }
    }

    /**
     * FFmpeg single-pass route. It chooses the background the same way as the OpenGL route but
     * builds the exporter from the chosen source. errorCode tracks the most recent failing step,
     * and when no exporter gets built, control falls through to report that code at the end.
     * Stickers and dialogues go in after beginAddLayers, and the cover goes in through a
     * fade-animation block.
     */
    private void generateVideoWithFFmpeg(Context context, MoodResourcesFileGenerator resourcesFileGenerator, File generateRenderWorkFolder, File musicMoodFile, File outputFile, MoodMaterials materials, AbsVideoExporter.VideoExporterListener videoExporterListener) {
        DisplayImageOptions imageOptions = LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build();

        FFmpegVideoExporter videoExporter = null;

        int videoWidth = materials.videoWidth;
        int videoHeight = materials.videoHeight;
        int duration = materials.getDuration();

        // Stays 13 unless a later step overwrites it. It is reported only when no exporter is
        // built or when configuration fails.
        int errorCode = 13;
        int bgIndex = 0;

        if (materials.videoMaterials == null) {
            List<MoodCustomImageEntity> customImageEntities = materials.getCustomImages();

            MoodImageEntity maskedImageEntity = materials.getMaskedImage();
            if (maskedImageEntity != null) {
                File maskedImageFile = maskedImageEntity.getLocalFile();
                if (isGifImageFile(maskedImageFile)) {
                    // A GIF mask becomes the exporter source directly, with false and true as the
                    // flags.
                    videoExporter = new FFmpegVideoExporter(maskedImageFile.getAbsolutePath(), false, true);
                } else {
                    Bitmap bitmap;

                    if (maskedImageEntity.isAvatarImage) {
                        File backgroundFile = null;
                        try {
                            bitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), imageOptions);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                if (bitmap.getWidth() != videoWidth || bitmap.getHeight() != videoHeight) {
                                    // 头像的尺寸与视频不一样，缩放到覆盖整个视频尺寸
                                    Matrix matrix = new Matrix();

                                    float sx = videoWidth * 1.f / bitmap.getWidth();
                                    float sy = videoHeight * 1.f / bitmap.getHeight();

                                    float s = Math.max(sx, sy);

                                    matrix.postScale(s, s);

                                    Bitmap scaledBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);

                                    Canvas canvas = new Canvas(scaledBitmap);

                                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    paint.setFilterBitmap(true);// 设置抗锯齿

                                    canvas.drawBitmap(bitmap, matrix, paint);

                                    bitmap = scaledBitmap;
                                }

                                backgroundFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);

                                // 创建或清理目标文件后写入头像图片
                                if (!backgroundFile.exists()) {
                                    if (backgroundFile.createNewFile() || backgroundFile.delete()) {
                                        writePng(bitmap, backgroundFile);
                                    }
                                } else if (backgroundFile.delete()) {
                                    writePng(bitmap, backgroundFile);
                                }

                            }
                        } catch (Exception | Error e) {
                            LogUtil.e(TAG, "create avatar background image file failed:" + e.getMessage());
                        }

                        maskedImageFile = backgroundFile;
                    }

                    if (maskedImageFile == null || !maskedImageFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(maskedImageFile.getAbsolutePath()), imageOptions) == null) {// 自绘制
                        maskedImageFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                        // The default background's result becomes errorCode, and the exporter is
                        // built only when that result is 0.
                        errorCode = generateDefaultBackground(maskedImageFile, videoWidth, videoHeight);
                        if (errorCode == 0) {
                            videoExporter = new FFmpegVideoExporter(new File[]{maskedImageFile});
                        }
                    } else {
                        videoExporter = new FFmpegVideoExporter(new File[]{maskedImageFile});
                    }
                }
            } else {
                List<File> cropImageList = new ArrayList<>();
                ImageCropper imageCropper;

                // 多张裁剪图片
                if (customImageEntities != null && customImageEntities.size() > 0) {
                    imageCropper = new ImageCropper();
                    for (int i = 0; i < customImageEntities.size(); i++) {
                        MoodCustomImageEntity entity = customImageEntities.get(i);

                        if (entity.localFile == null || !entity.localFile.exists() || ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.FILE.wrap(entity.localFile.getAbsolutePath()), imageOptions) == null) {
                            continue;
                        }

                        File tempOutputFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                        // errorCode is overwritten by every crop. The outcome is decided later by
                        // whether any crop survived and, if none did, by the default background's
                        // result.
                        errorCode = imageCropper.cropImage(tempOutputFile, entity.localFile.getAbsolutePath(), videoWidth, videoHeight, entity.getLeft(), entity.getRight(), entity.getTop(), entity.getBottom(), entity.getRotation(), entity.isHorizontalTurnOver(), entity.isVerticalTurnOver(), !entity.isUseExifVersion());
                        if (errorCode == 0) {
                            cropImageList.add(tempOutputFile);
                            entity.setCropppedFile(tempOutputFile);
                        }
                    }
                }

                if (cropImageList.size() == 0) {
                    File backgroundFile = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                    errorCode = generateDefaultBackground(backgroundFile, videoWidth, videoHeight);
                    if (errorCode != 0) {
                        videoExporter = null;
                    } else {
                        videoExporter = new FFmpegVideoExporter(new File[]{backgroundFile});
                    }
                } else {
                    videoExporter = new FFmpegVideoExporter(cropImageList.toArray(new File[cropImageList.size()]));
                }
            }
        } else {
            videoExporter = new FFmpegVideoExporter(materials.videoMaterials.videoFilePath, true, true);
        }

        // 没有视频素材的就就需要生成默认的素材（如全黑背景图）

        if (videoExporter != null) {
            // Configures the output file, size, duration, mixed audio and render folder. A
            // non-zero result skips all layers and is reported at the end.
            errorCode = videoExporter.configVideoParams(outputFile, videoWidth, videoHeight, duration, musicMoodFile, generateRenderWorkFolder);
            if (errorCode == 0) {
                videoExporter.beginAddLayers();

                List<MoodAddedStickerEntity> stickerEntities = materials.getStickers();
                if (stickerEntities != null && stickerEntities.size() > 0) {
                    for (MoodAddedStickerEntity entity : stickerEntities) {
                        if (entity == null || !entity.isLocalFileExists()) {
                            continue;
                        }

                        // FFmpeg takes the rotation in radians, so 90 degrees becomes about
                        // 1.5708. It also takes a single scale and pixel offsets truncated to int.
                        videoExporter.addSticker(entity.getLocalFile().getAbsolutePath(), (float) Math.toRadians(entity.getRotate()), entity.getScale(), (int) ((entity.getCenterXPercent() - 0.5f) * videoWidth), (int) ((entity.getCenterYPercent() - 0.5f) * videoHeight));
                    }
                }

                List<MoodDialogueEntity> entities = materials.dialogues;
                if (entities != null && entities.size() > 0) {
                    MoodDialogueTextView dialogueTextView = new MoodDialogueTextView(context);

                    dialogueTextView.setVideoSize(videoWidth, videoHeight);
                    dialogueTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dialogueTextView.setDialogueStyle(materials.getDialogueStyle());

                    MoodDialogueColorEntity moodDialogueColorEntity = materials.getDialogueColor();
                    int colorMode = materials.getDialogueColorMode();
                    if (moodDialogueColorEntity == null) {
                        dialogueTextView.setColors(Color.WHITE, Color.TRANSPARENT);
                    } else {
                        if (colorMode == 2) {
                            dialogueTextView.setColors(moodDialogueColorEntity.textColor, moodDialogueColorEntity.color);
                        } else {
                            dialogueTextView.setColors(moodDialogueColorEntity.color, Color.TRANSPARENT);
                        }
                    }

                    int specModel = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    for (int i = 0; i < entities.size(); i++) {
                        MoodDialogueEntity entity = entities.get(i);
                        if (entity == null) {
                            continue;
                        }

                        File cover = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex++);
                        if (!checkFileAvailable(cover)) {
                            continue;
                        }

                        dialogueTextView.setText(entity.getDialogue());

                        dialogueTextView.measure(specModel, specModel);
                        dialogueTextView.layout(0, 0, dialogueTextView.getMeasuredWidth(), dialogueTextView.getMeasuredHeight());

                        Bitmap coverBitmap = Bitmap.createBitmap(dialogueTextView.getMeasuredWidth(), dialogueTextView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        dialogueTextView.draw(new Canvas(coverBitmap));

                        try {
                            writePng(coverBitmap, cover);
                        } catch (FileNotFoundException e) {
                            LogUtil.e(TAG, "create dialogue image file failed:" + e.getMessage());
                            continue;
                        } finally {
                            coverBitmap.recycle();
                        }

                        // Dialogue start and end times are passed unscaled, unlike on the OpenGL
                        // route.
                        videoExporter.addDialogue(cover.getAbsolutePath(),
                                (int) ((materials.getDialogueCenterXPercent() - 0.5f) * videoWidth),
                                (int) ((materials.getDialogueCenterYPercent() - 0.5f) * videoHeight),
                                entity.getStartTime(),
                                entity.getEndTime());
                    }

                    videoExporter.endAddLayers();
                }

                int coverStyleId = materials.getCoverStyleId();
                if (!MoodCoverStyle.StaticParams.isNoId(coverStyleId)) {
                    MoodCoverStyle coverStyle = MoodCoverStyle.StaticParams.look(coverStyleId);

                    MoodCoverView moodCoverView = new MoodCoverView(context);
                    moodCoverView.setVideoSize(videoWidth, videoHeight);
                    moodCoverView.setTitle(materials.getCoverTitle());
                    moodCoverView.setNickname(materials.getCoverNickname());
                    moodCoverView.setStyle(coverStyle);

                    moodCoverView.measure(View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.EXACTLY));

                    moodCoverView.layout(0, 0, moodCoverView.getMeasuredWidth(), moodCoverView.getMeasuredHeight());

                    File generateCover = resourcesFileGenerator.generateMoodGenerateImageFile(bgIndex);
                    Bitmap coverBitmap = moodCoverView.createCoverBitmap();

                    // Besides the null check, a recycled bitmap is also refused, so it is never
                    // written.
                    if (coverBitmap != null && !coverBitmap.isRecycled()) {
                        try {
                            writePng(coverBitmap, generateCover);
                            videoExporter.beginAddFadeAnimation();
                            videoExporter.addFadeAnimation(generateCover.getAbsolutePath(), 0, 0, 0, 4_000, 1_000, 1_000);
                            videoExporter.endAddFadeAnimation();
                        } catch (FileNotFoundException e) {
                            LogUtil.e(TAG, "create cover image file failed:" + e.getMessage());
                        } finally {
                            coverBitmap.recycle();
                        }
                    }
                }

                if (isCanceled) {
                    videoExporterListener.onExportFailed(17);
                    return;
                }

                // The exporter is stored, then export starts with the shared listener directly.
                // This route does not rescale progress or record error 7.
                mVideoExporter = videoExporter;
                videoExporter.export(context, videoExporterListener);
                return;
            }
        }

        // Reached only when no exporter was built or when configuration returned a non-zero code.
        videoExporterListener.onExportFailed(errorCode);
    }

    /**
     * FFmpeg chorus route in two passes. The first pass renders the video material with stickers
     * and no audio into originalVideoFile. When it completes, a second exporter takes
     * originalVideoFile as its source and adds dialogues, the cover and the mixed audio into
     * outputFile. Progress maps to 0 to 0.4 for the first pass and 0.4 to 1 for the second.
     */
    private void generateChorusVideoWithFFmpeg(Context context, MoodResourcesFileGenerator resourcesFileGenerator, File generateRenderWorkFolder, File musicMoodFile, File outputFile, File originalVideoFile, MoodMaterials materials, final AbsVideoExporter.VideoExporterListener videoExporterListener) {
        FFmpegVideoExporter videoExporter = null;

        int videoWidth = materials.videoWidth;
        int videoHeight = materials.videoHeight;
        int duration = materials.getDuration();

        int errorCode = 13;

        // Without a video material this route reports code 12, because there is no source to
        // render.
        if (materials.videoMaterials == null) {
            videoExporterListener.onExportFailed(12);
        } else {
            videoExporter = new FFmpegVideoExporter(materials.videoMaterials.videoFilePath, true, false);
        }

        if (videoExporter != null) {
            // Passing null for the audio keeps the first pass silent. The mixed track is added
            // only in the second pass.
            errorCode = videoExporter.configVideoParams(originalVideoFile, videoWidth, videoHeight, duration, null, generateRenderWorkFolder);
            if (errorCode == 0) {
                videoExporter.beginAddLayers();

                List<MoodAddedStickerEntity> stickerEntities = materials.getStickers();
                if (stickerEntities != null && stickerEntities.size() > 0) {
                    for (MoodAddedStickerEntity entity : stickerEntities) {
                        if (entity == null || !entity.isLocalFileExists()) {
                            continue;
                        }

                        videoExporter.addSticker(entity.getLocalFile().getAbsolutePath(), (float) Math.toRadians(entity.getRotate()), entity.getScale(), (int) ((entity.getCenterXPercent() - 0.5f) * videoWidth), (int) ((entity.getCenterYPercent() - 0.5f) * videoHeight));
                    }
                }

                // 添加主要素材后，如果被取消，则算作取消合成成功
                if (isCanceled) {
                    videoExporterListener.onExportFailed(17);
                    return;
                }

                mVideoExporter = videoExporter;
                videoExporter.export(context, new AbsVideoExporter.VideoExporterListener() {
                    @Override
                    public void onExportProgressChanged(float progress) {
                        // The value is capped at 0.4 so the first pass never claims the second
                        // pass's share.
                        videoExporterListener.onExportProgressChanged(Math.min(progress * .4f, .4f));
                    }

                    @Override
                    public void onExportFailed(int error) {
                        videoExporterListener.onExportFailed(error);
                    }

                    @Override
                    public void onExportCompleted() {
                        int errorCode = 0;

                        // The second pass reads the first pass's output file, which is why it is
                        // built only inside the completion callback.
                        FFmpegVideoExporter videoExporter = new FFmpegVideoExporter(originalVideoFile.getAbsolutePath(), true, true);
                        errorCode = videoExporter.configVideoParams(outputFile, videoWidth, videoHeight, duration, musicMoodFile, generateRenderWorkFolder);
                        if (errorCode == 0) {
                            videoExporter.beginAddLayers();

                            // Numbering starts again at 0, because this route makes no background
                            // or crop images that could collide with these files.
                            int tempImageIndex = 0;
                            List<MoodDialogueEntity> entities = materials.dialogues;
                            if (entities != null && entities.size() > 0) {
                                MoodDialogueTextView dialogueTextView = new MoodDialogueTextView(context);
                                dialogueTextView.setVideoSize(videoWidth, videoHeight);
                                dialogueTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                dialogueTextView.setDialogueStyle(materials.getDialogueStyle());

                                MoodDialogueColorEntity moodDialogueColorEntity = materials.getDialogueColor();
                                int colorMode = materials.getDialogueColorMode();
                                if (moodDialogueColorEntity == null) {
                                    dialogueTextView.setColors(Color.WHITE, Color.TRANSPARENT);
                                } else {
                                    if (colorMode == 2) {
                                        dialogueTextView.setColors(moodDialogueColorEntity.textColor, moodDialogueColorEntity.color);
                                    } else {
                                        dialogueTextView.setColors(moodDialogueColorEntity.color, Color.TRANSPARENT);
                                    }
                                }

                                int specModel = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                                for (int i = 0; i < entities.size(); i++) {
                                    MoodDialogueEntity entity = entities.get(i);
                                    if (entity == null) {
                                        continue;
                                    }

                                    File cover = resourcesFileGenerator.generateMoodGenerateImageFile(tempImageIndex++);
                                    if (!checkFileAvailable(cover)) {
                                        continue;
                                    }

                                    dialogueTextView.setText(entity.getDialogue());

                                    dialogueTextView.measure(specModel, specModel);
                                    dialogueTextView.layout(0, 0, dialogueTextView.getMeasuredWidth(), dialogueTextView.getMeasuredHeight());

                                    Bitmap coverBitmap = Bitmap.createBitmap(dialogueTextView.getMeasuredWidth(), dialogueTextView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                    dialogueTextView.draw(new Canvas(coverBitmap));

                                    try {
                                        writePng(coverBitmap, cover);
                                    } catch (FileNotFoundException e) {
                                        LogUtil.e(TAG, "create dialogue image file failed:" + e.getMessage());
                                        continue;
                                    } finally {
                                        coverBitmap.recycle();
                                    }

                                    videoExporter.addDialogue(cover.getAbsolutePath(),
                                            (int) ((materials.getDialogueCenterXPercent() - 0.5f) * videoWidth),
                                            (int) ((materials.getDialogueCenterYPercent() - 0.5f) * videoHeight),
                                            entity.getStartTime(),
                                            entity.getEndTime());
                                }

                                videoExporter.endAddLayers();
                            }

                            int coverStyleId = materials.getCoverStyleId();
                            if (!MoodCoverStyle.StaticParams.isNoId(coverStyleId)) {
                                MoodCoverStyle coverStyle = MoodCoverStyle.StaticParams.look(coverStyleId);

                                MoodCoverView moodCoverView = new MoodCoverView(context);
                                moodCoverView.setVideoSize(videoWidth, videoHeight);
                                moodCoverView.setTitle(materials.getCoverTitle());
                                moodCoverView.setNickname(materials.getCoverNickname());
                                moodCoverView.setStyle(coverStyle);

                                moodCoverView.measure(View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.EXACTLY));

                                moodCoverView.layout(0, 0, moodCoverView.getMeasuredWidth(), moodCoverView.getMeasuredHeight());

                                File generateCover = resourcesFileGenerator.generateMoodGenerateImageFile(tempImageIndex);
                                Bitmap coverBitmap = moodCoverView.createCoverBitmap();

                                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                                    try {
                                        writePng(coverBitmap, generateCover);
                                        videoExporter.beginAddFadeAnimation();
                                        videoExporter.addFadeAnimation(generateCover.getAbsolutePath(), 0, 0, 0, 4_000, 1_000, 1_000);
                                        videoExporter.endAddFadeAnimation();
                                    } catch (FileNotFoundException e) {
                                        LogUtil.e(TAG, "create cover image file failed:" + e.getMessage());
                                    } finally {
                                        coverBitmap.recycle();
                                    }
                                }
                            }

                            if (isCanceled) {
                                videoExporterListener.onExportFailed(17);
                                return;
                            }

                            mVideoExporter = videoExporter;
                            videoExporter.export(context, new AbsVideoExporter.VideoExporterListener() {
                                @Override
                                public void onExportProgressChanged(float progress) {
                                    // Example: second-pass progress 0.5 gives 0.3 + 0.4 = 0.7. The
                                    // min keeps the total at or below 1.
                                    videoExporterListener.onExportProgressChanged(Math.min(progress * .6f, .6f) + .4f);
                                }

                                @Override
                                public void onExportCompleted() {
                                    videoExporterListener.onExportCompleted();
                                }

                                @Override
                                public void onExportFailed(int error) {
                                    videoExporterListener.onExportFailed(error);
                                }
                            });
                        } else {
                            // A configuration failure in the second pass is reported with its own
                            // code.
                            videoExporterListener.onExportFailed(errorCode);
                        }
                    }
                });
                return;
            }
        }

        videoExporterListener.onExportFailed(errorCode);
    }

    /**
     * Writes the bitmap as PNG. Android ignores the quality value for this lossless format. Close
     * errors are swallowed, while FileNotFoundException propagates when the file cannot be opened,
     * and callers catch it to skip that layer.
     */
    private static void writePng(Bitmap bitmap, File file) throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 生成默认的背景文件
     */
    private int generateDefaultBackground(File file, int width, int height) {
        // Returns 0 on success. It returns 14 for a null file, a failed creation or any exception.
        // An existing file is handed to deleteFile first so that createNewFile can succeed, and
        // the result is an opaque black JPEG at quality 50.
        if (file == null) {
            return 14;
        }

        if (file.exists()) {
            deleteFile(file, true, true);
        }

        FileOutputStream fileOutputStream = null;
        try {
            if (file.createNewFile()) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                final int bgColor = 0xFF000000;
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(bgColor);

                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);

                bitmap.recycle();
            } else {
                return 14;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "create default background image file failed:" + e.getMessage());
            return 14;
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
     * 生成成功时回调
     *
     * @param workFolder        工作目录
     * @param outputFile        正常生成的视频文件
     * @param cover             封面文件
     * @param originalVoiceFile 原始音频文件
     * @param originalVideoFile 原始视频文件（如果有的话）
     * @param listener          合成结果监听器
     */
    private void callbackSucceed(File workFolder, File outputFile, File cover, File originalVoiceFile, File originalVideoFile, MoodVideoGeneratorListener listener) {
        // The listener is notified first, then only the work folder goes to deleteFile. The video,
        // cover, voice and original video files are kept as results.
        if (listener != null) {
            listener.onGenerateSucceed(outputFile, cover, originalVoiceFile, originalVideoFile);
        }

        deleteFile(workFolder, false, false);
    }

    /**
     * 合成失败
     *
     * @param message           失败时的消息（可以为空，该消息主要用以失败时的上报错误日志用）
     * @param workFolder        工作目录
     * @param outputFile        正常生成的视频文件
     * @param originalVoiceFile 原始音频文件
     * @param originalVideoFile 原始视频文件（如果有的话）
     * @param errorCode         错误码
     * @param listener          合成结果监听器
     */
    private void callbackFailed(final String message, File workFolder, File outputFile, File originalVoiceFile, File originalVideoFile, final int errorCode, MoodVideoGeneratorListener listener) {
        // The listener hears of the failure first. After that the work folder and all three output
        // files are handed to deleteFile, including nulls for outputs that were never wanted.
        if (listener != null) {
            listener.onGenerateFailed(errorCode, outputFile);
        }

        deleteFile(workFolder, false, false);
        deleteFile(outputFile, false, false);
        deleteFile(originalVoiceFile, false, false);
        deleteFile(originalVideoFile, false, false);

        // No report is sent for an empty message or for code 17. Every cancel path passes both, so
        // cancellations are never reported.
        if (!TextUtils.isEmpty(message)) {
            if (errorCode == 17) {
                return;
            }

            // Uses the application context rather than the weakly held one, so a report can still
            // be sent after the caller's context is gone. The report is built inside a Task posted
            // to the UI thread.
            final Context context = BaseApplication.getContext();
            if (context != null) {
                Task task = new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int i, Object[] objects) {
                        MoodReportModel moodReportModel = new MoodReportModel();
                        moodReportModel.report(context, "generate_video", String.format(Locale.ENGLISH, "errno:%1$d,errMsg:%2$s", errorCode, message));
                    }
                });
                task.postToUI();
            }
        }
    }

    /**
     * Receives the final outcome. Success carries the output files, and failure carries the error
     * code together with the output path.
     */
    public interface MoodVideoGeneratorListener {
        void onGenerateSucceed(File videoFile, File coverFile, File originalVoiceFile, File originalVideoFile);

        /**
         * The video file passed here has already been handed to deleteFile by the time the
         * callback returns.
         */
        void onGenerateFailed(int code, File videoFile);
    }

    /**
     * Progress arrives as an int between 0 and max, tagged with the generator's TIMESTAMP. Audio
     * takes the first 30 percent of max and video the rest.
     */
    public interface MoodVideoGeneratorProgressListener {
        void onGenerateProgressChanged(long timestamp, int progress, int max);
    }
}
