/*
 * Downloads the image files of one app icon skin version into a per-version folder, and later
 * makes that version the only one kept on storage. processEntity gathers every image URL from an
 * AppIconSkinEntity into one list, and startDownloadAppIcon fetches each missing file, counting
 * entries as they finish. Once the count equals the list size, the helper instance's
 * isAppIconSkinNewDownload flag is set. The static checkStateAndDeleteFile reads that flag: it
 * deletes the other version folders and marks the skin as showable.
 */
package com.pelnoren.chunk.app.tools.other

import android.text.TextUtils
import com.pelnoren.chunk.app.common.download.core.DownloadCallback
import com.pelnoren.chunk.app.common.download.core.DownloadTask
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.FileUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.model.init.AppIconSkinEntity
import java.io.File

class CheckAndUpdateAppIconResUtil(val version: Long) {

    /**
     * Each version gets its own folder, e.g. version 12 gives APP_ICON_SKIN + "12" +
     * File.separator, the same folder checkStateAndDeleteFile keeps.
     */
    private val appIconSkinFileRoot: String by lazy { SDCardConfig.APP_ICON_SKIN + "$version" + File.separator }
    private val downloadUrls: MutableList<String?>
    /**
     * Number of list entries treated as done so far; the flag is set only when this equals the
     * list size.
     */
    private var alreadyDownloaded = 0

    companion object {
        @JvmStatic
        fun checkStateAndDeleteFile() {
            val appIconSkinNew = HelperUtils.getHelperAppInstance().appIconSkinNew
            val isAppIconSkinNewDownload = HelperUtils.getHelperAppInstance().isAppIconSkinNewDownload
            if (isAppIconSkinNewDownload && appIconSkinNew != null) {
                val iconSkinRoot = File(SDCardConfig.APP_ICON_SKIN)
                val currentUserIconSkin = File(SDCardConfig.APP_ICON_SKIN + appIconSkinNew.version)
                val filesAllName = SDCardUtils.getFilesAllName(iconSkinRoot)
                if (!CollectionUtils.isEmpty(filesAllName)) {
                    for (path in filesAllName!!) {
                        // Entries are compared by absolute path, so only the current version's
                        // folder survives.
                        if (path != currentUserIconSkin.absolutePath) {
                            SDCardUtils.deleteDirectory(File(path))
                        }
                    }
                }
            }
            // Runs even when appIconSkinNew is null, so the skin can be marked showable without
            // any cleanup.
            if (isAppIconSkinNewDownload) {
                HelperUtils.getHelperAppInstance().setIsAppIconSkinCanShow(true)
            }
        }
    }

    init {
        downloadUrls = ArrayList()
    }

    fun processEntity(entity: AppIconSkinEntity) {
        // Returns before the list is cleared, so a non-positive version leaves earlier state
        // untouched.
        if (version <= 0) {
            return
        }
        // Cleared and reset so that a reused instance counts only this entity's files.
        downloadUrls.clear()
        alreadyDownloaded = 0
        val index = entity.index
        if (index != null) {
            downloadUrls.add(index.topBackground)
        }
        val main = entity.main
        // A present main section always adds 13 entries, nulls included; null or empty entries are
        // not downloaded but still count toward completion.
        if (main != null) {
            downloadUrls.add(main.background)
            val party = main.party
            downloadUrls.add(party?.normal)
            downloadUrls.add(party?.tap)
            val feed = main.feed
            downloadUrls.add(feed?.normal)
            downloadUrls.add(feed?.tap)
            val sing = main.sing
            downloadUrls.add(sing?.normal)
            downloadUrls.add(sing?.tap)
            val chat = main.chat
            downloadUrls.add(chat?.normal)
            downloadUrls.add(chat?.tap)
            val me = main.me
            downloadUrls.add(me?.normal)
            downloadUrls.add(me?.tap)
            val family = main.family
            downloadUrls.add(family?.normal)
            downloadUrls.add(family?.tap)
        }
        val myIcons = entity.myIcons
        // Example: index and main present, 3 myIcons and 2 commIcons give 1 + 13 + 3 + 2 = 19
        // entries to finish.
        myIcons?.let {
            for (iconUrl in it) {
                downloadUrls.add(iconUrl)
            }
        }
        val commIcons = entity.commIcons
        commIcons?.let {
            for (iconUrl in it) {
                downloadUrls.add(iconUrl)
            }
        }
        startDownloadAppIcon(downloadUrls)
    }

    private fun startDownloadAppIcon(urls: List<String?>) {
        SDCardUtils.createDirectory(appIconSkinFileRoot)
        // The list passed in is downloadUrls itself; an empty list marks the download complete
        // right after the folder is created.
        if (downloadUrls.size == 0) {
            HelperUtils.getHelperAppInstance().setIsAppIconSkinNewDownload(true)
            return
        }
        for (fileUrl in urls) {
            val fileName = FileUtils.splitUrl(fileUrl)
            val filePath = appIconSkinFileRoot + fileName
            val imgLocalPath = File(filePath)
            if (!TextUtils.isEmpty(fileUrl) && !imgLocalPath.exists()) {
                val downloadCallback: DownloadCallback = object : DownloadCallback {
                    override fun onPrepare() {}
                    override fun onStart(totalLength: Long) {}
                    // A failed file is removed and never counted, so the total can't reach the
                    // list size and the flag stays unset for this run.
                    override fun onFailure(errorCode: Int, errorStr: String) {
                        try {
                            SDCardUtils.delete(imgLocalPath)
                        } catch (e: Exception) {
                        }
                    }

                    override fun onSuccess(file: File) {
                        try {
                            // Each successful download adds one; the call that brings the count to
                            // the list size sets the flag.
                            alreadyDownloaded++
                            if (alreadyDownloaded == urls.size) {
                                HelperUtils.getHelperAppInstance().setIsAppIconSkinNewDownload(true)
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onDownloading(totalLength: Long, totalFinish: Long) {}
                }
                DownloadTask(fileUrl!!, imgLocalPath, downloadCallback).submit2multiTask()
            } else {
                // Null or empty URLs and files already on disk count as done at once, so a rerun
                // finishes without downloading existing files.
                if (++alreadyDownloaded == urls.size) {
                    HelperUtils.getHelperAppInstance().setIsAppIconSkinNewDownload(true)
                }
            }
        }
    }


}
