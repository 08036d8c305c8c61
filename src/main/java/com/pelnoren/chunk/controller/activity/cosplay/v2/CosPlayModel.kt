/*
 * Holds the state behind the cos-play dressing screen and fetches everything it shows through
 * OwnRequest builders that write results into fields before calling the presenter's callback. The
 * worn items live in currentDressLiveData, keyed by itemId. Each new value reaches the observer
 * set up in init, which stores the ids and starts an asynchronous canvas build. A build result is
 * accepted only if its ids still match the current ones under the shared lock. Undo and redo keep
 * at most three snapshots each. Nothing renders until requestMine has filled dressMinInfo and
 * setBuildCanvasCallBack has supplied a callback whose provideContext is not null.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.content.Context
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.core.util.remove
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.cosplay.CosPlayManager
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager
import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity
import com.pelnoren.chunk.model.cosplay.DressCategoryDetailInfo
import com.pelnoren.chunk.model.cosplay.DressCategoryInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.model.cosplay.DressMatchInfo
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo
import com.pelnoren.chunk.model.cosplay.MatchInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreDetailInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreSuitsInfo
import com.pelnoren.chunk.model.dress.DressCompound
import com.pelnoren.chunk.model.dress.DressMineInfo
import com.pelnoren.chunk.model.dress.StoreCategoryRemindInfo
import com.pelnoren.chunk.model.gift.DressShopData
import com.pelnoren.chunk.model.home.HomeData
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * Implements the model side of CosPlayContract. Callers reach its state only through the getters
 * and request methods, and each request reports back through the callback passed to that call.
 */
class CosPlayModel : CosPlayContract.IModel {
    /**
     * Filled only by a successful requestMine or requestSwitchGender and null until then.
     * buildCanvas, requestSwitchGender, requestMineDressInfo and hasSaveCurrentAssist all read its
     * dressInfo, so each of them does nothing useful while it is null.
     */
    private var dressMinInfo: DressMineInfo? = null
    fun getDressMinInfo(): DressMineInfo? {
        return dressMinInfo
    }

    fun setDressMinInfo(dressMinInfo: DressMineInfo?) {
        this.dressMinInfo = dressMinInfo
    }

    /**
     * Item details of the saved outfit, filled by requestMineDressInfo. buildCurrentDressInfo
     * turns this list into the first worn-items map.
     */
    private var minDressInfoList: List<DressItemInfo>? = null
    fun getMinDressInfoList(): List<DressItemInfo>? {
        return minDressInfoList
    }

    fun setMinDressInfoList(minDressInfoList: List<DressItemInfo>?) {
        this.minDressInfoList = minDressInfoList
    }

    /**
     * Converted from dp to px once, when the model is built. The same size goes into every
     * buildCrossDressAsync call.
     */
    private val canvasWidth: Int = DipPxConversion.dip2px(450f)
    private val canvasHeight: Int = DipPxConversion.dip2px(580f)
    /**
     * Receives build start, repeat, success and failure. It also supplies the Context that the
     * init observer needs before it can rebuild the canvas.
     */
    private var buildCanvasCallBack: CosPlayContract.IModel.IBuildCanvasCallBack? = null
    private var matchActionCallBack: IMatchActionCallBack? = null
    /**
     * Ids of the build last started. While isBuildCosPlaying is true, a request with the same set
     * of ids is answered with onBuildCanvasRepeat and no new build starts.
     */
    private var buildItems: IntArray? = null
    private val lock = ReentrantLock()
    /**
     * Set when a build starts. It is cleared only by an accepted build result or by onFailed. A
     * result that does not match the current ids leaves it true.
     */
    private var isBuildCosPlaying = false
    /**
     * The last store page list from requestStoresDetail. Later pages are merged into it, and
     * requestStoreNewItem clears isNew flags on its items.
     */
    private var cosPlayStoreDetailInfo: CosPlayStoreDetailInfo? = null

    private var dressMatchInfo: DressMatchInfo? = null

    /**
     * Written through the internal access, presumably by StoresSuitsRequestCallback, and read when
     * requestStoreNewItem updates the isNew flags of suits.
     */
    internal var cosPlayStoreSuitsInfo: CosPlayStoreSuitsInfo? = null
    internal val categoriesList: MutableList<DressCategoryInfo> = ArrayList()
    /**
     * Cache of the acquired-items list per category id, filled by cacheCategoryDetail. It is
     * cleared after a purchase succeeds and by cleanCategoryDetail and resetDressData.
     */
    private val categoryDetailListHasGot =
        SparseArray<DressCategoryDetailInfo>()
    /**
     * Same as categoryDetailListHasGot, but for the unacquired list endpoint.
     */
    private val categoryDetailListNotGot =
        SparseArray<DressCategoryDetailInfo>()
    internal val assistFragmentList: MutableList<DressItemInfo> =
        ArrayList()
    /**
     * The worn items keyed by itemId. Every setValue runs the init observer and so a canvas
     * rebuild. Several methods change the held SparseArray in place and then set it again, so
     * observers receive the same instance.
     */
    private val currentDressLiveData =
        MutableLiveData<SparseArray<DressItemInfo>>()

    private var isDestroy = false
    /**
     * Item ids of the latest worn map, written only by the init observer and cleared by
     * resetAllData. getCurrentDressList and requestSaveMatch read it.
     */
    private var currentDressIds: IntArray? = null
    private val currentTabDressList: MutableList<DressItemInfo> =
        ArrayList()
    /**
     * Undo stack of worn-map snapshots, with the newest entry last. addPrevStep caps it at three
     * entries.
     */
    private val mPrevStep =
        MutableLiveData<MutableList<SparseArray<DressItemInfo>>>()
    /**
     * Redo stack, filled by lastStep and capped at three entries by addNextStep. cleanDress and
     * resetAllData empty it.
     */
    private val mNextStep =
        MutableLiveData<MutableList<SparseArray<DressItemInfo>>>()
    /**
     * Matches that signDelMatch has already removed from the cached list but not yet sent.
     * requestDelMatch sends them and cancelDelMatch puts them back.
     */
    private val tempDelMatchInfo: MutableList<MatchInfo> = ArrayList()

    /**
     * observeForever ties this observer to the model's whole life, not to any lifecycle. The ids
     * are always stored, but a build starts only when a callback and its Context are both present.
     * For example, a map with keys 5 and 9 gives ids [5, 9] and a call to buildCanvas(context, [5,
     * 9]).
     */
    init {
        // 当前穿戴变化时记录穿戴id并重新构建画布
        currentDressLiveData.observeForever {
            // SparseArray keeps its keys sorted, so the ids come out in ascending order.
            val ids = IntArray(it.size())
            for (i in 0 until it.size()) {
                ids[i] = it.keyAt(i)
            }
            lock.lock()
            try {
                setCurrentDressIds(ids)
                val context: Context? = buildCanvasCallBack?.provideContext()
                if (context != null) {
                    buildCanvas(context, getCurrentDressIds())
                }
            } finally {
                lock.unlock()
            }
        }
    }

    fun getCurrentDressIds(): IntArray? {
        return currentDressIds
    }

    fun setCurrentDressIds(currentDressIds: IntArray?) {
        this.currentDressIds = currentDressIds
    }

    override fun getDressMatchInfo(): DressMatchInfo? {
        return dressMatchInfo
    }

    override fun offerDressMineInfo(): DressMineInfo? {
        return dressMinInfo
    }

    // 分类
    fun getCategoriesList(): List<DressCategoryInfo> {
        return categoriesList
    }

    fun getAssistFragmentList(): List<DressItemInfo> {
        return assistFragmentList
    }

    override fun setBuildCanvasCallBack(callback: CosPlayContract.IModel.IBuildCanvasCallBack) {
        this.buildCanvasCallBack = callback
    }

    override fun setMatchActionCallBack(callback: IMatchActionCallBack) {
        matchActionCallBack = callback
    }


    /**
     * Reads the gender from the saved dress info. When requestMine has not yet succeeded,
     * dressMinInfo or its dressInfo is null and the method returns without starting a build or
     * calling any callback.
     */
    override fun buildCanvas(context: Context, items: IntArray?) {
        if (dressMinInfo == null || dressMinInfo!!.dressInfo == null) {
            return
        }
        this.buildCanvas(context, items, dressMinInfo!!.dressInfo.gender)
    }

    /**
     * The observer is bound to the owner's lifecycle, unlike the permanent observer set up in
     * init.
     */
    override fun setCurrentDressObserver(
        owner: LifecycleOwner,
        observer: Observer<SparseArray<DressItemInfo>>
    ) {
        currentDressLiveData.observe(owner, observer)
    }

    override fun setNewGotAssistObserver(
        owner: LifecycleOwner,
        observer: Observer<SparseArray<SparseArray<DressItemInfo>>>
    ) {
    }

    override fun setNewGotAssistFragmentObserver(
        owner: LifecycleOwner,
        observer: Observer<List<DressItemInfo>>
    ) {
    }

    /**
     * The observer receives the whole undo list each time a step is added or removed.
     */
    override fun setPrevStepObserver(
        owner: LifecycleOwner,
        observer: Observer<List<SparseArray<DressItemInfo>>>
    ) {
        mPrevStep.observe(owner, observer)
    }
    override fun setNextStepObserver(
        owner: LifecycleOwner,
        observer: Observer<List<SparseArray<DressItemInfo>>>
    ) {
        mNextStep.observe(owner, observer)
    }

    /**
     * Clears the category, fragment, store and match caches and any pending match deletions. It
     * keeps the worn items, undo and redo, and dressMinInfo.
     */
    override fun resetDressData() {
        categoriesList.clear()
        categoryDetailListHasGot.clear()
        categoryDetailListNotGot.clear()
        assistFragmentList.clear()
        resetStoreData()
        dressMatchInfo = null
        tempDelMatchInfo.clear()
    }

    /**
     * Leaves mVipDiscount as it is. resetStoreCategoriesInfo is the method that clears it.
     */
    override fun resetStoreData() {
        cosPlayStoreSuitsInfo = null
        cosPlayStoreDetailInfo = null
        mStoreCategoriesInfo = null
    }

    /**
     * postValue hands the empty undo and redo lists to the main thread. Observers see them only on
     * a later main-thread pass, not during this call.
     */
    override fun resetAllData() {
        resetDressData()
        currentDressIds = null
        currentTabDressList.clear()
        mPrevStep.postValue(ArrayList())
        mNextStep.postValue(ArrayList())
    }

    /**
     * 两个数组是否是同样的items
     *
     * @param items1
     * @param items2
     * @return true 是
     */
    private fun itemIsSame(items1: IntArray?, items2: IntArray?): Boolean {
        if (items1 == null && items2 == null) {
            return true
        }
        if (items1 == null || items2 == null) {
            return false
        }
        // Counts the entries of items1 that occur anywhere in items2, and only when the two arrays
        // have the same length. Order is ignored. For example, [3, 7] against [7, 3] counts 2,
        // which equals the size, so the result is true. [3, 7] against [3, 7, 9] counts 0, so the
        // result is false. Two empty arrays count 0 of 0 and give true.
        var samve = 0
        if (items1.size == items2.size) {
            for (one in items1) {
                for (other in items2) {
                    if (one == other) {
                        samve++
                        break
                    }
                }
            }
        }
        return items1.size == samve
    }

    /**
     * A new build is refused only while another is running with the same ids. Any different
     * request starts a second build at once, and the older result is later dropped by the id check
     * in complete.
     */
    @Synchronized
    private fun buildCanvas(context: Context, items: IntArray?, gender: Int) {

        if (isBuildCosPlaying && itemIsSame(this.buildItems, items)) {
            buildCanvasCallBack?.onBuildCanvasRepeat()
            return
        }
        this.buildItems = items
        isBuildCosPlaying = true
        buildCanvasCallBack?.onStartBuildCanvas()

        // When nothing is worn, the build uses a default item found for the gender: gender 1
        // passes 200 to the lookup and any other gender passes 100. If no default item is found,
        // buildItems stays empty and is still sent.
        if (CollectionUtils.isEmpty(buildItems)) {
            val defaultItem: BaseAssistInfo? = CosPlayMemoryDataExtManager.ins()
                .findAvailableDefaultItem(gender, if (gender == 1) 200 else 100)
            if (defaultItem != null) {
                buildItems = intArrayOf(defaultItem.getItemId())
            }
        }
        // The listener may be called on another thread. That is why complete and onFailed take the
        // lock before they read currentDressIds and change isBuildCosPlaying.
        CosPlayManager.ins()
            .buildCrossDressAsync(
                context,
                buildItems,
                gender,
                false,
                canvasWidth,
                canvasHeight,
                object : CosPlayDollItemsCompleteListener {
                    override fun complete(
                        crossDresses: CrossDressDrawEntity?,
                        clothesIds: IntArray?,
                        progress: Int
                    ) {
                        // Holding the lock, the handler compares the returned clothesIds with a
                        // copy of the current ids. A dress change made after this build started
                        // therefore makes its result stale.
                        lock.lock()
                        try {
                            var isBuild = false
                            val currentIds: IntArray? = getCurrentDressIds()
                            val cuttentId = currentIds?.clone()
                            // A result is accepted in three cases: both id arrays are null;
                            // nothing is worn and the single returned id is the gender's default
                            // item; or the two arrays hold the same set of ids. A result where
                            // only one side is null is dropped.
                            if (clothesIds == null && cuttentId == null) {
                                isBuild = true
                            } else if (CollectionUtils.isEmpty(cuttentId)
                                && clothesIds != null && clothesIds.size == 1
                            ) {
                                // 当前没有穿戴时，只构建了默认物品也算匹配
                                val defaultUnderwear = CosPlayMemoryDataExtManager.ins()
                                    .findAvailableDefaultItem(gender, if (gender == 1) 200 else 100)
                                isBuild = defaultUnderwear != null && clothesIds[0] == defaultUnderwear.getItemId()
                            } else if (clothesIds == null || cuttentId == null) {
                                isBuild = false
                            } else {
                                // Uses the same matching as itemIsSame. For example, current ids
                                // [4, 8] and returned [8, 4] count 2 and are accepted. A returned
                                // [4] differs in size, counts 0 against a size of 1, and is
                                // dropped.
                                var samve = 0
                                if (clothesIds.size == cuttentId.size) {
                                    for (newId in clothesIds) {
                                        for (currentId in cuttentId) {
                                            if (newId == currentId) {
                                                samve++
                                                break
                                            }
                                        }
                                    }
                                }
                                isBuild = (clothesIds.size == samve)
                            }
                            // Only an accepted result reaches the callback and clears
                            // isBuildCosPlaying. A null entity is reported as a failure. A dropped
                            // result is only logged, and the build still running will report
                            // instead.
                            if (isBuild) {
                                LogUtil.d(
                                    "CosPlay",
                                    "构建结果 -->$crossDresses"
                                )
                                if (crossDresses == null) {
                                    buildCanvasCallBack?.onBuildCanvasFailed()
                                } else {
                                    buildCanvasCallBack?.onBuildCanvasSuccess(
                                        crossDresses,
                                        progress
                                    )
                                }
                                isBuildCosPlaying = false
                            } else {
                                LogUtil.d(
                                    "CosPlay",
                                    "构建结果 舍弃 buildID:" + clothesIds + " \n cuttentId:" + cuttentId
                                )
                            }
                        } finally {
                            lock.unlock()
                        }
                    }

                    // Clears the running flag whichever build failed, so the next request always
                    // starts a new build.
                    override fun onFailed() {
                        lock.lock()
                        try {
                            isBuildCosPlaying = false
                            buildCanvasCallBack?.onBuildCanvasFailed()
                        } finally {
                            lock.unlock()
                        }
                    }
                }
            )
    }

    /**
     * On success the method stores the info and copies the gold count, the fashion value and the
     * dress JSON into BaseUserConfig before it notifies the caller. A failure changes no state.
     */
    override fun requestMine(
        context: Context,
        mineDataCallBack: CosPlayContract.IModel.IMineDataCallback
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<DressMineInfo>() {
            override fun onRequestSuccess(dressMineInfo: DressMineInfo) {
                setDressMinInfo(dressMineInfo)
                BaseUserConfig.ins().setGoldCoinNum(dressMineInfo.goldNum.toLong())
                BaseUserConfig.ins().setFashionNum(dressMineInfo.fashionValue.toLong())
                val json: JSONObject? = dressMineInfo.dressInfoJson
                BaseUserConfig.ins().setCosPlayInfo(json)
                mineDataCallBack.onMineDataSuccess(dressMineInfo)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                mineDataCallBack.onDressDataFail(errno, errMsg)
            }

            // A null body parses to null and never reaches onRequestSuccess.
            override fun onParseData(jsonObject: JSONObject?): DressMineInfo? {
                if (jsonObject == null) return null
                return DressMineInfo(jsonObject)
            }
        })
            .interfaceName("/api/dress/v2/mine")
            .httpMethodEnum(HttpMethodEnum.GET)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * When redCache is set and categories are already cached, the callback is answered
     * synchronously from the cache with no request. Otherwise a successful request replaces the
     * whole cache.
     */
    override fun requestCategoryList(
        context: Context,
        redCache: Boolean,
        callback: CosPlayContract.IModel.ICategoryListCallback
    ) {
        if (redCache && !CollectionUtils.isEmpty(categoriesList)) {
            callback.onCategoryListSuccess(categoriesList)
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<DressCategoryInfo>>() {

            override fun onRequestSuccess(dressCategoryInfos: List<DressCategoryInfo>) {
                categoriesList.clear()
                categoriesList.addAll(dressCategoryInfos)
                callback.onCategoryListSuccess(dressCategoryInfos)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onCategoryListFailed(errno, errMsg)
            }

            // Every element of the categories array is wrapped, including null ones from
            // optJSONObject. A missing array gives an empty list, not null.
            override fun onParseData(jsonObject: JSONObject?): List<DressCategoryInfo>? {
                if (jsonObject == null) return null
                val categores: MutableList<DressCategoryInfo> =
                    ArrayList()
                val jsonArray: JSONArray? = jsonObject.optJSONArray("categories")
                if (jsonArray != null) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject2: JSONObject? = jsonArray.optJSONObject(i)
                        categores.add(DressCategoryInfo(jsonObject2))
                    }
                }
                return categores
            }
        })
            .interfaceName("/api/dress/v2/categories")
            .httpMethodEnum(HttpMethodEnum.GET)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * Sends the opposite of the saved gender. A gender of 1, or no saved info, sends 2, and any
     * other value sends 1. Success updates the same fields and BaseUserConfig values as
     * requestMine.
     */
    override fun requestSwitchGender(
        context: Context,
        switchGenderCallBack: CosPlayContract.IModel.ISwitchGenderCallback
    ) {
        val gender = if ((dressMinInfo?.dressInfo?.gender ?: 1) == 1) 2 else 1
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<DressMineInfo>() {

            override fun onRequestSuccess(dressMineInfo: DressMineInfo) {
                setDressMinInfo(dressMineInfo)
                BaseUserConfig.ins().setGoldCoinNum(dressMineInfo.goldNum.toLong())
                BaseUserConfig.ins().setFashionNum(dressMineInfo.fashionValue.toLong())
                //缓存的 cos 信息
                val json: JSONObject? = dressMineInfo.dressInfoJson
                BaseUserConfig.ins().setCosPlayInfo(json)
                switchGenderCallBack.onSwitchGenderSuccess(dressMineInfo)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                switchGenderCallBack.onSwitchGenderFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): DressMineInfo? {
                if (jsonObject == null) return null
                return  DressMineInfo(jsonObject)
            }
        })
            .interfaceName("/api/dress/gender")
            .httpMethodEnum(HttpMethodEnum.PUT)
            .param("gender", gender.toString())
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * itemIds is sent exactly as given. The response is handled by CosPlayModelSaveDressBuilder,
     * which receives the dress map and this model.
     */
    override fun saveDress(
        context: Context,
        itemIds: String,
        dressItemInfoList: SparseArray<DressItemInfo>,
        saveDressCallback: CosPlayContract.IModel.ISaveDressCallback
    ) {
        OwnRequest.OwnRequestBuilder(
            context,
            CosPlayModelSaveDressBuilder(saveDressCallback, dressItemInfoList, this)
        )
            .interfaceName("/api/dress/change")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("itemIds", itemIds)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue()
    }

    /**
     * For an item worn through a fragment, the fragment's id is sent in place of its itemId.
     * NewItemRequestCallback handles the reply with the same flag.
     */
    override fun requestNewItem(
        context: Context,
        dressItemInfo: DressItemInfo,
        dressNewGotAssistCallback: CosPlayContract.IModel.IDressNewGotAssistCallback
    ) {
        val fragment = dressItemInfo.isFragment
        OwnRequest.OwnRequestBuilder(
            context,
            NewItemRequestCallback(dressItemInfo, this, dressNewGotAssistCallback, fragment)
        )
            .interfaceName("/api/dress/v2/experience")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param(
                "itemId",
                (if (fragment) dressItemInfo.fragmentItemId
                else dressItemInfo.itemId).toString()
            )
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    override fun requestCompound(
        context: Context,
        itemId: Int,
        compoundCallback: CosPlayContract.IModel.ICompoundCallback
    ) {
        // 合成
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<DressCompound>() {
            override fun onRequestSuccess(dressCompound: DressCompound) {
                // 刷新合成数量数据
                for (fragmentInfo in getAssistFragmentList()) {
                    if (fragmentInfo.equals(dressCompound.fragmentId)) {
                        fragmentInfo.setFragmentNumber(dressCompound.fragmentNum)
                    }
                }
                // If the compounded item is worn through this fragment, it becomes a normal item:
                // its fragment link is cleared, its number is set, and the map is set again, which
                // rebuilds the canvas. Nothing happens when no map exists or the item is not worn.
                val currentMap = currentDressLiveData.value
                if (currentMap != null) {
                    if (dressCompound.itemInfo != null) {
                        val fragmentItem = currentMap.get(dressCompound.itemInfo.itemId)
                        if (fragmentItem != null && fragmentItem.fragmentItemId == dressCompound.fragmentId) {
                            fragmentItem.setIsFromFragmentList(false)
                            fragmentItem.fragmentItemId = 0
                            fragmentItem.setNumber(dressCompound.number)
                            currentDressLiveData.value = currentMap
                        }
                    }
                }
                compoundCallback.onCompoundSuccess(dressCompound)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                compoundCallback.onCompoundFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): DressCompound? {
                if (jsonObject == null) return null
                return DressCompound(jsonObject)
            }
        })
            .interfaceName("/api/dress/compound")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("itemId", itemId.toString())
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * Paging and storage of suits are handled in StoresSuitsRequestCallback, which receives the
     * offset and this model.
     */
    override fun requestStoresSuitsList(
        context: Context,
        offset: Int,
        callback: CosPlayContract.IModel.OnRequestDressStoresCallback
    ) {
        OwnRequest.OwnRequestBuilder(
            context, StoresSuitsRequestCallback(offset, this, callback)
        )
            .interfaceName("/api/dress/store/suits")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("offset", offset.toString())
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * 请求商店分类下的物品
     *
     * @param context
     * @param storeCategoryId 商店分类id
     * @param offset
     * @param orderBy
     * @param showLoading
     * @param callback
     */
    public override fun requestStoresDetail(
        context: Context, storeCategoryId: Int, offset: Int,
        orderBy: Int, showLoading: Boolean,
        callback: CosPlayContract.IModel.IOnRequestDressStoreDetailCallback
    ) {
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<CosPlayStoreDetailInfo>() {

                // isHasMore is true whenever the returned page has any items, so the page after
                // the last one reports false.
                override fun onRequestSuccess(cosPlayStoreDetailInfo: CosPlayStoreDetailInfo) {
                    var isHasMore = false
                    isHasMore = !CollectionUtils.isEmpty(cosPlayStoreDetailInfo.items)
                    val temp = this@CosPlayModel.cosPlayStoreDetailInfo
                    // A request with a nonzero offset and the same orderBy as the cached detail is
                    // a further page. The cached items go in front of the new page, so the stored
                    // object holds every page loaded. For example, 20 cached items plus 10 new
                    // ones give 30. Any other case replaces the cache with the new page alone.
                    if (offset != 0 && (temp != null) && temp.orderType == orderBy) {
                        // 说明是加载更多
                        cosPlayStoreDetailInfo.items.addAll(0, temp.items)
                    } else {
                        cosPlayStoreDetailInfo.orderType = orderBy
                    }
                    this@CosPlayModel.cosPlayStoreDetailInfo = cosPlayStoreDetailInfo
                    this@CosPlayModel.cosPlayStoreDetailInfo?.orderType = orderBy
                    callback.onRequestDressStoreDetailSuccess(cosPlayStoreDetailInfo, storeCategoryId, isHasMore)
                }

                override fun onRequestFailed(errno: Int, errMsg: String) {
                    callback.onRequestDressStoreDetailFail(offset, errno, errMsg)
                }
                override fun onParseData(jsonObject: JSONObject?): CosPlayStoreDetailInfo? {

                    // storeCategoryId goes into the parsed object so that getStoreDetailById can
                    // match on it later.
                    return if (jsonObject == null) null else CosPlayStoreDetailInfo(
                        storeCategoryId,
                        jsonObject
                    )
                }
            })
            .interfaceName("/api/dress/v2/store/items")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("storeCategoryId", storeCategoryId.toString())
            .param("offset", offset.toString())
            .param("orderBy", StoreItemOrderType.Utils.getOrderString(orderBy))
            .isShowToast(false)
            .httpRequestLoadingEnum(if (showLoading) HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * The dress map goes to DressCheckRequestCallback together with the caller's callback, and
     * that class handles the reply.
     */
    override fun dressCheck(
        context: Context,
        itemIds: String,
        dressItemInfo: SparseArray<DressItemInfo>?,
        callback: CosPlayContract.IModel.IDressCheckCallback
    ) {
        OwnRequest.OwnRequestBuilder(
            context,
            DressCheckRequestCallback(callback, dressItemInfo)
        )
            .interfaceName("/api/dress/check")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("itemIds", itemIds)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * The values in the map are lists of item ids. The purchase itself is carried out by
     * DressShopData.buyDress.
     */
    override fun requestBuyAssists(
        context: Context,
        map: HashMap<String, ArrayList<Int>>,
        callback: CosPlayContract.IModel.IDressBuyListener
    ) {
        DressShopData().buyDress(
            context,
            map,
            2,
            object : DressShopData.IBuyDress2 {
                // Marks each worn item that is being bought with number 1. The map is changed in
                // place and not set again, so no canvas rebuild follows.
                override fun onPreBuyDressSuccess() {
                    val currentMap = currentDressLiveData.value
                    if (currentMap != null) {
                        for (entry in map.entries) {
                            for (value in entry.value) {
                                val cur = currentMap.get(value) ?: continue
                                cur.setNumber(1)
                            }
                        }
                    }
                }

                // Both category caches are dropped, so the acquired and unacquired lists are
                // fetched again with the new ownership.
                override fun onBuyDressSuccess() {
                    categoryDetailListHasGot.clear()
                    categoryDetailListNotGot.clear()
                    callback.onDressBuySuccess()
                }

                override fun onBuyDressFail(errno: Int, errMsg: String) {
                    callback.onDressBuyFail(errno, errMsg)
                }
            })
    }

    /**
     * The stored DressMatchInfo is the list that requestSaveMatch, signDelMatch and cancelDelMatch
     * later change in place.
     */
    override fun requestMatchList(
        context: Context,
        callback: CosPlayContract.IModel.IMatchListBack
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<DressMatchInfo>() {

            override fun onRequestSuccess(dressMatchInfo: DressMatchInfo) {
                this@CosPlayModel.dressMatchInfo = dressMatchInfo
                callback.onMatchListSuccess(dressMatchInfo)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onMatchListFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): DressMatchInfo? {
                if (jsonObject == null) return null
                return DressMatchInfo(jsonObject)
            }
        })
            .interfaceName("/api/dress/v2/user/matches")
            .httpMethodEnum(HttpMethodEnum.GET)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    override fun requestSaveMatch(
        context: Context,
        matchName: String,
        callback: CosPlayContract.IModel.ISaveMatchBack
    ) {
        // The worn ids are read once, when the call is made, so dress changes during the request
        // do not change what is saved.
        val current = currentDressIds ?: IntArray(0)
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<MatchInfo>() {
            // The new match is put first in the cached list, but only when a match list has
            // already been loaded.
            override fun onRequestSuccess(matchInfo: MatchInfo) {
                if (dressMatchInfo != null && dressMatchInfo?.matches != null) {
                    dressMatchInfo?.matches?.add(0, matchInfo)
                }
                callback.onSaveMatchSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onSaveMatchFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): MatchInfo? {
                if (jsonObject == null) return null
                return MatchInfo(jsonObject)
            }
        })
            .interfaceName("/v2/api/user/dress/matches")
            .httpMethodEnum(HttpMethodEnum.POST)
            .filterErrorCode(450023, 450021, 450022)
            .param("name", matchName)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
        if (current.isNotEmpty()) {
            // Adds the worn ids joined by commas, for example [3, 15] gives "3,15". The items
            // parameter is left out when nothing is worn.
            builder.param("items", current.joinToString(separator = ","))
        }
        builder.isShowToast(false).buildOwn().enqueue()
    }

    override fun requestDelMatch(
        context: Context,
        callback: CosPlayContract.IModel.IDelMatchBack
    ) {
        // With nothing pending, success is reported at once and no request is made.
        if (CollectionUtils.isEmpty(tempDelMatchInfo)) {
            callback.onDelMatchSuccess()
            return
        }
        var id = StringBuilder()
        // For example, pending matches 11 and 12 give "11,12".
        for ((index, value) in tempDelMatchInfo.withIndex()) {
            if (index != 0) {
                id.append(",")
            }
            id.append(value.matchId)
        }
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.SimpleCallback() {
                override fun onRequestSuccess(o: Any) {
                    // The pending list is cleared only on success. After a failure, cancelDelMatch
                    // can still restore the entries or a later call can send them again.
                    tempDelMatchInfo.clear()
                    callback.onDelMatchSuccess()
                }

                override fun onRequestFailed(errno: Int, errMsg: String) {
                    callback.onDelMatchFail(errno, errMsg)
                }
            })
            .interfaceName("/v2/api/user/dress/matches")
            .httpMethodEnum(HttpMethodEnum.DELETE)
            .param("matchIds", id.toString())
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * Set from the store categories reply. resetStoreCategoriesInfo sets it to an empty string,
     * and resetStoreData leaves it unchanged.
     */
    internal var mVipDiscount: String? = null
    override fun getVipDiscount(): String? {
        return mVipDiscount
    }


    /**
     * Filled by requestStoreCategoriesList and cleared by resetStoreData or
     * resetStoreCategoriesInfo. requestStoreNewItem updates the isNew flag of each entry.
     */
    private var mStoreCategoriesInfo: List<DressStoreCategoriesInfo>? = null
    override fun getStoreCategories(): List<DressStoreCategoriesInfo>? {
        return mStoreCategoriesInfo
    }

    override fun getCosPlayStoreSuitsInfo(): CosPlayStoreSuitsInfo? {
        return cosPlayStoreSuitsInfo
    }

    override fun requestStoreCategoriesList(
        context: Context,
        callback: CosPlayContract.IModel.IStoreCategoriesListCallback
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<String, List<DressStoreCategoriesInfo>>>() {
            override fun onRequestSuccess(pair: Pair<String, List<DressStoreCategoriesInfo>>) {
                mVipDiscount = pair.first
                mStoreCategoriesInfo = pair.second
                callback.onIStoreCategoriesListSuccess(pair.first, pair.second)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onIStoreCategoriesListFailed(errno, errMsg)
            }
            override fun onParseData(jsonObject: JSONObject?): Pair<String, List<DressStoreCategoriesInfo>>? {
                if (jsonObject == null) return null
                // optString gives an empty string when vipDiscount is missing, so the first value
                // of the pair is never null.
                val vdcount: String = jsonObject.optString("vipDiscount")
                val categories = ArrayList<DressStoreCategoriesInfo>()
                val jsonArray: JSONArray? = jsonObject.optJSONArray("categories")
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject2: JSONObject? = jsonArray.optJSONObject(i)
                        val info = DressStoreCategoriesInfo(jsonObject2)
                        categories.add(info)
                    }
                }
                return Pair(vdcount, categories)
            }
        })
            .interfaceName("/api/dress/v2/store/categories")
            .httpMethodEnum(HttpMethodEnum.GET)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * 点击分类物品
     *
     * @return 是否脱下
     */
    override fun onAssistClick(
        context: Context,
        dressItemInfo: DressItemInfo,
        newItemClickCallback: CosPlayContract.IModel.IDressNewGotAssistCallback,
        vailOnTakeOf: Boolean
    ): Boolean {
        // Does nothing and returns false when there is no worn map. Otherwise a copy of the map
        // goes onto the undo stack before any change, so undo restores the state before the click.
        // A worn item is removed only when vailOnTakeOf is set. The map is set again even when
        // nothing changed.
        var isTakeOff = false
        var currentMap = currentDressLiveData.value
        // 线获取当前穿戴的东西，然后装进上一步的方柜中， 在这个基础上比较当前是穿戴有当前点击的东西
        if (currentMap != null) {
            val temp: SparseArray<DressItemInfo>? = currentMap.clone()
            addPrevStep(temp)
            val cur = currentMap.get(dressItemInfo.itemId)
            if (cur != null) {
                // 进行脱下操作
                if (vailOnTakeOf) {
                    currentMap.remove(dressItemInfo.itemId)
                    isTakeOff = true
                }
            } else {
                // For an item not yet worn, addAssist applies the category conflict rules and
                // reports whether it removed anything. A newly acquired item is also reported
                // through requestNewItem.
                isTakeOff = addAssist(dressItemInfo, currentMap)
                if (dressItemInfo.isNewAcquired)
                    requestNewItem(context, dressItemInfo, newItemClickCallback)
            }
            LogUtil.d("CosPlayModelV2", "----- 穿戴-------------->${currentMap.size()}")
            //更新穿戴物品数据
            currentDressLiveData.value = currentMap
        }
        return isTakeOff
    }

    // 创建当前穿戴的分类从当前的选中的物品列表中
    override fun buildCurrentDressInfo(context: Context) {
        // Builds a fresh map from the saved outfit list. If requestMineDressInfo has not filled
        // the list, the map is empty and the canvas is rebuilt with the default item.
        val currentMap = SparseArray<DressItemInfo>()
        minDressInfoList?.forEach {
            currentMap.put(it.itemId, it)
        }
        currentDressLiveData.value = currentMap
    }

    /**
     * Takes the newest snapshot off the undo stack, pushes the current map onto redo, and makes
     * the snapshot current. For example, undo [A, B] with C worn gives undo [A], redo ending in C,
     * and B worn. Nothing happens when the undo stack is empty.
     */
    override fun lastStep() {
        val prevList = mPrevStep.value
        if (prevList != null && prevList.isNotEmpty()) {
            val prev = prevList.get(prevList.size - 1)
            val ids: IntArray = IntArray(prev.size())
            (prev.size() - 1 downTo 0).forEach {
                ids[it] = prev.keyAt(it)
            }
            // 移除当前上步便 存入下一部
            prevList.remove(prev)
            mPrevStep.value = prevList
            addNextStep(currentDressLiveData.value)
            currentDressLiveData.value = prev
        }
    }

    /**
     * The reverse of lastStep. The current map goes onto undo, and that push can drop the oldest
     * undo entry once the stack passes three.
     */
    override fun nextStep() {
        val nextSteps = mNextStep.value
        if (nextSteps != null && nextSteps.isNotEmpty()) {
            val next = nextSteps.get(nextSteps.size - 1)

            val ids: IntArray = IntArray(next.size())
            (next.size() - 1 downTo 0).forEach {
                ids[it] = next.keyAt(it)
            }
            nextSteps.remove(next)
            // 把当前步骤存入上一步
            addPrevStep(currentDressLiveData.value)
            mNextStep.value = nextSteps
            currentDressLiveData.value = next
        }
    }

    /**
     * Saves a copy to undo and clears redo. It then empties the same map instance and sets it
     * again, or sets a new empty map if none existed. Both lead to a rebuild with the default
     * item.
     */
    override fun cleanDress() {
        val cur = currentDressLiveData.value
        addPrevStep(cur?.clone())
        mNextStep.value = ArrayList()
        cur?.clear()
        currentDressLiveData.value = cur ?: SparseArray()
    }

    /**
     * Null snapshots are ignored. A fourth snapshot pushes out the oldest, for example three
     * stored plus one new gives four, and index 0 is removed, leaving the newest three.
     */
    private fun addPrevStep(parray: SparseArray<DressItemInfo>?) {
        if (parray == null) return
        val list = mPrevStep.value ?: ArrayList()
        list.add(parray)
        if (list.size > 3) list.removeAt(0)
        mPrevStep.value = list
    }

    /**
     * Uses the same cap of three as the undo stack.
     */
    private fun addNextStep(array: SparseArray<DressItemInfo>?) {
        if (array == null) return
        val list = mNextStep.value ?: ArrayList()
        list.add(array)
        if (list.size > 3) list.removeAt(0)

        mNextStep.value = list
    }

    override fun onDestroy() {
        isDestroy = true
    }


    /**
     * Only the first page is served from the cache, and only when the cached order string matches
     * and loadCache is true. A cache hit replies synchronously with hasMore set to true. Every
     * other case requests the acquired endpoint.
     */
    fun getCategoriesHasGot(
        context: Context, id: Int, offset: Int,
        @IAttireOrderType attireOrderType: Int, callBack: CosPlayContract.IModel.IRequestCategoryDetailCallback,
        loadCache: Boolean
    ) {
        //本地缓存第一页的数据
        val orderType: String = IAttireOrderType.Utils.getOrderString(attireOrderType)
        val listInfo = categoryDetailListHasGot.get(id)
        if (offset == 0 && listInfo != null && listInfo.orderType == orderType) {
            if (loadCache) {
                callBack.onRequestCategoryDetailSuccess(
                    id, offset, listInfo.orderType,
                    listInfo.dressItems, true
                )
                return
            }
        }
        requestCategoryDetail(
            context, id, offset, orderType, true, callBack
        )
    }

    /**
     * Same as getCategoriesHasGot, but it reads the unacquired cache and requests the unacquired
     * endpoint.
     */
    fun getCategoriesNotGot(
        context: Context, id: Int, offset: Int,
        @IAttireOrderType attireOrderType: Int, callBack: CosPlayContract.IModel.IRequestCategoryDetailCallback,
        loadCache: Boolean
    ) {
        //本地缓存第一页的数据
        val orderType: String = IAttireOrderType.Utils.getOrderString(attireOrderType)
        val listInfo = categoryDetailListNotGot.get(id)
        if (offset == 0 && listInfo != null && listInfo.orderType == orderType) {
            if (loadCache) {
                callBack.onRequestCategoryDetailSuccess(
                    id, offset, listInfo.orderType,
                    listInfo.dressItems, true
                )
                return
            }
        }
        requestCategoryDetail(
            context, id, offset, orderType, false, callBack
        )
    }

    /**
     * Replaces the tab list with the values of the given map and sorts them with
     * DressCategoryComparator. A null map leaves the list empty.
     */
    fun buildCurrentTabDressList(list: SparseArray<DressItemInfo>?) {
        currentTabDressList.clear()
        if (list != null) {
            for (i in 0 until list.size()) {
                val key: Int? = list.keyAt(i)
                val dressItemInfo: DressItemInfo = list.valueAt(i)
                currentTabDressList.add(dressItemInfo)
            }
        }
        currentTabDressList.sortWith(DressCategoryComparator)
    }

    fun getCurrentTabDressList(): MutableList<DressItemInfo> {
        return currentTabDressList
    }

    fun getCurrentDressData(): SparseArray<DressItemInfo>? {
        return currentDressLiveData.value
    }

    /**
     * Returns null until the init observer has stored ids at least once, or after resetAllData,
     * even if the LiveData already holds a map.
     */
    override fun getCurrentDressList(): SparseArray<DressItemInfo>? {
        if (currentDressIds == null) return null
        return currentDressLiveData.value
    }

    // 当前穿戴是否与已保存的穿戴一致
    override fun hasSaveCurrentAssist(): Boolean {
        val dressInfo: DressInfo? = dressMinInfo?.dressInfo
        val currentIds = currentDressIds
        if (dressInfo != null && currentIds != null && dressInfo.items.size == currentIds.size) {
            for (currentId in currentIds) {
                var found = false
                for (savedId in dressInfo.items) {
                    if (currentId == savedId) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Returns a copy, so changes by the caller do not reach assistFragmentList.
     */
    override fun getAllFragmentList(): java.util.ArrayList<DressItemInfo> {
        return java.util.ArrayList<DressItemInfo>(assistFragmentList)
    }

    /**
     * Replaces the worn items with one item per category from the store page. Where a category
     * repeats, the smallest itemId is kept. When a category 102 item is chosen, category 103 and
     * 104 items are dropped. The old map goes onto undo, and the ids of chosen new items are sent
     * to requestStoreNewItem.
     */
    override fun onTrySuits(
        context: Context,
        storeDetail: CosPlayStoreDetailInfo,
        newItemAssistCallback: CosPlayContract.IModel.IDressStoreNewItemAssistCallback
    ) {
        // tempValueCache maps a category id to the item chosen for that category so far.
        val tempValueCache = SparseArray<DressShopItemInfo>()
        val list = SparseArray<DressItemInfo>()
        // Holds the ids of chosen items that are flagged new, with each id stored as both key and
        // value.
        val cur2FotoJoy = SparseIntArray()
        // A value of -1 means no category 103 or 104 item, or no new one, has been recorded.
        var twoItemId = -1
        var twoItemNewId = -1
        var threeItemId = -1
        var threeNewItemID = -1
        var isAred = false
        val detailInfo = storeDetail
        val dressItems = detailInfo.items
        for (i in dressItems.indices) {
            val item = dressItems[i] ?: continue
            val brandType: Int = item.categoryId
            // Once a category 102 item is chosen, later category 103 and 104 items are skipped
            // here. Items listed before it are removed after the loop.
            if (isAred) {
                // 已有102类时不再穿103、104类
                if (brandType == 103 ||
                    brandType == 104
                ) continue
            }
            val old = tempValueCache[brandType]
            if (old == null) {
                if (brandType == 102) {
                    isAred = true
                }
                if (brandType == 103) {
                    twoItemId = item.itemId
                    if (item.isNew())
                        twoItemNewId = item.itemId
                }
                if (brandType == 104) {
                    threeItemId = item.itemId
                    if (item.isNew())
                        threeNewItemID = item.itemId
                }


                tempValueCache.append(brandType, item)
                list.append(item.itemId, item)

                // 检测是否有全新物品，然后把需要请求已查看的物品itemId存入数组，统一上传。
                if (item.isNew()) cur2FotoJoy.append(item.itemId, item.itemId)
            } else {
                // 同分类保留itemId较小的物品
                if (old.itemId > item.itemId) {
                    if (brandType == 102) {
                        isAred = true
                    }
                    if (brandType == 103) {
                        twoItemId = item.itemId
                        if (item.isNew())
                            twoItemNewId = item.itemId
                    }
                    if (brandType == 104) {
                        threeItemId = item.itemId
                        if (item.isNew())
                            threeNewItemID = item.itemId
                    }
                    // The smaller id takes the place of the earlier choice in all three
                    // collections. For example, category 110 items with ids 30 and then 12 leave
                    // only 12.
                    tempValueCache.append(brandType, item)
                    list.remove(old.itemId)
                    list.append(item.itemId, item)
                    // The androidx remove(key, value) removes the entry only when the key maps to
                    // that value. Since each entry stores an id as both key and value, this
                    // removes the old id if it was recorded.
                    cur2FotoJoy.remove(old.itemId, old.itemId)
                    // 检测是否有全新物品，然后把需要请求已查看的物品itemId存入数组，统一上传。
                    if (item.isNew()) cur2FotoJoy.append(item.itemId, item.itemId)
                }
            }
        }
        // 穿了102类时去掉103、104类物品
        if (isAred) {
            // Removes category 103 or 104 items that came before the category 102 item. For
            // example, a 103 item with id 8 listed before a 102 item with id 5 is added and then
            // removed here. A recorded id of -1 removes nothing.
            if (twoItemId > 0) {
                list.remove(twoItemId)
                cur2FotoJoy.remove(twoItemNewId, twoItemNewId)
            }
            if (threeItemId > 0) {
                list.remove(threeItemId)
                cur2FotoJoy.remove(threeNewItemID, threeNewItemID)
            }
        }
        // The replacement is pushed as one undo step, and redo is left unchanged.
        addPrevStep(getCurrentDressData())
        currentDressLiveData.value = list
        matchActionCallBack?.onTrySuits()
        // 设置全新
        if (cur2FotoJoy.size() > 0) {
            val itemsIds = JSONArray()
            // The values equal the keys, so the JSONArray receives the chosen new ids in ascending
            // order.
            for (i in 0 until cur2FotoJoy.size()) {
                itemsIds.put(cur2FotoJoy[cur2FotoJoy.keyAt(i)])
            }
            // 对全新物品进行一键试穿的异步请求
            requestStoreNewItem(context, itemsIds, newItemAssistCallback)
        }
    }

    /**
     * Sends the ids as a JSON array string. The reply is keyed by category id in onParseData, and
     * suits are looked up in the same map by suitsId.
     */
    override fun requestStoreNewItem(
        context: Context,
        itemIds: JSONArray,
        newItemAssistCallback: CosPlayContract.IModel.IDressStoreNewItemAssistCallback
    ) {
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<SparseArray<StoreCategoryRemindInfo>>() {
                override fun onRequestSuccess(storeCategoryRemindInfos: SparseArray<StoreCategoryRemindInfo>) {
                    var hasShiw = false
                    var hasStore = false
                    var hasF = false
                    try {
                        lock.lock()
                        //全新物品标记
                        if (mStoreCategoriesInfo != null) {
                            // Copies the isNew flag onto each store category found in the reply.
                            // hasShiw becomes true as soon as any category is new after the
                            // update.
                            for (storeCategoreyInfo in mStoreCategoriesInfo!!) {
                                val storeCategory =
                                    storeCategoryRemindInfos[storeCategoreyInfo.getStoreCategoryId()]
                                if (storeCategory != null) {
                                    storeCategoreyInfo.setIsNew(storeCategory.isNew)
                                }
                                if (!hasShiw) {
                                    hasShiw = storeCategoreyInfo.isNew
                                }
                            }
                        }
                        if (cosPlayStoreSuitsInfo != null) {
                            val fthis: CosPlayStoreSuitsInfo = cosPlayStoreSuitsInfo as CosPlayStoreSuitsInfo
                            // Does the same for the cached suits, and hasStore records whether any
                            // suit is new.
                            for (suitInfo in fthis.list) {
                                val tem = storeCategoryRemindInfos[suitInfo.suitsId]
                                tem?.let { suitInfo.setIsNew(it.isNew) }
                                if (!hasStore) {
                                    hasStore = suitInfo.isNew()
                                }
                            }
                        }

                        val currentDetailInfo = cosPlayStoreDetailInfo
                        if (currentDetailInfo != null) {
                            var item: DressShopItemInfo
                            // Clears the new flag on each item of the cached store page whose id
                            // was in the request. For example, sending [12, 40] clears the flag
                            // only on the items with ids 12 and 40.
                            for (i in currentDetailInfo.items.indices) {
                                item = currentDetailInfo.items.get(i)
                                val ids: JSONArray = itemIds
                                for (j in 0 until ids.length()) {
                                    val itemJsonId: Int = ids.optInt(j)
                                    if (item.itemId == itemJsonId) {
                                        item.setIsNew(false)
                                    }
                                }
                            }
                        }

                    } finally {
                        lock.unlock()
                    }

                    // Reports whether any category or suit is still new, together with the ids
                    // sent and the raw reply.
                    newItemAssistCallback.onStoreNewItemSuccess(
                        hasShiw || hasStore || hasF, itemIds, storeCategoryRemindInfos
                    )
                }

                override fun onRequestFailed(errno: Int, errMsg: String) {
                    newItemAssistCallback.onStoreNewItemFail(errno, errMsg)
                }
                override fun onParseData(jsonObject: JSONObject?): SparseArray<StoreCategoryRemindInfo>? {
                    if (jsonObject == null) return null
                    val list = SparseArray<StoreCategoryRemindInfo>()
                    val categories: JSONArray? = jsonObject.optJSONArray("categories")
                    if (categories != null) {
                        for (i in 0 until categories.length()) {
                            val categoreyInfo = StoreCategoryRemindInfo(categories.optJSONObject(i))
                            list.put(categoreyInfo.categoryId, categoreyInfo)
                        }
                    }
                    return list
                }
            })
            .interfaceName("/api/dress/store/view")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("itemsId", itemIds.toString())
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * True when the item's id is a key of the worn map. It is false when no map exists.
     */
    override fun isTakeOn(dressItemInfo: DressItemInfo): Boolean {
        val currentMap = currentDressLiveData.value
        return currentMap?.get(dressItemInfo.itemId) != null
    }

    override fun resetStoreCategoriesInfo() {
        mVipDiscount = ""
        mStoreCategoriesInfo = null
    }

    /**
     * Returns without calling the callback when dressMinInfo is null. The items parameter is the
     * saved items as a JSON array string, or an empty string when the dress info is absent.
     */
    override fun requestMineDressInfo(
        context: Context,
        callback: CosPlayContract.IModel.IMineDressInfoCallback
    ) {
        val info = dressMinInfo ?: return
        val orderList: JSONArray? = info.dressInfo?.itemsJson()
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<List<DressItemInfo>>() {
                override fun onRequestSuccess(dressItemInfos: List<DressItemInfo>) {
                    setMinDressInfoList(dressItemInfos)
                    callback.onMineDressInfoSuccess(dressItemInfos)
                }

                override fun onRequestFailed(errno: Int, errMsg: String) {
                    callback.onMineDressInfoFailed(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): List<DressItemInfo>? {
                    if (jsonObject == null) return null
                    val infos: MutableList<DressItemInfo> =
                        ArrayList()
                    val items: JSONArray? = jsonObject.optJSONArray("items")
                    if (items != null) {
                        for (i in 0 until items.length()) {
                            val infoTemp: JSONObject? = items.optJSONObject(i)
                            val newInfo = DressItemInfo(infoTemp)
                            infos.add(newInfo)
                        }
                    }
                    return infos
                }
            })
            .interfaceName("/api/dress/v2/items")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("items", orderList?.toString() ?: "")
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * Wraps a single id in brackets for the same endpoint, for example "17" becomes "[17]". The
     * reply goes to DressInfoRequestCallback and is not cached here.
     */
    override fun requestDressInfo(
        context: Context,
        dressId: String,
        callback: CosPlayContract.IModel.IDressInfoCallback
    ) {
        OwnRequest.OwnRequestBuilder(
            context,
            DressInfoRequestCallback(callback)
        )
            .interfaceName("/api/dress/v2/items")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("items", "[$dressId]")
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * isRequestList selects both the acquired endpoint and the acquired cache. The loading
     * indicator is shown only for the first page.
     */
    override fun requestCategoryDetail(
        context: Context,
        categoryId: Int,
        offset: Int,
        orderType: String,
        isRequestList: Boolean,
        callback: CosPlayContract.IModel.IRequestCategoryDetailCallback
    ) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<DressItemInfo>>() {

            override fun onRequestSuccess(dressItemInfos: List<DressItemInfo>) {
                // The callback receives the merged cached list, while isHasMore comes from the new
                // page alone. An empty page therefore ends paging while the earlier items are
                // still shown.
                val result: List<DressItemInfo> = cacheCategoryDetail(
                    if (isRequestList) categoryDetailListHasGot else categoryDetailListNotGot
                    , categoryId, orderType, dressItemInfos, offset
                )
                val isHasMore: Boolean = !CollectionUtils.isEmpty(dressItemInfos)
                callback.onRequestCategoryDetailSuccess(
                    categoryId,
                    offset,
                    orderType,
                    result,
                    isHasMore
                )
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onRequestCategoryDetailFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): List<DressItemInfo>? {
                if (jsonObject == null) return null
                val infos: MutableList<DressItemInfo> =
                    ArrayList()
                val items: JSONArray? = jsonObject.optJSONArray("items")
                if (items != null) {
                    for (i in 0 until items.length()) {
                        val infoTemp: JSONObject? = items.optJSONObject(i)
                        val newInfo = DressItemInfo(infoTemp)
                        infos.add(newInfo)
                    }
                }
                return infos
            }
        })
            .interfaceName(if (isRequestList) "/api/dress/v2/category/acquired" else "/api/dress/v2/category/unacquired")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("categoryId", categoryId.toString())
            .param("offset", offset.toString())
            .param("orderBy", orderType)
            .isShowToast(false)
            .httpRequestLoadingEnum(
                if (offset == 0) HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    override fun requestFragmentList(
        context: Context,
        offset: Int,
        callback: CosPlayContract.IModel.IRequestFragmentCallback
    ) {
        // A refresh clears the fragment list before the request, so it stays empty if the request
        // fails. FragmentListRequestCallback adds the results.
        if (offset == 0) assistFragmentList.clear()
        OwnRequest.OwnRequestBuilder(
            context,
            FragmentListRequestCallback(offset, this, callback)
        )
            .interfaceName("/api/dress/v2/fragments")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("offset", offset.toString())
            .isShowToast(false)
            .httpRequestLoadingEnum(
                if (offset == 0) HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn().enqueue()
    }

    /**
     * 将请求数据缓存在分类管理器中
     *
     * @param cacheList
     * @param categoryId
     * @param orderType
     * @param newResult
     * @param offset
     * @return 缓存后的物品列表
     */
    private fun cacheCategoryDetail(
        cacheList: SparseArray<DressCategoryDetailInfo>,
        categoryId: Int,
        orderType: String?,
        newResult: List<DressItemInfo>,
        offset: Int
    ): List<DressItemInfo> {
        // With the same category and order, offset 0 replaces the cached items. A later page is
        // appended only when the cache holds no more than offset items. For example, 20 cached at
        // offset 20 grows to 40, and a repeat of offset 20 with 40 cached appends nothing. A new
        // category or order starts a fresh entry with this page.
        val categoryInfo = cacheList.get(categoryId)
        if (categoryInfo != null && categoryInfo.orderType == orderType) {
            // 如果订单类型相同则直接添加到对应页去
            if (offset == 0) categoryInfo.dressItems = newResult else {
                if (categoryInfo.dressItems.size <= offset) {
                    categoryInfo.addDressItems(newResult)
                }
            }
            return categoryInfo.dressItems
        }
        cacheList.put(
            categoryId,
            DressCategoryDetailInfo(orderType, categoryId, newResult)
        )
        return newResult
    }

    /**
     * The current map goes onto undo, and the match's items become the worn map. When two items
     * share an itemId, the later one wins.
     */
    override fun putOnMatch(matchId: Int, list: List<DressItemInfo>) {
        addPrevStep(getCurrentDressData())
        val array = SparseArray<DressItemInfo>()
        for (dressItemInfo in list) {
            array.put(dressItemInfo.itemId, dressItemInfo)
        }
        currentDressLiveData.value = array
    }

    override fun cleanFragmentList() {
        assistFragmentList.clear()
    }

    /**
     * The gift package request and its result are handled by HomeData and PackInfoListener. This
     * model keeps no state from it.
     */
    override fun requestPackInfo(context: Context) {
        val homeData = HomeData(context)
        homeData.setOnRequestGiftPackageListener(PackInfoListener())
        homeData.showGiftPackage(false)
    }

    override fun cleanCategoryDetail() {
        categoryDetailListHasGot.clear()
        categoryDetailListNotGot.clear()
    }

    /**
     * Removes the first cached match with this id from the list and queues it for requestDelMatch.
     * Nothing happens when no match list is loaded or no match has that id.
     */
    override fun signDelMatch(matchId: Int) {
        if (dressMatchInfo == null) return
        var matchInfo: MatchInfo? = null
        for (info in dressMatchInfo?.matches!!) {
            if (matchId == info.matchId) {
                matchInfo = info
                break
            }
        }
        if (matchInfo != null) {
            (dressMatchInfo as DressMatchInfo).matches?.remove(matchInfo)
            tempDelMatchInfo.add(matchInfo)
        }
    }

    /**
     * Pending deletions are cleared whenever there are any. matchActionCallBack is notified even
     * when nothing was pending.
     */
    override fun cancelDelMatch() {
        if (!CollectionUtils.isEmpty(tempDelMatchInfo)) {
            if (!CollectionUtils.isEmpty(tempDelMatchInfo)) {
                // Restored matches are merged back and re-sorted with MatchIdDescComparator to
                // rebuild the original order.
                val tempMatches: java.util.ArrayList<MatchInfo> =
                    dressMatchInfo?.matches ?: java.util.ArrayList()
                // When no match list is loaded, the restored matches go into a new list that is
                // never stored, and setMatches is skipped.
                tempMatches.addAll(tempDelMatchInfo)
                tempMatches.sortWith(MatchIdDescComparator)
                tempDelMatchInfo.clear()
                dressMatchInfo?.setMatches(tempMatches)
            }
        }
        if (matchActionCallBack != null) {
            matchActionCallBack?.onCancelDelMatch()
        }
    }

    override fun hasTempDelMatch(): Boolean {
        return !CollectionUtils.isEmpty(tempDelMatchInfo)
    }

    // 尝试穿当前方案
    override fun onRequestMatchDetail(context: Context, matchId: Int) {
        // The match's items go to matchActionCallBack without changing the worn map, and the
        // receiver decides whether to call putOnMatch. It is the only request here built with
        // isShowToast(true).
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<List<DressItemInfo>>() {

                override fun onRequestSuccess(result: List<DressItemInfo>) {
                    matchActionCallBack?.onRequestMatchSuccess(matchId, result)
                }

                override fun onRequestFailed(errno: Int, errMsg: String) {
                    matchActionCallBack?.onRequestMatchFailed(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): List<DressItemInfo>? {
                    if (jsonObject == null) return null
                    val infos: MutableList<DressItemInfo> =
                        java.util.ArrayList()
                    val items: JSONArray? = jsonObject.optJSONArray("items")
                    if (items != null) {
                        for (i in 0 until items.length()) {
                            val infoTemp: JSONObject? = items.optJSONObject(i)
                            val newInfo = DressItemInfo(infoTemp)
                            infos.add(newInfo)
                        }
                    }
                    return infos // 调取解析物品列表
                }
            })
            .interfaceName("/api/dress/v2/user/match")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("matchId", matchId.toString())
            .isShowToast(true)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
            .buildOwn().enqueue()
    }

    /**
     * Returns the cached store page only when it belongs to storeId. Otherwise it returns null,
     * even when a page for another category is cached.
     */
    override fun getStoreDetailById(storeId: Int): CosPlayStoreDetailInfo? {
        if (cosPlayStoreDetailInfo != null
            && (storeId == cosPlayStoreDetailInfo?.storeCategoryId)
        ) return cosPlayStoreDetailInfo
        return null
    }

    override fun getCurrentCosPlayStoreDetailInfo(): CosPlayStoreDetailInfo? {
        return cosPlayStoreDetailInfo
    }

    /**
     * Returns false when either argument is null. Adding an item that is already worn removes it
     * and returns true. Otherwise the category conflicts are applied, any item of the same
     * category is removed, and the item is added. The result tells whether anything was taken off.
     */
    private fun addAssist(itemInfo: DressItemInfo?, assistDataArray: SparseArray<DressItemInfo>?): Boolean {
        val item = itemInfo ?: return false
        val arrays = assistDataArray ?: return false
        val cache = arrays[item.itemId]
        // 已经再穿戴中的就脱下
        if (cache != null) {
            arrays.remove(item.itemId)
            return true
        }
        // 是否因为冲突脱下了其他物品
        var isForceTakeOff = false

        when (item.categoryId) {
            // 穿上102类时脱下103、104、203、204类
            102 -> {
                // Keys are collected first and removed afterwards, because removing entries while
                // walking by index would shift the positions still to be visited.
                val tempBastRemoveSmallId: MutableList<Int> = ArrayList()
                for (i in 0 until arrays.size()) {
                    val key = arrays.keyAt(i)
                    val tem = arrays.valueAt(i)
                    if (tem.categoryId == 103 || tem.categoryId == 104
                        || tem.categoryId == 203 || tem.categoryId == 204
                    ) {
                        tempBastRemoveSmallId.add(key)
                    }
                }

                tempBastRemoveSmallId.forEach {
                    arrays.remove(it)
                }
                // For example, worn {5: category 103, 9: category 204, 11: category 300} plus item
                // 20 of category 102 removes 5 and 9. The result is {11, 20}, and the method
                // returns true.
                isForceTakeOff = !CollectionUtils.isEmpty(tempBastRemoveSmallId)
            }

            // 穿上103、104、203、204类时脱下102类
            103, 104, 203, 204 -> {
                // Only the first category 102 item found is removed.
                var top = -1
                for (i in 0 until arrays.size()) {
                    val tem = arrays[arrays.keyAt(i)]
                    if (tem.categoryId == 102) {
                        top = tem.itemId
                        break
                    }
                }
                if (top != -1) {
                    arrays.remove(top)
                    isForceTakeOff = true
                }
            }
        }
        // 同一分类互相替换
        var removeItemId = -1
        // Only the first worn item of the same category is swapped out.
        for (i in 0 until arrays.size()) {
            val itemTempInFor = arrays[arrays.keyAt(i)]
            if (itemTempInFor != null && itemTempInFor.categoryId == item.categoryId
            ) {
                removeItemId = itemTempInFor.itemId
                break
            }
        }
        if (removeItemId != -1) {
            arrays.remove(removeItemId)
            isForceTakeOff = true
        }
        arrays.put(item.itemId, item)
        return isForceTakeOff
    }


    /**
     * Sorts by itemId in descending order, for example [3, 9, 5] becomes [9, 5, 3]. Null lists and
     * lists with fewer than two items are left unchanged.
     */
    internal fun orderById(list: ArrayList<DressItemInfo>?) {
        if ((list?.size ?: 0) > 1) {
            list?.sortWith(Comparator { assistInfo1, assistInfo2 ->
                0 - (assistInfo1.itemId - assistInfo2.itemId)
            })
        }
    }
}
