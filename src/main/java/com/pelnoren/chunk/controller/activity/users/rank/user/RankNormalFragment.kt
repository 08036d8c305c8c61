/*
 * Shows a ranking screen with two tab views above a two-page ViewPager2. Per the click handler's
 * comments, page 0 is the weekly board and page 1 the total board. The rank type, read from the
 * "type" argument, picks both the tint colors and which child fragment class each page builds.
 * Tapping a tab only moves the pager. The page-change callback then calls switchTab, so the tab
 * highlight and the visible page stay in step through that one path.
 */
package com.pelnoren.chunk.controller.activity.users.rank.user

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

class RankNormalFragment : BaseFragment() {
    /**
     * Defaults to 0, which lands in every else branch: the orange colors and RankDetailsFragment.
     */
    internal var type = 0
    private var tvWeeklyRank: View? = null
    private var tvTotalRank: View? = null
    private var viewPager2: ViewPager2? = null
    private var currentIndex = 0
    private var tabBg: Drawable? = null
        get() {
            if (field == null) {
                getContext()?.let {
                    field = ContextCompat.getDrawable(it, R.drawable.shape_rank_tab_r15_h29)
                }
            }
            return field
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_rank, container, false)
    }

    /**
     * Captures the type whenever arguments are assigned, which includes the assignment in
     * newInstance.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            type = args.getInt("type")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvWeeklyRank = findViewById(R.id.tvWeeklyRank)
        tvTotalRank = findViewById(R.id.tvTotalRank)
        viewPager2 = findViewById(R.id.viewPager2)

        initViewPager()
        setBtnShapeColor()
        // Applies the highlight for the current index once, because no page callback has fired yet
        // at this point.
        switchTab(currentIndex)

        tvTotalRank?.setOnClickListener(mClickListener)
        tvWeeklyRank?.setOnClickListener(mClickListener)

    }

    /**
     * Returns early without a context. The cast assumes rlTab's background is a GradientDrawable.
     * For example, type 2 gives the frame color_ff8fe5_30 and the selected tab color_ff8fe5.
     */
    private fun setBtnShapeColor() {
        var context = getContext() ?: return


        var background =
            findViewById<View>(R.id.rlTab).getBackground() as GradientDrawable //背景色

        val normal: Int =
            when (type) {
                3 -> //家族排行
                    ContextCompat.getColor(context, R.color.color_8b7aff_30)
                2 -> //情侣排行
                    ContextCompat.getColor(context, R.color.color_ff8fe5_30)
                1 ->
                    ContextCompat.getColor(context, R.color.color_bb8eff_30)
                else ->
                    ContextCompat.getColor(context, R.color.color_ffb248_30)
            }

        // Uses the same type mapping as the frame color, but without the _30 variants.
        val select: Int =
            when (type) {
                3 -> //家族排行
                    ContextCompat.getColor(context, R.color.color_8b7aff)
                2 -> //情侣排行
                    ContextCompat.getColor(context, R.color.color_ff8fe5)
                1 ->
                    ContextCompat.getColor(context, R.color.color_bb8eff)
                else ->
                    ContextCompat.getColor(context, R.color.color_ffb248)
            }

        //外框 半透明
        (background.mutate() as GradientDrawable).setColor(normal)
        //内容背景
        if (tabBg is GradientDrawable) {
            (tabBg?.mutate() as? GradientDrawable)?.setColor(select)
        }
    }

    /**
     * Position 1 gives the shared drawable to the total tab; every other position gives it to the
     * weekly tab. The tab that is not selected has its background cleared to null.
     */
    private fun switchTab(position: Int) {
        currentIndex = position
        if (position == 1) {
            tvWeeklyRank?.background = null
            tvTotalRank?.background = tabBg
        } else {
            tvWeeklyRank?.background = tabBg
            tvTotalRank?.background = null
        }
    }

    private fun initViewPager() {
        viewPager2?.apply {
            currentItem = currentIndex
            // With only two pages, a limit of 1 keeps the other page built.
            offscreenPageLimit = 1
            // Fires for swipes and for tab taps alike, keeping currentIndex and the tab
            // backgrounds in sync.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    currentIndex = position
                    switchTab(position)
                }
            })

            // Bound to this fragment, so the pages are child fragments that follow its lifecycle.
            adapter = object : FragmentStateAdapter(this@RankNormalFragment) {
                override fun createFragment(position: Int): Fragment {
                    // Page 0 passes true and page 1 passes false. Type 2 builds couple pages, type
                    // 3 family pages, and any other type builds detail pages that also receive the
                    // type.
                    return if (position == 0) {
                        when (type) {
                            2 -> RankCoupleFragment.newInstance(true)
                            3 -> RankFamilyFragment.newInstance(true)
                            else -> RankDetailsFragment.newInstance(
                                type,
                                true
                            )
                        }
                    } else {
                        when (type) {
                            2 -> RankCoupleFragment.newInstance(false)
                            3 -> RankFamilyFragment.newInstance(false)
                            else -> RankDetailsFragment.newInstance(
                                type,
                                false
                            )
                        }
                    }
                }

                override fun getItemCount(): Int {
                    // Fixed at two pages, matching the two tabs.
                    return 2
                }

            }
        }
    }

    /**
     * Maps each tab id to a page index and leaves the highlight change to the page callback.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.tvTotalRank -> {//总榜
                        viewPager2?.let {
                            it.currentItem = 1
                        }
                    }
                    R.id.tvWeeklyRank -> {//周榜
                        viewPager2?.let {
                            it.currentItem = 0
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Stores the type under "type", which the setArguments override reads back into the type
         * field.
         */
        fun newInstance(@RankConfig.RankTypeRef type: Int): RankNormalFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = RankNormalFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
