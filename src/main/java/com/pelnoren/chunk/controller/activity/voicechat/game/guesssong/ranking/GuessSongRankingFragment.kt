/*
 * Shows a guess-song leaderboard: a collapsing header with a three-place podium (avatar, level,
 * nickname and score per place) and a time-range line, above a RecyclerView whose adapter belongs
 * to the presenter. The presenter made by providePresenter drives the screen by calling the
 * onGuessRanking* callbacks, which switch the StateFrameLayout between numbered states, fill or
 * clear podium slots and set the header text. This fragment only binds views, picks drawables and
 * formats values. onInitViews must run before any callback, because every view field is null until
 * it is looked up there. All later access uses safe calls, so a callback made before binding does
 * nothing. Clicks on the header time row and on the three avatars all go to the presenter's
 * onBaseClickListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.math.max

/**
 *
 * DESC: 猜歌排行版
 */
class GuessSongRankingFragment :
    BaseMVPFrameFragment2<GuessSongRankingPresenter, GuessSongRankingModel>(),
    GuessSongRankingContract.IView {

    /**
     * View fields start as null and are filled by findViewById in onInitViews; nullable types let
     * every callback skip a view the layout does not contain instead of throwing.
     */
    private var guessSongRankingFragment_coordinator: CoordinatorLayout? = null
    private var guessSongRankingFragment_appBar: AppBarLayout? = null
    private var guessSongRankingFragment_toolbarLayout: CollapsingToolbarLayout? = null
    private var guessSongRankingFragment_stateFrame: com.pelnoren.chunk.app.widget.StateFrameLayout? =
        null
    private var guessSongRankingFragment_recycleView: RecyclerView? = null

    //头部
    private var guessSongRankingFragment_headTimeRoot: FrameLayout? = null
    /**
     * Header time text; onGuessRankingTimeAndTipSuccess sets it to either a full start-to-end
     * range or an end-only form.
     */
    private var guessSongRankingFragment_headTime: com.pelnoren.chunk.app.base.BaseTextView? = null
    private var guessSongRankingFragment_headTimeTip: com.pelnoren.chunk.app.base.BaseTextView? =
        null
    /**
     * Each podium rank (One, Two, Three) has an avatar, a level view, a nickname and a score;
     * onGuessRankingPodium1/2/3 each fill one set, and onGuessRankingPodium clears the text parts
     * of all three.
     */
    private var guessSongRankingFragment_userImgLevelTwo: com.pelnoren.chunk.app.widget.PendantAvatarView? =
        null
    private var guessSongRankingFragment_userImgLevelOne: com.pelnoren.chunk.app.widget.PendantAvatarView? =
        null
    private var guessSongRankingFragment_userImgLevelThree: com.pelnoren.chunk.app.widget.PendantAvatarView? =
        null
    private var guessSongRankingFragment_userLevelTwo: com.pelnoren.chunk.app.widget.UserLevelView? =
        null
    private var guessSongRankingFragment_userLevelOne: com.pelnoren.chunk.app.widget.UserLevelView? =
        null
    private var guessSongRankingFragment_userLevelThree: com.pelnoren.chunk.app.widget.UserLevelView? =
        null
    private var guessSongRankingFragment_userNameTwo: com.pelnoren.chunk.app.widget.user.NicknameView? =
        null
    private var guessSongRankingFragment_userNameOne: com.pelnoren.chunk.app.widget.user.NicknameView? =
        null
    private var guessSongRankingFragment_userNameThree: com.pelnoren.chunk.app.widget.user.NicknameView? =
        null
    private var guessSongRankingFragment_scoreTwo: com.pelnoren.chunk.app.base.BaseTextView? = null
    private var guessSongRankingFragment_scoreOne: com.pelnoren.chunk.app.base.BaseTextView? = null
    private var guessSongRankingFragment_scoreThree: com.pelnoren.chunk.app.base.BaseTextView? =
        null
    /**
     * Podium containers whose backgrounds are swapped by onInitHeadViewStateMVP or
     * onInitHeadViewStatePlay; whichever of the two is called last decides the look.
     */
    private var guessSongRankingFragment_headLevel2: LinearLayout? = null
    private var guessSongRankingFragment_headLevel1: LinearLayout? = null
    private var guessSongRankingFragment_headLevel3: LinearLayout? = null
    /**
     * Bottom bar: made VISIBLE on success and INVISIBLE (keeping its space) on failure or empty,
     * and exposed to the contract through the bottomView property.
     */
    private var guessSongRankingFragment_bottomView: LinearLayout? = null

    /**
     * Two dp converted to pixels once, on first use; used as the avatar ring width for filled
     * podium slots, while empty slots use a width of 0.
     */
    private val dp2 by lazy {
        DipPxConversion.dip2px(2f)
    }

    override fun providePresenter(): GuessSongRankingPresenter {
        return GuessSongRankingPresenter()
    }

    override fun provideModel(): GuessSongRankingModel {
        return GuessSongRankingModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_guess_song_ranking
    }

    /**
     * Binds every view first and only then configures them, because the setup steps at the end
     * read the fields assigned here.
     */
    override fun onInitViews(view: View) {
        guessSongRankingFragment_coordinator = view.findViewById(R.id.guessSongRankingFragment_coordinator)
        guessSongRankingFragment_appBar = view.findViewById(R.id.guessSongRankingFragment_appBar)
        guessSongRankingFragment_toolbarLayout =
            view.findViewById(R.id.guessSongRankingFragment_toolbarLayout)
        guessSongRankingFragment_stateFrame =
            view.findViewById(R.id.guessSongRankingFragment_stateFrame)
        guessSongRankingFragment_recycleView =
            view.findViewById(R.id.guessSongRankingFragment_recycleView)
        //头部
        guessSongRankingFragment_headTimeRoot =
            view.findViewById(R.id.guessSongRankingFragment_headTimeRoot)
        guessSongRankingFragment_headTime = view.findViewById(R.id.guessSongRankingFragment_headTime)
        guessSongRankingFragment_headTimeTip =
            view.findViewById(R.id.guessSongRankingFragment_headTimeTip)
        guessSongRankingFragment_userImgLevelTwo =
            view.findViewById(R.id.guessSongRankingFragment_userImgLevelTwo)
        guessSongRankingFragment_userImgLevelOne =
            view.findViewById(R.id.guessSongRankingFragment_userImgLevelOne)
        guessSongRankingFragment_userImgLevelThree =
            view.findViewById(R.id.guessSongRankingFragment_userImgLevelThree)
        guessSongRankingFragment_userLevelTwo =
            view.findViewById(R.id.guessSongRankingFragment_userLevelTwo)
        guessSongRankingFragment_userLevelOne =
            view.findViewById(R.id.guessSongRankingFragment_userLevelOne)
        guessSongRankingFragment_userLevelThree =
            view.findViewById(R.id.guessSongRankingFragment_userLevelThree)
        guessSongRankingFragment_userNameTwo =
            view.findViewById(R.id.guessSongRankingFragment_userNameTwo)
        guessSongRankingFragment_userNameOne =
            view.findViewById(R.id.guessSongRankingFragment_userNameOne)
        guessSongRankingFragment_userNameThree =
            view.findViewById(R.id.guessSongRankingFragment_userNameThree)
        guessSongRankingFragment_scoreTwo =
            view.findViewById(R.id.guessSongRankingFragment_scoreTwo)
        guessSongRankingFragment_scoreOne =
            view.findViewById(R.id.guessSongRankingFragment_scoreOne)
        guessSongRankingFragment_scoreThree =
            view.findViewById(R.id.guessSongRankingFragment_scoreThree)
        guessSongRankingFragment_headLevel2 =
            view.findViewById(R.id.guessSongRankingFragment_headLevel2)
        guessSongRankingFragment_headLevel1 =
            view.findViewById(R.id.guessSongRankingFragment_headLevel1)
        guessSongRankingFragment_headLevel3 =
            view.findViewById(R.id.guessSongRankingFragment_headLevel3)

        //bottom
        guessSongRankingFragment_bottomView =
            view.findViewById(R.id.guessSongRankingFragment_bottomView)

        //初始化
        guessSongRankingFragment_toolbarLayout?.minimumHeight = 0
        // Pushes the content down by the presenter's surplusHeight, or by 0 when that is null; the
        // takeIf guard skips the padding entirely when there is no presenter.
        guessSongRankingFragment_coordinator?.takeIf {
            mPresenter != null
        }?.apply {
            setPadding(0, mPresenter?.surplusHeight ?: 0, 0, 0)
        }
        guessSongRankingFragment_stateFrame?.apply {
            // The same state 1 is set at first display and again inside the retry listener, so a
            // retry returns the frame to its initial look before the new request starts.
            setState(1)
            resetOnRetryListener {
                setState(1)
                // The request is only sent when the presenter implements IPresenter; otherwise the
                // retry just resets the state.
                mPresenter?.takeIf {
                    it is GuessSongRankingContract.IPresenter
                }?.apply {
                    request()
                }
            }
        }
        guessSongRankingFragment_recycleView?.apply {
            // The list adapter comes from the presenter, so the presenter owns the list data;
            // onGuessRankingFailure reads itemCount from this same adapter.
            adapter = mPresenter.adapter
        }
        // Runs last because it attaches listeners to the avatar views bound above.
        initHeadViewState()
    }

    /**
     * 设置头部view的状态
     */
    override fun onInitHeadViewStateMVP() {
        // Returns early when not attached to an activity, since requireActivity() would throw
        // IllegalStateException in that case.
        if (activity == null) {
            return
        }
        guessSongRankingFragment_headLevel2?.apply {
            background = ContextCompat.getDrawable(
                requireActivity(), R.drawable.songquiz_ranking_mvp_bg_02
            )
        }
        guessSongRankingFragment_headLevel1?.apply {
            background = ContextCompat.getDrawable(
                requireActivity(), R.drawable.songquiz_ranking_mvp_bg_01
            )
        }
        guessSongRankingFragment_headLevel3?.apply {
            background = ContextCompat.getDrawable(
                requireActivity(), R.drawable.songquiz_ranking_mvp_bg_03
            )
        }
    }

    /**
     * Same structure as onInitHeadViewStateMVP but with the quiz drawables; the activity check
     * guards requireActivity() the same way.
     */
    override fun onInitHeadViewStatePlay() {
        if (activity == null) {
            return
        }
        guessSongRankingFragment_headLevel2?.apply {
            background = ContextCompat.getDrawable(
                requireActivity(), R.drawable.songquiz_bg_ranking_quiz02
            )
        }
        guessSongRankingFragment_headLevel1?.apply {
            background = ContextCompat.getDrawable(requireActivity(), R.drawable.songquiz_bg_ranking_quiz01)
        }
        guessSongRankingFragment_headLevel3?.apply {
            background = ContextCompat.getDrawable(
                requireActivity(), R.drawable.songquiz_bg_ranking_quiz03
            )
        }
    }

    /**
     * On success the frame goes to state 3, the app bar expands with animation so the podium is in
     * view, and the bottom bar is shown.
     */
    override fun onGuessRankingSuccess() {
        guessSongRankingFragment_stateFrame?.apply { setState(3) }
        guessSongRankingFragment_appBar?.apply { setExpanded(true, true) }
        guessSongRankingFragment_bottomView?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Switches to state 2 only when the adapter holds no items; if earlier rows are on screen the
     * frame keeps its state and only the bottom bar is hidden.
     */
    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        guessSongRankingFragment_stateFrame?.takeIf {
            mPresenter != null
        }?.apply {
            if (mPresenter.adapter.itemCount == 0) {
                setState(2)
            }
        }
        guessSongRankingFragment_bottomView?.apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * Empty result: the app bar expands, the frame goes to state 4, and the mEmptyMsg text view
     * inside it gets the given text and a color taken from resId, read as a color resource.
     */
    override fun onGuessRankingEmpty(resId: Int, str: String?) {
        guessSongRankingFragment_appBar?.apply { setExpanded(true, true) }
        guessSongRankingFragment_stateFrame?.apply {
            setState(4)
            // The text and color are only changed while attached to an activity; the state change
            // above happens either way.
            if (activity != null) {
                findViewById<BaseTextView?>(R.id.mEmptyMsg)?.apply {
                    setTextColor(ContextCompat.getColor(this.context, resId))
                    this.text = str
                }
            }
        }
        guessSongRankingFragment_bottomView?.apply {
            visibility = View.INVISIBLE
        }
        //隐藏头像
        onGuessRankingPodiumSetHeadRemoveState()
    }

    /**
     * Returns null until onInitViews has run.
     */
    override val bottomView: View?
        get() = guessSongRankingFragment_bottomView

    /**
     * 设置头像状态
     */
    override fun onGuessRankingPodiumSetHead() {
        // Hands each avatar view to the presenter together with its rank, 1 to 3.
        mPresenter?.apply {
            setPendantAvatarView(guessSongRankingFragment_userImgLevelOne, 1)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelTwo, 2)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelThree, 3)
        }
    }

    /**
     * 设置头像状态为移除状态
     */
    override fun onGuessRankingPodiumSetHeadRemoveState() {
        // Uses the one-argument setPendantAvatarView form for all three avatars; this is the path
        // taken from onGuessRankingEmpty.
        mPresenter?.apply {
            (this as GuessSongRankingContract.IPresenter).setPendantAvatarView(guessSongRankingFragment_userImgLevelOne)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelTwo)
            setPendantAvatarView(guessSongRankingFragment_userImgLevelThree)
        }
    }

    /**
     * 第一名数据
     */
    override fun onGuessRankingPodium1(ranks: GuessRankingBodyEntity?) {
        // A null entry leaves the whole first-place slot untouched, score included.
        ranks?.apply {
            guessSongRankingFragment_userImgLevelOne?.apply {
                // The avatar is cleared before the user check, so an entry with a null user leaves
                // an empty avatar while the level and nickname keep their previous values until
                // onGuessRankingPodium resets them.
                clearAvatarAndPendant()
                ranks.user?.let { user ->
                    displayAvatarAndPendant(user.portrait, ranks.pendantUrl)
                    // Filled slots get a ring dp2 wide; the three places differ only in the ring
                    // color.
                    setAvatarStroke(
                        ContextCompat.getColor(this.context, R.color.color_ffce44), dp2
                    )

                    guessSongRankingFragment_userLevelOne?.apply {
                        visibility = View.VISIBLE
                        setUserLevel(user.level)
                    }

                    guessSongRankingFragment_userNameOne?.apply {
                        setNickname(user)
                    }
                }
            }
            // The score is set even when the entry has no user.
            guessSongRankingFragment_scoreOne?.apply {
                text = run {
                    // With currentType 0 the integer rankValue goes through a plural resource, and
                    // max(1, …) makes a value of 0 pick the same plural form as 1. Other types
                    // check whether rankValueDouble has a real fraction: 12.5 prints as "12.5" and
                    // goes to guess_song_subject as text, while 12.0 prints as "12.0", ends with
                    // ".0", and falls through to the plural form built from the integer rankValue.
                    if (mPresenter.currentType == 0) {
                        context.resources.getQuantityString(
                            R.plurals.guess_rank_play_num_text,
                            max(1, ranks.rankValue),
                            ranks.rankValue
                        )
                    } else {
                        if (ranks.rankValueDouble.toString()
                                .contains(".") && !ranks.rankValueDouble.toString()
                                .endsWith(".0")
                        ) {
                            context.resources.getString(
                                R.string.guess_song_subject,
                                ranks.rankValueDouble.toString()
                            )
                        } else {
                            context.resources.getQuantityString(
                                R.plurals.guess_song_rank_play_num_text,
                                max(1, ranks.rankValue),
                                ranks.rankValue
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 第二名数据
     */
    override fun onGuessRankingPodium2(ranks: GuessRankingBodyEntity?) {
        // Second place follows the same steps as onGuessRankingPodium1, with its own ring color
        // and views.
        ranks?.apply {
            guessSongRankingFragment_userImgLevelTwo?.apply {
                clearAvatarAndPendant()
                ranks.user?.let { user ->
                    displayAvatarAndPendant(user.portrait, ranks.pendantUrl)
                    setAvatarStroke(
                        ContextCompat.getColor(this.context, R.color.color_b2cfe9), dp2
                    )

                    guessSongRankingFragment_userLevelTwo?.apply {
                        visibility = View.VISIBLE
                        setUserLevel(user.level)
                    }

                    guessSongRankingFragment_userNameTwo?.apply {
                        setNickname(user)
                    }
                }
            }
            guessSongRankingFragment_scoreTwo?.apply {
                text = run {
                    // Same score rule as first place: plural text for type 0, decimal text only
                    // when rankValueDouble has a non-zero fraction.
                    if (mPresenter.currentType == 0) {
                        context.resources.getQuantityString(
                            R.plurals.guess_rank_play_num_text,
                            max(1, ranks.rankValue),
                            ranks.rankValue
                        )
                    } else {
                        if (ranks.rankValueDouble.toString()
                                .contains(".") && !ranks.rankValueDouble.toString()
                                .endsWith(".0")
                        ) {
                            context.resources.getString(
                                R.string.guess_song_subject,
                                ranks.rankValueDouble.toString()
                            )
                        } else {
                            context.resources.getQuantityString(
                                R.plurals.guess_song_rank_play_num_text,
                                max(1, ranks.rankValue),
                                ranks.rankValue
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 第三名数据
     */
    override fun onGuessRankingPodium3(ranks: GuessRankingBodyEntity?) {
        // Third place follows the same steps as onGuessRankingPodium1, with its own ring color and
        // views.
        ranks?.apply {
            guessSongRankingFragment_userImgLevelThree?.apply {
                clearAvatarAndPendant()
                ranks.user?.let { user ->
                    displayAvatarAndPendant(user.portrait, ranks.pendantUrl)
                    setAvatarStroke(
                        ContextCompat.getColor(this.context, R.color.color_f18239), dp2
                    )

                    guessSongRankingFragment_userLevelThree?.apply {
                        visibility = View.VISIBLE
                        setUserLevel(user.level)
                    }

                    guessSongRankingFragment_userNameThree?.apply {
                        setNickname(user)
                    }
                }
            }
            guessSongRankingFragment_scoreThree?.apply {
                text = run {
                    // Same score rule as first place: plural text for type 0, decimal text only
                    // when rankValueDouble has a non-zero fraction.
                    if (mPresenter.currentType == 0) {
                        context.resources.getQuantityString(
                            R.plurals.guess_rank_play_num_text,
                            max(1, ranks.rankValue),
                            ranks.rankValue
                        )
                    } else {
                        if (ranks.rankValueDouble.toString()
                                .contains(".") && !ranks.rankValueDouble.toString()
                                .endsWith(".0")
                        ) {
                            context.resources.getString(
                                R.string.guess_song_subject,
                                ranks.rankValueDouble.toString()
                            )
                        } else {
                            context.resources.getQuantityString(
                                R.plurals.guess_song_rank_play_num_text,
                                max(1, ranks.rankValue),
                                ranks.rankValue
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty podium: each avatar is cleared, shows the default circle drawable and gets a ring
     * width of 0, so the color passed has no visible effect. Names, levels and scores are left to
     * onGuessRankingPodium.
     */
    override fun onEmptyGuessRankPodiumOther() {
        guessSongRankingFragment_userImgLevelTwo?.apply {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(
                ContextCompat.getColor(this.context, R.color.color_b2cfe9), 0
            )
        }
        guessSongRankingFragment_userImgLevelOne?.apply {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(
                ContextCompat.getColor(this.context, R.color.color_ffce44), 0
            )
        }
        guessSongRankingFragment_userImgLevelThree?.apply {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(
                ContextCompat.getColor(this.context, R.color.color_f18239), 0
            )
        }
    }

    /**
     * num is the first value in both header strings; startTime chooses which of the two formats is
     * used.
     */
    override fun onGuessRankingTimeAndTipSuccess(
        num: Int,
        lastUpdateTime: Long,
        startTime: Long,
        endTime: Long
    ) {
        // The update tip is made visible here, while onGuessRankingTimeAndTipState can hide it
        // again with any visibility value.
        guessSongRankingFragment_headTimeTip?.apply {
            visibility = View.VISIBLE
            text = getString(
                R.string.guess_rank_latest_update_text,
                TimeFormat.getCommonFormatTime2ByServer(lastUpdateTime)
            )
        }
        // Month and day are taken as separate strings so they can be shown without zero padding.
        var sMonth = TimeFormat.getTime(startTime, TimeFormat.Pattern.MM)
        var eMonth = TimeFormat.getTime(endTime, TimeFormat.Pattern.MM)
        var sTime = TimeFormat.getTime(startTime, TimeFormat.Pattern.dd)
        var eTime = TimeFormat.getTime(endTime, TimeFormat.Pattern.dd)
        // An empty result from TimeFormat is replaced with "0" so that toInt() below gets a number
        // instead of throwing NumberFormatException on an empty string.
        if (TextUtils.isEmpty(sMonth)) {
            sMonth = "0"
        }
        if (TextUtils.isEmpty(eMonth)) {
            eMonth = "0"
        }
        if (TextUtils.isEmpty(sTime)) {
            sTime = "0"
        }
        if (TextUtils.isEmpty(eTime)) {
            eTime = "0"
        }
        // toInt().toString() strips leading zeros, so a startTime whose month reads "03" and day
        // reads "07" is shown as 3 and 7. A startTime of 0 or less switches to the competing text,
        // which uses only num and the end month and day.
        if (startTime > 0) {
            guessSongRankingFragment_headTime?.apply {
                text = getString(
                    R.string.guess_rank_time_text,
                    num.toString(),
                    sMonth.toInt().toString(),
                    sTime.toInt().toString(),
                    eMonth.toInt().toString(),
                    eTime.toInt().toString(),
                )
            }
        } else {
            guessSongRankingFragment_headTime?.apply {
                text = getString(
                    R.string.guess_rank_competing_time_text,
                    num.toString(),
                    eMonth.toInt().toString(),
                    eTime.toInt().toString(),
                )
            }
        }
    }

    /**
     * 头部时间，fatch，查看最新的排名
     */
    override fun onGuessRankingTimeAndTipState(state: Int) {
        // state is assigned directly as a visibility, so callers must pass View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        guessSongRankingFragment_headTimeTip?.apply {
            visibility = state
        }
    }

    /**
     * Resets the text parts of all three podium slots: nicknames get null, scores get empty text
     * and level views become GONE. Avatars are not touched here; onGuessRankingPodium1/2/3 make
     * the level views visible again.
     */
    override fun onGuessRankingPodium() {
        guessSongRankingFragment_userNameTwo?.apply {
            setNickname(null)
        }
        guessSongRankingFragment_scoreTwo?.apply {
            text = ""
        }
        guessSongRankingFragment_scoreOne?.apply {
            text = ""
        }
        guessSongRankingFragment_userNameOne?.apply {
            setNickname(null)
        }
        guessSongRankingFragment_scoreThree?.apply {
            text = ""
        }
        guessSongRankingFragment_userNameThree?.apply {
            setNickname(null)
        }
        guessSongRankingFragment_userLevelTwo?.apply {
            visibility = View.GONE
        }
        guessSongRankingFragment_userLevelOne?.apply {
            visibility = View.GONE
        }
        guessSongRankingFragment_userLevelThree?.apply {
            visibility = View.GONE
        }
    }

    /**
     * The header time row keeps its layout id, while each inner avatar view gets its own fixed id.
     * All four share the presenter's single listener, so the id is what tells the clicks apart.
     */
    private fun initHeadViewState() {
        guessSongRankingFragment_headTimeRoot?.apply { setOnClickListener(mPresenter.onBaseClickListener) }
        guessSongRankingFragment_userImgLevelTwo?.apply {
            // A PendantAvatarView whose avatarView is null gets no id and no listener.
            avatarView?.apply {
                id = R.id.guess_ranking_two_1
                setOnClickListener(mPresenter.onBaseClickListener)
            }
        }
        guessSongRankingFragment_userImgLevelOne?.apply {
            avatarView?.apply {
                id = R.id.guess_ranking_one_1
                setOnClickListener(mPresenter.onBaseClickListener)
            }
        }
        guessSongRankingFragment_userImgLevelThree?.apply {
            avatarView?.apply {
                id = R.id.guess_ranking_three_1
                setOnClickListener(mPresenter.onBaseClickListener)
            }
        }
    }

    companion object {
        /**
         * Stores type in the arguments under the key "type", with 0 used when no value is passed.
         */
        fun newInstance(type: Int = 0): GuessSongRankingFragment {
            val fragment = GuessSongRankingFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
