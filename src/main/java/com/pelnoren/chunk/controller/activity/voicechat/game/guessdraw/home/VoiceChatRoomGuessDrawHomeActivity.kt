/*
 * Shows a five-page guess-and-draw screen in a ViewPager2 and keeps a custom tab bar in step with
 * the pager. A tab click calls toggleTab with isVpSetItem true, which moves the pager without
 * animation and restyles the tabs. A swipe reaches toggleTab through pageChangeListener with
 * isVpSetItem false, so only the styling runs. Pages map as 0 room, 1 rank, 2 home, 3 history and
 * 4 show, and the click ids and tab styling use the same numbers. Fragment results link child
 * fragments to the pager, and GuessDrawManager's start and stop calls are paired with onStart and
 * onStop.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.home

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.history.GuessDrawMyHistoryFragment
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.home.GuessDrawHomeFragment
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.rank.GuessDrawRankFragment
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomFragment
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.show.GuessDrawShowFragment
import com.pelnoren.party.R

/**
 * 你画我猜首页 装载房间、排行、首页、历史、展示各个fragment，并处理tab切换
 */
class VoiceChatRoomGuessDrawHomeActivity : BaseActivity() {

    /**
     * Fragment-result keys shared with the child fragments. A result posted under
     * KEY_FRAGMENT_TO_HISTORY switches the pager to page 3. Selecting page 3 posts an empty result
     * under KEY_FRAGMENT_REQUEST_HISTORY.
     */
    companion object {
        const val KEY_FRAGMENT_REQUEST_HISTORY = "request_history"
        const val KEY_FRAGMENT_TO_HISTORY = "to_history"
    }

    /**
     * Each tab is a StrokeTextView label paired with an ImageView icon, looked up lazily after
     * setContentView. The Score pair is the tab highlighted for pager page 3, the history
     * fragment.
     */
    private val vpGuessDrawContent by lazy { findViewById<ViewPager2>(R.id.vpGuessDrawContent) }
    private val tvGuessDrawRoom by lazy { findViewById<StrokeTextView>(R.id.tvGuessDrawRoom) }
    private val ivGuessDrawRoom by lazy { findViewById<ImageView>(R.id.ivGuessDrawRoom) }
    private val tvGuessDrawHome by lazy { findViewById<StrokeTextView>(R.id.tvGuessDrawHome) }
    private val ivGuessDrawHome by lazy { findViewById<ImageView>(R.id.ivGuessDrawHome) }
    private val tvGuessDrawRank by lazy { findViewById<StrokeTextView>(R.id.tvGuessDrawRank) }
    private val ivGuessDrawRank by lazy { findViewById<ImageView>(R.id.ivGuessDrawRank) }
    private val tvGuessDrawShow by lazy { findViewById<StrokeTextView>(R.id.tvGuessDrawShow) }
    private val ivGuessDrawShow by lazy { findViewById<ImageView>(R.id.ivGuessDrawShow) }
    private val tvGuessDrawScore by lazy { findViewById<StrokeTextView>(R.id.tvGuessDrawScore) }
    private val ivGuessDrawScore by lazy { findViewById<ImageView>(R.id.ivGuessDrawScore) }

    /**
     * Styling values are resolved once on first use. getDimension and dip2px give pixel values, so
     * callers must pass them with pixel units.
     */
    private val color033c6e by lazy { ContextCompat.getColor(this, R.color.color_033c6e) }
    private val fontSmaller by lazy { resources.getDimension(R.dimen.font_smaller) }
    private val fontMin by lazy { resources.getDimension(R.dimen.font_min) }
    private val dp1 by lazy { DipPxConversion.dip2px(1f) }
    private val dp27 by lazy { DipPxConversion.dip2px(27f) }
    private val dp48 by lazy { DipPxConversion.dip2px(48f) }
    private val pageShowBG by lazy { ContextCompat.getDrawable(this, R.drawable.drawguess_bg_exhibition) }
    private val pageNormalBg by lazy { ContextCompat.getDrawable(this, R.drawable.drawguess_img_secondarypage_bg) }
    /**
     * Stays null until initViews runs. Background changes go through a safe call, so toggleTab
     * does not fail before then.
     */
    private var rootView: View? = null

    /**
     * Order matters here. The adapter and page callback must exist before toggleTab(2, true), so
     * that the first setCurrentItem lands on the home page and restyles the tabs.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_guess_draw_home)
        rootView = findViewById(R.id.rootView)
        StatusBarUtil.supportView(rootView, true)
        findViewById<View>(R.id.vHome).setOnClickListener(clickListener)
        findViewById<View>(R.id.vRoom).setOnClickListener(clickListener)
        findViewById<View>(R.id.vRank).setOnClickListener(clickListener)
        findViewById<View>(R.id.vShow).setOnClickListener(clickListener)
        findViewById<View>(R.id.vScore).setOnClickListener(clickListener)
        findViewById<View>(R.id.ivBack).setOnClickListener(clickListener)
        initViewpager()
        toggleTab(2, true)
        // The activity's supportFragmentManager is the one ViewPager2's fragments use as their
        // parent manager, so results they set under this key reach this listener. Because the
        // activity is the lifecycle owner, the listener is removed when the activity is destroyed.
        // The bundle's contents are ignored.
        supportFragmentManager.setFragmentResultListener(
            KEY_FRAGMENT_TO_HISTORY,
            this
        ) { requestKey: String, bundle: Bundle ->
            when (requestKey) {
                KEY_FRAGMENT_TO_HISTORY -> {
                    toggleTab(3, true)
                }
            }
        }
    }

    override fun initData() {
    }

    override fun receiveParam() {
    }

    private fun initViewpager() {
        // A limit of 4 with 5 pages puts every page in range of any current page, so all five
        // fragments stay created once the pager has laid them out.
        vpGuessDrawContent.offscreenPageLimit = 4
        vpGuessDrawContent.adapter = object : FragmentStateAdapter(this@VoiceChatRoomGuessDrawHomeActivity) {

            override fun createFragment(position: Int): Fragment {
                var fragment: Fragment?
                when (position) {
                    0 -> {
                        fragment = GuessDrawRoomFragment()
                    }
                    1 -> {
                        fragment = GuessDrawRankFragment()

                    }
                    2 -> {
                        fragment = GuessDrawHomeFragment()
                    }
                    3 -> {
                        fragment = GuessDrawMyHistoryFragment()
                    }
                    else -> {
                        // With getItemCount fixed at 5, only position 4 reaches this branch. It
                        // uses the factory method, while the other pages use plain constructors.
                        fragment = GuessDrawShowFragment.newInstance()
                    }
                }
                return fragment
            }

            override fun getItemCount(): Int {
                // Must agree with the positions handled in createFragment and toggleTab.
                return 5
            }

        }
        vpGuessDrawContent.registerOnPageChangeCallback(pageChangeListener)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        // setCurrentItem also triggers this callback, so after a tab click toggleTab styles the
        // tabs twice: once from here and once in the original call.
        override fun onPageSelected(position: Int) {
            toggleTab(position, false)
            // The empty bundle acts only as a signal. Even if no listener is registered yet, the
            // fragment result API keeps the last result for the key until one is registered.
            if (position == 3) {
                supportFragmentManager.setFragmentResult(KEY_FRAGMENT_REQUEST_HISTORY, bundleOf())
            }
        }
    }

    /**
     * Starts in onStart and stops in onStop, so the two calls stay balanced each time the activity
     * becomes visible or hidden.
     */
    override fun onStart() {
        super.onStart()
        GuessDrawManager.init().start(this, true)
    }

    override fun onStop() {
        super.onStop()
        GuessDrawManager.init().stop(this)
    }

    /**
     * Each branch selects one tab and unselects the other four, then sets the root background. For
     * example, position 4 selects the show tab and uses pageShowBG, while positions 0 to 3 use
     * pageNormalBg. A position outside 0 to 4 only moves the pager (when isVpSetItem is true) and
     * leaves the styling unchanged.
     */
    private fun toggleTab(position: Int, isVpSetItem: Boolean) {
        if (isVpSetItem) {
            vpGuessDrawContent.setCurrentItem(position, false)
        }
        when (position) {
            0 -> {
                selectTab(tvGuessDrawRoom, ivGuessDrawRoom, R.drawable.drawguess_icn_roomlist_96)
                unSelectTab(tvGuessDrawHome, ivGuessDrawHome, R.drawable.drawguess_icn_home_54)
                unSelectTab(tvGuessDrawRank, ivGuessDrawRank, R.drawable.drawguess_icn_ranking_54)
                unSelectTab(tvGuessDrawShow, ivGuessDrawShow, R.drawable.drawguess_icn_exhibition_54)
                unSelectTab(tvGuessDrawScore, ivGuessDrawScore, R.drawable.drawguess_icn_score_54)
                rootView?.background = pageNormalBg
            }
            1 -> {
                unSelectTab(tvGuessDrawRoom, ivGuessDrawRoom, R.drawable.drawguess_icn_roomlist_54)
                selectTab(tvGuessDrawRank, ivGuessDrawRank, R.drawable.drawguess_icn_ranking_96)
                unSelectTab(tvGuessDrawHome, ivGuessDrawHome, R.drawable.drawguess_icn_home_54)
                unSelectTab(tvGuessDrawShow, ivGuessDrawShow, R.drawable.drawguess_icn_exhibition_54)
                unSelectTab(tvGuessDrawScore, ivGuessDrawScore, R.drawable.drawguess_icn_score_54)
                rootView?.background = pageNormalBg
            }
            2 -> {
                unSelectTab(tvGuessDrawRoom, ivGuessDrawRoom, R.drawable.drawguess_icn_roomlist_54)
                unSelectTab(tvGuessDrawRank, ivGuessDrawRank, R.drawable.drawguess_icn_ranking_54)
                selectTab(tvGuessDrawHome, ivGuessDrawHome, R.drawable.drawguess_icn_home_96)
                unSelectTab(tvGuessDrawShow, ivGuessDrawShow, R.drawable.drawguess_icn_exhibition_54)
                unSelectTab(tvGuessDrawScore, ivGuessDrawScore, R.drawable.drawguess_icn_score_54)
                rootView?.background = pageNormalBg
            }
            3 -> {
                unSelectTab(tvGuessDrawRoom, ivGuessDrawRoom, R.drawable.drawguess_icn_roomlist_54)
                unSelectTab(tvGuessDrawRank, ivGuessDrawRank, R.drawable.drawguess_icn_ranking_54)
                unSelectTab(tvGuessDrawHome, ivGuessDrawHome, R.drawable.drawguess_icn_home_54)
                unSelectTab(tvGuessDrawShow, ivGuessDrawShow, R.drawable.drawguess_icn_exhibition_54)
                selectTab(tvGuessDrawScore, ivGuessDrawScore, R.drawable.drawguess_icn_score_96)
                rootView?.background = pageNormalBg
            }
            4 -> {
                unSelectTab(tvGuessDrawRoom, ivGuessDrawRoom, R.drawable.drawguess_icn_roomlist_54)
                unSelectTab(tvGuessDrawHome, ivGuessDrawHome, R.drawable.drawguess_icn_home_54)
                unSelectTab(tvGuessDrawRank, ivGuessDrawRank, R.drawable.drawguess_icn_ranking_54)
                unSelectTab(tvGuessDrawScore, ivGuessDrawScore, R.drawable.drawguess_icn_score_54)
                selectTab(tvGuessDrawShow, ivGuessDrawShow, R.drawable.drawguess_icn_exhibition_96)
                rootView?.background = pageShowBG
            }
        }
    }

    /**
     * 选中标题
     */
    private fun selectTab(tv: StrokeTextView, iv: ImageView, id: Int) {
        // A selected tab gets a 1dp stroke in color033c6e, bold text at fontSmaller, and a 48dp
        // icon with the _96 drawable.
        tv.setBorderColor(color033c6e)
        tv.setStrokeWidth(dp1)
        tv.setTextBold(true)
        // The pixel unit keeps the pixel value from getDimension from being scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSmaller)
        iv.setImageResource(id)
        // The icon size is changed only when the parameters are ConstraintLayout.LayoutParams.
        // Under any other parent, only the drawable changes.
        iv.layoutParams?.run {
            (this as? ConstraintLayout.LayoutParams)?.let {
                it.height = dp48
                it.width = dp48
            }
        }
    }

    /**
     * 未选中 标题
     */
    private fun unSelectTab(tv: StrokeTextView, iv: ImageView, id: Int) {
        // The reverse of selectTab: a transparent border, zero stroke, regular text at fontMin,
        // and a 27dp icon with the _54 drawable.
        tv.setBorderColor(Color.TRANSPARENT)
        tv.setStrokeWidth(0)
        tv.setTextBold(false)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontMin)
        iv.setImageResource(id)
        iv.layoutParams?.run {
            (this as? ConstraintLayout.LayoutParams)?.let {
                it.height = dp27
                it.width = dp27
            }
        }
    }

    /**
     * Maps each tab view id to its pager position: room 0, rank 1, home 2, score 3 (history), show
     * 4. ivBack closes the screen instead. Ids not listed are ignored.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.vHome -> {
                    toggleTab(2, true)
                }
                R.id.vRoom -> {
                    toggleTab(0, true)
                }
                R.id.vRank -> {
                    toggleTab(1, true)
                }
                R.id.vShow -> {
                    toggleTab(4, true)
                }
                R.id.vScore -> {
                    toggleTab(3, true)
                }
                R.id.ivBack -> {
                    finish()
                }
            }
        }

    }
}
