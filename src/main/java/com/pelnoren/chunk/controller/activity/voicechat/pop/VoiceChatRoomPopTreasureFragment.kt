/*
 * Shows a voice-chat room's treasure-chest records as a paged list, with a button that filters by
 * chest type. doRefresh and doLoadMore disable that button and ask the presenter for data, using
 * offset 0 for the first page or the adapter's lastTimeOffset for the next one. The presenter
 * answers through the onReceived* callbacks. These switch the StateFrameLayout state, feed the
 * adapter, and report to provideValidParent() whether loading finished and whether more pages
 * exist. The filter click sends the label view and the label-plus-arrow width to the presenter;
 * refreshSelectedChooseType and restoreArrow undo the arrow change afterwards.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo
import com.pelnoren.chunk.controller.adapter.roomsub.record.PopTreasurePageViewAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.provideValidParent
import com.pelnoren.party.R
import java.util.ArrayList

class VoiceChatRoomPopTreasureFragment : BaseMVPFrameFragment2<VoiceChatRoomPopTreasureContract.IPresenter, VoiceChatRoomPopTreasureContract.IModel>(),
        VoiceChatRoomPopTreasureContract.IView , SwipeRefreshCallback.Action{

    private var mStateFrameLayout: StateFrameLayout? = null
    private var mPullToRefreshRecyclerView: RecyclerView? = null

    private var mPopTreasurePageViewAdapter: PopTreasurePageViewAdapter? = null
    private var mTreasureChestFragment_v_type: View?=null
    private var mTreasureChestFragment_tv_type: TextView?=null
    private var mTreasureChestFragment_iv_type: ImageView?=null

    /**
     * Widths in pixels, each captured once by the layout listeners in onInitViews; a click before
     * layout passes 0 for whichever width is still unmeasured.
     */
    private var mBoxTypeTextViewWidth = 0
    private var mBoxTypeIconViewWidth = 0
    /**
     * Set to true only when a first page returns fewer items than pageSize, and reset at the start
     * of every first-page result.
     */
    private var isDataSizeLess = false

    override fun providePresenter(): VoiceChatRoomPopTreasureContract.IPresenter {
        return VoiceChatRoomPopTreasurePresenter()
    }

    override fun provideModel(): VoiceChatRoomPopTreasureContract.IModel {
        return VoiceChatRoomPopTreasureModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_voice_chat_room_pop_treeasure_layout
    }

    override fun onInitViews(view: View) {
        mStateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        // Retry runs the same sequence as the initial load: it tells the parent a refresh started,
        // then requests from offset 0.
        mStateFrameLayout?.resetOnRetryListener {
            provideValidParent()?.onReceivedRefresh()
            doRefresh()
        }
        // Opens the user panel for a tapped record; nothing happens when the fragment has no
        // activity or the user is null.
        mPopTreasurePageViewAdapter = PopTreasurePageViewAdapter(activity, object : PopTreasurePageViewAdapter.IPopTreasureListener {
            override fun showUserPanel(user: BaseUserEntity?) {
                if (activity == null) {
                    return
                }
                if (user != null) {
                    UserPanelDialog.show(activity!!, "from_chatroom_pop_treasure", user.userId, user, false, null)
                }
            }
        })
        // The adapter calls this when the list end is reached, which requests the page after
        // lastTimeOffset.
        mPopTreasurePageViewAdapter?.setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
            override fun onLoadMore() {
                doLoadMore()
            }
        })
        mPullToRefreshRecyclerView = view.findViewById(R.id.pullToRefreshListView)
        mPullToRefreshRecyclerView?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = mPopTreasurePageViewAdapter
        }

        // Parsed as (itemCount ?: 0) == 0, so a missing or empty adapter triggers the first load.
        if (mPopTreasurePageViewAdapter?.itemCount ?: 0 == 0) {
            provideValidParent()?.onReceivedRefresh()
            doRefresh()
        }

        mTreasureChestFragment_v_type             = view.findViewById(R.id.treasureChestFragment_v_type)
        mTreasureChestFragment_tv_type             = view.findViewById(R.id.treasureChestFragment_tv_type)
        mTreasureChestFragment_iv_type             = view.findViewById(R.id.treasureChestFragment_iv_type)

        mTreasureChestFragment_tv_type?.setText(R.string.pop_multiple_all_treasure_box)
        // Swaps the arrow to the folded icon before the presenter shows the options; restoreArrow
        // puts the unfolded icon back.
        mTreasureChestFragment_v_type?.setOnClickListener(object : OnBaseClickListener(){
            override fun onBaseClick(v: View) {
                mTreasureChestFragment_iv_type?.setImageResource(R.drawable.home_btn_recommend_fold)
                mTreasureChestFragment_tv_type?.let {
                    mPresenter.onOptionClick(it, mBoxTypeTextViewWidth + mBoxTypeIconViewWidth)
                }
            }
        })
        // Removes itself once the width is non-zero, so the width is the first measured one; later
        // label changes from refreshSelectedChooseType do not update it.
        mTreasureChestFragment_tv_type?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mTreasureChestFragment_tv_type!!.width > 0){
                    mTreasureChestFragment_tv_type!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mBoxTypeTextViewWidth = mTreasureChestFragment_tv_type!!.width
                }
            }
        })

        mTreasureChestFragment_iv_type?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mTreasureChestFragment_iv_type!!.width > 0){
                    mTreasureChestFragment_iv_type!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mBoxTypeIconViewWidth = mTreasureChestFragment_iv_type!!.width
                }
            }
        })
    }

    override fun refreshSelectedChooseType(typeEntity: PopChooseTypeWindow.PopChooseTypeEntity?) {
        mTreasureChestFragment_tv_type?.text = typeEntity?.name
        restoreArrow()
    }

    override fun restoreArrow() {
        mTreasureChestFragment_iv_type?.setImageResource(R.drawable.home_btn_recommend_unfold)
    }

    override fun setSortButtonEnable(able: Boolean) {
        mTreasureChestFragment_v_type?.isEnabled = able
    }

    companion object {
        fun newInstance(roomId: Int): VoiceChatRoomPopTreasureFragment {
            val fragment = VoiceChatRoomPopTreasureFragment()
            val bundle = Bundle()
            bundle.putInt("roomId", roomId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Handles offset-0 results. An empty list shows one of two empty layouts and stops load-more.
     * Otherwise the data replaces the list, and load-more stays on only after a full page: with
     * pageSize 10, 7 items gives setLoadMoreCompleted(false) and onReceivedLoadFinish(false,
     * false).
     */
    override fun onReceivedDataSuccess(lists: ArrayList<RecordTreasureInfo>?, tips: String?, pageSize: Int, showAllEmptyView: Boolean) {
        isDataSizeLess = false
        if (lists == null || lists.size == 0) {
            provideValidParent()?.onReceivedLoadFinish(true, false)
            mStateFrameLayout?.setEmptyRes(if (showAllEmptyView) R.layout.empty_treasure_page_layout else R.layout.empty_treasure_filter_page_layout)
            mStateFrameLayout?.setState(4)
            mPopTreasurePageViewAdapter?.setLoadMoreCompleted(false)
        } else {
            mStateFrameLayout?.setState(3)
            mPopTreasurePageViewAdapter?.setData(lists, tips, pageSize)
            mPopTreasurePageViewAdapter?.setLoadMoreCompleted(lists.size >= pageSize)

            if (lists.size < pageSize) {
                isDataSizeLess = true
                provideValidParent()?.onReceivedLoadFinish(false, false)
            } else {
                provideValidParent()?.onReceivedLoadFinish(false, true)
            }
        }
    }

    /**
     * The same full-page rule as the first page: with pageSize 10, 10 appended items keep
     * load-more on, while 3 items or a null list turn it off.
     */
    override fun onReceivedDataMoreSuccess(lists: ArrayList<RecordTreasureInfo>?, pageSize: Int) {
        mPopTreasurePageViewAdapter?.addData(lists)
        var curData = lists

        val isDataLess = curData == null || curData.size == 0 || curData.size < pageSize

        mPopTreasurePageViewAdapter?.setLoadMoreCompleted(!isDataLess)
        provideValidParent()?.onReceivedLoadFinish(false, !isDataLess)
    }

    /**
     * An offset of 0 means the first page failed, so the whole view changes state; a failed later
     * page only resets the load-more footer and keeps the rows already shown.
     */
    override fun onReceivedDataFailed(offset: Long) {
        if (offset == 0L) {
            provideValidParent()?.onReceivedLoadFinish(true, false)
            mStateFrameLayout?.setState(2)
        } else {
            mPopTreasurePageViewAdapter?.setLoadMoreCompleted(true)
        }
    }

    override fun onReceivedPopTreasureChestNoPermission() {
        mStateFrameLayout?.setState(0)
        // Re-enables the filter button that doRefresh disabled.
        mTreasureChestFragment_v_type?.isEnabled = true
    }

    override fun provideHasData(): Boolean {
        return mPopTreasurePageViewAdapter?.itemCount ?: 0 > 0
    }

    /**
     * State 1 is the one doRefresh sets, and it is also the fallback when the layout is null; in
     * that case the parent is told loading is still running.
     */
    override fun resumeLoading() {
        val state = mStateFrameLayout?.currentState ?: 1
        if (state == 1) {
            provideValidParent()?.onReceivedRefresh()
        } else {
            provideValidParent()?.onReceivedLoadFinish(true, false)
        }
    }

    /**
     * Disables the filter button so the type cannot change while a request is pending.
     */
    override fun doRefresh() {
        setSortButtonEnable(false)
        mStateFrameLayout?.setState(1)
        mPresenter.onRequestData(0L)
    }

    override fun doLoadMore() {
        setSortButtonEnable(false)
        // Falls back to 0 when the adapter is null, which turns this into a first-page request.
        mPresenter.onRequestData(mPopTreasurePageViewAdapter?.lastTimeOffset ?: 0L)
    }
}
