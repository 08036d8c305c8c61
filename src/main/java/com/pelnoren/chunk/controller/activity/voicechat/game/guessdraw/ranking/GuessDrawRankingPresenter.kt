/*
 * Presenter for a ranking page: it reads the ranking type and source from the launching intent,
 * asks the model for rankings on the first resume or when another period is picked, and gets the
 * answer back through the callback it registers on create. Each successful response is split into
 * a podium of up to three entries, which go to the view, and the remaining entries, which go to
 * the adapter. The same response rebuilds the period labels and the selected period's number and
 * times, and these choose the empty-state text and whether the bottom "my rank" row shows. The
 * refresh state is sent to the host activity as a fragment result, but only while the page is
 * resumed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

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

class GuessDrawRankingPresenter :
    GuessDrawRankingContract.IPresenter(),
    GuessDrawRankingContract.IModel.GuessRankingCallback {
    /**
     * Bottom gap in px. The surplusHeight getter returns it unless the source is 1.
     */
    private val mSurplusHeight by lazy {
        DipPxConversion.dip2px(96f)
    }
    /**
     * Crown size in px, used both to measure and to lay out the crown image.
     */
    private val dp24: Int by lazy {
        DipPxConversion.dip2px(24f)
    }

    /**
     * Lazy caches its first result, including null, so a view that is missing at first read leaves
     * this null for good.
     */
    private val mActivity: Activity? by lazy {
        mView?.onProvideViewInstance()?.activity
    }

    /**
     * Built with mType as it is on first access, so the intent must be read before anything reads
     * the adapter.
     */
    private val mAdapter: GuessDrawRankingAdapter by lazy {
        GuessDrawRankingAdapter(mType).apply {
            setOnAvatarClickListener {
                onAvatarClick(it)
            }
        }
    }

    /**当前展示榜单类型*/
    private var mType: Int = 0
    /**打开的来源*/
    private var mSource: Int = 0

    /**上榜人信息*/
    private val mPTopThree by lazy {
        ArrayList<GuessRankingBodyEntity>()
    }

    /**期数List*/
    val mPPeriodsList = ArrayList<GuessRankingPeriodsEntity>()

    /**期数*/
    var mPPeriod: Int = -1

    /**
     * Ensures the automatic request runs only on the first resume.
     */
    private var isInit = false
    /**是否有成功返回 决定接口失败时是否通知页面  成功后不通知**/
    private var isHasDataSuccess = false
    /**
     * Gates notifyRefreshState; currentRefreshing is the value it publishes.
     */
    private var currentPagerResume = false
    private var currentRefreshing = false

    /**
     * Index of the selected period in list and mPPeriodsList. It is handed to the chooser and
     * compared there to skip a reselect of the same period.
     */
    private var initPosition: Int = 0

    /**
     * Colour resource picked by mType and fixed at first read; any other type falls back to the
     * type 1 colour.
     */
    private val mGuessRankNumTextColor by lazy {
        when(mType){
            0 -> R.color.color_00c1a2    //MVP次数
            1 -> R.color.color_ff721d    //演唱次数
            2 -> R.color.color_ff58a6    //默契次数
            else -> R.color.color_ff721d
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // The type defaults to 0 when the extra or the extras bundle is missing.
            mType = intent.extras?.getInt("type", 0) ?: 0
            intent.extras?.let { mSource = it.getInt("source") }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback must be set before request() runs, or results would not come back here.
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
        // Publishes the current refresh state on every resume, because notifyRefreshState skips
        // while paused.
        notifyRefreshState()
        if (isInit) return
        isInit = true
        request()
    }

    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> get() {
        return mAdapter
    }

    /**底部间距*/
    override val surplusHeight: Int get() {
        // Source 1 gives 0. Any other source gives 96dp converted, for example 288 at a density of
        // 3.
        return if (mSource == 1) 0 else mSurplusHeight
    }

    /**
     * Period labels, one per entry of mPPeriodsList and at the same index.
     */
    private val list = ArrayList<String>()
    override val onBaseClickListener: OnBaseClickListener get() {
        return mOnBaseClickListener
    }

    override fun setPendantAvatarView(mPendantAvatarView: PendantAvatarView?, type: Int) {
        mPendantAvatarView ?: return
        // Drops any earlier crown first so that repeated binds never stack crowns; types outside 1
        // to 3 end with no crown.
        mPendantAvatarView.removeGuessRankingCrown()
        // The width is read now, before the posted layout runs, and the posted block uses this
        // captured value.
        val width = mPendantAvatarView.width
        when(type){
            1 -> {
                val ivCrown = ImageView(mPendantAvatarView.context)
                ivCrown.setImageResource(R.drawable.public_ranking_img_first)
                mPendantAvatarView.addGuessRankingCrown(ivCrown)
                ivCrown.measure(dp24,dp24)
                // Posted so the layout runs after the current pass. At a density of 3, with width
                // 200, dp24 72 and margin 12, the crown gets left 116, top 3, right 188 and bottom
                // 84, pinned near the top right.
                mPendantAvatarView.post {
                    val margin = DipPxConversion.dip2px(4f)
                    val topMargin = DipPxConversion.dip2px(1f)
                    ivCrown.layout(width-dp24-margin, topMargin, width-margin, margin+dp24)
                }
            }
            2 -> {
                val ivCrown = ImageView(mPendantAvatarView.context)
                ivCrown.setImageResource(R.drawable.public_ranking_img_second)
                mPendantAvatarView.addGuessRankingCrown(ivCrown)
                ivCrown.measure(dp24,dp24)
                mPendantAvatarView.post {
                    val margin = DipPxConversion.dip2px(4f)
                    val topMargin = DipPxConversion.dip2px(1f)
                    ivCrown.layout(width-dp24-margin, topMargin, width-margin, margin+dp24)
                }
            }
            3 -> {
                val ivCrown = ImageView(mPendantAvatarView.context)
                ivCrown.setImageResource(R.drawable.public_ranking_img_third)
                mPendantAvatarView.addGuessRankingCrown(ivCrown)
                ivCrown.measure(dp24,dp24)
                mPendantAvatarView.post {
                    val margin = DipPxConversion.dip2px(4f)
                    val topMargin = DipPxConversion.dip2px(1f)
                    ivCrown.layout(width-dp24-margin, topMargin, width-margin, margin+dp24)
                }
            }
            else -> mPendantAvatarView.removeGuessRankingCrown()
        }
    }

    override val currentType: Int get() {
        return mType
    }

    override fun request(showLoading: Boolean) {
        // With no activity, no request is sent and currentRefreshing stays unchanged, but the
        // state is still published.
        mActivity?.let {
            mModel?.request(it, mType, mPPeriod, showLoading)
            currentRefreshing = true
        }
        notifyRefreshState()
    }

    override fun onGuessRankingSuccess(info: GuessRankingEntity?) {
        // Set before the null check, so even an empty success keeps later failures from reaching
        // the view.
        isHasDataSuccess = true
        currentRefreshing = false
        notifyRefreshState()
        if (info == null) return
        if(mActivity == null || checkNotNull(mActivity).isFinishing) return

        val mView = mView
        mView?.onGuessRankingSuccess()
        mView?.onGuessRankingPodium()
        initHeadState()
        BaseUserConfig.ins().setGuessDrawRankWebUrl(info.explainUrl)
        // Adopts the server's period; the period loop below matches against this value.
        mPPeriod = info.currentPeriod

        //清除缓存数据
        mPTopThree.clear()

        if (info.rankings != null && info.rankings!!.isNotEmpty()) {
            val mPList = ArrayList<GuessRankingBodyEntity>()
            if (info.rankings != null) {
                //前三名用户信息
                val sub = if (info.rankings!!.size > 3) 0..2 else 0 until info.rankings!!.size
                mPTopThree.addAll(info.rankings!!.subList(sub.first, sub.last+1))
                //三名之外用户信息
                if (info.rankings!!.size > 3) {
                    // Entries from rank 4 onward fill the list; with three or fewer the list is
                    // cleared.
                    mPList.addAll(info.rankings!!.subList(3, info.rankings!!.size))
                    mAdapter.setData(mPList)
                } else {
                    mAdapter.clearData()
                }
                //头像  名字  hot值
                mView?.apply {
                    // Position i fills podium slot i + 1; slots without an entry keep the reset
                    // state from initHeadState.
                    for (i in 0 until mPTopThree.size) {
                        when (i) {
                            0 -> onGuessRankingPodium1(mPTopThree[0])
                            1 -> onGuessRankingPodium2(mPTopThree[1])
                            2 -> onGuessRankingPodium3(mPTopThree[2])
                        }
                    }
                    onGuessRankingPodiumSetHead()
                }
            }
        } else {
            mAdapter.clearData()
            mView?.onEmptyGuessRankPodiumOther()
        }

        //设置期数
        if (info.periods != null && info.periods!!.isNotEmpty()) {
            // Replaced only when periods is non-empty; otherwise the old periods and labels stay.
            mPPeriodsList.clear()
            mPPeriodsList.addAll(info.periods!!)

            list.clear()
            for (i in info.periods!!.indices) {
                // Empty formatted parts fall back to "0" so parseInt never gets an empty string.
                // Parsing also drops leading zeros, so "03" becomes "3".
                val defaultMM = "0"
                val defaultDd = "0"
                var startTimeMM = TimeFormat.getTime(info.periods!![i].startTime, TimeFormat.Pattern.MM)
                var endTimeMM = TimeFormat.getTime(info.periods!![i].endTime, TimeFormat.Pattern.MM)
                var startTimedd = TimeFormat.getTime(info.periods!![i].startTime, TimeFormat.Pattern.dd)
                var endTimedd = TimeFormat.getTime(info.periods!![i].endTime, TimeFormat.Pattern.dd)
                if (TextUtils.isEmpty(startTimeMM)) {
                    startTimeMM = defaultMM
                }
                if (TextUtils.isEmpty(endTimeMM)) {
                    endTimeMM = defaultMM
                }
                if (TextUtils.isEmpty(startTimedd)) {
                    startTimedd = defaultDd
                }
                if (TextUtils.isEmpty(endTimedd)) {
                    endTimedd = defaultDd
                }
                info.periods?.let {
                    // Index 0 is labelled as the period still in progress and shows only its end
                    // date.
                    val listItem = if(i > 0){
                        mActivity!!.getString(R.string.guess_rank_time_text, it[i].num.toString(), Integer.parseInt(startTimeMM).toString(), Integer.parseInt(startTimedd).toString(), Integer.parseInt(endTimeMM).toString(), Integer.parseInt(endTimedd).toString())
                    }else{
                        //第一个做特殊处理  展示正在竞争中
                        mActivity!!.getString(R.string.guess_rank_competing_time_text, it[i].num.toString(), Integer.parseInt(endTimeMM).toString(), Integer.parseInt(endTimedd).toString())
                    }
                    list.add(listItem)
                    //当前选中期数
                    if (info.periods!![i].period == mPPeriod) {
                        initPosition = i
                        startTime = if(i == 0) 0L else info.periods!![i].startTime
                        endTime = info.periods!![i].endTime
                        mPNum = info.periods!![i].num
                    }
                }
            }
        }
        //设置期数  时间  或者tip
        mView?.onGuessRankingTimeAndTipSuccess(mPNum, info.lastUpdateTime, startTime, endTime)
        val hasData = info.rankings != null && info.rankings!!.isNotEmpty()
        // Both branches hide the time and tip when there is no data; only the message differs
        // between the live period and a past one.
        if(startTime == 0L){
            if (!hasData){
                mView?.onGuessRankingEmpty(mGuessRankNumTextColor, mActivity!!.getString(R.string.guess_home_competing_text))
                mView?.onGuessRankingTimeAndTipState(View.GONE)
            }
        }else{
            if (!hasData){
                mView?.onGuessRankingEmpty(mGuessRankNumTextColor, mActivity!!.getString(R.string.guess_home_no_data))
                mView?.onGuessRankingTimeAndTipState(View.GONE)
            }
        }
        //底部状态
        //底部展示我的排行
        if (info.me != null && startTime == 0L) {
            mView?.getBottomView()?.let {
                MPGuessDrawRankingViewHolder(it, mType).apply {
                    onBindUI(info.me)
                    setOnAvatarClickListener(object: MPGuessDrawRankingViewHolder.OnAvatarClickListener{
                        override fun onAvatarClick(user: BaseUserEntity) {
                            this@GuessDrawRankingPresenter.onAvatarClick(user)
                        }

                    })
                }
            }
            mAdapter.setNeedFooter(true)
        } else {
            mView?.getBottomView()?.visibility = View.INVISIBLE
            mAdapter.setNeedFooter(false)
        }
    }

    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        // The toast appears on every failure, but the view hears of it only while no success has
        // arrived.
        ToastUtils.showText(R.string.guess_rank_request_failure_text)
        currentRefreshing = false
        notifyRefreshState()
        if (isHasDataSuccess) return
        mView?.onGuessRankingFailure(errno, msg)
    }
    /**期数和时间*/
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var mPNum: Int = 0
    private val mOnBaseClickListener by lazy {
        object: OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                // The podium ids map to ranks 1 to 3 for onShowHeadAvatar.
                when(v?.id){
                    R.id.guess_ranking_one_2 -> onShowHeadAvatar(1,1)
                    R.id.guess_ranking_two_1 -> onShowHeadAvatar(2,0)
                    R.id.guess_ranking_two_2 -> onShowHeadAvatar(2,1)
                    R.id.guess_ranking_three_1 -> onShowHeadAvatar(3,0)
                    R.id.guess_ranking_three_2 -> onShowHeadAvatar(3,1)
                    R.id.guess_ranking_one_1 -> onShowHeadAvatar(1,0)
                    R.id.guessSongRankingFragment_headTimeRoot -> {
                        // The chooser needs an activity and at least one label.
                        if (mActivity == null || list.size == 0)
                            return
                        GuessDrawRankingChoosePeriodsFragment.newInstance(mActivity as FragmentActivity,list,initPosition).apply {
                            setOnSelectListener(object: GuessDrawRankingChoosePeriodsFragment.OnSelectListener {
                                override fun onSelect(position: Int) {
                                    // An out-of-range position keeps the old mPPeriod; choosing
                                    // the current position sends no request.
                                    if (mPPeriodsList.size-1 >= position){
                                        mPPeriod = mPPeriodsList[position].period
                                    }
                                    if (initPosition == position) return
                                    request(true)
                                }

                            })
                            show()
                        }
                    }
                }
            }

        }
    }
    /**
     * A null user is ignored; the panel opens only when the view provides a fragment activity.
     */
    fun onAvatarClick(userEntity: BaseUserEntity?) {
        userEntity ?: return
        mView?.provideFragmentAct()?.let {
            UserPanelDialog.showWithPart2Source(
                it, "guess_draw_record", userEntity.userId, userEntity,
                false, FollowConfig.FollowSource.DEFAULT_FOLLOW, null , "drawguessHome")
        }
    }

    /**点击头像*/
    fun onShowHeadAvatar(index: Int, leftOrRight: Int = 0) {
        // The index is 1-based. Index 3 needs at least three podium entries and reads
        // mPTopThree[2].
        if (mPTopThree.size >= index) {
            onAvatarClick(mPTopThree[index - 1].user)
        }
    }

    /**初始化上榜人状态*/
    fun initHeadState() {
        mView?.apply {
            // Types outside 0 to 2 get no head style, but the podium is still cleared below.
            when (mType) {
                0 -> onInitHeadViewStateMVP()
                1 -> onInitHeadViewStatePlay()
                2 -> onInitHeadViewStateTacit()
            }
        }
        mView?.apply {
            onEmptyGuessRankPodiumOther()
            onGuessRankingPodiumSetHead()
        }
    }

    /**
     * Sends the currentRefreshing flag under "result_key", with "request_key" as the request key;
     * while paused nothing is sent, and onIViewResumed sends it again.
     */
    private fun notifyRefreshState() {
        if (!currentPagerResume) return
        mView?.provideFragmentAct()?.let {
            val fm = it.supportFragmentManager ?: return
            val bundle = Bundle()
            bundle.putBoolean("result_key", currentRefreshing)
            fm.setFragmentResult("request_key", bundle)
        }
    }
}
