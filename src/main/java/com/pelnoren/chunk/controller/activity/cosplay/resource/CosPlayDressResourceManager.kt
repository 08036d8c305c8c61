/*
 * Finds and downloads the upper or lower slice files of dress items, with the side fixed by isUp
 * when the manager is built. Slice directories are laid out as root/resourceId/up/ or
 * root/resourceId/down/ under the cosplay file path. bindResourceFilePath writes a local slice
 * path into each item, falling back to an in-use copy marked as old. tryUpdateResult starts one
 * download per item with that side's slice URL.
 */
package com.pelnoren.chunk.controller.activity.cosplay.resource

import android.text.TextUtils
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo
import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig
import com.pelnoren.chunk.app.utils.LogUtil
import java.io.File

class CosPlayDressResourceManager(private val isUp: Boolean) : BaseResourceManager() {

    override fun provideResourceRootPath(): String {
        return CosPlayConfig.getCosPlayFilePath()
    }

    override fun buildResourceFilePath(resourceId: String): String {
        val rootPath = provideResourceRootPath();
        val subPath = if(isUp)"up" else "down"
        // The separator check keeps the path from getting a doubled or missing separator: root
        // "/a/" and root "/a" with id "7" both give "/a/7/up/" when isUp is true.
        return if(rootPath.endsWith(File.separator)){
            rootPath +  resourceId + File.separator + subPath + File.separator
        }else {
            rootPath + File.separator + resourceId + File.separator + subPath +File.separator
        }
    }

    override fun provideResourceTempRootPath(resourceId: String): String {
        val file = File(CosPlayConfig.getCosPlayFilePath())
        // The temp root sits next to the cosplay directory, with "T" added directly to the parent
        // path, so parent "/x" gives "/xT". It is an empty string when the path has no parent.
        return file.parent?.let { it + "T" } ?: ""
    }

    override fun findTargetVersionResourceFile(resourceId: String, url: String?): File {
        val root = super.findTargetVersionResourceFile(resourceId, url);
        // Inside the directory from the base lookup, the file name is whatever extractMD5FromUrl
        // returns for the url.
        var file: String = extractMD5FromUrl(url);
        return File(root, file);
    }

    fun bindResourceFilePath(assistInfo: List<BaseAssistInfo>) {
        for (info in assistInfo) {
            var source: String? = if(isUp) info.upperSliceUrl else info.lowerSliceUrl
            // Items whose URL for the chosen side is null or empty are skipped, and their path
            // fields stay as they were.
            if (TextUtils.isEmpty(source)) continue
            val file = source?.let { findTargetVersionResourceFile(info.itemId.toString(), it) }
            if (file != null && file.exists()) {
                if (isUp) info.upperSlicePath = file.absolutePath else info.lowerSlicePath = file.absolutePath
            } else {
                // When the target version file is missing, the in-use directory for the item's
                // slice path is checked instead. Its first listed entry becomes the path, and the
                // item is flagged as holding an old resource. File.list gives no fixed order.
                findInUsedResourceFile(buildResourceFilePath(info.itemId.toString()))?.let {
                    if (it.exists()) {
                        val list = it.list()
                        // return@let leaves only the let block, so an empty directory leaves the
                        // item unbound and the loop moves on to the next item.
                        if (list == null || list.isEmpty()) return@let
                        val file = File(it.path, list[0])
                        if(isUp) {
                            info.upperSlicePath = file.absolutePath
                            info.isUpperResourceIsOld = true
                        } else {
                            info.lowerSlicePath = file.absolutePath
                            info.isLowerResourceIsOld = true
                        }
                    }
                }
            }
        }
    }

    fun tryUpdateResult(
        needUpdateList: ArrayList<BaseAssistInfo>,
        downLoadListener: IResourcedOnlineLoadListener,
        reason: String?
    ) {
        for (info in needUpdateList) {
            tryUpdateResult(info, downLoadListener, reason)
        }
    }

    /**
     * The URL comes from the side chosen by isUp and may be null. It is handed to startDownload as
     * is, along with the item id as the resource id.
     */
    fun tryUpdateResult(info: BaseAssistInfo, downLoadListener: IResourcedOnlineLoadListener, reason: String?) {
        var source = if(isUp) info.upperSliceUrl else info.lowerSliceUrl
        LogUtil.d(CosPlayDressResourceManager::class.java.simpleName, "开始下载资源 ${info.itemId} -> ${(if (isUp) "up" else "down ")} url:${source}")
        startDownload(source, info.itemId.toString(), false, downLoadListener, "dress", reason)
    }
}
