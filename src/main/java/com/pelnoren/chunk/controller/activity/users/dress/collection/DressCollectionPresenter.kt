/*
 * Drives the dress collection screen as the presenter between its view and DressCollectionModel:
 * it hands the view its click, pager and list callbacks, loads each dress type's list on demand,
 * and reacts to the results of preview pages. When a list loads, the model gets downloadListener,
 * and its callbacks post messages to a main-looper Handler. A successful download starts
 * DressAnimationGenerator, and the result is stored in the model and shown through
 * changeToApplyView. Several paths share the current dress type held by the model, the
 * isInDownloading flag, the per-type needRefresh flags and the tag of the newest animation build.
 * onIViewReceivedIntent fills the model's user, type and doll setting, onIViewCreated then shows
 * that first tab, and onIViewDestroyed drops pending messages and the handler.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewCarActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewChatBubbleActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewHomeProfileActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewInMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewOnMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPanelActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPendantActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewUnknownTypeActivity
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2
import com.pelnoren.chunk.controller.activity.users.dress.collect.DressCollectionCollectActivity
import com.pelnoren.chunk.controller.activity.users.dress.rank.DressCollectionListActivity
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity
import com.pelnoren.chunk.controller.adapter.dress.collection.DressCollectionAdapter
import com.pelnoren.chunk.controller.adapter.dress.collection.DressCollectionPagerAdapter
import com.pelnoren.chunk.controller.dialog.user.fashions.DressConfirmDialog
import com.pelnoren.chunk.model.animation.AnimationManagerV2
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.user.dress.DressCollectionExtraEntity
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * Registers itself with the model as the dress-info update callback in onIViewReceivedIntent.
 * isInDownloading stays null until onIViewCreated sets it to false, and the checks below compare
 * it with != true, so null counts as not downloading.
 */
class DressCollectionPresenter : DressCollectionContract.IPresenter<DressCollectionContract.IView, DressCollectionModel>(), DressCollectionContract.IModel.IDressInfoUpdateCallback {

    //是否在下载过程中
    private var isInDownloading:Boolean? = null

    //------------------------------------- Handler 相关 ----------------------------------------------

    private val msgDownloadStart = 100
    private val msgDownloadProgress = 101
    private val msgDownloadSuccess = 102
    private val msgDownloadFail = 103

    /**
     * Moves download events onto the main looper: every listener callback posts a message here,
     * and only this callback touches the view for downloads. It is set to null in
     * onIViewDestroyed, so posts made afterwards through handler?. send nothing.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        when (msg.what) {
            msgDownloadStart -> {
                mView.changeToDownloadingView()
            }
            msgDownloadProgress -> {
                // arg1 carries the progress value passed to onDownloading; arg2 is set to 1 and is
                // not read here.
                mView.onChangeDownloadingProgress(msg.arg1)
            }
            msgDownloadSuccess -> {
                // Reads the entity that animationGeneratorCallback stored just before posting, so
                // the view gets the newest car, on-mic, in-mic and pendant results together with
                // the doll flag.
                mView.changeToApplyView(mModel.currentAnimationEntity?.carDecorationAnimationEntity, mModel.currentAnimationEntity?.onMicQueueAnimationEntity, mModel.currentAnimationEntity?.inMicQueueAnimationEntity,mModel.currentAnimationEntity?.pendantDetailsInfo, mModel.isShowUserDoll)
            }
            msgDownloadFail -> {
                // The model supplies the progress reached so far, so the fail view can show where
                // the download stopped.
                mView.changeToDownloadFailView(mModel.provideCurrentProgress())
            }
            else -> return@Callback false
        }
        // Returning true marks the four known codes as handled; any other what value returns false
        // and falls through to the Handler's own handleMessage.
        true
    })

    //-------------------------------------- 动画构建 ---------------------------------------------

    private var animationGenerateTag:Long = 0

    /**
     * Builds can overlap, because each download success and each refreshDressInfo call starts one.
     * Only a result whose tag equals the newest animationGenerateTag is kept. For example, if the
     * build tagged T1 is still running when one tagged T2 starts, T1's result arrives with tag !=
     * T2 and is dropped.
     */
    private val animationGeneratorCallback = object : DressAnimationGenerator.IDressAnimationResult{
        override fun onResult(tag: Long, carDressAnimationEntity: CarDecorationAnimationEntity?, onMicQueueAnimationEntity: BeginSingAnimationEntity?, inMicQueueAnimationEntity: AbsLottieAnimationEntity?, pendantDetailsInfo: DressDetailsInfo?) {
            if (tag == animationGenerateTag){
                mModel.currentAnimationEntity = DressCollectionModel.DressCollectionAnimationEntity(carDecorationAnimationEntity =  carDressAnimationEntity, onMicQueueAnimationEntity = onMicQueueAnimationEntity, inMicQueueAnimationEntity = inMicQueueAnimationEntity, pendantDetailsInfo = pendantDetailsInfo)
                // Posted rather than called directly so that the view update runs on the main
                // looper.
                handler?.let { handler -> handler.sendMessage(handler.obtainMessage(msgDownloadSuccess)) }
            }
        }
    }

    /**
     * Nullable, so its calls go through ?.; onIViewCreated gives it a context and onIViewDestroyed
     * clears its animations.
     */
    private var animationGenerator:DressAnimationGenerator? = DressAnimationGenerator(animationGeneratorCallback)

    //--------------------------------------- 动画下载 ------------------------------------------------

    private var downloadListener = object : AnimationManagerV2.Companion.OnDownloadDressCollectListener{
        // The model receives this listener from requestDressCollection and from the retry button.
        // Its callbacks flip isInDownloading and turn download events into handler messages.
        override fun onDownloadStart() {
            isInDownloading = true
            handler?.sendEmptyMessage(msgDownloadStart)
        }

        override fun onDownloading(progress: Int) {
            handler?.let { handler -> handler.sendMessage(handler.obtainMessage(msgDownloadProgress, progress, 1)) }
        }

        override fun onDownLoadSucceed() {
            isInDownloading = false
            // A new timestamp tag makes any build still running from an earlier call stale.
            animationGenerateTag = System.currentTimeMillis()
            // This build uses the dress selections held in the model, not the values that
            // refreshDressInfo receives.
            animationGenerator?.startBuildAnimation(animationGenerateTag,mModel.user, mModel.dressInfo, mModel.carInfo, mModel.pendantInfo, mModel.onMicInfo, mModel.inMicInfo)
        }

        // Clearing the flag lets refreshDressInfo and refreshByUserDollChanged work again after a
        // failure.
        override fun onDownLoadFailed() {
            isInDownloading = false
            // handler is read once into a local here, so onIViewDestroyed nulling it meanwhile
            // does not affect this call.
            handler?.let { handler -> handler.sendMessage(handler.obtainMessage(msgDownloadFail)) }
        }
    }

    //--------------------------------------- 控件点击 ------------------------------------------------

    private val onClickListener = object : OnBaseClickListener() {
        // All tab buttons follow one pattern. If the tapped tab differs from the model's current
        // type, the view is told to switch; otherwise tabGuideClick runs for the selected tab. The
        // click path leaves mModel.dressType unchanged, and pageChangeCallback assigns it once
        // scrolling settles.
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.dressCollectionBack -> {
                    //点击返回，关闭当前界面
                    mView.onReceivedFinishInstructions()
                }
                // Retry reuses downloadListener, so a retried download drives the same start,
                // progress, success and fail messages.
                R.id.dressCollectionTopLoadingFailRetryButton ->{
                    //点击顶部失败布局重试按钮，去下载利用
                    mModel.downloadAnim(mView.onProvideViewInstance() as Context, downloadListener)
                }
                R.id.mDressCollectionBottomBarTabCar ->{
                    //点击切换车饰
                    if (canSwitchTab(DressCollectionContract.DressType.Car)){
                        mView.switchTab(DressCollectionContract.DressType.Car, mModel.dressType)
                    }else{
                        mView.tabGuideClick(DressCollectionContract.DressType.Car)
                    }
                }
                R.id.mDressCollectionBottomBarTabPendant ->{
                    //点击切换挂件
                    if (canSwitchTab(DressCollectionContract.DressType.Pendant)){
                        mView.switchTab(DressCollectionContract.DressType.Pendant, mModel.dressType)
                    }else{
                        mView.tabGuideClick(DressCollectionContract.DressType.Pendant)
                    }
                }
                R.id.mDressCollectionBottomBarTabPanel -> {
                    //点击切换面板
                    if (canSwitchTab(DressCollectionContract.DressType.Panel)){
                        mView.switchTab(DressCollectionContract.DressType.Panel, mModel.dressType)
                    }else{
                        mView.tabGuideClick(DressCollectionContract.DressType.Panel)
                    }
                }
                R.id.mDressCollectionBottomBarTabDynamic ->{
                    //点击切换在麦队列特效
                    if (canSwitchTab(DressCollectionContract.DressType.OnMicQueue)){
                        mView.switchTab(DressCollectionContract.DressType.OnMicQueue, mModel.dressType)
                    }else{
                        mView.tabGuideClick(DressCollectionContract.DressType.OnMicQueue)
                    }
                }
                R.id.mDressCollectionBottomBarTabInDynamic ->{
                    //点击切换排麦队列特效
                    if (canSwitchTab(DressCollectionContract.DressType.InMicQueue)){
                        mView.switchTab(DressCollectionContract.DressType.InMicQueue, mModel.dressType)
                    }else{
                        mView.tabGuideClick(DressCollectionContract.DressType.InMicQueue)
                    }
                }
                R.id.mDressCollectionBottomBarTabBubble ->{
                    //点击切换聊天气泡
                    if (canSwitchTab(DressCollectionContract.DressType.BUBBLE)){
                        mView.switchTab(DressCollectionContract.DressType.BUBBLE, mModel.dressType)
                    }else{
                        mView.tabGuideClick(DressCollectionContract.DressType.BUBBLE)
                    }
                }
                R.id.mDressCollectionBottomBarTabHomepage ->{
                    // 点击切换主页资料行
                    if (canSwitchTab(DressCollectionContract.DressType.HOME)){
                        mView.switchTab(DressCollectionContract.DressType.HOME, mModel.dressType)
                    }else{
                        mView.tabGuideClick(DressCollectionContract.DressType.HOME)
                    }
                }
                R.id.dressCollectionRankLayout ->{
                    //点击排行榜
                    DressCollectionListActivity.open(mView.onProvideViewInstance(), mModel.dressType.id, mModel.userId)
                }
                // The flag is read in onIViewResumed, which passes the value it had at resume time
                // to onViewResume and then clears it.
                R.id.dressCollectionRewardLayout ->{
                    //点击领取奖励
                    isOpenDressCollectionRewardActivity = true
                    DressCollectionCollectActivity.open(mView.onProvideViewInstance() as Context, mModel.userId, mModel.dressType)
                }
                // return leaves onBaseClick without opening anything while the activity is
                // finishing.
                R.id.dressCollectionShop ->{
                    //点击商城，跳转商城页面
                    val activity = mView.onProvideViewInstance() as FragmentActivity
                    if (activity.isFinishing) return
                    val intent = Intent(activity, GoldCoinShopActivityV2::class.java)
                    intent.putExtra("gold_source_type", "DressCollection")
                    mView.onReceivedOpenActivityInstructions(intent, false)
                    // Every slot of needRefresh is set. onIViewResumed then reloads the current
                    // type, and requestDressCollection clears each slot as that type loads.
                    needRefresh = BooleanArray(DressCollectionContract.DressType.values().size - 1){
                        true
                    }
                }
                R.id.dressCollectionBackpack ->{
                    //点击背包，跳转背包页面
                    val activity = mView.onProvideViewInstance() as FragmentActivity
                    if (activity.isFinishing) return
                    UserAccountActivity.openBackPack(activity)
                    // As with the shop, every type is marked stale after a visit to the backpack.
                    needRefresh = BooleanArray(DressCollectionContract.DressType.values().size - 1){
                        true
                    }
                }
            }
        }
    }

    private val pageChangeCallback:ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback(){

        //页面选择的位置
        private var currentSelectedPosition = 0

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentSelectedPosition = position
        }

        // The switch is handled only when scrolling stops, using the last selected page, so the
        // type changes at most once per swipe rather than on every page passed.
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (state == ViewPager2.SCROLL_STATE_IDLE){
                // Pages start at the second DressType constant, so the first constant has no page.
                // Page 0 maps to values()[1], and page 2 maps to values()[3].
                val toType = DressCollectionContract.DressType.values()[currentSelectedPosition + 1]
                val fromType = mModel.dressType
                // When the pager settles on the type that is already current, canSwitchTab is
                // false, and neither switchTab nor onTabSwitched runs.
                if (canSwitchTab(toType)){
                    mModel.dressType = toType
                    mView.switchTab(toType, fromType)
                    mView.onTabSwitched(toType, fromType)
                }
                // Runs on every settle, whether or not the type switched, so the view always gets
                // the model's extra data for the settled type.
                mView.onReceivedExtraEntity(mModel.provideDressExtraEntity(toType))
            }
        }
    }

    /**
     * Relays list-page events. A retry reloads that type, and scroll events become a direction
     * code for the view: 0 for scrolling up or reaching the top, 1 for scrolling down or reaching
     * the bottom.
     */
    private val dressCollectionPagerCallback = object : DressCollectionPagerAdapter.IDressCollectionPagerCallback {
        override fun retryRequestData(dressType: DressCollectionContract.DressType) {
            requestDressCollection(dressType)
        }

        override fun onScrollUp(dressType: DressCollectionContract.DressType) {
            mView.onScrolled(dressType, 0)
        }

        override fun onScrollDown(dressType: DressCollectionContract.DressType) {
            mView.onScrolled(dressType, 1)
        }

        override fun onScrolledToTop(dressType: DressCollectionContract.DressType) {
            mView.onScrolled(dressType, 0)
        }

        override fun onScrolledToBottom(dressType: DressCollectionContract.DressType) {
            mView.onScrolled(dressType, 1)
        }
    }

    private val dressCollectionOnItemClickListener = object : DressCollectionAdapter.IDressCollectionAdapterItemClickListener{
        // Opens the preview page for the current tab. Each type builds its intent with the fields
        // its preview needs, and any type without a case, such as UnDefine, gets the unknown-type
        // preview.
        override fun onItemClick(detailsInfo: DressDetailsInfo, limitTime: Long) {
            // Nothing opens if the activity is finishing or destroyed.
            val activity = provideAvailableContext() ?: return
            val dressType = mModel.dressType
            var intent: Intent? = null
            when(dressType){
                DressCollectionContract.DressType.Car -> {
                    intent = PreviewCarActivity.getNewIntent(activity, detailsInfo.decorationId, detailsInfo.intro)
                }
                DressCollectionContract.DressType.Pendant -> {
                    // A missing slice image is passed as an empty string.
                    intent = PreviewPendantActivity.getNewIntent(activity, detailsInfo.sliceImage ?: "", detailsInfo.intro)
                    intent?.putExtra("effect_id", detailsInfo.decorationId)
                }
                DressCollectionContract.DressType.Panel -> {
                    intent = PreviewPanelActivity.getNewIntent(activity, detailsInfo.sliceImage ?: "", detailsInfo.intro, detailsInfo.hasEffect(), detailsInfo.decorationId)
                    intent?.putExtra("dressInfo", mModel.dressInfo)
                    intent?.putExtra("show_cosplay", mModel.panelUser?.showDressInfo())
                }
                DressCollectionContract.DressType.OnMicQueue ->{
                    intent = PreviewOnMicQueueActivity.getNewIntent(activity, detailsInfo.effectId)
                    intent!!.putExtra("dressInfo", mModel.dressInfo)
                }
                DressCollectionContract.DressType.InMicQueue ->{
                    // These previews read mModel.panelUser, which requestDressCollection asks the
                    // model to fetch for this type. If the panel user is not there, the user id
                    // falls back to 0 and the slice image to null.
                    intent = PreviewInMicQueueActivity.getNewIntent(activity, detailsInfo.effectId, mModel.panelUser?.userId ?: 0, mModel.panelUser?.pendant?.sliceImage)
                }
                DressCollectionContract.DressType.BUBBLE ->{
                    intent = PreviewChatBubbleActivity.getNewIntent(activity, detailsInfo.decorationId, detailsInfo.intro, mModel.panelUser?.userId ?: 0, mModel.panelUser?.pendant?.sliceImage)
                }
                DressCollectionContract.DressType.HOME ->{
                    intent = PreviewHomeProfileActivity.getNewIntent(activity, detailsInfo.decorationId, detailsInfo.intro)
                }
                else -> {
                    intent = PreviewUnknownTypeActivity.getNewIntent(activity, detailsInfo.intro)
                }
            }

            if (intent != null){
                intent.putExtra("dressCollection", true)
                intent.putExtra("base_user_entity", mModel.user)
                // The elvis binds tighter than &&, so this is (isLoginUser or false) &&
                // hasApply(). The flag is true only on the viewer's own collection when the item
                // is applied, and the next line does the same for obtained items.
                intent.putExtra("dressApply", provideIsLoginUser().takeIf { it } ?: false && detailsInfo.hasApply())
                intent.putExtra("dressObtain", provideIsLoginUser().takeIf { it } ?: false && detailsInfo.hasObtain())
                intent.putExtra("limit_time", limitTime)
                // Started for a result with the preview request code, which handleActivityResult
                // matches when the preview returns.
                mView.onReceivedOpenActivityForResultInstructions(intent, mModel.providePreviewPageRequestCode(), false)
            }
        }

        // Passes the changed item pair to the model for that type without change.
        override fun onItemChanged(dressType: DressCollectionContract.DressType, changedInfo:Pair<DressDetailsInfo?, DressDetailsInfo?>) {
            mModel.setDressUpdate(dressType, changedInfo)
        }

        override fun clearTabNewStatus() {
            mView.clearTabNewStatus(mModel.dressType)
        }
    }

    /**
     * Kept so it can be dismissed on destroy and after its button is tapped.
     */
    private var dressConfirmDialog: DialogHint? = null

    override fun provideIsDownloadingResource(): Boolean? = isInDownloading

    /**
     * True when the model holds no user id or holds the signed-in id. onIViewReceivedIntent stores
     * only ids that differ from the signed-in one.
     */
    override fun provideIsLoginUser(): Boolean {
        return mModel.userId == null || mModel.userId.equals(BaseUserConfig.ins().userId)
    }

    /**
     * Casts the view to FragmentActivity and returns null once it is finishing or destroyed, so
     * callers can stop with ?: return.
     */
    override fun provideAvailableContext(): Activity? {
        val iViewContext = mView.onProvideViewInstance() as FragmentActivity
        return iViewContext.takeIf { !iViewContext.isFinishing && !iViewContext.isDestroyed }
    }

    override fun provideViewClickListener(): View.OnClickListener {
        return onClickListener
    }

    override fun provideDressCollectionPagerCallback(): DressCollectionPagerAdapter.IDressCollectionPagerCallback {
        return dressCollectionPagerCallback
    }

    override fun providePageChangeCallback(): ViewPager2.OnPageChangeCallback {
        return pageChangeCallback
    }

    override fun provideDressCollectionItemClickListener(): DressCollectionAdapter.IDressCollectionAdapterItemClickListener {
        return dressCollectionOnItemClickListener
    }

    /**
     * Loads one dress type. It marks the type fresh, shows loading and asks the model for the
     * list. On success it hands the applied items and downloadListener to the model, which can
     * start the download chain.
     */
    override fun requestDressCollection(dressType: DressCollectionContract.DressType) {
        dressType.let {
            if (it != DressCollectionContract.DressType.UnDefine){
                // The flag is cleared before the context check, so a type requested while the
                // activity is closing still counts as fresh.
                needRefresh[it.id - 1] = false
            }
        }
        val context = provideAvailableContext() ?: return
        mView.onShowLoading(dressType)
        mModel.requestDressCollection(context, dressType, object : DressCollectionContract.IModel.IDressCollectionListener{
            override fun onRequestSuccess(dressType: DressCollectionContract.DressType, userEntity: BaseUserEntity, appliedList: ArrayList<DressDetailsInfo>, allList: ArrayList<DressDetailsInfo>, timeLimitList: ArrayList<DressDetailsInfo>, dressInfo: DressInfo, isShowCreateTime: Boolean, decorationJson: JSONObject?, dressCollectionExtraEntity:DressCollectionExtraEntity) {
                // Only the first response sets the user; later responses keep the entity already
                // stored.
                if (mModel.user == null){
                    mModel.user = userEntity
                }
                mModel.setDressSource(decorationJson?.toString())
                mView.onRequestListSuccess(dressType, userEntity, allList, timeLimitList, isShowCreateTime, dressCollectionExtraEntity.isShowDecoration)
                // The response can arrive after the user has moved to another tab, so the extra
                // entity is sent only for the tab still current. The fail path follows the same
                // rule.
                if (dressType == mModel.dressType){
                    mView.onReceivedExtraEntity(dressCollectionExtraEntity)
                }
                // Loading a type clears its reminder count. Every type not listed, Car and HOME
                // included, clears the profile effect count.
                when(dressType){
                    DressCollectionContract.DressType.Pendant -> RemindManager.instance().clearPendantDecorationRemindCount()
                    DressCollectionContract.DressType.Panel -> RemindManager.instance().clearPanelDecorationRemindCount()
                    DressCollectionContract.DressType.InMicQueue -> RemindManager.instance().clearInMicQueueEffectRemindCount()
                    DressCollectionContract.DressType.OnMicQueue -> RemindManager.instance().clearOnMicQueueEffectRemindCount()
                    DressCollectionContract.DressType.BUBBLE -> RemindManager.instance().clearChatBubbleRemindCount()
                    else -> RemindManager.instance().clearProfileEffectRemindCount()
                }
                // A download can start here, which drives downloadListener and in the end the
                // animation build.
                mModel.setDressInfo(mView.onProvideViewInstance() as Context, dressInfo, appliedList, downloadListener)
            }

            override fun onRequestFail(dressType: DressCollectionContract.DressType) {
                if (dressType == mModel.dressType){
                    mView.onReceivedExtraEntity(null)
                }
                mView.onRequestListFail(dressType)
            }
        })
        // These three types also request the panel user entity, which the item click reads for the
        // Panel, InMicQueue and BUBBLE previews.
        if (dressType == DressCollectionContract.DressType.Panel || dressType == DressCollectionContract.DressType.InMicQueue || dressType == DressCollectionContract.DressType.BUBBLE) {
            mModel.requestUserPanelEntity(context)
        }
    }

    /**
     * Only a different type counts as a switch, which is why a tap on the current tab goes to
     * tabGuideClick.
     */
    override fun canSwitchTab(dressType: DressCollectionContract.DressType): Boolean {
        return dressType != mModel.dressType
    }

    /**
     * The build is skipped while a download runs, because onDownLoadSucceed starts its own build.
     * It is also skipped when the optimize check below holds. A null isInDownloading, before
     * onIViewCreated, does not block it.
     */
    override fun refreshDressInfo(dressInfo: DressInfo, carDressDetailInfo: DressDetailsInfo?, pendantDetailInfo: DressDetailsInfo?, onMicDressDetailInfo: DressDetailsInfo?, inMicDressDetailInfo: DressDetailsInfo?) {
        if (isInDownloading != true && !isOptimizeSateWithOutModule()){
            animationGenerateTag = System.currentTimeMillis()
            animationGenerator?.startBuildAnimation(animationGenerateTag, mModel.user, dressInfo, carDressDetailInfo, pendantDetailInfo, onMicDressDetailInfo, inMicDressDetailInfo)
        }
    }

    /**
     * True only when the optimize state is on and the Preview module type contains the type
     * checked here; in that case refreshDressInfo builds no animation.
     */
    private fun isOptimizeSateWithOutModule(): Boolean {
        return OptimizeOpenConfig.checkOptimizeSateWithOutModule() && OptimizeOpenConfig.ModuleType.Preview.containOneType(14)
    }

    /**
     * Redraws with the last built animation entity and the current doll flag, but not during a
     * download, whose success message redraws anyway.
     */
    override fun refreshByUserDollChanged() {
        if (isInDownloading != true){
            mView.changeToApplyView(mModel.currentAnimationEntity?.carDecorationAnimationEntity, mModel.currentAnimationEntity?.onMicQueueAnimationEntity, mModel.currentAnimationEntity?.inMicQueueAnimationEntity,mModel.currentAnimationEntity?.pendantDetailsInfo, mModel.isShowUserDoll)
        }
    }

    /**
     * Reads the target user, doll visibility and starting type from the intent. Missing extras, or
     * extras of the wrong kind, leave the model's values as they were.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            if (it.hasExtra("userId")){
                val userId = it.getStringExtra("userId")
                // The signed-in user's own id is not stored, so provideIsLoginUser stays true for
                // it. Any other id also resets isUserPanelEntityRequested, so the panel entity is
                // fetched again for that user.
                userId?.takeIf { userId -> userId != BaseUserConfig.ins().userId }?.let { userId ->
                    mModel.userId = userId
                    mModel.isUserPanelEntityRequested = false
                }
            }
            if (it.hasExtra("isShowDressInfo")){
                mModel.isShowUserDoll = it.getBooleanExtra("isShowDressInfo", false)
            }
            if (it.hasExtra("type")){
                val serializableType = it.getSerializableExtra("type")
                // A type extra of any other class is ignored.
                if (serializableType is DressCollectionContract.DressType){
                    mModel.dressType = serializableType
                }
            }
        }
        // Runs after the extras are applied, so the doll setup and the callback registration see
        // the final user and type.
        mModel.initDressDoll()
        mModel.setDressInfoUpdateCallback(this)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Passing UnDefine as the previous type tells the view this is the first tab shown, not a
        // switch from another tab.
        mView.switchTab(mModel.dressType, DressCollectionContract.DressType.UnDefine)
        isInDownloading = false
        // The generator receives null if the activity is already closing.
        animationGenerator?.setContext(provideAvailableContext())
    }

    /**
     * Each flag marks a screen opened from here, so the next onIViewResumed knows which screen the
     * user came back from.
     */
    private var isOpenDressCollectionRewardActivity: Boolean? = null
    private var isOpenPrivacyActivity: Boolean? = null

    override fun onIViewPaused() {
        super.onIViewPaused()
        onViewPause()
    }

    /**
     * Holds one stale flag per dress type except UnDefine, indexed by id - 1. All flags start
     * false, and the shop and backpack clicks set all of them.
     */
    private var needRefresh:BooleanArray = BooleanArray(DressCollectionContract.DressType.values().size - 1){
        false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // The reward flag is copied before it may be cleared, so onViewResume receives the value
        // it had when the user returned.
        val isOpenDressCollectionRewardActivity = this.isOpenDressCollectionRewardActivity
        // On return from the privacy screen, if the doll was hidden and the dress switch is now
        // on, the doll is shown and the view is redrawn with the stored animations.
        if (isOpenPrivacyActivity == true){
            isOpenPrivacyActivity = false
            if (mModel.isShowUserDoll == false && BaseUserConfig.ins().hasDressSwitch()){
                mModel.isShowUserDoll = true
                mView.changeToApplyView(mModel.currentAnimationEntity?.carDecorationAnimationEntity, mModel.currentAnimationEntity?.onMicQueueAnimationEntity, mModel.currentAnimationEntity?.inMicQueueAnimationEntity,mModel.currentAnimationEntity?.pendantDetailsInfo, mModel.isShowUserDoll)
            }
        }else if(this.isOpenDressCollectionRewardActivity == true){
            this.isOpenDressCollectionRewardActivity = false
        }
        onViewResume(isOpenDressCollectionRewardActivity)
        val dressType = mModel.dressType
        // Reloads the current type only if a shop or backpack visit marked it stale. Other types
        // keep their flags until they are requested.
        if(needRefresh(dressType)){
            requestDressCollection(dressType)
        }
    }

    /**
     * UnDefine has no slot and never needs a refresh. For example, a type with id 3 reads
     * needRefresh[2].
     */
    override fun needRefresh(dressType: DressCollectionContract.DressType): Boolean {
        return dressType != DressCollectionContract.DressType.UnDefine && this.needRefresh[dressType.id - 1]
    }

    /**
     * Pending messages are removed and the handler is dropped before the animations are cleared,
     * so no late download message reaches a destroyed view.
     */
    override fun onIViewDestroyed() {
        handler?.removeMessages(msgDownloadStart)
        handler?.removeMessages(msgDownloadProgress)
        handler?.removeMessages(msgDownloadSuccess)
        handler?.removeMessages(msgDownloadFail)
        handler = null
        animationGenerator?.clearAllAnimation()
        super.onIViewDestroyed()
        dressConfirmDialog?.dismiss()
        dressConfirmDialog = null
        mView.onIViewDestroyed()
    }

    /**
     * Handles results from the preview page opened by item clicks. Other request codes, and
     * results other than RESULT_OK, cause nothing here.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        when(requestCode){
            mModel.providePreviewPageRequestCode() -> {
                when(resultCode){
                    Activity.RESULT_OK -> {
                        data?.let {
                            val serializableType = it.getSerializableExtra("type")
                            if (serializableType is DressCollectionContract.DressType){
                                // A result without an id changes nothing.
                                if (it.hasExtra("id")){
                                    val id = it.getIntExtra("id", -1)
                                    val dressApply = it.getBooleanExtra("dressApply", false)
                                    // An applied item is reported to the view. Otherwise the
                                    // result either removes an expired time-limited item, when
                                    // refresh_time_limit is present, or reports that the item was
                                    // taken off.
                                    if (dressApply){
                                        mView.onRequestApplySuccess(serializableType, id, dressApply)
                                        // After the user applies an on-mic queue effect on their
                                        // own page while the dress switch is off, a dialog offers
                                        // to open settings. If no usable activity is available,
                                        // the block returns from let and shows nothing.
                                        if (provideIsLoginUser() == true && serializableType == DressCollectionContract.DressType.OnMicQueue && !BaseUserConfig.ins().hasDressSwitch()){
                                            val activity = provideAvailableContext() ?: return@let
                                            if (activity is FragmentActivity){
                                                dressConfirmDialog = DressConfirmDialog.show(activity, activity.getString(R.string.fashions_display_switch_offed_hint), activity.getString(R.string.tell_me_next_time), activity.getString(R.string.go_settings), object : OnBaseClickListener() {
                                                    override fun onBaseClick(v: View) {
                                                        dressConfirmDialog?.let {
                                                            it.dismiss()
                                                            dressConfirmDialog = null
                                                        }
                                                        // Set so that onIViewResumed can show the doll if
                                                        // the user turned the switch on in settings.
                                                        isOpenPrivacyActivity = true
                                                        mView.onReceivedOpenActivityInstructions(PrivacyActivity::class.java, null, false)
                                                    }
                                                }, false)
                                            }
                                        }
                                    }else{
                                        if (it.hasExtra("refresh_time_limit")){
                                            mView.clearOverdueTimeLimit(serializableType, id)
                                        }else{
                                            mView.onRequestClearApplySuccess(serializableType, id, dressApply)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
