/*
 * Finds and checks the files of an emote resource. BaseResourceManager runs the cache and download
 * flow through getResourceFileById, and this class supplies the target and temp root paths.
 * getEmoteRes re-runs itself in a background task when called on the main thread, then asks for
 * the resource by its id and url. Each local or downloaded copy is scanned by getFile for the
 * effect .svga and the named result image, the pair goes to the listener, and a copy missing a
 * needed file is deleted in the background.
 */
package com.pelnoren.chunk.model.emotes

import android.content.Context
import android.os.Looper
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.cosplay.info.EmoteInfo
import com.pelnoren.chunk.app.database.emote.EmoteHelper
import java.io.File

class EmoteResManager : BaseResourceManager() {
    override fun provideResourceRootPath(): String {
        return SDCardConfig.VOICE_EMOTE_TARGET
    }

    /**
     * The same temp folder is used for every resourceId.
     */
    override fun provideResourceTempRootPath(resourceId: String): String {
        return SDCardConfig.VOICE_EMOTE_TEMP
    }

    /**
     * @param answerFileName 结果图文件名，没有可以不传
     */
    fun getEmoteRes(context: Context, id: Int, answerFileName: String? = null, listener: ILoadEmoteResListener?, reason: String?, priority: Int = 10) {
        // A main-thread call is re-posted to the background with the same arguments, so the
        // database lookup and the file work run off the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1) { _, _, _ ->
                getEmoteRes(context, id, answerFileName, listener, reason, priority)
            }.postToBackground()
            return
        }
        // If no URL is found for id, the method returns without calling the listener.
        val emoteUrl = EmoteHelper.geEmoteUrlById(context, id)
        if (emoteUrl != null) {
            getEmoteRes(emoteUrl, answerFileName, listener, reason, priority)
        }
    }

    /**
     * @param answerFileName 结果图文件名，没有可以不传
     */
    fun getEmoteRes(info: EmoteInfo, answerFileName: String? = null,
                    listener: ILoadEmoteResListener?, reason: String?,
                    priority: Int = 10) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1) { _, _, _ ->
                getEmoteRes(info, answerFileName, listener, reason, priority)
            }.postToBackground()
            return
        }
        // The emote id as a string is the resource id; the literal "emote", the reason and the
        // priority are passed on unchanged.
        getResourceFileById(info.id.toString(), info.url, object : IResourcedLoadListener {
            // True only after a complete local copy was reported, so a later network success is
            // skipped and the listener is not told twice.
            private var isLoadedFile: Boolean = false
            override fun onResourceStartDownload(resourceId: String) {

            }

            override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                val pairResult = getFile(file, answerFileName)
                isLoadedFile = true
                listener?.onFileResult(pairResult.first, pairResult.second)
                // Example: answerFileName "a.png" with only effect/x.svga present gives
                // Pair(x.svga, null); the listener still receives that pair, then the folder is
                // deleted and isLoadedFile is reset, so a later network result is still delivered.
                if (pairResult.first == null || (answerFileName.isNullOrBlank().not() && pairResult.second == null)) {
                    //说明不完整
                    isLoadedFile = false
                    //删除掉目录
                    Task(-1) { _, _, _ ->
                        file.deleteRecursively()
                    }.postToBackground()
                }
            }

            override fun onNativeResourceFileFailed(resourceId: String) {
                // Reported as (null, null), which EmoteLoader treats as nothing to play.
                listener?.onFileResult(null, null)
            }

            override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                if (isLoadedFile) {
                    return
                }
                // A downloaded copy is checked the same way, and if it is incomplete it is deleted
                // after the listener is called.
                val pairResult = getFile(file, answerFileName)
                listener?.onFileResult(pairResult.first, pairResult.second)
                if (pairResult.first == null || (answerFileName.isNullOrBlank().not() && pairResult.second == null)) {
                    //说明不完整
                    //删除掉目录
                    Task(-1) { _, _, _ ->
                        file.deleteRecursively()
                    }.postToBackground()
                }
            }

            override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                listener?.onFileResult(null, null)
            }
        }, "emote", reason, priority)
    }

    /**
     * Expects file to be a directory with effect and results subfolders; anything else yields
     * (null, null). Example: dir/effect/boom.svga and dir/results/win.png with answerFileName
     * "win.png" give (boom.svga, win.png); with a null name, the second value stays null, because
     * no file name equals null.
     */
    private fun getFile(file: File?, answerFileName: String?): Pair<File?, File?> {
        var resEmoteFile: File? = null
        var resAnswerFile: File? = null
        val resFiles = if (file?.exists() == true && file.isDirectory) {
            file.listFiles()
        } else {
            null
        }
        resFiles?.forEach { subFile ->
            if (subFile.isDirectory) {
                //效果
                if (subFile.name == EFFECT_FOLDER) {
                    val subFiles = subFile.listFiles()
                    //找到表情 动画
                    if (subFiles != null && subFiles.isNotEmpty()) {
                        // Every entry listed in the effect folder is checked, so extra files
                        // there do not hide the .svga.
                        val file = subFiles.firstOrNull { it.name.endsWith(EFFECT_SUFFIX, true) }
                        // The suffix match ignores case, so a name ending in .SVGA is accepted
                        // too.
                        if (file != null) {
                            resEmoteFile = file
                        }
                    }
                }
                //结果图
                if (subFile.name == ANSWER_FOLDER) {
                    // Only plain files whose name exactly equals answerFileName count; subfolders
                    // inside results are ignored.
                    val subFiles = subFile.listFiles()
                    subFiles?.forEach { ansFile ->
                        if (ansFile.isFile && ansFile.name == answerFileName) {
                            //找到结果图
                            resAnswerFile = ansFile
                        }
                    }
                }
            }

        }
        return Pair(resEmoteFile, resAnswerFile)
    }

    interface ILoadEmoteResListener {
        fun onFileResult(svga: File?, result: File?)
    }

    companion object {
        /**
         * Folder names and suffix that getFile looks for inside each resource directory.
         */
        private const val ANSWER_FOLDER = "results"
        private const val EFFECT_FOLDER = "effect"
        private const val EFFECT_SUFFIX = ".svga"

    }
}
