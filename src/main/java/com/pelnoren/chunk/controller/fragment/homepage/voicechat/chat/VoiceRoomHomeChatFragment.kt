/*
 * Shows a horizontal tab strip above a ViewPager2 that holds one VoiceRoomHomeChatListFragment per
 * room tag the presenter sends. A tab click moves the pager. A page change updates the tab
 * highlight, sends onPageOut and onPageIn to the old and new pages, and asks the presenter for the
 * new tag's rooms. Presenter results return through the IView callbacks, which set the state
 * layout and pass hot or family room lists to the page found by tag through the tab adapter.
 * Loading state is recorded in two flags, mirrored to the parent fragment's swipe refresh and
 * replayed on resume.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter
import com.pelnoren.chunk.controller.adapter.home.VoiceTableAdapter
import com.pelnoren.chunk.controller.fragment.IFragmentPager
import com.pelnoren.chunk.controller.fragment.IVoiceRoomListListener
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.IVoiceRoomDataResultCallBack
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceChatListFragment
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.items.VoiceRoomHomeChatListFragment
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.party.R

/**
 * Implements both IHomeSwipeRefreshListener and its SwipeRefresh, so child pages and the presenter
 * both end up in the same onReceived loading handlers.
 */
class VoiceRoomHomeChatFragment :
    BaseMVPFrameFragment2<VoiceRoomHomeChatContract.IPresenter, VoiceRoomHomeChatContract.IModel>(),
    VoiceRoomHomeChatContract.IView,
    IFragmentPager,
    IHomeSwipeRefreshListener,
    IHomeSwipeRefreshListener.SwipeRefresh {

    /**
     * Assigned only in registerActivityResultLauncher; until then mPermissionNoticeUtils stays
     * null and permission checks show nothing.
     */
    private lateinit var mActivityResultLauncher: ActivityResultLauncher<Array<String>>
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    private var voiceViewPager: ViewPager2? = null
    private var fragmentStateAdapter: BaseFragmentStateAdapter? = null
    private var tableRecyclerView: RecyclerView? = null
    private var mTableAdapter: VoiceTableAdapter? = null
    /**
     * Index order must match the tab adapter's data, because tab positions from findTag are used
     * directly as indexes into this list and as pager positions.
     */
    val fragments: MutableList<VoiceRoomHomeChatListFragment> = mutableListOf()
    /**
     * Last pager position handled by onPageSelected; comparing against it filters out repeated
     * selections of the same page.
     */
    private var curIndex = 0
    private var stateFrameLayout: NestedStateFrameLayout? = null
    /**
     * Handed to every newly created child page; onReceiveTaleAndFragments reads it, so that call
     * must come after onInitViews.
     */
    private lateinit var mChildDataCallBack: IVoiceRoomDataResultCallBack

    override fun providePresenter(): VoiceRoomHomeChatContract.IPresenter {
        return VoiceRoomHomeChatPresenter()
    }

    override fun provideModel(): VoiceRoomHomeChatContract.IModel {
        return VoiceRoomHomeChatModel()
    }

    override fun onInitViews(content: View) {
        stateFrameLayout = content.findViewById<NestedStateFrameLayout?>(R.id.stateFrameLayout).also {
            it?.setFailedPageClickedListener(object :NestedStateFrameLayout.StateClickedListener{
                override fun onClicked() {
                    // Retrying from the failure page always requests the hot tag, whichever tab is
                    // selected.
                    it.setState(1)
                    mPresenter.requestRoom(VoiceRoomTagsEntity.TAG_TYPE_HOT)
                }
            })
        }

        mTableAdapter = VoiceTableAdapter().also {
            it.onItemClickListener = object : VoiceTableAdapter.OnItemClickListener {
                override fun onItemClick(tagType: Int) {
                    // Falls back to position 0 when the adapter is null; the page-change callback
                    // then does the tab update and request.
                    val index = mTableAdapter?.findTag(tagType) ?: 0
                    voiceViewPager?.setCurrentItem(index, true)
                }
            }
        }
        tableRecyclerView = content.findViewById<RecyclerView>(R.id.recyclerView).also {
            it?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // With no item animator, selection changes redraw at once without change animations.
            it?.itemAnimator = null
            it?.adapter = mTableAdapter


        }

        fragmentStateAdapter = object : BaseFragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                // Returns the prebuilt instance from the list instead of creating one, so the list
                // must be filled before the adapter is notified.
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }

        mChildDataCallBack = object : IVoiceRoomDataResultCallBack {
            override fun onRefreshRoomData(tagType: Int) {
                // The indicator is shown before the request so loading state is recorded even if
                // the presenter answers quickly.
                showSwipeRefresh()
                mPresenter.requestRoom(tagType)
            }
        }

        voiceViewPager = content.findViewById<ViewPager2>(R.id.viewPage2).also {
            @Suppress("MagicNumber")
            it?.offscreenPageLimit = 1
            try {
                // ViewPager2's first child is its internal RecyclerView; the safe cast leaves null
                // if it is not one.
                val recyclerView = it?.getChildAt(0) as? RecyclerView
                // 去掉滑动到头的阴影
                recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            } catch (ignore: Exception) {
            }

            it?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    mTableAdapter?.onPageSelected(position)
                    // Example: with curIndex 0 and position 2, page 0 gets onPageOut, page 2 gets
                    // onPageIn, curIndex becomes 2 and tab 2's tag is requested. Reselecting
                    // position 2 only updates the tab highlight.
                    if (curIndex != position) {
                        fragments.getOrNull(curIndex)?.let { last ->
                            (last as? IFragmentPager)?.onPageOut()
                        }
                        fragments.getOrNull(position)?.let { cur ->
                            (cur as? IFragmentPager)?.onPageIn()
                        }
                        // Must be set before getCurTagType, which reads curIndex.
                        curIndex = position
                        // 切换 tab 时 重新刷新当前 tab
                        val tagType = getCurTagType()
                        mPresenter.requestRoom(tagType)
                    }
                }
            })

            it?.adapter = fragmentStateAdapter
        }

        // Starts from the tab adapter's selected position, even though no tabs have been loaded
        // yet at this point.
        curIndex = mTableAdapter?.selectedPosition ?: 0
    }

    private fun getCurTagType(): Int {
        // Uses the hot tag when the adapter is null or has no item at curIndex.
        return mTableAdapter?.getItem(curIndex)?.tagId ?: VoiceRoomTagsEntity.TAG_TYPE_HOT
    }

    private fun getFragmentByTagType(findTagType: Int): VoiceRoomHomeChatListFragment? {
        // getOrNull turns any position outside the list into null, and a null position also gives
        // null.
        val position = mTableAdapter?.findTag(findTagType)
        return position?.let {
            fragments.getOrNull(position)
        }
    }

    override fun onPageIn() {
        getCurFragment()?.let {
            (it as? IFragmentPager)?.onPageIn()
        }
    }

    override fun onPageOut() {
        getCurFragment()?.let {
            (it as? IFragmentPager)?.onPageOut()
        }
    }

    override fun toTopAndRefresh() {
        // Only scrolls the current child page to the top; scrollListToTop calls this too.
        val curFragment = getCurFragment() as? IFragmentPager
        curFragment?.scrollListToTop()
    }

    override fun scrollListToTop() {
        toTopAndRefresh()
    }

    override fun onReceiveTaleAndFragments(tables: Collection<VoiceRoomTagsEntity>?) {
        // The old page count is read before the list is cleared, so notify receives the count from
        // before the rebuild.
        val fragmentCount = fragmentStateAdapter?.itemCount ?: 0
        val tableCount = mTableAdapter?.itemCount ?: 0
        val size = tables?.size ?: 0
        // Only counts are compared. With 4 tabs shown and 4 tags received, nothing is rebuilt.
        // With 0 tabs and a null or empty collection, the rebuild still runs and leaves no pages.
        if (tableCount != 0 && tableCount == size) {
            // 不需要刷新ui
            return
        }
        // Looked up before clearing, so the existing hot page object is reused and keeps its
        // loaded state. Every other tag gets a fresh page.
        val hotFragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_HOT)
        fragments.clear()
        tables?.forEach {
            if (VoiceRoomTagsEntity.TAG_TYPE_HOT == it.tagId && hotFragment != null) {
                fragments.add(hotFragment)
            } else {
                fragments.add(
                    VoiceRoomHomeChatListFragment.newInstance(
                        false,
                        it.tagId
                    ).also { f ->
                        f.setDataResultCallBack(mChildDataCallBack)
                    }
                )
            }
        }
        // Set after building the pages so findTag positions line up with the new fragments list.
        mTableAdapter?.setData(tables)

        fragmentStateAdapter?.notify(fragmentCount)
        // A negative index resets to page 0. Otherwise the previous index is restored without
        // animation, and if it is beyond the new list no page gets onPageIn.
        if (curIndex < 0) {
            voiceViewPager?.setCurrentItem(0, false)
            mTableAdapter?.onPageSelected(0)
            // 数据加载完成后，通知当前页面可见
            fragments.getOrNull(0)?.let {
                if (it is IFragmentPager) {
                    it.onPageIn()
                }
            }
            curIndex = 0
        } else {
            voiceViewPager?.setCurrentItem(curIndex, false)
            mTableAdapter?.onPageSelected(curIndex)
            // 数据加载完成后，通知当前页面可见
            fragments.getOrNull(curIndex)?.let {
                if (it is IFragmentPager) {
                    it.onPageIn()
                }
            }
        }
    }

    private fun getCurFragment(): Fragment? {
        // Uses the pager's currentItem rather than curIndex, or 0 when there is no pager, and
        // returns null when that index is past the list.
        return if (fragments.isNotEmpty()
            && ((voiceViewPager?.currentItem ?: 0) < fragments.size)
        ) {
            fragments[voiceViewPager?.currentItem ?: 0]
        } else {
            null
        }
    }

    override fun onRequestSuccess(roomList: List<Any>?) {
        // Any successful list is passed to the hot page with the hot tag; nothing happens if no
        // tab has that tag.
        stateFrameLayout?.setState(3)
        val hotFragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_HOT)
        (hotFragment as? IVoiceRoomListListener)?.onRoomDataSuccess(
            roomList,
            VoiceRoomTagsEntity.TAG_TYPE_HOT
        )
    }

    override fun onRequestFail(errno: Int, errMsg: String?,childFragmentShowError:Boolean) {
        // When the child shows the error, the content state is kept and the hot page is told.
        // Otherwise the whole layout switches to state 2, which onReceivedShowLoading later
        // changes to 1.
        if (childFragmentShowError){
            stateFrameLayout?.setState(3)
            val hotFragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_HOT)
            (hotFragment as? IVoiceRoomListListener)?.onRoomDataFailed(
                errno,
                errMsg,
                VoiceRoomTagsEntity.TAG_TYPE_HOT
            )
        }else{
            stateFrameLayout?.setState(2)
        }

    }

    override fun onRequestFamilySuccess(roomList: List<Any>?) {
        stateFrameLayout?.setState(3)
        // Same routing as the hot case, but aimed at the page whose tag is TAG_TYPE_FAMILY.
        val hotFragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
        (hotFragment as? IVoiceRoomListListener)?.onRoomDataSuccess(
            roomList,
            VoiceRoomTagsEntity.TAG_TYPE_FAMILY
        )
    }

    override fun onRequestFamilyFail(errno: Int, errMsg: String?) {
        stateFrameLayout?.setState(3)
        val hotFragment = getFragmentByTagType(VoiceRoomTagsEntity.TAG_TYPE_FAMILY)
        (hotFragment as? IVoiceRoomListListener)?.onRoomDataFailed(
            errno,
            errMsg,
            VoiceRoomTagsEntity.TAG_TYPE_FAMILY
        )
    }

    override fun onReceivedPermissionCheck(runnable: Runnable) {
        activity?.let {
            mPermissionNoticeUtils?.showDialogOfNew(
                it,
                PermissionsTypeV2.MICROPHONE_CHAT_ROOM,
                object : SimpleIonDialogClickListener() {
                    override fun onPermissionResult(
                        hasPermissions: Boolean,
                        typeV2: PermissionsTypeV2?,
                        intervalTime: Long
                    ) {
                        // The runnable runs only after the permission is granted; a denial or a
                        // dismiss does nothing. No dialog is shown when the fragment has no
                        // activity.
                        if (hasPermissions) {
                            runnable.run()
                        }
                    }

                    override fun onDismiss() {

                    }
                }
            )
        }
    }

    override fun registerActivityResultLauncher() {
        // AndroidX requires registerForActivityResult to be called before the fragment reaches
        // STARTED, so this must run early in the fragment's life.
        mActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                // The hashCode is read when the result arrives, after mPermissionNoticeUtils has
                // been assigned, and the result goes out through EventProxy under that key, or 0
                // if it is null.
                EventProxy.notifyEvent(mPermissionNoticeUtils?.hashCode() ?: 0, it)
            }
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
    }

    override fun onReceivedHideLoading() {
        // Recorded before the lifecycle check so checkPageLoadingState can replay it even when the
        // parent could not be told.
        curPageLastRefreshing = false
        if (!canNotifySwipe()) {
            return
        }
        (parentFragment as? IHomeSwipeRefreshListener)?.hideSwipeRefresh()
    }

    private fun canNotifySwipe(): Boolean {
        val currentState = lifecycle.currentState
        // Returns false only for INITIALIZED and DESTROYED.
        return currentState == Lifecycle.State.RESUMED || currentState == Lifecycle.State.STARTED || currentState == Lifecycle.State.CREATED
    }

    override fun onReceivedShowLoading() {
        curPageLastRefreshing = true
        if (!canNotifySwipe()) {
            return
        }
        if (stateFrameLayout?.state == 2){
            stateFrameLayout?.setState(1)
        }
        (parentFragment as? IHomeSwipeRefreshListener)?.let {
            // Swiping is enabled before the spinner is shown, so the parent accepts it.
            it.setLoadingSwipeable(true)
            it.showSwipeRefresh()
        }
    }

    override fun onReceivedLoadingSwipeable(enable: Boolean) {
        curPageLastCanRefresh = enable
        if (!canNotifySwipe()) {
            return
        }
        (parentFragment as? IHomeSwipeRefreshListener)?.setLoadingSwipeable(enable)
    }

    /**
     * Each SwipeRefresh method forwards to its onReceived handler, so both routes update the
     * recorded state.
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
        // Clears the spinner left by the user's pull; the presenter's own show and hide calls then
        // take over for the request.
        hideSwipeRefresh()
        val tagType = getCurTagType()
        mPresenter?.requestRoom(tagType)
    }

    override fun onReceivedViewResumed() {
        checkPageLoadingState()
    }

    private var curPageLastRefreshing: Boolean = false
    private var curPageLastCanRefresh: Boolean = false

    override fun onReceivedReleasePreviewRoomCardInstructions() {
        val curFragment = getCurFragment()
        // Does nothing unless the current page is a VoiceChatListFragment.
        if (curFragment is VoiceChatListFragment) {
            curFragment.onPausePreviewRoom()
        }
    }

    private fun checkPageLoadingState() {
        // On resume the recorded loading state is replayed: an active load shows the indicator
        // again, otherwise any leftover spinner is cleared.
        if (curPageLastRefreshing) {
            showSwipeRefresh()
        } else {
            onReceivedHideLoading()
        }
    }

    override fun getNextHomeStartJumpTarget(): Int {
        return 10002
    }

    override fun provideLayoutResId(): Int {
        return R.layout.voice_room_home_chat_layout
    }
}
