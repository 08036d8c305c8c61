/*
 * Shows the rooms the user manages in a two-column grid and applies the results a host reports
 * back to it. The host registers a MyRoomFragmentCallback. This fragment asks it for the first
 * page, for later pages, to give up managing a room or to enter one, and the host replies through
 * onReceivedCollectionRoomSuccess, onReceivedControlRoomFailed and
 * onReceivedAbortControlRoomSucceed. The entity list is shared with the inner adapter, which takes
 * its count and rows from it, so each list change is paired with an adapter notification. An
 * offsetTime of 0 means the first page, and a successful page stores in loadMoreEnabled whether
 * paging may continue.
 */
package com.pelnoren.chunk.controller.activity.users.room.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.users.room.adapter.MyRoomAdapter
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.party.R

/**
 * 管理房间列表
 */
class ControlRoomFragment : BaseFragment() {

    private var callback: MyRoomFragmentCallback? = null

    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Tagged rows only: the delete icon requests onDeleteControlRoom, the row root enters the room
     * with the source label "adminHome", and other views do nothing.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (null == v) return

            val tag = v.tag
            if (null != tag && tag is SongHomeRoomEntity) {
                when {
                    v.id == R.id.imgDeleteView -> {
                        callback?.onDeleteControlRoom(tag)
                    }
                    v.id == R.id.rootView -> {
                        callback?.onEnterRoom(tag, "adminHome")
                    }
                }
            }
        }
    }

    /**
     * Created with the fragment so the RecyclerView can take it in onCreateView.
     */
    private var recentRoomFragmentAdapter: RecentRoomFragmentAdapter = RecentRoomFragmentAdapter(onBaseClickListener)

    /**
     * Backing list the adapter reads for count and rows; its last element gives the paging offset.
     */
    private val entity = ArrayList<SongHomeRoomEntity>()

    /**
     * Paging switch from the latest successful page, re-applied after a room is given up. A failed
     * load changes neither this field nor the adapter's paging.
     */
    private var loadMoreEnabled = false

    fun setCallback(callback: MyRoomFragmentCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.control_room_layout, container, false)

        // State 1 is set on creation and again on a tap of the failed page, right before the first
        // page is requested again.
        nestedStateFrameLayout = view?.findViewById(R.id.controlRoomFragment_root)
        nestedStateFrameLayout?.apply {
            setState(1)
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    setState(1)
                    callback?.onLoadControlRoom()
                }
            })
        }

        recyclerView = view?.findViewById(R.id.controlRoomFragment_recyclerView)
        recyclerView?.apply {
            val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            this.layoutManager = layoutManager
            adapter = recentRoomFragmentAdapter
            itemAnimator = null
        }


        // Paging begins disabled. A load-more request passes the last room's createTime, and
        // nothing is requested for an empty list or a null or zero createTime, since 0 is the
        // first-page offset.
        recentRoomFragmentAdapter.setLoadMoreEnabled(false)
        recentRoomFragmentAdapter.setLoadMoreCallback {
            val time = getLastEntity()?.createTime
            if (time != null && time != 0.toLong()) {
                callback?.onControlLoadMoreAdapterCallback(time)
            }
        }

        return view
    }

    fun getLastEntity(): SongHomeRoomEntity? {
        return entity.lastOrNull()
    }

    /**
     * 管理房间列表
     */
    fun onReceivedControlRoomFailed(offsetTime: Long) {

        // A first-page failure sets state 2, whose tap handler reloads; a failed later page sets
        // state 3 and leaves the loaded rooms in place. Paging keeps whatever the last success
        // set, and only the pending load is marked completed.
        if (offsetTime == 0.toLong()) {
            nestedStateFrameLayout?.apply {
                setState(2)
            }
        } else {
            nestedStateFrameLayout?.apply {
                setState(3)
            }
        }

        recentRoomFragmentAdapter.setLoadMoreCompleted()
    }

    /**
     * 管理房间列表
     */
    fun onReceivedCollectionRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long) {

        // Row count before any change, given to notify; e.g. 8 old rows and a new first page of 3
        // calls notify(8) with the list already at 3.
        val size = recentRoomFragmentAdapter.itemCount
        nestedStateFrameLayout?.apply {
            // State 4 only for an empty first page; a later empty page still sets state 3 because
            // earlier rooms remain in the list.
            if (response.size == 0 && offsetTime == 0.toLong()) {
                setState(4)
            } else {
                setState(3)
            }
        }

        if (offsetTime == 0.toLong()) {
            entity.clear()
            if (response.size != 0) {
                entity.addAll(response)
            }
            recentRoomFragmentAdapter.notify(size)
        } else {
            // Insertion starts at the old end, e.g. 12 rooms plus 4 new ones notifies 4 inserted
            // at index 12.
            val elementIndex = entity.size
            if (response.size != 0) {
                entity.addAll(response)
            }
            recentRoomFragmentAdapter.notifyItemRangeInserted(elementIndex, response.size)
        }

        // An empty page disables paging, and the value is stored so later removals apply the same
        // setting.
        loadMoreEnabled = response.size > 0
        recentRoomFragmentAdapter.setLoadMoreEnabled(loadMoreEnabled)
        recentRoomFragmentAdapter.setLoadMoreCompleted()
    }

    /**
     * 取消管理房间
     */
    fun onReceivedAbortControlRoomSucceed(entity: SongHomeRoomEntity) {

        //如果已经删除该条数据，那么局部更新RecyclerView
        var count = this.entity.size
        // The index is located by roomId for notifyItemRemoved, while remove deletes by equals,
        // and the adapter is told only when remove returns true.
        var index = -1
        for (i in 0 until count) {
            if (this.entity[i].roomId == entity.roomId) {
                index = i
                break
            }
        }

        if (index != -1) {
            if (this.entity.remove(entity)) {
                recentRoomFragmentAdapter.notifyItemRemoved(index)
            }
        }

        // Afterwards the list alone picks the state: 4 if no rooms remain, otherwise 3.
        if (this.entity.size == 0) {
            nestedStateFrameLayout?.apply {
                setState(4)
            }
        } else {
            nestedStateFrameLayout?.apply {
                setState(3)
            }
        }

        // After a room is given up, paging keeps the state the last successful page left.
        recentRoomFragmentAdapter.setLoadMoreEnabled(loadMoreEnabled)
        recentRoomFragmentAdapter.setLoadMoreCompleted()
    }

    fun getSize(): Int {
        return entity.size
    }

    /**
     * 管理房间列表Adapter
     */
    inner class RecentRoomFragmentAdapter(click: OnBaseClickListener) : MyRoomAdapter(click) {

        /**
         * Works only for positions under entity.size, as getItemCount returns that size.
         */
        override fun getItemRoomTypeEntity(position: Int): SongHomeRoomEntity {
            return entity[position]
        }

        override fun getItemCount(): Int {
            return entity.size
        }

    }

}
