/*
 * Fetches mood sing data over HTTP and reports each result to a single ModelSubscriber.
 * requestMoodScriptCategories parses the category list into a shared ScriptsLogicEntityV2 and,
 * only on success, calls requestMoodSingScripts. That call's callback hands back the home scripts
 * together with those categories. The per-category calls look categories up by index in that same
 * cache, so they do nothing until the category list has loaded. Collect requests go through
 * AccompanyCollectData, and status changes return through an AccompanyCollectManager subscription
 * opened in subscribe. onDestroyed closes that subscription, clears the cache and drops the
 * subscriber.
 */
package com.pelnoren.chunk.controller.activity.mood.page.sing

import android.content.Context

import com.pelnoren.audioengine.utils.EffectUtils
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils
import com.pelnoren.chunk.controller.activity.mood.page.info.ScriptsLogicEntityV2
import com.pelnoren.chunk.model.accompany.AccompanyCollectData
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.util.ArrayList

import org.json.JSONObject

/**
 * 心情练歌-Model
 *
 */
class MoodSingModel : MoodSingContract.IModel {

    /**
     * Handle from AccompanyCollectManager.subscribe; released in onDestroyed.
     */
    private var mCollectStatusSubscription: Subscription? = null

    /**
     * Null until subscribe and again after onDestroyed; every callback reaches it through ?., so
     * results arriving then are discarded.
     */
    var mModelSubscriber: MoodSingContract.IModel.ModelSubscriber? = null

    /**
     * Holds the parsed categories (classification) and home scripts (example). Category requests
     * read entries from it by index, and paging appends to those entries.
     */
    private val mScriptsLogicEntity = ScriptsLogicEntityV2()

    /**
     * Zero means not yet computed; providePreviewMediaPlayerVolume fills it on first use.
     */
    private var mPreviewMediaPlayerVolume = 0.0F

    /**
     * Non-null only when LangManager reports traditional Chinese. It is passed to every parsed
     * entity constructor.
     */
    var mConvertor : SimplifiedConvertUtils? = null

    override fun subscribe(callback: MoodSingContract.IModel.ModelSubscriber) {
        mModelSubscriber = callback
        // Chosen once per subscribe, so requests parsed before subscribe get a null convertor.
        mConvertor = if (LangManager.instance().isTraditionalCh()) SimplifiedConvertUtils.instance() else null
        mCollectStatusSubscription = AccompanyCollectManager.ins().subscribe(object : AccompanyCollectManager.AccompanyCollectStatusSubscriber {
            override fun onAccompanyCollected(accompanyId: Int) {
                mModelSubscriber?.onRequestDelScenarioCollectSuccess()
            }

            override fun onAccompanyUncollected() {
                mModelSubscriber?.onRequestDelScenarioCollectSuccess()
            }
        })
    }

    /**
     * The home scripts request is chained from this one's success. On failure only
     * onRequestMoodScriptCategoriesFailed fires, and requestMoodSingScripts is not called.
     */
    override fun requestMoodScriptCategories(context: Context?) {
        context ?: return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {

            override fun onRequestSuccess(o: Any) {
                requestMoodSingScripts(context)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestMoodScriptCategoriesFailed(errno, errMsg)
            }

            // Runs before onRequestSuccess. Entries failing assertSelfNonNull are skipped, so four
            // array items with one invalid yield three categories.
            override fun onParseData(jsonObject: JSONObject?): Any? {
                jsonObject ?: return null
                val categories = ArrayList<MoodScriptCategoryEntityV2>()
                jsonObject.optJSONArray("scenarioClassifies")?.let {array->
                    var item : MoodScriptCategoryEntityV2
                    for(index in 0 until array.length()){
                        item = MoodScriptCategoryEntityV2(array.optJSONObject(index), mConvertor)
                        if(item.assertSelfNonNull()) categories.add(item)
                    }
                }
                // Only the first category is flagged; with an empty list nothing is flagged.
                categories.take(1).forEach {
                    it.setHasRefreshData()
                }
                // Stored here so the chained home request can pass it to the subscriber and later
                // index lookups can find it.
                mScriptsLogicEntity.classification = categories
                // The categories travel through the cache, not through the callback value.
                return OwnRequest.SimpleCallback.GENERIC_OBJECT
            }
        })
                .interfaceName("/v2/api/extract/classify/list")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", "0")
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

    /**
     * Normally reached through requestMoodScriptCategories, so the classification it reports is
     * already filled.
     */
    fun requestMoodSingScripts(context: Context?) {
        context ?: return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<MoodScriptDetailEntityV2>>() {

            override fun onRequestSuccess(scripts: ArrayList<MoodScriptDetailEntityV2>) {
                mModelSubscriber?.onRequestMoodSingScriptsSucceed(scripts, mScriptsLogicEntity.classification)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestMoodSingScriptsFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<MoodScriptDetailEntityV2>? {
                jsonObject ?: return null
                val scripts = ArrayList<MoodScriptDetailEntityV2>()
                var item : MoodScriptDetailEntityV2
                jsonObject.optJSONArray("scenarios")?.let {array ->
                    for(index in 0 until array.length()) {
                        item = MoodScriptDetailEntityV2(array.optJSONObject(index), mConvertor)
                        if(item.assertSelfNonNull()) {
                            scripts.add(item)
                        }
                    }
                }
                // Cached so onDestroyed can clear it.
                mScriptsLogicEntity.example = scripts
                return scripts
            }

        })
                .interfaceName("/v2/api/extract/home")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

    /**
     * Uses IgnoreCallback with toasts off, so success and failure are both silent.
     */
    override fun notifyServerScriptViewed(context: Context?, id: Int) {
        context ?: return
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .param("scenarioId", id.toString())
                .interfaceName("/v2/api/feed/scenario/view")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    override fun requestMoodScriptCategoryScripts(context: Context?, position: Int) {
        context ?: return
        // get throws for an index outside the list; catching it turns a bad position into null and
        // the method returns. A null classification also yields null.
        val item = try {
            mScriptsLogicEntity.classification?.get(position)
        } catch (e : Exception) {
            null
        }
        item ?: return
        // Category 0 is never fetched here, and a category that already has scripts is skipped.
        // For example, position 2 with no scripts requests offset 0 for that category's id. The
        // result goes to the subscriber without being appended to item.
        if(position != 0 && item.scripts.isNullOrEmpty()) {
            OwnRequest.OwnRequestBuilder(context, object: OwnRequest.OwnRequestCallback<ArrayList<MoodScriptDetailEntityV2>>(){
                override fun onRequestSuccess(s: ArrayList<MoodScriptDetailEntityV2>) {
                    mModelSubscriber?.onRequestMoodScriptCategoryScriptsSucceed(s, position)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mModelSubscriber?.onRequestMoodScriptCategoryScriptsFailed(position, errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): ArrayList<MoodScriptDetailEntityV2>? {
                    jsonObject ?: return null
                    val scripts = ArrayList<MoodScriptDetailEntityV2>()
                    var item : MoodScriptDetailEntityV2
                    jsonObject.optJSONArray("scenarios")?.let {array ->
                        for(index in 0 until array.length()) {
                            item = MoodScriptDetailEntityV2(array.optJSONObject(index), mConvertor)
                            if(item.assertSelfNonNull()) {
                                scripts.add(item)
                            }
                        }
                    }
                    return scripts
                }
            })
                    .interfaceName("/v2/api/extract/classify/scenarios")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("classifyId", item.id.toString())
                    .param("offset", "0")
                    .isShowToast(true)
                    .buildOwn()
                    .enqueue()
        }
    }

    /**
     * Paging call. The offset equals the scripts already held, so a category with 20 scripts asks
     * for offset 20, and a null list asks for 0.
     */
    override fun requestPullMoodScriptCategoryScripts(context: Context?, position: Int) {
        context ?: return
        val item = try {
            mScriptsLogicEntity.classification?.get(position)
        } catch (e : Exception) {
            null
        }
        item ?: return
        val offset = item.scripts?.size ?: 0
        OwnRequest.OwnRequestBuilder(context, object: OwnRequest.OwnRequestCallback<ArrayList<MoodScriptDetailEntityV2>>(){
            override fun onRequestSuccess(info: ArrayList<MoodScriptDetailEntityV2>) {
                // Appending before notifying makes the next call's offset count this page too.
                item.appendItems(info)
                mModelSubscriber?.onRequestPullMoodScriptCategoryScriptsSuccess(info, position)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Passes the category id, not an index, as the first argument.
                mModelSubscriber?.onRequestPullMoodScriptCategoryScriptsFailed(item.id, position, errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<MoodScriptDetailEntityV2>? {
                jsonObject ?: return null
                val scripts = ArrayList<MoodScriptDetailEntityV2>()
                // This local shadows the outer category item only inside onParseData;
                // onRequestSuccess and onRequestFailed still use the category.
                var item : MoodScriptDetailEntityV2
                jsonObject.optJSONArray("scenarios")?.let {array ->
                    for(index in 0 until array.length()) {
                        item = MoodScriptDetailEntityV2(array.optJSONObject(index), mConvertor)
                        if(item.assertSelfNonNull()) {
                            scripts.add(item)
                        }
                    }
                }
                return scripts
            }
        })
                .interfaceName("/v2/api/extract/classify/scenarios")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", item.id.toString())
                .param("offset", offset.toString())
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

    /**
     * Does nothing when the script has no beatEntity. It collects by beatId with the source tag
     * "orderSing" and, unlike the other requests, uses the default loading indicator.
     */
    override fun onRequestAddScenarioCollect(context: Context?, info: MoodScriptDetailEntityV2) {
        context ?: return
        info.beatEntity ?.let {
            AccompanyCollectData()
                    .requestCollectAccompany(context, HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT, it.beatId, "orderSing", null, object : AccompanyCollectData.IRequestCollectAccompanyListener{
                        override fun onSuccess() {
                            mModelSubscriber?.onRequestCollectMoodScriptSucceedTips()
                        }

                        override fun onFail(errNo: Int, errMsg: String) {
                            mModelSubscriber?.onRequestCollectMoodScriptFailed(errNo, errMsg)
                        }
                    })
        }
    }

    /**
     * Uses relatedAccompany of the older entity type. The completion callback is empty, so any
     * change reaches the subscriber only if the collect manager reports it through the
     * subscription.
     */
    override fun onRequestDelScenarioCollect(context: Context?, info: MoodScriptDetailEntity) {
        info.relatedAccompany ?.let {
            AccompanyCollectData().cancelCollectedAccompany(context, it.beatId) {
            }
        }
    }

    /**
     * Unsubscribes first, then empties the cached lists in place, then drops the subscriber.
     */
    override fun onDestroyed() {
        mCollectStatusSubscription?.unsubscribe()
        mScriptsLogicEntity.run {
            classification?.clear()
            example?.clear()
        }
        mModelSubscriber = null
    }

    override fun providePreviewMediaPlayerVolume(): Float {
        // A stored value of zero or less triggers a recompute on every call.
        return if (mPreviewMediaPlayerVolume <= 0) {
            try {
                // Divides the default guide volume by 50 and clamps it to [0, 1]. A default of 25
                // gives 0.5, and 80 gives 1.6, clamped to 1.
                mPreviewMediaPlayerVolume = (EffectUtils.getVieGuideVolumeDef() / 50F).coerceAtLeast(0F).coerceAtMost(1F)
                mPreviewMediaPlayerVolume
            } catch (error: UnsatisfiedLinkError) {
                1F
            }
        } else
            mPreviewMediaPlayerVolume
    }

}
