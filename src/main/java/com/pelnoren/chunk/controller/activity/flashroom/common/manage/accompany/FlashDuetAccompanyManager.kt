/*
 * Downloads and checks the lyric, optional guide and audio files a duet beat needs, and reports
 * progress to every caller waiting on the same beat id. The public download and cancel calls hop
 * to background tasks. innerDownload registers the caller and a per-beat record, and on the first
 * call it asks the server for the beat entity, whose parse step starts downloadInLock. Each part's
 * DownloadTask callbacks fill that part's share of one combined progress scale. Success needs all
 * three done flags; success and failure both remove the record and the callback queue, so a later
 * download starts fresh. Every record and queue access goes through _downloadingAccompanyLock.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.manage.accompany

import android.content.Context
import android.util.SparseArray
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.download.core.DownloadCallbackThreadImp
import com.pelnoren.chunk.app.common.download.core.DownloadTask
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.ZipUtil
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyDownloadEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * One shared manager, created lazily by instance(); the constructor is private so callers cannot
 * make their own.
 */
class FlashDuetAccompanyManager private constructor() {

    private val LYRIC_MAX = 1000//歌词下载是1
    private val GUIDE_MAX = 3000//导唱下载占3
    private val AUDIO_MAX = 6000//伴奏下载的百分百是6
    private val TOTAL_MAX = LYRIC_MAX + GUIDE_MAX + AUDIO_MAX//总百分白是10000
    private val UNZIP_PERCENT = 0.05f//下载后解压的百分比
    private val DOWNLOADING_PERCENT = 0.95f//下载占总下载的百分比

    private val _hashUtil: HashUtils by lazy { HashUtils() }
    /**
     * Guards both SparseArrays and every field of every DownloadingRecord. It is reentrant, so
     * nested calls that lock again, such as callbackDownloading from onDownloading or
     * checkAndCallbackDownloadSucceed from downloadInLock, do not deadlock.
     */
    private val _downloadingAccompanyLock: ReentrantLock by lazy { ReentrantLock() }
    /**
     * One record per beat id; its presence means a request or download is in flight. It is removed
     * on success, on failure or by innerCancel, and task callbacks that find no record do nothing.
     */
    private val _downloadingAccompanyRecords: SparseArray<DownloadingRecord> by lazy { SparseArray<DownloadingRecord>() }
    /**
     * Callers waiting per beat id. innerCancel removes only the record, so a cancelled beat's
     * queued callbacks stay here and are notified by a later download of the same beat.
     */
    private val _downloadCallbacks: SparseArray<LinkedBlockingQueue<FlashDuetAccompanyDownloadCallback>> by lazy {
        SparseArray<LinkedBlockingQueue<FlashDuetAccompanyDownloadCallback>>()
    }

    /**
     * Builds sing params from files already on disk, without touching the download state. It
     * returns null unless the lyrics parse into a word lyric with duet sections and the audio file
     * exists. A guide with a path must exist too; file hashes are not checked here.
     */
    fun checkFileExistsAndParse(accompany: FlashDuetAccompanyDownloadEntity?): FlashDuetAccompanySingParams? {
        if (accompany == null) return null
        val lyricCache = accompany.lyrics ?: return null
        val audioCache = accompany.audio ?: return null
        // The guide is optional: a null guide or an empty guide path gives a null guideFile, and
        // that is accepted.
        val guideCache = accompany.guide

        val lyricInfo = NewLyricParse.getInstance().parse(lyricCache.path) ?: return null
        // Fills lyricInfo.duetSections, which the check on the next line depends on.
        NewLyricParse.getInstance().parseDuetSection(lyricInfo)
        if (lyricInfo.isWordLyric && !lyricInfo.duetSections.isNullOrEmpty()) {
            val audioPath = audioCache.path
            val audioFile = if (!audioPath.isNullOrEmpty()) File(audioPath) else null
            if (audioFile == null || !audioFile.exists()) {
                return null
            }
            val guidePath = if (guideCache != null) {
                val path = guideCache.path
                if (!path.isNullOrEmpty()) path else null
            } else null
            val guideFile = if (guidePath != null) File(guidePath) else null
            // A guide that names a path but is missing on disk rejects the whole set rather than
            // singing without it.
            if (guideFile != null && !guideFile.exists()) {
                return null
            }
            return FlashDuetAccompanySingParams(
                lyricInfo,
                audioFile, guideFile
            )
        } else {
            return null
        }
    }

    /**
     * Returns at once; the registration runs on a background task, and callback methods arrive on
     * background or download threads, never on this call's stack.
     */
    fun download(context: Context, beatId: Int, callback: FlashDuetAccompanyDownloadCallback?) {
        Task(-1) { _, _, _ ->
            innerDownload(context, beatId, callback)
        }.postToBackground()
    }

    /**
     * Cancels without notifying any callback; see innerCancel.
     */
    fun cancel(beatId: Int) {
        Task(-1) { _, _, _ ->
            innerCancel(beatId)
        }.postToBackground()
    }

    /**
     * The record's status decides what a caller gets. The first call finds STATE_NONE, moves to
     * REQUESTING and fires the request. A call during the request only gets
     * onRequestingInformation. A call after the entity arrived gets onRequestInformationSucceed
     * and onDownloadStarted replayed, then shares the running download's progress.
     */
    private fun innerDownload(context: Context, beatId: Int, callback: FlashDuetAccompanyDownloadCallback?) {
        _downloadingAccompanyLock.lock()
        try {
            // The callback is queued before the status check, so every caller also receives later
            // progress, success and failure events, whatever state it joined in.
            if (callback != null) {
                var callbackQueue: LinkedBlockingQueue<FlashDuetAccompanyDownloadCallback>? = _downloadCallbacks.get(beatId, null)
                if (callbackQueue == null) {
                    callbackQueue = LinkedBlockingQueue()
                    _downloadCallbacks.append(beatId, callbackQueue)
                }
                callbackQueue.offer(callback)
            }
            var record = _downloadingAccompanyRecords.get(beatId)
            if (record == null) {
                record = DownloadingRecord()
                _downloadingAccompanyRecords.append(beatId, record)
            }
            when (record.status) {
                DownloadStatus.STATE_NONE -> {
                    // The status is set before the request goes out, so a second call for the same
                    // beat during the request does not send another one.
                    record.status = DownloadStatus.STATE_REQUESTING
                    if (callback != null) {
                        // The notification is posted as its own task instead of being called while
                        // the lock is held.
                        Task(-1) { _, _, _ ->
                            callback.onRequestingInformation(beatId)
                        }.postToBackground()
                    }
                    requestAccompanyInformation(context, beatId)
                }
                DownloadStatus.STATE_REQUESTING -> {
                    Task(-1) { _, _, _ ->
                        if (callback != null) {
                            callback.onRequestingInformation(beatId)
                        }
                    }.postToBackground()
                }
                // A late caller gets only the two start events here; its next progress comes with
                // the next onDownloading of any part.
                DownloadStatus.STATE_DOWNLOADING -> {
                    if (callback != null) {
                        val downloadingAccompany = record.accompany
                        if (downloadingAccompany != null) {
                            Task(-1) { _, _, _ ->
                                callback.onRequestInformationSucceed(downloadingAccompany)
                                callback.onDownloadStarted(beatId, downloadingAccompany)
                            }.postToBackground()
                        }
                    }
                }
            }
        } finally {
            _downloadingAccompanyLock.unlock()
        }
    }

    /**
     * Removing the record first makes every in-flight task callback for this beat a no-op,
     * including onFailure, whose callbackDownloadFailed then finds no record. After that the tasks
     * are cancelled.
     */
    private fun innerCancel(beatId: Int) {
        _downloadingAccompanyLock.lock()
        try {
            val record = _downloadingAccompanyRecords.get(beatId)
            if (record != null) {
                _downloadingAccompanyRecords.delete(beatId)
                record.lyricTask?.cancel()
                record.audioTask?.cancel()
                record.guideTask?.cancel()
            }
        } finally {
            _downloadingAccompanyLock.unlock()
        }
    }

    /**
     * Sends a GET with the beat id. The entity is handled in onParseData; onRequestSuccess does
     * nothing.
     */
    private fun requestAccompanyInformation(context: Context, beatId: Int) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<FlashDuetAccompanyDownloadEntity>() {
            override fun onRequestSuccess(accompany: FlashDuetAccompanyDownloadEntity) {}

            // A request failure fails every waiting callback. One specific server errno maps to
            // reason 12, and all others map to 9.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                Task(-1) { _, _, _ ->
                    if (errno == 460092) {
                        callbackDownloadFailed(beatId, null, 12)
                    } else {
                        callbackDownloadFailed(beatId, null, 9)
                    }
                }.postToBackground()
            }

            override fun onParseData(jsonObject: JSONObject?): FlashDuetAccompanyDownloadEntity? {
                val accompany = FlashDuetAccompanyDownloadEntity(jsonObject)
                // Only a fully populated entity starts downloads; otherwise waiting callbacks are
                // told the request failed.
                if (accompany.assertSelfNonNull()) {
                    _downloadingAccompanyLock.lock()
                    try {
                        // If the beat was cancelled while the request ran, there is no record; the
                        // entity is still returned, but nothing is downloaded or reported.
                        val record = _downloadingAccompanyRecords.get(beatId)
                        if (record != null) {
                            val callbackQueue = _downloadCallbacks.get(beatId, null)
                            if (callbackQueue != null && callbackQueue.isNotEmpty()) {
                                for (i in callbackQueue) {
                                    // Queued callbacks are notified while the lock is held.
                                    i?.onRequestInformationSucceed(accompany)
                                    i?.onDownloadStarted(beatId, accompany)
                                }
                            }
                            // The entity is stored before downloading so that late callers in
                            // STATE_DOWNLOADING and notifyServerDownloadDuration can read it.
                            record.accompany = accompany
                            record.status = DownloadStatus.STATE_DOWNLOADING
                            downloadInLock(accompany)
                        }
                    } finally {
                        _downloadingAccompanyLock.unlock()
                    }
                } else {
                    callbackDownloadFailed(beatId, null, 9)
                }
                return accompany
            }

        }).interfaceName("/v3/api/flashduet/beat").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatId", beatId.toString()).isShowToast(false).buildOwn().enqueue()
    }

    /**
     * The caller must hold the lock. Succeed flags start true, so a part is only marked pending
     * when its file needs fetching. The lyric is fetched only when its file is missing. The guide
     * and audio are also fetched when their MD5 does not match, ignoring case, or when no expected
     * MD5 is given.
     */
    private fun downloadInLock(accompany: FlashDuetAccompanyDownloadEntity) {
        var startDownloadMax = 0
        // The record is looked up by the entity's own beatId; with no record, nothing is
        // downloaded.
        val record = _downloadingAccompanyRecords.get(accompany.beatId, null) ?: return
        val lyricCache = accompany.lyrics
        if (lyricCache != null) {
            val lyricPath = lyricCache.path
            // An empty lyric path leaves lyricSucceed true, so the lyric counts as done and adds
            // nothing to max.
            if (!lyricPath.isNullOrEmpty() && !File(lyricPath).exists()) {
                record.lyricTask = buildLyricDownloadTask(accompany)
                record.lyricSucceed = false
                startDownloadMax += LYRIC_MAX
            }
        }
        val guideCache = accompany.guide
        if (guideCache != null) {
            val guidePath = guideCache.path
            if (!guidePath.isNullOrEmpty()) {
                val guideFile = File(guidePath)
                var exist = guideFile.exists()
                if (exist) {
                    val fileMd5 = guideCache.fileMd5
                    // A missing expected MD5 counts as a mismatch, so such a file is always
                    // fetched again.
                    if (fileMd5 == null || !fileMd5.equals(_hashUtil.md5File(guideFile), true)) {
                        exist = false
                    }
                }
                if (!exist) {
                    // A stale or wrong file is removed before it is fetched again; deleting a
                    // missing file simply returns false.
                    guideFile.delete()
                    record.guideTask = buildGuideDownloadTask(accompany)
                    record.guideSucceed = false
                    startDownloadMax += GUIDE_MAX
                }
            }
        }
        val audioCache = accompany.audio
        if (audioCache != null) {
            val audioPath = audioCache.path
            if (!audioPath.isNullOrEmpty()) {
                val audioFile = File(audioPath)
                var flag = audioFile.exists()
                if (flag) {
                    val fileMd5 = audioCache.fileMd5
                    if (fileMd5 == null || !fileMd5.equals(_hashUtil.md5File(audioFile), true)) {
                        flag = false
                    }
                }
                if (!flag) {
                    audioFile.delete()
                    record.audioTask = buildAudioDownloadTask(accompany)
                    record.audioSucceed = false
                    startDownloadMax += AUDIO_MAX
                }
            }
        }

        // When everything is already on disk, success is reported at once and no task is submitted
        // or timed.
        if (record.lyricSucceed && record.guideSucceed && record.audioSucceed) {
            checkAndCallbackDownloadSucceed(accompany)
            return
        }

        record.max = startDownloadMax
        // Only the parts that need downloading get a share, so the shares sum to max.
        // Example: lyric and audio missing gives max 7000, lyric share 1000, audio share 6000.
        record.lyricPercent = if (!record.lyricSucceed) LYRIC_MAX else 0
        record.guideDownloadPercent = if (!record.guideSucceed) GUIDE_MAX else 0
        val audioPercent = if (!record.audioSucceed) AUDIO_MAX else 0
        // The audio share is split 95% download and 5% unzip; with audioPercent 6000 that is 5700
        // download and 300 unzip. Taking unzip as the remainder keeps the two summing exactly to
        // audioPercent despite rounding.
        record.audioDownloadPercent = processProgressWithDownloadPercent(audioPercent)
        record.audioUnzipPercent = audioPercent - record.audioDownloadPercent

        // Submission is posted to the UI thread and runs later. It re-checks under the lock that
        // this exact record (===) is still registered, so a cancel, a failure, or a newer record
        // for the same beat in between stops these tasks from starting.
        Task(-1) { _, _, _ ->
            _downloadingAccompanyLock.lock()
            try {
                if (_downloadingAccompanyRecords.get(accompany.beatId, null) === record) {
                    if (SDCardUtils.hasSpace()) {
                        record.lyricTask?.submit()
                        record.guideTask?.submit()
                        record.audioTask?.submit()
                    } else {
                        // Reason 8 also cancels the tasks that were built but not submitted, and
                        // it notifies and drops every waiting callback.
                        callbackDownloadFailed(accompany.beatId, accompany, 8)
                    }
                }
            } finally {
                _downloadingAccompanyLock.unlock()
            }
        }.postToUI()
    }

    /**
     * Downloads into a sibling ".downloading" file and copies it over the real path only on
     * success. It returns null when the URL or path is missing.
     */
    private fun buildLyricDownloadTask(accompany: FlashDuetAccompanyDownloadEntity): DownloadTask? {
        val cache = accompany.lyrics ?: return null
        val url = cache.url ?: return null
        val path = cache.path ?: return null
        val sourceFile = File(path)
        val downloadingFile = File(generateDownloadingPath(path))
        return DownloadTask(url, downloadingFile, object : DownloadCallbackThreadImp() {
            override fun onStart(totalLength: Long) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        // Starts timing this part; finishTime stays 0 until onSuccess stamps it.
                        record.lyricDownloadTime = DownloadTimeRecord(System.currentTimeMillis(), 0, totalLength)
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onDownloading(totalLength: Long, totalFinish: Long) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        // The share is scaled by the fraction done. With 500 of 1000 bytes and
                        // lyricPercent 1000 this gives 500, and clamp keeps the value within 0 to
                        // lyricPercent.
                        record.lyricProgress = clamp(
                                (totalFinish.toFloat() / totalLength.toFloat() * record.lyricPercent.toFloat()).roundToInt(),
                                0,
                                record.lyricPercent)
                        // Passing force when the bytes are complete makes sure the final value is
                        // not dropped by the 30 ms throttle.
                        callbackDownloading(totalLength == totalFinish, accompany)
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onSuccess(file: File?) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        val lyricRecord = record.lyricDownloadTime
                        // The finish time is stamped even when the file turns out to be missing.
                        lyricRecord?.finishTime = System.currentTimeMillis()
                        if (file != null && file.exists()) {
                            // The lyric is accepted after the copy without any hash check.
                            SDCardUtils.copyFile(file, sourceFile)
                            file.delete()
                            record.lyricTask = null
                            record.lyricSucceed = true
                            // This reports success only if the guide and audio flags are true as
                            // well; otherwise it waits for them.
                            checkAndCallbackDownloadSucceed(accompany)
                        } else {
                            callbackDownloadFailed(accompany.beatId, accompany, 13)
                        }
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onFailure(httpCode: Int, err: String?) {
                // callbackDownloadFailed takes the lock itself. Reason 1 is for the lyric, 3 for
                // the guide and 2 for the audio.
                callbackDownloadFailed(accompany.beatId, accompany, 1)
            }
        }, true)
    }

    /**
     * Same flow as the lyric task, but the copied file must match the expected MD5 before the
     * guide counts as done.
     */
    private fun buildGuideDownloadTask(accompany: FlashDuetAccompanyDownloadEntity): DownloadTask? {
        val cache = accompany.guide ?: return null
        val url = cache.url ?: return null
        val path = cache.path ?: return null
        val sourceFile = File(path)
        val downloadingFile = File(generateDownloadingPath(path))
        return DownloadTask(url, downloadingFile, object : DownloadCallbackThreadImp() {
            override fun onStart(totalLength: Long) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        record.guideDownloadTime = DownloadTimeRecord(System.currentTimeMillis(), 0, totalLength)
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onDownloading(totalLength: Long, totalFinish: Long) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        record.guideDownloadProgress = clamp(
                                (totalFinish.toFloat() / totalLength * record.guideDownloadPercent).roundToInt(), 0, record.guideDownloadPercent)
                        callbackDownloading(totalLength == totalFinish, accompany)
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onSuccess(file: File?) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        val guideRecord = record.guideDownloadTime
                        guideRecord?.finishTime = System.currentTimeMillis()
                        // This checks its own temp file, downloadingFile, rather than the file
                        // argument the download layer passes in.
                        if (downloadingFile.exists()) {
                            SDCardUtils.copyFile(downloadingFile, sourceFile)
                            downloadingFile.delete()
                            val fileMd5 = cache.fileMd5
                            // This compare ignores case, like the pre-check.
                            if (fileMd5 != null && fileMd5.equals(_hashUtil.md5File(sourceFile), true)) {
                                record.guideTask = null
                                record.guideSucceed = true
                                checkAndCallbackDownloadSucceed(accompany)
                            } else {
                                // On a mismatch the copied file is left at the real path; the next
                                // downloadInLock sees the mismatch and deletes it.
                                callbackDownloadFailed(accompany.beatId, accompany, 6)
                            }
                        } else {
                            callbackDownloadFailed(accompany.beatId, accompany, 13)
                        }
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onFailure(httpCode: Int, err: String?) {
                callbackDownloadFailed(accompany.beatId, accompany, 3)
            }

        }, false)
    }

    /**
     * The downloaded audio is an archive. It is unzipped with a fixed password argument, must
     * yield exactly one file, and that file is copied over the real path and checked against the
     * MD5.
     */
    private fun buildAudioDownloadTask(accompany: FlashDuetAccompanyDownloadEntity): DownloadTask? {
        val cache = accompany.audio ?: return null
        val url = cache.url ?: return null
        val path = cache.path ?: return null
        val sourceFile = File(path)
        val downloadingFile = File(generateDownloadingPath(path))
        return DownloadTask(url, downloadingFile, object : DownloadCallbackThreadImp() {
            override fun onStart(totalLength: Long) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        record.audioDownloadTime = DownloadTimeRecord(System.currentTimeMillis(), 0, totalLength)
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onDownloading(totalLength: Long, totalFinish: Long) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        // For example, with audioDownloadPercent 5700 and 2000 of 4000 bytes done,
                        // this gives 2850.
                        record.audioDownloadProgress = clamp(
                                (totalFinish.toFloat() / totalLength * record.audioDownloadPercent).roundToInt(), 0, record.audioDownloadPercent)
                        callbackDownloading(totalLength == totalFinish, accompany)
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onSuccess(file: File?) {
                _downloadingAccompanyLock.lock()
                try {
                    val record = _downloadingAccompanyRecords.get(accompany.beatId, null)
                    if (record != null) {
                        val audioRecord = record.audioDownloadTime
                        audioRecord?.finishTime = System.currentTimeMillis()
                        if (file != null && file.exists()) {
                            // The lock stays held across the whole unzip call, so calls and task
                            // callbacks for every beat wait until it returns.
                            val targetFiles = ZipUtil.unzip(file, "d213b8804db582b031bbde1796285b88") {
                                // Unzip progress is reported 0 to 100 and scaled into the unzip
                                // share; with audioUnzipPercent 300, 50 gives 150.
                                record.audioUnzipProgress = (it / 100f * record.audioUnzipPercent.toFloat()).roundToInt()
                                // force is false here, so unzip progress is throttled like byte
                                // progress.
                                callbackDownloading(false, accompany)
                            }
                            file.delete()
                            // An archive with zero entries or with more than one entry fails with
                            // reason 4.
                            if (targetFiles.size == 1) {
                                val targetFile = targetFiles[0]
                                SDCardUtils.copyFile(targetFile, sourceFile)
                                targetFile.delete()
                                val fileMd5 = cache.fileMd5
                                if (fileMd5 != null && fileMd5.equals(_hashUtil.md5File(sourceFile), true)) {
                                    record.audioTask = null
                                    record.audioSucceed = true
                                    checkAndCallbackDownloadSucceed(accompany)
                                } else {
                                    // A hash mismatch after the copy fails with reason 5.
                                    callbackDownloadFailed(accompany.beatId, accompany, 5)
                                }
                            } else {
                                callbackDownloadFailed(accompany.beatId, accompany, 4)
                            }
                        } else {
                            callbackDownloadFailed(accompany.beatId, accompany, 13)
                        }
                    }
                } finally {
                    _downloadingAccompanyLock.unlock()
                }
            }

            override fun onFailure(httpCode: Int, err: String?) {
                callbackDownloadFailed(accompany.beatId, accompany, 2)
            }

        }, false)
    }

    /**
     * Sends the combined progress and max to every queued callback of the beat, at most once every
     * 30 ms unless force is set.
     */
    private fun callbackDownloading(force: Boolean, accompany: FlashDuetAccompanyDownloadEntity) {
        val beatId = accompany.beatId
        _downloadingAccompanyLock.lock()
        try {
            val record = _downloadingAccompanyRecords.get(beatId, null)
            if (record != null) {
                val current = System.currentTimeMillis()
                // For example, with a previous report at time 1000, a call at 1020 is skipped and
                // a call at 1031 is sent.
                if (force || current - record.preCallbackProgressTime > 30) {
                    record.preCallbackProgressTime = current
                    val callbackQueue = _downloadCallbacks.get(accompany.beatId, null)
                    if (callbackQueue != null && callbackQueue.isNotEmpty()) {
                        for (i in callbackQueue) {
                            i?.onDownloading(accompany, record.progress(), record.max)
                        }
                    }
                }
            }
        } finally {
            _downloadingAccompanyLock.unlock()
        }
    }

    /**
     * Reports success once. Under the lock, and only when all three flags are true, it removes the
     * record and the queue and notifies every callback. The timing report goes out after the lock
     * is released, and only when success was reported here.
     */
    private fun checkAndCallbackDownloadSucceed(accompany: FlashDuetAccompanyDownloadEntity) {
        val beatId = accompany.beatId
        var callback = false
        var record: DownloadingRecord? = null
        _downloadingAccompanyLock.lock()
        try {
            record = _downloadingAccompanyRecords.get(beatId, null)
            if (record != null && record.lyricSucceed && record.guideSucceed && record.audioSucceed) {
                _downloadingAccompanyRecords.delete(beatId)
                val callbackQueue = _downloadCallbacks.get(beatId, null)
                _downloadCallbacks.delete(beatId)
                if (callbackQueue != null && callbackQueue.isNotEmpty()) {
                    for (i in callbackQueue) {
                        i?.onDownloadSucceed(accompany)
                    }
                    callbackQueue.clear()
                }
                callback = true
            }
        } finally {
            _downloadingAccompanyLock.unlock()
        }

        // The record is already out of the map, so no task callback can find and change it; its
        // times are final.
        if (callback && record != null) {
            notifyServerDownloadDuration(record)
        }
    }

    /**
     * The first failure for a beat wins. It removes the record and the queue, cancels the other
     * tasks and notifies every callback. Later failures, or a failure after a cancel, find no
     * record and do nothing.
     */
    private fun callbackDownloadFailed(beatId: Int, accompany: FlashDuetAccompanyDownloadEntity?, @FlashDuetRoomConfig.DownloadFailedReason reason: Int) {
        _downloadingAccompanyLock.lock()
        try {
            val record = _downloadingAccompanyRecords.get(beatId, null)
            if (record != null) {
                _downloadingAccompanyRecords.delete(beatId)
                val callbackQueue = _downloadCallbacks.get(beatId, null)
                _downloadCallbacks.delete(beatId)
                record.lyricTask?.cancel()
                record.audioTask?.cancel()
                record.guideTask?.cancel()
                if (callbackQueue != null && callbackQueue.isNotEmpty()) {
                    for (callback in callbackQueue) {
                        // No null check is needed, because a LinkedBlockingQueue rejects null
                        // elements.
                        callback.onDownloadFailed(reason, beatId, accompany)
                    }
                    callbackQueue.clear()
                }
            }
        } finally {
            _downloadingAccompanyLock.unlock()
        }
    }

    /**
     * For example, 6000 gives 5700 and 0 gives 0.
     */
    private fun processProgressWithDownloadPercent(progress: Int): Int {
        return (progress * DOWNLOADING_PERCENT).roundToInt()
    }

    /**
     * The temp file sits next to the target, so copyFile moves data within the same directory.
     */
    private fun generateDownloadingPath(path: String): String {
        return "$path.downloading"
    }

    /**
     * Posts each part's duration and byte size, plus the longest duration as "duration". Only
     * parts that were actually downloaded have a time record; if there are none, nothing is sent.
     * Any exception while building the request is swallowed.
     */
    private fun notifyServerDownloadDuration(record: DownloadingRecord) {
        val context = BaseApplication.getContext() ?: return
        val accompany = record.accompany ?: return
        try {
            var duration: Long
            var max = 0L
            var hasDetail = false
            val details = JSONArray()
            val lyricTime = record.lyricDownloadTime
            if (lyricTime != null) {
                hasDetail = true
                // For example, start 1000 and finish 3500 give 2500.
                duration = lyricTime.finishTime - lyricTime.startTime
                if (duration > max) {
                    max = duration
                }
                val obj = JSONObject()
                obj.put("type", "lyric")
                obj.put("duration", duration)
                obj.put("size", lyricTime.totalLength)
                details.put(obj)
            }
            val audioTime = record.audioDownloadTime
            if (audioTime != null) {
                hasDetail = true
                duration = audioTime.finishTime - audioTime.startTime
                if (duration > max) {
                    max = duration
                }
                val obj = JSONObject()
                obj.put("type", "audio")
                obj.put("duration", duration)
                obj.put("size", audioTime.totalLength)
                details.put(obj)
            }
            val guideTime = record.guideDownloadTime
            if (guideTime != null) {
                hasDetail = true
                duration = guideTime.finishTime - guideTime.startTime
                if (duration > max) {
                    max = duration
                }
                val obj = JSONObject()
                obj.put("type", "guide")
                obj.put("duration", duration)
                obj.put("size", guideTime.totalLength)
                details.put(obj)
            }
            if (hasDetail) {
                OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                        .interfaceName("/v3/api/flashduet/beat/download").httpMethodEnum(HttpMethodEnum.POST)
                        .param("beatId", accompany.beatId.toString())
                        .param("duration", max.toString())
                        .param("details", details.toString())
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                        .isShowToast(false)
                        .buildOwn()
                        .enqueue()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * For example, clamp(1200, 0, 1000) gives 1000 and clamp(-3, 0, 1000) gives 0.
     */
    private fun clamp(cur: Int, min: Int, max: Int): Int {
        return when {
            cur < min -> min
            cur > max -> max
            else -> cur
        }
    }

    /**
     * An int marker for DownloadingRecord.status. A record only moves forward, from NONE to
     * REQUESTING to DOWNLOADING, and is removed instead of being reset.
     */
    annotation class DownloadStatus{
        companion object {
            const val STATE_NONE = 1
            const val STATE_REQUESTING = 2
            const val STATE_DOWNLOADING = 3
        }
    }

    /**
     * Mutable per-beat state, read and written only while _downloadingAccompanyLock is held.
     */
    class DownloadingRecord {
        @DownloadStatus
        internal var status = DownloadStatus.STATE_NONE
        internal var accompany: FlashDuetAccompanyDownloadEntity? = null

        //record download information
        internal var preCallbackProgressTime: Long = 0//节流控制，记录最后一次回调进度的时间
        internal var max = 0//下载的总量
        //lyric download record
        internal var lyricTask: DownloadTask? = null//歌词的下载task
        internal var lyricSucceed = true//true 代表一开始就不需要下载状态就是下载完成的,false代表歌词还没下载完成的
        internal var lyricPercent = 0//歌词下载的百分比
        internal var lyricProgress = 0//歌词下载的进度
        internal var lyricDownloadTime: DownloadTimeRecord? = null

        //guide download record
        internal var guideTask: DownloadTask? = null//指导唱片段的下载task
        internal var guideSucceed = true//true 代表一开始就不需要下载状态就是下载完成的,false代表导唱还没下载完成的
        internal var guideDownloadPercent = 0//导唱的下载百分比
        internal var guideDownloadProgress = 0//导唱的当前进度
        internal var guideDownloadTime: DownloadTimeRecord? = null

        //audio download record
        internal var audioTask: DownloadTask? = null//音频的下载task
        internal var audioSucceed = true//true 代表一开始就不需要下载状态就是下载完成的,false代表音频还没下载完成的
        internal var audioDownloadPercent = 0//音频下载的百分比
        internal var audioDownloadProgress = 0//音频的下载的进度
        internal var audioUnzipPercent = 0//音频解压的百分比
        internal var audioUnzipProgress = 0//音频的解压的进度
        internal var audioDownloadTime: DownloadTimeRecord? = null


        /**
         * The sum reaches max when every part is done, since the shares sum to it.
         */
        internal fun progress(): Int {
            return guideDownloadProgress + lyricProgress + audioDownloadProgress + audioUnzipProgress
        }
    }

    /**
     * finishTime stays 0 until onSuccess stamps it; totalLength is the value passed to onStart.
     */
    class DownloadTimeRecord(var startTime: Long, var finishTime: Long, var totalLength: Long)

    /**
     * Events arrive in this order: onRequestingInformation, onRequestInformationSucceed,
     * onDownloadStarted, onDownloading repeatedly, then onDownloadSucceed or onDownloadFailed,
     * after which the callback is dropped. A cancel sends neither, and when every file is already
     * present, success follows without any onDownloading.
     */
    interface FlashDuetAccompanyDownloadCallback {
        fun onRequestingInformation(beatId: Int)
        fun onRequestInformationSucceed(accompany: FlashDuetAccompanyDownloadEntity)
        fun onDownloadStarted(beatId: Int, accompany: FlashDuetAccompanyDownloadEntity)
        fun onDownloading(accompany: FlashDuetAccompanyDownloadEntity, progress: Int, max: Int)
        fun onDownloadSucceed(accompany: FlashDuetAccompanyDownloadEntity)
        fun onDownloadFailed(@FlashDuetRoomConfig.DownloadFailedReason reason: Int, beatId: Int, accompany: FlashDuetAccompanyDownloadEntity?)
    }

    companion object {
        private var _instance: FlashDuetAccompanyManager? = null
        private val _instanceLock: ReentrantLock by lazy { ReentrantLock() }

        /**
         * Double-checked creation under _instanceLock, so concurrent first calls share a single
         * manager.
         */
        @JvmStatic
        fun instance(): FlashDuetAccompanyManager {
            if (_instance == null) {
                _instanceLock.lock()
                try {
                    if (_instance == null) {
                        _instance = FlashDuetAccompanyManager()
                    }
                } finally {
                    _instanceLock.unlock()
                }
            }
            return _instance!!
        }

        /**
         * Only drops the reference: the old manager keeps its running downloads, and the next
         * instance() call builds a new manager with empty state.
         */
        @JvmStatic
        fun releaseInstance() {
            _instanceLock.lock()
            try {
                _instance = null
            } finally {
                _instanceLock.unlock()
            }
        }
    }
}
