/*
 * Runs the dress-up screen as the MVP view for CosPlayPresenter. User taps on registered views go
 * through one shared clickListener to the presenter, and onViewClick routes tapped views by id.
 * Presenter results arrive through the CosPlayContract.IView overrides. Most of them are relayed
 * to the inner CosPlayRightSideBar, which puts one of ten panel view holders into a shared
 * FrameLayout and keeps the tab strip selection in step. CosPlayTopUIHolder manages the top bar:
 * gold, fashion value, reminders and the box lid animation. Bits in mFlags stop panel and tab
 * slides from overlapping, and the avatar slides left by puppetOffset whenever the panel is out.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationSet
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.cosplay.CosPlayView
import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.cosplay.box.CosPlaySoundEffectsManager
import com.pelnoren.chunk.controller.activity.dress.DressGuideActivity
import com.pelnoren.chunk.controller.activity.dress.DressTabView
import com.pelnoren.chunk.controller.dialog.user.fashions.DressCheckAssistDialog
import com.pelnoren.chunk.controller.dialog.user.fashions.DressConfirmDialog
import com.pelnoren.chunk.controller.dialog.user.fashions.DressInputDialog
import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopDialog
import com.pelnoren.chunk.controller.dialog.user.fashions.FashionExplainDialog
import com.pelnoren.chunk.controller.dialog.user.fashions.RotateAnim
import com.pelnoren.chunk.controller.dialog.user.fashions.SaveDressDialog
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity
import com.pelnoren.chunk.model.cosplay.DressCategoryInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.model.cosplay.DressMatchInfo
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreDetailInfo
import com.pelnoren.chunk.model.dress.CosPlayStoreSuitsInfo
import com.pelnoren.chunk.model.dress.DressMineInfo
import com.pelnoren.party.R
import org.json.JSONArray

/**
 * providePresenter always returns a CosPlayPresenter, so the many (mPresenter as CosPlayPresenter)
 * casts below hold for presenters built by this class; provideModel likewise always supplies a
 * CosPlayModel.
 */
class CosPlayActivity : BaseMVPFrameActivity<CosPlayPresenter, CosPlayContract.IModel>(), CosPlayContract.IView {

    /**
     * Horizontal distance in pixels, converted from 56.5 dp, that cosPlayView slides left while
     * the right panel is out. Every call to dressViewTranslationX moves between 0 and
     * -puppetOffset, so the avatar always ends at one of those two positions.
     */
    private val puppetOffset: Int = DipPxConversion.dip2px(56.5f)

    /**
     * Page-level state layout, set by the presenter through onReceiveStateFrameLayoutStatus. Its
     * retry listener puts it back to state 1 before reloading, and showEmptyPage puts it in state
     * 4.
     */
    private var stateFrameLayout: StateFrameLayout? = null
    private var dressBg: ImageView? = null

    //UI数据
    private var cosPlayTopUIHolder: CosPlayTopUIHolder? = null
    /**
     * Created lazily on the first showLoading and reused after that, so repeated loading calls
     * never stack several dialogs.
     */
    private var mShowLoading: DialogHint? = null


    /**
     * Draws the avatar. It is shown only once the first CrossDressDrawEntity arrives through the
     * task handler, and it is the target of every translationX slide.
     */
    private var cosPlayView : CosPlayView? = null


    /**
     * Holds the gender confirmation dialog that is showing at the moment. Its own yes-listener
     * uses this field to dismiss it before asking the presenter to switch gender.
     */
    private var dialogHint: DialogHint? = null
    /**
     * Holds the match-name input dialog. saveMatch and dismissInputDialog both dismiss it only
     * while it is showing and then null it, so an old instance is never dismissed a second time.
     */
    private var inputDialog: DialogHint? = null


    /**
     * Built in initViews and null before that. Every relay below uses ?.run on it, so presenter
     * callbacks that arrive before initViews are dropped silently.
     */
    private var cosPlayRightSideBar: CosPlayRightSideBar? = null

    /**
     * Preview dialog opened by a long press on an item. onAssistLongTouchCancel dismisses it and
     * nulls it when the finger lifts.
     */
    private var checkAssist: DialogHint? = null


    /**
     * Bitmask of the side-bar animation states. It is changed only through addFlag and removeFlag,
     * and it starts with no bit set.
     */
    private var mFlags = 0

    companion object {
        /**
         * Single-bit masks with the values 2, 4, 8 and 16, so they can be combined freely in
         * mFlags; bit value 1 is not used. The first pair guards the panel slide in
         * dressRecyclerViewTrans and hide, and the TAB pair guards showOrHideRightList.
         */
        private const val FLAG_RIGHT_SHOWING = 1 shl 1
        private const val FLAG_RIGHT_CLOSING = 1 shl 2
        private const val FLAG_RIGHT_TAB_SHOWING = 1 shl 3
        private const val FLAG_RIGHT_TAB_CLOSING = 1 shl 4


        @JvmStatic
        fun openFromStore(activity : Activity, classifyId: String? , itemId: Int, isFromRoom : Boolean, activityLauncher : ActivityResultLauncher<Intent>?) {
            if(activityLauncher != null) {
                activityLauncher.launch(buildLinkStoreIntent(activity, classifyId, itemId, isFromRoom))
            } else {
                activity.startActivity(buildLinkStoreIntent(activity, classifyId, itemId, isFromRoom))
            }
        }

        @JvmStatic
        fun buildLinkStoreIntent(context: Context?, classifyId: String? , itemId : Int, isFromRoom : Boolean = false): Intent {
            val intent = Intent(context, CosPlayActivity::class.java)
            // Always asks for the right-side default selection 7, even when the extras that follow
            // are skipped.
            intent.putExtra("right_side_default_select", 7)
            // All three extras in this try are written together or not at all. With "12", the
            // intent gets classify id 12 plus the item id and isFromRoom. With "abc", valueOf
            // throws NumberFormatException, which is swallowed, and only the default-select extra
            // remains.
            try{
                // A null classifyId becomes "0" and so classify id 0, rather than taking the
                // exception path.
                val id = Integer.valueOf(classifyId ?: "0")
                intent.putExtra("right_side_store_classify_id", id)
                intent.putExtra("right_side_store_classify_item_id", itemId)

                intent.putExtra("isFromRoom", isFromRoom)
            } catch (e : NumberFormatException) {
            }
            return intent
        }
    }


    override fun hasTryContentFrameLayout(): Boolean {
        return true
    }


    override fun initData() {
        // Loads the dress_compose raw sound into the CosPlaySoundEffectsManager singleton, so
        // later compose actions can play it.
        CosPlaySoundEffectsManager.ins().loadResource(R.raw.dress_compose)
    }

    override fun initViews() {
        // The translucent status bar draws content under the status bar. That is why the close
        // button, the top value layout, the right layout and dressMenuLayout each add the status
        // bar height to their top margin when StatusBarUtil allows it.
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_dressing_v3)

        val closeButton = findViewById<View>(R.id.close)
        closeButton.setOnClickListener(clickListener)


        val blankView = findViewById<View>(R.id.blank_view)
        blankView.setOnClickListener(clickListener)



        dressBg = findViewById<ImageView>(R.id.dress_bg)
        cosPlayView = findViewById<CosPlayView>(R.id.cos_play_view)

        stateFrameLayout = findViewById<StateFrameLayout>(R.id.state_frame_layout)

        // Retry puts the page back into state 1 straight away, before mPresenter.reload() answers,
        // so a second retry tap lands on that state rather than on the error view.
        stateFrameLayout?.resetOnRetryListener {
            stateFrameLayout?.setState(1)
            mPresenter.reload()
        }


        // Both holders are built only after setContentView, because their constructors look up
        // their child views under these roots straight away.
        val topRoot = findViewById<View>(R.id.top_ui_root)
        cosPlayTopUIHolder = CosPlayTopUIHolder(topRoot)

        val containerRoot = findViewById<View>(R.id.container)

        cosPlayRightSideBar = CosPlayRightSideBar(containerRoot)

        if (StatusBarUtil.isAbleToSetStatusBar()) {
            // The margin is changed in place on the existing layout params during setup, so the
            // offset is added once per initViews call.
            val layoutParams = closeButton.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin += StatusBarUtil.getStatusBarHeight(this)
        }
    }

    override fun providePresenter(): CosPlayPresenter {
        return CosPlayPresenter()
    }

    override fun provideModel(): CosPlayContract.IModel {
        return CosPlayModel()
    }


    /**
     * Passes the presenter's page state straight through; the meaning of each number belongs to
     * StateFrameLayout.
     */
    override fun onReceiveStateFrameLayoutStatus(state: Int) {
        stateFrameLayout?.setState(state)
    }

    /**
     * Passes the presenter's state to the panel, where setStateLayoutState also hides or shows the
     * list and the step buttons.
     */
    override fun onReceiveRightBarStateFrameLayoutStatus(state: Int) {
        cosPlayRightSideBar?.setStateLayoutState(state)
    }

    override fun beforeViewClick(v: View?) {
        // Every view registered with clickListener arrives here, and the tapped view, possibly
        // null, is passed to the presenter's beforeOnViewClickListener.
        mPresenter.beforeOnViewClickListener(v)
    }


    /**
     * Routes a tapped view by its id. Ids not listed fall through with no effect.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.dress_change -> {
                (mPresenter as CosPlayPresenter).openRightSideBar()
            }
            R.id.clear -> {
                // Clearing needs a confirmation: cleanDress runs only from the dialog's positive
                // button.
                DressConfirmDialog.show(this, getString(R.string.avatar_change_clear_dress), object : OnBaseClickListener() { override fun onBaseClick(v: View?) { (mPresenter as CosPlayPresenter).cleanDress() } }, true)
            }
            R.id.fashion_layout -> {
                FashionExplainDialog(this).show()
            }
            R.id.gold_layout -> { //充值
                (mPresenter as CosPlayPresenter).goldRecharge()
            }
            R.id.close -> { //关闭
                // Closing goes through the presenter rather than finish(), the same route
                // onBackPressed takes.
                mPresenter.finish()
            }
            R.id.switch_gender -> { //男女切换
                // The top-bar button passes true, while the side bar's onGenderSwitch passes
                // false; the presenter receives that flag unchanged.
                switchGender(true)
            }

            R.id.prev_back -> {//上一步
                (mPresenter as CosPlayPresenter).lastStep()
            }
            R.id.next_redo ->{//下一步
                (mPresenter as CosPlayPresenter).nextStep()
            }
            R.id.save_dress ->{//保存
                (mPresenter as CosPlayPresenter).saveDressInfo()
            }

            R.id.box_layout -> { //彩蛋盒子入口
                (mPresenter as CosPlayPresenter).toBoxActivity()
            }

            R.id.blank_view -> {
                // The blank area counts only when the side bar exists. The presenter then gets -1
                // as its argument.
                cosPlayRightSideBar?.run {
                    (mPresenter as CosPlayPresenter).blankViewClick(-1)
                }
            }

            R.id.share_view -> {
                (mPresenter as CosPlayPresenter).toShare()
            }

            R.id.arrowBtn -> {
                // The arrow toggles the tab strip. Taps during a running toggle are dropped inside
                // showOrHideRightList.
                cosPlayRightSideBar?.run {
                    showOrHideRightList()
                }
            }
        }
    }

    /**
     * Creates the dialog once and then only shows it when it is not already on screen. This method
     * runs on the calling thread, unlike dismissLoading.
     */
    override fun showLoading() {
        if (mShowLoading == null) {
            mShowLoading = DialogHint.makeFashionsLoadingDialog(this)
        }
        if (mShowLoading != null && !mShowLoading!!.isShowing) {
            mShowLoading!!.show()
        }
    }

    /**
     * Wrapped in runOnUiThread, so it may be called from a background callback; both checks run on
     * the main thread at the moment of dismissal.
     */
    override fun dismissLoading() {
        runOnUiThread {
            if (mShowLoading != null && mShowLoading!!.isShowing) {
                mShowLoading!!.dismiss()
            }
        }
    }



    /**
     * A null mineInfo leaves the top bar, background and side bar as they were.
     */
    override fun onRefreshMineUI(mineInfo: DressMineInfo?) {
        if (mineInfo == null) {
            return
        }
        // Only gender 1 picks the boy background; any other value, including 0, gets the girl
        // background.
        dressBg?.setImageResource(if (mineInfo.dressInfo.gender == 1) R.drawable.avatar_background_boy else R.drawable.avatar_background_girl)

        cosPlayTopUIHolder?.run {
            refreshUI(mineInfo)
        }

        cosPlayRightSideBar?.run {
            refreshGender(mineInfo.dressInfo.gender)
        }
    }


    /**
     * Message 257 is wrapped in a Task with the entity as its only argument, and the handler
     * property below receives it. cosPlayView is changed there, not on the caller's thread.
     */
    override fun onRefreshDress(crossDresses: CrossDressDrawEntity) {
        val task = Task(257, handler, crossDresses)
        task.postToUI()
    }


    // message 257 is posted by onRefreshDress with the entity to draw
    private val handler = ITaskHandler { task, msg, args ->
        when (msg) {
            257 -> {
                // Ignores a malformed task: if args is null or does not hold exactly one element,
                // the avatar is not touched.
                if(args != null && args.size == 1) {
                    val crossDressDrawEntity = args[0] as CrossDressDrawEntity
                    // The avatar view becomes visible on the first entity that arrives and stays
                    // visible after that.
                    if(cosPlayView?.visibility != View.VISIBLE) {
                        cosPlayView?.visibility = View.VISIBLE
                    }
                    cosPlayView?.run {
                        setCrossDress(crossDressDrawEntity)
                    }
                }

            }
        }
    }


    /**
     * 男女切换 确认dialog
     */
    private fun switchGender(addNotAutoRightSideBar : Boolean) {
        // The listener closes over addNotAutoRightSideBar, so the value given when the dialog
        // opened is the one passed to the presenter on confirm.
        val listener : OnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                if (dialogHint != null) {
                    dialogHint!!.dismiss()
                }
                (mPresenter as CosPlayPresenter).switchGender(addNotAutoRightSideBar)
            }
        }
        // Stores the dialog returned by show, so the listener above can dismiss this exact
        // instance.
        dialogHint = DressConfirmDialog.show(this,
                getString(R.string.avatar_change_change_sex_confirm),
                getString(R.string.no),
                getString(R.string.yes), listener, true)
    }

    /**
     * Replaces any match-name dialog still on screen, so at most one is visible at a time.
     */
    private fun saveMatch() {
        if (inputDialog != null && inputDialog!!.isShowing) {
            inputDialog!!.dismiss()
            inputDialog = null
        }

        // Opens with an empty initial text. Whatever the user confirms is passed as-is to
        // requestSaveMatch; dismissInputDialog is the path for closing it afterwards.
        inputDialog = DressInputDialog.show(this, "", { str ->
            mPresenter.requestSaveMatch(str)
        }, false)
    }

    override fun showSaveDressDialog(errMsg: String?) {
        SaveDressDialog.show(this, errMsg)
    }

    /**
     * Resolves the string resource and then shares the String overload, so both kinds of error
     * look the same.
     */
    override fun showSaveDressDialog(errMsgId: Int) {
        showSaveDressDialog(getString(errMsgId))
    }








    /**
     * Animates cosPlayView's translationX property from startX to endX over 500 ms. It does
     * nothing if the view is not set, and in that case the listener's callbacks never fire.
     */
    private fun dressViewTranslationX(startX: Float, endX: Float, listener: Animator.AnimatorListener?) {
        cosPlayView?.run {
            val translationAnimator = ObjectAnimator.ofFloat(this, "translationX", startX, endX)
            listener?.run {
                translationAnimator.addListener(this)
            }
            translationAnimator.duration = 500
            translationAnimator.start()
        }
    }



    /**
     * The right control buttons are hidden straight away, before the avatar starts sliding.
     * mineInfo is passed on to the side bar's show.
     */
    override fun openSideBar(mineInfo: DressMineInfo?) {
        cosPlayTopUIHolder?.isShowRightControlUI = false
        dressViewTranslationX(0f, -puppetOffset.toFloat(), null)
        cosPlayRightSideBar?.run {
            show(mineInfo)
        }
    }

    /**
     * Reverse of openSideBar: the avatar slides back to 0 while the panel slides out. The right
     * controls return only in onAnimationEnd below.
     */
    override fun closeSideBar() {
        dressViewTranslationX(-puppetOffset.toFloat(), 0f, object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Only the end callback restores the top-right controls. A cancelled slide leaves them
            // hidden until something else sets isShowRightControlUI.
            override fun onAnimationEnd(animation: Animator) {
                cosPlayTopUIHolder?.isShowRightControlUI = true
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        cosPlayRightSideBar?.run {
            hide()
        }
    }

    /**
     * From here on, most IView overrides just relay the presenter's data to cosPlayRightSideBar,
     * with the same no-op when the side bar has not been built.
     */
    override fun showRightCategoryList(categoryList: MutableList<out DressCategoryInfo>?, status: Int) {
        cosPlayRightSideBar?.run {
            showRightCategoryList(categoryList, status)
        }
    }

    override fun showRightCategoryDetail(categoryId: Int, assistList: MutableList<DressItemInfo>, attireType: Int, attireOrderType : Int, hasMore : Boolean) {
        cosPlayRightSideBar?.run {
            showRightCategoryDetail(categoryId, assistList, attireType, attireOrderType, hasMore)
        }
    }

    /**
     * Only the fact of the failure reaches the detail holder; errno and errMsg are not passed on.
     */
    override fun ontRightCategoryDetailFailed(errno: Int, errMsg: String?) {
        cosPlayRightSideBar?.run {
            onCategoryDetailRequestFailed()
        }
    }

    override fun showRightCurrentDress(currentDressList: MutableList<DressItemInfo>) {
        cosPlayRightSideBar?.run {
            showRightCurrentDress(currentDressList)
        }
    }

    override fun showRightFragment() {
        cosPlayRightSideBar?.run {
            showRightFragment()
        }
    }

    override fun onRightFragmentRequestSuccess(
        fragmentList: MutableList<DressItemInfo>,
        hasMore : Boolean) {

        cosPlayRightSideBar?.run {
            onRightFragmentRequestSuccess(fragmentList, hasMore)
        }
    }

    override fun onRequestFragmentFailed(offset : Int) {
        cosPlayRightSideBar?.run {
            onFragmentLoadFailed(offset)
        }
    }

    override fun showRightMore() {
        cosPlayRightSideBar?.run {
            showRightMore()
        }
    }

    /**
     * Only dressMatchInfo and status reach the side bar; the choice between list, failure and
     * status display is made in refreshMatchList.
     */
    override fun showRightMatchList(dressMatchInfo: DressMatchInfo?, isEdit: Boolean, status: Int) {
        cosPlayRightSideBar?.run {
            showRightMatchList(dressMatchInfo, status)
        }
    }

    override fun refreshRightMatchList(dressMatchInfo: DressMatchInfo?, isEdit: Boolean, status: Int) {
        cosPlayRightSideBar?.run {
            refreshMatchList(dressMatchInfo, status)
        }
    }

    override fun showRightMatchDetailList(matchId: Int, matchDressItemList: MutableList<DressItemInfo>) {
        cosPlayRightSideBar?.run {
            showRightMatchDetailList(matchId, matchDressItemList)
        }
    }

    override fun onRequestMatchDetailFailed() {
        cosPlayRightSideBar?.run {
            onRightMatchDetailListFailed()
        }
    }

    override fun showRightStoreCategoriesList(status: Int, vipDiscount: String?, categories: MutableList<DressStoreCategoriesInfo>?) {
        cosPlayRightSideBar?.run {
            showRightStoreCategoriesList(status, vipDiscount, categories)
        }
    }

    override fun showRightStoreList(storeSuitsInfo: CosPlayStoreSuitsInfo?, status : Int) {
        cosPlayRightSideBar?.run {
            showRightStoreList(storeSuitsInfo, status)
        }
    }

    override fun refreshStoreList(storeSuitsInfo: CosPlayStoreSuitsInfo?, status: Int, hasMore: Boolean) {
        cosPlayRightSideBar?.run {
            refreshRightStoreList(storeSuitsInfo, status, hasMore)
        }
    }

    override fun showRightStoreDetailList(status: Int) {
        cosPlayRightSideBar?.run {
            showRightStoreDetailList(status)
        }
    }

    override fun onRefreshRemind(allRemind: Boolean, fragmentRemind: Boolean?) {
        cosPlayRightSideBar?.run {
            onRefreshRemind(allRemind, fragmentRemind)
        }
    }

    override fun onRefreshFragmentRemind(fragmentRemind: Boolean) {
        cosPlayRightSideBar?.run {
            onRefreshFragmentRemind(fragmentRemind)
        }
    }

    override fun onRefreshFragmentNumber(fragmentId: Int, fragmentNum: Int) {
        cosPlayRightSideBar?.run {
            onRefreshFragmentNum(fragmentId, fragmentNum)
        }
    }

    override fun onRefreshStoreRemind(storeRemind: Boolean) {
        cosPlayRightSideBar?.run {
            onRefreshStoreRemind(storeRemind)
        }
    }

    override fun onShowCurrentDressTab(showCurrentDressTab: Boolean) {
        cosPlayRightSideBar?.run {
            showCurrentDressTab(showCurrentDressTab)
        }
    }

    override fun onMatchLitExitEditStatus() {
        cosPlayRightSideBar?.run {
            matchLitExitEditStatus()
        }
    }

    /**
     * Same close-and-null sequence as in saveMatch. The presenter calls it once a save request is
     * done with the dialog.
     */
    override fun dismissInputDialog() {
        if (inputDialog != null && inputDialog!!.isShowing) {
            inputDialog!!.dismiss()
            inputDialog = null
        }
    }

    override fun onRightStoreFail(offset: Int, errno: Int, errMsg: String?) {
        cosPlayRightSideBar?.run {
            onRightStoreFail(offset, errno, errMsg)
        }
    }

    override fun refreshStoreDetail(storeDetail: CosPlayStoreDetailInfo?, status: Int, hasSuits: Boolean, hasMore: Boolean) {
        cosPlayRightSideBar?.run {
            refreshStoreDetail(storeDetail, status, hasSuits, hasMore)
        }
    }

    override fun storeDetailFailed(offset: Int, errno: Int, errMsg: String?) {
        cosPlayRightSideBar?.run {
            storeDetailFailed(offset, errno, errMsg)
        }
    }

    /**
     * Offers a recharge path: confirming goes to goldRecharge, the same action as tapping the gold
     * counter.
     */
    override fun onGoldNotEnough() {
        DressConfirmDialog.show(this, getString(R.string.gift_box_need_recharge),
                getString(R.string.cancel), getString(R.string.common_recharge),
                object : OnBaseClickListener() { override fun onBaseClick(v: View?) { (mPresenter as CosPlayPresenter).goldRecharge() } }, true)
    }

    override fun onStoreAreBanned() {
        DressConfirmDialog.show(this, getString(R.string.shop_pay_shop_is_closed_error_tips), getString(R.string.str_confirm))
    }

    override fun refreshVipStatus() {
        cosPlayRightSideBar?.run {
            refreshVipStatus()
        }
    }

    override fun onStoreAssistInfoBuySuccess(storeId: Int, itemId: ArrayList<Int>) {
        cosPlayRightSideBar?.run {
            onStoreAssistInfoBuySuccess(storeId, itemId)
        }
    }

    override fun clearStoreDetailData() {
        cosPlayRightSideBar?.run {
            clearStoreDetailData()
        }
    }

    override fun refreshStoreCategories(vipDiscount: String, storeCategories: MutableList<DressStoreCategoriesInfo>) {
        cosPlayRightSideBar?.run {
            refreshStoreCategories(vipDiscount, storeCategories)
        }
    }

    override fun onRightStoreCategoriesFail(errno: Int, errMsg: String?) {
        cosPlayRightSideBar?.run {
            onRightRightStoreCategories(errno, errMsg)
        }
    }

    override fun refreshStoreDetailItemNewAcquire(storeHasNew: Boolean, itemIds: JSONArray) {
        cosPlayRightSideBar?.run {
            refreshStoreDetailItem(storeHasNew, itemIds)
        }
    }

    /**
     * classifyId and type are passed unchanged to the dialog and its buy listener; only the list
     * order is changed here.
     */
    override fun onBuyDress(classifyId: Int, type: Int, dressShopItemInfo: ArrayList<DressShopItemInfo>) {
        if (dressShopItemInfo.size > 1) {
            // Sorts in descending item id order, because the comparator returns b - a. For
            // example, ids 3, 7, 5 become 7, 5, 3. Lists with a single item are left alone.
            dressShopItemInfo.sortWith(Comparator<DressShopItemInfo> { assistInfo1, assistInfo2 ->
                0 - (assistInfo1.getItemId() - assistInfo2.getItemId())
            })
        }
        val shopDialog = DressShopDialog(this, type, dressShopItemInfo)
        // The listener gets the dialog, the sorted list, classifyId and this activity, so it can
        // act on the purchase outside this class.
        shopDialog.setBuyListener(CosPlayActivityBuyDressListener(shopDialog, dressShopItemInfo, classifyId, this))
        shopDialog.show()
    }

    /**
     * 购买并保存套装
     */
    override fun onBuyAndSaveDress(goldCount: Int, vipGoldCount: Int, map: HashMap<String, ArrayList<Int>>,
                                   dressShopItemInfo: ArrayList<out DressItemInfo>, toShare : Boolean, dressShopDialogListener : DressShopDialog.IBuyListener) {
        // Skipped while the activity is finishing or destroyed, since a dialog window cannot be
        // attached to it then.
        if (!isFinishing && !isDestroyed) {
            val shopDialog = DressShopDialog(this, 2, goldCount, vipGoldCount, toShare, dressShopItemInfo)
            // The presenter's dressShopDialogListener is wrapped together with the new dialog
            // rather than set on it directly.
            shopDialog.setBuyListener(CosPlayActivityBuyAndSaveDressListener(shopDialog, dressShopDialogListener))
            shopDialog.show()
        }
    }

    /**
     * 领取后无法购买的服装
     */
    override fun onReceivedCannotBuy(dressItemInfo: ArrayList<DressItemInfo>, toShare: Boolean) {
        // Uses dialog type 1 with both gold counts at 0. Only the items and toShare come from the
        // caller.
        val shopDialog = DressShopDialog(this, 1, 0, 0, toShare, dressItemInfo)
        shopDialog.setBuyListener(CosPlayActivityReceivedCannotBuyListener(shopDialog, this))
        shopDialog.show()
    }

    override fun resetListPosition() {
        cosPlayRightSideBar?.run {
            restListPosition()
        }
    }

    override fun onNewItemSuccess(@IRightTabType rightTab: Int) {
        cosPlayRightSideBar?.run {
            onNewItemClick(rightTab)
        }
    }


    /**
     * State 4 is set only when the layout exists; the safe call inside repeats that null check.
     */
    override fun showEmptyPage() {
        if (stateFrameLayout != null) {
            stateFrameLayout?.setState(4)
        }
    }


    /**
     * Owns the top bar. The views are looked up once in init and refreshed from DressMineInfo and
     * BaseUserConfig. Being an inner class, it reaches the activity's clickListener and presenter
     * directly.
     */
    inner class CosPlayTopUIHolder(topRoot: View) {

        private val mFashionTv: BaseTextView
        private val mGoldNum: BaseTextView
        private val mRoot : View
        /**
         * Left public, unlike the neighbouring views, so code outside this holder can reach the
         * gold reminder view.
         */
        val mGoldRemind: View
        private val mRightLayout: View

        private val mSwitchGender: View

        private val mCompoundableRemind: View
        private val mNewGet: View
        private val topValueLayout : View

        //宝箱
        val mBoxLid: ImageView
        private val mBoxLayout : View

        private val mFreeBoxRemind : View


        //动画
        var mGoldRotateAnimation: RotateAnim? = null


        /**
         * The setter shows or hides the right layout and the gender button together. Showing also
         * refreshes them from the presenter's cached info. The initial false does not run the
         * setter, so at first the views keep their visibility from the layout XML.
         */
        var isShowRightControlUI = false
            set(value) {
                field = value
                if (value) {
                    showRightControlBtn()
                } else {
                    hideRightControlBtn()
                }
            }

        /**
         * Registers every tappable top-bar view with the shared clickListener, so their taps take
         * the same presenter route as the rest of the screen.
         */
        init {
            mRoot = topRoot
            topValueLayout = topRoot.findViewById<View>(R.id.top_value_layout)
            mFashionTv = topRoot.findViewById<View>(R.id.fashion_tv) as BaseTextView
            mGoldNum = topRoot.findViewById<View>(R.id.gold_num) as BaseTextView
            mGoldRemind = topRoot.findViewById(R.id.gold_double_remind)

            mRightLayout = topRoot.findViewById(R.id.dress_right_layout)
            mCompoundableRemind = topRoot.findViewById(R.id.compoundable_remind)
            mNewGet = topRoot.findViewById(R.id.new_get)
            mSwitchGender = topRoot.findViewById(R.id.switch_gender)

            mBoxLayout = topRoot.findViewById(R.id.box_layout)
            mBoxLid = topRoot.findViewById<View>(R.id.box_lid) as ImageView

            mFreeBoxRemind = topRoot.findViewById(R.id.free_box_remind)

            topRoot.findViewById<View>(R.id.gold_layout).setOnClickListener(clickListener)
            topRoot.findViewById<View>(R.id.fashion_layout).setOnClickListener(clickListener)
            topRoot.findViewById<View>(R.id.dress_change).setOnClickListener(clickListener)
            topRoot.findViewById<View>(R.id.share_view).setOnClickListener(clickListener)
            mSwitchGender.setOnClickListener(clickListener)

            mBoxLayout.setOnClickListener(clickListener)

            // Moves both top-bar rows below the translucent status bar, matching the margin added
            // to the close button in initViews.
            if (StatusBarUtil.isAbleToSetStatusBar()) {
                val statusHeight = StatusBarUtil.getStatusBarHeight(this@CosPlayActivity)
                (topValueLayout.layoutParams as FrameLayout.LayoutParams).topMargin += statusHeight
                (mRightLayout.layoutParams as FrameLayout.LayoutParams).topMargin += statusHeight
            }

            // Posted to the view's queue, so the lid animation starts only after the box layout
            // has been attached, not during construction.
            mBoxLayout.post { onBoxLidAnimation() }
        }


        private fun hideRightControlBtn() {
            mRightLayout.visibility = View.GONE
            mSwitchGender.visibility = View.GONE
        }


        private fun showRightControlBtn() {
            mRightLayout.visibility = View.VISIBLE
            mSwitchGender.visibility = View.VISIBLE
            // After the buttons reappear, they are refilled from the presenter's cached mine info,
            // because refreshes may have arrived while they were hidden.
            refreshUI()
        }

        private fun refreshUI() {
            // offerDressMineInfo may return null. In that case the buttons become visible with
            // whatever state they last showed.
            val dressMineInfo = (mPresenter as CosPlayPresenter).offerDressMineInfo()
            if (dressMineInfo != null) {
                refreshUI(dressMineInfo)
            }
        }

        /**
         * Refreshes the left values, then the gender icon from isMale, then the right-side
         * reminder dots.
         */
        fun refreshUI(mineInfo: DressMineInfo) {

            refreshLeftUI(mineInfo)
            //right
            mSwitchGender.setBackgroundResource(if (mineInfo.dressInfo.isMale) R.drawable.avatar_me_male else R.drawable.avatar_me_female)

            refreshRightUI(mineInfo)
        }

        /**
         * The gold and fashion numbers come from the BaseUserConfig singleton, not from mineInfo.
         * mineInfo decides only the reminder visibility.
         */
        private fun refreshLeftUI(mineInfo: DressMineInfo) {
            if(topValueLayout.visibility != View.VISIBLE) {
                topValueLayout.visibility = View.VISIBLE
            }
            updateGold()

            //时尚值
            mFashionTv.text = getString(R.string.dress_home_fashion_numb_str, NumberUtil.formatNumber(this@CosPlayActivity, BaseUserConfig.ins().fashionNum))

            // The reminder is visible only while purchasedAllGold() is true. Each refresh while it
            // is visible restarts the rotation, and hiding it cancels and drops the animation so
            // the next show builds a new one.
            mGoldRemind.visibility = if(mineInfo.purchasedAllGold()) View.VISIBLE else View.GONE
            if (mGoldRemind.visibility == View.VISIBLE) {
                onGoldRemindAnimation()
            } else {
                mGoldRemind.clearAnimation()
                mGoldRotateAnimation?.cancel()
                mGoldRotateAnimation = null
            }


            //宝箱记录
            if(mBoxLayout.visibility != View.VISIBLE) {
                mBoxLayout.visibility = View.VISIBLE
            }

            // The free-box dot follows hasFreeBox() on every refresh; the box layout itself is
            // never hidden again once shown.
            mFreeBoxRemind.visibility = if(mineInfo.hasFreeBox()) View.VISIBLE else View.GONE
        }

        /**
         * Formats the current coin count from BaseUserConfig; it can be called on its own after a
         * purchase without a full refresh.
         */
        fun updateGold() {
            mGoldNum.text = NumberUtil.formatNumber(mGoldNum.context, BaseUserConfig.ins().goldCoinNum)
        }

        /**
         * Both dots are reset to GONE first, so at most one of them is visible after a refresh.
         */
        private fun refreshRightUI(mineInfo: DressMineInfo) {
            mCompoundableRemind.visibility = View.GONE
            mNewGet.visibility = View.GONE

            // The new-item dot wins over the compoundable dot. For example, with a new fragment
            // and compoundable() true, only mNewGet shows; compoundable() is checked only when
            // nothing new was got.
            if (mineInfo.hasNewGot() || mineInfo.hasNewFragment()) {
                mNewGet.visibility = View.VISIBLE
            } else {
                mCompoundableRemind.visibility = if (mineInfo.compoundable()) View.VISIBLE else View.GONE
            }
        }


        /**
         * The animation is built once and reused. With duration 300 ms and repeatCount 4, one
         * start plays five runs, about 1.5 s in total.
         */
        private fun onGoldRemindAnimation() {
            if (mGoldRotateAnimation == null) {
                mGoldRotateAnimation = RotateAnim(0.5f, 1f)
                mGoldRotateAnimation!!.duration = 300
                mGoldRotateAnimation!!.repeatCount = 4
                mGoldRotateAnimation!!.interpolator = LinearInterpolator()
                mGoldRotateAnimation!!.setAnimationListener(CosPlayTopUIHolderGoldRemindListener(this))
            }
            mGoldRemind.startAnimation(mGoldRotateAnimation)
        }



        /**
         * Builds two phases for the lid. The first set wobbles twice over 600 ms and, starting at
         * 300 ms, rises 15 px over 600 ms. The second set wobbles twice with acceleration and
         * drops 15 px back with a bounce over 500 ms. The first set shares its interpolator across
         * its children, while the second keeps each child's own interpolator.
         */
        private fun onBoxLidAnimation() {
            val rotateAnimationSet = AnimationSet(true)
            val rotate = RotateAnim()
            rotate.duration = 300
            rotate.repeatCount = 1
            rotateAnimationSet.addAnimation(rotate)
            // TranslateAnimation with float arguments uses absolute pixels, so the 15 px lift does
            // not scale with screen density.
            val translateUp = TranslateAnimation(0f, 0f, 0f, -15f)
            translateUp.startOffset = 300
            translateUp.duration = 600
            rotateAnimationSet.addAnimation(translateUp)

            val rotateAnimationSet2 = AnimationSet(false)
            val rotate2 = RotateAnim()
            rotate2.duration = 400
            rotate2.interpolator = AccelerateInterpolator()
            rotate2.repeatCount = 1
            rotateAnimationSet2.addAnimation(rotate2)

            val translateDown = TranslateAnimation(0f, 0f, -15f, 0f)
            translateDown.duration = 500
            translateDown.interpolator = BounceInterpolator()
            rotateAnimationSet2.addAnimation(translateDown)

            // The two phases are linked only through these listeners. The rise's listener receives
            // the drop set, and the drop set's listener receives the rise set; what each one
            // starts next is decided inside those listener classes.
            rotateAnimationSet2.setAnimationListener(
                    CosPlayTopUIHolderBoxLidUpListener(this,
                            rotateAnimationSet))
            translateUp.setAnimationListener(CosPlayTopUIHolderBoxLidDownListener(this,
                    rotateAnimationSet2))
            mBoxLid.startAnimation(rotateAnimationSet)
        }

    }




    /**
     * Runs the right dress panel. It builds all ten panel holders at once on recycleLayout, shows
     * one at a time, and implements every holder's action interface by turning actions into
     * presenter requests. Slide animations are coordinated through the activity's mFlags.
     */
    inner class CosPlayRightSideBar(rootView : View) : CategoriesListViewHolder.ICategoriesListActionListener,
            CategoryDetailViewHolder.ICategoryDetailActionListener, UserMatchListViewHolder.IMatchListActionListener,
            UserMatchListDetailViewHolder.IMatchDetailActionListener, DressStoreSuitsViewHolder.IDressStoreListActionListener,
            DressStoreDetailViewHolder.IDressStoreDetailActionListener,
                CosPlayMoreViewHolder.IMoreActionListener, FragmentViewHolder.IFragmentActionListener, DressStoreCategoriesListViewHolder.IDressStoreCategoriesListViewHolderListener{


        /**
         * These views are looked up from the container root when the holder is built, so a missing
         * id fails at construction, not at first use.
         */
        val dressMenuLayout : RelativeLayout = rootView.findViewById(R.id.dress_menu_layout)
        val dressTabLayout : FrameLayout = rootView.findViewById(R.id.dressTabLayout)
        private val dressTabView : DressTabView = rootView.findViewById(R.id.dressTabView)

        val arrowBtn : AppCompatImageView = rootView.findViewById(R.id.arrowBtn)
        val recyclerStateLayout : StateFrameLayout = rootView.findViewById(R.id.recyclerStateLayout)

        val stepLayout : LinearLayout = rootView.findViewById(R.id.step_layout)

        private val prevBack : ImageView = rootView.findViewById(R.id.prev_back)
        private val nextRedo : ImageView = rootView.findViewById(R.id.next_redo)
        val clear : ImageView = rootView.findViewById(R.id.clear)
        val saveDress : BaseTextView = rootView.findViewById(R.id.save_dress)

        val recycleLayout : FrameLayout = rootView.findViewById(R.id.recycleLayout)

        
        /**
         * Each holder is created once in init and kept for the activity's lifetime;
         * replaceRecycleLayout only swaps which root view is attached.
         */
        private var categoriesListViewHolder : CategoriesListViewHolder? = null

        private var categoriesListDetailViewHolder : CategoryDetailViewHolder? = null

        private var currentDressViewHolder : CurrentDressViewHolder? = null

        private var matchListViewHolder : UserMatchListViewHolder? = null

        private var matchListDetailViewHolder : UserMatchListDetailViewHolder? = null

        private var fragmentViewHolder : FragmentViewHolder? = null

        private var storeListSuitsViewHolder : DressStoreSuitsViewHolder? = null

        private var storeDetailViewHolder : DressStoreDetailViewHolder? = null

        private var moreViewHolder : CosPlayMoreViewHolder? = null

        private var dressCategoriesListViewHolder: DressStoreCategoriesListViewHolder? = null

        /**
         * All ten holders are built up front on the same recycleLayout parent; each one's root is
         * attached only when its tab is shown.
         */
        init {
            categoriesListViewHolder = CategoriesListViewHolder(recycleLayout, this)

            categoriesListDetailViewHolder = CategoryDetailViewHolder(recycleLayout, this)

            currentDressViewHolder = CurrentDressViewHolder(recycleLayout, this)

            matchListViewHolder = UserMatchListViewHolder(recycleLayout, this)

            matchListDetailViewHolder = UserMatchListDetailViewHolder(recycleLayout, this)

            fragmentViewHolder = FragmentViewHolder(recycleLayout, this)

            storeListSuitsViewHolder = DressStoreSuitsViewHolder(recycleLayout, this)

            storeDetailViewHolder = DressStoreDetailViewHolder(recycleLayout, this)

            moreViewHolder = CosPlayMoreViewHolder(recycleLayout, this)

            dressCategoriesListViewHolder = DressStoreCategoriesListViewHolder(recycleLayout, this)

            // Panel retry mirrors the page retry but also makes the list INVISIBLE, so stale rows
            // are not seen while reload() runs.
            recyclerStateLayout.resetOnRetryListener {
                recyclerStateLayout.setState(1)
                recycleLayout.visibility = View.INVISIBLE
                (mPresenter as CosPlayPresenter).reload()
            }

            prevBack.setOnClickListener(clickListener)
            nextRedo.setOnClickListener(clickListener)
            clear.setOnClickListener(clickListener)
            saveDress.setOnClickListener(clickListener)
            arrowBtn.setOnClickListener(clickListener)


            // The tab index is passed unchanged to the presenter's beforeTabChang, which handles
            // the tab switch.
            dressTabView.setOnItemChangeClickListener {
                index ->
                (mPresenter as CosPlayPresenter).beforeTabChang(index)

            }

            (mPresenter as CosPlayPresenter).setPrevStepObserver(this@CosPlayActivity) {
                // Undo is enabled only while the observed list is non-empty, and the greyed icon
                // marks the disabled state; redo below follows the same rule with its own list.
                ifEnable ->
                if(!CollectionUtils.isEmpty(ifEnable)) {
                    prevBack.setImageResource(R.drawable.avatar_change_back)
                    prevBack.isEnabled = true
                } else {
                    prevBack.setImageResource(R.drawable.avatar_change_back2)
                    prevBack.isEnabled = false
                }
            }

            (mPresenter as CosPlayPresenter).setNextStepObserver(this@CosPlayActivity) {
                ifEnable ->
                if(!CollectionUtils.isEmpty(ifEnable)) {
                    nextRedo.setImageResource(R.drawable.avatar_change_redo)
                    nextRedo.isEnabled = true
                } else {
                    nextRedo.setImageResource(R.drawable.avatar_change_redo2)
                    nextRedo.isEnabled = false
                }
            }
            (mPresenter as CosPlayPresenter).setCurrentDressObserver(this@CosPlayActivity) {
                // The clear button follows whether anything is worn. The same list is then passed
                // to the five holders that mark worn items: category detail, current dress, match
                // detail, fragments and store detail.
                dressInfoList ->
                if(!CollectionUtils.isEmpty(dressInfoList)) {
                    clear.setImageResource(R.drawable.avatar_change_delete)
                    clear.isEnabled = true
                } else {
                    clear.setImageResource(R.drawable.avatar_change_delete2)
                    clear.isEnabled = false
                }
                categoriesListDetailViewHolder?.onCurrentDressChanged(dressInfoList)
                currentDressViewHolder?.onCurrentDressChanged(dressInfoList)
                matchListDetailViewHolder?.onCurrentDressChanged(dressInfoList)
                fragmentViewHolder?.onCurrentDressChanged(dressInfoList)
                storeDetailViewHolder?.onCurrentDressChanged(dressInfoList)
            }

            (mPresenter as CosPlayPresenter).setNewGotAssistObserver(this@CosPlayActivity) {
                // The all-items reminder on the tab strip shows whenever the new-item collection
                // has any entry.
                newGotAssist ->
                val size = newGotAssist.size()
                dressTabView.showAllRemind(size > 0)
            }

            (mPresenter as CosPlayPresenter).setNewGotAssistFragmentObserver(this@CosPlayActivity) {
                newGotAssistFragment ->
            }

            // Moves the menu below the translucent status bar, the same offset the top bar uses.
            if(StatusBarUtil.isAbleToSetStatusBar()) {
                val navigationHeight = StatusBarUtil.getStatusBarHeight(this@CosPlayActivity)
                (dressMenuLayout.layoutParams as FrameLayout.LayoutParams).topMargin += navigationHeight
            }
        }


        /**
         * Starts only the slide-in; mineInfo is not read here.
         */
        fun show(mineInfo : DressMineInfo?) {
            dressRecyclerViewTrans()
        }

        fun hide() {
            // A second hide while one is running is dropped; FLAG_RIGHT_CLOSING is expected to be
            // removed by CosPlayRightSideBarHideListener when the slide-out ends.
            if(hasFlag(FLAG_RIGHT_CLOSING)) {
                return
            }
            addFlag(FLAG_RIGHT_CLOSING)
            // Slides by the width in the layout params, not by the measured width, and translates
            // right by that amount over 500 ms.
            val width = dressMenuLayout.layoutParams.width
            val translateAnimation = TranslateAnimation(0f, width.toFloat(), 0f, 0f)
            translateAnimation.duration = 500
            translateAnimation.setAnimationListener(CosPlayRightSideBarHideListener(this@CosPlayActivity, this))
            dressMenuLayout.startAnimation(translateAnimation)
        }

        fun showCurrentDressTab(showCurrentDressTab: Boolean) {
            dressTabView.showCurrentDress(showCurrentDressTab)
        }

        fun onRefreshRemind(allRemind : Boolean, fragmentRemind : Boolean?) {
            dressTabView.showAllRemind(allRemind)
            fragmentRemind?.run {
                dressTabView.showFragmentRemind(this)
            }
        }

        fun onRefreshFragmentRemind(fragmentRemind: Boolean) {
            dressTabView.showFragmentRemind(fragmentRemind)
        }

        fun onRefreshFragmentNum(fragmentId: Int, fragmentNum: Int) {
            fragmentViewHolder?.onRefreshFragmentNum(fragmentId, fragmentNum)
        }

        fun onRefreshStoreRemind(storeRemind: Boolean) {
            dressTabView.showStoreRemind(storeRemind)
        }

        /**
         * Tab strip indices used by these methods: 0 for categories and category detail, 1 for
         * current dress, 2 for fragments, 3 for all store views, 4 for more, and 5 for match list
         * and match detail.
         */
        fun showRightCategoryList(categoryList: MutableList<out DressCategoryInfo>?, status: Int) {
            replaceRecycleLayout(categoriesListViewHolder!!)
            categoriesListViewHolder!!.setStatus(status)
            categoriesListViewHolder!!.setCategoriesList(categoryList)

            dressTabView.setSelected(0)
        }

        fun showRightCategoryDetail(categoryId: Int, assistList: MutableList<DressItemInfo>, @IDressAcquireStatusType attireType: Int, @IAttireOrderType attireOrderType: Int, hasMore : Boolean) {
            replaceRecycleLayout(categoriesListDetailViewHolder!!)
            categoriesListDetailViewHolder!!.setStatus(1)
            categoriesListDetailViewHolder!!.setListData(categoryId, assistList, attireType, attireOrderType, hasMore)

            dressTabView.setSelected(0)
        }

        fun onCategoryDetailRequestFailed() {
            categoriesListDetailViewHolder?.run {
                onDetailRequestFailed()
            }
        }

        fun showRightCurrentDress(currentDressList: MutableList<DressItemInfo>) {
            replaceRecycleLayout(currentDressViewHolder!!)
            currentDressViewHolder!!.onLoadDataSuccess(currentDressList)

            dressTabView.setSelected(1)
        }

        fun showRightFragment() {
            replaceRecycleLayout(fragmentViewHolder!!)
            fragmentViewHolder!!.setStatus(0)

            dressTabView.setSelected(2)
        }

        fun onRightFragmentRequestSuccess(fragmentList: MutableList<DressItemInfo>, hasMore: Boolean) {
            fragmentViewHolder?.run {
                onLoadDataSuccess(fragmentList, hasMore)
            }
        }

        fun onFragmentLoadFailed(offset : Int) {
            fragmentViewHolder?.run {
                onFragmentListLoadFailed(offset)
            }
        }

        fun showRightMore() {
            replaceRecycleLayout(moreViewHolder!!)

            dressTabView.setSelected(4)
        }

        fun showRightMatchList(dressMatchInfo: DressMatchInfo?, status: Int) {
            replaceRecycleLayout(matchListViewHolder!!)
            refreshMatchList(dressMatchInfo, status)

            dressTabView.setSelected(5)
        }

        /**
         * Status 0 only sets the holder's status; any other status shows data, or a failure with
         * code 0 and an empty message when dressMatchInfo is null.
         */
        fun refreshMatchList(dressMatchInfo: DressMatchInfo?, status: Int) {
            if(status == 0) {
                matchListViewHolder!!.setStatus(status)
            } else if(dressMatchInfo == null) {
                matchListViewHolder!!.onLoadDataFailed(0, "")
            } else {
                matchListViewHolder!!.onLoadDataSuccess(dressMatchInfo)
            }
        }

        fun showRightMatchDetailList(matchId: Int, matchDressItemList: MutableList<DressItemInfo>) {
            replaceRecycleLayout(matchListDetailViewHolder!!)
            matchListDetailViewHolder!!.setStatus(1)
            matchListDetailViewHolder!!.onLoadDataSuccess(matchId, matchDressItemList)

            dressTabView.setSelected(5)
        }

        fun onRightMatchDetailListFailed() {
            matchListDetailViewHolder!!.onLoadDataFailed(0, "")
        }

        /**
         * The status is set before the view is swapped in, so the holder is never attached showing
         * its previous status.
         */
        fun showRightStoreCategoriesList(status: Int, vipDiscount: String?, categories: MutableList<DressStoreCategoriesInfo>?) {
            dressCategoriesListViewHolder?.run {
                setStatus(status)
                replaceRecycleLayout(this)
                refreshStoreCategories(vipDiscount, categories)
                dressTabView.setSelected(3)
            }

        }

        fun refreshStoreCategories(vipDiscount: String, categories: MutableList<DressStoreCategoriesInfo>) {
            dressCategoriesListViewHolder?.run {
                setStatus(1)
                refreshStoreCategories(vipDiscount, categories)
            }
        }

        /**
         * setStatus uses a safe call, but the !! on the next line means a missing holder still
         * throws here.
         */
        fun showRightStoreList(storeSuitsInfo: CosPlayStoreSuitsInfo?, status: Int) {
            storeListSuitsViewHolder?.setStatus(status)
            replaceRecycleLayout(storeListSuitsViewHolder!!)
            storeListSuitsViewHolder!!.setStoreInfo(storeSuitsInfo)

            dressTabView.setSelected(3)
        }

        fun refreshRightStoreList(storeSuitsInfo: CosPlayStoreSuitsInfo?, status: Int, hasMore : Boolean) {
            storeListSuitsViewHolder?.setStatus(status)
            storeListSuitsViewHolder?.onLoadSuccess(storeSuitsInfo, hasMore)
        }

        fun onRightStoreFail(offset: Int, errno: Int, errMsg: String?) {
            storeListSuitsViewHolder?.setStatus(1)
            storeListSuitsViewHolder?.onLoadFailed(offset, errno, errMsg)
        }

        fun showRightStoreDetailList(status: Int) {
            storeDetailViewHolder?.setStatus(status)
            replaceRecycleLayout(storeDetailViewHolder!!)

            dressTabView.setSelected(3)
        }

        /**
         * Status is applied first. A null detail then stays at status 0 if that was given;
         * otherwise it becomes a failure with code 0. Non-null detail always loads as success with
         * the paging flags.
         */
        fun refreshStoreDetail(storeDetail: CosPlayStoreDetailInfo?, status : Int, hasSuits : Boolean, hasMore : Boolean) {
            storeDetailViewHolder?.setStatus(status)
            if(storeDetail == null) {
                if (status == 0) {
                    storeDetailViewHolder?.setStatus(status)
                } else {
                    storeDetailViewHolder?.onLoadDataFailed(0, "")
                }
            } else {
                storeDetailViewHolder?.onLoadDataSuccess(storeDetail, hasSuits, hasMore)
            }

        }

        fun storeDetailFailed(offset: Int, errno: Int, errMsg: String?) {
            storeDetailViewHolder?.run {
                onLoadDataFailed(errno, errMsg)
            }
        }


        /**
         * Exactly one holder root is attached at a time; removeAllViews detaches the previous one
         * before the new one is added.
         */
        private fun replaceRecycleLayout(viewHolder: CosPlayBaseViewHolder) {
            recycleLayout.removeAllViews()
            recycleLayout.addView(viewHolder.getRootView())
        }

        /**
         * State 2 makes the list INVISIBLE, which keeps its space in the layout; every other state
         * makes it VISIBLE. The undo/redo row is shown only for state 3.
         */
        fun setStateLayoutState(state: Int) {
            recyclerStateLayout.setState(state)
            if(state == 2) {
                recycleLayout.visibility = View.INVISIBLE
            } else {
                recycleLayout.visibility = View.VISIBLE
            }

            stepLayout.visibility = if(state == 3) View.VISIBLE else View.GONE
        }

        /**
         * Ignored while FLAG_RIGHT_SHOWING is set; nothing in this class clears that bit, so
         * removeFlag from elsewhere must clear it before the panel can slide in again. The menu
         * enters from its measured width to 0 over 500 ms.
         */
        private fun dressRecyclerViewTrans() {
            if(!hasFlag(FLAG_RIGHT_SHOWING)) {
                addFlag(FLAG_RIGHT_SHOWING)
                val animation = TranslateAnimation(this.dressMenuLayout.width.toFloat(), 0f, 0f, 0f)
                // hideRightTabView leaves the tab layout and buttons translated off to the side.
                // They are reset to 0 before the tab layout is made visible again, so it does not
                // reappear at its hidden offset.
                if(dressTabLayout.visibility != View.VISIBLE) {
                    dressTabLayout.translationX = 0f
                    arrowBtn.translationX = 0f
                    saveDress.translationX = 0f

                    dressTabLayout.visibility = View.VISIBLE
                }

                animation.duration = 500
                animation.setAnimationListener(CosPlayRightSideBarDressRecyclerViewTransListener(this, this@CosPlayActivity))
                this.dressMenuLayout.startAnimation(animation)
            }
        }


        /**
         * The guide screen opens without a transition when dressChangeGuide is anything other than
         * -1; the detail request below still runs either way.
         */
        override fun onCategoriesItemClick(category: DressCategoryInfo) {
            if(HelperUtils.getHelperAppInstance().dressChangeGuide != -1) {
                startActivityWithoutTransition(Intent(this@CosPlayActivity, DressGuideActivity::class.java))
            }

            // The detail holder is scrolled to the top before the request, so a new category never
            // opens at the last category's scroll position; offset 0 asks for the first page.
            categoriesListDetailViewHolder!!.toTop()
            mPresenter.requestCategoryDetail(category.categoryId, 0)
        }

        override fun onCategoriesReload() {

        }

        override fun onSortClick(categoryId: Int, listType: Int, orderType: Int) {
            (mPresenter as CosPlayPresenter).requestCategorySort(categoryId, listType, orderType)
        }

        override fun onHasGotClick(categoryId: Int) {
            (mPresenter as CosPlayPresenter).requestCategoryHasGotDetail(categoryId, 0)
        }

        override fun onNotGotClick(categoryId: Int) {
            (mPresenter as CosPlayPresenter).requestCategoryNotGotDetail(categoryId, 0)
        }

        override fun onLoadMore(categoryId: Int, offset: Int) {
            mPresenter.requestCategoryDetail(categoryId, offset)
        }

        override fun onReload(categoryId: Int) {
            mPresenter.requestCategoryDetail(categoryId, 0)
        }

        override fun onReloadStoreDetailInfo() {
            (mPresenter as CosPlayPresenter).onReloadStoreDetailInfo()
        }

        /**
         * Wraps the single item in a list and reuses onBuyDress with type 0, so single purchases
         * get the same dialog and sorting as bulk ones.
         */
        override fun onAssistBuy(storeCategoryId: Int, storesInfo: DressShopItemInfo) {
            val dressShopItemInfoList = ArrayList<DressShopItemInfo>()
            dressShopItemInfoList.add(storesInfo)
            onBuyDress(storeCategoryId, 0, dressShopItemInfoList)
        }

        /**
         * Nothing happens unless assertSelfValid() passes.
         */
        override fun onBuyAll(storeDetail: CosPlayStoreDetailInfo) {
            if(storeDetail.assertSelfValid()) {
                val dressShopItemInfoList = ArrayList<DressShopItemInfo>()
                for(assist in storeDetail.items) {
                    // Only items with number below 1 are collected. For example, numbers 0, 2, 0
                    // yield two items to buy.
                    if(assist.number < 1) {
                        dressShopItemInfoList.add(assist)
                    }
                }

                // If every item is already owned, a long toast appears instead of an empty shop
                // dialog.
                if(CollectionUtils.isEmpty(dressShopItemInfoList)) {
                    ToastUtils.showText(R.string.dress_buy_all_hint, Toast.LENGTH_LONG)
                } else {
                    onBuyDress(storeDetail.storeCategoryId, 0, dressShopItemInfoList)
                }
            }
        }

        override fun onTryAll(storeDetail: CosPlayStoreDetailInfo) {
            (mPresenter as CosPlayPresenter).onTryAllSuits(storeDetail)
        }

        override fun onAttireClick(shopItemInfo : DressShopItemInfo) {
            (mPresenter as CosPlayPresenter).onShopAssistClick(shopItemInfo)
        }

        override fun onFragmentLoadMore(offset: Int) {
            (mPresenter as CosPlayPresenter).requestFragmentList(offset)
        }

        override fun onReloadFragment() {
            (mPresenter as CosPlayPresenter).requestFragmentList(0)
        }

        override fun onComposeClick(assistId: Int) {
            (mPresenter as CosPlayPresenter).requestCompound(assistId)
        }

        override fun onMatchDetailReload() {
            (mPresenter as CosPlayPresenter).reloadMatchDetail()
        }

        override fun onAttireClick(dressItemInfo: DressItemInfo) {
            mPresenter.assistClick(dressItemInfo, true)
        }

        override fun onStoreOrder(storeCategoryId: Int, @StoreItemOrderType orderType: Int) {
            (mPresenter as CosPlayPresenter).orderStore(storeCategoryId, orderType)
        }

        /**
         * Paging passes true as the last argument, while onStoreClick passes false for the first
         * load of a store.
         */
        override fun onStoreDetailLoadMore(storeCategoryId: Int, offset: Int) {
            (mPresenter as CosPlayPresenter).requestStoreDetail(storeCategoryId, offset, true)
        }

        override fun onLinkClick(link: String) {
            (mPresenter as CosPlayPresenter).toWebIntent(link)
        }

        /**
         * The preview dialog is stored so the matching cancel can dismiss it when the long press
         * ends.
         */
        override fun onAssistLongTouch(dressItemInfo: DressItemInfo) {
            checkAssist = DressCheckAssistDialog.show(this@CosPlayActivity, dressItemInfo)
        }

        /**
         * The field is nulled only when a dialog existed; dismissal happens only if it is still
         * showing.
         */
        override fun onAssistLongTouchCancel() {
            checkAssist?.run {
                if (isShowing) {
                    dismiss()
                }
                checkAssist = null
            }
        }

        override fun reloadMatchList() {
            (mPresenter as CosPlayPresenter).reloadMatchList()
        }

        /**
         * The name dialog opens only when the presenter's verifyDressMatch() accepts the current
         * outfit.
         */
        override fun onSaveMatchClick() {
            if((mPresenter as CosPlayPresenter).verifyDressMatch()) {
                saveMatch()
            }
        }

        /**
         * Scrolls the detail list to the top before requesting, so a new match does not open at
         * the previous match's scroll position.
         */
        override fun onMatchItemClick(matchId: Int) {
            matchListDetailViewHolder!!.toTop()
            (mPresenter as CosPlayPresenter).matchDetail(matchId)
        }

        override fun onSignDelMatch(matchId: Int) {
            (mPresenter as CosPlayPresenter).signDelMatch(matchId)
        }

        override fun onCancelDelMatch() {
            (mPresenter as CosPlayPresenter).cancelDelMatch()
        }

        override fun onDelSignMatch() {
            (mPresenter as CosPlayPresenter).requestDelMatch()
        }

        override fun onStatusChange(isEdit: Boolean) {
            (mPresenter as CosPlayPresenter).setMatchListStatus(isEdit)
        }

        override fun onReloadStoreInfo() {
            (mPresenter as CosPlayPresenter).onReloadStoreInfo()
        }

        /**
         * Resets both store lists and closes the detail sort layout before loading page 0 of the
         * chosen store.
         */
        override fun onStoreClick(storeId: Int) {
            dressCategoriesListViewHolder?.run {
                toTop()
            }
            storeDetailViewHolder?.run {
                hideSortFullLayout()
                toTop()
            }
            (mPresenter as CosPlayPresenter).requestStoreDetail(storeId, 0, false)
        }

        override fun onLoadingMore(offset: Int) {
            (mPresenter as CosPlayPresenter).requestStoresSuits(offset)
        }

        override fun onUserCardClick() {
            (mPresenter as CosPlayPresenter).toShare()
        }

        override fun onGenderSwitch() {
            switchGender(false)
        }

        /**
         * Category id 0 resets the suits list; any other id resets the store detail and closes its
         * sort layout. The presenter is told in both cases.
         */
        override fun onStoreCategoryClick(categories: DressStoreCategoriesInfo) {
            if(categories.storeCategoryId == 0) {
                storeListSuitsViewHolder?.run {
                    toTop()
                }
            } else {
                storeDetailViewHolder?.run {
                    hideSortFullLayout()
                    toTop()
                }
            }
            (mPresenter as CosPlayPresenter).onStoreCategoryClick(categories.storeCategoryId)
        }

        override fun onReloadStoreCategory() {
            (mPresenter as CosPlayPresenter).requestStoreCategoriesList()
        }

        fun matchLitExitEditStatus() {
            matchListViewHolder?.run {
                onReceiveExitEditStatus()
            }
        }

        /**
         * Takes the raw gender number from dressInfo.gender and stores it on the more-panel
         * holder.
         */
        fun refreshGender(man: Int) {
            moreViewHolder?.run {
                gender = man
            }
        }

        /**
         * Both store holders refresh, because both can show prices tied to VIP status.
         */
        fun refreshVipStatus() {
            storeListSuitsViewHolder?.run {
                refreshVipStatus()
            }

            storeDetailViewHolder?.run {
                refreshVipStatus()
            }
        }

        fun onStoreAssistInfoBuySuccess(storeId: Int, itemId: ArrayList<Int>) {
            storeDetailViewHolder?.run {
                onStoreAssistInfoBuySuccess(storeId, itemId)
            }
        }

        fun clearStoreDetailData() {
            storeDetailViewHolder?.run {
                clearData()
            }
        }

        fun onRightRightStoreCategories(errno: Int, errMsg: String?) {
            dressCategoriesListViewHolder?.run {
                onStoreCategoriesFailed(errno, errMsg)
            }
        }

        /**
         * The store tab reminder follows storeHasNew, while the detail holder updates only the
         * items whose ids are in itemIds.
         */
        fun refreshStoreDetailItem(storeHasNew: Boolean, itemIds: JSONArray) {
            dressTabView.showStoreRemind(storeHasNew)
            storeDetailViewHolder?.run {
                modifyStoreDetailItemNewStatus(itemIds)
            }
        }

        /**
         * Scrolls five holders back to the top: categories, current dress, match list, fragments
         * and store categories. Detail lists and the more panel keep their positions.
         */
        fun restListPosition() {
            categoriesListViewHolder?.run {
                toTop()
            }
            currentDressViewHolder?.run {
                toTop()
            }

            matchListViewHolder?.run {
                toTop()
            }

            fragmentViewHolder?.run {
                toTop()
            }

            dressCategoriesListViewHolder?.run {
                toTop()
            }
        }

        /**
         * Refreshes one list by tab value: 1 for category detail, 5 for fragments, 7 for store
         * detail. Other values are ignored.
         */
        fun onNewItemClick(@IRightTabType rightTab: Int) {
            when(rightTab) {
                1 -> {
                    categoriesListDetailViewHolder?.run {
                        refreshList()
                    }
                }
                5 -> {
                    fragmentViewHolder?.run {
                        refreshList()
                    }
                }
                7 -> {
                    storeDetailViewHolder?.run {
                        refreshList()
                    }
                }
            }
        }

        /**
         * Sets FLAG_RIGHT_TAB_SHOWING before starting; the animator's listener is given isHide
         * false and the activity so it can clear that bit.
         */
        private fun showRightTabView() {
            addFlag(FLAG_RIGHT_TAB_SHOWING)
            val recycleWidth = recyclerStateLayout.width
            // compose is how much wider the tab layout is than the list. For example, a 300 px tab
            // layout over a 240 px list gives compose 60.
            val compose = dressTabLayout.width - recycleWidth
            val start = dressTabLayout.width.toFloat()
            startRightTabAnimation(start, 0f, false) {
                animation ->
                val animatedValue = animation.animatedValue as Float
                // With start 300 and compose 60, the arrow and save button follow only once the
                // value reaches 240 or below. Over the last 240 px they move together with the tab
                // layout, which travels the full 300 px.
                if(animatedValue <= start - compose) {
                    arrowBtn.translationX = animatedValue
                    saveDress.translationX = animatedValue
                }
                dressTabLayout.translationX = animatedValue
            }
        }

        /**
         * Mirror of showRightTabView: sets FLAG_RIGHT_TAB_CLOSING and animates translationX from 0
         * out to the tab layout's full width.
         */
        private fun hideRightTabView() {
            addFlag(FLAG_RIGHT_TAB_CLOSING)
            val recycleWidth = recyclerStateLayout.width
            val compose = dressTabLayout.width - recycleWidth
            val start = dressTabLayout.width.toFloat()
            startRightTabAnimation(0f, start, true) {
                animation ->

                val animatedValue = animation.animatedValue as Float
                // The buttons follow only while start - value is greater than compose. With 300
                // and 60, they stop just short of 240 px while the tab layout keeps going to 300.
                if(start - animatedValue > compose) {
                    arrowBtn.translationX = animatedValue
                    saveDress.translationX = animatedValue
                }
                dressTabLayout.translationX = animatedValue
            }
        }

        /**
         * All tab slides take 500 ms. The end listener receives isHide so it knows which of the
         * two tab flags to handle.
         */
        private fun startRightTabAnimation(start : Float, end : Float, isHide : Boolean, updateListener: ValueAnimator.AnimatorUpdateListener) {
            val valueAnimator = ValueAnimator.ofFloat(start, end)
            valueAnimator.addUpdateListener(updateListener)
            valueAnimator.duration = 500
            valueAnimator.addListener(CosPlayRightSideBarTabAnimatorListener(isHide, this, this@CosPlayActivity))
            valueAnimator.start()
        }

        fun showOrHideRightList() {
            // Toggles are ignored while either tab animation flag is set, so a second tap during
            // the 500 ms slide cannot start a competing animation. The flags are cleared by
            // CosPlayRightSideBarTabAnimatorListener when the animation finishes.
            if(!hasFlag(FLAG_RIGHT_TAB_SHOWING) && !hasFlag(FLAG_RIGHT_TAB_CLOSING)) {
                // Only INVISIBLE counts as hidden, so a tab layout that is VISIBLE or GONE takes
                // the hide branch. The avatar slides in the opposite direction to match the panel.
                if(dressTabLayout.visibility == View.INVISIBLE) {
                    showRightTabView()
                    dressViewTranslationX(0f, -puppetOffset.toFloat(), null)
                } else {
                    hideRightTabView()
                    dressViewTranslationX(-puppetOffset.toFloat(), 0f, null)
                }
            }
        }

    }


    /**
     * With Kotlin precedence, this reads as (mFlags and flag) == flag. For example, mFlags 10 (8 +
     * 2) and flag 8 give 8 == 8, which is true.
     */
    private fun hasFlag(flag: Int): Boolean {
        return mFlags and flag == flag
    }

    /**
     * Setting a bit that is already set leaves mFlags unchanged.
     */
    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    /**
     * The only flag helper that is not private, so code outside this activity can clear a bit. For
     * example, mFlags 12 with flag 4 leaves 8.
     */
    fun removeFlag(flag: Int) {
        mFlags = mFlags and flag.inv()
    }

    /**
     * One shared listener for every registered view, which routes all taps through beforeViewClick
     * to the presenter.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            beforeViewClick(v)
        }
    }

    /**
     * Back does not call super; leaving the screen is left entirely to the presenter's finish, as
     * with the close button.
     */
    override fun onBackPressed() {
        mPresenter.finish()
    }
}
