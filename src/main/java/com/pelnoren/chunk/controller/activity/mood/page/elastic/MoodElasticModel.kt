/*
 * Loads the data behind the mood elastic page and reports every outcome to one ModelSubscriber,
 * which is set in subscribe. requestNotationCategories fetches the categories and stores them in a
 * shared NotationLogicEntity, then chains into requestMoodElasticScripts, which hands the scripts
 * and the stored categories to the subscriber together. The per-category fetch, paging and stat
 * methods look categories up by position in that stored list, so they do nothing until categories
 * have loaded. Collect changes from AccompanyCollectManager arrive through a subscription.
 * onDestroyed removes that subscription, clears the shared lists and drops the subscriber, so
 * later callbacks go nowhere.
 */
package com.pelnoren.chunk.controller.activity.mood.page.elastic

import android.content.Context
import com.pelnoren.audioengine.utils.EffectUtils
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestBuilder
import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestCallback
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils
import com.pelnoren.chunk.controller.activity.mood.page.elastic.MoodElasticContract.IModel.ModelSubscriber
import com.pelnoren.chunk.controller.activity.mood.page.info.NotationLogicEntity
import com.pelnoren.chunk.model.accompany.AccompanyCollectData
import com.pelnoren.chunk.model.accompany.AccompanyCollectData.IRequestCollectAccompanyListener
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager.AccompanyCollectStatusSubscriber
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricParser
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class MoodElasticModel : MoodElasticContract.IModel {
    private var mCollectStatusSubscription: Subscription? = null
    /**
     * Internal so PullNotationCategoryScriptsCallback can reach it. It is null before subscribe
     * and after onDestroyed, which is why every call on it is null-safe.
     */
    internal var mModelSubscriber: ModelSubscriber? = null
    /**
     * -1 means not computed yet; providePreviewMediaPlayerVolume only stores a value above zero
     * here.
     */
    private var mPreviewMediaPlayerVolume = -1f
    override fun subscribe(callback: ModelSubscriber) {
        mModelSubscriber = callback
        // A converter is obtained only when the language setting is traditional Chinese; otherwise
        // the field stays null.
        mConvertor = if (LangManager.instance().isTraditionalCh) SimplifiedConvertUtils.instance() else null
        // Both directions of a collect-status change lead to the same subscriber call, and the
        // accompanyId is not passed on.
        mCollectStatusSubscription = AccompanyCollectManager.ins().subscribe(object : AccompanyCollectStatusSubscriber {
            override fun onAccompanyCollected(accompanyId: Int) {
                mModelSubscriber?.onRequestDelScenarioCollectSuccess()
            }

            override fun onAccompanyUncollected() {
                mModelSubscriber?.onRequestDelScenarioCollectSuccess()
            }
        })
    }

    override fun requestNotationCategories(context: Context?) {
        context ?: return
        OwnRequestBuilder(context, object : OwnRequestCallback<ArrayList<NotationCategoryEntity>>() {
            override fun onRequestSuccess(response: ArrayList<NotationCategoryEntity>) {
                // Categories are not handed to the subscriber here. Success starts the scripts
                // request, and the subscriber receives both lists only when that request succeeds;
                // a category failure ends the chain.
                requestMoodElasticScripts(context)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestNotationCategoriesFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<NotationCategoryEntity>? {
                jsonObject ?: return null
                val result = ArrayList<NotationCategoryEntity>()
                val jsonArrayScriptCategories = jsonObject.optJSONArray("classifies")
                // A missing "classifies" array gives length 0, so an empty list is stored and
                // returned.
                var len = jsonArrayScriptCategories?.length() ?: 0
                for (i in 0 until len) {
                    val categoryEntity = NotationCategoryEntity(jsonArrayScriptCategories?.optJSONObject(i))
                    // Entries that fail assertSelfNonNull are dropped, so a position used by the
                    // other methods indexes this filtered list, not the server's array.
                    if (categoryEntity.assertSelfNonNull()) {
                        result.add(categoryEntity)
                    }
                }

                // Only the first category, the one that request position 0 serves from memory, is
                // marked with setHasRefreshData.
                result.firstOrNull()?.setHasRefreshData()

                // Stored during parsing, before onRequestSuccess runs, so the scripts request
                // started from onRequestSuccess can already read it.
                mNotationLogicEntity.classification = result
                return result
            }
        }).interfaceName("/v2/api/feed/notation/classifies").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(true).buildOwn().enqueue()
    }

    fun requestMoodElasticScripts(context: Context?) {
        context ?: return
        OwnRequestBuilder(context, object : OwnRequestCallback<ArrayList<NotationEntity>>() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestMoodElasticScriptsFailed(errno, errMsg)
            }

            override fun onRequestSuccess(scripts: ArrayList<NotationEntity>) {
                mModelSubscriber?.onRequestMoodElasticScriptsSucceed(scripts, mNotationLogicEntity.classification)
            }

            // Keeps only notations that have a name and a usable parsed lyric.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<NotationEntity>? {
                jsonObject ?: return null
                var len: Int
                val result = ArrayList<NotationEntity>()
                val jsonArrayScripts = jsonObject.optJSONArray("notations")
                len = jsonArrayScripts?.length() ?: 0
                for (i in 0 until len) {
                    val data = NotationEntity(jsonArrayScripts?.optJSONObject(i))
                    // The captured context is known to be non-null because of the early return
                    // above.
                    val lyric = MusicInstrumentAccompaniedLyricParser().parse(context.resources, data.contentWithAutoTranslation, data.contentType)
                    if (lyric != null && (data.nameWithAutoTranslation?.isNotEmpty() == true) && !data.checkLyricUnavailable(lyric)) {
                        data.lyric = lyric
                        result.add(data)
                    }
                }
                // The list that is returned is whatever the entity keeps after setExample, not
                // necessarily result itself.
                mNotationLogicEntity.setExample(result)
                return mNotationLogicEntity.example
            }
        }).interfaceName("/v2/api/feed/notations").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(true).buildOwn().enqueue()
    }

    override fun notifyServerScriptViewed(context: Context?, id: Int) {
        context ?: return
        // A fire-and-forget POST with no toast whose outcome never reaches the subscriber.
        OwnRequestBuilder(context, OwnRequest.IgnoreCallback()).interfaceName("/v2/api/feed/notation/view").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("notationId", id.toString()).isShowToast(false).buildOwn().enqueue()
    }

    override fun requestNotationCategoryScripts(context: Context?, position: Int) {
        context ?: return
        val classification = mNotationLogicEntity.classification ?: return
        // An out-of-range position is caught and becomes null, so the method returns silently
        // without telling the subscriber.
        val c = try {
            classification[position]
        } catch (e: Exception) {
            null
        } ?: return

        // Position 0, or a category that already holds entries, is served from memory without a
        // request. For example, position 2 with 5 cached entries returns those 5, while an empty
        // position 3 fetches the first page with offset 0. At position 0 a null list is passed
        // through as null.
        if (position == 0 || (c.notationEntities?.size ?: 0) > 0) {
            mModelSubscriber?.onRequestNotationCategoryScriptsSucceed(c.notationEntities as ArrayList<NotationEntity>?, position)
            return

        }

        OwnRequestBuilder(context, object : OwnRequestCallback<ArrayList<NotationEntity>>() {
            override fun onParseData(jsonObject: JSONObject?): ArrayList<NotationEntity>? {
                jsonObject ?: return null
                val result = ArrayList<NotationEntity>()

                val jsonArrayScripts = jsonObject.optJSONArray("notations")
                val len = jsonArrayScripts?.length() ?: 0
                for (i in 0 until len) {
                    val notationEntity = NotationEntity(jsonArrayScripts?.optJSONObject(i))
                    if (notationEntity.assertSelfNonNull()) {
                        result.add(notationEntity)
                    }
                }
                return result
            }

            override fun onRequestSuccess(s: ArrayList<NotationEntity>) {
                // The page is passed on without being stored in the category.
                mModelSubscriber?.onRequestNotationCategoryScriptsSucceed(s, position)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestNotationCategoryScriptsFailed(position, errno, errMsg)
            }
        }).interfaceName("/v2/api/feed/notation/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", c.classifyId.toString()).param("offset", "0").isShowToast(true).buildOwn().enqueue()
    }

    override fun requestNotationCategoryScriptsCount(context: Context?, position: Int) {
        context ?: return
        // The whole body is in try, so a missing category or a bad position just skips this PATCH
        // click stat.
        try {
            val c = mNotationLogicEntity.classification?.get(position) ?: return
            OwnRequestBuilder(context, OwnRequest.IgnoreCallback()).interfaceName("/v2/api/feed/notation/classify/stat").httpMethodEnum(HttpMethodEnum.PATCH).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", c.classifyId.toString()).param("action", "click").isShowToast(false).buildOwn().enqueue()
        } catch (e: Exception) {
        }
    }

    override fun requestPullNotationCategoryScripts(context: Context?, position: Int) {
        context ?: return
        val c = try {
            mNotationLogicEntity.classification?.get(position)
        } catch (e: Exception) {
            null
        } ?: return
        // The offset is the number of entries already held, for example 20 loaded gives offset 20;
        // a null or empty list gives 0.
        val offset = if (c.notationEntities == null || c.notationEntities?.isEmpty() == true) 0 else c.notationEntities?.size
        // The callback appends the new page to c, so the next pull computes a larger offset.
        OwnRequestBuilder(context, PullNotationCategoryScriptsCallback(c, this, position)).interfaceName("/v2/api/feed/notation/classify").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("classifyId", c.classifyId.toString()).param("offset", offset.toString()).isShowToast(true).buildOwn().enqueue()
    }

    override fun onRequestAddScenarioCollect(context: Context?, info: NotationEntity) {
        if (context != null) {
            // A null context or a notation without a related accompany does nothing, and nothing
            // is reported.
            val mvm: MoodRelatedAccompanyWithFeedTypesEntity = info.relatedAccompany ?: return
            AccompanyCollectData().requestCollectAccompany(context, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT, mvm.beatId, "orderSing", null, object : IRequestCollectAccompanyListener {
                override fun onSuccess() {
                    mModelSubscriber?.onRequestCollectNotationSucceedTips()
                }

                override fun onFail(errNo: Int, errMsg: String) {
                    mModelSubscriber?.onRequestCollectNotationFailed(errNo, errMsg)
                }
            })
        }
    }

    override fun onRequestDelScenarioCollect(context: Context?, info: NotationEntity) {
        val mvm: MoodRelatedAccompanyWithFeedTypesEntity = info.relatedAccompany ?: return
        // The completion lambda is empty, so this method itself reports nothing to the subscriber.
        AccompanyCollectData().cancelCollectedAccompany(context, mvm.beatId) {
        }
    }

    override fun onDestroyed() {
        // Unsubscribing first stops collect-status callbacks before the subscriber is dropped.
        mCollectStatusSubscription?.unsubscribe()
        // Only the lists are cleared; the entity object is kept, so later lookups find empty data
        // instead of null.
        mNotationLogicEntity.classification?.clear()
        mNotationLogicEntity.example?.clear()
        mModelSubscriber = null
    }

    override fun providePreviewMediaPlayerVolume(): Float {
        // A result of 0 is not stored, so it is computed again on the next call.
        if (mPreviewMediaPlayerVolume > 0) return mPreviewMediaPlayerVolume
        var volume = 1f
        try {
            // The default guide volume is scaled by 1/50 and clamped to 0..1, so 25 gives 0.5 and
            // 80 gives 1.0. If the native call is unavailable, 1f is returned and not stored.
            volume = (EffectUtils.getVieGuideVolumeDef() / 50f).coerceAtLeast(0f).coerceAtMost(1f)
            mPreviewMediaPlayerVolume = volume
        } catch (e: UnsatisfiedLinkError) {
        }
        return volume
    }

    /**
     * Holds the classification and example lists that all the request methods share. It is created
     * with the model, so only its lists can be null.
     */
    private var mNotationLogicEntity: NotationLogicEntity = NotationLogicEntity()
    private var mConvertor: SimplifiedConvertUtils? = null
}
