/*
 * Sends feedback on a beat to the server, either as a single POST or as a dry-audio flow. In the
 * dry-audio flow the recording is copied to a temp file, linked by AudioLinker, uploaded, and then
 * confirmed with a PUT carrying the upload's transaction id. On success, mSaveParameter and
 * mSaveUploadedType record the beatId and the types sent, and isUploaded checks them so repeated
 * requests are skipped. The cancelUpload flag is set by stopAudioLinkerAndUpload and reset at each
 * new dry run. Progress goes to the dialog in stages: 0–50 while linking, 55 once upload info
 * arrives, up to 95 while uploading, then 100 on the receipt.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.Upload
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioLinker
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Des: 处理录制页面录音反馈
 */
object RecordFeedbackManager {

    /**
     * Linking progress is multiplied by this, so a progress of 0.5 shows as 25. The dialog is also
     * set to this value just before the upload starts.
     */
    private const val drySoundPoint = 50.0//干音上传点
    /**
     * Shown when the upload transaction is obtained, and used as the base that scaled upload
     * progress is added to.
     */
    private const val uploadInfoPoint = 55//获取上传信息进度
    /**
     * Scales upload progress into the 55–95 band: 50 becomes 20, shown as 75, and 100 becomes 40,
     * shown as 95.
     */
    private const val uploadPoint = 0.4//上传分配点
    /**
     * Shown when the receipt request starts.
     */
    private const val uploadSuccess = 95//上传成功进度

    /**
     * Shown only after the receipt request succeeds and the result has been saved.
     */
    private const val receiptSuccess = 100 //处理结果成功


    /**
     * Kept in a field so stopAudioLinkerAndUpload can cancel a link that is still running. It is
     * replaced at every dry-audio start.
     */
    private var audioLinker: AudioLinker? = null//合成工具类

    /**
     * Checked when the upload completes and when the receipt succeeds. A true value drops the step
     * silently, with no listener callback.
     */
    private var cancelUpload = false//用户手动取消

    /**
     * 上传成功后保存的参数
     */
    internal var mSaveParameter: BeatFeedbackParameter? = null

    /**
     * 记录曾经上传成功的类型，用于判断指定类型是否上传过
     */
    internal val mSaveUploadedType by lazy { mutableSetOf<Int>() }

    /**
     * Afterwards isUploaded returns false for every parameter, so the next request always reaches
     * the server.
     */
    fun clearSaveParameter() {
        mSaveParameter = null
        mSaveUploadedType.clear()
    }

    /**
     * 根据参数请求拍子反馈
     */
    fun requestBeatFeedback(mContext: Context,
                            mListener: IBeatFeedbackListener?,
                            mParameter: BeatFeedbackParameter?,
                            mShowLoading: Boolean = true) {
        // A null parameter fails at once with code -1 and a localized message, and no request is
        // sent.
        if (mParameter == null) {
            mListener?.onBeatFeedbackFailed(-1, mContext.getString(R.string.singing_related_feedback_failure))
            return
        }
        // Already-sent feedback is reported as success without a network call.
        if (isUploaded(mParameter)) {//已经上传过直接显示
            mListener?.onBeatFeedbackSuccess()
            return
        }
        OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(o: Any) {
                // A success for a different beatId clears the old types first. For example, with
                // beat A saved with types {1,2}, a success for beat B type 1 leaves the set as
                // {1}.
                if (mSaveParameter?.beatId != mParameter.beatId) mSaveUploadedType.clear()
                mSaveParameter = mParameter
                mSaveUploadedType.add(mParameter.type)
                mListener?.onBeatFeedbackSuccess()
            }

            // Failures are passed on and the saved state is left unchanged.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mListener?.onBeatFeedbackFailed(errno, errMsg)
            }
        }).interfaceName("/v2/api/feedback/beat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(if (mShowLoading) HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(mParameter.getBeatFeedbackParamMap())
                .buildOwn()
                .enqueue()
    }

    /**
     * 进行干音合成，成功后上传干音
     */
    fun startTurnDrySoundFile(mContext: Context?,
                              mListener: RecordFeedbackManager.IBeatFeedbackDryListener?,
                              mParameter: BeatFeedbackParameter?,
                              mDrySoundDialogFragment: RecordFeedbackUploadDrySoundDialogFragment?
    ) {
        // Both context and parameter are required. With a null context the listener receives a
        // null message.
        if (mParameter == null || mContext == null) {
            mListener?.onBeatFeedbackDryFailed(-1, mContext?.getString(R.string.singing_related_feedback_failure))
            return
        }
        if (isUploaded(mParameter)) {//已经上传过
            mListener?.onBeatFeedbackDrySuccess()
            return
        }
        // The linked output goes into a fresh temp file from the generator; the source recording
        // is not written to.
        val generator = MoodResourcesFileGenerator()
        val waitLinkDryAudioFile = generator.generateMoodVoiceFeedbackDryResourceTempFile()//拷贝前

        // fileName must be set, or !! throws before any work starts.
        val fileName = mParameter.fileName!!
        val srcFile = File(fileName)

        SDCardUtils.copyFile(srcFile, waitLinkDryAudioFile)//拷贝文件

        // Reset before each run, so a stop from an earlier run does not suppress this one.
        cancelUpload = false
        audioLinker = AudioLinker()
        // The result is read on the next statement, so link has finished by the time it returns.
        // Progress arrives through the lambda in the meantime.
        val result = audioLinker!!.link(false,
                waitLinkDryAudioFile,
                srcFile.absolutePath,
                null,
                mParameter.startRecordTime,
                false,
                null,
                -1,
                0,
                -1,
                -1, { progress ->
            //干音合成进度回调
            val percent = progress * drySoundPoint
            // Cast to Int, so a fractional percent is truncated.
            mDrySoundDialogFragment?.let { mDrySoundDialogFragment.updateProgress(percent.toInt()) }
            LogUtil.d("-----------progress-----", progress.toString())
        }, null)
        // A nonzero result is reported to the listener as a failure.
        if (result.code == 0) {//干音合成成功
            // The caller's parameter is changed here. Later steps, and any reuse of the same
            // object, see the temp file path instead of the original recording.
            mParameter.fileName = waitLinkDryAudioFile.absolutePath
            requestBeatDryFeedback(mContext, mListener, mParameter, mDrySoundDialogFragment)
        } else {
            // Linking failures carry -1 and the generic message, not the linker's own code.
            mListener?.onBeatFeedbackDryFailed(-1, mContext.getString(R.string.singing_related_feedback_failure))
        }
        // cancel runs after either outcome. The field still holds this linker afterwards.
        audioLinker!!.cancel()
    }


    /**
     * 上传干音
     */
    private fun requestBeatDryFeedback(context: Context?,
                                       l: RecordFeedbackManager.IBeatFeedbackDryListener?,
                                       parameter: BeatFeedbackParameter?,
                                       drySoundDialogFragment: RecordFeedbackUploadDrySoundDialogFragment?,
                                       isShowLoading: Boolean = false
    ) {
        // Kept even though the only caller has already checked both values.
        if (context == null || parameter == null) {
            l?.onBeatFeedbackDryFailed(-1, context?.getString(R.string.singing_related_feedback_failure))
            return
        }
        // The bar jumps to 50 before upload progress begins.
        drySoundDialogFragment?.updateProgress(drySoundPoint.toInt())

        val fileUpload = Upload.recordFeedbackTuneUpload(parameter.getBeatFeedbackUploadParamMap())

        // The upload reports back through these callbacks. Only onComplete continues the chain, to
        // the receipt request.
        fileUpload.start(context, V2AppLogs.LogsModule.recordFeedbackUpload, object : FileUploadCallback() {
            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                // After a stop, the finished upload is ignored, so nothing is saved and the
                // listener hears nothing.
                if (cancelUpload) return
                requestBeatDryFeedbackTransaction(context,
                        parameter,
                        l,
                        resultParamEntity.transactionId,
                        resultParamEntity.cdnResponseArray,
                        drySoundDialogFragment,
                        false)
            }

            // Progress is used as 0–100 here, given the 0.4 scaling and the 95 ceiling.
            override fun onProgress(progress: Float) {
                val percent = progress * uploadPoint
                LogUtil.d("----------percent----------", "${progress}-------$percent")
                drySoundDialogFragment?.updateProgress(uploadInfoPoint + percent.toInt())
            }

            // Upload failure gives no server code, only -1.
            override fun onFailed() {
                l?.onBeatFeedbackDryFailed(-1, context.getString(R.string.singing_related_feedback_failure))
            }

            // Sets the bar to 55 once the transaction is obtained, before file progress reports.
            override fun onRequestTransactionSuccess(transactionId: String) {
                drySoundDialogFragment?.updateProgress(uploadInfoPoint)//干音上传获取上传信息成功
            }
        })
    }

    /**
     * 干音上传成功，请求后台处理结果
     */
    private fun requestBeatDryFeedbackTransaction(mContext: Context?,
                                                  mParameter: BeatFeedbackParameter?,
                                                  mListener: RecordFeedbackManager.IBeatFeedbackDryListener?,
                                                  transactionId: String?,
                                                  cdnResponseArray: JSONArray?,
                                                  mDrySoundDialogFragment: RecordFeedbackUploadDrySoundDialogFragment?,
                                                  mShowLoading: Boolean = false
    ) {
        // No transaction id means nothing can be confirmed, so the flow fails here.
        if (mContext == null || TextUtils.isEmpty(transactionId)) {
            mListener?.onBeatFeedbackDryFailed(-1, mContext?.getString(R.string.singing_related_feedback_failure))
            return
        }
        val builder = OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.JsonCallback() {
            override fun onRequestStart() {
                // Shows 95 as soon as the receipt request is sent.
                mDrySoundDialogFragment?.updateProgress(uploadSuccess)
            }

            override fun onRequestSuccess(info: JSONObject) {
                // A stop during the receipt request leaves the saved state untouched.
                if (cancelUpload) return
                mListener?.onBeatFeedbackDrySuccess()
                // Same rule as in requestBeatFeedback. Note that the listener is told of success
                // before the state is updated.
                if (mSaveParameter?.beatId != mParameter?.beatId) mSaveUploadedType.clear()
                mSaveParameter = mParameter
                // Non-null here, because requestBeatDryFeedback rejected a null parameter before
                // the upload.
                mSaveUploadedType.add(mParameter!!.type)

                mDrySoundDialogFragment?.updateProgress(receiptSuccess)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mListener?.onBeatFeedbackDryFailed(errno, errMsg)
            }
        }).interfaceName("/v2/api/feedback/beat/upload")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(if (mShowLoading) HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("transactionId", transactionId)
        // The cdn parameter is sent only when the upload returned an array, as its JSON text.
        if (cdnResponseArray != null) {
            builder.param("cdn", cdnResponseArray.toString())
        }
        builder.buildOwn().enqueue()
    }


    /**
     * 该拍子喜欢与否
     *[isLike] 默认为喜欢
     */
    fun requestBeatLike(context: Context?, beatId: String?, source: String?, isLike: Boolean=true) {
        // All three checks return silently, with no callback, because this request has no
        // listener.
        if (context == null) {
            return
        }
        if (beatId.isNullOrEmpty()) {
            //beatId id为空
            return
        }
        if (source.isNullOrEmpty()) {
            //来源不能为空
            return
        }
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback()).interfaceName("/v2/api/beat/like").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).run {
            param("beatId", beatId)
            param("source", source)
            // "1" is sent for like and "2" for dislike.
            param("type", if (isLike) "1" else "2")
        }.buildOwn().enqueue()
    }


    /**
     * 拍子喜欢提示请求
     */
    fun requestBeatLikeToast(context: Context?, beatId: String?) {
        // Missing context or beatId means no request. The response is ignored either way.
        if (context == null) {
            return
        }
        if (beatId.isNullOrEmpty()) {
            //beatId id为空
            return
        }
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback()).interfaceName("/v2/api/beat/like/toast").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).run {
            param("beatId", beatId)
        }.buildOwn().enqueue()
    }

    /**
     * Cancels any linking in progress and marks later upload steps to be dropped. It resets
     * nothing saved.
     */
    fun stopAudioLinkerAndUpload() {
        audioLinker?.cancel()
        // The flag makes the upload path drop the receipt request and the result of an upload
        // already in progress.
        cancelUpload = true
    }

    /**
     * Checks the saved beatId, and for most sources the type too, against what was last sent
     * successfully.
     */
    fun isUploaded(mParameter: BeatFeedbackParameter): Boolean {
        // For feedEdit, any type counts as uploaded once the beatId matches.
        return if (mParameter.source == "feedEdit") {
            //来自编辑页保存的，不应该根据id和type进行判断，应该只根据id进行判断
            mSaveParameter?.beatId == mParameter.beatId
        } else {
            // Only one beatId is remembered, while types accumulate across saves of it. A success
            // for a new beatId replaces the saved parameter and clears earlier types from the set.
            mSaveParameter?.beatId == mParameter.beatId && mSaveUploadedType.contains(mParameter.type)
        }
    }

    /**
     * Callbacks for the dry-audio flow. Each run ends in at most one of them, and in none if it is
     * stopped after the upload starts.
     */
    interface IBeatFeedbackDryListener {
        /**
         * 显示请求结果
         */
        fun onBeatFeedbackDrySuccess()

        fun onBeatFeedbackDryFailed(errno: Int, errMsg: String?)
    }

    /**
     * 拍子反馈请求回调
     */
    interface IBeatFeedbackListener {
        /**
         * 显示请求结果
         */
        fun onBeatFeedbackSuccess()

        /**
         * errno is -1 for local failures, otherwise the server's code.
         */
        fun onBeatFeedbackFailed(errno: Int, errMsg: String?)
    }

}
