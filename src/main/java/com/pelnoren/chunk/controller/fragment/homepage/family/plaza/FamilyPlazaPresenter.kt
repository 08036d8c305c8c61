/*
 * Presents the family plaza page, which has Recommend and Newest tabs. It decides when to load
 * each tab's family list through mModel, passes the results to mView, and routes clicks to search,
 * create, join, apply and running-activity screens. The intent fixes the starting tab, the request
 * source and a force flag. onIViewCreated then subscribes to the model and loads the tab if it is
 * forced or its data has expired. Stop and resume can trigger a SelfRefresh. A request made while
 * a tab is already Requesting is parked in waitingCallbacks. That queue is drained when a load
 * finishes.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.plaza

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.controller.FamilyPagesDef
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.create.CreateFamilyActivity
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.dialog.family.plaza.FamilyRunningActivityDialog
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyContract
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.getSerializableExtraCompat
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

class FamilyPlazaPresenter : FamilyPlazaContract.IPresenter() {
    /**
     * Tabs in the order FamilyPagesDef.getShowTabSet yields them. The list is never empty after
     * init, because Recommend is added when the show set is empty. provideTabList returns this
     * same list object, not a copy.
     */
    private val allTabs = ArrayList<FamilyConfig.PlazaTab>()
    /**
     * Load state per tab. Both tabs start Unknown. The state is written by the load callbacks
     * below and by mRequestFamilyPlazaListCallback. A Requesting value stops a second load for
     * that tab and parks the caller in waitingCallbacks.
     */
    private val mDataCondition = hashMapOf<FamilyConfig.PlazaTab, FamilyConfig.DataStatus>(
            FamilyConfig.PlazaTab.Recommend to FamilyConfig.DataStatus.Unknown,
            FamilyConfig.PlazaTab.Newest to FamilyConfig.DataStatus.Unknown
    )

    /**
     * Request source for the load in onIViewCreated and for forced calls to
     * requestFamilyPlaza(Boolean). It comes from the "request_type" extra and falls back to Self.
     */
    private var mDefaultRequestType = FamilyContract.RequestSource.Self

    /**
     * One-shot flag from the "family_change" extra. onIViewCreated clears it once it has forced a
     * load.
     */
    private var mForceRequest = false

    /**
     * Request codes that handleActivityResult matches against the create and search screens.
     */
    private var mRequestCodeCreateFamily = 100
    private var mRequestCodeSearchFamily = 101

    /**
     * Selected tab. init sets it, onIViewReceivedIntent may replace it, and onPageChanged updates
     * it. The no-tab-argument requestFamilyPlaza reads it.
     */
    private var mPlazaTab: FamilyConfig.PlazaTab

    /**
     * Set on stop. onIViewResumed refreshes only while this is true. It is cleared by a successful
     * or joined refresh and by a family created in CreateFamilyActivity. A failed refresh leaves
     * it true, so the next resume tries again.
     */
    private var mIsOnStopped = false
    /**
     * True only when the view instance is a FamilyPlazaFragment. Switching to the family home
     * after a join or a 460036 error happens only when this is true.
     */
    private var mAutoUpdateServerData = false
    /**
     * Outside callbacks that arrived while a load was Requesting. The queue is not split by tab,
     * so whichever load finishes next delivers its families or error to every parked callback and
     * removes it.
     */
    private val waitingCallbacks by lazy { LinkedBlockingQueue<FamilyPlazaContract.IModel.IFamilyPlazaCallback>() }

    init {

        // Maps each shown tab through look. For example, a show set of two entries gives two tabs,
        // and the first becomes the default mPlazaTab.
        for (tab in FamilyPagesDef.getShowTabSet()) {
            allTabs.add(FamilyConfig.PlazaTab.look(tab))
        }
        if (allTabs.size <= 0) allTabs.add(FamilyConfig.PlazaTab.Recommend)
        mPlazaTab = allTabs.get(0)
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            // Tab choice: the "family_plaza_tab" extra if it is present and deserializes to a
            // non-null value. Otherwise the first entry of the show set. If the show set is empty,
            // allTabs is reset to just Recommend and Recommend is selected.
            mPlazaTab = (if (it.hasExtra("family_plaza_tab")) {
                it.getSerializableExtraCompat("family_plaza_tab", FamilyConfig.PlazaTab::class.java)
            } else null) ?: kotlin.run {
                val iterator = FamilyPagesDef.getShowTabSet().iterator()
                if (iterator.hasNext()) {
                    FamilyConfig.PlazaTab.look(iterator.next())
                } else {
                    allTabs.clear()
                    allTabs.add(FamilyConfig.PlazaTab.Recommend)
                    FamilyConfig.PlazaTab.Recommend
                }
            }
            // A present but null "request_type" extra also falls back to Self.
            mDefaultRequestType = if (it.hasExtra("request_type")) {
                (it.getSerializableExtraCompat("request_type", FamilyContract.RequestSource::class.java)
                        ?: FamilyContract.RequestSource.Self)
            } else FamilyContract.RequestSource.Self
            mForceRequest = if (intent.hasExtra("family_change")) {
                intent.getBooleanExtra("family_change", false)
            } else false
        }

    }

    /**
     * Runs the first load for the page. Because mForceRequest is reset before the request, a
     * second view creation loads again only if the data has expired.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        // Captured copy, so this callback writes status and reports results for the tab chosen at
        // creation, even if onPageChanged later moves mPlazaTab.
        val plazaTab = mPlazaTab
        // Lets loads started inside the model keep mDataCondition in step. onIViewDestroyed undoes
        // this by subscribing null.
        mModel.subscribe(mRequestFamilyPlazaListCallback)
        val plazaTabCallback = object : FamilyPlazaContract.IModel.IFamilyPlazaCallback {
            override fun onRequestSuccess(families: ArrayList<FamilyPlazaEntity>) {
                mDataCondition[plazaTab] = FamilyConfig.DataStatus.Success
                mView.onReceivedPlazaSuccess(mDefaultRequestType, plazaTab, families)
                // Delivers the same list to every callback parked while this load was Requesting,
                // emptying the queue.
                val iterator = waitingCallbacks.iterator()
                while (iterator.hasNext()) {
                    val tmpCallback = iterator.next()
                    tmpCallback?.onRequestSuccess(families)
                    iterator.remove()
                }
            }

            override fun onRequestFail(errno: Int, errMsg: String?) {
                mDataCondition[plazaTab] = FamilyConfig.DataStatus.Failed
                mView.onReceivedPlazaFail(mDefaultRequestType, plazaTab)
                val iterator = waitingCallbacks.iterator()
                while (iterator.hasNext()) {
                    val tmpCallback = iterator.next()
                    tmpCallback?.onRequestFail(errno, errMsg)
                    iterator.remove()
                }
                // Only for the Self, SelfRetry and Parent sources does a failure pass true to the
                // failed tab's mark-timestamp change. Other sources leave the mark alone.
                if (mDefaultRequestType == FamilyContract.RequestSource.Self
                        || mDefaultRequestType == FamilyContract.RequestSource.SelfRetry
                        || mDefaultRequestType == FamilyContract.RequestSource.Parent) {
                    if (plazaTab == FamilyConfig.PlazaTab.Newest) {
                        mModel.changeFamilyPlazaNewestMarkTimestamp(true)
                    } else if (plazaTab == FamilyConfig.PlazaTab.Recommend) {
                        mModel.changeFamilyPlazaRecommendMarkTimestamp(true)
                    }
                }
            }

            // After a join the tab is marked Failed, so a later non-forced requestFamilyPlaza
            // retries it. Parked callbacks are not notified here.
            override fun onJoinedFamily(familyId: Int) {
                mView.onReceivedSwitchFamilyHome(false, familyId)
                mDataCondition[plazaTab] = FamilyConfig.DataStatus.Failed
                if (plazaTab == FamilyConfig.PlazaTab.Newest) {
                    mModel.changeFamilyPlazaNewestMarkTimestamp(true)
                } else if (plazaTab == FamilyConfig.PlazaTab.Recommend) {
                    mModel.changeFamilyPlazaRecommendMarkTimestamp(true)
                }
            }
        }
        val isDataExpired = isPlazaDataExpired(plazaTab)
        // Example: no "family_change" extra and Recommend not expired skips the load. In that case
        // only the Parent branch below can signal the view.
        if (mForceRequest || isDataExpired) {
            mForceRequest = false
            when (plazaTab) {
                FamilyConfig.PlazaTab.Recommend -> {
                    val fragAct = mView.provideFragmentAct()
                    // Without an activity no request is made, no loading view is shown, and the
                    // tab keeps its previous status.
                    if (fragAct != null) {
                        mView.onReceivedShowLoadingView(FamilyConfig.PlazaTab.Recommend)
                        mDataCondition[FamilyConfig.PlazaTab.Recommend] = FamilyConfig.DataStatus.Requesting
                        mModel.requestFamilyPlazaRecommend(fragAct, mDefaultRequestType, plazaTabCallback)
                    }
                }
                FamilyConfig.PlazaTab.Newest -> {
                    val fragAct = mView.provideFragmentAct()
                    if (fragAct != null) {
                        mView.onReceivedShowLoadingView(FamilyConfig.PlazaTab.Newest)
                        mDataCondition[FamilyConfig.PlazaTab.Newest] = FamilyConfig.DataStatus.Requesting
                        mModel.requestFamilyPlazaNewest(fragAct, mDefaultRequestType, plazaTabCallback)
                    }
                }
                else -> {
                }
            }
        } else if (mDefaultRequestType == FamilyContract.RequestSource.Parent) {
            // A Requesting status here can come from a model-started load seen through the
            // subscription. In that case the view is told to ignore the swipe refresh instead of
            // reporting success.
            when (mDataCondition[plazaTab]) {
                FamilyConfig.DataStatus.Requesting -> mView.onReceivedParentSuccessIgnoreRefreshSwipe()
                else -> mView.onReceivedParentSuccess(true)
            }
        }
        // Must run after the load is started; it only affects later join handling.
        mAutoUpdateServerData = mView.onProvideViewInstance() is FamilyPlazaFragment
        mView.onReceivedViewCreated(plazaTab)
    }

    /**
     * Refreshes only after a stop, and only when the tab the view currently shows, not mPlazaTab,
     * has expired data.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        if (mIsOnStopped) {
            val tab = mView.provideCurrentTab()
            if (isPlazaDataExpired(tab)){
                when(tab){
                    FamilyConfig.PlazaTab.Newest -> {
                        // SelfRefresh makes requestFamilyPlaza load even when the status is
                        // Success. If the tab is still Requesting, this callback is parked and
                        // runs when that load finishes.
                        requestFamilyPlaza(tab, FamilyContract.RequestSource.SelfRefresh, object : FamilyPlazaContract.IModel.IFamilyPlazaCallback {
                            override fun onRequestSuccess(families: ArrayList<FamilyPlazaEntity>) {
                                mIsOnStopped = false
                            }

                            override fun onJoinedFamily(familyId: Int) {
                                mIsOnStopped = false
                            }

                            // Left empty so mIsOnStopped stays true and the next resume retries
                            // the refresh.
                            override fun onRequestFail(errno: Int, errMsg: String?) {

                            }
                        })
                    }
                    FamilyConfig.PlazaTab.Recommend-> {
                        requestFamilyPlaza(tab, FamilyContract.RequestSource.SelfRefresh, object : FamilyPlazaContract.IModel.IFamilyPlazaCallback {
                            override fun onRequestSuccess(families: ArrayList<FamilyPlazaEntity>) {
                                mIsOnStopped = false
                            }

                            override fun onJoinedFamily(familyId: Int) {
                                mIsOnStopped = false
                            }

                            override fun onRequestFail(errno: Int, errMsg: String?) {

                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Passes false to the mark-timestamp change of the tab on screen. This happens before super,
     * so it runs while the view still answers provideCurrentTab.
     */
    override fun onIViewStopped() {
        mIsOnStopped = true
        val tab = mView.provideCurrentTab()
        when (tab) {
            FamilyConfig.PlazaTab.Recommend -> {
                mModel.changeFamilyPlazaRecommendMarkTimestamp(false)
            }
            FamilyConfig.PlazaTab.Newest -> {
                mModel.changeFamilyPlazaNewestMarkTimestamp(false)
            }
            else -> {

            }
        }
        super.onIViewStopped()
    }

    /**
     * A missing intent or a "family_id" of 0 is ignored for both codes. Any result code other than
     * RESULT_OK is also ignored.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        if (requestCode == mRequestCodeCreateFamily) {
            if (resultCode == Activity.RESULT_OK) {
                val familyId = data?.getIntExtra("family_id", 0) ?: 0
                if (familyId != 0) {
                    // Clears the stop flag so the resume that follows this result does not refresh
                    // the plaza before switching to the new family's home.
                    mIsOnStopped = false
                    mView.onReceivedSwitchFamilyHome(false, familyId)
                }
            }
        } else if (requestCode == mRequestCodeSearchFamily) {
            if (resultCode == Activity.RESULT_OK) {
                val familyId = data?.getIntExtra("family_id", 0) ?: 0
                if (familyId != 0) {
                    mView.onReceivedSwitchFamilyHome(true, familyId)
                }
            }
        }
    }

    /**
     * Unsubscribes first, so model-started loads stop writing status after the view is gone.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mModel.subscribe(null)
        mView.onReceivedDestroy()
    }

    override fun provideTabList(): ArrayList<FamilyConfig.PlazaTab> {
        return allTabs
    }

    /**
     * Does nothing when the view has no activity to start from.
     */
    override fun onFamilyHomeClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity) {
        val fragAct = mView.provideFragmentAct()
        if (fragAct != null) {
            FamilyHomeActivity.open(fragAct, familyPlazaEntity.familyEntity.familyId)
        }
    }

    /**
     * A single dialog reused across onPlazaActivityClick calls. It is bound to the activity it was
     * first created with.
     */
    internal var mFamilyRunningActivityDialog: FamilyRunningActivityDialog? = null

    /**
     * Expiry is decided entirely by the model. The when needs no else because it covers both tabs.
     */
    private fun isPlazaDataExpired(plazaTab: FamilyConfig.PlazaTab): Boolean {
        return when (plazaTab) {
            FamilyConfig.PlazaTab.Recommend -> {
                mModel.isDataRecommendExpired()
            }
            FamilyConfig.PlazaTab.Newest -> {
                mModel.isDataNewestExpired()
            }
        }
    }

    /**
     * A forced call loads mPlazaTab with mDefaultRequestType. Otherwise only a Failed or Unknown
     * tab is retried with SelfRetry. A Success or Requesting tab gets no request.
     */
    override fun requestFamilyPlaza(forceRequest: Boolean) {
        if (forceRequest) {
            requestFamilyPlaza(mPlazaTab, mDefaultRequestType, null)
        } else {
            when (mDataCondition[mPlazaTab]) {
                FamilyConfig.DataStatus.Failed, FamilyConfig.DataStatus.Unknown -> {
                    requestFamilyPlaza(mPlazaTab, FamilyContract.RequestSource.SelfRetry, null)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Only records the tab; no load is started here.
     */
    override fun onPageChanged(plazaTab: FamilyConfig.PlazaTab) {
        mPlazaTab = plazaTab
    }

    override fun requestFamilyPlaza(plazaTab: FamilyConfig.PlazaTab, requestType: FamilyContract.RequestSource, outCallback: FamilyPlazaContract.IModel.IFamilyPlazaCallback?) {
        if (requestType == FamilyContract.RequestSource.Self) {
            if (plazaTab == FamilyConfig.PlazaTab.Newest) {
                mModel.changeFamilyPlazaRecommendMarkTimestamp(false)
            } else if (plazaTab == FamilyConfig.PlazaTab.Recommend) {
                mModel.changeFamilyPlazaNewestMarkTimestamp(false)
            }
        }
        // Status is read once. Everything below uses this snapshot and the expiry check.
        val status = mDataCondition[plazaTab]

        // An in-flight load for this tab absorbs the call. The view sees no loading state, and
        // outCallback runs when that load ends.
        if (status == FamilyConfig.DataStatus.Requesting) {
            if (outCallback != null) waitingCallbacks.offer(outCallback)
            return
        }

        val isDataExpired = isPlazaDataExpired(plazaTab)
        // Example: status Success, source Self, data not expired. No branch matches, so nothing
        // loads and outCallback is never called.
        if (status == FamilyConfig.DataStatus.Unknown || status == FamilyConfig.DataStatus.Failed
                || requestType == FamilyContract.RequestSource.SelfRefresh || requestType == FamilyContract.RequestSource.SelfRetry
                || isDataExpired) {

            // Without an activity the call ends silently, and outCallback is not invoked.
            val fragAct = mView.provideFragmentAct()
            if (fragAct != null) {
                val callback = object : FamilyPlazaContract.IModel.IFamilyPlazaCallback {
                    // Order on success: status first, then the view, then the caller, then every
                    // parked callback.
                    override fun onRequestSuccess(families: ArrayList<FamilyPlazaEntity>) {
                        mDataCondition.put(plazaTab, FamilyConfig.DataStatus.Success)
                        mView.onReceivedPlazaSuccess(requestType, plazaTab, families)
                        outCallback?.onRequestSuccess(families)
                        val iterator = waitingCallbacks.iterator()
                        while (iterator.hasNext()) {
                            val tmpCallback = iterator.next()
                            tmpCallback?.onRequestSuccess(families)
                            iterator.remove()
                        }
                    }

                    // A join skips the view's list update and parks no result. It switches to the
                    // family home, marks the tab Failed for a later retry, and passes true to its
                    // mark-timestamp change.
                    override fun onJoinedFamily(familyId: Int) {
                        mView.onReceivedSwitchFamilyHome(false, familyId)
                        mDataCondition.put(plazaTab, FamilyConfig.DataStatus.Failed)
                        if (plazaTab == FamilyConfig.PlazaTab.Newest) {
                            mModel.changeFamilyPlazaNewestMarkTimestamp(true)
                        } else if (plazaTab == FamilyConfig.PlazaTab.Recommend) {
                            mModel.changeFamilyPlazaRecommendMarkTimestamp(true)
                        }
                        outCallback?.onJoinedFamily(familyId)
                    }

                    // Parked callbacks get the failure too. The mark-timestamp rule is the same as
                    // in onIViewCreated but keyed on this call's requestType.
                    override fun onRequestFail(errno: Int, errMsg: String?) {
                        mDataCondition.put(plazaTab, FamilyConfig.DataStatus.Failed)
                        mView.onReceivedPlazaFail(requestType, plazaTab)
                        outCallback?.onRequestFail(errno, errMsg)
                        val iterator = waitingCallbacks.iterator()
                        while (iterator.hasNext()) {
                            val tmpCallback = iterator.next()
                            tmpCallback?.onRequestFail(errno, errMsg)
                            iterator.remove()
                        }
                        if (requestType == FamilyContract.RequestSource.Self
                                || requestType == FamilyContract.RequestSource.SelfRetry
                                || requestType == FamilyContract.RequestSource.Parent) {
                            if (plazaTab == FamilyConfig.PlazaTab.Newest) {
                                mModel.changeFamilyPlazaNewestMarkTimestamp(true)
                            } else if (plazaTab == FamilyConfig.PlazaTab.Recommend) {
                                mModel.changeFamilyPlazaRecommendMarkTimestamp(true)
                            }
                        }
                    }
                }
                // A Parent-sourced load shows no loading view; the parent is expected to show its
                // own state.
                if (requestType != FamilyContract.RequestSource.Parent){
                    mView.onReceivedShowLoadingView(plazaTab)
                }
                // Status becomes Requesting just before the model call, so any overlapping call
                // from here on is parked instead of duplicated.
                if (plazaTab == FamilyConfig.PlazaTab.Recommend) {
                    mDataCondition.put(plazaTab, FamilyConfig.DataStatus.Requesting)
                    mModel.requestFamilyPlazaRecommend(fragAct, requestType, callback)
                } else if (plazaTab == FamilyConfig.PlazaTab.Newest) {
                    mDataCondition.put(plazaTab, FamilyConfig.DataStatus.Requesting)
                    mModel.requestFamilyPlazaNewest(fragAct, requestType, callback)
                }
            }
        }
    }

    /**
     * Mirrors model-reported start, success and failure into mDataCondition for any tab. The view
     * is not notified.
     */
    private val mRequestFamilyPlazaListCallback = object : FamilyPlazaContract.IModel.IRequestFamilyPlazaListCallback {
        override fun onRequestStart(plazaTab: FamilyConfig.PlazaTab) {
            mDataCondition[plazaTab] = FamilyConfig.DataStatus.Requesting
        }

        override fun onRequestSuccess(plazaTab: FamilyConfig.PlazaTab) {
            mDataCondition[plazaTab] = FamilyConfig.DataStatus.Success
        }

        override fun onRequestFail(plazaTab: FamilyConfig.PlazaTab) {
            mDataCondition[plazaTab] = FamilyConfig.DataStatus.Failed
        }
    }


    /**
     * The search screen's result is handled under mRequestCodeSearchFamily in
     * handleActivityResult.
     */
    override fun onSearchFamilyClick() {
        mView.onReceivedOpenActivityForResultInstructions(FamilySearchActivity::class.java, null, mRequestCodeSearchFamily, false)
    }

    override fun onCreateFamilyClick() {
        val fragAct = mView.provideFragmentAct()
        if (fragAct != null) {
            // Creation costs are fetched first and forwarded in the bundle. If they fail to load,
            // the create screen is not opened.
            mModel.requestCreateFamilyConfig(fragAct, object : FamilyPlazaContract.IModel.ICreateFamilyConfigCallback {
                override fun onRequestSuccess(goldNumOfCreate: Int, charmNumOfCreate: Int, goldNumOfModifyInfo: Int) {
                    mView.onReceivedOpenActivityForResultInstructions(CreateFamilyActivity::class.java,
                            CreateFamilyActivity.buildBundle(goldNumOfCreate, charmNumOfCreate, goldNumOfModifyInfo),
                            mRequestCodeCreateFamily,
                            false)
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {

                }
            })
        }
    }

    override fun onFamilyAboutClick() {
        MainWebActivity.openPage(mView.provideFragmentAct(), mModel.provideFamilyAboutUrl())
    }

    override fun onPlazaButtonClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity) {
        // Only Join and Apply statuses start a request; any other button status is ignored.
        val status = FamilyConfig.PlazaStatus.look(familyPlazaEntity.buttonStatus)
        when (status) {
            FamilyConfig.PlazaStatus.Join, FamilyConfig.PlazaStatus.Apply -> {
                val fragAct = mView.provideFragmentAct()
                if (fragAct != null) {
                    mModel.requestFamily(fragAct, familyPlazaEntity.familyEntity.familyId, object : FamilyPlazaContract.IModel.IFamilyMemberCallback {
                        override fun onRequestSuccess(result: Int, availableNum: Int) {
                            // The server result becomes the entry's new button status, and the
                            // view redraws the entry before any navigation or dialog.
                            familyPlazaEntity.buttonStatus = result
                            mView.onReceivedUpdatePlazaEntity(plazaTab, familyPlazaEntity)
                            val resultStatus = FamilyConfig.PlazaStatus.look(result)
                            if (resultStatus == FamilyConfig.PlazaStatus.Joined){
                                if (mAutoUpdateServerData){
                                    mView.onReceivedSwitchFamilyHome(true, familyPlazaEntity.familyEntity.familyId)
                                }
                            }else if(resultStatus == FamilyConfig.PlazaStatus.Applied){
                                // Applied shows a non-cancelable dialog. availableNum is formatted
                                // into the HTML body string.
                                val dialog = DialogHint.make(DialogConfig.Type.UnCancelable, 4, fragAct, CommonUtils.fromHtml(fragAct.resources, R.string.family_plaza_apply_success_content, availableNum) ?: "",
                                        R.string.str_confirm, null).title(R.string.family_plaza_apply_success_title)
                                dialog.show()
                            }
                        }

                        override fun onRequestFail(errno: Int, errMsg: String?) {
                            // 460007 shows the error message and sets the button to Full. 460039
                            // sets it to Applied. 460036 switches home only when
                            // mAutoUpdateServerData is true. Any other code changes nothing.
                            when (errno) {
                                460007 -> {
                                    mView.onReceivedToastNotify(errMsg)
                                    familyPlazaEntity.buttonStatus = FamilyConfig.PlazaStatus.Full.type
                                    mView.onReceivedUpdatePlazaEntity(plazaTab, familyPlazaEntity)
                                }
                                460039 -> {
                                    familyPlazaEntity.buttonStatus = FamilyConfig.PlazaStatus.Applied.type
                                    mView.onReceivedUpdatePlazaEntity(plazaTab, familyPlazaEntity)
                                }
                                460036 ->{
                                    if (mAutoUpdateServerData){
                                        mView.onReceivedSwitchFamilyHome(false, familyPlazaEntity.familyEntity.familyId)
                                    }
                                }
                            }
                        }
                    })
                }
            }
            else -> {

            }
        }
    }

    override fun onPlazaActivityClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity) {
        val fragAct = mView.provideFragmentAct()
        if (fragAct != null) {
            mModel.requestFamilyRunningActivity(fragAct, familyPlazaEntity.familyEntity.familyId, object : FamilyPlazaContract.IModel.IFamilyRunningActivityCallback {
                override fun onRequestSuccess(rooms: List<FamilyRoomEntity>) {
                    val size = rooms.size
                    // Exactly one room is entered directly with source "familySquare". Zero rooms
                    // or more than one opens the room-list dialog.
                    if (size == 1) {
                        val familyRoomEntity = rooms[0]
                        EnterRoomUtils(fragAct).enterRoomWithTag(EnterRoomConfig.Builder(familyRoomEntity.roomId, RoomConfig.RoomTypeEnum.look(familyRoomEntity.roomType)).source("familySquare").build(), familyRoomEntity.tagsEntity, null)
                    } else {
                        // The dialog is created on first use. If it is already showing, it is
                        // dismissed before the new room list is set and shown again.
                        if (mFamilyRunningActivityDialog == null) {
                            mFamilyRunningActivityDialog = FamilyRunningActivityDialog()
                            mFamilyRunningActivityDialog?.setDependentActivity(fragAct)
                        } else if (mFamilyRunningActivityDialog?.isShowing == true) {
                            mFamilyRunningActivityDialog?.dismiss()
                        }
                        mFamilyRunningActivityDialog?.let {
                            it.setRoomList(rooms)
                            DialogHint.make(it as DialogHint.BizarreTypeDialog).show()
                        }
                    }
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {

                }
            })
        }
    }

    /**
     * Both tabs are in mDataCondition from construction, so the Requesting fallback applies only
     * to a tab missing from the map.
     */
    override fun provideRequestStatus(plazaTab: FamilyConfig.PlazaTab): FamilyConfig.DataStatus {
        return mDataCondition[plazaTab] ?: FamilyConfig.DataStatus.Requesting
    }
}
