/*
 * Turns an album pick into a sent image in two messages on one handler. Message 257 takes the
 * first LocalAlbumEntity from the intent's "info" extra, resolves it to a path and posts message
 * 258 back to this handler. Message 258 passes a non-empty path to the model's sendImage. An empty
 * list or a null first entry stops at the first step.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity

import java.io.File

class ActivityResultTaskHandler(private val data: Intent, private val presenter: FlashCarouselPresenter) : ITaskHandler {
    override fun handler(task: Task, msg: Int, args: Array<Any?>?) {
        when (msg) {
            // 相册返回结果：取出图片路径
            257 -> {
                val list = data.getSerializableExtra("info") as ArrayList<LocalAlbumEntity?>?
                if (list!!.size == 0) {
                    return
                }
                val entity = list[0]
                if (entity == null) {
                    return
                }
                val stringPath: String?
                if (!TextUtils.isEmpty(entity.id)) {
                    // With a media id, the image is addressed through the external images content
                    // URI and copied to a file by SDCardUtils.copyAlbumFile, using the view's
                    // instance. Without an id, entity.path is used directly.
                    val uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + entity.id)
                    val view = presenter.mView as FlashCarouselContract.IView
                    stringPath = SDCardUtils.copyAlbumFile(view.onProvideViewInstance(), uri)
                } else {
                    stringPath = entity.path
                }
                // Naming this handler as the target brings the path back as msg 258. A null path
                // fails the String check there, so nothing is sent.
                Task(258, this, stringPath).postToUI()
            }
            // 发送图片
            258 -> if (args != null && args.size == 1 && args[0] is String) {
                val path = args[0] as String
                if (path.isNotEmpty()) {
                    val model: FlashCarouselContract.IModel? = presenter.mModel as FlashCarouselContract.IModel?
                    model?.sendImage(path)
                }
            }
        }
    }
}
