/*
 * Hosts the song-guessing game's four pages in a ViewPager2 under a hand-built bottom bar of four
 * tabs. Page changes are the only driver of tab styling: a tab click only moves the pager, and the
 * page callback then shrinks the tab recorded in selectPosition, enlarges the new one with a 200
 * ms bounds animation and stores the new position. The activity also talks to its fragments
 * through the fragment manager's result API: landing on the last page posts the "request_record"
 * key, and a "to_score" result jumps the pager to that page. Views are looked up lazily, so none
 * may be touched before setContentView.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.home.GuessSongHomeFragment
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank.GuessSongRankFragment
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.room.GuessSongRoomListFragment
import com.pelnoren.chunk.controller.fragment.voicechat.guesssong.record.GuessSongRecordFragment
import com.pelnoren.party.R

class GuessSongHomeActivity : BaseActivity() {

    /**
     * Set from the intent in receiveParam and forwarded to the home page as an argument;
     * createFragment reads it when page 0 is built, so it must hold the extra by then.
     */
    var mSource: String? = null

    /**
     * Reads the "sources" extra written by getIntent; mSource stays null when no source was
     * passed, because getIntent then omits the extra.
     */
    override fun receiveParam() {
        intent?.apply {
            mSource = getStringExtra("sources")
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        // Must come before the first use of viewPager or any tab view, since each lazy
        // findViewById resolves against this content view on first access and caches the result.
        setContentView(R.layout.guess_song_home)

        viewPager.apply {
            // With four pages, a limit of 3 keeps every page within reach of the current one, so
            // all four fragments stay alive instead of being rebuilt when jumping between distant
            // tabs.
            offscreenPageLimit = 3
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Position maps to tab in the same order as the adapter and the click listener
                    // (0 home, 1 room list, 2 rank, 3 score); changing one of these three tables
                    // without the others would show one page under another page's highlighted tab.
                    when (position) {
                        0 -> onTabSelect(homeTabLayout)
                        1 -> onTabSelect(roomTabLayout)
                        2 -> onTabSelect(rankTabLayout)
                        // The result carries an empty bundle, so only its key matters, and it is
                        // posted on every arrival at page 3, not just the first.
                        3 -> {
                            onTabSelect(scoreTabLayout)
                            // 通知记录页刷新数据
                            supportFragmentManager.setFragmentResult(KEY_FRAGMENT_REQUEST_RECORD, bundleOf())
                        }
                    }
                    // Updated only after onTabSelect, because onTabSelect uses the old value to
                    // find which tab to restore.
                    selectPosition = position
                }
            })

            // Pages are created by the adapter on demand; only the home page receives arguments.
            adapter = object : FragmentStateAdapter(this@GuessSongHomeActivity) {
                override fun getItemCount(): Int {
                    return 4
                }

                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        0 -> GuessSongHomeFragment().apply {
                            arguments = Bundle().apply {
                                // The argument key here is "source" while the intent extra is
                                // "sources"; a null mSource is stored as a null string.
                                putString("source", mSource)
                            }
                        }
                        1 -> GuessSongRoomListFragment()
                        2 -> GuessSongRankFragment()
                        else -> GuessSongRecordFragment()
                    }
                }
            }
            setCurrentItem(0, false)
            // Turns off saving of the pager's own view state, so after a recreation it goes
            // through this setup again rather than restoring a previous page.
            setSaveEnabled(false)
        }

        // All four tabs share one listener that only changes the pager page; styling then follows
        // from onPageSelected.
        roomTabLayout.setOnClickListener(clickListener)
        homeTabLayout.setOnClickListener(clickListener)
        rankTabLayout.setOnClickListener(clickListener)
        scoreTabLayout.setOnClickListener(clickListener)

        // 收到这个告知，直接切换到最后一个TAB
        supportFragmentManager.setFragmentResultListener(KEY_FRAGMENT_TO_SCORE, this) { requestKey, _ ->
            when (requestKey) {
                // The resulting onPageSelected(3) restyles the tabs and also posts the record
                // refresh request.
                KEY_FRAGMENT_TO_SCORE -> {
                    viewPager.setCurrentItem(3, false)
                }
            }
        }
    }

    /**
     * Index of the currently styled tab, read by onTabSelect to restore it. It starts at 1, so the
     * first selection restores the room tab to default even though the pager opens on page 0.
     */
    private var selectPosition = 1 // 默认展示是房间列表选中
    private val viewPager: ViewPager2 by lazy {
        findViewById<ViewPager2>(R.id.viewPage2)
    }

    /**
     * Sizes are converted from dp once, on first use: a selected tab is 64 dp tall instead of 45,
     * has a 28 dp bottom margin instead of 20, and shows a 44 dp icon instead of 27.
     */
    private val defIconSize: Int by lazy {
        DipPxConversion.dip2px(27.0f)
    }
    private val selectIconSize: Int by lazy {
        DipPxConversion.dip2px(44.0f)
    }
    private val defTextColor: Int by lazy {
        ContextCompat.getColor(this, R.color.color_abb3ff_60)
    }
    private val selectTextColor: Int by lazy {
        ContextCompat.getColor(this, R.color.color_abb3ff)
    }

    private val defBottomMargin: Int by lazy {
        DipPxConversion.dip2px(20.0f)
    }

    private val selectBottomMargin: Int by lazy {
        DipPxConversion.dip2px(28.0f)
    }

    private val defHeightInt: Int by lazy {
        DipPxConversion.dip2px(45.0f)
    }
    private val selectHeight: Int by lazy {
        DipPxConversion.dip2px(64.0f)
    }

    /**
     * Each tab is an outer FrameLayout that takes clicks and the selected background, plus an
     * inner LinearLayout (its params are cast to FrameLayout.LayoutParams) whose height and margin
     * change, an icon and a label.
     */
    private val roomTabLayout: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.roomTabLayout)
    }

    private val roomTab: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.roomTab)
    }

    private val roomIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.roomIcon)
    }
    private val roomTabTv: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.roomTabTv)
    }

    private val homeTabLayout: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.homeTabLayout)
    }

    private val homeTab: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.homeTab)
    }

    private val homeIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.homeIcon)
    }
    private val homeTabTv: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.homeTabTv)
    }

    private val rankTabLayout: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.rankTabLayout)
    }

    private val rankTab: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.rankTab)
    }

    private val rankIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.rankIcon)
    }
    private val rankTabTv: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.rankTabTv)
    }

    private val scoreTabLayout: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.scoreTabLayout)
    }

    private val scoreTab: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.scoreTab)
    }

    private val scoreIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.scoreIcon)
    }

    private val scoreTabTv: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.scoreTabTv)
    }

    /**
     * Restores the previously selected tab, then highlights selectView; a view other than the four
     * outer tab layouts gets the background but clears no other tab and enlarges no icon.
     */
    private fun onTabSelect(selectView: View) {
        // 之前的恢复
        when (selectPosition) {
            0 -> {
                resetSelectTab(homeTab, homeIcon, R.drawable.songquiz_nav_icn_home_normal, homeTabTv)
            }
            1 -> {
                resetSelectTab(roomTab, roomIcon, R.drawable.songquiz_nav_icn_room_normal, roomTabTv)
            }
            2 -> {
                resetSelectTab(rankTab, rankIcon, R.drawable.songquiz_nav_icn_rank_normal, rankTabTv)
            }
            3 -> {
                resetSelectTab(scoreTab, scoreIcon, R.drawable.songquiz_nav_icn_score_normal, scoreTabTv)
            }
        }
        // 当前被选中的方块
        selectView.setBackgroundResource(R.drawable.songquiz_nav_img_selected)
        // 选中的icon和tab文字
        when (selectView) {
            // Each branch clears the other three backgrounds, so exactly one outer tab keeps the
            // selected image.
            roomTabLayout -> {
                homeTabLayout.background = null
                rankTabLayout.background = null
                scoreTabLayout.background = null
                setSelectTab(roomTab, roomIcon, R.drawable.songquiz_nav_icn_room_selected, roomTabTv)
            }
            homeTabLayout -> {
                roomTabLayout.background = null
                rankTabLayout.background = null
                scoreTabLayout.background = null
                setSelectTab(homeTab, homeIcon, R.drawable.songquiz_nav_icn_home_selected, homeTabTv)
            }
            rankTabLayout -> {
                roomTabLayout.background = null
                homeTabLayout.background = null
                scoreTabLayout.background = null
                setSelectTab(rankTab, rankIcon, R.drawable.songquiz_nav_icn_rank_selected, rankTabTv)
            }
            scoreTabLayout -> {
                roomTabLayout.background = null
                homeTabLayout.background = null
                rankTabLayout.background = null
                setSelectTab(scoreTab, scoreIcon, R.drawable.songquiz_nav_icn_score_selected, scoreTabTv)
            }
        }
    }

    /**
     * One instance is shared by both the reset and the select resize of every tab switch.
     */
    private val transition: Transition by lazy {
        ChangeBounds().apply {
            duration = 200L // 动画执行时间
        }
    }

    /**
     * Puts a tab back to its default size, icon and label color. The params are edited in place
     * and the transition is started afterwards: the views keep their old laid-out bounds until the
     * next layout pass, so ChangeBounds animates from those to the new sizes under the tab's inner
     * layout.
     */
    private fun resetSelectTab(view: ViewGroup, icon: ImageView, iconResId: Int, tabTv: BaseTextView) {
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = defBottomMargin
        params.height = defHeightInt
        icon.setImageResource(iconResId)
        icon.layoutParams.width = defIconSize
        icon.layoutParams.height = defIconSize
        tabTv.setTextColor(defTextColor)
        TransitionManager.beginDelayedTransition(view, transition)
    }

    /**
     * Mirror of resetSelectTab with the selected values, e.g. the tab grows from 45 to 64 dp tall
     * and its bottom margin from 20 to 28 dp.
     */
    private fun setSelectTab(view: ViewGroup, icon: ImageView, iconResId: Int, tabTv: BaseTextView) {
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.height = selectHeight
        params.bottomMargin = selectBottomMargin
        icon.setImageResource(iconResId)
        icon.layoutParams.width = selectIconSize
        icon.layoutParams.height = selectIconSize
        tabTv.setTextColor(selectTextColor)
        TransitionManager.beginDelayedTransition(view, transition)
    }

    override fun initData() {
    }

    /**
     * Maps each outer tab to its page index in the same order as onPageSelected; jumping without
     * smooth scroll goes straight to the page even across several positions.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v) {
                homeTabLayout -> {
                    viewPager.setCurrentItem(0, false)
                }
                roomTabLayout -> {
                    viewPager.setCurrentItem(1, false)
                }
                rankTabLayout -> {
                    viewPager.setCurrentItem(2, false)
                }
                scoreTabLayout -> {
                    viewPager.setCurrentItem(3, false)
                }
            }
        }
    }

    companion object {
        /**
         * Request keys shared with the fragments: REQUEST_RECORD is posted to the record page,
         * TO_SCORE is received from any fragment.
         */
        const val KEY_FRAGMENT_REQUEST_RECORD = "request_record"
        const val KEY_FRAGMENT_TO_SCORE = "to_score"

        /**
         * Builds the launch intent; its extra key must match receiveParam's, and a null source is
         * left out so the activity reads null.
         */
        @JvmStatic
        fun getIntent(context: Context, source: String?): Intent {
            return Intent(context, GuessSongHomeActivity::class.java).apply {
                if (source != null) {
                    putExtra("sources", source)
                }
            }
        }
    }
}
