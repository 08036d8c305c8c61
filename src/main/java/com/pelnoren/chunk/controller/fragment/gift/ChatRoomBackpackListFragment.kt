/*
 * Shows backpack items in a two-row horizontal grid and mirrors load results onto a state frame
 * layout. The owner feeds data through updateList, requestListFailed, reset and setLoading. Data
 * may arrive before the view exists, so initData and viewCreated let onViewCreated apply the
 * stored adapter count later. Each state change pushes 0 and the item count to the status
 * listener, and getFragmentStatus returns the same pair on demand. Item taps store the selection,
 * show its memo and tell the action listener about the pick and the remind flag.
 */
package com.pelnoren.chunk.controller.fragment.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.gift.ChatRoomGiftPanelAdapter
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity
import com.pelnoren.party.R

class ChatRoomBackpackListFragment : BaseFragment() {

    /**
     * Extends the shared gift-list callbacks with a reload request from the failed page and a
     * remind flag sent after each tap.
     */
    interface IActionListener : IGiftListActionListener {
        fun backpackReload()
        fun onRemindChanged(hasRemind: Boolean)
    }

    private var rootView: NestedStateFrameLayout? = null
    private var describeTv: BaseTextView? = null
    private var recyclerView: RecyclerView? = null
    private val giftAdapter = ChatRoomGiftPanelAdapter()

    private var mCurrentPresentEntity: ImagePresentEntity? = null

    var mActionListener: IActionListener? = null

    private var initData = false
    private var viewCreated = false
    private var fragmentStatusListener : GiftPanelFragmentStatusListener?= null    //面板状态

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.chat_room_gift_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = findViewById(R.id.rootView) as NestedStateFrameLayout?
        rootView?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            // On a failed-page tap, setLoading moves to state 1 and reports (0, 0) before the
            // reload is requested.
            override fun onClicked() {
                setLoading()
                mActionListener?.backpackReload()
            }
        })
        describeTv = findViewById(R.id.describeTv) as BaseTextView?
        recyclerView = findViewById(R.id.recyclerView) as RecyclerView?

        val layoutManager = GridLayoutManager(activity, 2).apply { orientation = GridLayoutManager.HORIZONTAL }
        // A horizontal grid with span count 2 lays items out in two rows that scroll sideways;
        // item animations are turned off.
        recyclerView?.apply {
            setLayoutManager(layoutManager)
            adapter = giftAdapter
            itemAnimator = null
        }

        // Replays an earlier updateList. For example, 5 items set state 3 and report (0, 5), while
        // no items set state 4 and report (0, 0).
        if (initData) {
            val count = giftAdapter.itemCount
            if (count > 0) {
                rootView?.state = 3
            } else {
                rootView?.state = 4
            }
            fragmentStatusListener?.onFragmentStatusChanged(0,count)
        }

        // From here on updateList writes to the views directly instead of relying on this replay.
        viewCreated = true
    }

    fun getSelectItem() = mCurrentPresentEntity

    /**
     * Always stores the data in the adapter; view state and listener are touched only once the
     * view exists.
     */
    fun updateList(gifts: List<BackpackItemImagePresentDelegateEntity>) {
        initData = true
        giftAdapter.refreshData(gifts)

        if (viewCreated) {
            val count = giftAdapter.itemCount
            if (count > 0) {
                rootView?.state = 3
            } else {
                rootView?.state = 4
                // Clears any memo left from an earlier selection when the list comes back empty.
                describeTv?.text = ""
            }

            fragmentStatusListener?.onFragmentStatusChanged(0,count)
        }
    }

    /**
     * Failure sets state 2 and reports a count of 0, whatever the adapter still holds.
     */
    fun requestListFailed() {
        rootView?.state = 2

        fragmentStatusListener?.onFragmentStatusChanged(0,0)
    }

    /**
     * Empties the adapter and memo, then enters state 1. mCurrentPresentEntity and initData keep
     * their values.
     */
    fun reset() {
        giftAdapter.refreshData(null)
        describeTv?.text = ""
        setLoading()
    }

    fun setLoading(){
        rootView?.state = 1
        fragmentStatusListener?.onFragmentStatusChanged(0,0)
    }

    /**
     * Delegates entirely to the adapter; no view state or status listener update happens here.
     */
    fun decBackpackItemCount(itemId: Int, decCount: Int) {
        giftAdapter.decBackpackItemCount(itemId, decCount)
    }

    private val itemClickListener = object : ChatRoomGiftPanelAdapter.OnItemClickListener {
        override fun onItemClick(presentEntity: ImagePresentEntity?) {
            mCurrentPresentEntity = presentEntity
            describeTv?.text = LangManager.instance().findValidText("", presentEntity?.memo)
            mActionListener?.onGiftSelected(presentEntity)

            // Read after the selection is reported, so the listener gets the adapter's new-item
            // flag as it stands after this tap.
            val hasRemind = giftAdapter.hasNew()
            mActionListener?.onRemindChanged(hasRemind)
        }
    }

    /**
     * Runs after itemClickListener is initialised, because property initialisers and init blocks
     * execute in declaration order.
     */
    init {
        giftAdapter.setOnItemClickListener(itemClickListener)
    }

    fun setFragmentStatusListener(fragmentStatusListener : GiftPanelFragmentStatusListener){
        this.fragmentStatusListener = fragmentStatusListener
    }

    /**
     * Only state 3 yields the live item count. Any other state, or no view yet (rootView null),
     * yields (0, 0).
     */
    fun getFragmentStatus(): Pair<Int, Int> {
        return when(rootView?.state){
            3 -> Pair(0,giftAdapter.itemCount)
            else -> Pair(0,0)
        }
    }
}
