/*
 * Shows a full-screen preview of a profile panel decoration, given by a URL and decoration id,
 * inside a UserPanelHolder. The holder is fed either the logged-in user's data from BaseUserConfig
 * or the inherited userEntity. initViews relies on the fields that receiveParam fills from the
 * extras that getNewIntent writes. The holder's download callbacks switch between a loading label,
 * a retry view and the content container, which stays hidden until the panel resource arrives. An
 * optional dress-up figure built from DressInfo sits over the panel and is scaled in or out by a
 * button whose state is kept in the helper app instance.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.location.LocationUtil
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.cosplay.CosPlayManager
import com.pelnoren.chunk.app.cosplay.CosPlayView
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolder
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolderListenerAdapter
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.room.PersonalityItemsEntity
import com.pelnoren.chunk.model.room.RecommendReasonEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

/**
 * Supplies PreviewBaseActivity with the apply and limit-time view ids, the Panel dress type and
 * the decoration id read from the intent.
 */
class PreviewPanelActivity : PreviewBaseActivity() {

    /**
     * Read from the "url" extra; handed to the holder through providePanelUrl and passed again to
     * refreshPanelDecoration on retry.
     */
    private var mPreviewPanelUrl: String? = null
    /**
     * Read from "decoration_has_effect" and defaults to false; given to the holder both on first
     * bind and on retry.
     */
    private var hasEffect: Boolean = false
    private var mHolder: UserPanelHolder? = null
    private var panelDressIv: ImageView? = null
    private var userPanelDressCl: View? = null
    private var mCpvUserPageCosPlayView: CosPlayView? = null
    /**
     * Keeps the last toggle animation so that a new toggle can end it before starting its own.
     */
    private var mCosPlayShowAnimSet: AnimatorSet? = null
    /**
     * Decided once in receiveParam; it gates the first build of the figure, its reappearance after
     * a download and every toggle click.
     */
    private var showCosplayView: Boolean = false
    override fun receiveParam() {
        super.receiveParam()
        val intent = intent
        if (intent != null) {
            // These keys must match the ones written by getNewIntent; id becomes -1 when
            // "decoration_id" is missing.
            mPreviewPanelUrl = intent.getStringExtra("url")
            mOwnFlavourDesc = intent.getStringExtra("text")
            hasEffect = intent.getBooleanExtra("decoration_has_effect", false)
            id = intent.getIntExtra("decoration_id", -1)
            // Falls back to the saved cosplay info only when dressInfo is still null at this
            // point.
            if (dressInfo == null) {
                dressInfo = BaseUserConfig.ins().getCosPlayInfo()
            }
            // Three-way choice. When the optimize check for the Preview module with argument 128
            // returns true, the figure is off. Otherwise an own-dress preview follows the user's
            // dress switch, and any other preview follows the "show_cosplay" extra. Neither
            // companion builder writes that extra, so their intents give false for other users.
            showCosplayView =
                if (OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 128))
                    false
                else if (isMyDressPreview) BaseUserConfig.ins().hasDressSwitch() else intent.getBooleanExtra("show_cosplay", false)

        }
    }

    override fun provideApplyViewRes(): Int = R.id.previewPendantActivity_tv_get

    override fun provideLimitTimeViewRes(): Int = R.id.tvLimitTime

    override fun provideDressType(): DressCollectionContract.DressType = DressCollectionContract.DressType.Panel

    override fun provideId(): Int = id

    override fun hasTryContentFrameLayout(): Boolean = true

    override fun initViews() {
        // The layout must be set before any of the findViewById calls below, including those in
        // super.initViews.
        setContentView(R.layout.activity_preview_panel_new)
        super.initViews()
        //全屏预览 板子Activity
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        findViewById<View>(R.id.previewPendantActivity_ll_root).setOnClickListener(onBaseClickListener)
        val contentFl = findViewById<FrameLayout>(R.id.previewPendantActivity_fl_container)
        tvFlavourDesc = findViewById(R.id.previewPendantActivity_tv_ownFlavourDesc)
        tvFlavourDesc?.text = mOwnFlavourDesc
        val tvLoading = findViewById<View>(R.id.tvLoading)
        val lvFailed = findViewById<View>(R.id.RvFailed)
        // The retry button does nothing until mHolder exists. It shows loading, hides the failure
        // view and asks the holder to fetch the same url, effect and id again. The result comes
        // back through the onPanelResDownload callbacks below.
        findViewById<View>(R.id.tvFailed).setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                mHolder?.let { holder ->
                    tvLoading.visibility = View.VISIBLE
                    lvFailed.visibility = View.GONE
                    holder.refreshPanelDecoration(mPreviewPanelUrl, hasEffect, id)
                }
            }
        })
        // Each query from the holder is answered from one of three sources: own-dress previews
        // read BaseUserConfig, a PanelUserEntity supplies its own fields, and any other user gets
        // a default such as false, 0, -1, null or an empty string.
        val holder = UserPanelHolder(object : UserPanelHolderListenerAdapter() {
                    // Any click that the holder checks through this method closes the preview, and
                    // the method returns false.
                    override fun shouldResponseClickEvent(): Boolean {
                        finish()
                        return false
                    }

                    override fun onCloseClicked(v: View) {
                        finish()
                    }

                    override fun provideWorkerThreadActivity(): Activity? {
                        return this@PreviewPanelActivity
                    }

                    // Exactly one of the two bind requests is true: base data only for another
                    // user whose entity is not a PanelUserEntity, detailed data in every other
                    // case.
                    override fun requestBindBaseData(): Boolean {
                        return !isMyDressPreview && userEntity !is PanelUserEntity
                    }

                    override fun requestBindDetailedData(): Boolean {
                        return isMyDressPreview || userEntity is PanelUserEntity
                    }

                    // When userEntity is null, the user, id, nickname, portrait, level and gender
                    // all fall back to the logged-in user's values from BaseUserConfig.
                    override fun provideUser(baseData: Boolean): BaseUserEntity? {
                        return userEntity ?: BaseUserConfig.ins().newUserEntity()
                    }

                    override fun provideUserId(baseData: Boolean): Int {
                        return userEntity?.userId ?: BaseUserConfig.ins().getUserIdInt()
                    }

                    override fun provideNickname(baseData: Boolean): String {
                        return if (userEntity == null) BaseUserConfig.ins().getUserNickname() else userEntity!!.nickname
                    }

                    override fun providePortraitUrl(baseData: Boolean): String {
                        return if (userEntity == null) BaseUserConfig.ins().getUserPortrait() else userEntity!!.portrait
                    }

                    override fun provideLevel(baseData: Boolean): Int {
                        return userEntity?.level ?: BaseUserConfig.ins().getLevel()
                    }

                    override fun provideGender(baseData: Boolean): Int {
                        return userEntity?.gender ?: BaseUserConfig.ins().getGender()
                    }

                    // An own preview always reports online; a PanelUserEntity reports its own
                    // state; any other user reports false.
                    override fun provideIsOnline(): Boolean {
                        return if (isMyDressPreview) true else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).isOnline() else false
                    }

                    override fun provideHasManagePermission(): Boolean {
                        return false
                    }

                    override fun provideCharmNum(): Long {
                        return if (isMyDressPreview)
                            BaseUserConfig.ins().getCharm()
                        else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).charm else 0L
                    }

                    override fun provideShouldDisplayCurrentRoomStatus(): Boolean {
                        return if (isMyDressPreview) false else userEntity is PanelUserEntity
                    }

                    override fun provideCurrentRoom(): SketchyRoomEntity? {
                        return if (isMyDressPreview) null else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).currentRoom else null
                    }

                    // Self and show-at report true whatever userEntity holds.
                    override fun provideIsSelf(): Boolean {
                        return true
                    }

                    override fun provideShowAt(): Boolean {
                        return true
                    }

                    override fun provideRelationShip(): Int {
                        return if (isMyDressPreview) 0 else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).relationShip else 0
                    }

                    override fun providePanelUrl(): String? {
                        return mPreviewPanelUrl
                    }

                    // An own preview shows the formatted country, province and city only when the
                    // user's location switch is on. A PanelUserEntity with its switch on shows a
                    // formatted location when its userId is the logged-in one, and a distance
                    // otherwise. Every other case gives an empty string.
                    override fun provideDisplayLocation(): String {
                        return if (isMyDressPreview) {
                            if (BaseUserConfig.ins().isUserLocationSwitchOn) {
                                LocationUtil.getDisplayLocation(BaseUserConfig.ins().getUserCountry(), BaseUserConfig.ins().getUserProvince(), BaseUserConfig.ins().getUserCity())
                            } else ""
                        } else if (userEntity is PanelUserEntity) {
                            with(userEntity as PanelUserEntity) {
                                if (isLocationSwitchOn)
                                    if (BaseUserConfig.ins().isLogin(userId)) LocationUtil.getDisplayLocation(location) else LocationUtil.convertLocationToDistance(location)
                                else ""
                            }
                        } else ""
                    }

                    override fun provideUserCoupleInfo(): UserCoupleInfo? {
                        return if (isMyDressPreview) BaseUserConfig.ins().getCoupleUserInfo() else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).userCoupleInfo else null
                    }

                    override fun provideZodiacId(): Int {
                        // -1 is the zodiac id when there is neither own data nor a
                        // PanelUserEntity.
                        return if (isMyDressPreview) BaseUserConfig.ins().getZodiac() else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).profile.zodiacId else -1
                    }

                    override fun providePersonalityTags(): MutableList<PersonalityItemsEntity>? {
                        // Never returns null: a null list from either source, and the default
                        // case, all become an empty ArrayList. Recommend reasons below, by
                        // contrast, may be null.
                        return if (isMyDressPreview) BaseUserConfig.ins().getPersonalizedList() ?: ArrayList() else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).personalityItems
                                ?: ArrayList() else ArrayList()
                    }

                    override fun provideRecommendReasons(): MutableList<RecommendReasonEntity>? {
                        return if (isMyDressPreview) null else if (userEntity is PanelUserEntity) (userEntity as PanelUserEntity).recommendReasonList else null
                    }

                    override fun provideHasEffect(): Boolean {
                        return hasEffect
                    }

                    override fun providePanelDecorationId(): Int {
                        return id
                    }

                    // Each download callback acts only when decoratorId equals this preview's id;
                    // callbacks for other ids change nothing.
                    override fun onPanelResDownloading(decoratorId: Int) {
                        if (decoratorId == id) {
                            tvLoading.visibility = View.VISIBLE
                            lvFailed.visibility = View.GONE
                            // While the panel downloads, the figure and its toggle button are
                            // hidden so that they do not float over the loading label.
                            mCpvUserPageCosPlayView?.visibility = View.GONE
                            userPanelDressCl?.visibility = View.GONE
                        }
                    }

                    override fun onPanelResDownloadSucceed(decoratorId: Int) {
                        if (decoratorId == id) {
                            tvLoading.visibility = View.GONE
                            lvFailed.visibility = View.GONE
                            // The visibility changes are posted to contentFl and run on a later
                            // pass of its message queue, not inside this callback. The figure and
                            // button come back only when showCosplayView is true.
                            contentFl.post(Runnable {
                                if (showCosplayView) {
                                    mCpvUserPageCosPlayView?.visibility = View.VISIBLE
                                    userPanelDressCl?.visibility = View.VISIBLE
                                }
                                contentFl.visibility = View.VISIBLE
                            })
                        }
                    }

                    override fun onPanelResDownloadFailed(decoratorId: Int) {
                        if (decoratorId == id) {
                            tvLoading.visibility = View.GONE
                            // On failure only the retry view stays visible; its tvFailed click
                            // starts the download again.
                            lvFailed.visibility = View.VISIBLE
                            mCpvUserPageCosPlayView?.visibility = View.GONE
                            userPanelDressCl?.visibility = View.GONE
                        }

                    }

                    override fun provideShowFollowButton(): Boolean {
                        return !isMyDressPreview
                    }

                    override fun provideUserFamilyEntity(): FamilyEntity? {
                        return BaseUserConfig.ins().getUserFamily()
                    }

                    override fun getOptimizeModuleType(): OptimizeOpenConfig.ModuleType {
                        return OptimizeOpenConfig.ModuleType.Preview
                    }

                    override fun provideCharmShow(): Int = BaseUserConfig.ins().getPrivacyCharmSwitch()

                })
        mHolder = holder
        contentFl.addView(holder.create(layoutInflater, contentFl, true))
        contentFl.visibility = View.GONE    // 默认是隐藏起来的， 等待加载完成后再设置为可见态
        // These views are looked up after the holder is added to contentFl, and they may still be
        // null; every use below goes through a safe call.
        userPanelDressCl = findViewById(R.id.userPanelDressCl)
        panelDressIv = findViewById(R.id.panelDressIv)
        mCpvUserPageCosPlayView = findViewById(R.id.mCpvUserPageCosPlayView)
        mCpvUserPageCosPlayView?.apply {
            setAnchorX(0.57f)
            setAnchorY(0.9f)
        }
        // isPlay is true only when the figure is allowed and the stored flag says it is hidden, so
        // each click flips the state. Example: flag true gives isPlay false, so the figure shrinks
        // and false is stored; the next click gives isPlay true, so it grows and true is stored.
        // When showCosplayView is false, every click animates to hidden and stores false.
        userPanelDressCl?.setOnClickListener {
            val helper = HelperUtils.getHelperAppInstance()
            val isPlay: Boolean = showCosplayView && !helper.showPanelDressInQuickDressOrPreView()
            cosPlayInOrOut(isPlay)
            helper.setPanelDressInQuickDressOrPreView(isPlay)
        }
        // The field of the same name decides whether the method with that name runs.
        if (showCosplayView) showCosplayView(dressInfo)
    }

    private fun showCosplayView(dressInfo: DressInfo?) {
        // Does nothing when dressInfo is null, so the figure and button keep the visibility set by
        // the layout.
        dressInfo?.apply {
            userPanelDressCl?.visibility = View.VISIBLE
            mCpvUserPageCosPlayView?.visibility = View.VISIBLE
            // Builds the figure asynchronously from the items and gender with fixed size
            // arguments. A null draw entity is ignored. Otherwise setCrossDress is handed to
            // Task(-1)…postToUI().
            CosPlayManager.ins().buildCrossDressAsync(userPanelDressCl?.context, items, gender, true, 1800, 2320, object : CosPlayDollItemsCompleteListener {
                override fun complete(crossDresses: CrossDressDrawEntity?, clothesIds: IntArray, progress: Int) {
                    crossDresses ?: return
                    Task(-1) { task, msg, sv ->
                        mCpvUserPageCosPlayView?.setCrossDress(crossDresses)
                    }.postToUI()
                }

                override fun onFailed() {

                }
            })
            // The initial scale mirrors the stored flag: shown at the helper's scale, or collapsed
            // to 0 so that the first toggle grows it from 0. The icon offers "hide" while the
            // figure is shown and "show" while it is hidden.
            val show = showCosplayView && HelperUtils.getHelperAppInstance().showPanelDressInQuickDressOrPreView()
            val scale = HelperUtils.getHelperAppInstance().getUserPanelDressScale()
            mCpvUserPageCosPlayView?.scaleX = if (show) scale else 0f
            mCpvUserPageCosPlayView?.scaleY = if (show) scale else 0f
            panelDressIv?.setImageResource(if (show) R.drawable.public_panel_avatar_btn_hide else R.drawable.public_panel_avatar_btn_show)
        }
    }

    /**
     * Scales both axes together over 500 ms with deceleration, from 0 to the helper scale or back.
     * A running set is ended first, which jumps it to its end values, and the new set then starts
     * from its fixed start value. Example: a grow interrupted halfway ends at scale, and the
     * shrink then runs from scale to 0 with no visual jump.
     */
    private fun cosPlayInOrOut(isPlay: Boolean) {
        val animSet = mCosPlayShowAnimSet
        if (animSet?.isRunning == true) {
            mCosPlayShowAnimSet?.end()
        }
        val set1 = AnimatorSet()
        val scale = HelperUtils.getHelperAppInstance().getUserPanelDressScale()
        val scaleXAnim = if (isPlay) ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleX", 0f, scale)
        else ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleX", scale, 0f)
        val scaleYAnim = if (isPlay) ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleY", 0f, scale)
        else ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleY", scale, 0f)
        set1.duration = 500
        val decelerateInterpolator = DecelerateInterpolator() // 减速插值器
        set1.interpolator = decelerateInterpolator
        set1.play(scaleXAnim).with(scaleYAnim)
        mCosPlayShowAnimSet = set1
        set1.start()
        // The icon changes at once, not when the animation finishes.
        panelDressIv?.setImageResource(if (isPlay) R.drawable.public_panel_avatar_btn_hide else R.drawable.public_panel_avatar_btn_show)
    }

    /**
     * Also reached from the holder's close and click callbacks; the holder is dismissed after
     * super.finish.
     */
    override fun finish() {
        super.finish()
        mHolder?.dismiss()
    }

    companion object {

        /**
         * 打开全屏预览板子
         */
        @JvmStatic
        fun open(context: Context?, panelUrl: String?, intro: String?, hasEffect: Boolean, decorationId: Int) {
            // A null context makes this a no-op.
            context ?: return
            val intent = getNewIntent(context, panelUrl, intro, hasEffect, decorationId)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Same as open, but adds the obtain, satisfy-condition and apply flags, with the last two
         * defaulting to false, and always sets "levelCharm" to true. The class shown here does not
         * read these four extras.
         */
        fun openFromLevelOrCharm(context: Context?, panelUrl: String?, intro: String?, hasEffect: Boolean, decorationId: Int, isObtain: Boolean, isSatisfyConditionToApply:Boolean = false, isApply:Boolean = false) {
            context ?: return
            val intent = getNewIntent(context, panelUrl, intro, hasEffect, decorationId)
            intent.putExtra("dressObtain", isObtain)
            intent.putExtra("levelCharm", true)
            intent.putExtra("satisfyCondition", isSatisfyConditionToApply)
            intent.putExtra("dressApply", isApply)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun getNewIntent(context: Context, panelUrl: String?, intro: String?, hasEffect: Boolean, decorationId: Int): Intent {
            // The keys written here must match the ones receiveParam reads; "show_cosplay" is not
            // written, so it defaults to false there.
            val intent = Intent(context, PreviewPanelActivity::class.java)
            intent.putExtra("url", panelUrl)
            intent.putExtra("text", intro)
            intent.putExtra("decoration_has_effect", hasEffect)
            intent.putExtra("decoration_id", decorationId)
            return intent
        }

    }

}
