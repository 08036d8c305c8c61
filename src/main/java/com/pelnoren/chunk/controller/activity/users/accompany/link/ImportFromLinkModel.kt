/*
 * Implements the import model. It takes the link import config from the app-wide helper and posts
 * a link to fetch LinkAccompanyInfo. It then copies that info into an AccompanyInfo record and
 * hands the record to a lazily created ImportAccompanyDownloadManager. The manager gets this model
 * as its listener and passes back a list of LinkFileEntity, which fills downloadResult. That list
 * drives both the download hint text and the files deleted on cancel. A separate
 * Import3rdDownLoadTask downloads to one fixed path. requestCancelImport drops the manager and
 * that task but keeps the last accompany info and downloadResult.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.link

import android.content.Context

import com.pelnoren.chunk.app.common.download.core.DownloadCallback
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.AccompanyUtils
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadCallBack
import com.pelnoren.chunk.model.accompany.link.ImportAccompanyDownloadManager
import com.pelnoren.chunk.model.accompany.link.LinkAccompanyInfo
import com.pelnoren.chunk.model.accompany.link.LinkFileEntity
import com.pelnoren.chunk.model.accompany.link.LinkImportDownloadTask
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import java.io.File

import org.json.JSONObject

/**
 * The callback is fixed at construction and receives config and accompany-info results; download
 * callbacks come in per call instead.
 */
class ImportFromLinkModel(private val callback: ImportFromLinkContract.IModel.IModelCallBack) :
    ImportFromLinkContract.IModel,
    LinkImportDownloadTask.IOnDownloadResultPrepareListener {


    /**
     * Folder and file name are joined with SDCardConfig.ACCOMPANY in get3rdDownloadFile, so the
     * 3rd-party download and the cancel cleanup refer to the same file.
     */
    companion object {
        /**
         * 下载第三方引擎伴随到的文件夹
         */
        const val DOWNLOAD_3RD_FILE_FOLDER = "import_link"

        /**
         * 下载第三方引擎伴随到的文件名
         */
        const val DOWNLOAD_3RD_FILE_NAME = "linkImport.som"
    }

    /**
     * 下载管理
     */
    private var mImportAccompanyDownloadManager: ImportAccompanyDownloadManager? =
        null;

    /**
     * 导入伴随信息
     */
    private var linkAccompanyInfo: LinkAccompanyInfo? = null

    /**
     * 第三方下载任务
     */
    private var downloadTask3rd: Import3rdDownLoadTask? = null

    /**
     * 下载结果
     */
    private val downloadResult: MutableList<LinkFileEntity> = mutableListOf()

    /**
     * Answers synchronously from the helper app instance's linkImportConfig without any request;
     * the context is unused and onRequestConfigFailed is never called from here.
     */
    override fun requestConfig(context: Context) {
        callback.onRequestConfigSuccess(
            HelperUtils.getHelperAppInstance().linkImportConfig)
    }

    override fun requestAccompanyInfo(context: Context, link: String) {
        // POSTs the link as parameter "link" with no loading indicator; the callbacks below run
        // when the request completes.
        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<LinkAccompanyInfo>() {
                override fun onRequestSuccess(accompanyInfo: LinkAccompanyInfo) {
                    // Stored so retryDownload can start the same download again without asking the
                    // server a second time.
                    this@ImportFromLinkModel.linkAccompanyInfo = accompanyInfo
                    callback.onRequestAccompanySuccess(accompanyInfo)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback.onRequestAccompanyFailed(errno, errMsg)
                }

                // A null JSON body parses to null rather than to an empty info object.
                override fun onParseData(jsonObject: JSONObject?): LinkAccompanyInfo? {
                    jsonObject ?: return null
                    return LinkAccompanyInfo(jsonObject)
                }

            }).interfaceName("/v2/api/beat/link/import")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("link", link)
            .buildOwn()
            .enqueue()
    }

    override fun requestDownload(context: Context,
                                 accompanyInfo: LinkAccompanyInfo,
                                 downloadCallBack: MoodRecordDownloadCallBack) {
        // The manager is built once, with this model as its result listener, and the callback is
        // set only then, so a later call with a different downloadCallBack keeps the first one
        // until requestCancelImport drops the manager.
        if (mImportAccompanyDownloadManager == null) {
            mImportAccompanyDownloadManager =
                ImportAccompanyDownloadManager(context, this)
            mImportAccompanyDownloadManager?.setCallBack(downloadCallBack)
        }
        // Builds a fresh local record for the current user. Only the first two singers are mapped,
        // to the plain and the One fields, and a null entry leaves its pair unset. For example,
        // with three singers the third is ignored.
        val accompanyInfoDB = AccompanyInfo()
        accompanyInfoDB.userId = BaseUserConfig.ins().userId
        accompanyInfoDB.beatId = accompanyInfo.beatId
        accompanyInfoDB.name = accompanyInfo.name
        accompanyInfo.singer?.let {
            val size = it.size
            if (size > 0) {
                val singerElement = it[0]
                singerElement?.let { singer ->
                    accompanyInfoDB.singerId = singer.singerId
                    accompanyInfoDB.singerName = singer.name
                }
                if (size > 1) {
                    val singerElementOne = it[1]
                    singerElementOne?.let { singer ->
                        accompanyInfoDB.singerIdOne = singer.singerId
                        accompanyInfoDB.singerNameOne = singer.name
                    }
                }
            }
        }
        // Every record built here gets the same status, source and downloadSource; only
        // beatImportSource comes from the link info.
        accompanyInfoDB.status = 0
        accompanyInfoDB.source = "other"
        accompanyInfoDB.downloadSource = 3
        accompanyInfoDB.beatImportSource = accompanyInfo.beatImportSource
        // The manager exists at this point because it was created above if it was missing.
        mImportAccompanyDownloadManager?.execute(accompanyInfoDB,
            AccompanyUtils.AccompanyAudioType.Normal)
    }

    override fun requestCancelImport() {
        var files: Array<File?>? = null
        // When downloadResult is empty, files stays null and is passed to the cleaner as null, so
        // the 3rd-party file is not listed either.
        if (!CollectionUtils.isEmpty(downloadResult)) {
            val results: MutableList<LinkFileEntity> = mutableListOf()
            // Copied under the same lock that onDownloadResultPrepareListener uses, so a replace
            // running at the same time cannot be seen half done.
            synchronized(this) {
                results.addAll(downloadResult)
            }
            // Slot 0 holds the 3rd-party file and slot i+1 holds the i-th result, so two results
            // give an array of three. A result without a local path leaves its slot null.
            files = arrayOfNulls(results.size + 1)
            files[0] = get3rdDownloadFile()
            for (index in results.indices) {
                results[index].localFilePath?.let {
                    files[index + 1] = File(it)
                }
            }
        }
        BackgroundFileCleaner().clean(files, true, true)
        // With the manager dropped, the next requestDownload builds a new one and registers that
        // call's callback.
        mImportAccompanyDownloadManager?.cancelDownloadAccompany()
        mImportAccompanyDownloadManager = null
        // The 3rd-party task is stopped and forgotten, so request3rdAccompany has to be called
        // again to download it anew.
        downloadTask3rd?.let {
            it.setSuspend(false)
            it.cancel()
            it.setStop(true)
        }
        downloadTask3rd = null
    }

    override fun retryDownload(context: Context,
                               downloadCallBack: MoodRecordDownloadCallBack) {
        // Does nothing until requestAccompanyInfo has succeeded. After that it matches
        // requestDownload with the stored info and reuses the manager if one is still held.
        linkAccompanyInfo?.let {
            requestDownload(context, it, downloadCallBack)
        }
    }

    override fun request3rdAccompany(context: Context,
                                     link: String,
                                     downloadCallBack: DownloadCallback) {
        // Each call replaces the stored task reference, and requestCancelImport only cancels the
        // task stored last.
        downloadTask3rd = Import3rdDownLoadTask(link, get3rdDownloadFile(),
            downloadCallBack, false, true)
        downloadTask3rd?.submit()
    }

    private fun get3rdDownloadFile(): File {
        val folder =
            SDCardConfig.ACCOMPANY + DOWNLOAD_3RD_FILE_FOLDER + File.separator
        return File(folder, DOWNLOAD_3RD_FILE_NAME)
    }

    override fun onDownloadResultPrepareListener(list: ArrayList<LinkFileEntity>) {
        // Locked because the listener may run on a download thread; the copy in
        // requestCancelImport is locked too, other reads are not.
        synchronized(this) {
            // The list is replaced, not appended to, so it holds only the latest prepared result.
            downloadResult.clear()
            downloadResult.addAll(list)
        }
    }

    /**
     * File types other than 0, 1 and 2 are ignored, and if none of those three is present the
     * result is an empty string.
     */
    override fun onProvideDownloadHint(context: Context): String {
        var hasLyric = false
        var hasOriginalBeat = false
        var hasMidi = false
        downloadResult.forEach {
            when (it.fileType) {
                1 -> {
                    //原唱
                    hasOriginalBeat = true
                }
                0 -> {
                    //歌词
                    hasLyric = true
                }
                2 -> {
                    //midi
                    hasMidi = true
                }
            }
        }
        val hint = StringBuilder()
        if (hasLyric || hasMidi || hasOriginalBeat) {
            // The scan hint always comes first, followed by lyric, original beat and midi in this
            // fixed order, whatever order the entities arrived in.
            val hintRes = mutableListOf<Int>()
            hintRes.add(R.string.link_import_scan_hint)

            if (hasLyric) {
                hintRes.add(R.string.link_import_lyric)
            }
            if (hasOriginalBeat) {
                hintRes.add(R.string.link_import_original_beat)
            }
            if (hasMidi) {
                hintRes.add(R.string.link_import_midi)
            }
            // Example: with lyric and midi present, hintRes is [scan, lyric, midi]. Index 1 gets
            // no separator and index 2 does, giving scan + lyric + blank + midi.
            for (index in hintRes.indices) {
                // 扫描提示之后的第二项起才加分隔
                if (index > 1) {
                    hint.append(context.getString(R.string.link_import_scan_hint_blank))
                }
                hint.append(context.getString(hintRes[index]))
            }
        }
        return hint.toString()
    }
}
