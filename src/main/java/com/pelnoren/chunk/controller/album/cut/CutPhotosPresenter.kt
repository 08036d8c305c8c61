/*
 * Presenter for a photo preview and crop screen: it shows one image, then, based on the "type"
 * extra, saves and returns a cropped JPEG, uploads it, sends it to a private chat, or returns its
 * path. onIViewReceivedIntent must run first, because it fills formType, url and the other fields
 * that every later step reads, and it registers this class as the model's data callback. Model
 * queries and uploads report back through the recover* and notice* methods, which close dialogs
 * and finish the screen. mCancelTask holds the latest upload so that closing the dialog can cancel
 * it.
 */
package com.pelnoren.chunk.controller.album.cut

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.LoginManager
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.tools.v2.upload.CommonUpload
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.Upload
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadInfo
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.util.CheckImageUrlUtil
import com.pelnoren.chunk.controller.album.util.CheckImageUtil
import com.pelnoren.chunk.model.CommonFileInfo
import com.pelnoren.chunk.model.ablum.AlbumImageInfo
import com.pelnoren.party.R
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class CutPhotosPresenter : CutPhotosContract.IPresenter(), CutPhotosContract.IModelDataCallback {
    /**
     * Index of the image in the local album, used when no url was passed; every read falls back to
     * 0 if it is null.
     */
    private var localIndex: Int? = 0
    /**
     * Screen mode from the "type" extra; it picks the button labels, whether clip mode is used,
     * and what pickUp and uploadCommonFile do with the image.
     */
    private var formType: Int? = 0
    /**
     * Stays -1 when the "userId" extra is missing; used with the answer user id to look up the
     * chat conversation.
     */
    private var selfUserId = -1
    /**
     * Set by each upload start and left as is afterwards; null until the first upload is started.
     */
    private var mCancelTask: CancelTask? = null
    /**
     * Local file path from the intent; when empty, the image comes from the local album, and
     * sendPrivateChat or sendReturnImg fill this field on a background task.
     */
    private var url: String? = null
    /**
     * 处理心情的图
     */
    private var moodCoverWidth = -1
    /**
     * -1 means not supplied; clip mode uses these values only when both are set.
     */
    private var moodCoverHeight = -1
    /**
     * Read from the "id" extra and passed only to the type 14 cover upload.
     */
    private var playlistId: String? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.apply {
            localIndex = getIntExtra("album_index", 0)
            formType = getIntExtra("type", 0)
            selfUserId = getIntExtra("userId", -1)
            url = getStringExtra("url")
            moodCoverWidth = getIntExtra("mood_cover_width", -1)
            moodCoverHeight = getIntExtra("mood_cover_height", -1)
            playlistId = getStringExtra("id")
        }
        // Registered here so that the results of the query started in onIViewCreated reach
        // recoverQueryFindByIdLocalAlbumSuccess.
        mModel.setIModelDataCallback(this)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        if (TextUtils.isEmpty(url).not()) {
            url?.run {
                mView.recoverSetPhotoView("file://$this")
            }
            mView.setLeftText(R.string.cancel)
        } else {
            mModel.queryFindByIdLocalAlbum(localIndex ?: 0)
            mView.setLeftText(R.string.cancel)
        }
        // Types 11, 13, 14, 2 and 15 open clip mode with a width and an aspect ratio, for example
        // cover 600 by 400 gives switch2ClipMode(600, 1.5f); without both sizes the clip is 800
        // wide and square.
        when (formType) {
            11,
            13,
            14,
            2,
            15 -> {
                mView.setRightText(R.string.use)
                if (moodCoverWidth != -1 && moodCoverHeight != -1) {
                    mView.switch2ClipMode(
                        moodCoverWidth,
                        (moodCoverWidth * 1.0f) / moodCoverHeight
                    )
                } else {
                    mView.switch2ClipMode(800, 1.0f)
                }
            }
            // Type 3 changes only the right button label and does not enter clip mode.
            3 -> {
                mView.setRightText(R.string.upload_text)
            }
            else -> {
                mView.setRightText(R.string.send)
            }
        }
    }

    /**
     * On Android 10 and later, an entry with a media id is shown through a content URI formed by
     * appending the id to the external images URI; entries without an id, and older systems, use
     * the file path.
     */
    override fun recoverQueryFindByIdLocalAlbumSuccess(info: LocalAlbumEntity) {
        var url: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(info.id)) {
                url = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + info.id).toString()
            } else {
                url = "file://" + info.path
            }
        } else {
            url = "file://" + info.path
        }
        mView.recoverSetPhotoView(url)
    }

    /**
     * Writes the cropped bitmap to the crop folder and then routes the file by formType; a null
     * bitmap only dismisses the loading indicator.
     */
    override fun pickUp(bitmap: Bitmap?) {
        if (bitmap != null) {
            val sdcardPath = SDCardConfig.CROP_PHOTO
            val folder = File(sdcardPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            var outputFile: FileOutputStream? = null
            // The name is the user id, an underscore and the server time in milliseconds, with no
            // extension.
            val fileName = String.format(Locale.ENGLISH, BaseUserConfig.ins().getUserIdInt().toString() + "_" + TimeFormat.getServerTimeMillisByLocal())
            val file = File(folder, fileName)
            var isSuccess = false
            try {
                outputFile = FileOutputStream(file)

                // JPEG at quality 90; the stream is flushed only when compression reports success.
                isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputFile)
                if (isSuccess) {
                    outputFile.flush()
                }
            } catch (e: Exception) {
                isSuccess = false
            } finally {
                // Runs on success and on failure alike: the stream is closed and the bitmap is
                // recycled, so the bitmap cannot be used after this method.
                SDCardUtils.closeSafely(outputFile)
                if (!bitmap.isRecycled)
                    bitmap.recycle()
            }
            // A failed write deletes the partial file, hides the loading indicator and returns
            // nothing to the caller.
            if (!isSuccess) {
                file.delete()
                mView.onReceivedDismissLoadingInstructions()
                return
            }
            // Types 11, 13 and 15 return the file path with result code 1; type 14 uploads it as
            // an accompany group cover with playlistId; every other type, including 2, uploads it
            // as the avatar.
            when (formType) {
                11,
                13,
                15 -> {
                    val result = Intent().apply {
                        putExtra("data", file.absolutePath)
                    }
                    mView.onReceivedFinishInstructions(1, result)
                }
                14 -> {
                    mModel.onRequestAccompanyGroupCoverUpload(mView.onProvideViewInstance() as Context, playlistId, file)
                }
                else -> {
                    mModel.onRequestAvatarUpload(mView.onProvideViewInstance() as Context, file)
                }
            }
        } else {
            mView.onReceivedDismissLoadingInstructions()
        }
    }

    override fun getFormType(): Int {
        return formType ?: 0
    }

    override fun sendPrivateChat(view: View) {
        // Visitors are sent to the login check screen with "chat", and nothing is sent.
        if (BaseUserConfig.ins().getLoginFlavourCode() == OtherConfig.LoginType.Visitor.FLAVOUR_CODE) {
            LoginCheckActivity.open(mView.onProvideViewInstance(), "chat")
            return
        }
        var localAlbum: LocalAlbumEntity? = mModel.queryFindByIdLocalAlbumInfo(localIndex ?: 0)
        // Type 2 passes 500 to the image checks and every other type passes 100.
        var imageSize = if (formType == 2) {
            500
        } else {
            100
        }
        // The album entry is checked when one exists, otherwise the url is checked; a failed check
        // returns with no further action.
        if (localAlbum != null) {
            if (!CheckImageUtil(localAlbum, imageSize).checkImageLegitimacy())
                return
        } else {
            if (!CheckImageUrlUtil(url, imageSize).checkImageLegitimacy())
                return
        }
        // Without a path, the path is looked up on a background task and the send then runs on the
        // UI thread; the dialog and the disabled view stop repeated taps until the inner task
        // re-enables the view.
        if (TextUtils.isEmpty(url)) {
            val hint = DialogHint.makeLoadingDialog(mView.onProvideViewInstance())
            hint?.show()
            view.isEnabled = false
            Task(0, { _, _, _ ->
                url = mModel.queryFindByIdLocalAlbumUrl(localIndex ?: 0)
                Task(0, { _, _, _ ->
                    var conversation = IMManagerParty.instance().extChat.get(BaseUserConfig.ins().getAnswerUserId(), selfUserId)
                    if (null != conversation) {
                        // The rotation read from the file is sent along with the path.
                        var degree = BitmapUtil.readPictureDegree(url)
                        conversation.messageSender().sendImageMessage(url, degree)
                        mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
                    } else {
                        // The screen still finishes with RESULT_OK when no conversation exists,
                        // after showing a toast.
                        mView.onReceivedToastNotify(R.string.accompany_group_first_handle_data_hint)
                        mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
                    }
                    view.isEnabled = true
                    hint?.dismiss()
                }, 0).postToUI()
            }, 0).postToBackground()
        } else {
            // The path is already known, so the same send runs directly, without the loading
            // dialog.
            var conversation = IMManagerParty.instance().extChat.get(BaseUserConfig.ins().getAnswerUserId(), selfUserId)
            if (null != conversation) {
                var degree = BitmapUtil.readPictureDegree(url)
                conversation.messageSender().sendImageMessage(url, degree)
                mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
            } else {
                mView.onReceivedToastNotify(R.string.accompany_group_first_handle_data_hint)
                mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
            }
        }
    }

    /**
     * Runs the same image checks as sendPrivateChat, then returns the path in "data" with result
     * code 1.
     */
    override fun sendReturnImg(view: View) {
        val localAlbum: LocalAlbumEntity? = mModel.queryFindByIdLocalAlbumInfo(localIndex ?: 0)
        var imageSize = if (formType == 2) {
            500
        } else {
            100
        }
        if (localAlbum != null) {
            if (!CheckImageUtil(localAlbum, imageSize).checkImageLegitimacy())
                return
        } else {
            if (!CheckImageUrlUtil(url, imageSize).checkImageLegitimacy())
                return
        }

        if (TextUtils.isEmpty(url)) {
            val hint = DialogHint.makeLoadingDialog(mView.onProvideViewInstance())
            hint?.show()
            view.isEnabled = false
            Task(0, { _, _, _ ->
                url = mModel.queryFindByIdLocalAlbumUrl(localIndex ?: 0)
                Task(0, { _, _, _ ->
                    if (!TextUtils.isEmpty(url)) {
                        val result = Intent().apply {
                            putExtra("data", url)
                        }
                        mView.onReceivedFinishInstructions(1, result)
                    }
                    view.isEnabled = true
                    hint?.dismiss()
                }, 0).postToUI()
            }, 0).postToBackground()
        } else {
            val result = Intent().apply {
                putExtra("data", url)
            }
            mView.onReceivedFinishInstructions(1, result)
        }
    }

    /**
     * 拍照上传
     */
    override fun uploadCameraImage() {
        // Wraps the single path in a list for the album image upload; on completion the model is
        // notified only when a transactionId is present.
        val info = AlbumImageInfo().apply {
            path = url
        }
        val uploadInfo: ArrayList<AlbumImageInfo> = ArrayList()
        uploadInfo.add(info)
        val upload = Upload.fileAlbumImageUpload(uploadInfo)
        mView.recoverUpdateShowDialog()
        mCancelTask = upload.start(mView.onProvideViewInstance(), V2AppLogs.LogsModule.avatarUpload, object : FileUploadCallback() {
            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                resultParamEntity.transactionId?.run {
                    mModel.noticeUploadUserPicComplete(mView.onProvideViewInstance() as Context, this, resultParamEntity.cdnResponseArray)
                }
            }

            override fun onFailed() {
                mView.recoverUpdateFailText(mView.onProvideViewInstance().getString(R.string.me_work_upload_error_hint))
            }

            override fun onProgress(progress: Float) {
                mView.recoverUpdateLocalAlbumProgress(progress)
            }

        })
    }

    /**
     * 裁剪图片
     */
    override fun clip() {
        // The loading indicator shown here is hidden by pickUp on failure or by the avatar upload
        // callbacks.
        mView.onReceivedDisplayLoadingInstructions()
        mView.clipImage()
    }

    /**
     * A non-null avatar is saved to the user config, the IM layer and the login history; the
     * screen finishes with RESULT_OK even when it is null.
     */
    override fun recoverRequestAvatarUpload(avatar: String?) {
        if (avatar != null) {
            BaseUserConfig.ins().setUserPortrait(avatar)
            var userId = BaseUserConfig.ins().getUserIdInt()
            IMManagerParty.instance().syncUserPortrait(userId, avatar)
            LoginManager.updateLoginHistoryPortrait(userId, avatar)
        }
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
        mView.onReceivedDismissLoadingInstructions()


    }

    override fun recoverRequestAvatarFail() {
        mView.onReceivedDismissLoadingInstructions()
    }

    /**
     * Cancels the upload in progress when the dialog closes; does nothing if no upload was
     * started.
     */
    override fun onCloseDialog() {
        mCancelTask?.run {
            cancel()
        }
    }

    /**
     * 伴奏群组头像上传 or 公共类型文件上传
     */
    override fun uploadCommonFile() {
        // Type 15 skips the upload and returns the local path directly.
        when (formType) {
            15 -> noticeAccompanyGroupCoverUploadSuccess(url)
            else -> {
                // url must be set here, since a null url throws; the MD5 hash and the file size
                // are computed on the calling thread.
                val list = listOf(CommonFileInfo(url!!, HashUtils().md5File(url), SDCardUtils.getFileSize(url)))
                val commonUpload = CommonUpload("familyCover", list)
                mView.recoverUpdateShowDialog()
                mCancelTask = commonUpload.start(mView.onProvideViewInstance(), V2AppLogs.LogsModule.FamilyCover, object : FileUploadCallback() {
                    override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                        // Only the first completed entry is read, and its url is returned as the
                        // result.
                        val uploadInfo = resultParamEntity.completeInfo[0] as UploadInfo
                        noticeAccompanyGroupCoverUploadSuccess(uploadInfo.url)
                    }

                    override fun onFailed() {
                        mView.recoverUpdateFailText(mView.onProvideViewInstance().getString(R.string.me_work_upload_error_hint))
                    }

                    override fun onProgress(progress: Float) {
                        mView.recoverUpdateLocalAlbumProgress(progress)
                    }

                })
            }
        }
    }

    override fun noticeUploadSuccess() {
        mView.recoverUpdateCloseDialog()
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
    }

    /**
     * Shows the same fixed error hint whatever errno and errMsg are.
     */
    override fun noticeUploadFail(errno: Int, errMsg: String?) {
        mView.recoverUpdateCloseDialog()
        mView.recoverUpdateFailText(mView.onProvideViewInstance().getString(R.string.me_work_upload_error_hint))
    }

    /**
     * Shared by the direct type 15 path and the common upload completion; it returns the url in
     * "data" with result code 1.
     */
    override fun noticeAccompanyGroupCoverUploadSuccess(avatar: String?) {
        mView.recoverUpdateCloseDialog()
        val result = Intent().apply {
            putExtra("data", avatar)
        }
        mView.onReceivedFinishInstructions(1, result)
    }

}
