/*
 * Shows a paged list of room gift-burst records in a RecyclerView inside a StateFrameLayout, and
 * acts as the view of an MVP trio whose presenter and model it creates itself. Requests go through
 * mPresenter.onRequestData. The offset is 0 for a first page, or the adapter's last time for more.
 * Replies come back through the onReceived methods, which switch the layout state, fill or extend
 * the adapter, and tell provideValidParent() whether loading finished and whether more pages may
 * follow. The loading state is also mirrored into the hosting activity when that is a
 * GiftStatisticsActivity.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.provideValidParent
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.users.gift.GiftStatisticsActivity
import com.pelnoren.chunk.controller.adapter.guess.rank.VoiceChatRoomPopGiftAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.pelnoren.chunk.model.guess.gift.ChatRoomBombGiftRecordEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * Description：语聊房爆礼物
 */
class VoiceChatRoomPopGiftFragment : BaseMVPFrameFragment2<VoiceChatRoomPopGiftContract.IPresenter, VoiceChatRoomPopGiftContract.IModel>(),
        VoiceChatRoomPopGiftContract.IView, SwipeRefreshCallback.Action {
    private var mPopGiftAdapter: VoiceChatRoomPopGiftAdapter? = null
    private var mPopGiftRecycleView: RecyclerView? = null
    private var mPopGiftStateFrameLayout : StateFrameLayout? = null
    companion object {
        /**
         * @param roomId 语聊房房间号
         * @param isConsumeRecord 是否是爆礼物消费记录
         */
        @JvmStatic
        fun newInstance(roomId: Int, isConsumeRecord: Boolean = false): VoiceChatRoomPopGiftFragment {
            val fragment = VoiceChatRoomPopGiftFragment()
            val bundle = Bundle()
            bundle.putInt("roomId", roomId)
            bundle.putBoolean("is_consume_record", isConsumeRecord)
            fragment.arguments = bundle
            return  fragment
        }

    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_voice_chat_pop_gift_record
    }

    override fun providePresenter(): VoiceChatRoomPopGiftContract.IPresenter? {
        return VoiceChatRoomPopGiftPresenter()
    }

    override fun provideModel(): VoiceChatRoomPopGiftContract.IModel? {
        return VoiceChatRoomPopGiftModel()
    }

    override fun onInitViews(view: View) {
        mPopGiftStateFrameLayout = view.findViewById(R.id.mPopGiftStateFrameLayout)
        // Starts in the loading state and tells the parent a refresh began before any data is
        // asked for; the retry listener does the same and then requests the first page again with
        // offset 0.
        mPopGiftStateFrameLayout?.apply {
            // 1: loading
            this.setState(1)
            this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedRefresh()
            this.resetOnRetryListener(object : StateFrameLayout.OnRetryListener {
                override fun onRetry() {
                    this@apply.setState(1)
                    this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedRefresh()
                    mPresenter.onRequestData(0)
                }
            })
        }
        mPopGiftRecycleView = view.findViewById(R.id.mPopGiftRecycleView)
        mPopGiftRecycleView?.apply {
            // Tapping a user in a row opens UserPanelDialog for that user, but only while the
            // fragment is attached to an activity.
            mPopGiftAdapter = VoiceChatRoomPopGiftAdapter(object : VoiceChatRoomPopGiftAdapter.IPopGiftListener {
                override fun showUserPanel(user: BaseUserEntity) {
                    activity?.also {
                        UserPanelDialog.show(it ,"from_chatroom_pop_gift", user.userId, user, false, null);
                    }

                }

            })
            // Reaching the end of the list asks for the next page through doLoadMore.
            mPopGiftAdapter?.setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback{
                override fun onLoadMore() {
                    doLoadMore()
                }

            })
            this.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            this.adapter = mPopGiftAdapter
        }
    }

    /**
     * True once the adapter holds any item; the presenter checks this on resume to decide whether
     * to fetch the first page.
     */
    override fun provideHasData(): Boolean {
        return mPopGiftAdapter?.itemCount ?: 0 > 0
    }

    /**
     * Handles a first-page reply. Fewer rows than pageSize means the end is reached: with pageSize
     * 10, 7 rows show content and turn load-more off, while 10 rows keep it on. A null or empty
     * list shows the empty state instead.
     */
    override fun onReceivedDataSuccess(arrayList: ArrayList<ChatRoomBombGiftRecordEntity>?, mTips: String?, pageSize: Int) {
        showLoading(false)
        if(arrayList == null || arrayList.size == 0){
            this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedLoadFinish(true, false)
            // 4: empty
            mPopGiftStateFrameLayout?.setState(4)
            mPopGiftAdapter?.setLoadMoreCompleted(false)
        }else{
            val isReachEnd = arrayList.size < pageSize
            this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedLoadFinish(false, !isReachEnd)
            // 3: content
            mPopGiftStateFrameLayout?.setState(3)
            mPopGiftAdapter?.setData(arrayList, mTips, pageSize)
            mPopGiftAdapter?.setLoadMoreCompleted(!isReachEnd)
        }
    }

    /**
     * Handles a later page. The flag is true only when a full page came back, for example 10 rows
     * for pageSize 10, and is passed to both the parent and the adapter as whether more may
     * follow; a null or empty list reports false.
     */
    override fun onReceivedDataMoreSuccess(arrayList: ArrayList<ChatRoomBombGiftRecordEntity>?, pageSize: Int) {
        showLoading(false)
        val isReachEnd = !(arrayList == null || arrayList.size == 0 || arrayList.size < pageSize)
        this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedLoadFinish(false, isReachEnd)
        mPopGiftAdapter?.addData(arrayList)
        mPopGiftAdapter?.setLoadMoreCompleted(isReachEnd)
    }

    /**
     * Offset 0 means the first page failed, so the whole view switches to the error state; for a
     * failed later page the rows stay and the adapter and parent get true, as for a page with more
     * to follow.
     */
    override fun onReceivedDataFailed(offset: Long) {
        showLoading(false)
        if(offset == 0L){
            this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedLoadFinish(true, false)
            // 2: error
            mPopGiftStateFrameLayout?.setState(2)
        }else{
            mPopGiftAdapter?.setLoadMoreCompleted(true)
            this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedLoadFinish(false, true)
        }
    }

    /**
     * Reached when the model receives its no-permission error code; state 0 is set only here.
     */
    override fun onReceivedPopTreasureChestNoPermission() {
        //无权限
        mPopGiftStateFrameLayout?.setState(0)
    }

    /**
     * Only a GiftStatisticsActivity host gets the indicator, tagged with this fragment's name; any
     * other host sees nothing.
     */
    override fun showLoading(isShow: Boolean) {
        val activity = getActivity()
        if(activity is GiftStatisticsActivity){
            activity.showRefreshLoading(isShow, "VoiceChatRoomPopGiftFragment")
        }
    }

    /**
     * Re-syncs the host indicator with the layout: on while in the loading state, off in any
     * other.
     */
    override fun provideCurrentState() {
        showLoading(mPopGiftStateFrameLayout?.currentState == 1)
    }

    /**
     * A missing layout counts as loading. The parent is told either that a refresh is under way or
     * that loading finished with nothing more to load.
     */
    override fun resumeLoading() {
        val currentState = mPopGiftStateFrameLayout?.currentState ?: 1
        if(currentState == 1){
            this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedRefresh()
        }else{
            this@VoiceChatRoomPopGiftFragment.provideValidParent()?.onReceivedLoadFinish(true, false)
        }
    }

    /**
     * A refresh always restarts from the first page, offset 0.
     */
    override fun doRefresh() {
        mPopGiftStateFrameLayout?.setState(1)
        mPresenter.onRequestData(0)
    }

    /**
     * The adapter's last time becomes the offset; with no adapter it falls back to 0, which the
     * presenter and model treat as a first-page request.
     */
    override fun doLoadMore() {
        val lastTime = mPopGiftAdapter?.getLastTime() ?: 0L
        mPresenter.onRequestData(lastTime)
    }
}
