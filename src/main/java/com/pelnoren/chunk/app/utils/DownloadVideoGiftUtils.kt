/*
 * Downloads gift effect files to local storage and checks each one against its expected MD5.
 * Progress is tracked both in VideoGiftResHelper records and in memory. downloadSingleOne uses the
 * stored record and the file on disk to decide whether a fetch is needed, saves the record with a
 * temporary name, and hands off to downloadVideoGift. downloadVideoGift writes to a "_temp" file
 * and settles the outcome in the task callbacks. The in-flight queue, the task map and the
 * per-name error counts are shared across calls, and both callers and callbacks update them.
 * clearVideoGiftTempFile removes what is left of downloads that never finished.
 */
package com.pelnoren.chunk.app.utils

import android.text.TextUtils
import com.pelnoren.chunk.app.common.download.core.DownloadCallback
import com.pelnoren.chunk.app.common.download.core.DownloadTask
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.database.cache.VideoGiftResHelper
import com.pelnoren.chunk.model.mood.VideoGiftResEntity
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

object DownloadVideoGiftUtils {

    /**
     * Names of downloads currently in flight. A name is added before its task is submitted and
     * removed only through removeFormTaskMap, and downloadSingleOne skips any name found here.
     */
    val isDownloadVideoGifts: ConcurrentLinkedQueue<String> = ConcurrentLinkedQueue()

    /**
     * Per-name failure counts, kept in memory only. Each failed download or MD5 mismatch adds one,
     * a verified download sets the count to 0, and fetching stops once a count passes
     * MAX_ERROR_ABNORMAL_NUM.
     */
    val mMapDownloadVideoGiftErrorNum = ConcurrentHashMap<String, Int>()

    /**
     * Holds weak references so removeFormTaskMap can cancel a running task without this map
     * keeping the task alive; if the reference has been cleared, the cancel is simply skipped.
     */
    private val mMapDownloadTask = ConcurrentHashMap<String, WeakReference<DownloadTask>>()

    const val TEMP_EXT = "_temp"
    const val MAX_ERROR_ABNORMAL_NUM: Int = 3

    /**
     * Only one URL's retry count is tracked at a time: a needRetry call for a URL other than
     * mNeedRetryDownloadUrl resets the count to 0.
     */
    private var mRetryDownloadNum = 0
    private var mNeedRetryDownloadUrl: String = ""

    /**
     * 删除残留的临时下载文件，并清除记录中的临时文件后缀
     */
    @Synchronized
    fun clearVideoGiftTempFile() {
        // A record that still holds a temporary name marks a download that never reached onSuccess
        // or onFailure, so its partial file is deleted and the record is saved back without that
        // name.
        val allVideoGiftResWithTemps = VideoGiftResHelper.instance.getAllVideoGiftResWithTempEntities()
        allVideoGiftResWithTemps?.forEach {
            val temporaryFileExt = it.temporaryFileExt
            val moodGiftEffectFilePathByUrl = MoodUtils.getMoodGiftEffectFilePathByUrl(temporaryFileExt)
            SDCardUtils.delete(File(moodGiftEffectFilePathByUrl))
            it.temporaryFileExt = null
            VideoGiftResHelper.instance.insert(it)
        }
    }

    /**
     * Expects a name that carries the temporary suffix. For example, "abc_temp" counts as
     * downloading only while "abc" is in the in-flight queue, and a name without the suffix always
     * gives false.
     */
    fun isDownloading(str: String): Boolean {
        if (str.contains(TEMP_EXT)) {
            return isDownloadVideoGifts.any { it + TEMP_EXT == str }
        }
        return false;
    }

    /**
     * Cancels and unregisters every download currently in flight.
     */
    fun removeDownloadingTask() {
        isDownloadVideoGifts.forEach {
            removeFormTaskMap(it);
        }
    }

    /**
     * 下载分批次
     */
    fun downloadBatch(mUrl: MutableList<String>?) {
        // A null list does nothing. URLs already in flight are skipped inside downloadSingleOne,
        // and none of these downloads retries on failure.
        mUrl?.forEach {
            downloadSingleOne(it)

        }
    }

    /**
     *单独资源下载
     */
    fun downloadSingleOne(url: String, needRetry: Boolean = false) {
        // With needRetry, the limit comes from the shared retry counter instead of the per-name
        // map, so up to MAX_ERROR_ABNORMAL_NUM retries follow the first failure through
        // startRetryDownload. Any exception, including one rethrown while submitting the task, is
        // only logged.
        try {
            if (mNeedRetryDownloadUrl != url && needRetry) {
                mNeedRetryDownloadUrl = url;
                mRetryDownloadNum = 0;
            }
            val moodGiftEffectFileName = MoodUtils.getMoodGiftEffectFileName(url);
            if (isDownloadVideoGifts.contains(moodGiftEffectFileName)) {
                return;
            }
            var videoGiftResEntity = VideoGiftResHelper
                .instance
                .getVideoGiftResEntity(moodGiftEffectFileName)

            // Both counters must be greater than the limit to stop a fetch, so with a limit of 3 a
            // name with 3 recorded failures is still fetched and one with 4 is not.
            val errorNum = if (needRetry) mRetryDownloadNum else mMapDownloadVideoGiftErrorNum[moodGiftEffectFileName]
            // No entry, or an entry with no completed name, means the file has never been verified
            // and is fetched unless failures exceeded the limit.
            if (null == videoGiftResEntity || TextUtils.isEmpty(videoGiftResEntity.completeFileExt)) {//加入资源库
                if (errorNum != null && errorNum > MAX_ERROR_ABNORMAL_NUM) {
                    return
                }
                val tempFile = File(MoodUtils.getMoodGiftEffectFilePathByUrl(url) + TEMP_EXT);
                var giftEntity = videoGiftResEntity;
                if (null == giftEntity) {
                    giftEntity = VideoGiftResEntity();
                }
                giftEntity.originalFileExt = moodGiftEffectFileName
                // Saving the temporary name before the task starts leaves a record that
                // clearVideoGiftTempFile can find if the download never completes.
                giftEntity.temporaryFileExt = moodGiftEffectFileName + TEMP_EXT

                VideoGiftResHelper.instance.insert(giftEntity)
                downloadVideoGift(url, tempFile, moodGiftEffectFileName, giftEntity, needRetry);
            } else {
                // A record with a completed name is trusted only while its file exists in the gift
                // directory. Otherwise the record is reset to the temporary state and the file is
                // fetched again, subject to the same error limit.
                val completeFile = File(SDCardConfig.MOOD_GIFT_ANIM + moodGiftEffectFileName);
                val exist = SDCardUtils.isFileExist(completeFile)
                if (!exist && (errorNum == null || errorNum <= MAX_ERROR_ABNORMAL_NUM)) {//再次校验
                    SDCardUtils.delete(completeFile)
                    val tempFile = File(MoodUtils.getMoodGiftEffectFilePathByUrl(url) + TEMP_EXT);
                    videoGiftResEntity.completeFileExt = null
                    videoGiftResEntity.originalFileExt = moodGiftEffectFileName
                    videoGiftResEntity.temporaryFileExt = moodGiftEffectFileName + TEMP_EXT
                    VideoGiftResHelper.instance.insert(videoGiftResEntity)
                    downloadVideoGift(url, tempFile, moodGiftEffectFileName, videoGiftResEntity, needRetry);
                }
            }

        } catch (e: Exception) {
            LogUtil.d("downloadSingleOne", "url=$url---error=$e")
        }
    }

    private fun addToTaskMap(completeFileExt: String, mDownloadTask: DownloadTask) {
        mMapDownloadTask.put(completeFileExt, WeakReference<DownloadTask>(mDownloadTask))
    }

    /**
     * Removes the name from the in-flight queue, cancels the task if it is still referenced and
     * drops the map entry. Exceptions are swallowed, so callbacks can call this unconditionally.
     */
    internal fun removeFormTaskMap(completeFileExt: String) {
        try {
            val downloadTaskWeakReference: WeakReference<DownloadTask>? = mMapDownloadTask[completeFileExt];
            isDownloadVideoGifts.remove(completeFileExt);
            downloadTaskWeakReference?.run {
                this.get()?.run {
                    this.cancel();
                }
            }
            mMapDownloadTask.remove(completeFileExt)
        } catch (e: Exception) {
        }
    }

    /**
     * Called from onFailure only when needRetry is set. With a limit of 3, the counter goes from 0
     * to 1, 2 and then 3 over three retries, and the fourth failure returns here without another
     * attempt.
     */
    internal fun startRetryDownload() {
        if (mRetryDownloadNum >= MAX_ERROR_ABNORMAL_NUM) {
            return
        }
        mRetryDownloadNum++;
        downloadSingleOne(mNeedRetryDownloadUrl, true)
    }

    /**
     * step 2.
     */
    private fun downloadVideoGift(url: String, tempFile: File, gift_effect_file_name: String, videoGiftResEntity: VideoGiftResEntity, needRetry: Boolean = false) {
        // The name is marked in flight before the task exists, so a second call for the same URL
        // during setup returns early in downloadSingleOne.
        isDownloadVideoGifts.add(gift_effect_file_name);

        val completeFileExt = gift_effect_file_name;

        val mDownloadTask = DownloadTask(url, tempFile,
            object : DownloadCallback {
                override fun onPrepare() {
                }

                override fun onStart(totalLength: Long) {
                    // The length is only held on the entity here; it reaches storage with the next
                    // insert in onSuccess or onFailure.
                    videoGiftResEntity.serverFileLength = totalLength
                }

                override fun onDownloading(totalLength: Long, totalFinish: Long) {
                    LogUtil.d("正在下载的文件后缀->" + completeFileExt, "totalLength=$totalLength---totalFinish=$totalFinish")
                }

                override fun onSuccess(file: File) {
                    try {
                        // The downloaded file is accepted only if its MD5 equals the file name
                        // taken from the URL, so that name serves as the content checksum.
                        val md5 = HashUtils().md5File(file)
                        if (md5 != completeFileExt) {
                            videoGiftResEntity.completeFileExt = null
                            videoGiftResEntity.temporaryFileExt = null
                            videoGiftResEntity.completeFileCreateTime = 0
                            SDCardUtils.delete(file)
                            val mErrorNum = mMapDownloadVideoGiftErrorNum[completeFileExt]
                            mMapDownloadVideoGiftErrorNum.put(completeFileExt, if (mErrorNum != null) {
                                mErrorNum + 1
                            } else 1)
                        } else {
                            videoGiftResEntity.completeFileExt = completeFileExt
                            videoGiftResEntity.temporaryFileExt = null
                            videoGiftResEntity.completeFileCreateTime=TimeFormat.getServerTimeMillisByLocal()

                            // On a match, the temp file is renamed to the completed name in the
                            // gift directory, which is the file the existence check in
                            // downloadSingleOne looks for.
                            file.renameTo(File(SDCardConfig.MOOD_GIFT_ANIM + completeFileExt))
                            mMapDownloadVideoGiftErrorNum.put(completeFileExt, 0)
                        }
                        VideoGiftResHelper.instance.insert(videoGiftResEntity);
                    } catch (e: Exception) {
                    } finally {
                        // Clears the in-flight mark once the entry is saved or saving fails, so a
                        // concurrent call cannot start a second download meanwhile.
                        removeFormTaskMap(completeFileExt);
                    }
                }

                override fun onFailure(errorCode: Int, errorStr: String) {
                    try {
                        videoGiftResEntity.completeFileExt = null
                        videoGiftResEntity.temporaryFileExt = null
                        VideoGiftResHelper.instance.insert(videoGiftResEntity)
                        // The record is saved with both names cleared and the partial file is
                        // deleted, so the next call treats this name as never downloaded. The
                        // in-flight mark must be cleared before startRetryDownload, or the retry
                        // would be skipped as a duplicate.
                        SDCardUtils.delete(tempFile)
                        val mErrorNum = mMapDownloadVideoGiftErrorNum[completeFileExt]
                        mMapDownloadVideoGiftErrorNum.put(completeFileExt, if (mErrorNum != null) {
                            mErrorNum + 1
                        } else 1)
                        removeFormTaskMap(completeFileExt)
                        if (needRetry) {
                            startRetryDownload()
                        }
                    } catch (e: Exception) {
                    }
                }
            })

        // The task is registered before submitting so removeFormTaskMap can cancel it. If
        // submitting throws, the mark and the map entry are undone and the exception passes back
        // to downloadSingleOne.
        addToTaskMap(completeFileExt, mDownloadTask)
        try {
            mDownloadTask.submit2multiTask()
        } catch (e: Exception) {
            removeFormTaskMap(completeFileExt)
            throw e
        }
    }

}
