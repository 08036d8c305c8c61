/*
 * Measures groups of cached files in app storage, reports the totals to the UI callback and to a
 * log endpoint, and deletes the groups picked for quick clearing. Each public call posts a Task
 * with a message code, and the handler built in init sends it to a private step. calculateCache
 * leads to interCalculateCache, which rebuilds mCacheFileList, walks storage roots to credit sizes
 * to matching entries, and then has calculateCacheComplete total them by type and post the
 * results. fastClearCache and clearCosResource delete what the last calculation found, so a
 * calculation must run first; before one, the list and the dress entry are null and nothing is
 * deleted.
 */
package com.pelnoren.chunk.controller.activity.users.cache

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig
import com.pelnoren.chunk.app.database.beat.WorkInfoDao
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator
import com.pelnoren.chunk.controller.activity.users.accompany.edit.AccompanyEditActivity
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkActivity
import com.pelnoren.chunk.model.accompany.AccompanyTools
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.cache.CacheFileInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.init.AccompanyFileExt
import com.pelnoren.chunk.model.init.ReportCacheInfo
import com.pelnoren.chunk.model.room.card.FamilyRoomCardManager
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import java.io.File
import java.util.ConcurrentModificationException

/**
 * Results of the posted steps reach the caller only through mCallback. The public getters read
 * whatever the last calculation left behind.
 */
class CacheClearModel(mCallback: CacheClearContract.IModel.IModelCallback) : CacheClearContract.IModel {

    /**
     * A new list is built on each calculation, and it is null until the first one. Entry type
     * codes follow the handler comments: 1 is fast clear, 2 is other cache, 3 opens a detail page,
     * 4 is effect resources.
     */
    private var mCacheFileList: MutableList<CacheFileInfo>? = null //全部缓存
    /**
     * Held while the list is rebuilt and while fast clear copies the list and the invalid file
     * lists. The size walk and calculateCacheComplete read the list without it.
     */
    private val cacheListLock = Any()
    private val mCallback: CacheClearContract.IModel.IModelCallback
    /**
     * Delay given to postToUI for the calculation result (message 259). Message 262 is posted at
     * once.
     */
    private val delayTime: Long
    private val handler: ITaskHandler
    /**
     * Invalid sets come from the last AccompanyTools scan. Their sizes feed the "Accompany"
     * fast-clear entry, and startFastClear deletes the files in their fileList.
     */
    private var invalidMidi: AccompanyFileExt? = null
    private var invalidLyric: AccompanyFileExt? = null
    private var invalidAccompany: AccompanyFileExt? = null
    /**
     * Sum of the type 1 sizes from the last calculation. deleteFile divides by it to report
     * progress.
     */
    private var mFastClearCount: Long = 0
    /**
     * Running total of bytes reported deleted. It is reset only when a calculation starts, so a
     * second clear without a new calculation keeps adding to the old total.
     */
    private var mDeleteLong: Long = 0
    private var dressCacheFileInfo: CacheFileInfo? = null
    /**
     * A detail-page entry whose size calculateCacheComplete overwrites with the sum of all type 4
     * entries.
     */
    private var effectCacheFileInfo: CacheFileInfo? = null
    private var accompanyHostCacheFileInfo: CacheFileInfo? = null
    /**
     * Created fresh on each calculation. reportCache sends nothing until the first calculation has
     * created it.
     */
    private var reportCacheInfo: ReportCacheInfo? = null
    /**
     * Set only when an application context exists. While it is empty, the host-effect check in
     * initReportCacheInfo compares against a bare separator.
     */
    private var hostEffectPath: String = ""

    init {
        this.mCallback = mCallback
        delayTime = 1850
        // The handler casts args by position. Each poster must supply arguments in the order and
        // types read here. For example, 259 expects Long, ArrayList, Long, Boolean, as built in
        // calculateCacheComplete.
        handler = ITaskHandler { task, msg, args ->
            when (msg) {
                // calculate cache in background
                258 -> interCalculateCache(args[0] as Boolean)
                // calculation finished
                259 -> mCallback.onCalculateCacheComplete(
                    args[0] as Long,
                    args[1] as ArrayList<CacheFileInfo>,
                    args[2] as Long,
                    args[3] as Boolean
                )
                // start fast clear
                260 -> try {
                    // If the exception is thrown, the rest of the deletions and the 261 completion
                    // message are skipped without any callback.
                    startFastClear()
                } catch (e: ConcurrentModificationException) {
                }
                // clear finished
                261 -> mCallback.onClearCacheComplete()
                // start transition animation
                262 -> mCallback.onStartTransitionAnim()
                // delete cos resources
                263 -> deleteCosResource()
                // cos resources cleared
                264 -> mCallback.onClearCosResourceComplete()
            }
        }
    }


    /**
     * Builds the entries in a local list, then adds them all to the new mCacheFileList. An entry
     * with several paths is credited once for each of its paths that the walk matches.
     */
    private fun initCacheFile() {
        mCacheFileList = ArrayList()
        val cacheList = ArrayList<CacheFileInfo>()

        val file = File(SDCardConfig.FILE_CACHE)
        val listFiles = file.listFiles()
        if (listFiles != null) {
            for (cacheFile in listFiles) {
                // Each direct child of FILE_CACHE becomes its own type 1 entry, except the child
                // named Level.party. Fast clear deletes these children one by one and leaves that
                // child in place.
                if (!TextUtils.equals("Level.party", cacheFile.name)) {
                    LogUtil.d("wy--test", "CacheClearModel cache listFiles" + cacheFile.path)
                    cacheList.add(
                        CacheFileInfo(
                            arrayOf(cacheFile.path),
                            R.string.cache_clear_str,
                            1
                        )
                    )
                }
            }
        }

        cacheList.add(
            CacheFileInfo(
                arrayOf(SDCardConfig.DOWN_GRAB_MUSIC),
                R.string.cache_clear_str,
                1
            )
        )

        // The uil-images folder under the private cache shares one entry with IMAGE_CACHE_ROOT, so
        // both sizes add to the same item.
        val imageDir =
            SDCardConfig.PRIVATE_APP_CACHE.toString() + File.separator + "uil-images"  //图片文件夹
        cacheList.add(
            CacheFileInfo(
                arrayOf(SDCardConfig.IMAGE_CACHE_ROOT, imageDir),
                R.string.cache_clear_str,
                1
            )
        )

        cacheList.add(
            CacheFileInfo(
                arrayOf(SDCardConfig.AD_CACHE_ROOT),
                R.string.cache_clear_str,
                1
            )
        )


        // Each mood entry creates its own MoodResourcesFileGenerator and keeps only the folder
        // path.
        cacheList.add(
            CacheFileInfo(
                arrayOf(MoodResourcesFileGenerator().moodMusicResourceFile.getPath()),
                R.string.cache_clear_str, 1
            )
        )

        cacheList.add(
            CacheFileInfo(
                arrayOf<String>(
                    MoodResourcesFileGenerator().moodPreAssemblingResourcesFolder
                        .getPath()
                ),
                R.string.cache_clear_mv_magic,
                2
            )
        )

        cacheList.add(
            CacheFileInfo(
                arrayOf<String>(
                    MoodResourcesFileGenerator().moodStickerResourcesFolder
                        .getPath()
                ),
                R.string.cache_clear_post_stickers, 2
            )
        )

        cacheList.add(
            CacheFileInfo(
                arrayOf<String>(
                    MoodResourcesFileGenerator().moodImageResourcesFolder
                        .getPath()
                ),
                R.string.cache_clear_post_backgrounds,
                2
            )
        )

        cacheList.add(
            CacheFileInfo(
                arrayOf<String>(SDCardConfig.MOOD_GIFT_ANIM, SDCardConfig.ANIMATION_CHAT_ROOT_V2),
                R.string.cache_clear_mood_gift_anim,
                2
            )
        )

        //主播效果缓存目录
        if (BaseApplication.getContext() != null) {
            // initReportCacheInfo also reads this path to fill hostEffect. It is ready before the
            // walk because interCalculateCache calls initCacheFile first.
            hostEffectPath = File(BaseApplication.getContext().getCacheDir(), "mix2").path
            cacheList.add(
                CacheFileInfo(
                    arrayOf(hostEffectPath),
                    R.string.cache_clear_host_effect, 2
                )
            )
        }


        cacheList.add(
            CacheFileInfo(
                arrayOf(MusicInstrumentResourceFileGenerator().generateResourcesFolder().getPath()),
                R.string.cache_clear_fingerings, 2
            )
        )


        cacheList.add(
            CacheFileInfo(
                arrayOf(
                    SDCardConfig.VOICE_EMOTE_TARGET,
                    SDCardConfig.VOICE_EMOTE_TEMP
                ), R.string.cache_clear_interact_expression, 2
            )
        )

        // Kept in a field so calculateAccompanyInfo can move it behind the accompany entries. Its
        // extParam 3 travels with the entry toward AccompanyEditActivity.
        accompanyHostCacheFileInfo = CacheFileInfo(
            arrayOf<String>(SDCardConfig.ACCOMPANY_HOST),
            R.string.cache_clear_host_bgm, 3,
            AccompanyEditActivity::class.java

        )
        accompanyHostCacheFileInfo!!.extParam = 3

        cacheList.add(accompanyHostCacheFileInfo!!)

        // The path is a bare word that no scanned absolute path equals, so its size comes only
        // from the assignment in calculateCacheComplete.
        effectCacheFileInfo = CacheFileInfo(
            arrayOf("effectCache"),
            R.string.cache_clear_model_effect, 3, OtherCacheActivity::class.java

        )
        cacheList.add(effectCacheFileInfo!!)


        // Type 4 entries appear in getEffectCacheList and add up into effectCacheFileInfo's size.
        cacheList.add(
            CacheFileInfo(
                arrayOf(ResConfManager.Internal.Type.CAR.getResourcePath()),
                R.string.dress_car_str, 4
            )
        )
        cacheList.add(
            CacheFileInfo(
                arrayOf(ResConfManager.Internal.Type.PANEL.getResourcePath()),
                R.string.decoration_type_panel, 4
            )
        )
        cacheList.add(
            CacheFileInfo(
                arrayOf(ResConfManager.Internal.Type.IN_MIC.getResourcePath()),
                R.string.dress_in_dynamic_effect, 4
            )
        )
        cacheList.add(
            CacheFileInfo(
                arrayOf(ResConfManager.Internal.Type.ON_MIC.getResourcePath()),
                R.string.dress_dynamic_effect, 4
            )
        )
        cacheList.add(
            CacheFileInfo(
                arrayOf(SDCardConfig.PROFILE_EFFECT_ROOT),
                R.string.dress_collection_home_effect, 4
            )
        )
        cacheList.add(
            CacheFileInfo(
                arrayOf(SDCardConfig.CHAT_BUBBLE_ROOT),
                R.string.cache_clear_chat_bubble, 4
            )
        )

        //memento
        cacheList.add(
            CacheFileInfo(
                arrayOf(SDCardConfig.CP_MEMENTO_ROOT),
                R.string.cache_clear_str, 1
            )
        )

        cacheList.add(
            CacheFileInfo(
                arrayOf(SDCardConfig.FLASH_DUET_ACCOMPANY_CACHE_ROOT, SDCardConfig.ACCOMPANY_FLASH_DUT),
                R.string.flash_cache_clear_str, 1
            )
        )

        //H5资源
        cacheList.add(
            CacheFileInfo(
                arrayOf(
                    SDCardConfig.WEB_STATICS_TEMP,
                    SDCardConfig.WEB_STATICS_UNZIP
                ), R.string.cache_clear_str, 1
            )
        )


        mCacheFileList?.addAll(cacheList)
    }

    /**
     * 计算缓存大小
     */
    override fun calculateCache(manual: Boolean) {
        // Posts code 258 with postToBackground. The handler then runs interCalculateCache with
        // manual as args[0].
        var task = Task(258, handler, manual)
        task.postToBackground()
    }

    /**
     * Nothing is sent for a logged-out user. Nothing is sent before a calculation has created
     * reportCacheInfo.
     */
    override fun reportCache(context: Context, manual: Boolean) {
        if (!BaseUserConfig.ins().isLogin) {
            return
        }

        // Sends the last pass's figures as one PUT to /v2/api/logs, with no loading UI and no
        // toast. manual is passed into the JSON built by toJsonStr.
        reportCacheInfo?.let {
            OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v2/api/logs")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", "CacheReport")
                .param("diskSizeReport", it.toJsonStr(manual))
                .isShowToast(false)
                .buildOwn()
                .enqueue()
        }
    }

    /**
     * 清除cos缓存
     */
    override fun clearCosResource() {
        // Posts code 263, so deleteCosResource runs on the handler and then signals 264.
        var task = Task(263, handler)
        task.postToUI()
    }

    /**
     * Null until the first calculation. calculateAccompanyInfo replaces it on each pass.
     */
    override fun getCosPlayCacheFileInfo(): CacheFileInfo? {
        return dressCacheFileInfo
    }

    /**
     * 计算缓存完成
     */
    override fun calculateCacheComplete(manual: Boolean) {
        // Sums entry sizes by type. For example, type 1 sizes 100 and 50 give fastClearcount 150.
        // A type 2 size of 30 gives otherCount 30. A type 3 size of 200 and a type 4 size of 40
        // give allCount 240 and effectCount 40, so allFileCount is 270.
        val effectCacheFileInfoList = ArrayList<CacheFileInfo>()
        var fastClearcount: Long = 0 //可快速删除

        var allFileCount: Long = 0

        var allCount: Long = 0
        var effectCount: Long = 0
        var otherCount: Long = 0
        mCacheFileList?.let {
            for (cacheFileInfo in it) {
                when (cacheFileInfo.type) {
                    // deletable by fast clear
                    1 -> {
                        fastClearcount += +cacheFileInfo.size
                    }
                    // other cache
                    2 -> {
                        otherCount += +cacheFileInfo.size
                    }
                    // opens a detail page
                    3 -> {
                        // Type 3 entries go into the result list in mCacheFileList order, which
                        // calculateAccompanyInfo arranges.
                        effectCacheFileInfoList.add(cacheFileInfo)
                        allCount += +cacheFileInfo.size
                    }
                    // effect resources
                    4 -> {
                        effectCount += +cacheFileInfo.size
                        allCount += +cacheFileInfo.size
                    }
                }
            }
            // A summary row for all type 2 sizes. It is not added to mCacheFileList, so
            // getOtherCacheList never returns it. Its empty path is never credited by the walk.
            val otherCacheFileInfo =
                CacheFileInfo(arrayOf(""), R.string.cache_clear_other_cache, 2, OtherCacheActivity::class.java)
            otherCacheFileInfo.size = otherCount
            allFileCount = allCount + otherCount
            effectCacheFileInfoList.add(otherCacheFileInfo)

            // This assignment comes after the loop. The type 3 branch has already added the
            // entry's earlier size to allCount, and the effect sizes reached allCount through the
            // type 4 branch.
            effectCacheFileInfo?.size = effectCount
        }

        mFastClearCount = fastClearcount
        // Also stored in the report, so reportCache sends the amount that fast clear would delete.
        reportCacheInfo?.cacheRecommendClean = fastClearcount
        LogUtil.d("wy-test", "calculateCacheComplete mFastClearCount:" + mFastClearCount)
        var task = Task(
            259,
            handler,
            fastClearcount,
            effectCacheFileInfoList,
            allFileCount,
            manual
        )
        // The result waits delayTime, while 262 below is posted with no delay. The transition
        // animation callback is therefore requested before the totals are delivered.
        task.postToUI(delayTime)

        task = Task(262, handler, fastClearcount, effectCacheFileInfoList, allFileCount)
        task.postToUI()

    }

    /**
     * Returns the folder holding the "db" database with "chat" appended. A separator is added only
     * when the parent path lacks one. Returns null without an application context.
     */
    private fun getChatDbPath(): String? {
        if (BaseApplication.getContext() != null) {
            var parentFile = BaseApplication.getContext().getDatabasePath("db").parentFile
            var path = parentFile?.absolutePath

            return (if (path != null && !path.endsWith(File.separator)) {
                path + File.separator
            } else {
                path
            }) + "chat"
        }
        return null
    }


    /**
     * 一键清除
     */
    override fun fastClearCache() {
        // Posts code 260. startFastClear then deletes the type 1 entries and the invalid accompany
        // files from the last calculation.
        var task = Task(260, handler)
        task.postToUI()
    }

    /**
     * 获取其他缓存
     */
    override fun getOtherCacheList(): ArrayList<CacheFileInfo> {
        // Returns a new list holding only the type 2 entries. It is empty before any calculation.
        val list = ArrayList<CacheFileInfo>()
        mCacheFileList?.let {
            for (cacheFileInfo in it) {
                if (cacheFileInfo.type == 2) {
                    list.add(cacheFileInfo)
                }
            }
        }
        return list
    }

    /**
     * 获取效果缓存列表
     */
    override fun getEffectCacheList(): ArrayList<CacheFileInfo> {
        // Returns a new list holding only the type 4 entries, with sizes from the last walk.
        val list = ArrayList<CacheFileInfo>()
        mCacheFileList?.let {
            for (cacheFileInfo in it) {
                if (cacheFileInfo.type == 4) {
                    list.add(cacheFileInfo)
                }
            }
        }
        return list
    }

    /**
     * 1.计算清除总数（计算所有缓存文件夹中都有的文件大小之和）
     * 2.计算其他缓存（所有其他缓存的大小之和）
     * 3.计算所有效果大小以及其他准备放在列表上显示的东西
     */
    private fun interCalculateCache(manual: Boolean) {
        // Start time for scanTime. It uses server-adjusted time, the same source as the end time.
        val startTime = TimeFormat.getServerTimeMillisByLocal()

        // A fresh report and a zeroed delete total make each calculation start from nothing.
        reportCacheInfo = ReportCacheInfo()
        mDeleteLong = 0

        // calculateAccompanyInfo appends to the list that initCacheFile just created, so it must
        // run second and inside the same lock.
        synchronized(cacheListLock) {
            initCacheFile()//初始化缓存文件目录

            calculateAccompanyInfo()
        }

        // Walks several roots: the parent of the external files folder, the private cache, the
        // chat database folder, chat images and cropped photos. Each walk adds to entry sizes and
        // does not reset them.
        mCacheFileList?.let {
            if (BaseApplication.getContext() != null) {
                val externalFilesDir = BaseApplication.getContext().getExternalFilesDir(null)
                if (externalFilesDir != null) {
                    val parentFile = externalFilesDir.parentFile
                    if (parentFile != null) {
                        getFileSize(it, parentFile)
                    }
                }
            }


            getFileSize(it, SDCardConfig.PRIVATE_APP_CACHE)

            //聊天
            var chatDbPath = getChatDbPath()
            if (chatDbPath != null) {
                val file = File(chatDbPath)
                if (file.exists()) {
                    getFileSize(it, file)
                }
            }

            var chatImagePath = File(SDCardConfig.CHAT_IMAGE)
            if (chatImagePath.exists()) {
                getFileSize(it, chatImagePath)
            }

            var cropPhoto = File(SDCardConfig.CROP_PHOTO)
            if (cropPhoto.exists()) {
                getFileSize(it, cropPhoto)
            }
        }
        // Totals are computed and posted before scanTime is stored, so scanTime also covers the
        // totalling time.
        calculateCacheComplete(manual)

        val duration = TimeFormat.getServerTimeMillisByLocal() - startTime
        reportCacheInfo?.scanTime = duration
    }

    /**
     * Adds the accompany, draft, import, dress and invalid-file entries to the new list, and moves
     * the host-music and effect entries behind them.
     */
    private fun calculateAccompanyInfo() {
        // Empties the previous pass's invalid sets before the new scan replaces the references.
        invalidAccompany?.clear()
        invalidLyric?.clear()
        invalidMidi?.clear()
        val accompanyFolderInfo = AccompanyTools().calculateAccompanyInfo()
        invalidMidi = accompanyFolderInfo.invalidMidi
        invalidLyric = accompanyFolderInfo.invalidLyric
        invalidAccompany = accompanyFolderInfo.invalidAccompany

        val validAccompany = accompanyFolderInfo.validAccompany
        val validMidiFileExt = accompanyFolderInfo.validMidiList
        val validLyric = accompanyFolderInfo.validLyric

        val validImportAccompany = accompanyFolderInfo.validImportAccompany
        val validImportLyric = accompanyFolderInfo.validImportLyric
        val validImportMidiFileExt = accompanyFolderInfo.validImportMidiList

        // An empty path keeps the walk from crediting this row. Its size is the sum of the size
        // values of the valid accompany, lyric and MIDI sets, and extParam 0 goes with it to
        // AccompanyEditActivity.
        val localFileInfo = CacheFileInfo(
            arrayOf(""),
            R.string.cache_clear_loaded_tracks,
            3,
            AccompanyEditActivity::class.java
        )
        localFileInfo.extParam = 0
        localFileInfo.size = localFileInfo.size + validAccompany.size
        localFileInfo.size = localFileInfo.size + validLyric.size
        localFileInfo.size = localFileInfo.size + validMidiFileExt.size

        reportCacheInfo?.localBeat = localFileInfo.size
        mCacheFileList?.add(localFileInfo)

        // Drafts are sized by adding each workSize from the DAO query. A null result leaves the
        // size at 0.
        val list = WorkInfoDao().queryWorkDraftActivityShowList(null)

        var workDraftLength: Long = 0
        if (list != null) {
            for (workInfo in list) {
                workDraftLength += workInfo.workSize
            }
        }
        val workDraftInfo = CacheFileInfo(
            arrayOf("Draft"),
            R.string.cache_clear_drafts,
            3,
            LocalWorkActivity::class.java
        )
        workDraftInfo.size = workDraftLength

        reportCacheInfo?.worksDraft = workDraftInfo.size
        mCacheFileList?.add(workDraftInfo)

        // The import row works like the loaded-tracks row but uses the imported sets. Its extParam
        // is 4.
        val importAccompanyFileInfo = CacheFileInfo(
            arrayOf<String>("importAccompany"),
            R.string.cache_clear_import,
            3,
            AccompanyEditActivity::class.java

        )
        importAccompanyFileInfo.extParam = 4

        importAccompanyFileInfo.size = importAccompanyFileInfo.size + validImportAccompany.size
        importAccompanyFileInfo.size = importAccompanyFileInfo.size + validImportLyric.size
        importAccompanyFileInfo.size = importAccompanyFileInfo.size + validImportMidiFileExt.size

        reportCacheInfo?.importBeat = importAccompanyFileInfo.size
        mCacheFileList?.add(importAccompanyFileInfo)


        // Remove-then-add moves these two entries to the end. The detail rows are then ordered:
        // loaded tracks, drafts, imports, host music, model effect, then dress below.
        mCacheFileList?.remove(accompanyHostCacheFileInfo)
        accompanyHostCacheFileInfo?.let { mCacheFileList?.add(it) }

        mCacheFileList?.remove(effectCacheFileInfo)
        effectCacheFileInfo?.let { mCacheFileList?.add(it) }


        // The dress entry has two folders. deleteCosResource deletes both, and the walk can credit
        // either one.
        dressCacheFileInfo = CacheFileInfo(
            arrayOf(CosPlayConfig.getCosPlayFilePath, SDCardConfig.COS_PLAY_EFFECT_V3),
            R.string.user_profile_dress, 3
        )
        mCacheFileList?.add(dressCacheFileInfo!!)

        // A type 1 row with a bare-word path. It brings the invalid accompany, lyric and MIDI
        // sizes into the fast-clear total. The files themselves are deleted through the invalid
        // sets' fileList in startFastClear.
        val lowerMidiAndLyric = CacheFileInfo(
            arrayOf<String>("Accompany"),
            R.string.cache_clear_str,
            1
        )
        lowerMidiAndLyric.size =
            lowerMidiAndLyric.size + if (invalidAccompany == null) 0 else invalidAccompany!!.size
        lowerMidiAndLyric.size =
            lowerMidiAndLyric.size + if (invalidLyric == null) 0 else invalidLyric!!.size
        lowerMidiAndLyric.size =
            lowerMidiAndLyric.size + if (invalidMidi == null) 0 else invalidMidi!!.size
        mCacheFileList?.add(lowerMidiAndLyric)


        val context = BaseApplication.getContext()
        // Logs each entry's label and first path. It uses an empty-safe context call, so a missing
        // context logs "null" as the label.
        mCacheFileList?.forEach {
            LogUtil.d(
                "wy-test",
                (context?.getString(it.showName)).toString() + "\t " + it.paths[0]
            )
        }
    }

    private fun startFastClear() {
        // Copies the list under the lock and deletes from the copy, so a calculation that rebuilds
        // mCacheFileList meanwhile does not change what is iterated here.
        val cacheList = synchronized(cacheListLock) { mCacheFileList?.toList() }
        cacheList?.let {
            for (cacheFileInfo in it) {
                if (cacheFileInfo.type == 1) {
                    // Every path of every type 1 entry is deleted. Bare-word paths such as
                    // "Accompany" are passed to File as they stand.
                    for (file in cacheFileInfo.paths) {
                        deleteFile(File(file))
                    }
                }
            }

            // Each invalid file list is copied under the lock and then deleted outside it.
            synchronized(cacheListLock) { invalidAccompany?.fileList?.toList() }?.let {
                for (file in it) {
                    deleteFile(file)
                }
            }
            synchronized(cacheListLock) { invalidLyric?.fileList?.toList() }?.let {
                for (file in it) {
                    deleteFile(file)
                }
            }

            synchronized(cacheListLock) { invalidMidi?.fileList?.toList() }?.let {
                for (file in it) {
                    deleteFile(file)
                }
            }

            LogUtil.d("wy-test-clear", "---------startFastClear end ===>" +
                    "allFileCount:$mFastClearCount deleteCount:$mDeleteLong ")
            // The in-memory caches of these three load managers are cleared after the disk
            // deletions.
            MementoLoadManager.loadManager.clearCache()
            FamilyRoomCardManager.loadManager.clearCache()
            ChatBubbleLoadManager.loadManager.clearCache()
            // Reached only when mCacheFileList was non-null. Without a prior calculation, no
            // completion message is posted.
            Task(261, handler).postToUI()
        }
    }

    /**
     * SDCardUtils.delete reports deleted lengths through the callback. Each length adds to
     * mDeleteLong, and progress is that sum over mFastClearCount. For example, 50 deleted of 200
     * gives 0.25.
     */
    private fun deleteFile(file: File) {
        SDCardUtils.delete(file, false) { fileLength ->
            mDeleteLong += fileLength
            mCallback.onClearCacheProgress(mDeleteLong * 1.0f / mFastClearCount)
            LogUtil.d("wy-test-clear", "delete length :" + fileLength + " progress:" + mDeleteLong)
        }
    }

    /**
     * Deletes every path of the dress entry through deleteFile. Its lengths add to the same
     * mDeleteLong and progress ratio as fast clear.
     */
    private fun deleteCosResource() {
        dressCacheFileInfo?.let {
            val paths = it.paths
            if (paths != null) {
                for (path in paths) {
                    deleteFile(File(path))
                    deleteFile(File(path))
                }
            }
        }

        // Posted even when there is no dress entry, so the caller still receives
        // onClearCosResourceComplete.
        Task(264, handler).postToUI()
    }

    /**
     * Measures one root. It credits entries whose path equals the root, and it credits nested
     * folders and files through getDirectorySize. The returned size is not used by any caller
     * here.
     */
    private fun getFileSize(fileInfos: MutableList<CacheFileInfo>, rootFile: File?): Long {
        if (rootFile == null) {
            return 0
        }
        try {
            if (rootFile.isDirectory) {
                val allSize = getDirectorySize(fileInfos, rootFile)

                val absolutePath: String = rootFile.absolutePath
                initReportCacheInfo(absolutePath, allSize)

                for (cacheFileInfo in fileInfos) {
                    for (path in cacheFileInfo.paths) {
                        // The root's absolute path plus a separator is compared with each entry
                        // path as stored. An entry path without a trailing separator does not
                        // match here, and break stops after the first matching path of an entry.
                        if (TextUtils.equals(rootFile.absolutePath + File.separator, path)) {
                            cacheFileInfo.size += allSize
                            break
                        }
                    }
                }
                return allSize
            } else {
                // A plain-file root matches only an entry path equal to its absolute path with no
                // separator added.
                val fileSize = SDCardUtils.getFileSize(rootFile)
                for (cacheFileInfo in fileInfos) {
                    for (path in cacheFileInfo.paths) {
                        if (TextUtils.equals(rootFile.absolutePath, path)) {
                            cacheFileInfo.size += fileSize
                            break
                        }
                    }
                }
                return fileSize
            }
        } catch (e: Exception) {
        }

        // Any exception from the walk ends up here. Sizes already credited to entries before the
        // exception are kept.
        return 0
    }

    /**
     * Recursively sums the lengths of the files under file. For each subfolder, it credits the
     * subfolder's total to every entry that lists it and passes the total to initReportCacheInfo.
     */
    private fun getDirectorySize(fileInfos: MutableList<CacheFileInfo>, file: File): Long {
        var size: Long = 0
        val listFiles = file.listFiles()
        if (listFiles != null) {
            for (listFile in listFiles) {
                if (listFile != null) {
                    if (listFile.isDirectory) {
                        val childSize = getDirectorySize(fileInfos, listFile)
                        val absolutePath: String = listFile.absolutePath
                        // Every subfolder is offered to the report matcher, so report fields can
                        // match at any depth of the walk.
                        initReportCacheInfo(absolutePath, childSize)
                        for (cacheFileInfo in fileInfos) {
                            for (path in cacheFileInfo.paths) {
                                var temp = path
                                // Entry paths get a trailing separator so that "x/dir" and
                                // "x/dir/" both match a folder.
                                if (!temp.endsWith(File.separator)) {
                                    temp += File.separator
                                }
                                if (TextUtils.equals(listFile.absolutePath + File.separator, temp)) {
                                    cacheFileInfo.size += childSize
                                    break
                                }
                            }
                        }
                        // A child's total adds to its parent's total. Files 10 and 20 plus a
                        // subfolder holding 5 give the parent 35, and the subfolder's entry gets
                        // 5.
                        size += childSize
                    } else {
                        // A file is credited to the entries of its own path, as initCacheFile
                        // lists each file of the cache folder as an entry (CacheFileInfo ends
                        // every path with a separator).
                        val fileSize = SDCardUtils.getFileSize(listFile)
                        fileInfos.filter { listFile.absolutePath + File.separator in it.paths }.forEach { it.size += fileSize }
                        size += fileSize
                    }
                }
            }
        }

        return size
    }

    private fun initReportCacheInfo(inputPath: String, size: Long) {
        // Does nothing when no report exists. Otherwise it checks the path against each report
        // field in order, and the first match stores the size and returns.
        reportCacheInfo ?: return

        // Only the incoming path is given a trailing separator. Most config values below are
        // compared as stored, so they match only when the stored value already ends with a
        // separator.
        val path = if (inputPath.endsWith(File.separator)) inputPath else inputPath + File.separator

        if (path == hostEffectPath + File.separator) {
            reportCacheInfo?.hostEffect = size
            return
        }

        if (path == SDCardConfig.PRIVATE_APP_CACHE.path + File.separator) {
            reportCacheInfo?.privateDir = size
            return
        }

        //可删除
        if (path == SDCardConfig.DOWN_GRAB_MUSIC) {
            reportCacheInfo?.grabBeat = size
            return
        }

        if (path == SDCardConfig.IMAGE_CACHE_ROOT) {
            reportCacheInfo?.imageCache = size
            return
        }

        //可后置释放
        if (path == SDCardConfig.ACCOMPANY_HOST) {
            reportCacheInfo?.hostBeat = size
            return
        }

        if (path == SDCardConfig.STREAM_MEDIA_CACHE) {
            reportCacheInfo?.moodCache = size
            return
        }

        if (path == SDCardConfig.getGmeLogPath() + File.separator) {
            reportCacheInfo?.guessLogCache = size
            return
        }

        if (path == MoodResourcesFileGenerator().moodPreAssemblingResourcesFolder.path + File.separator) {
            reportCacheInfo?.worksMv = size
            return
        }

        if (path == MoodResourcesFileGenerator().moodStickerResourcesFolder.path + File.separator) {
            reportCacheInfo?.worksPaper = size
            return
        }

        if (path == MoodResourcesFileGenerator().moodImageResourcesFolder.path + File.separator) {
            reportCacheInfo?.worksBg = size
            return
        }

        if (path == MusicInstrumentResourceFileGenerator().generateResourcesFolder().path + File.separator) {
            reportCacheInfo?.worksFinger = size
            return
        }

        if (path == SDCardConfig.FILE_CACHE + "crash/") {
            reportCacheInfo?.crashCache = size
            return
        }

        //可后置删除
        if (path == ResConfManager.Internal.Type.CAR.getResourcePath()) {
            reportCacheInfo?.lottieCar = size
            return
        }

        if (path == ResConfManager.Internal.Type.PANEL.getResourcePath()) {
            reportCacheInfo?.lottiePanel = size
            return
        }

        if (path == ResConfManager.Internal.Type.ON_MIC.getResourcePath()) {
            reportCacheInfo?.lottieOnMic = size
            return
        }

        if (path == ResConfManager.Internal.Type.IN_MIC.getResourcePath()) {
            reportCacheInfo?.lottieInMic = size
            return
        }

        if (path == CosPlayConfig.getCosPlayFilePath) {
            reportCacheInfo?.lottieDress = size
            return
        }

        // These two checks store a flag rather than a size. The flag is true when the folder
        // measured 0.
        if (path == SDCardConfig.ANIMATION_RESOURCE_ROOT) {
            reportCacheInfo?.isDeleteLottieOld = size == 0L
            return
        }

        // Both spellings of the cos folder under PRIVATE_APP_FILES are accepted, one with an extra
        // separator before "/cos/".
        if ((path == SDCardConfig.PRIVATE_APP_FILES.absolutePath + File.separator + "/cos/") || (path == SDCardConfig.PRIVATE_APP_FILES.absolutePath + "/cos/")) {
            reportCacheInfo?.isDeleteDressOld = size == 0L
            return
        }

        if (path == SDCardConfig.CHAT_IMAGE) {
            reportCacheInfo?.chatPic1 = size
            return
        }

        if (path == SDCardConfig.CROP_PHOTO) {
            reportCacheInfo?.chatPic2 = size
            return
        }

        if (path == SDCardConfig.ANIMATION_CHAT_ROOT_V2) {
            reportCacheInfo?.chatGift = size
            return
        }

        if (path == SDCardConfig.ANIMATION_CHAT_ROOT_V2_TEMP) {
            reportCacheInfo?.chatGiftT = size
            return
        }

        //最后
        if (path == SDCardConfig.CHAT_BUBBLE_ROOT) {
            reportCacheInfo?.bubbleCache = size
            return
        }

        if (path == SDCardConfig.PROFILE_EFFECT_ROOT) {
            reportCacheInfo?.profileCache = size
            return
        }

        if (path == SDCardConfig.VOICE_EMOTE_TARGET) {
            reportCacheInfo?.interactExpression = size
            return
        }

        if (path == SDCardConfig.VOICE_EMOTE_TEMP) {
            reportCacheInfo?.interactExpressionT = size
            return
        }

        //沙盒包目录
        if (BaseApplication.getContext() != null) {
            val externalFilesDir = BaseApplication.getContext().getExternalFilesDir(null)
            if (externalFilesDir != null && externalFilesDir.parentFile != null) {
                val externalFilePath = if (externalFilesDir.path.endsWith(File.separator)) externalFilesDir.parentFile.path else externalFilesDir.parentFile.path + File.separator
                if (path == externalFilePath) {
                    reportCacheInfo?.sandboxDir = size
                    return
                }
            }
        }

        //语聊数据库
        var chatDbPath = getChatDbPath()
        if (chatDbPath != null && path == if (chatDbPath.endsWith(File.separator)) chatDbPath else chatDbPath + File.separator) {
            reportCacheInfo?.chatDb = size
        }
    }

}
