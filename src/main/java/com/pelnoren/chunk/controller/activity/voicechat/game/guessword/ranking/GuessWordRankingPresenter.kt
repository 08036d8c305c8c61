/*
 * Drives a guess-word ranking screen. It reads the ranking type from the launching intent, asks
 * the model for a ranking period, and turns the callback result into podium entries, a list
 * adapter, period labels and a bottom bar for the current user. The first resume sends one
 * request; later requests come from the period picker, and each success resets the selected period
 * to the one the server reports. Shared state such as the top three, the period list and the label
 * list is rebuilt from responses and read by the click handlers. Refresh progress is published as
 * a fragment result while the page is resumed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.adapter.guess.GuessRankingAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingPeriodsEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

/**
 * Acts both as presenter and as the model's callback target. onIViewCreated registers it with
 * setCallback, so results arrive only after creation.
 */
class GuessWordRankingPresenter : GuessWordRankingContract.IPresenter(), GuessWordRankingContract.IModel.GuessRankingCallback {

    /**
     * Index into the period labels of the period the last response reported. The picker opens on
     * it, and picking the same index again sends no request.
     */
    var initPosition = 0
    private var currentPagerResume: Boolean = false//当前fragment 是否 show状态
    private var currentRefreshing: Boolean = false// 正在刷新榜单内容
    private var isHasDataSuccess: Boolean = false// 有数据请求成功
    private var mType: Int = 0
    /**
     * Stays -1 until the first response. It is sent with each request and overwritten by
     * info.currentPeriod on every success.
     */
    var mPPeriod: Int = -1//哪一周
    /**
     * Set to zero when the selected period is the first entry of the period list, which the code
     * treats as the ongoing sign-up period. The empty state and the bottom bar branch on this.
     */
    private var startTime:Long = 0
    private var endTime:Long = 0
    private var mPNum:Int = 0
    private var isInit = false
    /**
     * Runs parallel to list: entry r here is the period whose label is list[r], so one picker
     * position indexes both.
     */
    val mPPeriodsList = arrayListOf<GuessRankingPeriodsEntity>()
    /**
     * Holds at most three entries, the top ranks. onShowHeadAvatar reads it with a one-based rank.
     */
    private val mPTopThree = arrayListOf<GuessRankingBodyEntity>()

    private val mSurplusHeight: Int by lazy { DipPxConversion.dip2px(96f) + StatusBarUtil.getStatusBarHeight(mActivity) }

    private val dpGap: Int by lazy { DipPxConversion.dip2px(3f) }
    private val dpGapOther: Int by lazy { DipPxConversion.dip2px(6f) }
    private val dp26: Int by lazy { DipPxConversion.dip2px(26f) }
    private val dp36: Int by lazy { DipPxConversion.dip2px(36f) }

    /**
     * Built on first access with the mType of that moment, so it must not be read before
     * onIViewReceivedIntent has set the type. Later changes to mType do not reach it.
     */
    private val mAdapter: GuessRankingAdapter by lazy {
        GuessRankingAdapter(mType).apply {
            setOnAvatarClickListener(
                    object : GuessRankingAdapter.OnAvatarClickListener {
                        override fun onAvatarClick(user: BaseUserEntity) {
                            this@GuessWordRankingPresenter.onAvatarClick(user)
                        }
                    }
            )
        }
    }

    /**
     * Holds one display label per entry of mPPeriodsList and is handed to the picker. Inside
     * onGuessRankingSuccess a local list shadows it, hence the this.list there.
     */
    private val list = arrayListOf<String>()

    /**
     * Lazy, so the colour chosen for mType at first read stays fixed.
     */
    private val mGuessRankNumTextColor: Int by lazy {
        when (mType) {
            1 -> R.color.color_16b99f
            2 -> R.color.color_428ef3
            3 -> R.color.color_ff7758
            else -> R.color.color_ff721d
        }
    }

    /**
     * Lazy caches its first result, including null, so the activity is looked up from the view
     * only once.
     */
    private val mActivity: Activity? by lazy { mView?.onProvideViewInstance()?.activity }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // The picker opens only once a response has filled the labels.
                R.id.mGuessRankingHeadTimeRoot -> {//选时间
                    mActivity?.let { activity ->
                        if (list.size != 0) {
                            GuessWordRankingChoosePeriodsFragment.newInstance(
                                    activity as FragmentActivity, list, initPosition
                            ).apply {
                                setOnSelectListener(object : GuessWordRankingChoosePeriodsFragment.OnSelectListener {
                                    override fun onSelect(position: Int) {
                                        // The bounds check skips positions past the period list.
                                        // mPPeriod is stored before the same-position check, so
                                        // picking the current entry updates it without a new
                                        // request.
                                        if (mPPeriodsList.size - 1 >= position) {
                                            mPPeriod = mPPeriodsList[position].period
                                        }
                                        if (initPosition == position) return
                                        // Loads with showLoading true; the response then resets
                                        // initPosition and mPPeriod.
                                        request(true)
                                    }
                                })
                                show()
                            }
                        }
                    }
                }
                // Podium clicks pass a one-based rank and, for the two-avatar layout, which of the
                // pair was tapped.
                R.id.guess_ranking_two_1 -> {
                    onShowHeadAvatar(2, 0)
                }

                R.id.guess_ranking_two_2 -> {
                    onShowHeadAvatar(2, 1)
                }

                R.id.guess_ranking_one_1 -> {
                    onShowHeadAvatar(1, 0)
                }

                R.id.guess_ranking_one_2 -> {
                    onShowHeadAvatar(1, 1)
                }

                R.id.guess_ranking_three_1 -> {
                    onShowHeadAvatar(3, 0)
                }

                R.id.guess_ranking_three_2 -> {
                    onShowHeadAvatar(3, 1)
                }
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            val extras = intent.extras
            // Missing extras or a missing key fall back to type 0, which initHeadState maps to the
            // MVP header.
            mType = extras?.getInt("type", 0) ?: 0
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is registered here, before any request, since requests only start in
        // onIViewResumed.
        mModel?.setCallback(this)
        initHeadState()
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        currentPagerResume = true
        // Refresh state is re-published on every resume because notifyRefreshState drops updates
        // while paused.
        notifyRefreshState()
        // Only the first resume loads data; later resumes keep what is shown.
        if (isInit) return
        isInit = true
        request()
    }


    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> get() {
        return mAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override val onBaseClickListener: OnBaseClickListener get() {
        return mOnBaseClickListener
    }

    override val currentType: Int get() {
        return mType
    }

    override val surplusHeight: Int get() {
        return mSurplusHeight
    }

    /**
     * Ranks 1 to 3 get a crown laid out at the avatar's top-right corner, inset by a gap; any
     * other rank only removes the crown. The layout runs in post so the avatar's width is known.
     * Example: if dip2px gives 108 for 36dp and 9 for 3dp, a 300px-wide avatar gets the champion
     * crown at left 183, top 9, right 291, bottom 117.
     */
    override fun setPendantAvatarView(mPendantAvatarView: PendantAvatarView?, type: Int) {
        // 按名次添加皇冠：1 冠军，2、3 名次标识
        when (type) {
            1 -> {
                mPendantAvatarView?.let {
                    it.removeGuessRankingCrown()
                    val crown = ImageView(it.context)
                    crown.setImageResource(R.drawable.guess_ranking_mvp_champion)
                    it.addGuessRankingCrown(crown)
                    crown.measure(dp36, dp36)
                    it.post { crown.layout(it.width - dp36 - dpGap, dpGap, it.width - dpGap, dp36 + dpGap) }
                }
            }
            2 -> {
                mPendantAvatarView?.let {
                    it.removeGuessRankingCrown()
                    val crown = ImageView(it.context)
                    crown.setImageResource(R.drawable.guess_ranking_mvp_2)
                    it.addGuessRankingCrown(crown)
                    crown.measure(dp26, dp26)
                    it.post { crown.layout(it.width - dp26 - dpGapOther, dpGapOther, it.width - dpGapOther, dp26 + dpGapOther) }
                }
            }
            3 -> {
                mPendantAvatarView?.let {
                    it.removeGuessRankingCrown()
                    val crown = ImageView(it.context)
                    crown.setImageResource(R.drawable.guess_ranking_mvp_3)
                    it.addGuessRankingCrown(crown)
                    crown.measure(dp26, dp26)
                    it.post { crown.layout(it.width - dp26 - dpGapOther, dpGapOther, it.width - dpGapOther, dp26 + dpGapOther) }
                }
            }
            else -> {
                mPendantAvatarView?.removeGuessRankingCrown()
            }
        }
    }

    /**
     * currentRefreshing is set only when an activity is available, yet the state is published
     * either way.
     */
    override fun request(showLoading: Boolean) {
        mActivity?.let {
            mModel?.request(it, mType, mPPeriod, showLoading)
            currentRefreshing = true
        }
        notifyRefreshState()
    }

    override fun onGuessRankingSuccess(info: GuessRankingEntity?) {
        // The flags are cleared before the null and finishing checks, so the refresh indicator
        // stops even when the result is dropped.
        isHasDataSuccess = true
        currentRefreshing = false
        notifyRefreshState()
        if (info == null || mActivity == null || mActivity!!.isFinishing) return
        mView?.onGuessRankingSuccess()
        initHeadState()

        //存入WEBURL
        BaseUserConfig.ins().setGuessRankWebUrl(info.explainUrl)
        // Because the period is reset from the server, a picked period stays selected only if the
        // server reports it back.
        mPPeriod = info.currentPeriod//每次请求都要重置
        mPTopThree.clear()
        val list: ArrayList<GuessRankingBodyEntity> = ArrayList()
        val rankingsList = info.rankings
        if (rankingsList != null && !rankingsList.isEmpty()) {
            // Example: seven rankings put indexes 0 to 2 on the podium and 3 to 6 into the
            // adapter. Two rankings fill podium slots 1 and 2 and clear the adapter.
            var max = if (rankingsList.size > 3) 3 else rankingsList.size
            mPTopThree.addAll(rankingsList.subList(0, max))
            if (rankingsList.size > 3) {
                list.addAll(rankingsList.subList(3, rankingsList.size))
                mAdapter.setData(list)
            } else {
                mAdapter.clearData()
            }
            // Slots beyond the number of entries get no call, so they keep the state initHeadState
            // set above.
            for (i in 0 until mPTopThree.size) {
                when (i) {
                    0 -> mView?.onGuessRankingPodium1(mPTopThree[0])
                    1 -> mView?.onGuessRankingPodium2(mPTopThree[1])
                    2 -> mView?.onGuessRankingPodium3(mPTopThree[2])
                }
            }
            if (mType == 3) {// 默契挑战没有头像
                mView?.onGuessRankingPodiumSetHeadRemoveState()
            } else {// 展示默认头像
                mView?.onGuessRankingPodiumSetHead()
            }
        } else {// 榜单内容数据为空
            mAdapter.clearData()
            if (mType == 3) {//空榜单默契挑战 底部栏有一排透明遮罩
                mView?.onEmptyGuessRankPodiumTacit()
            } else {// 拔高头像
                mView?.onEmptyGuessRankPodiumOther()
            }
        }
        val rankingsPeriodsList = info.periods
        if (rankingsPeriodsList != null && !rankingsPeriodsList.isEmpty()) {
            mPPeriodsList.clear()
            mPPeriodsList.addAll(rankingsPeriodsList)
            // Labels are rebuilt only when the response carries periods. Otherwise the picker
            // keeps the previous labels and positions.
            this.list.clear()
            for (r in 0 until rankingsPeriodsList.size) {
                var startTimeMM = TimeFormat.getTime(rankingsPeriodsList[r].startTime, TimeFormat.Pattern.MM)
                var endTimeMM = TimeFormat.getTime(rankingsPeriodsList[r].endTime, TimeFormat.Pattern.MM)
                var startTimedd = TimeFormat.getTime(rankingsPeriodsList[r].startTime, TimeFormat.Pattern.dd)
                var endTimedd = TimeFormat.getTime(rankingsPeriodsList[r].endTime, TimeFormat.Pattern.dd)
                // Empty parts become "0" so the toInt calls below do not throw on an empty string.
                // toInt also drops a leading zero, turning "03" into "3".
                if (TextUtils.isEmpty(startTimeMM)) startTimeMM = "0"
                if (TextUtils.isEmpty(endTimeMM)) endTimeMM = "0"
                if (TextUtils.isEmpty(startTimedd)) startTimedd = "0"
                if (TextUtils.isEmpty(endTimedd)) endTimedd = "0"

                // Index 0 gets the sign-up wording with only its end date. Every later period
                // shows its start and end month and day, with num as the period number.
                val time = if (r > 0) {
                    mActivity!!.getString(R.string.guess_rank_time_text,
                            rankingsPeriodsList[r].num.toString(),
                            startTimeMM.toInt().toString(),
                            startTimedd.toInt().toString(),
                            endTimeMM.toInt().toString(),
                            endTimedd.toInt().toString()
                    )
                } else {
                    mActivity!!.getString(R.string.guess_rank_competing_time_text,
                            rankingsPeriodsList[r].num.toString(),
                            endTimeMM.toInt().toString(),
                            endTimedd.toInt().toString()
                    )
                }
                this.list.add(time)

                // When no period matches mPPeriod, startTime, endTime, mPNum and initPosition keep
                // their earlier values.
                if (rankingsPeriodsList[r].period == mPPeriod) {
                    this.initPosition = r
                    // Zero marks the first period, so the checks below treat the selected period
                    // as the one in sign-up.
                    startTime = if (r == 0) 0 else rankingsPeriodsList[r].startTime
                    endTime = rankingsPeriodsList[r].endTime
                    mPNum = rankingsPeriodsList[r].num
                }
            }
        }
        mView?.onGuessRankingTimeAndTipSuccess(mPNum, info.lastUpdateTime, startTime,endTime)

        // 空状态
        if (rankingsList == null || rankingsList.isEmpty()) {
            if (startTime == 0L) { // 当周报名中状态
                mView?.onGuessRankingEmpty(mGuessRankNumTextColor, mActivity!!.getString(R.string.guess_home_competing_text))
                mView?.onGuessRankingTimeAndTipState(View.GONE)
            } else {
                mView?.onGuessRankingEmpty(mGuessRankNumTextColor, "")
                mView?.onGuessRankingTimeAndTipState(View.GONE)
            }
        }
        // 底部导航条自己的状态
        if (info.me == null || startTime != 0L) { // 本周休赛期
            mView?.getBottomView()?.visibility = View.INVISIBLE//初始化为不可见
            mAdapter.setNeedFooter(false)
        } else {
            mView?.getBottomView()?.let {
                // A new view holder wraps the existing bottom view on each success to bind info.me
                // and the avatar click.
                MPGuessWordRankingViewHolder(it, mType).apply {
                    onBindUI(info.me)
                    setOnAvatarClickListener(object : MPGuessWordRankingViewHolder.OnAvatarClickListener {
                        override fun onAvatarClick(user: BaseUserEntity) {
                            this@GuessWordRankingPresenter.onAvatarClick(user)
                        }
                    })
                }
            }
            mAdapter.setNeedFooter(true)
        }
    }

    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        ToastUtils.showText(R.string.guess_rank_request_failure_text)
        currentRefreshing = false
        notifyRefreshState()
        // After any earlier success the view keeps its data and only the toast appears. The
        // failure view is shown only while nothing has loaded yet.
        if (isHasDataSuccess) return
        mView?.onGuessRankingFailure(errno, msg)
    }

    /**
     * Null users are ignored. The cast requires the activity to be a FragmentActivity.
     */
    fun onAvatarClick(userEntity: BaseUserEntity?) {
        userEntity?.let {
            UserPanelDialog.show(
                    mActivity as FragmentActivity,
                    "guess_rank",
                    it.userId,
                    it,
                    false,
                    FollowConfig.FollowSource.GUESS_FOLLOW, //猜词排行版关注埋点
                    null
            )
        }
    }

    /**
     * index is a one-based podium rank, checked against the number of entries present. In type 3
     * each entry holds a users list, and leftOrRight picks from it. Rank 2 with leftOrRight 1
     * opens users[1] only when there are at least two entries and that entry has two users. Other
     * types open the entry's single user.
     */
    fun onShowHeadAvatar(index: Int, leftOrRight: Int = 0) {
        if (mPTopThree.size >= index) {
            if (mType == 3) {
                val u = mPTopThree[index - 1].users
                if (u != null && u.size - 1 >= leftOrRight) onAvatarClick(u[leftOrRight])
            } else {
                onAvatarClick(mPTopThree[index - 1].user)
            }
        }
    }

    /**
     * Sets the header for the type, then puts the podium into its empty layout. It runs on
     * creation and before each successful result is applied, so podium state from a previous
     * period is reset first.
     */
    fun initHeadState() {
        when (mType) {
            0 -> {
                mView?.onInitHeadViewStateMVP()
            }
            1 -> {
                mView?.onInitHeadViewStatePlay()
            }
            2 -> {
                mView?.onInitHeadViewStateWitty()
            }
            3 -> {
                mView?.onInitHeadViewStateTacit()
            }
        }
        if (mType == 3) {
            mView?.onEmptyGuessRankPodiumTacit()
            mView?.onInitHeadViewStateShowDoubleAvatar()
            mView?.onGuessRankingPodiumSetHeadRemoveState()
        } else {
            mView?.onEmptyGuessRankPodiumOther()
            mView?.onInitHeadViewStateShowOneAvatar()
            mView?.onGuessRankingPodiumSetHead()
        }
    }

    /**
     * Paused pages send nothing. Otherwise the refreshing flag goes out under "request_key" with
     * "result_key" through the fragment-result API of the activity's fragment manager, where a
     * listener registered for that key receives it.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) return
        val childFragmentManager = mView?.provideFragmentAct()?.supportFragmentManager
        childFragmentManager?.let {
            val result = Bundle().apply {
                putBoolean("result_key", currentRefreshing)
            }
            it.setFragmentResult("request_key", result)
        }
    }
}
