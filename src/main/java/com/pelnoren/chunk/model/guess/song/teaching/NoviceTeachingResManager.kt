/*
 * Points a BaseResourceManager at fixed SD-card target and temp folders and loads the novice
 * teaching guide for a teaching entity. getNoviceTeachingRes first checks that the entity has a
 * URL and that its first two subjects have text and answer audio, reporting failure to the
 * listener otherwise. It then calls getNoviceTeachingGuideRes, which moves itself off the main
 * looper before requesting the "teachGuide" resource. Download and local-file results are
 * translated into the listener's two callbacks.
 */
package com.pelnoren.chunk.model.guess.song.teaching

import android.os.Looper

import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig

import java.io.File

class NoviceTeachingResManager : BaseResourceManager() {
    override fun provideResourceRootPath(): String {
        return SDCardConfig.GUESS_SONG_NOVICE_TEACH_TARGET
    }

    /**
     * The same temp folder is returned whatever resourceId is passed.
     */
    override fun provideResourceTempRootPath(resourceId: String): String {
        return SDCardConfig.GUESS_SONG_NOVICE_TEACH_TEMP
    }


    interface ILoadTeachingResListener {
        fun onLoadTeachingResFailed()
        fun onLoadTeachingResSuccess(result: File?)
    }

    fun getNoviceTeachingRes(entity: GuessSongTeachingEntity, listener: ILoadTeachingResListener?) {
        val url = entity.resourceUrl ?: run {
            listener?.onLoadTeachingResFailed()
            return
        }
        val subjects = entity.subjects
        // Only the first two subjects are checked, so a third subject with no audio still passes.
        if (subjects.isNullOrEmpty() || subjects.size < 2) {
            listener?.onLoadTeachingResFailed()
            return
        }
        val subject1 = subjects[0]
        val subject2 = subjects[1]
        // If any one of the four values is blank, the listener gets a failure.
        if (!(subject1.answerAudio.isNullOrBlank() || subject1.subject.isNullOrEmpty() || subject2.answerAudio.isNullOrBlank() || subject2.subject.isNullOrEmpty())) {
            getNoviceTeachingGuideRes(url, listener)
        } else {
            listener?.onLoadTeachingResFailed()
        }
    }

    private fun getNoviceTeachingGuideRes(url: String?, listener: ILoadTeachingResListener?) {
        // Returns without notifying the listener, but the public caller never passes null.
        if (url == null) return
        // On the main thread, the work is posted as a background Task that calls this method
        // again, and that second call passes this check when it runs off the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1) { _, _, _ ->
                getNoviceTeachingGuideRes(url, listener)
            }.postToBackground()
            return
        }
        // The resource id is fixed and does not depend on the url.
        getResourceFileById("teachGuide", url, object : IResourcedLoadListener {
            override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                listener?.onLoadTeachingResSuccess(file)
            }

            // A local-file failure does not notify the listener, so only a download failure
            // reports an error.
            override fun onNativeResourceFileFailed(resourceId: String) {

            }

            override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                listener?.onLoadTeachingResFailed()
            }

            override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                listener?.onLoadTeachingResSuccess(file)
            }

            override fun onResourceStartDownload(resourceId: String) {

            }
        }, "teachGuide", "teachGuide", 100)
    }
}
