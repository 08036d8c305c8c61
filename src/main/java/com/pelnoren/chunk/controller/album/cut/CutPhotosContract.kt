/*
 * Declares the crop screen's MVP roles. The view exposes clip setup, progress dialog updates and
 * button labels. The model covers local album lookups and uploads of avatars and group covers. The
 * presenter answers taps, and IModelDataCallback is how the model reports upload and lookup
 * outcomes back to it.
 */
package com.pelnoren.chunk.controller.album.cut

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import java.io.File
import org.json.JSONArray

class CutPhotosContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 切换到裁剪模式
         * 显示裁剪区域
         */
        fun switch2ClipMode(width: Int, ratios: Float)

        /**
         * 更新进度
         */
        fun recoverUpdateLocalAlbumProgress(size: Float)

        /**
         * 下载失败，显示错误文字
         */
        fun recoverUpdateFailText(string: String?)

        /**
         * 隐藏下载进度view
         */
        fun recoverUpdateCloseDialog()

        /**
         * 恢复显示下载对话框
         */
        fun recoverUpdateShowDialog()

        /**
         * 设置显示的图片
         */
        fun recoverSetPhotoView(uri: String)
        /**
         * These take string resource ids, which the activity resolves with getString.
         */
        fun setLeftText(res: Int)
        fun setRightText(res: Int)
        /**
         * Asks the view to crop when it can; the result comes back through IPresenter.pickUp.
         */
        fun clipImage()
    }

    interface IModel : MVPFrameContract.IModel {
        fun setIModelDataCallback(callback: IModelDataCallback)
        fun queryFindByIdLocalAlbum(index: Int)

        /**
         * 上传头像到云端的结果监听
         *
         * @param context    上下文对象
         * @param path 需要上传的文件
         */
        fun onRequestAvatarUpload(context: Context, path: File)

        /**
         * 生成图片链接
         */
        fun queryFindByIdLocalAlbumUrl(localIndex: Int): String?
        fun queryFindByIdLocalAlbumInfo(index: Int): LocalAlbumEntity?

        fun noticeUploadUserPicComplete(context: Context, transactionId: String, cdnResponseArray: JSONArray?)
        /**
         * Uploads a cover image file for the given playlistId, which may be null.
         */
        fun onRequestAccompanyGroupCoverUpload(context: Context, playlistId: String?, path: File)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * Form type read by the activity to choose the send action and the clip margins.
         */
        abstract fun getFormType(): Int

        /**
         * 点击发送，上传了图片
         */
        abstract fun pickUp(bitmap: Bitmap?)

        /**
         * 用户点击发送，上传
         */
        abstract fun uploadCommonFile()

        /**
         * 终止上传
         */
        abstract fun onCloseDialog()

        /**
         *  裁剪图片
         */
        abstract fun clip()
        /**
         * Both receive the clicked send view.
         */
        abstract fun sendPrivateChat(view: View)
        abstract fun sendReturnImg(view: View)
        abstract fun uploadCameraImage()
    }

    /**
     * IModel中的数据回调
     */
    interface IModelDataCallback {
        /**
         * Avatar and cover successes carry a nullable string; upload failures carry an error
         * number and a message.
         */
        fun recoverRequestAvatarUpload(avatar: String?)
        fun noticeUploadFail(errno: Int, errMsg: String?)
        fun noticeUploadSuccess()
        fun recoverRequestAvatarFail()
        fun recoverQueryFindByIdLocalAlbumSuccess(info: LocalAlbumEntity)
        fun noticeAccompanyGroupCoverUploadSuccess(avatar: String?)

    }
}
