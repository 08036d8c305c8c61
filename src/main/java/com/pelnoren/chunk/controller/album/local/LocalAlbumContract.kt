/*
 * Defines the contract between a model, a presenter and a view for picking, previewing and
 * uploading local photos. Model query and upload methods return nothing, so their outcomes come
 * back through IModelDataCallback, which is handed over by setIModelDataCallback. The view's
 * recover methods mirror several callback methods. Upload runs in steps: requestUploadSignature,
 * then recoverRequestUploadSignatureSuccess with a transaction id and a JSONArray, then
 * noticeUploadUserPicComplete taking the same two values.
 */
package com.pelnoren.chunk.controller.album.local

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.info.LocalAlbumListEntity
import org.json.JSONArray

interface LocalAlbumContract {

    interface IModel : MVPFrameContract.IModel {
        /**
         * Call this before any method returning Unit below, since the callback is the declared
         * route for their results.
         */
        fun setIModelDataCallback(callback: IModelDataCallback)
        /**
         * The LoaderManager type matches what IView.getAlbumManager returns; the outcome is
         * recoverQueryAllAlbumsSuccess or recoverQueryAllAlbumsFail.
         */
        fun queryAllAlbums(context: Context, manager: LoaderManager)
        fun queryAllItemAlbums(context: Context)
        //item 选中
        fun inspectChangeLocalAlbumChoice(itemCurrentLocalAlbumEntity: LocalAlbumEntity?)

        /**
         * 检查是否可恢复数据
         *
         * @param oldDataSelected 已经选择的数据
         */
        fun onCompareOldDataSign(oldDataSelected: ArrayList<LocalAlbumEntity>)

        /**
         * 请求资料相关的网络请求
         * @param context 上下文
         */
        fun requestAssemblyDataReturn(context: Context)

        /**
         * 获取当前被选中的列表
         * @return ArrayList<LocalAlbumEntity> 返回获取当前被选图片
         */
        fun querySelectedAlbums(): ArrayList<LocalAlbumEntity>?

        /**
         * 刷新选中的图片UI
         */
        fun refreshSelectedAlbumsUi()

        /**
         * 获取已选中图片的size
         * @return int
         */
        fun getSelectedCount(): Int

        /**
         * 获取需要展示的相册照片
         * @param currentPosition 用户点击的adapterPosition
         */
        fun querySelectedListAlbums(currentPosition: Int): ArrayList<LocalAlbumEntity>?

        /**
         * 获取上传到cdn直播图片列表
         * @param context 上下文
         */
        fun requestUploadSignature(context: Context)

        /**
         * 清除缓存的数据
         */
        fun clear()

        /**
         * 取消
         */
        fun cancelUpload()

        /**
         * 检查已选择的照片数据
         * @return Boolean
         */
        fun onCheckSelectedTips(): Boolean

        /**
         * @param imgList
         * 去图片预览页，准备预览数据
         */
        fun addPreviewedLocalAlbumEntity(imgList: ArrayList<LocalAlbumEntity>?)

        /**
         * Unlike querySelectedAlbums, the return type is non-null, so callers get a list even if
         * addPreviewedLocalAlbumEntity was never called.
         */
        fun queryPreviewedLocalAlbumEntity(): ArrayList<LocalAlbumEntity>

        /**
         * 通知服务器要上传的图片上传成功
         * @param context 上下文
         * @param transactionId 事务id
         * @param cdnResponseArray 图片名字
         */
        fun noticeUploadUserPicComplete(context: Context, transactionId: String, cdnResponseArray: JSONArray?)

        /**
         * The presenter declares the same signature and also has deleteLocalAlbumChoice, which the
         * model lacks.
         */
        fun updateLocalAlbumChoice(info: LocalAlbumEntity?, checked: Boolean)

    }

    /**
     * An abstract class because MVPFrameContract.IPresenter is a class, typed here with IView and
     * IModel; subclasses must implement every abstract method below.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun queryAllItemAlbums()

        abstract fun updateLocalAlbumChoice(
            info: LocalAlbumEntity?,
            checked: Boolean
        )

        abstract fun deleteLocalAlbumChoice(info: LocalAlbumEntity?)

        abstract fun getMaxCountSize(): Int

        /**
         * The LocalAlbumListEntity is the type that recoverQueryAllItemAlbums delivers in lists.
         */
        abstract fun displayClassificationItemAlbums(
            item: LocalAlbumListEntity,
            index: Int
        )
        //检查大图浏览
        abstract fun seePreview(recyclerView: RecyclerView?, currentPosition: Int)

        //小列表预览
        abstract fun seePreviewList(recyclerView: RecyclerView?, currentPosition: Int)

        //点击提交
        abstract fun onClickSubmit()

        abstract fun onCloseDialog()
        //退出
        abstract fun finish()
    }
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun getAlbumManager(): LoaderManager

        fun hideBottomSelectionList()

        fun displayBottomSelectionList()

        fun setBottomSelectionList(selectedCount: Int)

        fun recoverQueryAllItemAlbums(memoryCacheLocalAlbumListEntity: ArrayList<LocalAlbumListEntity>)

        fun recoverUpdateLocalAlbumChoiceSuccess(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>)

        /**
         * Unlike the callback method of the same name, this one also takes a formType integer.
         */
        fun recoverQueryAllAlbumsSuccess(
            info: ArrayList<LocalAlbumEntity>,
            formType: Int
        )

        fun setTitleText(itemName: String?)

        fun setDetermineViewText(size: Int)

        /**
         * Matches the callback's recoverUpdateLocalAlbumProgress, whose Float parameter is named
         * size.
         */
        fun recoverUpdateLocalAlbumProgress(
            progress: Float)

        fun recoverUpdateFailText(text: String?)

        fun recoverUpdateCloseDialog()

        fun recoverUpdateShowDialog()
    }

    /**
     * Success, failure and cancel outcomes are separate methods rather than one result type.
     */
    interface IModelDataCallback {
        fun recoverQueryAllItemAlbums(memoryCacheLocalAlbumListEntity: ArrayList<LocalAlbumListEntity>)

        fun recoverQueryAllAlbumsSuccess(info: ArrayList<LocalAlbumEntity>)

        fun recoverQueryAllAlbumsFail()

        fun recoverRequestAssemblyDataReturnSuccess(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>)

        fun recoverRequestUploadSignatureSuccess(transactionId: String, cdnResponseArray: JSONArray?)

        fun recoverUpdateLocalAlbumChoiceSuccess(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>)

        fun recoverUpdateLocalAlbumProgress(size: Float)

        fun recoverUpdateLocalAlbumChoiceCancel(choiceArray: ArrayList<LocalAlbumEntity>)

        fun recoverRefreshSelectedAlbumsUi(memoryCacheDisplayLocalAlbumEntity: ArrayList<LocalAlbumEntity>)

        fun recoverRequestUploadSignatureNoChoice()

        fun recoverInspectChangeLocalAlbumChoiceCancel()

        /**
         * errMsg is nullable, so implementations must handle a failure with no message.
         */
        fun noticeUploadFail(errno: Int, errMsg: String?)

        fun noticeUploadSuccess()

        fun recoverUpdateShowDialog()

        /**
         * 上传图片到cdn成功回调
         * @param uploadFileName 文件名字
         */
        fun noticeCommonFileUploadSuccess(uploadFileName: String)

        fun recoverRequestUploadSignatureFail()

    }
}
