/*
 * Defines the MVP contract for the online album screen. The presenter issues IModel requests, and
 * the model reports their outcomes through the IModelDataCallback registered with
 * setIModelDataCallback. The presenter then turns those outcomes into IView calls, such as filling
 * the grid or showing the empty or failed state. IPresenter extends the base presenter type and
 * lists the actions the view forwards from user input.
 */
package com.pelnoren.chunk.controller.album.line

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity

import java.util.ArrayList

/**
 * 功能： 在线相册
 * 包名：com.pelnoren.chunk.controller.album.line
 * 文件名：OnLineAlbumContract.kt
 */
class OnLineAlbumContract {

    /**
     * OnLineAlbumActivity implements this view; the recoverRequestUserOnlinePhoto methods report
     * fetch outcomes, and the rest set the bottom button and title checkbox.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun recoverRequestUserOnlinePhoto(info: ArrayList<LocalAlbumEntity>)

        fun recoverRequestUserOnlinePhotoFailed()

        fun recoverRequestUserOnlinePhotoEmpty()

        fun onShowNoviceGuide()

        fun recoverSelectionBox(b: Boolean)

        fun setBottomText(stringResId: Int)

        /**
         * formatArgs fills the string, and the activity shows the unchecked background only when
         * it equals Int 0.
         */
        fun setBottomText(stringResId: Int, formatArgs: Any)

        fun setBottomTextGone()

        fun setRightText(stringResId: Int)

        fun setRightTextGone()
    }

    interface IModel : MVPFrameContract.IModel {

        fun onRequestUserOnlinePhoto(mContext: Context, userId: Int)

        fun onRequestDrag(context: Context, photoId: String, photoIdPrevious: String)

        fun onRequestDelUserOnlinePhoto(context: Context)

        fun onRefreshRequestUserOnlinePhoto(context: Context, userId: Int)

        fun onRequestUserOnlinePhotoShowTips(mContext: Context, userId: Int)

        fun onRefreshCacheUserOnlinePhoto()

        fun onEmptyMemoryCacheData()

        fun onQueryLineAlbumEntity(): ArrayList<LocalAlbumEntity>

        /**
         * Returns a count of the selected entities as an Int.
         */
        fun onQueryAllSelected(): Int

        fun onUpdateSort(mInfo: java.util.ArrayList<LocalAlbumEntity>)

        fun onCheckSelectionAll(): Boolean

        /** 全选或者取消全选 */
        fun onUpdateSelectedStatus(bool: Boolean): Int

        /**
         * Registers the receiver through which the model reports request outcomes to the
         * presenter.
         */
        fun setIModelDataCallback(modelDataCallback: IModelDataCallback)
    }

    /**
     * Each success callback carries the album list and a count; each failure carries an error
     * number and a message that may be null.
     */
    interface IModelDataCallback {

        fun recoverUpdateUserOnlinePhoto(memoryCachePreviewedLineAlbumEntity: ArrayList<LocalAlbumEntity>)

        fun recoverRefreshRequestUserOnlinePhotoSuccess(line: ArrayList<LocalAlbumEntity>, count: Int)

        fun recoverRefreshRequestUserOnlinePhotoFailed(errno: Int, errMsg: String?)

        fun recoverRequestUserOnlinePhotoSuccess(line: ArrayList<LocalAlbumEntity>, count: Int, showNoviceGuide: Boolean)

        fun recoverRequestUserOnlinePhotoFailed(errno: Int, errMsg: String?)

        fun recoverRequestDelUserOnlinePhotoSuccess()

        fun recoverRequestDelUserAllOnlinePhotoSuccess()
    }

    /**
     * Holds the actions the activity forwards from clicks, drags, retries, selection toggles and
     * the edit-mode switch.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun needDrag(): Boolean

        abstract fun onReRequestAlbumData()

        abstract fun onDrag(id: String, previousId: String)

        abstract fun onPreview(rv: RecyclerView?, position: Int)

        abstract fun onClickAdd()

        abstract fun onCheckSelection()

        abstract fun onClickDelete()

        abstract fun onSwitchEditMode(isChecked: Boolean)

        abstract fun onUpdateSort(mInfo: ArrayList<LocalAlbumEntity>)
    }
}
