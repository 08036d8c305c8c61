/*
 * Declares the three roles of a view–presenter–model split for one mood video player. The view
 * shows each playback state and reports clicks and surface events. The presenter takes those
 * events plus player callbacks such as prepare, buffer, seek, error and complete. The model keeps
 * state flags and play counting. Many methods take untyped varargs, so callers and implementations
 * must agree on the order and types of the arguments themselves.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.graphics.Matrix
import android.graphics.SurfaceTexture

class MoodVideoContract {

    /**
     * Each show...View method corresponds to one playback state. isMoodVideoSurfaceAvailable
     * guards handing a surface to the player, as its own doc states.
     */
    interface IView {
        /**
         * 是否处于可以被开启的状态
         */
        fun isMoodVideoStartClickEnable(vararg args: Any): Boolean

        /**
         * TextureView SurfaceTexture是否可用 (只有在可用状态下mediaPlayer.setSurface才有效)
         */
        fun isMoodVideoSurfaceAvailable(): Boolean

        fun onTranslatedView(matrix: Matrix?)

        fun showStartPlayView()

        fun showPlayingView(isSeeking: Boolean)

        fun showPauseView()

        fun showIdleView()

        fun showStartPrepareView()

        fun showPreparedView()

        fun showBufferView()

        fun showSeekingView(seekProgress: Int)

        fun showSeekStartView()

        fun showSeekFinishView(seekProgress: Int, vararg args: Any)

        fun showStopView(isShowForceStopView: Boolean?)

        fun onViewClick(isPlaying: Boolean?, vararg args: Any?)

        fun onViewClickedToPlay(vararg args: Any)

        fun onViewClickedToPause(vararg args: Any)

        fun onSurfaceAvailable(surface: SurfaceTexture?, vararg args: Any)

        fun onSurfaceDestroy(vararg args: Any)

        fun onViewAutoToPause(vararg args: Any)

        fun onViewAutoToStop(vararg args: Any)

        fun onStartGiftTrack(mediaId: String?, url: String?, owner: Int?)

        fun onStopGiftTrack(mediaId: String?, url: String?, owner: Int?)

        fun onGiftTackRePlay(mediaId: String?, url: String?, owner: Int?);
    }

    /**
     * onPrepared carries the stream's time and pixel size. These are the values a model needs to
     * build the transform that setTransformMatrix applies.
     */
    interface IPresenter {
        fun setData(vararg args: Any)

        fun setTransformMatrix()

        fun release()

        fun onPlayPauseViewClick()

        fun onVideoViewClick()

        fun onSurfaceTextureAvailable(surface: SurfaceTexture?)

        fun onSurfaceTextureDestroyed()

        fun onPlay()

        fun onPause()

        fun onUnselected()

        fun onVideoComplete()

        fun onStop(forceShowStopView: Boolean?)

        fun onStartPreparing()

        fun onIdle()

        fun onPrepared(streamTime: Int, streamWidth: Int, streamHeight: Int)

        fun onBuffer(percent: Int)

        fun onError(errno: Int, message: String?)

        fun onSeeking(seekingDuration: Int)

        fun onSeekStart()

        fun onSeekEnd(soughtDuration: Int)

        fun setAutoPlayWhenSurfaceAvailable(isAutoPlayWhenSurfaceAvailable: Boolean)

        fun setShowPlayBtnAtIDLEStatus(isShowPlayBtnAtIDLEStatus: Boolean)

        fun onUpdateProgress(duration: Int)

        fun onComplete()

        fun onSeekComplete()

        fun setPlayCounter(vararg args: Any)
    }

    /**
     * In MoodVideoModel, setFlag, resetFlag and isFlag treat the flag as a bit set. setSaveFlag
     * and isSaveFlag store and compare a single value. clearFlag returns to the idle bit rather
     * than zero.
     */
    interface IModel {
        fun setFlag(flag: Int)

        fun resetFlag(flag: Int)

        fun isFlag(flag: Int): Boolean

        fun clearFlag()

        fun setSaveFlag(saveFlag: Int)

        fun isSaveFlag(saveFlag: Int): Boolean

        /**
         * Arguments are read by position. MoodVideoModel expects an id String followed by two
         * Booleans, and throws a cast or index exception if it gets anything else.
         */
        fun setPlayCounter(vararg args: Any?)

        fun counter()
    }
}
