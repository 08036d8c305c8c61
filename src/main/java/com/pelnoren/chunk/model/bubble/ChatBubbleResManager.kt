/*
 * Loads the chat-bubble resources for one bubble id and reports the results through
 * BubbleResourceLoadListener2. It reads the bubble record from BubbleDaoHelper, then fetches the
 * background image through ChatBubbleManager and each effect file through ChatBubbleEffectManager.
 * Calls made on the main looper are wrapped in a Task and posted to the shared ITaskHandler, which
 * also carries the completion callbacks. Every file outcome goes through updateCallback2, which
 * notifies the listener only once BubbleResInfo reports itself complete. updateResultForce deletes
 * an item's cached folders and downloads every network URL again, using a shared Progress to count
 * expected and finished downloads before calling onNext.
 */
package com.pelnoren.chunk.model.bubble

import android.content.Context
import android.os.Looper
import android.webkit.URLUtil

import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.base.Progress
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.database.bubble.BubbleDaoHelper
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils

import java.io.File

/**
 * 气泡资源加载类(聊天界面)
 */
class ChatBubbleResManager {

    /**
     * Single dispatcher for every Task this class posts. Each branch checks the argument count
     * before casting, so a Task built with a different number of arguments is dropped without any
     * callback.
     */
    private val handler = ITaskHandler { task, msg, args ->
        when (msg) {
            ON_BACKGROUND_GET_RESOURCE -> {
                // The seven arguments are read by position and must stay in the same order as the
                // Task built in getResourceFileById: context, id, listener, reason, priority,
                // isDialogue, isSend.
                if (args != null && args.size == 7) {
                    val context = args[0] as Context
                    val resourceId = args[1] as Int
                    val loadListener = args[2] as BubbleResourceLoadListener2
                    // reason is nullable because callers may pass null straight through to the
                    // resource managers.
                    val reason = args[3] as String?
                    val priority = args[4] as Int
                    val isDialogue = args[5] as Boolean
                    val isSend = args[6] as Boolean
                    // Re-enters the loader. When this runs off the main looper, the call takes the
                    // loading branch instead of posting another Task.
                    getResourceFileById(context, resourceId, loadListener, reason, priority, isDialogue, isSend)
                }
            }
            ON_BACKGROUND_CALL_BACK_SUCCESS -> {
                // Argument 0 is cast to a nullable type because updateCallback2 posts a null info
                // when it is given one. Only the listener slot has its type checked.
                if (args != null && args.size == 3 && args[1] is BubbleResourceLoadListener2) {
                    val resourceInfo = args[0] as BubbleResInfo?
                    val loadListener = args[1] as BubbleResourceLoadListener2
                    val magicId = args[2] as Int
                    // magicId is the bubble id that updateCallback2 packed as the third argument.
                    loadListener.onResourceLoadComplete(magicId, resourceInfo)
                }
            }
            ON_BACKGROUND_CALL_BACK_SUCCESS_WITH_INTERCEPTOR -> {
                if (args != null && args.size == 3 && args[1] is BubbleResourceLoadListener2) {
                    // Cast without a null check. The only sender, updateCallbackWithOutResLoad, is
                    // handed the BubbleResInfo built from a non-null database record.
                    val resourceInfo = args[0] as BubbleResInfo
                    val loadListener = args[1] as BubbleResourceLoadListener2
                    val magicId = args[2] as Int
                    loadListener.onResourceLoadCompleteWithIntercept(magicId, resourceInfo)
                }
            }
        }
    }


    /**
     * Overload without a priority argument. It forwards priority 10, the same value as the default
     * on the full overload.
     */
    fun getResourceFileById(context: Context, resourceId: Int, loadListener: BubbleResourceLoadListener2,
                            reason: String?, isDialogue: Boolean, isSend: Boolean) {
        // The arguments are positional, so priority 10 lands in the fifth slot ahead of the two
        // flags.
        getResourceFileById(context, resourceId, loadListener, reason, 10 , isDialogue, isSend)
    }


    /**
     * 获取资源响应
     *
     * @param resourceId 气泡ID
     */
    fun getResourceFileById(context: Context, resourceId: Int, loadListener: BubbleResourceLoadListener2,
                                            reason: String?, priority: Int = 10, isDialogue: Boolean, isSend: Boolean) {
        //如果当前线程是主线程，则转到后台执行
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Packs the arguments in the order the handler unpacks them. Changing only one side
            // breaks the casts in ON_BACKGROUND_GET_RESOURCE.
            val task = Task(ON_BACKGROUND_GET_RESOURCE, handler, context, resourceId, loadListener, reason, priority, isDialogue, isSend)
            task.postToBackground()
        } else {
            //只有在子线程才能调用
            //从气泡表通过id获取数据
            val resInfo = BubbleDaoHelper.getAnimUrlById(context, resourceId)
            // A missing database record ends the request with onBubbleInfoFailed and no completion
            // callback of either kind.
            if (resInfo != null) {
                // The info object is shared by every listener below, which each write their file
                // or failure flag into it before the completion check.
                val bubbleResInfo = BubbleResInfo(resInfo, isDialogue, isSend)
                // The listener decides from the id string and the effect flag whether to skip all
                // file loading. If it does, only the intercept completion is posted.
                if (
                        !loadListener.isInterceptAll(resInfo.id.toString(), resInfo.hasEffect)) {

                    /////////////////////////气泡资源
                    //回调气泡信息成功，开始加载文件
                    loadListener.onBubbleInfoSuccess(bubbleResInfo)
                    //是否存在气泡图
                    val smallUrl = bubbleResInfo.bubbleUrl
                    // A null or empty bubble URL means no background image is requested, and
                    // bubbleFile stays as the constructor left it.
                    if (!smallUrl.isNullOrEmpty()) {
                        // A new manager is created for each request, configured by the dialogue
                        // and send flags. Every callback below ends in updateCallback2, so
                        // completion is re-checked after each outcome.
                        ChatBubbleManager(isDialogue, isSend).getResourceFileById(
                                bubbleResInfo.bubbleId.toString(), smallUrl,
                                object : BaseResourceManager.IResourcedLoadListener {
                                    override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                                        // Results for any other id are ignored, because this
                                        // listener is keyed by the bubble id string.
                                        if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                            // 文件可能是一个文件夹
                                            bubbleResInfo.bubbleFile = if (file.isDirectory) { //是否为文件夹
                                                // A directory result is reduced to its single child.
                                                // A directory with zero or several entries, or one
                                                // that cannot be listed, leaves bubbleFile null. For
                                                // example, a folder holding one image yields that
                                                // image, while a folder holding two yields null.
                                                file.listFiles()?.run { //获取所有的子文件
                                                    if (this.size == 1) this[0] else null //如果子文件等于1，则将元素取出来
                                                }
                                            } else file //如果不是文件夹 ，则是文件
                                            updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                        }
                                    }

                                    // Same single-child folder rule as the local case, applied to
                                    // a freshly downloaded file. hasOldResource is not used.
                                    override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                                        LogUtil.d("brm", "onNetResourceDownloadSuccess-->气泡:${resourceId}")
                                        if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                            // 文件可能是一个文件夹
                                            bubbleResInfo.bubbleFile = if (file.isDirectory) {
                                                file.listFiles()?.run {
                                                    if (this.size == 1) this[0] else null
                                                }
                                            } else file
                                            updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                        }
                                    }

                                    // A local failure sets no failure flag, unlike the network
                                    // failure below. Only the completion check runs.
                                    override fun onNativeResourceFileFailed(resourceId: String) {
                                        if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                            updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                        }
                                    }

                                    override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                                        LogUtil.d("brm", "onNetResourceDownloadFailed-->气泡:${resourceId}")
                                        if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                            // The failure is recorded on the shared info before
                                            // the completion check, so the info handed to the
                                            // listener carries the flag.
                                            bubbleResInfo.bubbleFileDownLoadFailed = true
                                            updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                        }
                                    }

                                    // A download start is ignored for the bubble image.
                                    override fun onResourceStartDownload(resourceId: String) {

                                    }
                                }, "chatItemBG", reason, priority)
                    }
                    ///////////////////////////气泡效果
                    //是否存在效果
                    if (bubbleResInfo.hasEffect) {
                        //获取bubbleResInfo所有的效果
                        for (effectInfo in bubbleResInfo.effectList) {
                            //获取效果的连接
                            val bigEffectUrl = effectInfo.effectUrl
                            //加载效果cache
                            ChatBubbleEffectManager(isDialogue, isSend, effectInfo.effectIndex ?: 0).getResourceFileById(
                                    bubbleResInfo.bubbleId.toString(), bigEffectUrl,
                                    object : BaseResourceManager.IResourcedLoadListener {
                                        // Every effect reports under the same bubble id string.
                                        // Effects are told apart only by their own listener
                                        // instance, which writes into the effectInfo it captured.
                                        override fun onNativeResourceFileSuccess(resourceId: String, file: File) {
                                            if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                                // Same single-child folder rule as the bubble image,
                                                // stored on this effect entry only.
                                                effectInfo.effectFile = if (file.isDirectory) {
                                                    file.listFiles()?.run {
                                                        if (this.size == 1) this[0] else null
                                                    }
                                                } else file
                                                updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                            }
                                        }

                                        override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                                            LogUtil.d("brm", "onNetResourceDownloadSuccess-->气泡动效:${resourceId} \t ${effectInfo.effectUrl} index:${effectInfo.effectIndex}")
                                            if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                                effectInfo.effectFile = if (file.isDirectory) {
                                                    file.listFiles()?.run {
                                                        if (this.size == 1) this[0] else null
                                                    }
                                                } else file
                                                updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                            }
                                        }

                                        // As with the image, a local effect failure sets no flag.
                                        override fun onNativeResourceFileFailed(resourceId: String) {
                                            if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                                updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                            }
                                        }

                                        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {

                                            LogUtil.d("brm", "onNetResourceDownloadFailed-->气泡动效:${resourceId} \t ${effectInfo.effectUrl} index:${effectInfo.effectIndex}")
                                            if (resourceId == bubbleResInfo.bubbleId.toString()) {
                                                // Only this effect entry is marked as failed. The
                                                // other effects keep loading independently.
                                                effectInfo.effectFileDownLoadFailed = true
                                                updateCallback2(bubbleResInfo.bubbleId, bubbleResInfo, loadListener)
                                            }
                                        }

                                        // Only logged. Starting a download does not trigger a
                                        // completion check.
                                        override fun onResourceStartDownload(resourceId: String) {
                                            LogUtil.d("brm", "onResourceStartDownload-->气泡动效:${resourceId}")
                                        }
                                    }, "chatItemBG", reason, priority)
                        }
                    }

                    //资源均已就绪时回调
                    if (smallUrl.isNullOrEmpty() && (!bubbleResInfo.hasEffect || bubbleResInfo.effectList.isEmpty())) {
                        // With no image URL and no effect to load, no manager callback will ever
                        // arrive, so completion is posted here directly, using the requested id.
                        // For example, smallUrl "" with hasEffect false posts at once. If the URL
                        // is empty but effects exist, completion waits on the effect callbacks.
                        updateCallback2(resourceId, bubbleResInfo, loadListener)
                    }
                } else {
                    // An intercepted bubble skips onBubbleInfoSuccess and every download; the
                    // listener only gets onResourceLoadCompleteWithIntercept.
                    updateCallbackWithOutResLoad(resourceId, bubbleResInfo, loadListener)
                }
            } else {
                loadListener.onBubbleInfoFailed()
            }
        }
    }

    //强制更新所有在线资源
    fun updateResultForce(context: Context, itemId: Int, loadListener: ResConfManager.AbsResourcedOnline) {
        // An id of zero or below skips both deletion and download and goes straight to onNext.
        if (itemId > 0) {
            val bubbleIdStr = itemId.toString()
            // Three bubble-image variants, selected by the dialogue and send flags. The same
            // instances are reused below for the downloads.
            val smallManager = ChatBubbleManager(false, true)
            val bigReceiveManager = ChatBubbleManager(true, false)
            val bigSendManager = ChatBubbleManager(true, true)
            // Any exception while resolving or deleting cached folders is reported and swallowed,
            // so the database lookup and re-download still run.
            try {
                // These index-0 effect managers are used only to resolve root paths for deletion.
                // Together they cover all four dialogue and send combinations.
                val bigEffectManager = ChatBubbleEffectManager(true, true, 0)
                val smallEffectManager = ChatBubbleEffectManager(false, true, 0)
                val bigEffectManager2 = ChatBubbleEffectManager(true, false, 0)
                val smallEffectManager2 = ChatBubbleEffectManager(false, false, 0)
                //删除气泡资源
                SDCardUtils.delete(smallManager.getTargetResourceRootPath(bubbleIdStr))
                SDCardUtils.delete(bigReceiveManager.getTargetResourceRootPath(bubbleIdStr))
                SDCardUtils.delete(bigSendManager.getTargetResourceRootPath(bubbleIdStr))
                SDCardUtils.delete(bigEffectManager.getTargetResourceRootPath(bubbleIdStr))
                SDCardUtils.delete(smallEffectManager.getTargetResourceRootPath(bubbleIdStr))
                SDCardUtils.delete(bigEffectManager2.getTargetResourceRootPath(bubbleIdStr))
                SDCardUtils.delete(smallEffectManager2.getTargetResourceRootPath(bubbleIdStr))
            } catch (e: Exception) {
                BuglyManager.report(e)
            }
            //从聊天气泡表获取气泡信息
            val resInfo = BubbleDaoHelper.getAnimUrlById(context, itemId)
            // With no database record there is nothing to download, so onNext is called at once.
            if (resInfo != null) {
                // allCount holds the number of expected downloads and progress the number
                // finished. Both change only through atomic increments, shared by every download
                // listener.
                val progress = Progress()
                val onLineListener = object : BaseResourceManager.IResourcedOnlineLoadListener {

                    override fun onResourceStartDownload(resourceId: String) {

                    }

                    // Success and failure both count as finished, so one failed URL does not hold
                    // back onNext.
                    override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
                        progress.progress.incrementAndGet()
                        updateCallback(progress, loadListener)
                    }

                    // A failed download advances the count exactly like a success; the error
                    // message is not used.
                    override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
                        progress.progress.incrementAndGet()
                        updateCallback(progress, loadListener)
                    }
                }
                // All counting happens before any request starts. This keeps a request that
                // answers immediately from seeing progress equal to a partial allCount and calling
                // onNext early. For example, if only smallUrl and bigSendUrl are network URLs,
                // allCount is 2, and onNext fires after the second answer.
                calculateProgressAllCount(resInfo.smallUrl, progress)
                calculateProgressAllCount(resInfo.bigReceiveUrl, progress)
                calculateProgressAllCount(resInfo.bigSendUrl, progress)
                // Effect URLs are counted only when hasEffect is true, matching the guard on the
                // request block below.
                if (resInfo.hasEffect) {
                    calculateProgressAllCount(resInfo.bigEffectSendTopLeftUrl, progress)
                    calculateProgressAllCount(resInfo.bigEffectSendTopRightUrl, progress)
                    calculateProgressAllCount(resInfo.bigEffectSendBottomLeftUrl, progress)
                    calculateProgressAllCount(resInfo.bigEffectSendBottomRightUrl, progress)
                    calculateProgressAllCount(resInfo.bigEffectReceiveTopLeftUrl, progress)
                    calculateProgressAllCount(resInfo.bigEffectReceiveTopRightUrl, progress)
                    calculateProgressAllCount(resInfo.bigEffectReceiveBottomLeftUrl, progress)
                    calculateProgressAllCount(resInfo.bigEffectReceiveBottomRightUrl, progress)
                    calculateProgressAllCount(resInfo.smallEffectTopLeftUrl, progress)
                    calculateProgressAllCount(resInfo.smallEffectTopRightUrl, progress)
                    calculateProgressAllCount(resInfo.smallEffectBottomLeftUrl, progress)
                    calculateProgressAllCount(resInfo.smallEffectBottomRightUrl, progress)
                }

                /////////////////////////////获取资源
                requestFileOnLine(bubbleIdStr, onLineListener, resInfo.smallUrl, smallManager)
                // Each URL goes to the manager whose flags match its variant; a null or
                // non-network URL is skipped by requestFileOnLine without counting.
                requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigReceiveUrl, bigReceiveManager)
                requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigSendUrl, bigSendManager)
                if (resInfo.hasEffect) {
                    // Effect index per corner, the same for send, receive and small: top left 1,
                    // top right 2, bottom right 3, bottom left 4.
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectSendTopLeftUrl, ChatBubbleEffectManager(true, true, 1))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectSendTopRightUrl, ChatBubbleEffectManager(true, true, 2))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectSendBottomLeftUrl, ChatBubbleEffectManager(true, true, 4))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectSendBottomRightUrl, ChatBubbleEffectManager(true, true, 3))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectReceiveTopLeftUrl, ChatBubbleEffectManager(true, false, 1))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectReceiveTopRightUrl, ChatBubbleEffectManager(true, false, 2))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectReceiveBottomLeftUrl, ChatBubbleEffectManager(true, false, 4))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.bigEffectReceiveBottomRightUrl, ChatBubbleEffectManager(true, false, 3))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.smallEffectTopLeftUrl , ChatBubbleEffectManager(false, false, 1))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.smallEffectTopRightUrl, ChatBubbleEffectManager(false, false, 2))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.smallEffectBottomLeftUrl, ChatBubbleEffectManager(false, false, 4))
                    requestFileOnLine(bubbleIdStr, onLineListener, resInfo.smallEffectBottomRightUrl, ChatBubbleEffectManager(false, false, 3))
                }
                // When there is no network URL at all, no listener call will come. This direct
                // check then passes (0 equals 0) and triggers onNext.
                if (progress.allCount.get() == 0) {
                    updateCallback(progress, loadListener)
                }

            } else {
                // The record lookup failed after the cached folders were already deleted; onNext
                // still runs so the caller can continue.
                loadListener.onNext()
            }
        } else {
            loadListener.onNext()
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Handler 消息类型
    ///////////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * Message codes for the handler. Each must stay distinct, because the handler branches on
         * the code alone.
         */
        const val ON_BACKGROUND_GET_RESOURCE = 0x101
        const val ON_BACKGROUND_CALL_BACK_SUCCESS = 0x102
        const val ON_BACKGROUND_CALL_BACK_SUCCESS_WITH_INTERCEPTOR = 0x103
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 内部类或接口定义
    ///////////////////////////////////////////////////////////////////////////////

    interface BubbleResourceLoadListener2 {

        /**
         * 气泡信息请求成功
         */
        fun onBubbleInfoSuccess(bubbleResInfo: BubbleResInfo)

        /**
         * 气泡信息请求失败
         */
        fun onBubbleInfoFailed()

        /**
         * 是否拦截所有，不拦截气泡需要加载资源
         */
        fun isInterceptAll(bubbleId: String, hasEffect: Boolean): Boolean

        /**
         * 资源加载完成
         *
         * resourceInfo可能为空，也可能气泡文件失败或者气泡动效文件失败，
         * 需要执行onResourceLoadComplete相关操作进行逻辑处理
         */
        fun onResourceLoadComplete(bubbleId: Int, resourceInfo: BubbleResInfo?)

        /**
         * 是否拦截所有时，资源加载完成
         */
        fun onResourceLoadCompleteWithIntercept(bubbleId: Int, resourceInfo: BubbleResInfo)
    }


    ///////////////////////////////////////////////////////////////////////////////
    // 工具方法
    ///////////////////////////////////////////////////////////////////////////////

    private fun calculateProgressAllCount(url: String?, progress: Progress) {
        // Uses the same test as requestFileOnLine. If the two ever differ, the counts no longer
        // match the requests, and onNext fires early or never.
        if (url != null && URLUtil.isNetworkUrl(url)) {
            progress.allCount.incrementAndGet()
        }
    }

    private fun updateCallback(progress: Progress, loadListener: ResConfManager.AbsResourcedOnline) {
        // onNext fires only when the finished count equals the expected count. With allCount 3,
        // the third answer triggers it and the first two do nothing.
        if (progress.progress.get() == progress.allCount.get()) {
            loadListener.onNext()
        }
    }

    private fun requestFileOnLine(bubbleIdStr: String, onLineListener: BaseResourceManager.IResourcedOnlineLoadListener, url: String?, resourceManager: BaseResourceManager) {
        if (url != null && URLUtil.isNetworkUrl(url)) {
            // The fixed trailing arguments are passed unchanged to every online request made by
            // updateResultForce.
            resourceManager.getResourceFileOnlineById(bubbleIdStr, onLineListener, url, null, 0, "chatItemBG", "im")
        }
    }

    private fun updateCallback2(resourceId: Int, bubbleInfo: BubbleResInfo?, loadListener: BubbleResourceLoadListener2) {
        // A null info is posted straight away. A non-null info is posted only when
        // resourceLoadComplete() returns true, so partial results produce no callback.
        if(bubbleInfo == null) {
            val task = Task(ON_BACKGROUND_CALL_BACK_SUCCESS, handler, null, loadListener, resourceId)
            task.postToBackground()
        } else if(bubbleInfo.resourceLoadComplete()) {
            // The id goes last to match the handler's args[2], which becomes magicId.
            val task = Task(ON_BACKGROUND_CALL_BACK_SUCCESS, handler, bubbleInfo, loadListener, resourceId)
            task.postToBackground()
        }
    }

    private fun updateCallbackWithOutResLoad(resourceId: Int, bubbleInfo: BubbleResInfo?, loadListener: BubbleResourceLoadListener2) {
        // Posted without any completion check, since no files are loaded on the intercept path.
        val task = Task(ON_BACKGROUND_CALL_BACK_SUCCESS_WITH_INTERCEPTOR, handler, bubbleInfo, loadListener, resourceId)
        task.postToBackground()
    }
}
