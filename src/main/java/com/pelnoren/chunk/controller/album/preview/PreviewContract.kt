/*
 * Defines the contract between the photo preview screen's view, presenter and model. The presenter
 * calls the model, and the model answers only through IModelDataCallback, never through return
 * values. The model side covers the previewed photo list, the ordered selection, deleting a photo
 * and reporting a photo. The view side covers the photo pages, the title count, the selection
 * button style and an optional location rectangle used when opening and closing.
 */
package com.pelnoren.chunk.controller.album.preview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.RectF

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity

class PreviewContract {

    interface IModel : MVPFrameContract.IModel {

        /**
         * Must be set before the request methods are called, because every result is delivered
         * only through this callback.
         */
        fun setIModelDataCallback(callback: IModelDataCallback)

        fun requestAllPhotos()

        /**
         * 将当前相册中被选中项排序更新到静态类中
         */
        fun updateLocalAlbum()

        /** 执行更新照片选中
         *
         * @param itemCurrentLocalAlbumEntity
         *            相册中被选中的照片
         *
         * @param isChecked
         *            照片是否被选中状态
         */
        fun updateLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?,
                                   isChecked: Boolean)

        /**
         * 根据上方点击的选中照片更新数组中的选中下标
         */
        fun inspectChangeLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?)

        /**
         * currentItem is a position in the previewed list, and the result arrives through the
         * recoverRequestDelUserAllOnlinePhoto callbacks.
         */
        fun onDelLineAlbum(activity: Activity, currentItem: Int)

        fun onReportLineAlbum(onProvideActivity: Activity, currentItem: Int)

        fun getSelectedCount(): Int

    }

    /**
     * Receives the results of IModel operations, and the two cancel callbacks tell apart whether
     * an inspect call removed a selection.
     */
    interface IModelDataCallback {
        fun onRequestAllPhotosSucceed(previewedLocalAlbumEntity: ArrayList<LocalAlbumEntity>)

        fun recoverUpdateLocalAlbumChoiceCancel()

        /**
         * The argument is the number of selected photos after a photo has been added, not a
         * position.
         */
        fun recoverUpdateLocalAlbumChoiceSelect(memoryCacheDisplayLocalAlbumEntity: Int)

        fun recoverInspectChangeLocalAlbumChoiceCancel()

        /**
         * The list is the model's own cache, with the deleted photo already removed from it.
         */
        fun recoverRequestDelUserAllOnlinePhotoSuccess(memoryCachePreviewedLine: ArrayList<LocalAlbumEntity>)

        fun recoverRequestDelUserAllOnlinePhotoFail(errno: Int, errMsg: String?)

        /**
         * 上报数据成功
         */
        fun onReportPhotoSucceed()

        /**
         * 上报数据失败
         */
        fun onReportPhotoFailed(errno: Int, errMsg: String?)
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * viewLocation may be null, and initialIndex picks the page that is shown first.
         */
        fun onReceivedAllPhotos(previewedLocalAlbumEntity: ArrayList<LocalAlbumEntity>,
                                initialIndex: Int,
                                viewLocation: RectF?)

        fun onReceivedFinishWithAnimationInstructions(viewLocation: RectF?)

        /**
         * 获得照片数据后，设置选中的下标
         */
        fun setSelectIndex(index: Int)

        /**
         * 更新标题显示
         */
        fun setTitleCount(totalCount: Int, currentIndex: Int)

        /**
         * 设置当前页
         */
        fun setCurrentItem(index: Int)

        fun displaySelectAlbumButtonStyle()

        fun displayReportView()

        fun displayDelView()
    }

    /**
     * The presenter is typed to this contract's view and model, so implementations supply the
     * back-press, paging, saving and selection handling against them.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * currentPosition is nullable, so implementations must handle a missing page position.
         */
        abstract fun handleBackPressed(currentPosition: Int?)

        /**
         * 处理页面滑动(主要是找到当前显示的照片处于相册的哪个下标状态，并通知右上角更新)
         */
        abstract fun handlePageSelected(position: Int)

        abstract fun onSaveCanShow(): Boolean

        abstract fun saveImage(bmp: Bitmap?)

        abstract fun updateLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?,
                                            isChecked: Boolean)

        abstract fun onRightOperationCurrent(currentItem: Int)
    }
}
