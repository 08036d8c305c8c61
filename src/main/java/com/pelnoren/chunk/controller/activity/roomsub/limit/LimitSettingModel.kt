/*
 * Implements the restriction settings model by handing list edits and submits to the shared
 * LimitStatusManager and passing its outcomes to one presenter-side Callback. setCallback
 * registers three subscriptions, for singer changes, song changes and accompaniment collect
 * status, and onDestroyed removes them again. Settings loads return through the
 * LimitRequestCallback methods, which cache the loaded singer and song lists so that later
 * removals can be applied to those lists. Add-limit outcomes arrive through the add-status
 * callbacks and are passed straight on. The dataChanges flag is cleared on each settings load and
 * set by change notifications and by the clear-all methods.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit

import android.content.Context

import com.pelnoren.chunk.WeakReferenceKotlin
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.RoomRestrictEntity
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitAddSingerStatusCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitAddSongsStatusCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitRequestCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitSingerStatusSubscriber
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitSongsStatusSubscriber
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager
import com.pelnoren.chunk.model.accompany.AccompanyCollectData
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the contract model and also serves as the manager's request, singer-add and song-add
 * callback, so the manager can hand results back to this instance.
 */
class LimitSettingModel : LimitSettingContract.IModel, LimitRequestCallback, LimitAddSingerStatusCallback, LimitAddSongsStatusCallback {
    private var callback: LimitSettingContract.IModel.Callback? = null
    /**
     * Obtained through the WeakReferenceKotlin delegate from LimitStatusManager.instance(); it is
     * nullable, so every use goes through ?. and a null value skips the call without any callback.
     */
    private val mLimitStatusModel: LimitStatusManager?  by WeakReferenceKotlin { LimitStatusManager.instance() }
    /**
     * 本地缓存数据注册
     */
    private var mSingerSubscription: Subscription? = null
    /**
     * Paired with mSingerSubscription, and released in onDestroyed.
     */
    private var mSongsSubscription: Subscription? = null
    /**
     * Subscription to collect status; it is released in onDestroyed.
     */
    private var mCollectStatusSubscription: Subscription? = null
    /**
     * Holds the singer list from the last successful load and stays null until then; removal
     * notifications delete entries from it, and the callback receives this same list object, not a
     * copy.
     */
    private var mMemoryCacheLimitSingerEntity: ArrayList<LimitSingerEntity>? = null
    private var mMemoryCacheLimitSongsEntity: ArrayList<LimitSongsEntity>? = null
    /**
     * Cleared by requestSelectedSetting and set by change notifications and by the clear-all
     * methods.
     */
    private var mDataChanges = false


    override fun setCallback(c: LimitSettingContract.IModel.Callback?) {
        this.callback = c
        this.mSingerSubscription = mLimitStatusModel?.subscribeSingerStatusChanged(object : LimitSingerStatusSubscriber {
            // Flags the change, deletes the first cached singer whose singerId equals scriptId,
            // and then always passes on the whole cache. Example: with the cache [A(5), B(7)] and
            // scriptId 7, B is removed and the callback gets [A]. If nothing matches, or the cache
            // is null, the list is passed on unchanged.
            override fun onLimitSingerRemove(scriptId: Int) {
                setDataChanges()
                var mSingerEntity: LimitSingerEntity? = null
                if (mMemoryCacheLimitSingerEntity != null) {
                    mMemoryCacheLimitSingerEntity?.let {
                        it.run {
                            for (i in indices) {
                                // The loop breaks at the first match, so only one entry is removed
                                // even when an id appears more than once.
                                if (get(i).singerId == scriptId) {
                                    mSingerEntity = get(i)
                                    break
                                }
                            }
                            if (mSingerEntity != null) {
                                remove(mSingerEntity)
                            }
                        }
                    }
                }
                callback?.onRevertRemoveSingerToLocal(mMemoryCacheLimitSingerEntity)
            }

            override fun onLimitSingerAdd(scriptId: Int, singer: LimitSingerEntity) {
                setDataChanges()
                callback?.onRevertAddSingerToLocal(singer)
            }
        })

        this.mSongsSubscription = mLimitStatusModel?.subscribeSongsStatusChanged(object : LimitSongsStatusSubscriber {
            // The id received here is compared with each song's beatId; the steps are the same as
            // for singer removal.
            override fun onLimitSongsRemove(singerId: Int) {
                setDataChanges()
                var songsEntity: LimitSongsEntity? = null
                if (mMemoryCacheLimitSongsEntity != null) {
                    mMemoryCacheLimitSongsEntity?.let {
                        it.run {
                            for (i in indices) {
                                val entity: LimitSongsEntity = this[i]
                                if (entity.beatId == singerId) {
                                    songsEntity = entity
                                    break
                                }
                            }
                            if (songsEntity != null) {
                                remove(songsEntity)
                            }
                        }
                    }

                }
                // Passed on even when no song matched or the cache is still null.
                callback?.onRevertRemoveSongsToLocal(mMemoryCacheLimitSongsEntity)
            }

            // A song add only flags the change and forwards the song; it does not touch the cache.
            override fun onLimitSongsAdd(singerId: Int, singer: LimitSongsEntity) {
                setDataChanges()
                callback?.onRevertAddSongsToLocal(singer)
            }
        })

        // Collect and uncollect events both end in onRevertCollectDataChanges; the accompanyId is
        // ignored and mDataChanges is not changed.
        this.mCollectStatusSubscription = AccompanyCollectManager.ins().subscribe(object : AccompanyCollectManager.AccompanyCollectStatusSubscriber {
            override fun onAccompanyCollected(accompanyId: Int) {
                callback?.onRevertCollectDataChanges()
            }

            override fun onAccompanyUncollected() {
                callback?.onRevertCollectDataChanges()
            }
        })
    }


    override fun requestSelectedSetting(context: Context?, roomId: String, restrictType: Int) {
        // The flag is reset before loading, so it then reflects only edits made after this load.
        mDataChanges = false//请求接口的时候回初始化
        // This model is passed as the LimitRequestCallback, so the result arrives in
        // onRequestSuccess or onRequestFailed below.
        mLimitStatusModel?.init(context, roomId, restrictType, this)
    }

    override fun onRequestHotSinger(context: Context?) {
        // With a null context no request is made, and neither hot singer callback fires.
        context ?: return
        val builder = OwnRequest.OwnRequestBuilder<java.util.ArrayList<LimitSingerEntity>>(context, object : OwnRequest.OwnRequestCallback<java.util.ArrayList<LimitSingerEntity>>() {
            override fun onRequestSuccess(info: java.util.ArrayList<LimitSingerEntity>) {
                callback?.onRevertHotSingerSucceed(info)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRevertHotSingerFailed(errno, errMsg)
            }

            // Builds one entity per element of the "singers" array; a null json gives null, and a
            // missing array gives an empty list.
            override fun onParseData(json: JSONObject?): java.util.ArrayList<LimitSingerEntity>? {
                json ?: return null
                val singers: java.util.ArrayList<LimitSingerEntity> = ArrayList()
                val singersJson: JSONArray? = json.optJSONArray("singers")
                var i = 0
                // When the array is absent, count is 0 and the loop is skipped.
                var count: Int = singersJson?.run { length() } ?: 0
                while (i < count) {
                    // optJSONObject yields null for an element that is not an object, yet an
                    // entity is still created and added, so an array of length 3 always produces 3
                    // entities.
                    val singerJson: JSONObject? = singersJson?.optJSONObject(i)
                    val singer = LimitSingerEntity()
                    singer.initSelf(singerJson)
                    singers?.add(singer)
                    i++
                }
                return singers
            }
        }).interfaceName("/v2/api/room/hot/singers").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // The builder's toast option is turned off; failures are reported only through
        // onRevertHotSingerFailed.
        builder.isShowToast(false)
        builder.buildOwn().enqueue()

    }

    override fun onAddSingerToLocal(context: Context?, info: LimitSingerEntity) {
        // This model is passed as the add-status callback, so the max and success outcomes come
        // back through the methods at the end of this class, while the list change arrives through
        // the singer subscription.
        mLimitStatusModel?.addSinger(info, this)
    }


    override fun onRemoveSingerToLocal(context: Context?, info: LimitSingerEntity) {
        // No status callback is passed, so the only reply is the singer subscription's removal
        // notification.
        mLimitStatusModel?.removeSinger(info)
    }


    override fun onRemoveSingerEmpty(context: Context?) {
        // The flag is set here directly, while single removals set it when their notification
        // arrives.
        setDataChanges()
        mLimitStatusModel?.onRemoveSingerEmpty()
    }

    override fun onRequestSingerSubmit(context: Context?, roomId: String?, restrictType: Int?, isShowToast: Boolean) {
        // Passes the submit flags through together with this model, which implements the request
        // and add-status callbacks.
        mLimitStatusModel?.onCollectSubmitSinger(context, roomId, restrictType, isShowToast, this)
    }

    override fun onRequestSongsSubmit(context: Context?, roomId: String?, restrictType: Int?, isShowToast: Boolean) {
        mLimitStatusModel?.onCollectSubmitSongs(context, roomId, restrictType, isShowToast, this)
    }

    override fun onRemoveSongsEmpty(context: Context?) {
        // Does the same as setDataChanges(), written inline.
        mDataChanges = true
        mLimitStatusModel?.onRemoveSongsEmpty()
    }

    override fun onRemoveSongsToLocal(context: Context?, info: LimitSongsEntity) {
        mLimitStatusModel?.removeSongs(info)
    }

    /**
     * Caches both lists from the loaded entity; a null entity leaves the previous caches as they
     * were, but the callback still receives null.
     */
    override fun onRequestSuccess(mRoomRestrictEntity: RoomRestrictEntity?) {
        mRoomRestrictEntity?.apply {
            mMemoryCacheLimitSingerEntity = singers
            mMemoryCacheLimitSongsEntity = songs
        }
        callback?.onRevertSelectedSettingSucceed(mRoomRestrictEntity)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        callback?.onRevertSelectedSettingFailed(errno, errMsg)

    }

    /**
     * Null-safe when setCallback was never called, since each subscription field then stays null.
     */
    override fun onDestroyed() {
        mSingerSubscription?.unsubscribe()
        mSongsSubscription?.unsubscribe()
        mCollectStatusSubscription?.unsubscribe()

    }

    override fun onFinishing() {
        mLimitStatusModel?.onFinishing()
    }

    override fun requestCollectedAccompanyIds(context: Context?) {
        // A new AccompanyCollectData is created for each call, and its completion lambda only
        // triggers onRefreshCollected.
        AccompanyCollectData().requestCollectedAccompanyIds(context) {
            callback?.onRefreshCollected()
        }
    }

    override val dataChanges: Boolean
        get() = mDataChanges


    override fun onRequestCollection(context: Context?, beatId: Int) {
        // Requests a collect of type "beat" for this beatId; on failure errMsg is dropped and only
        // errNo is passed on.
        AccompanyCollectData().requestCollectAccompany(context, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT,
                beatId, "beat", null, object : AccompanyCollectData.IRequestCollectAccompanyListener {
            override fun onSuccess() {
                callback?.onRemoveCollection()
            }

            override fun onFail(errNo: Int, errMsg: String) {
                callback?.onRequestCollectionFail(errNo)
            }
        })
    }

    override fun setDataChanges() {
        mDataChanges = true
    }

    /**
     * These four overrides pass the manager's add outcomes on to the presenter's callback
     * unchanged.
     */
    override fun onAddSingerErrorMax(maxSingerNum: Int) {
        callback?.onAddSingerErrorMax(maxSingerNum)
    }

    override fun onAddSingerSuccess() {
        callback?.onAddSingerSuccess()
    }

    override fun onAddSongsSuccess() {
        callback?.onAddSongsSuccess()
    }

    override fun onAddSongsErrorMax(maxBeatNum: Int) {
        callback?.onAddSongsErrorMax(maxBeatNum)
    }
}
