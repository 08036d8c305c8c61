/*
 * Shows the end-of-round results of the draw-and-guess game: a panel of paired "tacit" users, a
 * ranked member list, share and follow-all buttons, and a return countdown. The presenter drives
 * the screen through the IView callbacks. onReceivedTacitUsers and onReceivedRankUser build item
 * holders into the linear layouts and record hasTacitItemUsers and memberHolders.
 * onReceivedEnterAnimation then reads that state to stagger its fade-ins, so it is meant to run
 * after both. Sharing draws the on-screen tacit and rank layouts into one scaled bitmap, and
 * follow callbacks update the holders and grey out follow-all once nobody is left to follow.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class GuessDrawResultActivity : BaseMVPFrameActivity<GuessDrawResultContract.IPresenter, GuessDrawResultContract.IModel>(),
    GuessDrawResultContract.IView {
    /**
     * Presenter factory consumed by BaseMVPFrameActivity; the activity reaches it later as
     * mPresenter.
     */
    protected override fun providePresenter(): GuessDrawResultPresenter {
        return GuessDrawResultPresenter()
    }

    /**
     * Model factory paired with the presenter above.
     */
    protected override fun provideModel(): GuessDrawResultModel {
        return GuessDrawResultModel()
    }

    /**
     * 顶部背景设为动画
     */
    private var guessDrawResult_iv_topBg: AutoHeightDefaultAnimationView? = null
    /**
     * Back arrow; its taps go through mOnBaseClickListener to mPresenter.finishActivity().
     */
    private var guessDrawResult_iv_back: ImageView? = null
    /**
     * Outer tacit panel: starts transparent, gets a gradient background in initViews and is the
     * view the enter animation scales in.
     */
    private var guessDrawResult_ll_tacitContent: LinearLayout? = null
    /**
     * Inner container that onReceivedTacitUsers clears and refills with one row per tacit entry.
     */
    private var guessDrawResult_ll_tacitList: LinearLayout? = null

    /**
     * 排行榜
     */
    private var guessDrawResult_ll_memberList: LinearLayout? = null
    /**
     * Hidden or shown per round by the showShare flag in onReceivedRankUser.
     */
    private var guessDrawResult_tv_share: BaseTextView? = null
    /**
     * Follow-all button: disabled and relabelled once every member is followed.
     */
    private var guessDrawResult_tv_followAll: BaseTextView? = null
    private var guessDrawResult_tv_backTime: BaseTextView? = null
    /**
     * Full-screen preview of the generated share bitmap, hidden again when tapped.
     */
    private var guessDrawResult_iv_shareBg: ImageView? = null
    /**
     * Bottom bar holding the share and follow buttons; its measured height feeds both the content
     * padding and its slide-in distance.
     */
    private var guessDrawResult_cl_share: ConstraintLayout? = null

    /**
     * for test
     */
    private var guessDrawResult_cl_test: ConstraintLayout? = null
    /**
     * Scrolling content area whose bottom padding keeps the last rank row clear of the share bar.
     */
    private var guessDrawResultRlContent: RelativeLayout? = null
    /**
     * Set by onReceivedTacitUsers; onReceivedEnterAnimation uses it to decide whether to animate
     * the tacit panel and to push later animations back.
     */
    private var hasTacitItemUsers = false
    /**
     * Null until onReceivedRankUser gets a non-null list; it is replaced on each such call, so
     * share, animation and follow handling only see the latest round's rows.
     */
    private var memberHolders: ArrayList<GuessDrawResultItemHolder.MemberHolder>? = null
    /**
     * Base bottom padding in pixels, converted once when the activity is constructed.
     */
    private var dip10 = DipPxConversion.dip2px(10f)
    /**
     * Binds views and listeners. The tacit panel and share bar are set to alpha 0 here so that
     * onReceivedEnterAnimation can fade them in from nothing.
     */
    override fun initViews() {
        supportStatusBar(false)
        setContentView(R.layout.activity_guess_draw_result)
        guessDrawResult_iv_topBg =
            findViewById<View>(R.id.guessDrawResult_iv_topBg) as AutoHeightDefaultAnimationView?
        guessDrawResult_iv_back = findViewById(R.id.guessDrawResult_iv_back)
        guessDrawResult_iv_back?.setOnClickListener(mOnBaseClickListener)
        supportTitleView(guessDrawResult_iv_back, true)
        guessDrawResult_ll_tacitContent =
            findViewById<View>(R.id.guessDrawResult_ll_tacitContent) as LinearLayout?
        guessDrawResult_ll_tacitContent?.setAlpha(0f)
        guessDrawResult_ll_tacitList =
            findViewById<View>(R.id.guessDrawResult_ll_tacitList) as LinearLayout?
        val context: Context? = guessDrawResult_ll_tacitContent?.context
        if (context != null) {
            val gradientDrawable = GradientDrawable()
            // Four colours spread diagonally from bottom-left to top-right, inside a 1dp 60%-white
            // border with 15dp rounded corners.
            gradientDrawable.orientation = GradientDrawable.Orientation.BL_TR
            gradientDrawable.setStroke(
                DipPxConversion.dip2px(1f),
                ContextCompat.getColor(context, R.color.yc_white_60)
            )
            gradientDrawable.cornerRadius = DipPxConversion.dip2px(15f).toFloat()
            gradientDrawable.colors = intArrayOf(
                ContextCompat.getColor(context, R.color.color_c1ffff),
                ContextCompat.getColor(context, R.color.color_ffd5d9),
                ContextCompat.getColor(context, R.color.color_fffbde),
                ContextCompat.getColor(context, R.color.color_afecff)
            )
            guessDrawResult_ll_tacitContent?.setBackground(gradientDrawable)
        }
        guessDrawResult_ll_memberList =
            findViewById<View>(R.id.guessDrawResult_ll_memberList) as LinearLayout?
        guessDrawResult_tv_share = findViewById(R.id.guessDrawResult_tv_share)
        guessDrawResult_tv_share?.setOnClickListener(mOnBaseClickListener)
        guessDrawResult_tv_followAll = findViewById(R.id.guessDrawResult_tv_followAll)
        guessDrawResult_tv_followAll?.setOnClickListener(mOnBaseClickListener)
        guessDrawResult_tv_backTime = findViewById(R.id.guessDrawResult_tv_backTime)
        guessDrawResult_iv_shareBg = findViewById(R.id.guessDrawResult_iv_shareBg)
        guessDrawResult_iv_shareBg?.setOnClickListener(mOnBaseClickListener)
        guessDrawResult_cl_share =
            findViewById<View>(R.id.guessDrawResult_cl_share) as ConstraintLayout?
        guessDrawResult_cl_share?.setAlpha(0f)
        // Spare container used only by onReceivedTestTacitAnimation.
        guessDrawResult_cl_test =
            findViewById<View>(R.id.guessDrawResult_cl_test) as ConstraintLayout?
        guessDrawResultRlContent =
            findViewById<View>(R.id.guessDrawResult_rl_content) as RelativeLayout?
    }

    /**
     * One listener shared by the screen's buttons and by every item holder, routed by view id. For
     * follow and avatar views the user comes from the view's tag, and a tag that is not a
     * BaseUserEntity is ignored.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.guessDrawResult_iv_back -> mPresenter.finishActivity()
                // Tapping the share preview only hides it; nothing else is undone.
                R.id.guessDrawResult_iv_shareBg -> guessDrawResult_iv_shareBg?.setVisibility(View.GONE)
                R.id.guessDrawResult_tv_share -> mPresenter.buildShareBitmap()
                R.id.guessDrawResult_tv_followAll -> mPresenter.followAllUsers()
                R.id.guessDrawResult_tv_follow -> {
                    val followUser = v.tag
                    if (followUser is BaseUserEntity) {
                        mPresenter.followUser(followUser)
                    }
                }
                // Both avatars of a tacit row and the rank avatar open the same user panel.
                R.id.guessDrawResult_pav_tacitAvatarLeft, R.id.guessDrawResult_pav_tacitAvatarRight, R.id.guessDrawResult_pav_avatar -> {
                    val baseUserEntity = v.tag
                    if (baseUserEntity is BaseUserEntity) {
                        mPresenter.openUserPanel(baseUserEntity)
                    }
                }
                else -> {}
            }
        }
    }

    override fun initData() {}
    /**
     * A null or empty list hides the panel and clears hasTacitItemUsers. Otherwise the list is
     * emptied first, so repeated calls do not stack rows, and each entry is built with its
     * position index.
     */
    override fun onReceivedTacitUsers(provideTacitUsers: ArrayList<TacitUsersEntity>?) {
        if (provideTacitUsers == null || provideTacitUsers.isEmpty()) {
            hasTacitItemUsers = false
            guessDrawResult_ll_tacitContent?.setVisibility(View.GONE)
        } else {
            hasTacitItemUsers = true
            val tacitContent = guessDrawResult_ll_tacitContent
            if (tacitContent != null) {
                tacitContent.setVisibility(View.VISIBLE)
                val tacitList = guessDrawResult_ll_tacitList
                if (tacitList != null) {
                    tacitList.removeAllViews()
                    val size = provideTacitUsers.size
                    for (i in 0 until size) {
                        addTacitView(tacitList, i, provideTacitUsers[i])
                    }
                }
            }
        }
    }

    /**
     * Applies the button flags, pads the content for the share bar, then rebuilds the rank rows.
     * If memberUsers is null, the previous rows and memberHolders are kept.
     */
    override fun onReceivedRankUser(
        showShare: Boolean,
        showFollow: Boolean,
        selfUserId: Int,
        memberUsers: ArrayList<GuessDrawFinishedUserEntity>?
    ) {
        if (showShare) {
            guessDrawResult_tv_share?.setVisibility(View.VISIBLE)
        } else {
            guessDrawResult_tv_share?.setVisibility(View.GONE)
        }
        if (showFollow) {
            guessDrawResult_tv_followAll?.setVisibility(View.VISIBLE)
            // Resets the enabled look and label, which onFollowUserSuccess or
            // onReceiveFollowAllSuccess may have switched to the grey "followed" state.
            guessDrawResult_tv_followAll?.setBackgroundResource(R.drawable.drawguess_settlement_btn_follow)
            guessDrawResult_tv_followAll?.setText(R.string.guess_song_follow_all)
        } else {
            guessDrawResult_tv_followAll?.setVisibility(View.GONE)
        }
        // Padding is dip10 plus the bar's measured height and bottom margin. On a screen where
        // 10dp is 30px, a 150px bar with a 30px margin gives 30 + 150 + 30 = 210px.
        var bottom = dip10
        if (guessDrawResult_cl_share != null) {
            // An UNSPECIFIED spec lets the bar report its natural size even before layout has run.
            val calculateSpec: Int = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            guessDrawResult_cl_share!!.measure(calculateSpec, calculateSpec)
            val layoutParams: ViewGroup.LayoutParams? = guessDrawResult_cl_share!!.getLayoutParams()
            var marginBottom = 0
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                marginBottom = (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            }
            bottom += guessDrawResult_cl_share!!.getMeasuredHeight() + marginBottom
        }
        guessDrawResultRlContent?.setPadding(0, 0, 0, bottom)
        if (memberUsers != null && guessDrawResult_ll_memberList != null) {
            guessDrawResult_ll_memberList?.removeAllViews()
            // The list is sized to the user count; addRankMemberView appends to it, so it must
            // exist before the loop.
            memberHolders = ArrayList<GuessDrawResultItemHolder.MemberHolder>(memberUsers.size)
            val size = memberUsers.size
            for (i in 0 until size) {
                addRankMemberView(guessDrawResult_ll_memberList, selfUserId, memberUsers[i])
            }
        }
    }

    /**
     * Does nothing when the parent is null. The activity never adds a view to parentViewGroup
     * itself; the holder receives the parent and the shared click listener.
     */
    private fun addTacitView(parentViewGroup: ViewGroup?, index: Int, user: TacitUsersEntity?) {
        val holder = GuessDrawResultItemHolder.TacitUserHolder(
            layoutInflater, parentViewGroup ?: return, mOnBaseClickListener
        )
        holder.bindData(index, user)
    }

    /**
     * Same as addTacitView, but the holder is also kept in memberHolders for animation, sharing
     * and follow updates.
     */
    private fun addRankMemberView(parentViewGroup: ViewGroup?, currentUserId: Int, user: GuessDrawFinishedUserEntity?) {
        val holder = GuessDrawResultItemHolder.MemberHolder(
            layoutInflater, parentViewGroup ?: return, mOnBaseClickListener
        )
        holder.bindData(currentUserId, user)
        memberHolders?.add(holder)
    }

    /**
     * Fills an HTML-formatted string resource with the seconds left and renders it as styled text.
     */
    override fun onReceivedCountDown(timeLeft: Int) {
        val backTime = guessDrawResult_tv_backTime
        if (backTime != null) {
            backTime.text = CommonUtils.fromHtml(
                backTime.context,
                R.string.voice_chat_room_guess_draw_result_back_timing,
                timeLeft
            )
        }
    }

    /**
     * Hides every follow button so the captured rank rows show none. It then snapshots the visible
     * tacit panel and the rank list into a separately inflated share layout, renders that layout
     * to a bitmap and scales it to the display. The follow buttons are shown again only inside the
     * branch that produces the bitmap.
     */
    override fun buildShareBitmap() {
        val holders = memberHolders
        if (holders != null) {
            val size: Int = holders.size
            for (i in 0 until size) {
                holders[i].refreshFollowBtnVisible(false)
            }
        }
        val shareRootView: View = layoutInflater.inflate(
            R.layout.layout_guess_draw_result_share,
            null,
            false
        )
        val shareContentIv =
            shareRootView.findViewById<ImageView>(R.id.guessDrawResultShareContentTacit)
        // The tacit snapshot is taken only while that panel is visible. Its on-screen top margin
        // is copied so the shared image keeps the same spacing.
        val tacitContent: LinearLayout? = guessDrawResult_ll_tacitContent
        if (tacitContent != null && tacitContent.visibility == View.VISIBLE) {
            val layoutParams = shareContentIv.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                val lp = layoutParams as ConstraintLayout.LayoutParams
                val parentLayoutParams = tacitContent.layoutParams
                var topMargin = 0
                if (parentLayoutParams is ViewGroup.MarginLayoutParams) {
                    topMargin = (parentLayoutParams as ViewGroup.MarginLayoutParams).topMargin
                }
                lp.topMargin = topMargin
            }
            // buildLayoutViewBitmap uses the view's current width and height, so the panel must
            // already be laid out with a non-zero size for Bitmap.createBitmap to accept it.
            shareContentIv.setImageBitmap(buildLayoutViewBitmap(tacitContent))
        }
        val rankContentIv =
            shareRootView.findViewById<ImageView>(R.id.guessDrawResultShareContentRank)
        val rankContent: LinearLayout? = guessDrawResult_ll_memberList
        rankContent?.let {
            rankContentIv.setImageBitmap(buildLayoutViewBitmap(it))
        }

        // The share layout is never attached to a window, so it is measured at natural size, laid
        // out at that size and drawn manually. A zero width or height skips the whole share step.
        val calculateSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        shareRootView.measure(calculateSpec, calculateSpec)
        if (shareRootView.measuredWidth > 0 && shareRootView.measuredHeight > 0) {
            shareRootView.layout(
                0,
                0,
                shareRootView.measuredWidth,
                shareRootView.measuredHeight
            )

            val bmp = Bitmap.createBitmap(
                shareRootView.measuredWidth,
                shareRootView.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp)
            shareRootView.draw(canvas)
            // Example: a 1080x1920 display and a 720x1600 bitmap give wScale 1.5 and hScale 1.2.
            // Both exceed 1, so the smaller value, 1.2, is used and the result is 864x1920.
            val wScale: Float = DeviceConfig.displayWidthPixels().toFloat() * 1f / bmp.width
            val hScale: Float = DeviceConfig.displayHeightPixels().toFloat() * 1f / bmp.height
            // Both ratios enlarge: take the smaller one; otherwise take the larger one
            val scale: Float = if (wScale > 1f && hScale > 1f) {
                wScale.coerceAtMost(hScale)
            } else {
                wScale.coerceAtLeast(hScale)
            }
            val matrix = Matrix()
            matrix.preScale(scale, scale) //长和宽放大缩小的比例
            // Creates a new uniformly scaled bitmap from the full source; filtering is off.
            val resizeAndRotateBmp =
                Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false)
            guessDrawResult_iv_shareBg?.setImageBitmap(resizeAndRotateBmp)
            guessDrawResult_iv_shareBg?.visibility = View.VISIBLE
            // The same scaled bitmap is both shown in the preview and handed to the presenter.
            mPresenter.shareGuessDrawResultBitmap(resizeAndRotateBmp)
            val restoreHolders = memberHolders
            if (restoreHolders != null) {
                val size: Int = restoreHolders.size
                for (i in 0 until size) {
                    restoreHolders[i].refreshFollowBtnVisible(true)
                }
            }
        }
    }

    /**
     * Lets the presenter close the preview without a tap.
     */
    override fun onReceivedHideShareBg() {
        guessDrawResult_iv_shareBg?.visibility = View.GONE
    }

    /**
     * Plays the top Lottie background, then schedules fades by accumulating offset in
     * milliseconds. Example with tacit users and three members: offset starts at 280 and becomes
     * 840 after the tacit panel. The members start at 840, 1040 and 1240. The share bar then waits
     * until 1240 + 280 + 400 = 1920.
     */
    override fun onReceivedEnterAnimation() {
        // Key passed to LottieAnimationManager to pick the local animation for the header.
        val topBgResId = -93
        LottieAnimationManager.ins().generateLocalAnimation(
            topBgResId,
            object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                // The header animation plays only once building succeeds; a null entity leaves it
                // static.
                override fun onBuildFinished(animationEntity: AbsLottieAnimationEntity?) {
                    super.onBuildFinished(animationEntity)
                    if (animationEntity != null) {
                        guessDrawResult_iv_topBg?.prepareAndPlayAnimation(animationEntity)
                    }
                }
            })
        val duration = 280
        var offset = duration
        if (hasTacitItemUsers) {
            val tacitAnim: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                guessDrawResult_ll_tacitContent,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
            )
            tacitAnim.duration = 400.toLong()
            tacitAnim.startDelay = 160.toLong()
            tacitAnim.interpolator = LinearInterpolator()
            tacitAnim.start()
            // Adds the panel's 160ms delay and 400ms run, so member fades start after the panel
            // has finished.
            offset += 160 + 400
        }
        val holders = memberHolders
        if (holders != null) {
            val memberSize = holders.size
            val itemInterval = 200
            for (i in 0 until memberSize) {
                // The first row starts at the current offset; each later row starts 200ms after
                // the previous one.
                if (i > 0) {
                    offset += itemInterval
                }
                val memberHolder = holders[i]
                val memberAnim: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    memberHolder.getRootView(),
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                )
                memberAnim.duration = duration.toLong()
                memberAnim.startDelay = offset.toLong()
                memberAnim.interpolator = LinearInterpolator()
                memberAnim.start()
                // For the champion row, the trophy Lottie is revealed and played when its fade
                // ends. The listeners are removed inside the callback so it runs only once.
                if (memberHolder.isChampion()) {
                    memberAnim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            animation.removeAllListeners()
                            val trophyLottieView: LottieAnimationView = memberHolder.getTrophyLottieView()
                            trophyLottieView.visibility = View.VISIBLE
                            trophyLottieView.playAnimation()
                        }
                    })
                }
            }
        }
        // Accounts for the last row's 280ms fade before the share bar starts.
        offset += duration

        val calculateSpec: Int = View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
        val shareLayout = guessDrawResult_cl_share
        // The slide distance is the bar's height plus its bottom margin, so it rises from just
        // below the screen edge; 0 when the bar is missing.
        val shareLayoutHeight: Int = if (shareLayout != null) {
            shareLayout.measure(calculateSpec, calculateSpec)
            val shareLayoutParams: ViewGroup.LayoutParams? = shareLayout.layoutParams
            var shareBottomMargin = 0
            if (shareLayoutParams is ViewGroup.MarginLayoutParams) {
                shareBottomMargin = (shareLayoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            }
            shareBottomMargin + shareLayout.measuredHeight
        } else {
            0
        }
        val shareAlphaAndY: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
            guessDrawResult_cl_share,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
            PropertyValuesHolder.ofFloat("translationY", shareLayoutHeight.toFloat(), 0f)
        )
        shareAlphaAndY.duration = 240.toLong()
        // A further 400ms gap after the last fade; the bar itself animates for 240ms.
        offset += 400
        shareAlphaAndY.startDelay = offset.toLong()
        shareAlphaAndY.interpolator = LinearInterpolator()
        shareAlphaAndY.start()
    }

    /**
     * Shows the spare container and fills it with a GuessDrawResultTacitHolder built from the
     * given users; a null list only reveals the container.
     */
    override fun onReceivedTestTacitAnimation(tacitUsers: ArrayList<TacitUsersEntity>?) {
        // TODO: for test
        guessDrawResult_cl_test?.visibility = View.VISIBLE
        if (tacitUsers != null) {
            val tacitHolder = GuessDrawResultTacitHolder(
                layoutInflater, tacitUsers, guessDrawResult_cl_test,
                object : GuessDrawResultTacitHolder.TacitListener {
                    override fun onAnimationEnd() {
                        // TODO: for test
                    }
                })
            tacitHolder.addToContainer(guessDrawResult_cl_test)
        }
    }

    /**
     * Refreshes only the first holder whose user id matches. It then scans all holders, and if
     * none still needs following, greys the follow-all button and detaches its listener so it
     * cannot fire again.
     */
    override fun onFollowUserSuccess(user: BaseUserEntity) {
        val holders = memberHolders
        if (holders != null) {
            val size = holders.size
            for (i in 0 until size) {
                if (holders[i].isSameUser(user.getUserId())) {
                    holders[i].refreshFollowUserSuccess()
                    break
                }
            }
        }
        var followAll = true
        val checkHolders = memberHolders
        if (checkHolders != null) {
            val size = checkHolders.size
            for (i in 0 until size) {
                if (checkHolders[i].needFollowed()) {
                    followAll = false
                    break
                }
            }
        }
        if (followAll) {
            guessDrawResult_tv_followAll?.setBackgroundResource(R.drawable.drawguess_settlement_btn_follow_grey)
            guessDrawResult_tv_followAll?.setOnClickListener(null)
            guessDrawResult_tv_followAll?.setText(R.string.user_friends_followed)
        }
    }

    /**
     * Marks every holder as followed without checking each one, then puts the button in the same
     * disabled state as onFollowUserSuccess.
     */
    override fun onReceiveFollowAllSuccess() {
        memberHolders?.forEachIndexed { _, item ->
            item.refreshFollowUserSuccess()
        }
        guessDrawResult_tv_followAll?.setBackgroundResource(R.drawable.drawguess_settlement_btn_follow_grey)
        guessDrawResult_tv_followAll?.setOnClickListener(null)
        guessDrawResult_tv_followAll?.setText(R.string.user_friends_followed)
    }

    /**
     * Snapshots a view at its current laid-out size by drawing it onto a fresh ARGB_8888 canvas.
     */
    private fun buildLayoutViewBitmap(contentLayout: View): Bitmap {
        val bitmap = Bitmap.createBitmap(contentLayout.width, contentLayout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        contentLayout.draw(canvas)
        return bitmap
    }

    companion object {
        @JvmStatic
        fun open(
            context: Context,
            roomId: String?,
            playId: String?,
            finishDisplayScore: Long,
            tacitUsers: ArrayList<TacitUsersEntity>?,
            users: ArrayList<GuessDrawFinishedUserEntity>,
            reason: Int
        ) {
            // The results are stored in GuessDrawGameResultParam rather than the intent; only room
            // id, play id and reason travel as extras, under "room_id", "play_id" and "key_1".
            GuessDrawGameResultParam.setGameResultParam(finishDisplayScore, tacitUsers, users)
            val intent = Intent(context, GuessDrawResultActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putExtra("play_id", playId)
            intent.putExtra("key_1", reason)
            context.startActivity(intent)
        }
    }
}
