/*
 * Shows one ranking list: the contribution ranking when rankType is 0, the charm ranking
 * otherwise. The top three users go on a podium header and the remaining entries go in a scrolling
 * list. Arguments set rankType and weekly/total mode before the view exists, and onResume then
 * calls onRequestData until one request succeeds. RankData returns the user list and, for weekly
 * rankings, period metadata, which setPeriodData turns into labels for a period chooser. Picking a
 * different period requests the data again with that period id. The loading indicator is handed to
 * the host activity only when it is a UserRankingActivityV2.
 */
package com.pelnoren.chunk.controller.activity.users.rank.user

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.rank.UserRankingActivityV2
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking.GuessDrawRankingChoosePeriodsFragment
import com.pelnoren.chunk.controller.adapter.rank.RankingAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ranking.GuessRankingPeriodsEntity
import com.pelnoren.chunk.model.rank.RankData
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity
import com.pelnoren.chunk.model.room.RankingPeriodEntity
import com.pelnoren.party.R

import kotlin.math.max

/**
 * 单个排行榜
 */
class RankDetailsFragment : BaseFragment() {

    /**
     * Numbered states set here: 1 when a request starts with no period chosen, 3 on success and on
     * retry, 4 on an empty list, 2 on a failure with no period chosen.
     */
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var mRankingAppBar: AppBarLayout? = null
    /**
     * The podium views for places 2, 1 and 3 are looked up inside headView by initHeadView, so
     * they all stay null when headView is absent.
     */
    private var headView: View? = null
    private var nicknameLevel2: NicknameView? = null
    private var userLevelViewLevel2: UserLevelView? = null
    private var mGuessRankingUserImgLevel2: PendantAvatarView? = null
    private var tvLevel2Num: BaseTextView? = null
    private var llUserInfoLevel2: View? = null

    private var nicknameLevel1: NicknameView? = null
    private var userLevelViewLevel1: UserLevelView? = null
    private var mGuessRankingUserImgLevel1: PendantAvatarView? = null
    private var tvLevel1Num: BaseTextView? = null
    private var llUserInfoLevel1: View? = null

    private var nicknameLevel3: NicknameView? = null
    private var userLevelViewLevel3: UserLevelView? = null
    private var mGuessRankingUserImgLevel3: PendantAvatarView? = null
    private var tvLevel3Num: BaseTextView? = null
    private var llUserInfoLevel3: View? = null

    /**
     * Both views are looked up in initHeadView. tvLastUpdateTime becomes visible only once period
     * data arrives.
     */
    private var tvCurrentPeriod: TextView? = null
    private var tvLastUpdateTime: TextView? = null

    /**
     * Read from the "type" argument. In onRequestData, 1 requests the charm list and any other
     * value requests the contribution list.
     */
    var rankType = 0
    /**
     * Set to true only in bindDataSuccess, so every onResume after a failure requests the data
     * again.
     */
    private var isRequestData = false

    /**
     * Created with the activity on the first request and reused by later requests.
     */
    private var rankData: RankData? = null
    /**
     * Decides the "week" or "total" time bucket sent with each request and defaults to true when
     * no argument is given.
     */
    private var isWeeklyRank = true

    /**
     * 当前周期
     */
    var mCurrentPeriod = -1
    /**
     * 正在进行的周期
     */
    private var mInProgressPeriod = -1
    /**
     * 周期集合
     */
    val mPeriodsList = arrayListOf<GuessRankingPeriodsEntity>()
    private val mPeriodsDescList = arrayListOf<String>()
    /**
     * True only for weekly rankings of type 0 or 1. It is computed in onViewCreated and gates all
     * period handling.
     */
    private var isShowPeriod = false
    /**
     * Tells UserPanelDialog which list opened it: "contribute_rank" for type 0, "charm_rank"
     * otherwise.
     */
    val panelOrigin: String
        get() {
            return if (rankType == 0) {
                "contribute_rank"
            } else {
                "charm_rank"
            }
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_normal_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stateFrameLayout = findViewById(R.id.stateFrameLayout) as NestedStateFrameLayout?

        mRankingAppBar = findViewById(R.id.mRankingAppBar) as AppBarLayout?

        headView = findViewById(R.id.headView)
        initHeadView()

        val rankingRecycleView = findViewById(R.id.rankingRecycleView) as RecyclerView
        rankingRecycleView.layoutManager = LinearLayoutManager(context)
        // Reading the lazy adapter here builds it with the rankType that setArguments has already
        // stored.
        rankingRecycleView.adapter = mRankingAdapter

        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                // Retry sets state 3 and then requests the default period, -1.
                stateFrameLayout?.setState(3)
                onRequestData(rankType)
            }
        })

        tvCurrentPeriod?.setOnClickListener(mClickListener)

        // The app bar stays hidden until the first successful bind makes it visible.
        mRankingAppBar?.visibility = View.GONE

        // Computed here, after setArguments has filled rankType and isWeeklyRank.
        isShowPeriod = isWeeklyRank && (rankType == 0 || rankType == 1)

        if (isShowPeriod) {
            // Type 0 and type 1 get different half-circle backgrounds for the period selector.
            val rid = if (rankType == 0){
                R.drawable.shape_half_circle_solid_ffb248_40_stroke_none
            }else{
                R.drawable.shape_half_circle_solid_b98bff_40_stroke_none
            }
            tvCurrentPeriod?.setBackgroundResource(rid)
        }
    }

    private fun initHeadView() {
        headView?.let {
            tvLevel2Num = it.findViewById(R.id.tvLevel2Num)
            llUserInfoLevel2 = it.findViewById(R.id.llUserInfoLevel2)
            userLevelViewLevel2 = it.findViewById(R.id.userLevelViewLevel2)
            nicknameLevel2 = it.findViewById(R.id.nicknameLevel2)
            mGuessRankingUserImgLevel2 = it.findViewById(R.id.mGuessRankingUserImgLevel2)

            tvLevel1Num = it.findViewById(R.id.tvLevel1Num)
            llUserInfoLevel1 = it.findViewById(R.id.llUserInfoLevel1)
            userLevelViewLevel1 = it.findViewById(R.id.userLevelViewLevel1)
            nicknameLevel1 = it.findViewById(R.id.nicknameLevel1)
            mGuessRankingUserImgLevel1 = it.findViewById(R.id.mGuessRankingUserImgLevel1)

            tvLevel3Num = it.findViewById(R.id.tvLevel3Num)
            llUserInfoLevel3 = it.findViewById(R.id.llUserInfoLevel3)
            userLevelViewLevel3 = it.findViewById(R.id.userLevelViewLevel3)
            nicknameLevel3 = it.findViewById(R.id.nicknameLevel3)
            mGuessRankingUserImgLevel3 = it.findViewById(R.id.mGuessRankingUserImgLevel3)

            tvCurrentPeriod = it.findViewById(R.id.tvCurrentPeriod)
            tvLastUpdateTime = it.findViewById(R.id.tvLastUpdateTime)

            mGuessRankingUserImgLevel3?.setOnClickListener(mClickListener)
            mGuessRankingUserImgLevel2?.setOnClickListener(mClickListener)
            mGuessRankingUserImgLevel1?.setOnClickListener(mClickListener)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isRequestData) {
            onRequestData(rankType)
        }
        // Asks for the indicator only while the state is still 1. isAlwaysCancel true is passed
        // through to the activity.
        showLoading(stateFrameLayout?.state == 1, true)
    }

    /**
     * Copies the arguments into fields as soon as they are assigned, which newInstance does before
     * the fragment is attached.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            rankType = it.getInt("type", 0)
            isWeeklyRank = it.getBoolean(IS_WEEKLY_RANK, true)
        }
    }

    /**
     * rankPeriod -1 asks for the default period; the chooser passes a concrete period id. Both
     * request branches route their callbacks to the same bind and period methods.
     */
    fun onRequestData(type: Int, rankPeriod: Int = -1) {
        val activity = activity
        if (checkRun(activity)) {
            // When a period is already shown, the state is left as it is, so the current content
            // stays visible while another period loads.
            if (!isShowPeriod || mCurrentPeriod == -1) {
                stateFrameLayout?.state = 1
            }
            showLoading(true)
            if (rankData == null) {
                rankData = RankData(activity)
            }
            // "week" is sent for weekly rankings and "total" otherwise.
            val timeBucket = if (isWeeklyRank) "week" else "total"
            if (type == 1) {
                rankData?.requestRankCharmList(timeBucket,rankPeriod, object : RankData.IRankCharmListener {
                    override fun onRequestSuccess(rankInfoList: List<DetailedPresentRankUserEntity>) {
                        showLoading(false)
                        bindDataSuccess(rankInfoList)
                    }

                    override fun onGetPeriodSuccess(periodEntity: RankingPeriodEntity?) {
                        setPeriodData(periodEntity)
                    }

                    override fun onFail(errno: Int, errMsg: String) {
                        showLoading(false)
                        bindDataFail(errMsg)
                    }
                })
            } else {
                rankData?.requestRankContributionList(timeBucket,rankPeriod, object : RankData.IRankContributionListener {
                    override fun onRequestSuccess(rankInfoList: List<DetailedPresentRankUserEntity>) {
                        showLoading(false)
                        bindDataSuccess(rankInfoList)
                    }

                    override fun onGetPeriodSuccess(periodEntity: RankingPeriodEntity?) {
                        setPeriodData(periodEntity)
                    }

                    override fun onFail(errno: Int, errMsg: String) {
                        showLoading(false)
                        bindDataFail(errMsg)
                    }
                })
            }
        }
    }

    /**
     * Returns early, without touching the views, when periods are not shown, the activity is gone
     * or the entity is null.
     */
    private fun setPeriodData(periodEntity: RankingPeriodEntity?) {
        if (!isShowPeriod) return
        val activity = activity ?: return
        periodEntity ?: return
        tvLastUpdateTime?.let {
            it.visibility = View.VISIBLE
            it.text = activity.getString(R.string.guess_rank_latest_update_text, TimeFormat.getCommonFormatTime2ByServer(periodEntity.lastUpdateTime))
        }
        tvCurrentPeriod?.visibility = View.VISIBLE
        val periods = periodEntity.periods ?: return
        // An empty or null periods list keeps the earlier lists and mCurrentPeriod unchanged.
        periods.takeIf { it.isNotEmpty() }?.let {
            mPeriodsList.clear()
            mPeriodsList.addAll(it)
            if (mCurrentPeriod == -1) {
                mInProgressPeriod = periodEntity.currentPeriod
            }
            mCurrentPeriod = periodEntity.currentPeriod
            var currentIndex = 0
            // Builds one label per period. The in-progress period uses the competing text, with
            // its number and end month and day. Every other period uses the full start-to-end
            // text. For example, with period 12 in progress and period 10 selected, 12 reads as
            // competing and 10 shows both of its dates.
            val mPeriodList = it.mapIndexed { index, guessRankingPeriodsEntity ->
                val startMonthTime = TimeFormat.getTime(guessRankingPeriodsEntity.startTime, TimeFormat.Pattern.M).ifBlank { "0" }
                val endMonthTime = TimeFormat.getTime(guessRankingPeriodsEntity.endTime, TimeFormat.Pattern.M).ifBlank { "0" }
                val startDateTime = TimeFormat.getTime(guessRankingPeriodsEntity.startTime, TimeFormat.Pattern.dd).ifBlank { "0" }
                val endDateTime = TimeFormat.getTime(guessRankingPeriodsEntity.endTime, TimeFormat.Pattern.dd).ifBlank { "0" }
                // This branch yields the same text as the branches below. Its only extra job is to
                // record currentIndex for the selected period.
                val data = if (periodEntity.currentPeriod == guessRankingPeriodsEntity.period) {
                    currentIndex = index
                    if (mInProgressPeriod == guessRankingPeriodsEntity.period) {
                        activity.getString(R.string.guess_rank_competing_time_text, guessRankingPeriodsEntity.num.toString(), endMonthTime, endDateTime)
                    } else {
                        activity.getString(R.string.guess_rank_time_text, guessRankingPeriodsEntity.num.toString(), startMonthTime, startDateTime, endMonthTime, endDateTime)
                    }
                } else if (mInProgressPeriod == guessRankingPeriodsEntity.period) {
                    activity.getString(R.string.guess_rank_competing_time_text, guessRankingPeriodsEntity.num.toString(), endMonthTime, endDateTime)
                } else {
                    activity.getString(R.string.guess_rank_time_text, guessRankingPeriodsEntity.num.toString(), startMonthTime, startDateTime, endMonthTime, endDateTime)
                }
                data
            }
            if (mPeriodList.isNotEmpty()) {
                mPeriodsDescList.clear()
                mPeriodsDescList.addAll(mPeriodList)
                // If currentPeriod matches no entry, currentIndex stays 0 and the first label is
                // shown.
                tvCurrentPeriod?.text = mPeriodList[currentIndex]
            }
        }
    }

    private fun bindDataSuccess(rankInfoList: List<DetailedPresentRankUserEntity>) {
        // Marks the data as loaded so onResume stops requesting it again.
        isRequestData = true
        stateFrameLayout?.state = 3
        mRankingAppBar?.visibility = View.VISIBLE
        // The app bar is expanded after a 100 ms delay, once it has become visible.
        mRankingAppBar?.postDelayed({
            mRankingAppBar?.setExpanded(true, true)
        }, 100)
        headView?.visibility = View.VISIBLE

        // All three podium slots are cleared first, so a shorter list leaves no stale users from
        // the previous period.
        clearHeadValue(mGuessRankingUserImgLevel1, userLevelViewLevel1, tvLevel1Num, nicknameLevel1)
        clearHeadValue(mGuessRankingUserImgLevel2, userLevelViewLevel2, tvLevel2Num, nicknameLevel2)
        clearHeadValue(mGuessRankingUserImgLevel3, userLevelViewLevel3, tvLevel3Num, nicknameLevel3)

        // Example: with 2 entries, places 1 and 2 are filled, place 3 stays cleared and
        // initEmptyView runs. A list of exactly 3 also ends in the empty state, because the list
        // below the podium would be empty.
        if (rankInfoList.isNotEmpty()) {
            context?.let {
                setHeadValue(rankInfoList[0], mGuessRankingUserImgLevel1, userLevelViewLevel1, tvLevel1Num, nicknameLevel1)
            }
            if (rankInfoList.size > 1) {
                setHeadValue(rankInfoList[1], mGuessRankingUserImgLevel2, userLevelViewLevel2, tvLevel2Num, nicknameLevel2)
            }
            if (rankInfoList.size > 2) {
                setHeadValue(rankInfoList[2], mGuessRankingUserImgLevel3, userLevelViewLevel3, tvLevel3Num, nicknameLevel3)
            }
            if (rankInfoList.size > 3) {
                // Entries from the fourth one onward go to the adapter, since the podium shows the
                // first three.
                val rankingList = rankInfoList.subList(3, rankInfoList.size)
                mRankingAdapter.setDataList(rankingList)
            } else {
                initEmptyView()
            }
        } else {
            initEmptyView()
        }
    }

    /**
     * Sets state 4, clears the adapter and colors the empty message with the charm color for type
     * 1 or the contribution color otherwise.
     */
    private fun initEmptyView() {
        stateFrameLayout?.let { layout ->
            layout.state = 4
            mRankingAdapter.setDataList(null)
            if (activity != null) {
                val mEmptyMsg = layout.findViewById<BaseTextView>(R.id.mEmptyMsg)
                if (mEmptyMsg != null) {
                    if (rankType == 1) {
                        mEmptyMsg.setTextColor(ContextCompat.getColor(mEmptyMsg.context, R.color.color_9b88ff))
                    } else {
                        mEmptyMsg.setTextColor(ContextCompat.getColor(mEmptyMsg.context, R.color.color_fe9300))
                    }
                }
            }
        }
    }

    private fun bindDataFail(errorMsg: String?) {
        // Without a shown period, a failure hides the header and shows state 2 for the whole page.
        if (!isShowPeriod || mCurrentPeriod == -1) {
            headView?.visibility = View.GONE
            stateFrameLayout?.state = 2
            return
        }
        // With a period already shown, the existing content is kept (state 3, unless the empty
        // state 4 is up) and the error appears only as a toast.
        if (stateFrameLayout?.state != 4) {
            stateFrameLayout?.state = 3
        }
        if (!errorMsg.isNullOrBlank()) ToastUtils.showText(errorMsg)
    }

    /**
     * Loads null image URIs with mAvatarOption so the default image shows. It also clears the tag
     * so avatar clicks are ignored and hides the level.
     */
    private fun clearHeadValue(
            avatarView: PendantAvatarView?,
            levelView: UserLevelView?,
            numView: BaseTextView?,
            nickNameView: NicknameView?) {
        avatarView?.clearAvatarAndPendant()
        avatarView?.displayAvatarAndPendantByCustomOptions(null, null, mAvatarOption)
        avatarView?.tag = null
        levelView?.visibility = View.INVISIBLE
        numView?.text = ""
        // The cast picks the BaseUserEntity overload of setNickname for the null argument.
        nickNameView?.setNickname(null as BaseUserEntity?)
    }

    /**
     * Returns without changes if the fragment has no context.
     */
    private fun setHeadValue(userEntity: DetailedPresentRankUserEntity,
                             avatarView: PendantAvatarView?,
                             levelView: UserLevelView?,
                             numView: BaseTextView?,
                             nickNameView: NicknameView?) {
        val context = context ?: return
        avatarView?.displayAvatarAndPendantByCustomOptions(userEntity.getPortrait(), userEntity.pendant?.getSliceImage(), mAvatarOption)
        // The entity is stored in the tag so mClickListener can open that user's panel.
        avatarView?.tag = userEntity
        levelView?.visibility = View.VISIBLE
        levelView?.setUserLevel(userEntity.getLevel())
        // Type 0 shows consumedKdNum and other types show charmNum, both formatted by NumberUtil.
        if (rankType == 0) {
            numView?.text = NumberUtil.formatNumber(context, userEntity.consumedKdNum)
        } else {
            numView?.text = NumberUtil.formatNumber(context, userEntity.charmNum).toString()
        }
        nickNameView?.setNickname(userEntity)
    }

    /**
     * Uses the default head drawable and a white ColorDrawable for empty URIs. It can use
     * mDefaultDrawable before that field's declaration because both are lazy.
     */
    private val mAvatarOption by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .showImageForEmptyUri(mDefaultDrawable)
                .setDuplicateLoadUriToDisplay(true)
        .build()
    }

    private val mDefaultDrawable by lazy { ColorDrawable(Color.WHITE) }

    fun showLoading(isShow: Boolean, isAlwaysCancel: Boolean = false) {
        val activity = activity ?: return
        // Does nothing if the activity is finishing or is not a UserRankingActivityV2.
        if (activity.isFinishing || activity !is UserRankingActivityV2) return
        activity.showLoading(isShow, rankType,isWeeklyRank, isAlwaysCancel)
    }

    /**
     * Tapping a list row opens the user panel with the same origin as a tap on the podium.
     */
    private val mRankingAdapter: RankingAdapter by lazy {
        val rankingAdapter = RankingAdapter(rankType)
        rankingAdapter.setOnItemClickListener(object : RankingAdapter.OnItemClickListener {
            override fun onItemClick(userEntity: DetailedPresentRankUserEntity) {
                val activity = activity ?: return
                UserPanelDialog.show(activity, panelOrigin, userEntity.userId, userEntity, false, null)
            }
        })
        rankingAdapter
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.tvCurrentPeriod -> {
                    // The chooser does not open until period labels exist.
                    if (mPeriodsDescList.isEmpty()) return
                    activity?.let { activity ->
                        val mGuessRankingChoosePeriodsFragment = GuessDrawRankingChoosePeriodsFragment.newInstance(
                                activity, mPeriodsDescList,
                                max(0, mPeriodsList.indexOfFirst { it.period == mCurrentPeriod }))
                        mGuessRankingChoosePeriodsFragment.setOnSelectListener(object : GuessDrawRankingChoosePeriodsFragment.OnSelectListener {
                            override fun onSelect(position: Int) {
                                // The position is checked against mPeriodsList, since the chooser
                                // works on the parallel description list.
                                if (mPeriodsList.size > position) {
                                    val period = mPeriodsList[position].period
                                    // Choosing the period already shown does not send a request.
                                    if (mCurrentPeriod != period) {
                                        onRequestData(rankType, period)
                                    }
                                }
                            }
                        })
                        mGuessRankingChoosePeriodsFragment.show()
                    }
                }
                R.id.mGuessRankingUserImgLevel1, R.id.mGuessRankingUserImgLevel2, R.id.mGuessRankingUserImgLevel3 -> {
                    (v.tag as? DetailedPresentRankUserEntity)?.let {
                        val activity = activity ?: return
                        UserPanelDialog.show(activity, panelOrigin, it.userId, it, false, null)
                    }
                }
            }
        }

    }

    companion object {
        private const val IS_WEEKLY_RANK = "isWeeklyRank"
        /**
         * Arguments are stored under "type" and IS_WEEKLY_RANK, the same keys setArguments reads.
         */
        fun newInstance(@RankConfig.RankTypeRef type: Int,isWeeklyRank: Boolean): RankDetailsFragment {
            val fragment = RankDetailsFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putBoolean(IS_WEEKLY_RANK, isWeeklyRank)
            fragment.arguments = bundle
            return fragment
        }
    }

}
