/*
 * Presenter for the guess-and-draw friend ranking. It asks mModel for one period's ranking, using
 * the activity from mView. The model answers through onGuessRankingSuccess or
 * onGuessRankingFailure, and those update the period title, the pinned own-rank row and the
 * ranking list on mView. onIViewCreated must register the presenter as the model callback before
 * onIViewResumed sends the first request for period 0, which happens once per presenter. The
 * period list from responses feeds the period picker, and its choice starts a new request.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.rank

import android.view.View

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking.GuessDrawRankingChoosePeriodsFragment
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking.MPGuessDrawRankingViewHolder
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingPeriodsEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

/**
 * @see：你画我猜好友榜-presenter
 */
class GuessDrawRankingFriendPresenter : GuessDrawRankingFriendContract.IPresenter(),
    GuessDrawRankingFriendContract.IModel.IModelCallback {

    /**
     * Holds the periods from the last response that had a non-empty list. It stays null until
     * then, and while it is null showSelectPeriodDialog does nothing.
     */
    private var mPeriods: ArrayList<GuessRankingPeriodsEntity>? = null

    /**
     * 初始化
     */
    private var isInit = false

    /**
     * 当前周期
     */
    internal var mCurrentPeriod = -1

    /**
     * 进行中的周期
     */
    private var mInProgressPeriod = -1

    /**
     * Does nothing once the view or its activity is gone. The model reports back through the
     * callback registered in onIViewCreated.
     */
    override fun onRequestFriendRanking(period: Int, showLoading: Boolean) {
        mView?.provideFragmentAct()?.let {
            mModel.requestFriendRanking(it, period, showLoading)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // isInit stops later resumes from reloading. Refreshes after the first load go through the
        // picker or failedRequestDataAgain.
        if (!isInit) {
            onRequestFriendRanking(0, false)
            isInit = true
        }
    }

    override fun showSelectPeriodDialog() {
        val activity = this.mView?.provideFragmentAct() ?: return
        // The picker needs both an activity and at least one period. Otherwise the call returns
        // quietly.
        val mPeriods = this.mPeriods ?: return
        if (mPeriods.isEmpty()) return
        val periodShowStr = mPeriods.map {
            getPeriodShowStr(startTime = it.startTime)
        }
        // indexOfFirst gives -1 when the shown period is not in the list, and max(0, …) then
        // preselects the first entry. For example, mCurrentPeriod 7 with no period 7 in the list
        // gives index 0.
        val selectedIndex = mPeriods.indexOfFirst {
            it.period == mCurrentPeriod
        }
        val fragment = GuessDrawRankingChoosePeriodsFragment.newInstance(
            activity,
            periodShowStr as ArrayList<String>,
            Math.max(0, selectedIndex)
        )
        fragment.setOnSelectListener(object : GuessDrawRankingChoosePeriodsFragment.OnSelectListener {
            override fun onSelect(position: Int) {
                // position indexes the same mPeriods list the labels were built from, so label and
                // period line up.
                val toPeriod = mPeriods[position].period
                if (this@GuessDrawRankingFriendPresenter.mCurrentPeriod == toPeriod) {
                    //数据已经是此周期的数据了
                    return
                }
                // Choosing another period shows loading. The model's callback then replaces
                // mCurrentPeriod.
                onRequestFriendRanking(toPeriod, true)
            }
        })
        fragment.show()
    }

    override fun failedRequestDataAgain() {
        // Retries the last shown period. Before any handled response this is -1.
        onRequestFriendRanking(mCurrentPeriod, false)
    }

    /**
     * Builds the label for a period start given in seconds. English shows the month through
     * TimeFormat.getTimeByEn with the MMM pattern, and other languages use the M pattern. The year
     * is added only outside the current year. Returns an empty string if the view or activity is
     * gone.
     */
    private fun getPeriodShowStr(startTime: Long): String {
        var month: String?
        var startTimeReal = startTime
        //将单位切换为毫秒
        startTimeReal *= 1000L
        if (LangManager.instance().currentLangType == LangTypeEnum.EN) {
            month = TimeFormat.getTimeByEn(
                startTimeReal.toString(),
                TimeFormat.Pattern.MMM
            )
        } else {
            month = TimeFormat.getTime(startTimeReal, TimeFormat.Pattern.M)
        }
        val periodShowStr: String?
        if (TimeFormat.isCurrentYear(startTimeReal)) {
            periodShowStr =
                mView?.provideFragmentAct()?.getString(R.string.guess_draw_rank_period_month, month)
        } else {
            periodShowStr = mView?.provideFragmentAct()
                ?.getString(
                    R.string.guess_draw_rank_period_year_month,
                    TimeFormat.getYear(startTimeReal),
                    month
                )
        }
        return periodShowStr ?: ""
    }

    override fun onGuessRankingSuccess(info: GuessRankingEntity) {
        // A missing or empty list keeps the previous mPeriods, so the picker still works.
        if (!info.periods.isNullOrEmpty()) {
            //赋值 用于选择时间
            mPeriods = info.periods
        }
        val explainUrl = info.explainUrl
        // Only a non-blank URL overwrites the stored rule page address. A blank one leaves the
        // earlier value in place.
        if (!explainUrl.isBlank()) {//表示配置了更新规则
            BaseUserConfig.ins().guessDrawRankWebUrl = explainUrl
        }

        // mCurrentPeriod is -1 only before any handled response, so mInProgressPeriod keeps the
        // currentPeriod of the first success. If a failure with error number 443182 arrives first,
        // it has already set mCurrentPeriod, and mInProgressPeriod stays -1.
        if (mCurrentPeriod == -1) {
            //表示第一次回来的 记住当前的进行中的周期，用于做状态判断
            mInProgressPeriod = info.currentPeriod
        }
        //记录当前显示的周期
        this.mCurrentPeriod = info.currentPeriod
        //上面的周期时间显示
        info.periods?.firstOrNull {
            // The title changes only if the response's period list contains its current period.
            it.period == info.currentPeriod
        }?.let {
            mView?.setRankPeriod(getPeriodShowStr(startTime = it.startTime))
        }

        val isShowBottom: Boolean
        // The own row shows only when the response has me and the shown period is the in-progress
        // one. For example, with in-progress 5, viewing 4 hides it.
        if (info.me != null && mCurrentPeriod == mInProgressPeriod) {
            //下面上榜的时候
            val bottomView = mView?.getBottomView()
            if (bottomView != null) {
                bottomView.visibility = View.VISIBLE
                // Each such response builds a new view holder on the same bottom view. Avatar
                // clicks are routed to this presenter's onAvatarClick.
                val viewHolder = MPGuessDrawRankingViewHolder(
                    bottomView,
                    0
                )
                viewHolder.onBindUI(info.me)
                viewHolder.setOnAvatarClickListener(object : MPGuessDrawRankingViewHolder.OnAvatarClickListener {
                    override fun onAvatarClick(user: BaseUserEntity) {
                        this@GuessDrawRankingFriendPresenter.onAvatarClick(user)
                    }
                })
                isShowBottom = true
            } else {
                isShowBottom = false
            }
        } else {
            // INVISIBLE keeps the row's space in the layout.
            mView?.getBottomView()?.visibility = View.INVISIBLE
            isShowBottom = false
        }
        // isShowBottom is also false when the view returned no bottom view.
        mView?.onBindRankListData(info.rankings, isShowBottom)
    }

    override fun onGuessRankingFailure(errMsg: String?, errNo: Int, period: Int) {
        // For this error number the requested period becomes current, and the title switches to it
        // if it is in mPeriods. The view then gets rankCalculation. Every other error goes to
        // onReceivedRankFailed.
        if (errNo == 443182) {
            mCurrentPeriod = period
            //表示该周期没有数据
            mPeriods?.firstOrNull {
                it.period == period
            }?.let {
                mView?.setRankPeriod(getPeriodShowStr(startTime = it.startTime))
            }
            mView?.rankCalculation()
        } else {
            mView?.onReceivedRankFailed(errMsg, errNo)
        }
    }

    override fun onAvatarClick(userEntity: BaseUserEntity?) {
        val activity = mView?.provideFragmentAct()
        // A missing activity or user makes the click a no-op.
        if (activity != null && userEntity != null) {
            UserPanelDialog.showWithPart2Source(
                activity,
                "guess_draw_record",
                userEntity.userId,
                userEntity,
                false,
                FollowConfig.FollowSource.DEFAULT_FOLLOW,
                null,
                "drawguessHome"
            )
        }
    }
}
