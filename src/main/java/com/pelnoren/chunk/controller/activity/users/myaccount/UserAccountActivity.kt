/*
 * Shows the user's account screen: K bean and gold coin balances in a collapsing app bar above a
 * three-page ViewPager2 (K bean recharge, gold coin recharge, backpack) linked to a tab row. The
 * MVP base class gets its presenter and model from the two provide methods, and the IView
 * overrides receive the initial page, the balances and the bubble trigger. Selecting an item in a
 * BackpackListFragment fills a detail panel whose use and preview buttons run Runnables stored in
 * their view tags. The panel slides with the pager, and scrolling the app bar more than 100dp
 * since the last touch-down cancels the selection. Companion helpers build the launch intent with
 * type, room and backpack extras.
 */
package com.pelnoren.chunk.controller.activity.users.myaccount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.tools.other.RemindManager.IBackPackRemindListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.fragment.myaccount.backpack.BackpackFragment
import com.pelnoren.chunk.controller.fragment.myaccount.backpack.BackpackFragmentItemSelectedListener
import com.pelnoren.chunk.controller.fragment.myaccount.backpack.BackpackFragmentLifecycle
import com.pelnoren.chunk.controller.fragment.myaccount.backpack.BackpackListFragment
import com.pelnoren.chunk.controller.fragment.myaccount.backpack.IBackpackTypeUtil
import com.pelnoren.chunk.controller.fragment.myaccount.goldcoin.RechargeGoldCoinFragment
import com.pelnoren.chunk.controller.fragment.myaccount.goldcoin.RechargeGoldCoinFragment.IUpdateGoldListener
import com.pelnoren.chunk.controller.fragment.myaccount.kbean.RechargeKBeanFragment
import com.pelnoren.chunk.controller.fragment.myaccount.kbean.RechargeKBeanFragment.IUpdateKdListener
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.party.R
import kotlin.math.abs

/**
 * 用户账户界面
 */
class UserAccountActivity : BaseMVPFrameActivity<UserAccountContract.IPresenter, UserAccountContract.IModel>(), UserAccountContract.IView, BackpackFragmentLifecycle, IUpdateKdListener, IUpdateGoldListener, IBackPackRemindListener {
    /**
     * Its refreshing state is changed only by the fragment result listener in
     * registerRefreshResultListener.
     */
    private val mUserAccountSwipeRefresh: SwipeRefreshSmartMoreLayout by lazy { findViewById(R.id.userAccountSwipeRefresh) }
    private val app_bar: AppBarLayout by lazy { findViewById(R.id.app_bar) }
    private val userAccountActivity_tv_title: TopView by lazy { findViewById(R.id.userAccountActivity_tv_title) }
    private val userAccountActivity_v_kBeanBackground: View by lazy { findViewById(R.id.userAccountActivity_v_kBeanBackground) }
    private val userAccountActivity_tv_kBeanNum: TextView by lazy { findViewById(R.id.userAccountActivity_tv_kBeanNum) }
    private val userAccountActivity_v_goldCoinBackground: View by lazy { findViewById(R.id.userAccountActivity_v_goldCoinBackground) }
    private val userAccountActivity_tv_goldCoinNum: TextView by lazy { findViewById(R.id.userAccountActivity_tv_goldCoinNum) }
    private val userAccountActivity_tl_tabs: MaterialTabLayout by lazy { findViewById(R.id.userAccountActivity_tl_tabs) }
    private val userAccountActivity_vp_content: ViewPager2 by lazy { findViewById(R.id.userAccountActivity_vp_content) }
    /**
     * Bound to the backpackItemDesc id; this whole panel is what slides with the pager and is
     * shown or hidden on backpack selection.
     */
    private val userAccountActivity_cl_backpackItemArea: ConstraintLayout by lazy { findViewById(R.id.userAccountActivity_cl_backpackItemDesc) }
    private val userAccountActivity_tv_backpackItemName: TextView by lazy { findViewById(R.id.userAccountActivity_tv_backpackItemName) }
    private val userAccountActivity_tv_backpackItemTime: TextView by lazy { findViewById(R.id.userAccountActivity_tv_backpackItem_time) }
    private val userAccountActivity_tv_backpackItemCount: TextView by lazy { findViewById(R.id.userAccountActivity_tv_backpackItemCount) }
    private val userAccountActivity_tv_backpackItemDesc: TextView by lazy { findViewById(R.id.userAccountActivity_tv_backpackItemDesc) }
    private val tvExtra: BaseEmojiTextView by lazy { findViewById(R.id.tvExtra) }
    private val userAccountActivity_tv_previewBackpackItem: TextView by lazy { findViewById(R.id.userAccountActivity_tv_previewBackpackItem) }
    private val userAccountActivity_tv_useBackpackItem: TextView by lazy { findViewById(R.id.userAccountActivity_tv_useBackpackItem) }
    private var backpackFragment: BackpackFragment? = null
    /**
     * Latest app bar offset, written on every offset change; copied into mVerticalOffset on each
     * touch-down.
     */
    private var mCurrentVerticalOffset = 0
    /**
     * Offset snapshot taken at the start of the current gesture; the scroll distance is measured
     * against it.
     */
    private var mVerticalOffset = 0
    /**
     * 100dp converted to pixels once, when the activity object is constructed.
     */
    private val dp100: Int = DipPxConversion.dip2px(100f)
    override fun providePresenter(): UserAccountContract.IPresenter? {
        return UserAccountPresenter()
    }

    override fun provideModel(): UserAccountContract.IModel? {
        return UserAccountModel()
    }

    override fun onInitFuture() {
        supportStatusBar(true)
    }

    /**
     * The pager has no adapter, and so no pages, until this runs. An initialPagePosition outside
     * 0..2, for example 5 or -1, is ignored and the pager stays on its default first page.
     */
    override fun onReceivedInitialParams(sourceRoomId: String?, sourceRoomType: String?,
                                         initialPagePosition: Int, backpackType: String?) {
        // Page order is fixed: 0 K bean, 1 gold, 2 backpack. Any position other than the gold and
        // backpack constants falls to the K bean page, which covers TYPE_KD.
        userAccountActivity_vp_content.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    TYPE_GOLD -> RechargeGoldCoinFragment.newInstance(sourceRoomId, sourceRoomType)
                    // The reference is kept so app bar scrolling can cancel the selection. It is
                    // set when the pager creates this page. After a fragment is restored, it is
                    // looked up from the fragment manager when the app bar scrolls.
                    TYPE_BACK_PACK -> BackpackFragment.newInstance(backpackType).also { backpackFragment = it }
                    else -> RechargeKBeanFragment.newInstance(sourceRoomId, sourceRoomType)
                }
            }

            // Three pages always; the tab mediator creates exactly one tab per page.
            override fun getItemCount(): Int {
                return TYPE_COUNT
            }
        }
        initTab()
        if (initialPagePosition in 0 until TYPE_COUNT) {
            // No smooth scroll, so the pager jumps straight to the page without animating through
            // the others.
            userAccountActivity_vp_content.setCurrentItem(initialPagePosition, false)
        }
        userAccountActivity_vp_content.requestTransform()
        // Typeface.createFromAsset throws if the font file is absent from assets, so this asset
        // must ship with the app.
        val typeface = Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf")
        userAccountActivity_tv_kBeanNum.typeface = typeface
        userAccountActivity_tv_goldCoinNum.typeface = typeface
    }

    /**
     * The tab texts must stay in the same order as the pages, since the mediator indexes them by
     * page position.
     */
    private fun initTab() {
        val tabTexts = ArrayList<String>()
        tabTexts.add(resources.getString(R.string.user_profile_account_k_dou))
        tabTexts.add(resources.getString(R.string.user_profile_account_gold))
        tabTexts.add(resources.getString(R.string.user_profile_account_backpack))
        val unSelectColor = ContextCompat.getColor(this, R.color.yc_50b)
        val selectColor = ContextCompat.getColor(this, R.color.color_ff583c)
        TabLayoutMediator(userAccountActivity_tl_tabs, userAccountActivity_vp_content) { tab: TabLayout.Tab, position: Int ->
            if (position == 2) {
                tab.setCustomView(R.layout.tab_view_backpack)
                tab.customView?.findViewById<TextView>(R.id.tv_tab_title)?.text = tabTexts[2]
                tab.customView?.findViewById<RemindLampView>(R.id.tab_remind)?.visibility = if (BaseUserConfig.ins().backPackRemindTotalCount > 0) View.VISIBLE else View.GONE
            } else {
                tab.text = tabTexts[position]
            }
        }.attach()
        // Only tabs with a custom view are recoloured here, which means only the backpack tab;
        // plain text tabs keep the TabLayout's own colours.
        userAccountActivity_tl_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(selectColor)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.apply {
                    findViewById<TextView>(R.id.tv_tab_title)?.setTextColor(unSelectColor)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // 背包提醒显示
        RemindManager.instance().setOnBackPackRemindChangeListener(this)
    }


    /**
     * Shows the raw values without any number formatting, unlike the item count in the backpack
     * panel.
     */
    override fun onReceivedUserKBeanNumAndGoldCoinNum(kBeanNum: Long, goldCoinNum: Long) {
        userAccountActivity_tv_kBeanNum.text = kBeanNum.toString()
        userAccountActivity_tv_goldCoinNum.text = goldCoinNum.toString()
    }

    override fun onReceivedShowAccount() {
        // Waits for layout so the popup is anchored to a measured right text view. The listener
        // removes itself first, so the bubble and the setMyProfileAccountShow(1) call happen only
        // once per call of this method.
        userAccountActivity_tv_title.rightTextView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                userAccountActivity_tv_title.rightTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                PopupHint.make(PopupConfig.Type.DarkBelow, this@UserAccountActivity, userAccountActivity_tv_title.rightTextView, R.string.user_profile_account_bubble)
                        .show(5000)
                HelperUtils.getHelperAppInstance().setMyProfileAccountShow(1)
            }
        })
    }

    override fun initViews() {
        // The views are lazy findViewById lookups, so none of them may be touched before the
        // layout is set here.
        setContentView(R.layout.user_account_activity)
        supportTitleView(userAccountActivity_tv_title, true)
        userAccountActivity_tv_title.initCommonTop(R.string.user_home_page_my_account)
        userAccountActivity_tv_title.setRightTextViewEnable(true)
        userAccountActivity_tv_title.setRightTextViewText(R.string.consume_record)
        // With three pages and a limit of 2, the other two pages are within the limit from any
        // page, so all three fragments are kept alive.
        userAccountActivity_vp_content.offscreenPageLimit = 2
        // ViewPager2's first child is its internal RecyclerView. Turning off nested scrolling
        // keeps its scrolls from being reported to nested-scrolling parents.
        val recyclerView = userAccountActivity_vp_content.getChildAt(0)
        if (recyclerView is RecyclerView) {
            recyclerView.isNestedScrollingEnabled = false
        }
        // No click branch matches this panel, so clicking it does nothing. Setting the listener
        // does make the panel clickable, so taps on it are consumed and do not reach views
        // beneath.
        userAccountActivity_cl_backpackItemArea.setOnClickListener(mClickListener)
        userAccountActivity_tv_title.rightTextView.setOnClickListener(mClickListener)
        userAccountActivity_v_kBeanBackground.setOnClickListener(mClickListener)
        userAccountActivity_v_goldCoinBackground.setOnClickListener(mClickListener)
        userAccountActivity_tv_useBackpackItem.setOnClickListener(mClickListener)
        userAccountActivity_tv_previewBackpackItem.setOnClickListener(mClickListener)
        // verticalOffset is 0 when the bar is fully expanded and negative as it collapses. Example
        // at dp100 = 300px: a gesture that starts at -50 and reaches -400 differs by 350 > 300, so
        // the backpack selection is cancelled.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset: Int ->
            mCurrentVerticalOffset = verticalOffset
            if (abs(mVerticalOffset - verticalOffset) > dp100) {
                if (backpackFragment == null) {
                    backpackFragment = supportFragmentManager.fragments.filterIsInstance<BackpackFragment>().firstOrNull()
                }
                backpackFragment?.cancelSelected()
            }
        })
        // The page callback is registered only once the panel has a real height, because both the
        // initial position and the slide use that height. The listener is removed after the first
        // layout with a non-zero height.
        userAccountActivity_cl_backpackItemArea.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (userAccountActivity_cl_backpackItemArea.height > 0) {
                    userAccountActivity_cl_backpackItemArea.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Starts fully visible on the backpack page; on any other page it is pushed
                    // down by its own height, out of view.
                    userAccountActivity_cl_backpackItemArea.translationY = if (userAccountActivity_vp_content.currentItem == 2) 0f else userAccountActivity_cl_backpackItemArea.height.toFloat()
                    userAccountActivity_vp_content.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            // Example with a 300px panel: on position 1 with offset 0.5 the
                            // translation is 300 × |1 − 2 + 0.5| = 150px, and with offset 0 it is
                            // 300px, fully hidden.
                            if (position >= 1 && position < 3) {
                                // Positions 1 and 2 reach this branch.
                                // positionOffset is 0 when the page is fully settled, so the panel
                                // sits fully visible at translationY 0 on position 2. For position 1
                                // swiping toward 2, the panel slides in with the offset. Example:
                                // with a height of 300px and position 2, an offset of 0 gives 0px.
                                userAccountActivity_cl_backpackItemArea.translationY = userAccountActivity_cl_backpackItemArea.height * abs(position - 2 + positionOffset)
                            } else {
                                // Position 0, including a swipe from page 0 toward page 1, keeps
                                // the panel a full height down.
                                userAccountActivity_cl_backpackItemArea.translationY = userAccountActivity_cl_backpackItemArea.height.toFloat()
                            }
                        }
                    })
                }
            }
        })
        registerRefreshResultListener()
    }

    override fun initData() {
    }

    /**
     * Results must be posted to the activity's supportFragmentManager under "request_key". The
     * listener follows this activity's lifecycle. A missing "result_key" reads as false and stops
     * the refresh indicator.
     */
    private fun registerRefreshResultListener() {
        //背包刷新逻辑
        supportFragmentManager.setFragmentResultListener("request_key", this) { requestKey: String, result: Bundle ->
            when (requestKey) {
                "request_key" -> {
                    val isRefreshing =
                            result.getBoolean("result_key")
                    mUserAccountSwipeRefresh.isRefreshing = isRefreshing
                }
            }
        }
    }

    /**
     * Each backpack list fragment passed here shares one selection listener, so the most recent
     * selection from any list fills the panel.
     */
    override fun onFragmentCreated(fragment: BackpackListFragment) {
        fragment.mBackpackFragmentItemSelectedListener = mBackpackItemSelectedListener
    }

    override fun onKdChanged() {
        // Reads the balance from BaseUserConfig rather than from a parameter, so the config must
        // already hold the new value when this is called.
        userAccountActivity_tv_kBeanNum.text = BaseUserConfig.ins().kdNum.toString()
    }

    override fun onGoldCoinChanged() {
        // Reads from BaseUserConfig in the same way; it must be updated before this callback.
        userAccountActivity_tv_goldCoinNum.text = BaseUserConfig.ins().goldCoinNum.toString()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Taking the snapshot before dispatch means the 100dp threshold is measured from where the
        // current gesture began.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            mVerticalOffset = mCurrentVerticalOffset
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Views are matched by identity. The use and preview buttons run whatever Runnable the
     * selection listener left in their tag; a null or non-Runnable tag makes the click do nothing.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                if (v == userAccountActivity_v_kBeanBackground) {
                    userAccountActivity_vp_content.setCurrentItem(TYPE_KD)
                } else if (v == userAccountActivity_v_goldCoinBackground) {
                    userAccountActivity_vp_content.setCurrentItem(TYPE_GOLD)
                } else if (v == userAccountActivity_tv_title.rightTextView) {
                    // mPresenter comes from the MVP base class, which obtained it through
                    // providePresenter.
                    mPresenter.openConsumedRecordPage()
                } else if (v == userAccountActivity_tv_useBackpackItem) {
                    val tag = userAccountActivity_tv_useBackpackItem.tag
                    if (tag is Runnable) {
                        tag.run()
                    }
                } else if (v == userAccountActivity_tv_previewBackpackItem) {
                    val tag = userAccountActivity_tv_previewBackpackItem.tag
                    if (tag is Runnable) {
                        tag.run()
                    }
                }
            }
        }
    }

    override fun onRemindAllClear() {
        // Index 2 is the backpack tab, the only one with a custom view. The null-safe chain makes
        // this a no-op if the tab or its view does not exist yet.
        val tab = userAccountActivity_tl_tabs.getTabAt(2)
        val customView = tab?.customView
        customView?.findViewById<RemindLampView>(R.id.tab_remind)?.visibility = View.GONE
    }

    private val mBackpackItemSelectedListener: BackpackFragmentItemSelectedListener = object : BackpackFragmentItemSelectedListener {
        // A null item hides the panel with INVISIBLE, which keeps its layout space, unlike the
        // GONE used on the inner views.
        override fun onBackpackItemSelected(item: BackpackItemDetailEntity?, operationCallback: Runnable?, previewCallback: Runnable?) {
            if (item != null) {
                val decorationInfo = item.decorationInfo
                var validUseDayHintContent: String?
                if (decorationInfo != null) {
                    // The day count is both the plural quantity and the format argument; for
                    // example, a day of 7 selects the plural form for 7 and inserts 7.
                    validUseDayHintContent = userAccountActivity_tv_backpackItemName.context.resources.getQuantityString(R.plurals.back_pack_item_use_hint_name, decorationInfo.day, decorationInfo.day)
                    userAccountActivity_tv_backpackItemName.text = item.getName()
                    userAccountActivity_tv_backpackItemTime.text = validUseDayHintContent
                    userAccountActivity_tv_backpackItemTime.visibility = View.VISIBLE
                    userAccountActivity_tv_previewBackpackItem.visibility = View.VISIBLE
                    userAccountActivity_tv_previewBackpackItem.tag = previewCallback
                } else {
                    userAccountActivity_tv_backpackItemName.text = item.getName()
                    userAccountActivity_tv_backpackItemTime.visibility = View.GONE
                    userAccountActivity_tv_previewBackpackItem.visibility = View.GONE
                    userAccountActivity_tv_previewBackpackItem.tag = null
                }
                userAccountActivity_tv_backpackItemCount.text = userAccountActivity_tv_backpackItemCount.context.resources.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(userAccountActivity_tv_backpackItemCount.context, item.num))
                userAccountActivity_tv_backpackItemDesc.text = LangManager.instance().findValidText("", item.memo)
                // Always replaced, even with null; a null callback makes the use button do nothing
                // when clicked.
                userAccountActivity_tv_useBackpackItem.tag = operationCallback
                // The hint variable is reused for the button label; the button shows only when the
                // item's msg has a non-empty button text.
                validUseDayHintContent = item.msg?.button
                if (!validUseDayHintContent.isNullOrEmpty()) {
                    userAccountActivity_tv_useBackpackItem.text = validUseDayHintContent
                    userAccountActivity_tv_useBackpackItem.visibility = View.VISIBLE
                } else {
                    userAccountActivity_tv_useBackpackItem.visibility = View.GONE
                }
                userAccountActivity_cl_backpackItemArea.visibility = View.VISIBLE
                // A "memento" item shows the extra text and forces the preview button visible with
                // previewCallback, overriding a hidden preview from the no-decoration branch
                // above.
                if ("memento" == item.type) {
                    tvExtra.visibility = View.VISIBLE
                    tvExtra.setFontHighlight(true)
                    tvExtra.text = item.memoExtra
                    userAccountActivity_tv_previewBackpackItem.visibility = View.VISIBLE
                    userAccountActivity_tv_previewBackpackItem.tag = previewCallback
                } else {
                    tvExtra.visibility = View.GONE
                }
            } else {
                userAccountActivity_cl_backpackItemArea.visibility = View.INVISIBLE
            }
        }

    }

    companion object {
        /**
         * These values also serve as page indices for the pager and the tab positions.
         */
        const val TYPE_KD = 0 //K豆
        const val TYPE_GOLD = 1 //金币
        const val TYPE_BACK_PACK = 2 //背包
        private const val TYPE_COUNT = 3

        @JvmStatic
        fun open(context: Context?, type: Int = 0, roomId: String? = null): Boolean {
            // Forwards with a null roomType and no backpack tab.
            return open(context, type, roomId, null)
        }

        @JvmStatic
        fun open(context: Context?, type: Int = 0, roomId: String? = null, roomType: String? = null): Boolean {
            // Past this check the context is non-null, so buildIntent returns an intent and the
            // method starts it and returns true.
            if (context == null) {
                return false
            }
            val intent = buildIntent(context, type, roomId, roomType, null)
            if (intent != null) {
                context.startActivity(intent)
                return true
            }
            return false
        }

        /**
         * 针对于背包特殊跳转使用
         */
        @JvmStatic
        fun openBackPack(context: Context?, @IBackpackTypeUtil.IBackpackType decorationType: String = "decoration"): Boolean {
            // Opens on the backpack page and passes decorationType as the backpack tab extra; the
            // default is "decoration".
            if (context == null) {
                return false
            }
            val intent = buildIntent(context, TYPE_BACK_PACK, null, null, decorationType)
            if (intent != null) {
                context.startActivity(intent)
                return true
            }
            return false
        }

        /**
         * "type" and "back_pack_type" are always put, the latter possibly null; type is not
         * range-checked here. Room extras are added only when non-empty.
         */
        fun buildIntent(context: Context?, type: Int = TYPE_KD, roomId: String? = null, roomType: String? = null, backpackTab: String? = null): Intent? {
            if (context == null) {
                return null
            }
            val intent = Intent(context, UserAccountActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("back_pack_type", backpackTab)
            if (!roomId.isNullOrEmpty()) {
                intent.putExtra("room_id", roomId)
            }
            if (!roomType.isNullOrEmpty()) {
                intent.putExtra("room_type", roomType)
            }
            // Starting an activity from a non-Activity context such as an application context
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }
    }
}
