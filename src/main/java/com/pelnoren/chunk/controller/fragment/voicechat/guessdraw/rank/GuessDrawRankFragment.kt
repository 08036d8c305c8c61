/*
 * Shows two ranking pages, friends and players, in a ViewPager2 paired with a tab strip whose tabs
 * use custom inflated views that are restyled when the selection changes. It also reflects a child
 * page's refresh state on the swipe layout through a fragment result, and opens an introduction
 * web page from the question icon. onViewCreated must assign the three view fields before
 * initPager and monitorSwipeRefresh run, because both read those fields through safe calls and
 * would silently do nothing otherwise.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.party.R

/**
 * @description 你画我猜 排行榜界面
 */
class GuessDrawRankFragment : BaseFragment() {

    /**
     * These stay null until onViewCreated assigns them, so every use goes through a safe call.
     */
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var tabRankType: MaterialTabLayout? = null
    private var vpRank: ViewPager2? = null

    /** 排行榜类型 */
    private val titles by lazy {
        // Index order must match createFragment: index 0 is the friend title and index 1 is the
        // player title. The mediator reads titles[position], so an item count above 2 would throw
        // out of bounds.
        arrayOf(
                getString(R.string.guess_draw_rank_type_friend),
                getString(R.string.guess_draw_rank_type_player)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guess_draw_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        tabRankType = view.findViewById(R.id.tab_rank_type)
        vpRank = view.findViewById(R.id.vpRank)
        // The web page opens only when the clicked view passed in is non-null.
        findViewById<View>(R.id.ivQuestion)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(view: View?) {
                view?.let {
                    openIntroductionWeb()
                }
            }
        })
        initPager()
        monitorSwipeRefresh()
    }

    /**
     * 初始化页面
     */
    private fun initPager() {
        vpRank?.run {
            // With only two pages and a limit of 1, the neighbouring page is kept created, so both
            // ranking pages stay alive.
            offscreenPageLimit = 1
            // The adapter is owned by this fragment, so the pages are hosted in its child fragment
            // manager.
            adapter = object : FragmentStateAdapter(this@GuessDrawRankFragment) {
                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        // Position 0 gives the friend list, and every other position gives the
                        // player list.
                        0 -> GuessDrawRankingFriendFragment()
                        else -> GuessDrawRankingPlayerFragment()
                    }
                }

                override fun getItemCount(): Int {
                    // This is fixed at 2 to match the size of titles.
                    return 2
                }
            }
        }
        tabRankType?.run tabType@{
            // Selection changes call the Tab.setSelected extension defined below to restyle the
            // custom view. Reselecting a tab does nothing.
            this.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.setSelected(true)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.setSelected(false)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
            vpRank?.let {
                // attach() runs this callback once per page, and each call inflates a fresh custom
                // view for that tab.
                TabLayoutMediator(this, it) { tab, position ->
                    val tabView = getTabCustomView()
                    tabView.findViewById<View>(R.id.tv_tab_title).let {
                        (it as BaseTextView).run {
                            text = titles[position]
                            // The colour depends on the tab layout's selectedTabPosition, but the
                            // size below reads isSelected on the view that was just inflated.
                            val textColorId = if (this@tabType.selectedTabPosition == position) {
                                R.color.white
                            } else {
                                R.color.white_60
                            }
                            setTextColor(ContextCompat.getColor(requireContext(), textColorId))
                            val textSizeId = if (tabView.isSelected) {
                                R.dimen.font_normal
                            } else {
                                R.dimen.font_smaller
                            }
                            // getDimensionPixelOffset truncates the dimension to an int.
                            setTextSizePx(tabView.resources.getDimensionPixelOffset(textSizeId))
                        }
                    }
                    tab.customView = tabView
                }
            }?.attach()
        }
    }

    /**
     * 监听子页面的刷新状态
     */
    private fun monitorSwipeRefresh() {
        // No listener is registered if the fragment is not attached to an activity. Passing this
        // as the lifecycle owner ties the listener's lifetime to this fragment.
        val activity = activity ?: return
        activity.supportFragmentManager.setFragmentResultListener("request_key", this) { requestKey, result ->
            when (requestKey) {
                "request_key" -> {
                    // If "result_key" is missing, getBoolean returns false, which turns the
                    // refresh indicator off.
                    val state = result.getBoolean("result_key")
                    swipeRefreshLayout?.isRefreshing = state
                    swipeRefreshLayout?.isRefreshing = state
                }
            }
        }
    }

    /**
     * 跳转到游戏介绍页面
     */
    private fun openIntroductionWeb() {
        val url = BaseUserConfig.ins().guessDrawRankWebUrl
        // A URL that is empty or only whitespace stops the navigation.
        if (url.isBlank()) return
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("title", "")
        startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    /**
     * TabLayout在未选中时字体大小为[R.dimen.font_smaller]，在选中时字体大小为[R.dimen.font_normal]
     */
    fun TabLayout.Tab.setSelected(isSelected: Boolean) {
        // Tabs without a custom view, or a fragment with no context, are left unchanged.
        val tabView = this.customView ?: return
        val context = this@GuessDrawRankFragment.context ?: return
        tabView.findViewById<BaseTextView>(R.id.tv_tab_title).run {
            val textColorId = if (isSelected) {
                R.color.design_white
            } else {
                R.color.design_white_60
            }
            setTextColor(ContextCompat.getColor(context, textColorId))
            val textSizeId = if (isSelected) {
                R.dimen.font_normal
            } else {
                R.dimen.font_smaller
            }
            // Unlike the mediator callback, this uses getDimensionPixelSize, which rounds instead
            // of truncating.
            setTextSizePx(this@GuessDrawRankFragment.resources.getDimensionPixelSize(textSizeId))
        }
    }

    private fun getTabCustomView(): View {
        // The view is inflated without a parent; the tab takes ownership of it once it is assigned
        // as the customView.
        return LayoutInflater.from(requireActivity()).inflate(R.layout.item_lib_guess_draw_rank_type, null)
    }
}
