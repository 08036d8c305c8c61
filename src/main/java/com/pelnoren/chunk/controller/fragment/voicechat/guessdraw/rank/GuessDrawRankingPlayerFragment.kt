/*
 * Player-center ranking screen of guess-and-draw. It pages three GuessDrawRankingFragment
 * instances in a ViewPager2 and keeps three tab labels in sync with it. Clicking a label sets the
 * page, and the page callback restyles all the labels. It also listens on the activity's fragment
 * manager for results under "request_key" that drive the pull-to-refresh indicator. A question
 * icon opens the rule page whose URL comes from BaseUserConfig. Views are looked up in
 * onViewCreated before the pager and listener are set up.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking.GuessDrawRankingFragment
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.party.R

/**
 *@FileName：GuessDrawRankingPlayerFragment
 *@Description：你画我猜，玩家中心-排行
 */
class GuessDrawRankingPlayerFragment : BaseMVPFrameFragment() {

    /*各个组件View*/
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    internal var vpRank: ViewPager2? = null
    private var mTvRankScoring: BaseTextView? = null
    private var mTvRankChampion: BaseTextView? = null
    private var mTvRankTacit: BaseTextView? = null

    /**
     * 各排行榜页面
     */
    internal val fragments by lazy {
        // Positions 0, 1 and 2 match the scoring, champion and tacit labels. Each page gets its
        // position as the first argument and 1 as the second. Because the list is lazy, the
        // adapter returns the same three instances for this fragment's lifetime.
        mutableListOf(
            GuessDrawRankingFragment.newInstance(0, 1),
            GuessDrawRankingFragment.newInstance(1, 1),
            GuessDrawRankingFragment.newInstance(2, 1)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_guess_draw_ranking_player,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        vpRank = view.findViewById(R.id.vpRank)
        mTvRankScoring = view.findViewById(R.id.tv_rank_scoring)
        mTvRankChampion = view.findViewById(R.id.tv_rank_champion)
        mTvRankTacit = view.findViewById(R.id.tv_rank_tacit)
        mTvRankScoring?.setOnClickListener(mClickListener)
        mTvRankChampion?.setOnClickListener(mClickListener)
        mTvRankTacit?.setOnClickListener(mClickListener)
        // The icon is optional. If it is absent, nothing is attached.
        val questionView: View? = findViewById(R.id.ivQuestion)
        questionView?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // A null view is ignored, so the page opens only for a real click.
                if (v != null) {
                    openIntroductionWeb()
                }
            }
        })
        // Runs after the label lookups so the page callback can restyle existing labels.
        initPager()
        monitorSwipeRefresh()
    }

    /**
     * 监听下拉刷新
     */
    private fun monitorSwipeRefresh() {
        // With this fragment as lifecycle owner, a result set under "request_key" is delivered
        // only while the fragment is at least started. The listener is dropped when the fragment
        // is destroyed.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "request_key",
            this
        ) { requestKey: String, result: Bundle ->
            when (requestKey) {
                "request_key" -> {
                    // A bundle without "result_key" reads as false, which stops the spinner.
                    val refreshKey = result.getBoolean("result_key")
                    swipeRefreshLayout?.isRefreshing = refreshKey
                    swipeRefreshLayout?.setRefreshing(refreshKey)
                }
            }
        }
    }

    private fun initPager() {
        vpRank?.apply {
            offscreenPageLimit = 4//预加载页面数
            // Bound to this fragment, so the pages are child fragments tied to its lifecycle.
            adapter = object : FragmentStateAdapter(this@GuessDrawRankingPlayerFragment) {
                // The list is fixed, so this is three.
                override fun getItemCount(): Int {
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments.get(position)
                }
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Exactly one label is highlighted. For example, position 1 gives champion the
                // white rounded background and full white text, and the others lose their
                // background and get design_white_60 text.
                override fun onPageSelected(position: Int) {
                    mTvRankScoring?.let {
                        selectedStatus(it, position == 0)
                    }
                    mTvRankChampion?.let {
                        selectedStatus(it, position == 1)
                    }
                    mTvRankTacit?.let {
                        selectedStatus(it, position == 2)
                    }
                }
            })
        }
    }

    private fun selectedStatus(textView: TextView?, isSelected: Boolean) {
        textView?.apply {
            // Resource id 0 removes the background.
            setBackgroundResource(if (isSelected) R.drawable.shape_solid_white_20_radius_15dp else 0)
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isSelected) R.color.white else R.color.design_white_60
                )
            )
        }
    }

    /**
     * setCurrentItem without smooth scroll jumps straight to the page. onPageSelected then
     * restyles the labels. Other view ids do nothing.
     */
    private val mClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.tv_rank_scoring -> {//评分榜
                    vpRank?.setCurrentItem(0, false)
                }
                R.id.tv_rank_champion -> {//冠军
                    vpRank?.setCurrentItem(1, false)
                }
                R.id.tv_rank_tacit -> {//默契
                    vpRank?.setCurrentItem(2, false)
                }
            }
        }
    }

    /**
     * 打开规则说明介绍页
     */
    private fun openIntroductionWeb() {
        // This reads the guessDrawRankWebUrl saved by the friend ranking presenter.
        val webUrl: String = BaseUserConfig.ins().guessDrawRankWebUrl
        // With no stored URL the click opens nothing.
        if (webUrl.isBlank()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("url", webUrl)
        // The web page is opened with an empty title.
        bundle.putString("title", "")
        startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }
}
