/*
 * Runs a batch accompaniment upload and turns upload manager callbacks into view updates. Data
 * arrives from BatchUploadDataTransform into the model. onIViewCreated then hands the model's list
 * to the view and to batchUpload, which lazily creates one AccompanyUploadManager with a limit
 * interceptor and a callback. Each finished item is removed from the model, counted, and its
 * status pushed to the view; successes also queue a delayed row removal on the main-thread
 * handler. Progress samples feed a speed estimate that becomes a throttled remaining-minutes
 * title, and retry, back and stop reuse the same manager.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.upload

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.upload.AccompanyUploadManager
import com.pelnoren.party.R

class BatchUploadAccompanyPresenter : BatchUploadAccompanyContract.IPresenter(),
    BatchUploadAccompanyContract.IModel.IModelCallback {
    private var mAccompanyUploadManager: AccompanyUploadManager? = null
    /**
     * Message code matched in handleMessage to recognise the delayed row removal posted after a
     * success.
     */
    private val mMsgWhat: Int = 101
    private val mHandler: Handler
    /**
     * One second in milliseconds. It is both the delay before a finished row is removed and the
     * minimum gap between remaining-time refreshes.
     */
    private val mUploadUpdateRate: Int = 1 * 1000
    private var mLastUploadUpdateTime: Long = 0
    /**
     * 伴奏成功上传的数量
     */
    private var mUploadSuccessAccompanyCount = 0

    /**
     * Count already on the server, read once at construction; the limit check adds this screen's
     * successes to it.
     */
    private var mUploadServerAccompanyCount: Int = 0

    init {
        this.mUploadServerAccompanyCount = HelperUtils.getHelperAppInstance().uploadAccompanyCount
        val mainLooper: Looper? = Looper.getMainLooper()

        // Bound to the main looper, so removals reach the view on the UI thread whichever thread
        // posted them.
        this.mHandler = object : Handler(mainLooper!!) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == this@BatchUploadAccompanyPresenter.mMsgWhat && null != msg.obj) {
                    mView!!.onReceiveRemoveData(msg.obj as AccompanyInfo?)
                }
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // When no transform holder is present, nothing is saved and the model keeps its empty
        // list.
        val dataTransform: BatchUploadDataTransform.DataTransformHolder? =
            BatchUploadDataTransform.provideDataTransform()
        if (null != dataTransform) {
            mModel.saveUploadData(dataTransform.accompanyInfoList)
        }
    }

    override fun onIViewCreated() {
        // The list goes to the view before uploading starts, so every row exists before status
        // callbacks arrive.
        mModel.setCallback(this)
        val accompanyInfoList = mModel.provideUploadAccompany()
        mView!!.onReceiveImportAccompanyData(accompanyInfoList)
        batchUpload(accompanyInfoList)
    }

    /**
     * 批量上传伴奏，已上传数量达到上限时拦截上传
     */
    override fun batchUpload(accompanyList: List<AccompanyInfo?>?) {
        // The manager and its callback are created only on the first call; later calls, such as
        // retries, reuse them along with the progress fields below.
        if (null == mAccompanyUploadManager) {
            mAccompanyUploadManager =
                AccompanyUploadManager(mView!!.onProvideViewInstance(), false)
            // Returning true blocks the upload. Example: with a server count of 990 and 10
            // successes here, the check receives 1000.
            mAccompanyUploadManager!!.setUploadInterceptor {
                val intercept: Boolean = AccompanyConfig.isUploadAccompanyMaxNumLimit(
                    mUploadServerAccompanyCount + mUploadSuccessAccompanyCount
                )
                if (intercept) {
                    showAccompanyLimitMaxDialog()
                }
                intercept
            }
            mAccompanyUploadManager!!.setCallback(object :
                AccompanyUploadManager.AccompanyUploadCallBack {
                // A null item, or one that fails the AccompanyConfig duration check, returns
                // false.
                override fun onUploadCheck(uploadInfo: AccompanyInfo?): Boolean {
                    return if (null != uploadInfo) AccompanyConfig.isAccompanyDurationSatisfy15s(
                        uploadInfo
                    ) else false
                }

                override fun onUploadStart(uploadInfo: AccompanyInfo?) {
                    if (null != uploadInfo) {
                        uploadInfo.uploadStatus = 1
                        uploadInfo.uploadProgress = 0
                        mView!!.onReceivedUploadStatusChange(uploadInfo)
                    }
                }

                override fun onUploadAPiSuccess(uploadInfo: AccompanyInfo?) {
                    if (null != uploadInfo) {
                        // The success count must grow before the next interceptor call, because
                        // the limit check reads it.
                        mUploadSuccessAccompanyCount += 1
                        uploadInfo.uploadStatus = 2
                        uploadInfo.uploadProgress = 100
                        mModel.removeUploadInfo(true, uploadInfo)
                        mView!!.onReceivedUploadStatusChange(uploadInfo)
                        mView!!.onReceiveUploadWaitingCountTitle(mModel.provideWaitUploadCount())
                        val message: Message = Message()
                        message.obj = uploadInfo
                        message.what = mMsgWhat
                        // The delay lets the row show its completed state for a second before the
                        // view removes it.
                        mHandler.sendMessageDelayed(message, mUploadUpdateRate.toLong())
                    }
                }

                override fun onUploadAPiFail(uploadInfo: AccompanyInfo?, errno: Int, errMsg: String?) {
                    if (null != uploadInfo) {
                        uploadInfo.uploadStatus = 3
                        mModel.removeUploadInfo(false, uploadInfo)
                        mView!!.onReceivedUploadStatusChange(uploadInfo)
                        mView!!.onReceiveUploadWaitingCountTitle(mModel.provideWaitUploadCount())
                    }
                }

                override fun onUploadFail(uploadInfo: AccompanyInfo?) {
                    if (null != uploadInfo) {
                        uploadInfo.uploadStatus = 3
                        mModel.removeUploadInfo(false, uploadInfo)
                        mView!!.onReceivedUploadStatusChange(uploadInfo)
                        mView!!.onReceiveUploadWaitingCountTitle(mModel.provideWaitUploadCount())
                    }
                }

                // These fields belong to the callback object, so they persist across items and
                // retry rounds.
                var totalSize: Long = 0
                var lastProgressTime: Long = 0
                var lastProgress = 0f

                /**
                 * 每毫秒上传的字节数
                 */
                var mUploadSpeed: Long = 0

                override fun onUploadProgress(uploadInfo: AccompanyInfo?, progress: Float) {
                    if (null != uploadInfo) {
                        val curTime: Long = System.currentTimeMillis()
                        // Uses the current item's size for the speed calculation.
                        totalSize = uploadInfo.allBeatFileSize
                        // Needs a previous sample and rising progress; when a new item restarts
                        // below lastProgress, the old speed is kept. Example: 10,000,000 bytes
                        // moving from 20 to 30 percent in 1,000 ms gives 10,000,000 × 10 / (100 ×
                        // 1,000) = 1,000 bytes per ms.
                        if (lastProgressTime > 0 && lastProgress > 0f && progress > lastProgress && curTime > lastProgressTime) {
                            mUploadSpeed =
                                (totalSize * (progress - lastProgress) / (100f * (curTime - lastProgressTime))).toLong()
                        }
                        uploadInfo.uploadStatus = 1
                        uploadInfo.uploadProgress = progress.toInt()
                        refreshUploadSpeed(mUploadSpeed)
                        // Status pushes are throttled to one per 50 ms, apart from the first
                        // sample; the speed refresh has its own one-second throttle.
                        if (lastProgressTime < 1 || (curTime - lastProgressTime) >= 50) {
                            mView!!.onReceivedUploadStatusChange(uploadInfo)
                        }
                        lastProgress = progress
                        lastProgressTime = curTime
                    }
                }

                override fun onUploadError(uploadInfo: AccompanyInfo?, errno: Int, errMsg: String?) {
                    if (null != uploadInfo) {
                        // Int.MIN_VALUE gets status 4; every other error code is recorded as
                        // status 3.
                        if (errno == Int.MIN_VALUE) {
                            uploadInfo.uploadStatus = 4
                        } else {
                            uploadInfo.uploadStatus = 3
                        }
                        mModel.removeUploadInfo(false, uploadInfo)
                        mView!!.onReceivedUploadStatusChange(uploadInfo)
                        mView!!.onReceiveUploadWaitingCountTitle(mModel.provideWaitUploadCount())
                    }
                }

                override fun onUploadAllComplete(errno: Int) {
                    // The limit code shows only the limit dialog and skips the result report to
                    // the view.
                    if (errno == ErrorCodeConfig.UPLOAD_ACCOMPANY_LIMIT_MAX) {
                        showAccompanyLimitMaxDialog()
                    } else {
                        val failUploadInfo: List<AccompanyInfo?>? =
                            mModel.provideUploadFailedAccompany()
                        val size: Int = failUploadInfo?.size ?: 0
                        // The summary dialog appears only when something failed, but the result is
                        // reported to the view even with zero failures.
                        if (size > 0) {
                            val uploadCompleteMsg: String? =
                                mView!!.onProvideViewInstance()!!.getString(
                                    R.string.accompany_batch_upload_complete_detail,
                                    mUploadSuccessAccompanyCount,
                                    size
                                )
                            DialogHint.make(
                                DialogConfig.Type.Cancelable,
                                1,
                                mView!!.onProvideViewInstance(),
                                uploadCompleteMsg,
                                R.string.accompany_batch_upload_is_ok,
                                null
                            )
                                .title(R.string.accompany_batch_upload_complete_title)
                                .show()
                        }
                        mView!!.onReceivedAllUploadResult(mUploadSuccessAccompanyCount, size, failUploadInfo)
                    }
                }
            })
        }
        // A null list still creates the manager but starts nothing.
        if (null != accompanyList) {
            mView!!.onReceiveRefreshUploadIngUI()
            mView!!.onReceiveUploadWaitingCountTitle(mModel.provideWaitUploadCount())
            // Passing 0 leaves the previous estimate in place, so the title shows the old value,
            // or -1 at first.
            refreshUploadSpeed(0)
            mAccompanyUploadManager?.uploadAccompany(accompanyList)
        }
    }

    override fun retryBatchUpload() {
        val failedList: List<AccompanyInfo?>? = mModel.provideUploadFailedAccompany()
        if (null != failedList && failedList.size > 0) {
            // The copy is needed because provideUploadFailedAccompany returns the model's own
            // failed list, which clearUploadFailedAccompany empties next; without it, the view and
            // the manager would get an empty list.
            val list: MutableList<AccompanyInfo?> = ArrayList(failedList)
            for (info in list) {
                // Statuses go back to 0 before the view redraws the rows for the new round.
                info!!.uploadStatus = 0
            }
            // The success count restarts for the retried round, and the server count takes in the
            // previous round's successes.
            mUploadServerAccompanyCount += mUploadSuccessAccompanyCount
            mUploadSuccessAccompanyCount = 0
            mModel.saveUploadData(list)
            mModel.clearUploadFailedAccompany()
            mView!!.onReceiveImportAccompanyData(list)
            batchUpload(list)
        }
    }

    /**
     * Estimated minutes left; -1 until a positive speed has been measured, and kept between
     * measurements.
     */
    private var mUploadNeedTime: Int = -1

    /**
     * Reached from the interceptor and from onUploadAllComplete; acknowledging the dialog closes
     * the screen.
     */
    private fun showAccompanyLimitMaxDialog() {
        val batchUploadMaxLimitMsg: String? =
            mView!!.onProvideViewInstance()!!.getString(
                R.string.accompany_batch_upload_max_limit,
                1000,
                mUploadSuccessAccompanyCount
            )
        DialogHint.make(
            DialogConfig.Type.Cancelable,
            1,
            mView!!.onProvideViewInstance(),
            batchUploadMaxLimitMsg,
            R.string.mood_publish_known,
            { mView!!.onReceivedFinishInstructions() }).show()
    }

    private fun refreshUploadSpeed(uploadSpeed: Long) {
        val curTime: Long = System.currentTimeMillis()
        // Runs on the first call, then only when more than mUploadUpdateRate ms have passed; other
        // calls are dropped.
        if (mLastUploadUpdateTime < 1 || (curTime - mLastUploadUpdateTime) > mUploadUpdateRate) {
            mLastUploadUpdateTime = curTime
            if (uploadSpeed > 0) {
                // Remaining bytes divided by bytes per ms gives milliseconds, then dividing by
                // 60,000 gives minutes. Example: 120,000,000 bytes at 1,000 bytes per ms is
                // 120,000 ms, or 2 minutes; anything under a minute shows as 1.
                mUploadNeedTime =
                    (mModel.provideWaitUploadSize() * 1.0f / uploadSpeed / (60 * 1000)).toInt()
                if (mUploadNeedTime < 1) {
                    mUploadNeedTime = 1
                }
            }
            mView!!.onReceiveUploadWaitingTimeTitle(mUploadNeedTime)
        }
    }

    override fun onBackPressed() {
        // While uploading, back opens the stop confirmation instead of leaving.
        if (this.isUploadIng) {
            stopUpload()
        } else {
            mView!!.onReceivedFinishInstructions()
        }
    }

    override fun stopUpload() {
        DialogHint.make(
            DialogConfig.Type.Cancelable,
            1,
            mView!!.onProvideViewInstance(),
            R.string.accompany_batch_upload_back,
            R.string.confirm,
            {
                // Only the confirm action cancels the upload and closes the screen; the cancel
                // button passes null, so uploading continues.
                if (null != mAccompanyUploadManager) {
                    mAccompanyUploadManager!!.cancelUpload()
                }
                mView!!.onReceivedFinishInstructions()
            },
            R.string.cancel,
            null
        ).show()
    }

    private val isUploadIng: Boolean
        get() {
            // False before the first batchUpload call, because no manager exists yet.
            return null != mAccompanyUploadManager && mAccompanyUploadManager!!.isUploadIng
        }
}
