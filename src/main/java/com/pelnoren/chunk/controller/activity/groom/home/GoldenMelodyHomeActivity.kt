/*
 * Hosts a four-page ViewPager2 (home, room list, ranking, record) inside one pull-to-refresh
 * layout, with a row of four custom tabs that are restyled whenever a page is selected. The four
 * fragments are created once as fields, returned by the adapter, and each is given this activity
 * as its callback. Their requests go to the presenter, and the results come back through the view
 * methods and are passed to the record fragment. A cached ResponseGoldenMelodyEntity holds the
 * pending reward lists. Each successful claim calls remove on it with the claimed reward id before
 * the record fragment is updated.
 */
package com.pelnoren.chunk.controller.activity.groom.home

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.GoldenMelodyHomeFragment
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.GoldenMelodyRankingFragment
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.GoldenMelodyRecordFragment
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordOtherFragment
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.GoldenMelodyRoomFragment
import com.pelnoren.party.R

class GoldenMelodyHomeActivity : BaseMVPFrameActivity<GoldenMelodyHomeContract.IPresenter, GoldenMelodyHomeContract.IModel>(), GoldenMelodyHomeContract.IView, GoldenMelodyFragmentCallback {

    /**
     * Assigned in initViews. Until then setRefreshing and the refresh dispatch do nothing.
     */
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    /**
     * Last notice result, exposed to the fragments through responseEntity. It is set to null when
     * the notice request fails, and the claim callbacks change its lists in place.
     */
    private var responseGoldenMelodyEntity: ResponseGoldenMelodyEntity? = null
    /**
     * The adapter's createFragment returns these same instances, so direct calls such as
     * room.refreshData() or record.onReceived... reach the objects handed to the pager.
     */
    private val home = GoldenMelodyHomeFragment()
    private val room = GoldenMelodyRoomFragment()
    private val record = GoldenMelodyRecordFragment()
    private val ranking = GoldenMelodyRankingFragment()
    /**
     * Icon edge length in px for the selected tab. dp24 is the unselected size. Both are converted
     * on first use.
     */
    private val dp37 by lazy {
        DipPxConversion.dip2px(37f)
    }
    private val dp24 by lazy {
        DipPxConversion.dip2px(24f)
    }
    /**
     * One 200 ms bounds transition is shared by all tabs and animates the icon growing or
     * shrinking between the two sizes.
     */
    private val transition by lazy {
        ChangeBounds().also {
            it.duration = 200
        }
    }

    /**
     * Reloads the room list. It runs when page 1 is selected and when the activity resumes while
     * page 1 is showing.
     */
    fun refreshData() {
        room.refreshData()
    }

    override fun onPostResume() {
        super.onPostResume()
        if (viewPager?.currentItem == 1) {
            refreshData()
        }
    }

    /**
     * setContentView must come before any lazy view field below is read, because each field
     * resolves its view with findViewById on first access and keeps the result.
     */
    override fun initViews() {
        supportStatusBar(false)
        setContentView(R.layout.guess_song_home_layout)

        swipeRefreshLayout = findViewById(R.id.goldenMelodyHomeActivity_swipeRefreshSmartMoreLayout)
        swipeRefreshLayout?.let {
            supportTitleView(it, true)
            it.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Indices follow the adapter order: 0 home, 1 room, 2 ranking, 3 record. Any
                    // other value does nothing.
                    when (viewPager?.currentItem) {
                        0 -> home.onRefresh()
                        1 -> room.onRefresh()
                        2 -> ranking.onRefresh()
                        3 -> record.onRefresh()
                    }
                }

                // Load-more is not handled, so pulling up has no effect here.
                override fun onLoadMore() {
                }

            })
        }
        // All four tabs share mClickListener, which chooses the page from the clicked view's id.
        homeTab?.setOnClickListener(mClickListener)
        roomTab?.setOnClickListener(mClickListener)
        rankingTab?.setOnClickListener(mClickListener)
        recordTab?.setOnClickListener(mClickListener)
        viewPager?.let {
            it.registerOnPageChangeCallback(onPageChangeCallback)
            // The pager's own saved state is turned off, so after recreation it does not restore
            // its page or fragment state, and this method selects page 0 again.
            it.setSaveEnabled(false)
            it.adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
                // The count is fixed at 4, so the else branch in createFragment is never reached.
                override fun getItemCount() = 4

                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        0 -> home
                        1 -> room
                        2 -> ranking
                        3 -> record
                        else -> record
                    }
                }
            }
            it.setCurrentItem(0, false)
        }

        // Each fragment gets this activity as its GoldenMelodyFragmentCallback, which is how their
        // clicks and requests reach the presenter.
        home.setCallback(this)
        room.setCallback(this)
        record.setCallback(this)
        ranking.setCallback(this)
    }

    override fun initData() {
    }

    override fun providePresenter(): GoldenMelodyHomeContract.IPresenter = GoldenMelodyHomePresenter()

    override fun provideModel(): GoldenMelodyHomeContract.IModel = GoldenMelodyHomeModel()

    /**
     * Applies the selected or unselected icon, size, text colour, text size and background to one
     * tab. It returns whether the selection state changed since the previous call for the same
     * icon. The icon's tag stores the last isSelect value. For example, on the first call the tag
     * is null, so the result is true. Calling again with true gives false, and then calling with
     * false gives true. The bounds transition only starts when the result is true.
     */
    private fun isAnimTabStyle(iv: ImageView?, selectRes: Int, unSelectRes: Int, tv: BaseTextView?, isSelect: Boolean, tabRoot: ViewGroup?): Boolean {
        var bool = false
        iv?.let {
            if (isSelect) {
                it.setImageResource(selectRes)
            } else {
                it.setImageResource(unSelectRes)
            }
            // Only LinearLayout and ConstraintLayout parents are resized, and an icon inside any
            // other parent keeps its size.
            if (iv.layoutParams is LinearLayout.LayoutParams) {
                (it.layoutParams as LinearLayout.LayoutParams).apply {
                    width = if (isSelect) dp37 else dp24
                    height = if (isSelect) dp37 else dp24
                }
            } else if (iv.layoutParams is ConstraintLayout.LayoutParams) {
                (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = if (isSelect) dp37 else dp24
                    height = if (isSelect) dp37 else dp24
                }
            }
            // Compares the boxed tag with isSelect. A missing tag or a different value counts as a
            // change.
            bool = !(it.tag != null && it.tag == isSelect)
            it.tag = isSelect
        }
        tv?.let {
            if (isSelect) {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_fe9a45))
                // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
                // scaling it a second time.
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.context.resources.getDimension(R.dimen.font_min))
            } else {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_fff3d8))
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.context.resources.getDimension(R.dimen.font_minimum))
            }
        }
        tabRoot?.let {
            if (isSelect) {
                it.setBackgroundResource(R.drawable.grab_tab_img_icnbg_android)
            } else {
                // Resource 0 clears the background of the unselected tab.
                it.setBackgroundResource(0)
            }
            // The transition is started on the tab root, so only that tab's bounds changes are
            // animated.
            if (bool) {
                TransitionManager.beginDelayedTransition(tabRoot, transition)
            }
        }
        return bool
    }

    /**
     * 刷新设置
     */
    override fun setRefreshing(refreshing: Boolean) {
        // Shows or hides the pull-to-refresh spinner. It is turned on before a record-page request
        // and turned off when a notice result arrives.
        swipeRefreshLayout?.isRefreshing = refreshing
    }

    override fun finishPage() {
        finish()
    }

    /**
     * Shows the reminder view when any of the three reward lists has entries. For example, sizes 0
     * + 2 + 0 give a non-zero total, so it is shown. The entity is then cached for later claims.
     */
    override fun onDisplayReminderLight(entity: ResponseGoldenMelodyEntity) {
        if (entity.MVPRewards.size +
                        entity.championRewards.size +
                        entity.songPoolRewards.size != 0) {
            wallRecent?.visibility = View.VISIBLE
        } else {
            wallRecent?.visibility = View.GONE
        }
        responseGoldenMelodyEntity = entity
    }

    /**
     * Count-based variant: zero hides the reminder view, and any other value shows it.
     */
    override fun onDisplayReminderLight(count: Int) {
        if (count == 0) {
            wallRecent?.visibility = View.GONE
        } else {
            wallRecent?.visibility = View.VISIBLE
        }
    }

    /**
     * Lets fragments read the cached notice entity. It is null before the first result and after a
     * failure.
     */
    override val responseEntity: ResponseGoldenMelodyEntity?
        get() = responseGoldenMelodyEntity

    /**
     * Jumps straight to the record page, index 3, without scrolling.
     */
    override fun onClickedRecord() {
        viewPager?.setCurrentItem(3, false)
    }

    /**
     * currentItem is passed on unchanged. onReceivedClickedRecordItemSucceed later uses it to
     * choose which reward list to update.
     */
    override fun onClickedRecordItem(tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int) {
        mPresenter.onClickedRecordItem(tag, currentItem)
    }

    override fun onClickedSpecialRecordItem(tag: GoldenMelodySpecialRewardItemEntity, go: Boolean, currentItem: Int) {
        mPresenter.onClickedSpecialRecordItem(tag, go, currentItem)
    }

    override fun onClickedSongPoolSpecialRecordItem(tag: GoldenMelodySongPoolRewardEntity) {
        mPresenter.onClickedSongPoolSpecialRecordItem(tag)
    }

    /**
     * pos is passed through and comes back in onReceivedCollectAccompanySuccess, so the record
     * fragment can update that row.
     */
    override fun onRequestCollectAccompany(pool: GoldenMelodySongPoolEntity, pos: Int) {
        mPresenter.onRequestCollectAccompany(pool, pos)
    }

    override fun hasReceivedGoldenMelodyNotice(): Boolean {
        return mPresenter.hasReceivedGoldenMelodyNotice()
    }

    /**
     * Forwards to the presenter's onReceivedGrabInformationNotice.
     */
    override fun onReceivedGoldenMelodyNotice() {
        mPresenter.onReceivedGrabInformationNotice()
    }

    /**
     * Shows the permission dialog. The system result returns through mActivityResultLauncher and
     * is published on EventProxy.
     */
    override fun onReceivedRequestPermission(voiceSeatsBluetooth: PermissionsTypeV2, simpleIonDialogClickListener: SimpleIonDialogClickListener) {
        mPermissionNoticeUtils.showDialogOfNew(this, voiceSeatsBluetooth, simpleIonDialogClickListener)
    }

    /**
     * Shows the spinner first. The notice callbacks call setRefreshing(false) to hide it again.
     */
    override fun onRequestGoldenMelodyRecordOtherFragment(offsetTime: Long, callback: GoldenMelodyRecordOtherFragment.SongPoolCallBack) {
        setRefreshing(true)
        mPresenter.onRequestGoldenMelodyRecordOtherFragment(offsetTime, callback)
    }

    override fun onReceivedClickedRecordItemSucceed(tag: GoldenMelodyRewardSingleItemEntity, currentItem: Int) {
        // currentItem 0 updates championRewards and 1 updates MVPRewards. Any other value changes
        // no list but still refreshes the record fragment.
        when (currentItem) {
            0 -> {
                responseGoldenMelodyEntity?.championRewards?.remove(tag.rewardId)
            }
            1 -> {
                responseGoldenMelodyEntity?.MVPRewards?.remove(tag.rewardId)
            }
            else -> {
            }
        }
        // The record fragment gets the updated entity first, then the item-level result for the
        // claimed reward.
        record.onReceivedGoldenMelodyNoticeSucceed(responseGoldenMelodyEntity)
        record.onReceivedClickedRecordItemSucceed(tag)
    }

    override fun onReceivedClickedSpecialRecordItemSucceed(tag: GoldenMelodySpecialRewardItemEntity, currentItem: Int) {
        when (currentItem) {
            0 -> {
                responseGoldenMelodyEntity?.championRewards?.remove(tag.rewardId)
            }
            1 -> {
                responseGoldenMelodyEntity?.MVPRewards?.remove(tag.rewardId)
            }
            else -> {
            }
        }
        record.onReceivedGoldenMelodyNoticeSucceed(responseGoldenMelodyEntity)
        record.onReceivedClickedSpecialRecordItemSucceed(tag)
    }

    override fun onReceivedSongPoolSpecialRecordItemSucceed(tag: GoldenMelodySongPoolRewardEntity) {
        // Song-pool claims always update songPoolRewards, with no index to choose a list.
        responseGoldenMelodyEntity?.songPoolRewards?.remove(tag.rewardId)
        record.onReceivedGoldenMelodyNoticeSucceed(responseGoldenMelodyEntity)
        record.onReceivedSongPoolSpecialRecordItemSucceed(tag)
    }

    override fun onReceivedCollectAccompanySuccess(pos: Int) {
        record.onReceivedCollectAccompanySuccess(pos)
    }

    /**
     * A failure is treated as an empty result: the spinner stops, the cache becomes null and the
     * record fragment receives null.
     */
    override fun onReceivedGoldenMelodyNoticeFailed() {
        onReceivedGoldenMelodyNoticeSucceed(null)
    }

    /**
     * Stops the spinner, replaces the cached entity and passes the same entity to the record
     * fragment.
     */
    override fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity?) {
        setRefreshing(false)
        responseGoldenMelodyEntity = entity
        record.onReceivedGoldenMelodyNoticeSucceed(entity)
    }

    /**
     * Lets fragments switch pages through the callback interface.
     */
    override fun setCurrentItem(index: Int, smoothScroll: Boolean) {
        viewPager?.setCurrentItem(index, smoothScroll)
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started. The result is published on EventProxy under the hash code of
     * mPermissionNoticeUtils. The lambda reads that field only when the result arrives, after it
     * has been assigned.
     */
    private val mActivityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
    }
    /**
     * Declared after the launcher because it takes the launcher in its constructor.
     */
    private val mPermissionNoticeUtils: PermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
    /**
     * Each view field is looked up on first access. If it is read before setContentView in
     * initViews, findViewById returns null and lazy keeps that null.
     */
    private val homeTab by lazy {
        findViewById<ViewGroup>(R.id.goldenMelodyHomeActivity_home)
    }
    private val homeIcon by lazy {
        findViewById<ImageView>(R.id.goldenMelodyHomeActivity_homeIcon)
    }
    private val homeText by lazy {
        findViewById<BaseTextView>(R.id.goldenMelodyHomeActivity_homeText)
    }
    private val roomTab by lazy {
        findViewById<ViewGroup>(R.id.goldenMelodyHomeActivity_room)
    }
    private val roomIcon by lazy {
        findViewById<ImageView>(R.id.goldenMelodyHomeActivity_roomIcon)
    }
    private val roomText by lazy {
        findViewById<BaseTextView>(R.id.goldenMelodyHomeActivity_roomText)
    }

    private val rankingTab by lazy {
        findViewById<ViewGroup>(R.id.goldenMelodyHomeActivity_ranking)
    }
    private val rankingIcon by lazy {
        findViewById<ImageView>(R.id.goldenMelodyHomeActivity_rankingIcon)
    }
    private val rankingText by lazy {
        findViewById<BaseTextView>(R.id.goldenMelodyHomeActivity_rankingText)
    }

    private val recordTab by lazy {
        findViewById<ViewGroup>(R.id.goldenMelodyHomeActivity_record)
    }
    private val recordIcon by lazy {
        findViewById<ImageView>(R.id.goldenMelodyHomeActivity_recordIcon)
    }
    private val recordText by lazy {
        findViewById<BaseTextView>(R.id.goldenMelodyHomeActivity_recordText)
    }

    /**
     * Reminder view toggled by the two onDisplayReminderLight overloads.
     */
    private val wallRecent by lazy {
        findViewById<View>(R.id.goldenMelodyRecordOtherFragmentAdapter_wallRecent)
    }
    private val viewPager by lazy {
        findViewById<ViewPager2>(R.id.goldenMelodyHomeActivity_viewPager2)
    }
    /**
     * Maps each tab id to its page index, with a short vibration. The page change callback then
     * restyles the tabs, so this listener does not touch tab styles itself.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view is ignored before reading its id.
            if (v == null) {
                return
            }
            when (v.id) {
                R.id.goldenMelodyHomeActivity_home -> {
                    VibratorHelper.vibratorTick(v.context)

                    viewPager?.setCurrentItem(0, false)
                }
                R.id.goldenMelodyHomeActivity_room -> {
                    VibratorHelper.vibratorTick(v.context)

                    viewPager?.setCurrentItem(1, false)
                }
                R.id.goldenMelodyHomeActivity_ranking -> {
                    VibratorHelper.vibratorTick(v.context)

                    viewPager?.setCurrentItem(2, false)
                }
                R.id.goldenMelodyHomeActivity_record -> {
                    VibratorHelper.vibratorTick(v.context)

                    viewPager?.setCurrentItem(3, false)
                }
            }
        }
    }
    /**
     * On every page selection all four tabs are restyled, and only the tab whose index matches
     * position is marked selected. Selecting page 1 also reloads the room list.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (position == 1) {
                refreshData()
            }
            // The return value is not used here. Each call starts its own transition only when
            // that tab's state actually changed.
            isAnimTabStyle(
                    homeIcon, R.drawable.grab_icn_home_selected_74,
                    R.drawable.grab_icn_home_48,
                    homeText, position == 0,
                    homeTab)
            isAnimTabStyle(
                    roomIcon, R.drawable.grab_icn_roomlist_selected_74,
                    R.drawable.grab_icn_roomlist_48,
                    roomText, position == 1,
                    roomTab)
            isAnimTabStyle(
                    rankingIcon, R.drawable.grab_icn_ranking_selected_74,
                    R.drawable.grab_icn_ranking_48,
                    rankingText, position == 2,
                    rankingTab)
            isAnimTabStyle(
                    recordIcon, R.drawable.grab_icn_record_selected_74,
                    R.drawable.grab_icn_record_48,
                    recordText, position == 3,
                    recordTab)
        }
    }
}
