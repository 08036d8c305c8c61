/*
 * Shows a "week" and a "total" ranking page in a two-page ViewPager2, with two tab views above it.
 * Tapping a tab only moves the pager. The pager's page-change callback then restyles both tabs, so
 * taps and swipes end in the same highlighted state. set() passes a request index to the two page
 * fragments. onRefresh() refreshes whichever page is visible.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

class GoldenMelodyRankingListFragment : BaseFragment() {

    /**
     * Each page is created lazily once, and createFragment returns these same instances instead of
     * new ones, so set() and onRefresh() reach the pages the pager actually shows.
     */
    private val week: GoldenMelodyRankingItemFragment by lazy { GoldenMelodyRankingItemFragment() }
    private val total: GoldenMelodyRankingItemFragment by lazy { GoldenMelodyRankingItemFragment() }
    private var goldenMelodyRankingFragment_week: View? = null
    private var goldenMelodyRankingFragment_weekText: BaseTextView? = null

    private var goldenMelodyRankingFragment_total: View? = null
    private var goldenMelodyRankingFragment_totalText: BaseTextView? = null

    private var goldenMelodyRankingFragment_viewPager2: ViewPager2? = null

    /**
     * formIndex 1 gives the pages 2 and 3, and 4 gives them 5 and 6, which are the week/total
     * champion and mvp indices the model switches on; any other value leaves both pages
     * unconfigured.
     */
    fun set(formIndex: Int, callback: GoldenMelodyRankingFragmentCallback) {
        when (formIndex) {
            1 -> {
                week.set(2, callback)
                total.set(3, callback)
            }
            4 -> {
                week.set(5, callback)
                total.set(6, callback)
            }
        }
    }

    /**
     * Clicks only change the pager's current item; the highlight is applied later through
     * onPageChangeCallback.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.goldenMelodyRankingFragment_week -> {
                    goldenMelodyRankingFragment_viewPager2?.setCurrentItem(0)
                }
                R.id.goldenMelodyRankingFragment_total -> {
                    goldenMelodyRankingFragment_viewPager2?.setCurrentItem(1)
                }
            }
        }
    }

    /**
     * Position 0 gives week the white-border background and design_10b text, and gives total the
     * transparent border and design_10b_60 text; position 1 mirrors this, and any other position
     * changes nothing. Before onCreateView the views are null, so every call is a no-op.
     */
    fun update(position: Int) {
        when (position) {
            0 -> {
                goldenMelodyRankingFragment_week?.setBackgroundResource(R.drawable.golden_white_6_white_border_bg)
                goldenMelodyRankingFragment_week?.requestLayout()
                goldenMelodyRankingFragment_total?.setBackgroundResource(R.drawable.golden_white_6_transparent_border_bg)
                goldenMelodyRankingFragment_total?.requestLayout()
                goldenMelodyRankingFragment_weekText?.let {
                    it.setTextColor(
                        ContextCompat.getColor(
                            it.context,
                            R.color.design_10b
                        )
                    )
                }
                goldenMelodyRankingFragment_totalText?.let {
                    it.setTextColor(
                        ContextCompat.getColor(
                            it.context,
                            R.color.design_10b_60
                        )
                    )
                }
            }
            1 -> {
                goldenMelodyRankingFragment_total?.setBackgroundResource(R.drawable.golden_white_6_white_border_bg)
                goldenMelodyRankingFragment_total?.requestLayout()
                goldenMelodyRankingFragment_week?.setBackgroundResource(R.drawable.golden_white_6_transparent_border_bg)
                goldenMelodyRankingFragment_week?.requestLayout()
                goldenMelodyRankingFragment_weekText?.let {
                    it.setTextColor(
                        ContextCompat.getColor(
                            it.context,
                            R.color.design_10b_60
                        )
                    )
                }
                goldenMelodyRankingFragment_totalText?.let {
                    it.setTextColor(
                        ContextCompat.getColor(
                            it.context,
                            R.color.design_10b
                        )
                    )
                }
            }
        }
    }

    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Keeps the tab styling in step with each selected page, whether the change came from
            // a swipe or a tab click.
            update(position)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container is passed only for layout parameters; with false the view is not attached
        // here, and the fragment framework attaches the returned view.
        val view =
            LayoutInflater.from(layoutInflater.context)
                .inflate(
                    R.layout.golden_melody_ranking_list_fragment_item_layout,
                    container,
                    false
                )

        if (view == null) {
            return null
        }
        // Both tabs share mClickListener, which tells them apart by view id.
        goldenMelodyRankingFragment_week =
            view.findViewById<View>(R.id.goldenMelodyRankingFragment_week)?.apply {
                setOnClickListener(mClickListener)
            }

        goldenMelodyRankingFragment_totalText =
            view.findViewById(R.id.goldenMelodyRankingFragment_totalText)
        goldenMelodyRankingFragment_weekText =
            view.findViewById(R.id.goldenMelodyRankingFragment_weekText)
        goldenMelodyRankingFragment_total =
            view.findViewById<View>(R.id.goldenMelodyRankingFragment_total)?.apply {
                setOnClickListener(mClickListener)
            }

        // The change callback is registered before the adapter and the initial setCurrentItem.
        goldenMelodyRankingFragment_viewPager2 =
            view.findViewById<ViewPager2>(R.id.goldenMelodyRankingFragment_viewPager2)?.apply {
                registerOnPageChangeCallback(onPageChangeCallback)
                // With only two pages, a limit of 1 keeps the page that is not shown alive as
                // well.
                offscreenPageLimit = 1
                // Without a host activity the pager is left without an adapter
                activity?.let {
                    // The adapter uses childFragmentManager and this fragment's lifecycle, so the
                    // page fragments are children of this fragment.
                    adapter = object : FragmentStateAdapter(
                        childFragmentManager,
                        lifecycle
                    ) {
                        // Page 0 is week; every other position returns total.
                        override fun createFragment(position: Int) = if (position == 0) week else total

                        override fun getItemCount() = 2
                    }
                }
                // false jumps to the first page without a scroll animation.
                setCurrentItem(0, false)
            }
        return view
    }

    fun onRefresh() {
        // Returns early when the pager does not exist yet, and refreshes only the visible page,
        // e.g. currentItem 1 refreshes total.
        when (goldenMelodyRankingFragment_viewPager2?.currentItem ?: return) {
            0 -> {
                week.onRefresh()
            }
            1 -> {
                total.onRefresh()
            }
        }
    }
}
