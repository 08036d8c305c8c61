/*
 * Shows one user's dress collection as seven swipeable pages, one per collection type, with a
 * scrollable bottom tab bar, a header of experience and charm texts, and a reminder dot on each
 * tab. open() puts the user id and type into the intent. receiveParam reads them back, initViews
 * binds the views and sets the dots from stored counts, and initData offsets the top bar, builds
 * the pager and wires the taps. The TYPE_COLLECT_* values serve as page indexes, fragment types
 * and reminder keys at once. Pages report back through the interface callbacks and through a
 * fragment result that drives the shared refresh indicator.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collect

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.party.R

/**
 * The screen keeps no state beyond mType, mUserId, the two stroke colours and the fragment list.
 * Every tab, background and dot is a nullable view reference, so each use goes through a safe call
 * and does nothing if the layout lacks that id.
 */
class DressCollectionCollectActivity : BaseActivity(), DressCollectionCollectInterface {

    companion object {

        /**
         * Request key shared with the pages. A result under this key carries a boolean "isShow"
         * and an int "page", and is read by the listener that initData registers.
         */
        const val SHOW_LOADING = "show_loading"

        /**
         * Page indexes 0 to 6, in the same order getFragments builds its list. The same values are
         * passed to each fragment and used as keys in the reminder callbacks, so renumbering one
         * use means renumbering all three.
         */
        const val TYPE_COLLECT_PENDANT = 0
        const val TYPE_COLLECT_PANEL = 1
        const val TYPE_COLLECT_CAR = 2
        const val TYPE_COLLECT_DYNAMIC = 3
        const val TYPE_COLLECT_INDYNAMIC = 4
        const val TYPE_COLLECT_CHAT = 5
        const val TYPE_COLLECT_HOME = 6

        /**
         * Starts the screen for the given user and type. The type travels as a Serializable extra
         * and receiveParam casts it back. An empty userId passes every reminder guard below, which
         * is the same path the signed-in user's own id takes.
         */
        @JvmStatic
        fun open(
            context: Context,
            userId: String? = "",
            type: DressCollectionContract.DressType = DressCollectionContract.DressType.UnDefine
        ) {
            val intent = Intent(context, DressCollectionCollectActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("userId", userId)
            // a non-activity context needs a new task to start an activity
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Header block that wraps the experience and charm texts. onDressCollectionCollectText makes
     * it visible the first time it runs.
     */
    private var mDressCollectionCollectInclude: View? = null
    private var mDressCollectionCollectLeft: LinearLayout? = null
    private var mDressCollectionCollectRight: LinearLayout? = null
    /**
     * Avatar shown at the top right. initData gives it a white 1dp ring, and
     * onDressCollectionCollectUserAvatar loads the image into it.
     */
    private var mDressCollectionCollectRightImg: CircleImageView? = null
    private var mDressCollectionCollectTop: ImageView? = null
    private var mDressCollectionCollectViewPager2: ViewPager2? = null

    /**
     * Bottom tab labels. setSelectPosition gives the current one the coloured stroke and the
     * others a transparent stroke.
     */
    private var mDressCollectionBottomBarTabPendant: StrokeTextView? = null
    private var mDressCollectionBottomBarTabPanel: StrokeTextView? = null
    private var mDressCollectionBottomBarTabCar: StrokeTextView? = null
    private var mDressCollectionBottomBarTabDynamic: StrokeTextView? = null
    private var mDressCollectionBottomBarTabBubble: StrokeTextView? = null
    private var mDressCollectionBottomBarTabInDynamic: StrokeTextView? = null
    private var mDressCollectionBottomBarTabHomepage: StrokeTextView? = null

    /**
     * Backgrounds behind the tabs. Their selected state is toggled together with the stroke of the
     * matching tab.
     */
    private var bgCar: View? = null
    private var bgPendant: View? = null
    private var bgPanel: View? = null
    private var bgDynamic: View? = null
    private var bgInDynamic: View? = null
    private var bgBubble: View? = null
    private var bgHomepage: View? = null

    /**
     * Reminder dots, one per tab. Each is shown when its stored reward count is above zero and
     * hidden when a page reports that its reminders are handled.
     */
    private var mDressCollectionBottomBarTabPendantRemind: RemindLampView? = null
    private var mDressCollectionBottomBarTabPanelRemind: RemindLampView? = null
    private var mDressCollectionBottomBarTabCarRemind: RemindLampView? = null
    private var mDressCollectionBottomBarTabDynamicRemind: RemindLampView? = null
    private var mDressCollectionBottomBarTabInDynamicRemind: RemindLampView? = null
    private var mDressCollectionBottomBarTabBubbleRemind: View? = null
    private var mDressCollectionBottomBarTabHomepageRemind: View? = null

    /**
     * Scroll container of the tab bar, scrolled so that the selected tab sits in its middle.
     */
    private var mDressCollectionBottomBarScrollRoot: HorizontalScrollView? = null

    /**
     * Stroke colours for the selected and unselected tab. Both stay 0 until initViews resolves
     * them from resources, so a tab restyled before that call would get colour 0.
     */
    private var strokeColor = 0
    private var strokeTransparentColor = 0

    /**
     * Header texts filled by onDressCollectionCollectText. The two Root layouts wrap rows of these
     * texts.
     */
    private var mHeadDressCollectionCollectExpUpText1: BaseTextView? = null
    private var mHeadDressCollectionCollectExpUpText2: BaseTextView? = null
    private var mHeadDressCollectionCollectExpText1: BaseTextView? = null
    private var mHeadDressCollectionCollectExpText2: BaseTextView? = null
    private var mHeadDressCollectionCollectExpText3: BaseTextView? = null
    private var mHeadDressCollectionCollectExpText4: BaseTextView? = null
    private var mHeadDressCollectionCollectCharmText: BaseTextView? = null
    private var mHeadDressCollectionCollectExpTextRoot1: LinearLayout? = null
    private var mHeadDressCollectionCollectExpTextRoot2: LinearLayout? = null

    /**
     * Requested collection type. receiveParam replaces it with the intent extra, and initData
     * turns it into the starting page.
     */
    private var mType = DressCollectionContract.DressType.Pendant
    /**
     * Whose collection is shown. Empty or null passes the reminder guards just as the signed-in
     * user's own id does, while any other id that differs from BaseUserConfig's userId turns off
     * all reminder handling.
     */
    private var mUserId: String? = ""

    /**
     * Backing list for the pager adapter. getFragments clears and refills it, and the adapter
     * reads from it by position.
     */
    private val fragments = mutableListOf<Fragment>()

    /**
     * Refresh indicator shared by all pages. It is switched only through the SHOW_LOADING fragment
     * result.
     */
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    /**
     * Top offset for the bar views, computed once on first use. It is 0 when the status bar cannot
     * be set, so the views then keep margins without a status bar offset.
     */
    private val mStatusBarHeight by lazy {
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.getStatusBarHeight(this@DressCollectionCollectActivity)
        } else 0
    }

    /**
     * Display options for the avatar, built from the default head drawable.
     */
    private val mAvatarOptions: DisplayImageOptions = LoadImageUtils.getBuilder(
        R.drawable.public_default_head
    ).build()

    /**
     * Copies the intent extras into mType and mUserId. A missing userId extra leaves mUserId null,
     * and TextUtils.isEmpty treats that the same as an empty id in the reminder guards.
     */
    override fun receiveParam() {
        intent?.let { intent ->
            run {
                mType =
                    intent.getSerializableExtra("type") as DressCollectionContract.DressType
                mUserId = intent.getStringExtra("userId")
            }
        }
    }

    /**
     * Inflates the layout, resolves the two stroke colours and binds every view. onRemindChanged
     * runs last because it needs the dot views bound. It also reads mUserId, so the dots match the
     * intent's user only when receiveParam has already run.
     */
    override fun initViews() {
        // The status bar is switched to translucent mode before inflating. initData later pushes
        // the top views down by the status bar height to match.
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_dress_collection_collect)
        strokeTransparentColor = ContextCompat.getColor(this, R.color.transparent)
        strokeColor = ContextCompat.getColor(this, R.color.color_ac3eed)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        mDressCollectionCollectLeft = findViewById(R.id.mDressCollectionCollectLeft)
        mDressCollectionCollectRight = findViewById(R.id.mDressCollectionCollectRight)
        mDressCollectionCollectRightImg = findViewById(R.id.mDressCollectionCollectRightImg)
        mDressCollectionCollectTop = findViewById(R.id.mDressCollectionCollectTop)

        mDressCollectionCollectViewPager2 = findViewById(R.id.mDressCollectionCollectViewPager2)
        mDressCollectionBottomBarTabPendant = findViewById(R.id.mDressCollectionBottomBarTabPendant)
        mDressCollectionBottomBarTabPanel = findViewById(R.id.mDressCollectionBottomBarTabPanel)
        mDressCollectionBottomBarTabCar = findViewById(R.id.mDressCollectionBottomBarTabCar)
        mDressCollectionBottomBarTabDynamic = findViewById(R.id.mDressCollectionBottomBarTabDynamic)
        mDressCollectionBottomBarTabBubble = findViewById(R.id.mDressCollectionBottomBarTabBubble)
        mDressCollectionBottomBarTabInDynamic =
            findViewById(R.id.mDressCollectionBottomBarTabInDynamic)
        mDressCollectionBottomBarTabHomepage =
            findViewById(R.id.mDressCollectionBottomBarTabHomepage)
        bgCar = findViewById(R.id.bgCar)
        bgPendant = findViewById(R.id.bgPendant)
        bgPanel = findViewById(R.id.bgPanel)
        bgDynamic = findViewById(R.id.bgDynamic)
        bgInDynamic = findViewById(R.id.bgInDynamic)
        bgBubble = findViewById(R.id.bgBubble)
        bgHomepage = findViewById(R.id.bgHomepage)
        mDressCollectionBottomBarTabPendantRemind =
            findViewById(R.id.mDressCollectionBottomBarTabPendantRemind)
        mDressCollectionBottomBarTabPanelRemind =
            findViewById(R.id.mDressCollectionBottomBarTabPanelRemind)
        mDressCollectionBottomBarTabCarRemind =
            findViewById(R.id.mDressCollectionBottomBarTabCarRemind)
        mDressCollectionBottomBarTabDynamicRemind =
            findViewById(R.id.mDressCollectionBottomBarTabDynamicRemind)
        mDressCollectionBottomBarTabInDynamicRemind =
            findViewById(R.id.mDressCollectionBottomBarTabInDynamicRemind)
        mDressCollectionBottomBarScrollRoot =
            findViewById(R.id.mDressCollectionBottomBarScrollRoot)
        mDressCollectionBottomBarTabBubbleRemind =
            findViewById(R.id.mDressCollectionBottomBarTabBubbleRemind)
        mDressCollectionBottomBarTabHomepageRemind =
            findViewById(R.id.mDressCollectionBottomBarTabHomepageRemind)
        mHeadDressCollectionCollectExpUpText1 =
            findViewById(R.id.mHeadDressCollectionCollectExpUpText1)
        mHeadDressCollectionCollectExpUpText2 =
            findViewById(R.id.mHeadDressCollectionCollectExpUpText2)
        mHeadDressCollectionCollectExpText1 =
            findViewById(R.id.mHeadDressCollectionCollectExpText1)
        mHeadDressCollectionCollectExpText2 =
            findViewById(R.id.mHeadDressCollectionCollectExpText2)
        mHeadDressCollectionCollectExpText3 =
            findViewById(R.id.mHeadDressCollectionCollectExpText3)
        mHeadDressCollectionCollectExpText4 =
            findViewById(R.id.mHeadDressCollectionCollectExpText4)
        mHeadDressCollectionCollectCharmText =
            findViewById(R.id.mHeadDressCollectionCollectCharmText)
        mHeadDressCollectionCollectExpTextRoot1 =
            findViewById(R.id.mHeadDressCollectionCollectExpTextRoot1)
        mHeadDressCollectionCollectExpTextRoot2 =
            findViewById(R.id.mHeadDressCollectionCollectExpTextRoot2)
        mDressCollectionCollectInclude = findViewById(R.id.mDressCollectionCollectInclude)
        // The dots show the stored counts as of this call. Later changes reach them only through
        // the remind callbacks.
        onRemindChanged()
    }

    /**
     * Positions the top bar, builds the seven-page pager at the requested type, and registers the
     * tab taps and the loading result listener. It depends on the views bound in initViews and on
     * mUserId from receiveParam, which getFragments bakes into each page.
     */
    override fun initData() {
        // push the top bar below the translucent status bar
        mDressCollectionCollectLeft?.let {
            // The cast holds only while the view's parent is a ConstraintLayout. The left button
            // gets a 7dp start margin and the status bar height as its top margin.
            val lp = it.layoutParams as ConstraintLayout.LayoutParams
            val margin = DipPxConversion.dip2px(7f)
            lp.setMargins(margin, mStatusBarHeight, 0, 0)
            it.requestLayout()
        }

        mDressCollectionCollectRight?.let {
            val lp = it.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(0, mStatusBarHeight, 0, 0)
            it.requestLayout()
        }

        // The top image sits 13dp lower than the buttons. For example, a 63px status bar at
        // density 3 gives a top margin of 63 + 39 = 102px.
        mDressCollectionCollectTop?.let {
            val lp = it.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(0, mStatusBarHeight + DipPxConversion.dip2px(13f), 0, 0)
            it.requestLayout()
        }

        mDressCollectionCollectRightImg?.let {
            it.borderColor = ContextCompat.getColor(it.context, R.color.white)
            it.borderWidth = DipPxConversion.dip2px(1f)
        }

        // This local list shadows the field, but it is the same object, because getFragments
        // returns the field itself.
        val fragments = getFragments()
        mDressCollectionCollectViewPager2?.let {
            // Keeps up to five pages on each side of the current one attached. From page 0 that
            // covers pages 1 to 5, so only page 6 can be dropped.
            it.offscreenPageLimit = 5
            it.isUserInputEnabled = true
            // createFragment hands out the instances already built by getFragments instead of new
            // ones. Each position therefore maps to the fragment built for the same TYPE_COLLECT_*
            // index.
            it.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }

            }

            // Every page change, whether by swipe or by tab tap, passes through here to restyle
            // the tab bar.
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    setSelectPosition(position)
                }
            })

            // The type's id is treated as one-based: an id of 1 opens page 0, the pendant page,
            // and an id of 7 opens page 6. Passing false jumps to the page without the smooth
            // scroll.
            it.setCurrentItem(mType.id - 1, false)
        }

        // One listener handles the back button and all seven tabs, and dispatches on the view id.
        mDressCollectionCollectLeft?.setOnClickListener(mOnBaseClickListener)
        mDressCollectionBottomBarTabPendant?.setOnClickListener(mOnBaseClickListener)
        mDressCollectionBottomBarTabPanel?.setOnClickListener(mOnBaseClickListener)
        mDressCollectionBottomBarTabCar?.setOnClickListener(mOnBaseClickListener)
        mDressCollectionBottomBarTabDynamic?.setOnClickListener(mOnBaseClickListener)
        mDressCollectionBottomBarTabInDynamic?.setOnClickListener(mOnBaseClickListener)
        mDressCollectionBottomBarTabBubble?.setOnClickListener(mOnBaseClickListener)
        mDressCollectionBottomBarTabHomepage?.setOnClickListener(mOnBaseClickListener)

        // the refresh indicator is only hidden by the page that showed it or the current page
        supportFragmentManager.setFragmentResultListener(SHOW_LOADING, this) { requestKey, result ->
            if (SHOW_LOADING == requestKey) {
                val isShow = result.getBoolean("isShow")
                val page = result.getInt("page")
                // Showing records the requesting page in the layout's tag, which overwrites any
                // page recorded earlier.
                if (isShow) {
                    swipeRefreshLayout?.isRefreshing = true
                    swipeRefreshLayout?.tag = page
                } else {
                    val tag = swipeRefreshLayout?.tag
                    val position = mDressCollectionCollectViewPager2?.currentItem
                    // A hide request is accepted from the page that last showed the indicator or
                    // from the current page. For example, page 2 shows it (tag 2), then page 4
                    // asks to hide while page 2 is current: neither test matches, so the indicator
                    // keeps spinning until page 2 hides it. The tag holds a boxed Int, and ==
                    // compares it with page by value.
                    if ((tag != null && tag == page) || (position != null && page == position)) {
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }
            }
        }
    }

    /**
     * Tab taps only change the pager's page, and the tab styling follows through onPageSelected.
     * The one-argument setCurrentItem scrolls smoothly, so the pages in between slide past.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mDressCollectionCollectLeft -> {
                    // The back button at the top left closes the screen.
                    finish()
                }

                R.id.mDressCollectionBottomBarTabPendant -> {
                    mDressCollectionCollectViewPager2?.setCurrentItem(TYPE_COLLECT_PENDANT)
                }

                R.id.mDressCollectionBottomBarTabPanel -> {
                    mDressCollectionCollectViewPager2?.setCurrentItem(TYPE_COLLECT_PANEL)
                }

                R.id.mDressCollectionBottomBarTabCar -> {
                    mDressCollectionCollectViewPager2?.setCurrentItem(TYPE_COLLECT_CAR)
                }

                R.id.mDressCollectionBottomBarTabDynamic -> {
                    mDressCollectionCollectViewPager2?.setCurrentItem(TYPE_COLLECT_DYNAMIC)
                }

                R.id.mDressCollectionBottomBarTabInDynamic -> {
                    mDressCollectionCollectViewPager2?.setCurrentItem(TYPE_COLLECT_INDYNAMIC)
                }

                R.id.mDressCollectionBottomBarTabBubble -> {
                    mDressCollectionCollectViewPager2?.setCurrentItem(TYPE_COLLECT_CHAT)
                }
                R.id.mDressCollectionBottomBarTabHomepage -> {
                    mDressCollectionCollectViewPager2?.setCurrentItem(TYPE_COLLECT_HOME)
                }
            }
        }

    }

    /**
     * Clears the shared list and refills it with seven new fragments for mUserId, one per
     * TYPE_COLLECT_* value in index order, then returns that same list object. mUserId must be set
     * before the call, because each fragment receives it when it is created.
     */
    fun getFragments(): List<Fragment> {
        fragments.clear()
        fragments.addAll(
            mutableListOf(
                DressCollectionCollectFragment.newInstance(TYPE_COLLECT_PENDANT, mUserId),
                DressCollectionCollectFragment.newInstance(TYPE_COLLECT_PANEL, mUserId),
                DressCollectionCollectFragment.newInstance(TYPE_COLLECT_CAR, mUserId),
                DressCollectionCollectFragment.newInstance(TYPE_COLLECT_DYNAMIC, mUserId),
                DressCollectionCollectFragment.newInstance(TYPE_COLLECT_INDYNAMIC, mUserId),
                DressCollectionCollectFragment.newInstance(TYPE_COLLECT_CHAT, mUserId),
                DressCollectionCollectFragment.newInstance(TYPE_COLLECT_HOME, mUserId)
            )
        )
        return fragments
    }

    /**
     * Marks one tab as selected and the other six as not, then scrolls the bar to centre the
     * selected tab. Every branch repeats this pattern for a different tab, and a position outside
     * 0 to 6 changes nothing. A background is updated only inside its tab's let block, so a
     * missing tab view also leaves its background untouched.
     */
    private fun setSelectPosition(position: Int) {
        when (position) {
            // Pendant page: bgPendant and the pendant stroke are switched on, and every other
            // background and stroke is switched off.
            TYPE_COLLECT_PENDANT -> {
                mDressCollectionBottomBarTabPendant?.let {
                    bgPendant?.isSelected = true
                    it.setBorderColor(strokeColor)
                }

                mDressCollectionBottomBarTabPanel?.let {
                    bgPanel?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabCar?.let {
                    bgCar?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabDynamic?.let {
                    bgDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabInDynamic?.let {
                    bgInDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabBubble?.let {
                    bgBubble?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }
                mDressCollectionBottomBarTabHomepage?.let {
                    bgHomepage?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                // center the selected tab in the bottom bar
                mDressCollectionBottomBarScrollRoot?.post {
                    mDressCollectionBottomBarTabPendant?.run {
                        // This runs in a post so the bar has been laid out and its widths are
                        // real. The target puts the tab's centre at the bar's centre: a tab with
                        // left 600 and width 120 in a 360-wide bar gives 600 - (360 - 120) / 2 =
                        // 480. A negative target near the start, or one past the end, is clamped
                        // by the scroll view to its scroll range.
                        val x = left - (mDressCollectionBottomBarScrollRoot!!.width - width) / 2
                        mDressCollectionBottomBarScrollRoot!!.smoothScrollTo(x, 0)
                    }
                }
            }

            // Panel page: the same switch-over as the pendant branch, with only bgPanel and the
            // panel stroke turned on.
            TYPE_COLLECT_PANEL -> {
                mDressCollectionBottomBarTabPendant?.let {
                    bgPendant?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabPanel?.let {
                    bgPanel?.isSelected = true
                    it.setBorderColor(strokeColor)
                }

                mDressCollectionBottomBarTabCar?.let {
                    bgCar?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabDynamic?.let {
                    bgDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabInDynamic?.let {
                    bgInDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabBubble?.let {
                    bgBubble?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }
                mDressCollectionBottomBarTabHomepage?.let {
                    bgHomepage?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }


                // The same centring as the pendant branch, applied to the panel tab.
                mDressCollectionBottomBarScrollRoot?.post {
                    mDressCollectionBottomBarTabPanel?.run {
                        val x = left - (mDressCollectionBottomBarScrollRoot!!.width - width) / 2
                        mDressCollectionBottomBarScrollRoot!!.smoothScrollTo(x, 0)
                    }
                }
            }

            // Car page: only bgCar and the car stroke are turned on.
            TYPE_COLLECT_CAR -> {
                mDressCollectionBottomBarTabPendant?.let {
                    bgPendant?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabPanel?.let {
                    bgPanel?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabCar?.let {
                    bgCar?.isSelected = true
                    it.setBorderColor(strokeColor)
                }

                mDressCollectionBottomBarTabDynamic?.let {
                    bgDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabInDynamic?.let {
                    bgInDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabBubble?.let {
                    bgBubble?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }
                mDressCollectionBottomBarTabHomepage?.let {
                    bgHomepage?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                // Centres the car tab using the same formula as the pendant branch.
                mDressCollectionBottomBarScrollRoot?.post {
                    mDressCollectionBottomBarTabCar?.run {
                        val x = left - (mDressCollectionBottomBarScrollRoot!!.width - width) / 2
                        mDressCollectionBottomBarScrollRoot!!.smoothScrollTo(x, 0)
                    }
                }
            }

            // Dynamic page: only bgDynamic and the dynamic stroke are turned on.
            TYPE_COLLECT_DYNAMIC -> {
                mDressCollectionBottomBarTabPendant?.let {
                    bgPendant?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabPanel?.let {
                    bgPanel?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabCar?.let {
                    bgCar?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabDynamic?.let {
                    bgDynamic?.isSelected = true
                    it.setBorderColor(strokeColor)
                }

                mDressCollectionBottomBarTabInDynamic?.let {
                    bgInDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabBubble?.let {
                    bgBubble?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }
                mDressCollectionBottomBarTabHomepage?.let {
                    bgHomepage?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                // Centres the dynamic tab using the same formula.
                mDressCollectionBottomBarScrollRoot?.post {
                    mDressCollectionBottomBarTabDynamic?.run {
                        val x = left - (mDressCollectionBottomBarScrollRoot!!.width - width) / 2
                        mDressCollectionBottomBarScrollRoot!!.smoothScrollTo(x, 0)
                    }
                }
            }

            // In-dynamic page: only bgInDynamic and its stroke are turned on.
            TYPE_COLLECT_INDYNAMIC -> {
                mDressCollectionBottomBarTabPendant?.let {
                    bgPendant?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabPanel?.let {
                    bgPanel?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabCar?.let {
                    bgCar?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabDynamic?.let {
                    bgDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabInDynamic?.let {
                    bgInDynamic?.isSelected = true
                    it.setBorderColor(strokeColor)
                }

                mDressCollectionBottomBarTabBubble?.let {
                    bgBubble?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }
                mDressCollectionBottomBarTabHomepage?.let {
                    bgHomepage?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }


                // Centres the in-dynamic tab using the same formula.
                mDressCollectionBottomBarScrollRoot?.post {
                    mDressCollectionBottomBarTabInDynamic?.run {
                        val x = left - (mDressCollectionBottomBarScrollRoot!!.width - width) / 2
                        mDressCollectionBottomBarScrollRoot!!.smoothScrollTo(x, 0)
                    }
                }
            }

            // Chat page: the bubble tab and bgBubble stand for it, and only these are turned on.
            TYPE_COLLECT_CHAT -> {
                mDressCollectionBottomBarTabPendant?.let {
                    bgPendant?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabPanel?.let {
                    bgPanel?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabCar?.let {
                    bgCar?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabDynamic?.let {
                    bgDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabInDynamic?.let {
                    bgInDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabBubble?.let {
                    bgBubble?.isSelected = true
                    it.setBorderColor(strokeColor)
                }
                mDressCollectionBottomBarTabHomepage?.let {
                    bgHomepage?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }


                // Centres the bubble tab using the same formula.
                mDressCollectionBottomBarScrollRoot?.post {
                    mDressCollectionBottomBarTabBubble?.run {
                        val x = left - (mDressCollectionBottomBarScrollRoot!!.width - width) / 2
                        mDressCollectionBottomBarScrollRoot!!.smoothScrollTo(x, 0)
                    }
                }
            }
            // Home page: the homepage tab and bgHomepage stand for it, and only these are turned
            // on. This is the last tab, so its centring target is often clamped to the end of the
            // bar.
            TYPE_COLLECT_HOME -> {
                mDressCollectionBottomBarTabPendant?.let {
                    bgPendant?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabPanel?.let {
                    bgPanel?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabCar?.let {
                    bgCar?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabDynamic?.let {
                    bgDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabInDynamic?.let {
                    bgInDynamic?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }

                mDressCollectionBottomBarTabBubble?.let {
                    bgBubble?.isSelected = false
                    it.setBorderColor(strokeTransparentColor)
                }
                mDressCollectionBottomBarTabHomepage?.let {
                    bgHomepage?.isSelected = true
                    it.setBorderColor(strokeColor)
                }


                // Centres the homepage tab using the same formula.
                mDressCollectionBottomBarScrollRoot?.post {
                    mDressCollectionBottomBarTabHomepage?.run {
                        val x = left - (mDressCollectionBottomBarScrollRoot!!.width - width) / 2
                        mDressCollectionBottomBarScrollRoot!!.smoothScrollTo(x, 0)
                    }
                }
            }
        }
    }

    /**
     * Fills the header from seven strings. Each text view is hidden when its string is null or
     * empty. Otherwise it is shown with the string put into its resource template, and the result
     * is parsed as HTML in legacy mode, so markup from the template or from the value is rendered
     * as styled text.
     */
    override fun onDressCollectionCollectText(
        mExpUpText1: String?,
        mExpUpText2: String?,
        mExpText1: String?,
        mExpText2: String?,
        mExpText3: String?,
        mExpText4: String?,
        mCharmText: String?
    ) {
        // The header stays hidden until the first call. After that it stays visible, even if every
        // string is empty.
        mDressCollectionCollectInclude?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }

        mHeadDressCollectionCollectExpUpText1?.let {
            if (TextUtils.isEmpty(mExpUpText1)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.dress_collection_collect_day_song_room_sing,
                        mExpUpText1
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        mHeadDressCollectionCollectExpUpText2?.let {
            if (TextUtils.isEmpty(mExpUpText2)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.dress_collection_collect_day_song_room_audit,
                        mExpUpText2
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        mHeadDressCollectionCollectExpText1?.let {
            if (TextUtils.isEmpty(mExpText1)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.dress_collection_collect_minute_song_room_sing,
                        mExpText1
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        mHeadDressCollectionCollectExpText2?.let {
            if (TextUtils.isEmpty(mExpText2)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.dress_collection_collect_song_room_present,
                        mExpText2
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        mHeadDressCollectionCollectExpText3?.let {
            if (TextUtils.isEmpty(mExpText3)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.dress_collection_collect_minute_song_room_audit,
                        mExpText3
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        mHeadDressCollectionCollectExpText4?.let {
            if (TextUtils.isEmpty(mExpText4)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.dress_collection_collect_sign_in,
                        mExpText4
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        mHeadDressCollectionCollectCharmText?.let {
            if (TextUtils.isEmpty(mCharmText)) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.dress_collection_collect_song_room_receive_gifts,
                        mCharmText
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        // The second row is hidden only when both of its texts, 3 and 4, are empty. For example,
        // an empty text3 with a text4 of "5" keeps the row visible.
        if (TextUtils.isEmpty(mExpText3) && TextUtils.isEmpty(mExpText4)) {
            mHeadDressCollectionCollectExpTextRoot2?.visibility = View.GONE
        } else {
            mHeadDressCollectionCollectExpTextRoot2?.visibility = View.VISIBLE
        }

    }

    /**
     * Called when a page has handled its reminders. It hides that tab's dot and clears the
     * matching count through RemindManager. A type value outside 0 to 6 matches no branch and does
     * nothing.
     */
    override fun onDressCollectionCollectRemindChanged(type: Int) {
        // The guard skips all reminder work when another user's collection is shown, that is, when
        // mUserId is non-empty and differs from BaseUserConfig's userId.
        if (!TextUtils.isEmpty(mUserId) && !mUserId.equals(BaseUserConfig.ins().userId)) {
            return
        }
        when (type) {
            TYPE_COLLECT_PENDANT -> {
                mDressCollectionBottomBarTabPendantRemind?.visibility = View.GONE
                RemindManager.instance().clearPendantRewardRemindCount()
            }

            TYPE_COLLECT_PANEL -> {
                mDressCollectionBottomBarTabPanelRemind?.visibility = View.GONE
                RemindManager.instance().clearPanelRewardRemindCount()
            }


            TYPE_COLLECT_CAR -> {
                mDressCollectionBottomBarTabCarRemind?.visibility = View.GONE
                RemindManager.instance().clearCarRewardRemindCount()
            }


            // The dynamic tab is paired with the on-mic count and the in-dynamic tab with the
            // in-mic count, the same pairing onRemindChanged uses when it reads the stored counts.
            TYPE_COLLECT_DYNAMIC -> {
                mDressCollectionBottomBarTabDynamicRemind?.visibility = View.GONE
                RemindManager.instance().clearOnMicRewardRemindCount()
            }


            TYPE_COLLECT_INDYNAMIC -> {
                mDressCollectionBottomBarTabInDynamicRemind?.visibility = View.GONE
                RemindManager.instance().clearInMicRewardRemindCount()
            }
            // The chat type goes with the bubble dot and the home type with the homepage dot.
            TYPE_COLLECT_CHAT -> {
                mDressCollectionBottomBarTabBubbleRemind?.visibility = View.GONE
                RemindManager.instance().clearChatRewardRemindCount()
            }
            TYPE_COLLECT_HOME -> {
                mDressCollectionBottomBarTabHomepageRemind?.visibility = View.GONE
                RemindManager.instance().clearProfileRewardRemindCount()
            }
        }
    }

    /**
     * Uses the same guard and type mapping as onDressCollectionCollectRemindChanged, but only
     * clears the stored count. The dot is left as it is, until that other callback runs for the
     * same type or onRemindChanged runs again.
     */
    override fun onDressCollectionCollectRemindClearData(type: Int) {
        if (!TextUtils.isEmpty(mUserId) && !mUserId.equals(BaseUserConfig.ins().userId)) {
            return
        }
        when (type) {
            TYPE_COLLECT_PENDANT -> {
                RemindManager.instance().clearPendantRewardRemindCount()
            }

            TYPE_COLLECT_PANEL -> {
                RemindManager.instance().clearPanelRewardRemindCount()
            }


            TYPE_COLLECT_CAR -> {
                RemindManager.instance().clearCarRewardRemindCount()
            }


            TYPE_COLLECT_DYNAMIC -> {
                RemindManager.instance().clearOnMicRewardRemindCount()
            }


            TYPE_COLLECT_INDYNAMIC -> {
                RemindManager.instance().clearInMicRewardRemindCount()
            }

            TYPE_COLLECT_CHAT -> {
                RemindManager.instance().clearChatRewardRemindCount()
            }

            TYPE_COLLECT_HOME -> {
                RemindManager.instance().clearProfileRewardRemindCount()
            }
        }
    }

    /**
     * Loads the avatar into the top-right image with the default head options. A null url leaves
     * the image unchanged, while an empty url is still passed to the loader.
     */
    override fun onDressCollectionCollectUserAvatar(url: String?) {
        url?.let {
            ImageLoader.ins().displayImage(
                url,
                mDressCollectionCollectRightImg,
                mAvatarOptions
            )
        }
    }

    /**
     * Sets each dot from the count stored in BaseUserConfig: above zero shows it, zero or below
     * hides it. It uses the same guard for another user as the callbacks, so on another user's
     * collection the dots keep the visibility they have in the layout.
     */
    private fun onRemindChanged() {
        if (!TextUtils.isEmpty(mUserId) && !mUserId.equals(BaseUserConfig.ins().userId)) {
            return
        }
        mDressCollectionBottomBarTabPendantRemind?.let {
            it.visibility =
                if (BaseUserConfig.ins().pendantRewardRemindCount > 0) View.VISIBLE else View.GONE
        }

        mDressCollectionBottomBarTabPanelRemind?.let {
            it.visibility =
                if (BaseUserConfig.ins().panelRewardRemindCount > 0) View.VISIBLE else View.GONE
        }

        mDressCollectionBottomBarTabCarRemind?.let {
            it.visibility =
                if (BaseUserConfig.ins().carRewardRemindCount > 0) View.VISIBLE else View.GONE
        }

        mDressCollectionBottomBarTabDynamicRemind?.let {
            it.visibility =
                if (BaseUserConfig.ins().onMicQueueRewardRemindCount > 0) View.VISIBLE else View.GONE
        }

        mDressCollectionBottomBarTabInDynamicRemind?.let {
            it.visibility =
                if (BaseUserConfig.ins().inMicQueueRewardRemindCount > 0) View.VISIBLE else View.GONE
        }

        mDressCollectionBottomBarTabBubbleRemind?.let {
            it.visibility =
                if (BaseUserConfig.ins().chatBubbleRewardRemindCount > 0) View.VISIBLE else View.GONE
        }

        mDressCollectionBottomBarTabHomepageRemind?.let {
            it.visibility =
                if (BaseUserConfig.ins().profileRewardRemindCount > 0) View.VISIBLE else View.GONE
        }
    }
}
