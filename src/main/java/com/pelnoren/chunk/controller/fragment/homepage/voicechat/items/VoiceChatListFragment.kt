/*
 * Shows a vertical list of voice chat room cards and plays a live preview of the card that is
 * active on screen. Room results reach onBindDataSuccessUi through the presenter callbacks, and
 * onBindDataSuccessUi fills the adapter and sets the state of the wrapping NestedStateFrameLayout.
 * Hot-tag results that arrive before the list view exists are cached and replayed from
 * onInitViews. Scroll events from the list and from the parent tab container send visible
 * positions to a RecyclerViewItemManager, which calls activateNewItem and deactivateOldItem.
 * mCurrentView tracks the active card, most room events are forwarded to its RoomGuessViewHolder,
 * and isPageIn gates scroll handling and auto activation.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.RoomPreviewRecyclerView
import com.pelnoren.chunk.app.widget.roomitem.recycleitem.RecyclerViewItemManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter
import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter.RoomGuessViewHolder
import com.pelnoren.chunk.controller.fragment.IFragmentPager
import com.pelnoren.chunk.controller.fragment.IVoiceChildListener
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.NoviceTaskInfoEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardPreviewEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.room.TreasureEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.party.R

/**
 * Open so a subclass can supply its own adapter through provideAdapter. It is the MVP view for
 * VoiceChatListPresenter, receives item activation from RecyclerViewItemManager, and is the
 * refresh target of the home swipe container.
 */
open class VoiceChatListFragment : BaseMVPFrameFragment2<VoiceChatListPresenter, VoiceChatListModel>(), VoiceChatListContract.IView, RecyclerViewItemManager.IOnItemActivateListener, IFragmentPager, IVoiceChildListener, IHomeSwipeRefreshListener.SwipeRefresh {
    /**
     * Holds a result that arrived while mRefreshRecyclerView was still null. Only hot-tag results
     * are cached, and onInitViews replays them once.
     */
    private var cachePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    private var cacheRoomList: List<Any>? = null
    private var cacheWantPlayInfo: List<RoomListWantPlayInfo>? = null
    /**
     * True for both a cached success and a cached failure. A failure leaves cacheRoomList null, so
     * onInitViews tells the two apart by that null and shows state 2 instead of binding data.
     */
    private var hasCacheData = false
    /**系统页面切换接口**/
    private var isPageIn = true
    private var tvCreateRoom: BaseTextView? = null
    /**
     * Set only in registerActivityResultLauncher. The permission dialog depends on
     * mPermissionNoticeUtils, which wraps this launcher.
     */
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Gets want play info and flash room config only for results this page requested itself, with
     * no play mode and the hot tag (see onBindDataSuccessUi).
     */
    private var mDataResultCallBack: IVoiceChatListDataResultCallBack? = null
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    /**当前播放视图**/
    private var mCurrentView: View? = null

    /**
     * State container around the list. This file drives it with setState codes 1 to 4 and reads
     * the current code back in onReceivedShowLoading.
     */
    protected var voiceChatListFragment_nsfl_content: NestedStateFrameLayout? = null

    /**
     * Protected so subclasses can reach the list and its adapter.
     */
    protected var mRefreshRecyclerView: RoomPreviewRecyclerView? = null
    protected var mAdapter: VoiceChatCardAdapter? = null

    /**当前激活项的位置**/
    private var mPosition = 0
    /**
     * Built in onInitViews around mVerLayoutManager. It turns visible ranges into activateNewItem
     * and deactivateOldItem callbacks on this fragment.
     */
    private var mRecyclerViewItemManager: RecyclerViewItemManager? = null
    /**列表布局**/
    private var mVerLayoutManager: LinearLayoutManager? = null
    /**外层选项卡滚动的监听**/
    private val onScrollByParentListener = object : RoomPreviewRecyclerView.ScrollingByParentListener {
        // While the parent container scrolls the list, visible-range updates come from here,
        // because the list's own scroll listener skips the idle case then. When the parent stops
        // and the list is idle with at least one item, an idle report lets the manager pick the
        // active card.
        override fun onScrollingByParentStateChanged(isScrollingByParent: Boolean) {
            if (!isPageIn) {
                return
            }
            if (isScrollingByParent) {
                if (null == mRefreshRecyclerView) {
                    return
                }

                // Copied into a local val so the nullable property can be smart-cast and read
                // twice without `!!`.
                val verLayoutManager = mVerLayoutManager
                if (null != verLayoutManager) {
                    val itemManager = mRecyclerViewItemManager
                    itemManager?.onScroll(verLayoutManager.findFirstVisibleItemPosition(),
                            verLayoutManager.findLastVisibleItemPosition(),
                            mRefreshRecyclerView!!.scrollState)
                }
            } else {
                if (null == mRefreshRecyclerView) {
                    return
                }

                if (null == mAdapter) {
                    return
                }


                // The list must be idle too: if it is still flinging after the parent stops,
                // onScrollStateChanged reports the idle state later instead.
                if (mRefreshRecyclerView!!.scrollState == RecyclerView.SCROLL_STATE_IDLE && mAdapter!!.itemCount > 0) {
                    val verLayoutManager = mVerLayoutManager
                    if (null != verLayoutManager) {
                        val itemManager = mRecyclerViewItemManager
                        itemManager?.onScrollStateIdle(true,
                                verLayoutManager.findFirstVisibleItemPosition(),
                                verLayoutManager.findLastVisibleItemPosition())
                    }
                }
            }
        }
    }
    /**本身列表的滚动监听**/
    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Reports idle only for this list and only when the parent is not driving the scroll,
        // leaving that case to onScrollByParentListener. An empty adapter never triggers
        // activation.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (!isPageIn) {
                return
            }

            if (null == mRefreshRecyclerView) {
                return
            }

            if (null == mAdapter) {
                return
            }

            if (mRefreshRecyclerView == recyclerView && !mRefreshRecyclerView!!.isScrollingByParent) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter!!.itemCount > 0) {
                    val verLayoutManager = mVerLayoutManager
                    if (null != verLayoutManager) {
                        val itemManager = mRecyclerViewItemManager
                        itemManager?.onScrollStateIdle(true,
                                verLayoutManager.findFirstVisibleItemPosition(),
                                verLayoutManager.findLastVisibleItemPosition())
                    }
                }
            }
        }

        // Sends the visible range and current scroll state to the manager on every scroll delta,
        // so it can track which card is centred while moving.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!isPageIn) {
                return
            }

            if (null == mAdapter) {
                return
            }


            if (mAdapter!!.itemCount > 0) {
                val verLayoutManager = mVerLayoutManager
                if (null != verLayoutManager) {
                    val itemManager = mRecyclerViewItemManager
                    itemManager?.onScroll(verLayoutManager.findFirstVisibleItemPosition(),
                            verLayoutManager.findLastVisibleItemPosition(),
                            recyclerView.scrollState)
                }
            }
        }
    }

    /**
     * Last tag type seen by onRoomDataSuccess or onRoomDataFailed. It defaults to hot and is
     * passed along when cached data is replayed in onInitViews.
     */
    private var tageType = VoiceRoomTagsEntity.TAG_TYPE_HOT

    /**
     * Adapter callbacks are forwarded to the owning fragment's presenter. Each forwarding call
     * uses `!!`, so the fragment and its presenter must exist whenever the adapter fires.
     */
    private class IRoomGuessListenerImpl : VoiceChatCardAdapter.IRoomGuessListener {

        private var voiceChatListFragment:VoiceChatListFragment? = null

        constructor(fragment:VoiceChatListFragment){
            voiceChatListFragment = fragment
        }

        override fun getResourceId(): Int {
            return voiceChatListFragment!!.mPresenter!!.getResourceId()
        }

        /**
         * Flips the stored mute flag and tells the presenter the new value. hasRoomMuteOperated is
         * read before the flip, so the hint fades only if it was false at that point. Example:
         * stored mute false, so storage and presenter get true and the icon is drawn muted.
         */
        override fun setMute(holder: VoiceChatCardAdapter.RoomGuessViewHolder) {
            val helperAppInstance: XMLSPHelperExtend = HelperUtils.getHelperAppInstance()
            val mute = helperAppInstance.hasRoomMute()
            val hasMuteOperated = helperAppInstance.hasRoomMuteOperated()
            HelperUtils.getHelperAppInstance().setRoomMute(!mute)
            voiceChatListFragment!!.mPresenter!!.setRoomMute(!mute)
            if (!hasMuteOperated) {
                holder.fadeOutMuteHint()
            }
            holder.setMuteImageResource(!mute, holder.isAutoRoomModel())
        }

        override fun wantPlayEnrollFor(wantPlayInfo: RoomListWantPlayInfo) {
            voiceChatListFragment!!.mPresenter!!.requestWantPlay(wantPlayInfo)
        }

        override fun onAvatarClick(userEntity: BaseUserEntity?) {
        }

        override fun onRequestRoomDetail(holder: VoiceChatCardAdapter.RoomGuessViewHolder, roomId: String?) {
            voiceChatListFragment!!.mPresenter!!.onRequestPreviewRoom(holder, roomId)
        }

        override fun onEnterRoom(entity: VoiceChatCardEntity?) {
            voiceChatListFragment!!.mPresenter!!.onEnterRoom(entity)
        }

         override fun grabSong() {
         }

         override fun guessWord() {
         }

         override fun chat() {
         }

         override fun guessSong() {
         }

        override fun onRecommendClick(recommendInfo: BannerPlayItem) {
            voiceChatListFragment!!.mPresenter!!.onRecommendClick(recommendInfo)
        }


        /**
         * The explain dialog is shown only when checkRun accepts the current activity, which may
         * be null.
         */
        override fun wantPlayExplainClick() {
            val activity = voiceChatListFragment!!.activity
            if (voiceChatListFragment!!.checkRun(activity)) {
                WantPlayManager().showExplainDialog(activity)
            }
        }

        override fun onBannerItemClick(bannerData: VoiceBannerChildEntity) {
            voiceChatListFragment!!.mPresenter!!.onClickBanner(bannerData)
        }

        override fun onNoviceTaskClick() {
            voiceChatListFragment!!.mPresenter!!.onNoviceTaskClick()
        }

        /**
         * On attach, the card reloads family info from the entity in its tag (null when the tag is
         * missing). On detach, it clears its svg, so off-screen cards do not keep it.
         */
        override fun onRoomViewHolderAttacheStateChanged(holder: VoiceChatCardAdapter.RoomGuessViewHolder, isAttached: Boolean) {

            if (isAttached) {
                val tag = holder.getTag()
                val familyInfo = tag?.familyInfo
                holder.initFamilyInfo(familyInfo)
            } else {
                holder.clearSvg()
            }
        }

        override fun  createRoom() {
             voiceChatListFragment!!.mPresenter!!.createRoom()
        }
    }

    /**
     * Nullable; when it is null, want play and flash room results are simply not reported.
     */
    fun setDataResultCallBack(callBack: IVoiceChatListDataResultCallBack?) {
        mDataResultCallBack = callBack
    }

    override fun getNextHomeStartJumpTarget(): Int = 10002

    /**
     * Only rebinds the list to the parent header scroll view. Activation resumes on the next
     * scroll or data bind, because the scroll listeners stop returning early once isPageIn is
     * true.
     */
    override fun onPageIn() {
        isPageIn = true
        if (null != mRefreshRecyclerView) {
            mRefreshRecyclerView!!.bindToParentHeaderScrollView()
        }
    }

    /**
     * Releases the preview room before unbinding, and isPageIn is cleared first so scroll
     * callbacks stop activating cards at once.
     */
    override fun onPageOut() {
        isPageIn = false
        if (null != mPresenter) {
            mPresenter!!.releaseRoom()
        }
        if (null != mRefreshRecyclerView) {
            mRefreshRecyclerView!!.unbindFromParentHeaderScrollView()
        }
    }

    override fun toTopAndRefresh() {
        scrollListToTop()
    }

    /**
     * Jumps to position 0 without animation, then shows loading and requests a fresh list. Nothing
     * happens if the list or its layout manager is not set yet.
     */
    override fun scrollListToTop() {
        if (null != mRefreshRecyclerView) {
            val linearLayoutManager = mRefreshRecyclerView!!.layoutManager as LinearLayoutManager?
            if (null != linearLayoutManager) {
                linearLayoutManager.scrollToPosition(0)
                onReceivedShowLoading()
                swipeRefresh()
            }
        }
    }

    /**
     * Setup order matters: the adapter, layout manager, item manager and listeners are all
     * attached before any cached data is replayed, because onBindDataSuccessUi writes to the
     * adapter and the state layout.
     */
    override fun onInitViews(view: View) {
        voiceChatListFragment_nsfl_content = view.findViewById(R.id.voiceChatListFragment_nsfl_content)
        if (null != voiceChatListFragment_nsfl_content) {
            // Tapping the failed page shows loading and requests the list again.
            voiceChatListFragment_nsfl_content!!.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    onReceivedShowLoading()
                    swipeRefresh()
                }
            })

        }
        mRefreshRecyclerView = view.findViewById(R.id.ptrRecyclerView)

        if (null != mRefreshRecyclerView) {
            if (isPageIn) {
                mRefreshRecyclerView!!.bindToParentHeaderScrollView()
            } else {
                mRefreshRecyclerView!!.unbindFromParentHeaderScrollView()
            }

            // A subclass may return null here. The listener and data calls below then become
            // no-ops through safe calls.
            mAdapter = provideAdapter()

            mAdapter?.setIGuessWordResultAdapter(IRoomGuessListenerImpl(this))

            // Passes the list's measured height to the adapter on each layout. Layouts that report
            // height 0 are ignored, so the adapter keeps the last positive value.
            mRefreshRecyclerView!!.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> val height = mRefreshRecyclerView!!.height
                if (height > 0) {
                    mAdapter?.setItemViewHeightAndMarginTotal(height)
                }
            }

            // mVerLayoutManager is shared by the list and the item manager, so visible positions
            // read in the listeners match what the manager tracks.
            mVerLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mRecyclerViewItemManager = RecyclerViewItemManager(mVerLayoutManager, 0)
            mRecyclerViewItemManager!!.setItemActivateListener(this)
            mRefreshRecyclerView!!.setLayoutManager(mVerLayoutManager)
            // With no item animator, setData replacements show no change animations.
            mRefreshRecyclerView!!.setItemAnimator(null)
            mRefreshRecyclerView!!.addOnScrollListener(onScrollListener)
            mRefreshRecyclerView!!.addScrollingByParentListener(onScrollByParentListener)
            mRefreshRecyclerView!!.setAdapter(mAdapter)

        }

        //当有缓存数据的时候去实现该缓存逻辑
        if (hasCacheData) {
            // Cleared before replaying, so the cache is used once. Replay passes fromThisPage
            // false and a null config, so mDataResultCallBack is not notified.
            hasCacheData = false
            if (null != cacheRoomList) {
                onBindDataSuccessUi(
                        cachePlayMode,
                        cacheRoomList,
                        tageType,
                        cacheWantPlayInfo,
                        null,
                        false
                )
                cacheRoomList = null
                cacheWantPlayInfo = null
            } else {
                // Cached failure: with no list to show, state 2 is set directly.
                voiceChatListFragment_nsfl_content?.setState(2)
            }
        }
    }


    override fun onReceiveShowCreateView(showCreate: Boolean) {
        if (showCreate) {
            tvCreateRoom?.visibility = View.VISIBLE

        } else {
            tvCreateRoom?.visibility = View.GONE
        }
    }


    /**
     * The only bind path that passes fromThisPage true. It also hides the parent swipe indicator
     * afterwards.
     */
    override fun onRequestSuccess(
            playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
            roomList: List<Any>?,
            tagType: Int,
            wantPlayInfo: List<RoomListWantPlayInfo>?,
            noviceTaskInfoEntity: NoviceTaskInfoEntity?,
            introImages: List<String>?,
            config: VoiceRoomResultEntity.FlashRoomConfig?
    ) {
        onBindDataSuccessUi(playMode, roomList, tagType, wantPlayInfo, config, true)
        onNotifyParentShowLoading(false)
    }


    /**
     * 绑定房间列表数据并切换页面状态
     * @param playMode
     * @param roomList
     * @param tagType
     * @param wantPlayInfo
     * @param fromThisPage 是否是该界面发起的请求结果
     */
    private fun onBindDataSuccessUi(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, roomList: List<Any>?, tagType: Int, wantPlayInfo: List<RoomListWantPlayInfo>?, config: VoiceRoomResultEntity.FlashRoomConfig?, fromThisPage: Boolean) {
        // Example: playMode null and roomList empty gives the first empty layout with a
        // create-room click, state 4, and setData(null). A non-null playMode with an empty list
        // shows the same layout, but the adapter receives the empty list. A single
        // VoiceChatCardEntity that isSelf or isNoData with no playMode gives the second empty
        // layout without a click. Any other list gives state 3.
        var useEmptyAdapter = false
        if (null == roomList || roomList.isEmpty()) {
            // 没有数据时，使用空布局样式
            if (null != voiceChatListFragment_nsfl_content) {
                voiceChatListFragment_nsfl_content!!.setEmptyRes(R.layout.item_room_guess_home_empty)
                voiceChatListFragment_nsfl_content!!.setState(4)
                voiceChatListFragment_nsfl_content!!.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        // The click handler uses `mPresenter!!`, so it assumes the presenter still
                        // exists when the empty page is tapped.
                        mPresenter!!.createRoom()
                    }
                })
            }
            // Only a null playMode clears the adapter. With a play mode set, the empty list itself
            // goes to the adapter below.
            useEmptyAdapter = playMode == null
        } else {
            // 若筛选到无结果时，显示空布局样式二
            if (playMode == null && 1 == roomList.size) {
                val cardModel = roomList[0]
                if (cardModel is VoiceChatCardEntity && (cardModel.isSelf || cardModel.isNoData)) {
                    // 没有数据时，使用空布局样式二
                    if (null != voiceChatListFragment_nsfl_content) {
                        voiceChatListFragment_nsfl_content!!.setEmptyRes(R.layout.layout_state_empty_voice_chat_room_preview)
                        voiceChatListFragment_nsfl_content!!.setState(4)
                        voiceChatListFragment_nsfl_content!!.setEmptyPageClickedListener(null)

                    }
                    useEmptyAdapter = true
                } else {
                    if (null != voiceChatListFragment_nsfl_content) {
                        voiceChatListFragment_nsfl_content!!.setState(3)
                    }
                }
            } else {
                if (null != voiceChatListFragment_nsfl_content) {
                    voiceChatListFragment_nsfl_content!!.setState(3)
                }
            }
        }
        // The callback is notified only for this page's own request with no play mode on the hot
        // tag. The config is forwarded only when non-null, while want play info is forwarded even
        // if null.
        if (fromThisPage && (null == playMode && VoiceRoomTagsEntity.TAG_TYPE_HOT == tagType)) {
            //新的心愿单数据
            if (null != mDataResultCallBack) {
                mDataResultCallBack!!.onWantPlayResult(wantPlayInfo)
                if (config != null) {
                    mDataResultCallBack!!.onFlashDuetRoomConfigRefreshed(config)
                }
            }
        }
        if (useEmptyAdapter) {
            mAdapter?.setData(null)
        } else {
            mAdapter?.setData(roomList)
        }
        // Binding always schedules an auto activation, but that call does nothing unless the
        // adapter reports room data and the page is in.
        autoActivateItem()

    }

    /**
     * Keeps existing cards visible after a failed refresh (state 3). Only a list with zero items
     * shows state 2.
     */
    override fun onRequestFail(errno: Int, errMsg: String?, tagType: Int) {
        onNotifyParentShowLoading(false)
        if ((mAdapter?.itemCount ?: 0) > 0) {
            //列表有数据时，保持列表显示
            voiceChatListFragment_nsfl_content?.setState(3)
        } else {
            //列表完全没有数据时，显示全图的加载失败页面
            voiceChatListFragment_nsfl_content?.setState(2)
        }
    }

    /**
     * Waits 500 ms after binding so the list can lay out new items before visible positions are
     * read. isPageIn is checked again inside the runnable because the page may leave during the
     * delay.
     */
    private fun autoActivateItem() {
        if (null != mAdapter && mAdapter!!.hasRoomData() && isPageIn) {
            if (null != mRefreshRecyclerView) {
                mRefreshRecyclerView!!.postDelayed({
                    if (isPageIn) {
                        if (null != mVerLayoutManager) {
                            if (null != mRecyclerViewItemManager) {
                                mRecyclerViewItemManager!!.activeCurrentItem(
                                        mVerLayoutManager!!.findFirstVisibleItemPosition(),
                                        mVerLayoutManager!!.findLastVisibleItemPosition())
                            }
                        }
                    }
                }, 500)
            }
        }
    }

    /**
     * Reactivates only when the manager reports the same view that is already current; any other
     * view is ignored here.
     */
    override fun reActivateNewItem(currentView: View?, position: Int) {
        if (null != mCurrentView && currentView == mCurrentView) {
            activateNewItem(currentView, position)
        }
    }

    /**
     * activeOff runs before mCurrentView is reassigned so it can compare against the old view.
     * Example: old view A, new view B stops A's holder and then activates B. Passing A again skips
     * the stop and re-runs activation on A.
     */
    override fun activateNewItem(currentView: View?, position: Int) {
        if (null != currentView) {
            activeOff(currentView)
            mCurrentView = currentView
            mPosition = position
            activeOn(currentView, position)
        }
    }

    /**
     * Always releases the preview room through the presenter, even when the view is the current
     * one. The holder is reset only when it is a different, non-null view.
     */
    override fun deactivateOldItem(contentView: View?, position: Int) {
        mPresenter!!.releaseRoom()
        if (contentView != mCurrentView && null != contentView) {
            val holder = contentView.tag

            if (holder is RoomGuessViewHolder) {
                holder.isActive = false
                holder.restoreItemView()
                holder.stopPlay()
            }

        }
    }

    /**
     * Resets the previously active holder only when it differs from the incoming view.
     */
    private fun activeOff(currentView: View?) {
        if (null != mCurrentView && currentView != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.isActive = false
                holder.restoreItemView()
                holder.stopPlay()
            }
        }
    }

    /**
     * Looks up the entity by adapter position. Only a VoiceChatCardEntity whose view tag is a
     * RoomGuessViewHolder is marked active and given its roomId; other rows, such as banners, stay
     * inactive.
     */
    private fun activeOn(currentView: View?, position: Int) {
        if (null != currentView) {
            val item = mAdapter?.getEntity(position)
            if (item is VoiceChatCardEntity) {
                val holder = currentView.tag

                val roomId = item.roomId

                if (holder is RoomGuessViewHolder) {
                    holder.isActive = true
                    holder.activateNewItem(roomId)
                }
            }
        }
    }

    /**
     * Both outcomes stop the holder's loading animation before reporting the preview result.
     */
    override fun onRequestRoomInfoSuccess(currentHolder: RoomGuessViewHolder, entity: VoiceChatCardPreviewEntity) {
        currentHolder.stopLoadingAnimationDrawable()
        currentHolder.onActiveCurrentRoomSuccess(entity)
    }

    override fun onRequestRoomInfoFailed(currentHolder: RoomGuessViewHolder, errno: Int) {
        currentHolder.stopLoadingAnimationDrawable()
        // isAutoStart defaults to false when the holder has no tag entity.
        currentHolder.onActiveCurrentRoomFail(errno, currentHolder.getTag()?.isAutoStart ?: false)
    }

    /**
     * Like the onReceived methods below, this reaches only the active card. The event is dropped
     * when nothing is active or the view's tag is not a RoomGuessViewHolder.
     */
    override fun onReceivedGroupChatMessage(message: AbsRoomMessage?) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedGroupChatMessage(message)
            }
        }
    }

    override fun onReceivedRoomPasswordChanged(hasPassword: Boolean) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedRoomPasswordChanged(hasPassword)
            }
        }
    }

    /**
     * Room-out events are accepted but produce no change in the list.
     */
    override fun onReceivedRoomOut(userId: Int?) {
    }

    override fun onReceivedRoomDestroyed() {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedRoomDestroyed((holder.getTag()?.isAutoStart)?:false)
            }
        }
    }

    override fun onReceivedGuessSongStyleChanged(blueStyle: GuessSongStyleEntity?, redStyle: GuessSongStyleEntity?) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedGuessSongStyleChanged(true, blueStyle, redStyle)
            }
        }
    }

    override fun onReceivedExclusiveSeatChanged(member: Array<out VoiceChatRoomMemberEntity>?) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedExclusiveSeatChanged(member)
            }
        }
    }

    override fun onRefreshTreasureBoxView(treasureBoxNum: Int, treasure: TreasureEntity?) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onRefreshTreasureBoxView(treasureBoxNum, treasure)
            }
        }
    }

    override fun onReceivedRoomGift(message: VoiceChatSendGiftEntity?, hit: Int) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedRoomGift(message, hit)
            }
        }
    }

    /**
     * The adapter updates want play entries in place; true marks an enrollment and false marks a
     * cancellation.
     */
    override fun onReceiveEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
        mAdapter?.updateWantPlaya(successInfo, true)
    }

    override fun onReceiveCancelEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
        mAdapter?.updateWantPlaya(successInfo, false)
    }

    override fun onReceivedRoomNameChanged(roomName: String?) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedRoomNameChanged(roomName)
            }
        }
    }

    /**
     * Resets the active holder but keeps mCurrentView, so a later reActivateNewItem for the same
     * view can bring it back.
     */
    override fun onReceivedReleaseRoom() {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.isActive = false
                holder.restoreItemView()
                holder.stopPlay()
            }
        }
    }

    override fun onMemberCountChanged(count: Int) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onMemberCountChanged(count)
            }
        }
    }

    override fun onReceivedMemberListChanged(member: Array<out VoiceChatRoomMemberEntity>?, lockSeats: List<Int>) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedMemberListChanged(member, lockSeats)
            }
        }
    }

    override fun onReceivedRoomPlayModeChanged(newPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, newSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedRoomPlayModeChanged(newPlayMode, newSeatMode)
            }
        }
    }

    override fun onReceivedRoomSeatModeChanged(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, newSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedRoomSeatModeChanged(playMode, newSeatMode)
            }
        }
    }

    /**
     * 暂停预览
     */
    fun onPausePreviewRoom() {
        // Requires a non-null presenter. Holder cleanup is not done here.
        mPresenter!!.releaseRoom()
    }

    override fun onReceivedGameBoxChanged(notice: MultiLanguageString?) {
        if (null != mCurrentView) {
            val holder = mCurrentView!!.tag
            if (holder is RoomGuessViewHolder) {
                holder.onReceivedGameBoxChanged(true, notice)
            }
        }
    }

    override fun registerActivityResultLauncher() {
        // The permission result is posted through EventProxy, keyed by the hashCode of
        // mPermissionNoticeUtils (0 if it is null). AndroidX only accepts
        // registerForActivityResult early in a fragment's lifecycle, so this method must run
        // during setup.
        mActivityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result -> EventProxy.notifyEvent(mPermissionNoticeUtils?.hashCode() ?: 0, result) }
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher!!)
    }

    /**
     * Runs the given action only after the microphone permission for chat rooms is granted. A null
     * activity, missing notice utils or a denied permission drops it silently.
     */
    override fun onReceivedPermissionCheck(runnable: Runnable) {
        val activity = activity
        if (null != activity) {
            if (null != mPermissionNoticeUtils) {
                mPermissionNoticeUtils!!.showDialogOfNew(activity, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, object : SimpleIonDialogClickListener() {
                    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                        if (hasPermissions) {
                            runnable.run()
                        }
                    }

                    override fun onDismiss() {

                    }
                })
            }
        }
    }

    /**
     * Hook for subclasses to supply their own card adapter; returning null disables data binding.
     */
    protected open fun provideAdapter(): VoiceChatCardAdapter? {
        return VoiceChatCardAdapter()
    }

    /**
     * A hot-tag failure before the list exists is cached as a failure by nulling the cached lists.
     * Any other failure goes straight to onRequestFail, which also hides the parent loading
     * indicator.
     */
    override fun onRoomDataFailed(errNo: Int, errMsg: String?, tagType: Int) {
        tageType = tagType
        if (VoiceRoomTagsEntity.TAG_TYPE_HOT == tageType && mRefreshRecyclerView == null) {   //recyclerview 尚未初始化时先缓存数据
            hasCacheData = true
            cacheRoomList = null
            cacheWantPlayInfo = null
        } else {
            onRequestFail(errNo, errMsg, tagType)
            hasCacheData = false
        }
    }

    /**
     * Mirrors onRoomDataFailed: hot-tag data before the list exists is cached for onInitViews.
     * Otherwise it is bound at once with fromThisPage false, so the data callback is skipped.
     */
    override fun onRoomDataSuccess(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, roomList: List<Any>?, tagType: Int, wantPlayInfos: List<RoomListWantPlayInfo>?) {
        tageType = tagType
        if (VoiceRoomTagsEntity.TAG_TYPE_HOT == tageType && mRefreshRecyclerView == null) {   //recyclerview 尚未初始化时先缓存数据
            hasCacheData = true
            cachePlayMode = playMode
            cacheRoomList = roomList
            cacheWantPlayInfo = wantPlayInfos
        } else {
            onBindDataSuccessUi(
                    playMode,
                    roomList,
                    tagType,
                    wantPlayInfos,
                    null,
                    false
            )
            hasCacheData = false
        }
    }

    override fun swipeRefresh() {
        if (null != mPresenter) {
            // Passes true to the presenter's request.
            mPresenter!!.requestRoom(true)
        }
    }

    override fun onReceivedShowLoading() {
        // The loading state is not applied over state 3, so a refresh keeps existing cards on
        // screen while the parent indicator shows.
        if (voiceChatListFragment_nsfl_content?.getState() != 3) {
            voiceChatListFragment_nsfl_content?.setState(1)
        }
        onNotifyParentShowLoading(true)
    }

    /**
     * 是否能够通知Swipe做出动画效果，当页面被关闭的时候，则不许执行动画
     */
    private fun canNotifySwipe(): Boolean {
        // Accepts CREATED, STARTED and RESUMED. INITIALIZED and DESTROYED block parent indicator
        // updates.
        val currentState = lifecycle.currentState
        return currentState === Lifecycle.State.RESUMED || currentState === Lifecycle.State.STARTED || currentState === Lifecycle.State.CREATED
    }

    /**
     * Shows or hides the swipe indicator only when the parent fragment implements
     * IHomeSwipeRefreshListener; otherwise this does nothing.
     */
    private fun onNotifyParentShowLoading(show: Boolean) {
        if (!canNotifySwipe()) {
            return
        }
        val parentFragment = parentFragment
        if (parentFragment is IHomeSwipeRefreshListener) {
            if (show) {
                (parentFragment as IHomeSwipeRefreshListener?)!!.showSwipeRefresh()
            } else {
                (parentFragment as IHomeSwipeRefreshListener?)!!.hideSwipeRefresh()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(isPageIn: Boolean, loadResumeData: Boolean, type: Int, playModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null): VoiceChatListFragment {
            // isPageIn is written straight to the field. Only loadResumeData, type and the play
            // mode ordinal (added only when a mode is given) go into the arguments bundle.
            val fragment = VoiceChatListFragment()
            fragment.isPageIn = isPageIn
            val args = Bundle()
            args.putBoolean("key_2",loadResumeData)
            args.putInt("key_3", type)
            if (null != playModeEnum) {
                args.putInt("room_play_mode_ordinal", playModeEnum.ordinal)
            }
            fragment.arguments = args
            return fragment
        }

    }

    override fun providePresenter(): VoiceChatListPresenter {
        return VoiceChatListPresenter()
    }

    override fun provideModel(): VoiceChatListModel {
       return VoiceChatListModel()
    }

    /**
     * Layout inflated by the base fragment. onInitViews looks up
     * voiceChatListFragment_nsfl_content and ptrRecyclerView in it.
     */
    override fun provideLayoutResId(): Int {
        return R.layout.voice_chat_home_layout
    }

    /**
     * Tag and fragment lists are accepted but not used by this list.
     */
    override fun onReceiveTaleAndFragments(tables: Collection<VoiceRoomTagsEntity>?) {
    }


}
