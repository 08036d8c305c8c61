/*
 * Holds in memory the state of one video-ad viewing and posts a closing statistic to the server.
 * The presenter writes the ad and its cached file together, the duration on first prepare, and the
 * watched seconds once on exit or completion. It reads them back to build the report. Nothing is
 * persisted, so the values last only as long as this instance.
 */
package com.pelnoren.chunk.controller.activity.ad;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.ad.VideoAdEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;

/**
 * 视频广告
 */

public class AbsVideoAdModel implements AbsVideoAdContract.IModel {

    /**
     * Null until saveVideoAd is called; the two second counters stay 0 until they are saved.
     */
    private VideoAdEntity mAdEntity;
    private int mWatchedTimeSeconds;
    private int mVideoDurationSeconds;
    private File mVideoFile;

    /**
     * Package-private, so only code in this package creates the model.
     */
    AbsVideoAdModel() {
    }

    @Override
    public void saveVideoAd(VideoAdEntity entity, File file) {
        // The entity and its cache file are always replaced together, so provideAd and
        // provideVideoFile describe the same ad.
        mAdEntity = entity;
        mVideoFile = file;
    }

    @Override
    public int provideVideoDurationSeconds() {
        return mVideoDurationSeconds;
    }

    @Override
    public void saveVideoDurationSeconds(int seconds) {
        mVideoDurationSeconds = seconds;
    }

    @Override
    public int provideWatchedTimeSeconds() {
        return mWatchedTimeSeconds;
    }

    @Override
    public void saveWatchedTimeSeconds(int seconds) {
        mWatchedTimeSeconds = seconds;
    }

    @Override
    public VideoAdEntity provideAd() {
        return mAdEntity;
    }

    @Override
    public File provideVideoFile() {
        return mVideoFile;
    }

    @Override
    public void requestCallbackServerVideoClosed(Context ctx, int videoId, int playDuration, int totalVideoDuration, String type) {
        // A null context or a null/empty type sends no request.
        if (ctx == null) {
            return;
        }
        // The request is a POST with every number sent as a decimal string, for example duration
        // 16 becomes "16". It uses IgnoreCallback, shows no loading indicator and no toast, so any
        // response or failure is invisible to the user.
        if (type == null || type.length() <= 0) {
            return;
        }
        // /api/advert/video/stat
        // @param videoId String	true		广告id
        // @param playDuration String	true		播放时长
        // @param totalVideoDuration String	true		视频总时长
        new OwnRequest.OwnRequestBuilder(ctx, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/advert/video/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("type", type)
                .param("videoId", Integer.toString(videoId))
                .param("playDuration", Integer.toString(playDuration))
                .param("totalVideoDuration", Integer.toString(totalVideoDuration))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
}
