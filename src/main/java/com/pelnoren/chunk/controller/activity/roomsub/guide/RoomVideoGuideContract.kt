/*
 * Declares the three roles of the video guide screen: the view reacts to playback events, the
 * presenter takes surface lifecycle events and user actions from the view, and the model keeps the
 * video's params and timings. IPresenter is an abstract class built on the base presenter, while
 * IView and IModel are interfaces.
 */
package com.pelnoren.chunk.controller.activity.roomsub.guide

import android.content.Context
import android.graphics.SurfaceTexture
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.SingVideoEntity
import java.io.File

interface RoomVideoGuideContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedRoomGuideVideoParams(coverUri: String)
        fun onReceivedRoomGuideVideoStarted()
        fun onReceivedRoomGuideVideoResumed()
        fun onReceivedRoomGuideVideoPaused()
        fun onReceivedRoomGuideVideoCompleted()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * In the shown activity, this and onIViewTextureDestroy are driven by the TextureView's
         * surface-available and surface-destroyed callbacks.
         */
        abstract fun onIViewTextureCreated(texture: SurfaceTexture)
        abstract fun onIViewTextureDestroy(texture: SurfaceTexture)
        abstract fun startOrPause()
        abstract fun handleBackPressed()
        abstract fun done()
    }

    interface IModel : MVPFrameContract.IModel {
        fun saveVideoParams(entity: SingVideoEntity, videoFile: File, coverFile: File)
        fun provideVideoFile(): File?
        fun provideCoverFile(): File?
        fun provideVideoEntity(): SingVideoEntity?
        fun saveVideoDurationSeconds(durationSeconds: Int)
        fun provideVideoDurationSeconds(): Int
        /**
         * The parameter is named durationSeconds, but the value is the watched time, which
         * provideWatchedDurationSeconds reads back.
         */
        fun saveWatchedTimeSeconds(durationSeconds: Int)
        fun provideWatchedDurationSeconds(): Int
        fun requestStatics(context: Context, videoId: String, watchedDurationSeconds: Int)
    }
}
