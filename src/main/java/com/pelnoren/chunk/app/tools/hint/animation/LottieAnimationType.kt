/*
 * Maps each kind of animation resource to a key format, a folder under the animation root and a
 * ResConfManager type, then locates that resource's file. findResourceFile only probes the local
 * disk. findAnimResFile hands the work to an AnimationManagerV2 built for the mapped type and
 * turns its native and download callbacks into ILoadAnimFileListener calls, each posted as a
 * background Task. The anonymous load listener keeps one flag per request recording whether a file
 * was already handed out, and that flag decides which later download events are reported.
 * hasNewVerAnim uses the same manager type to check whether the file for a given url is already on
 * disk.
 */
package com.pelnoren.chunk.app.tools.hint.animation

import android.webkit.URLUtil
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.download.manager.DownloadTypeDef
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.cosplay.info.AnimInfo
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.model.animation.AnimationManagerV2
import java.io.File
import java.util.Locale

/**
 * 动画资源类型，决定键值格式及对应的资源配置类型
 */
enum class LottieAnimationType(private val idKeyFormatter: String, private val filename: String) {
    /**
     * The first value is a one-argument format: NORMAL with id 12 gives "a_12", and PANEL with 7
     * gives "d_7". The second value is the folder name used by resourceRootFolder.
     */
    NORMAL("a_%1\$d", ""),
    PRIVATE_CHAT("b_%1\$s", ""),
    FASHIONS("c_%1\$d", ""),
    PANEL("d_%d", "panel"),
    CAR("e_%d", "car"),
    OnMicQueue("f_%d", "onMicQueueEffects"),
    InMicQueue("g_%d", "inMicQueueEffects");

    /**
     * 资源根目录
     */
    private val resourceRootFolder: File
        get() = File(SDCardConfig.ANIMATION_RESOURCE_ROOT, filename)

    /**
     * 根据自定义规则生成由type、id组成的键值
     */
    fun generateIdKey(id: Int): String {
        // Formatting with Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ENGLISH, idKeyFormatter, id)
    }

    /**
     * 根据自定义规则生成由type、id组成的键值
     */
    fun generateIdKey(id: String?): String {
        // %s formats a null id as the text "null", so PRIVATE_CHAT with null gives "b_null".
        return String.format(Locale.ENGLISH, idKeyFormatter, id)
    }

    /**
     * 检索出与动画相匹配的资源文件（不会对状态进行变更）
     */
    fun findResourceFile(id: Int): File? {
        // Any exception while building or probing the file is swallowed and treated as not found,
        // so callers only have to check for null.
        try {
            // The file name is the bare id inside the root folder, e.g. <anim root>/panel/12 for
            // PANEL and <anim root>/12 for NORMAL.
            File(resourceRootFolder, id.toString()).also {
                if (it.exists()) return it
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * 查找动画资源文件
     * @param isOnlyNative 为true时只使用本地文件；为false时还会尝试下载网络文件并返回
     * @param onceRefresh 为true时，若已加载过本地文件，则不再回调下载完成的网络文件
     */
    @JvmOverloads
    fun findAnimResFile(id: Int, info: AnimInfo?,
                        isOnlyNative: Boolean, listener: ILoadAnimFileListener?, onceRefresh: Boolean = false) {
        // Without info, or with a url that is not http or https, the listener gets the failure at
        // once on the calling thread rather than through a Task, and no manager is created.
        if (info == null || !URLUtil.isNetworkUrl(info.url)) {
            listener?.onLoadFileFailed()
            return
        } else {
            // The manager and the download type both come from convertType, so NORMAL,
            // PRIVATE_CHAT and FASHIONS are handled here with CAR's type.
            AnimationManagerV2(convertType()).getResourceFileById(
                    id.toString(), info.url,
                    object : BaseResourceManager.IResourcedLoadListener {
                        /** 是否已加载过一次文件 */
                        var isLoadedFile = false

                        override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                            var _it = file
                            // When the info's type is 2 and the resource is a directory with
                            // exactly one entry, that entry is delivered instead of the directory.
                            // Zero or several entries leave the directory itself.
                            if (info.getType() == 2 && _it.exists() && _it.isDirectory) {
                                val files = _it.listFiles()
                                if (files != null && files.size == 1) {
                                    _it = files[0]
                                }
                            }
                            listener?.apply {
                                Task(-1) { _, _, _ ->
                                    onLoadFileSuccess(_it)
                                }.postToBackground()
                                // The flag is set only when a listener exists, so with a null
                                // listener no later event is suppressed, and none has anyone to
                                // notify.
                                isLoadedFile = true
                            }
                        }

                        override fun onNativeResourceFileFailed(resourceId: String) {
                            listener?.apply {
                                // A missing native file is reported as a failure only in
                                // native-only mode. Otherwise the download that follows decides
                                // the outcome.
                                if (isOnlyNative) {
                                    Task(-1) { _, _, _ ->
                                        onLoadFileFailed()
                                    }.postToBackground()
                                }
                            }
                        }

                        override fun onResourceStartDownload(resourceId: String) {
                            listener?.apply {
                                // The download start is reported only when downloads are allowed
                                // and no native file has been delivered, so a caller already
                                // showing a local file is not told to wait.
                                if (!isOnlyNative && !isLoadedFile) {
                                    Task(-1) { _, _, _ ->
                                        onDownloadNetResource()
                                    }.postToBackground()
                                }
                            }
                        }

                        override fun onNetResourceDownloadSuccess(resourceId: String, file: File,
                                                                  hasOldResource: Boolean) {
                            // In native-only mode a downloaded file is never delivered.
                            if (isOnlyNative) {
                                return
                            }
                            var _it = file
                            if (info.getType() == 2 && _it.exists() && _it.isDirectory) {
                                val files = _it.listFiles()
                                if (files != null && files.size == 1) {
                                    _it = files[0]
                                }
                            }
                            listener?.apply {
                                // With onceRefresh, the downloaded file is skipped if a native one
                                // was already delivered. Without it, the listener can receive
                                // onLoadFileSuccess twice: first the native file, then the
                                // downloaded one.
                                if (onceRefresh) {
                                    if (!isLoadedFile) {
                                        Task(-1) { _, _, _ ->
                                            onLoadFileSuccess(_it)
                                        }.postToBackground()
                                    }
                                } else {
                                    Task(-1) { _, _, _ ->
                                        onLoadFileSuccess(_it)
                                    }.postToBackground()
                                }
                            }
                        }

                        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                            listener?.apply {
                                // A failed download is reported only if no file was delivered
                                // before, so a native file already handed out is not followed by a
                                // failure.
                                if (!isOnlyNative && !isLoadedFile) {
                                    Task(-1) { _, _, _ ->
                                        onLoadFileFailed()
                                    }.postToBackground()
                                }
                            }
                        }
                    }, DownloadTypeDef.convertType(convertType()), "normal")
        }
    }


    /**
     * Only PANEL, CAR, OnMicQueue and InMicQueue have their own mapping; every other entry falls
     * back to CAR.
     */
    private fun convertType() = when (this) {
        PANEL -> ResConfManager.Internal.Type.PANEL
        OnMicQueue -> ResConfManager.Internal.Type.ON_MIC
        InMicQueue -> ResConfManager.Internal.Type.IN_MIC
        CAR -> ResConfManager.Internal.Type.CAR
        else -> ResConfManager.Internal.Type.CAR
    }

    /**
     * Returns true when the file the manager resolves for this id and url does not exist on disk
     * yet.
     */
    fun hasNewVerAnim(id: Int, url: String?): Boolean {
        val animationManagerV2 = AnimationManagerV2(convertType())
        return !animationManagerV2.findTargetVersionResourceFile(id.toString(), url).exists()
    }

    interface ILoadAnimFileListener {
        /**
         * 加载文件成功
         */
        fun onLoadFileSuccess(file: File)

        /**
         * 加载文件失败
         */
        fun onLoadFileFailed()

        /**
         * 下载网络动画
         */
        fun onDownloadNetResource()
    }

    /**
     * Empty defaults let a subclass override only the callbacks it needs.
     */
    abstract class LoadAnimFileListener : ILoadAnimFileListener {
        override fun onDownloadNetResource() {}

        override fun onLoadFileFailed() {}

        override fun onLoadFileSuccess(file: File) {}
    }
}
