/*
 * Loads and keeps the script lists for the mood say page and reports each result to the subscribed
 * ModelSubscriber. A load starts with requestCollectedMoodScripts, which calls
 * requestMoodScriptCategories on success, which in turn calls requestMoodSayScripts on success.
 * The three requests therefore run one after another, and a failure at any step stops the chain.
 * Once loaded, the category list in mScriptsLogicEntity.classification holds the collected scripts
 * at index 0, and the collect status subscriber registered in subscribe edits that entry in place.
 * Per-category requests read the same list by position, and onDestroyed unsubscribes and clears
 * it.
 */
package com.pelnoren.chunk.controller.activity.mood.page.say

import android.content.Context
import com.pelnoren.audioengine.utils.EffectUtils
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils
import com.pelnoren.chunk.controller.activity.mood.page.info.ScriptsLogicEntity
import com.pelnoren.chunk.controller.activity.mood.page.say.MoodSayContract.IModel.ModelSubscriber
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptResponseEntity
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectRequestCallback
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusManager
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusSubscriber
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * subscribe should run before any request so that mModelSubscriber and mConvertor are set.
 * Otherwise results are dropped by the null-safe calls and entities are parsed with a null
 * convertor.
 */
class MoodSayModel : MoodSayContract.IModel {

    /**
     * Receiver of every result and failure. It is set in subscribe and cleared in onDestroyed,
     * after which late callbacks are ignored through the ?. calls.
     */
    var mModelSubscriber : ModelSubscriber? = null

    /**
     * Handle returned by the collect status manager, kept so onDestroyed can unsubscribe.
     */
    private var subscribeCollectStatusChanged: Subscription? = null

    /**
     * Cached preview volume, where 0 means not computed yet.
     */
    private var mPreviewMediaPlayerVolume = 0f

    /**
     * Passed to every entity parsed here. It is set only when the app language is traditional
     * Chinese and is null otherwise.
     */
    var mConvertor : SimplifiedConvertUtils? = null

    /**
     * Holds the category list shared by all requests and by the collect callbacks in this model.
     */
    var mScriptsLogicEntity : ScriptsLogicEntity = ScriptsLogicEntity()

    override fun subscribe(callback: ModelSubscriber) {
        mModelSubscriber = callback
        // Chosen once per subscribe, so a language change after this call is not picked up by
        // later parsing.
        mConvertor = if (LangManager.instance().isTraditionalCh) SimplifiedConvertUtils.instance() else null
        // The manager is looked up for the user id current at this moment, and its collect and
        // uncollect events update the collected entry below.
        subscribeCollectStatusChanged = MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().userIdInt).subscribeCollectStatusChanged(object : MoodSayScriptCollectStatusSubscriber{
            override fun onScriptCollected(scriptId: Int, script: MoodScriptDetailEntity) {
                // Only the first category is touched because requestMoodScriptCategories inserts
                // the collected category at index 0. Before categories load, classification is
                // null and nothing changes, yet the subscriber is still notified.
                mScriptsLogicEntity.classification?.apply {
                    if(isNotEmpty()){
                        get(0).appendItem2Top(script)
                    }
                }
                // Collect and uncollect both report through this same success callback, passing
                // the whole current list.
                mModelSubscriber?.onRequestCollectMoodScriptSucceed(mScriptsLogicEntity.example, mScriptsLogicEntity.classification)
            }

            override fun onScriptUncollected(scriptId: Int) {
                mScriptsLogicEntity.classification?.apply {
                    if(isNotEmpty()){
                        get(0)?.apply {
                            scripts?.apply {
                                // An explicit iterator lets matching items be removed while
                                // walking the list. Every entry with the id is removed, not just
                                // the first.
                                val sIt = iterator()
                                while (sIt.hasNext()){
                                    val item = sIt.next()
                                    if(item.id == scriptId){
                                        sIt.remove()
                                    }
                                }
                            }
                        }
                    }
                }
                mModelSubscriber?.onRequestCollectMoodScriptSucceed(mScriptsLogicEntity.example, mScriptsLogicEntity.classification)
            }
        })
    }

    override fun requestCollectedMoodScripts(context: Context?) {
        // Without a context nothing is sent and no callback fires.
        context ?: return
        OwnRequest.OwnRequestBuilder<ArrayList<MoodScriptDetailEntity>>(context,object : OwnRequest.OwnRequestCallback<ArrayList<MoodScriptDetailEntity>>(){
            override fun onRequestSuccess(scripts: ArrayList<MoodScriptDetailEntity>) {
                // Starts the second step of the chain, carrying the collected scripts so they
                // become the first category.
                requestMoodScriptCategories(context, scripts)
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestMoodScriptCollectFailed(errno, errMsg)
            }
            override fun onParseData(jsonObject: JSONObject?): ArrayList<MoodScriptDetailEntity>? {
                jsonObject?:return null
                val scripts = ArrayList<MoodScriptDetailEntity>()
                // Each element of scenarios becomes a script entity. Unlike the other parsers
                // here, entries are added without the assertSelfNonNull check.
                jsonObject.optJSONArray("scenarios")?.apply { 0.until(length()).forEach {
                    scripts.add(MoodScriptDetailEntity(optJSONObject(it) , mConvertor))
                } }
                // The same response also seeds the collect status manager before categories are
                // requested.
                MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().userIdInt)
                        .initByCollectedScriptsRequested(jsonObject)
                return scripts
            }
        }).interfaceName("/api/collect/scenarios")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", "2")
                .isShowToast(true)
                .buildOwn().enqueue()
    }

    fun requestMoodScriptCategories(context: Context,scripts : ArrayList<MoodScriptDetailEntity>) {
        OwnRequest.OwnRequestBuilder<MoodScriptResponseEntity>(context,object : OwnRequest.OwnRequestCallback<MoodScriptResponseEntity>(){
            override fun onRequestSuccess(response: MoodScriptResponseEntity) {
                // Builds the collected category locally with id 0 and a localized title, rather
                // than taking it from the server.
                val colLc = MoodScriptCategoryEntity(0, context.getString(R.string.mood_record_collected), "", "")
                colLc.appendItems(scripts)
                // With no categories in the response, the list holds the collected entry alone.
                // For example, zero server categories gives a list of size 1.
                val mutableList = (response.categories?:ArrayList())
                mutableList.add(0, colLc)
                // Replaces any earlier list, so scripts appended to old categories by paging are
                // dropped on reload.
                mScriptsLogicEntity.classification = mutableList as ArrayList<MoodScriptCategoryEntity>?
                requestMoodSayScripts(context)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestMoodScriptCategoriesFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): MoodScriptResponseEntity? {
                jsonObject?:return null
                var data = ArrayList<MoodScriptCategoryEntity>()
                // Categories are also built here from scenarioClassifies and filtered by
                // assertSelfNonNull, and only the first of them gets hasRefreshData. The returned
                // value is a separate entity built from the whole JSON.
                jsonObject.optJSONArray("scenarioClassifies")?.apply { 0.until(length()).forEach {
                    MoodScriptCategoryEntity(optJSONObject(it), mConvertor).apply { if(assertSelfNonNull()){data.add(this)} }
                } }
                data.firstOrNull()?.apply { hasRefreshData() }
                return MoodScriptResponseEntity(jsonObject, mConvertor)
            }
        })
                .interfaceName("/v2/api/feed/scenarios/classify/lists")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("scenarioType", "2")
                .isShowToast(true)
                .buildOwn().enqueue()
    }

    fun requestMoodSayScripts(context: Context?) {
        context ?: return
        OwnRequest.OwnRequestBuilder<ArrayList<MoodScriptDetailEntity>>(context,object : OwnRequest.OwnRequestCallback<ArrayList<MoodScriptDetailEntity>>(){
            override fun onRequestSuccess(scripts: ArrayList<MoodScriptDetailEntity>) {
                // Final step of the chain, which delivers the feed scripts together with the
                // category list built in the previous step.
                mModelSubscriber?.onRequestMoodSayScriptsSucceed(scripts ,mScriptsLogicEntity.classification)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestMoodSayScriptsFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<MoodScriptDetailEntity>? {
                jsonObject?:return null
                val data = ArrayList<MoodScriptDetailEntity>()
                jsonObject.optJSONArray("scenarios")?.apply {
                    0.until(length()).forEach {
                        // Entries failing assertSelfNonNull are skipped, so the result may be
                        // shorter than the JSON array.
                        MoodScriptDetailEntity(optJSONObject(it), mConvertor).apply { if(assertSelfNonNull()){data.add(this)} }
                    }
                }
                return data
            }
        }).interfaceName("/v2/api/feed/scenarios")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("scenarioType","2")
                .isShowToast(true)
                .buildOwn().enqueue()
    }

    override fun notifyServerScriptViewed(context: Context?, id: Int) {
        context ?: return
        // Sent without waiting for a result: the ignore callback and the disabled toast mean the
        // page hears nothing either way.
        OwnRequest.OwnRequestBuilder<Any?>(context,OwnRequest.IgnoreCallback())
                .interfaceName("/v2/api/feed/scenario/view")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("scenarioId",id.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue()
    }

    override fun requestMoodScriptCategoryScripts(context: Context?, position: Int) {
        context ?: return
        // An out-of-range position, or a list not loaded yet, ends the call with no callback.
        val category = mScriptsLogicEntity.classification?.getOrNull(position) ?: return
        // Position 0 is the collected category, which is filled locally and never fetched. Other
        // categories are fetched only while their scripts are null or empty, so a filled category
        // is served from memory.
        if(position == 0 || !category.scripts.isNullOrEmpty()){
            mModelSubscriber?.onRequestMoodScriptCategoryScriptsSucceed(
                    category.scripts as ArrayList<MoodScriptDetailEntity>?, position)
            return
        }
        OwnRequest.OwnRequestBuilder<ArrayList<MoodScriptDetailEntity>>(context,object : OwnRequest.OwnRequestCallback<ArrayList<MoodScriptDetailEntity>>(){
            // The fetched first page is passed on but not stored in the category here. Only the
            // pull request appends, so an empty category is fetched again on the next call.
            override fun onRequestSuccess(s: ArrayList<MoodScriptDetailEntity>) {
                mModelSubscriber?.onRequestMoodScriptCategoryScriptsSucceed(s, position)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelSubscriber?.onRequestMoodScriptCategoryScriptsFailed(position, errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<MoodScriptDetailEntity>? {
                jsonObject ?:return null
                val data = ArrayList<MoodScriptDetailEntity>()
                jsonObject.optJSONArray("scenarios")?.apply { 0.until(length()).forEach {
                    MoodScriptDetailEntity(optJSONObject(it), mConvertor).apply { if(assertSelfNonNull()){data.add(this)} }
                } }
                return data
            }
        }).interfaceName("/v2/api/feed/scenarios/classify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId",category.id.toString())
                .param("offset","0")
                .isShowToast(true)
                .buildOwn().enqueue()
    }

    override fun requestPullMoodScriptCategoryScripts(context: Context?, position: Int) {
        context?:return
        val category = mScriptsLogicEntity.classification?.getOrNull(position) ?: return
        // The offset is the count already held. For example, 20 scripts in the category gives
        // offset 20 for the next page, and a null list starts at 0.
        val off = category.scripts?.size?:0
        OwnRequest.OwnRequestBuilder<ArrayList<MoodScriptDetailEntity>>(context,object : OwnRequest.OwnRequestCallback<ArrayList<MoodScriptDetailEntity>>(){
            override fun onRequestSuccess(scripts: ArrayList<MoodScriptDetailEntity>) {
                // Appending before notifying keeps the next offset in step with what the page
                // shows.
                category.appendItems(scripts)
                mModelSubscriber?.onRequestPullMoodScriptCategoryScriptsSuccess(scripts,position)
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // The category id is reported along with the position so the failure can be
                // matched to its category.
                mModelSubscriber?.onRequestPullMoodScriptCategoryScriptsFailed(category.id,position, errno, errMsg)
            }
            override fun onParseData(jsonObject: JSONObject?): ArrayList<MoodScriptDetailEntity>? {
                jsonObject ?:return null
                var data = ArrayList<MoodScriptDetailEntity>()
                jsonObject.optJSONArray("scenarios")?.apply { 0.until(length()).forEach{
                    MoodScriptDetailEntity(optJSONObject(it), mConvertor).apply { if(assertSelfNonNull()){data.add(this)} }
                } }
                return data
            }
        }).interfaceName("/v2/api/feed/scenarios/classify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId",category.id.toString())
                .param("offset",off.toString())
                .isShowToast(true)
                .buildOwn().enqueue()
    }

    override fun onRequestAddScenarioCollect(context: Context?, info: MoodScriptDetailEntity) {
        context ?: return
        // Delegates to the shared collect status manager, passing the two error codes through to
        // collectScript. This model changes its list only in the subscription set up in subscribe,
        // not in this callback.
        MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().userIdInt)
                .collectScript(context, info.id, true, false, object : MoodSayScriptCollectRequestCallback {
                    override fun onSucceed(scriptId: Int) {
                        mModelSubscriber?.onRequestDelScenarioCollectSuccessTips()
                    }

                    override fun onFailed(scriptId: Int, errno: Int, errMsg: String?) {
                        mModelSubscriber?.onRequestCollectMoodScriptFailed(errno, errMsg)
                    }

                }, ErrorCodeConfig.SCENARIOS_COLLECT_FILL, ErrorCodeConfig.SCENARIOS_COLLECT_FAILED)
    }

    override fun onRequestDelScenarioCollect(context: Context?, info: MoodScriptDetailEntity) {
        context ?: return
        MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().userIdInt)
                .uncollectScript(context, info.id, true, true, object : MoodSayScriptCollectRequestCallback {
                    // Nothing is done on success here, because the list is edited only in the
                    // onScriptUncollected handler.
                    override fun onSucceed(scriptId: Int) {}
                    override fun onFailed(scriptId: Int, errno: Int, errMsg: String?) {
                        mModelSubscriber?.onRequestDelScenarioCollectFailed(errno,errMsg)
                    }

                })
    }

    override fun onDestroyed() {
        // Unsubscribing first stops collect events from touching the lists being cleared.
        subscribeCollectStatusChanged?.unsubscribe()
        mScriptsLogicEntity.apply {
            // Clearing empties the lists in place, so a subscriber still holding these same list
            // objects sees them empty too.
            classification?.clear()
            example?.clear()
        }
        mModelSubscriber = null
    }

    override fun providePreviewMediaPlayerVolume(): Float {
        // A cached positive value is returned at once, while 0 or less makes the method compute
        // again.
        var volume = mPreviewMediaPlayerVolume
        if(volume > 0f){
            return volume
        }
        volume = 1f

        try {

            // The engine default is divided by 50 and clamped to 0..1: 25 gives 0.5, 80 gives 1
            // and a negative value gives 0. A 0 result is stored but still recomputed on the next
            // call.
            mPreviewMediaPlayerVolume = 1f.coerceAtMost(0f.coerceAtLeast(EffectUtils.getVieGuideVolumeDef() / 50f))
            volume = mPreviewMediaPlayerVolume
        } catch (ignore: UnsatisfiedLinkError) { }
        return volume
    }
}
