/*
 * Shows the guess-draw ranking screen: three ranking pages (scoring chart, championship, tacit) in
 * a ViewPager2 with matching tabs, under a background that crossfades between each page's colours
 * as the user swipes. initViews sets the layout, and initData then looks up the views in it and
 * wires the pager, tabs and listeners. The pager adapter and getFragments share one lazily built
 * fragment list, whose order matches the TYPE_ constants and the titles array. Child fragments
 * report their refresh state through the fragment result API, and the activity mirrors it on the
 * swipe-refresh spinner.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

class GuessDrawRankingActivity : BaseActivity() {

    private var guessSongRankingActivity_swipeRefresh: SwipeRefreshSmartMoreLayout? = null
    private var guessSongRankingActivity_topView: ConstraintLayout? = null
    private var guessSongRankingActivity_left: LinearLayout? = null
    private var guessSongRankingActivity_right: LinearLayout? = null
    private var guessSongRankingActivity_title: BaseTextView? = null
    private var guessSongRankingActivity_tabLayout: MaterialTabLayout? = null
    private var guessSongRankingActivity_viewPager: ViewPager2? = null
    private var guessSongRankingActivity_bgRoot: FrameLayout? = null
    private var guessSongRankingActivity_bgTop: View? = null
    private var guessSongRankingActivity_bgBack: View? = null
    /**
     * Filled once by getFragments; the adapter indexes into it by page position, so its order must
     * stay in step with titles and the TYPE_ constants.
     */
    private var fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Becomes the top bar's top margin and part of getSurplusHeight; it is 0 when the status bar
     * cannot be set, so nothing is offset then.
     */
    private val mStatusBarHeight by lazy { if (StatusBarUtil.isAbleToSetStatusBar()) StatusBarUtil.getStatusBarHeight(this) else 0 }
    /**
     * Cache for getSurplusHeight; 0 means no positive measurement has been stored yet.
     */
    private var surplusHeight: Int = 0
    /**
     * Tab labels in page order: index 0 is TYPE_SCORING_CHART, 1 is TYPE_CHAMPIONSHIP and 2 is
     * TYPE_TACIT.
     */
    private val titles = arrayOf(
        R.string.voice_chat_guess_draw_result_ranking_scoring_chart,
        R.string.voice_chat_guess_draw_result_ranking_championship,
        R.string.voice_chat_guess_draw_result_ranking_tacit,
    )

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.acitivity_guess_song_rank_layout)
    }

    override fun initData() {
        guessSongRankingActivity_swipeRefresh = findViewById(R.id.guessSongRankingActivity_swipeRefresh)
        guessSongRankingActivity_topView = findViewById(R.id.guessSongRankingActivity_topView)
        guessSongRankingActivity_left = findViewById(R.id.guessSongRankingActivity_left)
        guessSongRankingActivity_right = findViewById(R.id.guessSongRankingActivity_right)
        guessSongRankingActivity_title = findViewById(R.id.guessSongRankingActivity_title)
        guessSongRankingActivity_tabLayout = findViewById(R.id.guessSongRankingActivity_tabLayout)
        guessSongRankingActivity_viewPager = findViewById(R.id.guessSongRankingActivity_viewPager)
        guessSongRankingActivity_bgRoot = findViewById(R.id.guessSongRankingActivity_bgRoot)
        guessSongRankingActivity_bgTop = findViewById(R.id.guessSongRankingActivity_bgTop)
        guessSongRankingActivity_bgBack = findViewById(R.id.guessSongRankingActivity_bgBack)
        guessSongRankingActivity_left?.setOnClickListener(mOnBaseClickListener)
        guessSongRankingActivity_right?.setOnClickListener(mOnBaseClickListener)

        guessSongRankingActivity_title?.setText(R.string.voice_chat_guess_draw_result_ranking_text)
        guessSongRankingActivity_topView?.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            // Pushes the top bar down by the status bar height so it starts below the status bar.
            layoutParams.setMargins(0, mStatusBarHeight, 0, 0)
            it.requestLayout()
        }

        guessSongRankingActivity_viewPager?.run {
            // With only three pages, a limit of 4 keeps every page alive while it is off screen.
            offscreenPageLimit = 4
            isUserInputEnabled = true
            adapter = object : FragmentStateAdapter(this@GuessDrawRankingActivity) {
                // Both methods read the cached list, so the pager receives the same fragment
                // instances that getFragments returns elsewhere.
                override fun getItemCount(): Int = getFragments().size

                override fun createFragment(position: Int): Fragment = getFragments()[position]
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Example: currentItem is 1 and the user drags back toward page 0, so position
                    // is 0 and positionOffset is 0.7. Offset becomes 0.3 and realPosition becomes
                    // 0. Because 0 < 1, the call is setBackgroundColorAndAlpha(0, 0.7): page 0's
                    // gradient is drawn at alpha 0.3 over its solid colour at 0.7.
                    val currentItem = currentItem
                    var offset = positionOffset
                    val realPosition: Int
                    if (currentItem != position) {
                        //滑动位置与当前页不同时，使用反向偏移量
                        offset = 1f - positionOffset
                        realPosition = if (offset == 1f) currentItem.coerceAtMost(position) else position
                    } else {
                        realPosition = position
                    }
                    // In the position < currentItem branch, 1 - offset works back out to the raw
                    // positionOffset, so the back layer's alpha follows the drag fraction in both
                    // directions.
                    if (position < currentItem) {
                        setBackgroundColorAndAlpha(realPosition, 1 - offset)
                    } else {
                        setBackgroundColorAndAlpha(position, offset)
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Once a page settles, the default alpha of 0 shows that page's gradient fully
                    // and hides the solid back layer.
                    setBackgroundColorAndAlpha(position)
                }
            })
        }

        guessSongRankingActivity_tabLayout?.run {
            titles.forEach {
                addTab(newTab().setText(it))
            }
            // Tabs are added in titles order before being attached, so tab i labels pager page i.
            guessSongRankingActivity_viewPager?.let { attachTabText(it, titles) }
        }

        //监听fragment刷新事件
        supportFragmentManager.setFragmentResultListener(
            "request_key",
            this
        ) { requestKey, result ->
            when (requestKey) {
                "request_key" -> {
                    // Fragments send a Boolean under "result_key" with "request_key". Because the
                    // activity is passed as the lifecycle owner, results are only delivered while
                    // it is at least started.
                    val isRefreshing = result.getBoolean("result_key")
                    guessSongRankingActivity_swipeRefresh?.setRefreshing(isRefreshing)
                }
            }
        }
    }

    /**
     * Empty, because open() puts no extras on the intent.
     */
    override fun receiveParam() {
    }

    fun getFragments(): List<Fragment> {
        // Returns the existing list when it is non-empty, so repeated adapter calls never create
        // new fragments.
        if (fragments.size > 0) return fragments
        fragments = mutableListOf(
            GuessDrawRankingFragment.newInstance(TYPE_SCORING_CHART),
            GuessDrawRankingFragment.newInstance(TYPE_CHAMPIONSHIP),
            GuessDrawRankingFragment.newInstance(TYPE_TACIT),
        )
        return fragments
    }

    /**
     * Gives the height taken by the status bar, the top bar and the tabs. It must be called after
     * initData, because the !! lookups throw while the views are unbound.
     */
    fun getSurplusHeight(): Int {
        if (surplusHeight > 0) return surplusHeight
        val viewsHeight = guessSongRankingActivity_topView!!.height +
                guessSongRankingActivity_tabLayout!!.height
        val total = viewsHeight + mStatusBarHeight
        // Example: top bar 120 + tabs 90 + status bar 60 = 270, which is cached. Before layout,
        // the views measure 0, so only the status bar height is returned, nothing is cached, and a
        // later call measures again.
        if (viewsHeight > 0) surplusHeight = total
        return total
    }

    /**
     * mAlpha is the share of the solid back colour. The gradient layer gets the rest (1 - mAlpha),
     * so the two layers always add up to full opacity. Positions outside 0..2 leave the background
     * unchanged.
     */
    private fun setBackgroundColorAndAlpha(position: Int, mAlpha: Float = 0f) {
        when (position) {
            TYPE_SCORING_CHART -> {
                guessSongRankingActivity_bgTop?.apply {
                    setBackgroundResource(R.drawable.shape_gradient_00b49_to_08c4a5_radius_0dp)
                    alpha = 1 - mAlpha
                }
                guessSongRankingActivity_bgBack?.apply {
                    setBackgroundColor(ContextCompat.getColor(this@GuessDrawRankingActivity, R.color.color_08c4a5))
                    alpha = mAlpha
                }
            }

            TYPE_CHAMPIONSHIP -> {
                guessSongRankingActivity_bgTop?.apply {
                    setBackgroundResource(R.drawable.shape_gradient_ff7e3e_to_ff935d_radius_0dp)
                    alpha = 1 - mAlpha
                }
                guessSongRankingActivity_bgBack?.apply {
                    setBackgroundColor(ContextCompat.getColor(this@GuessDrawRankingActivity, R.color.color_ff935d))
                    alpha = mAlpha
                }
            }

            TYPE_TACIT -> {
                guessSongRankingActivity_bgTop?.apply {
                    setBackgroundResource(R.drawable.shape_gradient_ff58a6_to_ff6d9e_radius_0dp)
                    alpha = 1 - mAlpha
                }
                guessSongRankingActivity_bgBack?.apply {
                    setBackgroundColor(ContextCompat.getColor(this@GuessDrawRankingActivity, R.color.color_ff58a6))
                    alpha = mAlpha
                }
            }
        }
    }

    private fun openIntroductionWeb() {
        val webUrl = BaseUserConfig.ins().guessDrawRankWebUrl
        // Does nothing when the configured URL is empty. The web page is opened with an empty
        // title.
        if (TextUtils.isEmpty(webUrl)) return
        val bundle = Bundle().apply {
            putString("url", webUrl)
            putString("title", "")
        }
        startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    /**
     * Shared by both header buttons: the left one closes the screen and the right one opens the
     * introduction page.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.guessSongRankingActivity_left -> finish()
                R.id.guessSongRankingActivity_right -> openIntroductionWeb()
            }
        }
    }

    companion object {
        /**
         * These values serve as pager positions, background cases and fragment types, so they must
         * stay 0, 1 and 2 in this order.
         */
        const val TYPE_SCORING_CHART = 0

        const val TYPE_CHAMPIONSHIP = 1

        const val TYPE_TACIT = 2

        /**
         * 打开活动
         * @param context
         */
        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, GuessDrawRankingActivity::class.java).also {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-activity context, such as an application context.
                if (context !is ComponentActivity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }
}
