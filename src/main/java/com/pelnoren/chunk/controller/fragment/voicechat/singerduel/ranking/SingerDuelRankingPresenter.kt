/*
 * Drives a singing duel ranking screen. It reads the list type from the intent and requests
 * rankings on the first resume and again after a different period is picked. Each successful
 * response becomes period labels for a picker, an optional own-rank row, up to three podium slots
 * and a list of the remaining rows. The model reports back through the callback methods because
 * this presenter registers itself in onIViewCreated. The refreshing flag is published to the
 * activity's fragment manager as a fragment result, and only while the view is resumed.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.ranking

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingBodyEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingPeriodsEntity
import com.pelnoren.party.R

/**
 * 对唱排行榜
 */
class SingerDuelRankingPresenter : SingerDuelRankingContract.IPresenter(), SingerDuelRankingContract.IModel.SingerDuelRankingCallback {
    /**
     * True from request until a success or failure callback; it is the value sent under
     * "result_key".
     */
    private var currentRefreshing: Boolean = false
    /**
     * Set by the pause and resume hooks; while false, notifyRefreshState publishes nothing.
     */
    private var currentPagerResume: Boolean = false

    private var endTime: Long = 0
    /**
     * Index in list of the period matching mPPeriod; it preselects the picker row and lets a
     * re-pick of the same row skip the request.
     */
    private var initPosition: Int = 0
    /**
     * After the first success, later requests show no loading view and later failures show only
     * the toast.
     */
    private var isHasDataSuccess: Boolean = false

    /** 第几期 */
    private var mPNum: Int = 0
        private set
    /** 榜单类型：0 为获胜榜，其他为参与榜 */
    private var mType: Int = 0

    /**
     * Stays 0 when the matched period is at index 0, which the code treats as the running period;
     * that choice shows the own row and the "competing" empty text.
     */
    private var startTime: Long = 0
    /** 获取排行版需要接口的榜单期数 */
    private var mPPeriod: Int = -1
        private set
    /** 榜单期数列表 */
    private val mPPeriodsList: MutableList<SingerDuelRankingPeriodsEntity> = ArrayList()
    /** 前三名 */
    private val mPTopThree: MutableList<SingerDuelRankingBodyEntity> = ArrayList()
    /**
     * Display labels kept index-aligned with mPPeriodsList, so a picker position maps to a period
     * entry.
     */
    private val list: ArrayList<String> = ArrayList<String>()

    /**
     * Makes the first request happen once, on the first resume rather than on every resume.
     */
    private var isInit: Boolean = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // A missing extra falls back to 0, the win list.
            mType = intent.getIntExtra("type", 0)
        } else {
            mType = 0
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Must run before any request so the model's callbacks reach this presenter.
        mModel.setCallback(this)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()

        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()

        currentPagerResume = true
        // Republishes the refresh flag, since changes made while paused were not sent.
        notifyRefreshState()

        if (!isInit) {
            request(true)
            isInit = true
        }
    }

    override fun showSelectPeriodDialog() {
        val activity = mView.provideFragmentAct()
        // The labels exist only after a success that carried periods, so no dialog opens before
        // that.
        if (activity == null || list.size == 0) {
            return
        }

        val fragment = SingerDuelRankingChoosePeriodsFragment.newInstance(activity, list, initPosition)
        fragment.setOnSelectListener(object :SingerDuelRankingChoosePeriodsFragment.OnSelectListener {
            override fun onSelect(position: Int) {
                // An out-of-range position leaves mPPeriod unchanged.
                if (mPPeriodsList.size - 1 >= position) {
                    mPPeriod = mPPeriodsList[position].period
                }
                if (initPosition == position) {
                    return
                } else {
                    // initPosition is not updated here; it changes only when the next response
                    // matches a period.
                    request(true)
                }
            }
        })
        fragment.show()
    }

    override val currentType: Int
        get() = mType

    override fun onAvatarClick(user: BaseUserEntity) {
        // Source tag for the user panel depends on the list type.
        val s = if (mType == 0) "singer_duel_win_rank" else "singer_duel_part_rank"

        val view = mView
        if (view != null) {
            val activity = view.provideFragmentAct()
            if (activity != null) {
                UserPanelDialog.show(activity, s, user.userId, user, false, FollowConfig.FollowSource.SINGER_DUEL, null)
            }
        }
    }

    override fun request(showLoading: Boolean) {
        // Loading view only before the first success; later requests refresh silently.
        mModel?.onRequest(mView.provideFragmentAct(), mType, mPPeriod)
        if (showLoading && !isHasDataSuccess) {
            mView.onRankingLoading()
        }

        currentRefreshing = true
        notifyRefreshState()
    }

    override fun onRankingSuccess(info: SingerDuelRankingEntity?) {
        // Strings need the activity; without it the response is dropped before any state changes.
        val activity = mView.provideFragmentAct()?: return

        isHasDataSuccess = true
        currentRefreshing = false
        notifyRefreshState()

        mView.onRankingPodiumSetHead()

        if (info != null) {
            mView.onRankingSuccess()
            if (info.explainUrl.isNotEmpty()) {
                BaseUserConfig.ins().setSingerDuelRankWebUrl(info.explainUrl)
            }
            // The server's current period replaces the one sent, and the label loop matches
            // against it.
            mPPeriod = info.currentPeriod
            val periods: MutableList<SingerDuelRankingPeriodsEntity>? = info.periods
            if (periods != null) {
                mPPeriodsList.clear()
                mPPeriodsList.addAll(periods)
                this.list.clear()
                for (i in periods.indices) {
                    // Month and day parts are formatted separately; empty results become "0", and
                    // toInt drops leading zeros, so "03" becomes "3".
                    var startTimeMM = TimeFormat.getTime(
                        periods[i].startTime,
                        TimeFormat.Pattern.MM
                    )
                    var endTimeMM = TimeFormat.getTime(
                        periods[i].endTime,
                        TimeFormat.Pattern.MM
                    )
                    var startTimedd = TimeFormat.getTime(
                        periods[i].startTime,
                        TimeFormat.Pattern.dd
                    )
                    var endTimedd = TimeFormat.getTime(
                        periods[i].endTime,
                        TimeFormat.Pattern.dd
                    )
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
                    val rankTime: String
                    // Index 0 gets the competing text with only an end date; later entries get a
                    // full start-to-end range.
                    if (i > 0) {
                        rankTime = activity.getString(
                            R.string.guess_rank_time_text,
                            periods[i].num.toString(),
                            startTimeMM.toInt().toString(),
                            startTimedd.toInt().toString(),
                            endTimeMM.toInt().toString(),
                            endTimedd.toInt().toString()
                        )
                    } else {
                        rankTime = activity.getString(
                            R.string.guess_rank_competing_time_text,
                            periods[i].num.toString(),
                            endTimeMM.toInt().toString(),
                            endTimedd.toInt().toString()
                        )
                    }
                    list.add(rankTime)

                    // Only a matching period updates initPosition, the time range and mPNum; with
                    // no match, values from the previous response remain.
                    if (periods[i].period == mPPeriod) {
                        initPosition = i
                        // Forcing 0 at index 0 marks the running period for the own-row and
                        // empty-text checks below.
                        this.startTime = if (i == 0) 0 else periods[i].startTime
                        this.endTime = periods[i].endTime
                        mPNum = periods[i].num
                    }
                }
            }

            //显示自己上榜信息
            if (info.me != null && startTime == 0L) {
                // The own row is shown only when the server sent one and the running period is
                // selected.
                mView.onRankingShowMe(info.me, mType)
            } else {
                mView.onRankingHideMe()
            }
            mView.onRankingTimeAndTipSuccess(mPNum, info.lastUpdateTime, startTime, endTime)

            val rankings: MutableCollection<SingerDuelRankingBodyEntity>? = info.rankings
            // An empty or null ranking hides the time tip and clears the list, with wording that
            // differs between the running period and past ones.
            if (rankings == null || rankings.isEmpty()) {
                mView.onRankingTimeAndTipHide()
                mView.onRankingEmpty(
                    activity.getString(
                        if (startTime == 0L) R.string.guess_home_competing_text else R.string.guess_home_no_data
                    )
                )
                mView.onRankingClearAdapterData()
                return
            }
            val data: ArrayList<SingerDuelRankingBodyEntity> = ArrayList()
            val guessRankBodyEntities: MutableList<SingerDuelRankingBodyEntity>? = info.rankings
            if (guessRankBodyEntities != null) {
                mPTopThree.clear()
                // The first rows up to three fill the podium; with 5 rows the podium gets rows 0
                // to 2 and the list gets rows 3 and 4, while with 2 rows the list is cleared.
                mPTopThree.addAll(
                    guessRankBodyEntities.subList(
                        0,
                        if (guessRankBodyEntities.size > 3) 3 else guessRankBodyEntities.size
                    )
                )
                if (guessRankBodyEntities.size > 3) {
                    data.addAll(
                        info.rankings!!.subList(
                            3,
                            guessRankBodyEntities.size
                        )
                    )
                    // The third argument tells the adapter whether the own row is visible.
                    mView.onRankingNotifyAdapterData(
                        data,
                        mType,
                        info.me != null && startTime == 0L
                    )
                } else {
                    mView.onRankingClearAdapterData()
                }

                val viewContract: SingerDuelRankingContract.IView = mView
                // Slots beyond the list size are never called, so 2 entries fill only the first
                // two podium places.
                for (i in mPTopThree.indices) {
                    when (i) {
                        0 -> viewContract.onGuessRankingPodium1(mPTopThree[0])

                        1 -> viewContract.onGuessRankingPodium2(mPTopThree[1])

                        2 -> viewContract.onGuessRankingPodium3(mPTopThree[2])
                    }
                }
            }
        }
    }

    override fun onRankingFailure(errno: Int, msg: String?) {
        // The toast shows on every failure, but the failure view appears only if no success has
        // been seen yet.
        ToastUtils.showText(R.string.guess_rank_request_failure_text)
        currentRefreshing = false
        notifyRefreshState()

        if (!isHasDataSuccess) {
            mView.onRankingFailure(errno, msg)
        }
    }

    private fun notifyRefreshState() {
        if (!currentPagerResume) {
            return
        }
        val activity = mView.provideFragmentAct()
        if (activity != null) {
            val fm = activity.supportFragmentManager
            if (fm != null) {
                val result = Bundle()
                result.putBoolean(
                    "result_key",
                    currentRefreshing
                )
                // The refreshing state is passed to listeners as a fragment result under
                // "request_key", keyed by "result_key".
                fm.setFragmentResult("request_key", result)
            }
        }
    }
}
