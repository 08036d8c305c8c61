/*
 * Shows the guess-and-draw home screen with the user's avatar, stats, first medal, room buttons
 * and a looping logo animation. Data arrives from the presenter in onReceivedGuessDrawHomeData or
 * onReceivedGuessDrawHomeDataFail. NestedStateFrameLayout is put in state 1 before each request,
 * state 3 on success and state 2 on a first-load failure. Its failed page re-requests through the
 * presenter. Every button click goes through one listener that forwards to a presenter method, and
 * the join button pulses in a loop that onReceivedViewStart starts and onReceivedViewStop halts.
 * Top margins of three elements are scaled once, from the measured height of the bottom spacer.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.home

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.guess.GuessDrawHomeEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * @desc 你画我猜首页
 */
class GuessDrawHomeFragment : BaseMVPFrameFragment2<GuessDrawHomeContract.IPresenter, GuessDrawHomeContract.IModel>(), GuessDrawHomeContract.IView {
    /**
     * Its tag holds the BaseUserEntity set by onReceivedGuessDrawHomeData, which the click
     * listener reads back to open the user panel.
     */
    private var avatarView: PendantAvatarView? = null
    private var nickName: BaseTextView? = null
    private var tvTacitNum: BaseTextView? = null
    private var tvChampionNum: BaseTextView? = null
    private var tvTotalScoreNum: BaseTextView? = null
    /**
     * Its top margin is increased in calculateViewSpace, along with ivDrawGuide's.
     */
    var ivCreateRoom: ImageView? = null
    private var ivJoinRoom: ImageView? = null
    /**
     * Carries the user in tag_0 and the medal in tag_1, written only when the medal list is
     * non-empty; a click before then does nothing.
     */
    private var ivMedalArea: ImageView? = null
    private var tvMedalLevel: BaseTextView? = null
    private var tvMedalUnlock: BaseTextView? = null
    private var tvMedalProgress: BaseTextView? = null
    private var pbMedalProgress: ProgressBar? = null
    private var medalView: MedalWallView? = null
    var ivDrawGuide: ImageView? = null
    private var lottieLogoView: AutoHeightDefaultAnimationView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var contentView: View? = null
    /**
     * Nullable, but only compared with == true, so null behaves like false; it gates each new pass
     * of the join-button animation.
     */
    private var isStop: Boolean? = false
    /**
     * One shared Runnable instance, so removeCallbacks in onReceivedViewStop can find and drop the
     * restart queued by postDelayed.
     */
    private val quickMatchRestartRunnable = Runnable { startQuickMatchAnimation() }
    override fun providePresenter(): GuessDrawHomePresenter {
        return GuessDrawHomePresenter()
    }

    override fun provideModel(): GuessDrawHomeModel {
        return GuessDrawHomeModel()
    }

    /**
     * A single listener serves every clickable view, dispatching on view id; ids not listed are
     * ignored.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.ivDrawGuide -> mPresenter.onReceivedOpenGuide()
                R.id.ivCreateRoom -> mPresenter.onReceivedCreateRoom()
                R.id.ivJoinRoom -> mPresenter.onReceivedJoinRoom()
                R.id.avatarView -> {
                    // The safe cast yields null when the tag is unset or of another type, and then
                    // no panel opens.
                    val data = v.tag as? BaseUserEntity
                    data?.let { entity ->
                        mPresenter.onReceivedOpenUserPanel(entity)
                    }
                }
                R.id.ivMedalArea -> {
                    val userInfo = v.getTag(R.id.tag_0) as? BaseUserEntity
                    val medal = v.getTag(R.id.tag_1) as? MedalWallsEntity
                    // Opens the medal wall only when both tags are present and of the expected
                    // types.
                    userInfo?.let { user -> medal?.let { m -> mPresenter.onReceivedOpenMedalWall(user, m) } }
                }
                R.id.ivQuestion -> mPresenter.onReceivedOpenQuestion()
                R.id.vHistory -> mPresenter.onReceivedOpenHistory()
                else -> {}
            }
        }
    }

    /**
     * Binds views and click handlers, starts the logo animation and puts the screen into state 1
     * with the content hidden until data arrives.
     */
    override fun onInitViews(view: View) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        contentView = view.findViewById(R.id.contentView)
        lottieLogoView = view.findViewById(R.id.lottieDrawLogo)
        ivMedalArea = view.findViewById(R.id.ivMedalArea)
        medalView = view.findViewById(R.id.medalView)
        tvMedalLevel = view.findViewById(R.id.tvMedalLevel)
        tvMedalUnlock = view.findViewById(R.id.tvMedalUnlock)
        tvMedalProgress = view.findViewById(R.id.tvMedalProgress)
        pbMedalProgress = view.findViewById(R.id.pbMedalProgress)
        avatarView = view.findViewById(R.id.avatarView)
        nickName = view.findViewById(R.id.nickName)
        tvTacitNum = view.findViewById(R.id.tvTacitNum)
        tvChampionNum = view.findViewById(R.id.tvChampionNum)
        tvTotalScoreNum = view.findViewById(R.id.tvTotalScoreNum)
        ivDrawGuide = view.findViewById(R.id.ivDrawGuide)
        ivCreateRoom = view.findViewById(R.id.ivCreateRoom)
        ivJoinRoom = view.findViewById(R.id.ivJoinRoom)
        ivCreateRoom?.setOnClickListener(clickListener)
        ivDrawGuide?.setOnClickListener(clickListener)
        ivMedalArea?.setOnClickListener(clickListener)
        avatarView?.setOnClickListener(clickListener)
        view.findViewById<View>(R.id.ivQuestion).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.ivJoinRoom).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.vHistory).setOnClickListener(clickListener)

        initLogoLottie()
        // Keeping content GONE here matters for onReceivedGuessDrawHomeDataFail, which shows the
        // failed state only while content is not visible.
        contentView?.visibility = View.GONE
        stateFrameLayout?.setState(1)
        stateFrameLayout?.setFailedPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            // Retry repeats the initial setup of hidden content and state 1 before asking the
            // presenter to load again.
            override fun onClicked() {
                contentView?.visibility = View.GONE
                stateFrameLayout?.setState(1)
                mPresenter.onReceivedGuessDrawHomeData()
            }
        })
        stateFrameLayout?.setEmptyPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            // The empty page needs no action.
            override fun onClicked() {
                //不用处理
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the fragment's view exists when the spacer and other views are
        // looked up.
        calculateViewSpace()
    }

    override fun onReceivedViewStart() {
        // Cleared before starting, otherwise startQuickMatchAnimation would return immediately
        // after an earlier stop.
        isStop = false
        startQuickMatchAnimation()
    }

    /**
     * Cancels the scale step now in progress and removes any postDelayed restart already queued.
     */
    override fun onReceivedViewStop() {
        // Setting the flag makes any later call to startQuickMatchAnimation return at once.
        isStop = true
        ivJoinRoom?.animate()?.cancel()
        ivJoinRoom?.removeCallbacks(quickMatchRestartRunnable)
    }

    /**
     * 根据底部留白的高度来调整元素的上边距实现适配
     */
    private fun calculateViewSpace() {
        val topTabSpace: View? = findViewById(R.id.vBottomSpace)
        val topRecord: View? = findViewById(R.id.vRecord)
        if (topTabSpace != null) {
            // Layout may run before the spacer has a height, so the listener waits for height > 0,
            // then removes itself so the += margins are applied only once. Example: height 400
            // adds 12 to vRecord, 60 to ivDrawGuide and 184 to ivCreateRoom.
            topTabSpace.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val height = topTabSpace.height
                    if (height > 0) {
                        topTabSpace.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        topRecord?.let {
                            // The cast requires these views to sit directly in a ConstraintLayout.
                            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.topMargin += (height * 0.03).toInt()
                            it.layoutParams = layoutParams
                        }

                        ivDrawGuide?.let {
                            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.topMargin += (height * 0.15).toInt()
                            it.layoutParams = layoutParams
                        }

                        ivCreateRoom?.let {
                            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.topMargin += (height * 0.46).toInt()
                            it.layoutParams = layoutParams
                        }
                    }
                }
            })
        }
    }

    private fun initLogoLottie() {
        // Looping is set before the animation is built, so playback repeats once the callback
        // starts it.
        lottieLogoView?.setLoop(true)
        LottieAnimationManager.ins().generateLocalAnimation(-102, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity?>() {
            override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity?) {
                super.onBuildFinished(absLottieAnimationEntity)
                // A null build result leaves the logo view without an animation.
                if (null != absLottieAnimationEntity) {
                    lottieLogoView?.prepareAndPlayAnimation(absLottieAnimationEntity)
                }
            }

        })
    }

    override fun onReceivedGuessDrawHomeData(entity: GuessDrawHomeEntity) {
        // The success path switches to state 3 and reveals the content that onInitViews and retry
        // hide.
        stateFrameLayout?.setState(3)
        contentView?.visibility = View.VISIBLE
        //设置头像
        nickName?.text = entity.user?.nickname ?: ""
        avatarView?.displayAvatarAndPendant(entity.user?.portrait, entity.pendant)
        // Stored for the avatar click handler.
        avatarView?.tag = entity.user
        tvTacitNum?.text = entity.tacitCount.toString()
        tvChampionNum?.text = entity.championCount.toString()
        tvTotalScoreNum?.text = entity.totalScore.toString()
        //勋章
        if (entity.medals.isNullOrEmpty()) {
            tvMedalProgress?.visibility = View.GONE
            tvMedalLevel?.visibility = View.GONE
            tvMedalUnlock?.visibility = View.VISIBLE
            pbMedalProgress?.visibility = View.GONE
            medalView?.setLevel(null)
        } else {
            // Only the first medal in the list is displayed.
            val medal = entity.medals?.get(0)
            medal?.let {
                ivMedalArea?.setTag(R.id.tag_0, entity.user)
                ivMedalArea?.setTag(R.id.tag_1, medal)
                // A positive acquiredTime selects the acquired layout; anything else falls to the
                // locked branch below.
                if (medal.acquiredTime > 0) {
                    // When level equals maxLevel the medal is complete, and the progress bar and
                    // text are hidden.
                    val isComplete = medal.maxLevel == medal.level
                    pbMedalProgress?.visibility = if (isComplete) View.GONE else View.VISIBLE
                    tvMedalProgress?.visibility = if (isComplete) View.GONE else View.VISIBLE
                    tvMedalUnlock?.visibility = View.GONE
                    tvMedalLevel?.visibility = View.VISIBLE
                    tvMedalLevel?.text = medal.name
                    if (!isComplete) {
                        // max is set before progress because ProgressBar clamps progress to the
                        // current max. Example: next 500 and current 120 fill the bar to 24%.
                        pbMedalProgress?.max = medal.nextProgressValue
                        pbMedalProgress?.progress = medal.currentProgressValue
                        val current =
                            NumberUtil.formatNumber(context, medal.currentProgressValue)
                        val next = NumberUtil.formatNumber(context, medal.nextProgressValue)
                        val string = tvMedalProgress?.context?.resources?.getString(
                            R.string.family_activity_month_day_formart,
                            current,
                            next
                        )
                        // Bold and white are applied to characters 0 until current.length of the
                        // formatted text, the span where the format places the current value
                        // first.
                        val progressSpannable = SpannableString(string)
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        val colorSpan = ForegroundColorSpan(Color.WHITE)
                        progressSpannable.setSpan(
                            boldSpan,
                            0,
                            current.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        // The inclusive flags differ only when text is inserted at a span edge;
                        // this text is set once, so both spans cover the same range.
                        progressSpannable.setSpan(
                            colorSpan,
                            0,
                            current.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        tvMedalProgress?.setText(progressSpannable)
                    }
                    // The medal view shows the medal level and remembers the user for its own
                    // handling.
                    medalView?.let {
                        it.setLevel(medal as SimpleMedalWallEntity)
                        it.setTagUser(entity.user)
                    }
                } else {//未获得
                    pbMedalProgress?.visibility = View.GONE
                    tvMedalProgress?.visibility = View.GONE
                    tvMedalLevel?.visibility = View.GONE
                    tvMedalUnlock?.visibility = View.VISIBLE
                    medalView?.let {
                        // The locked branch passes false as the second argument to setLevel.
                        it.setLevel(medal as SimpleMedalWallEntity, false)
                        it.setTagUser(entity.user)
                    }
                }
            }
        }
    }

    override fun onReceivedGuessDrawHomeDataFail(errNo: Int, errMsg: String?) {
        // A failure after content is already visible keeps the old data on screen instead of
        // switching to state 2.
        if (contentView == null || contentView?.visibility != View.VISIBLE) {
            stateFrameLayout?.setState(2)
        }
    }

    /**
     * 启动加入房间按钮轻轻抖动
     */
    private fun startQuickMatchAnimation() {
        // This check ends the loop: once stopped, the queued restart runnable does nothing.
        if (isStop == true) {
            return
        }
        ivJoinRoom?.let {
            // One pass scales 1.05 → 0.95 → 1.05 → 1.0 at 160 ms per step (640 ms), then waits
            // 4000 ms before repeating, about 4.64 s per cycle.
            val duration = 160L
            val maxScale = 1.05f
            val minScale = 0.95f
            val pauseTime = 4000L
            // Each step starts the next from its end action; ViewPropertyAnimator skips end
            // actions for a cancelled animation, so cancel() in onReceivedViewStop breaks the
            // chain.
            it.animate().scaleX(maxScale).scaleY(maxScale).setDuration(duration).withEndAction {
                it.animate().scaleX(minScale).scaleY(minScale).setDuration(duration).withEndAction {
                    it.animate().scaleX(maxScale).scaleY(maxScale).setDuration(duration).withEndAction {
                        it.animate().scaleX(1f).scaleY(1f).setDuration(duration).withEndAction {
                            it.postDelayed(quickMatchRestartRunnable, pauseTime)
                        }.start()
                    }.start()
                }.start()
            }.start()
        }
    }

    /**
     * Inflated layout for this fragment; every id looked up above must exist in it.
     */
    override fun provideLayoutResId(): Int {
        return R.layout.fragment_guess_draw_home
    }
}
