/*
 * Shows two gift ranking lists in a ViewPager2 under a two-tab PageTabView. The gift type arrives
 * in the arguments under "key_1", and each page fragment receives it on creation. Tab clicks move
 * the pager, and pager swipes move the tab highlight, so the two stay in step. setArguments must
 * run before the fragment is shown, because the type is read only once, in onViewCreated.
 */
package com.pelnoren.chunk.controller.fragment.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment
import com.pelnoren.chunk.thirdparty.widget.page.PageTabView
import com.pelnoren.party.R

class GiftRankFragment : BaseMVPFrameFragment() {

    private var page_tab_view: PageTabView? = null
    private var mViewPager: ViewPager2? = null
    /**
     * Gift type read from the arguments. It stays 0 when none was set.
     */
    var mCurTabType = 0
    /**
     * Last tab index chosen through the tab view. It is used to ignore a click on the tab that is
     * already current.
     */
    private var mCurrentTabPosition = 0
    fun setArguments(giftType: Int): GiftRankFragment {
        // Reuses an existing bundle so that other arguments already stored survive.
        val bundle = if (arguments != null) requireArguments() else Bundle()
        bundle.putInt("key_1", giftType)
        arguments = bundle
        return this
    }

    private fun receiveParam() {
        arguments?.let {
            mCurTabType = it.getInt("key_1", 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initViews, because createFragment reads mCurTabType when the pages are
        // built.
        receiveParam()
        initViews(view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_gift_rank, container, false)
    }

    private fun initViews(view: View) {
        page_tab_view = view.findViewById(R.id.page_tab_view)
        mViewPager = view.findViewById(R.id.giftRank_vpViewPager)
        page_tab_view?.setTabView(R.string.gift_week_list, R.string.gift_total_list)
        page_tab_view?.setOnCheckedChangeListener { tabIndex ->
            if (mCurrentTabPosition != tabIndex) {
                mCurrentTabPosition = tabIndex
                page_tab_view?.setCurrentIndex(tabIndex)
                mViewPager?.currentItem = tabIndex
            }
        }
        mViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the tab highlight matched to pages changed by swiping.
                page_tab_view?.setCurrentIndex(position)
            }
        })
        // Passing this ties the page fragments to this fragment's child fragment manager and
        // lifecycle.
        mViewPager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 2
            }

            override fun createFragment(position: Int): Fragment {
                // Page 0 is built with true and page 1 with false. Both receive the same gift
                // type.
                if (position == 0) {
                    return BangDanListFragment().setArguments(true, mCurTabType)
                }
                return BangDanListFragment().setArguments(false, mCurTabType)
            }
        }
    }
}
