/*
 * Runs the dress collection screen: a horizontal pager with one page per DressType, a scrollable
 * bottom tab bar with red dots and guide arrows, a preview area on top, and a weekly rank and
 * reward strip. The presenter drives it through the IView callbacks, such as tab switches,
 * download progress or failure, list results and apply results, and it also supplies every click,
 * page and pager callback. The activity passes list data on to DressCollectionPagerAdapter and
 * keeps the tab decorations and the refresh spinner in step with it. The preview area holds one of
 * four layouts at a time (downloading, download failed, empty, applied). Each layout is inflated
 * on first use and re-added later. The applied layout chains car, on-mic and in-mic animations
 * through two listener fields, and reaching the in-mic step shows the reward bubble text at most
 * once.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collection

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BasePermissionMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationView
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.richtext.RichTextManager
import com.pelnoren.chunk.controller.activity.mood.edit.score.VoiceProgressBar
import com.pelnoren.chunk.controller.adapter.dress.collection.DressCollectionPagerAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.dress.DressCollectionExtraEntity
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.party.R

import java.util.ArrayList

import kotlin.jvm.JvmStatic
import kotlin.math.ceil

/**
 * Acts as the MVP view. providePresenter and provideModel create the presenter and model, and
 * every user action is routed to the presenter through the listeners it provides.
 */
class DressCollectionActivity : BasePermissionMVPFrameActivity<DressCollectionContract.IPresenter<DressCollectionContract.IView, DressCollectionModel>,
    DressCollectionContract.IModel>(), DressCollectionContract.IView {

    /**
     * Created in initPagerContent. Every per-tab data change, state query and scroll request is
     * delegated to it, and the safe calls make these no-ops while it is still null.
     */
    private var adapter: DressCollectionPagerAdapter? = null

    /**
     * initViews sets these dots from the BaseUserConfig remind counts. refreshTabStatus then
     * resets them from the items' hasNew flags, and clearTabNewStatus or leaving a tab in
     * switchTab hides them.
     */
    private var dressCollectionTabCarRemind: View? = null //显示小红点的View
    private var dressCollectionTabPendantRemind: View? = null
    private var dressCollectionTabPanelRemind: View? = null
    private var dressCollectionTabDynamicRemind: View? = null
    private var dressCollectionTabInDynamicRemind: View? = null // 显示小红点的View

    /**
     * switchTab sets each label's border to strokeColor for the selected tab and to
     * strokeTransparentColor otherwise. showTabAnim fades the label out, and clearAnim restores
     * its alpha to 1.
     */
    private var dressCollectionTabCar: StrokeTextView? = null//车头tab
    private var dressCollectionTabPendant: StrokeTextView? = null//头像tab
    private var dressCollectionTabInDynamic: StrokeTextView? = null//麦下动效
    private var dressCollectionTabPanel: StrokeTextView? = null
    private var dressCollectionTabDynamic: StrokeTextView? = null//麦上动效
    private var mDressCollectionBottomBarTabBubbleRemind: View? = null//聊天气泡小红点
    private var mDressCollectionBottomBarTabHomepageRemind: View? = null//个人资料小红点
    private var mDressCollectionBottomBarTabBubble: StrokeTextView? = null  //聊天气泡
    private var mDressCollectionBottomBarTabHomepage: StrokeTextView? = null  //个人资料

    /**
     * Guide arrows: clearAnim collapses them to scale 0, showTabAnim grows the selected one to
     * scale 1, and rotationGuideImg turns it by 180 degrees per scroll flag.
     */
    private var imgPendantPrompt: ImageView? = null//头像tab箭头
    private var imgCarPrompt: ImageView? = null
    private var imgPanelPrompt: ImageView? = null
    private var imgOnMicPrompt: ImageView? = null
    private var imgInMicPrompt: ImageView? = null
    private var imgBubblePrompt: ImageView? = null          //聊天气泡tab
    private var imgHomepagePrompt: ImageView? = null        //个人资料tab
    /**
     * switchTab uses isSelected on these backgrounds to mark the current tab, and clears it on all
     * the others first.
     */
    private var bgPendant: View? = null
    private var bgCar: View? = null
    private var bgPanel: View? = null
    private var bgDynamic: View? = null
    private var bgInDynamic: View? = null
    private var bgBubble: View? = null      //聊天气泡
    private var bgHomepage: View? = null    //个人资料
    /**
     * Slot count for tabFlags and animSets, one fewer than the number of DressType values. For
     * example, eight enum values give seven slots, indices 0 to 6.
     */
    private val size = DressCollectionContract.DressType.values().size - 1
    /**
     * Written by onScrolled and read by rotationGuideImg and tabGuideClick. onScrolled indexes it
     * directly, so the type passed there must have an id from 1 to size, while the readers use
     * getOrNull or a guard.
     */
    private var tabFlags = IntArray(size) // 索引对应枚举的id - 1
    /**
     * Holds the last guide AnimatorSet started for each tab. clearAnim cancels all of them, and
     * tabGuideClick only scrolls for a tab that already has one stored.
     */
    private val animSets = arrayOfNulls<AnimatorSet?>(size) // 索引对应枚举的id - 1
    /**
     * Starts as UnDefine, so showTabAnim ignores every tab until switchTab records a real
     * selection. onRequestListFail also compares against it before touching the spinner.
     */
    private var selectTab = DressCollectionContract.DressType.UnDefine

    /**
     * Its isRefreshing follows the adapter's per-tab state. onShowLoading stores state 1 and turns
     * it on, a failure stores state 2, and success or failure turns it off only for state 1 or a
     * null state.
     */
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    /**
     * Page index equals DressType id - 1, as computed in switchTab.
     */
    private var dressCollectionContent: ViewPager2? = null
    /**
     * Hosts exactly one state layout at a time: each changeTo* method empties it and then adds or
     * inflates its own layout.
     */
    private var dressCollectionTop: ViewGroup? = null
    /**
     * The four *Layout fields keep the first child of each inflated include. After removeAllViews,
     * the same instance is re-added rather than inflated again.
     */
    private var dressCollectionTopLoadingLayout: ViewGroup? = null
    private var dressCollectionTopLoadingProgressBar: VoiceProgressBar? = null
    private var dressCollectionTopLoadingProgressText: BaseTextView? = null
    private var dressCollectionTopLoadingFailLayout: ViewGroup? = null
    private var dressCollectionTopLoadingFailProgressBar: VoiceProgressBar? = null
    private var dressCollectionTopLoadingFailProgressText: BaseTextView? = null
    private var dressCollectionTopEmptyLayout: ViewGroup? = null
    private var dressCollectionTopApplyLayout: ViewGroup? = null
    /**
     * These preview animation views are looked up in initApplyViewGroup, so they stay null until
     * the applied layout is first inflated.
     */
    private var dressCollectionApplyCarAnim: CarDecorationAnimationView? = null              //车头动效
    private var dressCollectionApplyOnMicAnim: BeginSingAnimationView? = null               //麦上动效
    private var dressCollectionApplyInMicAnim: FixedSizeAnimationView? = null               //麦下动效
    private var dressCollectionApplyInMicAnimLayout: View? = null              //麦下动效布局
    private var dressCollectionApplyInMicAnimPendant: PendantAvatarView? = null              //麦下动效头像框

    /**
     * This strip is hidden when no extra entity arrives or when isShowDecoration is false.
     */
    private var dressCollectionRankAndReward: View? = null                   //周榜和奖励View
    private var dressCollectionRankLayout: View? = null                      //周榜所在布局
    private var tvDressCollectionRankEmpty: TextView? = null                  //周榜的默认显示文本
    private var dressCollectionRankLayoutIvRank1: View? = null                //周榜第一
    private var dressCollectionRankLayoutIvAvatar1: ImageView? = null
    private var dressCollectionRankLayoutIvRank2: View? = null                //周榜第二
    private var dressCollectionRankLayoutIvAvatar2: ImageView? = null
    private var dressCollectionRankLayoutIvRank3: View? = null                //周榜第三
    private var dressCollectionRankLayoutIvAvatar3: ImageView? = null

    private var dressCollectionRewardLayout: View? = null                    //活动View
    private var dressCollectionRewardLayoutIvReward: ImageView? = null       //奖励
    private var dressCollectionRewardLayoutRemind: View? = null              //奖励remind
    /**
     * onViewPause and onViewResume pause and resume it, and playBubbleAnimation fills it with
     * text.
     */
    private var dressCollectionRewardBubble: DressCollectionBubbleView? = null    //气泡
    /**
     * switchTab scrolls it so the selected tab stays in view.
     */
    private var mDressCollectionBottomBarScrollRoot: HorizontalScrollView? = null //滑动控件


    /**
     * Registered on the car view in initApplyViewGroup. When the car animation ends, it moves on
     * to the on-mic animation if the user doll is shown and an on-mic entity exists. Otherwise it
     * shows the in-mic layout with the avatar frame.
     */
    private val carAnimatorListener = object : EffectAnimationListenerAdapter() {
        override fun onAnimationEnd() {
            // The callback may arrive after the activity has started finishing, so no views are
            // changed then.
            if (isFinishing || isDestroyed) {
                return
            }
            if (isShowUserDoll == true && onMicQueueAnimationEntity != null) {
                //car anim stop, user doll show begin
                dressCollectionApplyInMicAnimLayout?.visibility = View.GONE
                dressCollectionApplyCarAnim?.visibility = View.GONE
                dressCollectionApplyOnMicAnim?.visibility = View.VISIBLE
                dressCollectionApplyOnMicAnim?.prepareAndPlayAnimation(onMicQueueAnimationEntity)
            } else {
                //car anim stop, user doll hide, top layout show inMic anim
                dressCollectionApplyOnMicAnim?.visibility = View.GONE
                dressCollectionApplyCarAnim?.visibility = View.GONE
                dressCollectionApplyInMicAnimLayout?.visibility = View.VISIBLE
                // The frame shows the portrait from the last successful list request, plus the
                // pendant's slice image when a pendant is applied, or no pendant image otherwise.
                pendantDetailInfo?.let {
                    dressCollectionApplyInMicAnimPendant?.displayAvatarAndPendant(userEntity?.portrait, it.sliceImage)
                } ?: run {
                    dressCollectionApplyInMicAnimPendant?.displayAvatarAndPendant(userEntity?.portrait, null)
                }
                playInMicAnimation(inMicQueueAnimationEntity)
            }
        }
    }

    /**
     * Registered on the on-mic view in initApplyViewGroup. A natural end of the on-mic animation
     * hides the car and on-mic views and starts the in-mic step. An end that follows a cancel is
     * skipped.
     */
    private val onMicAnimatorListener = object : LottieAnimatorListenerAdapter() {
        // Android Animator calls onAnimationEnd right after onAnimationCancel. This flag marks
        // that one end call so it does not advance the chain.
        private var hasCancelEnd: Boolean = false
        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            hasCancelEnd = true
        }

        override fun onAnimationEnd(animation: Animator) {
            // Resetting the flag here lets the next natural end run the transition again.
            if (hasCancelEnd) {
                hasCancelEnd = false
                return
            }
            if (isFinishing || isDestroyed) {
                return
            }
            //mic anim stop, car anim hide, top layout show inMic anim
            dressCollectionApplyOnMicAnim?.visibility = View.GONE
            dressCollectionApplyCarAnim?.visibility = View.GONE
            dressCollectionApplyInMicAnimLayout?.visibility = View.VISIBLE
            pendantDetailInfo?.let {
                dressCollectionApplyInMicAnimPendant?.displayAvatarAndPendant(userEntity?.portrait, it.sliceImage)
            } ?: run {
                dressCollectionApplyInMicAnimPendant?.displayAvatarAndPendant(userEntity?.portrait, null)
            }
            playInMicAnimation(inMicQueueAnimationEntity)
        }
    }

    /**
     * scaleAnimatorSetCount counts finished rounds of the reward icon animation. Setting it equal
     * to scaleAnimatorSetNumber stops the self-restarting chain, and resetting it to 0 allows a
     * full run again.
     */
    private var scaleAnimatorSetNumber: Int = 5// 奖励图标动画最多连续执行的次数
    private var scaleAnimatorSetCount: Int = 0
    /**
     * Multiplies design sizes given for a 750 wide layout. For example, a 1080 pixel wide screen
     * gives 1.44.
     */
    private var scaleRatio: Float = 1F // 屏幕宽度相对750设计宽度的比例
    /**
     * Bubble texts taken from the extra entity. It is set to null when decoration is hidden, and
     * then playBubbleAnimation shows nothing.
     */
    private var decorationBuff: Array<String>? = null
    /**
     * Only playBubbleAnimation sets this, to true, so the bubble text is shown at most once for
     * this activity instance.
     */
    private var isDecorationBuffShown: Boolean? = null //气泡动画是否已显示

    /**
     * Built once in initDressCollectAnimation. It restarts itself from its own end listener until
     * the round limit is reached.
     */
    private var scaleAnimatorSet: AnimatorSet? = null//奖励图标的缩放和摆动动画
    /**
     * Built lazily on the first non-empty rank list and then reused for every rank avatar.
     */
    private var avatarDisplayImageOptions: DisplayImageOptions? = null
    /**
     * Saved on each successful list request. Its portrait appears in the in-mic avatar frame and
     * is null before the first success.
     */
    private var userEntity: BaseUserEntity? = null
    /**
     * These five fields keep the arguments of the last changeToApplyView call for
     * startDressAnimation and the two animation listeners, which run later.
     */
    private var carDecorationAnimationEntity: CarDecorationAnimationEntity? = null
    private var onMicQueueAnimationEntity: BeginSingAnimationEntity? = null
    private var inMicQueueAnimationEntity: AbsLottieAnimationEntity? = null
    private var pendantDetailInfo: DressDetailsInfo? = null
    private var isShowUserDoll: Boolean? = null

    override fun providePresenter(): DressCollectionContract.IPresenter<DressCollectionContract.IView, DressCollectionModel> {
        return DressCollectionPresenter()
    }

    override fun provideModel(): DressCollectionContract.IModel {
        return DressCollectionModel()
    }

    /**
     * Finds and wires every view after setContentView. initDressCollectAnimation comes last
     * because it dereferences the reward icon with !!, so that view must already be found and
     * present in the layout.
     */
    override fun initViews() {
        super.initViews()
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_dress_collection)

        // switchTab needs both colours, so they are resolved here before any tab can be selected.
        strokeTransparentColor = ContextCompat.getColor(this, R.color.transparent)
        strokeColor = ContextCompat.getColor(this, R.color.color_ac3eed)

        val dressCollectionBack = findViewById<View>(R.id.dressCollectionBack)
        dressCollectionBack.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        val dressCollectionShop = findViewById<View>(R.id.dressCollectionShop)
        dressCollectionShop.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }

        val dressCollectionBackpack = findViewById<View>(R.id.dressCollectionBackpack)
        dressCollectionBackpack.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }

        // The same block runs for back, shop and backpack: each view's top margin grows by the
        // status bar height, which moves it below the bar. Layout params that are not margin
        // params are left alone.
        dressCollectionBack.run {
            val param = layoutParams
            if (param is ViewGroup.MarginLayoutParams) {
                val marginLayoutParams = param.apply {
                    topMargin += StatusBarUtil.getStatusBarHeight(this@DressCollectionActivity)
                }
            }
        }

        dressCollectionShop.run {
            val param = layoutParams
            if (param is ViewGroup.MarginLayoutParams) {
                val marginLayoutParams = param.apply {
                    topMargin += StatusBarUtil.getStatusBarHeight(this@DressCollectionActivity)
                }
            }
        }

        dressCollectionBackpack.run {
            val param = layoutParams
            if (param is ViewGroup.MarginLayoutParams) {
                val marginLayoutParams = param.apply {
                    topMargin += StatusBarUtil.getStatusBarHeight(this@DressCollectionActivity)
                }
            }
        }
        // A null result from provideIsLoginUser counts as not logged in, which hides both buttons.
        dressCollectionBackpack.visibility = if (mPresenter.provideIsLoginUser() == true) View.VISIBLE else View.GONE
        dressCollectionShop.visibility = if (mPresenter.provideIsLoginUser() == true) View.VISIBLE else View.GONE

        // The design width is 750, so every size below is given in design units and scaled by this
        // ratio.
        scaleRatio = DeviceConfig.deviceWidthPixels() / 750F

        // With scaleRatio 1.44, the top padding is 204 × 1.44 = 293.76, truncated to 293 px, and
        // the bottom padding is 70 × 1.44 = 100.8, truncated to 100 px.
        dressCollectionTop = findViewById<ViewGroup>(R.id.dressCollectionTop)?.apply {
            setPadding(0, (204 * scaleRatio).toInt(), 0, (70 * scaleRatio).toInt())
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        dressCollectionContent = findViewById<ViewPager2>(R.id.dressCollectionContent)
        dressCollectionContent?.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // This keeps one page on each side of the current page attached while paging.
            offscreenPageLimit = 1
        }

        //tab初始化
        dressCollectionTabCar = findViewById(R.id.mDressCollectionBottomBarTabCar)
        dressCollectionTabCarRemind = findViewById(R.id.mDressCollectionBottomBarTabCarRemind)
        imgCarPrompt = findViewById(R.id.imgCarPrompt)
        bgCar = findViewById(R.id.bgCar)

        dressCollectionTabPendant = findViewById(R.id.mDressCollectionBottomBarTabPendant)
        dressCollectionTabPendantRemind = findViewById(R.id.mDressCollectionBottomBarTabPendantRemind)
        imgPendantPrompt = findViewById(R.id.imgPendantPrompt)
        bgPendant = findViewById(R.id.bgPendant)

        dressCollectionTabPanel = findViewById(R.id.mDressCollectionBottomBarTabPanel)
        dressCollectionTabPanelRemind = findViewById(R.id.mDressCollectionBottomBarTabPanelRemind)
        imgPanelPrompt = findViewById(R.id.imgPanelPrompt)
        bgPanel = findViewById(R.id.bgPanel)

        dressCollectionTabDynamic = findViewById(R.id.mDressCollectionBottomBarTabDynamic)
        dressCollectionTabDynamicRemind = findViewById(R.id.mDressCollectionBottomBarTabDynamicRemind)
        imgOnMicPrompt = findViewById(R.id.imgOnMicPrompt)
        bgDynamic = findViewById(R.id.bgDynamic)

        dressCollectionTabInDynamic = findViewById(R.id.mDressCollectionBottomBarTabInDynamic)
        dressCollectionTabInDynamicRemind = findViewById(R.id.mDressCollectionBottomBarTabInDynamicRemind)
        imgInMicPrompt = findViewById(R.id.imgInMicPrompt)
        bgInDynamic = findViewById(R.id.bgInDynamic)

        mDressCollectionBottomBarTabBubble = findViewById(R.id.mDressCollectionBottomBarTabBubble)
        mDressCollectionBottomBarTabBubbleRemind = findViewById(R.id.mDressCollectionBottomBarTabBubbleRemind)
        imgBubblePrompt = findViewById(R.id.imgBubblePrompt)
        bgBubble = findViewById(R.id.bgBubble)

        mDressCollectionBottomBarTabHomepage = findViewById(R.id.mDressCollectionBottomBarTabHomepage)
        mDressCollectionBottomBarTabHomepageRemind = findViewById(R.id.mDressCollectionBottomBarTabHomepageRemind)
        imgHomepagePrompt = findViewById(R.id.imgHomepagePrompt)
        bgHomepage = findViewById(R.id.bgHomepage)

        dressCollectionTabCar?.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        // For a visitor this is null, so every dot below stays hidden. For the logged-in user, a
        // dot shows only when its remind count is exactly 1.
        val baseUserConfig: BaseUserConfig? = if (mPresenter.provideIsLoginUser() == true) BaseUserConfig.ins() else null
        dressCollectionTabCarRemind?.visibility = if (baseUserConfig != null && baseUserConfig.getCarDecorationRemindCount() == 1) View.VISIBLE else View.GONE

        dressCollectionTabPendant?.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        dressCollectionTabPendantRemind?.visibility = if (baseUserConfig != null && baseUserConfig.pedantDecorationRemindCount == 1) View.VISIBLE else View.GONE

        dressCollectionTabPanel?.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        dressCollectionTabPanelRemind?.visibility = if (baseUserConfig != null && baseUserConfig.panelDecorationRemindCount == 1) View.VISIBLE else View.GONE

        dressCollectionTabDynamic?.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        dressCollectionTabDynamicRemind?.visibility = if (baseUserConfig != null && baseUserConfig.onMicQueueEffectRemindCount == 1) View.VISIBLE else View.GONE

        dressCollectionTabInDynamic?.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        dressCollectionTabInDynamicRemind?.visibility = if (baseUserConfig != null && baseUserConfig.inMicQueueEffectRemindCount == 1) View.VISIBLE else View.GONE

        mDressCollectionBottomBarTabBubble?.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        mDressCollectionBottomBarTabBubbleRemind?.visibility = if (baseUserConfig != null && baseUserConfig.getChatBubbleRemindCount() == 1) View.VISIBLE else View.GONE

        mDressCollectionBottomBarTabHomepage?.run {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        mDressCollectionBottomBarTabHomepageRemind?.visibility = if (baseUserConfig != null && baseUserConfig.getProfileEffectRemindCount() == 1) View.VISIBLE else View.GONE

        // Sets up the pager adapter and registers the presenter's page callback, which
        // onIViewDestroyed unregisters.
        initPagerContent()

        // Rank and reward views: the rank layout and the reward layout send clicks to the
        // presenter, and the avatar and badge slots are filled by onReceivedExtraEntity.
        dressCollectionRankAndReward = findViewById<View>(R.id.dressCollectionRankAndReward)
        dressCollectionRankLayout = findViewById<View>(R.id.dressCollectionRankLayout)?.apply {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        tvDressCollectionRankEmpty = findViewById<TextView>(R.id.tvDressCollectionRankEmpty)
        dressCollectionRankLayoutIvAvatar1 = findViewById(R.id.dressCollectionRankLayoutIvAvatar1)
        dressCollectionRankLayoutIvRank1 = findViewById<View>(R.id.dressCollectionRankLayoutIvRank1)
        dressCollectionRankLayoutIvAvatar2 = findViewById(R.id.dressCollectionRankLayoutIvAvatar2)
        dressCollectionRankLayoutIvRank2 = findViewById(R.id.dressCollectionRankLayoutIvRank2)
        dressCollectionRankLayoutIvAvatar3 = findViewById(R.id.dressCollectionRankLayoutIvAvatar3)
        dressCollectionRankLayoutIvRank3 = findViewById(R.id.dressCollectionRankLayoutIvRank3)

        dressCollectionRewardLayout = findViewById<View>(R.id.dressCollectionRewardLayout)?.apply {
            setOnClickListener(mPresenter.provideViewClickListener())
        }
        dressCollectionRewardLayoutIvReward = findViewById(R.id.dressCollectionRewardLayoutIvReward)
        dressCollectionRewardLayoutRemind = findViewById<View>(R.id.dressCollectionRewardLayoutRemind)
        dressCollectionRewardBubble = findViewById(R.id.dressCollectionRewardBubble)
        //滑动控件
        mDressCollectionBottomBarScrollRoot = findViewById(R.id.mDressCollectionBottomBarScrollRoot)
        // This builds the reward icon animation but does not start it.
        // showDressCollectionRewardRemind starts it.
        initDressCollectAnimation()
    }

    /**
     * Pauses the bubble and the reward animation. The animation keeps its place, so resume
     * continues the same round.
     */
    override fun onViewPause() {
        dressCollectionRewardBubble?.pause()
        scaleAnimatorSet?.pause()
    }

    /**
     * showDressCollectionRewardRemind resumes a paused set. The flag, true when returning from the
     * reward activity, restarts the round count from zero.
     */
    override fun onViewResume(isFromDressCollectionRewardActivity: Boolean?) {//require refresh remind dot
        dressCollectionRewardBubble?.resume()
        showDressCollectionRewardRemind(isFromDressCollectionRewardActivity == true)
    }

    /**
     * The count is set to the limit before cancel because cancel triggers the end listener. That
     * listener then increments the count past the limit and does not start the set again.
     */
    override fun onIViewDestroyed() {
        dressCollectionContent?.unregisterOnPageChangeCallback(mPresenter.providePageChangeCallback())
        scaleAnimatorSetCount = scaleAnimatorSetNumber
        scaleAnimatorSet?.cancel()
    }

    /**
     * Hides only the red dot of the given tab. UnDefine and any other unlisted type change
     * nothing.
     */
    override fun clearTabNewStatus(dressType: DressCollectionContract.DressType) {
        when (dressType) {
            DressCollectionContract.DressType.Car -> {
                dressCollectionTabCarRemind?.visibility = View.GONE
            }

            DressCollectionContract.DressType.Pendant -> {
                dressCollectionTabPendantRemind?.visibility = View.GONE
            }

            DressCollectionContract.DressType.Panel -> {
                dressCollectionTabPanelRemind?.visibility = View.GONE
            }
            DressCollectionContract.DressType.OnMicQueue -> {
                dressCollectionTabDynamicRemind?.visibility = View.GONE
            }
            DressCollectionContract.DressType.InMicQueue -> {
                dressCollectionTabInDynamicRemind?.visibility = View.GONE
            }
            DressCollectionContract.DressType.BUBBLE -> {//聊天气泡界面小红点
                mDressCollectionBottomBarTabBubbleRemind?.visibility = View.GONE
            }

            DressCollectionContract.DressType.HOME -> {//个人资料小红点
                mDressCollectionBottomBarTabHomepageRemind?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Removes the expired limited-time item with this id from the matching page through the
     * adapter.
     */
    override fun clearOverdueTimeLimit(dressType: DressCollectionContract.DressType, id: Int) {
        adapter?.removeOverdue(dressType, id)
    }

    /**
     * Stores the scroll flag and rotates the arrow: flag 0 gives 0 degrees and flag 1 gives 180
     * degrees.
     */
    override fun onScrolled(dressType: DressCollectionContract.DressType, flag: Int) {
        tabFlags[dressType.id - 1] = flag
        rotationGuideImg(dressType)
    }

    /**
     * This acts only after a guide animation has been stored for the tab in showTabAnim. It then
     * asks the adapter to scroll that page using the last flag stored by onScrolled.
     */
    override fun tabGuideClick(dressType: DressCollectionContract.DressType) {
        val set = animSets.getOrNull(dressType.id - 1)
        if (set != null) {
            val flag = tabFlags.get(dressType.id - 1)
            adapter?.scrollTo(dressType, flag)
        }
    }

    /**
     * Turns the arrow by 180 degrees times the stored flag. An id outside tabFlags falls back to
     * flag 0, an upright arrow.
     */
    private fun rotationGuideImg(dressType: DressCollectionContract.DressType) {
        val flag = tabFlags.getOrNull(dressType.id - 1) ?: 0
        when (dressType) {
            DressCollectionContract.DressType.Car -> {
                imgCarPrompt?.rotation = (180F * flag * 1.0f)
            }

            DressCollectionContract.DressType.Pendant -> {
                imgPendantPrompt?.rotation = (180F * flag * 1.0f)
            }

            DressCollectionContract.DressType.Panel -> {
                imgPanelPrompt?.rotation = (180F * flag * 1.0f)
            }

            DressCollectionContract.DressType.OnMicQueue -> {
                imgOnMicPrompt?.rotation = (180F * flag * 1.0f)
            }
            DressCollectionContract.DressType.InMicQueue -> {
                imgInMicPrompt?.rotation = (180F * flag * 1.0f)
            }
            DressCollectionContract.DressType.BUBBLE -> { //聊天气泡tab
                imgBubblePrompt?.rotation = (180F * flag * 1.0f)
            }

            DressCollectionContract.DressType.HOME -> {//个人资料tab
                imgHomepagePrompt?.rotation = (180F * flag * 1.0f)
            }
            else -> {}
        }
    }

    /**
     * A null entity hides the rank and reward strip. If isShowDecoration is false, the strip is
     * hidden, the bubble text is cleared and the pager's top margin is removed. If it is true or
     * null, the strip shows with a 25 dp top margin, the rank list fills up to three avatar slots,
     * and the bubble text and reward dot are refreshed.
     */
    override fun onReceivedExtraEntity(dressCollectionExtraEntity: DressCollectionExtraEntity?) {
        dressCollectionExtraEntity?.let {
            if (it.isShowDecoration == false) {
                dressCollectionRankAndReward?.visibility = View.GONE
                // With this cleared, any later playBubbleAnimation call does nothing.
                decorationBuff = null
                (dressCollectionContent?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginLP ->
                    marginLP.topMargin = 0
                }
            } else {
                (dressCollectionContent?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginLP ->
                    marginLP.topMargin = DipPxConversion.dip2px(this, 25f)
                }
                dressCollectionRankAndReward?.visibility = View.VISIBLE
                //设置周榜
                it.rankList?.takeIf { list -> list.size > 0 }?.let { list ->
                    tvDressCollectionRankEmpty?.visibility = View.GONE
                    val size = list.size
                    if (avatarDisplayImageOptions == null) {
                        // The builder uses the default head drawable and draws avatars as circles.
                        avatarDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
                    }

                    // Only indices 0 to 2 have slots, so entries beyond the third are not shown.
                    for (i in 0 until size) {
                        when (i) {
                            0 -> {
                                dressCollectionRankLayoutIvAvatar1?.visibility = View.VISIBLE
                                dressCollectionRankLayoutIvRank1?.visibility = View.VISIBLE
                                ImageLoader.ins().displayImage(list[i].portrait, dressCollectionRankLayoutIvAvatar1, avatarDisplayImageOptions)
                            }
                            1 -> {
                                dressCollectionRankLayoutIvAvatar2?.visibility = View.VISIBLE
                                dressCollectionRankLayoutIvRank2?.visibility = View.VISIBLE
                                ImageLoader.ins().displayImage(list[i].portrait, dressCollectionRankLayoutIvAvatar2, avatarDisplayImageOptions)
                            }
                            2 -> {
                                dressCollectionRankLayoutIvAvatar3?.visibility = View.VISIBLE
                                dressCollectionRankLayoutIvRank3?.visibility = View.VISIBLE
                                ImageLoader.ins().displayImage(list[i].portrait, dressCollectionRankLayoutIvAvatar3, avatarDisplayImageOptions)
                            }
                        }

                    }
                    when {
                        // This hides slots left visible by an earlier call. A list of 1 hides
                        // slots 2 and 3, a list of 2 hides slot 3, and a list of 3 or more hides
                        // nothing.
                        size <= 1 -> {
                            dressCollectionRankLayoutIvAvatar2?.visibility = View.GONE
                            dressCollectionRankLayoutIvRank2?.visibility = View.GONE
                            dressCollectionRankLayoutIvAvatar3?.visibility = View.GONE
                            dressCollectionRankLayoutIvRank3?.visibility = View.GONE
                        }
                        size <= 2 -> {
                            dressCollectionRankLayoutIvAvatar3?.visibility = View.GONE
                            dressCollectionRankLayoutIvRank3?.visibility = View.GONE
                        }
                    }
                } ?: run {
                    // A null or empty rank list shows the empty text and hides all three avatar
                    // and badge pairs.
                    tvDressCollectionRankEmpty?.visibility = View.VISIBLE
                    dressCollectionRankLayoutIvAvatar1?.visibility = View.GONE
                    dressCollectionRankLayoutIvRank1?.visibility = View.GONE
                    dressCollectionRankLayoutIvAvatar2?.visibility = View.GONE
                    dressCollectionRankLayoutIvRank2?.visibility = View.GONE
                    dressCollectionRankLayoutIvAvatar3?.visibility = View.GONE
                    dressCollectionRankLayoutIvRank3?.visibility = View.GONE
                }
            }

            // The bubble text and reward dot are taken unless isShowDecoration is false; for
            // false the stored bubble text was cleared above.
            if (it.isShowDecoration != false) {
                // The reward dot is evaluated without forcing, so the round limit already used
                // still applies.
                decorationBuff = it.decorationBuff
                showDressCollectionRewardRemind(false)
            }

        } ?: run {
            dressCollectionRankAndReward?.visibility = View.GONE
        }
    }

    /**
     * The adapter takes its page callback and item click listener from the presenter. Registering
     * the page change callback here is matched by the unregister call in onIViewDestroyed.
     */
    private fun initPagerContent() {
        adapter = DressCollectionPagerAdapter(this)
        adapter?.setPageCallback(mPresenter.provideDressCollectionPagerCallback())
        adapter?.setOnItemClickListener(mPresenter.provideDressCollectionItemClickListener())
        dressCollectionContent?.adapter = adapter
        dressCollectionContent?.registerOnPageChangeCallback(mPresenter.providePageChangeCallback())
    }

    /**
     * This detaches the cached state layouts but keeps the fields, so the same instances can be
     * added again.
     */
    private fun removeTopViewGroupChildView() {
        dressCollectionTop?.removeAllViews()
    }

    /**
     * A cached layout with children is re-added. Otherwise the include is inflated and attached,
     * which returns dressCollectionTop itself; child 0 is the new layout only because the
     * container was emptied just before. The layout shows after 500 ms, and only if still
     * attached, so a quick switch away never flashes it.
     */
    private fun initDownloadingViewGroup() {
        if (dressCollectionTopLoadingLayout != null && dressCollectionTopLoadingLayout!!.childCount > 0) {
            dressCollectionTop?.addView(dressCollectionTopLoadingLayout)
        } else {
            val view = layoutInflater.inflate(R.layout.include_dress_collection_downloading, dressCollectionTop, true)
            dressCollectionTopLoadingLayout = (view as ViewGroup).getChildAt(0) as ViewGroup
            // The progress bar's range is fixed at 0 to 100, so progress values are percentages.
            dressCollectionTopLoadingProgressBar = findViewById<VoiceProgressBar>(R.id.dressCollectionTopLoadingProgressBar)?.apply {
                max = 100
            }
            dressCollectionTopLoadingProgressText = findViewById(R.id.dressCollectionTopLoadingProgressText)
        }
        dressCollectionTopLoadingLayout?.visibility = View.GONE
        dressCollectionTopLoadingLayout?.postDelayed({
            // By this time another state may have replaced the layout. A detached layout has a
            // null parent and is left hidden.
            if (dressCollectionTopLoadingLayout?.parent != null) {
                dressCollectionTopLoadingLayout?.visibility = View.VISIBLE
            }
        }, 500)
        // The loading layout is now child 0, so onChangeDownloadingProgress only resets the bar
        // and the text to 0 and does not switch views again.
        onChangeDownloadingProgress(0)
    }

    /**
     * A cached failure layout is re-added. On first inflation, its retry button is wired to the
     * presenter's click listener once, so reuse adds no second listener.
     */
    private fun initDownloadFailViewGroup() {
        if (dressCollectionTopLoadingFailLayout != null && dressCollectionTopLoadingFailLayout!!.childCount > 0) {
            dressCollectionTop?.addView(dressCollectionTopLoadingFailLayout)
        } else {
            val view = layoutInflater.inflate(R.layout.include_dress_collection_download_fail, dressCollectionTop, true)
            dressCollectionTopLoadingFailLayout = (view as ViewGroup).getChildAt(0) as ViewGroup
            dressCollectionTopLoadingFailProgressBar = findViewById(R.id.dressCollectionTopLoadingFailProgressBar)
            dressCollectionTopLoadingFailProgressText = findViewById(R.id.dressCollectionTopLoadingFailProgressText)
            val button = findViewById<View>(R.id.dressCollectionTopLoadingFailRetryButton)
            button.setOnClickListener(mPresenter.provideViewClickListener())
        }
    }

    /**
     * The empty layout has no dynamic parts, so reusing the cached instance or inflating it once
     * is all this does.
     */
    private fun initApplyEmptyViewGroup() {
        if (dressCollectionTopEmptyLayout != null && dressCollectionTopEmptyLayout!!.childCount > 0) {
            dressCollectionTop?.addView(dressCollectionTopEmptyLayout)
        } else {
            val view = layoutInflater.inflate(R.layout.include_dress_collection_apply_empty, dressCollectionTop, true)
            dressCollectionTopEmptyLayout = (view as ViewGroup).getChildAt(0) as ViewGroup
        }
    }

    /**
     * On first inflation, the layout is sized from design units, the preview views are found,
     * in-mic looping is set, and both chain listeners are attached once. Later calls only re-add
     * the cached layout, so the listeners are never registered twice.
     */
    private fun initApplyViewGroup() {
        if (dressCollectionTopApplyLayout != null && dressCollectionTopApplyLayout!!.childCount > 0) {
            dressCollectionTop?.addView(dressCollectionTopApplyLayout)
        } else {
            val view = layoutInflater.inflate(R.layout.include_dress_collection_apply, dressCollectionTop, true)
            dressCollectionTopApplyLayout = (view as ViewGroup).getChildAt(0) as ViewGroup
            dressCollectionTopApplyLayout?.layoutParams?.apply {
                // At scaleRatio 1.44, the width is 510 × 1.44 = 734.4, truncated to 734 px, and
                // the height is 338 × 1.44 = 486.72, truncated to 486 px.
                width = (510 * scaleRatio).toInt()
            }
            dressCollectionTopApplyLayout?.layoutParams?.apply {
                height = (338 * scaleRatio).toInt()
            }
            dressCollectionApplyCarAnim = findViewById(R.id.dressCollectionApplyCarAnimation)
            dressCollectionApplyOnMicAnim = findViewById(R.id.dressCollectionApplyOnMicAnimation)
            dressCollectionApplyInMicAnimLayout = findViewById(R.id.dressCollectionApplyInMicAnimationLayout)
            dressCollectionApplyInMicAnim = findViewById<FixedSizeAnimationView?>(R.id.dressCollectionApplyInMicAnimation)?.apply {
                setLoop(true)
            }
            dressCollectionApplyInMicAnimPendant = findViewById(R.id.dressCollectionApplyInMicAnimationPendant)
            dressCollectionApplyCarAnim?.addAnimationListener(carAnimatorListener)
            dressCollectionApplyOnMicAnim?.addAnimationListener(onMicAnimatorListener)
        }
    }

    override fun changeToDownloadingView() {
        removeTopViewGroupChildView()
        initDownloadingViewGroup()
    }

    /**
     * Before updating, this makes sure the loading layout is the visible state, switching to it
     * when the container is empty or when child 0 is another instance. For example, a progress
     * report that arrives while the failure view shows swaps the loading view back in, then sets
     * the bar and the percent text.
     */
    override fun onChangeDownloadingProgress(progress: Int) {
        if (dressCollectionTop == null || dressCollectionTop!!.childCount <= 0) {
            changeToDownloadingView()
        } else {
            val child = dressCollectionTop!!.getChildAt(0)
            if (child !== dressCollectionTopLoadingLayout) {
                changeToDownloadingView()
            }
        }
        dressCollectionTopLoadingProgressBar?.progress = progress
        dressCollectionTopLoadingProgressText?.text = getString(R.string.percent, progress)
    }

    /**
     * The failure view shows the progress reached when the download failed, using the same percent
     * format.
     */
    override fun changeToDownloadFailView(progress: Int) {
        removeTopViewGroupChildView()
        initDownloadFailViewGroup()
        dressCollectionTopLoadingFailProgressBar?.progress = progress
        dressCollectionTopLoadingFailProgressText?.text = getString(R.string.percent, progress)
    }

    override fun changeToApplyEmptyView() {
        removeTopViewGroupChildView()
        initApplyEmptyViewGroup()
    }

    /**
     * Saves the preview state and then either starts the animation chain or falls back to the
     * empty view. The empty view is skipped while the presenter reports a download in progress,
     * and the bubble text still plays in that case.
     */
    override fun changeToApplyView(carDecorationAnimationEntity: CarDecorationAnimationEntity?, onMicQueueAnimationEntity: BeginSingAnimationEntity?, inMicQueueAnimationEntity: AbsLottieAnimationEntity?, pendantDetailsInfo: DressDetailsInfo?, isShowUserDoll: Boolean?) {
        removeTopViewGroupChildView()
        initApplyViewGroup()
        this.pendantDetailInfo = pendantDetailsInfo
        this.carDecorationAnimationEntity = carDecorationAnimationEntity
        this.onMicQueueAnimationEntity = onMicQueueAnimationEntity
        this.inMicQueueAnimationEntity = inMicQueueAnimationEntity
        this.isShowUserDoll = isShowUserDoll

        // Nothing is playable when there is no car entity, no in-mic entity, and no usable on-mic
        // step. For example, car null, doll hidden, on-mic present and in-mic null counts as
        // nothing playable.
        if (this.carDecorationAnimationEntity == null && !(this.isShowUserDoll == true && this.onMicQueueAnimationEntity != null) && this.inMicQueueAnimationEntity == null) {
            if (mPresenter.provideIsDownloadingResource() != true) {//当前如果没有下载上面才显示NO Preivewdata
                changeToApplyEmptyView()
            }
            //还是显示气泡动画
            playBubbleAnimation()
        } else {
            startDressAnimation()
        }
    }

    /**
     * Cancels guide animations, clears every tab's highlight and then highlights the new tab. It
     * scrolls the bar, hides the previous tab's dot and moves the pager to index id - 1. Only the
     * first selection, where the previous tab is UnDefine, calls onTabSwitched from here. Later
     * selections may show the guide animation if the adapter allows it.
     */
    override fun switchTab(dressType: DressCollectionContract.DressType, lastDressType: DressCollectionContract.DressType) {
        clearAnim()
        selectTab = dressType
        bgCar?.isSelected = false
        dressCollectionTabCar?.setBorderColor(strokeTransparentColor)

        bgPendant?.isSelected = false
        dressCollectionTabPendant?.setBorderColor(strokeTransparentColor)

        bgPanel?.isSelected = false
        dressCollectionTabPanel?.setBorderColor(strokeTransparentColor)

        bgDynamic?.isSelected = false
        dressCollectionTabDynamic?.setBorderColor(strokeTransparentColor)

        bgInDynamic?.isSelected = false
        dressCollectionTabInDynamic?.setBorderColor(strokeTransparentColor)

        bgBubble?.isSelected = false
        mDressCollectionBottomBarTabBubble?.setBorderColor(strokeTransparentColor)

        bgHomepage?.isSelected = false
        mDressCollectionBottomBarTabHomepage?.setBorderColor(strokeTransparentColor)

        when (dressType) {
            DressCollectionContract.DressType.Car -> {
                dressCollectionTabCar?.setBorderColor(strokeColor)
                bgCar?.isSelected = true
                // Posting defers the scroll until the queued layout pass has run, so the scroll
                // range is known. Car, Pendant and Panel scroll fully left, and InMicQueue, BUBBLE
                // and HOME scroll fully right.
                mDressCollectionBottomBarScrollRoot?.post {//左右方向滚动
                    mDressCollectionBottomBarScrollRoot?.fullScroll(HorizontalScrollView.FOCUS_LEFT)
                }
            }

            DressCollectionContract.DressType.Pendant -> {
                dressCollectionTabPendant?.setBorderColor(strokeColor)
                bgPendant?.isSelected = true
                mDressCollectionBottomBarScrollRoot?.post {//左右方向滚动
                    mDressCollectionBottomBarScrollRoot?.fullScroll(HorizontalScrollView.FOCUS_LEFT)
                }
            }

            DressCollectionContract.DressType.Panel -> {
                dressCollectionTabPanel?.setBorderColor(strokeColor)
                bgPanel?.isSelected = true
                mDressCollectionBottomBarScrollRoot?.post {//左右方向滚动
                    mDressCollectionBottomBarScrollRoot?.fullScroll(HorizontalScrollView.FOCUS_LEFT)
                }
            }
            DressCollectionContract.DressType.OnMicQueue -> {
                dressCollectionTabDynamic?.setBorderColor(strokeColor)
                bgDynamic?.isSelected = true
                mDressCollectionBottomBarScrollRoot?.post {//左右方向滚动
                    // OnMicQueue scrolls to one fifth of the bar's width. For example, a measured
                    // width of 1000 px scrolls to x = 200.
                    mDressCollectionBottomBarScrollRoot?.smoothScrollTo((mDressCollectionBottomBarScrollRoot?.measuredWidth ?: 0) / 5, 0)
                }
            }

            DressCollectionContract.DressType.InMicQueue -> {
                dressCollectionTabInDynamic?.setBorderColor(strokeColor)
                bgInDynamic?.isSelected = true
                mDressCollectionBottomBarScrollRoot?.post {//左右方向滚动
                    mDressCollectionBottomBarScrollRoot?.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
                }
            }

            DressCollectionContract.DressType.BUBBLE -> {
                mDressCollectionBottomBarTabBubble?.setBorderColor(strokeColor)
                bgBubble?.isSelected = true
                mDressCollectionBottomBarScrollRoot?.post {//左右方向滚动
                    mDressCollectionBottomBarScrollRoot?.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
                }
            }

            DressCollectionContract.DressType.HOME -> {
                mDressCollectionBottomBarTabHomepage?.setBorderColor(strokeColor)
                bgHomepage?.isSelected = true
                mDressCollectionBottomBarScrollRoot?.post {//左右方向滚动
                    mDressCollectionBottomBarScrollRoot?.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
                }
            }
            else -> {}
        }

        when (lastDressType) {
            DressCollectionContract.DressType.Car -> {
                dressCollectionTabCarRemind?.visibility = View.GONE
            }

            DressCollectionContract.DressType.Pendant -> {
                dressCollectionTabPendantRemind?.visibility = View.GONE
            }

            DressCollectionContract.DressType.Panel -> {
                dressCollectionTabPanelRemind?.visibility = View.GONE
            }
            DressCollectionContract.DressType.OnMicQueue -> {
                dressCollectionTabDynamicRemind?.visibility = View.GONE
            }
            DressCollectionContract.DressType.InMicQueue -> {
                dressCollectionTabInDynamicRemind?.visibility = View.GONE
            }
            DressCollectionContract.DressType.BUBBLE -> {//聊天气泡小红点
                mDressCollectionBottomBarTabBubbleRemind?.visibility = View.GONE
            }
            DressCollectionContract.DressType.HOME -> {//个人资料小红点
                mDressCollectionBottomBarTabHomepageRemind?.visibility = View.GONE
            }
            else -> {}
        }
        val pos = (dressType.id - 1)
        // This calls setCurrentItem only when the page differs, so a tab click for the page
        // already shown does not restart paging.
        if (null != dressCollectionContent && pos != dressCollectionContent?.currentItem) {
            dressCollectionContent?.setCurrentItem(pos, true)
        }

        /*
            首次选中tab时（上一个tab未定义）的初始化逻辑
         */
        if (lastDressType == DressCollectionContract.DressType.UnDefine) {
            onTabSwitched(dressType, lastDressType)
        }

        if (lastDressType != DressCollectionContract.DressType.UnDefine && adapter?.canShowGuideAnim(dressType) == true) {
            showTabAnim(dressType)
        }
    }

    /**
     * Requests the tab's list when the adapter has not requested it yet or the presenter asks for
     * a refresh. Otherwise it only clears the adapter's new flags. It then lets the adapter
     * refresh the new page, close the old one and report its state. A state of null or 0 leaves
     * the spinner unchanged, state 1 turns it on and any other state turns it off.
     */
    override fun onTabSwitched(dressType: DressCollectionContract.DressType, lastDressType: DressCollectionContract.DressType) {
        if (adapter?.isRequestedData(dressType) == false || mPresenter.needRefresh(dressType)) {
            mPresenter.requestDressCollection(dressType)
        } else {
            adapter?.clearAdapterNewStatus(dressType)
        }
        adapter?.refreshCurrentState(dressType)
        adapter?.pageOver(lastDressType)

        val currentState = adapter?.getCurrentState(dressType)
        if (null == currentState || currentState == 0) {
            return
        }
        swipeRefreshLayout?.isRefreshing = (currentState == 1)
    }

    /**
     * Marks the tab's adapter state as 1, the loading state that later callbacks check, and shows
     * the spinner.
     */
    override fun onShowLoading(dressType: DressCollectionContract.DressType) {
        adapter?.fresh(dressType, 1)
        swipeRefreshLayout?.isRefreshing = (true)
    }

    /**
     * Stores the user, gives the lists to the adapter, maybe shows the limited-time hint or guide
     * animation, and recomputes the tab's dot. The spinner stops when the adapter has no state for
     * the tab or the state is still 1. Any other state leaves it as it is.
     */
    override fun onRequestListSuccess(dressType: DressCollectionContract.DressType, userEntity: BaseUserEntity, allList: ArrayList<DressDetailsInfo>, timeLimitList: ArrayList<DressDetailsInfo>, isShowCreateTime: Boolean, isShowDecoration: Boolean?) {

        this.userEntity = userEntity
        adapter?.setShowCreateTime(isShowCreateTime)
        adapter?.setData(dressType, allList, timeLimitList, isShowDecoration, mPresenter.provideIsLoginUser() == true)
        showGuideHint(allList, dressType, timeLimitList)
        refreshTabStatus(dressType, allList, timeLimitList)
        val currentState = adapter?.getCurrentState(dressType)
        if (null == currentState) {
            swipeRefreshLayout?.isRefreshing = false
            return
        }
        if (currentState == 1) {
            swipeRefreshLayout?.isRefreshing = (false)
        }
    }

    /**
     * The dot shows if any item in either list reports hasNew. Two empty lists hide it.
     */
    private fun refreshTabStatus(dressType: DressCollectionContract.DressType, dataList: ArrayList<DressDetailsInfo>, timeLimitList: ArrayList<DressDetailsInfo>) {
        var hasNew = false
        dataList.forEach {
            if (it.hasNew()) {
                hasNew = true
            }
        }
        timeLimitList.forEach {
            if (it.hasNew()) {
                hasNew = true
            }
        }
        val visibility = if (hasNew) View.VISIBLE else View.GONE
        when (dressType) {
            DressCollectionContract.DressType.Car -> {
                dressCollectionTabCarRemind?.visibility = visibility
            }

            DressCollectionContract.DressType.Pendant -> {
                dressCollectionTabPendantRemind?.visibility = visibility
            }

            DressCollectionContract.DressType.Panel -> {
                dressCollectionTabPanelRemind?.visibility = visibility
            }
            DressCollectionContract.DressType.OnMicQueue -> {
                dressCollectionTabDynamicRemind?.visibility = visibility
            }
            DressCollectionContract.DressType.InMicQueue -> {
                dressCollectionTabInDynamicRemind?.visibility = visibility
            }
            DressCollectionContract.DressType.BUBBLE -> {//聊天气泡小红点
                mDressCollectionBottomBarTabBubbleRemind?.visibility = visibility
            }
            DressCollectionContract.DressType.HOME -> {//个人资料小红点
                mDressCollectionBottomBarTabHomepageRemind?.visibility = visibility
            }
            else -> {}
        }
    }

    /**
     * Counts rows: one row for a non-empty limited list, plus ceil(items / itemColumnCount) normal
     * rows. The one-time popup hint needs a limited row and at least 2 rows in total. For example,
     * 5 items in 3 columns give 2 rows, 3 in total, so the hint shows. The guide animation needs
     * at least 4 normal rows, for example 10 items in 3 columns.
     */
    private fun showGuideHint(dataList: ArrayList<DressDetailsInfo>, dressType: DressCollectionContract.DressType, timeLimitList: ArrayList<DressDetailsInfo>) {
        val timeLimitCnt = if (timeLimitList.size > 0) 1 else 0
        val normalLineCnt = ceil((dataList.size.toFloat() / dressType.itemColumnCount)).toFloat()
        if (HelperUtils.getHelperAppInstance().canShowDressCollectionHint() && timeLimitCnt > 0 && (timeLimitCnt + normalLineCnt) >= 2 && !isFinishing) {
            val targetView: View? = when (dressType) {
                DressCollectionContract.DressType.Car -> dressCollectionTabCar
                DressCollectionContract.DressType.Pendant -> dressCollectionTabPendant
                DressCollectionContract.DressType.Panel -> dressCollectionTabPanel
                DressCollectionContract.DressType.OnMicQueue -> dressCollectionTabDynamic
                DressCollectionContract.DressType.InMicQueue -> dressCollectionTabInDynamic
                DressCollectionContract.DressType.BUBBLE -> mDressCollectionBottomBarTabBubble//聊天气泡
                DressCollectionContract.DressType.HOME -> mDressCollectionBottomBarTabHomepage//个人资料
                else -> null
            }
            if (null != targetView) {
                // The hint shows for 3000 ms above the tab. The helper flag is then cleared so the
                // hint never appears again through this path.
                PopupHint.make(PopupConfig.Type.LightAbove, this, targetView, R.string.dress_collection_time_limit_dress_tab_hint).redefineStyle(R.drawable.public_img_tipstriangle_white, R.drawable.shape_solid_white_stroke_none_radius_5dp, R.color.yc_80b).show(3000)
                HelperUtils.getHelperAppInstance().setCanShowDressCollectionHint(false)
            }
        }
        if (normalLineCnt >= 4) {
            showTabAnim(dressType)
        }
    }


    /**
     * The spinner stops only when the failed tab is the selected one and its state is null or 1.
     * The adapter then marks the tab's state as 2 in every case.
     */
    override fun onRequestListFail(dressType: DressCollectionContract.DressType) {
        if (dressType == selectTab) {
            val currentState = adapter?.getCurrentState(dressType)
            if (null == currentState || currentState == 1) {
                swipeRefreshLayout?.isRefreshing = (false)
            }
        }
        adapter?.fresh(dressType, 2)
    }

    /**
     * An apply or clear failure changes nothing on screen.
     */
    override fun onRequestApplyOrClearFail(dressType: DressCollectionContract.DressType) {
    }

    /**
     * Apply and clear success both send state 3 to the adapter, with isApply telling them apart.
     */
    override fun onRequestApplySuccess(dressType: DressCollectionContract.DressType, id: Int, isApply: Boolean) {
        adapter?.freshApply(dressType, id, isApply, 3)
    }

    override fun onRequestClearApplySuccess(dressType: DressCollectionContract.DressType, id: Int, isApply: Boolean) {
        adapter?.freshApply(dressType, id, isApply, 3)
    }

    /**
     * 动画播放流程说明
     * 车头：车头动画 -> 麦上动画 -> 麦下动画 循环
     * 麦上：麦上动画 -> 麦下动画 循环
     * 麦下：麦下动画 循环
     */
    private fun startDressAnimation() {
        // All three preview views are hidden first, so only the chosen step shows. The car step
        // has priority, then on-mic (only when the doll is shown), then in-mic. Each later step is
        // reached through the listeners.
        if (isFinishing || isDestroyed) {
            return
        }
        dressCollectionApplyOnMicAnim?.visibility = View.GONE
        dressCollectionApplyInMicAnimLayout?.visibility = View.GONE
        dressCollectionApplyCarAnim?.visibility = View.GONE
        if (carDecorationAnimationEntity != null) {
            dressCollectionApplyCarAnim?.visibility = View.VISIBLE
            // The car view only gets prepareAnimation here. Its end goes to carAnimatorListener,
            // which picks the next step.
            dressCollectionApplyCarAnim?.prepareAnimation(carDecorationAnimationEntity!!)
        } else {
            //car animation empty, should play mic or inMic animation
            if (isShowUserDoll == true && onMicQueueAnimationEntity != null) {
                //show mic queue animation
                dressCollectionApplyOnMicAnim?.visibility = View.VISIBLE
                dressCollectionApplyOnMicAnim?.prepareAndPlayAnimation(onMicQueueAnimationEntity)
            } else if (inMicQueueAnimationEntity != null) {
                //show inMic anim
                dressCollectionApplyInMicAnimLayout?.visibility = View.VISIBLE
                pendantDetailInfo?.let {
                    dressCollectionApplyInMicAnimPendant?.displayAvatarAndPendant(userEntity?.portrait, it.sliceImage)
                } ?: run {
                    dressCollectionApplyInMicAnimPendant?.displayAvatarAndPendant(userEntity?.portrait, null)
                }
                playInMicAnimation(inMicQueueAnimationEntity)
            }
        }
    }

    /**
     * A null entity clears and hides the in-mic view but keeps the surrounding layout. Both
     * branches then try the one-time bubble text.
     */
    private fun playInMicAnimation(inMicAnimParam: AbsLottieAnimationEntity?) {
        inMicAnimParam?.let {
            dressCollectionApplyInMicAnim?.prepareAndPlayAnimation(it)
            dressCollectionApplyInMicAnim?.visibility = View.VISIBLE
        } ?: run {
            dressCollectionApplyInMicAnim?.clear()
            dressCollectionApplyInMicAnim?.visibility = View.GONE
        }
        playBubbleAnimation()
    }

    /**
     * Shows the stored texts once, each run through RichTextManager with the same arguments. One
     * text goes through setData with one argument, two texts through setData with two, and three
     * or more are appended one by one. A null array, an empty array or a bubble already shown does
     * nothing.
     */
    private fun playBubbleAnimation() {
        decorationBuff?.let {
            if (it.isEmpty() || isDecorationBuffShown == true) { // 已经显示过就屏蔽掉后面的气泡显示逻辑
                return
            }
            when {
                it.size <= 2 -> {
                    if (it.size == 1) {
                        dressCollectionRewardBubble?.setData(RichTextManager.getInstance().replace(null, it[0],
                            0, 4, 0, 0))
                    } else {
                        dressCollectionRewardBubble?.setData(RichTextManager.getInstance().replace(null, it[0],
                            0, 4, 0, 0),
                            RichTextManager.getInstance().replace(null, it[1], 0, 4,
                                0, 0))
                    }
                }
                else -> {
                    it.forEach { item ->
                        dressCollectionRewardBubble?.append(RichTextManager.getInstance().replace(null, item,
                            0, 4, 0, 0))
                    }
                }
            }
            // Set only after data was handed to the bubble, so a call that found no texts does not
            // use up the one showing.
            isDecorationBuffShown = true
        }
    }

    /**
     * Both axes pulse 1, 1.2, 1, 1.1, 1 over 667 ms while the rotation sweeps -15 to 15 degrees
     * linearly over 1000 ms, all together. On each end, the icon is reset and the set restarts
     * after a 500 ms delay until the count reaches 5. From a count of 0, that is 5 runs: the first
     * start and 4 restarts.
     */
    private fun initDressCollectAnimation() {
        val objectAnimatorX = ObjectAnimator.ofFloat(dressCollectionRewardLayoutIvReward!!, "scaleX", 1F, 1.2F, 1F, 1.1F, 1F).setDuration(667)
        val objectAnimatorY = ObjectAnimator.ofFloat(dressCollectionRewardLayoutIvReward!!, "scaleY", 1F, 1.2F, 1F, 1.1F, 1F).setDuration(667)
        val valueAnimator = ValueAnimator.ofFloat(0F, -15F, 15F, -8F, 8F, -4F, 0F)
        // This evaluates to 1000 ms, the longest part of the set, so each round lasts one second
        // plus any start delay.
        valueAnimator.duration = 4000 / 4
        valueAnimator.interpolator = LinearInterpolator() as TimeInterpolator
        valueAnimator.addUpdateListener {
            dressCollectionRewardLayoutIvReward?.rotation = it.animatedValue as Float
        }
        scaleAnimatorSet = AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Resetting the transforms ensures a cancelled round does not leave the icon
                    // tilted or enlarged.
                    dressCollectionRewardLayoutIvReward?.rotation = 0F
                    dressCollectionRewardLayoutIvReward?.scaleX = 1F
                    dressCollectionRewardLayoutIvReward?.scaleY = 1F
                    scaleAnimatorSetCount++
                    if (scaleAnimatorSetCount < scaleAnimatorSetNumber) {
                        // The delay stays set on the set after the first restart, so later starts
                        // from showDressCollectionRewardRemind also wait 500 ms.
                        scaleAnimatorSet?.startDelay = 2500 / 5
                        scaleAnimatorSet?.start()
                    }
                }
            })
            playTogether(objectAnimatorX, objectAnimatorY, valueAnimator)
        }
    }

    /**
     * isForceStartIgnoreCountLimit为true时忽略已执行的次数，重新开始奖励图标动画
     */
    private fun showDressCollectionRewardRemind(isForceStartIgnoreCountLimit: Boolean) {
        // Visitors get a null config, which hides the reward dot and stops the animation. For the
        // logged-in user, any reward remind count equal to 1 shows the dot and animates the icon:
        // a paused set resumes, and an idle set starts if fewer than 5 rounds have run, counting
        // from zero when forced. No count equal to 1 hides the dot and stops the set.
        val baseUserConfig: BaseUserConfig? = if (mPresenter.provideIsLoginUser() == true) BaseUserConfig.ins() else null
        baseUserConfig?.apply {
            if (pendantRewardRemindCount == 1 || panelRewardRemindCount == 1 || carRewardRemindCount == 1 || inMicQueueRewardRemindCount == 1 ||
                onMicQueueRewardRemindCount == 1 || getChatBubbleRewardRemindCount() == 1 || getProfileRewardRemindCount() == 1) {
                dressCollectionRewardLayoutRemind?.visibility = View.VISIBLE
                if (scaleAnimatorSet?.isPaused == true) {
                    scaleAnimatorSet?.resume()
                } else {
                    if (scaleAnimatorSet?.isRunning != true) {
                        if (isForceStartIgnoreCountLimit) {
                            scaleAnimatorSetCount = 0
                        }
                        if (scaleAnimatorSetCount < scaleAnimatorSetNumber) {
                            scaleAnimatorSet?.start()
                        }
                    }
                }
            } else {
                dressCollectionRewardLayoutRemind?.visibility = View.GONE
                // The count is saturated before cancel so the end listener, which cancel triggers,
                // does not restart the set.
                scaleAnimatorSetCount = scaleAnimatorSetNumber
                scaleAnimatorSet?.cancel()
            }
        } ?: run {
            dressCollectionRewardLayoutRemind?.visibility = View.GONE
            scaleAnimatorSetCount = scaleAnimatorSetNumber
            scaleAnimatorSet?.cancel()
        }
    }

    /**
     * Both colours are resolved in initViews. Until then they are 0, which is fully transparent.
     */
    private var strokeTransparentColor: Int = 0
    private var strokeColor: Int = 0

    /**
     * Only the selected tab gets a guide animation. After clearing the others, the label fades out
     * over 250 ms following a 500 ms delay, and then the arrow grows from scale 0 to 1.2 and back
     * to 1 over 500 ms. The label stays at alpha 0 until clearAnim restores it.
     */
    private fun showTabAnim(dressType: DressCollectionContract.DressType) {
        if (selectTab != dressType) {
            return
        }

        clearAnim()

        var tab: StrokeTextView? = null
        var img: ImageView? = null
        when (dressType) {
            DressCollectionContract.DressType.Car -> {
                tab = dressCollectionTabCar
                img = imgCarPrompt
            }
            DressCollectionContract.DressType.Pendant -> {
                tab = dressCollectionTabPendant
                img = imgPendantPrompt
            }
            DressCollectionContract.DressType.Panel -> {
                tab = dressCollectionTabPanel
                img = imgPanelPrompt
            }
            DressCollectionContract.DressType.OnMicQueue -> {
                tab = dressCollectionTabDynamic
                img = imgOnMicPrompt
            }
            DressCollectionContract.DressType.InMicQueue -> {
                tab = dressCollectionTabInDynamic
                img = imgInMicPrompt
            }
            DressCollectionContract.DressType.BUBBLE -> {//聊天气泡
                tab = mDressCollectionBottomBarTabBubble
                img = imgBubblePrompt
            }

            DressCollectionContract.DressType.HOME -> {//个人资料
                tab = mDressCollectionBottomBarTabHomepage
                img = imgHomepagePrompt
            }
            else -> {
            }
        }
        // A type without a tab view or an arrow, or views not found, plays nothing and stores no
        // set.
        if (tab == null || img == null) {
            return
        }
        ObjectAnimator.ofFloat(tab, "alpha", 1f, 0f).apply {
            duration = 250
            startDelay = 500
        }.let { anim1 ->
            ObjectAnimator.ofPropertyValuesHolder(img,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f, 1f)).apply {
                duration = 500
            }.let { scale ->
                AnimatorSet().apply {
                    play(anim1).before(scale)
                }.let { set ->
                    animSets[dressType.id - 1] = set
                    set.start()
                }
            }
        }
    }


    /**
     * Cancels every stored guide set first, since cancelling leaves animated properties where they
     * stopped. It then sets every label back to alpha 1 and collapses every arrow to scale 0. Ids
     * outside animSets are skipped by getOrNull.
     */
    private fun clearAnim() {
        DressCollectionContract.DressType.values().forEach { animSets.getOrNull(it.id - 1)?.cancel() }
        dressCollectionTabPendant?.alpha = 1f
        dressCollectionTabCar?.alpha = 1f

        dressCollectionTabPanel?.alpha = 1f
        dressCollectionTabInDynamic?.alpha = 1f
        dressCollectionTabDynamic?.alpha = 1f
        mDressCollectionBottomBarTabBubble?.alpha = 1f
        mDressCollectionBottomBarTabHomepage?.alpha = 1f

        imgPendantPrompt?.scaleX = 0f
        imgPendantPrompt?.scaleY = 0f

        imgCarPrompt?.scaleX = 0f
        imgCarPrompt?.scaleY = 0f

        imgPanelPrompt?.scaleX = 0f
        imgPanelPrompt?.scaleY = 0f

        imgInMicPrompt?.scaleX = 0f
        imgInMicPrompt?.scaleY = 0f

        imgOnMicPrompt?.scaleX = 0f
        imgOnMicPrompt?.scaleY = 0f

        imgBubblePrompt?.scaleX = 0f
        imgBubblePrompt?.scaleY = 0f

        imgHomepagePrompt?.scaleX = 0f
        imgHomepagePrompt?.scaleY = 0f
    }

    /**
     * The companion holds the entry points used to launch this screen.
     */
    companion object {

        /**
         * 支持通过字符串跳转
         */
        @JvmStatic
        fun open(
            context: Context, userId: String? = null,
            dressType: DressCollectionContract.DressType = DressCollectionContract.DressType.Pendant, isShowDressInfo: Boolean? = null
        ): Unit {
            // Puts userId only when it is non-empty and isShowDressInfo only when it is not null,
            // always adds the tab type, and starts the activity from the given context.
            val intent = Intent(context, DressCollectionActivity::class.java)
            if (userId?.isNotEmpty() == true) {
                intent.putExtra("userId", userId)
            }
            if (isShowDressInfo != null) {
                intent.putExtra("isShowDressInfo", isShowDressInfo)
            }
            intent.putExtra("type", dressType)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openIntent(context: Context, userId: Int?, dressType: DressCollectionContract.DressType = DressCollectionContract.DressType.Pendant): Intent? {
            // Unlike open, this puts userId as an Int extra under the same "userId" key, and it
            // returns the intent instead of starting it.
            val intent = Intent(context, DressCollectionActivity::class.java)
            if (userId != null) {
                intent.putExtra("userId", userId)
            }
            intent.putExtra("type", dressType)
            return intent
        }
    }
}
