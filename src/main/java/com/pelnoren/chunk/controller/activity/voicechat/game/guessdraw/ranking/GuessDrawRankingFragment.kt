/*
 * Shows a ranking screen for the draw-and-guess game: a collapsing header holds a top-three podium
 * and a ranking-period line, and a list sits below it inside a state frame that switches between
 * loading, failure, content and empty pages. The fragment is a passive view. Its presenter
 * supplies the list adapter, the shared click listener and a top-padding height, then calls back
 * through the view contract to switch the frame state, fill or clear each podium slot and write
 * the period text. Every view field is bound in onInitViews, and all other methods reach views
 * through safe calls, so callbacks that arrive before binding change nothing. The podium is reset
 * by onGuessRankingPodium, which blanks names and scores and hides level badges; the per-rank fill
 * methods make those badges visible again.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.party.R

/**
 * View half of the ranking screen's MVP pair. The base class builds the presenter and model from
 * the two provide methods, inflates the layout id, and exposes the presenter as mPresenter, which
 * onInitViews and the score text both read.
 */
class GuessDrawRankingFragment :
    BaseMVPFrameFragment2<GuessDrawRankingPresenter, GuessDrawRankingModel>(),
    GuessDrawRankingContract.IView {

    /**
     * Every field below is null until onInitViews binds it from the inflated layout.
     */
    private var guessSongRankingFragment_coordinator: CoordinatorLayout? = null
    private var guessSongRankingFragment_appBar: AppBarLayout? = null
    private var guessSongRankingFragment_toolbarLayout: CollapsingToolbarLayout? = null
    private var guessSongRankingFragment_stateFrame: NestedStateFrameLayout? = null
    private var guessSongRankingFragment_headTimeRoot: FrameLayout? = null

    private var guessSongRankingFragment_headTime: BaseTextView? = null
    private var guessSongRankingFragment_headTimeTip: BaseTextView? = null
    private var guessSongRankingFragment_recycleView: RecyclerView? = null
    private var guessSongRankingFragment_userImgLevelTwo: PendantAvatarView? = null
    private var guessSongRankingFragment_userImgLevelOne: PendantAvatarView? = null
    private var guessSongRankingFragment_userImgLevelThree: PendantAvatarView? = null

    private var guessSongRankingFragment_userLevelTwo: UserLevelView? = null
    private var guessSongRankingFragment_userLevelOne: UserLevelView? = null
    private var guessSongRankingFragment_userLevelThree: UserLevelView? = null
    private var guessSongRankingFragment_userNameTwo: NicknameView? = null
    private var guessSongRankingFragment_userNameOne: NicknameView? = null
    private var guessSongRankingFragment_userNameThree: NicknameView? = null
    private var guessSongRankingFragment_scoreTwo: BaseTextView? = null
    private var guessSongRankingFragment_scoreOne: BaseTextView? = null
    private var guessSongRankingFragment_scoreThree: BaseTextView? = null
    private var guessSongRankingFragment_headLevel2: View? = null
    private var guessSongRankingFragment_headLevel1: View? = null
    private var guessSongRankingFragment_headLevel3: View? = null
    private var guessSongRankingFragment_bottomView: View? = null

    /**
     * Width of the coloured ring drawn round each podium avatar, 2dp converted to pixels once on
     * first use and shared by all three slots.
     */
    private val dp2: Int by lazy {
        DipPxConversion.dip2px(2f)
    }

    /**
     * The TYPE_ values are passed to newInstance as the board kind; the score text below compares
     * the presenter's currentType against 0, the value of TYPE_SCORING_CHART.
     */
    companion object {
        const val TYPE_SCORING_CHART = 0//积分榜
        const val TYPE_CHAMPIONSHIP = 1//冠军榜
        const val TYPE_TACIT = 2//默契榜

        const val SOURCE_OTHER = 0
        const val SOURCE_GUESS_DRAW_HOME = 1//你画我猜首页跳转

        /**
         * Builds the fragment with its board type and entry source stored in the arguments bundle
         * under the keys "type" and "source"; both default to 0.
         */
        fun newInstance(
            type: Int = TYPE_SCORING_CHART,
            source: Int = SOURCE_OTHER
        ) =
            GuessDrawRankingFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putInt("source", source)
                }
            }

    }


    override fun providePresenter(): GuessDrawRankingPresenter {
        return GuessDrawRankingPresenter()
    }

    override fun provideModel(): GuessDrawRankingModel {
        return GuessDrawRankingModel()
    }

    /**
     * Binds every view field and then wires the header, the state frame and the list.
     * initHeadViewState runs last because it attaches listeners to the avatar views bound here.
     */
    override fun onInitViews(view: View) {
        guessSongRankingFragment_coordinator =
            view.findViewById<CoordinatorLayout>(R.id.guessSongRankingFragment_coordinator)
        guessSongRankingFragment_appBar =
            view.findViewById<AppBarLayout>(R.id.guessSongRankingFragment_appBar)
        guessSongRankingFragment_toolbarLayout =
            view.findViewById<CollapsingToolbarLayout>(R.id.guessSongRankingFragment_toolbarLayout)
        guessSongRankingFragment_stateFrame =
            view.findViewById<NestedStateFrameLayout>(R.id.guessSongRankingFragment_stateFrame)
        guessSongRankingFragment_recycleView =
            view.findViewById<RecyclerView>(R.id.guessSongRankingFragment_recycleView)
        guessSongRankingFragment_headTimeRoot = view.findViewById(R.id.guessSongRankingFragment_headTimeRoot)
        guessSongRankingFragment_headTime =
            view.findViewById<BaseTextView>(R.id.guessSongRankingFragment_headTime)
        guessSongRankingFragment_headTimeTip =
            view.findViewById<BaseTextView>(R.id.guessSongRankingFragment_headTimeTip)
        guessSongRankingFragment_userImgLevelTwo =
            view.findViewById<PendantAvatarView>(R.id.guessSongRankingFragment_userImgLevelTwo)
        guessSongRankingFragment_userImgLevelOne =
            view.findViewById<PendantAvatarView>(R.id.guessSongRankingFragment_userImgLevelOne)
        guessSongRankingFragment_userImgLevelThree =
            view.findViewById<PendantAvatarView>(R.id.guessSongRankingFragment_userImgLevelThree)
        guessSongRankingFragment_userLevelTwo =
            view.findViewById<UserLevelView>(R.id.guessSongRankingFragment_userLevelTwo)
        guessSongRankingFragment_userLevelOne =
            view.findViewById<UserLevelView>(R.id.guessSongRankingFragment_userLevelOne)
        guessSongRankingFragment_userLevelThree =
            view.findViewById<UserLevelView>(R.id.guessSongRankingFragment_userLevelThree)

        // Each of the three podium nicknames has its classification icon turned off as soon as it
        // is bound.
        guessSongRankingFragment_userNameTwo =
            view.findViewById<NicknameView>(R.id.guessSongRankingFragment_userNameTwo)?.apply {
                setClassificationIconEnabled(false)
            }
        guessSongRankingFragment_userNameOne =
            view.findViewById<NicknameView>(R.id.guessSongRankingFragment_userNameOne)?.apply {
                setClassificationIconEnabled(false)
            }
        guessSongRankingFragment_userNameThree =
            view.findViewById<NicknameView>(R.id.guessSongRankingFragment_userNameThree)?.apply {
                setClassificationIconEnabled(false)
            }

        guessSongRankingFragment_scoreTwo = view.findViewById<BaseTextView>(R.id.guessSongRankingFragment_scoreTwo)
        guessSongRankingFragment_scoreOne = view.findViewById<BaseTextView>(R.id.guessSongRankingFragment_scoreOne)
        guessSongRankingFragment_scoreThree = view.findViewById<BaseTextView>(R.id.guessSongRankingFragment_scoreThree)
        guessSongRankingFragment_headLevel2 =
            view.findViewById<View>(R.id.guessSongRankingFragment_headLevel2)
        guessSongRankingFragment_headLevel1 =
            view.findViewById<View>(R.id.guessSongRankingFragment_headLevel1)
        guessSongRankingFragment_headLevel3 =
            view.findViewById<View>(R.id.guessSongRankingFragment_headLevel3)
        guessSongRankingFragment_bottomView =
            view.findViewById<View>(R.id.guessSongRankingFragment_bottomView)


        //toolbar
        guessSongRankingFragment_toolbarLayout?.minimumHeight = 0

        //  挤上去一部分 上内容被挤下来一部分
        mPresenter?.let {
            // Pushes all content down by the presenter's surplusHeight in pixels. With no
            // presenter the padding is left as set by the layout.
            guessSongRankingFragment_coordinator?.setPadding(
                0,
                it.surplusHeight,
                0,
                0
            )
        }

        // 1: loading state
        guessSongRankingFragment_stateFrame?.setState(1)
        // The retry page sets the frame back to the loading state and asks the presenter to
        // request the ranking again.
        guessSongRankingFragment_stateFrame?.setFailedPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                guessSongRankingFragment_stateFrame?.state = 1
                mPresenter?.request()
            }
        })
        // Taps on the empty page are accepted and ignored.
        guessSongRankingFragment_stateFrame?.setEmptyPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {

            }
        })

        // The list shows the presenter's adapter; the failure handler later checks this same
        // adapter's item count.
        guessSongRankingFragment_recycleView?.adapter = mPresenter!!.adapter

        initHeadViewState()
    }


    /**
     * One of three header themes; the three differ only in the drawable resource used for the
     * podium backgrounds.
     */
    override fun onInitHeadViewStateMVP() {
        if (activity == null)
            return
        // requireActivity() throws when the fragment is detached, so the null check above returns
        // early instead. Each podium background gets its own drawable instance.
        val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.drawguess_ranking_score_bg)
        guessSongRankingFragment_headLevel2?.background = drawable
        guessSongRankingFragment_headLevel1?.background = drawable?.constantState?.newDrawable()
        guessSongRankingFragment_headLevel3?.background = drawable?.constantState?.newDrawable()
    }

    /**
     * Header theme for the championship board, built the same way as the other two themes.
     */
    override fun onInitHeadViewStatePlay() {
        if (activity == null)
            return
        val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.drawguess_ranking_champion_bg)
        guessSongRankingFragment_headLevel2?.background = drawable
        guessSongRankingFragment_headLevel1?.background = drawable?.constantState?.newDrawable()
        guessSongRankingFragment_headLevel3?.background = drawable?.constantState?.newDrawable()
    }

    /**
     * Header theme for the tacit board, built the same way as the other two themes.
     */
    override fun onInitHeadViewStateTacit() {
        if (activity == null)
            return
        val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.drawguess_ranking_moqi_bg)
        guessSongRankingFragment_headLevel2?.background = drawable
        guessSongRankingFragment_headLevel1?.background = drawable?.constantState?.newDrawable()
        guessSongRankingFragment_headLevel3?.background = drawable?.constantState?.newDrawable()
    }

    /**
     * Content arrived: the frame moves to state 3, the app bar is expanded with animation so the
     * podium is on screen, and the bottom view is shown.
     */
    override fun onGuessRankingSuccess() {
        guessSongRankingFragment_stateFrame?.state = 3
        guessSongRankingFragment_appBar?.setExpanded(true, true)

        guessSongRankingFragment_bottomView?.visibility = View.VISIBLE
    }

    /**
     * The failure page (state 2) replaces the frame only when the adapter holds no rows, so a
     * failed refresh leaves an already loaded list on screen. The bottom view is hidden either
     * way; errno and msg are not used here.
     */
    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        if (guessSongRankingFragment_stateFrame != null) {
            if (mPresenter != null && mPresenter!!.adapter.itemCount == 0) {
                guessSongRankingFragment_stateFrame?.state = 2
            }
        }
        guessSongRankingFragment_bottomView?.visibility = View.INVISIBLE
    }

    /**
     * Empty result: the app bar expands, the frame moves to state 4, and the message view inside
     * the frame (id mEmptyMsg) gets the given colour and text. The colour lookup runs only while
     * the fragment has an activity. The podium heads are then set through the presenter.
     */
    override fun onGuessRankingEmpty(@ColorRes color: Int, text: String?) {
        guessSongRankingFragment_appBar?.setExpanded(true, true)
        if (guessSongRankingFragment_stateFrame != null) {
            guessSongRankingFragment_stateFrame?.state = 4
            if (activity != null) {
                guessSongRankingFragment_stateFrame?.findViewById<BaseTextView>(R.id.mEmptyMsg)
                    ?.let {
                        it.setTextColor(ContextCompat.getColor(it.context, color))
                        it.text = text
                    }
            }
        }
        guessSongRankingFragment_bottomView?.visibility = View.INVISIBLE
        onGuessRankingPodiumSetHead()
    }

    /**
     * Hands the presenter the bottom view that the success, failure and empty handlers show or
     * hide.
     */
    override fun getBottomView(): View? {
        return guessSongRankingFragment_bottomView
    }
    /**
     * Lets the presenter set the pendant avatars for ranks 1, 2 and 3 in that order.
     */
    override fun onGuessRankingPodiumSetHead() {
        mPresenter?.apply {
            setPendantAvatarView(guessSongRankingFragment_userImgLevelOne, 1)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelTwo, 2)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelThree, 3)
        }
    }

    /**
     * Same three avatars passed to the presenter without a rank argument.
     */
    override fun onGuessRankingPodiumSetHeadRemoveState() {
        mPresenter?.apply {
            setPendantAvatarView(guessSongRankingFragment_userImgLevelOne)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelTwo)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelThree)
        }
    }

    /**
     * Fills the first-place slot. The avatar is cleared before the gold ring is drawn, so an
     * earlier image never shows through. Avatar, level and nickname are filled only when the
     * entity has a user; the score is set even when it has none.
     */
    override fun onGuessRankingPodium1(entity: GuessRankingBodyEntity?) {
        entity?.let {
            guessSongRankingFragment_userImgLevelOne?.apply {
                clearAvatarAndPendant()
                setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffd76d), dp2)

                val user = it.user
                user?.let {
                    displayAvatarAndPendant(user.portrait, entity.pendantUrl)

                    guessSongRankingFragment_userLevelOne?.apply {
                        visibility = View.VISIBLE
                        setUserLevel(user.level)
                    }

                    guessSongRankingFragment_userNameOne?.setNickname(it)
                }
            }
            guessSongRankingFragment_scoreOne?.apply {
                val rankText = NumberUtil.formatNumber(context, it.rankValue)
                // On board type 0 the score reads as points, otherwise as a count. The plural
                // quantity is clamped to at least 1, so a rankValue of 0 picks the same plural
                // form as 1, while the shown number stays the formatted 0.
                text = if(mPresenter!!.currentType == 0){
                    context.resources.getQuantityString(
                        R.plurals.guess_rank_play_points_text,
                        kotlin.math.max(1, entity.rankValue),
                        rankText
                    )
                }else{
                    context.resources.getQuantityString(
                        R.plurals.guess_rank_play_num_text,
                        kotlin.math.max(1, entity.rankValue),
                        rankText
                    )
                }
            }
        }
    }

    /**
     * Puts all three podium avatars, first place included, back to the white placeholder circle,
     * each keeping its rank's ring colour: gold for first, blue for second and the third colour
     * for third.
     */
    override fun onEmptyGuessRankPodiumOther() {
        guessSongRankingFragment_userImgLevelTwo?.apply {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_bed0fe), dp2)
        }
        guessSongRankingFragment_userImgLevelOne?.apply {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffd76d), dp2)
        }
        guessSongRankingFragment_userImgLevelThree?.apply {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_e68569), dp2)
        }
    }

    /**
     * Second-place slot, filled the same way as first place but with the blue ring.
     */
    override fun onGuessRankingPodium2(entity: GuessRankingBodyEntity?) {
        entity?.let {
            guessSongRankingFragment_userImgLevelTwo?.apply {
                clearAvatarAndPendant()
                setAvatarStroke(ContextCompat.getColor(context, R.color.color_bed0fe), dp2)
                it.user?.let {
                    displayAvatarAndPendant(it.portrait, entity.pendantUrl)

                    guessSongRankingFragment_userLevelTwo?.apply {
                        visibility = View.VISIBLE
                        setUserLevel(it.level)
                    }

                    guessSongRankingFragment_userNameTwo?.setNickname(it)
                }
            }
            guessSongRankingFragment_scoreTwo?.apply {
                val rankText = NumberUtil.formatNumber(context, it.rankValue)
                // The points branch passes the raw rankValue as the plural quantity; the count
                // branch clamps it to at least 1.
                text = if(mPresenter!!.currentType == 0){
                    context.resources.getQuantityString(
                        R.plurals.guess_rank_play_points_text,
                        entity.rankValue,
                        rankText
                    )
                }else{
                    context.resources.getQuantityString(
                        R.plurals.guess_rank_play_num_text,
                        kotlin.math.max(1, entity.rankValue),
                        rankText
                    )
                }
            }
        }
    }

    /**
     * Third-place slot, filled the same way as first place but with the third-place ring colour.
     */
    override fun onGuessRankingPodium3(entity: GuessRankingBodyEntity?) {
        entity?.let {
            guessSongRankingFragment_userImgLevelThree?.apply {
                clearAvatarAndPendant()
                setAvatarStroke(ContextCompat.getColor(context, R.color.color_e68569), dp2)
                it.user?.let {
                    displayAvatarAndPendant(it.portrait, entity.pendantUrl)
                    guessSongRankingFragment_userLevelThree?.apply {
                        visibility = View.VISIBLE
                        setUserLevel(it.level)
                    }
                    // entity.user is the same object as the it of this let block.
                    guessSongRankingFragment_userNameThree?.setNickname(entity.user)
                }
            }

            guessSongRankingFragment_scoreThree?.apply {
                val rankText = NumberUtil.formatNumber(context, it.rankValue)
                text = if(mPresenter!!.currentType == 0){
                    context.resources.getQuantityString(
                        R.plurals.guess_rank_play_points_text,
                        entity.rankValue,
                        rankText
                    )
                }else{
                    context.resources.getQuantityString(
                        R.plurals.guess_rank_play_num_text,
                        kotlin.math.max(1, entity.rankValue),
                        rankText
                    )
                }
            }
        }
    }

    /**
     * Clears all three podium slots: nicknames are set to an empty name, scores to empty text, and
     * level badges to GONE. The podium fill methods set the badges back to VISIBLE only for slots
     * whose entity has a user.
     */
    override fun onGuessRankingPodium() {
        guessSongRankingFragment_userNameTwo?.setNickname("", null, 0f)
        guessSongRankingFragment_scoreTwo?.text = ""
        guessSongRankingFragment_scoreOne?.text = ""
        guessSongRankingFragment_userNameOne?.setNickname("", null, 0f)
        guessSongRankingFragment_scoreThree?.text = ""
        guessSongRankingFragment_userNameThree?.setNickname("", null, 0f)

        guessSongRankingFragment_userLevelTwo?.visibility = View.GONE
        guessSongRankingFragment_userLevelOne?.visibility = View.GONE
        guessSongRankingFragment_userLevelThree?.visibility = View.GONE
    }

    /**
     * Writes the header's last-updated tip and the ranking-period line. rule is shown as a number
     * inside both period strings.
     */
    override fun onGuessRankingTimeAndTipSuccess(
        rule: Int,
        lastUpdateTime: Long,
        todayStart: Long,
        todayEnd: Long
    ) {
        guessSongRankingFragment_headTimeTip?.apply {
            visibility = View.VISIBLE
            text = context.getString(
                R.string.guess_rank_latest_update_text,
                TimeFormat.getCommonFormatTime2ByServer(lastUpdateTime)
            )
        }

        // Month and day are taken as text from the server timestamps and turned into numbers
        // below.
        var startMonth = TimeFormat.getTime(todayStart, TimeFormat.Pattern.MM)
        var endMonth = TimeFormat.getTime(todayEnd, TimeFormat.Pattern.MM)
        var startDay = TimeFormat.getTime(todayStart, TimeFormat.Pattern.dd)
        var endDay = TimeFormat.getTime(todayEnd, TimeFormat.Pattern.dd)

        // An empty result becomes "0" so that Integer.parseInt below does not throw on an empty
        // string.
        if (TextUtils.isEmpty(startMonth))
            startMonth = "0"
        if (TextUtils.isEmpty(endMonth))
            endMonth = "0"
        if (TextUtils.isEmpty(startDay))
            startDay = "0"
        if (TextUtils.isEmpty(endDay))
            endDay = "0"
        // parseInt removes leading zeros, so a month of "03" and a day of "07" are shown as 3 and
        // 7.
        guessSongRankingFragment_headTime?.apply {
            // With a positive todayStart the line shows a start-to-end range; otherwise only the
            // end month and day are shown, using the competing-time string.
            if (todayStart > 0) {
                text = context.getString(
                    R.string.guess_rank_time_text,
                    java.lang.String.valueOf(rule),
                    java.lang.String.valueOf(Integer.parseInt(startMonth)),
                    java.lang.String.valueOf(Integer.parseInt(startDay)),
                    java.lang.String.valueOf(Integer.parseInt(endMonth)),
                    java.lang.String.valueOf(Integer.parseInt(endDay))
                )
            } else {
                text = context.getString(
                    R.string.guess_rank_competing_time_text,
                    java.lang.String.valueOf(rule),
                    java.lang.String.valueOf(Integer.parseInt(endMonth)),
                    java.lang.String.valueOf(Integer.parseInt(endDay))
                )
            }
        }
    }

    /**
     * state is applied as the tip's visibility value, so callers must pass View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    override fun onGuessRankingTimeAndTipState(state: Int) {
        guessSongRankingFragment_headTimeTip?.visibility = state
    }

    /**
     * Sends taps on the time header and on each podium avatar to the presenter's one shared
     * listener. Each avatar view gets its own id first, so that single listener can tell the three
     * apart by id.
     */
    private fun initHeadViewState() {
        guessSongRankingFragment_headTimeRoot?.setOnClickListener(mPresenter?.onBaseClickListener as View.OnClickListener)

        guessSongRankingFragment_userImgLevelTwo?.avatarView?.apply {
            id = R.id.guess_ranking_two_1
            setOnClickListener(mPresenter?.onBaseClickListener as View.OnClickListener)
        }
        guessSongRankingFragment_userImgLevelOne?.avatarView?.apply {
            id = R.id.guess_ranking_one_1
            setOnClickListener(mPresenter?.onBaseClickListener as View.OnClickListener)
        }
        guessSongRankingFragment_userImgLevelThree?.avatarView?.apply {
            id = R.id.guess_ranking_three_1
            setOnClickListener(mPresenter?.onBaseClickListener as View.OnClickListener)
        }
    }


    /**
     * Layout inflated by the base class; it must contain every id that onInitViews looks up.
     */
    override fun provideLayoutResId(): Int {
        return R.layout.fragment_guess_draw_ranking
    }
}
