/*
 * Runs the logic of the dress-up screen. It turns intents, tab clicks and button actions into
 * model requests, and it pushes the results back to the view. Most request state is kept as bits
 * in mFlags, with the category-list state in mFlags2. Each data set moves through loading, success
 * and failed bits, and later tab switches read those bits to choose between cached data, a spinner
 * and a fresh request. Startup runs as a chain: requestMine, then the owned-dress request, then
 * the first avatar canvas build, then opening the side bar on the tab taken from the intent.
 * currentRightTabType records which right-hand panel is showing, and many callbacks check it
 * before drawing.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo
import com.pelnoren.chunk.app.cosplay.info.EnablePurchaseInfo
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.cosplay.box.CosPlaySoundEffectsManager
import com.pelnoren.chunk.controller.activity.cosplay.box.view.GiftBoxActivity
import com.pelnoren.chunk.controller.activity.dress.DressComposeActivity
import com.pelnoren.chunk.controller.activity.dress.DressShareActivity
import com.pelnoren.chunk.controller.activity.dress.DressTabView
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.dialog.user.fashions.DressConfirmDialog
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity
import com.pelnoren.chunk.model.cosplay.DressCategoryInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.model.cosplay.DressMatchInfo
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreDetailInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreSuitsInfo
import com.pelnoren.chunk.model.dress.DressCompound
import com.pelnoren.chunk.model.dress.DressMineInfo
import com.pelnoren.chunk.model.dress.DressSuits
import com.pelnoren.chunk.model.dress.StoreCategoryRemindInfo
import com.pelnoren.chunk.model.gift.DressShopData
import com.pelnoren.party.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Also acts as the new-item callback: assistClick passes this object to the model's onAssistClick,
 * and the model reports back through onNewItemSuccess and onNewItemFail.
 */
class CosPlayPresenter : CosPlayContract.IPresenter(), CosPlayContract.IModel.IDressNewGotAssistCallback {

    /**
     * Bit set for almost all state, read and written only through hasFlag, addFlag and removeFlag.
     * The companion object gives each of the 32 bits to exactly one flag.
     */
    private var mFlags: Int = 0
    /**
     * Second bit set, used only for the category-list loading, success and failed bits (the FLAG2_
     * constants).
     */
    private var mFlags2: Int = 0

    /**
     * Which right-hand panel is showing. Many async callbacks compare against it and drop their
     * result if the user has moved to another panel.
     */
    @IRightTabType
    private var currentRightTabType: Int = IRightTabType.TAB_ALL_CATEGORY
    /**
     * Id of the open match detail; 0 means no detail is open. onRightTabChanged index 5 reopens
     * this detail while it is non-zero.
     */
    private var currentMatchId: Int = 0
    /**
     * Category whose detail list was last requested; 0 means none. Index 0 in onRightTabChanged
     * reopens it while it is non-zero.
     */
    private var categoryId: Int = 0
    /**
     * requestCategoryHasGotDetail sets this to 0 and requestCategoryNotGotDetail sets it to 1.
     * requestCategoryDetail picks the model call and the sort order from it.
     */
    @IDressAcquireStatusType
    private var acquireType: Int = 0
    /**
     * Store classify id whose detail list is current. 0 means no detail is open, and the refresh
     * and back paths test it for exactly that.
     */
    private var currentStoreDetailClassifyId: Int = 0
    /**
     * Sort order sent with store detail requests. A cached detail is reused only when its
     * orderType equals this value.
     */
    @StoreItemOrderType
    private var storeOrderType: Int = 0
    /**
     * Read from the "isFromRoom" extra. When true, a successful gender switch also asks the model
     * for pack info.
     */
    private var isFromRoom: Boolean = false

    /**
     * Item to try on after the store detail loads: -1 means none, 0 means try every suit in the
     * detail, and a positive id means that single item.
     */
    private var tryDressItemId = -1

    /**
     * Sort order used for the owned (acquireType 0) category detail list.
     */
    @IAttireOrderType
    private var attireGotOrderType: Int = 0
    /**
     * Sort order used for the not-owned (acquireType 1) category detail list. It starts at 2,
     * while the owned order starts at 0.
     */
    @IAttireOrderType
    private var attireNotGotOrderType = 2
    /**
     * Set when a store category is clicked and put back to -1 by resetStoreInfo.
     */
    private var currentDressCategoryId = -1
    /**
     * Gender saved on the first mine success while FLAG_SHOW_STORE_DETAIL is set; it stays -1
     * otherwise. finishInstructions compares the final gender against it.
     */
    private var initialGender = -1

    /**
     * Shared handler for "mark as seen" replies on store items. It is used by try-on, shop clicks
     * and suit try-all, so local "new" badges stay in step with the server.
     */
    private val storeNewItemAssistCallback = object : CosPlayContract.IModel.IDressStoreNewItemAssistCallback {
        override fun onStoreNewItemSuccess(storeHasNew: Boolean, itemIds: JSONArray, list: SparseArray<StoreCategoryRemindInfo>) {
            // The local badge update only happens inside a suits list. Otherwise the reply is only
            // forwarded to the view at the end.
            if (hasFlag(FLAG_IN_SUITS_LIST)) {
                val storeDetailById = mModel.getStoreDetailById(currentStoreDetailClassifyId)
                val cosPlayStoreSuitsInfo = mModel.getCosPlayStoreSuitsInfo()
                if (storeDetailById != null && cosPlayStoreSuitsInfo != null) {
                    var suits: DressSuits? = null
                    // Linear search for the suit whose suitsId equals the detail's
                    // storeCategoryId. There is no break, so if ids repeat, the last match wins.
                    val size = cosPlayStoreSuitsInfo.list.size
                    for (i in 0 until size) {
                        if (cosPlayStoreSuitsInfo.list[i].suitsId == storeDetailById.storeCategoryId) {
                            suits = cosPlayStoreSuitsInfo.list[i]
                        }
                    }
                    // The badges are cleared only when the loaded item count is not a multiple of
                    // 20. For example, 45 items pass this test, while 40 or 0 items skip the whole
                    // update.
                    if (storeDetailById.items.size % 20 != 0) {
                        if (suits != null && suits.isNew()) {
                            val length = itemIds.length()
                            // For each returned id, the first item with that id loses its new
                            // mark. Ids with no matching item are ignored.
                            for (i in 0 until length) {
                                val optInt = itemIds.optInt(i)
                                val size1 = storeDetailById.items.size
                                for (i1 in 0 until size1) {
                                    val info = storeDetailById.items[i1]
                                    if (info.itemId == optInt) {
                                        info.setIsNew(false)
                                        break
                                    }
                                }
                            }
                            // After clearing, a scan for any item that is still new. The suit's
                            // own badge is dropped only when none is left. For example, if 3 items
                            // were new and 2 ids came back, the suit stays new.
                            val size1 = storeDetailById.items.size
                            var stillHasNew = false
                            var i = 0
                            while (i < size1) {
                                if (storeDetailById.items[i].isNew) {
                                    stillHasNew = true
                                    break
                                }
                                i++
                            }
                            if (!stillHasNew) {
                                suits.setIsNew(false)
                            }
                        }
                    }
                }
            }
            // Always runs, whether or not the badge update above happened.
            mView.refreshStoreDetailItemNewAcquire(storeHasNew, itemIds)
        }

        // A failed reply leaves the badges and the view unchanged.
        override fun onStoreNewItemFail(errno: Int, errMsg: String?) {}
    }

    /**
     * Callback for the paged suits list. Only the first page (offset 0 or less) changes the
     * store-info flags and releases the loading counter; later pages only refresh the list.
     */
    private val mDressStoresCallback = object : CosPlayContract.IModel.OnRequestDressStoresCallback {
        override fun onDressStoreListSuccess(offset: Int, cosPlayStoreSuitsInfo: CosPlayStoreSuitsInfo?, count: Int) {
            if (offset <= 0) {
                addFlag(FLAG_STORE_INFO_SUCCESS)
                removeFlag(FLAG_STORE_INFO_LOADING)
                dismissNextWorkLoading()
            }
            // The third argument is true when the page returned any entries (count above 0).
            mView.refreshStoreList(cosPlayStoreSuitsInfo, 1, count > 0)
        }

        override fun onDressStoreListFail(offset: Int, errno: Int, errMsg: String?) {
            if (offset <= 0) {
                addFlag(FLAG_STORE_INFO_FAILED)
                removeFlag(FLAG_STORE_INFO_SUCCESS)
                removeFlag(FLAG_STORE_INFO_LOADING)
                dismissNextWorkLoading()
            }
            // Each failed page, first or later, is reported with its offset, so the view can tell
            // a failed first load from a failed "load more".
            mView.onRightStoreFail(offset, errno, errMsg)
        }
    }

    /**
     * Callback for store detail requests. On success it records the classify id, draws the detail,
     * and then carries out any try-on that was pending from the launching intent.
     */
    private val mDressStoreDetailCallback = object : CosPlayContract.IModel.IOnRequestDressStoreDetailCallback {

        override fun onRequestDressStoreDetailSuccess(cosPlayStoreDetailInfo: CosPlayStoreDetailInfo?, classifyId: Int, hasMore: Boolean) {
            addFlag(FLAG_STORE_DETAIL_INFO_SUCCESS)
            removeFlag(FLAG_STORE_DETAIL_INFO_LOADING)
            removeFlag(FLAG_STORE_DETAIL_INFO_FAILED)
            dismissNextWorkLoading()
            // FLAG_IGNORE_SHOP_COUNT skips the shop statistics call for exactly one success and is
            // then cleared. onIViewReceivedIntent and handleActivityResult set it before a detail
            // load.
            if (!hasFlag(FLAG_IGNORE_SHOP_COUNT)) {
                dressShopCount(classifyId)
            } else {
                removeFlag(FLAG_IGNORE_SHOP_COUNT)
            }
            // Updated only after success, so the back paths in onRightTabChanged see the id that
            // was really loaded.
            currentStoreDetailClassifyId = classifyId

            (mView as CosPlayContract.IView).refreshStoreDetail(cosPlayStoreDetailInfo, 1, hasFlag(FLAG_IN_SUITS_LIST), hasMore)
            // The try-on runs once: the flag is cleared before the item search, so later pages or
            // reloads do not repeat it.
            if (hasFlag(FLAG_TRY_DRESS)) {
                removeFlag(FLAG_TRY_DRESS)
                if (cosPlayStoreDetailInfo != null) {
                    // Example: tryDressItemId 7 with an item 7 in the page marks it seen (if it is
                    // newly acquired) and puts it on. If item 7 is not in the page, the model is
                    // asked for that item's info instead.
                    if (tryDressItemId > 0) {
                        var hasAssist = false
                        for (itemInfo in cosPlayStoreDetailInfo.items) {
                            if (itemInfo != null && itemInfo.itemId == tryDressItemId) {
                                hasAssist = true
                                if (itemInfo.isNewAcquired) {
                                    val itemIds = JSONArray()
                                    itemIds.put(itemInfo.itemId)
                                    (mModel as CosPlayContract.IModel).requestStoreNewItem(mView.onProvideViewInstance() as Context, itemIds, storeNewItemAssistCallback)
                                }
                                // With takeOff false. assistClick returns early while
                                // FLAG_BUILD_PUPPET is set, so the try-on is dropped if the canvas
                                // is still building.
                                assistClick(itemInfo, false, false)
                                break
                            }
                        }

                        if (!hasAssist) {
                            (mModel as CosPlayContract.IModel).requestDressInfo(mView.onProvideViewInstance() as Context, tryDressItemId.toString(), CosPlayPresenterDressInfoCallback(this@CosPlayPresenter))
                        }
                    } else if (tryDressItemId == 0) {
                        onTryAllSuits(cosPlayStoreDetailInfo)
                    }
                }
            }
        }

        override fun onRequestDressStoreDetailFail(offset: Int, errno: Int, errMsg: String?) {
            addFlag(FLAG_STORE_DETAIL_INFO_FAILED)
            removeFlag(FLAG_STORE_DETAIL_INFO_LOADING)
            removeFlag(FLAG_STORE_DETAIL_INFO_SUCCESS)
            dismissNextWorkLoading()
            mView.storeDetailFailed(offset, errno, errMsg)
        }
    }

    /**
     * Listener for global events. Event 45 redraws the mine header from the model's current info,
     * and event 52 refreshes the VIP status. Both are posted to the UI thread because events may
     * arrive from other threads. It is added in onIViewCreated and removed in onIViewDestroyed.
     */
    private val listener = EventObserver { _, eventId, _ ->
        when (eventId) {
            45 -> mView.onProvideViewInstance().runOnUiThread { mView.onRefreshMineUI(mModel.offerDressMineInfo()) }
            52 -> mView.onProvideViewInstance().runOnUiThread { mView.refreshVipStatus() }
        }
    }

    /**
     * Counter of requests that are showing the shared loading indicator. showNetWorkLoading
     * increments it and dismissNextWorkLoading decrements it. The indicator hides when the count
     * drops to zero or below.
     */
    private val netWorkLoadingCount = AtomicInteger(0)

    private val hasNetworkLoading: Boolean
        get() = hasFlag(FLAG_NETWORK_LOADING)

    /**
     * True while the avatar canvas is being built. assistClick ignores taps during this time.
     */
    private val hasBuildPuppetLoading: Boolean
        get() = hasFlag(FLAG_BUILD_PUPPET)

    /**
     * Reads the launch extras. A non-zero store classify id makes the first side-bar opening jump
     * straight to that store detail. It sets the suits-list context and skips the first shop
     * count, and it adds the try-on flag when an item id extra is present.
     */
    protected override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // A missing extra gives tab type 0, which replaces the field's declared default.
            currentRightTabType = intent.getIntExtra(RIGHT_SIDE_DEFAULT_SELECT, 0)
            currentStoreDetailClassifyId = intent.getIntExtra(RIGHT_SIDE_STORE_CLASSIFY_ID, 0)
            tryDressItemId = intent.getIntExtra(RIGHT_SIDE_STORE_CLASSIFY_ITEM_ID, -1)
            isFromRoom = intent.getBooleanExtra("isFromRoom", false)
            if (currentStoreDetailClassifyId != 0) {
                addFlag(FLAG_SHOW_STORE_DETAIL)
                addFlag(FLAG_IGNORE_SHOP_COUNT)
                addFlag(FLAG_IN_SUITS_LIST)
                // Any value other than -1, including 0 for "try all", arms FLAG_TRY_DRESS.
                if (tryDressItemId != -1) {
                    addFlag(FLAG_TRY_DRESS)
                }
            }
        }
    }

    /**
     * For a relaunch of a live screen. A classify id forces a fresh detail request straight away;
     * without one, the screen switches to the store tab (index 3) through the usual edit-check
     * path. tryDressItemId is not read here, so a new intent triggers no try-on.
     */
    protected override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        if (intent != null) {
            currentRightTabType = intent.getIntExtra(RIGHT_SIDE_DEFAULT_SELECT, 0)
            currentStoreDetailClassifyId = intent.getIntExtra(RIGHT_SIDE_STORE_CLASSIFY_ID, 0)
            isFromRoom = intent.getBooleanExtra("isFromRoom", false)
            if (currentStoreDetailClassifyId != 0) {
                requestStoreDetail(currentStoreDetailClassifyId, 0, true)
            } else {
                beforeTabChang(3)
            }
        }
    }

    /**
     * Wires the model's callbacks before anything is requested. The first requestMine must come
     * after this, because its chain builds the canvas through the callback set here.
     */
    protected override fun onIViewCreated() {
        super.onIViewCreated()
        val modelV2 = mModel as CosPlayModel
        // Canvas build progress drives FLAG_BUILD_PUPPET. Start sets it, and progress of 100 or
        // more or a failure clears it. Each partial result still redraws the avatar; for example,
        // progress 60 redraws but keeps taps blocked.
        modelV2.setBuildCanvasCallBack(object : CosPlayContract.IModel.IBuildCanvasCallBack {
            override fun provideContext(): Context? {
                return mView.onProvideViewInstance() as Context
            }

            override fun onStartBuildCanvas() {
                showBuildPuppetLoading()
            }

            override fun onBuildCanvasSuccess(crossDresses: CrossDressDrawEntity, progress: Int) {
                LogUtil.d("CosPlayPresenter", "onBuildCanvasSuccess -->progress:" + progress)
                mView.onRefreshDress(crossDresses)
                if (progress >= 100) {
                    dismissBuildPuppetLoading()
                }
            }

            override fun onBuildCanvasFailed() {
                dismissBuildPuppetLoading()
            }

            override fun onBuildCanvasRepeat() {
                LogUtil.d("CosPlay", "onBuildCanvasRepeat-->")
            }
        })
        // Match actions reported by the model: cancelling pending deletions, and match detail
        // loads that were started by matchDetail or refreshRightTab.
        modelV2.setMatchActionCallBack(object : IMatchActionCallBack {
            // On the match list, edit mode is left and the list is redrawn. On other tabs the list
            // is only refreshed in the background.
            override fun onCancelDelMatch() {
                if (currentRightTabType == IRightTabType.TAB_MATCH_LIST) {
                    removeFlag(FLAG_MATCH_IS_EDIT_STATUS)
                    mView.showRightMatchList(modelV2.getDressMatchInfo(), false, 1)
                } else {
                    mView.refreshRightMatchList(modelV2.getDressMatchInfo(), false, 1)
                }
                mView.onMatchLitExitEditStatus()
            }

            override fun onRequestMatchSuccess(matchId: Int, matchDressItemList: List<DressItemInfo>) {
                if (currentRightTabType == IRightTabType.TAB_MATCH_DETAIL) {
                    // The items are put on only when the reply is for the match still selected.
                    // The detail list is drawn for whatever match id the reply carries.
                    if (currentMatchId == matchId) {
                        (mModel as CosPlayContract.IModel).putOnMatch(matchId, matchDressItemList)
                    }
                    mView.showRightMatchDetailList(matchId, matchDressItemList.toMutableList())
                }
            }

            override fun onRequestMatchFailed(error: Int, errorMsg: String?) {
                mView.onRequestMatchDetailFailed()
            }

            override fun onTrySuits() {

            }
        })
        // The model reports the worn items through this observer, tied to the activity's
        // lifecycle. Each report keeps the current-dress tab in step.
        modelV2.setCurrentDressObserver(mView.onProvideViewInstance() as BaseActivity) { syncCurrentTabDress(it) }

        requestMine()

        // Listens only for events 45 and 52, the same ids that listener handles.
        EventProxy.addEventListener(listener, 45, 52)
    }

    /**
     * Reloads the mine data after returning from a web page, but only if toWebIntent left
     * FLAG_LEAVE_FROM_WEB_INTENT set.
     */
    protected override fun onIViewRestarted() {
        super.onIViewRestarted()
        if (hasFlag(FLAG_LEAVE_FROM_WEB_INTENT)) {
            removeFlag(FLAG_LEAVE_FROM_WEB_INTENT)
            requestMine()
        }
    }

    /**
     * Releases the shared sound-effects manager and unregisters the event listener, so no event
     * can reach a presenter that has been destroyed.
     */
    protected override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        CosPlaySoundEffectsManager.ins().release()
        EventProxy.removeEventListener(listener)
    }

    /**
     * Skipped while the current-dress tab is showing. Otherwise it shows or hides that tab
     * depending on whether anything is worn, and it rebuilds the tab's list so the tab is correct
     * when it is next opened.
     */
    private fun syncCurrentTabDress(list: SparseArray<DressItemInfo>?) {
        if (currentRightTabType != IRightTabType.TAB_CURRENT_DRESS) {
            mView.onShowCurrentDressTab(!CollectionUtils.isEmpty(list))
            val modelV2 = mModel as CosPlayModel
            modelV2.buildCurrentTabDressList(list)
        }

    }

    /**
     * End of the startup chain, reached after the owned dresses load. It applies the mine state,
     * marks the main layout as loaded (status 3), builds the canvas once, and opens the side bar
     * unless a gender switch asked it not to.
     */
    private fun onCosPlayResourceInitComplete() {
        onMineDressSuccess()
        mView.onReceiveStateFrameLayoutStatus(3)
        // FLAG_FIRST_BUILD_PUPPET makes the canvas build happen once per load. resetData clears
        // it, so a gender switch rebuilds the canvas.
        if (!hasFlag(FLAG_FIRST_BUILD_PUPPET)) {
            addFlag(FLAG_FIRST_BUILD_PUPPET)
            val dressMinInfo = (mModel as CosPlayModel).getDressMinInfo()
            if (dressMinInfo != null) {
                (mModel as CosPlayContract.IModel).buildCanvas(mView.onProvideViewInstance() as Context, dressMinInfo.dressInfo.items)
            }
        }
        // The suppress flag is used up by one completion: the side bar stays shut this time and
        // opens automatically again after the next full load.
        if (!hasFlag(FLAG_MINE_BACK_NOT_AUTO_SHOW_RIGHT_SIDE)) {
            openRightSideBar(currentRightTabType)
        } else {
            removeFlag(FLAG_MINE_BACK_NOT_AUTO_SHOW_RIGHT_SIDE)
        }
    }

    public override fun offerDressMineInfo(): DressMineInfo? {
        return mModel.offerDressMineInfo()
    }

    /**
     * Guard in front of tab switches. If the match list is in edit mode with deletions still
     * pending, a confirm dialog comes up first. One choice switches the tab and then sends the
     * deletions; the other switches the tab and then cancels them.
     */
    public override fun beforeTabChang(index: Int) {
        if (currentRightTabType == IRightTabType.TAB_MATCH_LIST && hasFlag(FLAG_MATCH_IS_EDIT_STATUS)) {
            if (mModel.hasTempDelMatch()) {
                val activity = mView.onProvideViewInstance() as BaseActivity
                DressConfirmDialog.show(activity, activity.getString(R.string.dress_outfits_save_hint_str), activity.getString(R.string.cancel), activity.getString(R.string.save), object : OnBaseClickListener() {
                    override fun onBaseClick(v: View) {
                        onRightTabChanged(index)
                        requestDelMatch()
                    }
                }, object : OnBaseClickListener() {
                    override fun onBaseClick(v: View) {
                        onRightTabChanged(index)
                        (mModel as CosPlayContract.IModel).cancelDelMatch()
                    }
                }, true)
            } else {
                // Edit mode with nothing pending: edit mode is left without asking, then the tab
                // switches.
                setMatchListStatus(false)
                onRightTabChanged(index)
            }
        } else {
            onRightTabChanged(index)
        }
    }

    /**
     * The blank-view tap skips the edit-mode guard in beforeTabChang.
     */
    override fun blankViewClick(@DressTabView.ItemType index: Int) {
        onRightTabChanged(index)
    }

    /**
     * Central tab router. Index -1 moves up one level from a detail panel to its list, 0 is
     * categories, 1 is current dress, 2 is fragments, 3 is store, 4 is more, and 5 is matches.
     * Each branch updates currentRightTabType and then reuses cached data, shows a spinner for a
     * request already in flight, or starts a new request.
     */
    private fun onRightTabChanged(@DressTabView.ItemType index: Int) {
        val model = mModel as CosPlayModel
        when (index) {
            -1 -> when (currentRightTabType) {
                // From a category detail, back returns to the category list and reloads it with
                // readCache true.
                IRightTabType.TAB_ALL_CATEGORY_DETAIL -> {
                    currentRightTabType = IRightTabType.TAB_ALL_CATEGORY
                    requestCategoryList(true)
                }
                IRightTabType.TAB_MATCH_DETAIL -> {
                    currentRightTabType = IRightTabType.TAB_MATCH_LIST
                    currentMatchId = 0
                    mView.showRightMatchList(model.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                }
                // From the suits list, back leaves the suits context and reloads the store
                // categories from scratch.
                IRightTabType.TAB_STORE_SUITS_LIST -> {
                    removeFlag(FLAG_IN_SUITS_LIST)
                    currentStoreDetailClassifyId = 0
                    currentRightTabType = IRightTabType.TAB_STORE_CATEGORIES
                    reloadStoreCategoriesList()
                }
                // From a store detail, back returns to the suits list if the detail was opened
                // from one (reusing cached suits when present). Otherwise it returns to the
                // categories.
                IRightTabType.TAB_STORE_DETAIL -> {
                    currentStoreDetailClassifyId = 0
                    if (hasFlag(FLAG_IN_SUITS_LIST)) {
                        currentRightTabType = IRightTabType.TAB_STORE_SUITS_LIST
                        val cosPlayStoreSuitsInfo = mModel.getCosPlayStoreSuitsInfo()
                        if (cosPlayStoreSuitsInfo != null) {
                            mView.showRightStoreList(cosPlayStoreSuitsInfo, 1)
                        } else {
                            mView.showRightStoreList(cosPlayStoreSuitsInfo, 0)
                            (mModel as CosPlayContract.IModel).requestStoresSuitsList(mView.onProvideViewInstance() as Context, 0, mDressStoresCallback)
                        }
                    } else {
                        removeFlag(FLAG_IN_SUITS_LIST)
                        currentRightTabType = IRightTabType.TAB_STORE_CATEGORIES
                        reloadStoreCategoriesList()
                    }
                }
            }
            // The category tab reopens the last category detail while categoryId is non-zero;
            // otherwise it loads the category list from cache.
            0 -> when (currentRightTabType) {
                IRightTabType.TAB_ALL_CATEGORY -> requestCategoryList(true)
                IRightTabType.TAB_ALL_CATEGORY_DETAIL -> {
                    categoryId = 0
                    currentRightTabType = IRightTabType.TAB_ALL_CATEGORY
                    requestCategoryList(true)
                }
                else -> if (categoryId != 0) {
                    requestCategoryDetail(categoryId, 0)
                } else {
                    categoryId = 0
                    currentRightTabType = IRightTabType.TAB_ALL_CATEGORY
                    requestCategoryList(true)
                }
            }
            // Re-selecting a tab that is already showing does nothing here for indices 1, 2 and 4.
            1 -> if (currentRightTabType != IRightTabType.TAB_CURRENT_DRESS) {
                currentRightTabType = IRightTabType.TAB_CURRENT_DRESS
                mView.showRightCurrentDress(model.getCurrentTabDressList())
            }
            // The fragment list is drawn from the model's cache when that is not empty; otherwise
            // page 0 is requested.
            2 -> if (currentRightTabType != IRightTabType.TAB_FRAGMENT_DRESS) {
                currentRightTabType = IRightTabType.TAB_FRAGMENT_DRESS
                mView.showRightFragment()
                val allFragmentList = (mModel as CosPlayContract.IModel).getAllFragmentList()
                if (!CollectionUtils.isEmpty(allFragmentList)) {
                    mView.onRightFragmentRequestSuccess(allFragmentList, true)
                } else {
                    requestFragmentList(0)
                }
            }
            // The first store tab opening after an intent with a classify id uses up
            // FLAG_SHOW_STORE_DETAIL and shows that detail in whatever load state it is in. A
            // failed detail is moved back to loading and requested again.
            3 -> if (hasFlag(FLAG_SHOW_STORE_DETAIL)) {
                removeFlag(FLAG_SHOW_STORE_DETAIL)
                currentRightTabType = IRightTabType.TAB_STORE_DETAIL
                if (hasFlag(FLAG_STORE_DETAIL_INFO_SUCCESS)) {
                    mView.showRightStoreDetailList(1)
                } else if (hasFlag(FLAG_STORE_DETAIL_INFO_LOADING)) {
                    showNetWorkLoading()
                    mView.showRightStoreDetailList(0)
                } else if (hasFlag(FLAG_STORE_DETAIL_INFO_FAILED)) {
                    removeFlag(FLAG_STORE_DETAIL_INFO_FAILED)
                    addFlag(FLAG_STORE_DETAIL_INFO_LOADING)
                    showNetWorkLoading()
                    mView.showRightStoreDetailList(0)
                    requestStoreDetail(currentStoreDetailClassifyId, 0, false)
                }
            } else if (currentRightTabType == IRightTabType.TAB_STORE_DETAIL) {
                // Tapping the store tab while a detail is showing works like back: it goes to the
                // suits list or to the categories.
                currentStoreDetailClassifyId = 0
                if (hasFlag(FLAG_IN_SUITS_LIST)) {
                    currentRightTabType = IRightTabType.TAB_STORE_SUITS_LIST
                    val cosPlayStoreSuitsInfo = mModel.getCosPlayStoreSuitsInfo()
                    if (cosPlayStoreSuitsInfo == null) {
                        showNetWorkLoading()
                        mView.showRightStoreList(cosPlayStoreSuitsInfo, 0)
                        (mModel as CosPlayContract.IModel).requestStoresSuitsList(mView.onProvideViewInstance() as Context, 0, mDressStoresCallback)
                    } else {
                        mView.showRightStoreList(cosPlayStoreSuitsInfo, 1)
                    }
                } else {
                    removeFlag(FLAG_IN_SUITS_LIST)
                    currentRightTabType = IRightTabType.TAB_STORE_CATEGORIES
                    reloadStoreCategoriesList()
                }
            } else if (currentRightTabType == IRightTabType.TAB_STORE_SUITS_LIST) {
                removeFlag(FLAG_IN_SUITS_LIST)
                currentStoreDetailClassifyId = 0
                currentRightTabType = IRightTabType.TAB_STORE_CATEGORIES
                reloadStoreCategoriesList()
            } else if (currentRightTabType != IRightTabType.TAB_STORE_CATEGORIES) {
                // Coming from another tab with a detail still selected reopens that detail. With a
                // suits context it reopens the suits list, and otherwise the categories. In each
                // case the loading, success or failed bits decide whether to wait, reuse the data
                // or request again.
                if (currentStoreDetailClassifyId > 0) {
                    currentRightTabType = IRightTabType.TAB_STORE_DETAIL
                    if (hasFlag(FLAG_STORE_DETAIL_INFO_LOADING)) {
                        showNetWorkLoading()
                        mView.showRightStoreDetailList(0)
                    } else if (hasFlag(FLAG_STORE_DETAIL_INFO_FAILED)) { // 重新拉取item列表
                        showNetWorkLoading()
                        mView.showRightStoreDetailList(0)
                        requestStoreDetail(currentStoreDetailClassifyId, 0, false)
                    } else { // 起初进入没有数据
                        mView.showRightStoreDetailList(1)
                    }
                } else if (hasFlag(FLAG_IN_SUITS_LIST)) {
                    currentRightTabType = IRightTabType.TAB_STORE_SUITS_LIST
                    if (hasFlag(FLAG_STORE_INFO_LOADING)) {
                        showNetWorkLoading()
                        val cosPlayStoreSuitsInfo = mModel.getCosPlayStoreSuitsInfo()
                        mView.showRightStoreList(cosPlayStoreSuitsInfo, 0)
                    } else if (hasFlag(FLAG_STORE_INFO_SUCCESS)) { // 成功之后不需要再拉取新数据
                        val cosPlayStoreSuitsInfo = mModel.getCosPlayStoreSuitsInfo()
                        mView.showRightStoreList(cosPlayStoreSuitsInfo, 1)
                    } else { // 起初进入没有数据
                        showNetWorkLoading()
                        mView.showRightStoreList(null, 0)
                        (mModel as CosPlayContract.IModel).requestStoresSuitsList(mView.onProvideViewInstance() as Context, 0, mDressStoresCallback)
                    }
                } else {
                    // The empty discount text and the null list draw the loading state while the
                    // categories request is still running.
                    currentRightTabType = IRightTabType.TAB_STORE_CATEGORIES
                    removeFlag(FLAG_IN_SUITS_LIST)
                    if (hasFlag(FLAG_STORE_CATEGORIES_INFO_LOADING)) {
                        showNetWorkLoading()
                        mView.showRightStoreCategoriesList(0, "", null)
                    } else if (hasFlag(FLAG_STORE_CATEGORIES_SUCCESS)) {
                        mView.showRightStoreCategoriesList(1, mModel.getVipDiscount(), (mModel as CosPlayContract.IModel).getStoreCategories()?.toMutableList())
                    } else {
                        reloadStoreCategoriesList()
                    }
                }
            }
            // The "more" panel needs no data.
            4 -> if (currentRightTabType != IRightTabType.TAB_MORE) {
                currentRightTabType = IRightTabType.TAB_MORE
                mView.showRightMore()
            }
            // Tapping the match tab while the list is showing does nothing. From a detail it
            // returns to the list, and from any other tab it reopens the remembered detail or the
            // list.
            5 -> when (currentRightTabType) {
                IRightTabType.TAB_MATCH_LIST -> {
                    // 已处于搭配列表
                }
                IRightTabType.TAB_MATCH_DETAIL -> {
                    currentMatchId = 0
                    currentRightTabType = IRightTabType.TAB_MATCH_LIST
                    mView.showRightMatchList(model.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 0)
                    if (hasFlag(FLAG_MATCH_INFO_LOADING)) {
                        showNetWorkLoading()
                    } else if (hasFlag(FLAG_MATCH_INFO_FAILED)) {
                        showNetWorkLoading()
                        requestMatchList()
                    } else {
                        mView.refreshRightMatchList(model.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                    }
                }
                else -> if (currentMatchId != 0) {
                    // matchDetail returns early while edit mode is on, but currentRightTabType has
                    // already been set to the detail tab here.
                    currentRightTabType = IRightTabType.TAB_MATCH_DETAIL
                    matchDetail(currentMatchId)
                } else {
                    currentMatchId = 0
                    currentRightTabType = IRightTabType.TAB_MATCH_LIST
                    mView.showRightMatchList(model.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 0)
                    if (hasFlag(FLAG_MATCH_INFO_LOADING)) {
                        showNetWorkLoading()
                    } else if (hasFlag(FLAG_MATCH_INFO_FAILED)) {
                        showNetWorkLoading()
                        requestMatchList()
                    } else {
                        mView.refreshRightMatchList(model.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                    }
                }
            }
            else -> {
                // nothing
            }
        }
        // Runs after every branch, so the current-dress tab's visibility follows the worn items
        // whichever tab was chosen.
        syncCurrentTabDress(model.getCurrentDressList())
    }

    /**
     * Resets the categories to a clean loading state: the flags are cleared, the model's cached
     * categories are dropped, a new request starts, and the view draws status 0 with whatever the
     * model still returns.
     */
    private fun reloadStoreCategoriesList() {
        removeFlag(FLAG_STORE_CATEGORIES_SUCCESS)
        removeFlag(FLAG_STORE_CATEGORIES_FAILED)
        addFlag(FLAG_STORE_CATEGORIES_INFO_LOADING)
        mModel.resetStoreCategoriesInfo()
        requestStoreCategoriesList()
        mView.showRightStoreCategoriesList(0, mModel.getVipDiscount(), (mModel as CosPlayContract.IModel).getStoreCategories()?.toMutableList())
    }

    /**
     * Public entry: passes 0, which replaces currentRightTabType with 0 before the tab is chosen.
     */
    public override fun openRightSideBar() {
        openRightSideBar(0)
    }

    /**
     * Opens the side bar once; repeated calls do nothing until closeRightSideBar clears the flag.
     * A negative defaultTab keeps the current tab type. The tab type is then mapped to a router
     * index, for example TAB_STORE_DETAIL to 3, and any type not listed maps to 0.
     */
    private fun openRightSideBar(defaultTab: Int) {
        if (!hasFlag(FLAG_SHOW_RIGHT_SLIDE_BAR_LAYOUT)) {
            addFlag(FLAG_SHOW_RIGHT_SLIDE_BAR_LAYOUT)
            mView.openSideBar(mModel.offerDressMineInfo())
            if (defaultTab >= 0) {
                currentRightTabType = defaultTab
            }
            var index = 0
            when (currentRightTabType) {
                IRightTabType.TAB_MATCH_LIST, IRightTabType.TAB_MATCH_DETAIL -> {
                    index = 5
                }
                IRightTabType.TAB_CURRENT_DRESS -> {
                    index = 1
                }
                IRightTabType.TAB_FRAGMENT_DRESS -> {
                    index = 2
                }
                IRightTabType.TAB_STORE_SUITS_LIST, IRightTabType.TAB_STORE_DETAIL, IRightTabType.TAB_STORE_CATEGORIES -> {
                    index = 3
                }
                IRightTabType.TAB_MORE -> {
                    index = 4
                }
            }
            onRightTabChanged(index)
        }
    }

    /**
     * Closes the side bar if it is open. When the user config has no dress switch, it then offers
     * a dialog whose listener opens PrivacyActivity.
     */
    public override fun closeRightSideBar() {
        if (hasFlag(FLAG_SHOW_RIGHT_SLIDE_BAR_LAYOUT)) {
            removeFlag(FLAG_SHOW_RIGHT_SLIDE_BAR_LAYOUT)
            mView.closeSideBar()
            if (!BaseUserConfig.ins().hasDressSwitch()) {
                val activity = mView.onProvideViewInstance() as FragmentActivity
                DressConfirmDialog.show(activity, activity.getString(R.string.avatar_change_save_setting),
                        activity.getString(R.string.avatar_change_next),
                        activity.getString(R.string.avatar_change_setting),
                        object : OnBaseClickListener() {
                            override fun onBaseClick(v: View) {
                                mView.onReceivedOpenActivityInstructions(PrivacyActivity::class.java, null, false)
                            }
                        }, true)
            }
        }
    }

    /**
     * Retry button handler. Nothing runs while the mine info or the owned items are loading.
     * Otherwise it retries the first failed step in order: mine info, then owned items, then the
     * category list.
     */
    public override fun reload() {
        if (!hasFlag(FLAG_MINE_INFO_LOADING) && !hasFlag(FLAG_MINE_ITEM_LOADING)) {
            if (hasFlag(FLAG_MINE_INFO_FAILED)) {
                requestMine()
            } else if (hasFlag(FLAG_MINE_INFO_SUCCESS)) {
                if (hasFlag(FLAG_MINE_ITEM_FAILED)) {
                    requestMineDress()
                } else if (hasFlag2(FLAG2_CATEGORIES_INFO_FAILED)) {
                    requestCategoryList(false)
                }
            }
        }
    }

    /**
     * Start of the startup chain. When OptimizeOpenConfig reports this module hidden for the value
     * 128, only the empty page is shown and no flags or loading count change.
     */
    public override fun requestMine() {
        if (OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.CosPlay, 128)) {
            mView.showEmptyPage()
            return
        }
        addFlag(FLAG_MINE_INFO_LOADING)
        showNetWorkLoading()
        // Success hands on to onMineRequestSuccess. Failure marks the mine info failed and
        // switches the main layout to status 2, which reload can later retry.
        mModel.requestMine(mView.onProvideViewInstance() as Context, object : CosPlayContract.IModel.IMineDataCallback {
            override fun onMineDataSuccess(mineInfo: DressMineInfo) {
                addFlag(FLAG_MINE_INFO_SUCCESS)
                removeFlag(FLAG_MINE_INFO_LOADING)
                removeFlag(FLAG_MINE_INFO_FAILED)
                dismissNextWorkLoading()
                onMineRequestSuccess(mineInfo)
            }

            override fun onDressDataFail(errno: Int, errMsg: String?) {
                addFlag(FLAG_MINE_INFO_FAILED)
                removeFlag(FLAG_MINE_INFO_LOADING)
                dismissNextWorkLoading()
                mView.onReceiveStateFrameLayoutStatus(2)
            }
        })
    }

    /**
     * Clears the loading, success and failed bits of every list (categories, matches, store
     * categories, suits and store detail). This makes onMineDressSuccess fetch them all again for
     * the new mine data. switchGender reuses this method.
     */
    private fun onMineRequestSuccess(mineInfo: DressMineInfo) {
        removeFlag2(FLAG2_CATEGORIES_INFO_LOADING)
        removeFlag2(FLAG2_CATEGORIES_INFO_SUCCESS)
        removeFlag2(FLAG2_CATEGORIES_INFO_FAILED)
        removeFlag(FLAG_MATCH_INFO_LOADING)
        removeFlag(FLAG_MATCH_INFO_SUCCESS)
        removeFlag(FLAG_MATCH_INFO_FAILED)
        removeFlag(FLAG_STORE_CATEGORIES_INFO_LOADING)
        removeFlag(FLAG_STORE_CATEGORIES_SUCCESS)
        removeFlag(FLAG_STORE_CATEGORIES_FAILED)
        removeFlag(FLAG_STORE_INFO_LOADING)
        removeFlag(FLAG_STORE_INFO_SUCCESS)
        removeFlag(FLAG_STORE_INFO_FAILED)
        removeFlag(FLAG_STORE_DETAIL_INFO_LOADING)
        removeFlag(FLAG_STORE_DETAIL_INFO_SUCCESS)
        removeFlag(FLAG_STORE_DETAIL_INFO_FAILED)
        // initialGender is saved only on launches that open a store detail directly.
        if (hasFlag(FLAG_SHOW_STORE_DETAIL)) {
            initialGender = mineInfo.dressInfo.gender
        }
        mView.onRefreshMineUI(mineInfo)
        // Continues the chain: the owned-dress load leads on to onCosPlayResourceInitComplete.
        requestMineDress()
    }

    /**
     * Loads the owned dress items. Success goes straight to onCosPlayResourceInitComplete, which
     * sets the item flags and releases the loading count this method took.
     */
    public override fun requestMineDress() {
        addFlag(FLAG_MINE_ITEM_LOADING)
        showNetWorkLoading()
        mModel.requestMineDressInfo(mView.onProvideViewInstance() as Context, object : CosPlayContract.IModel.IMineDressInfoCallback {
            override fun onMineDressInfoSuccess(list: List<DressItemInfo>) {
                onCosPlayResourceInitComplete()
            }

            override fun onMineDressInfoFailed(errno: Int, errMsg: String?) {
                addFlag(FLAG_MINE_ITEM_FAILED)
                removeFlag(FLAG_MINE_ITEM_SUCCESS)
                removeFlag(FLAG_MINE_ITEM_LOADING)
                // Integer.MIN_VALUE is the same bit as FLAG_TO_SHARE_ON_SAVE_SUCCESS (0x80000000
                // as an Int).
                removeFlag(Integer.MIN_VALUE)
                dismissNextWorkLoading()
                mView.onReceiveStateFrameLayoutStatus(2)
            }
        })
    }

    /**
     * Applies the owned-dress data. The current dress is built once per load, the side bar is
     * marked loaded, the reminder dots come from the model's mine info, the open tab is refreshed,
     * and any of the three lists that is neither loading nor loaded is requested.
     */
    private fun onMineDressSuccess() {
        // FLAG_FIRST_ACQUIRED_SUCCESS_BACK makes buildCurrentDressInfo run once; resetData clears
        // it after a gender switch.
        if (!hasFlag(FLAG_FIRST_ACQUIRED_SUCCESS_BACK)) {
            addFlag(FLAG_FIRST_ACQUIRED_SUCCESS_BACK)
            mModel.buildCurrentDressInfo(mView.onProvideViewInstance() as Context)
        }
        addFlag(FLAG_MINE_ITEM_SUCCESS)
        removeFlag(FLAG_MINE_ITEM_LOADING)
        removeFlag(FLAG_MINE_ITEM_FAILED)
        dismissNextWorkLoading()
        mView.onReceiveRightBarStateFrameLayoutStatus(3)
        val dressMinInfo = (mModel as CosPlayModel).getDressMinInfo()
        var hasNewFlag = false
        var hasNewWind = false
        if (dressMinInfo != null) {
            // The category dot follows hasNewGot. The fragment dot is on when something can be
            // compounded or a new fragment exists. Without mine info, both dots are off.
            hasNewFlag = dressMinInfo.hasNewGot()
            hasNewWind = dressMinInfo.compoundable() || dressMinInfo.hasNewFragment()
        }
        mView.onRefreshMineUI(dressMinInfo)
        mView.onRefreshRemind(hasNewFlag, hasNewWind)
        refreshRightTab()
        // onMineRequestSuccess cleared these bits, so after a fresh mine load all three lists are
        // requested again.
        if (!hasFlag2(FLAG2_CATEGORIES_INFO_LOADING) && !hasFlag2(FLAG2_CATEGORIES_INFO_SUCCESS)) {
            requestCategoryList(false)
        }
        if (!hasFlag(FLAG_MATCH_INFO_LOADING) && !hasFlag(FLAG_MATCH_INFO_SUCCESS)) {
            requestMatchList()
        }
        if (!hasFlag(FLAG_STORE_CATEGORIES_INFO_LOADING) && !hasFlag(FLAG_STORE_CATEGORIES_SUCCESS)) {
            requestStoreCategoriesList()
        }
    }

    /**
     * Refreshes only the panel that is showing, after mine data reloads, using the same load-state
     * rules as the tab router.
     */
    private fun refreshRightTab() {
        val model = mModel as CosPlayModel
        when (currentRightTabType) {
            IRightTabType.TAB_ALL_CATEGORY -> requestCategoryList(false)
            IRightTabType.TAB_ALL_CATEGORY_DETAIL -> if (categoryId > 0) {
                requestCategoryDetail(categoryId, 0, false)
            }
            // On the match list, a request in flight keeps the spinner, a failed one is retried,
            // and missing data is requested; otherwise the cached list is shown.
            IRightTabType.TAB_MATCH_LIST -> if (hasFlag(FLAG_MATCH_INFO_LOADING)) {
                showNetWorkLoading()
            } else if (hasFlag(FLAG_MATCH_INFO_FAILED)) {
                showNetWorkLoading()
                requestMatchList()
            } else {
                val dressMatchInfo = model.getDressMatchInfo()
                if (dressMatchInfo != null) {
                    mView.showRightMatchList(dressMatchInfo, hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                } else {
                    showNetWorkLoading()
                    requestMatchList()
                }
            }
            IRightTabType.TAB_MATCH_DETAIL -> if (currentMatchId != 0) {
                model.onRequestMatchDetail(mView.onProvideViewInstance() as Context, currentMatchId)
            }
            IRightTabType.TAB_FRAGMENT_DRESS -> requestFragmentList(0)
            // The suits list is redrawn from the model's cache with status 1 when it exists and 0
            // when it does not. No request is made here.
            IRightTabType.TAB_STORE_SUITS_LIST -> {
                addFlag(FLAG_IN_SUITS_LIST)
                val cosPlayStoreSuitsInfo = mModel.getCosPlayStoreSuitsInfo()
                mView.refreshStoreList(cosPlayStoreSuitsInfo, if (cosPlayStoreSuitsInfo != null) 1 else 0, true)
            }
            // FLAG_NOT_REFRESH_DETAIL_LIST skips one detail refresh and is then cleared. Without
            // it, the selected detail is requested again unless a request is already running, and
            // with no detail selected the suits list is requested.
            IRightTabType.TAB_STORE_DETAIL -> if (!hasFlag(FLAG_NOT_REFRESH_DETAIL_LIST)) {
                if (currentStoreDetailClassifyId != 0) {
                    if (!hasFlag(FLAG_STORE_DETAIL_INFO_LOADING)) {
                        requestStoreDetail(currentStoreDetailClassifyId, 0, false)
                    }
                } else {
                    requestStoresSuits(0)
                }
            } else {
                removeFlag(FLAG_NOT_REFRESH_DETAIL_LIST)
            }
            // The categories are redrawn only when the model has both the discount text and the
            // list.
            IRightTabType.TAB_STORE_CATEGORIES -> {
                removeFlag(FLAG_IN_SUITS_LIST)
                val vipDiscount = mModel.getVipDiscount()
                val storeCategories = (mModel as CosPlayContract.IModel).getStoreCategories()
                if (vipDiscount != null && storeCategories != null) {
                    mView.refreshStoreCategories(vipDiscount, storeCategories.toMutableList())
                }
            }
        }
    }

    /**
     * Fails when nothing is worn and shows the gender-specific error. A missing gender picks the
     * error_1 string.
     */
    override fun verifyDress(): Boolean {
        if (CollectionUtils.isEmpty((mModel as CosPlayModel).getCurrentDressIds())) {
            mView.showSaveDressDialog(if ((mModel as CosPlayModel).getDressMinInfo()?.dressInfo?.isMale != false) R.string.avatar_change_news_save_gender_error_1 else R.string.avatar_change_news_save_gender_error_2)
            return false
        }
        return true
    }

    /**
     * On success the mine data is reloaded, the fragment count is updated from the reply, and the
     * compose screen is launched. A failure is ignored.
     */
    public override fun requestCompound(assistId: Int) {
        mModel.requestCompound(mView.onProvideViewInstance() as Context, assistId, object : CosPlayContract.IModel.ICompoundCallback {
            override fun onCompoundSuccess(compound: DressCompound) {
                requestMine()
                mView.onRefreshFragmentNumber(compound.fragmentId, compound.fragmentNum)
                DressComposeActivity.onLauncherComposeDress(mView.onProvideViewInstance() as BaseActivity, compound)
            }

            override fun onCompoundFail(errno: Int, errMsg: String?) {

            }
        })
    }

    /**
     * Switches the avatar gender. On success all local state is reset and the mine-success path
     * runs again with the new info. The argument can keep the side bar from opening automatically
     * after that reload.
     */
    public override fun switchGender(addNotAutoRightSideBar: Boolean) {
        if (addNotAutoRightSideBar) {
            addFlag(FLAG_MINE_BACK_NOT_AUTO_SHOW_RIGHT_SIDE)
        }
        showNetWorkLoading()
        mModel.requestSwitchGender(mView.onProvideViewInstance() as Context, object : CosPlayContract.IModel.ISwitchGenderCallback {
            override fun onSwitchGenderSuccess(mineInfo: DressMineInfo) {
                dismissNextWorkLoading()
                // resetData runs before onMineRequestSuccess, so the canvas and current dress are
                // rebuilt for the new gender instead of being reused.
                resetData()
                if (isFromRoom) {
                    (mModel as CosPlayContract.IModel).requestPackInfo(mView.onProvideViewInstance() as Context)
                }
                mView.resetListPosition()
                mView.onShowCurrentDressTab(false)
                onMineRequestSuccess(mineInfo)
            }

            // A failure also resets the data and marks the mine info failed, so the retry button
            // calls requestMine.
            override fun onSwitchGenderFailed(errno: Int, errMsg: String?) {
                resetData()
                addFlag(FLAG_MINE_INFO_FAILED)
                removeFlag(FLAG_MINE_INFO_LOADING)
                dismissNextWorkLoading()
                mView.onReceiveStateFrameLayoutStatus(2)
            }
        })
    }

    /**
     * Clears the one-time, edit, store-entry and try-on flags, resets the store state, and forgets
     * the selected category and match before the model drops all its data.
     */
    private fun resetData() {
        removeFlag(FLAG_FIRST_BUILD_PUPPET)
        removeFlag(FLAG_FIRST_ACQUIRED_SUCCESS_BACK)
        removeFlag(FLAG_MATCH_IS_EDIT_STATUS)
        removeFlag(FLAG_SHOW_STORE_DETAIL)
        removeFlag(FLAG_IN_SUITS_LIST)
        removeFlag(FLAG_TRY_DRESS)
        removeFlag(FLAG_NOT_REFRESH_DETAIL_LIST)
        removeFlag(FLAG_TO_SHARE_ON_SAVE_SUCCESS)
        resetStoreInfo()

        categoryId = 0
        currentMatchId = 0
        mModel.resetAllData()
    }

    /**
     * Synchronized on this presenter, so two save calls cannot build and send dress arrays at the
     * same time.
     */
    @Synchronized
    public override fun saveDressInfo() {
        val model = mModel as CosPlayModel
        val currentDressIds = model.getCurrentDressIds()
        val currentDressData = model.getCurrentDressData()
        // Both the id list and the dress data must be non-empty. Here a missing gender picks the
        // error_2 string.
        if (CollectionUtils.isEmpty(currentDressIds) || CollectionUtils.isEmpty(currentDressData)) {
            mView.showSaveDressDialog(if (model.getDressMinInfo()?.dressInfo?.isMale == true) R.string.avatar_change_news_save_gender_error_1 else R.string.avatar_change_news_save_gender_error_2)
            return
        }
        val dress = JSONArray()
        // The worn item ids are copied in order into a JSON array whose string form is sent to the
        // model.
        for (i in currentDressIds!!.indices) {
            dress.put(currentDressIds[i])
        }
        showNetWorkLoading()
        mModel.saveDress(mView.onProvideViewInstance() as Context, dress.toString(), currentDressData!!, object : CosPlayContract.IModel.ISaveDressCallback {
            // The model splits the save outcome: items that cannot be bought, items that can be
            // bought before saving (handled by a buy listener), a plain success, or a failure.
            override fun onDisabledPurchase(dressItemInfo: ArrayList<DressItemInfo>) {
                dismissNextWorkLoading()
                mView.onReceivedCannotBuy(dressItemInfo, false)
            }

            override fun onEnablePurchase(enablePurchaseInfo: EnablePurchaseInfo) {
                dismissNextWorkLoading()
                mView.onBuyAndSaveDress(enablePurchaseInfo.gold, enablePurchaseInfo.vipGold, enablePurchaseInfo.itemIdMap, enablePurchaseInfo.needByAssistList, false,
                        CosPlayPresenterEnablePurchaseBuyListener(this@CosPlayPresenter, enablePurchaseInfo))
            }

            // On success the returned dress JSON is stored in the user config, the side bar is
            // closed, and the store state is reset so store lists reload on the next visit.
            override fun onSaveSuccess(jsonObject: JSONObject) {
                dismissNextWorkLoading()
                BaseUserConfig.ins().setCosPlayInfo(jsonObject)
                mView.onReceivedToastNotify(R.string.golden_share_save_success, 1)
                closeRightSideBar()
                resetStoreInfo()
            }

            override fun onSaveFail(errno: Int, errMsg: String?) {
                dismissNextWorkLoading()
                // Base network errors show a timeout toast; any other error shows the server
                // message in the save dialog.
                if (ErrorCodeConfig.hasBaseNetError(errno)) {
                    mView.onReceivedToastNotify(R.string.http_request_timeout, 1)
                } else {
                    mView.showSaveDressDialog(errMsg)
                }
            }
        })
    }

    /**
     * Clears every store load state, the suits context and the try-on state, sets the store ids
     * back to their "none" values, and asks the model to drop its store data.
     */
    private fun resetStoreInfo() {
        removeFlag(FLAG_STORE_CATEGORIES_INFO_LOADING)
        removeFlag(FLAG_STORE_CATEGORIES_SUCCESS)
        removeFlag(FLAG_STORE_CATEGORIES_FAILED)

        removeFlag(FLAG_STORE_INFO_LOADING)
        removeFlag(FLAG_STORE_INFO_SUCCESS)
        removeFlag(FLAG_STORE_INFO_FAILED)

        removeFlag(FLAG_STORE_DETAIL_INFO_LOADING)
        removeFlag(FLAG_STORE_DETAIL_INFO_SUCCESS)
        removeFlag(FLAG_STORE_DETAIL_INFO_FAILED)

        removeFlag(FLAG_IN_SUITS_LIST)
        removeFlag(FLAG_TRY_DRESS)

        currentStoreDetailClassifyId = 0
        currentDressCategoryId = -1
        tryDressItemId = -1
        mModel.resetStoreData()
    }

    /**
     * Fetches the store categories. On success the view gets the discount text and the list, and
     * the store dot is on when any category is new.
     */
    public override fun requestStoreCategoriesList() {
        if (hasFlag(FLAG_STORE_CATEGORIES_FAILED)) {
            removeFlag(FLAG_STORE_CATEGORIES_FAILED)
        }
        addFlag(FLAG_STORE_CATEGORIES_INFO_LOADING)
        mModel.requestStoreCategoriesList(mView.onProvideViewInstance() as Context, object : CosPlayContract.IModel.IStoreCategoriesListCallback {
            override fun onIStoreCategoriesListSuccess(vipDiscount: String, storeCategories: List<DressStoreCategoriesInfo>) {
                removeFlag(FLAG_STORE_CATEGORIES_INFO_LOADING)
                addFlag(FLAG_STORE_CATEGORIES_SUCCESS)
                dismissNextWorkLoading()
                mView.refreshStoreCategories(vipDiscount, storeCategories.toMutableList())
                // The loop stops at the first new category. For example, with categories [false,
                // true, false] it ends at index 1 with hasNew true; an empty list leaves it false.
                var hasNew = false
                var count = 0
                val size = storeCategories.size
                while (count < size) {
                    hasNew = storeCategories[count].isNew
                    if (hasNew) {
                        break
                    }
                    ++count
                }
                mView.onRefreshStoreRemind(hasNew)
            }

            override fun onIStoreCategoriesListFailed(errno: Int, errMsg: String?) {
                addFlag(FLAG_STORE_CATEGORIES_FAILED)
                removeFlag(FLAG_STORE_CATEGORIES_INFO_LOADING)
                removeFlag(FLAG_STORE_CATEGORIES_SUCCESS)
                dismissNextWorkLoading()
                mView.onRightStoreCategoriesFail(errno, errMsg)
            }
        })
    }

    /**
     * Only the first page (offset 0 or less) resets the failed bit and sets loading. Every page
     * marks the suits context.
     */
    public override fun requestStoresSuits(offset: Int) {
        if (offset <= 0) {
            removeFlag(FLAG_STORE_INFO_FAILED)
            addFlag(FLAG_STORE_INFO_LOADING)
        }
        addFlag(FLAG_IN_SUITS_LIST)
        mModel.requestStoresSuitsList(mView.onProvideViewInstance() as Context, offset, mDressStoresCallback)
    }

    public override fun onReloadStoreInfo() {
        showNetWorkLoading()
        requestStoresSuits(0)
    }

    /**
     * Opens a store detail. It reuses the model's cached detail when the request is not forced and
     * the cached sort order matches storeOrderType; otherwise it shows the loading state and
     * requests the page.
     */
    public override fun requestStoreDetail(classifyId: Int, offset: Int, forceRequest: Boolean) {
        addFlag(FLAG_STORE_DETAIL_INFO_LOADING)
        currentRightTabType = IRightTabType.TAB_STORE_DETAIL
        val storeDetailById = mModel.getStoreDetailById(classifyId)
        currentStoreDetailClassifyId = classifyId
        // For example, a cached detail sorted with order 1 while storeOrderType is 0 is requested
        // again. A cache hit also counts a shop view straight away.
        if (!forceRequest && storeDetailById != null && storeDetailById.orderType == storeOrderType) {
            removeFlag(FLAG_STORE_DETAIL_INFO_LOADING)
            mView.showRightStoreDetailList(1)
            mView.refreshStoreDetail(storeDetailById, 1, hasFlag(FLAG_IN_SUITS_LIST), true)
            dressShopCount(classifyId)
        } else {
            showNetWorkLoading()
            // Only a first-page request clears the list on screen. Later pages add to it.
            if (offset == 0) {
                mView.showRightStoreDetailList(0)
                mView.clearStoreDetailData()
            }
            mModel.requestStoresDetail(mView.onProvideViewInstance() as Context, classifyId, offset, storeOrderType, offset == 0, mDressStoreDetailCallback)
        }
    }

    /**
     * Forced reload of page 0 for the selected detail, used by the detail error view. All detail
     * load flags are reset to loading before the request.
     */
    public override fun onReloadStoreDetailInfo() {
        showNetWorkLoading()
        mView.clearStoreDetailData()
        val currentStoreDetailClassifyId = this.currentStoreDetailClassifyId
        removeFlag(FLAG_STORE_DETAIL_INFO_SUCCESS)
        removeFlag(FLAG_STORE_DETAIL_INFO_FAILED)
        addFlag(FLAG_STORE_DETAIL_INFO_LOADING)
        mModel.requestStoresDetail(mView.onProvideViewInstance() as Context, currentStoreDetailClassifyId, 0, storeOrderType, true, mDressStoreDetailCallback)
    }

    /**
     * Reports a store view for the classify id through DressShopData's statistics call.
     */
    public override fun dressShopCount(classifyId: Int) {
        DressShopData().statistics(mView.onProvideViewInstance(), classifyId.toString(), 2)
    }

    /**
     * Buys the given items. The map, the requestSave choice and this presenter go to
     * CosPlayPresenterBuyListener, which handles the reply.
     */
    public override fun requestBuyAssists(map: HashMap<String, ArrayList<Int>>, requestSave: Boolean, storeNewItemIds: JSONArray?) {
        mModel.requestBuyAssists(mView.onProvideViewInstance() as Context, map, CosPlayPresenterBuyListener(map, requestSave, this))
    }

    /**
     * Loads the match list. Success and failure both redraw the list, but only while the match
     * list tab is showing.
     */
    public override fun requestMatchList() {
        addFlag(FLAG_MATCH_INFO_LOADING)
        mModel.requestMatchList(mView.onProvideViewInstance() as Context, object : CosPlayContract.IModel.IMatchListBack {
            override fun onMatchListSuccess(matchInfo: DressMatchInfo?) {
                addFlag(FLAG_MATCH_INFO_SUCCESS)
                removeFlag(FLAG_MATCH_INFO_LOADING)
                removeFlag(FLAG_MATCH_INFO_FAILED)
                dismissNextWorkLoading()
                if (currentRightTabType == IRightTabType.TAB_MATCH_LIST) {
                    mView.showRightMatchList(mModel.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                }
            }

            override fun onMatchListFailed(errno: Int, errMsg: String?) {
                addFlag(FLAG_MATCH_INFO_FAILED)
                removeFlag(FLAG_MATCH_INFO_LOADING)
                dismissNextWorkLoading()
                if (currentRightTabType == IRightTabType.TAB_MATCH_LIST) {
                    mView.showRightMatchList(mModel.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                }
            }
        })
    }

    /**
     * On success edit mode is left, the list is redrawn and the input dialog closes. Codes 450021
     * and 450023 also close the dialog, while 450022 keeps it open.
     */
    public override fun requestSaveMatch(matchName: String) {
        mModel.requestSaveMatch(mView.onProvideViewInstance() as Context, matchName, object : CosPlayContract.IModel.ISaveMatchBack {
            override fun onSaveMatchSuccess() {
                setMatchListStatus(false)
                mView.showRightMatchList(mModel.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                mView.dismissInputDialog()
            }

            override fun onSaveMatchFail(errno: Int, errMsg: String?) {
                var msg: String = errMsg ?: ""
                val activity = mView.onProvideViewInstance() as FragmentActivity
                when (errno) {
                    450021 -> {
                        msg = activity.getString(R.string.dress_outfits_include_fragment)
                        mView.dismissInputDialog()
                    }
                    450022 -> msg = activity.getString(R.string.dress_outfits_match_error)
                    450023 -> {
                        msg = activity.getString(R.string.dress_outfits_count_to_limit)
                        mView.dismissInputDialog()
                    }
                }
                // The toast appears only when the server sent a message. For a known code, the
                // local string replaces that message.
                if (!TextUtils.isEmpty(errMsg)) {
                    mView.onReceivedToastNotify(msg, 1)
                }
            }
        })
    }

    /**
     * Sends the deletions that signDelMatch marked. Success redraws the list and leaves edit mode;
     * failure restores edit mode so the marks can be tried again.
     */
    public override fun requestDelMatch() {
        mModel.requestDelMatch(mView.onProvideViewInstance() as Context, object : CosPlayContract.IModel.IDelMatchBack {
            override fun onDelMatchSuccess() {
                if (currentRightTabType == IRightTabType.TAB_MATCH_LIST) {
                    mView.showRightMatchList(mModel.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                } else {
                    mView.refreshRightMatchList(mModel.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                }
                setMatchListStatus(false)
            }

            override fun onDelMatchFail(errno: Int, errMsg: String?) {
                setMatchListStatus(true)
                if (currentRightTabType == IRightTabType.TAB_MATCH_LIST) {
                    mView.showRightMatchList(mModel.getDressMatchInfo(), hasFlag(FLAG_MATCH_IS_EDIT_STATUS), 1)
                } else {
                    // Away from the match list, a failed deletion cancels the pending marks
                    // through the model.
                    cancelDelMatch()
                }
                mView.onReceivedToastNotify(R.string.dress_outfits_save_fail, 1)
            }
        })
    }

    /**
     * Opens the account screen for a result under REQUEST_CODE_GOLD_RECHARGE, which
     * handleActivityResult uses to reload the mine data. Nothing happens if the activity is
     * finishing.
     */
    public override fun goldRecharge() {
        val activity = mView.onProvideViewInstance() as Activity
        if (activity.isFinishing) {
            return
        }
        mView.onReceivedOpenActivityForResultInstructions(UserAccountActivity.buildIntent(activity, 1, null, null, null), REQUEST_CODE_GOLD_RECHARGE, false)
    }

    /**
     * Gate for toolbar clicks. Undo, redo and clear pass straight through. Any other click first
     * resolves pending match deletions, as beforeTabChang does, before the view handles it.
     */
    override fun beforeOnViewClickListener(actionView: View?) {
        if (actionView == null) {
            return
        }
        if (actionView.id == R.id.prev_back || actionView.id == R.id.next_redo || actionView.id == R.id.clear) {
            mView.onViewClick(actionView)
            return
        }
        if (currentRightTabType == IRightTabType.TAB_MATCH_LIST && hasFlag(FLAG_MATCH_IS_EDIT_STATUS)) {
            if (mModel.hasTempDelMatch()) {
                val activity = mView.onProvideViewInstance() as BaseActivity
                DressConfirmDialog.show(activity, activity.getString(R.string.dress_outfits_save_hint_str), activity.getString(R.string.cancel), activity.getString(R.string.save), object : OnBaseClickListener() {
                    override fun onBaseClick(v: View) {
                        requestDelMatch()
                        mView.onViewClick(actionView)
                    }
                }, object : OnBaseClickListener() {
                    override fun onBaseClick(v: View) {
                        (mModel as CosPlayContract.IModel).cancelDelMatch()
                        mView.onViewClick(actionView)
                    }
                }, true)
            } else {
                setMatchListStatus(false)
                mView.onViewClick(actionView)
            }
        } else {
            mView.onViewClick(actionView)
        }

    }

    /**
     * Puts on or takes off an item through the model. Null input is ignored. When the item is not
     * worn yet and requestItemNewApi is true, it is also marked seen first.
     */
    public override fun assistClick(dressItemInfo: DressItemInfo?, requestItemNewApi: Boolean, takeOff: Boolean) {
        if (dressItemInfo == null) {
            return
        }
        if (hasFlag(FLAG_BUILD_PUPPET)) { // 避免动画加载未完成时点击
            return
        }
        if (!mModel.isTakeOn(dressItemInfo)) {
            if (requestItemNewApi) {
                val itemIds = JSONArray()
                itemIds.put(dressItemInfo.itemId)
                (mModel as CosPlayContract.IModel).requestStoreNewItem(mView.onProvideViewInstance() as Context, itemIds, storeNewItemAssistCallback)
            }
        }
        (mModel as CosPlayContract.IModel).onAssistClick(mView.onProvideViewInstance() as Context, dressItemInfo, this, takeOff)
    }

    /**
     * Undo, redo and clear are handed to the model. The prev and next step observers report the
     * resulting stacks.
     */
    public override fun lastStep() {
        mModel.lastStep()
    }

    public override fun nextStep() {
        mModel.nextStep()
    }

    public override fun cleanDress() {
        mModel.cleanDress()
    }

    /**
     * The observer setters pass the view's observers straight to the model, under the view's
     * lifecycle owner.
     */
    public override fun setCurrentDressObserver(owner: LifecycleOwner, observer: Observer<SparseArray<DressItemInfo>>) {
        (mModel as CosPlayContract.IModel).setCurrentDressObserver(owner, observer)
    }

    public override fun setNewGotAssistObserver(owner: LifecycleOwner, observer: Observer<SparseArray<SparseArray<DressItemInfo>>>) {
        (mModel as CosPlayContract.IModel).setNewGotAssistObserver(owner, observer)
    }

    public override fun setNewGotAssistFragmentObserver(owner: LifecycleOwner, observer: Observer<List<DressItemInfo>>) {
        (mModel as CosPlayContract.IModel).setNewGotAssistFragmentObserver(owner, observer)
    }

    public override fun setPrevStepObserver(owner: LifecycleOwner, observer: Observer<List<SparseArray<DressItemInfo>>>) {
        (mModel as CosPlayContract.IModel).setPrevStepObserver(owner, observer)
    }

    public override fun setNextStepObserver(owner: LifecycleOwner, observer: Observer<List<SparseArray<DressItemInfo>>>) {
        (mModel as CosPlayContract.IModel).setNextStepObserver(owner, observer)
    }

    /**
     * Opens a link. FLAG_LEAVE_FROM_WEB_INTENT is set only when the web intent reports it was
     * shown, and a dress-store link always clears it again. So onIViewRestarted reloads the mine
     * data only after non-store pages.
     */
    public override fun toWebIntent(link: String) {
        val result = WebIntent.Builder(mView.onProvideViewInstance()).setData(link).build().show()
        val dressStoreLink = WebIntent.isDressStoreLink(link)
        if (result != null && result) {
            addFlag(FLAG_LEAVE_FROM_WEB_INTENT)
        }
        if (dressStoreLink) {
            removeFlag(FLAG_LEAVE_FROM_WEB_INTENT)
        }
    }

    /**
     * Checks the current outfit before sharing. The model may report unbuyable items or offer a
     * purchase (handled by a share buy listener). On a clean check it opens DressShareActivity
     * with the worn ids.
     */
    public override fun toShare() {
        if (!verifyDress()) {
            return
        }
        val array = JSONArray()
        val model = mModel as CosPlayModel
        val currentDressIds = model.getCurrentDressIds()
        val currentDressData = model.getCurrentDressData()
        if (currentDressIds != null) {
            for (id in currentDressIds) {
                array.put(id)
            }
        }

        model.dressCheck(mView.onProvideViewInstance() as Context, array.toString(), currentDressData, object : CosPlayContract.IModel.IDressCheckCallback {
            override fun onDisabledPurchase(assistList: ArrayList<DressItemInfo>) {
                mView.onReceivedCannotBuy(assistList, true)
            }

            override fun onEnablePurchase(enablePurchaseInfo: EnablePurchaseInfo) {
                mView.onBuyAndSaveDress(enablePurchaseInfo.gold, enablePurchaseInfo.vipGold, enablePurchaseInfo.itemIdMap, enablePurchaseInfo.needByAssistList, true,
                        CosPlayPresenterShareBuyListener(this@CosPlayPresenter, enablePurchaseInfo))
            }

            // Passes the id list read before the check, not a fresh one.
            override fun onDressCheckSuccess() {
                val intent = Intent(mView.onProvideViewInstance(), DressShareActivity::class.java)
                intent.putExtra("dress_share_info", currentDressIds)
                mView.onReceivedOpenActivityInstructions(intent, false)
            }

            override fun onDressCheckFail(errno: Int, errMsg: String?) {
                if (ErrorCodeConfig.hasBaseNetError(errno)) {
                    mView.onReceivedToastNotify(R.string.http_request_timeout, 1)
                } else {
                    mView.showSaveDressDialog(errMsg)
                }
            }
        })
    }

    /**
     * Opens the gift box for a result; its return reloads the mine data in handleActivityResult.
     */
    public override fun toBoxActivity() {
        mView.onReceivedOpenActivityForResultInstructions(GiftBoxActivity::class.java, null, REQUEST_CODE_TO_BOX_ACTIVITY, false)
    }

    /**
     * Asks for confirmation before leaving only when the side bar is open and the model reports
     * the current outfit as unsaved.
     */
    public override fun finish() {
        if (hasFlag(FLAG_SHOW_RIGHT_SLIDE_BAR_LAYOUT) && !mModel.hasSaveCurrentAssist()) {
            val activity = mView.onProvideViewInstance() as BaseActivity
            DressConfirmDialog.show(activity, activity.getString(R.string.avatar_change_news_save_message), object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    finishInstructions()
                }
            }, true)
        } else {
            finishInstructions()
        }
    }

    /**
     * Sets RESULT_OK with a "dismiss" extra and then finishes through the view.
     */
    private fun finishInstructions() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        val intent = Intent()
        val info = mModel.offerDressMineInfo()
        var same = false
        // same becomes true only when the final gender equals initialGender. If initialGender was
        // never saved (still -1), any real gender makes dismiss true, as does missing mine info.
        if (info != null && info.dressInfo != null && initialGender == info.dressInfo.gender) {
            same = true
        }
        intent.putExtra("dismiss", !same)
        activity.setResult(Activity.RESULT_OK, intent)
        mView.onReceivedFinishInstructions()

    }

    /**
     * Loads one page of a category detail. It records the category and switches the tab first, so
     * the callback can drop replies that arrive after the user left the detail tab.
     */
    public override fun requestCategoryDetail(id: Int, offset: Int, loadCache: Boolean) {
        categoryId = id
        currentRightTabType = IRightTabType.TAB_ALL_CATEGORY_DETAIL
        val model = mModel as CosPlayModel
        // The sort order comes from acquireType. For example, acquireType 1 with
        // attireNotGotOrderType 2 requests the not-owned list sorted with 2.
        val order = if (acquireType == 0) attireGotOrderType else attireNotGotOrderType
        val callback = object : CosPlayContract.IModel.IRequestCategoryDetailCallback {
            override fun onRequestCategoryDetailSuccess(categoryId: Int, offset: Int, orderType: String, dressItems: List<DressItemInfo>, hasMore: Boolean) {
                if (currentRightTabType == IRightTabType.TAB_ALL_CATEGORY_DETAIL) {
                    mView.showRightCategoryDetail(id, dressItems.toMutableList(), acquireType, order, hasMore)
                }
            }

            override fun onRequestCategoryDetailFailed(errno: Int, errMsg: String?) {
                if (currentRightTabType == IRightTabType.TAB_ALL_CATEGORY_DETAIL) {
                    mView.ontRightCategoryDetailFailed(errno, errMsg)
                }
            }
        }
        when (acquireType) {
            0 -> model.getCategoriesHasGot(mView.onProvideViewInstance() as Context, id, offset, order, callback, loadCache)
            1 -> model.getCategoriesNotGot(mView.onProvideViewInstance() as Context, id, offset, order, callback, loadCache)
            else -> model.getCategoriesHasGot(mView.onProvideViewInstance() as Context, id, offset, order, callback, loadCache)
        }
    }

    /**
     * These two entry points set acquireType and then delegate, so every later sort or reload uses
     * the same list kind.
     */
    public override fun requestCategoryHasGotDetail(categoryId: Int, offset: Int) {
        acquireType = 0
        requestCategoryDetail(categoryId, offset)
    }

    public override fun requestCategoryNotGotDetail(categoryId: Int, offset: Int) {
        acquireType = 1
        requestCategoryDetail(categoryId, offset)
    }

    /**
     * Stores the new order for the current list kind and reloads page 0, but only while a category
     * detail is showing.
     */
    public override fun requestCategorySort(categoryId: Int, @IDressAcquireStatusType listType: Int, @IAttireOrderType orderType: Int) {
        when (acquireType) {
            0 -> attireGotOrderType = orderType
            1 -> attireNotGotOrderType = orderType
            else -> attireGotOrderType = orderType
        }
        if (currentRightTabType == IRightTabType.TAB_ALL_CATEGORY_DETAIL) {
            requestCategoryDetail(categoryId, 0)
        }
    }

    /**
     * Retry for the match list. It is ignored while a request is already in flight, which avoids
     * duplicate requests and extra loading counts.
     */
    public override fun reloadMatchList() {
        if (!hasFlag(FLAG_MATCH_INFO_LOADING)) {
            showNetWorkLoading()
            requestMatchList()
        }
    }

    /**
     * Checks whether the current outfit can be saved as a match. It needs space below the match
     * limit, at least one worn item, no fragment items, and the category mix that the gender
     * needs.
     */
    public override fun verifyDressMatch(): Boolean {
        val dressMatchInfo = mModel.getDressMatchInfo()
        var maxCount = true
        if (dressMatchInfo != null) {
            val maxCountPlan = dressMatchInfo.maxCount
            // The limit counts as reached when matches.size is at least maxCount; for example, 5
            // of 5 is full and 4 of 5 leaves room. With no match info the limit also counts as
            // reached, and only the toast at the end is shown.
            maxCount = (if (CollectionUtils.isEmpty(dressMatchInfo.matches)) 0 else dressMatchInfo.matches.size) >= maxCountPlan
        }
        if (!maxCount) {
            var hasDress: SparseArray<DressItemInfo>? = (mModel as CosPlayContract.IModel).getCurrentDressList()
            if (hasDress == null) {
                hasDress = SparseArray<DressItemInfo>()
            }
            val mineInfo = mModel.offerDressMineInfo()
            val isMale = mineInfo == null || mineInfo.dressInfo == null || mineInfo.dressInfo.isMale
            if (CollectionUtils.isEmpty(hasDress)) {
                //无搭配可保存
                mView.showSaveDressDialog(if (isMale) R.string.avatar_change_news_save_gender_error_1 else R.string.avatar_change_news_save_gender_error_2)
                return false
            }
            var hasTrousers = false
            var hasTop = false
            var hasDecorate = false
            var hasFragment = false
            val size = hasDress.size()
            var index = 0
            // The scan stops early once all four markers are set, or at the end of the worn items.
            while (index < size && (!hasTrousers || !hasTop || !hasDecorate || !hasFragment)) {
                val itemInfo = hasDress.valueAt(index)
                if (itemInfo != null) {
                    // categoryId 102 sets hasTrousers, 103 or 203 set hasTop, and 104 or 204 set
                    // hasDecorate.
                    if (!hasTrousers && itemInfo.categoryId == 102) {
                        hasTrousers = true
                    }
                    if (!hasTop && (itemInfo.categoryId == 103 || itemInfo.categoryId == 203)) {
                        hasTop = true
                    }
                    if (!hasDecorate && (itemInfo.categoryId == 104 || itemInfo.categoryId == 204)) {
                        hasDecorate = true
                    }

                    if ((!hasFragment) && itemInfo.isFragment) {
                        hasFragment = true
                    }
                }
                index++
            }
            // An outfit with any fragment item is refused, whatever its categories.
            if (hasFragment) {
                mView.showSaveDressDialog(R.string.dress_outfits_include_fragment)
                return false
            }
            var canSave = false

            // Male outfits need both hasTop and hasDecorate. Female outfits pass with hasTrousers
            // alone or with hasTop and hasDecorate. For example, a female outfit of only category
            // 102 passes, while a male one fails.
            if (isMale) {
                canSave = hasTop && hasDecorate
            } else {
                if (hasTrousers || (hasTop && hasDecorate)) {
                    canSave = true
                }
            }
            if (canSave) {
                return true
            } else {
                mView.showSaveDressDialog(if (isMale) R.string.avatar_change_news_save_gender_error_1 else R.string.avatar_change_news_save_gender_error_2)
                return false
            }
        }
        // Reached only when the match limit is full or there is no match info.
        mView.onReceivedToastNotify(R.string.dress_outfits_count_to_limit, 1)
        return false
    }

    /**
     * Marking and cancelling deletions only changes the model's pending list; requestDelMatch
     * sends them.
     */
    public override fun signDelMatch(matchId: Int) {
        mModel.signDelMatch(matchId)
    }

    public override fun cancelDelMatch() {
        mModel.cancelDelMatch()
    }

    /**
     * Leaving edit mode also tells the view to leave it, while entering edit mode only sets the
     * flag.
     */
    public override fun setMatchListStatus(edit: Boolean) {
        if (edit) {
            addFlag(FLAG_MATCH_IS_EDIT_STATUS)
        } else {
            removeFlag(FLAG_MATCH_IS_EDIT_STATUS)
            mView.onMatchLitExitEditStatus()
        }
    }

    /**
     * Ignored in edit mode, so taps on a match there don't open it. Otherwise it records the match
     * and asks the model, whose reply reaches onRequestMatchSuccess.
     */
    public override fun matchDetail(matchId: Int) {
        if (hasFlag(FLAG_MATCH_IS_EDIT_STATUS)) {
            return
        }
        currentRightTabType = IRightTabType.TAB_MATCH_DETAIL
        currentMatchId = matchId
        (mModel as CosPlayContract.IModel).onRequestMatchDetail(mView.onProvideViewInstance() as Context, matchId)
    }

    /**
     * Retries the open match detail only when a detail tab with a match id is showing.
     */
    public override fun reloadMatchDetail() {
        if (currentRightTabType == IRightTabType.TAB_MATCH_DETAIL && currentMatchId != 0) {
            (mModel as CosPlayContract.IModel).onRequestMatchDetail(mView.onProvideViewInstance() as Context, currentMatchId)
        }
    }

    /**
     * Request code 513 is the one that handleActivityResult answers with a VIP status refresh.
     */
    override fun buyVip() {
        val intent = Intent(mView.onProvideViewInstance(), VipShopActivity::class.java)
        intent.putExtra("Origin", 2)
        mView.onReceivedOpenActivityForResultInstructions(intent, 513, false)
    }

    public override fun getAllFragmentList(): ArrayList<DressItemInfo> {
        return (mModel as CosPlayContract.IModel).getAllFragmentList()
    }

    /**
     * Store category click: id 0 opens the suits list (page 0 requested, cached suits drawn as
     * loading), and any other id opens that store detail through the cache-aware
     * requestStoreDetail.
     */
    public override fun onStoreCategoryClick(classifyId: Int) {
        currentDressCategoryId = classifyId
        if (classifyId == 0) {
            addFlag(FLAG_IN_SUITS_LIST)
            currentRightTabType = IRightTabType.TAB_STORE_SUITS_LIST
            requestStoresSuits(0)
            mView.showRightStoreList(mModel.getCosPlayStoreSuitsInfo(), 0)
        } else {
            removeFlag(FLAG_IN_SUITS_LIST)
            currentRightTabType = IRightTabType.TAB_STORE_DETAIL
            mView.showRightStoreDetailList(0)
            requestStoreDetail(classifyId, 0, false)
        }
    }

    /**
     * The model tries on every suit item and reports new-item replies to
     * storeNewItemAssistCallback.
     */
    public override fun onTryAllSuits(storeDetail: CosPlayStoreDetailInfo) {
        (mModel as CosPlayContract.IModel).onTrySuits(mView.onProvideViewInstance() as Context, storeDetail, storeNewItemAssistCallback)
    }

    /**
     * A shop item marked new is marked seen before it is put on.
     */
    public override fun onShopAssistClick(shopItemInfo: DressShopItemInfo) {
        if (shopItemInfo.isNew) {
            val itemIds = JSONArray()
            itemIds.put(shopItemInfo.itemId)
            (mModel as CosPlayContract.IModel).requestStoreNewItem(mView.onProvideViewInstance() as Context, itemIds, storeNewItemAssistCallback)
        }
        assistClick(shopItemInfo, false)
    }

    /**
     * Changing the sort order forces a new page-0 request with that order. Choosing the same order
     * does nothing.
     */
    public override fun orderStore(classifyId: Int, orderType: Int) {
        if (storeOrderType != orderType) {
            storeOrderType = orderType
            mView.showRightStoreDetailList(0)
            showNetWorkLoading()
            mView.clearStoreDetailData()
            addFlag(FLAG_STORE_DETAIL_INFO_LOADING)
            mModel.requestStoresDetail(mView.onProvideViewInstance() as Context, classifyId, 0, orderType, true, mDressStoreDetailCallback)
        }
    }

    /**
     * Loads the category list at most once at a time: a second call while FLAG2 loading is set
     * returns without a request or a loading count.
     */
    public override fun requestCategoryList(readCache: Boolean) {
        if (hasFlag2(FLAG2_CATEGORIES_INFO_LOADING)) {
            return
        }
        addFlag2(FLAG2_CATEGORIES_INFO_LOADING)
        showNetWorkLoading()
        mModel.requestCategoryList(mView.onProvideViewInstance() as Context, readCache, object : CosPlayContract.IModel.ICategoryListCallback {
            override fun onCategoryListSuccess(categoryInfoList: List<DressCategoryInfo>) {
                addFlag2(FLAG2_CATEGORIES_INFO_SUCCESS)
                removeFlag2(FLAG2_CATEGORIES_INFO_LOADING)
                removeFlag2(FLAG2_CATEGORIES_INFO_FAILED)
                dismissNextWorkLoading()
                var hasNew = false
                var hasRemind = false
                // The loop stops at the first category with new items, so hasNew is true if any
                // category has them.
                for (info in categoryInfoList) {
                    hasNew = info.hasNewAcquired()
                    if (hasNew) {
                        break
                    }
                }
                val model = (mModel as CosPlayModel)
                val dressMineInfo = model.getDressMinInfo()
                // The result is written into the model's mine info, so later redraws of the header
                // keep the category dot.
                if (dressMineInfo != null) {
                    dressMineInfo.setHasNewGot(hasNew)
                    if (dressMineInfo.compoundable() || dressMineInfo.hasNewFragment()) {
                        hasRemind = true
                    }
                }
                mView.onRefreshMineUI(dressMineInfo)
                mView.onRefreshRemind(hasNew, hasRemind)
                // The list is drawn only on the category list tab; the reminder update above runs
                // on any tab.
                if (currentRightTabType == IRightTabType.TAB_ALL_CATEGORY) {
                    mView.showRightCategoryList(categoryInfoList.toMutableList(), 1)
                }
            }

            override fun onCategoryListFailed(errno: Int, errMsg: String?) {
                addFlag2(FLAG2_CATEGORIES_INFO_FAILED)
                removeFlag2(FLAG2_CATEGORIES_INFO_LOADING)
                removeFlag2(FLAG2_CATEGORIES_INFO_SUCCESS)
                dismissNextWorkLoading()
                if (currentRightTabType == IRightTabType.TAB_ALL_CATEGORY) {
                    mView.showRightCategoryList(null, 1)
                }
            }
        })
    }

    /**
     * Loads a fragment page and updates the fragment dot from the reply. A failure passes the
     * offset back so the view can tell a first load from a later page.
     */
    override fun requestFragmentList(offset: Int) {
        mModel.requestFragmentList(mView.onProvideViewInstance() as Context, offset, object : CosPlayContract.IModel.IRequestFragmentCallback {
            override fun onRequestFragmentSuccess(dressItems: List<DressItemInfo>, hasMore: Boolean, hasRemind: Boolean) {
                mView.onRightFragmentRequestSuccess(dressItems.toMutableList(), hasMore)
                mView.onRefreshFragmentRemind(hasRemind)
            }

            override fun onRequestFragmentFailed(offset: Int, errno: Int, errMsg: String?) {
                mView.onRequestFragmentFailed(offset)
            }
        })
    }

    /**
     * Every call shows the loading indicator and adds one to the count. The matching
     * dismissNextWorkLoading call hides it only when the count reaches zero or below. For example,
     * two calls followed by one dismissal keep it showing.
     */
    private fun showNetWorkLoading() {
        val count = netWorkLoadingCount.incrementAndGet()
        if (count > 0) {
            addFlag(FLAG_NETWORK_LOADING)
            mView.showLoading()
        }
    }

    /**
     * Paired with showNetWorkLoading. The count can go below zero, and any result at or below zero
     * hides the indicator and clears the flag.
     */
    private fun dismissNextWorkLoading() {
        val count = netWorkLoadingCount.decrementAndGet()
        if (count <= 0) {
            removeFlag(FLAG_NETWORK_LOADING)
            mView.dismissLoading()
        }
    }

    /**
     * Only sets the flag; nothing is shown. The flag's only effect here is to block assistClick.
     */
    private fun showBuildPuppetLoading() {
        if (!hasBuildPuppetLoading) {
            addFlag(FLAG_BUILD_PUPPET)
        }
    }

    private fun dismissBuildPuppetLoading() {
        removeFlag(FLAG_BUILD_PUPPET)
    }

    /**
     * True only when every bit of flag is set in mFlags. All callers pass single-bit flags.
     */
    internal fun hasFlag(flag: Int): Boolean {
        return mFlags and flag == flag
    }

    /**
     * addFlag and removeFlag change only the given bits and leave the others as they were.
     */
    internal fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    internal fun removeFlag(flag: Int) {
        mFlags = mFlags and flag.inv()
    }

    /**
     * Same bit logic as hasFlag, but on mFlags2.
     */
    private fun hasFlag2(flag: Int): Boolean {
        return mFlags2 and flag == flag
    }

    private fun addFlag2(flag: Int) {
        mFlags2 = mFlags2 or flag
    }

    private fun removeFlag2(flag: Int) {
        mFlags2 = mFlags2 and flag.inv()
    }

    /**
     * Reply from the model after onAssistClick. The view learns which panel is showing and gets
     * the new reminder state.
     */
    override fun onNewItemSuccess(allCategoryRemind: Boolean, isFragmentRemind: Boolean?) {
        mView.onNewItemSuccess(currentRightTabType)
        mView.onRefreshRemind(allCategoryRemind, isFragmentRemind)
    }

    override fun onNewItemFail(errno: Int, errMsg: String?) {

    }

    /**
     * Returning from gold recharge or the gift box skips the next shop count, clears the cached
     * category detail and fragment lists unless they are showing, and reloads the mine data. VIP
     * status is refreshed only on RESULT_OK.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_GOLD_RECHARGE, REQUEST_CODE_TO_BOX_ACTIVITY -> {
                addFlag(FLAG_IGNORE_SHOP_COUNT)
                // The list on screen is kept so it does not empty; refreshRightTab reloads it
                // after the mine data comes back.
                if (currentRightTabType != IRightTabType.TAB_ALL_CATEGORY_DETAIL) {
                    mModel.cleanCategoryDetail()
                }
                if (currentRightTabType != IRightTabType.TAB_FRAGMENT_DRESS) {
                    mModel.cleanFragmentList()
                }
                requestMine()
            }
            513 -> if (resultCode == Activity.RESULT_OK) {
                mView.refreshVipStatus()
            }
        }
    }

    /**
     * Intent extra keys, request codes and the flag bits. The mFlags bits cover all 32 bits of an
     * Int once each, so a new flag cannot be added without giving up an existing bit.
     */
    companion object {
        /**
         * Extras read in onIViewReceivedIntent: the default tab type, the store classify id to
         * open, and the item to try on.
         */
        const val RIGHT_SIDE_DEFAULT_SELECT = "right_side_default_select"
        const val RIGHT_SIDE_STORE_CLASSIFY_ID = "right_side_store_classify_id"
        const val RIGHT_SIDE_STORE_CLASSIFY_ITEM_ID = "right_side_store_classify_item_id"

        /**
         * Request codes that handleActivityResult checks for.
         */
        const val REQUEST_CODE_GOLD_RECHARGE = 0x101
        const val REQUEST_CODE_TO_BOX_ACTIVITY = 0x102

        /**
         * Bits 1 to 3 hold the mine info state and bits 4 to 6 the owned item state, each built by
         * shifting the bit before it left by one.
         */
        const val FLAG_MINE_INFO_LOADING = 0x2
        const val FLAG_MINE_INFO_SUCCESS = FLAG_MINE_INFO_LOADING shl  1
        const val FLAG_MINE_INFO_FAILED = FLAG_MINE_INFO_SUCCESS shl  1

        const val FLAG_MINE_ITEM_LOADING = FLAG_MINE_INFO_FAILED shl  1
        const val FLAG_MINE_ITEM_SUCCESS = FLAG_MINE_ITEM_LOADING shl  1
        const val FLAG_MINE_ITEM_FAILED = FLAG_MINE_ITEM_SUCCESS shl  1

        // ignore this count cause dressShopCount implicity after show store detail list
        const val FLAG_IGNORE_SHOP_COUNT = 0x1

        /**
         * Shifts continue the chain, with match bits from 0x80 and store suit bits from 0x400.
         */
        const val FLAG_MATCH_INFO_LOADING = FLAG_MINE_ITEM_FAILED shl 1
        const val FLAG_MATCH_INFO_SUCCESS = FLAG_MATCH_INFO_LOADING shl  1
        const val FLAG_MATCH_INFO_FAILED = FLAG_MATCH_INFO_SUCCESS shl  1

        const val FLAG_STORE_INFO_LOADING = FLAG_MATCH_INFO_FAILED shl  1
        const val FLAG_STORE_INFO_SUCCESS = FLAG_STORE_INFO_LOADING shl  1
        const val FLAG_STORE_INFO_FAILED = FLAG_STORE_INFO_SUCCESS shl  1

        /**
         * The store detail bits end the chain at 0x2000, 0x4000 and 0x8000, just below
         * FLAG_SHOW_RIGHT_SLIDE_BAR_LAYOUT at 0x10000.
         */
        const val FLAG_STORE_DETAIL_INFO_LOADING = FLAG_STORE_INFO_FAILED shl  1
        const val FLAG_STORE_DETAIL_INFO_SUCCESS = FLAG_STORE_DETAIL_INFO_LOADING shl  1
        const val FLAG_STORE_DETAIL_INFO_FAILED = FLAG_STORE_DETAIL_INFO_SUCCESS shl  1

        // 个人信息请求完成后不自动展开右侧栏
        const val FLAG_MINE_BACK_NOT_AUTO_SHOW_RIGHT_SIDE = 0x200000
        /**
         * Set while the shared loading counter is above zero.
         */
        const val FLAG_NETWORK_LOADING = 0x80000
        const val FLAG_BUILD_PUPPET = 0x40000

        /**
         * Loading, success and failed bits for the store categories list.
         */
        const val FLAG_STORE_CATEGORIES_INFO_LOADING = 0x2000000
        const val FLAG_STORE_CATEGORIES_SUCCESS = 0x4000000
        const val FLAG_STORE_CATEGORIES_FAILED = 0x8000000
        // 在本次进入处于套装列表性质
        const val FLAG_IN_SUITS_LIST = 0x10000000
        /**
         * Set after the first canvas build of a load; resetData clears it.
         */
        const val FLAG_FIRST_BUILD_PUPPET = 0x20000
        // 右侧栏是否已展开
        const val FLAG_SHOW_RIGHT_SLIDE_BAR_LAYOUT = 0x10000

        /**
         * Set by toWebIntent after a non-store link and used up by onIViewRestarted.
         */
        const val FLAG_LEAVE_FROM_WEB_INTENT = 0x100000

        /**
         * Set after the first current-dress build of a load.
         */
        const val FLAG_FIRST_ACQUIRED_SUCCESS_BACK = 0x400000

        /**
         * Match list edit mode. While it is set, tab switches and toolbar clicks ask about pending
         * deletions, and matchDetail is ignored.
         */
        const val FLAG_MATCH_IS_EDIT_STATUS = 0x800000

        // 是否直接打开商店详情列表
        const val FLAG_SHOW_STORE_DETAIL = 0x1000000

        /**
         * Armed by the launch intent and used up by the first store detail success.
         */
        const val FLAG_TRY_DRESS = 0x20000000
        /**
         * Makes refreshRightTab skip one store detail refresh.
         */
        const val FLAG_NOT_REFRESH_DETAIL_LIST = 0x40000000

        /**
         * 0x80000000 is a Long literal in Kotlin. toInt gives Int.MIN_VALUE, the sign bit.
         */
        const val FLAG_TO_SHARE_ON_SAVE_SUCCESS = 0x80000000.toInt()

        /**
         * FLAG2 bits share the 0x2, 0x4 and 0x8 values with the mine info bits, but they live in
         * mFlags2, so they never clash.
         */
        const val FLAG2_CATEGORIES_INFO_LOADING = 0x2
        const val FLAG2_CATEGORIES_INFO_SUCCESS = FLAG2_CATEGORIES_INFO_LOADING shl  1
        const val FLAG2_CATEGORIES_INFO_FAILED = FLAG2_CATEGORIES_INFO_SUCCESS shl  1
    }
}
