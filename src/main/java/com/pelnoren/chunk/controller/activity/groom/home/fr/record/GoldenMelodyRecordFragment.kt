/*
 * Shows a three-page record screen: a ViewPager2 with champion, MVP and other pages, tab headers
 * above them, a header with the user's counts, avatar, nickname and level, and a
 * NestedStateFrameLayout that switches between loading, failed and content display. A parent
 * GoldenMelodyFragmentCallback must be set before onInitViews, because that method reads it to
 * start the refresh indicator and to hand it to the other page. The ranking result arrives through
 * the GoldenMelodyRecordConsole.IView overrides, which fill the header and pass champion and MVP
 * data to their pages. Item clicks from the child pages go up to the parent with the current page
 * index. Results come back through the onReceived… methods, which recompute the per-tab marker
 * views and the reminder-light total.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyFragmentCallback
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordChampionFragment
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordMvpFragment
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.GoldenMelodyRecordOtherFragment
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class GoldenMelodyRecordFragment : BaseMVPFrameFragment2<GoldenMelodyRecordPresenter, GoldenMelodyRecordModel>(), GoldenMelodyRecordConsole.IView, GoldenMelodyRecordFragmentCallback {

    /**
     * Assigned only through setCallback. If it is still null when onInitViews runs, the other page
     * never receives a callback, the loading indicator is not started and setLight hides all three
     * markers.
     */
    private var callback: GoldenMelodyFragmentCallback? = null
    /**
     * Its currentItem serves as the page index for tab clicks, refresh routing and the index
     * forwarded with item clicks.
     */
    private var goldenMelodyRoomFragment_viewPager2: ViewPager2? = null
    private var goldenMelodyHomeFragment_ivAvatar: PendantAvatarView? = null
    private var goldenMelodyHomeFragment_nicknameView: NicknameView? = null
    private var goldenMelodyHomeFragment_level: UserLevelView? = null
    private var goldenMelodyHomeFragment_champion: BaseTextView? = null
    private var goldenMelodyHomeFragment_mvp: BaseTextView? = null
    private var goldenMelodyHomeFragment_pool: BaseTextView? = null
    private var goldenMelodyHomeFragment_mvpText: BaseTextView? = null
    private var goldenMelodyHomeFragment_poolText: BaseTextView? = null
    /**
     * The mvp and pool lines, like the champion line below, are the underline indicators toggled
     * by update.
     */
    private var goldenMelodyHomeFragment_mvpLine: View? = null
    private var goldenMelodyHomeFragment_poolLine: View? = null

    /**
     * The header text and underline for page 0, restyled by update.
     */
    private var goldenMelodyRecordOtherFragmentAdapter_championText: BaseTextView? = null
    private var goldenMelodyRecordOtherFragmentAdapter_championLine: View? = null


    fun setCallback(callback: GoldenMelodyFragmentCallback) {
        this.callback = callback
    }

    /**
     * The content root is hidden while loading or after a failure, and shown once ranking data is
     * displayed.
     */
    private var goldenMelodyHomeFragment_nestedStateFrameLayoutRoot: View? = null
    /**
     * These three marker views are each shown only when the matching reward list or page count is
     * non-zero.
     */
    private var goldenMelodyRecordOtherFragmentAdapter_champion: View? = null
    private var goldenMelodyRecordOtherFragmentAdapter_mvp: View? = null
    private var goldenMelodyRecordOtherFragmentAdapter_pool: View? = null
    private var goldenMelodyHomeFragment_nestedStateFrameLayout: NestedStateFrameLayout? = null

    /**
     * Keeps the tab header in step with the page. Header clicks only set currentItem and rely on
     * this callback to call update, so swipes and clicks restyle the headers the same way.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            update(position)
        }
    }

    /**
     * The selected tab gets color_e4cf9e and a VISIBLE underline; the other two get design_50b and
     * INVISIBLE, which keeps their layout space. For example, position 1 highlights MVP and dims
     * champion and pool. Any position outside 0..2 changes nothing.
     */
    fun update(position: Int) {
        when (position) {
            0 -> {
                goldenMelodyRecordOtherFragmentAdapter_championText?.apply {
                    setTextColor(context.getColor(R.color.color_e4cf9e))
                    goldenMelodyRecordOtherFragmentAdapter_championLine?.visibility = View.VISIBLE
                }
                goldenMelodyHomeFragment_mvpText?.apply {
                    setTextColor(context.getColor(R.color.design_50b))
                    goldenMelodyHomeFragment_mvpLine?.visibility = View.INVISIBLE
                }
                goldenMelodyHomeFragment_poolText?.apply {
                    setTextColor(context.getColor(R.color.design_50b))
                    goldenMelodyHomeFragment_poolLine?.visibility = View.INVISIBLE
                }
            }
            1 -> {
                goldenMelodyRecordOtherFragmentAdapter_championText?.apply {
                    setTextColor(context.getColor(R.color.design_50b))
                    goldenMelodyRecordOtherFragmentAdapter_championLine?.visibility = View.INVISIBLE
                }
                goldenMelodyHomeFragment_mvpText?.apply {
                    setTextColor(context.getColor(R.color.color_e4cf9e))
                    goldenMelodyHomeFragment_mvpLine?.visibility = View.VISIBLE
                }
                goldenMelodyHomeFragment_poolText?.apply {
                    setTextColor(context.getColor(R.color.design_50b))
                    goldenMelodyHomeFragment_poolLine?.visibility = View.INVISIBLE
                }
            }
            2 -> {
                goldenMelodyRecordOtherFragmentAdapter_championText?.apply {
                    setTextColor(context.getColor(R.color.design_50b))
                    goldenMelodyRecordOtherFragmentAdapter_championLine?.visibility = View.INVISIBLE
                }
                goldenMelodyHomeFragment_mvpText?.apply {
                    setTextColor(context.getColor(R.color.design_50b))
                    goldenMelodyHomeFragment_mvpLine?.visibility = View.INVISIBLE
                }
                goldenMelodyHomeFragment_poolText?.apply {
                    setTextColor(context.getColor(R.color.color_e4cf9e))
                    goldenMelodyHomeFragment_poolLine?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Dispatches by view id. The avatar branch reads the BaseUserEntity stored in the view's tag
     * by onReceivedRankingMineSucceed. Before a user is bound, the cast yields null and the click
     * does nothing, as it also does when the fragment has no activity.
     */
    private val mClickListener = object :
        OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            // A null view has no id to dispatch on, so it is ignored.
            if (view == null) return
            when (view.id) {
                R.id.goldenMelodyRoomFragment_back -> {
                    callback?.finishPage()
                }

                R.id.goldenMelodyRecordOtherFragmentAdapter_championRoot -> {
                    goldenMelodyRoomFragment_viewPager2?.currentItem = 0
                }

                R.id.goldenMelodyHomeFragment_mvpRoot -> {
                    goldenMelodyRoomFragment_viewPager2?.currentItem = 1
                }
                R.id.goldenMelodyHomeFragment_poolRoot -> {
                    goldenMelodyRoomFragment_viewPager2?.currentItem = 2
                }
                R.id.goldenMelodyHomeFragment_ivAvatar -> {
                    activity?.let {
                        (view.tag as? BaseUserEntity)?.apply {
                            // Opens the user panel for the tagged user, with fixed source strings
                            // and the GRAB_ROOM follow source.
                            UserPanelDialog.showWithPart2Source(
                                it, "grab_room", userId,
                                this, false, FollowConfig.FollowSource.GRAB_ROOM_FOLLOW, null,"grabHome"
                            )
                        }
                    }
                }
            }
        }
    }

    override fun providePresenter(): GoldenMelodyRecordPresenter = GoldenMelodyRecordPresenter()

    override fun provideModel(): GoldenMelodyRecordModel = GoldenMelodyRecordModel()

    override fun provideLayoutResId(): Int = R.layout.golden_melody_record_fragment_item_layout

    override fun onInitViews(view: View) {
        val activity = this@GoldenMelodyRecordFragment.activity
        // When checkRun rejects the activity, the method returns before any view is looked up. All
        // view fields then stay null, and every later ?. call on them does nothing.
        if (!checkRun(activity)) return
        goldenMelodyRoomFragment_viewPager2 = view.findViewById(R.id.goldenMelodyRoomFragment_viewPager2)
        goldenMelodyRoomFragment_viewPager2?.apply {
            // The tab header views are looked up later in this method. If a page-selected event
            // fires during this setup, update finds them null and changes nothing.
            registerOnPageChangeCallback(onPageChangeCallback)
            // With saving disabled, the pager does not restore its current item or page states
            // from saved instance state.
            isSaveEnabled = false
            // The adapter uses the activity's fragment manager, but it is tied to this fragment's
            // lifecycle.
            adapter = object : FragmentStateAdapter(
                activity!!.supportFragmentManager,
                this@GoldenMelodyRecordFragment.lifecycle
            ) {
                override fun getItemCount(): Int = 3

                // Returns the instances held in this fragment's fields, not new ones, so callbacks
                // and data set on those fields reach the displayed pages. Every position other
                // than 0 or 1 maps to the other page.
                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        0 -> goldenMelodyRecordChampionFragment
                        1 -> goldenMelodyRecordMvpFragment
                        else -> goldenMelodyRecordOtherFragment
                    }
                }
            }
            // Starts on page 0 without a scroll animation.
            setCurrentItem(0, false)
        }
        view.findViewById<View>(R.id.goldenMelodyRecordOtherFragmentAdapter_championRoot)?.setOnClickListener(mClickListener)
        view.findViewById<View>(R.id.goldenMelodyHomeFragment_mvpRoot)?.setOnClickListener(mClickListener)
        view.findViewById<View>(R.id.goldenMelodyHomeFragment_poolRoot)?.setOnClickListener(mClickListener)
        view.findViewById<View>(R.id.goldenMelodyRoomFragment_back)?.setOnClickListener(mClickListener)
        goldenMelodyHomeFragment_nestedStateFrameLayout = view.findViewById(R.id.goldenMelodyHomeFragment_nestedStateFrameLayout)
        goldenMelodyHomeFragment_nestedStateFrameLayout?.let {
            // State 1 is set together with the parent's refresh indicator and a hidden content
            // root.
            it.setState(1)
            callback?.setRefreshing(true)
            goldenMelodyHomeFragment_nestedStateFrameLayoutRoot?.visibility = View.GONE
            // On a click, the view re-enters state 1. If the parent already holds a notice, the
            // parent is asked to deliver it again; otherwise the ranking is requested directly.
            // With no callback, the click does nothing.
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    callback?.takeIf { backs ->
                        backs.setRefreshing(true)
                        goldenMelodyHomeFragment_nestedStateFrameLayoutRoot?.visibility = View.GONE
                        it.setState(1)
                        if (backs.hasReceivedGoldenMelodyNotice()) {
                            backs.onReceivedGoldenMelodyNotice()
                        } else {
                            mPresenter?.onRequestRankingMine()
                        }
                        // The takeIf result is discarded; the block runs only for its side
                        // effects.
                        return@takeIf true
                    }
                }
            })
        }
        goldenMelodyHomeFragment_level = view.findViewById(R.id.goldenMelodyHomeFragment_level)
        goldenMelodyHomeFragment_champion = view.findViewById(R.id.goldenMelodyHomeFragment_champion)
        goldenMelodyHomeFragment_ivAvatar = view.findViewById(R.id.goldenMelodyHomeFragment_ivAvatar)
        goldenMelodyHomeFragment_nicknameView = view.findViewById(R.id.goldenMelodyHomeFragment_nicknameView)
        goldenMelodyHomeFragment_mvp = view.findViewById(R.id.goldenMelodyHomeFragment_mvp)
        goldenMelodyHomeFragment_pool = view.findViewById(R.id.goldenMelodyHomeFragment_pool)
        goldenMelodyHomeFragment_mvpText = view.findViewById(R.id.goldenMelodyHomeFragment_mvpText)
        goldenMelodyHomeFragment_mvpLine = view.findViewById(R.id.goldenMelodyHomeFragment_mvpLine)
        goldenMelodyHomeFragment_poolText = view.findViewById(R.id.goldenMelodyHomeFragment_poolText)
        goldenMelodyHomeFragment_poolLine = view.findViewById(R.id.goldenMelodyHomeFragment_poolLine)
        goldenMelodyRecordOtherFragmentAdapter_champion = view.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_champion)
        goldenMelodyRecordOtherFragmentAdapter_mvp = view.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_mvp)
        goldenMelodyRecordOtherFragmentAdapter_pool = view.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_pool)
        goldenMelodyHomeFragment_nestedStateFrameLayoutRoot = view.findViewById(R.id.goldenMelodyHomeFragment_nestedStateFrameLayoutRoot)
        goldenMelodyRecordOtherFragmentAdapter_championText = view.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_championText)
        goldenMelodyRecordOtherFragmentAdapter_championLine = view.findViewById(R.id.goldenMelodyRecordOtherFragmentAdapter_championLine)


        // The other page reports to the parent directly. The champion and MVP pages report to this
        // fragment, so their item clicks pass through onClickedRecordItem below, which adds the
        // page index.
        callback?.takeIf {
            it.setRefreshing(true)
            goldenMelodyHomeFragment_nestedStateFrameLayoutRoot?.visibility = View.GONE
            goldenMelodyRecordOtherFragment.setCallback(it)
            return@takeIf true
        }
        goldenMelodyRecordChampionFragment.setCallback(this)
        goldenMelodyRecordMvpFragment.setCallback(this)
        // Sets the initial marker visibility from whatever response the parent already holds.
        setLight()
    }

    /**
     * Each marker is shown only when its list in the parent's responseEntity is non-empty. With no
     * callback or no entity, all three markers are hidden. takeIf { true } passes the callback
     * through unchanged.
     */
    private fun setLight() {
        val responseGoldenMelodyEntity = callback?.takeIf { true }?.responseEntity
        if (responseGoldenMelodyEntity != null) {
            if (responseGoldenMelodyEntity.championRewards.isEmpty()) {
                goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.GONE
            } else {
                goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.VISIBLE
            }
            if (responseGoldenMelodyEntity.MVPRewards.isEmpty()) {
                goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.GONE
            } else {
                goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.VISIBLE
            }
            if (responseGoldenMelodyEntity.songPoolRewards.isEmpty()) {
                goldenMelodyRecordOtherFragmentAdapter_pool?.visibility = View.GONE
            } else {
                goldenMelodyRecordOtherFragmentAdapter_pool?.visibility = View.VISIBLE
            }
        } else {
            goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.GONE
            goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.GONE
            goldenMelodyRecordOtherFragmentAdapter_pool?.visibility = View.GONE
        }
    }

    /**
     * Stops the refresh indicator, writes the three formatted counts, binds the user and forwards
     * the champion and MVP sections to their pages. It then switches to state 3 with the content
     * root visible. Song pool data is not passed to the other page here.
     */
    override fun onReceivedRankingMineSucceed(entity: GoldenMelodyRewardEntity) {
        callback?.takeIf {
            it.setRefreshing(false)
            return@takeIf true
        }

        goldenMelodyHomeFragment_champion?.text = NumberUtil.formatNumber(
            context, entity.championTimes
        )
        goldenMelodyHomeFragment_mvp?.text = NumberUtil.formatNumber(
            context, entity.mvpTimes
        )
        goldenMelodyHomeFragment_pool?.text = NumberUtil.formatNumber(
            context, entity.songPoolNum
        )
        // With no user, the avatar, nickname and level keep whatever they showed before, and the
        // avatar tag is left unchanged.
        val user = entity.user
        if (user != null) {
            goldenMelodyHomeFragment_ivAvatar?.run {
                displayAvatarAndPendant(user.portrait, entity.pendant)
                // The stored user is what the avatar click branch reads.
                tag = user
                setOnClickListener(mClickListener)
            }
            goldenMelodyHomeFragment_nicknameView?.setNickname(user)
            goldenMelodyHomeFragment_level?.setUserLevel(user.level)
        }
        val goldenMelodyRecordChampionEntity = callback?.takeIf { true }?.responseEntity
        // A null champion or MVP section leaves that page's earlier data in place. Both pages also
        // receive the parent's response entity, which may be null.
        entity.champion?.let { goldenMelodyRecordChampionFragment.setData(it, goldenMelodyRecordChampionEntity) }
        entity.mvp?.let { goldenMelodyRecordMvpFragment.setData(it, goldenMelodyRecordChampionEntity) }
        goldenMelodyHomeFragment_nestedStateFrameLayout?.setState(3)
        goldenMelodyHomeFragment_nestedStateFrameLayoutRoot?.visibility = View.VISIBLE
    }

    /**
     * Stops the refresh indicator. When hasSuccessful is true, the content stays visible in state
     * 3, so earlier data remains on screen. Otherwise the root is hidden and state 2 is shown, the
     * same display onReceivedGoldenMelodyNoticeFailed uses.
     */
    override fun onReceivedRankingMineFailed(hasSuccessful: Boolean, errno: Int, errMsg: String?) {
        callback?.takeIf {
            it.setRefreshing(false)
            return@takeIf true
        }
        if (!hasSuccessful) {
            goldenMelodyHomeFragment_nestedStateFrameLayoutRoot?.visibility = View.GONE
            goldenMelodyHomeFragment_nestedStateFrameLayout?.setState(2)
        } else {
            goldenMelodyHomeFragment_nestedStateFrameLayoutRoot?.visibility = View.VISIBLE
            goldenMelodyHomeFragment_nestedStateFrameLayout?.setState(3)
        }
    }

    /**
     * Created once per record fragment and reused by the adapter and by every forwarding method
     * below.
     */
    private val goldenMelodyRecordChampionFragment = GoldenMelodyRecordChampionFragment()
    private val goldenMelodyRecordMvpFragment = GoldenMelodyRecordMvpFragment()
    private val goldenMelodyRecordOtherFragment = GoldenMelodyRecordOtherFragment()

    /**
     * Page 2 refreshes itself. Pages 0 and 1 ask the presenter, passing the page index. If the
     * pager was never set up, nothing happens.
     */
    fun onRefresh() {
        goldenMelodyRoomFragment_viewPager2?.apply {
            when (currentItem) {
                2 -> {
                    goldenMelodyRecordOtherFragment.onRefresh()
                }
                else -> {
                    mPresenter?.onRefresh(currentItem)
                }
            }
        }
    }

    /**
     * Forwards the item to both the champion and the MVP page, then sets each marker from that
     * page's remaining count. The pool marker and the reminder light are not touched here.
     */
    fun onReceivedClickedRecordItemSucceed(tag: GoldenMelodyRewardSingleItemEntity) {
        goldenMelodyRecordChampionFragment.onReceivedClickedRecordItemSucceed(tag)
        goldenMelodyRecordMvpFragment.onReceivedClickedRecordItemSucceed(tag)
        if (goldenMelodyRecordChampionFragment.getChampionRewardsCount() == 0) {
            goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.GONE
        } else {
            goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.VISIBLE
        }
        if (goldenMelodyRecordMvpFragment.getChampionRewardsCount() == 0) {
            goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.GONE
        } else {
            goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.VISIBLE
        }
    }

    /**
     * Same forwarding and marker update as above, and it also reports the total across all three
     * pages. For example, counts of 2, 0 and 1 report a light of 3.
     */
    fun onReceivedClickedSpecialRecordItemSucceed(tag: GoldenMelodySpecialRewardItemEntity) {
        goldenMelodyRecordChampionFragment.onReceivedClickedSpecialRecordItemSucceed(tag)
        goldenMelodyRecordMvpFragment.onReceivedClickedSpecialRecordItemSucceed(tag)
        val championRewardsCount = goldenMelodyRecordChampionFragment.getChampionRewardsCount()
        if (championRewardsCount == 0) {
            goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.GONE
        } else {
            goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.VISIBLE
        }
        val mvpRewardsCount = goldenMelodyRecordMvpFragment.getChampionRewardsCount()
        if (mvpRewardsCount == 0) {
            goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.GONE
        } else {
            goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.VISIBLE
        }
        // getChampionRewardsCount on the other page is used as the song pool count.
        val songPoolCount = goldenMelodyRecordOtherFragment.getChampionRewardsCount()
        val light = championRewardsCount + mvpRewardsCount + songPoolCount
        callback?.takeIf { true }?.onDisplayReminderLight(light)
    }

    /**
     * Only the other page handles this item, so only the pool marker is updated. The local named
     * championRewardsCount holds the other page's count, and the light sums all three pages.
     */
    fun onReceivedSongPoolSpecialRecordItemSucceed(tag: GoldenMelodySongPoolRewardEntity) {
        goldenMelodyRecordOtherFragment.onReceivedSongPoolSpecialRecordItemSucceed(tag)
        val championRewardsCount = goldenMelodyRecordOtherFragment.getChampionRewardsCount()
        if (championRewardsCount == 0) {
            goldenMelodyRecordOtherFragmentAdapter_pool?.visibility = View.GONE
        } else {
            goldenMelodyRecordOtherFragmentAdapter_pool?.visibility = View.VISIBLE
        }
        val championRewardsCount1 = goldenMelodyRecordChampionFragment.getChampionRewardsCount()
        val mvpRewardsCount = goldenMelodyRecordMvpFragment.getChampionRewardsCount()
        val light = championRewardsCount + mvpRewardsCount + championRewardsCount1
        callback?.takeIf { true }?.onDisplayReminderLight(light)
    }
    /**
     * Passes the position straight to the other page.
     */
    fun onReceivedCollectAccompanySuccess(pos:Int) {
        goldenMelodyRecordOtherFragment.onReceivedCollectAccompanySuccess(pos)
    }

    /**
     * Shows the same hidden-root, state 2 display as a ranking failure without earlier success.
     */
    private fun onReceivedGoldenMelodyNoticeFailed() {
        goldenMelodyHomeFragment_nestedStateFrameLayoutRoot?.visibility = View.GONE
        goldenMelodyHomeFragment_nestedStateFrameLayout?.setState(2)
    }

    /**
     * A null entity shows the failure display, and no ranking is requested. Otherwise markers
     * follow the list sizes and the light is their sum; for example, 2 champion, 0 MVP and 3 pool
     * rewards show the champion and pool markers and report 5. setLight then runs in both
     * branches. It reads the parent's responseEntity rather than this argument, so its marker
     * visibility is the one that stays.
     */
    fun onReceivedGoldenMelodyNoticeSucceed(entity: ResponseGoldenMelodyEntity?) {
        if (entity == null) {
            onReceivedGoldenMelodyNoticeFailed()
        } else {
            var light = 0
            if (entity.championRewards.size == 0) {
                goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.GONE
            } else {
                goldenMelodyRecordOtherFragmentAdapter_champion?.visibility = View.VISIBLE
                light += entity.championRewards.size
            }
            val mvpRewards = entity.MVPRewards
            light += mvpRewards.size
            if (mvpRewards.size == 0) {
                goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.GONE
            } else {
                goldenMelodyRecordOtherFragmentAdapter_mvp?.visibility = View.VISIBLE
            }
            val songPoolRewards = entity.songPoolRewards
            light += songPoolRewards.size
            if (songPoolRewards.size == 0) {
                goldenMelodyRecordOtherFragmentAdapter_pool?.visibility = View.GONE
            } else {
                goldenMelodyRecordOtherFragmentAdapter_pool?.visibility = View.VISIBLE
            }
            callback?.takeIf { true }?.onDisplayReminderLight(light)

            // The ranking is requested only after a non-null notice has been applied.
            mPresenter?.onRequestRankingMine()
        }
        setLight()
    }

    /**
     * Forwards the item together with the current page index. When the pager is null, run yields
     * null and nothing is forwarded.
     */
    override fun onClickedRecordItem(tag: GoldenMelodyRewardSingleItemEntity) {
        goldenMelodyRoomFragment_viewPager2?.run {
            currentItem
        }?.takeIf {
            callback?.onClickedRecordItem(tag, it)
            return@takeIf true
        }
    }

    /**
     * Forwards the special item, its isSongpool flag and the current page index, with the same
     * null-pager behaviour as above.
     */
    override fun onClickedSpecialRecordItem(tag: GoldenMelodySpecialRewardItemEntity, isSongpool: Boolean) {
        goldenMelodyRoomFragment_viewPager2?.run {
            currentItem
        }?.takeIf {
            callback?.onClickedSpecialRecordItem(tag, isSongpool, it)
            return@takeIf true
        }
    }
}
