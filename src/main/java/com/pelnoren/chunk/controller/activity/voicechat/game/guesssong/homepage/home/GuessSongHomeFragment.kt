/*
 * Shows the home screen of the guess-song game and forwards taps on it to a presenter. onInitViews
 * looks up the views and gives most of the tappable ones one shared click listener, which maps
 * each view to a presenter call. Results arrive through the contract's view methods (onLoading,
 * onLoadingSuccess, onLoadingFailed, refreshSelectStyle), which switch the state layout and fill
 * in the profile, statistics, medal progress and style text. loadAnim plays the logo animation
 * and, after one layout pass, sets the style selector's bottom margin from the logo's position.
 * onAnimStart and onAnimStop start and stop a repeating pulse on the quick-match button, sharing
 * the isStop flag and the last posted Runnable.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.home

import android.graphics.Typeface
import android.util.SparseArray
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.model.guess.home.GuessSongHomeInfo
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.text.DecimalFormat

/**
 * 唱歌猜歌名游戏端首页
 */
class GuessSongHomeFragment : BaseMVPFrameFragment2<GuessSongHomeContract.IPresenter, GuessSongHomeContract.IModel>(), GuessSongHomeContract.IView {

    //主页背景的容器
    private var contentLayout: ConstraintLayout? = null
    //状态页
    internal var stateFrameLayout: NestedStateFrameLayout? = null
    //背景框及内容框
    internal var userInfoBg: View? = null
    /**
     * Its tag is set to the loaded user in onLoadingSuccess, and the click listener forwards that
     * tag to the presenter only when it is a BaseUserEntity.
     */
    internal var userPendant: PendantAvatarView? = null
    private var nicknameTextView: BaseTextView? = null
    //返回按钮
    internal var backIcon: ImageView? = null
    /**
     * Loops its animation, which is started from loadAnim, and its measured position sets the
     * bottom margin of styleLayout.
     */
    private var guessSongLogo: AutoHeightDefaultAnimationView? = null

    //勋章相关
    private var medalProgressLayout: ConstraintLayout? = null
    /**
     * Tapping this or medalBg leads to the same presenter call, medalsDetail.
     */
    internal var medalDescribeView: ImageView? = null
    internal var medalBg: ImageView? = null
    private var medalNameTv: BaseTextView? = null
    private var medalView: MedalWallView? = null
    private var medalProgressTv: BaseTextView? = null
    private var medalTotalProgressTv: BaseTextView? = null
    /**
     * Hidden together with the progress texts once the medal is at its maximum level.
     */
    private var progressLayout: FrameLayout? = null
    /**
     * Its width is set to a share of 50dp equal to currentProgressValue divided by
     * nextProgressValue.
     */
    private var progressView: View? = null
    /**
     * Shown instead of medalProgressLayout while the first medal has no acquiredTime greater than
     * 0.
     */
    private var unlockHint: BaseTextView? = null

    /**
     * Filled by both onLoadingSuccess and refreshSelectStyle, which use different rules when one
     * style or none is selected.
     */
    private var styleInfoTv: BaseTextView? = null

    /**
     * This and the next two stat views use the bundled bold typeface set in onInitViews.
     */
    private var guessSongCountTv: BaseTextView? = null
    private var mvpCountTv: BaseTextView? = null
    private var winRateTv: BaseTextView? = null

    internal var helpIcon: ImageView? = null

    //猜歌名教学按钮
    internal var teachView: ImageView? = null
    internal var newUserTask: ImageView? = null
    /**
     * Its visibility is set apart from newUserTask, so a reminder can show or hide on its own.
     */
    private var newUserTaskRemindView: RemindLampView? = null

    internal var teamUp: View? = null
    internal var quickMatch: View? = null
    /**
     * Its bottom margin is computed in loadAnim after the logo's first layout.
     */
    internal var styleLayout: View? = null

    /**
     * Created lazily on first use in onInitViews, and one instance serves every view registered
     * below.
     */
    private val clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Matching is by identity against the fields, so a view only works once its field
                // is assigned in onInitViews, and a view matching none of them is ignored.
                if (v == backIcon) {
                    activity?.finish()
                } else if (v == userPendant) {
                    val tag = v?.tag
                    if (tag is BaseUserEntity) {
                        mPresenter.onUserClick(tag)
                    }
                } else if (v == userInfoBg) {
                    mPresenter.toExploits()
                } else if (v == teachView) {
                    mPresenter.onTeachClick()
                } else if (v == newUserTask) {
                    mPresenter.onNewbieTask()
                } else if (v == medalDescribeView || v == medalBg) {
                    mPresenter.medalsDetail()
                } else if (v == teamUp) {
                    mPresenter.onTeamUp()
                } else if (v == quickMatch) {
                    mPresenter.onQuickMatch()
                } else if (v == styleLayout) {
                    mPresenter.selectStyle()
                } else if (v == helpIcon) {
                    mPresenter.onShowHelpDialog()
                }
            }
        }
    }


    override fun providePresenter(): GuessSongHomeContract.IPresenter = GuessSongHomePresenter()

    override fun provideModel(): GuessSongHomeContract.IModel = GuessSongHomeModel()

    override fun onInitViews(view: View) {
        //判断当前系统是否支持状态栏
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            // Top padding is the status bar height plus 10dp, so content starts below a status bar
            // the app can draw behind; when that is not supported the padding is left as it was.
            val paddingTop = StatusBarUtil.getStatusBarHeight(view.context) + DipPxConversion.dip2px(10f)
            view.setPadding(0, paddingTop, 0, 0)
        }

        backIcon = view.findViewById<ImageView>(R.id.backIcon)?.apply {
            this.setOnClickListener(clickListener)
        }

        contentLayout = view.findViewById(R.id.contentLayout)

        userInfoBg = view?.findViewById<View>(R.id.userInfoBg)?.apply {
            this.setOnClickListener(clickListener)
        }
        userPendant = view?.findViewById<PendantAvatarView>(R.id.userPendant)?.apply {
            this.setOnClickListener(clickListener)
        }

        medalDescribeView = view.findViewById<ImageView>(R.id.medalDescribeView)?.apply {
            this.setOnClickListener(clickListener)
        }

        medalBg = view.findViewById<ImageView>(R.id.medalBg)?.apply {
            this.setOnClickListener(clickListener)
        }

        medalProgressLayout = view.findViewById(R.id.medalProgressLayout)
        medalView = view.findViewById(R.id.medalView)
        medalNameTv = view.findViewById(R.id.medalNameTv)

        medalProgressTv = view.findViewById(R.id.medalProgressTv)
        medalTotalProgressTv = view.findViewById(R.id.medalTotalProgressTv)
        progressLayout = view.findViewById(R.id.progressLayout)
        progressView = view.findViewById(R.id.progressView)
        unlockHint = view.findViewById(R.id.unlockHint)

        nicknameTextView = view?.findViewById(R.id.nicknameView)

        styleLayout = view.findViewById<View>(R.id.styleLayout)?.apply {
            this.setOnClickListener(clickListener)
        }
        teamUp = view.findViewById<View>(R.id.teamUp)?.apply {
            this.setOnClickListener(clickListener)
        }
        quickMatch = view.findViewById<View>(R.id.quickMatch)?.apply {
            this.setOnClickListener(clickListener)
        }
        guessSongLogo = view.findViewById<AutoHeightDefaultAnimationView>(R.id.guessSongLogo)?.apply {
            this.setLoop(true)
        }
        // A tap on the failed page calls loadData again, which lets the user retry without leaving
        // the screen.
        stateFrameLayout = view.findViewById<NestedStateFrameLayout>(R.id.stateFrameLayout)?.apply {
            this.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    mPresenter.loadData()
                }
            })
        }
        teachView = view.findViewById<ImageView>(R.id.teachView)?.apply {
            this.setOnClickListener(clickListener)
        }

        newUserTask = view.findViewById<ImageView>(R.id.newUserTask)?.apply {
            this.setOnClickListener(clickListener)
        }

        helpIcon = view.findViewById<ImageView>(R.id.helpIcon)?.apply {
            this.setOnClickListener(clickListener)
        }

        newUserTaskRemindView = view.findViewById(R.id.newUserTaskRemindView)

        // Loaded once per onInitViews call and shared by the three stat views below.
        val typeFace = Typeface.createFromAsset(view.context.assets, "fonts/Kelson Sans Bold.ttf")

        guessSongCountTv = view.findViewById<BaseTextView>(R.id.guessSongCountTv)?.apply {
            this.typeface = typeFace
        }
        mvpCountTv = view.findViewById<BaseTextView>(R.id.mvpCountTv)?.apply {
            this.typeface = typeFace
        }
        winRateTv = view.findViewById<BaseTextView>(R.id.winRateTv)?.apply {
            this.typeface = typeFace
        }

        styleInfoTv = view.findViewById(R.id.styleInfoTv)
    }

    override fun onLoading() {
        // Only the state layout is switched here; contentLayout keeps whatever visibility it had.
        stateFrameLayout?.setState(1)
    }

    override fun onLoadingSuccess(homeInfo: GuessSongHomeInfo) {
        // Made visible again on every success because onLoadingFailed hides it.
        contentLayout?.visibility = View.VISIBLE
        stateFrameLayout?.setState(3)
        contentLayout?.let {
            it.setBackgroundResource(R.drawable.songquiz_home_bg)
        }
        val baseUserConfig = BaseUserConfig.ins()
        // The avatar and pendant are drawn, and the tag set, only when the loaded profile is the
        // logged-in user, because the pendant comes from that user's own config.
        if (homeInfo.userInfo.userId == baseUserConfig.userIdInt) {
            userPendant?.let {
                it.displayAvatarAndPendant(homeInfo.userInfo.portrait, baseUserConfig.userDressPendantUri)
                it.tag = homeInfo.userInfo
            }
        }

        nicknameTextView?.text = homeInfo.userInfo.nickname

        // "#.#" drops a trailing zero fraction and keeps at most one fractional digit, so 12 shows
        // as "12" and 12.34 as "12.3".
        val df = DecimalFormat("#.#")
        guessSongCountTv?.text = df.format(homeInfo.correctNum)
        mvpCountTv?.text = homeInfo.mvpNum.toString()
        winRateTv?.let {
            it.text = it.context.getString(R.string.percent, homeInfo.winRate)
        }
        // The teach button shows for players with 10 or fewer games: playNum 10 shows it and 11
        // hides it.
        showTeach(homeInfo.playNum <= 10)
        val medalInfoList = homeInfo.medalInfoList

        // Only the first medal in the list is shown; a null or empty list leaves all medal views
        // as they were.
        if (!medalInfoList.isNullOrEmpty()) {
            val medalInfo = medalInfoList[0]
            medalView?.let {
                // An acquired medal shows its progress layout and full level; an unacquired one
                // shows the unlock hint and calls setLevel with false.
                if (medalInfo.acquiredTime > 0) {
                    unlockHint?.visibility = View.GONE
                    medalProgressLayout?.visibility = View.VISIBLE
                    it.setTagUser(homeInfo.userInfo)
                    it.setLevel(medalInfo)
                } else {
                    unlockHint?.visibility = View.VISIBLE
                    medalProgressLayout?.visibility = View.GONE
                    it.setTagUser(homeInfo.userInfo)
                    it.setLevel(medalInfo, false)
                }
            }

            medalNameTv?.text = medalInfo.name

            // At the maximum level there is no next target, so the progress texts and bar are
            // hidden.
            if (medalInfo.level == medalInfo.maxLevel) {
                medalProgressTv?.visibility = View.GONE
                medalTotalProgressTv?.visibility = View.GONE
                progressLayout?.visibility = View.GONE
            } else {
                medalProgressTv?.let {
                    it.text = NumberUtil.formatNumber(it.context, medalInfo.currentProgressValue)
                }
                medalTotalProgressTv?.let {
                    it.text = it.context.getString(R.string.guess_song_home_room_member_all, NumberUtil.formatNumber(it.context, medalInfo.nextProgressValue))
                }
                progressLayout?.visibility = View.VISIBLE
                progressView?.apply {
                    // With currentProgressValue 30 and nextProgressValue 120 the ratio is 0.25, so
                    // the bar is a quarter of 50dp wide; multiplying by 1.0f forces float
                    // division, which integer division would truncate to 0.
                    val w = DipPxConversion.dip2px(50f) * (medalInfo.currentProgressValue / (medalInfo.nextProgressValue * 1.0f))
                    val lp = this.layoutParams
                    lp.width = w.toInt()
                }
            }
        }

        // Both flags come from the loaded info, and showNewbieTask applies each to its own view.
        showNewbieTask(homeInfo.hasNewbie(), homeInfo.hasNewbieRemind())


        // More than one style shows a count string; otherwise the name the loaded info provides is
        // shown as it is.
        if (homeInfo.selectStyle.size() > 1) {
            styleInfoTv?.let {
                it.text = it.context.getString(R.string.guess_song_home_select_style2, homeInfo.selectStyle.size())
            }
        } else {
            styleInfoTv?.text = homeInfo.userSelectStyleName
        }

    }

    override fun refreshSelectStyle(selectStyle: SparseArray<GuessSongStyleV2Entity>) {
        styleInfoTv?.let {
            // For two or more styles the count is shown, for exactly one its localized name, and
            // for none a hint string.
            it.text = when {
                selectStyle.size() > 1 -> it.context.getString(R.string.guess_song_home_select_style2, selectStyle.size())
                // findValidText from LangManager picks the text for the first and only entry's
                // name.
                selectStyle.size() == 1 -> LangManager.instance().findValidText(selectStyle.valueAt(0).name)
                else -> it.context.getString(R.string.guess_song_home_select_style_hint)
            }
        }
    }

    override fun onLoadingFailed() {
        stateFrameLayout?.setState(2)
        contentLayout?.visibility = View.GONE
    }


    /**
     * The local animation is requested by its id, and everything below runs only if the build
     * returns a non-null entity and the logo view exists.
     */
    override fun loadAnim() {
        LottieAnimationManager.ins().generateLocalAnimation(
            -105,
            object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity?) {
                    absLottieAnimationEntity?.let { entity ->
                        guessSongLogo?.let {
                            it.prepareAndPlayAnimation(entity)
                            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // Removed on the first call, so the margin is computed once,
                                    // after the first layout that follows the animation starting.
                                    it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    val location = IntArray(2)
                                    it.getLocationInWindow(location)
                                    val bottomMargin = DipPxConversion.dip2px(24f)
                                    // Stays 0 when stateFrameLayout is null, which keeps the
                                    // margin at the 24dp base.
                                    var h = 0
                                    stateFrameLayout?.let { stateLayout ->
                                        h = stateLayout.height
                                    }

                                    // With 1px per dp, h=800, logo height 200 and logo top 300,
                                    // the gap is 300, 14% of it is 42 and b is 66, which the cap
                                    // then lowers to 40; a gap of 100 gives 24+14=38, which stays.
                                    var b = bottomMargin
                                    if (h > 0) {
                                        //动画距离底部距离 + 动画底部距离父布局底部的距离 * 14%
                                        b = bottomMargin + ((h - it.height - location[1]) * 0.14f).toInt()
                                    }
                                    // The margin is capped at 40dp however tall the space below
                                    // the logo is.
                                    b = minOf(DipPxConversion.dip2px(40f), b)

                                    styleLayout?.let { style ->
                                        val lp = style.layoutParams as ConstraintLayout.LayoutParams
                                        lp.bottomMargin = b
                                        style.layoutParams = lp
                                    }
                                }
                            })
                        }

                    }
                }
            }
        )
    }

    override fun showTeach(show: Boolean) {
        teachView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showNewbieTask(show: Boolean, showRemind: Boolean) {
        newUserTask?.visibility = if (show) View.VISIBLE else View.GONE
        newUserTaskRemindView?.visibility = if (showRemind) View.VISIBLE else View.GONE
    }

    /**
     * True while the quick-match pulse should keep repeating; startQuickMatchAnimation checks it
     * before posting each new pass.
     */
    private var isStop: Boolean = false

    /**
     * Holds only the most recently posted pass, which is the one onAnimStop removes.
     */
    private var quickMatchPass: Runnable? = null

    /**
     * The flag is set before the first call because startQuickMatchAnimation returns at once while
     * it is false.
     */
    override fun onAnimStart() {
        isStop = true
        startQuickMatchAnimation()
    }

    /**
     * Clearing the flag also stops the chain that reaches its final end action, since the next
     * startQuickMatchAnimation posts nothing.
     */
    override fun onAnimStop() {
        isStop = false
        quickMatch?.removeCallbacks(quickMatchPass)
        quickMatch?.animate()?.cancel()
        quickMatch?.clearAnimation()
    }

    private fun startQuickMatchAnimation() {
        if (isStop) {
            // The pulse only runs while isStop is true, so onAnimStart sets it before starting and
            // onAnimStop clears it. onAnimStop also removes a pass already posted and cancels
            // a running pulse, so no stale pass continues after a stop.
            quickMatch?.let { quickMatch ->
                val pass = Runnable {
                    // One pass is two pulses, each growing to 1.1x and back in 100ms steps, about
                    // 400ms in all, and then re-enters startQuickMatchAnimation.
                    quickMatch.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100)
                        .withEndAction {
                            quickMatch.animate().scaleX(1f).scaleY(1f).setDuration(100)
                                .withEndAction {
                                    quickMatch.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100)
                                        .withEndAction {
                                            quickMatch.animate().scaleX(1f).scaleY(1f).setDuration(100)
                                                .withEndAction { startQuickMatchAnimation() }.start()
                                        }.start()
                                }.start()
                        }.start()
                }
                quickMatchPass = pass
                // Every pass waits 2000ms before it pulses, so the cycle repeats about every 2.4
                // seconds while running.
                quickMatch.postDelayed(pass, 2000)

            }
        }
    }


    override fun provideLayoutResId(): Int = R.layout.guess_song_home_fragment
}
