/*
 * Uploads the local image of a member chat message and shows the upload's progress and outcome on
 * that message. imageUpload wraps the image path, its MD5 and its size into a single
 * CommonFileInfo and starts a CommonUpload for the message's room and the given group.
 * getFileUploadCallback builds the FileUploadCallback passed to it, which updates the message's
 * progress and success or failure state and runs the caller's optional hooks.
 */
package com.pelnoren.chunk.app.tools.v2.upload

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.model.CommonFileInfo

/**
 * 聊天图片上传
 */
class ChatImageUploadUtils {

    fun imageUpload(
        scene: String, m: MemberImageChatMessage, groupId: String,
        callback: FileUploadCallback
    ) {
        val fPath = m.imageFilePath
        // With no image path, nothing is started, so the callback never fires.
        if (!fPath.isNullOrEmpty()) {
            CommonUpload(
                scene,
                ArrayList(
                    setOf(
                        CommonFileInfo(
                            fPath,
                            HashUtils().md5File(fPath),
                            SDCardUtils.getFileSize(fPath)
                        )
                    )
                ),
                m.roomId,
                groupId
            ).start(
                BaseApplication.getContext(),
                V2AppLogs.LogsModule.VoiceRoom,
                callback
            )
        }
    }

    fun getFileUploadCallback(
        msg: MemberImageChatMessage, runnableForUploadSuccess: Runnable?,
        runnableForRequestUploadInfoSuccess: Runnable?,
        failedListener: IUploadFailedListener?
    ): FileUploadCallback {
        return object :
            FileUploadCallback() {
            override fun onRequestUploadInfoSuccess() {
                if (runnableForRequestUploadInfoSuccess != null) {
                    runnableForRequestUploadInfoSuccess.run()
                }
            }

            override fun onUploadFailed(errno: Int, errMsg: String?) {
                // Only forwards the error to the listener; this path leaves the message's state
                // unchanged.
                failedListener?.onUploadFailed(errno, errMsg)
            }

            override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                val infos = resultParamEntity.completeInfo
                // An empty list or a null first entry is handled as a failure through onFailed.
                if (infos.size != 0) {
                    //默认情况下数组内只存在1个
                    val info = infos[0]
                    if (info != null) {
                        msg.onUploadSucceed(info.url)
                        // Sets progress to 100 after success, whatever value was reported last.
                        msg.updateUploadProgress(100)
                        runnableForUploadSuccess?.run()
                    } else {
                        onFailed()
                    }
                } else {
                    onFailed()
                }
            }

            override fun onProgress(progress: Float) {
                super.onProgress(progress)
                // The float is truncated, so 57.9 is shown as 57.
                msg.updateUploadProgress(progress.toInt())
                LogUtil.d("imageUpload", "imageUpload： onProgress" + progress)
            }

            override fun onFailed() {
                // Failure and cancel both reset progress to 0 and mark the message as failed.
                msg.updateUploadProgress(0)
                msg.onUploadFailed()
                LogUtil.d("imageUpload", "图片上传进度： onFailed")
            }

            override fun onCancel() {
                super.onCancel()
                msg.updateUploadProgress(0)
                msg.onUploadFailed()
                LogUtil.d("imageUpload", "图片上传进度： onCancel")
            }

            override fun onError(errno: Int, errMsg: String) {
                // The error code and message are dropped, and the error is handled like any other
                // failure.
                onFailed()
            }
        }
    }

    interface IUploadFailedListener {
        fun onUploadFailed(errno: Int, errMsg: String?)
    }

}
