/*
 * Builds the voice room home screen: a two-column grid of game entries at the top, and under it a
 * tab strip paired with a ViewPager2 of per-tag room list fragments. The grid is filled from a
 * JSON array that is parsed on a background task. The tab list arrives through
 * onReceiveTaleAndFragments, which rebuilds the fragments list that the tab adapter, the pager
 * adapter and curIndex all index by the same position. Room requests go out through the presenter
 * by tag type, and the results come back only to the hot or family fragment. Swipe-refresh state
 * is passed on to the parent fragment, and the last loading flag is kept so it can be restored on
 * resume.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.game

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.appbar.HeaderScrollView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter
import com.pelnoren.chunk.controller.adapter.home.VoiceTableAdapter
import com.pelnoren.chunk.controller.fragment.IFragmentPager
import com.pelnoren.chunk.controller.fragment.IVoiceRoomListListener
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.adapter.VoiceRoomHomeFragmentAdapter
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.entity.VoiceRoomItemEntity
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.IVoiceRoomDataResultCallBack
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceChatListFragment
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceRoomHomeChatListFragment
import com.pelnoren.chunk.model.gift.InternalData
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.party.R
import org.json.JSONArray

class VoiceRoomHomeGameFragment : BaseMVPFrameFragment2<VoiceRoomHomeGameContract.IPresenter?, VoiceRoomHomeGameContract.IModel?>(), VoiceRoomHomeGameContract.IView, IFragmentPager, IHomeSwipeRefreshListener, IHomeSwipeRefreshListener.SwipeRefresh {
    /**
     * The code sets this layout to state 1 on retry and when loading starts from state 2, to 2 on
     * a failure that the child does not show, and to 3 after a success.
     */
    private var voiceChatHomeFragmentNsfStateFrameLayout: NestedStateFrameLayout? = null
    private var voiceChatHomeFragmentWantPlayBg: View? = null
    private var headerScrollView: HeaderScrollView? = null
    private var tableRecyclerView: RecyclerView? = null
    private var voiceViewPager: ViewPager2? = null
    private var voiceChatHomeFragment_recyclerView: RecyclerView? = null
    private val fragmentAdapter = VoiceRoomHomeFragmentAdapter()
    private var mWantPlayInfo: List<RoomListWantPlayInfo>? = null
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null
    private var mTableAdapter: VoiceTableAdapter? = null
    /**
     * Positions here match tab adapter and pager positions; the pager adapter reads this list
     * live, so replacing its contents changes the pages.
     */
    internal val fragments: MutableList<VoiceRoomHomeChatListFragment> = ArrayList<VoiceRoomHomeChatListFragment>()
    /**
     * It is -1 until the first tab list arrives; getOrNull(-1) returns null, so the first page
     * change has no page to call onPageOut on.
     */
    private var curIndex: Int = -1
    private var fragmentStateAdapter: BaseFragmentStateAdapter? = null
    private var mChildDataCallBack: IVoiceRoomDataResultCallBack? = null
    private var curPageLastCanRefresh = false
    /**
     * Kept even while the lifecycle blocks notifying the parent, so checkPageLoadingState can show
     * the indicator again after resume.
     */
    private var curPageLastRefreshing = false


    override fun providePresenter(): VoiceRoomHomeGameContract.IPresenter {
        return VoiceRoomHomeGamePresenter()
    }

    override fun provideModel(): VoiceRoomHomeGameContract.IModel {
        return VoiceRoomHomeGameModel()
    }


    override fun provideLayoutResId(): Int {
        return R.layout.voice_room_home_layout
    }

    override fun onInitViews(view: View) {
        voiceChatHomeFragmentNsfStateFrameLayout = view.findViewById(R.id.voiceChatHomeFragment_nsf_stateFrameLayout)
        voiceChatHomeFragmentWantPlayBg = view.findViewById(R.id.voiceChatHomeFragment_wantPlay_bg)
        headerScrollView = view.findViewById(R.id.voiceChatHomeFragment_hsv_headerScrollView)
        tableRecyclerView = view.findViewById<RecyclerView?>(R.id.voiceChatHomeFragment_rv_tabView)
        voiceViewPager = view.findViewById(R.id.voiceChatHomeFragment_vp_viewPage2)
        voiceChatHomeFragment_recyclerView = view.findViewById(R.id.voiceChatHomeFragment_recyclerView)
        voiceChatHomeFragment_recyclerView!!.adapter = fragmentAdapter
        // The adapter decides for each position how many of the two columns an item takes.
        val manager = GridLayoutManager(voiceChatHomeFragment_recyclerView!!.context, 2)
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return fragmentAdapter.getSpanSize(position)
            }
        })
        voiceChatHomeFragment_recyclerView!!.layoutManager = manager

        // If the live data already holds a value, it is used directly. Otherwise the stored
        // config, or InternalData().roomCache when that is null, is shown first, and the live data
        // is observed for later arrays.
        val mliveData = HelperUtils.getHelperAppInstance().configGamePlayIngressesLiveData
        val livedata = mliveData.value
        if(livedata != null){
            update(livedata)
        }else{
            val json = HelperUtils.getHelperAppInstance().configGamePlayIngresses ?: InternalData().roomCache
            update(json)
            mliveData.observe(this, { jsonArray -> update(jsonArray) })
        }
        // createFragment returns the existing instance at that position, so the fragments this
        // class calls onPageIn/onPageOut on are the ones on screen.
        fragmentStateAdapter = object : BaseFragmentStateAdapter(this@VoiceRoomHomeGameFragment) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }
        voiceViewPager?.let {
            it.offscreenPageLimit = 1
            try {
                // ViewPager2 draws its pages through a child RecyclerView; the as? cast yields
                // null instead of throwing if the first child is something else.
                val childAt: RecyclerView? = it.getChildAt(0) as? RecyclerView
                if (null != childAt) {
                    //去除滑动到边界效果
                    childAt.overScrollMode = View.OVER_SCROLL_NEVER
                }
            } catch (exception: Exception) {
            }
            it.adapter = fragmentStateAdapter
        }
        // The pager fills the header scroll view under the tab strip, so the game entries above
        // it scroll away before its room list moves.
        headerScrollView?.addOnLayoutChangeListener { scrollView, _, _, _, _, _, _, _, _ ->
            val height = scrollView.height - (tableRecyclerView?.height ?: 0)
            voiceViewPager?.let { pager ->
                if (height > 0 && pager.layoutParams.height != height) {
                    pager.layoutParams.height = height
                    pager.post { pager.requestLayout() }
                }
            }
        }
        voiceChatHomeFragmentNsfStateFrameLayout?.let {
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // The retry always reloads the hot tag, whatever tab is selected.
                    it.state = 1
                    mPresenter!!.requestRoom(VoiceRoomTagsEntity.TAG_TYPE_HOT)
                }
            })
        }
        initEvent()
        initViewpager()
    }

    /**
     * Parsing runs in the background and only the adapter update and visibility change are posted
     * to the UI thread. A null array hides the grid, while an empty array shows it with no items.
     * optJSONObject returns null for entries that are not objects, and that null is passed to
     * VoiceRoomItemEntity as is.
     */
    fun update(jsonArray: JSONArray?){
        Task(0, { _, _, _ ->
            var lists = arrayListOf<VoiceRoomItemEntity>()
            if(jsonArray != null){
                val length = jsonArray.length()
                for(i in 0 until length){
                    val json = jsonArray.optJSONObject(i)
                    lists.add(VoiceRoomItemEntity(json))
                }
                Task(0, { _, _, _ -> fragmentAdapter.setData(lists)
                    voiceChatHomeFragment_recyclerView?.visibility = View.VISIBLE}, 0).postToUI()
            }else{
                Task(0, { _, _, _ -> voiceChatHomeFragment_recyclerView?.visibility = View.GONE}, 0).postToUI()
            }
        }, 0).postToBackground()
    }




    private fun initEvent() {
        val onBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) {
                    return
                }
                // The dialog opens only after want-play info has come from setWantPlayUi or
                // onReceivedSyncWantPlayInfo.
                if (v.id == R.id.voiceChatHomeFragment_wantPlay_bg) {//打开想玩弹窗
                    if (mWantPlayInfo != null) {
                        mPresenter!!.openWantPlayDialog(mWantPlayInfo!!)
                    }
                }
            }
        }
        if (voiceChatHomeFragmentWantPlayBg != null) {
            voiceChatHomeFragmentWantPlayBg!!.setOnClickListener(onBaseClickListener)
        }
    }

    private fun initViewpager() {
        if (tableRecyclerView != null) {
            tableRecyclerView!!.layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        }
        tableRecyclerView?.let {
            it.itemAnimator = null
        }
        val adapter = VoiceTableAdapter().apply {
            onItemClickListener = object : VoiceTableAdapter.OnItemClickListener {
                override fun onItemClick(tagType: Int) {
                    // findTag maps a tag type to its tab position. Without a tab adapter this
                    // falls back to page 0.
                    val findTagType = mTableAdapter?.findTag(tagType) ?: 0
                    voiceViewPager?.setCurrentItem(findTagType, true)
                }
            }
        }
        mTableAdapter = adapter
        tableRecyclerView?.adapter = adapter
        voiceViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The tab highlight is updated on every callback, but page switching and the request
            // run only on a real change. Example: moving from 0 to 2 calls onPageOut on
            // fragments[0] and onPageIn on fragments[2], sets curIndex to 2 and requests rooms for
            // the tag at tab 2.
            override fun onPageSelected(position: Int) {
                mTableAdapter?.onPageSelected(position)
                if (curIndex != position) {
                    fragments.getOrNull(curIndex)?.onPageOut()
                    fragments.getOrNull(position)?.onPageIn()
                    curIndex = position
                    val type = getCurTagType()
                    mPresenter!!.requestRoom(type)
                }
            }
        })
    }

    /**
     * Reads the tag at curIndex, not the pager's current item. It falls back to the hot tag when
     * there is no tab adapter or it returns no item.
     */
    private fun getCurTagType(): Int {
        mTableAdapter?.getItem(curIndex)?.run {
            return tagId
        }
        return VoiceRoomTagsEntity.TAG_TYPE_HOT
    }

    /**
     * Goes from tag type to position through the tab adapter, then to the fragment at that
     * position. It returns null with no adapter or when the position is outside fragments.
     */
    private fun getFragmentByTagType(findTagType: Int): VoiceRoomHomeChatListFragment? {
        mTableAdapter?.let {
            val index = it.findTag(findTagType)
            return fragments.getOrNull(index)
        }
        return null
    }

    /**
     * Both page calls are passed only to a current fragment that implements IFragmentPager.
     */
    override fun onPageIn() {
        (getCurFragment() as? IFragmentPager)?.onPageIn()
    }

    override fun onPageOut() {
        (getCurFragment() as? IFragmentPager)?.onPageOut()
    }
    /**
     * Scrolls the header back to the top and asks the current list to do the same; scrollListToTop
     * routes here, so both entry points act alike.
     */
    override fun toTopAndRefresh() {
        headerScrollView?.smoothScrollTo(0, 0)
        (getCurFragment() as? IFragmentPager)?.scrollListToTop()
    }
    override fun scrollListToTop() {
        toTopAndRefresh()
    }

    /**
     * The pages are rebuilt only when no tabs are shown yet or the count differs. Example: with 4
     * tabs shown, 5 incoming tags rebuild the pages, but 4 incoming tags, even different ones,
     * leave them as they are.
     */
    override fun onReceiveTaleAndFragments(tables: Collection<VoiceRoomTagsEntity>?) {
        val count = fragmentStateAdapter?.getItemCount() ?: 0
        val tableCount = mTableAdapter?.itemCount ?: 0
        val otherTableCount = tables?.size ?: 0
        if (tableCount == 0 || tableCount != otherTableCount) {
            //兼容个数不一致的情况
            initChildDataCallBack()
            // This lookup must run before clear() and setData, because it uses the old tab
            // positions. Reusing the hot fragment keeps the list it has already loaded.
            val hotFragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_HOT)
            fragments.clear()
            tables?.forEach { table ->
                if (VoiceRoomTagsEntity.TAG_TYPE_HOT == table.tagId && hotFragment != null) {
                    fragments.add(hotFragment)
                } else {
                    VoiceRoomHomeChatListFragment.newInstance(false, table.tagId).let { fragment ->
                        fragment.setDataResultCallBack(mChildDataCallBack)
                        fragments.add(fragment)
                    }
                }
            }
            mTableAdapter?.setData(tables)
            // Passes the page count from before the rebuild.
            fragmentStateAdapter?.notify(count)
            // The explicit onPageIn and tab highlight cover the case where setCurrentItem reports
            // no page change. If the new list is shorter than curIndex, getOrNull returns null and
            // no page is entered.
            if (curIndex < 0) {
                voiceViewPager?.setCurrentItem(0, false)
                mTableAdapter?.onPageSelected(0)
                fragments.getOrNull(0)?.onPageIn()
                curIndex = 0
            } else {
                voiceViewPager?.setCurrentItem(curIndex, false)
                mTableAdapter?.onPageSelected(curIndex)
                fragments.getOrNull(curIndex)?.onPageIn()
            }
        }
    }

    /**
     * Uses the pager's current item rather than curIndex, and page 0 when there is no pager.
     */
    private fun getCurFragment(): Fragment? {
        return fragments.getOrNull(voiceViewPager?.currentItem ?: 0)
    }

    /**
     * A single callback is created and shared by all child fragments; each child asks for its own
     * tag type through the presenter.
     */
    private fun initChildDataCallBack() {
        if (mChildDataCallBack == null) {
            mChildDataCallBack = object : IVoiceRoomDataResultCallBack {
                override fun onRefreshRoomData(tagType: Int) {
                    mPresenter!!.requestRoom(tagType)
                }
            }
        }
    }


    /**
     * Success always goes to the hot fragment under the hot tag, and the want-play entry is
     * refreshed from the same response.
     */
    override fun onRequestSuccess(roomList: List<Any?>?, wantPlayInfo: List<RoomListWantPlayInfo>?) {
        voiceChatHomeFragmentNsfStateFrameLayout?.let {
            it.state = 3
        }
        headerScrollView?.visibility = View.VISIBLE
        setWantPlayUi(wantPlayInfo)
        val fragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_HOT)
        (fragment as? IVoiceRoomListListener)?.onRoomDataSuccess(roomList, VoiceRoomTagsEntity.TAG_TYPE_HOT)
    }

    private fun setWantPlayUi(wantPlayInfo: List<RoomListWantPlayInfo>?) {
        // When checkRun rejects the activity, the earlier want-play info and visibility stay. A
        // null or empty list hides the entry.
        if(!checkRun(activity)) return
        mWantPlayInfo = wantPlayInfo
        voiceChatHomeFragmentWantPlayBg?.visibility = if (CollectionUtils.isEmpty(wantPlayInfo)) View.GONE else View.VISIBLE
    }

    /**
     * When the child shows the error, the header stays visible and the hot list gets the failure.
     * Otherwise the whole screen switches to the failed state with the header hidden.
     */
    override fun onRequestFail(errno: Int, errMsg: String?, childFragmentShowError: Boolean) {
        if (childFragmentShowError) {
            voiceChatHomeFragmentNsfStateFrameLayout?.let {
                it.state = 3
            }
            headerScrollView?.visibility = View.VISIBLE
            val fragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_HOT)
            (fragment as? IVoiceRoomListListener)?.onRoomDataFailed(errno, errMsg, VoiceRoomTagsEntity.TAG_TYPE_HOT)
        } else {
            voiceChatHomeFragmentNsfStateFrameLayout?.let {
                it.state = 2
            }
            headerScrollView?.visibility = View.GONE
        }
    }

    override fun onRequestFamilySuccess(roomList: List<Any?>?) {
        // This does nothing when no tab maps to the family tag type.
        val fragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
        (fragment as? IVoiceRoomListListener)?.onRoomDataSuccess(roomList, VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
    }

    override fun onRequestFamilyFail(errno: Int, errMsg: String?) {
        val fragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
        (fragment as? IVoiceRoomListListener)?.onRoomDataFailed(errno, errMsg, VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
    }


    /**
     * The runnable runs only when the permission result reports granted. Nothing is shown if there
     * is no activity or mPermissionNoticeUtils has not been created yet.
     */
    override fun onReceivedPermissionCheck(runnable: Runnable) {
        activity?.let {
            mPermissionNoticeUtils?.showDialogOfNew(it, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, object : SimpleIonDialogClickListener() {
                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                    if (hasPermissions) {
                        runnable.run()
                    }
                }

                override fun onDismiss() {}
            })
        }
    }

    override fun registerActivityResultLauncher() {
        // AndroidX requires registerForActivityResult before the fragment is started. The result
        // is sent through EventProxy keyed by the utils' hashCode, or 0 when they are null.
        mActivityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            EventProxy.notifyEvent(mPermissionNoticeUtils?.hashCode() ?: 0,result)
        }
        // Created after the launcher so the utils hold the launcher they need to request
        // permissions.
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
    }

    override fun getNextHomeStartJumpTarget(): Int {
        return 10002
    }


    override fun onReceiveShowCreateView(showCreate: Boolean) {
    }


    override fun onReceivedHideLoading() {
        // The flag is cleared before the lifecycle check, so the state is remembered even when the
        // parent is not told.
        curPageLastRefreshing = false
        if (!canNotifySwipe()) return
        (parentFragment as? IHomeSwipeRefreshListener)?.hideSwipeRefresh()
    }

    private fun canNotifySwipe(): Boolean {
        // True for CREATED, STARTED and RESUMED; INITIALIZED and DESTROYED block calls to the
        // parent.
        if (lifecycle.currentState == Lifecycle.State.RESUMED || lifecycle.currentState == Lifecycle.State.STARTED || lifecycle.currentState == Lifecycle.State.CREATED) {
            return true
        }
        return false
    }

    override fun onReceivedShowLoading() {
        curPageLastRefreshing = true
        if (!canNotifySwipe()) return
        voiceChatHomeFragmentNsfStateFrameLayout?.let {
            // Only the failed state 2 is moved to state 1; other states stay as they are while
            // loading.
            if(it.state==2) it.state=1
        }
        (parentFragment as? IHomeSwipeRefreshListener)?.let {
            // Swiping is enabled before the indicator is shown.
            it.setLoadingSwipeable(true)
            it.showSwipeRefresh()
        }
    }

    override fun onReceivedLoadingSwipeable(enable: Boolean) {
        curPageLastCanRefresh = enable
        if (!canNotifySwipe()) return
        (parentFragment as? IHomeSwipeRefreshListener)?.setLoadingSwipeable(enable)
    }

    /**
     * These SwipeRefresh calls from the parent go through the same handlers as the presenter's
     * callbacks.
     */
    override fun hideSwipeRefresh() {
        onReceivedHideLoading()
    }

    override fun showSwipeRefresh() {
        onReceivedShowLoading()
    }

    override fun setLoadingSwipeable(enable: Boolean) {
        onReceivedLoadingSwipeable(enable)
    }

    override fun swipeRefresh() {
        // The indicator is hidden first, and a new request for the current tag follows.
        hideSwipeRefresh()
        mPresenter?.requestRoom(getCurTagType())
    }

    /**
     * Restores the remembered loading indicator and always enables swiping again on resume.
     */
    override fun onReceivedViewResumed() {
        //尝试恢复到正常状态
        checkPageLoadingState()
        setLoadingSwipeable(true)
    }

    override fun onReceivedSyncWantPlayInfo(playList: List<out RoomListWantPlayInfo>) {
        // Replaces the list the dialog will use without changing the entry's visibility.
        mWantPlayInfo = playList
    }

    override fun onReceivedReleasePreviewRoomCardInstructions() {
        // Only a current page that is a VoiceChatListFragment is asked to pause its preview.
        val voiceChatListFragment = getCurFragment() as? VoiceChatListFragment
        voiceChatListFragment?.onPausePreviewRoom()
    }

    /**
     * A refresh still in progress shows the indicator again on return; otherwise loading is
     * hidden.
     */
    private fun checkPageLoadingState() {
        if (curPageLastRefreshing) {
            showSwipeRefresh()
        } else {
            onReceivedHideLoading()
        }
    }

}
