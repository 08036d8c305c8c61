/*
 * Handles two chained task messages for sending an image in the duet room. Message 257 reads the
 * picked album entries from the intent's "info" extra and resolves the first entry to a file path,
 * then posts message 258 to the UI thread, which passes a non-empty path string to the model's
 * sendImage.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity

import java.io.File

internal class FlashDuetRoomTaskHandler(private val intent: Intent, private val presenter: FlashDuetRoomPresenter) : ITaskHandler {

    override fun handler(task: Task, msg: Int, args: Array<out Any?>?) {
        when (msg) {
            // 257: resolve the picked album image to a file path, 258: send that image
            257 -> {
                // The "info" extra must be present, because a null result fails this cast to a
                // non-null ArrayList.
                val localAlbumList = intent.getSerializableExtra("info") as ArrayList<*>
                if (localAlbumList.size != 0) {
                    // Only the first entry is used; any further entries are ignored.
                    val albumEntity = localAlbumList[0] as LocalAlbumEntity?
                    if (albumEntity != null) {
                        // An entry with a media id is copied out through a content URI made of
                        // EXTERNAL_CONTENT_URI, a separator and the id; an entry without an id
                        // uses its stored path directly.
                        val path = if (!TextUtils.isEmpty(albumEntity.id)) {
                            SDCardUtils.copyAlbumFile(presenter.mView.onProvideViewInstance(), Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}${File.separator}${albumEntity.id}"))
                        } else {
                            albumEntity.path
                        }
                        Task(258, this, path).postToUI()
                    }
                }
            }
            258 -> {
                // Anything other than exactly one non-empty String argument, such as a null path
                // from message 257, is dropped without any error.
                if (args != null && args.size == 1) {
                    val arg0 = args[0]
                    if (arg0 is String && arg0.isNotEmpty()) {
                        presenter.mModel?.sendImage(arg0)
                    }
                }
            }
        }
    }

}
