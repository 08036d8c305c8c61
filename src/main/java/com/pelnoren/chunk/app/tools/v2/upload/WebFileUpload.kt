/*
 * Starts the byte upload for web files from the server's upload info reply and picks the upload
 * path from the provider field. Each files entry gets its fileName prefixed with
 * SDCardConfig.WEB_IMAGE and is then queued. The provider qiniu goes to startQUpload with
 * QUploadInfo entries; any other value goes to startWasUpload with WasUploadInfo entries and an
 * AWSUploadConfig. Both paths pass on transactionId, the CancelTask and the callback.
 */
package com.pelnoren.chunk.app.tools.v2.upload

import android.content.Context
import android.text.TextUtils

import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.v2.upload.info.AWSUploadConfig
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask
import com.pelnoren.chunk.app.tools.v2.upload.info.QUploadInfo
import com.pelnoren.chunk.app.tools.v2.upload.info.WasUploadInfo

import java.util.concurrent.LinkedBlockingQueue

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * 说明：web端文件上传
 */
object WebFileUpload {
    @JvmStatic
    fun startUpload(context: Context, data: JSONObject, aTask: CancelTask, callback: FileUploadCallback) {
        // optString returns an empty string for a missing key, so a reply without provider takes
        // the non-qiniu path.
        val provider = data.optString("provider")
        val transactionId = data.optString("transactionId")
        val files = data.optJSONArray("files")

        // apply returns the array itself, so the elvis below calls onFailed only when the reply
        // has no files array.
        files?.apply {
            val isQiniu = TextUtils.equals("qiniu", provider)
            if (isQiniu) {
                val uploadTasks = LinkedBlockingQueue<QUploadInfo>()
                val len = length()
                for (i in 0 until len) {
                    try {
                        // getJSONObject throws for an entry that is not a JSON object; the catch
                        // skips that entry and the others are still queued.
                        getJSONObject(i)?.apply {
                            val name = optString("fileName")
                            // put changes fileName inside data itself, so running this twice on
                            // the same reply would add the prefix twice.
                            put("fileName", SDCardConfig.WEB_IMAGE + name)
                            uploadTasks.offer(QUploadInfo(this))
                        }
                    } catch (e: JSONException) {

                    }
                }
                FileUpLoadManger.ins().startQUpload(context, V2AppLogs.LogsModule.WEB_FILE, transactionId, uploadTasks, aTask, callback)
            } else {
                val uploadTasks = LinkedBlockingQueue<WasUploadInfo>()
                val len = length()
                for (i in 0 until len) {
                    try {
                        getJSONObject(i)?.apply {
                            val name = optString("fileName")
                            put("fileName", SDCardConfig.WEB_IMAGE + name)
                            uploadTasks.offer(WasUploadInfo(this))
                        }
                    } catch (e: JSONException) {

                    }
                }
                // This is null when the reply has no s3UploadConfig object, and it is still
                // wrapped in AWSUploadConfig.
                val s3UploadConfig = data.optJSONObject("s3UploadConfig")
                FileUpLoadManger.ins().startWasUpload(context, V2AppLogs.LogsModule.WEB_FILE, transactionId, uploadTasks, aTask, AWSUploadConfig(s3UploadConfig), callback)
            }
        }
                ?: callback.onFailed()

    }
}
