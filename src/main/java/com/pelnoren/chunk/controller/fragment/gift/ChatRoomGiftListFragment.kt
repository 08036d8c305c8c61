/*
 * Shows gift items in a two-row horizontal grid and mirrors load results onto a state frame
 * layout. updateList and requestListFailed change the state and push (0, count) to the status
 * listener, and getFragmentStatus returns the same pair on demand. Data delivered before the view
 * exists is held in the adapter and replayed in onViewCreated through initData. Tapping the failed
 * page asks the action listener to reload, and tapping an item stores it, shows its memo and
 * reports it.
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
import com.pelnoren.party.R

class ChatRoomGiftListFragment : BaseFragment() {

    /**
     * Adds only a reload request to the shared gift-list callbacks, with no remind flag as in the
     * backpack list.
     */
    interface IActionListener : IGiftListActionListener {
        fun onGiftListReload()
    }

    private var rootView: NestedStateFrameLayout? = null
    private var describeTv: BaseTextView? = null
    private var recyclerView: RecyclerView? = null
    private val giftAdapter = ChatRoomGiftPanelAdapter()

    private var mCurrentPresentEntity: ImagePresentEntity? = null
    private var mActionListener: IActionListener? = null

    private var initData = false
    private var fragmentStatusListener : GiftPanelFragmentStatusListener?= null    //面板状态

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.chat_room_gift_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = findViewById(R.id.rootView) as NestedStateFrameLayout?
        describeTv = findViewById(R.id.describeTv) as BaseTextView?
        recyclerView = findViewById(R.id.recyclerView) as RecyclerView?

        val layoutManager = GridLayoutManager(activity, 2).apply { orientation = GridLayoutManager.HORIZONTAL }
        recyclerView?.apply {
            setLayoutManager(layoutManager)
            adapter = giftAdapter
            itemAnimator = null
        }

        // Replays data that arrived before the view: a non-empty adapter gives state 3, an empty
        // one state 4, and the count goes to the listener.
        if (initData) {
            val count = giftAdapter.itemCount
            if (count > 0) {
                rootView?.state = 3
            } else {
                rootView?.state = 4
            }
            fragmentStatusListener?.onFragmentStatusChanged(0,count)
        }

        rootView?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            // A failed-page tap sets state 1, asks for a reload, then reports (0, 0). This
            // listener is registered only after the replay above.
            override fun onClicked() {
                rootView?.state = 1
                mActionListener?.onGiftListReload()

                fragmentStatusListener?.onFragmentStatusChanged(0,0)
            }
        })
    }

    fun getSelectItem() = mCurrentPresentEntity

    fun setActionListener(actionListener: IActionListener) {
        this.mActionListener = actionListener
    }

    /**
     * There is no view check here. Before onViewCreated, rootView and describeTv are null so those
     * writes are skipped, but the listener is still told the count.
     */
    fun updateList(gifts: List<ImagePresentEntity>) {
        initData = true
        giftAdapter.refreshData(gifts)
        val count = giftAdapter.itemCount
        if (count > 0) {
            rootView?.state = 3
        } else {
            rootView?.state = 4
            describeTv?.text = ""
        }

        fragmentStatusListener?.onFragmentStatusChanged(0,count)
    }

    /**
     * Failure sets state 2 and reports a count of 0.
     */
    fun requestListFailed() {
        rootView?.state = 2

        fragmentStatusListener?.onFragmentStatusChanged(0,0)
    }


    /**
     * A tap here reports only the selection, with no remind check as in the backpack list.
     */
    private val itemClickListener = object : ChatRoomGiftPanelAdapter.OnItemClickListener {
        override fun onItemClick(presentEntity: ImagePresentEntity?) {
            mCurrentPresentEntity = presentEntity
            describeTv?.text = LangManager.instance().findValidText("", presentEntity?.memo)
            mActionListener?.onGiftSelected(presentEntity)
        }
    }

    /**
     * Placed after itemClickListener's declaration so that property is already initialised when
     * the adapter receives it.
     */
    init {
        giftAdapter.setOnItemClickListener(itemClickListener)
    }

    fun setFragmentStatusListener(fragmentStatusListener : GiftPanelFragmentStatusListener){
        this.fragmentStatusListener = fragmentStatusListener
    }

    /**
     * Returns (0, item count) only in state 3; otherwise, including before the view exists, it
     * returns (0, 0).
     */
    fun getFragmentStatus(): Pair<Int, Int> {
        return when(rootView?.state){
            3 -> Pair(0,giftAdapter.itemCount)
            else -> Pair(0,0)
        }
    }
}
