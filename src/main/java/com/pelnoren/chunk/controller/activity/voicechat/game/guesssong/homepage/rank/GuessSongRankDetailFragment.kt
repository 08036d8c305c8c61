/*
 * Shows a ranking page with three podium slots in a collapsing header above a RecyclerView list,
 * and is driven by presenter callbacks. The presenter owns the list adapter and reports the
 * outcome through success, failure and empty callbacks; these switch the state layout between
 * codes 1 (loading), 2, 3 and 4 and toggle the header and bottom view. The podium slots are
 * RankItemViewHolder instances held in a three-item list in first, second, third order. The podium
 * callbacks and the shared click listener both index that list, so onInitViews must finish before
 * any of them run. Header art and the time line are filled by separate callbacks.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.party.R

class GuessSongRankDetailFragment :
    BaseMVPFrameFragment2<GuessSongRankDetailContract.IPresenter, GuessSongRankDetailContract.IModel>(),
    GuessSongRankDetailContract.IView {
    /**
     * Two dp converted to pixels, used as the avatar stroke width of a filled podium slot; it is
     * lazy, so it is computed on first use in onInitViews.
     */
    private val dp2 by lazy {
        DipPxConversion.dip2px(2f).toInt()
    }
    /**
     * The base class builds the presenter and model through these factories; onInitViews already
     * calls mPresenter, so they must return usable instances.
     */
    override fun providePresenter(): GuessSongRankDetailContract.IPresenter? {
        return GuessSongRankDetailPresenter()
    }

    override fun provideModel(): GuessSongRankDetailContract.IModel? {
        return GuessSongRankDetailModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_guess_song_rank
    }

    private var coordinator: CoordinatorLayout? = null
    private var appBar: AppBarLayout? = null
    private var toolbarLayout: CollapsingToolbarLayout? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var recycleView: RecyclerView? = null

    private var headTimeRoot: FrameLayout? = null
    private var headTime: BaseTextView? = null
    private var headTimeTip: BaseTextView? = null

    private var bottomView: FrameLayout? = null
    /**
     * Holds the podium slots in rank order, index 0 for first place. The podium callbacks and
     * mOnBaseClickListener use fixed indexes 0 to 2, so the three adds below must stay in this
     * order.
     */
    private val rankViewHolderList = ArrayList<RankItemViewHolder>(3)
    /**
     * Each holder captures mPresenter.getCurrentType() once, in its val type. If the presenter's
     * type changes later, the score format of existing holders does not follow it.
     */
    override fun onInitViews(v: View) {
        coordinator = v.findViewById(R.id.coordinator)
        appBar = v.findViewById(R.id.appBar)
        toolbarLayout = v.findViewById(R.id.toolbarLayout)
        stateFrameLayout = v.findViewById(R.id.stateFrameLayout)
        recycleView = v.findViewById(R.id.recycleView)

        headTimeRoot = v.findViewById(R.id.headTimeRoot)
        headTime = v.findViewById(R.id.headTime)
        headTimeTip = v.findViewById(R.id.headTimeTip)
        val rankingFirstBg: View? = v.findViewById(R.id.rankingFirstBg)
        val rankingFirstEffectIv: ImageView? = v.findViewById(R.id.rankingFirstEffectIv)
        val rankingFirstPendant: PendantAvatarView? = v.findViewById(R.id.rankingFirstPendant)
        // All three pendants share one listener, which tells them apart by comparing the clicked
        // view against each holder's rankingPendant.
        rankingFirstPendant?.setOnClickListener(mOnBaseClickListener)
        val rankFirstFlag: ImageView? = v.findViewById(R.id.rankFirstFlag)
        val rankingFirstLevel: UserLevelView? = v.findViewById(R.id.rankingFirstLevel)
        val rankingFirstNickname: NicknameView? = v.findViewById(R.id.rankingFirstNickname)
        val rankingFirstScore: BaseTextView? = v.findViewById(R.id.rankingFirstScore)
        // Only the stroke colour differs between the slots; the width is the same dp2 for all
        // three.
        rankViewHolderList.add(
            RankItemViewHolder(
                mPresenter.getCurrentType(),
                rankingFirstBg,
                rankingFirstEffectIv,
                rankingFirstPendant,
                rankFirstFlag,
                rankingFirstLevel,
                rankingFirstNickname,
                rankingFirstScore,
                dp2,
                ContextCompat.getColor(v.context, R.color.color_ffd76d)
            )
        )
        val rankingSecondBg: View? = v.findViewById(R.id.rankingSecondBg)
        val rankingSecondEffectIv: ImageView? = v.findViewById(R.id.rankingSecondEffectIv)
        val rankingSecondPendant: PendantAvatarView? = v.findViewById(R.id.rankingSecondPendant)
        rankingSecondPendant?.setOnClickListener(mOnBaseClickListener)
        val rankSecondFlag: ImageView? = v.findViewById(R.id.rankSecondFlag)
        val rankingSecondLevel: UserLevelView? = v.findViewById(R.id.rankingSecondLevel)
        val rankingSecondNickname: NicknameView? = v.findViewById(R.id.rankingSecondNickname)
        val rankingSecondScore: BaseTextView? = v.findViewById(R.id.rankingSecondScore)
        rankViewHolderList.add(
            RankItemViewHolder(
                mPresenter.getCurrentType(),
                rankingSecondBg,
                rankingSecondEffectIv,
                rankingSecondPendant,
                rankSecondFlag,
                rankingSecondLevel,
                rankingSecondNickname,
                rankingSecondScore,
                dp2,
                ContextCompat.getColor(v.context, R.color.color_b3d0fe)
            )
        )
        val rankingThirdlyBg: View? = v.findViewById(R.id.rankingThirdlyBg)
        val rankingThirdlyEffectIv: ImageView? = v.findViewById(R.id.rankingThirdlyEffectIv)
        val rankingThirdlyPendant: PendantAvatarView? = v.findViewById(R.id.rankingThirdlyPendant)
        rankingThirdlyPendant?.setOnClickListener(mOnBaseClickListener)
        val rankThirdlyFlag: ImageView? = v.findViewById(R.id.rankThirdlyFlag)
        val rankingThirdlyLevel: UserLevelView? = v.findViewById(R.id.rankingThirdlyLevel)
        val rankingThirdlyNickname: NicknameView? = v.findViewById(R.id.rankingThirdlyNickname)
        val rankingThirdlyScore: BaseTextView? = v.findViewById(R.id.rankingThirdlyScore)
        rankViewHolderList.add(
            RankItemViewHolder(
                mPresenter.getCurrentType(),
                rankingThirdlyBg,
                rankingThirdlyEffectIv,
                rankingThirdlyPendant,
                rankThirdlyFlag,
                rankingThirdlyLevel,
                rankingThirdlyNickname,
                rankingThirdlyScore,
                dp2,
                ContextCompat.getColor(v.context, R.color.color_e68569)
            )
        )
        bottomView = v.findViewById(R.id.bottomView)
        //head
        toolbarLayout?.minimumHeight = 0
        //state: 1 = loading
        stateFrameLayout?.apply {
            setState(1)
            // Retry from the failed page goes back to the loading state first, then requests
            // again.
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    setState(1)
                    mPresenter?.request()
                }
            })
        }
        // The adapter belongs to the presenter; onGuessRankingFailure reads its itemCount to
        // decide whether to show the failed page.
        recycleView?.adapter = mPresenter.getAdapter()

        // This registers the time header's click listener, which opens time selection through
        // choseTime.
        initHeadViewState()
    }

    /**
     * Shows the content state (3), re-expands the header with animation and reveals the bottom
     * view.
     */
    override fun onGuessRankingSuccess() {
        appBar?.visibility = View.VISIBLE
        stateFrameLayout?.setState(3)
        appBar?.setExpanded(true, true)
        bottomView?.visibility = View.VISIBLE
    }

    /**
     * The failed page (state 2) replaces the content only when the adapter has no items, so a
     * failed refresh keeps rows that are already loaded. The header is hidden either way, and the
     * bottom view becomes INVISIBLE, so it still takes up its space.
     */
    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        if (stateFrameLayout != null) {
            if (mPresenter != null && mPresenter.getAdapter().itemCount == 0) {
                stateFrameLayout?.setState(2)
            }
        }
        appBar?.visibility = View.GONE
        bottomView?.visibility = View.INVISIBLE
    }

    /**
     * Shows the empty state (4). The image argument is resolved as a colour resource for the
     * message text, and msg becomes that text.
     */
    override fun onGuessRankingEmpty(image: Int, msg: String?) {
        appBar?.setExpanded(true, true)
        stateFrameLayout?.apply {
            setState(4)
            findViewById<BaseTextView>(R.id.mEmptyMsg)?.let { tipView ->
                tipView.setTextColor(ContextCompat.getColor(tipView.context, image))
                tipView.text = msg
            }
            findViewById<LinearLayout>(R.id.emptyLayout)?.let { emptyBg ->
                emptyBg.setBackgroundResource(
                    ContextCompat.getColor(
                        emptyBg.context,
                        R.color.transparent
                    )
                )
            }
        }
        bottomView?.visibility = View.INVISIBLE
    }

    /**
     * Gives the contract access to the bottom view, which the ranking callbacks show or hide.
     */
    override fun getBottomView(): View? {
        return bottomView
    }

    /**
     * A null entity clears the first-place slot through bindData's null branch.
     */
    override fun onGuessRankingPodium1(ranks: GuessRankingBodyEntity?) {
        rankViewHolderList[0].bindData(ranks)
    }

    override fun onGuessRankingPodium2(ranks: GuessRankingBodyEntity?) {
        rankViewHolderList[1].bindData(ranks)
    }

    override fun onGuessRankingPodium3(ranks: GuessRankingBodyEntity?) {
        rankViewHolderList[2].bindData(ranks)
    }

    /**
     * Fills the tip with the last update time and the header with the period and count.
     */
    override fun onGuessRankingTimeAndTipSuccess(
        count: Int,
        lastUpdateTime: Long,
        startTime: Long,
        endTime: Long
    ) {
        headTimeTip?.apply {
            visibility = View.VISIBLE
            text = this@GuessSongRankDetailFragment.getString(
                R.string.guess_rank_latest_update_text,
                TimeFormat.getCommonFormatTime2ByServer(lastUpdateTime)
            )
        }
        // Month and day are formatted separately so that each can be passed as its own format
        // argument.
        val startMM = TimeFormat.getTime(startTime, TimeFormat.Pattern.MM)
        val endMM = TimeFormat.getTime(endTime, TimeFormat.Pattern.MM)
        val startDd = TimeFormat.getTime(startTime, TimeFormat.Pattern.dd)
        val endDd = TimeFormat.getTime(endTime, TimeFormat.Pattern.dd)
        // A null or empty part falls back to "0", so the toInt calls below never see an empty
        // string.
        var startMonth = startMM ?: "0"
        var endMonth = endMM ?: "0"
        var startDay = startDd ?: "0"
        var endDay = endDd ?: "0"
        if (TextUtils.isEmpty(startMM)) startMonth = "0"
        if (TextUtils.isEmpty(endMM)) endMonth = "0"
        if (TextUtils.isEmpty(startDd)) startDay = "0"
        if (TextUtils.isEmpty(endDd)) endDay = "0"
        // With a positive start time, the text shows the count and a start-to-end range. Otherwise
        // only the end date is shown. For count 5, start "03"/"03" and end "03"/"09", the
        // arguments are "5","3","3","3","9", because toInt drops the leading zeros.
        if (startTime > 0) {
            headTime?.text = getString(
                R.string.guess_rank_time_text,
                count.toString(),
                startMonth.toInt().toString(),
                startDay.toInt().toString(),
                endMonth.toInt().toString(),
                endDay.toInt().toString()
            )
        } else {
            headTime?.text = getString(
                R.string.guess_rank_competing_time_text, count.toString(), endMonth.toInt()
                    .toString(), endDay.toInt().toString()
            )
        }
    }

    /**
     * Resets all three podium slots to their empty look, with a placeholder avatar and no level,
     * score or flag.
     */
    override fun onEmptyGuessRankPodiumOther() {
        rankViewHolderList.forEach {
            it.bindData(null)
        }
    }

    /**
     * A plain holder for one podium slot, not a RecyclerView holder. A type of 0 selects the
     * play-count score text; any other type allows a decimal score.
     */
    class RankItemViewHolder(
        val type: Int,
        val rankingBg: View? = null,
        val rankingFirstEffectIv: ImageView? = null,
        val rankingPendant: PendantAvatarView? = null,
        val rankFlag: ImageView? = null,
        val rankingLevel: UserLevelView? = null,
        val rankingNickname: NicknameView? = null,
        val rankingScore: BaseTextView? = null,
        val avatarStroke: Int,
        val avatarStrokeColor: Int
    ) {
        fun bindData(ranks: GuessRankingBodyEntity?) {
            // The empty slot gets a placeholder avatar with a zero-width stroke, and its level,
            // score and flag are hidden.
            if (ranks == null) {
                rankingPendant?.clearAvatarAndPendant()
                rankingPendant?.setAvatarViewDefault(R.drawable.circle_white_20)
                rankingPendant?.setAvatarStroke(avatarStrokeColor, 0)
                rankingLevel?.visibility = View.GONE
                rankingNickname?.setNickname(null)
                rankingScore?.visibility = View.GONE
                rankFlag?.visibility = View.GONE
            } else {
                // The avatar is cleared first, so an entry without a user leaves the slot blank.
                // In that case the level and nickname are not touched and keep whatever the slot
                // showed before.
                rankingPendant?.let { pendant ->
                    pendant.clearAvatarAndPendant()
                    ranks.user?.let { user ->
                        pendant.displayAvatarAndPendant(user.portrait, ranks.pendantUrl)
                        pendant.setAvatarStroke(avatarStrokeColor, avatarStroke)
                        rankingLevel?.apply {
                            visibility = View.VISIBLE
                            setUserLevel(user.level)
                        }
                        rankingNickname?.setNickname(user)
                    }
                }
                // The flag and score are shown for every non-null entry, even one without a user.
                rankFlag?.visibility = View.VISIBLE
                rankingScore?.apply {
                    visibility = View.VISIBLE
                    // The plural quantity is clamped to at least 1 while the raw value is
                    // displayed. For example, rankValue 0 picks the quantity-1 form but shows 0.
                    text = if (type == 0) context.resources.getQuantityString(
                        R.plurals.guess_rank_play_num_text,
                        ranks.rankValue.coerceAtLeast(1),
                        ranks.rankValue
                    ) else {
                        // a fractional score is shown as a decimal, a whole one as a count
                        if (ranks.rankValueDouble.toString().contains(".") && !ranks.rankValueDouble.toString().endsWith(".0")) {
                            // For example, 12.5 is shown as "12.5" through guess_song_subject,
                            // while 12.0 ends with ".0" and falls through to the count form using
                            // rankValue.
                            context.resources.getString(R.string.guess_song_subject, ranks.rankValueDouble.toString())
                        } else {
                            context.resources.getQuantityString(
                                R.plurals.guess_song_rank_play_num_text,
                                ranks.rankValue.coerceAtLeast(1),
                                ranks.rankValue
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the backgrounds and effect images of all three slots to the MVP artwork. It returns
     * early when the fragment has no activity, since the drawables are loaded from the views'
     * contexts.
     */
    override fun onInitHeadViewStateMVP() {
        if (activity == null) return
        rankViewHolderList.forEach {
            it.rankingBg?.background =
                ContextCompat.getDrawable(it.rankingBg.context, R.drawable.songquiz_rank_bg_mvp)
            it.rankingFirstEffectIv?.setImageDrawable(
                ContextCompat.getDrawable(
                    it.rankingFirstEffectIv.context,
                    R.drawable.songquiz_rank_img_mvp
                )
            )
        }
    }

    /**
     * This is the same swap as the MVP variant, but with the song artwork.
     */
    override fun onInitHeadViewStatePlay() {
        if (activity == null) return
        rankViewHolderList.forEach {
            it.rankingBg?.background =
                ContextCompat.getDrawable(it.rankingBg.context, R.drawable.songquiz_rank_bg_songs)
            it.rankingFirstEffectIv?.setImageDrawable(
                ContextCompat.getDrawable(
                    it.rankingFirstEffectIv.context,
                    R.drawable.songquiz_rank_img_songs
                )
            )
        }
    }

    /**
     * This listener is created during construction, so it already exists when onInitViews and
     * initHeadViewState register it. The branches match by view identity: the time header is
     * checked first, and then each pendant maps to its slot index for onShowHeadAvatar.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View) {
            when (v) {
                headTimeRoot -> {
                    mPresenter.choseTime()
                }
                rankViewHolderList[0].rankingPendant -> {
                    mPresenter.onShowHeadAvatar(0)
                }
                rankViewHolderList[1].rankingPendant -> {
                    mPresenter.onShowHeadAvatar(1)
                }
                rankViewHolderList[2].rankingPendant -> {
                    mPresenter.onShowHeadAvatar(2)
                }
            }
        }

    }

    /**
     * tipState is applied directly as a visibility value, so callers must pass View.VISIBLE,
     * INVISIBLE or GONE.
     */
    override fun onGuessRankingTimeAndTipState(tipState: Int) {
        headTimeTip?.visibility = tipState
    }

    private fun initHeadViewState() {
        headTimeRoot?.setOnClickListener(mOnBaseClickListener)
    }

    /**
     * This reloads through the presenter. Unlike the failed-page retry, it does not switch the
     * state layout back to loading first.
     */
    fun refresh() {
        mPresenter.request(false)
    }

    companion object {
        /**
         * The type is put into the fragment's arguments under the key "type", so it survives when
         * the system re-creates the fragment; 0 is the default.
         */
        fun newInstance(type: Int = 0): GuessSongRankDetailFragment {
            return GuessSongRankDetailFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", type)
                arguments = bundle
            }
        }
    }
}
