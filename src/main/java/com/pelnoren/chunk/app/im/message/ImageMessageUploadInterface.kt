/*
 * Describes an image message that uploads its local file before sending. It exposes the file's
 * path and size, receives progress, a success URL or a failure, and lets ImageUploadSubscriber
 * instances register for those changes.
 */
package com.pelnoren.chunk.app.im.message

/**
 * 描述:图片消息上传接口，存储图片信息，在发送之前进行上传，上传之后可返回URL
 */
interface ImageMessageUploadInterface {

    fun getImageUrl(): String?

    fun getImageWidth(): Int

    fun getImageHeight(): Int

    fun getImageFilePath(): String?

    fun updateUploadProgress(progress: Int)

    fun onUploadSucceed(url: String?)

    fun onUploadFailed()

    fun subscribeUploadState(subscriber: ImageUploadSubscriber)

    fun unsubscribeUploadState(subscriber: ImageUploadSubscriber)

}
