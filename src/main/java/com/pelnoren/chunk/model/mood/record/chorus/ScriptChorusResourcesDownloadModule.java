/*
 * Fetches everything a performer needs for a chorus script as a chain of asynchronous stages:
 * chorus information, full script details, the script's resource pack, the lyric file and then the
 * chorus original voice. Each stage's result is cached in a field, so request and retry resume
 * from the first unfinished stage. Download progress goes to the callback on a 0–100 scale, with
 * the script pack covering 0–20 and the chorus voice 20–100. running is true from request until a
 * failure or the final success.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import android.content.Context;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityWithScriptType;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.io.File;

/**
 * @description 表演者模式
 */
public class ScriptChorusResourcesDownloadModule extends AbsChorusResourcesDownloadModule {

    /**
     * SCRIPT_MAX splits the 100-point progress scale into 20 points for the script pack and 80 for
     * the chorus voice, giving weights of 0.2 and 0.8.
     */
    private final int MAX = 100;
    private final int SCRIPT_MAX = 20;
    private final int CHORUS_MAX = MAX - SCRIPT_MAX;
    private final float scriptPercent = (float) SCRIPT_MAX / (float) MAX;
    private final float chorusPercent = (float) CHORUS_MAX / (float) MAX;
    private final Context mContext;
    private final MoodResourcesFileGenerator mGenerator;
    private final SimplifiedConvertUtils mConverter;
    private final String feedId;
    private final int scriptId;
    private final MoodScriptDetailEntity mScript;
    private final Callback callback;
    private boolean running;
    /**
     * These three fields are the stage caches that let retry skip finished work.
     */
    private ChorusSingEntity requestedChorus;
    private MoodScriptDetailEntity requestedScript;
    private MoodScriptDetailEntity downloadedScript;
    private final String sourceFeedId;

    public ScriptChorusResourcesDownloadModule(Context mContext, MoodResourcesFileGenerator mGenerator, SimplifiedConvertUtils mConverter, ChorusSingEntity chorusSingEntity, String firstFeedId, String sourceFeedId, BaseUserEntity userEntity, int scriptId, MoodScriptDetailEntity mScript, Callback callback) {
        this.mContext = mContext;
        this.mGenerator = mGenerator;
        this.mConverter = mConverter;
        this.requestedChorus = chorusSingEntity;
        this.feedId = firstFeedId;
        this.sourceFeedId = sourceFeedId;
        this.scriptId = scriptId;
        this.mScript = mScript;
        this.callback = callback;
    }

    /**
     * A null context returns without any callback and without setting running.
     */
    public void request() {
        if (mContext == null) return;
        running = true;
        if (requestedChorus == null) {
            requestChorusInformation(mContext, feedId, sourceFeedId, new ChorusInformationRequestCallback() {
                @Override
                public void onSucceed(String feedId, ChorusSingEntity chorus) {
                    processRequestChorusInformationSucceed(chorus);
                }

                @Override
                public void onFailed(String feedId, int statusCode, String message) {
                    // A chorus information failure is reported through the script-information
                    // failure callback, carrying this module's scriptId.
                    callback.onRequestScriptInformationFailed(scriptId, statusCode, message);
                    running = false;
                }
            });
        } else {
            processRequestChorusInformationSucceed(requestedChorus);
        }
    }

    /**
     * Does nothing while a chain is running; otherwise it restarts through request, which reuses
     * the cached stages.
     */
    public void retry() {
        if (!running){
            request();
        }
    }

    private void processRequestChorusInformationSucceed(ChorusSingEntity chorus) {
        this.requestedChorus = chorus;
        if (requestedScript == null) {
            // 需要请求剧本详细信息
            if (this.mScript != null && this.mScript.isFullVersion()) {
                processScriptInformationSucceed(chorus, mScript);
            } else {
                requestScriptInformation(mContext, scriptId, mConverter, new ScriptInformationRequestCallback() {
                    @Override
                    public void onSucceed(int scriptId, MoodScriptDetailEntityWithScriptType script) {
                        // script 实际是 MoodScriptDetailEntityWithScriptType
                        processScriptInformationSucceed(chorus, script);
                    }

                    @Override
                    public void onFailed(int scriptId, int retcode, String retmsg) {
                        callback.onRequestScriptInformationFailed(scriptId, retcode, retmsg);
                        running = false;
                    }
                });
            }
        } else {
            processScriptInformationSucceed(chorus, requestedScript);
        }
    }

    private void processScriptInformationSucceed(ChorusSingEntity chorus, MoodScriptDetailEntity script) {
        this.requestedScript = script;
        // Fires every time this stage is reached, including on retries that reuse the cached
        // script.
        this.callback.onRequestScriptInformationSucceed(scriptId, chorus, script);
        // 需要请求下载资源
        if (this.downloadedScript == null) {
            new MoodResources().loadMoodScriptResource(script, this.mGenerator, new MoodResources.ResourceLoadListener<MoodScriptDetailEntity>() {
                @Override
                public void onDownloadStarted(MoodScriptDetailEntity resources) {

                }

                @Override
                public void onDownloadProgressChanged(MoodScriptDetailEntity resources, long currentLength, long totalLength) {
                    // For example, 50 of 100 bytes gives 50 × 100 / 100 × 0.2 = 10, and the result
                    // never exceeds 20.
                    callback.onResourcesProgressUpdated(resources, Math.min(SCRIPT_MAX, (int) (currentLength * 100.0f / totalLength * scriptPercent)));
                }

                @Override
                public void onDownloadSucceed(MoodScriptDetailEntity resources, boolean isDownloaded) {
                    // Progress is forced to 20 on success, including when the resources were
                    // already present.
                    callback.onResourcesProgressUpdated(resources, SCRIPT_MAX);
                    processScriptResourcesDownloadSucceed(chorus, resources);
                }

                @Override
                public void onDownloadFailed(MoodScriptDetailEntity resources) {
                    callback.onResourcesDownloadFailed(resources);
                    running = false;
                }

                @Override
                public void onNeedNetworkLoading(MoodScriptDetailEntity resources) {

                }
            });
        } else {
            processScriptResourcesDownloadSucceed(chorus, downloadedScript);
        }
    }

    private void processScriptResourcesDownloadSucceed(ChorusSingEntity chorus, MoodScriptDetailEntity script) {
        // 下载歌词
        final File lyricResourceFile = this.mGenerator.generateMoodScriptDialogueResource(script.getId(), script.getResourcesUrl(), script.getLyricFileName());
        this.callback.onDownloadLyricSucceed(script, chorus, lyricResourceFile.exists() ? lyricResourceFile : null);
        // 加载配音资源
        this.downloadedScript = script;
        new MoodResources().loadMoodResource(chorus, this.mGenerator, new MoodResources.ResourceLoadListener<ChorusSingEntity>() {
            @Override
            public void onDownloadStarted(ChorusSingEntity resources) {

            }

            @Override
            public void onDownloadProgressChanged(ChorusSingEntity resources, long currentLength, long totalLength) {
                // For example, 40 of 80 bytes gives 40 × 100 / 80 × 0.8 = 40, which is offset to
                // 60 on the overall scale.
                callback.onResourcesProgressUpdated(script, SCRIPT_MAX + Math.min(CHORUS_MAX, (int) (currentLength * 100.0f / totalLength * chorusPercent)));
            }

            @Override
            public void onDownloadSucceed(ChorusSingEntity resources, boolean isDownloaded) {
                callback.onResourcesProgressUpdated(script, MAX);
                callback.onResourcesDownloadSucceed(script, resources);
                running = false;
            }

            @Override
            public void onDownloadFailed(ChorusSingEntity resources) {
                // A chorus voice failure is reported with the script, not the chorus entity.
                callback.onResourcesDownloadFailed(script);
                running = false;
            }

            @Override
            public void onNeedNetworkLoading(ChorusSingEntity resources) {

            }
        });
    }

    public interface Callback {
        void onRequestScriptInformationFailed(int scriptId, int statusCode, String message);

        void onRequestScriptInformationSucceed(int scriptId, ChorusSingEntity chorus, MoodScriptDetailEntity script);

        void onResourcesProgressUpdated(MoodScriptDetailEntity script, int progress);

        void onDownloadLyricSucceed(MoodScriptDetailEntity script, ChorusSingEntity chorusSing, File dialogueFile);

        void onResourcesDownloadSucceed(MoodScriptDetailEntity script, ChorusSingEntity chorus);

        void onResourcesDownloadFailed(MoodScriptDetailEntity script);
    }
}
