/*
 * Hosts four room lists (friends playing, controlled, collected and recent rooms) as ViewPager2
 * pages under a tab bar, with one shared pull-to-refresh layout, and two buttons that enter a room
 * directly. Each fragment reports load-more, enter and delete requests through
 * MyRoomFragmentCallback, and the activity forwards them to the presenter. The presenter answers
 * through the IView callbacks, which hand each result to the matching fragment and always clear
 * the refresh spinner. A page is loaded when it is first selected with no data yet, or when the
 * user pulls to refresh while it is showing.
 */
package com.pelnoren.chunk.controller.activity.users.room

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.branch.BranchAnalysis
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.room.fr.CollectionRoomFragment
import com.pelnoren.chunk.controller.activity.users.room.fr.ControlRoomFragment
import com.pelnoren.chunk.controller.activity.users.room.fr.FriendsPlayingFragment
import com.pelnoren.chunk.controller.activity.users.room.fr.MyRoomFragmentCallback
import com.pelnoren.chunk.controller.activity.users.room.fr.RecentRoomFragment
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

import java.util.ArrayList

/**
 * Acts as the MVP view for MyRoomContract and as the callback shared by all four page fragments.
 */
class MyRoomActivity : BaseMVPFrameActivity<MyRoomContract.IPresenter, MyRoomContract.IModel>(), MyRoomContract.IView, MyRoomFragmentCallback {

    /**
     * Views are looked up lazily, so none of these properties may be read before setContentView
     * runs in initViews.
     */
    private val myRoomActivity_titleView by lazy<DesignV100TitleView> { findViewById(R.id.myRoomActivity_titleView) }
    private val myRoomActivity_leftImageView by lazy<View> { findViewById(R.id.myRoomActivity_leftImageView) }
    private val myRoomActivity_rightImageView by lazy<View> { findViewById(R.id.myRoomActivity_rightImageView) }
    private val myRoomActivity_pageTabView by lazy<MaterialTabLayout> { findViewById(R.id.myRoomActivity_pageTabView) }
    private val myRoomActivity_viewPager2 by lazy<ViewPager2> { findViewById(R.id.myRoomActivity_viewPager2) }
    private val swipeRefreshSmartMoreLayout by lazy<SwipeRefreshSmartMoreLayout> { findViewById(R.id.swipeRefreshSmartMoreLayout) }

    /**
     * Created during construction, but the lazy views it compares against are only looked up when
     * a click arrives.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Compares the clicked view against the two header buttons; any other view is ignored.
            when (v) {
                myRoomActivity_leftImageView -> {
                    // Passes an empty room id, the Normal room type and the source "myRoom"; the
                    // analytics event after it uses the current user id.
                    EnterRoomUtils(this@MyRoomActivity).enterRoom("", RoomConfig.RoomTypeEnum.Normal, "myRoom")
                    BranchAnalysis().eventCustom(this@MyRoomActivity, "click_mine_myroom", BaseUserConfig.ins().getUserId())
                }
                myRoomActivity_rightImageView -> {
                    // The same call with the VoiceChat type and the source "homepage", followed by
                    // the same event name as the left button.
                    EnterRoomUtils(this@MyRoomActivity).enterRoom("", RoomConfig.RoomTypeEnum.VoiceChat, "homepage")
                    BranchAnalysis().eventCustom(this@MyRoomActivity, "click_mine_myroom", BaseUserConfig.ins().getUserId())
                }
            }
        }
    }


    // After recreation the pager restores its fragments under the tag "f" + position, so those
    // restored instances are reused here when present.
    private val friendsPlayingFragment by lazy { supportFragmentManager.findFragmentByTag("f0") as? FriendsPlayingFragment ?: FriendsPlayingFragment() }
    /**
     * These tag numbers follow the page positions in createFragment (control is page 1, collection
     * is page 2), not the order the properties are declared in.
     */
    private val collectionRoomFragment by lazy { supportFragmentManager.findFragmentByTag("f2") as? CollectionRoomFragment ?: CollectionRoomFragment() }
    private val controlRoomFragment by lazy { supportFragmentManager.findFragmentByTag("f1") as? ControlRoomFragment ?: ControlRoomFragment() }
    private val recentRoomFragment by lazy { supportFragmentManager.findFragmentByTag("f3") as? RecentRoomFragment ?: RecentRoomFragment() }
    override fun initViews() {
        supportStatusBar(true)
        // Must come before any lazy view property below is read, because each of them calls
        // findViewById on this layout.
        setContentView(R.layout.my_room_layout)
        supportTitleView(myRoomActivity_titleView, true)


        myRoomActivity_titleView.changeTitleText(resources.getString(R.string.party_home_tab_title_my_room))
        val myRoomActivity_viewPager2 = this.myRoomActivity_viewPager2
        // Registered before the adapter is set and before setCurrentItem, so the programmatic
        // switch to page 1 below also reaches onPageSelected.
        myRoomActivity_viewPager2.registerOnPageChangeCallback(onPageChangeCallback)
        // With a limit of 4 and only four pages, every page fragment stays created once built, so
        // their loaded lists survive tab switches.
        myRoomActivity_viewPager2.offscreenPageLimit = 4
        myRoomActivity_viewPager2.adapter = object : FragmentStateAdapter(this@MyRoomActivity.supportFragmentManager, lifecycle) {
            // The page count comes from titles, so adding a page means extending titles,
            // createFragment, the refresh dispatch and onPageSelected together.
            override fun getItemCount(): Int = titles.size

            // Returns the single lazy instance for each position rather than a new fragment, so
            // presenter results delivered through these properties reach the fragment on screen.
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> friendsPlayingFragment
                    1 -> controlRoomFragment
                    2 -> collectionRoomFragment
                    else -> recentRoomFragment
                }
            }
        }
        // Opens on the controlled-rooms page (index 1) without animation, instead of the first
        // tab.
        myRoomActivity_viewPager2.setCurrentItem(1, false)
        // The lambda maps a page index to its string resource in titles for the tab label.
        myRoomActivity_pageTabView.attachTabText2(myRoomActivity_viewPager2, true, false) {
            titles[it]
        }
        myRoomActivity_leftImageView.setOnClickListener(onBaseClickListener)
        myRoomActivity_rightImageView.setOnClickListener(onBaseClickListener)
        // Only pull-to-refresh is used here; paging is driven by each fragment through the
        // load-more callbacks below.
        swipeRefreshSmartMoreLayout.canLoadMore = false
        swipeRefreshSmartMoreLayout.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onLoadMore() {

            }

            override fun onRefresh() {
                // Reloads the first page of whichever tab is showing, by the same index order as
                // createFragment; any index above 2 counts as the recent tab.
                when (myRoomActivity_viewPager2.currentItem) {
                    0 -> onLoadFriendsPlayingRoom()
                    1 -> onLoadControlRoom()
                    2 -> onLoadCollectionRoom()
                    else -> onLoadRecentRoom()
                }
            }
        })
        // Reading each lazy property forces all four fragments to resolve now, so a fragment
        // restored by the pager also gets this activity as its callback.
        friendsPlayingFragment.setCallback(this)
        collectionRoomFragment.setCallback(this)
        controlRoomFragment.setCallback(this)
        recentRoomFragment.setCallback(this)
    }

    override fun initData() {

    }

    override fun hasTryContentFrameLayout(): Boolean {
        return true
    }

    /**
     *我的朋友在玩的加载更多监听 ----------- createTime作为接口入参 第一页为0 之后入参是上次获取最后一项的createTime*/
    override fun onFriendsPlayingMoreAdapterCallback(createTime: Long) {
        // The current page index is sent along as the position argument; the controlled-room
        // request below takes only the offset.
        val currentItem = this.myRoomActivity_viewPager2.currentItem
        mPresenter.provideFriendsPlaying(createTime, currentItem)
    }

    /**
     *收藏的房间加载更多监听 ----------- createTime作为接口入参 第一页为0 之后入参是上次获取最后一项的createTime*/
    override fun onCollectionLoadMoreAdapterCallback(createTime: Long) {
        val currentItem = this.myRoomActivity_viewPager2.currentItem
        mPresenter.provideCollectionRoom(createTime, currentItem)
    }

    /**
     *操控的房间加载更多监听 ----------- createTime作为接口入参 第一页为0 之后入参是上次获取最后一项的createTime*/
    override fun onControlLoadMoreAdapterCallback(createTime: Long) {
        mPresenter.provideControlRoom(createTime)
    }

    /**
     *最近播放的房间加载更多监听 ----------- offset作为接口入参 第一页为0 之后入参是上次获取数据条数*/
    override fun onRecentMoreAdapterCallback(itemCount: Int) {
        val currentItem = this.myRoomActivity_viewPager2.currentItem
        mPresenter.provideRecentRoom(itemCount, currentItem)

    }


    override fun providePresenter(): MyRoomContract.IPresenter {
        return MyRoomPresenter()
    }


    override fun provideModel(): MyRoomContract.IModel {
        return MyRoomModel()
    }

    override fun onEnterRoom(entity: SongHomeRoomEntity?, source: String?) {
        mPresenter.onEnterRoom(entity, source)
    }

    override fun onDeleteRecentRoom(entity: SongHomeRoomEntity) {
        mPresenter.onDeleteRecentRoom(entity)
    }

    override fun onDeleteControlRoom(entity: SongHomeRoomEntity) {
        mPresenter.onDeleteControlRoom(entity)
    }

    override fun onDeleteCollectionRoom(entity: SongHomeRoomEntity) {
        mPresenter.onDeleteCollectionRoom(entity)
    }

    /**
     * The position argument is not forwarded; the fragment receives the list and offsetTime only.
     */
    override fun onReceivedFriendsPlayingSuccess(
        response: ArrayList<FriendsInfo>,
        position: Int,
        offsetTime: Long
    ) {
        // Every result handler below ends by clearing isRefreshing, whether it succeeded, failed
        // or was empty, so a spinner started by refresh or page selection stops.
        friendsPlayingFragment.onReceivedFriendsPlayingSuccess(response, offsetTime)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedFriendsPlayingFailed(position: Int, offsetTime: Long) {
        friendsPlayingFragment.onReceivedFriendsPlayingFailed(offsetTime)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedCollectionRoomSuccess(
        response: ArrayList<SongHomeRoomEntity>,
        position: Int,
        offsetTime: Long
    ) {
        collectionRoomFragment.onReceivedCollectionRoomSuccess(response, offsetTime)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    /**
     * Unlike the friends failure handler, this one passes position on to the fragment as well.
     */
    override fun onReceivedCollectionRoomFailed(position: Int, offsetTime: Long) {
        collectionRoomFragment.onReceivedCollectionRoomFailed(position, offsetTime)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedControlRoomSuccess(
        response: ArrayList<SongHomeRoomEntity>,
        offsetTime: Long
    ) {
        // Results for the controlled-rooms page are handed to controlRoomFragment.
        controlRoomFragment.onReceivedCollectionRoomSuccess(response, offsetTime)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedControlRoomFailed(errno: Int, offsetTime: Long) {
        controlRoomFragment.onReceivedControlRoomFailed(offsetTime)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedRecentRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long) {
        recentRoomFragment.onReceivedRecentRoomSuccess(response, offsetTime)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    /**
     * Called when the recent-room request returns no items, as a separate path from a success with
     * a list.
     */
    override fun onReceivedRecentRoomEmpty() {
        recentRoomFragment.onReceivedRecentRoomEmpty()
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedRecentRoomFailed(errno: Int, offset: Int) {
        recentRoomFragment.onReceivedRecentRoomFailed(errno, offset)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    /**
     * A general failure with no fragment to inform; it only stops the spinner.
     */
    override fun onReceivedRoomFailed() {
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    /**
     * These single-entity overloads are the presenter's replies to the delete requests above,
     * passing back the affected entity so its fragment can update.
     */
    override fun onReceivedRecentRoomSuccess(entity: SongHomeRoomEntity) {
        val recentRoom = this.recentRoomFragment
        recentRoom.onReceivedRecentRoomSuccess(entity)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedCollectionRoomSucceed(entity: SongHomeRoomEntity) {
        val collectionRoomFragment = this.collectionRoomFragment
        collectionRoomFragment.onReceivedCollectionRoomSucceed(entity)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    override fun onReceivedAbortControlRoomSucceed(entity: SongHomeRoomEntity) {
        val control_room = this.controlRoomFragment
        control_room.onReceivedAbortControlRoomSucceed(entity)
        swipeRefreshSmartMoreLayout.isRefreshing = false
    }

    /**
     * Order must match the positions in createFragment and the tab labels: 0 friends playing, 1
     * controlled, 2 collection, 3 recent.
     */
    private val titles = arrayOf(
            R.string.me_friends_are_playing,
            R.string.under_control_room,
            R.string.collection_room,
            R.string.recent_room
    )

    /**swipeRefreshSmartMoreLayout刷新监听*/
    override fun onLoadCollectionRoom() {
        // The refresh handlers restart from offset 0, as the first-page value described in the
        // load-more comments above.
        swipeRefreshSmartMoreLayout.isRefreshing = true
        // Passes 0 for both offset and position.
        mPresenter.provideCollectionRoom(0, 0)
    }

    override fun onLoadControlRoom() {
        swipeRefreshSmartMoreLayout.isRefreshing = true
        mPresenter.provideControlRoom(0)
    }

    /**
     * Called with no arguments, unlike the page-selection path, which passes the current count and
     * position.
     */
    override fun onLoadRecentRoom() {
        swipeRefreshSmartMoreLayout.isRefreshing = true
        mPresenter.provideRecentRoom()
    }

    override fun onLoadFriendsPlayingRoom() {
        swipeRefreshSmartMoreLayout.isRefreshing = true
        mPresenter.provideFriendsPlaying(0, 0)
    }

    /**
     * Loads a page only the first time it is shown, or when it still holds no data, so switching
     * back to a filled tab does not refetch it.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            when (position) {
                0 -> {
                    val fragment = this@MyRoomActivity.friendsPlayingFragment
                    // The same null check is used for the controlled and collection pages below.
                    if (fragment.getLastEntity() == null) {//lastEntity为空说明还没加载过，需要调用接口
                        this@MyRoomActivity.swipeRefreshSmartMoreLayout.isRefreshing = true
                        this@MyRoomActivity.mPresenter.provideFriendsPlaying(0, position)
                    }
                }
                1 -> {
                    val fragment = this@MyRoomActivity.controlRoomFragment
                    if (fragment.getLastEntity() == null) {
                        this@MyRoomActivity.swipeRefreshSmartMoreLayout.isRefreshing = true
                        this@MyRoomActivity.mPresenter.provideControlRoom(0)
                    }
                }
                2 -> {
                    val fragment = this@MyRoomActivity.collectionRoomFragment
                    if (fragment.getLastEntity() == null) {
                        this@MyRoomActivity.swipeRefreshSmartMoreLayout.isRefreshing = true
                        this@MyRoomActivity.mPresenter.provideCollectionRoom(0, position)
                    }
                }
                else -> {
                    // The recent page is judged by its item count instead of a last entity,
                    // because its paging uses an item offset rather than a createTime.
                    val recentRoom = this@MyRoomActivity.recentRoomFragment
                    val count = recentRoom.getSize()
                    // A count of 0 is also the offset sent with the request, so an empty recent
                    // list fetches from the start; for example, first selection with no items
                    // calls provideRecentRoom(0, 3).
                    if (count == 0) {
                        this@MyRoomActivity.swipeRefreshSmartMoreLayout.isRefreshing = true
                        this@MyRoomActivity.mPresenter.provideRecentRoom(count, position)
                    }
                }
            }
        }
    }
}
