/*
 * Shows a two-page level/charm screen on a ViewPager2, with a MotionLayout tab bar that follows
 * the page scroll and a header that switches between dark and light styling. The launcher puts the
 * page index under "type", receiveParam stores it in showPosition, and initViews reads it at the
 * very end, so receiveParam must run before initViews. Each fragment reports its preferred style
 * through OnLevelCharmListener, and the activity applies it only while that page is current. On a
 * page change the activity pulls the style from the newly shown fragment, and onResume tells both
 * fragments that the host has resumed.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.annotation.IntDef
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.usercharm.UserCharmFragment
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.userlevel.UserLevelFragment
import com.pelnoren.party.R

class UserLevelCharmActivity : BaseActivity(), UserLevelCharmListener {
    override fun receiveParam() {
        intent?.let {
            // A missing extra falls back to LEVEL; the value is not range-checked here and is
            // later used directly as a page index.
            showPosition = it.getIntExtra("type", Type.LEVEL)
        }
    }

    override fun initViews() {
        // The first pass uses the light style; setActNaviStatus replaces it once a page reports or
        // is selected.
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_user_level_charm)
        userLevelCharmSwipeRefresh = findViewById(R.id.userLevelCharmSwipeRefresh)

        imgBack = findViewById(R.id.imgBack)
        userLevelCharmBack = findViewById(R.id.userLevelCharmBack)
        userLevelCharmTabMotion = findViewById(R.id.userLevelCharmTabMotion)
        userLevelCharmTabLevel = findViewById(R.id.userLevelCharmTabLevel)
        userLevelCharmTabCharm = findViewById(R.id.userLevelCharmTabCharm)
        userLevelCharmTabLine = findViewById(R.id.userLevelCharmTabLine)
        userLevelCharmViewPager = findViewById(R.id.userLevelCharmViewPager)

        // The status bar is translucent, so the back row is pushed down by its height; the cast
        // requires the row's parent to be a ConstraintLayout.
        userLevelCharmBack?.also {
            it.setOnClickListener(mOnBaseClickListener)
            (it.layoutParams as ConstraintLayout.LayoutParams)
                .setMargins(0, mStatusBarHeight, 0, 0)
        }
        userLevelCharmTabMotion?.setOnClickListener(mOnBaseClickListener)
        // Tab taps go through the shared click listener, which pages with the default smooth
        // scroll, so onPageScrolled animates the tab bar as well.
        userLevelCharmTabLevel?.setOnClickListener(mOnBaseClickListener)
        userLevelCharmTabCharm?.setOnClickListener(mOnBaseClickListener)

        // The order here must match Type: onPageSelected casts index 0 to UserLevelFragment and
        // everything else to UserCharmFragment. Pages restored by the fragment manager carry the
        // adapter's "f" + position tag and are reused, so the adapter and this list share them.
        fragments = mutableListOf(
            (supportFragmentManager.findFragmentByTag("f${Type.LEVEL}") as? UserLevelFragment
                ?: UserLevelFragment()).apply {
                // Filtering on currentItem keeps an offscreen page that reports its state from
                // recoloring the header of the visible page.
                setOnLevelCharmListener(object : OnLevelCharmListener {
                    override fun onRequestState(dark: Boolean) {
                        if (userLevelCharmViewPager?.currentItem == Type.LEVEL) {
                            setActNaviStatus(dark, Type.LEVEL)
                        }
                    }
                })
            },
            (supportFragmentManager.findFragmentByTag("f${Type.CHARM}") as? UserCharmFragment
                ?: UserCharmFragment()).apply {
                setOnLevelCharmListener(object : OnLevelCharmListener {
                    override fun onRequestState(dark: Boolean) {
                        if (userLevelCharmViewPager?.currentItem == Type.CHARM) {
                            setActNaviStatus(dark, Type.CHARM)
                        }
                    }
                })
            }
        )

        // Load-more is turned off; the spinner is driven only through showRefresh and hideRefresh.
        userLevelCharmSwipeRefresh?.apply {
            setCanLoadMore(false)
            setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                }

                override fun onLoadMore() {
                }
            })
        }
        userLevelCharmViewPager?.apply {
            // With two pages, a limit of 1 keeps both fragments created while either one is shown.
            offscreenPageLimit = 1
            isUserInputEnabled = true
            // The adapter gets its own LifecycleRegistry set to RESUMED and never moved, not the
            // activity's lifecycle. createFragment hands out the instances already held in
            // fragments rather than building new ones.
            adapter = object : FragmentStateAdapter(
                supportFragmentManager, LifecycleRegistry(this@UserLevelCharmActivity).apply {
                    currentState = Lifecycle.State.RESUMED
                }
            ) {
                override fun getItemCount(): Int = fragments.size
                override fun createFragment(position: Int): Fragment = fragments[position]
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Progress follows the offset from the left page. Halfway from LEVEL to CHARM
                    // gives position 0 and offset 0.5, so progress is 0.5. Once settled on CHARM,
                    // the callback reports position 1 with offset 0: the line here sets 0, and the
                    // check below then sets it to 1.
                    setMotionProgress(positionOffset)
                    if (positionOffset == 0F && positionOffsetPixels == 0) {
                        setMotionProgress(position.toFloat())
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The cast relies on the list order set above, where index 0 is
                    // UserLevelFragment and every other index is UserCharmFragment.
                    if (position == Type.LEVEL) {
                        (fragments[position] as UserLevelFragment).apply {
                            setActNaviStatus(getRequestState(), position)
                        }
                    } else {
                        (fragments[position] as UserCharmFragment).apply {
                            setActNaviStatus(getRequestState(), position)
                        }
                    }
                }
            })
            // Passing false jumps straight to the requested page without a scroll animation.
            setCurrentItem(showPosition, false)
        }
    }

    private var fragments: List<Fragment> = ArrayList()

    @TypeRef
    private var showPosition: Int = Type.LEVEL

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // The two checks are separate because the shown code has no shared type that declares
        // setFatherIsOnResume; both fragments are told on every resume.
        fragments.forEach {
            if (it is UserLevelFragment) {
                it.setFatherIsOnResume(true)
            }
            if (it is UserCharmFragment) {
                it.setFatherIsOnResume(true)
            }
        }
    }

    /**
     * 0 is the LEVEL end of the tab motion and 1 is the CHARM end; onPageScrolled feeds values in
     * that range.
     */
    private fun setMotionProgress(progress: Float) {
        userLevelCharmTabMotion?.progress = progress
    }

    /**
     * 设置Activity导航栏颜色及信息
     *
     * @param dark 白底黑字
     */
    fun setActNaviStatus(dark: Boolean, position: Int) {
        // Dark mode uses the black back icon and underline, with the selected tab in yc_80b and
        // the other in yc_50b. Light mode uses white assets, with the selected tab in white and
        // the other in yc_white_50. Any position other than LEVEL is styled as CHARM.
        StatusBarUtil.setStatusBarTranslucentMode(this, dark)
        if (dark) {
            imgBack?.setImageResource(R.drawable.public_return)
            userLevelCharmTabLine?.setBackgroundResource(R.drawable.shape_solid_black_radius_2dp)
            if (position == Type.LEVEL) {
                userLevelCharmTabLevel?.setTextColor(ContextCompat.getColor(this, R.color.yc_80b))
                userLevelCharmTabCharm?.setTextColor(ContextCompat.getColor(this, R.color.yc_50b))
            } else {
                userLevelCharmTabLevel?.setTextColor(ContextCompat.getColor(this, R.color.yc_50b))
                userLevelCharmTabCharm?.setTextColor(ContextCompat.getColor(this, R.color.yc_80b))
            }
        } else {
            imgBack?.setImageResource(R.drawable.public_return_white)
            userLevelCharmTabLine?.setBackgroundResource(R.drawable.shape_solid_white_radius_2dp)
            if (position == Type.LEVEL) {
                userLevelCharmTabLevel?.setTextColor(ContextCompat.getColor(this, R.color.white))
                userLevelCharmTabCharm?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.yc_white_50
                    )
                )
            } else {
                userLevelCharmTabLevel?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.yc_white_50
                    )
                )
                userLevelCharmTabCharm?.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    override fun hideRefresh() {
        // These two overrides only toggle the swipe layout's spinner and load nothing themselves.
        userLevelCharmSwipeRefresh?.setRefreshing(false)
    }

    override fun showRefresh() {
        userLevelCharmSwipeRefresh?.setRefreshing(true)
    }

    /**
     * Evaluated on its first use in initViews; it is 0 when StatusBarUtil reports that the status
     * bar can't be set, which leaves the back row without an extra top margin.
     */
    private val mStatusBarHeight: Int by lazy {
        if (StatusBarUtil.isAbleToSetStatusBar())
            StatusBarUtil.getStatusBarHeight(this) else 0
    }
    private var userLevelCharmSwipeRefresh: SwipeRefreshSmartMoreLayout? = null

    private var imgBack: ImageView? = null
    private var userLevelCharmBack: LinearLayout? = null
    private var userLevelCharmTabMotion: MotionLayout? = null
    private var userLevelCharmTabLevel: BaseTextView? = null
    private var userLevelCharmTabCharm: BaseTextView? = null
    private var userLevelCharmTabLine: View? = null
    /**
     * The view pager is the only view field that is not private; the fragment callbacks read its
     * currentItem.
     */
    var userLevelCharmViewPager: ViewPager2? = null

    /**
     * Lazy, so the back row and both tabs share one listener instance; the tab-motion view has no
     * branch here.
     */
    private val mOnBaseClickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.userLevelCharmBack -> finish()
                    R.id.userLevelCharmTabLevel -> userLevelCharmViewPager?.setCurrentItem(Type.LEVEL)
                    R.id.userLevelCharmTabCharm -> userLevelCharmViewPager?.setCurrentItem(Type.CHARM)
                }
            }
        }
    }

    /**
     * These constants are both the page indices and the suffixes of the adapter's "f" fragment
     * tags, so they must stay 0 and 1 in page order.
     */
    interface Type {
        companion object {
            const val LEVEL = 0
            const val CHARM = 1
        }
    }

    /**
     * Lint can flag values other than LEVEL or CHARM wherever TypeRef marks an int; RUNTIME
     * retention also keeps the annotation visible to reflection.
     */
    @IntDef(Type.LEVEL, Type.CHARM)
    @Target(
        AnnotationTarget.FIELD, AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER,
        AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TypeRef

    companion object {
        /**
         * JvmStatic makes the launcher callable from Java as a static method; the default page is
         * LEVEL.
         */
        @JvmStatic
        fun startUserLevelCharmActivity(
            context: Context,
            @TypeRef showPosition: Int = Type.LEVEL
        ) {
            // Starting from a context that is not a ComponentActivity, such as an application
            // context, needs FLAG_ACTIVITY_NEW_TASK, because no existing task is attached.
            context.startActivity(
                Intent(context, UserLevelCharmActivity::class.java).also {
                    if (context !is ComponentActivity) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }.putExtra("type", showPosition)
            )
        }
    }
}
