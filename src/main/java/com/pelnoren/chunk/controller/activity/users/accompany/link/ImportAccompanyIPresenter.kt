/*
 * Imports an accompaniment from a pasted web link and then either sends it to a local editor or
 * offers to upload it. requestImport checks the link, the record count and storage, then asks the
 * model for link info. onRequestAccompanySuccess picks one of two paths. A positive beatId uses
 * the model's own download, which reports back through the MoodRecordDownloadCallBack methods and
 * ends in the upload guide dialog. Any other link goes through downloadCallBack, an FFmpeg probe
 * on a background task and EditLocalAccompanyActivity. mUploadInfo carries the downloaded beat
 * from onDownLoadAccompanySuccess to uploadAccompany, and mAccompanyUploadDialog is shared by the
 * upload callbacks until closeUploadDialog clears it.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.link

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.URLUtil

import androidx.fragment.app.FragmentActivity

import com.arthenica.mobileffmpeg.FFmpeg
import com.pelnoren.chunk.analysis.BehaviorManager
import com.pelnoren.chunk.app.common.download.core.DownloadCallback
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.users.accompany.EditLocalAccompanyActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.UploadAccompanyWebActivity
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadDialog
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadGuideDialog
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.RecordController
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack
import com.pelnoren.chunk.model.accompany.link.LinkAccompanyInfo
import com.pelnoren.chunk.model.accompany.link.LinkImportConfig
import com.pelnoren.chunk.model.accompany.upload.AccompanyUploadManager
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity
import com.pelnoren.party.R

import java.io.File

class ImportAccompanyIPresenter : ImportFromLinkContract.IPresenter(), MoodRecordDownloadCallBack {

    private var mAccompanyUploadDialog: AccompanyUploadDialog? = null
    private var mAccompanyUploadManager: AccompanyUploadManager? = null
    /**
     * Set only by onDownLoadAccompanySuccess; uploadAccompany does nothing while it is null.
     */
    private var mUploadInfo: AccompanyInfo? = null

    /**
     * One handler serves tasks posted to the background by downloadCallBack and to the UI by
     * verifyFile. VERIFY_FILE_TYPE runs the FFmpeg probe, and the other messages update the view.
     */
    internal val mHandler: ITaskHandler = ITaskHandler { task, msg, arg ->
        when (msg) {
            VERIFY_FILE_TYPE -> {
                // A null arg drops the message without feedback, while a first element that is not
                // a File becomes FILE_TYPE_ERROR.
                arg?.let {
                    if (it[0] is File) {
                        verifyFile(arg[0] as File)
                    } else {
                        Task(FILE_TYPE_ERROR, mHandler).postToUI()
                    }
                }
            }
            FILE_TYPE_ERROR -> fileTypeError()
            FILL_IN_ACCOMPANY_INFO -> {
                if (arg != null && arg[0] is File) {
                    fillInfAccompanyInfo(arg[0] as File)
                }
            }
            // A long file gets the same dialog as an unreadable one.
            FILE_DURATION_TOO_LONG ->
                fileTypeError()

        }
    }

    private val downloadCallBack: DownloadCallback by lazy {
        object : DownloadCallback {
            override fun onPrepare() {
            }

            override fun onStart(totalLength: Long) {
                mView.onReceivedCancelLoading()
                mView.onStartDownload()
            }

            override fun onDownloading(totalLength: Long, totalFinish: Long) {
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25 percent.
                val percent = ((totalFinish.toFloat() / (totalLength.toFloat() * 1.0F) * 100).toInt())
                mView.onReceivedDownloadProgress(percent)
            }

            /**
             * Loading is shown again because the probe that follows runs off the UI thread before
             * the editor opens.
             */
            override fun onSuccess(file: File?) {
                mView.onReceivedDownloadSuccess()
                mView.onReceivedLoading()
                Task(VERIFY_FILE_TYPE, mHandler, file).postToBackground()
            }

            override fun onFailure(errorCode: Int, errorStr: String?) {
                mView.onReceivedCancelLoading()
                // Error code 8 gets the file type dialog, and every other code gets the
                // invalid-link toast.
                if (errorCode == 8) {
                    fileTypeError()

                } else {
                    mView.onReceivedToastNotify(R.string.link_import_link_invalidity)
                }
            }

        }
    }

    /**
     * The answer arrives in onRequestConfigSuccess or onRequestConfigFailed.
     */
    override fun requestConfig() {
        mModel.requestConfig(mView.onProvideViewInstance())
    }

    /**
     * The checks run in order: URL form, record count, then storage. Each failure returns before
     * loading is shown, so nothing has to be cancelled, and a lack of space shows no toast here.
     */
    override fun requestImport(link: String) {
        if (!isValidityLink(link)) {
            mView.onReceivedToastNotify(R.string.link_import_link_invalidity)
            return
        }
        if (!RecordController.getInstance().isCanAdd(AccompanyOperateEnum.ACCOMPANY_DEFAULT, true, null)) {
            mView.onReceivedToastNotify(R.string.link_import_count_max)
            return
        }
        if (!SDCardUtils.hasSpace(true)) {
            return
        }
        mView.onReceivedLoading()
        // The result returns through onRequestAccompanySuccess or onRequestAccompanyFailed.
        mModel.requestAccompanyInfo(mView.onProvideViewInstance() as Context, link)

    }

    override fun openLin(link: String) {
        WebIntent
                .Builder(mView.onProvideViewInstance())
                .setData(link)
                .build()
                .show()
    }

    /**
     * Passing this means retry progress comes back through onProgressUpdate and the other
     * MoodRecordDownloadCallBack methods, not through downloadCallBack.
     */
    override fun requestRetryDownload() {
        mView.onReceivedLoading()
        mModel.retryDownload(mView.onProvideViewInstance(), this)
    }

    override fun requestCancelImport() {
        mModel.requestCancelImport()
    }

    override fun onRequestConfigSuccess(config: LinkImportConfig) {
        mView.onReceivedImportConfig(config)
    }

    override fun onRequestConfigFailed(errno: Int, errMsg: String?) {
        mView.onRequestConfigFailed()
    }

    /**
     * Example: a beatId of 0 sends accompanyInfo.link to request3rdAccompany, which leads to the
     * verify-and-edit path. The event is logged in both branches before any download finishes.
     */
    override fun onRequestAccompanySuccess(accompanyInfo: LinkAccompanyInfo) {
        if (accompanyInfo.beatId > 0) {
            mModel.requestDownload(mView.onProvideViewInstance(), accompanyInfo, this)
        } else {
            mModel.request3rdAccompany(mView.onProvideViewInstance(), accompanyInfo.link, downloadCallBack)
        }

        BehaviorManager.ins().singleEvent("beatImportedByLink")
    }

    /**
     * Only the loading state is cleared, and no message is shown.
     */
    override fun onRequestAccompanyFailed(errno: Int, errMsg: String?) {
        mView.onReceivedCancelLoading()
    }

    private fun isValidityLink(link: String): Boolean {
        return URLUtil.isNetworkUrl(link)
    }

    /**
     * The detail fields are not used; only the view switches to its download state.
     */
    override fun onRequestAccompanyDetailSuccess(beatId: Int, songName: String?, singerAvatar: String?, singerName: String?, uploadUserEntity: AccompanyUploadUserEntity?) {
        mView.onStartDownload()
    }

    override fun onRequestAccompanyDetailFail(beatId: Int, errNo: Int, errMsg: String?) {
        mView.onReceivedCancelLoading()
        errMsg?.let {
            mView.onReceivedToastNotify(it)
        }
    }

    /**
     * Read by onProgressUpdate to decide whether to ask the model for a new hint.
     */
    private var changeDownloadHint: Boolean = false
    /**
     * mUploadInfo must be set before the guide dialog opens, because goUpload calls
     * uploadAccompany, which returns early while it is null.
     */
    override fun onDownLoadAccompanySuccess(info: AccompanyInfo) {
        mView.onReceivedDownloadSuccess()
        mUploadInfo = info
        openUploadAccompanyGuideDialog()
    }

    override fun onDownLoadLyricSuccess(info: AccompanyInfo) {

    }

    override fun onProgressUpdate(progress: Int) {
        // Example: progress 31 with the flag false fetches the hint and passes it to the view,
        // while progress 30 does not.
        if (!changeDownloadHint && progress > 30) {
            val hint = mModel.onProvideDownloadHint(mView.onProvideViewInstance())
            mView.onReceivedDownloadHintChange(hint)
        }
        mView.onReceivedDownloadProgress(progress)
    }

    override fun onDownLoadAccompanyFail() {
        mView.onReceivedDownloadFailed()
    }

    override fun onReceiveDownloaded(beatInfo: AccompanyInfo) {
    }

    // Accepts the file only if it contains at least one audio or video stream
    private fun verifyFile(file: File) {
        // mobile-ffmpeg returns null when it cannot read the media, and that case is treated like
        // a file with no usable stream.
        val mediaInformation = FFmpeg.getMediaInformation(file.path)
        if (mediaInformation != null) {
            var hasStream = false
            val streams = mediaInformation.streams
            streams?.let {
                // The loop stops at the first stream typed audio or video; streams with no type
                // are skipped.
                for (i in 0 until it.size) {
                    val type = it[i].type
                    if (type != null) {
                        if (type == "audio" || type == "video") {
                            hasStream = true
                            break
                        }
                    }
                }
            }
            // A rejected file is deleted after the error is posted, while an accepted file is kept
            // for the editor.
            if (!hasStream) {
                Task(FILE_TYPE_ERROR, mHandler).postToUI()
                SDCardUtils.delete(file)
            } else {
                Task(FILL_IN_ACCOMPANY_INFO, mHandler, file).postToUI()
            }
        } else {
            Task(FILE_TYPE_ERROR, mHandler).postToUI()
            SDCardUtils.delete(file)
        }
    }

    /**
     * Shared by downloadCallBack.onFailure and the handler's FILE_TYPE_ERROR and
     * FILE_DURATION_TOO_LONG messages.
     */
    internal fun fileTypeError() {
        mView.onReceivedCancelLoading()
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.link_import_file_type_error, R.string.str_confirm) {}
    }

    /**
     * The editor gets an empty id and name plus the downloaded path, and its result comes back to
     * handleActivityResult under EDIT_ACCOMPANY_AC_REQUEST_CODE.
     */
    private fun fillInfAccompanyInfo(file: File) {
        mView.onReceivedCancelLoading()
        val extra = Bundle()
        extra.putString("import_media_video_id", "")
        extra.putString("accompanimentName", "")
        extra.putString("accompanimentPath", file.path)
        extra.putBoolean("accompaniment_delete_file", true)
        mView.onReceivedOpenActivityForResultInstructions(EditLocalAccompanyActivity::class.java, extra, EDIT_ACCOMPANY_AC_REQUEST_CODE, false)
    }

    /**
     * super runs first so the base handling is kept. Only RESULT_OK for the editor request
     * finishes this screen, so backing out of the editor leaves it open.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        if (requestCode == EDIT_ACCOMPANY_AC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mView.onReceivedFinishInstructions()
        }
    }


    /**
     * Formats the string resource with the argument 1000 and shows the text in a cancelable
     * dialog.
     */
    private fun showMaxUploadHint() {
        val hint = mView.onProvideViewInstance().getString(R.string.accompany_import_upload_max_hint, 1000)
        DialogHint
                .make(DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance(), hint!!, R.string.confirm, null)
                .show()
    }

    override fun openUploadAccompanyGuideDialog() {
        // The cast requires the view instance to be a FragmentActivity.
        AccompanyUploadGuideDialog.makeDialog(mView.onProvideViewInstance() as FragmentActivity, object : AccompanyUploadGuideDialog.IUploadGuideListener {

            override fun goUpload() {
                uploadAccompany()
            }

            override fun openAgreement() {
                val agreement = HelperUtils.getHelperAppInstance().uploadDisclaimerUrl
                // An empty disclaimer URL opens the empty page instead of loading a blank address.
                if (!TextUtils.isEmpty(agreement)) {
                    UploadAccompanyWebActivity.openPage(mView.onProvideViewInstance(), agreement, mView.onProvideActivityLauncher())
                } else {
                    UploadAccompanyWebActivity.openEmptyPage(mView.onProvideViewInstance())
                }
            }

            // Dismissing the guide closes the import screen.
            override fun cancel() {
                mView.onReceivedFinishInstructions()
            }
        }).show()

    }

    /**
     * A new manager is built on each call and replaces the previous reference. The interceptor and
     * callback are set before uploadAccompany starts it.
     */
    override fun uploadAccompany() {
        if (mUploadInfo == null) {
            return
        }
        val presenter = this
        mAccompanyUploadManager = AccompanyUploadManager(mView.onProvideViewInstance(), false)
        // When the uploaded count is at the limit, the interceptor closes any upload dialog, shows
        // the limit hint and returns true to the manager.
        mAccompanyUploadManager!!.setUploadInterceptor {
            val isMax = AccompanyConfig.isUploadAccompanyMaxNumLimit(HelperUtils.getHelperAppInstance().uploadAccompanyCount)
            if (isMax) {
                closeUploadDialog()
                showMaxUploadHint()
            }
            isMax
        }
        mAccompanyUploadManager!!.setCallback(object : AccompanyUploadManager.AccompanyUploadCallBack {
            override fun onUploadStart(uploadInfo: AccompanyInfo) {
                showUploadDialog()
            }

            // The result of isAccompanyDurationSatisfy15s is passed straight back to the manager.
            override fun onUploadCheck(uploadInfo: AccompanyInfo): Boolean {
                return if (AccompanyConfig.isAccompanyDurationSatisfy15s(uploadInfo)) {
                    true
                } else {
                    false
                }
            }

            // After the toast, a background task removes the stored selection record and the
            // accompaniment files, then posts a UI task that closes the screen. Codes 1000 and
            // 1001 only label those tasks, because their handlers ignore msg.
            override fun onUploadAPiSuccess(uploadInfo: AccompanyInfo) {
                closeUploadDialog()
                ToastUtils.showText(R.string.accompany_import_upload_success)
                Task(1000, ITaskHandler { task, msg, args ->
                    if (args != null && args[0] is AccompanyInfo) {
                        RecordSelectedSongDao().delete(AccompanyDownloadInfo::class.java, AccompanyDownloadInfo(args[0] as AccompanyInfo))
                        RecordController.getInstance().deleteAccompanyFiles(uploadInfo)
                    }
                    Task(1001, ITaskHandler { task, msg, arg -> mView.onReceivedFinishInstructions() }).postToUI()
                }, uploadInfo).postToBackground()
            }

            override fun onUploadAPiFail(uploadInfo: AccompanyInfo, errno: Int, errMsg: String) {
                presenter.showFailStyle()
            }

            override fun onUploadFail(uploadInfo: AccompanyInfo) {
                presenter.showFailStyle()
            }

            // The float is truncated, so 42.9 shows as 42. Nothing is drawn once the dialog has
            // been cleared.
            override fun onUploadProgress(uploadInfo: AccompanyInfo, progress: Float) {
                if (mAccompanyUploadDialog != null) {
                    mAccompanyUploadDialog!!.updateDownloadIngView(progress.toInt())
                }
            }

            override fun onUploadError(uploadInfo: AccompanyInfo, errno: Int, errMsg: String) {
                presenter.showFailStyle()
            }

            // Only the upload-limit errno closes the dialog and shows the hint; any other errno
            // leaves the dialog as it is.
            override fun onUploadAllComplete(errno: Int) {
                if (errno == ErrorCodeConfig.UPLOAD_ACCOMPANY_LIMIT_MAX) {
                    closeUploadDialog()
                    showMaxUploadHint()
                }
            }
        })
        mAccompanyUploadManager?.uploadAccompany(mUploadInfo!!)
    }

    private fun showUploadDialog() {
        // The dialog and its listener are built once and reused until closeUploadDialog clears the
        // field.
        if (mAccompanyUploadDialog == null) {
            mAccompanyUploadDialog = AccompanyUploadDialog(mView.onProvideViewInstance())
            mAccompanyUploadDialog!!.setDownLoadCompleteListener(object : AccompanyUploadDialog.IDownLoadStateListener {
                override fun onReUpload() {
                    if (mAccompanyUploadManager != null) {
                        mAccompanyUploadManager!!.reUpload()
                    }
                }

                // The upload is cancelled before the dialog closes, so later manager callbacks
                // find no dialog.
                override fun onCloseDialog() {
                    if (mAccompanyUploadManager != null) {
                        mAccompanyUploadManager!!.cancelUpload()
                    }
                    closeUploadDialog()
                }
            })
        }
        if (mAccompanyUploadDialog != null) {
            mAccompanyUploadDialog!!.show()
        }
    }

    /**
     * The field is cleared before closing, so progress and failure callbacks that arrive later do
     * nothing, and the next showUploadDialog builds a fresh dialog.
     */
    private fun closeUploadDialog() {
        val dialog = mAccompanyUploadDialog
        mAccompanyUploadDialog = null
        if (dialog != null) {
            if (dialog.isShowing) {
                dialog.closeDialog()
            }
        }
    }

    /**
     * Does nothing when no upload dialog exists.
     */
    private fun showFailStyle() {
        mAccompanyUploadDialog?.updateDownloadFailView()
    }


    companion object {

        /**
         * Each message code is distinct, so the handler's when routes every task to one branch;
         * EDIT_ACCOMPANY_AC_REQUEST_CODE is matched in handleActivityResult.
         */
        const val VERIFY_FILE_TYPE = 0x101
        const val FILE_TYPE_ERROR = 0x102
        const val FILL_IN_ACCOMPANY_INFO = 0x103
        const val FILE_DURATION_TOO_LONG = 0x104
        const val EDIT_ACCOMPANY_AC_REQUEST_CODE = 0x201
    }
}
