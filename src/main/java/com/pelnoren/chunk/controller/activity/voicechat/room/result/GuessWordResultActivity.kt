/*
 * Shows the end-of-round results of the guess-word game and plays up to two celebration overlays.
 * The activity does little until the presenter from GuessWorkResultContract calls
 * onReceivedPageInit. At that point it picks the spectator or player layout, fills in the player's
 * own rank, score, level and heart partner, passes the ranking list to GuessWordResultAdapter and
 * starts the next-round countdown. If there is an MVP, its ViewStub overlay is inflated and a 3000
 * ms ValueAnimator drives every part of it. The heart-pair overlay starts only when that animator
 * ends, or at once when there is no MVP. Share, follow, close, countdown and screen-recording
 * events go back and forth through the presenter, and the recording overlay is added to the parent
 * of the content root.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.result

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking.GuessWordRankingActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.history.MyGuessHistoryActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.VoiceChatRoomScreenRecordingHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusObservable
import com.pelnoren.chunk.controller.adapter.guess.GuessWordResultAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R
import com.zbar.lib.util.ZXingUtils
import kotlin.math.ceil

/**
 * View side of the result page. Every view field stays null until initView binds it. Player-only
 * fields also stay null when the spectator layout is used, which is why each access goes through a
 * safe call.
 */
class GuessWordResultActivity : BaseMVPFrameActivity<GuessWorkResultContract.IPresenter, GuessWorkResultContract.IModel>(), GuessWorkResultContract.IView {
    private var guessWordResultIvLeft: ImageView? = null
    private var guessWordResultIvRight: ImageView? = null
    private var guessWordResultIvHeart: View? = null
    private var guessWordResultIvFollow: View? = null
    private var guessWordResultTvLeft: NicknameView? = null
    private var guessWordResultTvRight: NicknameView? = null
    private var guessWordResultRecycler: RecyclerView? = null
    private var guessWordResultTvBackTiming: BaseTextView? = null
    private var guessWordResultTvRankMine: BaseTextView? = null
    private var guessWordResultTvScoreMine: BaseTextView? = null
    private var guessWordResultIvLevelMine: ImageView? = null
    /**
     * Bound lazily the first time a share image is built; tapping it hides the preview again.
     */
    private var guessWordResultIvShareBg: ImageView? = null

    private var guessWordResultTvStatisticMyCorrectCount: BaseTextView? = null
    private var guessWordResultTvStatisticOtherCorrectCount: BaseTextView? = null
    private var guessWordResultTvStatisticMvpCount: BaseTextView? = null

    /**
     * Circle-cropped options with the default head as placeholder. They are built in
     * onReceivedPageInit and used by every avatar load, including those in both overlays.
     */
    private var avatarOption: DisplayImageOptions? = null
    private var adapter: GuessWordResultAdapter? = null

    private var guessWordResultTvRank: BaseTextView? = null
    private var guessWordResultTvRecord: BaseTextView? = null

    /**
     * The animators are kept in fields so that the overlay close buttons and
     * onReceivedClickToClose can cancel them.
     */
    private var valueAnimationMVP: ValueAnimator? = null
    private var valueAnimationHeart: ValueAnimator? = null
    private var guessWordResultLayoutAnimMVP: ViewStub? = null
    /**
     * ViewStub for the heart overlay. After inflation, ViewStub forwards setVisibility to the
     * inflated view, so setting GONE on this field hides the whole overlay.
     */
    internal var guessWordResultLayoutAnimHeart: ViewStub? = null
    /**
     * Built once in initView and placed into every share image that is generated afterwards.
     */
    private var qrCode: Bitmap? = null
    /**
     * Each showStatisticAnimation call overwrites this field, so it holds the last of the three
     * counters started.
     */
    private var valueAnimatorStatistic: ValueAnimator? = null

    /**
     * Single listener shared by every clickable view on the page and in both overlays; it
     * dispatches on the view id.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.guess_word_result_iv_back -> {
                    mPresenter.closeResultPage(true)
                }
                R.id.guess_word_result_iv_share -> {
                    mPresenter.buildShareImage()
                }
                R.id.guess_word_result_iv_left -> {
                    openUserPanelDialog(BaseUserConfig.ins().newUserEntity(), panelListener)
                }
                R.id.guess_word_result_iv_follow, R.id.guess_word_result_iv_right -> {
                    // The right avatar and the follow icon get this listener only in the branch of
                    // onReceivedPageInit where provideMyHeart returned a user, so the !! expects
                    // that user to still be present.
                    openUserPanelDialog(mPresenter.provideMyHeart()!!, panelListener)
                }
                R.id.guess_word_result_tv_rank -> {
                    //跳转排行页面
                    GuessWordRankingActivity.open(this@GuessWordResultActivity)
                }
                R.id.guess_word_result_tv_record -> {
                    //跳转竞猜历史记录
                    MyGuessHistoryActivity.open(this@GuessWordResultActivity)
                }
                R.id.guess_word_result_iv_share_bg -> {
                    guessWordResultIvShareBg?.visibility = View.GONE
                }
                R.id.guessWordResultSubMVPIvClose -> {
                    // Cancelling rather than hiding is intentional: ValueAnimator.cancel also
                    // fires onAnimationEnd. That end handler hides the overlay, pauses the audio
                    // and starts the heart overlay. When the animator is no longer running, the
                    // button only hides the overlay.
                    if (valueAnimationMVP?.isRunning == true) {
                        valueAnimationMVP?.cancel()
                    } else
                        guessWordResultLayoutAnimMVP?.visibility = View.GONE
                }
                R.id.guessWordResultSubMVPTvFollow -> {
                    //关注MVP
                    mPresenter.followMVP()
                }
                R.id.guessWordResultSubHeartIvClose -> {
                    // As with the MVP overlay, cancel fires onAnimationEnd, which runs the
                    // scale-out dismissal and pauses the audio.
                    if (valueAnimationHeart?.isRunning == true) {
                        valueAnimationHeart?.cancel()
                    } else
                        guessWordResultLayoutAnimHeart?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Passed only when the player opens the panel for themselves or their heart partner. It keeps
     * the follow icon in step with follow changes made inside the panel.
     */
    private val panelListener: UserPanelDialog.UserPanelListener = object: UserPanelDialog.UserPanelListenerAdapter() {
        override fun onFollowStatusChanged(user: PanelUserEntity?, relationship: Int) {
            // A followed relationship hides the icon; unfollowing shows it again.
            guessWordResultIvFollow?.visibility = if (RelationShipEnum.isFollowed(relationship)) View.GONE else View.VISIBLE
        }
    }

    override fun providePresenter(): GuessWorkResultContract.IPresenter?
            = GuessWorkResultPresenter()

    override fun provideModel(): GuessWorkResultContract.IModel?
            = GuessWorkResultModel()

    /**
     * Only asks the presenter to load data; the views are built later, when the presenter calls
     * onReceivedPageInit.
     */
    override fun initData() {
        mPresenter?.initResultData()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
    }

    override fun hasTryContentFrameLayout(): Boolean {
        return true
    }

    private var mParentViewGroup: ViewGroup? = null

    /**
     * Called from onReceivedPageInit instead of initViews because the choice of layout depends on
     * presenter data.
     */
    private fun initView() {
        val isSpectator = mPresenter.provideIsSpectator()
        // A null answer counts as spectator here, so only an explicit false gives the player
        // layout.
        setContentView(if(isSpectator != false) R.layout.layout_guess_word_result_spectator else R.layout.layout_guess_word_result)
        // The parent of the root view is saved. It later hosts the screen-recording overlay and
        // supplies the height used to measure the share image.
        val parent = findViewById<View>(R.id.guess_word_result_layout_root).parent
        if (parent is ViewGroup){
            mParentViewGroup = parent
            // The recording callback is registered only when that parent exists, since the
            // recording overlay has nowhere else to go.
            mPresenter.setRecordScreenCallback(iRecordScreenCallback)
        }
        // The status bar was made translucent in initViews, so these four views are pushed down by
        // its height.
        fullScreen(findViewById(R.id.guess_word_result_tv_title))
        fullScreen(findViewById(R.id.guess_word_result_layout_content))
        fullScreen(findViewById(R.id.guess_word_result_iv_back))
        fullScreen(findViewById(R.id.guess_word_result_iv_share))
        findViewById<View>(R.id.guess_word_result_iv_back).setOnClickListener(mClickListener)
        findViewById<View>(R.id.guess_word_result_iv_share).setOnClickListener(mClickListener)
        // 65 dp square QR code for the guess home link, generated once and reused by
        // buildShareImage.
        qrCode = ZXingUtils().createBitmapOfQRCodeWithSmooth(HelperUtils.getHelperAppInstance().branchGuessHomeLink, DipPxConversion.dip2px(65f), DipPxConversion.dip2px(65f))
        // One decoded background bitmap is shared by every rounded background drawable created
        // below.
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.guess_end_bg)
        // Player-only views. Here null counts as not spectator, the opposite of the layout choice
        // above.
        if(isSpectator != true) {
            findViewById<ImageView>(R.id.guess_word_result_iv_top_background).background = RoundedBitmapDisplayer.RoundedDrawable(bitmap, resources.getDimensionPixelSize(R.dimen.padding_large), 0)
            findViewById<ImageView>(R.id.guess_word_result_iv_top_background_small).background = RoundedBitmapDisplayer.RoundedDrawable(bitmap, resources.getDimensionPixelSize(R.dimen.padding_large), 0)
            guessWordResultIvLeft = findViewById(R.id.guess_word_result_iv_left)
            guessWordResultIvRight = findViewById(R.id.guess_word_result_iv_right)
            guessWordResultTvLeft = findViewById(R.id.guess_word_result_tv_left)
            guessWordResultTvRight = findViewById(R.id.guess_word_result_tv_right)
            guessWordResultIvHeart = findViewById(R.id.guess_word_result_iv_heart)
            guessWordResultIvFollow = findViewById(R.id.guess_word_result_iv_follow)
            guessWordResultTvRankMine = findViewById(R.id.guess_word_result_tv_rank_mine)
            // Typeface.createFromAsset throws if the asset is missing; the same typeface is
            // applied to both the rank and score texts.
            val typeface = Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf")
            guessWordResultTvRankMine?.typeface = typeface
            guessWordResultTvScoreMine = findViewById(R.id.guess_word_result_tv_score_mine)
            guessWordResultTvScoreMine?.typeface = typeface
            guessWordResultIvLevelMine = findViewById(R.id.guess_word_result_iv_level_mine)

            guessWordResultTvStatisticMyCorrectCount = findViewById(R.id.guess_word_result_tv_statistic_my_correct_count)
            guessWordResultTvStatisticOtherCorrectCount = findViewById(R.id.guess_word_result_tv_statistic_other_correct_count)
            guessWordResultTvStatisticMvpCount = findViewById(R.id.guess_word_result_tv_statistic_mvp_count)
        }

        findViewById<ImageView>(R.id.guess_word_result_iv_mid_background).background = RoundedBitmapDisplayer.RoundedDrawable(bitmap, resources.getDimensionPixelSize(R.dimen.padding_large), 0)

        guessWordResultRecycler = findViewById(R.id.guess_word_result_recycler)
        // Vertical, non-reversed list for the ranking rows.
        guessWordResultRecycler?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The layout animation must be attached before rows are laid out, or the first batch
        // appears without the fall-down effect.
        initAnim()

        guessWordResultTvRank = findViewById(R.id.guess_word_result_tv_rank)
        guessWordResultTvRecord = findViewById(R.id.guess_word_result_tv_record)
        guessWordResultTvBackTiming = findViewById(R.id.guess_word_result_tv_back_timing)

        guessWordResultTvRank?.setOnClickListener(mClickListener)
        guessWordResultTvRecord?.setOnClickListener(mClickListener)

        // Both stubs are still uninflated here. Each is inflated at most once, later, when its
        // overlay starts.
        guessWordResultLayoutAnimMVP = findViewById(R.id.guess_word_result_layout_anim_mvp)
        guessWordResultLayoutAnimHeart = findViewById(R.id.guess_word_result_layout_anim_heart)
    }

    /**
     * Moves a view below the translucent status bar by adding statusBarHeight to its top padding.
     * A fixed height grows by the same amount, so the visible part keeps its size.
     */
    private fun fullScreen(title: View) {
        val titleParam = title.layoutParams
        // WRAP_CONTENT and MATCH_PARENT are negative constants, and adding pixels to them would
        // produce a wrong size, so only fixed heights are enlarged. Example: a 144 px title with a
        // 72 px status bar becomes 216 px tall with 72 px more top padding.
        if (titleParam.height != ViewGroup.LayoutParams.WRAP_CONTENT && titleParam.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            titleParam.height = titleParam.height + statusBarHeight
        }

        // Turned off so the system's own inset padding does not stack on top of the manual
        // padding.
        title.fitsSystemWindows = false
        title.setPadding(title.paddingLeft, title.paddingTop + statusBarHeight, title.paddingRight, title.paddingBottom)
    }

    private fun initAnim() {
        val controller = LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_animation_falldown))
        controller.order = LayoutAnimationController.ORDER_NORMAL
        // Each child starts 0.3 of the item animation's duration after the previous one, in list
        // order.
        controller.delay = 0.3f
        guessWordResultRecycler?.layoutAnimation = controller
    }

    /**
     * Binds the MVP overlay inflated from its stub, then runs one ValueAnimator whose value every
     * helper below reads as a millisecond-like timeline.
     */
    private fun initMVPAnimation(root: View) {
        val guessWordResultSubMVPIvBackground = root.findViewById<View?>(R.id.guessWordResultSubMVPIvBackground)
        val guessWordResultSubMVPIvYaHu = root.findViewById<View?>(R.id.guessWordResultSubMVPIvYaHu)
        val guessWordResultSubMVPIvLight = root.findViewById<View?>(R.id.guessWordResultSubMVPIvLight)
        // The pivot is set to the centre of a 195×127 dp box so the light scales out from its
        // middle.
        guessWordResultSubMVPIvLight?.pivotX = DipPxConversion.dip2px(this, 195f) / 2f
        guessWordResultSubMVPIvLight?.pivotY = DipPxConversion.dip2px(this, 127f) / 2f
        val guessWordResultSubMVPIvMVP = root.findViewById<View?>(R.id.guessWordResultSubMVPIvMVP)
        val guessWordResultSubMVPIvAvatar = root.findViewById<ImageView?>(R.id.guessWordResultSubMVPIvAvatar)
        val guessWordResultSubMVPTvNickname = root.findViewById<NicknameView>(R.id.guessWordResultSubMVPTvNickname)
        var guessWordResultSubMVPTvFollow: View? = root.findViewById(R.id.guessWordResultSubMVPTvFollow)

        val mvp = mPresenter.provideMVP()
        // Follow is hidden when the MVP is the logged-in user or already a friend. Nulling the
        // local makes showSubMVPTvFollow do nothing, so later frames never show the button again.
        // The caller only inflates this overlay when provideMVP is not null.
        if(BaseUserConfig.ins().isLogin(mvp!!.userId) || IMManagerParty.instance().extChat.hasFriend(mvp.userId)) {
            guessWordResultSubMVPTvFollow?.visibility = View.GONE
            guessWordResultSubMVPTvFollow = null
        } else {
            guessWordResultSubMVPTvFollow?.visibility = View.VISIBLE
            guessWordResultSubMVPTvFollow?.setOnClickListener(mClickListener)
        }

        root.findViewById<View>(R.id.guessWordResultSubMVPIvClose).setOnClickListener(mClickListener)

        // Loads the MVP avatar with the circular options built in onReceivedPageInit.
        ImageLoader.ins().displayImage(mvp.portrait, guessWordResultSubMVPIvAvatar, avatarOption)
        guessWordResultSubMVPTvNickname?.setNickname(mvp)

        // ValueAnimator spaces these seven keyframes evenly over the 3000 ms, so each of the six
        // intervals lasts 500 ms. The value goes 0→250 in the first 500 ms, reaches 670 at 2500 ms
        // and runs 670→3000 in the last 500 ms.
        valueAnimationMVP = ValueAnimator.ofInt(0, 250, 350, 420, 550, 670, 3000)
        valueAnimationMVP?.setDuration(3000)
        valueAnimationMVP?.repeatCount = 0
        // Every helper gets the same value and clamps it to its own window, so the elements
        // stagger their starts from a single clock.
        valueAnimationMVP?.addUpdateListener {
            rotateSubMVPIvBackground(guessWordResultSubMVPIvBackground, it.animatedValue as Int)
            scaleSubMVPIvYaHu(guessWordResultSubMVPIvYaHu, it.animatedValue as Int)
            scaleSubMVPIvLight(guessWordResultSubMVPIvLight, it.animatedValue as Int)
            scaleSubMVPIvMVP(guessWordResultSubMVPIvMVP, it.animatedValue as Int)
            scaleSubMVPIvAvatar(guessWordResultSubMVPIvAvatar, it.animatedValue as Int)
            showSubMVPTvNickname(guessWordResultSubMVPTvNickname, it.animatedValue as Int)
            showSubMVPTvFollow(guessWordResultSubMVPTvFollow, it.animatedValue as Int)
        }
        valueAnimationMVP?.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Also runs after cancel(), because ValueAnimator calls onAnimationEnd after
            // onAnimationCancel. Closing early therefore still pauses the audio and moves on to
            // the heart overlay.
            override fun onAnimationEnd(animation: Animator) {
                guessWordResultLayoutAnimMVP?.visibility = View.GONE
                mPresenter.pauseBackgroundAudio()
                //播放爱心动画
                startHeartAnim()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })
        valueAnimationMVP?.start()
        // The MVP audio starts together with the animator. pauseBackgroundAudio in the end
        // listener stops it.
        mPresenter.playMVPBackgroundAudio()
    }

    /**
     * Scales the backdrop from 0 to full size over values 0–420 and rotates it linearly across the
     * whole run.
     */
    private fun rotateSubMVPIvBackground(guessWordResultSubMVPIvBackground: View?, duration: Int) {
        if (duration < 0) return
        val tempDuration = if (duration > 420) 420 else duration
        guessWordResultSubMVPIvBackground?.scaleX = tempDuration / 420f
        guessWordResultSubMVPIvBackground?.scaleY = tempDuration / 420f
        // 180 degrees over the full 3000 range, for example value 1500 gives 90 degrees. Values
        // above 3000 are held at 180.
        guessWordResultSubMVPIvBackground?.rotation = if(duration > 3000) 3000f * 180f / 3000 else duration * 180f / 3000
    }

    /**
     * Hidden until value 250, then grows from 0 to full scale by 670.
     */
    private fun scaleSubMVPIvYaHu(guessWordResultSubMVPIvYaHu: View?, duration: Int) {
        if (duration < 0) return
        if (duration < 250) {
            guessWordResultSubMVPIvYaHu?.visibility = View.INVISIBLE
            return
        }
        guessWordResultSubMVPIvYaHu?.visibility = View.VISIBLE
        val tempDuration = if(duration > 670) 670 else duration
        // Example: value 460 gives (460 − 250) / 420 = 0.5; anything at or above 670 stays at 1.
        val scale = (tempDuration - 250) / 420f
        guessWordResultSubMVPIvYaHu?.scaleX = scale
        guessWordResultSubMVPIvYaHu?.scaleY = scale
    }

    /**
     * Grows linearly from 0 to full scale over values 0–420 and then holds.
     */
    private fun scaleSubMVPIvLight(guessWordResultSubMVPIvLight: View?, duration: Int) {
        if (duration < 0) return
        val tempDuration = if(duration > 420) 420 else duration
        val tempScaleX = tempDuration / 420f
        guessWordResultSubMVPIvLight?.scaleX = tempScaleX
        guessWordResultSubMVPIvLight?.scaleY = tempScaleX
    }

    /**
     * Hidden before 420, then shrinks from 2× to 1× between 420 and 670, as if landing.
     */
    private fun scaleSubMVPIvMVP(guessWordResultSubMVPIvMVP: View?, duration: Int) {
        if (duration < 0) return
        if (duration < 420) {
            guessWordResultSubMVPIvMVP?.visibility = View.INVISIBLE
            return
        }
        // The first visible frame starts at 2× so the label never appears at a leftover scale.
        if(guessWordResultSubMVPIvMVP?.visibility != View.VISIBLE) {
            guessWordResultSubMVPIvMVP?.scaleX = 2f
            guessWordResultSubMVPIvMVP?.scaleY = 2f
        }
        guessWordResultSubMVPIvMVP?.visibility = View.VISIBLE


        val tempDuration = if(duration > 670) 670 else duration
        // Example: value 545 gives 2 − 125 / 250 = 1.5.
        val scaleX = 2f - (tempDuration - 420) / 250f
        guessWordResultSubMVPIvMVP?.scaleX = scaleX
        guessWordResultSubMVPIvMVP?.scaleY = scaleX
    }

    /**
     * Overshoot pop: grows to 1.5× by value 350, then settles to 1× by 550.
     */
    private fun scaleSubMVPIvAvatar(guessWordResultSubMVPIvAvatar: ImageView?, duration: Int) {
        if (duration < 0) return
        // Growing phase. The tag records that the previous frame was still before 350.
        if (duration < 350) {
            val rate = duration * 1.5f / 350
            guessWordResultSubMVPIvAvatar?.scaleX = rate
            guessWordResultSubMVPIvAvatar?.scaleY = rate
            guessWordResultSubMVPIvAvatar?.tag = 1
        } else {
            // On the first frame past 350 the tag is still set, so that frame shows exactly the
            // 1.5× peak even when frame timing skips over 350. The tag is then cleared so later
            // frames shrink. Example: value 450 gives 1.5 − 100 × 0.5 / 200 = 1.25.
            if (guessWordResultSubMVPIvAvatar?.tag != null) {
                guessWordResultSubMVPIvAvatar.scaleX = 1.5f
                guessWordResultSubMVPIvAvatar.scaleY = 1.5f
            } else {
                val tempDuration = if(duration > 550) 550 else duration
                val rate = 1.5f - (tempDuration - 350) * 0.5f / 200
                guessWordResultSubMVPIvAvatar?.scaleX = rate
                guessWordResultSubMVPIvAvatar?.scaleY = rate
            }
            guessWordResultSubMVPIvAvatar?.tag = null
        }
    }

    /**
     * The nickname simply appears at value 250, with no scaling.
     */
    private fun showSubMVPTvNickname(guessWordResultSubMVPTvNickname: NicknameView, duration: Int) {
        if (duration < 0) return
        if (duration < 250) {
            guessWordResultSubMVPTvNickname.visibility = View.INVISIBLE
            return
        }
        guessWordResultSubMVPTvNickname.visibility = View.VISIBLE
    }

    /**
     * Same 250 threshold as the nickname. A null view, used for self or friend, is left as it is.
     */
    private fun showSubMVPTvFollow(guessWordResultSubMVPTvFollow: View?, duration: Int) {
        if (duration < 0) return
        if (duration < 250) {
            guessWordResultSubMVPTvFollow?.visibility = View.INVISIBLE
            return
        }
        guessWordResultSubMVPTvFollow?.visibility = View.VISIBLE
    }

    /**
     * Does nothing without a best heart pair. Otherwise it inflates the heart stub and starts its
     * animation.
     */
    private fun startHeartAnim() {
        if(mPresenter.provideBestHeart() == null) return
        val heart = guessWordResultLayoutAnimHeart?.inflate()
        heart?.let { initHeartAnimation(it) }
    }

    /**
     * Fills both avatars and nicknames of the best heart pair, then drives the overlay with a 3000
     * ms ValueAnimator in the same way as the MVP overlay.
     */
    private fun initHeartAnimation(root: View) {
        val guessWordResultSubHeartIvBackground = root.findViewById<View>(R.id.guessWordResultSubHeartIvBackground)
        val guessWordResultSubHeartIvHearts = root.findViewById<View>(R.id.guessWordResultSubHeartIvHearts)
        val guessWordResultSubHeartIvHeart1 = root.findViewById<View>(R.id.guessWordResultSubHeartIvHeart1)
        val guessWordResultSubHeartIvHeart2 = root.findViewById<View>(R.id.guessWordResultSubHeartIvHeart2)
        val guessWordResultSubHeartIvHeart = root.findViewById<View>(R.id.guessWordResultSubHeartIvHeart)
        val guessWordResultSubHeartIvAvatarLeft = root.findViewById<ImageView>(R.id.guessWordResultSubHeartIvAvatarLeft)
        val guessWordResultSubHeartTvAvatarLeft = root.findViewById<NicknameView>(R.id.guessWordResultSubHeartTvAvatarLeft)
        val guessWordResultSubHeartIvAvatarRight = root.findViewById<ImageView>(R.id.guessWordResultSubHeartIvAvatarRight)
        val guessWordResultSubHeartTvAvatarRight = root.findViewById<NicknameView>(R.id.guessWordResultSubHeartTvAvatarRight)
        val guessWordResultSubHeartIvClose = root.findViewById<View>(R.id.guessWordResultSubHeartIvClose)

        val bestHeart = mPresenter.provideBestHeart()
        ImageLoader.ins().displayImage(bestHeart?.first?.portrait, guessWordResultSubHeartIvAvatarLeft, avatarOption)
        guessWordResultSubHeartTvAvatarLeft.setNickname(bestHeart?.first)
        ImageLoader.ins().displayImage(bestHeart?.second?.portrait, guessWordResultSubHeartIvAvatarRight, avatarOption)
        guessWordResultSubHeartTvAvatarRight.setNickname(bestHeart?.second)

        guessWordResultSubHeartIvClose.setOnClickListener(mClickListener)

        // The helpers skip value 0, so these zero scales are what shows on the first frame.
        guessWordResultSubHeartIvAvatarLeft.scaleX = 0f
        guessWordResultSubHeartIvAvatarLeft.scaleY = 0f
        guessWordResultSubHeartTvAvatarLeft.scaleX = 0f
        guessWordResultSubHeartTvAvatarLeft.scaleY = 0f
        guessWordResultSubHeartIvAvatarRight.scaleX = 0f
        guessWordResultSubHeartIvAvatarRight.scaleY = 0f
        guessWordResultSubHeartTvAvatarRight.scaleX = 0f
        guessWordResultSubHeartTvAvatarRight.scaleY = 0f

        // Six keyframes over 3000 ms make five 600 ms intervals. The value goes 0→300 in the first
        // 600 ms and 460→600 between 1800 and 2400 ms; the last 600 ms covers 600→3000.
        valueAnimationHeart = ValueAnimator.ofInt(0, 300, 350, 460, 600, 3000)
        valueAnimationHeart?.setDuration(3000)
        valueAnimationHeart?.repeatCount = 0
        valueAnimationHeart?.addUpdateListener {
            scaleHeartIvBackground(guessWordResultSubHeartIvBackground, it.animatedValue as Int)
            scaleHeartIvHearts(guessWordResultSubHeartIvHearts, guessWordResultSubHeartIvHeart1, guessWordResultSubHeartIvHeart2, guessWordResultSubHeartIvHeart, it.animatedValue as Int)
            scaleHeartIvAvatarLeft(guessWordResultSubHeartIvAvatarLeft, guessWordResultSubHeartTvAvatarLeft, guessWordResultSubHeartIvAvatarRight, guessWordResultSubHeartTvAvatarRight, it.animatedValue as Int)
        }
        valueAnimationHeart?.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Fired both on natural end and after cancel. It shrinks the overlay away and stops
            // the heart audio.
            override fun onAnimationEnd(animation: Animator) {
                dismissLayoutAnimHeart(root)
                mPresenter.pauseBackgroundAudio()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })
        valueAnimationHeart?.start()
        mPresenter.playHeartBackgroundAudio()
    }

    /**
     * Backdrop scales to full size by value 350 and rotates throughout the run.
     */
    private fun scaleHeartIvBackground(guessWordResultSubHeartIvBackground: View, duration: Int) {
        // Value 0 is skipped, leaving the backdrop at its layout state on the first frame.
        if (duration <= 0) return
        val tempDuration = if (duration > 350) 350 else duration
        guessWordResultSubHeartIvBackground.scaleX = tempDuration / 350f
        guessWordResultSubHeartIvBackground.scaleY = tempDuration / 350f
        // Reaches 186 degrees at value 3000, for example 93 degrees at 1500.
        guessWordResultSubHeartIvBackground.rotation = duration * 186f / 3000
    }

    /**
     * The four heart images share one timing: hidden before 350, then shrinking from 2× to 1× by
     * 600.
     */
    private fun scaleHeartIvHearts(guessWordResultSubHeartIvHearts: View, guessWordResultSubHeartIvHeart1: View, guessWordResultSubHeartIvHeart2: View, guessWordResultSubHeartIvHeart: View, duration: Int) {
        if (duration <= 0) return
        if (duration < 350) {
            guessWordResultSubHeartIvHearts.visibility = View.INVISIBLE
            guessWordResultSubHeartIvHeart1.visibility = View.INVISIBLE
            guessWordResultSubHeartIvHeart2.visibility = View.INVISIBLE
            guessWordResultSubHeartIvHeart.visibility = View.INVISIBLE
            // All four views are tagged, but only the Hearts view's tag is read and cleared later.
            guessWordResultSubHeartIvHearts.tag = 1
            guessWordResultSubHeartIvHeart1.tag = 1
            guessWordResultSubHeartIvHeart2.tag = 1
            guessWordResultSubHeartIvHeart.tag = 1
        } else {
            // The first frame past 350 is pinned at 2×, whatever value it lands on.
            if (guessWordResultSubHeartIvHearts.tag != null) {
                guessWordResultSubHeartIvHearts.scaleX = 2f
                guessWordResultSubHeartIvHearts.scaleY = 2f
                guessWordResultSubHeartIvHeart1.scaleX = 2f
                guessWordResultSubHeartIvHeart1.scaleY = 2f
                guessWordResultSubHeartIvHeart2.scaleX = 2f
                guessWordResultSubHeartIvHeart2.scaleY = 2f
                guessWordResultSubHeartIvHeart.scaleX = 2f
                guessWordResultSubHeartIvHeart.scaleY = 2f
            } else {
                val tempDuration = if(duration > 600) 600 else duration
                // Example: value 475 gives 2 − 125 / 250 = 1.5; from 600 on the scale is 1.
                val scale = 2f - (tempDuration - 350) / 250f
                guessWordResultSubHeartIvHearts.scaleX = scale
                guessWordResultSubHeartIvHearts.scaleY = scale
                guessWordResultSubHeartIvHeart1.scaleX = scale
                guessWordResultSubHeartIvHeart1.scaleY = scale
                guessWordResultSubHeartIvHeart2.scaleX = scale
                guessWordResultSubHeartIvHeart2.scaleY = scale
                guessWordResultSubHeartIvHeart.scaleX = scale
                guessWordResultSubHeartIvHeart.scaleY = scale
            }
            guessWordResultSubHeartIvHearts.visibility = View.VISIBLE
            guessWordResultSubHeartIvHeart1.visibility = View.VISIBLE
            guessWordResultSubHeartIvHeart2.visibility = View.VISIBLE
            guessWordResultSubHeartIvHeart.visibility = View.VISIBLE
            guessWordResultSubHeartIvHearts.tag = null
        }
    }

    /**
     * Both avatars and both nicknames scale together: up to 1.3× by value 300, then back to 1× by
     * 460.
     */
    private fun scaleHeartIvAvatarLeft(guessWordResultSubHeartIvAvatarLeft: ImageView, guessWordResultSubHeartTvAvatarLeft: NicknameView, guessWordResultSubHeartIvAvatarRight: ImageView, guessWordResultSubHeartTvAvatarRight: NicknameView, duration: Int) {
        if (duration <= 0) return
        if (duration < 300) {
            // Example: value 150 gives 150 × 1.3 / 300 = 0.65.
            val scale = duration * 1.3f / 300
            guessWordResultSubHeartIvAvatarLeft.scaleX = scale
            guessWordResultSubHeartIvAvatarLeft.scaleY = scale
            guessWordResultSubHeartTvAvatarLeft.scaleX = scale
            guessWordResultSubHeartTvAvatarLeft.scaleY = scale
            guessWordResultSubHeartIvAvatarRight.scaleX = scale
            guessWordResultSubHeartIvAvatarRight.scaleY = scale
            guessWordResultSubHeartTvAvatarRight.scaleX = scale
            guessWordResultSubHeartTvAvatarRight.scaleY = scale
            guessWordResultSubHeartIvAvatarLeft.tag = 1
        } else {
            // As with the MVP avatar, the tag pins the first frame past 300 at the 1.3× peak.
            if (guessWordResultSubHeartIvAvatarLeft.tag != null) {
                guessWordResultSubHeartIvAvatarLeft.scaleX = 1.3f
                guessWordResultSubHeartIvAvatarLeft.scaleY = 1.3f
                guessWordResultSubHeartTvAvatarLeft.scaleX = 1.3f
                guessWordResultSubHeartTvAvatarLeft.scaleY = 1.3f
                guessWordResultSubHeartIvAvatarRight.scaleX = 1.3f
                guessWordResultSubHeartIvAvatarRight.scaleY = 1.3f
                guessWordResultSubHeartTvAvatarRight.scaleX = 1.3f
                guessWordResultSubHeartTvAvatarRight.scaleY = 1.3f
            } else {
                val tempDuration = if(duration >= 460) 460 else duration
                // Example: value 380 gives 1.3 − 80 × 0.3 / 160 = 1.15; values of 460 and above
                // give 1.
                val scale = 1.3f - (tempDuration - 300) * 0.3f / 160
                guessWordResultSubHeartIvAvatarLeft.scaleX = scale
                guessWordResultSubHeartIvAvatarLeft.scaleY = scale
                guessWordResultSubHeartTvAvatarLeft.scaleX = scale
                guessWordResultSubHeartTvAvatarLeft.scaleY = scale
                guessWordResultSubHeartIvAvatarRight.scaleX = scale
                guessWordResultSubHeartIvAvatarRight.scaleY = scale
                guessWordResultSubHeartTvAvatarRight.scaleX = scale
                guessWordResultSubHeartTvAvatarRight.scaleY = scale
            }
            guessWordResultSubHeartIvAvatarLeft.tag = null
        }
    }

    /**
     * 200 ms view animation shrinking the overlay to nothing about its centre. Only afterwards is
     * the stub set to GONE, which ViewStub forwards to the inflated overlay.
     */
    private fun dismissLayoutAnimHeart(root: View) {
        val animation = ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 200
        animation.repeatCount = 0
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                guessWordResultLayoutAnimHeart?.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {}

        })
        root.startAnimation(animation)
    }

    private fun openUserPanelDialog(userEntity: BaseUserEntity, listener: UserPanelDialog.UserPanelListener?) {
        // Opens the user panel with the source key "guess_result" and GUESS_FOLLOW as the follow
        // source, without showing it in a compact form.
        UserPanelDialog.show(this, "guess_result", userEntity.userId, userEntity, false, FollowConfig.FollowSource.GUESS_FOLLOW, listener)
    }

    /**
     * Counts a statistic up over 2000 ms. It starts at numStop and ends at numStop + numDuration;
     * if either number is missing, the view is hidden.
     */
    private fun showStatisticAnimation(view: BaseTextView?, numDuration: Int?, numStop: Int?) {
        if (numDuration == null || numStop == null) {
            view?.visibility = View.INVISIBLE
            return
        }
        view?.visibility = View.VISIBLE
        valueAnimatorStatistic = ValueAnimator.ofInt(0, 2000)
        valueAnimatorStatistic?.addUpdateListener {
            // The ceiling means any progress above 0 shows at least +1. Example: numStop 10,
            // numDuration 3 and value 1000 give 10 + ceil(1.5) = 12, and the end listener writes
            // 13.
            view?.text = "${numStop + ceil(numDuration * (it.animatedValue as Int) / 2000f).toInt()}"
        }
        valueAnimatorStatistic?.duration = 2000
        valueAnimatorStatistic?.addListener(object :Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                view?.text = "${numStop + numDuration}"
            }

            override fun onAnimationStart(animation: Animator) {
                view?.text = "$numStop"
            }

            override fun onAnimationCancel(animation: Animator) {}

        })
        valueAnimatorStatistic?.start()
    }

    /**
     * Entry point once the presenter has its data. Order matters: the views must exist, and
     * avatarOption must be built before any avatar is loaded or any overlay starts.
     */
    override fun onReceivedPageInit() {
        initView()
        avatarOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
        val isSpectator = mPresenter.provideIsSpectator()
        // Same null-means-player rule as initView, so these fields were bound there.
        if(isSpectator != true) {
            val config = BaseUserConfig.ins()
            guessWordResultIvLeft?.setOnClickListener(mClickListener)
            ImageLoader.ins().displayImage(config.getUserPortrait(), guessWordResultIvLeft, avatarOption)
            guessWordResultTvLeft?.setNickname(config.newUserEntity())

            val heartUser = mPresenter.provideMyHeart()
            // Without a heart partner the right side is hidden, and its click listener is removed
            // so the right-avatar branch of mClickListener cannot be reached from it.
            if (heartUser == null) {
                guessWordResultIvRight?.visibility = View.GONE
                guessWordResultIvFollow?.visibility = View.GONE
                guessWordResultTvRight?.visibility = View.INVISIBLE
                guessWordResultIvHeart?.visibility = View.INVISIBLE
                guessWordResultIvRight?.setOnClickListener(null)
            } else {
                guessWordResultIvRight?.visibility = View.VISIBLE
                guessWordResultTvRight?.visibility = View.VISIBLE
                guessWordResultIvHeart?.visibility = View.VISIBLE
                guessWordResultIvRight?.setOnClickListener(mClickListener)
                ImageLoader.ins().displayImage(heartUser.portrait, guessWordResultIvRight, avatarOption)
                // The follow icon is shown, and given the click listener, only when the heart user
                // is not already a friend.
                guessWordResultIvFollow?.visibility = if (IMManagerParty.instance().extChat.hasFriend(heartUser.userId)) View.GONE else View.VISIBLE.also { guessWordResultIvFollow?.setOnClickListener(mClickListener) }
                guessWordResultTvRight?.setNickname(heartUser)
            }
            // Rank, score and level are written only when the presenter has them; otherwise the
            // layout's defaults stay.
            val myRank = mPresenter.provideMyRank()
            if (myRank != null)
                guessWordResultTvRankMine?.text = myRank.toString()
            val myScore = mPresenter.provideMyScore()
            if (myScore != null)
                guessWordResultTvScoreMine?.text = myScore.toString()
            val myLevel = mPresenter.provideMyLevel()
            if (myLevel != null)
                guessWordResultIvLevelMine?.setImageResource(myLevel.levelResDrawable)

            // Three counters start together, each counting from the earlier total up by the amount
            // from this round.
            showStatisticAnimation(guessWordResultTvStatisticMyCorrectCount, mPresenter.provideCurrentMyCorrect(), mPresenter.provideMyCorrect())
            showStatisticAnimation(guessWordResultTvStatisticOtherCorrectCount, mPresenter.provideCurrentMyActCorrect(), mPresenter.provideMyActCorrect())
            showStatisticAnimation(guessWordResultTvStatisticMvpCount, mPresenter.provideCurrentMyMVP(), mPresenter.provideMyMVP())
        }

        // The adapter is created once, so a repeated page init reuses it instead of replacing it.
        if (adapter == null) {
            adapter = GuessWordResultAdapter(this)
            guessWordResultRecycler?.adapter = adapter
        }

        val mvp = mPresenter.provideMVP()
        adapter?.setMVPUser(mvp)
        // Scheduled before setData so the fall-down animation plays on the layout pass that shows
        // the new rows.
        guessWordResultRecycler?.scheduleLayoutAnimation()
        adapter?.setData(mPresenter.provideRankList())
        adapter?.setIGuessWordResultAdapter(iGuessWordResultAdapter)
        // Countdown ticks then arrive through onReceivedNextRoundCountDown, and its end through
        // onReceivedNextRoundCountDownTimeEnd.
        mPresenter.startNextRoundCountDown()
        //播放MVP动画
        if (mvp != null) {
            // If inflation yields nothing, the code skips straight to the heart overlay so that
            // overlay still gets its chance.
            val mvpAnim = guessWordResultLayoutAnimMVP?.inflate()
            mvpAnim?.let { initMVPAnimation(it) }
                    ?: run { startHeartAnim() }
        } else {
            startHeartAnim()
        }
    }

    /**
     * Row avatar taps open the panel without a listener, so follow changes made there do not touch
     * the follow icon at the top.
     */
    private val iGuessWordResultAdapter = object: GuessWordResultAdapter.IGuessWordResultAdapter {
        override fun onAvatarClick(userEntity: BaseUserEntity) {
            openUserPanelDialog(userEntity, null)
        }
    }

    /**
     * Rewrites the back-timing text from an HTML string resource that takes the seconds left.
     */
    override fun onReceivedNextRoundCountDown(timeLeft: Int) {
        guessWordResultTvBackTiming?.apply {
            text = CommonUtils.fromHtml(context, R.string.voice_chat_room_guess_result_back_timing, timeLeft)
        }
    }

    override fun onReceivedNextRoundCountDownTimeEnd() {
        // Acts only when this activity is on top of ActivityStack. It sends an intent for this
        // same activity class with CLEAR_TOP and NEW_TASK, carrying finishSelf set to true.
        if (ActivityStack.getTop() == this@GuessWordResultActivity) {
            val finish = Intent(this@GuessWordResultActivity, GuessWordResultActivity::class.java)
            finish.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            finish.putExtra("finishSelf", true)
            startActivity(finish)
        }
    }

    override fun onReceivedShowDialogHint(sure: Int, sureAction: HintAction, cancel: Int, cancelAction: HintAction, message: Int) {
        // Showing a dialog from a finishing or destroyed activity fails, so the hint is dropped.
        if (isDestroyed || isFinishing) return
        DialogHint.make(DialogConfig.Type.Cancelable, 1, this, sure, sureAction, cancel, cancelAction, message)
                .show()
    }

    /**
     * Builds an off-screen share layout from snapshots of the live page plus the QR code, renders
     * it to a bitmap and scales it to the screen. It then shows the result as a preview and hands
     * it to the presenter.
     */
    override fun buildShareImage() {
        val shareView = layoutInflater.inflate(R.layout.layout_guess_word_result_share, null, false)
        val guessWordResultShareTop = shareView.findViewById<ImageView>(R.id.guessWordResultShareTop)
        if(mPresenter.provideIsSpectator() != true) {

            // The follow icon is hidden only while the player block is captured, so it does not
            // appear in the image. Its previous visibility is restored afterwards.
            val visibility = guessWordResultIvFollow?.visibility
            guessWordResultIvFollow?.visibility = View.INVISIBLE
            guessWordResultShareTop.setImageBitmap(findViewById<View>(R.id.guess_word_result_layout_mine).let {
                buildLayoutViewBitmap(it)
            })
            guessWordResultIvFollow?.visibility = visibility ?: View.VISIBLE
        } else {
            guessWordResultShareTop.visibility = View.GONE
        }

        qrCode?.let {
            shareView.findViewById<ImageView>(R.id.guessWordResultShareBarCode).setImageBitmap(it)
        }

        // The middle block exists in both layouts, so it is always captured.
        shareView.findViewById<ImageView>(R.id.guessWordResultShareMid).setImageBitmap(findViewById<View>(R.id.guess_word_result_layout_mid).let {
            buildLayoutViewBitmap(it)
        })

        // Width is left unspecified so the share layout takes its natural width. Height is fixed
        // to the content parent's height once that parent has been laid out.
        var widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        mParentViewGroup?.apply {
            if (height > 0)
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        }

        shareView.measure(widthMeasureSpec, heightMeasureSpec)
        // Layout must run before draw; otherwise the children have no positions and nothing is
        // drawn where expected.
        shareView.layout(0, 0, shareView.measuredWidth, shareView.measuredHeight)
        val shareBitmap = Bitmap.createBitmap(shareView.measuredWidth, shareView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shareBitmap)
        shareView.draw(canvas)

        val wScale = DeviceConfig.displayWidthPixels() * 1f / shareBitmap.getWidth()
        val hScale = DeviceConfig.displayHeightPixels() * 1f / shareBitmap.getHeight()
        var scale = 1f

        // If the bitmap is at least as large as the screen in either direction, the larger ratio
        // is used; otherwise the smaller one. Example: a 1200×2000 bitmap on a 1080×2340 screen
        // gives ratios 0.9 and 1.17, so 1.17. A 540×1000 bitmap gives 2 and 2.34, so 2, making it
        // 1080×2000.
        if (wScale <= 1 || hScale <= 1) {
            scale = wScale.coerceAtLeast(hScale)
        } else {
            scale = wScale.coerceAtMost(hScale)
        }
        val matrix = Matrix()
        matrix.preScale(scale, scale)
        val scaleShareBitmap = Bitmap.createBitmap(shareBitmap, 0, 0, shareBitmap.getWidth(), shareBitmap.getHeight(), matrix, false)

        // Bound and wired on first use; the click listener hides the preview.
        if (guessWordResultIvShareBg == null) {
            guessWordResultIvShareBg = findViewById(R.id.guess_word_result_iv_share_bg)
            guessWordResultIvShareBg!!.setOnClickListener(mClickListener)
        }
        guessWordResultIvShareBg?.setImageBitmap(scaleShareBitmap)
        guessWordResultIvShareBg?.visibility = View.VISIBLE
        mPresenter.shareImageBitmap(scaleShareBitmap)
    }

    /**
     * Draws the view's current on-screen state into a new ARGB bitmap of the same size. The view
     * must already be laid out, because Bitmap.createBitmap throws for zero width or height.
     */
    private fun buildLayoutViewBitmap(view: View): Bitmap {
        val cacheBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)/**创建一个空的bitmap，准备用来装载绘制的图形信息**/
        val canvas = Canvas(cacheBitmap)/**创建一个Canvas，并将Canvas绑定到bitmap的成员变量mBitmap**/
        view.draw(canvas)
        return cacheBitmap
    }

    override fun onReceivedClickToClose(isQuitRoom: Boolean) {
        // Cancelling fires each animator's end listener before finish() runs.
        valueAnimationMVP?.cancel()
        valueAnimationHeart?.cancel()
        valueAnimatorStatistic?.cancel()
        finish()
    }

    override fun onReceivedDismissShareImageView() {
        guessWordResultIvShareBg?.visibility = View.GONE
    }

    override fun onReceivedMyHeartFollowed() {
        // Looks the button up by id because the MVP overlay may not have been inflated, in which
        // case the lookup returns null and nothing happens.
        val guessFollowMyHeart = findViewById<View?>(R.id.guessWordResultSubMVPTvFollow)
        guessFollowMyHeart?.visibility = View.GONE
    }

    /**
     * Back goes through the presenter rather than the default finish, just like the back button.
     */
    override fun onBackPressed() {
        mPresenter.closeResultPage(true)
    }

    private var screenRecordingHolder:  VoiceChatRoomScreenRecordingHolder? = null
    /**
     * Creates the recording overlay on the first status or progress callback and adds it to the
     * content parent once. Its stop action asks the presenter to stop recording.
     */
    private fun initIfNotNeed() {
        if (screenRecordingHolder == null) {
            screenRecordingHolder = VoiceChatRoomScreenRecordingHolder(true, layoutInflater, mParentViewGroup) {
                mPresenter.stopRecordScreen()
            }
            screenRecordingHolder?.addToContainer(mParentViewGroup)
        }
    }

    /**
     * Registered with the presenter in initView only when mParentViewGroup was found.
     */
    private val iRecordScreenCallback= object: GuessWorkResultContract.IView.IRecordScreenCallback{
        override fun onStopped() {
            screenRecordingHolder?.removeFromContainer()
        }

        override fun onStatusChanged(status: Int) {
            initIfNotNeed()
            screenRecordingHolder?.updateState(status)
        }

        override fun onProgressUpdated(recordedMilliseconds: Long, maxDurationMilliseconds: Long) {
            initIfNotNeed()
            screenRecordingHolder?.updateRecordingProgress(recordedMilliseconds, maxDurationMilliseconds)
        }

    }
    companion object {
        @JvmStatic
        fun open(context: Context,
                 finishedParam: GuessWordGameFinishedParam,
                 screenRecordStatusObservable: ScreenRecordStatusObservable?): Intent {
            // Each call replaces the static holder with a fresh one holding this round's
            // parameters. Only an Intent is returned, and the caller is left to start it.
            GuessWordResultParamHolder.instance = GuessWordResultParamHolder()
            GuessWordResultParamHolder.instance?.finishedParam = finishedParam
            GuessWordResultParamHolder.instance?.screenRecordStatusObservable = screenRecordStatusObservable
            return Intent(context, GuessWordResultActivity::class.java)
        }
    }
}
