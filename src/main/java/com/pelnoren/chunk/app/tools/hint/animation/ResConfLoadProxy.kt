/*
 * Fetches one resource configuration entry by type and id from the local database and, when asked,
 * first refreshes that database through ResConfManager before reading again. getResConf moves the
 * work off the main thread, innerGetAnimConf chooses between a direct read and a refresh, and
 * updateResConf starts the check for the type. callbackAnimInfo does the final read and hands the
 * value to the caller's IConfCallback. Check listeners are passed on only weakly, so the shared
 * pendingResults set keeps them until they fire. The result field holds just the latest listener
 * per proxy.
 */
package com.pelnoren.chunk.app.tools.hint.animation

import android.content.Context
import android.os.Looper
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper
import com.pelnoren.chunk.app.database.cp.CPMementoResourceDaoManager
import com.pelnoren.chunk.app.database.emote.EmoteHelper
import com.pelnoren.chunk.app.database.medal.MedalDaoHelper
import com.pelnoren.chunk.app.database.nameplate.FamilyNameplateDaoHelper
import com.pelnoren.chunk.app.database.roomcard.FamilyRoomCardDaoHelper
import com.pelnoren.chunk.app.database.webstatics.WebStaticsDaoHelper
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.tools.other.ResConfManager.ICheckResult
import com.pelnoren.chunk.app.tools.other.ResConfManager.Internal.Type
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.cp.MementoResourceInfo
import java.lang.ref.WeakReference
import java.util.Collections

class ResConfLoadProxy {

    /**
     * Held weakly, as ResConfManager holds it; pendingResults keeps the check listener alive until
     * it has been told the result.
     */
    private var result: WeakReference<ICheckResult>? = null

    /**
     * The set is shared by every proxy and wrapped as synchronized, so listeners added and removed
     * from different threads do not corrupt it.
     */
    companion object {
        private const val TAG = "ACP"

        /** The listeners of checks that have not reported yet. */
        private val pendingResults: MutableSet<ICheckResult> = Collections.synchronizedSet(HashSet())
    }

    @JvmOverloads
    fun <T> getResConf(context: Context, id: Int, type: Type,
                       callback: IConfCallback<T>, canLoadConf: Boolean = false
                       , isLoadNative: Boolean = true) {
        // On the main thread the whole lookup, database reads included, is posted as a background
        // Task. Off the main thread, the work, and on the direct paths the callback, run on the
        // caller's thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Task(-1) { _, _, _ ->
                innerGetAnimConf(context, id, type, callback, canLoadConf, isLoadNative)
            }.postToBackground()
        } else {
            innerGetAnimConf(context, id, type, callback, canLoadConf, isLoadNative)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> innerGetAnimConf(context: Context, id: Int, type: Type, callback: IConfCallback<T>,
                                     canLoadConf: Boolean = false, isLoadNative: Boolean = true) {
        // When canLoadConf is false, the stored value is reported as it is, possibly null, with no
        // refresh. When it is true, isLoadNative false always refreshes, and isLoadNative true
        // refreshes only when the first read finds nothing.
        if (canLoadConf) {
            if (isLoadNative) {
                // Types not listed, and entries missing from the database, give null here and so
                // lead to a refresh.
                val result = when (type) {
                    Type.CAR, Type.IN_MIC, Type.PANEL, Type.ON_MIC -> {
                        AnimDaoHelper.getAnimUrlById(context, id, type)
                    }
                    Type.COUPLING -> {
                        // The memento lookup passes false here and true in callbackAnimInfo after
                        // a refresh.
                        mementoResInfo(context, id.toString(), false)
                    }
                    Type.EMOTE -> {
                        EmoteHelper.geEmoteUrlById(context, id)
                    }
                    Type.FAMILY_NAMEPLATE -> {
                        FamilyNameplateDaoHelper.getEntityById(context, id)
                    }
                    Type.FAMILY_ROOM_CARD -> {
                        FamilyRoomCardDaoHelper.getEntityById(context, id)
                    }
                    Type.WEB_STATICS -> {
                        WebStaticsDaoHelper.getEntityById(context, id)
                    }
                    Type.MEDAL -> {
                        MedalDaoHelper.getEntityById(context, id)
                    }
                    else -> null
                }
                if (result != null) {
                    // Because of erasure the cast is unchecked, so a T that does not match the
                    // type's DAO result fails only where the caller uses the value.
                    callback.onConfResult(result as T)
                } else {
                    updateResConf(context, id, type, callback)
                }
            } else {
                updateResConf(context, id, type, callback)
            }
        } else {
            callbackAnimInfo(context, id, type, callback)
        }
    }

    private fun <T> updateResConf(context: Context, id: Int, type: Type, callback: IConfCallback<T>) {
        // Both outcomes remove the listener from pendingResults and read the database again. A
        // failed check therefore still reports whatever is stored, which may be null.
        val result = object : ICheckResult {
            override fun onCheckSuccess() {
                pendingResults.remove(this)
                callbackAnimInfo(context, id, type, callback)
                LogUtil.d(TAG, "onCheckSuccess")
            }

            override fun onCheckFail() {
                pendingResults.remove(this)
                callbackAnimInfo(context, id, type, callback)
                LogUtil.d(TAG, "onCheckFail")
            }
        }
        // Only callbacks that implement the download-state interface learn that a refresh started,
        // and they learn it before the check is issued.
        if (callback is IConfCallbackWithDownloadState<T>) {
            callback.onStartDownloadConf(id)
        }
        // The listener goes into the strong set before it is wrapped, because only the weak
        // reference reaches ResConfManager. Without the set it could be collected before it fires,
        // and the callback would never come.
        pendingResults.add(result)
        // Each call replaces this field, so when one proxy runs several refreshes only the latest
        // listener is referenced here. The earlier ones are still held by pendingResults.
        this.result = WeakReference(result)
        when (type) {
            Type.COUPLING -> {
                ResConfManager(context).checkForCPMemento(this.result)
            }
            Type.FAMILY_NAMEPLATE -> {
                ResConfManager(context).checkForFnNameplate(this.result)
            }
            Type.FAMILY_ROOM_CARD -> {
                ResConfManager(context).checkForFrcEffect(this.result)
            }
            Type.WEB_STATICS -> {
                ResConfManager(context).checkForWebStatics(this.result)
            }
            Type.MEDAL -> {
                ResConfManager(context).checkMedal(this.result)
            }
            else -> {
                // The four animation types, EMOTE and any type not listed above all use the dress
                // collection check.
                ResConfManager(context).checkForDressCollection(this.result)
            }
        }
        LogUtil.d(TAG, "获取配置数据库更新")
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> callbackAnimInfo(context: Context, id: Int, type: Type, callback: IConfCallback<T>) {
        // Types not listed reach the empty else branch, and the callback is not invoked for them.
        when (type) {

            Type.CAR, Type.IN_MIC, Type.PANEL, Type.ON_MIC -> {
                callback.onConfResult(AnimDaoHelper.getAnimUrlById(context, id, type) as T?)
            }
            Type.COUPLING -> {
                callback.onConfResult(mementoResInfo(context, id.toString(), true) as T?)
            }
            Type.EMOTE -> {
                callback.onConfResult(EmoteHelper.geEmoteUrlById(context, id) as T?)
            }
            Type.FAMILY_NAMEPLATE -> {
                callback.onConfResult(FamilyNameplateDaoHelper.getEntityById(context, id) as T?)
            }
            Type.FAMILY_ROOM_CARD -> {
                callback.onConfResult(FamilyRoomCardDaoHelper.getEntityById(context, id) as T?)
            }
            Type.WEB_STATICS -> {
                callback.onConfResult(WebStaticsDaoHelper.getEntityById(context, id) as T?)
            }
            Type.MEDAL -> {
                callback.onConfResult(MedalDaoHelper.getEntityById(context, id) as T?)
            }
            else -> {
            }

        }
    }

    private fun mementoResInfo(context: Context, mementoId: String, retryOnNoTableL: Boolean)
            : MementoResourceInfo? {
        return CPMementoResourceDaoManager(context).findItem(mementoId, retryOnNoTableL)
    }


    /**
     * info is null when no entry is stored for the id, including after a failed refresh.
     */
    interface IConfCallback<T> {
        fun onConfResult(info: T?)
    }

    /**
     * Called once for each refresh, before the check starts, with the requested id.
     */
    interface IConfCallbackWithDownloadState<T> : IConfCallback<T> {
        fun onStartDownloadConf(id: Int)
    }
}
