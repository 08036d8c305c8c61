/*
 * Callbacks for upload success, failure and progress, each receiving the image message whose state
 * changed.
 */
package com.pelnoren.chunk.app.im.message

interface ImageUploadSubscriber {

    fun onUploadStateSucceed(message: ImageMessageUploadInterface)

    fun onUploadStateFailed(message: ImageMessageUploadInterface)

    fun onUploadProgressUpdated(message: ImageMessageUploadInterface, progress: Int)

}
