/*
 * Acts as the presenter for the party home screen, between a view and a model. It turns toolbar
 * clicks into activity launches, restores and redirects the selected content tab, shows the
 * check-in popup, and runs the gift package area with its countdown. The view's lifecycle drives
 * it: listeners are registered on create, reminders, sign state and package data are requested on
 * start, the countdown stops on stop, and everything is unregistered on destroy. The selected tab
 * lives in an activity-scoped HomePageCacheModel, and pending jumps pass from intent or bundle
 * into jumpIndex and targetIndex. Package data goes from BaseUserConfig into refPackageData, which
 * feeds icon arrays to the view, may auto-open one gift dialog, and starts a repeating countdown.
 */
package com.pelnoren.chunk.controller.fragment.homepage.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import com.pelnoren.chunk.PelnoRenActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.other.InfinityLooper
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment
import com.pelnoren.chunk.controller.activity.gift.GiftPackageDialogFragment
import com.pelnoren.chunk.controller.activity.gift.HomePopupDialogFragment
import com.pelnoren.chunk.controller.activity.gift.NewcomerPackageDialogFragment
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2
import com.pelnoren.chunk.controller.activity.users.rank.UserRankingActivityV2
import com.pelnoren.chunk.controller.activity.users.room.MyRoomActivity
import com.pelnoren.chunk.controller.fragment.homepage.HomePageCacheModel
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.fragment.notice.NoticeActivity
import com.pelnoren.chunk.controller.fragment.party.PartyListActivity
import com.pelnoren.chunk.model.gift.GiveInfo
import com.pelnoren.chunk.model.gift.NoviceInfo
import com.pelnoren.chunk.model.gift.PackageInfo
import com.pelnoren.chunk.model.home.CheckInInfo

/**
 * Receives reminder changes through RemindManager and sign results through the model's
 * SignSubscriber, so both listener registrations made in onIViewCreated are undone in
 * onIViewDestroyed.
 */
class PartyHomePresenter : PartyHomeContract.IPresenter(), RemindManager.IRemindListener,
        PartyHomeContract.IModel.SignSubscriber {
    /**
     * Handle returned by mModel.subscribeSign; kept only so onIViewDestroyed can unsubscribe it.
     */
    private var signSubscription: Subscription? = null
    /**
     * Check-in popup reused across sign results; the dismiss listener sets it back to null, so the
     * next result builds a fresh one.
     */
    private var checkInDialogFragment: HomePopupDialogFragment? = null
    /**
     * True from the moment showCheckInDialog passes its guards until the popup is dismissed; read
     * by onSignPopRefresh and isDialogShow.
     */
    private var hasDialogShow = false
    /**
     * Index of the content tab the user is on, mirrored into HomePageCacheModel.selectTab by
     * cachePageIndex.
     */
    private var mCurrentIndex: Int = 0
    /**
     * Activity-scoped provider, so the cached tab index outlives this fragment's view.
     */
    private var viewModelProvider: ViewModelProvider? = null
    /**
     * Set once the view exists; toTopAndRefreshWithArgs only moves the pager directly when this is
     * true.
     */
    private var viewCreated = false
    /**
     * Cleared after any gift package dialog is auto-opened, which limits auto-opening to once for
     * the life of this presenter.
     */
    private var isHomeFragmentCanShowGiftPackageDialog = true

    // 待跳转的 tab 下标
    private var targetIndex: Int = TAB_DEFAULT_INDEX

    /**
     * Raw jump value taken from the launching intent; HomeRedirection turns it into a tab index in
     * onIViewCreated.
     */
    private var jumpIndex = TAB_DEFAULT_INDEX

    // 跳转目标是否为 grab 页
    private var locatedGrab = false

    /**
     * Reads a pending jump from the intent extras before the view is created, so onIViewCreated
     * can pick the starting tab.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.extras?.run {
            // "jump2T" wins when both keys are present, and in that case locatedGrab is left
            // unchanged.
            if (containsKey("jump2T")) {
                jumpIndex = getInt("jump2T", 10001)
            } else if (containsKey("home_page_target_index")) {
                jumpIndex = getInt("home_page_target_index", 10001)
                // Only the home_page_target_index path sets locatedGrab, and only when the value
                // equals 10003; it is used later to skip one automatic check-in popup.
                locatedGrab = 10003 == jumpIndex
            }
        }
    }

    /**
     * Sets up listeners and the tabs; must follow onIViewReceivedIntent so jumpIndex is already
     * known.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        RemindManager.instance().addListener(this)
        viewCreated = true
        // The subscription delivers onSignPopResult, onSignPopRefresh and onRefreshSignIn to this
        // presenter.
        signSubscription = mModel.subscribeSign(this)
        (this.mView.provideFragmentAct()?.let { act ->
            (ViewModelProvider(act).also {
                viewModelProvider = it
            }).get(HomePageCacheModel::class.java)
        })?.run {
            // Restores the last tab saved by cachePageIndex; if the activity is missing, the whole
            // block is skipped and no tabs are sent.
            mCurrentIndex = this.selectTab
            val tabRes = this@PartyHomePresenter.mModel.provideTabRes()
            // Tab resources go to the view before the tab set so the view can build its tab
            // headers first.
            this@PartyHomePresenter.mView.onReceivedTabTes(tabRes)
            this@PartyHomePresenter.mModel.provideTabSet()?.run {
                if (jumpIndex != TAB_DEFAULT_INDEX) {
                    // A jump from the intent replaces any targetIndex left by
                    // toTopAndRefreshWithArgs; with no jump, that earlier targetIndex is kept.
                    targetIndex = HomeRedirection.getLivePageTabIndex(this, jumpIndex)
                }
                // A pending target beats the cached tab and is used once. For example, targetIndex
                // 2 opens tab 2 and then resets to -1, so a later rebuild falls back to
                // mCurrentIndex.
                if (targetIndex != TAB_DEFAULT_INDEX) {
                    this@PartyHomePresenter.mView.onReceivedContentTabSet(this, targetIndex)
                    targetIndex = TAB_DEFAULT_INDEX
                } else {
                    this@PartyHomePresenter.mView.onReceivedContentTabSet(this, mCurrentIndex)
                }
            }
        }
    }

    /**
     * Each time the view starts, it asks for online reminders and an automatic sign check, and
     * refreshes the package area.
     */
    override fun onIViewStarted() {
        super.onIViewStarted()
        // 提醒
        RemindManager.instance()?.requestOnline()
        // Passes true here, unlike clickSign, which passes false for a user-triggered check.
        mModel.checkSign(this.mView.provideFragmentAct() as Context?, true)
        // While the regression state is shown, the package area is not refreshed, so its countdown
        // is not restarted either.
        if (!BaseUserConfig.ins().isShowRegression()) {
            refPackageData(BaseUserConfig.ins().getPackageInfo())
        }
    }

    /**
     * Stopping releases the countdown looper; onIViewStarted's package refresh creates a new one
     * when something needs timing.
     */
    override fun onIViewStopped() {
        super.onIViewStopped()
        stopDownTime()
    }

    /**
     * Undoes what onIViewCreated registered: the sign subscription, the view's resources and the
     * remind listener.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // 签到Subscription
        signSubscription?.unsubscribe()
        signSubscription = null

        this.mView.release()

        RemindManager.instance().removeListener(this)
    }

    /**
     * Opens room search with share_index 0, whatever tab is current.
     */
    override fun clickSearch() {
        when (CollectionUtils.elementAt(this.mModel.provideTabSet(), mCurrentIndex)) {
            "chat", "chatRoom", "room", "grab", "party" -> Unit
        }
        Bundle().also {
            it.putInt("share_index", 0)
            this.mView.onReceivedOpenActivityInstructions(
                    RoomSearchActivity::class.java,
                    it,
                    false
            )
        }
    }

    /**
     * These click handlers ask the view to open an activity with no extras; the third argument is
     * false in every one of them.
     */
    override fun clickNotice() =
            this.mView.onReceivedOpenActivityInstructions(NoticeActivity::class.java, null, false)

    override fun clickSign() =
            this.mModel.checkSign(this.mView.provideFragmentAct() as Context?, false)

    override fun clickRank() = this.mView.onReceivedOpenActivityInstructions(
            UserRankingActivityV2::class.java,
            null,
            false
    )

    override fun clickParty() = this.mView.onReceivedOpenActivityInstructions(
            PartyListActivity::class.java,
            null,
            false
    )

    /**
     * Opens the coin shop tagged as coming from HomePage, then marks the shop reminder as seen.
     */
    override fun clickShop() {
        val udjParams = Bundle()
        udjParams.putString(
                "gold_source_type",
                "HomePage"
        )
        this.mView.onReceivedOpenActivityInstructions(
                GoldCoinShopActivityV2::class.java,
                udjParams,
                false
        )
        // Stores the version from the last onRemindChanged; -1 means no version was received, and
        // then the config is left alone.
        if (goldShopVersion > -1) {
            BaseUserConfig.ins()?.goldShopVersion = goldShopVersion
        }
        // Hides the shop reminder at once, before the model reports the click through
        // goldShopClick.
        this.mView.onReceivedRefreshShopRemindView(false)
        this.mModel.goldShopClick(this.mView.provideFragmentAct() as Context?)
    }

    override fun clickMyRoom() = this.mView.onReceivedOpenActivityInstructions(
            MyRoomActivity::class.java,
            null,
            false
    )

    /**
     * Called when the user changes tab; saves the index both in this presenter and in the
     * activity-scoped cache.
     */
    override fun cachePageIndex(currentIndex: Int) {
        this.mCurrentIndex = currentIndex
        this.mView.provideFragmentAct()?.let { act ->
            if (!act.isFinishing) {
                // Builds the provider lazily when onIViewCreated could not get an activity, and
                // reuses it otherwise.
                viewModelProvider ?: (ViewModelProvider(act).also {
                    viewModelProvider = it
                })
                // Writing selectTab here is what onIViewCreated reads back when the view is
                // rebuilt.
                viewModelProvider?.get(HomePageCacheModel::class.java)
                        ?.run { this.selectTab = currentIndex }
            }
        }
    }

    /**
     * Latest gold shop reminder version; -1 when the reminder info or its field is null.
     */
    private var goldShopVersion: Long = -1
    /**
     * Keeps the shop version for clickShop, then passes the whole reminder info to the view.
     */
    override fun onRemindChanged(info: RemindManager.RemindInfo?) {
        goldShopVersion = info?.goldShopRemind ?: -1
        return this.mView.onRemindChanged(info)
    }

    /**
     * Handles a sign check result: it always refreshes the check-in badge, and may then open the
     * check-in popup.
     */
    override fun onSignPopResult(
            isSignIn: Boolean,
            checkInInfo: CheckInInfo?,
            showPopupDialog: Boolean,
            isCheckAuto: Boolean
    ) {
        // Arguments are whether sign-in is still pending, whether there is no popup window list
        // (true when checkInInfo is null), and whether the check was automatic.
        this.mView.refreshCheckInRemind(
                !isSignIn,
                checkInInfo == null || CollectionUtils.isEmpty(checkInInfo.windowList),
                isCheckAuto
        )
        // The popup is considered only with data and only when the model asked for it.
        if (checkInInfo != null && showPopupDialog) {
            // On an automatic check after a jump that set locatedGrab, during first login, one
            // popup is skipped; clearing locatedGrab lets the next result show it.
            if (isCheckAuto && locatedGrab && BaseUserConfig.ins().firstLogin) {
                locatedGrab = false
            } else {
                // Records the current server time as the last popup time only once the cool-down
                // has passed. For example, with lastRemind 1000, cool-down 300 and now 1500, 1500
                // − 300 = 1200 ≥ 1000, so 1500 is stored. The showCheckInDialog call that follows
                // does not depend on this check.
                val lastRemind = BaseUserConfig.ins().homePopupCheckInTime
                val currentPopTime: Long = checkInInfo.windowCoolDownTime
                if (TimeFormat.getServerTimeMillisByLocal() - currentPopTime >= lastRemind) {
                    BaseUserConfig.ins().homePopupCheckInTime =
                            TimeFormat.getServerTimeMillisByLocal()
                }
                showCheckInDialog(checkInInfo)
            }
        }
    }

    /**
     * Shows or updates the check-in popup, anchored at the sign button's position on screen.
     */
    private fun showCheckInDialog(checkInInfo: CheckInInfo) {
        this.mView.provideFragmentAct()?.apply {
            // Runs only when the host activity is alive and is the top unfinished activity, no
            // newcomer or gift package dialog is showing, and regression is not shown.
            if (!this.isFinishing && ActivityStack.getTopWithoutFinish() is PelnoRenActivity && !NewcomerPackageDialogFragment.isAnyInstanceShowing() && !GiftPackageDialogFragment.isAnyInstanceShowing() && !BaseUserConfig.ins().isShowRegression()) {
                val xy = IntArray(2)
                // The view fills xy with the sign button's x and y, which anchor a square popup of
                // 40dp on each side.
                this@PartyHomePresenter.mView.provideSignLocation(xy)
                hasDialogShow = true
                if (this@PartyHomePresenter.checkInDialogFragment == null) {
                    val width = DipPxConversion.dip2px(40f)
                    val height = width
                    this@PartyHomePresenter.checkInDialogFragment =
                            BaseGiftDialogFragment.showSignInDialog(
                                    this,
                                    xy[0],
                                    xy[1],
                                    width,
                                    height,
                                    checkInInfo
                            )
                    this@PartyHomePresenter.checkInDialogFragment
                            ?.setCheckInListener(object :
                                    HomePopupDialogFragment.IOnCheckInListener {
                                // Dismissal clears both the flag and the reference, so
                                // onSignPopRefresh stops refreshing and the next result creates a
                                // new popup.
                                override fun onDismiss() {
                                    hasDialogShow = false
                                    this@PartyHomePresenter.checkInDialogFragment = null
                                }

                                // After a successful check-in, the badge is switched to signed,
                                // using the list captured when the popup was built.
                                override fun onCheckInResult(result: Boolean) {
                                    if (result) {
                                        (this@PartyHomePresenter.mView as PartyHomeContract.IView).refreshCheckInRemind(
                                                false,
                                                CollectionUtils.isEmpty(checkInInfo.windowList),
                                                false
                                        )
                                    }
                                }
                            })
                } else if (this@PartyHomePresenter.checkInDialogFragment != null) {
                    try {
                        this@PartyHomePresenter.checkInDialogFragment
                                ?.run {
                                    // A visible popup only gets its cached data refreshed; a
                                    // hidden one gets the new info and is shown only if no
                                    // HomePopupDialogFragment is visible, and the auto-show time
                                    // is then recorded.
                                    if (isShowing) {
                                        this.refreshCache(checkInInfo)
                                    } else {
                                        this.setCheckInfo(checkInInfo)
                                        if (!HomePopupDialogFragment.isAnyInstanceShowing()) {
                                            this.show()
                                            BaseUserConfig.ins()?.setHomePopupAutoShowTime()
                                        }
                                    }
                                }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Pushes newer check-in data into the popup, but only while it is flagged and actually
     * visible.
     */
    override fun onSignPopRefresh(checkInInfo: CheckInInfo?) {
        if (hasDialogShow) {
            checkInDialogFragment?.run {
                if (isShowing) {
                    this.refreshCache(checkInInfo)
                }
            }
        }
    }

    /**
     * Updates only the badge; this path always reports the check as automatic and never opens a
     * popup.
     */
    override fun onRefreshSignIn(isSignIn: Boolean, checkInInfo: CheckInInfo?) {
        this.mView.refreshCheckInRemind(
                !isSignIn,
                checkInInfo == null || CollectionUtils.isEmpty(checkInInfo.windowList),
                true
        )
    }

    /**
     * Rebuilds the package entrance from PackageInfo. It fills up to four icon slots, may
     * auto-open one gift dialog, and starts or stops the countdown. Nothing happens unless the
     * fragment is added and visible.
     */
    override fun refPackageData(info: PackageInfo?) {
        if (this.mView.onProvideViewInstance().isAdded && mView.onProvideViewInstance().isVisible) {
            // Parallel arrays: array holds icons and preload holds a kind code per slot, with 3
            // for back-user home, 1 for novice, 0 for give and 2 for dress, filled in that order.
            // hasPreload counts the slots used.
            var array = arrayOfNulls<String>(4)
            var preload = arrayOfNulls<Any>(4)
            var hasPreload = 0
            var homeBool = false
            var hasBackUserHome = false
            info?.apply {
                // The shop entrance is hidden when goldShop is null.
                homeBool = this.goldShop?.needShowHome() ?: false
                this@PartyHomePresenter.mView.onRefreshShopViewStatus(homeBool)
                // Only a back-user home entry takes slot 0; its room and chatRoom icons are
                // preloaded just in that case.
                this.backUserInfo?.apply {
                    val info = this.home
                    info?.let {
                        array[0] = info.icon
                        preload[0] = 3
                        hasPreload = 1
                        hasBackUserHome = true
                        this.room?.let { m ->
                            ImageLoader.ins().loadImage(m.icon, null)
                        }
                        this.chatRoom?.let { m ->
                            ImageLoader.ins().loadImage(m.icon, null)
                        }
                    }
                }
                // Novice and give take the next free slots. For example, with no back-user home,
                // novice goes into slot 0 and give into slot 1.
                this.noviceInfo?.apply {
                    array[hasPreload] = this.icon
                    preload[hasPreload] = 1
                    hasPreload++
                    ImageLoader.ins().loadImage(this.background, null)
                    ImageLoader.ins().loadImage(this.iconRoom, null)
                }
                this.giveInfo?.apply {
                    array[hasPreload] = this.icon
                    preload[hasPreload] = 0
                    hasPreload++
                    ImageLoader.ins().loadImage(this.iconRoom, null)
                }
                var showGiftPackageDialog = false
                // Auto-open of the give package needs no regression, give data, the
                // once-per-presenter flag, and no other package dialog showing.
                if (!BaseUserConfig.ins().isShowRegression() && this.giveInfo != null && isHomeFragmentCanShowGiftPackageDialog) {
                    val giftPackageGiveRecordInfo =
                            BaseUserConfig.ins().getHomeGiftPackageGiveRecordInfo()
                    // The stored record belongs to one timeout; a new timeout resets its counters,
                    // so a new package can auto-open again.
                    if (giftPackageGiveRecordInfo.timeout != this.giveInfo.timeout) {
                        giftPackageGiveRecordInfo.reset(this.giveInfo.timeout)
                        BaseUserConfig.ins().setHomeGiftPackageGiveRecordInfo()
                    }
                    // The give package needs at least one home fragment entrance and auto-opens
                    // once per timeout, since autoShowCount must be 0.
                    if (giftPackageGiveRecordInfo.autoShowCount == 0
                            && PelnoRenActivity.homeFragmentEntranceCount.get() >= 1
                            && this.isNeedPopGiveOrNovice
                            && !NewcomerPackageDialogFragment.isAnyInstanceShowing()
                            && !GiftPackageDialogFragment.isAnyInstanceShowing()
                    ) {
                        this@PartyHomePresenter.mView.showGiftPackage(0, true)
                        giftPackageGiveRecordInfo.autoShowCount++
                        BaseUserConfig.ins().setHomeGiftPackageGiveRecordInfo()
                        isHomeFragmentCanShowGiftPackageDialog = false
                        showGiftPackageDialog = true
                    }
                }
                // The novice check comes after give, so if give just opened, the cleared flag
                // blocks novice during the same call.
                if (!BaseUserConfig.ins().isShowRegression() && this.noviceInfo != null && isHomeFragmentCanShowGiftPackageDialog) {
                    val giftPackageNoviceRecordInfo =
                            BaseUserConfig.ins().getHomeGiftPackageNoviceRecordInfo()
                    if (giftPackageNoviceRecordInfo.timeout != this.noviceInfo.timeout) {
                        giftPackageNoviceRecordInfo.reset(this.noviceInfo.timeout)
                        BaseUserConfig.ins().setHomeGiftPackageNoviceRecordInfo()
                    }
                    // The novice package needs at least two home fragment entrances before it can
                    // auto-open.
                    if (giftPackageNoviceRecordInfo.autoShowCount == 0
                            && PelnoRenActivity.homeFragmentEntranceCount.get() >= 2
                            && this.isNeedPopGiveOrNovice
                            && !NewcomerPackageDialogFragment.isAnyInstanceShowing()
                            && !GiftPackageDialogFragment.isAnyInstanceShowing()
                    ) {
                        this@PartyHomePresenter.mView.showGiftPackage(1, true)
                        giftPackageNoviceRecordInfo.autoShowCount++
                        BaseUserConfig.ins().setHomeGiftPackageNoviceRecordInfo()
                        isHomeFragmentCanShowGiftPackageDialog = false
                        showGiftPackageDialog = true
                    }
                }
                // After an auto-open, notice-timeout records are marked too, so the countdown does
                // not open the same package again for this timeout.
                if (showGiftPackageDialog) {
                    setNoticeTimeoutGiftPackageShowed(this.noviceInfo, this.giveInfo)
                }
                this.dressInfo?.apply {
                    // Dress counts only with a non-empty icon and a timeout still ahead of server
                    // time; it also refreshes the dress dialog.
                    if (!TextUtils.isEmpty(this.icon) && this.timeout > TimeFormat.getServerTimeByLocal()) {
                        array[hasPreload] = this.icon
                        preload[hasPreload] = 2
                        hasPreload++
                        ImageLoader.ins().loadImage(this.iconBackground, null)
                        ImageLoader.ins().loadImage(this.iconRoom, null)
                        this@PartyHomePresenter.mView.onRefreshDressDialog(this)
                    }
                }
                // With exactly one slot, the countdown starts here, taking the timeout of the
                // first non-null entry in the order dress, give, novice, back-user home. With two
                // or more slots, this method does not start the countdown.
                if (hasPreload == 1) {
                    if (this.dressInfo != null)
                        updateTime(this.dressInfo.timeout)
                    else if (this.giveInfo != null)
                        updateTime(this.giveInfo.timeout)
                    else if (this.noviceInfo != null)
                        updateTime(this.noviceInfo.timeout)
                    else if (this.backUserInfo?.home != null)
                        updateTime(this.backUserInfo.timeout)
                }
            }

            if (hasPreload > 0) {
                // Trims both arrays to the used length. For example, novice plus dress gives
                // hasPreload 2, so the view gets two icons and kinds 1 and 2.
                if (hasPreload != array.size) {
                    array = array.copyOf(hasPreload)
                    preload = preload.copyOf(hasPreload)
                }
                this.mView.onReceivedShowPackage(array, preload, hasBackUserHome)
            } else {
                // With no slots, the countdown is released and the entrance hidden; a null info
                // always ends here.
                stopDownTime()
                this.mView.onReceivedHidePackage()
            }
        }
    }

    /**
     * Marks the notice-timeout popup as already used for each package whose notice time has passed
     * and whose record matches the current timeout.
     */
    private fun setNoticeTimeoutGiftPackageShowed(noviceInfo: NoviceInfo?, giveInfo: GiveInfo?) {
        val serverTime = TimeFormat.getServerTimeByLocal()
        noviceInfo?.apply {
            if (this.noticeTimeout < serverTime) {
                val giftPackageNoviceRecordInfo =
                        BaseUserConfig.ins().getHomeGiftPackageNoviceRecordInfo()
                // Counts once per timeout; a record left from an older timeout is not touched.
                if (giftPackageNoviceRecordInfo.timeout == this.timeout && giftPackageNoviceRecordInfo.noticeTimeoutShowCount == 0) {
                    giftPackageNoviceRecordInfo.noticeTimeoutShowCount++
                    BaseUserConfig.ins().setHomeGiftPackageNoviceRecordInfo()
                }
            }
        }
        giveInfo?.apply {
            if (this.noticeTimeout < serverTime) {
                val giftPackageGiveRecordInfo =
                        BaseUserConfig.ins().getHomeGiftPackageGiveRecordInfo()
                if (giftPackageGiveRecordInfo.timeout == this.timeout && giftPackageGiveRecordInfo.noticeTimeoutShowCount == 0) {
                    giftPackageGiveRecordInfo.noticeTimeoutShowCount++
                    BaseUserConfig.ins().setHomeGiftPackageGiveRecordInfo()
                }
            }
        }
    }

    /**
     * Shows the deadline only when it is in the future, but always stores it and starts the
     * countdown, so a past deadline goes to the expiry branch on the first tick.
     */
    override fun updateTime(timeout: Long) {
        if (timeout > TimeFormat.getServerTimeByLocal()) {
            this.mView.updateGiftTime(timeout)
        }
        mCurrentTimeViewTimeStampSeconds = timeout
        startDownTime()
    }

    /**
     * Deadline shown by the countdown; -1 until updateTime sets it.
     */
    private var mCurrentTimeViewTimeStampSeconds: Long = -1
    /**
     * Server time handled by the last tick; resetting it to 0 makes the next tick act at once.
     */
    private var mLastUpdatedTimeStampSeconds: Long = 0L
    /**
     * Repeating looper owned by startDownTime; stopDownTime releases it and sets it to null.
     */
    private var mTimeCountDown: InfinityLooper? = null

    /**
     * Starts the countdown or reuses it. The looper is built once and started only if it is not
     * already running.
     */
    private fun startDownTime() {
        mLastUpdatedTimeStampSeconds = 0L
        if (mTimeCountDown == null) {
            // The body runs repeatedly but acts only when the server time value changes, so extra
            // ticks within the same value do nothing.
            mTimeCountDown = InfinityLooper(300L) {
                val serverTime = TimeFormat.getServerTimeByLocal()
                if (serverTime != mLastUpdatedTimeStampSeconds) {
                    mLastUpdatedTimeStampSeconds = serverTime

                    // Before the deadline, the view just gets the deadline again; at or after it,
                    // expired entries are cleared from the stored PackageInfo.
                    if (mCurrentTimeViewTimeStampSeconds > serverTime) {
                        this.mView.updateGiftTime(mCurrentTimeViewTimeStampSeconds)
                    } else {
                        val packageInfo = BaseUserConfig.ins().getPackageInfo()
                        packageInfo?.apply {
                            this.giveInfo?.run {
                                if (this.timeout < serverTime) {
                                    this@apply.emptyGiveInfo()
                                    BaseUserConfig.ins().setPackageInfo(this@apply)
                                }
                            }
                            this.noviceInfo?.run {
                                if (this.timeout < serverTime) {
                                    this@apply.emptyNoviceInfo()
                                    BaseUserConfig.ins().setPackageInfo(this@apply)
                                }
                            }
                            this.dressInfo?.run {
                                if (this.timeout < serverTime) {
                                    this@apply.emptyDressInfo()
                                    BaseUserConfig.ins().setPackageInfo(this@apply)
                                }
                            }
                        }
                        // The area is rebuilt only if the view reports the package area as
                        // showing, which can hide the area or shorten its icons.
                        if (this@PartyHomePresenter.mView.isGiftPackageIsShow()) {
                            refPackageData(packageInfo)
                        }
                    }
                    val packageInfo = BaseUserConfig.ins().getPackageInfo()
                    val fragment = mView.onProvideViewInstance()
                    // Notice-timeout popups need no regression, stored data, a visible and resumed
                    // fragment, and the once-per-presenter flag.
                    if (!BaseUserConfig.ins().isShowRegression() && packageInfo != null && fragment.isVisible && fragment.isResumed && isHomeFragmentCanShowGiftPackageDialog) {
                        // The == true check treats missing novice data as false; novice is checked
                        // before give, the reverse of refPackageData.
                        if (packageInfo.noviceInfo?.run { this.noticeTimeout < serverTime } == true) {
                            val giftPackageNoviceRecordInfo =
                                    BaseUserConfig.ins().getHomeGiftPackageNoviceRecordInfo()
                            if (giftPackageNoviceRecordInfo.timeout == packageInfo.noviceInfo.timeout
                                    && giftPackageNoviceRecordInfo.noticeTimeoutShowCount == 0 && isHomeFragmentCanShowGiftPackageDialog && packageInfo.isNeedPopGiveOrNovice
                                    && !GiftPackageDialogFragment.isAnyInstanceShowing() && !NewcomerPackageDialogFragment.isAnyInstanceShowing()
                            ) {
                                // Opening novice clears the flag, which blocks the give check
                                // below on the same tick.
                                this@PartyHomePresenter.mView.showGiftPackage(1, true)
                                giftPackageNoviceRecordInfo.noticeTimeoutShowCount++
                                BaseUserConfig.ins().setHomeGiftPackageNoviceRecordInfo()
                                isHomeFragmentCanShowGiftPackageDialog = false
                            }
                        }
                        if (packageInfo.giveInfo?.run { this.noticeTimeout < serverTime } == true) {
                            val giftPackageGiveRecordInfo =
                                    BaseUserConfig.ins().getHomeGiftPackageGiveRecordInfo()
                            if (giftPackageGiveRecordInfo.timeout == packageInfo.giveInfo.timeout && giftPackageGiveRecordInfo.noticeTimeoutShowCount == 0 && isHomeFragmentCanShowGiftPackageDialog && packageInfo.isNeedPopGiveOrNovice
                                    && !GiftPackageDialogFragment.isAnyInstanceShowing() && !NewcomerPackageDialogFragment.isAnyInstanceShowing()
                            ) {
                                this@PartyHomePresenter.mView.showGiftPackage(0, true)
                                giftPackageGiveRecordInfo.noticeTimeoutShowCount++
                                BaseUserConfig.ins().setHomeGiftPackageGiveRecordInfo()
                                isHomeFragmentCanShowGiftPackageDialog = false
                            }
                        }
                    }

                }
            }
        }
        if (mTimeCountDown?.isRunning == false) {
            mTimeCountDown?.start()
        }
    }

    /**
     * Releases the looper and forgets it, so the next startDownTime builds a new one with a fresh
     * closure.
     */
    private fun stopDownTime() {
        mTimeCountDown?.run {
            release()
        }
        mTimeCountDown = null
    }

    /**
     * Redirects to a tab from a bundle. The index defaults to 10001 when the key is missing, and
     * 10003 sets locatedGrab.
     */
    override fun toTopAndRefreshWithArgs(bundle: Bundle) {
        val index =
                bundle.getInt(
                        "home_page_target_index",
                        10001
                )
        locatedGrab = 10003 == index
        this.mModel.provideTabSet()?.run {
            targetIndex = HomeRedirection.getLivePageTabIndex(this, index)
            // Before the view exists, the target stays pending and onIViewCreated uses it, unless
            // an intent jump replaces it there.
            if (viewCreated && targetIndex != TAB_DEFAULT_INDEX) {
                this@PartyHomePresenter.mView.setCurrentItem(targetIndex, false)
                targetIndex = TAB_DEFAULT_INDEX
            }
        }
    }

    /**
     * Tells callers whether the check-in popup is currently up.
     */
    override fun isDialogShow(): Boolean = hasDialogShow

    companion object {
        /**
         * Marks that no tab jump is pending, for jumpIndex and targetIndex.
         */
        private const val TAB_DEFAULT_INDEX = -1
        private const val GIVE_AUTO_OPEN_REQUEST_COUNT = 1
        private const val NOVICE_AUTO_OPEN_REQUEST_COUNT = 2
    }
}
