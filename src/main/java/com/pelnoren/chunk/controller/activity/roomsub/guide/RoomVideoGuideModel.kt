/*
 * Keeps one guide video's entity, video and cover files, total duration and watched seconds in
 * plain fields of this instance, and sends the watch-time stat. Nothing is persisted: each save
 * call overwrites the field that its matching provide call returns, and before any save the
 * providers return null or 0. requestStatics reads none of these fields, so the caller passes in
 * the video id and watched seconds.
 */
package com.pelnoren.chunk.controller.activity.roomsub.guide

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.SingVideoEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.io.File

class RoomVideoGuideModel : RoomVideoGuideContract.IModel {

    private var mVideoEntity: SingVideoEntity? = null
    private var mVideoFile: File? = null
    private var mCoverFile: File? = null
    /**
     * Both counters start at 0, so reading them before a save gives 0 rather than null.
     */
    private var mWatchedSeconds: Int = 0
    private var mVideoDurationSeconds: Int = 0

    override fun saveVideoParams(entity: SingVideoEntity, videoFile: File, coverFile: File) {
        mVideoEntity = entity
        mVideoFile = videoFile
        mCoverFile = coverFile
    }

    override fun provideVideoFile(): File? {
        return mVideoFile
    }

    override fun provideCoverFile(): File? {
        return mCoverFile
    }

    override fun provideVideoEntity(): SingVideoEntity? {
        return mVideoEntity
    }

    override fun saveVideoDurationSeconds(durationSeconds: Int) {
        mVideoDurationSeconds = durationSeconds
    }

    override fun provideVideoDurationSeconds(): Int {
        return mVideoDurationSeconds
    }

    override fun saveWatchedTimeSeconds(durationSeconds: Int) {
        mWatchedSeconds = durationSeconds
    }

    override fun provideWatchedDurationSeconds(): Int {
        return mWatchedSeconds
    }

    // Reports how long the guide video was watched before it was left
    override fun requestStatics(context: Context, videoId: String, watchedDurationSeconds: Int) {
        // POSTs videoId, the watched seconds as a string (12 becomes "12") and the fixed type
        // "break", with an IgnoreCallback, no loading mode and toasts turned off.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
            .interfaceName("/v2/api/sing/video")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("videoId", videoId)
            .param("playDuration", watchedDurationSeconds.toString())
            .param("type", "break")
            .isShowToast(false)
            .buildOwn()
            .enqueue()
    }
}
