/*
 * Shows two ranking pages in a swipeable pager with matching tabs, under two stacked background
 * layers that cross-fade as the user swipes. initViews makes the status bar translucent and
 * inflates the layout. initData then looks up the views, pads the top bar below the status bar,
 * and wires the adapter, page callbacks, tabs and a fragment-result listener. The fragments list,
 * the titles array and the two cases in setBackgroundColorAndAlpha all use the same order: index 0
 * is the MVP page and index 1 is the other ranking page. Child fragments report their loading
 * state through a fragment result, and that result drives the swipe-refresh indicator.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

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

@Deprecated("3.4.30 猜歌主页改版后,已经没有界面的入口")
class GuessSongRankingActivity : BaseActivity() {

    /**
     * Nothing here starts a refresh on this view; it only shows or hides the indicator when the
     * listener in initData receives a fragment result.
     */
    private var guessSongRankingActivity_swipeRefresh: SwipeRefreshSmartMoreLayout? = null
    // 顶部view
    private var guessSongRankingActivity_topView: ConstraintLayout? = null
    // 左按钮
    private var guessSongRankingActivity_left: LinearLayout? = null
    // 右按钮
    private var guessSongRankingActivity_right: LinearLayout? = null
    // 标题
    private var guessSongRankingActivity_title: BaseTextView? = null
    // Tab
    private var guessSongRankingActivity_tabLayout: MaterialTabLayout? = null
    // fragment 容器
    private var guessSongRankingActivity_viewPager: ViewPager2? = null
    // 整体背景
    private var guessSongRankingActivity_bgRoot: FrameLayout? = null
    // 顶部背景
    private var guessSongRankingActivity_bgTop: View? = null
    // 底部背景
    private var guessSongRankingActivity_bgBack: View? = null
    /**
     * 状态栏高度(沉浸式)
     */
    private val mStatusBarHeight: Int by lazy { if (StatusBarUtil.isAbleToSetStatusBar()) StatusBarUtil.getStatusBarHeight(this@GuessSongRankingActivity) else 0 }
    /**
     * 点击事件监听
     */
    private val mOnBaseClickListener = object : OnBaseClickListener(){
        // Both buttons share this listener, so the view id picks the action, and any other id is
        // ignored.
        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.guessSongRankingActivity_left -> finish()
                R.id.guessSongRankingActivity_right -> openIntroductionWeb()
            }
        }
    }

    /**
     * The status bar is made translucent before the layout is inflated, so content draws under it;
     * initData later adds mStatusBarHeight as a top margin to compensate.
     */
    override fun initViews() {
        // 设置透明状态栏
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        // 加载布局文件
        setContentView(R.layout.acitivity_guess_song_rank_layout)
    }

    /**
     * 获取 Fragment 列表
     */
    var fragments: MutableList<Fragment> = ArrayList()
        get() {
            // Builds the list lazily on first read and then reuses it; a new list is built only
            // while the field is still empty.
            if (field.size > 0) {
                return field
            }
            field = mutableListOf<Fragment>(GuessSongRankingFragment.newInstance(TYPE_MVP), GuessSongRankingFragment.newInstance(TYPE_PLAY))
            return field
        }
        private set

    /**
     * 获取顶部组合差值高
     */
    var surplusHeight: Int = 0
        get() {
            if (field > 0) {
                return field
            }
            // Sums the top bar, the status bar and the tab strip, for example 120 + 60 + 96 = 276
            // px. The result is cached only once it is positive, so a read before layout (0 + 0 +
            // 0) is recomputed on the next call. If either view was not found, the !! throws.
            field = guessSongRankingActivity_topView?.height!! + mStatusBarHeight + guessSongRankingActivity_tabLayout?.height!!
            return field
        }
        private set

    override fun initData() {
        // 查找控件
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
        // 左右按钮事件
        guessSongRankingActivity_left?.setOnClickListener(mOnBaseClickListener)
        guessSongRankingActivity_right?.setOnClickListener(mOnBaseClickListener)
        // 设置标题
        guessSongRankingActivity_title?.setText(R.string.guess_rank_tab_title_guess_song_text)
        // 设置顶部 View 上边距, 适配沉浸式状态栏
        if (guessSongRankingActivity_topView != null) {
            // The cast needs the top view's parent to be a ConstraintLayout; otherwise it throws
            // ClassCastException.
            val layoutParams = guessSongRankingActivity_topView?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(0, mStatusBarHeight, 0, 0)
            guessSongRankingActivity_topView?.requestLayout()
        }
        // 设置 adapter
        guessSongRankingActivity_viewPager?.let {
            // A limit of 4 is more than the two pages, so both pages stay attached while the user
            // swipes between them.
            it.setOffscreenPageLimit(4)
            it.isUserInputEnabled = true
            it.setAdapter(object : FragmentStateAdapter(this@GuessSongRankingActivity) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }
            })
        }
        // 设置滑动切换监听
        guessSongRankingActivity_viewPager?.let {
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // 执行背景色的修改
                    val currentItem: Int = it.currentItem
                    // position is the left visible page and positionOffset runs from 0 to 1 toward
                    // the next page.
                    var index = position
                    var value = positionOffset
                    if (currentItem != position) {
                        // When position is below currentItem, this flip and the 1 - value below
                        // cancel out. Offset 0.3 gives value 0.7, and 0.3 is passed on. So the
                        // alpha tracks positionOffset for the left page whether or not currentItem
                        // has already changed mid-swipe.
                        value = 1 - value
                        if (value == 1f) {
                            // Once value is exactly 1 (offset 0), the smaller of the two indices
                            // picks which page's colors apply.
                            index = currentItem.coerceAtMost(position)
                        }
                    }
                    if (position < currentItem) {
                        setBackgroundColorAndAlpha(index, 1 - value)
                    } else {
                        setBackgroundColorAndAlpha(position, value)
                    }
                }

                // With the default alpha of 0, the selected page's top layer becomes fully opaque
                // and the back layer fully transparent, which settles any partial fade left by
                // scrolling.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // 执行背景色的修改
                    setBackgroundColorAndAlpha(position)
                }
            })
        }
        // 设置TAB 信息
        guessSongRankingActivity_tabLayout?.let { tabLayout ->
            for (title in titles) {
                // Tabs are added in titles order, which must match the fragments order so each tab
                // label fits its page.
                tabLayout.addTab(tabLayout.newTab().setText(title))
            }
            guessSongRankingActivity_viewPager?.let {
                tabLayout.attachTabText(it, titles)
            }
        }
        // 设置 fragment 结果回调
        supportFragmentManager.setFragmentResultListener("request_key", this) { requestKey, data ->
            when (requestKey) {
                "request_key" -> {
                    // A missing "result_key" reads as false, which hides the refresh indicator.
                    val result = data.getBoolean("result_key")
                    guessSongRankingActivity_swipeRefresh?.let {
                        it.isRefreshing = result
                    }
                }
            }
        }
    }

    /**
     * String resource ids for the tab labels, with index 0 for MVP and index 1 for the second
     * page.
     */
    private val titles: Array<Int> = arrayOf(R.string.guess_rank_tab_title_mvp_text, R.string.guess_rank_tab_title_guess_song)

    /**
     * The top layer gets the page's gradient at alpha 1 - mAlpha, and the back layer gets a color
     * named after the other page's gradient at alpha mAlpha. For example, position 0 with mAlpha
     * 0.3 gives the top layer 0.7 and the back layer 0.3. Positions other than 0 and 1 change
     * nothing.
     */
    internal fun setBackgroundColorAndAlpha(position: Int, mAlpha: Float = 0f) {
        when (position) {
            0 -> {
                if (guessSongRankingActivity_bgTop != null) {
                    guessSongRankingActivity_bgTop?.setBackgroundResource(R.drawable.shape_gradient_ff7e3e_to_ff935d_radius_0dp)
                    guessSongRankingActivity_bgTop?.alpha = (1 - mAlpha)
                }
                if (guessSongRankingActivity_bgBack != null) {
                    guessSongRankingActivity_bgBack?.setBackgroundColor(ContextCompat.getColor(this@GuessSongRankingActivity, R.color.color_925dff))
                    guessSongRankingActivity_bgBack?.alpha = mAlpha
                }
            }
            1 -> {
                if (guessSongRankingActivity_bgTop != null) {
                    guessSongRankingActivity_bgTop?.setBackgroundResource(R.drawable.shape_gradient_925dff_to_8c8cff_radius_0dp)
                    guessSongRankingActivity_bgTop?.alpha = (1 - mAlpha)
                }
                if (guessSongRankingActivity_bgBack != null) {
                    guessSongRankingActivity_bgBack?.setBackgroundColor(ContextCompat.getColor(this@GuessSongRankingActivity, R.color.color_ff935d))
                    guessSongRankingActivity_bgBack?.alpha = mAlpha
                }
            }
            else -> {
            }
        }
    }

    /**
     * No intent extras are read; open() passes none.
     */
    override fun receiveParam() {}

    /**
     * 打开说明 web 页面
     */
    private fun openIntroductionWeb() {
        // A null or empty URL makes the button do nothing.
        val url = BaseUserConfig.ins().getGuessSongRankWebUrl()
        if (TextUtils.isEmpty(url)) {
            return
        }
        val data = Bundle()
        data.putString("url", url)
        data.putString("title", "")
        // The web screen receives the URL under "url" and an empty "title".
        startEnterActivity(WebViewActivityCompat::class.java, data)
    }
    companion object {
        /**
         * Passed to GuessSongRankingFragment.newInstance for the pages at index 0 and 1
         * respectively.
         */
        const val TYPE_MVP = 0 // mvp
        const val TYPE_PLAY = 1 // 玩得好
        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, GuessSongRankingActivity::class.java)
            // A context that is not an activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to succeed.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
