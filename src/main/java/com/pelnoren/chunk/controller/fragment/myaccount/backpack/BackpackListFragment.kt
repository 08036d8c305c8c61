/*
 * Shows one type of backpack item as a list that a presenter fills page by page, and through which
 * the user picks an item to use or preview. Requests go out through mPresenter, and results come
 * back through the IView callbacks, which update mItemsAdapter and switch stateFrameLayout between
 * numbered states depending on whether the list holds rows. A selection makes a round trip: a tap
 * or a cancel goes to handleBackpackItem, and the presenter answers with
 * onReceivedBackpackItemSelected. That callback marks the row in the adapter and passes the item,
 * with use and preview actions, to mBackpackFragmentItemSelectedListener. Paging is keyed on the
 * createTime of the last row, and an offset of 0 means a fresh load.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.users.myaccount.backpack.BackpackItemsAdapter
import com.pelnoren.chunk.controller.adapter.users.myaccount.backpack.BackpackItemsAdapterListener
import com.pelnoren.chunk.controller.dialog.BackpackUseDecorationDialog
import com.pelnoren.chunk.controller.dialog.BackpackUseMementoDialog
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.party.R

/**
 * 背包内容列表Fragment
 */
class BackpackListFragment : BaseMVPFrameFragment2<BackpackListContract.IPresenter, BackpackListContract.IModel>(),
        BackpackListContract.IView {

    companion object {
        /**
         * 构建Fragment，如果房间id存在，需要传进来
         */
        fun newInstance(type: String, sourceRoomId: String? = null,
                        listener: IBackpackItemRemindListener? = null): BackpackListFragment {
            val fragment = BackpackListFragment()
            fragment.arguments = Bundle().apply {
                // A null or empty sourceRoomId leaves "room_id" out of the arguments entirely
                // rather than storing an empty value.
                if (null != sourceRoomId && sourceRoomId.isNotEmpty()){
                    putString("room_id", sourceRoomId)
                }
                putString("back_pack_type", type)
            }
            // The remind listener is kept in a field, not in the arguments Bundle, so it exists
            // only on this instance.
            fragment.mBackpackItemRemindListener = listener
            return fragment
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_backpack_list
    }

    override fun providePresenter(): BackpackListContract.IPresenter {
        return BackpackListPresenter()
    }

    override fun provideModel(): BackpackListContract.IModel {
        return BackpackListModel()
    }

    /**背包item提醒回调监听*/
    private var mBackpackItemRemindListener: IBackpackItemRemindListener? = null

    /**背包列表item点击选择回调监听*/
    var mBackpackFragmentItemSelectedListener: BackpackFragmentItemSelectedListener? = null
        set(value) {
            field = value
            // Replays the adapter's current selection to each newly set listener, so a listener
            // attached after a pick still receives it; before the adapter exists it gets null for
            // the item and for both actions.
            onBackpackItemSelected(mItemsAdapter?.selectedItem)
        }

    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var contentRecyclerView: RecyclerView? = null

    private var mItemsAdapter: BackpackItemsAdapter? = null

    private var offset = 0

    override fun onInitViews(view: View) {
        stateFrameLayout = view.findViewById(R.id.backpackFragment_sfl_state)
        contentRecyclerView = view.findViewById(R.id.backpackFragment_rv_content)

        /*初始化状态View的重试回调*/
        stateFrameLayout?.apply {
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    // Retry always restarts from offset 0, which the success callback treats as a
                    // refresh that replaces the list.
                    mPresenter.requestBackpackItems(0)
                    /*加载中状态*/
                    this@BackpackListFragment.stateFrameLayout?.setState(1)
                }
            })
        }

        /*初始化RecyclerView*/
        contentRecyclerView?.apply {
            itemAnimator = null
            val type = mPresenter.provideType()
            val itemsAdapter = BackpackItemsAdapter(context, type)/*RecyclerView Adapter*/
            /*加载更多*/
            if (mPresenter.offerRefreshMode()) {
                itemsAdapter.setLoadMoreCallback { onLoadMoreData() }
            }
            layoutManager = itemsAdapter.generateLayoutManager(context)
            adapter = itemsAdapter
            /*Adapter的回调处理*/
            itemsAdapter.listener = object : BackpackItemsAdapterListener {
                override fun onBackpackItemClicked(item: BackpackItemDetailEntity) {
                    mPresenter.handleBackpackItem(item, true/*点选的状态*/)
                }

                override fun onBackpackItemRemindClear() {
                    mBackpackItemRemindListener?.onBackpackItemRemindClear()
                }

                override fun onItemNumZero() {
                    cancelSelected()
                }
            }
            mItemsAdapter = itemsAdapter
        }
        /*列表滚动的时候背包列表取消选择状态*/
        contentRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Each new drag restarts the distance count, so only scrolling since the last
                    // drag began adds up.
                    offset = 0
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                offset += dy
                // dy is signed pixels, so the absolute sum is the net distance. For example, dy of
                // 120 then 90 gives 210 and cancels the selection, and every further scroll event
                // past the threshold cancels again.
                if (Math.abs(offset) > 200){
                    cancelSelected()
                }
            }
        })
    }

    /**
     * 加载更多
     */
    private fun onLoadMoreData() {
        // The createTime of the last row is used as the paging offset, so a last row with
        // createTime 5000 calls requestBackpackItems(5000); an empty adapter or a null item falls
        // back to 0, which reloads from the start.
        var lastTime: Long = 0
        if (null != mItemsAdapter && mItemsAdapter!!.itemCount > 0) {
            val item = mItemsAdapter!!.getItem(mItemsAdapter!!.itemCount - 1)
            lastTime = if (null == item) 0 else item.createTime
        }
        mPresenter.requestBackpackItems(lastTime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        // Only an activity that implements BackpackFragmentLifecycle is told about this fragment;
        // other hosts get no call.
        if (activity is BackpackFragmentLifecycle) {
            activity.onFragmentCreated(this)
        }
    }

    /**
     * 内容加载回调
     *
     * @param offset  0表示刷新，其他表示加载更多
     * @param items   刷新或加载更多的内容列表
     */
    override fun onReceivedRequestBackpackItemsSucceed(offset: Long, items: ArrayList<BackpackItemDetailEntity>) {
        //UI数据更新
        if (offset > 0) {
            // A positive offset means a later page, so the items are appended; 0 replaces the
            // whole list.
            mItemsAdapter?.addData(items)
        } else {
            mItemsAdapter?.refresh(items)
        }

        // Load more is reported complete with true only in refresh mode and when this page had
        // items; an empty page passes false.
        val success = mPresenter.offerRefreshMode() && !items.isEmpty()
        mItemsAdapter?.setLoadMoreCompleted(success)
        /*列表刷新完成之后*/
        if ((mItemsAdapter?.itemCount ?: 0) > 0) {/*列表有数据*/
            stateFrameLayout?.setState(3)
        } else {/*列表无数据*/
            stateFrameLayout?.setState(4)

            // An empty list sends a null selection through handleBackpackItem, the same path a tap
            // uses, so the outside listener ends up with null actions.
            mPresenter.handleBackpackItem(null, true)
        }
    }

    /**
     * 内容加载失败回调
     *
     * @param offset  0表示刷新，其他表示加载更多
     */
    override fun onReceivedRequestBackpackItemsFailed(offset: Long) {
        //刷新失败并旧数据存在
        if (offset > 0 && (mItemsAdapter?.itemCount ?: 0) > 0) {
            // A failed later page keeps the rows already shown by staying in state 3, as a
            // successful load with rows does; a failed first load, or any failure with no rows,
            // uses state 2.
            stateFrameLayout?.setState(3)
        } else {//首次加载失败
            stateFrameLayout?.setState(2)
        }
    }

    /**
     * 选中了某个背包物品
     */
    override fun onReceivedBackpackItemSelected(item: BackpackItemDetailEntity?) {
        // The row is marked in the adapter first, and then the outside listener is notified with
        // the same item.
        mItemsAdapter?.updateSelected(item)
        onBackpackItemSelected(item)
    }

    /**
     * 当前Fragment已选中状态
     */
    fun onSelected() {
        mPresenter?.onSelected()
    }

    fun clearAllRemind() {
        mItemsAdapter?.clearAllRemind()
    }

    /**
     * 通知Fragment已选择状态
     *
     * @param item  已选择的背包物品
     */
    private fun onBackpackItemSelected(item: BackpackItemDetailEntity?) {
        // With no selection, the listener receives null for both actions. Otherwise each Runnable
        // captures this item and calls the presenter only when run, so it acts on the item as it
        // was when selected.
        mBackpackFragmentItemSelectedListener?.apply{
            onBackpackItemSelected(item,
                    if (null == item) {
                        null
                    } else {
                        Runnable { mPresenter.useBackpackItem(item) }
                    },
                    if (null == item) {
                        null
                    } else {
                        Runnable { mPresenter.previewBackpackItem(item) }
                    })
        }
    }

    /**
     * 唤出装饰Dialog
     */
    override fun onReceivedUseDecorationPanel(
            item: BackpackItemDetailEntity,
            listener: BackpackUseDecorationDialog.IBackpackUseDecorationDialogListener
    ) {
        // The listener comes from the caller of this callback, so the dialog's result goes to that
        // listener and not to this fragment.
        BackpackUseDecorationDialog.show(activity, item, listener)
    }

    /**
     * 唤起信物Dialog
     */
    override fun onReceivedUseMementoPanel(
            item: BackpackItemDetailEntity,
            listener: BackpackUseMementoDialog.IUseMementoListener
    ) {
        BackpackUseMementoDialog.show(activity, item, listener)
    }

    /**
     * 刷新装饰类型单个背包item
     */
    override fun onReceivedRefreshDecoration(detailEntity: BackpackItemDetailEntity?) {
        if (null != detailEntity) {
            mItemsAdapter?.refreshDecoration(detailEntity)
            // After a decoration row is refreshed, an empty list gets the same empty state and
            // null selection as an empty load.
            if (mItemsAdapter?.itemCount == 0) {//列表无数据
                stateFrameLayout?.setState(4)

                mPresenter.handleBackpackItem(null, true)
            }
        }
    }

    /**
     * 刷新单个信物
     */
    override fun onReceivedRefreshMemento(itemId: String, mementoNum: Int) {
        mItemsAdapter?.refreshMemento(itemId, mementoNum)
        // The count is updated before the lookup, so the item found by id carries the new number
        // when it is re-sent with false.
        mPresenter.handleBackpackItem(mItemsAdapter?.getMementoItem(itemId), false)

        // If that update leaves no rows, the empty state and null selection follow, as they do
        // after an empty load.
        if (mItemsAdapter?.itemCount == 0) {//列表无数据
            stateFrameLayout?.setState(4)
            mPresenter.handleBackpackItem(null, true)
        }
    }

    /**
     * 清除所有某类背包item的提醒状态
     */
    override fun onReceivedClearRemind() {
        clearAllRemind()
    }

    /**
     * 取消背包列表 item选择状态
     */
    fun cancelSelected() {
        // Deselects by sending a null item with false; this runs after scrolling more than 200
        // pixels and when an item's count reaches zero.
        mPresenter.handleBackpackItem(null, false)
    }

}
