/*
 * Keeps downloadable decoration databases in step with a server config, one database file per
 * Internal.Type. A check asks /api/config/decorations, sending the locally stored version of each
 * type. The reply is parsed into Conf, and each valid ConfItem is handed to Internal. Internal
 * decides whether to download, checks the archive's MD5, XORs its head and tail, unzips it and
 * moves the single database file into place under the type's write lock. Checks share the
 * companion's isProcessing flag and listener queue, so a check started while another runs only
 * queues its listener, which hears the running check's outcome.
 */
package com.pelnoren.chunk.app.tools.other

import android.content.Context
import android.os.Looper
import android.webkit.URLUtil
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.common.download.manager.AbsDownloadService
import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.DownloadTypeDef
import com.pelnoren.chunk.app.common.download.manager.observer.DownloadObserver
import com.pelnoren.chunk.app.common.download.manager.reportDownLoadInfo
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskV2
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.FileTypeUtil
import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.ZipUtil
import com.pelnoren.chunk.isNoSpaceException
import com.pelnoren.chunk.model.animation.AnimationManagerV2
import com.pelnoren.chunk.model.animation.CommonAnimUtil
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.ChatBubbleResManager
import com.pelnoren.chunk.model.cp.CpMementoResourceManager
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.emotes.EmoteResManager
import com.pelnoren.chunk.model.family.nameplate.FamilyNameplateEntity
import com.pelnoren.chunk.model.family.nameplate.FamilyNameplateManager
import com.pelnoren.chunk.model.medal.MedalManager
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.card.FamilyRoomCardManager
import com.pelnoren.chunk.model.user.UserProfileEffectManager
import com.pelnoren.chunk.model.web.statics.WebStaticsManager
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import party.xlog.android.sdk.LogApi
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.experimental.xor

/**
 * 基础资源 配置
 *
 * 1. 版本匹配
 * 2. 指定版本
 *
 */
class ResConfManager(context: Context?) {
    //applicationContext
    private var context: Context? = null

    /**
     * State shared by every ResConfManager instance, so two instances cannot run checks side by
     * side; the flag and the queue together act as a single-flight gate.
     */
    companion object {
        private const val TAG = "brm"

        /**
         * Set to true under the callBackQueue monitor when a check starts. It is cleared only at
         * the end of onCallbackOfCheckListener, so it stays true until some path delivers a result
         * through that method.
         */
        @Volatile
        private var isProcessing = false

        /**
         * Listeners waiting for the current check's result. Weak references let a listener that
         * has been collected be skipped instead of kept alive; onCallbackOfCheckListener drains
         * the whole queue on each result.
         */
        private val callBackQueue = LinkedBlockingQueue<WeakReference<ICheckResult>>()
    }

    /**
     * Only the application context is kept, so an Activity passed in is not retained. With a null
     * context every check ends at once in asyncCallbackOfFail.
     */
    init {
        if (null != context) {
            this.context = context.applicationContext
        }
    }

    /**
     * Result interface for callers of the public check methods; one of the two methods is called
     * once per queued listener when the shared check ends.
     */
    interface ICheckResult {
        fun onCheckSuccess()
        fun onCheckFail()
    }

    /**
     * These entry points pass a null type, so the server answer is checked for all types; the
     * string only becomes the reason carried into the download and logs, and does not narrow the
     * work.
     */
    fun checkForDressCollection(l: WeakReference<ICheckResult>?) {
        check(null, null, "dressCollection", l)
    }

    fun checkForCPMemento(l: WeakReference<ICheckResult>?) {
        check(null, null, "cp", l)
    }

    fun checkForFrcEffect(l: WeakReference<ICheckResult>?) {
        check(null, null, "frc_effect", l)
    }

    fun checkForFnNameplate(l: WeakReference<ICheckResult>?) {
        check(null, null, "fn_nameplate", l)
    }

    fun checkForWebStatics(l: WeakReference<ICheckResult>?) {
        check(null, null, "web_statics", l)
    }

    fun checkMedal(l: WeakReference<ICheckResult>?) {
        check(null, null, "Medal", l)
    }

    /**
     * A null listener is dropped; otherwise it joins the queue and is notified by whichever check
     * next finishes.
     */
    private fun addListener(listener: WeakReference<ICheckResult>?) {
        listener?.let {
            callBackQueue.offer(it)
        }
    }

    /**
     * Failure is delivered on a background task rather than inline, so callers of check never get
     * onCheckFail inside their own call stack.
     */
    private fun asyncCallbackOfFail(reason: String) {
        Task(0) { _, _, _ ->
            onCallbackOfCheckListener(false, reason)
        }.postToBackground()
    }

    /**
     * Ends a check. It notifies all queued listeners with the same result, runs preload work if
     * the reason asks for it, and then reopens the gate so the next check can start a request.
     */
    internal fun onCallbackOfCheckListener(result: Boolean, reason: String?) {
        // The first poll decides whether anything is queued; the loop keeps polling until the
        // queue is empty, calling onCheckSuccess or onCheckFail on each referent that is still
        // reachable.
        callBackQueue.poll()?.apply {
            var next: WeakReference<ICheckResult>? = this
            while (null != next) {
                next.get()?.apply {
                    when (result) {
                        true -> onCheckSuccess()
                        else -> onCheckFail()
                    }
                }
                next = callBackQueue.poll()
            }
        }

        // Only the no-argument check() uses reason "preload". After such a check, whether it
        // succeeded or failed, the bundled mine and car animations and the cosplay resources are
        // prepared from the current files.
        if (reason == "preload") {
            context?.apply {
                CommonAnimUtil.getMine(this, reason)
                CommonAnimUtil.getCommonCar(this, reason)
                CosPlayMemoryDataExtManager.ins().prepareResource(this)
            }
        }

        // Cleared last, so a new check cannot start while listeners from this one are still being
        // notified.
        isProcessing = false
    }

    /**
     * Full check of every type with reason "preload" and no listener; the follow-up preload work
     * runs in onCallbackOfCheckListener.
     */
    fun check() {
        check(null, null, "preload", null)
    }

    /**
     * Posted to a background task because the per-id refresh that follows can be long. The reason
     * "im" makes Internal.check download again even when the stored version matches, and deletes
     * the current file first.
     */
    fun check(typeName: String?, ids: List<Int>?) {
        Task(0) { _, _, _ ->
            check(typeName, ids, "im", null)
        }.postToBackground()
    }

    /**
     * Entry shared by all public checks. It queues the listener, starts the request only if no
     * other check is running, and turns a missing context or a thrown exception into a failure
     * callback.
     */
    private fun check(type: String?, ids: List<Int>?, reason: String, l: WeakReference<ICheckResult>?) {
        context?.apply {
            // Adding the listener and test-and-setting isProcessing happen in one monitor section.
            // Two callers cannot both see false, and a listener queued here is still in the queue
            // when the running check drains it.
            val busy = synchronized(callBackQueue) {
                addListener(l)
                isProcessing.also { isProcessing = true }
            }
            // When busy, this caller's type and ids are not used; its listener only receives the
            // result of the check already running.
            if (!busy) {
                try {
                    onCheckConf(this, type, ids, reason)
                } catch (e: Exception) {
                    // An exception from building or enqueueing the request still ends the check
                    // through the failure path, so isProcessing is cleared and the listeners hear
                    // back.
                    asyncCallbackOfFail(reason)
                    BuglyManager.report(e)
                }
            }
        } ?: run {
            // With no context there is nothing to request with; the listener added to nothing is
            // still notified through any listeners already queued.
            asyncCallbackOfFail(reason)
        }
    }

    /**
     * Builds and enqueues the config request. Success is reported only from onParseData through
     * onCheckConfResult, and network failure goes through asyncCallbackOfFail.
     */
    private fun onCheckConf(context: Context, type: String?, ids: List<Int>?, reason: String) {
        val req = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                asyncCallbackOfFail(reason)
            }

            // Parses the reply into Conf and dispatches by the requested type. The return value is
            // left to the superclass; the outcome travels through the InternalCheckResult callback
            // instead.
            override fun onParseData(jsonObject: JSONObject?): Any? {
                jsonObject?.let { json ->
                    Conf(json).takeIf { it.assertSelfNonNull() }?.apply {
                        onCheckConfResult(context, this, reason, type, ids, object : InternalCheckResult {
                            override fun onComplete(success: Boolean) {
                                onCallbackOfCheckListener(success, reason)
                            }
                        })
                    }
                }
                // Returned unchanged, so whatever the base SimpleCallback does with parsed data
                // still applies.
                return super.onParseData(jsonObject)
            }
        }).run {
            // GET with no loading indicator, since checks run in the background.
            interfaceName("/api/config/decorations")
            httpMethodEnum(HttpMethodEnum.GET)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        }
        // Each parameter is the stored base version of one type, so the server can compare it with
        // its own. An exception while reading versions is reported and the request is still sent,
        // possibly with fewer parameters.
        try {
            req.run {
                HelperUtils.getHelperAppInstance().apply {
                    param("panel", "${getBaseResVersion(Internal.Type.PANEL)}")
                    param("car", "${getBaseResVersion(Internal.Type.CAR)}")
                    param("inMic", "${getBaseResVersion(Internal.Type.IN_MIC)}")
                    param("onMic", "${getBaseResVersion(Internal.Type.ON_MIC)}")
                    param("dress", "${getBaseResVersion(Internal.Type.DRESS)}")
                    param("chatItemBG", "${getBaseResVersion(Internal.Type.CHAT_EFFECT)}")
                    param("userHome", "${getBaseResVersion(Internal.Type.USER_PROFILE)}")
                    param("coupling", "${getBaseResVersion(Internal.Type.COUPLING)}")
                    param("emote", "${getBaseResVersion(Internal.Type.EMOTE)}")
                    param("familyRoomEffect", "${getBaseResVersion(Internal.Type.FAMILY_ROOM_CARD)}")
                    param("familyNameplate", "${getBaseResVersion(Internal.Type.FAMILY_NAMEPLATE)}")
                    param("web", "${getBaseResVersion(Internal.Type.WEB_STATICS)}")
                    param("medal", "${getBaseResVersion(Internal.Type.MEDAL)}")
                }
            }
        } catch (e: Exception) {
            BuglyManager.report(e)
        }
        // Toasts are turned off, so a failed background check shows nothing to the user.
        req.isShowToast(false)
        req.buildOwn().enqueue()
    }

    /**
     * Handles one type. It rejects a missing or invalid item, clears in-memory caches that would
     * otherwise serve the old database, runs Internal.checkUpdate, and on success starts
     * refreshing the given ids.
     */
    private fun onCheckConfResult(context: Context, type: Internal.Type, reason: String, conf: ConfItem?, limitedIds: List<Int>?, callback: InternalCheckResult?) {


        // A null item means the server sent no usable config for this type; in a full check this
        // still counts toward the completion counter.
        if (null == conf) {
            callback?.onComplete(false)
            return
        }

        if (!conf.assertSelfNonNull()) {
            callback?.onComplete(false)
            return
        }

        // Caches are cleared before the update, not after it, so readers of these three types
        // reload from disk once the new file is in place. The other types keep their caches.
        when (type) {
            Internal.Type.COUPLING -> {
                //恋人记忆  memento
                MementoLoadManager.getLoadManager().clearCache()
            }
            Internal.Type.FAMILY_ROOM_CARD -> {
                //语音房名片特效  frc_effect
                FamilyRoomCardManager.getLoadManager().clearCache()
            }
            Internal.Type.CHAT_EFFECT -> {
                //聊天气泡  ce
                ChatBubbleLoadManager.getLoadManager().clearCache()
            }
            else -> {}
        }
        // The per-id loop is started but not awaited. The callback reports success as soon as the
        // database file is deployed, while the id refresh keeps running on its own.
        Internal.checkUpdate(context, conf, type, reason, object : InternalCheckResult {
            override fun onComplete(success: Boolean) {
                if (success) {
                    // The loop only runs after a successful deploy, so each id is looked up in the
                    // new database.
                    if (null != limitedIds && limitedIds.isNotEmpty()) {
                        loopUpdateAnimResFile(context, type, reason, 0, limitedIds)
                    }
                }
                callback?.onComplete(success)
            }
        })
    }

    /**
     * Refreshes the resource of each id in limitedIds, one after another. Each step's callback
     * calls this method again with index + 1, so the ids are handled in order and never in
     * parallel; the loop ends when index reaches the size of the list.
     */
    internal fun loopUpdateAnimResFile(context: Context, type: Internal.Type, reason: String, index: Int, limitedIds: List<Int>) {
        // Database lookups and downloads must stay off the main thread, so a call from the main
        // looper re-posts itself to a background task with the same arguments and returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(0) { _, _, _ ->
                loopUpdateAnimResFile(context, type, reason, index, limitedIds)
            }.postToBackground()
            return
        }

        // For ids [5, 9] the steps run at index 0 (id 5), then index 1 (id 9), then index 2, which
        // only logs completion.
        if (index < limitedIds.size) {
            val id = limitedIds[index]
            when (type) {
                // The four animation types read the id's URL from the local database that was just
                // deployed.
                Internal.Type.PANEL, Internal.Type.CAR, Internal.Type.ON_MIC, Internal.Type.IN_MIC -> {
                    val anim = AnimDaoHelper.getAnimUrlById(context, id, type)
                    // A missing row gives an empty URL. isNetworkUrl rejects it, so that id is
                    // skipped and the loop goes on.
                    val url = anim?.url ?: ""
                    LogUtil.d(TAG, "检查 ${type.name} ->> $id@$index $url")
                    // Only http or https URLs start a download; AbsResourcedOnline advances the
                    // loop on both download success and download failure.
                    if (URLUtil.isNetworkUrl(url)) {
                        AnimationManagerV2(type).getResourceFileOnlineById(id.toString(), object : AbsResourcedOnline() {
                            override fun onNext() {
                                loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                            }
                        }, url, null, 0, DownloadTypeDef.convertType(type), "im")
                    } else {
                        loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                    }
                }

                // Dress items are refreshed through the cosplay manager, whose completion lambda
                // advances the loop.
                Internal.Type.DRESS -> {
                    LogUtil.d(TAG, "检查 ${type.name} ->> $id@$index")
                    CosPlayMemoryDataExtManager.ins().updateResultForce(context, id) {
                        loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                    }
                }

                Internal.Type.CHAT_EFFECT -> {
                    ChatBubbleResManager().updateResultForce(context, id, object : AbsResourcedOnline() {
                        override fun onNext() {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }
                    })
                }

                Internal.Type.USER_PROFILE -> {
                    UserProfileEffectManager().updateResultForce(context, id, object : AbsResourcedOnline() {
                        override fun onNext() {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }
                    })
                }

                Internal.Type.COUPLING -> {
                    CpMementoResourceManager().updateResultForce(context, id, object : AbsResourcedOnline() {
                        override fun onNext() {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }
                    })
                }

                // Emotes use their own listener type. onFileResult advances the loop whatever
                // files it receives, including nulls.
                Internal.Type.EMOTE -> {
                    EmoteResManager().getEmoteRes(context, id, null, object : EmoteResManager.ILoadEmoteResListener {
                        override fun onFileResult(svga: File?, result: File?) {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }
                    }, "im")
                }

                Internal.Type.FAMILY_ROOM_CARD -> {
                    FamilyRoomCardManager.getLoadManager().updateResultForce(context, id, object : AbsResourcedOnline() {
                        override fun onNext() {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }
                    })
                }

                // Nameplates advance when the result arrives, even when the entity is null.
                Internal.Type.FAMILY_NAMEPLATE -> {
                    FamilyNameplateManager().getNameplateRes(context, id, object : FamilyNameplateManager.IFnNameplateCallback {
                        override fun onFnNameplateResult(fnNameplateInfo: FamilyNameplateEntity?) {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }
                    })
                }

                Internal.Type.WEB_STATICS -> {
                    WebStaticsManager().updateResultForce(context, id, object : AbsResourcedOnline() {
                        override fun onNext() {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }

                    })
                }

                Internal.Type.MEDAL -> {
                    MedalManager().updateResultForce(context, id, object : AbsResourcedOnline() {
                        override fun onNext() {
                            loopUpdateAnimResFile(context, type, reason, index + 1, limitedIds)
                        }
                    })
                }
            }
        } else {
            // Reached once index equals the list size. Nothing is reported back, because the
            // caller's callback already fired when the deploy succeeded.
            LogUtil.d(TAG, "下载资源 ${type.name} ->> 遍历完成")
        }
    }

    /**
     * Chooses which types to check. A null or empty limitedType checks all of them; otherwise the
     * server-side type name is mapped to a single Internal.Type and a single ConfItem.
     */
    private fun onCheckConfResult(context: Context, config: Conf, reason: String, limitedType: String?, ids: List<Int>?, callback: InternalCheckResult?) {
        // The counting callback fires true once every type has reported, whatever each type's own
        // result was. A full check therefore succeeds even if some types failed.
        if (limitedType.isNullOrEmpty()) {
            // reports success once every type has completed
            object : InternalCheckResult {
                /**
                 * size equals the number of Type values, 13, and exactly 13 types are started
                 * below. After the 13th onComplete, count is 13 and the outer callback fires once.
                 */
                var count = 0
                val size = Internal.Type.values().size
                override fun onComplete(success: Boolean) {
                    ++count
                    // Types with no config complete at once inside these calls, while downloads
                    // complete later on background tasks, so the final call can arrive from any of
                    // them.
                    if (count == size) {
                        callback?.onComplete(true)
                    }
                }
            }.also { subCallback ->
                onCheckConfResult(context, Internal.Type.CAR, reason, config.car, ids, subCallback)
                onCheckConfResult(context, Internal.Type.PANEL, reason, config.panel, ids, subCallback)
                onCheckConfResult(context, Internal.Type.IN_MIC, reason, config.inMicEffect, ids, subCallback)
                onCheckConfResult(context, Internal.Type.ON_MIC, reason, config.onMicEffect, ids, subCallback)
                onCheckConfResult(context, Internal.Type.DRESS, reason, config.dress, ids, subCallback)
                onCheckConfResult(context, Internal.Type.CHAT_EFFECT, reason, config.chatItemBg, ids, subCallback)
                onCheckConfResult(context, Internal.Type.USER_PROFILE, reason, config.userHome, ids, subCallback)
                onCheckConfResult(context, Internal.Type.COUPLING, reason, config.cp, ids, subCallback)
                onCheckConfResult(context, Internal.Type.EMOTE, reason, config.emotes, ids, subCallback)
                onCheckConfResult(context, Internal.Type.FAMILY_ROOM_CARD, reason, config.configFamilyRoomEffect, ids, subCallback)
                onCheckConfResult(context, Internal.Type.FAMILY_NAMEPLATE, reason, config.configFamilyNameplate, ids, subCallback)
                onCheckConfResult(context, Internal.Type.WEB_STATICS, reason, config.configOfWebStatics, ids, subCallback)
                onCheckConfResult(context, Internal.Type.MEDAL, reason, config.medal, ids, subCallback)
                // Returns from the enclosing function, so the single-type mapping below runs only
                // when a type was named.
                return
            }
        }
        // These strings are the type names used by callers of check(typeName, ids). Any other
        // string, including the reason strings of the public entry points, reports failure.
        if (limitedType == "car") {
            onCheckConfResult(context, Internal.Type.CAR, reason, config.car, ids, callback)
        } else if (limitedType == "panel") {
            onCheckConfResult(context, Internal.Type.PANEL, reason, config.panel, ids, callback)
        } else if (limitedType == "onMicQueueEffect") {
            onCheckConfResult(context, Internal.Type.ON_MIC, reason, config.onMicEffect, ids, callback)
        } else if (limitedType == "inMicQueueEffect") {
            onCheckConfResult(context, Internal.Type.IN_MIC, reason, config.inMicEffect, ids, callback)
        } else if (limitedType == "dressItem" || limitedType == "dress") {
            // Both "dressItem" and "dress" select the dress database.
            onCheckConfResult(context, Internal.Type.DRESS, reason, config.dress, ids, callback)
        } else if (limitedType == "chatEffect") {
            onCheckConfResult(context, Internal.Type.CHAT_EFFECT, reason, config.chatItemBg, ids, callback)
        } else if (limitedType == "profileEffect") {
            onCheckConfResult(context, Internal.Type.USER_PROFILE, reason, config.userHome, ids, callback)
        } else if (limitedType == "memento") {
            onCheckConfResult(context, Internal.Type.COUPLING, reason, config.cp, ids, callback)
        } else if (limitedType == "emotes") {
            onCheckConfResult(context, Internal.Type.EMOTE, reason, config.emotes, ids, callback)
        } else if (limitedType == "configFamilyRoomEffect") {
            onCheckConfResult(context, Internal.Type.FAMILY_ROOM_CARD, reason, config.configFamilyRoomEffect, ids, callback)
        } else if (limitedType == "configFamilyNameplate") {
            onCheckConfResult(context, Internal.Type.FAMILY_NAMEPLATE, reason, config.configFamilyNameplate, ids, callback)
        } else if (limitedType == "configOfWebStatics") {
            onCheckConfResult(context, Internal.Type.WEB_STATICS, reason, config.configOfWebStatics, ids, callback)
        } else if (limitedType == "configOfMedal") {
            onCheckConfResult(context, Internal.Type.MEDAL, reason, config.medal, ids, callback)
        } else {
            // An unknown type name fails the whole check, and its listeners get onCheckFail.
            callback?.onComplete(false)
        }
    }

    /**
     * One downloadable database: a positive version and a network URL. Items that fail
     * assertSelfNonNull are dropped by Conf and rejected again before any download.
     */
    open class ConfItem(json: JSONObject?) : IEntity {
        var version: Long? = null
        var url: String? = null

        init {
            initSelf(json)
        }

        public override fun clone(): Any {
            return super.clone()
        }

        override fun initSelf(jsonObject: JSONObject?) {
            jsonObject?.apply {
                // A missing version becomes 0, which assertSelfNonNull rejects, so a JSON item
                // without a version is never used.
                version = optLong("version", 0)
                url = optString("url", null)
            }
        }

        /**
         * Valid only when version > 0 and url is http or https. With a null JSON both fields stay
         * null, so the item is invalid.
         */
        override fun assertSelfNonNull(): Boolean {
            return null != version
                    && null != url
                    && version!! > 0
                    && URLUtil.isNetworkUrl(url!!)
        }
    }

    /**
     * Dress config entry; mannequin is read but not used in the checks here.
     */
    class DressConfItem(json: JSONObject?) : ConfItem(json) {
        private var mannequin: String? = null

        public override fun clone(): Any {
            return super.clone()
        }

        /**
         * Reads the base fields first, so version and url follow the same rules as any ConfItem.
         */
        override fun initSelf(jsonObject: JSONObject?) {
            super.initSelf(jsonObject)
            jsonObject?.apply {
                mannequin = optString("mannequin", null)
            }
        }
    }

    /**
     * Thrown by the asset deploy when the target has no parent directory; as an IOException it is
     * caught and reported like other disk errors.
     */
    class IgnoreParentFileNullException(msg: String?) : IOException(msg ?: "")

    /**
     * Parsed server reply. Each field holds the item for one type, or null when the key is absent
     * or its item is invalid, so callers only ever see valid items or null.
     */
    inner class Conf(json: JSONObject?) : IEntity {
        var car: ConfItem? = null
        var panel: ConfItem? = null
        var inMicEffect: ConfItem? = null
        var onMicEffect: ConfItem? = null
        var dress: DressConfItem? = null
        var chatItemBg: ConfItem? = null
        var userHome: ConfItem? = null
        var cp: ConfItem? = null
        var emotes: ConfItem? = null
        var configFamilyRoomEffect: ConfItem? = null
        var configFamilyNameplate: ConfItem? = null
        var configOfWebStatics: ConfItem? = null
        var medal: ConfItem? = null

        init {
            initSelf(json)
        }

        public override fun clone(): Any {
            return super.clone()
        }

        /**
         * Each key is read on its own; a missing or invalid item leaves just that field null and
         * does not reject the others.
         */
        override fun initSelf(jsonObject: JSONObject?) {
            jsonObject?.apply {
                optJSONObject("configOfCar")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            car = it
                        }
                    }
                }

                optJSONObject("configOfPanel")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            panel = it
                        }
                    }
                }

                optJSONObject("configOfOnMicEffect")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            onMicEffect = it
                        }
                    }
                }


                optJSONObject("configOfInMicEffect")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            inMicEffect = it
                        }
                    }
                }

                // The dress config is an array. The first element whose mannequin is "v2" is
                // chosen; if none matches, DressConfItem(null) is invalid and dress stays null.
                optJSONArray("configsOfDressItem")?.apply {
                    DressConfItem(run {
                        var i = 0
                        val length = length()
                        var jo: JSONObject? = null
                        while (i < length) {
                            val item = optJSONObject(i)
                            // A null element would stop the scan with an exception, since
                            // optJSONObject(i) returns null for a non-object entry.
                            if ("v2" == item.optString("mannequin")) {
                                jo = item
                                break
                            }
                            ++i
                        }
                        // The run block's value is the matched object or null, and it becomes the
                        // DressConfItem's JSON.
                        jo
                    }).let {
                        // Items are kept only if valid, which is why dress can be null even when
                        // the array exists.
                        if (it.assertSelfNonNull()) {
                            dress = it
                        }
                    }
                }

                optJSONObject("configOfChatEffect")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            chatItemBg = it
                        }
                    }
                }

                optJSONObject("configOfProfileEffect")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            userHome = it
                        }
                    }
                }

                optJSONObject("configOfMemento")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            cp = it
                        }
                    }
                }

                optJSONObject("configOfEmotes")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            emotes = it
                        }
                    }
                }

                optJSONObject("configFamilyRoomEffect")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            configFamilyRoomEffect = it
                        }
                    }
                }

                optJSONObject("configFamilyNameplate")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            configFamilyNameplate = it
                        }
                    }
                }

                optJSONObject("configOfWebStatics")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            configOfWebStatics = it
                        }
                    }
                }

                optJSONObject("configOfMedal")?.apply {
                    ConfItem(this).let {
                        if (it.assertSelfNonNull()) {
                            medal = it
                        }
                    }
                }
            }
        }

        /**
         * A field fails the Conf only if it is set and invalid. Since initSelf keeps valid items
         * only, a freshly parsed Conf, even an empty one, passes; this only matters if fields are
         * assigned later.
         */
        override fun assertSelfNonNull(): Boolean {
            if (null != car
                    && car?.assertSelfNonNull() == false) {
                return false
            }

            if (null != panel
                    && panel?.assertSelfNonNull() == false) {
                return false
            }

            if (null != inMicEffect
                    && inMicEffect?.assertSelfNonNull() == false) {
                return false
            }

            if (null != onMicEffect
                    && onMicEffect?.assertSelfNonNull() == false) {
                return false
            }

            if (null != dress
                    && dress?.assertSelfNonNull() == false) {
                return false
            }

            if (null != userHome
                    && userHome?.assertSelfNonNull() == false) {
                return false
            }

            if (null != chatItemBg
                    && chatItemBg?.assertSelfNonNull() == false) {
                return false
            }

            if (null != cp
                    && cp?.assertSelfNonNull() == false) {
                return false
            }

            if (null != emotes
                    && emotes?.assertSelfNonNull() == false) {
                return false
            }

            if (null != configFamilyRoomEffect
                    && configFamilyRoomEffect?.assertSelfNonNull() == false) {
                return false
            }

            if (null != configFamilyNameplate
                    && configFamilyNameplate?.assertSelfNonNull() == false) {
                return false
            }

            if (null != configOfWebStatics
                    && configOfWebStatics?.assertSelfNonNull() == false) {
                return false
            }

            if (null != medal
                    && medal?.assertSelfNonNull() == false) {
                return false
            }

            return true
        }
    }

    /**
     * Adapter for per-id downloads. Success and failure both call onNext, so the id loop advances
     * regardless of outcome; the start of a download is ignored.
     */
    abstract class AbsResourcedOnline : BaseResourceManager.IResourcedOnlineLoadListener {
        override fun onResourceStartDownload(resourceId: String) {

        }

        override fun onNetResourceDownloadSuccess(resourceId: String, file: File, hasOldResource: Boolean) {
            onNext()
        }

        /**
         * A failed download still moves on, so one bad id does not stop the rest of the list.
         */
        override fun onNetResourceDownloadFailed(resourceId: String, errorMsg: String?) {
            onNext()
        }

        abstract fun onNext()
    }

    /**
     * Effect kind constants kept at runtime.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class EffectType {
        companion object {
            const val EFFECT_TYPE_UNKNOWN = 0
            const val EFFECT_TYPE_LOTTIE = 1
            const val EFFECT_TYPE_VIDEO = 2
        }
    }

    /**
     * Single completion callback used inside this class; each path above calls it once per check
     * of a type.
     */
    interface InternalCheckResult {
        fun onComplete(success: Boolean)
    }

    /**
     * Per-type database deployment. The private constructor means instances exist only inside init
     * and checkUpdate, each bound to the given context.
     */
    class Internal private constructor(val context: Context) {
        companion object {
            /**
             * Deploys database copies bundled in assets for every type, on one background task,
             * one type after another, and logs the total time taken. A null context does nothing.
             */
            @JvmStatic
            fun init(context: Context?) {
                if (null == context) {
                    return
                }

                // The application context is taken so the posted task does not retain a
                // shorter-lived context.
                context.applicationContext?.let { context ->
                    Task(0) { _, _, _ ->
                        Internal(context).run {
                            val begin = System.currentTimeMillis()
                            // Types are checked in declaration order; an exception in one type is
                            // caught inside check(type) and does not stop the others.
                            Type.values().forEach {
                                check(it)
                            }
                            LogUtil.d(TAG, "total:${System.currentTimeMillis() - begin}")
                        }
                    }.postToBackground()
                }
            }

            /**
             * Wraps the server-driven check to log how long it took, from the call until the
             * callback fires, which may include a download.
             */
            @JvmStatic
            fun checkUpdate(context: Context, conf: ConfItem, type: Type, reason: String, callback: InternalCheckResult?) {
                val begin = System.currentTimeMillis()
                Internal(context).check(conf, type, reason, object : InternalCheckResult {
                    override fun onComplete(success: Boolean) {
                        LogUtil.d(TAG, "在线 ${type.name} update 耗时:${System.currentTimeMillis() - begin}")
                        callback?.onComplete(success)
                    }
                })
            }
        }

        /**
         * Deploys one bundled asset. When isBaseResVersion returns true for the asset's MD5, the
         * config file is replaced. Up to three attempts are made, and the MD5 is stored as the
         * version on success.
         */
        private fun check(type: Type) {
            var count = 0
            try {
                // The asset is opened once for hashing and again for each deploy attempt, because
                // the deploy closes the stream it is given.
                val md5 = HashUtils().md5File(context.assets.open(type.getAssetPath()))
                if (!md5.isEmpty()) {
                    LogUtil.d(TAG, "check >>> $type >>> $md5")
                    HelperUtils.getHelperAppInstance().apply {
                        // An empty MD5 means the asset could not be hashed, and nothing is
                        // deployed for that type.
                        if (isBaseResVersion(type, md5)) {
                            LogUtil.d(TAG, "内置 hasNewVersion")

                            val config = type.getConfigFile()
                            // count starts at 0, so the attempts run with count 1, 2 and 3; from
                            // the second attempt on, deploy sleeps between disk steps.
                            do {
                                ++count

                                // The old file is removed before each attempt, so a partial file
                                // from a failed attempt is not left behind.
                                SDCardUtils.delete(config)

                                if (deploy(context.assets.open(type.getAssetPath()), config, count)) {
                                    // If setBaseResVersion returns false, the version is stored
                                    // through setBaseResVersion2 instead, and the log marks it as
                                    // the in-memory way.
                                    if (!setBaseResVersion(type, md5)) {
                                        setBaseResVersion2(type, md5)
                                        LogUtil.d(TAG, "成功释放内置-内存方式")
                                    } else {
                                        LogUtil.d(TAG, "成功释放内置")
                                    }

                                    // After a deploy the file may be made writable, and the
                                    // outcome is reported; this only happens when
                                    // hasResourceConfWritable allows it.
                                    if (hasResourceConfWritable()) {
                                        type.setConfigFileWritable()
                                    }
                                    break
                                }
                            } while (count < 3)
                        }
                    }
                }
            } catch (e: Exception) {
                // Out-of-space errors go to LogApi under "NoSpace"; all other errors go to
                // BuglyManager.
                if (isNoSpaceException(e)) {
                    LogApi.ins().report(e, "NoSpace")
                } else {
                    BuglyManager.report(e)
                }
            }
        }

        /**
         * Server-driven update of one type. It downloads only when needed, deploys on a background
         * task, and reports true on deploy or when no update is needed, and false on invalid
         * config, download error or deploy failure.
         */
        private fun check(conf: ConfItem, type: Type, reason: String, l: InternalCheckResult?) {
            if (conf.assertSelfNonNull()) {
                HelperUtils.getHelperAppInstance().also { helperApp ->
                    val config = type.getConfigFile()
                    // An update is needed when isBaseResVersion returns true for the server
                    // version, when the local file is missing, under 1024 bytes or lacks the
                    // type's tables, or when the reason is "im".
                    if (helperApp.isBaseResVersion(type, conf.version ?: 0L) || !type.verifyConfigFile(context, config) || reason == "im") {
                        LogUtil.d(TAG, "新版本,需要更新 ${type.name} " + if (!config.exists()) {
                            ",配置文件 不存在"
                        } else if (config.length() < 1024) {
                            ",配置文件 大小"
                        } else {
                            ""
                        })

                        // A forced "im" update deletes the current file before downloading, so
                        // readers do not use the old database meanwhile.
                        if (reason == "im") {
                            SDCardUtils.delete(config)
                        }

                        // assertSelfNonNull already requires a network URL, so url is non-null
                        // here.
                        conf.url?.also { downloadUrl ->
                            DownloadTaskV2.Builder().run {
                                url(downloadUrl)
                                path(context.cacheDir.absolutePath)
                                reason(reason)
                                // For CAR at version 7, resId is "car@7", which names the task by
                                // type and version.
                                resId("${type.name.lowercase(Locale.ROOT)}@${conf.version}")
                                priority(100)
                                // The download goes to the cache directory; the file is moved
                                // under BASE_RES_ROOT only by deploy.
                                type("resDB")
                            }.build().also { downloadTaskBean ->
                                DownloadObserver.Builder(downloadTaskBean).create(object : AbsDownloadService() {
                                    // Treated as the end of the download. Deploy runs on a new
                                    // background task so hashing, XOR and unzip stay off the
                                    // observer's thread.
                                    override fun onDestroy(taskBean: DownloadTaskBean) {
                                        // For "im" the config is deleted again just before deploy,
                                        // in case it was recreated during the download.
                                        Task(-1) { _, _, _ ->
                                            if (reason == "im") {
                                                SDCardUtils.delete(config)
                                            }

                                            val file = taskBean.file
                                            val thread = Thread.currentThread()
                                            // The task's hash is the expected MD5; the deploy
                                            // returns a success flag and a reason string for the
                                            // report.
                                            val deployResult = deploy(file, taskBean.hash, type)
                                            if (deployResult.first) {
                                                LogUtil.d(TAG, "deploy ok," + type.name + " " + thread.id + "@" + thread.name)

                                                // The server version is stored only after the file
                                                // is in place, so a failed deploy leaves the old
                                                // version and the next check tries again.
                                                helperApp.setBaseResVersion(type, conf.version!!)
                                                if (helperApp.hasResourceConfWritable()) {
                                                    type.setConfigFileWritable()
                                                }
                                                l?.onComplete(true)
                                                reportDownLoadInfo(taskBean, true)
                                            } else {
                                                LogUtil.d(TAG, "deploy fail," + type.name + " " + thread.id + "@" + thread.name)
                                                reportDownLoadInfo(taskBean, false, deployResult.second)
                                                l?.onComplete(false)
                                            }
                                        }.postToBackground()
                                    }

                                    // A download error completes the check with false on a
                                    // background task, matching the thread used by the success
                                    // path.
                                    override fun onError(errorMsg: String) {
                                        super.onError(errorMsg)
                                        Task(-1) { _, _, _ ->
                                            l?.onComplete(false)
                                        }.postToBackground()
                                    }
                                })
                            }.also { bean ->
                                DownloadManager.start(bean)
                            }
                        }
                    } else {
                        // Stored version and local file are both fine, which counts as success.
                        LogUtil.d(TAG, "不需要更新 ${type.name}")
                        l?.onComplete(true)
                    }
                }
            } else {
                // An invalid item fails this type without touching the disk.
                l?.onComplete(false)
            }
        }

        /**
         * Turns a downloaded archive into the type's database file, holding the type's write lock
         * throughout. It returns (true, info) on success, or false with the first failing step in
         * info, always ending with ";" and the lowercase type name.
         */
        private fun deploy(sourceFile: File, sourceHash: String, type: Type): Pair<Boolean, String> {
            var result = false

            var info = ""
            val config = type.getConfigFile()
            // Both temporaries sit next to the config file, in the same directory, so the final
            // rename stays on one filesystem.
            val configTmp = File(config.parentFile, config.name + ".tmp")
            val configUnZip = File(config.parentFile, config.name + ".unzip")
            // The write lock blocks verifyConfigFile's read lock, so a reader never checks a
            // half-replaced file.
            type.readWriteLock.writeLock().lock()
            try {
                val sourceMd5 = HashUtils().md5File(sourceFile)
                // The expected hash is lowercased before the comparison, so an upper-case hex hash
                // from the task still matches.
                val sourceHashChecked = sourceHash.lowercase(Locale.ROOT).contentEquals(sourceMd5)
                if (sourceHashChecked) {
                    // The download is moved to ".tmp" and not copied, so the source does not
                    // linger in the cache; failure text comes from the rename.
                    val sourceRenamed = SDCardUtils.rename(sourceFile, configTmp, 10)
                    if (sourceRenamed.first) {
                        // The head and tail must be XORed with the signX key before the file is a
                        // valid zip.
                        val fileXored = xorFileHeader(configTmp)
                        if (fileXored) {
                            val zipFile = FileTypeUtil.isZipFile(configTmp)
                            if (zipFile) {
                                // Unzips into the ".unzip" location with the signZ value from
                                // AppConfig.
                                val unzipFileList = ZipUtil.unzip(configTmp, configUnZip, AppConfig.signZ(), 5)
                                // The archive must hold exactly one file; zero or several entries
                                // count as "unzip fail".
                                if (null != unzipFileList && unzipFileList.size == 1) {
                                    val zipFileTarget = unzipFileList[0]
                                    // The single entry must be a data file holding the tables
                                    // named for this type, so a wrong database cannot replace the
                                    // current one.
                                    val fileVerified = null != zipFileTarget && FileTypeUtil.isDataFile(context, zipFileTarget, type.names)
                                    if (fileVerified) {
                                        val configRenamed = SDCardUtils.rename(zipFileTarget, config, 10)
                                        if (configRenamed.first) {
                                            result = true
                                        } else {
                                            info = configRenamed.second
                                        }
                                    } else {
                                        info = "not database file"
                                    }
                                } else {
                                    info = "unzip fail"
                                }
                            } else {
                                info = "not zip"
                            }
                        } else {
                            info = "orz"
                        }
                    } else {
                        info = sourceRenamed.second
                    }
                } else {
                    // With an empty MD5 the info also records whether the source exists and is a
                    // directory, for example "source md5:,exist:false,dir:false;car".
                    info = "source md5:$sourceMd5" + if (sourceMd5.isNotEmpty()) {
                        ""
                    } else {
                        if (sourceFile.exists()) {
                            ",exist:true"
                        } else {
                            ",exist:false"
                        }.let {
                            if (sourceFile.isDirectory) {
                                it + ",dir:true," + sourceFile.absolutePath
                            } else {
                                it + ",dir:false"
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                BuglyManager.report(e)
                info = e.localizedMessage
                    ?: e.message
                            ?: "exception"
            } finally {
                // Temporaries are removed on every path, and the lock is released even if an
                // exception was thrown.
                SDCardUtils.delete(configTmp)
                SDCardUtils.delete(configUnZip)
                type.readWriteLock.writeLock().unlock()
            }
            // The suffix identifies the type in download reports, for example "not zip;panel".
            info += ";" + type.name.lowercase(Locale.ROOT)
            return Pair(result, info)
        }

        /**
         * A short pause between disk steps on retries; interruption is ignored, so the retry
         * continues.
         */
        private fun onOopsDiskIoSleep() {
            try {
                Thread.sleep(100)
            } catch (e: Exception) {
            }
        }

        /**
         * Writes a bundled asset stream to the config file through the same XOR and unzip steps,
         * without an MD5 check. Returns true only if exactly one unzipped file was renamed onto
         * file; the stream is closed in every case.
         */
        private fun deploy(input: InputStream, file: File, tryCount: Int): Boolean {
            var result = false

            var config: File? = null
            var configTmp: File? = null
            var output: FileOutputStream? = null
            try {
                val parent = file.parentFile
                if (null == parent) {
                    // Thrown into this method's own catch, so it is reported and the attempt
                    // returns false; on retries it pauses first.
                    val exception = IgnoreParentFileNullException("parent file is null,${tryCount}")
                    if (tryCount > 1) {
                        onOopsDiskIoSleep()
                    }
                    throw exception
                }

                // Here ".tmp" receives the copied asset and ".uzip" is the unzip target, both next
                // to the final file.
                config = File(parent, file.name + ".tmp")
                configTmp = File(parent, file.name + ".uzip")
                if (!parent.exists()) {
                    val mkdirs = parent.mkdirs()
                    if (!mkdirs) {
                        throw IOException("can't mkdirs of parent,${tryCount},${parent.absolutePath}")
                    }

                    // The pauses happen only from the second attempt on, giving the disk time
                    // between directory creation and file creation.
                    if (tryCount > 1) {
                        onOopsDiskIoSleep()
                    }

                    config.createNewFile()

                    if (tryCount > 1) {
                        onOopsDiskIoSleep()
                    }
                } else if (!config.exists()) {
                    config.createNewFile()

                    if (tryCount > 1) {
                        onOopsDiskIoSleep()
                    }
                }

                // The copy overwrites any earlier ".tmp" content.
                output = config.outputStream()
                if (SDCardUtils.copyStream(input, output)) {
                    val fileXored = xorFileHeader(config)
                    if (fileXored) {
                        val zipFile = FileTypeUtil.isZipFile(config)
                        if (zipFile) {
                            val unzipFileList = ZipUtil.unzip(config, configTmp, AppConfig.signZ(), 5)
                            // Any other number of entries leaves result false; the unzip output is
                            // then deleted in finally.
                            if (unzipFileList.size == 1) {
                                val renameTo = unzipFileList[0]?.renameTo(file)
                                result = renameTo ?: false
                            }
                        }
                    }
                }
                // Returns from inside try after finally has closed the streams and deleted the
                // temporaries.
                return result
            } catch (e: Exception) {
                if (isNoSpaceException(e)) {
                    LogApi.ins().report(e, "NoSpace")
                } else {
                    BuglyManager.report(e)
                }
            } finally {
                // The input is closed here, which is why check(type) opens the asset again for
                // each attempt.
                SDCardUtils.closeSafely(input)
                SDCardUtils.closeSafely(output)
                SDCardUtils.delete(config)
                SDCardUtils.delete(configTmp)
            }
            return result
        }


        // XORs the trailing and leading segments (up to 255 bytes each) with the signX key in place
        private fun xorFileHeader(inputFile: File?): Boolean {
            var result = false
            if (null != inputFile) {
                var file: RandomAccessFile? = null
                try {
                    val keyBuf = AppConfig.signX().toByteArray()
                    val fileLen = inputFile.length()
                    // For a 1000-byte file, size is 255, so bytes 745–999 are XORed first and then
                    // bytes 0–254. For a 100-byte file both calls hit offset 0, and the bytes are
                    // XORed twice, ending unchanged. An empty file gives size 0, so the function
                    // returns false.
                    val size = Math.min(fileLen, 0xFF).toInt()
                    // Mode "rws" makes each write reach the device with its metadata before the
                    // call returns.
                    file = RandomAccessFile(inputFile, "rws").also { fileRaw ->
                        if (xorFileSegment(fileRaw, keyBuf, size, fileLen - size)) {
                            result = xorFileSegment(fileRaw, keyBuf, size, 0)
                        }
                    }
                } catch (e: Exception) {
                    BuglyManager.report(e)
                } finally {
                    SDCardUtils.closeSafely(file)
                }
            }
            return result
        }

        /**
         * XORs bufSize bytes at index with the key repeated from its first byte, writing them back
         * in place. It fails on a null file or key, an empty key, a negative index or a size of
         * zero.
         */
        private fun xorFileSegment(file: RandomAccessFile?, keyBuf: ByteArray?, bufSize: Int, index: Long): Boolean {
            if (null == file || bufSize <= 0 || index < 0 || null == keyBuf || keyBuf.isEmpty()) {
                return false
            }

            try {
                ByteArray(bufSize).also { buf ->
                    file.seek(index)

                    // A short read, fewer bytes than bufSize, writes nothing and returns false.
                    val readLen = file.read(buf)
                    if (readLen == buf.size) {
                        for (i in buf.indices) {
                            // The key index restarts at 0 for each segment; since XOR undoes
                            // itself, applying the same key again restores the bytes.
                            buf[i] = (buf[i] xor keyBuf[i % keyBuf.size])
                        }

                        // Seeks back because the read moved the file pointer past the segment.
                        file.seek(index)
                        file.write(buf)

                        return true
                    }
                }
            } catch (e: Exception) {
                BuglyManager.report(e)
            }
            return false
        }

        /**
         * Per-type settings: asset path, config file name under BASE_RES_ROOT, a version constant,
         * and the table names the database must contain.
         */
        enum class Type(private val path: String, private val fName: String, val version: Long, vararg args: String) {
            DRESS("a/r/d", "dress.cof", 1719823541, "dress_items"),
            CAR("a/r/c", "car.cof", 1719989358, "decoration_cars"),
            PANEL("a/r/p", "panel.cof", 1719989363, "decoration_panels"),
            ON_MIC("a/r/om", "onMicE.cof", 1719989367, "dress_on_mic_effects"),
            IN_MIC("a/r/im", "inMicE.cof", 1719989372, "dress_in_mic_effects"),
            CHAT_EFFECT("a/r/ce", "chatEffect.cof", 1719989684, "decoration_chat_effects"),
            USER_PROFILE("a/r/u", "userProfile.cof", 1719989376, "decoration_profile_effects"),
            COUPLING("a/r/cp", "coupling.cof", 1718174335, "mementos"),
            EMOTE("a/r/e", "emotes.cof", 1707022441, "emotes"),
            FAMILY_ROOM_CARD("a/r/frc", "familyRoomCard.cof", 1713320699, "family_room_effects"),
            FAMILY_NAMEPLATE("a/r/fn", "familyNameplate.cof", 1719546707, "family_nameplates"),
            WEB_STATICS("a/r/webs", "configOfWebStatics.cof", 1719302636, "web_statics"),
            MEDAL("a/r/medal", "configOfMedal.cof", 1719975074, "medals");

            /**
             * Copied from the vararg array into a list.
             */
            private val tables: List<String> = args.asList()

            fun getAssetPath() = path

            /**
             * Builds a new File on each call, always pointing at the same path.
             */
            fun getConfigFile() = File(SDCardConfig.BASE_RES_ROOT, fName)

            /**
             * Returns a fresh copy, so callers cannot change the table list.
             */
            val names
                get() = tables.toList()

            /**
             * One lock per type, shared by deploy (write) and verifyConfigFile (read).
             */
            val readWriteLock = ReentrantReadWriteLock()

            /**
             * Reports the file's writability as a "sqliteWriteable" event. It returns true only
             * when the file was not writable and setWritable succeeded; an already writable or
             * missing file gives false.
             */
            @JvmOverloads
            fun setConfigFileWritable(reason: String = "deploy"): Boolean {
                var result = false
                val config = getConfigFile()
                if (config.exists() && config.isFile) {
                    val map = HashMap<String, Any>()
                    map["confType"] = name
                    map["confPath"] = path
                    map["confFileName"] = fName
                    map["confFilePath"] = config.absolutePath
                    map["reason"] = reason
                    // setWritable can throw a SecurityException, which is caught and counted as
                    // false.
                    if (!config.canWrite()) {
                        result = try {
                            config.setWritable(true)
                        } catch (e: Exception) {
                            false
                        }
                        map["confFileCanWrite"] = 0
                        map["setWritableResult"] = if (result) 1 else 0
                    } else {
                        map["confFileCanWrite"] = 1
                    }
                    // Sent only when the config exists as a regular file.
                    LogApi.ins().report("sqliteWriteable", map)
                }

                return result
            }

            /**
             * Valid when the file exists, has at least 1024 bytes and contains this type's tables;
             * a smaller or missing file is invalid without being opened.
             */
            fun verifyConfigFile(context: Context, file: File = getConfigFile()): Boolean {
                var result = false
                val config = file
                // Read under the read lock, so this waits while a deploy of the same type holds
                // the write lock.
                if (config.exists() && config.length() >= 1024) {
                    readWriteLock.readLock().lock()
                    result = FileTypeUtil.isDataFile(context, config, names)
                    readWriteLock.readLock().unlock()
                }
                return result
            }

            /**
             * Resource directory for this type: root, the lowercase type name and an optional id,
             * each followed by a separator. With root "/r" and id "12", CAR gives "/r/car/12/".
             */
            fun getResourcePath(resourceId: String? = null): String {
                var path = SDCardConfig.ANIMATION_RESOURCE_ROOT_V2
                if (path.endsWith(File.separator)) {
                    path += "${name.lowercase(Locale.ENGLISH)}${File.separator}"
                } else {
                    path += "${File.separator}${name.lowercase(Locale.ENGLISH)}${File.separator}"
                }

                if (!resourceId.isNullOrEmpty()) {
                    path += "$resourceId${File.separator}"
                }

                return path
            }

            /**
             * Same layout as getResourcePath, but under the temporary root; a null or empty id
             * stops at the type directory.
             */
            fun getResourceTempPath(resourceId: String? = null): String {
                var path = SDCardConfig.ANIMATION_RESOURCE_TEMP_ROOT_V2
                if (path.endsWith(File.separator)) {
                    path += "${name.lowercase(Locale.ENGLISH)}${File.separator}"
                } else {
                    path += "${File.separator}${name.lowercase(Locale.ENGLISH)}${File.separator}"
                }

                if (!resourceId.isNullOrEmpty()) {
                    path += "$resourceId${File.separator}"
                }

                return path
            }
        }
    }
}
