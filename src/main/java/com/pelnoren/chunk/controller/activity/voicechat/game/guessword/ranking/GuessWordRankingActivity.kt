/*
 * Screen with four weekly guess-word leaderboards, each a `GuessWordRankingFragment` of a
 * different rank type shown in a ViewPager2 with matching tabs. While the user swipes, two stacked
 * background views crossfade from the current page's color to the neighbouring page's color; when
 * a page settles, the top layer is shown fully in that page's color. The top bar is pushed below
 * the status bar by a margin. The left button finishes the screen and the right one opens a rules
 * web page. Child fragments report their refresh state through a fragment result, which drives the
 * swipe-refresh indicator. `initData` looks up views from the layout set in `initViews`, so it
 * must run after it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking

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

class GuessWordRankingActivity : BaseActivity() {
    override fun receiveParam() {}

    private var mGuessRankSwipeRefresh: SwipeRefreshSmartMoreLayout? = null

    private var mGuessRankTopView: ConstraintLayout? = null
    private var mGuessRankLeft: LinearLayout? = null
    private var mGuessRankRight: LinearLayout? = null
    private var mGuessRankTitle: BaseTextView? = null

    private var mGuessRankTabLayout: MaterialTabLayout? = null
    private var mGuessRankViewPager: ViewPager2? = null

    private var mGuessRankBgRoot: FrameLayout? = null
    private var mGuessRankBgTop: View? = null
    private var mGuessRankBgBack: View? = null

    /**
     * Cached sum from `getSurplusHeight`; 0 means it has not been computed yet.
     */
    private var surplusHeight = 0
    /**
     * Filled lazily by `getFragments`. The pager adapter always reads pages through that method.
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.acitivity_guess_rank_layout)
    }

    override fun initData() {
        mGuessRankSwipeRefresh = findViewById(R.id.mGuessRankSwipeRefresh)
        mGuessRankTopView = findViewById(R.id.mGuessRankTopView)
        mGuessRankLeft = findViewById(R.id.mGuessRankLeft)
        mGuessRankRight = findViewById(R.id.mGuessRankRight)
        mGuessRankTitle = findViewById(R.id.mGuessRankTitle)
        mGuessRankTabLayout = findViewById(R.id.mGuessRankTabLayout)
        mGuessRankViewPager = findViewById(R.id.mGuessRankViewPager)
        mGuessRankBgRoot = findViewById(R.id.mGuessRankBgRoot)
        mGuessRankBgTop = findViewById(R.id.mGuessRankBgTop)
        mGuessRankBgBack = findViewById(R.id.mGuessRankBgBack)

        mGuessRankLeft?.setOnClickListener(mOnBaseClickListener)
        mGuessRankRight?.setOnClickListener(mOnBaseClickListener)

        mGuessRankTitle?.setText(R.string.guess_rank_guess_weekly_text)

        // 设置margin方式
        mGuessRankTopView?.apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            // The top margin equals the status bar height, or 0 when the status bar cannot be
            // adjusted. The cast above requires the top view's parent to be a ConstraintLayout,
            // otherwise it throws ClassCastException.
            layoutParams.setMargins(0, mStatusBarHeight, 0, 0)
            this.requestLayout()
        }
        mGuessRankViewPager?.run {
            // With four pages, a limit of 4 keeps every ranking page created while the user
            // switches tabs.
            offscreenPageLimit = 4
            isUserInputEnabled = true
            // 设置Fragment列表
            adapter = object : FragmentStateAdapter(this@GuessWordRankingActivity) {
                override fun getItemCount(): Int = getFragments().size
                // This returns the cached instance at that index, so page i is always the same
                // fragment type.
                override fun createFragment(position: Int): Fragment = getFragments()[position]
            }

            // 注册页面变化的监听
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    //当前页与position不同时，将偏移量统一为相对当前页的正偏移量
                    val currentPosition = currentItem
                    var absOffset = positionOffset
                    val nextPosition: Int
                    if (currentPosition != position) {
                        absOffset = 1 - positionOffset
                        nextPosition = if (absOffset == 1f) currentPosition.coerceAtMost(position) else position
                    } else {
                        nextPosition = position
                    }
                    if (position < currentPosition) {
                        setBackgroundColorAndAlpha(nextPosition, 1 - absOffset)
                    } else {
                        // Example of swiping forward on page 0 with offset 0.3: the call is (0,
                        // 0.3), so the gradient is at 0.7 and page 1's color is at 0.3.
                        setBackgroundColorAndAlpha(position, absOffset)
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The default alpha of 0 shows the top layer fully opaque in the selected
                    // page's color and hides the back layer.
                    setBackgroundColorAndAlpha(position)
                }
            })
        }
        // 通过TabLayout和ViewPager2的绑定，关联标题和ViewPager2
        mGuessRankTabLayout?.run {
            titles.forEach { addTab(this.newTab().setText(it)) }
            mGuessRankViewPager?.run { attachTabText(this, titles) }
        }
        // Fragments post a Bundle under "request_key" with a boolean "result_key". Only the
        // refreshing indicator is changed here.
        supportFragmentManager.setFragmentResultListener("request_key", this) { requestKey: String, result: Bundle ->
            when (requestKey) {
                "request_key" -> {
                    val refresh = result.getBoolean("result_key")
                    mGuessRankSwipeRefresh?.isRefreshing = refresh
                }
            }
        }
    }

    /**
     * 获取Fragments
     */
    fun getFragments(): MutableList<Fragment> {
        // Fragments are built once, and later calls return the same list. Their order (MVP, play,
        // witty, tacit) must match `titles` and the color cases in `setBackgroundColorAndAlpha`.
        if (fragments.size > 0) {
            return fragments
        }
        fragments = mutableListOf(
            GuessWordRankingFragment.newInstance(TYPE_MVP),
            GuessWordRankingFragment.newInstance(TYPE_PLAY),
            GuessWordRankingFragment.newInstance(TYPE_WITTY),
            GuessWordRankingFragment.newInstance(TYPE_TACIT)
        )
        return fragments
    }

    /**
     * This is evaluated on first use, which is the margin set in `initData`.
     */
    private val mStatusBarHeight: Int by lazy {
        if (StatusBarUtil.isAbleToSetStatusBar()) StatusBarUtil.getStatusBarHeight(this) else 0
    }

    /**
     * The value is recomputed until it turns positive. For example, a top view of 120 plus a
     * status bar of 60 plus tabs of 90 gives 270. It must be called after `initData` has bound the
     * views, or the `!!` throws.
     */
    fun getSurplusHeight(): Int {
        return if (surplusHeight > 0) {
            surplusHeight
        } else {
            surplusHeight = mGuessRankTopView?.height!! + mStatusBarHeight + mGuessRankTabLayout?.height!!
            surplusHeight
        }
    }

    /**
     * 设置页面切换后的背景色切换
     */
    private fun setBackgroundColorAndAlpha(position: Int, mAlpha: Float = 0f) {
        // In each case the top layer takes the color of page `position`, and the back layer takes
        // the color of the page after it. `mAlpha` moves opacity from top to back: with 0.25 the
        // top is at 0.75 and the back at 0.25. Page 3 has no next page, so both layers use the
        // same color.
        when (position) {
            0 -> {
                mGuessRankBgTop?.setBackgroundResource(R.drawable.shape_gradient_ff7e3e_to_ffbe4d_radius_0dp)
                mGuessRankBgTop?.alpha = (1 - mAlpha)

                mGuessRankBgBack?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_00b497))
                mGuessRankBgBack?.alpha = mAlpha
            }
            1 -> {
                mGuessRankBgTop?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_00b497))
                mGuessRankBgTop?.alpha = (1 - mAlpha)

                mGuessRankBgBack?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_428ef3))
                mGuessRankBgBack?.alpha = mAlpha
            }
            2 -> {
                mGuessRankBgTop?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_428ef3))
                mGuessRankBgTop?.alpha = (1 - mAlpha)

                mGuessRankBgBack?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ff7758))
                mGuessRankBgBack?.alpha = mAlpha
            }
            3 -> {
                mGuessRankBgTop?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ff7758))
                mGuessRankBgTop?.alpha = (1 - mAlpha)

                mGuessRankBgBack?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ff7758))
                mGuessRankBgBack?.alpha = mAlpha
            }
        }
    }

    /**
     * 打开规则H5页面
     */
    private fun openIntroductionWeb() {
        val guessRankWebUrl = BaseUserConfig.ins().guessRankWebUrl
        // If no rules URL is configured, the button does nothing.
        if (TextUtils.isEmpty(guessRankWebUrl)) return
        val bundle = Bundle()
        bundle.putString("url", guessRankWebUrl)
        bundle.putString("title", "")
        startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    //region 点击事件
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // The click is dispatched by view id; only the back and rules buttons are bound to
                // this listener.
                R.id.mGuessRankLeft -> {
                    finish()
                }
                R.id.mGuessRankRight -> {
                    openIntroductionWeb()
                }
            }
        }
    }
    //endregion

    companion object {
        //{0:MVP榜单，1:最会玩榜单，2:最机智榜单 3:默契榜}
        const val TYPE_MVP = 0
        /**
         * These values are passed to the fragments and also equal the tab index of each list.
         */
        const val TYPE_PLAY = 1
        const val TYPE_WITTY = 2
        const val TYPE_TACIT = 3
        /**
         * String resource ids for the tab labels, in tab order.
         */
        private val titles = arrayOf(
            R.string.guess_rank_tab_title_mvp_text,
            R.string.guess_rank_tab_title_play_text,
            R.string.guess_rank_tab_title_witty_text,
            R.string.guess_rank_tab_title_tacit_text
        )

        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, GuessWordRankingActivity::class.java)
            // Starting an Activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is ComponentActivity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
