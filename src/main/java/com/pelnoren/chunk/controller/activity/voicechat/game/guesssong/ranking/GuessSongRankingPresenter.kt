/*
 * Loads a guess-song ranking for one type and period from the model and spreads the result over
 * the screen. The top three entries go to the view's podium one slot at a time, and the rest go to
 * the list adapter. Lifecycle calls drive it in order: onIViewReceivedIntent sets the type,
 * onIViewCreated registers this object as the model callback and resets the header, and the first
 * onIViewResumed sends the first request. Each success also rebuilds the period labels, picks
 * which period is on screen, and fills or hides the bottom "my rank" bar. The loading state is
 * published as a fragment result only while the page is resumed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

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
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingPeriodsEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

/**
 * Serves as both the presenter and the model's result callback, so the model's answers come back
 * to onGuessRankingSuccess and onGuessRankingFailure once onIViewCreated has called setCallback.
 */
class GuessSongRankingPresenter : GuessSongRankingContract.IPresenter(), GuessSongRankingContract.IModel.GuessRankingCallback {
    private var mType: Int = 0
    private var currentPagerResume = false // 当前页面 是否是可展示状态
    private var currentRefreshing: Boolean = false // 当前是否处于加载中

    /**
     * Stays -1 until the first success replaces it with info.currentPeriod. It is sent with every
     * request and is overwritten when a period is picked in the chooser.
     */
    var mPPeriod: Int = -1
    /**
     * Index into mPPeriodsList and list of the period that matches mPPeriod; the chooser opens
     * preselected at it.
     */
    var initPosition = 0
    val mPPeriodsList: ArrayList<GuessRankingPeriodsEntity> = ArrayList()
    private val mPTopThree = ArrayList<GuessRankingBodyEntity>() // 前三名

    /**
     * 96dp plus the status bar height. Because it is lazy and reads mActivity, the first read
     * needs an attached view.
     */
    private val mSurplusHeight: Int by lazy { DipPxConversion.dip2px(96f) + StatusBarUtil.getStatusBarHeight(mActivity) } // 剩余的高度
    private val dp25: Int by lazy { DipPxConversion.dip2px(25f) }
    private val dp35: Int by lazy { DipPxConversion.dip2px(35f) }

    /**
     * Built on first use with the mType of that moment. Avatar taps in rows are routed to
     * onAvatarClick like every other avatar tap.
     */
    private val mAdapter: GuessSongRankingAdapter by lazy {
        GuessSongRankingAdapter(mType).apply {
            setOnAvatarClickListener(object : GuessSongRankingAdapter.OnAvatarClickListener {
                override fun onAvatarClick(user: BaseUserEntity) {
                    this@GuessSongRankingPresenter.onAvatarClick(user)
                }
            })

        }
    }

    private var isInit = false // 是否已经首次初始化
    /**
     * 0 marks the ongoing period; it decides which empty text is shown and whether the "my rank"
     * bar is bound.
     */
    private var startTime = 0L // 期数开始时间，当前期为 0
    private var endTime = 0L // 结束时间
    private var mPNum = 0 // 当前期数
    private var isHasDataSuccess = false // 是否已经获取了数据

    /**
     * Period labels in the same order as mPPeriodsList, rebuilt on each success and shown by the
     * chooser. The local list inside the rankings branch is a separate variable.
     */
    private val list = ArrayList<String>()

    /**
     * Holds a color resource id, not a resolved color. Type 1 has its own id, and every other type
     * uses the type 0 id.
     */
    private val mGuessRankNumTextColor: Int by lazy {
        when (mType) {
            0 -> R.color.color_ff721d
            1 -> R.color.color_16b99f
            else -> R.color.color_ff721d
        }
    }

    /**
     * Lazy also caches a null result, so if the view had no activity on first access, later reads
     * stay null.
     */
    private val mActivity: Activity? by lazy { mView?.onProvideViewInstance()?.activity }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            // Without extras the type stays 0; mType must be set before the lazy
            // adapter and color are first read, because they capture it once.
            mType = it.extras?.getInt("type", 0) ?: 0
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registered before any request can be made, which happens no earlier than the first
        // resume.
        mModel?.setCallback(this)
        initHeadState()
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Set before notifyRefreshState so a resume re-publishes the current loading state that
        // was skipped while paused.
        currentPagerResume = true
        notifyRefreshState()
        // Only the first resume loads data; later resumes just re-publish the state.
        if (isInit) return
        isInit = true
        request()
    }

    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> get() = mAdapter
    override val onBaseClickListener: OnBaseClickListener get() = mOnBaseClickListener
    override val currentType: Int get() = mType
    override val surplusHeight: Int get() = mSurplusHeight

    /**
     * Any old crown is removed first, so rebinding a recycled avatar never stacks crowns. Types 1
     * to 3 add a 35x25dp crown image. Its position is set in post, after the avatar has a width.
     * For example, an avatar 200px wide with dp35 = 105px gives left = 47, so the crown spans
     * 47..152 and sits from 15px above the top edge down to dp25 - 15.
     */
    override fun setPendantAvatarView(mPendantAvatarView: PendantAvatarView?, type: Int) {
        if (mPendantAvatarView == null) return
        mPendantAvatarView.removeGuessRankingCrown()
        when (type) {
            1 -> {
                val view = ImageView(mPendantAvatarView.context).apply {
                    setImageResource(R.drawable.songquiz_ranking_crown01)
                }
                mPendantAvatarView.addGuessRankingCrown(view)
                view.measure(dp35, dp25)
                mPendantAvatarView.post {
                    val left = (mPendantAvatarView.width - dp35) / 2
                    view.layout(left, -15, dp35 + left, dp25 - 15)
                }
            }
            2 -> {
                val view = ImageView(mPendantAvatarView.context).apply {
                    setImageResource(R.drawable.songquiz_ranking_crown02)
                }
                mPendantAvatarView.addGuessRankingCrown(view)
                view.measure(dp35, dp25)
                mPendantAvatarView.post {
                    val left = (mPendantAvatarView.width - dp35) / 2
                    view.layout(left, -15, dp35 + left, dp25 - 15)
                }
            }
            3 -> {
                val view = ImageView(mPendantAvatarView.context).apply {
                    setImageResource(R.drawable.songquiz_ranking_crown03)
                }
                mPendantAvatarView.addGuessRankingCrown(view)
                view.measure(dp35, dp25)
                mPendantAvatarView.post {
                    val left = (mPendantAvatarView.width - dp35) / 2
                    view.layout(left, -15, dp35 + left, dp25 - 15)
                }
            }
            else -> mPendantAvatarView.removeGuessRankingCrown()
        }
    }

    override fun request(showLoading: Boolean) {
        // The loading flag is raised only when there is an activity to request with, but the state
        // is published either way.
        mActivity?.let {
            mModel?.request(it, mType, mPPeriod, showLoading)
            currentRefreshing = true
        }
        notifyRefreshState()
    }

    override fun onGuessRankingSuccess(info: GuessRankingEntity?) {
        // The flags are cleared before the early return, so the loading state ends even when a
        // response is dropped.
        isHasDataSuccess = true // 获取数据成功了
        currentRefreshing = false
        notifyRefreshState()
        if (info == null || mActivity == null || mActivity!!.isFinishing) return
        mView?.let { view ->
            view.onGuessRankingSuccess()
            view.onGuessRankingPodium()
        }
        // Clears the podium before it is refilled below.
        initHeadState()
        BaseUserConfig.ins().guessSongRankWebUrl = info.explainUrl
        // Adopts the server's current period; the period loop below matches entries against it.
        mPPeriod = info.currentPeriod
        mPTopThree.clear()
        if (info.rankings == null || info.rankings!!.isEmpty()) {
            mAdapter.clearData()
            mView?.onEmptyGuessRankPodiumOther() // 清除前三名
        } else {
            val list = ArrayList<GuessRankingBodyEntity>()

            info.rankings?.let {
                // Splits the entries by rank. Five entries put 0..2 on the podium and 3..4 in the
                // adapter; two entries fill two podium slots and clear the adapter.
                val maxTopThree = if (it.size > 3) 3 else it.size
                // 前三名
                mPTopThree.addAll(it.subList(0, maxTopThree))

                if (it.size > 3) {
                    // 第四名之后
                    list.addAll(info.rankings!!.subList(3, it.size))
                    mAdapter.setData(list)
                } else {
                    mAdapter.clearData()
                }
                // 前三名数据信息填充
                mView?.let { view ->
                    val count = mPTopThree.size
                    for (index in 0 until count) {
                        // List position 0, 1 and 2 map to podium slots 1, 2 and 3.
                        when (index) {
                            0 -> {
                                view.onGuessRankingPodium1(mPTopThree[index])
                            }
                            1 -> {
                                view.onGuessRankingPodium2(mPTopThree[index])
                            }
                            2 -> {
                                view.onGuessRankingPodium3(mPTopThree[index])
                            }
                        }
                    }
                    // 填充头像
                    view.onGuessRankingPodiumSetHead()
                }
            }
        }

        // Labels, initPosition, startTime, endTime and mPNum change only when periods arrive;
        // otherwise the previous response's values remain.
        if (info.periods != null && info.periods!!.isNotEmpty()) {
            mPPeriodsList.clear()
            mPPeriodsList.addAll(info.periods!!)
            list.clear()
            info.periods!!.indices.forEach {
                var startMonth = TimeFormat.getTime(info.periods!![it].startTime, TimeFormat.Pattern.MM)
                var endMonth = TimeFormat.getTime(info.periods!![it].endTime, TimeFormat.Pattern.MM)
                var startDay = TimeFormat.getTime(info.periods!![it].startTime, TimeFormat.Pattern.dd)
                var endDay = TimeFormat.getTime(info.periods!![it].endTime, TimeFormat.Pattern.dd)

                // 时间为空时按 0 处理
                if (TextUtils.isEmpty(startMonth)) {
                    startMonth = "0"
                }
                if (TextUtils.isEmpty(endMonth)) {
                    endMonth = "0"
                }
                if (TextUtils.isEmpty(startDay)) {
                    startDay = "0"
                }
                if (TextUtils.isEmpty(endDay)) {
                    endDay = "0"
                }
                info.periods?.let { ps ->
                    val item = if (it > 0) {
                        // parseInt followed by toString drops leading zeros, so "03" becomes "3".
                        // Every index past 0 gets a start-to-end label, while index 0 uses the
                        // competing text with only its end date.
                        mActivity!!.getString(R.string.guess_rank_time_text, ps[it].num.toString(),
                                Integer.parseInt(startMonth).toString(), Integer.parseInt(startDay).toString(),
                                Integer.parseInt(endMonth).toString(),
                                Integer.parseInt(endDay).toString())
                    } else {
                        mActivity!!.getString(R.string.guess_rank_competing_time_text, ps[it].num.toString(),
                                Integer.parseInt(endMonth).toString(),
                                Integer.parseInt(endDay).toString())
                    }
                    list.add(item)
                    // For the shown period, index 0 forces startTime to 0 so it counts as the
                    // ongoing period even though it has a real start time.
                    if (ps[it].period == mPPeriod) { // 初始化位置
                        initPosition = it
                        startTime = if (it == 0) {
                            0L
                        } else {
                            ps[it].startTime
                        }
                        endTime = ps[it].endTime
                        mPNum = ps[it].num // 当前期数
                    }
                }
            }
        }

        mView?.onGuessRankingTimeAndTipSuccess(mPNum, info.lastUpdateTime, startTime, endTime)

        // With no rankings, the ongoing period shows the competing text and past periods show the
        // no-data text. Both cases hide the time and tip row.
        if (startTime == 0L) {
            if (info.rankings == null || info.rankings!!.isEmpty()) {
                mView?.onGuessRankingEmpty(mGuessRankNumTextColor, mActivity!!.getString(R.string.guess_home_competing_text))
                mView?.onGuessRankingTimeAndTipState(View.GONE)
            }
        } else {
            if (info.rankings == null || info.rankings!!.isEmpty()) {
                mView?.onGuessRankingEmpty(mGuessRankNumTextColor, mActivity!!.getString(R.string.guess_home_no_data))
                mView?.onGuessRankingTimeAndTipState(View.GONE)
            }
        }

        // A new holder is bound to the bottom view on each such response. The adapter's footer
        // flag follows whether the bar is used.
        if (info.me != null && startTime == 0L) { // 有我的排名且为当前期时
            mView?.bottomView?.let {
                MPGuessSongRankingViewHolder(it, mType).apply {
                    onBindUI(info.me)
                    setOnAvatarClickListener(object : MPGuessSongRankingViewHolder.OnAvatarClickListener {
                        override fun onAvatarClick(user: BaseUserEntity) {
                            this@GuessSongRankingPresenter.onAvatarClick(user)
                        }
                    })
                }
            }
            mAdapter.setNeedFooter(true)
        } else {
            mView?.bottomView?.let {
                it.visibility = View.INVISIBLE
            }
            mAdapter.setNeedFooter(false)
        }
    }

    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        // The toast appears on every failure, but the view's failure state is shown only if no
        // earlier request succeeded, so data already on screen stays.
        ToastUtils.showText(R.string.guess_rank_request_failure_text)
        currentRefreshing = false
        notifyRefreshState()
        if (isHasDataSuccess) return
        mView?.onGuessRankingFailure(errno, msg)
    }

    /**
     * rank item 头像点击
     */
    fun onAvatarClick(userEntity: BaseUserEntity?) {
        // A null user does nothing. Otherwise mActivity is cast to FragmentActivity to host the
        // user panel.
        userEntity?.let {
            UserPanelDialog.show(mActivity as FragmentActivity, "voice_chat_guess_song_rank", it.userId, it, false, FollowConfig.FollowSource.GUESS_FOLLOW, null)
        }
    }

    /**
     * 前三名item 头像点击
     *
     * @param index
     * @param leftOrRight
     */
    fun onShowHeadAvatar(index: Int, leftOrRight: Int = 0) {
        // index is a 1-based rank, and the guard requires the podium to hold that many entries.
        // For example, rank 3 with only two entries does nothing.
        if (mPTopThree.size >= index) {
            onAvatarClick(mPTopThree[index - 1].user)
        }
    }

    /**
     * head 头 一些初始化状态
     */
    fun initHeadState() {
       // Types other than 0 and 1 skip the header setup but still have the podium cleared and the
       // avatars refreshed.
       when (mType) {
            0 -> {
                mView?.onInitHeadViewStateMVP()
            }
            1 -> {
                mView?.onInitHeadViewStatePlay()
            }
        }

        mView?.let {
            it.onEmptyGuessRankPodiumOther() // 清除前三名
            it.onGuessRankingPodiumSetHead() // 填充头像
        }
    }

    /**
     * The time row opens the period chooser only once labels exist. Each podium rank has two
     * views, and both open the same user.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.guessSongRankingFragment_headTimeRoot -> { // 选择期数
                    mActivity?.let { act ->
                        if (list.size != 0) {
                            val fragment = GuessSongRankingChoosePeriodsFragment.newInstance(act as FragmentActivity, list, initPosition)
                            fragment.setOnSelectListener(object : GuessSongRankingChoosePeriodsFragment.OnSelectListener {
                                override fun onSelect(position: Int) {
                                    // mPPeriod is updated even when the current position is picked
                                    // again, but a request is sent only when the position differs.
                                    // initPosition itself moves on the next success.
                                    if (mPPeriodsList.size - 1 >= position) {
                                        mPPeriod = mPPeriodsList[position].period
                                    }

                                    if (initPosition == position) return

                                    request(true)
                                }
                            })
                            fragment.show()
                        }
                    }

                }
                R.id.guess_ranking_one_1 -> { // 第一名
                    onShowHeadAvatar(1)
                }
                R.id.guess_ranking_one_2 -> { // 第一名
                    onShowHeadAvatar(1, 1)
                }
                R.id.guess_ranking_two_1 -> { // 第二名
                    onShowHeadAvatar(2)
                }
                R.id.guess_ranking_two_2 -> { // 第二名
                    onShowHeadAvatar(2, 1)
                }
                R.id.guess_ranking_three_1 -> { // 第三名
                    onShowHeadAvatar(3)
                }
                R.id.guess_ranking_three_2 -> { // 第三名
                    onShowHeadAvatar(3, 1)
                }
            }
        }
    }

    /**
     * Publishes the loading flag to the activity's fragment manager under "request_key" with
     * "result_key". Nothing is sent while paused, and onIViewResumed sends it again.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) return
        val fragmentAct = mView?.provideFragmentAct()
        fragmentAct?.supportFragmentManager?.let {
            it.setFragmentResult("request_key", Bundle().apply {
                putBoolean("result_key", currentRefreshing)
            })
        }
    }
}
