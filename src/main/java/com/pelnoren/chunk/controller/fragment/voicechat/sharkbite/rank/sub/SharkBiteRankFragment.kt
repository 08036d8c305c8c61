/*
 * Shows one tab of the shark-bite ranking: a ranking list, the current user's own entry, and a
 * label for the period being shown. The base MVP fragment calls providePresenter, provideModel and
 * provideLayoutResId, and onInitViews binds the views; the presenter then reports results through
 * onReceivedRequestRankSucceed or onReceivedRequestRankFailed. Clicks on the period label, the
 * user's own avatar and list avatars go back to the presenter. Loading state is read from
 * whichever state layout currently holds _stateChangeListener and passed to the parent page's
 * listener.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.adapter.voicechat.sharkbite.HeaderHolder
import com.pelnoren.chunk.controller.adapter.voicechat.sharkbite.SharkBiteRankAdapter
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.SharkBiteHomeRankPageChild
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankMyRankingEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankPeriodsEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankRankingEntity
import com.pelnoren.party.R

class SharkBiteRankFragment : BaseMVPFrameFragment2<SharkBiteRankContract.IPresenter, SharkBiteRankContract.IModel>(), SharkBiteHomeRankPageChild, SharkBiteRankContract.IView {

    companion object {
        /**
         * The tab position is stored under the "position" key, which onAttach reads back; without
         * it the fragment keeps the default of 0.
         */
        fun newInstance(tabPosition: Int): SharkBiteRankFragment {
            val fragment = SharkBiteRankFragment()
            val bundle = Bundle()
            bundle.putInt("position", tabPosition)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Decides which adapter mode is used and which plural strings describe the user's value; 1
     * selects the teeth-number strings.
     */
    @SharkBiteRankContract.RankTypePosition
    private var _tabPosition = 0//当前Fragment的实例所属的分页的position

    private var sharkBiteRankFragment_cl_myRanking: ConstraintLayout? = null //我的排行view的根布局

    private var sharkBiteRankFragment_nsfl_root: NestedStateFrameLayout? = null //整个fragment根布局,用于显示加载中视图和失败视图

    //此layout控制排行榜和排行为空
    private var sharkBiteRankFragment_nsfl_rankList: NestedStateFrameLayout? = null
    private var sharkBiteRankFragment_rv_content: RecyclerView? = null

    private var sharkBiteRankFragment_tv_lastUpdateTime: TextView? = null // 上次更新时间
    private var sharkBiteRankFragment_tv_rankPeriods: TextView? = null // 切换排行最榜期数显示view
    private var sharkBiteRankFragment_tv_myRanking: TextView? = null //我的数据View

    private var sharkBiteRankFragment_pav_myAvatar: PendantAvatarView? = null //我的头像控件

    private var sharkBiteRankFragment_ulv_myLevel: UserLevelView? = null //我的用户等级控件

    private var sharkBiteRankFragment_nv_myNickname: NicknameView? = null //我的用户昵称控件
    private var sharkBiteRankFragment_tv_myRankingValue: TextView? = null //我的排行值view
    private var sharkBiteRankFragment_tv_myRankingApart: TextView? = null //我的排行值距离view

    /**
     * Starts as true, so a listener registered before any result is told that loading is in
     * progress.
     */
    private var _isLoading = true //标记整个fragment是否正在加载

    private var _loadingStateListener:SharkBiteHomeRankPageChild.SharkBiteHomeRankPageChildListener? =null
    /**
     * The current state is reported at once, so a listener registered late still matches the
     * fragment.
     */
    override fun setLoadingStateListener(listener: SharkBiteHomeRankPageChild.SharkBiteHomeRankPageChildListener?) {
        _loadingStateListener = listener
        listener?.onLoadingStateChanged(_isLoading)
    }

    private val _stateChangeListener:NestedStateFrameLayout.StateLayoutChangeListener by lazy {
        object :NestedStateFrameLayout.StateLayoutChangeListener{
            override fun onStateLayoutChange(state: Int) {
                // Only state 1 counts as loading; every other state counts as not loading, and the
                // parent is told only when the value actually changes.
                val isLoading = state == 1
                if (_isLoading != isLoading) {
                    _isLoading = isLoading
                    _loadingStateListener?.onLoadingStateChanged(_isLoading)
                }
            }
        }
    }

    private var _rankAdapter: SharkBiteRankAdapter? = null //排行榜适配器

    private val _adapterListener: SharkBiteRankAdapter.Listener by lazy {
        object : SharkBiteRankAdapter.Listener {
            override fun onAvatarClicked(ranking: SharkBiteRankRankingEntity) {
                mPresenter.processRankAvatarClicked(ranking)
            }
        }
    }

    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Views are matched by identity against the period label and the user's own
                // avatar; clicks on any other view are ignored.
                if (v == sharkBiteRankFragment_tv_rankPeriods) {
                    mPresenter.processRankPeriodClicked()
                } else if (v == sharkBiteRankFragment_pav_myAvatar) {
                    mPresenter.processSelfAvatarClicked()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        // Arguments are read again on every attach, and an existing adapter is updated rather than
        // replaced. This runs before onInitViews, so the adapter already exists when the
        // RecyclerView receives it.
        _tabPosition = arguments?.getInt("position", _tabPosition) ?: _tabPosition
        if (_rankAdapter == null) {
            _rankAdapter = SharkBiteRankAdapter(_tabPosition, _adapterListener)
        }else{
            _rankAdapter?.updateRankTypePosition(_tabPosition)
        }
        super.onAttach(context)
    }

    override fun provideTabPosition(): Int = _tabPosition

    override fun providePresenter(): SharkBiteRankContract.IPresenter = SharkBiteRankPresenter()

    override fun provideModel(): SharkBiteRankContract.IModel = SharkBiteRankModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_shark_bite_rank

    override fun onInitViews(contentView: View) {
        sharkBiteRankFragment_nsfl_root = contentView.findViewById(R.id.sharkBiteRankFragment_nsfl_root)
        sharkBiteRankFragment_tv_rankPeriods = contentView.findViewById(R.id.sharkBiteRankFragment_tv_rankPeriods)
        sharkBiteRankFragment_tv_lastUpdateTime = contentView.findViewById(R.id.sharkBiteRankFragment_tv_lastUpdateTime)
        sharkBiteRankFragment_nsfl_rankList = contentView.findViewById(R.id.sharkBiteRankFragment_nsfl_rankList)
        sharkBiteRankFragment_rv_content = contentView.findViewById(R.id.sharkBiteRankFragment_rv_content)
        sharkBiteRankFragment_cl_myRanking = contentView.findViewById(R.id.sharkBiteRankFragment_cl_myRanking)
        sharkBiteRankFragment_tv_myRanking = contentView.findViewById(R.id.sharkBiteRankFragment_tv_myRanking)

        sharkBiteRankFragment_pav_myAvatar = contentView.findViewById<PendantAvatarView>(R.id.sharkBiteRankFragment_pav_myAvatar)?.apply {
            setOnClickListener(_clickListener)
        }
        sharkBiteRankFragment_ulv_myLevel = contentView.findViewById(R.id.sharkBiteRankFragment_ulv_myLevel)
        sharkBiteRankFragment_nv_myNickname = contentView.findViewById(R.id.sharkBiteRankFragment_nv_myNickname)
        sharkBiteRankFragment_tv_myRankingValue = contentView.findViewById(R.id.sharkBiteRankFragment_tv_myRankingValue)
        sharkBiteRankFragment_tv_myRankingApart = contentView.findViewById(R.id.sharkBiteRankFragment_tv_myRankingApart)

        sharkBiteRankFragment_rv_content?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = _rankAdapter
        }
    }

    /**
     * Leaves the root layout and hands control to the inner list layout, which shows either the
     * rankings or the empty page.
     */
    override fun onReceivedRequestRankSucceed(currentPeriod: Int, requestPeriod: SharkBiteRankPeriodsEntity?, lastUpdateTime: Long, explainUrl: String?, rankings: List<SharkBiteRankRankingEntity>?, myRanking: SharkBiteRankMyRankingEntity?) {
        sharkBiteRankFragment_nsfl_root?.apply {
            // Loading-state tracking moves off the root here: its listener is removed and the list
            // layout's listener is attached below.
            setState(3)
            setStateLayoutChangeListener(null)
        }
        _loadingStateListener?.onExplainUrlRequested(explainUrl)

        // Null and empty lists are treated the same, so a null rankings list gives the empty page.
        val hasRank = rankings.isNullOrEmpty().not()
        updatePeriod(hasRank, currentPeriod, requestPeriod, lastUpdateTime)
        _rankAdapter?.refresh(rankings)

        // The user's own entry appears only when rankings exist and the requested period is the
        // current one. For example, with currentPeriod 12, a request for period 11 hides it even
        // when myRanking is not null.
        if (hasRank) {
            if (requestPeriod != null && currentPeriod == requestPeriod.period) {
                updateMyRanking(myRanking)
            } else {
                updateMyRanking(null)
            }

            sharkBiteRankFragment_nsfl_rankList?.apply {
                setStateLayoutChangeListener(_stateChangeListener)
                setState(3)
            }
        } else {
            updateMyRanking(null)
            sharkBiteRankFragment_nsfl_rankList?.apply {
                setStateLayoutChangeListener(_stateChangeListener)
                setState(4)

                // The header inside the empty-state view is bound through a new HeaderHolder
                // created with no listener.
                findViewInState<View>(4, R.id.sharkBiteRankHolder_cl_headerRoot)?.let {
                    HeaderHolder(_tabPosition, it, null).bindEmptyPageState()
                }
                findViewById<TextView>(R.id.sharkBiteRankFragment_tv_emptyHint)?.let {
                    // An empty current period shows the competing text; an empty past period, or a
                    // null requested period, shows the no-data text. For example, currentPeriod 12
                    // with requested period 12 gives the competing text.
                    it.setText(if (requestPeriod != null && requestPeriod.period == currentPeriod) R.string.guess_home_competing_text else R.string.guess_home_no_data)
                }
            }
        }
    }

    /**
     * Only a failure with a null period changes the UI; a failure with a non-null period leaves
     * the screen as it is.
     */
    override fun onReceivedRequestRankFailed(period: SharkBiteRankPeriodsEntity?) {
        if (period == null) {
            //加载失败
            sharkBiteRankFragment_nsfl_root?.setStateLayoutChangeListener(_stateChangeListener)
            updatePeriod(false, 0, null, 0)
            updateMyRanking(null)
            sharkBiteRankFragment_nsfl_root?.apply {
                setState(2)
                setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        // A retry switches the root to state 1, which the listener reports as
                        // loading, and asks the presenter for the same period, which is null in
                        // this branch.
                        setState(1)
                        mPresenter.processRankPeriodSelected(period)
                    }
                })
            }
        }
    }

    /**
     * Sets the period label and the last-update label from the requested period; hasRank controls
     * only the last-update label.
     */
    private fun updatePeriod(hasRank: Boolean, currentPeriod: Int, requestPeriod: SharkBiteRankPeriodsEntity?, lastUpdateTime: Long) {
        if (requestPeriod == null) {
            //排行期ID为空，UI无法显示
            sharkBiteRankFragment_tv_rankPeriods?.visibility = View.INVISIBLE
            sharkBiteRankFragment_tv_lastUpdateTime?.visibility = View.INVISIBLE
        } else {
            sharkBiteRankFragment_tv_rankPeriods?.apply {
                // The click listener is set again on every update; with a null requested period it
                // is never attached here.
                setOnClickListener(_clickListener)
                // The current period shows its number and end date only; a past period shows both
                // the start and end dates.
                text = if (requestPeriod.period == currentPeriod) {
                    resources.getString(R.string.shark_bite_rank_current_period, requestPeriod.num, TimeFormat.getTime(
                            requestPeriod.endTime,
                            TimeFormat.Pattern.MM_dd_cn))
                } else {
                    resources.getString(R.string.shark_bite_rank_previous_period, requestPeriod.num, TimeFormat.getTime(
                            requestPeriod.startTime,
                            TimeFormat.Pattern.MM_dd_cn), TimeFormat.getTime(
                            requestPeriod.endTime,
                            TimeFormat.Pattern.MM_dd_cn))
                }
                visibility = View.VISIBLE
            }

            // The update time is shown only when there are rankings; an empty period hides it.
            if (hasRank) {
                sharkBiteRankFragment_tv_lastUpdateTime?.apply {
                    text = resources.getString(R.string.guess_rank_latest_update_text, TimeFormat.getCommonFormatTime2ByServer(lastUpdateTime))
                    visibility = View.VISIBLE
                }
            } else {
                sharkBiteRankFragment_tv_lastUpdateTime?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * A null entry hides the whole block. Otherwise avatar, level and nickname come from the
     * stored user config, and only the ranking, value and gap come from myRanking.
     */
    private fun updateMyRanking(myRanking: SharkBiteRankMyRankingEntity?) {
        if (myRanking == null) {
            sharkBiteRankFragment_cl_myRanking?.visibility = View.GONE
        } else {
            //用户信息
            val userInfo = BaseUserConfig.ins().newUserEntity()
            sharkBiteRankFragment_pav_myAvatar?.displayAvatarAndPendant(userInfo.portrait, BaseUserConfig.ins().getUserDressPendantUri())
            sharkBiteRankFragment_ulv_myLevel?.setUserLevel(userInfo.level)
            sharkBiteRankFragment_nv_myNickname?.setNickname(userInfo)
            sharkBiteRankFragment_tv_myRanking?.apply {
                // Rankings above 50 show the max-ranking text, 1 to 50 show the number, and 0 or
                // below show the no-ranking text. For example, 51 shows the max text, 7 shows "7"
                // and 0 shows no ranking.
                if (myRanking.ranking > 50) {
                    setText(R.string.shark_bite_home_rank_max_ranking)
                } else if (myRanking.ranking > 0) {
                    text = myRanking.ranking.toString()
                } else {
                    setText(R.string.guess_rank_no_ranking_text)
                }
            }

            sharkBiteRankFragment_tv_myRankingValue?.apply {
                text = if (_tabPosition == 1) {
                    // The plural quantity is raised to at least 1 while the shown number stays
                    // raw. For example, rankValue 0 uses quantity 1 but still prints 0.
                    resources.getQuantityString(R.plurals.shark_bite_rank_teeth_num_type_value, 1.coerceAtLeast(myRanking.rankValue), myRanking.rankValue)
                } else {
                    resources.getQuantityString(R.plurals.shark_bite_rank_time_hint, 1.coerceAtLeast(myRanking.rankValue), myRanking.rankValue)
                }
            }

            // A gap of zero or less hides the gap text; otherwise it is formatted the same way as
            // the value, with the quantity raised to at least 1.
            if (myRanking.rankApart <= 0) {
                sharkBiteRankFragment_tv_myRankingApart?.apply {
                    visibility = View.GONE
                }
            } else {
                sharkBiteRankFragment_tv_myRankingApart?.apply {
                    text = if (_tabPosition == 1) {
                        resources.getQuantityString(R.plurals.shark_bite_rank_teeth_num_type_apart, 1.coerceAtLeast(myRanking.rankApart), myRanking.rankApart)
                    } else {
                        resources.getQuantityString(R.plurals.shark_bite_ranking_need_score_hint, 1.coerceAtLeast(myRanking.rankApart), myRanking.rankApart)
                    }
                    visibility = View.VISIBLE
                }
            }

            // The block is made visible only after every child has been filled in.
            sharkBiteRankFragment_cl_myRanking?.visibility = View.VISIBLE
        }
    }
}
