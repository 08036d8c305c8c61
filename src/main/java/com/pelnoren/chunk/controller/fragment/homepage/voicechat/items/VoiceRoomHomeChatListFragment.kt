/*
 * Shows voice room cards in a two-column grid inside a state layout that switches between content,
 * empty and failed views, and passes card, banner and recommendation clicks to the presenter. Room
 * data comes in from outside through onRoomDataSuccess or onRoomDataFailed. If it arrives before a
 * presenter exists, it is held in hasCacheData and cacheRoomList and replayed at the end of
 * onInitViews. The view callbacks onBindRoomDataSuccessUi and onBindRoomDataFailUi fill the
 * adapter and choose the state. Refreshes are not loaded here: swipeRefresh asks
 * mDataResultCallBack for new data.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.RoomPreviewRecyclerView
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter
import com.pelnoren.chunk.controller.adapter.home.VoiceRoomCardAdapter
import com.pelnoren.chunk.controller.adapter.home.holder.BaseHomeVoiceRoomCardWithSvgViewHolder
import com.pelnoren.chunk.controller.fragment.IFragmentPager
import com.pelnoren.chunk.controller.fragment.IVoiceRoomListListener
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.party.R

open class VoiceRoomHomeChatListFragment : BaseMVPFrameFragment2<VoiceRoomHomeChatListPresenter, VoiceRoomHomeChatListModel>(), VoiceRoomHomeListContract.IView,
    IFragmentPager, IVoiceRoomListListener {
    companion object {
        const val GRID_SPAN_SIZE = 2

        @JvmStatic
        fun newInstance(isPageIn: Boolean, type: Int) = VoiceRoomHomeChatListFragment().apply {
            this.isPageIn = isPageIn
            arguments = Bundle().apply {
                putInt("key_2", type)
            }
        }
    }
    private var voiceRoomChatListFragmentRoot: NestedStateFrameLayout? = null
    private var mRefreshRecyclerView: RoomPreviewRecyclerView? = null
    protected var mAdapter: VoiceRoomCardAdapter? = null
    private var mVerLayoutManager: LinearLayoutManager? = null
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    /**
     * Set when room data or a failure arrives before the presenter exists. onInitViews replays it
     * once and clears the flag; a null cacheRoomList with the flag set means the pending result
     * was a failure.
     */
    private var hasCacheData: Boolean = false
    private var cacheRoomList: List<Any>? = null

    /**
     * Last tag type received with room data, starting at the hot tag; it is passed along when
     * cached data is replayed.
     */
    private var tageType: Int = VoiceRoomTagsEntity.TAG_TYPE_HOT
    /**
     * Starts true and is updated by onPageIn and onPageOut; onInitViews reads it to pick bind or
     * unbind.
     */
    private var isPageIn = true

    /**
     * Receives refresh requests from swipeRefresh; while it is null, refreshes do nothing.
     */
    private var mDataResultCallBack: IVoiceRoomDataResultCallBack? = null

    override fun provideLayoutResId(): Int {
        return R.layout.voice_room_home_list_layout
    }

    fun setDataResultCallBack(callBack: IVoiceRoomDataResultCallBack?): Unit {
        this.mDataResultCallBack = callBack
    }

    override fun onPageIn(): Unit {
        this.isPageIn = true
        mRefreshRecyclerView?.bindToParentHeaderScrollView()

        // Runs the adapter's attach handling again for every card holder currently laid out, so
        // cards that stayed attached while the page was out get it when the page returns.
        // findViewByPosition returns null for positions that have no view, so only rows on screen
        // are touched.
        mRefreshRecyclerView?.let { recyclerView ->
            val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {

                val itemCount = layoutManager.itemCount
                for (i in 0 until itemCount) {
                    layoutManager.findViewByPosition(i)?.let { itemView ->
                        val childViewHolder = recyclerView.getChildViewHolder(itemView)
                        if (childViewHolder is BaseHomeVoiceRoomCardWithSvgViewHolder) {
                            mAdapter?.onViewAttachedToWindow(childViewHolder as VoiceRoomCardAdapter.AbsVoiceRoomViewHolder)
                        }
                    }
                }
            }
        }
    }

    override fun onPageOut(): Unit {
        this.isPageIn = false
        mRefreshRecyclerView?.unbindFromParentHeaderScrollView()
    }

    override fun providePresenter(): VoiceRoomHomeChatListPresenter {
        return VoiceRoomHomeChatListPresenter()

    }

    override fun provideModel(): VoiceRoomHomeChatListModel {
        return VoiceRoomHomeChatListModel()
    }

    override fun getNextHomeStartJumpTarget(): Int {
        return 10002
    }

    override fun toTopAndRefresh(): Unit {
        scrollListToTop()
    }

    override fun scrollListToTop(): Unit {
        // Acts only when the layout manager is a LinearLayoutManager. The GridLayoutManager set in
        // onInitViews is one, so this jumps to the first item and then asks for a refresh.
        mRefreshRecyclerView?.let {
            (it.layoutManager as? LinearLayoutManager)?.let {
                it.scrollToPosition(0)
                swipeRefresh()
            }
        }
    }

    override fun onInitViews(view: View): Unit {
        voiceRoomChatListFragmentRoot = view.findViewById<NestedStateFrameLayout>(R.id.voiceRoomChatListFragmentRoot)
        // Tapping the failed page retries through the same refresh path that scrolling to the top
        // uses.
        voiceRoomChatListFragmentRoot?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked(): Unit {
                swipeRefresh()
            }

        })
        mRefreshRecyclerView = view.findViewById<RoomPreviewRecyclerView>(R.id.ptrRecyclerView)

        mRefreshRecyclerView?.let {
            if (isPageIn) {
                it.bindToParentHeaderScrollView()
            } else {
                it.unbindFromParentHeaderScrollView()
            }

            // The adapter forwards every card interaction to the presenter, and it reads the card
            // background from the presenter each time it asks.
            mAdapter = VoiceRoomCardAdapter().apply {
                setVoiceRoomCallbackListener(object : VoiceRoomCardAdapter.IVoiceRoomCallbackListener {
                    override fun getBackgroundResourceId(): Int {
                        return mPresenter.getCardBackgroundResourceId()
                    }

                    override fun onEnterRoom(entity: VoiceChatCardEntity) {
                        this@VoiceRoomHomeChatListFragment.mPresenter.onEnterRoom(entity)
                    }

                    override fun onBannerItemClick(bannerData: VoiceBannerChildEntity) {
                        this@VoiceRoomHomeChatListFragment.mPresenter.onClickBanner(bannerData)
                    }

                    override fun onRecommendClick(recommendInfo: BannerPlayItem) {
                        this@VoiceRoomHomeChatListFragment.mPresenter.onRecommendClick(recommendInfo)
                    }
                }
                )
            }
            // Each item's width comes from the adapter, out of GRID_SPAN_SIZE columns. An item
            // reporting 2 fills the row and one reporting 1 takes half of it; with no adapter,
            // every item takes one column.
            mVerLayoutManager = GridLayoutManager(context, GRID_SPAN_SIZE).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return mAdapter?.getItemSpanSize(position, GRID_SPAN_SIZE) ?: 1
                    }
                }
            }
            it.setLayoutManager(mVerLayoutManager)
            it.itemAnimator = null
            it.setAdapter(mAdapter)
        }



        // Replays a result that arrived before the views and presenter were ready, then clears the
        // flag so the result is replayed only once. A null list replays a failure with errno 0 and
        // no message.
        if (hasCacheData) {
            if (cacheRoomList != null) {
                this.mPresenter.onRoomDataSuccess(cacheRoomList, tageType)
            } else {
                this.mPresenter.onRoomDataFailed(0, null, tageType)
            }
            hasCacheData = false
        }
    }

    override fun registerActivityResultLauncher(): Unit {
        // Results are published through EventProxy, keyed by the hash code of
        // mPermissionNoticeUtils. The lambda reads the field only when a result arrives, after the
        // field has been assigned below, so the key matches that instance.
        mActivityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            result: Map<String, Boolean> ->
            EventProxy.notifyEvent(mPermissionNoticeUtils?.hashCode() ?: 0, result)
        }

        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
    }

    override fun onBindRoomDataSuccessUi(roomList: List<Any>?, tageType: Int): Unit {
        // A null or empty list clears the adapter and shows the empty state, so rows from an
        // earlier load are not left on screen.
        if (roomList.isNullOrEmpty()) {
            // empty state
            voiceRoomChatListFragmentRoot?.setState(4)
            mAdapter?.setData(null)
        } else {
            // content state
            voiceRoomChatListFragmentRoot?.setState(3)
            mAdapter?.setData(roomList)
        }
    }

    override fun onBindRoomDataFailUi(): Unit {
        // A failed load keeps showing the current rows if the adapter has any. The failed page,
        // with its retry tap, appears only when nothing is listed.
        if ((mAdapter?.itemCount ?: 0) > 0) {
            // content state
            voiceRoomChatListFragmentRoot?.setState(3)
        } else {
            // failed state
            voiceRoomChatListFragmentRoot?.setState(2)
        }

    }

    override fun onReceivedPermissionCheck(runnable: Runnable): Unit {
        // The runnable runs only after the microphone permission dialog reports that permission
        // was granted. With no attached activity, nothing happens and the runnable is not run.
        activity?.let {
            mPermissionNoticeUtils?.showDialogOfNew(it, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, object : SimpleIonDialogClickListener() {
                override fun onDismiss(): Unit {
                }

                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long): Unit {
                    if (hasPermissions) {
                        runnable.run()
                    }
                }
            })
        }
    }

    protected open fun provideAdapter(): VoiceChatCardAdapter {
        return VoiceChatCardAdapter()
    }

    override fun onRoomDataFailed(errno: Int, errMsg: String?, tageType: Int) {
        // The tag type is stored even before the presenter exists, so the replay in onInitViews
        // uses it.
        this.tageType = tageType
        if (mPresenter == null) {
            hasCacheData = true
            cacheRoomList = null
            return
        }
        mPresenter?.onRoomDataFailed(errno, errMsg, tageType)
    }

    override fun onRoomDataSuccess(roomList: List<Any>?, tageType: Int) {
        this.tageType = tageType
        // If a second result arrives before the presenter exists, it overwrites the cached one, so
        // only the newest result is replayed.
        if (mPresenter == null) {
            hasCacheData = true
            cacheRoomList = roomList
            return
        }
        mPresenter?.onRoomDataSuccess(roomList, tageType)
    }

    private fun swipeRefresh(): Unit {
        // Loading goes back to the owner through mDataResultCallBack, with the tag type taken from
        // the presenter.
        this.mDataResultCallBack?.onRefreshRoomData(this.mPresenter.getCurPageTagType())
    }
}
