/*
 * Shows the user's recent rooms in a two-column grid and hands every load, delete and enter
 * request to a MyRoomFragmentCallback set through setCallback. The owner answers through the
 * onReceived methods, which update the shared entity list, switch the NestedStateFrameLayout
 * between loading, failed, content and empty states, and notify the adapter. The inner adapter
 * reads that same list, so each change to it must be followed by an adapter notification. Load
 * more stays off until a non-empty page arrives, and the offset it asks for is the current item
 * count.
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
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.users.room.adapter.MyRoomAdapter
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.party.R

class RecentRoomFragment : BaseFragment() {

    private var nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private val entity = ArrayList<SongHomeRoomEntity>()
    private var callback: MyRoomFragmentCallback? = null

    /**
     * Routes clicks by view id. Views whose tag is not a SongHomeRoomEntity are ignored. The
     * delete icon asks the callback to remove that room, and the item root asks it to enter the
     * room with the source "lastHome".
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            val tag = v.tag
            when {
                tag !is SongHomeRoomEntity -> return
                v.id == R.id.imgDeleteView -> {
                    callback?.onDeleteRecentRoom(tag)
                }
                v.id == R.id.rootView ->
                    callback?.onEnterRoom(tag, "lastHome")
            }
        }
    }

    /**
     * Built together with the fragment so the click listener above already exists; being an inner
     * class, it keeps no copy of the rooms.
     */
    private val recentRoomFragmentAdapter = RecentRoomFragmentAdapterAdapter(onBaseClickListener)

    fun setCallback(callback: MyRoomFragmentCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recent_room_layout, container, false)
        nestedStateFrameLayout = view?.findViewById<NestedStateFrameLayout>(R.id.recentRoomFragment_root)?.apply {
            // 1: loading state
            setState(1)
            failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    setState(1)
                    callback?.onLoadRecentRoom()
                }
            }
        }
        // Kept off until the first page arrives, so no load-more request can go out before there
        // is data.
        recentRoomFragmentAdapter.setLoadMoreEnabled(false)

        recentRoomFragmentAdapter.setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
            override fun onLoadMore() {
                // getItemCount is overridden to return entity.size, so this is the offset of the
                // next page, for example 20 after two pages of 10.
                callback?.onRecentMoreAdapterCallback(recentRoomFragmentAdapter.itemCount)
            }

        })

        recyclerView = view?.findViewById<RecyclerView>(R.id.recentRoomFragment_recyclerView)?.apply {
            layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            adapter = recentRoomFragmentAdapter
            itemAnimator = null
        }
        return view
    }

    fun getSize(): Int {
        return entity.size
    }

    fun onReceivedRecentRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long) {
        // Taken before the list changes, so notify gets the count from before this page.
        val oldCount = recentRoomFragmentAdapter.itemCount
        nestedStateFrameLayout?.apply {
            // Empty is shown only when nothing arrived and this was the first page, which
            // replaces the list.
            if (response.size == 0 && offsetTime == 0L) {
                // 4: empty state
                setState(4)
            } else {
                // 3: content state
                setState(3)
            }
        }
        // a later page with no items changes nothing
        if (offsetTime == 0L || response.size != 0) {
            if (offsetTime == 0L) {
                entity.clear()
            }
            if (response.size != 0) {
                this.entity.addAll(response)
            }
            recentRoomFragmentAdapter.notify(oldCount)
            // An empty page turns load more off, while a first page of 10 rooms turns it on.
            recentRoomFragmentAdapter.setLoadMoreEnabled(response.size > 0)
            recentRoomFragmentAdapter.setLoadMoreCompleted()
        }
    }

    fun onReceivedRecentRoomFailed(errno: Int, position: Int) {
        nestedStateFrameLayout?.apply {
            // The failed page is shown only when nothing is listed; rooms already loaded stay
            // visible and only load more is stopped.
            if (entity.size == 0) {
                // 2: failed state
                setState(2)
            } else {
                setState(3)
            }
        }
        recentRoomFragmentAdapter.setLoadMoreEnabled(false)
        recentRoomFragmentAdapter.setLoadMoreCompleted()
    }

    fun onReceivedRecentRoomEmpty() {
        nestedStateFrameLayout?.apply {
            setState(4)
        }
    }

    fun onReceivedRecentRoomSuccess(entity: SongHomeRoomEntity) {
        // Finds the room by roomId to get the index the adapter must remove; the index stays -1
        // when no listed room has that id.
        var position = -1
        for (i in 0 until this.entity.size) {
            val roomEntityFromList = this.entity[i]
            if (roomEntityFromList.roomId == entity.roomId) {
                position = i
                break
            }
        }
        if (position != -1) {
            // The list removal itself matches by equality, and the adapter is told only when it
            // actually removed something.
            if (this.entity.remove(entity)) {
                recentRoomFragmentAdapter.notifyItemRemoved(position)
            }
        }
        // Removing the last room switches to the empty state.
        if (this.entity.size == 0) {
            nestedStateFrameLayout?.apply {
                setState(4)
            }
        } else {
            nestedStateFrameLayout?.apply {
                setState(3)
            }
        }
    }

    inner class RecentRoomFragmentAdapterAdapter(click: OnBaseClickListener) : MyRoomAdapter(click) {

        override fun getItemRoomTypeEntity(position: Int): SongHomeRoomEntity {
            return entity[position]
        }

        override fun getItemCount(): Int {
            return entity.size
        }
    }
}
