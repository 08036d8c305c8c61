/*
 * Shows a guess-word ranking screen: a collapsing header with a three-place podium and a time
 * line, above a list whose adapter belongs to the presenter. The presenter drives the screen
 * through the view callbacks here. It picks one of four header styles, chooses one or two avatar
 * slots per place, fills each podium place from a GuessRankingBodyEntity, and reports success,
 * empty or failure; those reports switch the StateFrameLayout state and the bottom bar. While
 * filling the podium the fragment reads the presenter's currentType, so that value must already be
 * set when the podium callbacks run. All views are bound in onInitViews and held in nullable
 * fields, so a callback that runs before binding touches nothing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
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

/**
 * Implements the contract view on the MVP base class. The base gets its presenter, model and
 * layout from the three provide methods below. mPresenter, used throughout, is inherited from that
 * base and not declared here.
 */
class GuessWordRankingFragment : BaseMVPFrameFragment2<GuessWordRankingPresenter, GuessWordRankingModel>(), GuessWordRankingContract.IView {

    /*----------------------header View start----------------------*/
    private var mGuessRankingCoordinator: CoordinatorLayout? = null
    private var mGuessRankingAppBar: AppBarLayout? = null
    private var mGuessRankingToolbarLayout: CollapsingToolbarLayout? = null
    /**
     * Receives the presenter's adapter in onInitViews. The fragment never adds rows itself, so
     * list content comes only from that adapter.
     */
    private var mGuessRankingRecycleView: RecyclerView? = null

    //top
    private var mGuessRankingHeadTimeRoot: FrameLayout? = null
    /**
     * Time line, filled by onGuessRankingTimeAndTipSuccess with either a start-to-end range or an
     * end date alone.
     */
    private var mGuessRankingHeadTime: BaseTextView? = null
    /**
     * Last-update line. onGuessRankingTimeAndTipSuccess sets it VISIBLE; otherwise it takes
     * whatever int onGuessRankingTimeAndTipState receives.
     */
    private var mGuessRankingHeadTimeTip: BaseTextView? = null

    //二层排位
    private var mGuessRankingUserImgLevelTwo1: PendantAvatarView? = null
    /**
     * Each tier has a second slot of avatar, level and name (the fields ending in 2). The
     * ShowDoubleAvatar and ShowOneAvatar callbacks show or hide these slots together, and only the
     * currentType 3 branch of the podium methods fills them.
     */
    private var mGuessRankingUserImgLevelTwo2: PendantAvatarView? = null
    //一层
    private var mGuessRankingUserImgLevelOne1: PendantAvatarView? = null
    private var mGuessRankingUserImgLevelOne2: PendantAvatarView? = null
    //三层
    private var mGuessRankingUserImgLevelThree1: PendantAvatarView? = null
    private var mGuessRankingUserImgLevelThree2: PendantAvatarView? = null

    //二层等级
    private var mGuessRankingUserLevelTwo1: UserLevelView? = null
    /**
     * Level badges per slot. For slot 2, the pair branch of each podium method also toggles
     * visibility, place by place, depending on how many users that place has.
     */
    private var mGuessRankingUserLevelTwo2: UserLevelView? = null
    //一层等级
    private var mGuessRankingUserLevelOne1: UserLevelView? = null
    private var mGuessRankingUserLevelOne2: UserLevelView? = null
    //三层等级
    private var mGuessRankingUserLevelThree1: UserLevelView? = null
    private var mGuessRankingUserLevelThree2: UserLevelView? = null

    //二层用户名
    private var mGuessRankingUserNameTwo1: NicknameView? = null
    private var mGuessRankingUserNameTwo2: NicknameView? = null
    //一层用户名
    private var mGuessRankingUserNameOne1: NicknameView? = null
    private var mGuessRankingUserNameOne2: NicknameView? = null
    //三层用户名
    private var mGuessRankingUserNameThree1: NicknameView? = null
    private var mGuessRankingUserNameThree2: NicknameView? = null

    //二层分数
    private var mGuessRankingScoreTwo: BaseTextView? = null
    //一层分数
    private var mGuessRankingScoreOne: BaseTextView? = null
    //三层分数
    private var mGuessRankingScoreThree: BaseTextView? = null

    /**
     * Podium place backgrounds, swapped by the four onInitHeadViewState callbacks. The digit in
     * each field name matches the num1/num2/num3 part of its drawables.
     */
    private var mGuessRankingHeadLevel2: FrameLayout? = null
    private var mGuessRankingHeadLevel1: FrameLayout? = null
    private var mGuessRankingHeadLevel3: FrameLayout? = null

    /**
     * Place number images, swapped together with the backgrounds above.
     */
    private var mGuessRankingHeadLevelImg2: ImageView? = null
    private var mGuessRankingHeadLevelImg1: ImageView? = null
    private var mGuessRankingHeadLevelImg3: ImageView? = null

    //头3个名字
    private var mGuessRankingUserNameLevelTwoRoot: ConstraintLayout? = null
    /**
     * Name block roots. Both empty-podium callbacks hide all three, and each onGuessRankingPodiumN
     * shows its own root again when it gets an entry.
     */
    private var mGuessRankingUserNameLevelOneRoot: ConstraintLayout? = null
    private var mGuessRankingUserNameLevelThreeRoot: ConstraintLayout? = null
    /*----------------------header View end----------------------*/
    private var mGuessRankingBottomView: LinearLayout? = null
    /**
     * Whole-screen state switch, driven by int codes: 1 at start and on retry, 3 on success, 2 on
     * failure while the list is empty, and 4 on empty data.
     */
    private var mGuessRankingStateFrame: StateFrameLayout? = null

    // avatar stroke width for podium users
    private val dp2 by lazy { DipPxConversion.dip2px(2f) }

    override fun providePresenter(): GuessWordRankingPresenter {
        return GuessWordRankingPresenter()
    }

    override fun provideModel(): GuessWordRankingModel? {
        return GuessWordRankingModel()
    }

    /**
     * This layout must contain every id looked up in onInitViews. A missing id leaves its field
     * null, and the safe calls then skip that view without any error.
     */
    override fun provideLayoutResId(): Int {
        return R.layout.fragment_guess_ranking
    }

    /**
     * Binds every view field, then sets up the header, the state frame and the list. The presenter
     * must already exist when this runs, because surplusHeight, adapter and onBaseClickListener
     * (in initHeadViewState) are read from mPresenter here.
     */
    override fun onInitViews(view: View) {
        mGuessRankingCoordinator = view.findViewById(R.id.mGuessRankingCoordinator)
        mGuessRankingAppBar = view.findViewById(R.id.mGuessRankingAppBar)
        mGuessRankingToolbarLayout = view.findViewById(R.id.mGuessRankingToolbarLayout)
        mGuessRankingStateFrame = view.findViewById(R.id.mGuessRankingStateFrame)
        mGuessRankingRecycleView = view.findViewById(R.id.mGuessRankingRecycleView)

        mGuessRankingHeadTimeRoot = view.findViewById(R.id.mGuessRankingHeadTimeRoot)
        mGuessRankingHeadTime = view.findViewById(R.id.mGuessRankingHeadTime)
        mGuessRankingHeadTimeTip = view.findViewById(R.id.mGuessRankingHeadTimeTip)

        mGuessRankingUserImgLevelTwo1 = view.findViewById(R.id.mGuessRankingUserImgLevelTwo1)
        mGuessRankingUserImgLevelTwo2 = view.findViewById(R.id.mGuessRankingUserImgLevelTwo2)
        mGuessRankingUserImgLevelOne1 = view.findViewById(R.id.mGuessRankingUserImgLevelOne1)
        mGuessRankingUserImgLevelOne2 = view.findViewById(R.id.mGuessRankingUserImgLevelOne2)
        mGuessRankingUserImgLevelThree1 = view.findViewById(R.id.mGuessRankingUserImgLevelThree1)
        mGuessRankingUserImgLevelThree2 = view.findViewById(R.id.mGuessRankingUserImgLevelThree2)

        mGuessRankingUserLevelTwo1 = view.findViewById(R.id.mGuessRankingUserLevelTwo1)
        mGuessRankingUserLevelTwo2 = view.findViewById(R.id.mGuessRankingUserLevelTwo2)
        mGuessRankingUserLevelOne1 = view.findViewById(R.id.mGuessRankingUserLevelOne1)
        mGuessRankingUserLevelOne2 = view.findViewById(R.id.mGuessRankingUserLevelOne2)
        mGuessRankingUserLevelThree1 = view.findViewById(R.id.mGuessRankingUserLevelThree1)
        mGuessRankingUserLevelThree2 = view.findViewById(R.id.mGuessRankingUserLevelThree2)

        mGuessRankingUserNameTwo1 = view.findViewById(R.id.mGuessRankingUserNameTwo1)
        mGuessRankingUserNameTwo2 = view.findViewById(R.id.mGuessRankingUserNameTwo2)
        mGuessRankingUserNameOne1 = view.findViewById(R.id.mGuessRankingUserNameOne1)
        mGuessRankingUserNameOne2 = view.findViewById(R.id.mGuessRankingUserNameOne2)
        mGuessRankingUserNameThree1 = view.findViewById(R.id.mGuessRankingUserNameThree1)
        mGuessRankingUserNameThree2 = view.findViewById(R.id.mGuessRankingUserNameThree2)

        mGuessRankingScoreTwo = view.findViewById(R.id.mGuessRankingScoreTwo)
        mGuessRankingScoreOne = view.findViewById(R.id.mGuessRankingScoreOne)
        mGuessRankingScoreThree = view.findViewById(R.id.mGuessRankingScoreThree)

        mGuessRankingHeadLevel2 = view.findViewById(R.id.mGuessRankingHeadLevel2)
        mGuessRankingHeadLevel1 = view.findViewById(R.id.mGuessRankingHeadLevel1)
        mGuessRankingHeadLevel3 = view.findViewById(R.id.mGuessRankingHeadLevel3)
        mGuessRankingHeadLevelImg2 = view.findViewById(R.id.mGuessRankingHeadLevelImg2)
        mGuessRankingHeadLevelImg1 = view.findViewById(R.id.mGuessRankingHeadLevelImg1)
        mGuessRankingHeadLevelImg3 = view.findViewById(R.id.mGuessRankingHeadLevelImg3)

        mGuessRankingUserNameLevelTwoRoot = view.findViewById(R.id.mGuessRankingUserNameLevelTwoRoot)
        mGuessRankingUserNameLevelOneRoot = view.findViewById(R.id.mGuessRankingUserNameLevelOneRoot)
        mGuessRankingUserNameLevelThreeRoot = view.findViewById(R.id.mGuessRankingUserNameLevelThreeRoot)


        mGuessRankingBottomView = view.findViewById(R.id.mGuessRankingBottomView)

        // Drops any minimum height set in the layout, so the collapsing header is not held at that
        // height when the app bar collapses.
        mGuessRankingToolbarLayout?.minimumHeight = 0
        // Pushes the whole coordinator down by the presenter's surplusHeight as top padding. The
        // other three sides are set to 0, which overwrites any padding they had in the layout.
        mGuessRankingCoordinator?.takeIf { mPresenter != null }?.setPadding(0, mPresenter.surplusHeight, 0, 0)

        mGuessRankingStateFrame?.run {
            setState(1)
            resetOnRetryListener {
                setState(1)
                // Retry first returns the frame to state 1, then calls the presenter's request().
                // The null check guards only this call, so with no presenter a retry just sets
                // state 1.
                mPresenter.takeIf { mPresenter != null }?.request()
            }
        }

        // Hands the list the presenter's adapter. onGuessRankingFailure later reads this same
        // adapter's itemCount to decide whether to show the failure state.
        mGuessRankingRecycleView?.adapter = (mPresenter as GuessWordRankingPresenter).adapter

        // Runs last, so the podium avatar views are already bound when their ids and click
        // listeners are set.
        initHeadViewState()
    }

    /**
     * The bar returned here is shown VISIBLE on success and set INVISIBLE on failure or empty
     * data, which keeps its layout space.
     */
    override fun getBottomView(): View? {
        return mGuessRankingBottomView
    }

    /**
     * Shows loaded content: the frame goes to state 3, the app bar expands with animation so the
     * podium is in view, and the bottom bar becomes visible.
     */
    override fun onGuessRankingSuccess() {
        mGuessRankingStateFrame?.setState(3)
        mGuessRankingAppBar?.setExpanded(true, true)
        mGuessRankingBottomView?.visibility = View.VISIBLE
    }

    /**
     * Lets the presenter fill the first avatar of each place, passing rank numbers 1, 2 and 3. The
     * second slots are not passed.
     */
    override fun onGuessRankingPodiumSetHead() {
        mPresenter?.setPendantAvatarView(mGuessRankingUserImgLevelOne1, 1)
        mPresenter?.setPendantAvatarView(mGuessRankingUserImgLevelTwo1, 2)
        mPresenter?.setPendantAvatarView(mGuessRankingUserImgLevelThree1, 3)
    }

    override fun onGuessRankingPodiumSetHeadRemoveState() {
    }

    /**
     * Fills place 1 from one ranking entry; a null entry changes nothing, so the podium keeps what
     * it showed before. Both avatars are cleared first so a previous user's picture or pendant
     * does not linger. When currentType is 3 the entry carries a users list, and up to two of them
     * get plain avatars. Otherwise the entry's single user is shown with a pendant. The score text
     * uses the play-count plural for types 3 and 0 and the points plural for every other type.
     */
    override fun onGuessRankingPodium1(ranks: GuessRankingBodyEntity?) {
        ranks?.takeIf { true }?.run {
            mGuessRankingUserNameLevelOneRoot?.visibility = View.VISIBLE
            mGuessRankingUserImgLevelOne1?.clearAvatarAndPendant()
            mGuessRankingUserImgLevelOne2?.clearAvatarAndPendant()
            // Pair branch: users[0] fills slot 1 and users[1] fills slot 2. With only one user,
            // slot 2's level and name go GONE, but its cleared avatar view keeps its current
            // visibility. With a null or empty list nothing is filled, yet the score below is
            // still written.
            if (mPresenter.currentType == 3) {
                ranks.takeIf { users?.isNotEmpty() == true }?.run {
                    mGuessRankingUserImgLevelOne1?.run {
                        displayAvatar(users!![0].portrait)
                        // Place 1 rings use color_ffce44 at width dp2. Places 2 and 3 use their
                        // own colors, and the empty-podium resets pass these same colors with
                        // width 0.
                        setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffce44), dp2)
                    }
                    mGuessRankingUserLevelOne1?.setUserLevel(users!![0].level)
                    mGuessRankingUserNameOne1?.setNickname(users?.getOrNull(0))
                    if (users!!.size >= 2) {
                        mGuessRankingUserImgLevelOne2?.run {
                            displayAvatar(users!![1].portrait)
                            setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffce44), dp2)
                        }
                        mGuessRankingUserLevelOne2?.visibility = View.VISIBLE
                        mGuessRankingUserNameOne2?.visibility = View.VISIBLE
                        mGuessRankingUserLevelOne2?.setUserLevel(users!![1].level)
                        mGuessRankingUserNameOne2?.setNickname(users?.getOrNull(1))
                    } else {
                        mGuessRankingUserLevelOne2?.visibility = View.GONE
                        mGuessRankingUserNameOne2?.visibility = View.GONE
                    }
                }

                mGuessRankingScoreOne?.run {
                    // The plural quantity is max(1, rankValue), while the printed number is
                    // rankValue itself. For example, rankValue 0 selects the quantity-1 form and
                    // still prints 0; rankValue 5 selects quantity 5 and prints 5.
                    text = resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(rankValue), rankValue)
                }
            } else {
                // Single-user branch. A null user leaves the cleared avatar, level and name
                // untouched, but the score below is still written.
                ranks.user?.run {
                    mGuessRankingUserImgLevelOne1?.run {
                        // The pendant comes from the entry's pendantUrl, not from the user object,
                        // while the portrait comes from the user.
                        displayAvatarAndPendant(ranks.user!!.portrait, ranks.pendantUrl)
                        setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffce44), dp2)
                    }
                    mGuessRankingUserLevelOne1?.setUserLevel(ranks.user!!.level)
                    mGuessRankingUserNameOne1?.setNickname(ranks.user)
                }

                mGuessRankingScoreOne?.run {
                    // Type 0 counts plays; any other type that reaches this branch counts points.
                    // Both use the same max(1, rankValue) quantity.
                    text = (if (mPresenter.currentType == 0) {
                        resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(rankValue), rankValue)
                    } else {
                        resources.getQuantityString(R.plurals.guess_rank_play_points_text, 1.coerceAtLeast(rankValue), rankValue)
                    })
                }
            }
        }
    }

    /**
     * Same steps as onGuessRankingPodium1, for place 2 and with place 2's stroke color. The three
     * podium methods mirror each other, so a change to one usually needs the same change in the
     * other two.
     */
    override fun onGuessRankingPodium2(ranks: GuessRankingBodyEntity?) {
        ranks?.takeIf { true }?.run {
            mGuessRankingUserNameLevelTwoRoot?.visibility = View.VISIBLE
            mGuessRankingUserImgLevelTwo1?.clearAvatarAndPendant()
            mGuessRankingUserImgLevelTwo2?.clearAvatarAndPendant()
            if (mPresenter.currentType == 3) {
                // takeIf returns null for a null or empty users list, so the whole block is
                // skipped in that case. Because of that check, the users!! reads inside run only
                // on a non-empty list.
                ranks.takeIf { users?.isNotEmpty() == true }?.run {
                    mGuessRankingUserImgLevelTwo1?.run {
                        displayAvatar(users!![0].portrait)
                        setAvatarStroke(ContextCompat.getColor(context, R.color.color_b2cfe9), dp2)
                    }
                    mGuessRankingUserLevelTwo1?.setUserLevel(users!![0].level)
                    mGuessRankingUserNameTwo1?.setNickname(users?.getOrNull(0))
                    if (users!!.size >= 2) {
                        mGuessRankingUserImgLevelTwo2?.run {
                            displayAvatar(users!![1].portrait)
                            setAvatarStroke(ContextCompat.getColor(context, R.color.color_b2cfe9), dp2)
                        }
                        mGuessRankingUserLevelTwo2?.visibility = View.VISIBLE
                        mGuessRankingUserNameTwo2?.visibility = View.VISIBLE
                        mGuessRankingUserLevelTwo2?.setUserLevel(users!![1].level)
                        mGuessRankingUserNameTwo2?.setNickname(users?.getOrNull(1))
                    } else {
                        mGuessRankingUserLevelTwo2?.visibility = View.GONE
                        mGuessRankingUserNameTwo2?.visibility = View.GONE
                    }
                }

                mGuessRankingScoreTwo?.run {
                    text = resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(rankValue), rankValue)
                }
            } else {
                ranks.user?.run {
                    mGuessRankingUserImgLevelTwo1?.run {
                        displayAvatarAndPendant(ranks.user!!.portrait, ranks.pendantUrl)
                        setAvatarStroke(ContextCompat.getColor(context, R.color.color_b2cfe9), dp2)
                    }
                    mGuessRankingUserLevelTwo1?.setUserLevel(ranks.user!!.level)
                    mGuessRankingUserNameTwo1?.setNickname(ranks.user)
                }

                mGuessRankingScoreTwo?.run {
                    text = (if (mPresenter.currentType == 0) {
                        resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(rankValue), rankValue)
                    } else {
                        resources.getQuantityString(R.plurals.guess_rank_play_points_text, 1.coerceAtLeast(rankValue), rankValue)
                    })
                }
            }
        }
    }

    /**
     * Same steps as onGuessRankingPodium1, for place 3 and with color_f18239 as its stroke color.
     */
    override fun onGuessRankingPodium3(ranks: GuessRankingBodyEntity?) {
        ranks?.takeIf { true }?.run {
            mGuessRankingUserNameLevelThreeRoot?.visibility = View.VISIBLE
            mGuessRankingUserImgLevelThree1?.clearAvatarAndPendant()
            mGuessRankingUserImgLevelThree2?.clearAvatarAndPendant()

            if (mPresenter.currentType == 3) {
                ranks.takeIf { users?.isNotEmpty() == true }?.run {
                    mGuessRankingUserImgLevelThree1?.run {
                        displayAvatar(users!![0].portrait)
                        setAvatarStroke(ContextCompat.getColor(context, R.color.color_f18239), dp2)
                    }
                    mGuessRankingUserLevelThree1?.setUserLevel(users!![0].level)
                    mGuessRankingUserNameThree1?.setNickname(users?.getOrNull(0))
                    // Only the first two users are ever shown. For example, with three users,
                    // users[0] and users[1] appear and the third is not placed on the podium.
                    if (users!!.size >= 2) {
                        mGuessRankingUserImgLevelThree2?.run {
                            displayAvatar(users!![1].portrait)
                            setAvatarStroke(ContextCompat.getColor(context, R.color.color_f18239), dp2)
                        }
                        mGuessRankingUserLevelThree2?.visibility = View.VISIBLE
                        mGuessRankingUserNameThree2?.visibility = View.VISIBLE
                        mGuessRankingUserLevelThree2?.setUserLevel(users!![1].level)
                        mGuessRankingUserNameThree2?.setNickname(users?.getOrNull(1))
                    } else {
                        mGuessRankingUserLevelThree2?.visibility = View.GONE
                        mGuessRankingUserNameThree2?.visibility = View.GONE
                    }
                }

                mGuessRankingScoreThree?.run {
                    text = resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(rankValue), rankValue)
                }
            } else {
                ranks.user?.run {
                    mGuessRankingUserImgLevelThree1?.run {
                        displayAvatarAndPendant(ranks.user!!.portrait, ranks.pendantUrl)
                        setAvatarStroke(ContextCompat.getColor(context, R.color.color_f18239), dp2)
                    }
                    mGuessRankingUserLevelThree1?.setUserLevel(ranks.user!!.level)
                    mGuessRankingUserNameThree1?.setNickname(ranks.user)
                }

                mGuessRankingScoreThree?.run {
                    text = (if (mPresenter.currentType == 0) {
                        resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(rankValue), rankValue)
                    } else {
                        resources.getQuantityString(R.plurals.guess_rank_play_points_text, 1.coerceAtLeast(rankValue), rankValue)
                    })
                }
            }
        }
    }

    /**
     * Shows state 2 only while the adapter has no rows, so a failed refresh leaves an already
     * loaded list on screen. The bottom bar is set INVISIBLE in both cases. errno and msg are not
     * read here.
     */
    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        mGuessRankingStateFrame?.takeIf { mPresenter != null && (mPresenter as GuessWordRankingPresenter).adapter?.itemCount == 0 }?.setState(2)
        mGuessRankingBottomView?.visibility = View.INVISIBLE
    }

    /**
     * Writes the server's last-update time into the tip, then builds the time line from num and
     * month/day numbers; num is printed as given.
     */
    override fun onGuessRankingTimeAndTipSuccess(num: Int, lastUpdateTime: Long, startTime: Long, endTime: Long) {
        mGuessRankingHeadTimeTip?.run {
            visibility = View.VISIBLE
            text = getString(R.string.guess_rank_latest_update_text, TimeFormat.getCommonFormatTime2ByServer(lastUpdateTime))
        }

        // Each part is formatted on its own. An empty result is replaced by "0", and toInt() below
        // drops leading zeros, so a month of "03" is shown as 3.
        var startTimeMM = TimeFormat.getTime(startTime, TimeFormat.Pattern.MM)
        var endTimeMM = TimeFormat.getTime(endTime, TimeFormat.Pattern.MM)
        var startTimedd = TimeFormat.getTime(startTime, TimeFormat.Pattern.dd)
        var endTimedd = TimeFormat.getTime(endTime, TimeFormat.Pattern.dd)
        if (TextUtils.isEmpty(startTimeMM)) {
            startTimeMM = "0"
        }
        if (TextUtils.isEmpty(endTimeMM)) {
            endTimeMM = "0"
        }
        if (TextUtils.isEmpty(startTimedd)) {
            startTimedd = "0"
        }
        if (TextUtils.isEmpty(endTimedd)) {
            endTimedd = "0"
        }

        // A startTime of 0 or less selects the text with only the end month and day; the start
        // parts computed above are then not shown.
        if (startTime > 0) {
            mGuessRankingHeadTime?.run {
                // Arguments, in order: num, start month, start day, end month, end day.
                text = getString(R.string.guess_rank_time_text, num.toString(), startTimeMM.toInt().toString(),
                        startTimedd.toInt().toString(), endTimeMM.toInt().toString(), endTimedd.toInt().toString())
            }
        } else {
            mGuessRankingHeadTime?.run {
                // Only num, end month and end day are passed in this case.
                text = getString(R.string.guess_rank_competing_time_text, num.toString(), endTimeMM.toInt().toString(),
                        endTimedd.toInt().toString())
            }
        }
    }

    /**
     * Header style callback, one of four with the same structure. Each sets all three score colors
     * to a single color and swaps the place backgrounds and number images for one drawable set
     * (here the mvp drawables). The leading block returns early when the fragment has no activity,
     * which keeps the requireActivity() calls below from throwing.
     */
    override fun onInitHeadViewStateMVP() {
        (this as? GuessWordRankingFragment)?.run {
            if ((this as? GuessWordRankingFragment)?.activity == null) return
        }
        mGuessRankingScoreTwo?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_d45d1b))
        }
        mGuessRankingScoreOne?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_d45d1b))
        }
        mGuessRankingScoreThree?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_d45d1b))
        }
        mGuessRankingHeadLevel2?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_mvp_num2_bg)
        }
        mGuessRankingHeadLevel1?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_mvp_num1_bg)
        }
        mGuessRankingHeadLevel3?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_mvp_num3_bg)
        }
        mGuessRankingHeadLevelImg2?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_mvp_num2))
        }
        mGuessRankingHeadLevelImg1?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_mvp_num1))
        }
        mGuessRankingHeadLevelImg3?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_mvp_num3))
        }
    }

    /**
     * Same structure as onInitHeadViewStateMVP, using the playfine drawables and color_008c76 for
     * the scores.
     */
    override fun onInitHeadViewStatePlay() {
        (this as? GuessWordRankingFragment)?.run {
            if ((this as? GuessWordRankingFragment)?.activity == null) return
        }
        mGuessRankingScoreTwo?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_008c76))
        }
        mGuessRankingScoreOne?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_008c76))
        }
        mGuessRankingScoreThree?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_008c76))
        }
        mGuessRankingHeadLevel2?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_playfine_num2_bg)
        }
        mGuessRankingHeadLevel1?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_playfine_num1_bg)
        }
        mGuessRankingHeadLevel3?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_playfine_num3_bg)
        }
        mGuessRankingHeadLevelImg2?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_playfine_num2))
        }
        mGuessRankingHeadLevelImg1?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_playfine_num1))
        }
        mGuessRankingHeadLevelImg3?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_playfine_num3))
        }
    }

    /**
     * Same structure as onInitHeadViewStateMVP, using the witty drawables and color_1168dd for the
     * scores.
     */
    override fun onInitHeadViewStateWitty() {
        (this as? GuessWordRankingFragment)?.run {
            if ((this as? GuessWordRankingFragment)?.activity == null) return
        }
        mGuessRankingScoreTwo?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_1168dd))
        }
        mGuessRankingScoreOne?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_1168dd))
        }
        mGuessRankingScoreThree?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_1168dd))
        }
        mGuessRankingHeadLevel2?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_witty_num2_bg)
        }
        mGuessRankingHeadLevel1?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_witty_num1_bg)
        }
        mGuessRankingHeadLevel3?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_witty_num3_bg)
        }
        mGuessRankingHeadLevelImg2?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_witty_num2))
        }
        mGuessRankingHeadLevelImg1?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_witty_num1))
        }
        mGuessRankingHeadLevelImg3?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_witty_num3))
        }
    }

    /**
     * Same structure as onInitHeadViewStateMVP, using the match drawables and color_cf4120 for the
     * scores.
     */
    override fun onInitHeadViewStateTacit() {
        (this as? GuessWordRankingFragment)?.run {
            if ((this as? GuessWordRankingFragment)?.activity == null) return
        }
        mGuessRankingScoreTwo?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_cf4120))
        }
        mGuessRankingScoreOne?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_cf4120))
        }
        mGuessRankingScoreThree?.run {
            setTextColor(ContextCompat.getColor((this@GuessWordRankingFragment).requireActivity(), R.color.color_cf4120))
        }
        mGuessRankingHeadLevel2?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_match_num2_bg)
        }
        mGuessRankingHeadLevel1?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_match_num1_bg)
        }
        mGuessRankingHeadLevel3?.run {
            background = ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_match_num3_bg)
        }
        mGuessRankingHeadLevelImg2?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_match_num2))
        }
        mGuessRankingHeadLevelImg1?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_match_num1))
        }
        mGuessRankingHeadLevelImg3?.run {
            setImageDrawable(ContextCompat.getDrawable((this@GuessWordRankingFragment).requireActivity(), R.drawable.guess_ranking_match_num3))
        }
    }

    /**
     * Shows the slot 2 avatar, name and level in every place. The pair branch of a podium method
     * may hide a slot's name and level again if that place has only one user.
     */
    override fun onInitHeadViewStateShowDoubleAvatar() {
        //二层
        mGuessRankingUserImgLevelTwo2?.visibility = View.VISIBLE
        //一层
        mGuessRankingUserImgLevelOne2?.visibility = View.VISIBLE
        //三层
        mGuessRankingUserImgLevelThree2?.visibility = View.VISIBLE

        //二层用户名
        mGuessRankingUserNameTwo2?.visibility = View.VISIBLE
        //二层用户等级
        mGuessRankingUserLevelTwo2?.visibility = View.VISIBLE

        //一层用户名
        mGuessRankingUserNameOne2?.visibility = View.VISIBLE
        //一层用户等级
        mGuessRankingUserLevelOne2?.visibility = View.VISIBLE

        //三层用户名
        mGuessRankingUserNameThree2?.visibility = View.VISIBLE
        //三层用户等级
        mGuessRankingUserLevelThree2?.visibility = View.VISIBLE
    }

    /**
     * Hides every slot 2 view with GONE, so these views take no layout space and each place shows
     * a single slot.
     */
    override fun onInitHeadViewStateShowOneAvatar() {
        //二层
        mGuessRankingUserImgLevelTwo2?.visibility = View.GONE
        //一层
        mGuessRankingUserImgLevelOne2?.visibility = View.GONE
        //三层
        mGuessRankingUserImgLevelThree2?.visibility = View.GONE

        //二层用户名
        mGuessRankingUserNameTwo2?.visibility = View.GONE
        //二层用户等级
        mGuessRankingUserLevelTwo2?.visibility = View.GONE

        //一层用户名
        mGuessRankingUserNameOne2?.visibility = View.GONE
        //一层用户等级
        mGuessRankingUserLevelOne2?.visibility = View.GONE

        //三层用户名
        mGuessRankingUserNameThree2?.visibility = View.GONE
        //三层用户等级
        mGuessRankingUserLevelThree2?.visibility = View.GONE
    }

    /**
     * Resets all six avatars for an empty podium. First slots get circle_ffa38f and second slots
     * circle_white_15, each with stroke width 0 instead of dp2. The name roots stay hidden until a
     * podium method shows its place again.
     */
    override fun onEmptyGuessRankPodiumTacit() {
        mGuessRankingUserImgLevelTwo1?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_ffa38f)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_b2cfe9), 0)
        }
        mGuessRankingUserImgLevelOne1?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_ffa38f)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffce44), 0)
        }
        mGuessRankingUserImgLevelThree1?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_ffa38f)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_f18239), 0)
        }
        mGuessRankingUserImgLevelTwo2?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_15)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_b2cfe9), 0)
        }
        mGuessRankingUserImgLevelOne2?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_15)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffce44), 0)
        }
        mGuessRankingUserImgLevelThree2?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_15)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_f18239), 0)
        }

        mGuessRankingUserNameLevelTwoRoot?.visibility = View.GONE
        mGuessRankingUserNameLevelOneRoot?.visibility = View.GONE
        mGuessRankingUserNameLevelThreeRoot?.visibility = View.GONE
    }

    /**
     * Resets only the three first slots, to circle_white_20 with stroke width 0. Second-slot
     * avatars are left as they were, and the name roots are hidden.
     */
    override fun onEmptyGuessRankPodiumOther() {
        mGuessRankingUserImgLevelTwo1?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_b2cfe9), 0)
        }
        mGuessRankingUserImgLevelOne1?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffce44), 0)
        }
        mGuessRankingUserImgLevelThree1?.run {
            clearAvatarAndPendant()
            setAvatarViewDefault(R.drawable.circle_white_20)
            setAvatarStroke(ContextCompat.getColor(context, R.color.color_f18239), 0)
        }

        mGuessRankingUserNameLevelTwoRoot?.visibility = View.GONE
        mGuessRankingUserNameLevelOneRoot?.visibility = View.GONE
        mGuessRankingUserNameLevelThreeRoot?.visibility = View.GONE
    }

    /**
     * state is assigned directly as the visibility, so callers must pass View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    override fun onGuessRankingTimeAndTipState(state: Int) {
        mGuessRankingHeadTimeTip?.visibility = state
    }

    /**
     * Empty result: expands the header, switches to state 4 and writes emptyTip into the frame's
     * mEmptyMsg view. strResId is resolved as a color resource and becomes that view's text color.
     * When the fragment has no activity, the message is skipped but the state is still set and the
     * bottom bar is still hidden.
     */
    override fun onGuessRankingEmpty(strResId: Int, emptyTip: String?) {
        mGuessRankingAppBar?.setExpanded(true, true)
        mGuessRankingStateFrame?.run {
            setState(4)
            if (activity != null) {
                // The lookup runs on the state frame, so mEmptyMsg must be a descendant of it.
                val emptyMsgView = findViewById<BaseTextView>(R.id.mEmptyMsg)
                emptyMsgView?.run {
                    setTextColor(ContextCompat.getColor(context, strResId))
                    text = emptyTip
                }
            }
        }

        mGuessRankingBottomView?.visibility = View.INVISIBLE
        onGuessRankingPodiumSetHeadRemoveState()
    }

    /**
     * Gives each podium avatar's inner view its own id before attaching the presenter's one shared
     * listener, so that listener can tell the six avatars apart by view id. The time root keeps
     * its layout id. Because the inner views' ids are replaced, a lookup by their original layout
     * id no longer finds them after this runs.
     */
    private fun initHeadViewState() {
        mGuessRankingHeadTimeRoot?.setOnClickListener(mPresenter.onBaseClickListener)

        mGuessRankingUserImgLevelTwo1?.avatarView?.run {
            id = R.id.guess_ranking_two_1
            setOnClickListener(mPresenter.onBaseClickListener)
        }
        mGuessRankingUserImgLevelTwo2?.avatarView?.run {
            id = R.id.guess_ranking_two_2
            setOnClickListener(mPresenter.onBaseClickListener)
        }
        mGuessRankingUserImgLevelOne1?.avatarView?.run {
            id = R.id.guess_ranking_one_1
            setOnClickListener(mPresenter.onBaseClickListener)
        }
        mGuessRankingUserImgLevelOne2?.avatarView?.run {
            id = R.id.guess_ranking_one_2
            setOnClickListener(mPresenter.onBaseClickListener)
        }
        mGuessRankingUserImgLevelThree1?.avatarView?.run {
            id = R.id.guess_ranking_three_1
            setOnClickListener(mPresenter.onBaseClickListener)
        }
        mGuessRankingUserImgLevelThree2?.avatarView?.run {
            id = R.id.guess_ranking_three_2
            setOnClickListener(mPresenter.onBaseClickListener)
        }
    }

    companion object {

        /**
         * Stores type in the arguments bundle under the "type" key, defaulting to 0.
         */
        fun newInstance(type: Int = 0): GuessWordRankingFragment {
            val fragment = GuessWordRankingFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
