/*
 * Hosts a two-page ViewPager2 of rank pages with matching tab headers, and forwards the current
 * page's loading state, record clicks and explain URL upward. Child pages are indexed by tab
 * position as they attach to the child fragment manager. On every attach or page change, the page
 * listener moves from the old current page to the new one, so only the visible page reports.
 * Loading state is cached so that a parent listener set later still receives the latest value.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomePageChild
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub.SharkBiteRankFragment
import com.pelnoren.party.R

class SharkBiteHomeRankFragment :
    BaseMVPFrameFragment2<SharkBiteHomeRankContract.IPresenter, SharkBiteHomeRankContract.IModel>(),
    SharkBiteHomePageChild, SharkBiteHomeRankContract.IView {

    /**
     * Pushes the cached loading state right away, so a listener attached after the pages have
     * reported still learns the current value.
     */
    override fun setChildFragmentListener(listener: SharkBiteHomePageChild.SharkBiteHomePageFragmentListener?) {
        this._listener = listener
        this._listener?.onLoadingStateChanged(this._isLoading)
    }

    private var _listener: SharkBiteHomePageChild.SharkBiteHomePageFragmentListener? = null

    override fun providePresenter(): SharkBiteHomeRankContract.IPresenter {
        return SharkBiteHomeRankPresenter()
    }

    override fun provideModel(): SharkBiteHomeRankContract.IModel {
        return SharkBiteHomeRankModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_shark_bite_home_rank
    }

    override fun onInitViews(content: View) {
        sharkBiteHomeRankFragment_iv_rule = content.findViewById<ImageView>(R.id.sharkBiteHomeRankFragment_iv_rule)?.apply {
            setOnClickListener(_clickListener)
        }
        sharkBiteHomeRankFragment_ll_winRankTab = content.findViewById(R.id.sharkBiteHomeRankFragment_ll_winRankTab)
        sharkBiteHomeRankFragment_tv_winRankTab = content.findViewById(R.id.sharkBiteHomeRankFragment_tv_winRankTab)
        sharkBiteHomeRankFragment_v_winRankIndicator = content.findViewById(R.id.sharkBiteHomeRankFragment_v_winRankIndicator)
        sharkBiteHomeRankFragment_ll_teethRankTab = content.findViewById(R.id.sharkBiteHomeRankFragment_ll_teethRankTab)
        sharkBiteHomeRankFragment_tv_teethRankTab = content.findViewById(R.id.sharkBiteHomeRankFragment_tv_teethRankTab)
        sharkBiteHomeRankFragment_v_teethRankIndicator =
            content.findViewById(R.id.sharkBiteHomeRankFragment_v_teethRankIndicator)

        _tabHolders = arrayOf(
            TabHolder(sharkBiteHomeRankFragment_tv_winRankTab, sharkBiteHomeRankFragment_v_winRankIndicator),
            TabHolder(sharkBiteHomeRankFragment_tv_teethRankTab, sharkBiteHomeRankFragment_v_teethRankIndicator)
        )

        sharkBiteHomeRankFragment_vp_content = content.findViewById<ViewPager2>(R.id.sharkBiteHomeRankFragment_vp_content)?.apply {
            val fm = childFragmentManager
            // Registered before the adapter is set, so every page the adapter adds is seen when it
            // attaches.
            fm.addFragmentOnAttachListener(_fragmentOnAttachListener)
            registerOnPageChangeCallback(_onPageChangeCallback)

            // With only two pages, a limit of 1 also creates and keeps the non-visible
            // neighbouring page.
            offscreenPageLimit = 1
            adapter = object : FragmentStateAdapter(fm, lifecycle) {
                override fun getItemCount(): Int {
                    return TAB_COUNT
                }

                override fun createFragment(position: Int): Fragment {
                    // The attach listener files each page under provideTabPosition(), so that
                    // value must equal this position for the current page to be found.
                    return SharkBiteRankFragment.newInstance(position)
                }
            }

            // A fresh pager's currentItem is 0, so the first tab starts highlighted.
            updateSelectedTab(currentItem)
        }

        sharkBiteHomeRankFragment_ll_winRankTab?.setOnClickListener(_clickListener)
        sharkBiteHomeRankFragment_ll_teethRankTab?.setOnClickListener(_clickListener)
    }

    override fun refresh() {
    }

    /**
     * Starts as true and changes only through the current page's listener, which forwards changes
     * alone.
     */
    private var _isLoading: Boolean = true

    private var sharkBiteHomeRankFragment_iv_rule: ImageView? = null
    var sharkBiteHomeRankFragment_ll_winRankTab: LinearLayout? = null
    private var sharkBiteHomeRankFragment_tv_winRankTab: TextView? = null
    private var sharkBiteHomeRankFragment_v_winRankIndicator: View? = null
    var sharkBiteHomeRankFragment_ll_teethRankTab: LinearLayout? = null
    private var sharkBiteHomeRankFragment_tv_teethRankTab: TextView? = null
    private var sharkBiteHomeRankFragment_v_teethRankIndicator: View? = null
    var sharkBiteHomeRankFragment_vp_content: ViewPager2? = null

    private var _tabHolders: Array<TabHolder>? = null

    /**
     * Exactly one holder is highlighted; an index outside 0 until TAB_COUNT leaves every tab
     * unhighlighted.
     */
    private fun updateSelectedTab(selected: Int) {
        _tabHolders?.let {
            for (position in it.indices) {
                it[position].updateSelected(position == selected)
            }
        }
    }

    private var _curFragment: SharkBiteHomeRankPageChild? = null

    /**
     * Identity comparison avoids re-registering the same page; if the selected position has no
     * attached page yet, the old page is unhooked and nothing is hooked until that page's attach
     * calls this again.
     */
    private fun updateCurFragment() {
        // Falls back to tab 0 while the pager is null.
        val tabPosition = sharkBiteHomeRankFragment_vp_content?.currentItem ?: 0
        val newFragment = _attachedFragments[tabPosition]
        if (newFragment !== _curFragment) {
            _curFragment?.setLoadingStateListener(null)
            newFragment?.setLoadingStateListener(_childFragmentListener)
            _curFragment = newFragment
        }
    }

    override fun onReceivedDisplayExplainBtnInstructions() {
        sharkBiteHomeRankFragment_iv_rule?.visibility = View.VISIBLE
    }

    /**
     * Holds at most one page per tab position; a newer page for the same position replaces the
     * older one.
     */
    internal val _attachedFragments: SparseArray<SharkBiteHomeRankPageChild> by lazy {
        SparseArray<SharkBiteHomeRankPageChild>()
    }

    private val _fragmentOnAttachListener: FragmentOnAttachListener by lazy {
        object : FragmentOnAttachListener {
            override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
                if (fragment is SharkBiteHomeRankPageChild) {
                    val tabPosition = fragment.provideTabPosition()
                    // Pages reporting a position outside 0..1 are ignored and never receive a
                    // listener.
                    if (tabPosition in 0 until TAB_COUNT) {
                        // Unhooks a page being replaced at this position, such as a recreated one,
                        // so it stops reporting.
                        _attachedFragments[tabPosition]?.setLoadingStateListener(null)
                        _attachedFragments.append(tabPosition, fragment)
                        updateCurFragment()
                    }
                }
            }
        }
    }

    private val _onPageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateSelectedTab(position)
                updateCurFragment()
            }
        }
    }

    private val _childFragmentListener by lazy {
        object : SharkBiteHomeRankPageChild.SharkBiteHomeRankPageChildListener {
            override fun onLoadingStateChanged(isLoading: Boolean) {
                // Forwards only real changes: if the current page reports true twice, the parent
                // hears nothing the second time.
                if (_isLoading != isLoading) {
                    _isLoading = isLoading
                    _listener?.onLoadingStateChanged(_isLoading)
                }
            }

            override fun onSharkBiteRecordsClicked() {
                _listener?.onSharkBiteRecordsClicked()
            }

            override fun onExplainUrlRequested(explainUrl: String?) {
                // The presenter decides whether to keep this URL and whether to show the rule
                // button.
                mPresenter.processChildFragmentReceivedExplainUrl(explainUrl)
            }

        }
    }

    private val _clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Matches by view equality; a field that is still null never matches a clicked
                // view.
                when (v) {
                    sharkBiteHomeRankFragment_iv_rule -> mPresenter.processExplainClicked()
                    sharkBiteHomeRankFragment_ll_winRankTab -> {
                        // Jumps to the page without animation; onPageSelected then updates the
                        // highlight and the current page.
                        sharkBiteHomeRankFragment_vp_content?.setCurrentItem(0, false)
                    }
                    sharkBiteHomeRankFragment_ll_teethRankTab -> {
                        sharkBiteHomeRankFragment_vp_content?.setCurrentItem(1, false)
                    }
                }
            }
        }
    }

    /**
     * Selected shows the indicator with full white text; unselected uses INVISIBLE, which keeps
     * the layout space, and 60% white text.
     */
    private class TabHolder(val name: TextView?, val indicator: View?) {
        fun updateSelected(isSelect: Boolean) {
            if (isSelect) {
                indicator?.visibility = View.VISIBLE
                name?.setTextColor(ContextCompat.getColor(name.context, R.color.design_white))
            } else {
                indicator?.visibility = View.INVISIBLE
                name?.setTextColor(ContextCompat.getColor(name.context, R.color.design_white_60))
            }
        }
    }

    /**
     * Bounds both the adapter's item count and the attach positions that are accepted; the tab
     * click handlers use the fixed indices 0 and 1.
     */
    val TAB_COUNT = 2
}
