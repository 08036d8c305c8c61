/*
 * Finds, downloads and binds effect resources for assist items. isPreview selects a separate
 * preview variant: it appends "p" to the root and temp paths and makes tryUpdateResult use
 * resourcePreviewUrl. getResourceFileById branches on effectType. Type 1 goes straight to the base
 * lookup. Type 2 wraps the caller's listener so that a directory holding exactly one entry is
 * reported as that entry. bindEffectResourcePath stores the current or in-use effect path on an
 * item.
 */
package com.pelnoren.chunk.controller.activity.cosplay.resource

import android.text.TextUtils
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo
import com.pelnoren.chunk.app.utils.LogUtil
import java.io.File

class CosPlayEffectResourceManager(private val isPreview: Boolean) : BaseResourceManager() {
    override fun provideResourceRootPath(): String {
        // The preview root is the plain root with "p" appended, so both variants keep separate
        // files.
        return SDCardConfig.COS_PLAY_EFFECT_V3 + if (isPreview) "p" else ""
    }

    override fun provideResourceTempRootPath(resourceId: String): String {
        // The temp root is the parent of the effect directory plus "effectT", then "p" for
        // preview. A parent of "/x" gives "/xeffectT", or "/xeffectTp" in preview mode.
        return (File(SDCardConfig.COS_PLAY_EFFECT_V3).parent?.let { it + "effectT" }) + if (isPreview) "p" else ""
    }

    /**
     * The given URL is downloaded as passed, whatever isPreview is set to.
     */
    fun downloadResource(itemId: Int, resourceUrl: String, iResourcedDownLoadListener: IResourcedOnlineLoadListener, reason: String?) {
        startDownload(resourceUrl, itemId.toString(), false, iResourcedDownLoadListener, "dress", reason)
    }

    fun getResourceFileById(
        resourceId: String,
        url: String,
        effectType: Int,
        loadListener: IResourcedLoadListener?,
        type: String?,
        reason: String?
    ) {
        // The retry count starts at 0 on this entry point.
        getResourceFileById(resourceId, url, effectType, loadListener, 0, type, reason)
    }

    fun getResourceFileById(
        resourceId: String,
        url: String,
        effectType: Int,
        loadListener: IResourcedLoadListener?,
        tryLoadCount: Int,
        type: String?,
        reason: String?
    ) {
        // Any effectType other than 1 or 2 matches no branch, so nothing is looked up and the
        // listener gets no callback.
        when (effectType) {
            1 -> getResourceFileById(resourceId, url, loadListener, tryLoadCount, type, reason)
            2 -> getResourceFileById(
                resourceId,
                url,
                object : IResourcedLoadListener {
                    override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                        // Only a directory result is examined. A plain file result leads to
                        // neither a success nor a failure callback.
                        if (file.isDirectory) {
                            val it: Array<File>? = file.listFiles()
                            // With exactly one entry, the caller receives that entry instead of
                            // the directory. Zero entries, several entries or a null listing go to
                            // this wrapper's failure method, which forwards the failure.
                            if (it != null && it.size == 1) {
                                loadListener?.onNativeResourceFileSuccess(resourceId, it[0])
                            } else {
                                onNativeResourceFileFailed(resourceId)
                            }
                        }
                    }

                    override fun onNativeResourceFileFailed(resourceId: String) {
                        loadListener?.onNativeResourceFileFailed(resourceId)
                    }

                    override fun onResourceStartDownload(resourceId: String) {
                        loadListener?.onResourceStartDownload(resourceId)
                    }

                    // The hasOldResource flag passes through unchanged, and a non-directory
                    // download result is not forwarded.
                    override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                        if (file.isDirectory) {
                            val it: Array<File>? = file.listFiles()
                            // A directory with zero or several entries is reported as a failed
                            // download rather than a success.
                            if (it != null && it.size == 1) {
                                loadListener?.onNetResourceDownloadSuccess(resourceId, it[0], hasOldResource)
                            } else {
                                onNetResourceDownloadFailed(resourceId, null)
                            }
                        }
                    }

                    // Failures from the base lookup and those raised by the single-entry check
                    // both reach the caller through this method.
                    override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                        loadListener?.onNetResourceDownloadFailed(resourceId, errorMsg)
                    }
                }, tryLoadCount, type, reason
            )
        }
    }

    fun tryUpdateResult(
        infoList: List<BaseAssistInfo>,
        downLoadListener: IResourcedOnlineLoadListener,
        reason: String?
    ) {
        for (info in infoList) {
            tryUpdateResult(info, downLoadListener, reason)
        }
    }

    fun tryUpdateResult(info: BaseAssistInfo, downLoadListener: IResourcedOnlineLoadListener, reason: String?) {
        // Preview managers download resourcePreviewUrl and others download resourceUrl. Either may
        // be null and is passed on as is.
        var resourceUrl = if (isPreview) info.resourcePreviewUrl else info.resourceUrl
        LogUtil.d(
            CosPlayEffectResourceManager::class.java.simpleName,
            "开始下载资源 ${info.itemId} -> ${(if (isPreview) "isPreview" else "default ")} url:${resourceUrl}"
        )
        startDownload(resourceUrl, info.itemId.toString(), false, downLoadListener, "dress", reason)
    }

    fun bindEffectResourcePath(info: BaseAssistInfo) {
        // The binding always checks resourceUrl, even in preview mode, and returns early when it
        // is null or empty.
        if (TextUtils.isEmpty(info.resourceUrl)) return
        findTargetVersionResourceFile(info.itemId.toString(), info.resourceUrl)?.let {
            if (it.exists()) info.resourcePath = it.absolutePath
            else {
                // When the target version file is missing, the in-use path for the item becomes
                // resourcePath and isEffectResourceIsOld is set. The in-use file itself is used,
                // not an entry inside it.
                findInUsedResourceFile(
                    buildResourceFilePath(info.itemId.toString())
                )?.let {
                    if (it.exists()) {
                        info.isEffectResourceIsOld = true
                        info.resourcePath = it.absolutePath
                    }
                }
            }
        }
    }

}
