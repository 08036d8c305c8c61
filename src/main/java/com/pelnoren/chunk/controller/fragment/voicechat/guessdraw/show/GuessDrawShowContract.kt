/*
 * Defines the MVP contract for a screen that shows a gallery of guess-draw artworks. The model
 * sends gallery, delete and like requests and reports the results asynchronously. Gallery and
 * delete results go through IModelCallback, and like results go through a per-call
 * IRequestEvaluationWorkCallback. The presenter turns user actions into model calls and forwards
 * the results to IView. The view callbacks carry no remaining-capacity value, so the presenter
 * consumes that number itself.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.show

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.model.guess.artwork.ArtworkCounterEntity
import com.pelnoren.chunk.model.guess.artwork.ArtworkEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

class GuessDrawShowContract {
    interface IModel : MVPFrameContract.IModel {
        /**
         * The defaults act as sentinels: with userId -1 or offset 0, the model leaves that
         * parameter out of the query.
         */
        fun onRequestArtworkGallery(context: Context, userId: Int = -1, source: String, offset: Int = 0)
        fun onRequestDeleteArtwork(context: Context, ids: Array<Int>)
        /**
         * The result comes only through the given callback, never through IModelCallback. A workId
         * of -1 makes the model return without sending a request.
         */
        fun onRequestArtWorkEvaluation(activity: FragmentActivity, workId: Int, callback: IRequestEvaluationWorkCallback)

        /**
         * The model reads the stored callback when a response arrives, so it should be set before
         * any request is issued.
         */
        fun setCallback(callback: IModelCallback)
        interface IModelCallback {
            // The requested offset is echoed back so the receiver can tell the first page (offset
            // 0) from appended pages.
            fun onReceivedGuessDrawArtworkSuccess(counter: ArtworkCounterEntity? = null, curator: BaseUserEntity? = null, pendantUrl: String? = null, medal: MedalWallsEntity? = null, list: List<ArtworkEntity>?, remainCapacity: Int, offset: Int)
            fun onReceivedGuessDrawArtworkFailed(errMsg: String?, errNo: Int)
            fun onReceivedGuessDrawArtworkDeleteSuccess(ids: Array<Int>, remainCapacity: Int)
            fun onReceivedGuessDrawArtworkDeleteFailed(errMsg: String?, errNo: Int)
        }

        /**
         * Declared as a fun interface, so a caller can pass a lambda.
         */
        fun interface IRequestEvaluationWorkCallback {
            fun onRequestSuccess()
        }
    }


    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedShowLoading()
        /**
         * The header fields (counter, curator, pendantUrl, medal) may be null on pages after the
         * first.
         */
        fun onReceivedGuessDrawArtworkListAppended(counter: ArtworkCounterEntity? = null, curator: BaseUserEntity? = null, pendantUrl: String? = null, medal: MedalWallsEntity? = null, list: List<ArtworkEntity>?, offset: Int)
        fun onReceivedGuessDrawArtworkListFailed(errMsg: String?, errNo: Int)
        fun onReceivedGuessDrawArtworkDeleteSuccess(ids: Array<Int>)
        fun onReceivedGuessDrawArtworkDeleteFailed(errMsg: String?, errNo: Int)
        fun onReceivedWorkLiked(entity: ArtworkEntity, likedNum: Long)

    }
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * Pass 0 to request the first page; any other value is sent to the server as the offset.
         */
        abstract fun onProvideArtworkGalleryAppend(offset: Int)
        abstract fun onProvideAddArtwork()
        abstract fun onProvideRefreshArtwork()
        abstract fun onProvideArtworkGalleryDelete(ids: Array<Int>)
        abstract fun onProvideShareWork()
        abstract fun onProvideShowGuide()
        abstract fun onProvideOpenLiked()
        abstract fun onProvideShowDetail(entity: ArtworkEntity, from: String)
        abstract fun onReceivedOpenUserPanel(user: BaseUserEntity)
    }
}
