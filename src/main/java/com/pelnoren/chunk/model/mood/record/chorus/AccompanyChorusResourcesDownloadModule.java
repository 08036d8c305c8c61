/*
 * Downloads all resources needed to join a chorus, in a fixed order: chorus data, then the
 * accompaniment and lyric, then the chorus's original video if it has one, then the chorus audio.
 * Each stage, plus a single 0 to 100 progress value, is reported through Callback. request starts
 * the chain by either fetching chorus data or reusing a supplied entity.
 * processRequestChorusInformationSucceed downloads the accompaniment through
 * MoodRecordDownloadManager, and processAccompanyResourcesDownloadSucceed then loads video and
 * audio through MoodResources. requestedChorus, downloadedAccompany and mAccompanyDownloader keep
 * the results of finished stages, so a retry resumes where the chain stopped, and running blocks a
 * retry while a chain is in flight.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import android.content.Context;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioLinker;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadManager;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.io.File;

public class AccompanyChorusResourcesDownloadModule extends AbsChorusResourcesDownloadModule {
    /**
     * Final progress value. Reaching it is always paired with onResourcesDownloadSucceed.
     */
    private final int MAX = 100;

    /**
     * Progress bands derived from MAX = 100: LYRIC_MAX is 10, ACCOMPANY_MAX is 80 and CHORUS_MAX
     * is 20. The accompaniment stage therefore ends at 80, and the chorus media fill 80 to 100.
     */
    private final int LYRIC_MAX = (int) (MAX * 0.1f);
    private final int ACCOMPANY_MAX = (int) (MAX * 0.8f);
    private final int CHORUS_MAX = (int) (MAX * 0.2f);
    /**
     * Scale applied to raw downloader progress at or above LYRIC_MAX. For example, a raw 60 maps
     * to (60 − 10) × 0.8 + 10 = 50, and a raw 100 gives 82, which is capped at 80.
     */
    private final float accompanyPercent = 0.8f;

    private final Context context;
    private final MoodResourcesFileGenerator mGenerator;
    /**
     * Starts as the chorus passed in, or null when it must be fetched. Once set, it is kept so
     * that a retry does not request it again.
     */
    private ChorusSingEntity requestedChorus;
    private final String feedId;
    private final String sourceFeedId;
    private final BaseUserEntity sourceUser;
    private final int beatId;
    private final MoodRelatedAccompanyEntity beat;
    private final AccompanyInfo accompany;
    private final Callback callback;
    /**
     * Kept across retries so a failed accompaniment download can resume through
     * retryDownloadAccompany. cancel nulls it, so the next attempt builds a new manager.
     */
    private MoodRecordDownloadManager mAccompanyDownloader;
    /**
     * Set by request and cleared by any failure callback or by chorus audio success. retry does
     * nothing while it is true.
     */
    private boolean running;
    /**
     * Set once the accompaniment finishes. When it is present, a retry skips straight to the
     * chorus video and audio stage.
     */
    private AccompanyInfo downloadedAccompany;

    public AccompanyChorusResourcesDownloadModule(Context context, MoodResourcesFileGenerator generator, ChorusSingEntity requestedChorus, String feedId, String sourceFeedId, BaseUserEntity sourceUser, MoodRelatedAccompanyEntity beat, AccompanyInfo accompany, Callback callback) {
        this.context = context;
        this.mGenerator = generator;
        // The beat id prefers the accompany object, then the beat entity, and falls back to 0 when
        // neither is given.
        int beatId = accompany != null ? accompany.getBeatId() : (beat != null ? beat.getBeatId() : 0);
        this.requestedChorus = requestedChorus;
        this.feedId = feedId;
        this.sourceFeedId = sourceFeedId;
        this.sourceUser = sourceUser;
        this.beatId = beatId;
        this.beat = beat;
        this.accompany = accompany;
        this.callback = callback;
    }

    public void request() {
        // Without a context or any accompaniment source, the call returns silently: no callback
        // fires and running is not set.
        if (context == null || (beat == null && accompany == null))
            return;
        running = true;
        // A supplied chorus skips the network lookup. A lookup failure is reported as an
        // accompaniment information failure for this beat.
        if (requestedChorus == null)
            requestChorusInformation(context, feedId, sourceFeedId, new ChorusInformationRequestCallback() {
                @Override
                public void onSucceed(String feedId, ChorusSingEntity chorusSingEntity) {
                    processRequestChorusInformationSucceed(chorusSingEntity);
                }

                @Override
                public void onFailed(String feedId, int code, String des) {
                    callback.onRequestAccompanyInformationFailed(beatId, code, des);
                    running = false;
                }
            });
        else
            processRequestChorusInformationSucceed(requestedChorus);
    }

    /**
     * Runs request again. request reuses requestedChorus, downloadedAccompany and
     * mAccompanyDownloader, so only the stages that did not finish are repeated.
     */
    public void retry() {
        if (running)
            return;
        request();
    }

    public void cancel() {
        // The field is cleared before cancelling, so any later processing creates a new downloader
        // instead of resuming the cancelled one.
        MoodRecordDownloadManager downloadManager = mAccompanyDownloader;
        mAccompanyDownloader = null;
        if (downloadManager != null)
            downloadManager.cancelDownloadAccompany();
    }

    private void processRequestChorusInformationSucceed(final ChorusSingEntity chorus) {
        requestedChorus = chorus;
        // If an earlier attempt already downloaded the accompaniment, the downloader is bypassed
        // entirely.
        if (downloadedAccompany != null)
            processAccompanyResourcesDownloadSucceed(chorus, downloadedAccompany);
        else {
            if (mAccompanyDownloader == null) {
                mAccompanyDownloader = new MoodRecordDownloadManager(context);
                // The listener captures this call's chorus. A downloader that is resumed later
                // keeps reporting the chorus it was created with.
                mAccompanyDownloader.setCallBack(new MoodRecordDownloadCallBack() {
                    @Override
                    public void onRequestAccompanyDetailSuccess(int beatId,
                                                                String beatUrl,
                                                                String singerAvatar,
                                                                String singerName,
                                                                AccompanyUploadUserEntity uploadUserEntity) {
                        callback.onRequestAccompanyInformationSucceed(beatId, chorus, beatUrl, singerAvatar, singerName, uploadUserEntity);
                    }

                    @Override
                    public void onRequestAccompanyDetailFail(int beatId, int code, String des) {
                        callback.onRequestAccompanyInformationFailed(beatId, code, des);
                        running = false;
                    }

                    @Override
                    public void onDownLoadLyricSuccess(AccompanyInfo entity) {
                        // The lyric file is passed only if it exists on disk; otherwise the
                        // callback receives null.
                        File lrcFile = new File(entity.getLocKsc());
                        callback.onDownloadLyricSucceed(
                                beatId,
                                chorus,
                                lrcFile.exists() ? lrcFile : null
                        );
                    }

                    @Override
                    public void onDownLoadAccompanySuccess(AccompanyInfo entity) {
                        processAccompanyResourcesDownloadSucceed(chorus, entity);
                    }

                    @Override
                    public void onProgressUpdate(int percent) {
                        // Raw values below 10 pass through unchanged. Values from 10 up are
                        // compressed into the range 10 to 80.
                        callback.onResourcesProgressUpdated(
                                beatId,
                                percent >= LYRIC_MAX ? Math.min(ACCOMPANY_MAX, (int) ((percent - LYRIC_MAX) * accompanyPercent) + LYRIC_MAX) : percent
                        );
                    }

                    @Override
                    public void onDownLoadAccompanyFail() {
                        callback.onResourcesDownloadFailed(beatId);
                        running = false;
                    }

                    @Override
                    public void onReceiveDownloaded(AccompanyInfo accompanyInfo) {
                        // Used when the accompaniment is already on disk. It replays, in order,
                        // the information, lyric and completion steps that a fresh download
                        // reports separately.
                        callback.onRequestAccompanyInformationSucceed(
                                beatId,
                                chorus,
                                accompanyInfo.getName(),
                                accompanyInfo.getSingerAvatar(),
                                accompanyInfo.getSingerName(),
                                accompanyInfo.getUploadUserEntity()
                        );
                        File lrcFile = new File(accompanyInfo.getLocKsc());
                        callback.onDownloadLyricSucceed(
                                beatId,
                                chorus,
                                lrcFile.exists() ? lrcFile : null
                        );
                        processAccompanyResourcesDownloadSucceed(chorus, accompanyInfo);
                    }
                });
                // Only the Old audio type is forwarded; any other bit value becomes null.
                AccompanyUtils.AccompanyAudioType type = chorus.getBeatAudioBit() == AccompanyUtils.AccompanyAudioType.Old ? AccompanyUtils.AccompanyAudioType.Old : null;
                if (accompany != null)
                    mAccompanyDownloader.execute(accompany, type);
                else {
                    // beat is non-null here, because request returns early when both beat and
                    // accompany are null.
                    mAccompanyDownloader.execute(beat.getBeatId(), beat.getDownloadSource(), type, beat.getAccompanySource());
                }
            } else {
                // A downloader left over from an earlier attempt resumes its own download instead
                // of starting a new one.
                mAccompanyDownloader.retryDownloadAccompany();
            }
        }
    }

    private void processAccompanyResourcesDownloadSucceed(final ChorusSingEntity chorus, final AccompanyInfo accompany) {
        // Sets progress to 80 even if raw accompaniment progress stopped lower. It then records
        // the accompaniment so that later retries skip this stage.
        callback.onResourcesProgressUpdated(beatId, ACCOMPANY_MAX);
        downloadedAccompany = accompany;
        final ChorusSingSourceOriginalVideoEntity video = chorus.getOriginalVideo();
        // With a video, the 20 chorus points split into (int)(20 × 0.8) = 16 for the video and 4
        // for the audio. Without a video, the audio gets all 20.
        int CHORUS_VIDEO_MAX = video != null ? (int) (CHORUS_MAX * 0.8f) : 0;
        int CHORUS_AUDIO_MAX = video != null ? CHORUS_MAX - CHORUS_VIDEO_MAX : CHORUS_MAX;
        // Audio loading is wrapped in a runnable so it can run either immediately or only after
        // the video succeeds.
        final Runnable audioDownloadRunnable = () -> {
            MoodResources resources = new MoodResources();
            resources.loadMoodResource(chorus, mGenerator, new MoodResources.ResourceLoadListener<ChorusSingEntity>() {

                @Override
                public void onNeedNetworkLoading(ChorusSingEntity originEntity) {
                }

                @Override
                public void onDownloadStarted(ChorusSingEntity originEntity) {
                }

                @Override
                public void onDownloadProgressChanged(ChorusSingEntity originEntity, long downloadedSize, long totalSize) {
                    // Audio progress starts after the accompaniment and video bands; with a video,
                    // half the audio gives 80 + 16 + 2 = 98. A zero totalSize makes the float
                    // ratio NaN or infinite, and the int cast plus min keep the share between 0
                    // and CHORUS_AUDIO_MAX.
                    callback.onResourcesProgressUpdated(
                            beatId,
                            CHORUS_VIDEO_MAX + ACCOMPANY_MAX + Math.min(CHORUS_AUDIO_MAX, (int) (1f * downloadedSize / totalSize * CHORUS_AUDIO_MAX))
                    );
                }

                @Override
                public void onDownloadSucceed(final ChorusSingEntity entity, boolean needLoadFromNetwork) {
                    // A positive completion time sends the file through an extra background step
                    // before success is reported. Otherwise, success is reported at once.
                    if (entity.getCompletionTimeMills() > 0)
                        new Task(100, new ITaskHandler() {

                            @Override
                            public void handler(Task task, int type, Object[] params) {
                                // The same handler runs twice: type 100 does the file work on a
                                // background thread, then posts type 101 so the success callbacks
                                // run on the UI thread.
                                if (type == 100) {
                                    // Copies the downloaded audio to a temporary file and links
                                    // the two with the chorus completion time. It then cancels the
                                    // linker and deletes the temporary copy.
                                    File fixedRandomAudioFile = new MoodResourcesFileGenerator().generateMoodVoiceRecordChorusResourceTempFile();
                                    SDCardUtils.copyFile(entity.getLocalFile(), fixedRandomAudioFile);
                                    AudioLinker audioLinker = new AudioLinker();
                                    audioLinker.link(
                                            false,
                                            entity.getLocalFile(),
                                            fixedRandomAudioFile.getAbsolutePath(),
                                            null,
                                            chorus.getCompletionTimeMills(),
                                            false,
                                            null,
                                            0,
                                            0,
                                            -1, -1, null, null
                                    );
                                    audioLinker.cancel();
                                    fixedRandomAudioFile.delete();
                                    new Task(101, this).postToUI();
                                } else if (type == 101) {
                                    callback.onResourcesProgressUpdated(beatId, MAX);
                                    callback.onResourcesDownloadSucceed(beatId, chorus, accompany);
                                }
                            }
                        }).postToBackground();
                    else {
                        callback.onResourcesProgressUpdated(beatId, MAX);
                        callback.onResourcesDownloadSucceed(beatId, chorus, accompany);
                    }
                    // Cleared in both branches. On the background path, running is therefore
                    // already false while the linking task is still pending.
                    running = false;
                }

                @Override
                public void onDownloadFailed(ChorusSingEntity originEntity) {
                    callback.onResourcesDownloadFailed(beatId);
                    running = false;
                }
            });
        };
                // When a video is present, it loads first, and the audio starts only from the
                // video's success callback. A video failure ends the chain without loading audio.
                if (video != null) {
            MoodResources resources = new MoodResources();
            resources.loadMoodResource(video, mGenerator, new MoodResources.ResourceLoadListener<ChorusSingSourceOriginalVideoEntity>() {

                @Override
                public void onNeedNetworkLoading(ChorusSingSourceOriginalVideoEntity originEntity) {
                }

                @Override
                public void onDownloadStarted(ChorusSingSourceOriginalVideoEntity originEntity) {
                }

                @Override
                public void onDownloadProgressChanged(ChorusSingSourceOriginalVideoEntity originEntity, long downloadedSize, long totalSize) {
                    // Video progress spans 80 to 96. For example, 25% downloaded gives 80 +
                    // (int)(0.25 × 16) = 84.
                    callback.onResourcesProgressUpdated(
                            beatId,
                            ACCOMPANY_MAX + Math.min(CHORUS_VIDEO_MAX, (int) (1f * downloadedSize / totalSize * CHORUS_VIDEO_MAX))
                    );
                }

                @Override
                public void onDownloadSucceed(ChorusSingSourceOriginalVideoEntity entity, boolean needLoadFromNetwork) {
                    // Moves progress to the end of the video band before the audio begins.
                    callback.onResourcesProgressUpdated(beatId, ACCOMPANY_MAX + CHORUS_VIDEO_MAX);
                    callback.onChorusVideoDownloadSucceed(entity);
                    audioDownloadRunnable.run();
                }

                @Override
                public void onDownloadFailed(ChorusSingSourceOriginalVideoEntity originEntity) {
                    callback.onResourcesDownloadFailed(beatId);
                    running = false;
                }
            });
        } else {
            audioDownloadRunnable.run();
        }
    }

    /**
     * Each method except onChorusVideoDownloadSucceed receives a beat id. Most pass the one chosen
     * in the constructor, but a fresh accompaniment lookup passes the downloader's own id.
     */
    public interface Callback {
        void onRequestAccompanyInformationSucceed(int beatId, ChorusSingEntity chorus, String beatUrl, String singerAvatar, String singerName, AccompanyUploadUserEntity uploadUserEntity);

        void onRequestAccompanyInformationFailed(int beatId, int code, String des);

        void onDownloadLyricSucceed(int beatId, ChorusSingEntity chorus, File lrc);

        void onResourcesProgressUpdated(int beatId, int progress);

        void onResourcesDownloadSucceed(int beatId, ChorusSingEntity chorus, AccompanyInfo accompany);

        void onResourcesDownloadFailed(int beatId);

        void onChorusVideoDownloadSucceed(ChorusSingSourceOriginalVideoEntity video);
    }
}
