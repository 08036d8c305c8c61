/*
 * Defines the MVP contract for the online album screen: an abstract presenter, the view it drives
 * and the network model it calls. The presenter calls the model's request methods and receives
 * results through the model's nested ICallback. It then pushes those results to the view through
 * the onReceive methods. In the model implementation, callbacks reach the presenter only after it
 * has been registered with setCallback.
 */
package com.pelnoren.chunk.controller.album.online

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.album.info.OnlineAlbumPhotoEntity
import com.pelnoren.chunk.controller.album.info.OnlineAlbumResponse

class OnlineAlbumContract {
    /**
     * Defaults for the abstract members live here, so every presenter subclass shares them;
     * onSaveSort, for example, leaves edit mode open unless told otherwise.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun isSelf(): Boolean
        abstract fun getIntroductoryVideos(): Array<String>?
        abstract fun onBack()
        abstract fun onRightClick(items: List<OnlineAlbumPhotoEntity>)
        abstract fun isEdit(): Boolean
        abstract fun onPreview(rv: RecyclerView?, position: Int)
        abstract fun onReceiveItemDelete(entity: OnlineAlbumPhotoEntity)
        abstract fun onSelectAll(items: List<OnlineAlbumPhotoEntity>)
        abstract fun onClickDelete(ids: Array<String>, isAll: Boolean)
        abstract fun showNewFeatureDialog()
        /**
         * id is nullable here but non-null in the model's requestAlbumSortSingle, so the presenter
         * must handle null before forwarding.
         */
        abstract fun requestAlbumSortSingle(id: String?, previousId: String)
        abstract fun requestOnlineAlbum()
        abstract fun onClickAdd()

        abstract fun onSaveSort(photos: List<OnlineAlbumPhotoEntity>, isCloseEdit: Boolean = false)
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun setRightTextGone()
        /**
         * The state argument is restricted by the StateRef annotation to the layout's state
         * constants; isDelLoading defaults to false when omitted.
         */
        fun onReceiveUpdateState(@NestedStateFrameLayout.StateRef state: Int, isDelLoading: Boolean = false)
        fun onReceiveChangeToEdit()
        fun onReceiveChangeToNormal()
        fun onReceiveDelPhotos(ids: Array<String>)
        fun onReceiveRefreshAlbumFromPreview(album: List<OnlineAlbumPhotoEntity>)
        fun onReceiveSelectAllOrClear()
        /**
         * isInitialRequest is the same flag passed to the model's requestOnlineAlbum and returned
         * by its success callback. The album may be null.
         */
        fun onReceiveOnlineAlbum(isInitialRequest: Boolean, album: List<OnlineAlbumPhotoEntity>?)
        fun getAlbum(): List<OnlineAlbumPhotoEntity>
        fun setBottomLayoutStatus(isSelf: Boolean)

    }

    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: ICallback)
        fun requestOnlineAlbum(context: Context, userIdInt: Int, isInitialRequest: Boolean)
        fun requestAlbumSortSingle(context: Context, id: String, previousId: String)
        fun requestAlbumSortMultiple(
            context: Context,
            album: List<OnlineAlbumPhotoEntity>,
            isCloseEdit: Boolean = false
        )

        fun requestDelOnlineAlbum(context: Context, ids: Array<String>, isAll: Boolean)

        /**
         * Each model request has a success and failure pair here, except the single-item sort,
         * which reports nothing back.
         */
        interface ICallback {
            fun onRequestOnlineAlbumSuccess(isInitialRequest: Boolean, response: OnlineAlbumResponse)
            fun onRequestOnlineAlbumFailed(errno: Int, errMsg: String?)
            fun onRequestSortSuccess(album: List<OnlineAlbumPhotoEntity>, isCloseEdit: Boolean)
            fun onRequestSortFailed()
            fun onRequestDelOnlineAlbumSuccess(ids: Array<String>, isAll: Boolean)
            fun onRequestDelOnlineAlbumFailed()
        }
    }
}
